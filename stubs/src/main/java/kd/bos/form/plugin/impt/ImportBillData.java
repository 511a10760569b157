// Stand-in for the host platform's import row: the row's data as a bill, and where it starts in the file.
package kd.bos.form.plugin.impt;

import com.alibaba.fastjson.JSONObject;

public class ImportBillData {
    private final JSONObject data;
    private final int startRowIndex;

    public ImportBillData(JSONObject data, int startRowIndex) {
        this.data = data;
        this.startRowIndex = startRowIndex;
    }

    public JSONObject getData() {
        return data;
    }

    public int getStartRowIndex() {
        return startRowIndex;
    }

    @Override
    public String toString() {
        return startRowIndex + ":" + data.toJSONString();
    }
}
