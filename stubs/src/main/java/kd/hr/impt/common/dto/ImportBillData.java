// Stand-in for the HR platform's one imported row: the entity and operation it is imported with, and
// its values as read from the sheet.
package kd.hr.impt.common.dto;

import com.alibaba.fastjson.JSONObject;

public class ImportBillData {
    private final String entityNumber;
    private String operationKey;
    private final JSONObject data;

    public ImportBillData(String entityNumber, String operationKey, JSONObject data) {
        this.entityNumber = entityNumber;
        this.operationKey = operationKey;
        this.data = data;
    }

    public String getOperationKey() {
        return operationKey;
    }

    public void setOperationKey(String operationKey) {
        this.operationKey = operationKey;
    }

    public JSONObject getData() {
        return data;
    }

    @Override
    public String toString() {
        return entityNumber + "/" + operationKey + data;
    }
}
