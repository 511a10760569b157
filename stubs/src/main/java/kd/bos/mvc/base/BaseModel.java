// Stand-in for the host platform's data model of a form view; it is the in-memory model itself.
package kd.bos.mvc.base;

import java.util.List;

import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.form.plugin.IFormPlugin;
import kd.bos.host.FormMeta;

public class BaseModel extends AbstractFormDataModel {
    public BaseModel(FormMeta meta, List<IFormPlugin> listeners) {
        super(meta, listeners);
    }
}
