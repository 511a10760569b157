/*
 * Drives the editor for period-summary and daily-detail configuration, whose entry rows each
 * reference a source record, and keeps each row's attitemname in step with the attendance item
 * names of that source. The entity id picks which source field FIELDNAME names, and that name is
 * reused by the F7 filter, the toolbar's multi-select list and the close callback that appends
 * rows. Rows come either from the field's own F7 or from the newentry button's modal list, handled
 * in closedCallBack. A limit of eight ticked display cells is kept by cellClick arming a rollback
 * and propertyChanged carrying it out.
 */
package kd.wtc.wtp.formplugin.web.mobileattself;

import java.util.EventObject;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.IEntryOperate;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ShowType;
import kd.bos.form.StyleCss;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.Toolbar;
import kd.bos.form.control.events.CellClickEvent;
import kd.bos.form.control.events.CellClickListener;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.AfterF7SelectEvent;
import kd.bos.form.field.events.AfterF7SelectListener;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.list.ListFilterParameter;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtp.utils.PerSumCommUtils;

/**
 * 实体详情插件
 */
public class PerSumConfigEdit extends HRDataBaseEdit implements BeforeF7SelectListener, AfterF7SelectListener, CellClickListener {
    /**
     * Source field of the entry: persumsource for wtp_persumconfig, dailydetsource for
     * wtp_dailydetconfig; it stays empty until an entity check sets it, and several handlers set
     * it again before reading it.
     */
    private String FIELDNAME = "";
    /**
     * Set by checkSelect when a ninth display tick is attempted, so the next change of display is
     * rolled back; propertyChanged clears it again.
     */
    private boolean FLAG = false;
    /**
     * Zero-based row whose display value propertyChanged resets; -1 while no rollback is pending.
     */
    private int ROWINDEX = -1;

    @Override
    public void registerListener(EventObject eventObject) {
        super.registerListener(eventObject);
        Toolbar mBar = this.getView().getControl("advcontoolbarap");
        mBar.addItemClickListener(this);
        String entityId = this.getView().getEntityId();
        // Only the period-summary entity listens for cell clicks, so the eight-item display limit
        // applies to wtp_persumconfig alone.
        if ("wtp_persumconfig".equals(entityId)) {
            FIELDNAME = "persumsource";
            EntryGrid entryGrid = this.getView().getControl("entryentity");
            entryGrid.addCellClickListener(this);
        } else if ("wtp_dailydetconfig".equals(entityId)) {
            FIELDNAME = "dailydetsource";
        }
        // Both F7 listeners go on whichever source field the entity id chose.
        BasedataEdit fieldEdit = this.getView().getControl(FIELDNAME);
        fieldEdit.addBeforeF7SelectListener(this);
        fieldEdit.addAfterF7SelectListener(this);
    }

    @Override
    public void afterCreateNewData(EventObject eventObject) {
        super.afterCreateNewData(eventObject);
        String entityId = this.getView().getEntityId();
        // Only the period-summary id is handled here; for other entities FIELDNAME keeps the value
        // registerListener gave it.
        if ("wtp_persumconfig".equals(entityId)) {
            FIELDNAME = "persumsource";
        }
    }

    @Override
    public void afterLoadData(EventObject eventObject) {
        super.afterLoadData(eventObject);
        this.setAttItem();
    }

    @Override
    public void afterCopyData(EventObject eventObject) {
        super.afterCopyData(eventObject);
        this.setAttItem();
    }

    /**
     * Rebuilds attitemname for every row after loading or copying by joining the attitem.name of
     * each entry of the row's source with semicolons; a source whose entries are items named A and
     * B gives A;B, and a row with no source or no entries gets an empty string.
     */
    private void setAttItem() {
        String entityId = this.getView().getEntityId();
        if ("wtp_persumconfig".equals(entityId)) {
            FIELDNAME = "persumsource";
        } else if ("wtp_dailydetconfig".equals(entityId)) {
            FIELDNAME = "dailydetsource";
        }
        DynamicObjectCollection entryEntity = this.getModel().getEntryEntity("entryentity");
        for (int index = 0; index < entryEntity.size(); index++) {
            DynamicObject perSumSource = entryEntity.get(index).getDynamicObject(FIELDNAME);
            List<String> list = Lists.newArrayListWithCapacity(16);
            if (perSumSource != null) {
                DynamicObjectCollection perSumSourceEntity = (DynamicObjectCollection) perSumSource.get("entryentity");
                perSumSourceEntity.forEach((entity) -> {
                    list.add(entity.getString("attitem.name"));
                });
            }
            if (list.size() == 0) {
                this.getModel().setValue("attitemname", "", index);
            } else {
                this.getModel().setValue("attitemname", String.join(";", list), index);
            }
        }
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent beforeF7SelectEvent) {
        DynamicObjectCollection entryEntity = this.getModel().getEntryEntity("entryentity");
        // Leaves the F7 unchanged when the model has no entry collection.
        if (null == entryEntity) {
            return;
        }
        ListShowParameter formShowParameter = (ListShowParameter) beforeF7SelectEvent.getFormShowParameter();
        String name = beforeF7SelectEvent.getProperty().getName();
        // The caption follows the property that opened the F7, not FIELDNAME.
        if (HRStringUtils.equals(name, "persumsource")) {
            formShowParameter.setCaption(ResManager.loadKDString("期间汇总考勤项目", "PerSumConfigEdit_0", "wtc-wtp-formplugin", new Object[0]));
        } else if (HRStringUtils.equals(name, "dailydetsource")) {
            formShowParameter.setCaption(ResManager.loadKDString("日明细考勤项目", "PerSumConfigEdit_1", "wtc-wtp-formplugin", new Object[0]));
        }

        // Excludes the ids that PerSumCommUtils.filterParamToList returns for the FIELDNAME values
        // in the rows, so sources already used are not offered again.
        List<Long> attItemParam = PerSumCommUtils.filterParamToList(entryEntity, FIELDNAME);
        QFilter qFilter = new QFilter("id", "not in", attItemParam);
        formShowParameter.getListFilterParameter().setFilter(qFilter);
    }

