// Stand-in for the host platform's change state of a data object: which properties a person changed, and
// whether business logic changed it.
package kd.bos.dataentity.entity;

import java.util.HashSet;
import java.util.Set;

public class DataEntityState {
    private final Set<Integer> bizChanged = new HashSet<>();
    private boolean bizChangedByLogic;
    private long[] bizChangeFlags = new long[0];

    public void setBizChanged(int propertyIndex, boolean changed) {
        if (changed) {
            bizChanged.add(propertyIndex);
        } else {
            bizChanged.remove(propertyIndex);
        }
    }

    public boolean isBizChanged() {
        return bizChangedByLogic;
    }

    public void setBizChanged(boolean bizChanged) {
        this.bizChangedByLogic = bizChanged;
    }

    public void setBizChangeFlags(long[] bizChangeFlags) {
        this.bizChangeFlags = bizChangeFlags;
    }
}
