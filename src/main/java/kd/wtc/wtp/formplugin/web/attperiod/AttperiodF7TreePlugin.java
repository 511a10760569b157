/*
 * Drives a tree-plus-list popup for choosing attendance periods. A synthetic root node "-1" holds
 * one child per period that AttPeriodF7Service returns for the "useorg" custom parameter, and
 * picking a node filters the list rows by masterid. The page cache entry for the containsdisenable
 * toggle is seeded in initialize, read by getAttperiod and rewritten in propertyChanged, which
 * then rebuilds the tree. In multi-select mode the side selected list is prefilled with names
 * queried from wtp_attperiodentry, mirrors grid selection on row clicks in lookup mode, and pushes
 * its removals back into the grid selection.
 */
package kd.wtc.wtp.formplugin.web.attperiod;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EventObject;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ValueTextItem;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.IPageCache;
import kd.bos.form.control.Button;
import kd.bos.form.control.events.RefreshNodeEvent;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.list.BillList;
import kd.bos.list.F7SelectedList;
import kd.bos.list.ListShowParameter;
import kd.bos.list.events.BuildTreeListFilterEvent;
import kd.bos.list.events.F7SelectedListRemoveEvent;
import kd.bos.list.events.F7SelectedListRemoveListener;
import kd.bos.list.events.ListRowClickEvent;
import kd.bos.list.plugin.StandardTreeListPlugin;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtbs.common.enums.DataStatus;
import kd.wtc.wtp.business.attperiod.AttPeriodF7Service;

/**
 * Description: 考勤周期F7列表
 */
public class AttperiodF7TreePlugin extends StandardTreeListPlugin implements F7SelectedListRemoveListener {
    /**
     * 包含停用记录
     */
    private static final String BTN_CONTAINSDISENABLE = "containsdisenable";
    /**
     * 默认只显示启用数据
     */
    private static final boolean DISENABLE_DEFAULT = false;
    /**
     * 多选弹出框中已选列表标识
     */
    public static final String F_7_SELECTEDLISTAP="selectedlistap";

    /**
     * 多选弹出框中主体列表标识
     */
    public static final String BILLLISTAP = "billlistap";


    @Override
    public void registerListener(EventObject evt) {
        super.registerListener(evt);
        // Only the wtp_attperiodtreelistf7 form gets the OK button and selected-list listeners;
        // any other form using this plugin keeps just the base listeners.
        if (!isCurrentF7List()) {
            return;
        }
        Button btnok = this.getControl("btnok");
        btnok.addClickListener(this);
        // The selected-list control may be absent from the form, so its listeners are attached
        // only when it is found.
        F7SelectedList f7SelectedList = (F7SelectedList)this.getView().getControl(F_7_SELECTEDLISTAP);
        if (f7SelectedList != null) {
            f7SelectedList.addClickListener(this);
            //单条删除
            f7SelectedList.addF7SelectedListRemoveListener(this);
            //全部删除
            f7SelectedList.addF7SelectedListRemoveAllListener(this);
        }
    }

    private Boolean isCurrentF7List() {
        String formId = this.getView().getFormShowParameter().getFormId();
        if ("wtp_attperiodtreelistf7".equals(formId))
            return Boolean.TRUE;
        else
            return Boolean.FALSE;
    }

    @Override
    public void setFilter(SetFilterEvent evt) {
        // Rows are listed newest begin date first, and only audited masters pass.
        evt.setOrderBy("begindate desc");
        QFilter statustFilter = new QFilter("masterid.status", "=", DataStatus.AUDIT.getCode());
        evt.getQFilters().add(statustFilter);
        Object containsdisenableObj = getModel().getValue(BTN_CONTAINSDISENABLE);
        // A stored false adds the filter that keeps only enabled masters ("1"); a null value is
        // not Boolean.FALSE, so it adds no enable filter.
        if (containsdisenableObj == Boolean.FALSE) {//默认false
            QFilter qfilter = new QFilter("masterid.enable", "=", "1");
            evt.getQFilters().add(qfilter);
        }
    }

    @Override
    public void propertyChanged(PropertyChangedArgs evt) {
        String name = evt.getProperty().getName();
        if (BTN_CONTAINSDISENABLE.equals(name)) {
            boolean isShowDisable = (Boolean) this.getModel().getValue(BTN_CONTAINSDISENABLE);
            // The toggle is cached as the string "true" or "false" because getAttperiod parses it
            // back with Boolean.parseBoolean when it builds the tree nodes.
            getPageCache().put(BTN_CONTAINSDISENABLE, String.valueOf(isShowDisable));
            // The root is focused and the list refreshed before the tree is rebuilt, so the list
            // and the new set of period nodes both follow the new toggle value.
            treeListView.focusRootNode();
            treeListView.refresh();
            this.intiTree();
        }
    }