    public void afterF7Select(AfterF7SelectEvent event) {
        BasedataEdit basedataEdit = (BasedataEdit) event.getSource();
        String fieldKey = basedataEdit.getFieldKey();
        // Only picks on the current source field refresh names; the key comparison ignores case.
        if (this.FIELDNAME.equalsIgnoreCase(fieldKey)) {
            this.setAttItemAfterF7Select(event, this.getModel(), this.getModel().getEntryCurrentRowIndex("entryentity"));
        }

    }

    /**
     * When nothing was picked and nothing typed, attitemname is cleared without a row index.
     * Otherwise one row is refreshed per pick, starting at rowIndex and moving down, so those rows
     * must exist: with three picks at row 2, rows 2, 3 and 4 get their joined names, and
     * period-summary rows also get adjustment 1.
     */
    private void setAttItemAfterF7Select(AfterF7SelectEvent event, IDataModel model, int rowIndex) {
        ListSelectedRowCollection collection = event.getListSelectedRowCollection();
        List<Object> inputValues = event.getInputValues();
        if (collection.isEmpty() && inputValues.isEmpty()) {
            model.setValue("attitemname", (Object) null);
        } else {
            // The list selection count is used when present; typed input values count only when
            // the selection is empty.
            int size = collection.isEmpty() ? inputValues.size() : collection.size();
            DynamicObjectCollection entryEntity = this.getModel().getEntryEntity("entryentity");
            for (int index = 0; index < size; index++) {
                DynamicObject perSumSource = entryEntity.get(rowIndex).getDynamicObject(FIELDNAME);
                List<String> list = Lists.newArrayListWithCapacity(16);
                if (perSumSource != null) {
                    DynamicObjectCollection perSumSourceEntity = (DynamicObjectCollection) perSumSource.get("entryentity");
                    perSumSourceEntity.forEach((entity) -> {
                        list.add(entity.getString("attitem.name"));
                    });
                }
                if (list.size() == 0) {
                    model.setValue("attitemname", "", rowIndex);
                } else {
                    model.setValue("attitemname", String.join(";", list), rowIndex);
                }
                if (HRStringUtils.equals(FIELDNAME, "persumsource")) {
                    model.setValue("adjustment", 1, rowIndex);
                }
                rowIndex++;
            }

        }
    }

    @Override
    public void itemClick(ItemClickEvent eventObject) {
        String key = eventObject.getItemKey();
        // Only the newentry toolbar item is handled, by opening the multi-select source list.
        if ("newentry".equals(key)) {
            this.showSourceList();
        }
    }

