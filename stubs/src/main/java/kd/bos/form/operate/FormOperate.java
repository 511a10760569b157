// Stand-in for the host platform's form operation: its entity and, on a list, its selected and focus rows.
package kd.bos.form.operate;

import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;

public class FormOperate extends AbstractOperate {
    private String entityId;
    private ListSelectedRowCollection listSelectedData = new ListSelectedRowCollection();
    private ListSelectedRow listFocusRow;

    public FormOperate(String operateKey, String type) {
        setOperateKey(operateKey);
        setType(type);
    }

    public String getEntityId() {
        return entityId;
    }

    public void setEntityId(String entityId) {
        this.entityId = entityId;
    }

    public ListSelectedRowCollection getListSelectedData() {
        return listSelectedData;
    }

    public void setListSelectedData(ListSelectedRowCollection listSelectedData) {
        this.listSelectedData = listSelectedData;
    }

    public ListSelectedRow getListFocusRow() {
        return listFocusRow;
    }

    public void setListFocusRow(ListSelectedRow listFocusRow) {
        this.listFocusRow = listFocusRow;
    }
}