    @Override
    public void initialize() {
        IPageCache pageCache = this.getPageCache();
        // The "initialize" marker makes the default get written only on the page's first
        // initialize, so later calls keep the toggle value the user chose.
        if (null == pageCache.get("initialize")) {
            pageCache.put("initialize", "true");
            pageCache.put(BTN_CONTAINSDISENABLE, String.valueOf(DISENABLE_DEFAULT));
        }
        super.initialize();
        ((ListView) this.getView()).setNeedRefreshTree(false);
    }


    @Override
    public void refreshNode(RefreshNodeEvent evt) {
        String nodeId = evt.getNodeId().toString();
        // Expanding the synthetic root rebuilds its children from the period query; any other node
        // is left to the base tree loading.
        if (HRStringUtils.equals(nodeId, "-1")) {
            List<TreeNode> childNodes = this.getCloudNodes();
            evt.setChildNodes(childNodes);
        } else {
            super.refreshNode(evt);
        }
    }

    @Override
    public void initializeTree(EventObject evt) {
        this.intiTree();
    }

    private void intiTree() {
        TreeNode root = new TreeNode();
        root.setText(ResManager.loadKDString("考勤周期列表", "AttperiodF7TreePlugin_0", "wtc-wtp-formplugin"));
        root.setParentid("");
        // The id "-1" is the value that refreshNode and buildTreeListFilter test for to recognise
        // the root.
        root.setId("-1");
        root.setIsOpened(true);
        List<TreeNode> cloudNodes = this.getCloudNodes();
        root.addChildren(cloudNodes);
        this.getTreeModel().setRoot(root);
        this.getTreeModel().setCurrentNodeId(root.getId());
    }

    private List<TreeNode> getCloudNodes() {
        DynamicObject[] attPeriodObjects = this.getAttperiod();
        List<TreeNode> cloudNode = new ArrayList<TreeNode>(attPeriodObjects.length);
        for (DynamicObject dynamicObject : attPeriodObjects) {
            // Each period becomes a flat child of the root, with the period id as its string node
            // id and the period name as its text.
            TreeNode node = new TreeNode("-1", String.valueOf(dynamicObject.getLong("id")), dynamicObject.getString("name"));
            cloudNode.add(node);
        }
        return cloudNode;
    }

    /*
     * 获取考勤周期主模型上的考勤周期列表
     */
    private DynamicObject[] getAttperiod() {
        // A missing "useorg" parameter is passed to the service as an empty string rather than
        // null.
        Object useOrg = this.getView().getFormShowParameter().getCustomParam("useorg");
        boolean isShowDisable = Boolean.parseBoolean(this.getPageCache().get(BTN_CONTAINSDISENABLE));
        DynamicObject[] attPeriod = AttPeriodF7Service.getAttPeriod(useOrg == null ? "" : useOrg.toString(),isShowDisable);
        return attPeriod;
    }

    @Override
    public void buildTreeListFilter(BuildTreeListFilterEvent evt) {
        super.buildTreeListFilter(evt);
        // Node ids are parsed as longs, so a non-numeric id would throw NumberFormatException
        // here.
        Long focusNodeId = Long.parseLong(evt.getNodeId().toString());
        // For the root, the periods are queried again and all their ids go into one "in" filter,
        // for example nodes 101 and 102 give masterid in [101, 102], so the list shows rows of
        // every visible period.
        if (focusNodeId.equals(-1L)) {// * 点击根结点 ,过滤出全部子节点的所有数据。
            DynamicObject[] attPeriodObjects = this.getAttperiod();
            List<Long> ids = Arrays.stream(attPeriodObjects).map(object -> object.getLong("id")).collect(Collectors.toList());
            QFilter filter = new QFilter("masterid", "in", ids);
            evt.addQFilter(filter);
        } else {
            QFilter modelFilter = new QFilter("masterid", "=", focusNodeId);
            evt.addQFilter(modelFilter);
        }
    }

