// Stand-in for the HR platform's import event arguments: the base data rows that imported references may name.
package kd.hr.impt.common.plugin;

public class AfterQueryRefBdEventArgs {
    private java.util.List<kd.bos.dataentity.entity.DynamicObject> datas;

    public java.util.List<kd.bos.dataentity.entity.DynamicObject> getDatas() {
        return datas;
    }

    public void setDatas(java.util.List<kd.bos.dataentity.entity.DynamicObject> datas) {
        this.datas = datas;
    }
}
