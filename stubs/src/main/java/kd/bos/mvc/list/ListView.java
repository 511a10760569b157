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
import kd.bos.form.control.events.RefreshNodeEvent;
import kd.bos.form.events.BeforeExportFileEvent;
import kd.bos.form.field.events.BeforeFilterF7SelectEvent;
import kd.bos.list.BillList;
import kd.bos.list.IListView;
import kd.bos.list.ITreeListView;
import kd.bos.list.events.BuildTreeListFilterEvent;
import kd.bos.list.events.ListRowClickEvent;
import kd.bos.list.plugin.AbstractTreeListPlugin;
import kd.bos.list.IListColumn;
import kd.bos.list.ListColumn;
import kd.bos.list.ListShowParameter;
import kd.bos.list.events.EnableCustomSumEvent;
import kd.bos.list.events.ListRowClickEvent;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.mvc.form.FormView;
import kd.bos.orm.query.QFilter;

public class ListView extends AbstractListView implements IListView, ITreeListView {
    private final List<QFilter> filters = new ArrayList<>();
    private final List<FilterColumn> filterColumns = new ArrayList<>();
    private final Map<String, Object[]> filterValues = new LinkedHashMap<>();
    private final ListSelectedRowCollection selectedRows = new ListSelectedRowCollection();
    private final BillList billList = new BillList();
    private final kd.bos.list.TreeModel treeModel = new kd.bos.list.TreeModel();
    private String orderBy;
    private Object focusRowPkId;
    private Object focusNodeId;
    private boolean needRefreshTree = true;
    private boolean listening;
    private final List<IListColumn> columns = new ArrayList<>();
    private List<DynamicObject> rows = new ArrayList<>();

    public ListView(ListShowParameter param, FormMeta meta, List<IFormPlugin> plugins, FormView parent) {
        super(param, meta, plugins, parent);
        billList.setKey("billlistap");
        billList.setView(this);
    }

    /** The list control is fresh too; the list plug-ins hear its main toolbar again. */
    @Override
    public void newRequest() {
        billList.clearListeners();
        listening = false;
        super.newRequest();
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

    @Override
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
        if (!meta.getFormId().equals(getBillFormId())) {
            // a list form of its own has its own fields, bound like a form's
            bindData();
        }
        filterColumns.addAll(initFilterContainer());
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
        this.columns.addAll(columnArgs.getListColumns());
        List<String> keys = new ArrayList<>();
        for (IListColumn column : this.columns) {
            keys.add(column.getListFieldKey());
            if (column.isFixed()) {
                log("column fixed " + column.getListFieldKey());
            }
        }
        log("list columns: " + keys);
        if (!sumEvent.isEnableCustomSum()) {
            log("custom sum off");
        }
        for (Object pk : ((ListShowParameter) param).getSelectedRows()) {
            selectedRows.add(new ListSelectedRow(pk));
        }
        if (!treePlugins().isEmpty()) {
            model.createNewData();
            EventObject evt = new EventObject(this);
            for (AbstractTreeListPlugin plugin : treePlugins()) {
                plugin.initializeTree(evt);
                log("tree " + plugin.getTreeModel().getRoot());
            }
            focusRootNode();
            for (IFormPlugin plugin : plugins) {
                plugin.afterBindData(evt);
            }
        }
        refresh();
        java.util.EventObject evt = new java.util.EventObject(this);
        for (IFormPlugin plugin : plugins) {
            plugin.beforeBindData(evt);
        }
        for (IFormPlugin plugin : plugins) {
            plugin.afterBindData(evt);
        }
    }

    /** The filter panel's columns of the metadata, as the plug-ins set them up (filterContainerInit). */
    private List<FilterColumn> initFilterContainer() {
        List<FilterColumn> columns = new ArrayList<>();
        for (String name : meta.getPlugins("filterColumns")) {
            columns.add(name.startsWith("org") ? new CommonFilterColumn(name) : new FilterColumn(name));
        }
        FilterContainerInitArgs initArgs = new FilterContainerInitArgs(new FilterContainerInitEvent(columns));
        for (AbstractListPlugin plugin : listPlugins()) {
            plugin.filterContainerInit(initArgs);
        }
        return columns;
    }

