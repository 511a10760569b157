// Stand-in for the host platform's data model of a bill form; it is the in-memory model itself.
package kd.bos.mvc.bill;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.plugin.IFormPlugin;
import kd.bos.host.FormMeta;
import kd.bos.mvc.base.BaseModel;

public class BillModel extends BaseModel {
    public BillModel(FormMeta meta, List<IFormPlugin> listeners) {
        super(meta, listeners);
    }

    public DynamicObject getEntryEntity(String entryKey, int row) {
        return getEntryRowEntity(entryKey, row);
    }
}
