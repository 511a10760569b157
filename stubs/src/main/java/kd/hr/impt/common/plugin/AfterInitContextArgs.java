// Stand-in for the HR platform's import event arguments: the import settings a plug-in may change.
package kd.hr.impt.common.plugin;

public class AfterInitContextArgs {
    private int callopStandExpense;
    private boolean enableSequenceInstore;
    private String cusValidateBatchSize;
    private String cusQueueSize;

    public int getCallopStandExpense() {
        return callopStandExpense;
    }

    public void setCallopStandExpense(int callopStandExpense) {
        this.callopStandExpense = callopStandExpense;
    }

    public boolean isEnableSequenceInstore() {
        return enableSequenceInstore;
    }

    public void setEnableSequenceInstore(boolean enableSequenceInstore) {
        this.enableSequenceInstore = enableSequenceInstore;
    }

    public String getCusValidateBatchSize() {
        return cusValidateBatchSize;
    }

    public void setCusValidateBatchSize(String cusValidateBatchSize) {
        this.cusValidateBatchSize = cusValidateBatchSize;
    }

    public String getCusQueueSize() {
        return cusQueueSize;
    }

    public void setCusQueueSize(String cusQueueSize) {
        this.cusQueueSize = cusQueueSize;
    }
}
