// Stand-in for the host platform's change state of a data object: which properties a person changed.
package kd.bos.dataentity.entity;

import java.util.HashSet;
import java.util.Set;

public class DataEntityState {
    private final Set<Integer> bizChanged = new HashSet<>();

    public void setBizChanged(int propertyIndex, boolean changed) {
        if (changed) {
            bizChanged.add(propertyIndex);
        } else {
            bizChanged.remove(propertyIndex);
        }
    }
}