    @Override
    public void afterBindData(EventObject evt) {
        super.afterBindData(evt);
        ListShowParameter view = (ListShowParameter) getView().getFormShowParameter();
        Boolean multiSelect = view.isMultiSelect();
        // A null multi-select flag counts as single select, which hides the selected list.
        if (multiSelect == null || !multiSelect) {
            this.getView().setVisible(false, F_7_SELECTEDLISTAP);
        } else {
            this.getView().setVisible(true, F_7_SELECTEDLISTAP);
        }
        // 查找弹出父页面回显的值
        ListSelectedRowCollection listSelectedRowCollection = view.getListSelectedRowCollection();
        F7SelectedList f7SelectedList = this.getControl(F_7_SELECTEDLISTAP);
        // Rows handed over by the parent carry only keys reliably, so names are looked up by id in
        // wtp_attperiodentry; a row with no matching record keeps the name it already had.
        if (!CollectionUtils.isEmpty(listSelectedRowCollection)){
            Set<Object> collect = listSelectedRowCollection.stream().map(ListSelectedRow::getPrimaryKeyValue).collect(Collectors.toSet());
            HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper("wtp_attperiodentry");
            Map<Long, String> nameMap = Arrays.stream(hrBaseServiceHelper.query("id,name", new QFilter[]{new QFilter("id","in",collect)}))
                    .collect(Collectors.toMap(d -> d.getLong("id" ), d -> d.getString("name" )));
            listSelectedRowCollection.forEach(d->{
                // The primary key is cast to Long to match the map keys built with getLong, so it
                // must be a Long.
                Long primaryKeyValue = (Long)d.getPrimaryKeyValue();
                if (nameMap.get(primaryKeyValue)!=null){
                    d.setName(nameMap.get(primaryKeyValue));
                }
            });
        }
        // Prefilled rows are appended to the selected list without clearing it first.
        this.notRemoveReSetSelectRow(f7SelectedList, listSelectedRowCollection);
    }

    @Override
    public void listRowClick(ListRowClickEvent evt) {
        super.listRowClick(evt);
        ListShowParameter view = (ListShowParameter) getView().getFormShowParameter();
        // Syncing with the selected list happens only when the page is both a lookup and
        // multi-select.
        boolean isFromMove = view.isLookUp() && view.isMultiSelect();
        if (!isFromMove) {
            return;
        }
        F7SelectedList f7SelectedList = this.getControl(F_7_SELECTEDLISTAP);
        BillList billlist = (BillList) evt.getSource();
        if (null == billlist) {
            return;
        }
        // The grid's whole current selection is handed over, not just the clicked row.
        ListSelectedRowCollection listRow = billlist.getSelectedRows();
        this.reSetSelectRow(f7SelectedList, listRow);

    }

    private void reSetSelectRow(F7SelectedList f7SelectedList, ListSelectedRowCollection listRow) {
        // 没有选中行时清空已选列表
        if (CollectionUtils.isEmpty(listRow)) {
            f7SelectedList.removeAllItems();
            return;
        }
        this.notRemoveReSetSelectRow(f7SelectedList, listRow);
    }

    private void notRemoveReSetSelectRow(F7SelectedList f7SelectedList, ListSelectedRowCollection listRow) {
        if (CollectionUtils.isEmpty(listRow)) {
            return;
        }
        List<ValueTextItem> valueTextItems = new ArrayList<>(listRow.size());
        for (ListSelectedRow row : listRow) {
            // The item value is the primary key as a string; RemoveClick later parses it back to a
            // Long to find the grid row.
            ValueTextItem valueTextItem = new ValueTextItem(row.getPrimaryKeyValue() + "", row.getName());
            valueTextItems.add(valueTextItem);
        }
        f7SelectedList.addItems(valueTextItems);
    }

    @Override
    public void RemoveClick(F7SelectedListRemoveEvent f7SelectedListRemoveEvent) {
        // The removal parameter is the value string of the removed item, for example "1001".
        Object param = f7SelectedListRemoveEvent.getParam();
        BillList list = this.getControl(BILLLISTAP);
        if (list==null) {
            return;
        }
        ListSelectedRowCollection listSelectedRows = list.getSelectedRows();
        // The selection is taken before clearing, so it can be restored minus the removed key;
        // with a null parameter the grid selection stays empty.
        list.clearSelection();
        if (param != null) {
            Long removedPkId = Long.parseLong((String)param);
            // For "1001" the parsed key 1001L is compared with equals, so every row whose key
            // equals 1001L is dropped.
            listSelectedRows.removeIf(row -> row.getPrimaryKeyValue().equals(removedPkId));
            list.putSelectedRows(listSelectedRows);
        }
        // The list is reloaded so the grid's checked rows reflect the updated selection.
        list.refreshData();
    }
}