    /**
     * The filter panel's values as the list filters them: a base data column (its name) by the ids
     * chosen, two dates a range, two other values "in", one value an equality.
     */
    private List<QFilter> panelFilters() {
        List<QFilter> result = new ArrayList<>();
        for (Map.Entry<String, Object[]> e : filterValues.entrySet()) {
            Object[] values = e.getValue();
            if (e.getKey().endsWith(".name") && values.length > 0) {
                List<Long> ids = new ArrayList<>();
                for (Object v : values) {
                    ids.add(Long.valueOf(v.toString()));
                }
                result.add(new QFilter(e.getKey().substring(0, e.getKey().length() - 5) + ".id", "in", ids));
            } else if (values.length == 2) {
                Object from = MemoryStore.parseDate(values[0].toString());
                Object to = MemoryStore.parseDate(values[1].toString());
                if (!(from instanceof java.util.Date && to instanceof java.util.Date)) {
                    result.add(new QFilter(e.getKey(), "in", java.util.Arrays.asList(values)));
                    continue;
                }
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
        if (focusNodeId != null) {
            BuildTreeListFilterEvent treeEvent = new BuildTreeListFilterEvent(this, focusNodeId);
            for (AbstractTreeListPlugin plugin : treePlugins()) {
                plugin.buildTreeListFilter(treeEvent);
            }
            filters.addAll(treeEvent.getQFilters());
        }
        orderBy = filterEvent.getOrderBy();
        ListDataProvider provider = providerArgs.getListDataProvider() == null ? new ListDataProvider()
                : providerArgs.getListDataProvider();
        provider.setQuery(meta.getEntity(), filters, orderBy);
        List<kd.bos.entity.datamodel.ListField> fields = new ArrayList<>();
        for (IListColumn column : columns) {
            fields.add(new kd.bos.entity.datamodel.ListField(column.getListFieldKey()));
        }
        provider.setListFields(fields);
        // This stub reads every matching row, up to 10000, as one page and packs each of them,
        // while the platform's list view reads only the page that its pager shows.
        kd.bos.dataentity.entity.DynamicObjectCollection page = provider.getData(0, 10000);
        rows = page;
        kd.bos.entity.datamodel.events.BeforePackageDataEvent before =
                new kd.bos.entity.datamodel.events.BeforePackageDataEvent(this, page);
        for (AbstractListPlugin plugin : listPlugins()) {
            plugin.beforePackageData(before);
        }
        // each cell of a row is packed with its column as the event's source (operation columns below)
        com.alibaba.fastjson.JSONObject opKeys = meta.getJson("operationColumns");
        for (DynamicObject row : rows) {
            for (IListColumn column : columns) {
                String key = column.getListFieldKey();
                if (opKeys.containsKey(key)) {
                    continue;
                }
                for (AbstractListPlugin plugin : listPlugins()) {
                    plugin.packageData(new kd.bos.entity.datamodel.events.PackageDataEvent(
                            new kd.bos.entity.list.column.ColumnDesc(key), key, row));
                }
            }
        }
        log("list filter: " + filters + " order: " + orderBy);
        log("list rows: " + Host.text(rows));
        List<String> rowFields = meta.getPlugins("rowFields");
        for (int i = 0; !rowFields.isEmpty() && i < rows.size(); i++) {
            Map<String, Object> values = new LinkedHashMap<>();
            for (String field : rowFields) {
                values.put(field, rows.get(i).get(field));
            }
            log("row " + i + ": " + Host.text(values));
        }
        packOperationColumns(page);
    }

    /**
     * Each cell of an operation column (the metadata's "operationColumns": column key to its operation
     * keys) is packed for the client; the items left are shown.
     */
    private void packOperationColumns(kd.bos.dataentity.entity.DynamicObjectCollection page) {
        com.alibaba.fastjson.JSONObject opColumns = meta.getJson("operationColumns");
        for (String colKey : opColumns.keySet()) {
            for (int i = 0; i < page.size(); i++) {
                kd.bos.list.column.ListOperationColumnDesc desc = new kd.bos.list.column.ListOperationColumnDesc(
                        colKey, opColumns.getJSONArray(colKey).toJavaList(String.class));
                kd.bos.entity.datamodel.events.PackageDataEvent evt =
                        new kd.bos.entity.datamodel.events.PackageDataEvent(desc, colKey, page.get(i));
                evt.setFormatValue(desc.getItems());
                for (AbstractListPlugin plugin : listPlugins()) {
                    plugin.packageData(evt);
                }
                List<kd.bos.form.operatecol.OperationColItem> shown = new ArrayList<>();
                for (kd.bos.form.operatecol.OperationColItem item : desc.getItems()) {
                    if (item.isVisible()) {
                        shown.add(item);
                    }
                }
                log("row " + i + " " + colKey + ": " + shown);
            }
        }
    }

    /**
     * Host side: a person opens the F7 lookup of a filter panel field; returns the filters the plug-ins
     * set (the filters they set on the column's values are shown too).
     */
    public List<QFilter> filterF7(String fieldName) {
        BeforeFilterF7SelectEvent evt = new BeforeFilterF7SelectEvent(fieldName);
        SetFilterEvent setFilter = new SetFilterEvent(this, fieldName);
        for (AbstractListPlugin plugin : listPlugins()) {
            plugin.filterContainerBeforeF7Select(evt);
            plugin.filterColumnSetFilter(setFilter);
        }
        log("filter F7 " + fieldName + " filter: " + evt.getQfilters()
                + (setFilter.getQFilters().isEmpty() ? "" : ", column values: " + setFilter.getQFilters()));
        return evt.getQfilters();
    }

    /**
     * Host side: a person searches with the filter panel, field name to value. The request builds the
     * filter panel again, so the plug-ins hear filterContainerInit before the search click.
     */
    public void search(Map<String, Object> values) {
        initFilterContainer();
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

    /** Host side: a person selects rows by id, clicking them (the last gets the focus); the plug-ins hear of it. */
    public void select(List<Object> ids) {
        selectedRows.clear();
        for (Object id : ids) {
            ListSelectedRow selected = new ListSelectedRow(id);
            for (DynamicObject row : rows) {
                if (QFilter.order(row.getPkValue(), id) == 0) {
                    selected.setName(row.getString("name"));
                    selected.setNumber(row.getString("number"));
                }
            }
            selectedRows.add(selected);
            focusRowPkId = id;
        }
        ListRowClickEvent evt = new ListRowClickEvent(billList, getCurrentSelectedRowInfo());
        for (AbstractListPlugin plugin : listPlugins()) {
            plugin.listRowClick(evt);
        }
    }

    /** The focus row, or null. */
    public ListSelectedRow getCurrentSelectedRowInfo() {
        return focusRowPkId == null ? null : new ListSelectedRow(focusRowPkId);
    }

    @Override
    protected void prepare(kd.bos.form.operate.FormOperate operate) {
        super.prepare(operate);
        operate.setListSelectedData(selectedRows);
        operate.setListFocusRow(getCurrentSelectedRowInfo());
    }

    /** Host side: a person exports the list; returns the file name that the plug-ins chose. */
    public String export() {
        BeforeExportFileEvent evt = new BeforeExportFileEvent(this);
        for (AbstractListPlugin plugin : listPlugins()) {
            plugin.beforeExportFile(evt);
        }
        log("export " + evt.getFileName() + " rows: " + rows.size());
        return evt.getFileName();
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

    public ITreeListView getTreeListView() {
        return this;
    }

    /** The tree that the list's tree plug-in built. */
    @Override
    public kd.bos.list.TreeModel getTreeModel() {
        return treeModel;
    }

    public void setNeedRefreshTree(boolean needRefreshTree) {
        this.needRefreshTree = needRefreshTree;
    }

    public boolean isNeedRefreshTree() {
        return needRefreshTree;
    }

    /** The tree's root (as the plug-in built it) gets the focus; the list follows on refresh. */
    @Override
    public void focusRootNode() {
        if (treeModel.getRoot() != null) {
            focusNodeId = treeModel.getRoot().getId();
        }
    }

    /** Host side: a person clicks a tree node: it expands (its children are shown) and the list is filtered. */
    public void clickNode(String nodeId) {
        focusNodeId = nodeId;
        RefreshNodeEvent evt = new RefreshNodeEvent(this, nodeId);
        for (AbstractTreeListPlugin plugin : treePlugins()) {
            plugin.refreshNode(evt);
        }
        if (evt.getChildNodes() != null) {
            log("tree node " + nodeId + " children " + evt.getChildNodes());
        }
        refresh();
    }

    @Override
    public Object getFocusRowPkId() {
        return focusRowPkId;
    }

    @Override
    protected ListSelectedRowCollection listSelectedData() {
        return selectedRows;
    }

    /** Host side: a person clicks a hyperlink cell; unless a plug-in cancels, the row's form opens. */
    @Override
    public void hyperLinkClick(String fieldKey, int row) {
        Object pk = rows.get(row).getPkValue();
        focusRowPkId = pk;
        HyperLinkClickArgs args = new HyperLinkClickArgs(
                new BillListHyperLinkClickEvent(billList, fieldKey, row, new ListSelectedRow(pk)));
        for (AbstractListPlugin plugin : listPlugins()) {
            plugin.billListHyperLinkClick(args);
        }
        if (!args.isCancel()) {
            kd.bos.bill.BillShowParameter show = new kd.bos.bill.BillShowParameter();
            show.setFormId(getBillFormId());
            show.setPkId(pk);
            show.setStatus(kd.bos.bill.OperationStatus.EDIT);
            kd.bos.list.events.BeforeShowBillFormEvent before = new kd.bos.list.events.BeforeShowBillFormEvent(this, show);
            for (AbstractListPlugin plugin : listPlugins()) {
                plugin.beforeShowBill(before);
            }
            showForm(show);
        }
    }

    /**
     * Host side: a person clicks an item of the list's toolbar; the list plug-ins hear of the items of
     * its main toolbar ("toolbarap") without registering.
     */
    @Override
    public void itemClick(String toolbarKey, String itemKey, String operationKey) {
        kd.bos.form.control.Toolbar toolbar = getControl(toolbarKey);
        if ("toolbarap".equals(toolbarKey) && toolbar != null && !listening) {
            listening = true;
            for (AbstractListPlugin plugin : listPlugins()) {
                toolbar.addItemClickListener(plugin);
            }
        }
        super.itemClick(toolbarKey, itemKey, operationKey);
    }

    /**
     * A list's operation works on its selected rows; delete removes them from the store; copy opens the
     * bill form on a new copy of the (first) selected row, its bill parameter carrying that row's pk.
     */
    @Override
    protected void execute(String operateKey, String type, OperationResult result) {
        for (ListSelectedRow row : selectedRows) {
            result.getSuccessPkIds().add(row.getPrimaryKeyValue());
        }
        if ("export".equals(type)) {
            export();
        }
        if ("refresh".equals(type)) {
            refresh();
        }
        if ("close".equals(type)) {
            close();
        }
        if ("copy".equals(type) && !selectedRows.isEmpty()) {
            kd.bos.bill.BillShowParameter show = new kd.bos.bill.BillShowParameter();
            show.setFormId(getBillFormId());
            show.setStatus(kd.bos.bill.OperationStatus.ADDNEW);
            show.setCustomParam("iscopy", Boolean.TRUE);
            show.setPkId(selectedRows.get(0).getPrimaryKeyValue());
            show.setCopyPkId(selectedRows.get(0).getPrimaryKeyValue());
            showForm(show);
        }
        if ("delete".equals(type)) {
            MemoryStore.delete(meta.getEntity(), java.util.Collections.singletonList(
                    new QFilter("id", "in", java.util.Arrays.asList(selectedRows.getPrimaryKeyValues()))));
            refresh();
        }
    }

    /** All rows of the list (not only the selected ones), by primary key. */
    public ListSelectedRowCollection getCurrentListAllRowCollection() {
        ListSelectedRowCollection all = new ListSelectedRowCollection();
        for (DynamicObject row : rows) {
            all.add(new ListSelectedRow(row.getPkValue()));
        }
        return all;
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
