// Stand-in for the host platform's operation column of a list: its items.
package kd.bos.list.column;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.operatecol.OperationColItem;

public class ListOperationColumnDesc extends kd.bos.entity.list.column.ColumnDesc {
    private final List<OperationColItem> items = new ArrayList<>();

    public ListOperationColumnDesc(List<String> operationKeys) {
        this(null, operationKeys);
    }

    public ListOperationColumnDesc(String key, List<String> operationKeys) {
        super(key);
        for (String operationKey : operationKeys) {
            items.add(new OperationColItem(operationKey));
        }
    }

    public List<OperationColItem> getItems() {
        return items;
    }
}
