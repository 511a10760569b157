// Stand-in for the HR platform's import event arguments: the data objects built from the rows, an array per entity.
package kd.hr.impt.common.plugin;

public class AfterLoadEntityEventArgs {
    private final java.util.List<kd.bos.dataentity.entity.DynamicObject[]> listDys;

    public AfterLoadEntityEventArgs(java.util.List<kd.bos.dataentity.entity.DynamicObject[]> listDys) {
        this.listDys = listDys;
    }

    public java.util.List<kd.bos.dataentity.entity.DynamicObject[]> getListDys() {
        return listDys;
    }
}
