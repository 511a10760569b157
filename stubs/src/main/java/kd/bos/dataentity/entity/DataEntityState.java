// Stand-in for the host platform's change state of a data object: which properties (by index) count as
// changed by a person.
package kd.bos.dataentity.entity;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class DataEntityState implements Serializable {
    private static final long serialVersionUID = 1L;

    private final Map<Integer, Boolean> bizChanged = new HashMap<>();

    public void setBizChanged(int index, boolean changed) {
        bizChanged.put(index, changed);
    }

    /** True unless the property was set unchanged. */
    public boolean isBizChanged(int index) {
        return bizChanged.getOrDefault(index, true);
    }
}
