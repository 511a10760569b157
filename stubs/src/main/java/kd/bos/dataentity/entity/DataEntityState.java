// Stand-in for the host platform's change state of a data object: the properties (by ordinal) whose
// business change is cleared.
package kd.bos.dataentity.entity;

import java.util.HashMap;
import java.util.Map;

public class DataEntityState {
    private final Map<Integer, Boolean> bizChanged = new HashMap<>();

    public void setBizChanged(int ordinal, boolean changed) {
        bizChanged.put(ordinal, changed);
    }

    /** False when the change of the property was cleared; true otherwise. */
    public boolean isBizChanged(int ordinal) {
        return bizChanged.getOrDefault(ordinal, true);
    }
}
