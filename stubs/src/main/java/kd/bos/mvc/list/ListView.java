// Stand-in for the host platform's list view: the plug-ins set up its filter panel, columns, filters,
// order and data provider, then the rows of the list's entity that pass are read from the store.
package kd.bos.mvc.list;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.events.BeforePackageDataEvent;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.filter.CommonFilterColumn;
import kd.bos.filter.FilterColumn;
import kd.bos.filter.FilterContainerInitEvent;
import kd.bos.filter.SearchClickEvent;
import kd.bos.form.control.Control;
import kd.bos.form.events.BeforeCreateListColumnsArgs;
import kd.bos.form.events.BeforeCreateListDataProviderArgs;
import kd.bos.form.events.BillListHyperLinkClickEvent;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.form.events.FilterContainerSearchClickArgs;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.plugin.IFormPlugin;
import kd.bos.host.FormMeta;
import kd.bos.host.Host;
import kd.bos.host.MemoryStore;
import kd.bos.list.BillList;
import kd.bos.list.IListColumn;
import kd.bos.list.IListView;
import kd.bos.list.ITreeListView;
import kd.bos.list.ListColumn;
import kd.bos.list.ListShowParameter;
import kd.bos.list.events.BuildTreeListFilterEvent;
import kd.bos.list.events.EnableCustomSumEvent;
import kd.bos.list.events.ListRowClickEvent;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.list.plugin.AbstractTreeListPlugin;
import kd.bos.mvc.form.FormView;
import kd.bos.orm.query.QFilter;

public class ListView extends FormView implements IListView {
    private final List<QFilter> filters = new ArrayList<>();
    private final List<FilterColumn> filterColumns = new ArrayList<>();
    private final Map<String, Object[]> filterValues = new LinkedHashMap<>();
    private final ListSelectedRowCollection selectedRows = new ListSelectedRowCollection();
    private final BillList billList = new BillList();
    private String orderBy;
    private QFilter treeFilter;
    private List<DynamicObject> rows = new ArrayList<>();

    public ListView(ListShowParameter param, FormMeta meta, List<IFormPlugin> plugins, FormView parent) {
        super(param, meta, plugins, parent);
        billList.setKey("billlistap");
        billList.setView(this);
    }

    private List<AbstractListPlugin> listPlugins() {
        List<AbstractListPlugin> result = new ArrayList<>();
        for (IFormPlugin plugin : plugins) {
            if (plugin instanceof AbstractListPlugin) {
                result.add((AbstractListPlugin) plugin);
            }
        }
        return result;
    }

