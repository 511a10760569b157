// Stand-in for the HR platform's import event arguments: the operation key per entity, the options of each
// entity's operation and the data objects to save.
package kd.hr.impt.common.plugin;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;

public class BeforeCallOperationEventArgs {
    private final Map<String, String> submitOPs;
    private final DynamicObject[] dynamicObjects;
    private final Map<String, OperateOption> operateOptions = new LinkedHashMap<>();

    public BeforeCallOperationEventArgs(Map<String, String> submitOPs, List<DynamicObject> dynamicObjects) {
        this.submitOPs = submitOPs;
        this.dynamicObjects = dynamicObjects.toArray(new DynamicObject[0]);
        for (String entity : submitOPs.keySet()) {
            operateOptions.put(entity, OperateOption.create());
        }
    }

    public Map<String, String> getSubmitOPs() {
        return submitOPs;
    }

    /** The data objects to save (the objects themselves: changes are saved). */
    public DynamicObject[] getDynamicObjects() {
        return dynamicObjects;
    }

    /** The options of each entity's operation. */
    public Map<String, OperateOption> getOperateOptions() {
        return operateOptions;
    }
}
