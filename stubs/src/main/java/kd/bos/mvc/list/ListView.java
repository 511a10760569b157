// Stand-in for the host platform's list view: the plug-ins set its filters and order, then the rows of
// the list's entity that pass are read from the store.
package kd.bos.mvc.list;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.plugin.IFormPlugin;
import kd.bos.host.FormMeta;
import kd.bos.host.Host;
import kd.bos.host.MemoryStore;
import kd.bos.list.ListShowParameter;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.mvc.form.FormView;
import kd.bos.orm.query.QFilter;

public class ListView extends FormView {
    private final List<QFilter> filters = new ArrayList<>();
    private String orderBy;
    private List<DynamicObject> rows = new ArrayList<>();

    public ListView(ListShowParameter param, FormMeta meta, List<IFormPlugin> plugins, FormView parent) {
        super(param, meta, plugins, parent);
    }

    public String getBillFormId() {
        return ((ListShowParameter) param).getBillFormId();
    }

    @Override
    public void open() {
        log("open list " + param);
        PreOpenFormEventArgs pre = new PreOpenFormEventArgs(param);
        for (IFormPlugin plugin : plugins) {
            plugin.preOpenForm(pre);
        }
        EventObject evt = new EventObject(this);
        for (IFormPlugin plugin : plugins) {
            plugin.initialize();
        }
        for (IFormPlugin plugin : plugins) {
            plugin.registerListener(evt);
        }
        refresh();
    }

    /** Host side: asks the plug-ins for the filters and order, then reads the rows. */
    public void refresh() {
        SetFilterEvent filterEvent = new SetFilterEvent(this);
        filterEvent.getQFilters().addAll(((ListShowParameter) param).getListFilterParameter().getQFilters());
        filterEvent.setOrderBy(((ListShowParameter) param).getListFilterParameter().getOrderBy());
        for (IFormPlugin plugin : plugins) {
            if (plugin instanceof AbstractListPlugin) {
                ((AbstractListPlugin) plugin).setFilter(filterEvent);
            }
        }
        filters.clear();
        filters.addAll(filterEvent.getQFilters());
        filters.addAll(filterEvent.getCustomQFilters());
        orderBy = filterEvent.getOrderBy();
        rows = MemoryStore.query(meta.getEntity(), filters, orderBy);
        log("list filter: " + filters + " order: " + orderBy);
        log("list rows: " + Host.text(rows));
    }

    public List<QFilter> getFilters() {
        return filters;
    }

    public String getOrderBy() {
        return orderBy;
    }

    public List<DynamicObject> getRows() {
        return rows;
    }
}