    public String getBillFormId() {
        return ((ListShowParameter) param).getBillFormId();
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends Control> T getControl(String key) {
        return "billlistap".equals(key) ? (T) billList : super.getControl(key);
    }

    @Override
    public void open() {
        log("open list " + param);
        if (!startPlugins()) {
            return;
        }
        for (String name : meta.getPlugins("filterColumns")) {
            filterColumns.add(name.startsWith("org") ? new CommonFilterColumn(name) : new FilterColumn(name));
        }
        FilterContainerInitArgs initArgs = new FilterContainerInitArgs(new FilterContainerInitEvent(filterColumns));
        for (AbstractListPlugin plugin : listPlugins()) {
            plugin.filterContainerInit(initArgs);
        }
        for (FilterColumn column : filterColumns) {
            filterValues.put(column.getFieldName(), column.getDefaultValues());
        }
        List<IListColumn> columns = new ArrayList<>();
        for (String name : meta.getPlugins("listColumns")) {
            columns.add(new ListColumn(name));
        }
        BeforeCreateListColumnsArgs columnArgs = new BeforeCreateListColumnsArgs(columns);
        EnableCustomSumEvent sumEvent = new EnableCustomSumEvent(this);
        for (AbstractListPlugin plugin : listPlugins()) {
            plugin.beforeCreateListColumns(columnArgs);
            plugin.setEnableCustomSum(sumEvent);
        }
        for (IListColumn column : columnArgs.getListColumns()) {
            if (column.isFixed()) {
                log("column fixed " + column.getListFieldKey());
            }
        }
        if (!sumEvent.isEnableCustomSum()) {
            log("custom sum off");
        }
        for (Object pk : ((ListShowParameter) param).getSelectedRows()) {
            selectedRows.add(new ListSelectedRow(pk));
        }
        buildTree();
        bindData();
    }

    @Override
    protected void bindRows() {
        refresh();
    }

    private List<AbstractTreeListPlugin> treePlugins() {
        List<AbstractTreeListPlugin> result = new ArrayList<>();
        for (IFormPlugin plugin : plugins) {
            if (plugin instanceof AbstractTreeListPlugin) {
                result.add((AbstractTreeListPlugin) plugin);
            }
        }
        return result;
    }

    private void buildTree() {
        EventObject evt = new EventObject(this);
        for (AbstractTreeListPlugin plugin : treePlugins()) {
            plugin.initializeTree(evt);
        }
    }

    /** The tree of a tree list: refreshing it builds its nodes again, then reads the list's rows. */
    @Override
    public ITreeListView getTreeListView() {
        return () -> {
            buildTree();
            refresh();
        };
    }

    /** Host side: a person clicks a node of the tree; its filter narrows the list. */
    public void treeNodeClick(Object nodeId) {
        log("tree node clicked " + nodeId);
        BuildTreeListFilterEvent evt = new BuildTreeListFilterEvent(this, nodeId);
        for (AbstractTreeListPlugin plugin : treePlugins()) {
            plugin.buildTreeListFilter(evt);
        }
        treeFilter = evt.getFilter();
        refresh();
    }

    /** The filter panel's values as the list filters them: two dates a range, one value an equality. */
    private List<QFilter> panelFilters() {
        List<QFilter> result = new ArrayList<>();
        for (Map.Entry<String, Object[]> e : filterValues.entrySet()) {
            Object[] values = e.getValue();
            if (values.length == 2) {
                Object from = MemoryStore.parseDate(values[0].toString());
                Object to = MemoryStore.parseDate(values[1].toString());
                java.util.Calendar next = java.util.Calendar.getInstance();
                next.setTime((java.util.Date) to);
                next.add(java.util.Calendar.DAY_OF_MONTH, 1);
                result.add(new QFilter(e.getKey(), ">=", from).and(e.getKey(), "<", next.getTime()));
            } else if (values.length == 1 && values[0] != null && !"".equals(values[0])) {
                result.add(new QFilter(e.getKey(), "=", values[0]));
            }
        }
        return result;
    }

    /** Host side: asks the plug-ins for the filters, order and data provider, then reads the rows. */
    public void refresh() {
        SetFilterEvent filterEvent = new SetFilterEvent(this);
        filterEvent.getQFilters().addAll(((ListShowParameter) param).getListFilterParameter().getQFilters());
        filterEvent.getQFilters().addAll(panelFilters());
        filterEvent.setOrderBy(((ListShowParameter) param).getListFilterParameter().getOrderBy());
        BeforeCreateListDataProviderArgs providerArgs = new BeforeCreateListDataProviderArgs(this);
        for (AbstractListPlugin plugin : listPlugins()) {
            plugin.setFilter(filterEvent);
            plugin.beforeCreateListDataProvider(providerArgs);
        }
        filters.clear();
        filters.addAll(filterEvent.getQFilters());
        filters.addAll(filterEvent.getCustomQFilters());
        if (treeFilter != null) {
            filters.add(treeFilter);
        }
        orderBy = filterEvent.getOrderBy();
        ListDataProvider provider = providerArgs.getListDataProvider() == null ? new ListDataProvider()
                : providerArgs.getListDataProvider();
        provider.setQuery(meta.getEntity(), filters, orderBy);
        rows = provider.getData(0, 10000);
        BeforePackageDataEvent packageEvent = new BeforePackageDataEvent(this, (kd.bos.dataentity.entity.DynamicObjectCollection) rows);
        for (AbstractListPlugin plugin : listPlugins()) {
            plugin.beforePackageData(packageEvent);
        }
        log("list filter: " + filters + " order: " + orderBy);
        log("list rows: " + Host.text(rows));
    }

    /** Host side: a person searches with the filter panel, field name to value. */
    public void search(Map<String, Object> values) {
        List<Map<String, List<Object>>> custom = new ArrayList<>();
        for (Map.Entry<String, Object> e : values.entrySet()) {
            Map<String, List<Object>> item = new LinkedHashMap<>();
            item.put("FieldName", new ArrayList<>(java.util.Collections.singletonList(e.getKey())));
            item.put("Value", new ArrayList<>(java.util.Collections.singletonList(e.getValue())));
            custom.add(item);
        }
        Map<String, List<Map<String, List<Object>>>> all = new LinkedHashMap<>();
        all.put("customfilter", custom);
        FilterContainerSearchClickArgs args = new FilterContainerSearchClickArgs(new SearchClickEvent(all));
        for (AbstractListPlugin plugin : listPlugins()) {
            plugin.filterContainerSearchClick(args);
        }
        for (Map.Entry<String, Object> e : values.entrySet()) {
            filterValues.put(e.getKey(), e.getValue() instanceof List ? ((List<?>) e.getValue()).toArray()
                    : new Object[]{e.getValue()});
        }
        refresh();
    }

    /** Host side: a person selects rows by id, clicking them; the plug-ins hear of the click. */
    public void select(List<Object> ids) {
        selectedRows.clear();
        for (Object id : ids) {
            selectedRows.add(new ListSelectedRow(id));
        }
        ListRowClickEvent evt = new ListRowClickEvent(billList,
                ids.isEmpty() ? null : new ListSelectedRow(ids.get(ids.size() - 1)));
        for (AbstractListPlugin plugin : listPlugins()) {
            plugin.listRowClick(evt);
        }
    }

    /** Host side: a person clicks a hyperlink cell; unless a plug-in cancels, the row's form opens. */
    @Override
    public void hyperLinkClick(String fieldKey, int row) {
        Object pk = rows.get(row).getPkValue();
        HyperLinkClickArgs args = new HyperLinkClickArgs(
                new BillListHyperLinkClickEvent(billList, fieldKey, row, new ListSelectedRow(pk)));
        for (AbstractListPlugin plugin : listPlugins()) {
            plugin.billListHyperLinkClick(args);
        }
        if (!args.isCancel()) {
            kd.bos.form.FormShowParameter show = new kd.bos.form.FormShowParameter();
            show.setFormId(getBillFormId());
            show.setPkId(pk);
            show.setStatus(kd.bos.bill.OperationStatus.EDIT);
            showForm(show);
        }
    }

    /**
     * A list's operation works on its selected rows; delete removes them from the store; copy opens the
     * bill form on a new copy of the (first) selected row.
     */
    @Override
    protected void execute(String operateKey, String type, OperationResult result) {
        for (ListSelectedRow row : selectedRows) {
            result.getSuccessPkIds().add(row.getPrimaryKeyValue());
        }
        if ("copy".equals(type) && !selectedRows.isEmpty()) {
            kd.bos.form.FormShowParameter show = new kd.bos.form.FormShowParameter();
            show.setFormId(getBillFormId());
            show.setStatus(kd.bos.bill.OperationStatus.ADDNEW);
            show.setCustomParam("iscopy", Boolean.TRUE);
            show.setCopyPkId(selectedRows.get(0).getPrimaryKeyValue());
            showForm(show);
        }
        if ("delete".equals(type)) {
            MemoryStore.delete(meta.getEntity(), java.util.Collections.singletonList(
                    new QFilter("id", "in", java.util.Arrays.asList(selectedRows.getPrimaryKeyValues()))));
            refresh();
        }
    }

    public ListSelectedRowCollection getSelectedRows() {
        return selectedRows;
    }

    /** The main orgs chosen in the filter panel (its "org" columns). */
    public List<Long> getSelectedMainOrgIds() {
        List<Long> ids = new ArrayList<>();
        for (Map.Entry<String, Object[]> e : filterValues.entrySet()) {
            if (e.getKey().startsWith("org") && e.getValue().length > 0 && e.getValue()[0] != null
                    && !"".equals(e.getValue()[0])) {
                ids.add(Long.valueOf(e.getValue()[0].toString()));
            }
        }
        return ids;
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
