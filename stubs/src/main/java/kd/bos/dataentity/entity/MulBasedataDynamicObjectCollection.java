// Stand-in for the host platform's value of a multi-select base data field: its items.
package kd.bos.dataentity.entity;

public class MulBasedataDynamicObjectCollection extends DynamicObjectCollection {
    private static final long serialVersionUID = 1L;
}