    /**
     * Opens a modal multi-select lookup list over the source bill for FIELDNAME, sized 960 by 600
     * and limited to sources not yet in the rows that have enable 1 and status C; the chosen rows
     * come back to closedCallBack under the action id addattitem.
     */
    private void showSourceList() {
        DynamicObjectCollection entryEntity = this.getModel().getEntryEntity("entryentity");
        ListShowParameter listShowParameter = new ListShowParameter();
        listShowParameter.getOpenStyle().setShowType(ShowType.Modal);
        listShowParameter.setLookUp(true);
        listShowParameter.setHasRight(true);
        listShowParameter.setFormId("bos_listf7");
        // If FIELDNAME matches neither value, no bill form id is set.
        if ("persumsource".equals(FIELDNAME)) {
            listShowParameter.setBillFormId("wtp_persumsource");
        } else if ("dailydetsource".equals(FIELDNAME)) {
            listShowParameter.setBillFormId("wtp_dailydetsource");
        }

        listShowParameter.setMultiSelect(true);
        listShowParameter.setShowTitle(false);
        StyleCss style = new StyleCss();
        style.setWidth("960");
        style.setHeight("600");
        listShowParameter.getOpenStyle().setInlineStyleCss(style);
        listShowParameter.setCustomParam("multiType", Boolean.TRUE);

        List<Long> attItemParam = PerSumCommUtils.filterParamToList(entryEntity, FIELDNAME);
        QFilter qFilter = new QFilter("id", "not in", attItemParam);
        qFilter.and(new QFilter("enable", "=", "1"));
        qFilter.and(new QFilter("status", "=", "C"));
        ListFilterParameter listFilterParameter = new ListFilterParameter();
        listFilterParameter.setFilter(qFilter);
        listShowParameter.setListFilterParameter(listFilterParameter);
        listShowParameter.setCloseCallBack(new CloseCallBack(this, "addattitem"));
        this.getView().showForm(listShowParameter);
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        // FIELDNAME is set again from the entity id before the returned rows are read.
        String entityId = this.getView().getEntityId();
        if ("wtp_persumconfig".equals(entityId)) {
            FIELDNAME = "persumsource";
        } else if ("wtp_dailydetconfig".equals(entityId)) {
            FIELDNAME = "dailydetsource";
        }
        AbstractFormDataModel dataModel = (AbstractFormDataModel) this.getModel();
        if (closedCallBackEvent.getActionId().equals("addattitem")) {
            // A list closed with no selection, or with an empty one, adds nothing.
            if (null == closedCallBackEvent.getReturnData()) {
                return;
            }
            ListSelectedRowCollection returnData = (ListSelectedRowCollection) closedCallBackEvent.getReturnData();
            if (returnData == null || returnData.isEmpty()) {
                return;
            }
            // The row count before adding is the index of the first new row, and the value
            // duplicateParamToList returns is taken as how many rows follow it; with three
            // existing rows and two returned sources, rows 3 and 4 are filled.
            int rowIndex = dataModel.getEntityEntity("entryentity").size();
            int size = PerSumCommUtils.duplicateParamToList(returnData, dataModel, FIELDNAME, "entryentity");

            this.getView().updateView("entryentity");
            DynamicObjectCollection entryEntity = this.getModel().getEntryEntity("entryentity");
            for (int index = 0; index < size; index++) {
                DynamicObject perSumSource = entryEntity.get(rowIndex).getDynamicObject(FIELDNAME);
                List<String> list = Lists.newArrayListWithCapacity(16);
                if (perSumSource != null) {
                    DynamicObjectCollection perSumSourceEntity = (DynamicObjectCollection) perSumSource.get("entryentity");
                    perSumSourceEntity.forEach((entity) -> {
                        list.add(entity.getString("attitem.name"));
                    });
                }
                if (list.size() == 0) {
                    this.getModel().setValue("attitemname", "", rowIndex);
                } else {
                    this.getModel().setValue("attitemname", String.join(";", list), rowIndex);
                }
                // Unlike the F7 path, adjustment is set to 1 here for both entities.
                this.getModel().setValue("adjustment", 1, rowIndex);
                rowIndex++;
            }
            //删除空行
            DynamicObjectCollection dynObjColl = this.getModel().getDataEntity().getDynamicObjectCollection("entryentity");
            // Only the first row is checked: it is removed when it has no source, which drops a
            // blank starting row once real rows are appended.
            if (dynObjColl.size() > 0 && dynObjColl.get(0).getDynamicObject(FIELDNAME) == null) {
                this.getModel().deleteEntryRow("entryentity", 0);
            }
            // Refreshes the grid again so the names, adjustments and any removed row show.
            this.getView().updateView("entryentity");

        }
    }

    @Override
    public void cellClick(CellClickEvent arg) {
        // Acts only on clicks in the display column, and only when the row's stored display is
        // still false, so the click is about to tick it.
        if (arg.getFieldKey().equals("display")) {
            int row = arg.getRow();
            IEntryOperate entryOperate = this.getModel();
            DynamicObject dynamicObject = entryOperate.getEntryRowEntity("entryentity", row);
            boolean flag = dynamicObject.getBoolean("display");
            if (!flag) {
                // seq is 1-based and checkSelect subtracts one to get the row index; seq 5 becomes
                // row 4.
                checkSelect(dynamicObject.getInt("seq"));
            }
        }
    }

    @Override
    public void cellDoubleClick(CellClickEvent arg0) {
    }

    /**
     * Counts rows whose display is ticked; at 8 or more it warns and arms FLAG with the clicked
     * row so the pending tick can be undone.
     */
    private void checkSelect(int index) {
        DynamicObjectCollection entryEntity = this.getModel().getEntryEntity("entryentity");
        long selectNum = entryEntity.stream().filter(dynamic -> {
            return dynamic.getBoolean("display");
        }).count();
        if (selectNum >= 8) {
            this.getView().showTipNotification(ResManager.loadKDString("默认显示最大只能选择8个。", "PerSumConfigEdit_2", "wtc-wtp-formplugin", new Object[0]));
            FLAG = true;
            ROWINDEX = index - 1;
        }
    }

    @Override
    public void propertyChanged(PropertyChangedArgs args) {
        super.propertyChanged(args);
        String propName = args.getProperty().getName();
        // Resets display to 0 on the recorded row and disarms the state, so the ninth tick does
        // not stay; any display change while armed triggers this, whichever row it came from.
        if (FLAG && propName.equals("display")) {
            this.getModel().setValue("display", 0, ROWINDEX);
            FLAG = false;
            ROWINDEX = -1;
        }
    }
}
