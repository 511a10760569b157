// Stand-in for the host platform's base of the list views; the in-memory ListView is the one list view.
package kd.bos.mvc.list;

import java.util.List;

import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.plugin.IFormPlugin;
import kd.bos.host.FormMeta;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.form.FormView;

public abstract class AbstractListView extends FormView {
    protected AbstractListView(ListShowParameter param, FormMeta meta, List<IFormPlugin> plugins, FormView parent) {
        super(param, meta, plugins, parent);
    }

    public abstract ListSelectedRowCollection getSelectedRows();
}
