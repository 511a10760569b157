// Stand-in for the HR platform's import event arguments: the operation key per entity and the data objects to save.
package kd.hr.impt.common.plugin;

public class BeforeCallOperationEventArgs {
    private final java.util.Map<String, String> submitOPs;
    private final java.util.List<kd.bos.dataentity.entity.DynamicObject> dynamicObjects;

    public BeforeCallOperationEventArgs(java.util.Map<String, String> submitOPs, java.util.List<kd.bos.dataentity.entity.DynamicObject> dynamicObjects) {
        this.submitOPs = submitOPs;
        this.dynamicObjects = dynamicObjects;
    }

    public java.util.Map<String, String> getSubmitOPs() {
        return submitOPs;
    }

    public java.util.List<kd.bos.dataentity.entity.DynamicObject> getDynamicObjects() {
        return dynamicObjects;
    }
}
