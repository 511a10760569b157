// Stand-in for the HR platform's import event arguments: the imported rows before they are checked.
package kd.hr.impt.common.plugin;

public class BeforeValidateEventArgs {
    private final java.util.List<kd.hr.impt.common.dto.ImportBillData> billDatas;

    public BeforeValidateEventArgs(java.util.List<kd.hr.impt.common.dto.ImportBillData> billDatas) {
        this.billDatas = billDatas;
    }

    /** The imported rows (a plain list: callers name their element type). */
    @SuppressWarnings("rawtypes")
    public java.util.List getBillDatas() {
        return billDatas;
    }
}
