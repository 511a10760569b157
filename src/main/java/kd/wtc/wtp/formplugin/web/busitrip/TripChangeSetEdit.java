/*
 * Edits trip change settings. The header fields "bgtimetype", "isvehicle" and "isdestination" are
 * shown as four fixed rows of "entryentity", each with a "fieldstatus" checkbox. loadEntryEntity
 * rebuilds those rows from the header. A checkbox change is written back to the header, and save
 * copies the row states to the header again. Rows 0 and 1 are mutually exclusive and give
 * "bgtimetype" "A" or "B". The "traveltypes" entry lists the changeable trip types and is required
 * when "istypechange" is on. "addentry" opens a picker, its F7 hides types already listed, and
 * closedCallBack adds the picked types.
 */
package kd.wtc.wtp.formplugin.web.busitrip;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.Optional;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.list.ListFilterParameter;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.wtc.wtbs.business.util.WtbsBusinessUtils;
import kd.wtc.wtbs.common.enums.bill.BillTypeEnum;
import kd.wtc.wtbs.common.util.third.util.StringUtils;
import kd.wtc.wtbs.formplugin.util.WTCFormUtils;
import kd.wtc.wtp.formplugin.utils.WTPMultiLangUtils;

public class TripChangeSetEdit extends HRDataBaseEdit implements BeforeF7SelectListener {

    @Override
    public void beforeBindData(EventObject eventObject) {
        super.beforeBindData(eventObject);
        loadEntryEntity();

    }

    @Override
    public void propertyChanged(PropertyChangedArgs args) {
        super.propertyChanged(args);
        String name = args.getProperty().getName();
        switch (name) {
            case "fieldstatus":// 变更后时长与修改后时长只能选中其中一项
                IDataModel model = this.getModel();
                // Only the first change of the set is handled, and its new value is read as a
                // boolean.
                ChangeData data = args.getChangeSet()[0];
                boolean newValue = (boolean) data.getNewValue();
                // The writes are made between beginInit and endInit, and updateView then refreshes
                // the grid with them.
                model.beginInit();
                if (data.getRowIndex() == 0 || data.getRowIndex() == 1) {
                    // Rows 0 and 1 always end with opposite values. For example, checking row 1
                    // sets row 0 false and "bgtimetype" "B". Unchecking row 0 sets row 1 true,
                    // which also gives "B".
                    model.setValue("fieldstatus", newValue, data.getRowIndex());
                    model.setValue("fieldstatus", !newValue, 1 - data.getRowIndex());
                    model.setValue("bgtimetype", getTimeType(model));

                } else if (data.getRowIndex() == 2) {
                    // Rows 2 and 3 map one-to-one to "isvehicle" and "isdestination".
                    model.setValue("isvehicle", newValue);
                } else if (data.getRowIndex() == 3) {
                    model.setValue("isdestination", newValue);
                }
                model.endInit();
                this.getView().updateView("entryentity");
                break;
            case "istypechange":
                // "traveltype" is required only while type change is enabled.
                boolean isChangeType = this.getModel().getDataEntity().getBoolean("istypechange");
                if (isChangeType) {
                    WtbsBusinessUtils.setFieldsMustInput(getView(), true, "traveltype");
                } else {
                    WtbsBusinessUtils.setFieldsMustInput(getView(), false, "traveltype");
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void registerListener(EventObject eventObject) {
        super.registerListener(eventObject);
        BasedataEdit fieldEdit = this.getView().getControl("traveltype");
        fieldEdit.addBeforeF7SelectListener(this);
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent beforeF7SelectEvent) {
        String name = beforeF7SelectEvent.getProperty().getName();
        if ("traveltype".equals(name)) {
            // 添加时，不能选择已维护的出差类型
            DynamicObjectCollection entryEntitys = this.getModel().getEntryEntity("traveltypes");
            // With no rows, no filter is added. Otherwise, every selected type, including the
            // current row's own, is excluded from the F7 list by its Long primary key.
            if (!CollectionUtils.isEmpty(entryEntitys)) {
                ArrayList<Long> ids = new ArrayList<Long>();
                for (DynamicObject entryEntity : entryEntitys) {
                    DynamicObject dynamicObject = entryEntity.getDynamicObject("traveltype");
                    if (dynamicObject != null) {
                        ids.add((Long) dynamicObject.getPkValue());
                    }
                }
                QFilter qFilter = new QFilter("id", "not in", ids);
                beforeF7SelectEvent.addCustomQFilter(qFilter);
            }
        }
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        String key = ((AbstractOperate) args.getSource()).getOperateKey();
        if (WTCFormUtils.isSave(args)) {
            // For "confirmchange", the rows are rebuilt from the header first, so the checks below
            // read header values rather than the grid's current checkboxes.
            if ("confirmchange".equals(key)) {
                loadEntryEntity();
            }
            IDataModel model = this.getModel();
            String timeType = getTimeType(model);
            // A blank result means neither row 0 nor row 1 is checked, so the save is cancelled.
            if (StringUtils.isBlank(timeType)) {
                this.getView().showTipNotification(
                        WTPMultiLangUtils.loadKDString("请按要求填写“{0}时间”", "TripChangeSet_9", BillTypeEnum.EVECTIONBILL.getBillName()));
                args.setCancel(true);
                return;
            }
            model.setValue("bgtimetype", timeType);
            // 分录信息不需要缓存, 保存时保存单据头字段；
            model.setValue("isvehicle", model.getValue("fieldstatus", 2));
            model.setValue("isdestination", model.getValue("fieldstatus", 3));
            // 校验可变更出差类型不能为空
            boolean isTypeChange = this.getModel().getDataEntity().getBoolean("istypechange");
            if (isTypeChange) {
                DynamicObjectCollection entryEntities = this.getModel().getEntryEntity("traveltypes");
                // An empty entry, or any row without a trip type, cancels the save. The method
                // ends here either way, so no return is needed.
                if (CollectionUtils.isEmpty(entryEntities)
                        || entryEntities.stream().anyMatch(entity -> entity.getDynamicObject("traveltype") == null)) {
                    this.getView().showTipNotification(
                            ResManager.loadKDString("请按要求填写“可变更类型”。", "TripChangeSetEdit01", "wtc-wtp-formplugin"));
                    args.setCancel(true);
                }
            } else {
                // With type change off, the entry is reset to a single blank row, discarding any
                // types listed before.
                this.getModel().deleteEntryData("traveltypes");
                this.getModel().createNewEntryRow("traveltypes");
            }
        } else if ("addentry".equals(key)) {// 添加出差类型
            ListFilterParameter listFilterParameter = new ListFilterParameter();
            // The picker offers only records with enable "1" and status "C", scoped to the
            // record's creating organisation.
            QFilter qFilter = new QFilter("enable", "=", "1");
            qFilter.and("status", "=", "C");
            listFilterParameter.setFilter(qFilter);
            ListShowParameter parameter = WTCFormUtils.getListShowParameterAddEntry(this, "traveltype", listFilterParameter, null);
            parameter.setUseOrgId(this.getModel().getDataEntity().getLong("createorg.id"));
            this.getView().showForm(parameter);
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        // After a save, the grid is rebuilt from the header values just stored.
        if (WTCFormUtils.isSave(afterDoOperationEventArgs.getOperateKey())) {
            loadEntryEntity();
        }
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent event) {
        super.closedCallBack(event);
        // The shared helper adds the types returned by the picker to the "traveltype" entry.
        WTCFormUtils.addEntryClosedCallBack(this.getView(), "traveltype", event);
    }

    /**
     * 获取出差时间类型
     */
    private String getTimeType(IDataModel model) {
        // 变更后出差时间
        if (Boolean.TRUE.equals(model.getValue("fieldstatus", 0))) {
            // Row 0 is checked first, so it wins over row 1. Null is returned when neither is
            // TRUE; a null checkbox counts as unchecked.
            return "A";
            // 修改后出差时间
        } else if (Boolean.TRUE.equals(model.getValue("fieldstatus", 1))) {
            return "B";
        }
        return null;
    }

    /**
     * 加载分录数据
     */
    private void loadEntryEntity() {
        IDataModel model = this.getView().getModel();
        // Rows are added in a fixed order, 0 to 3, which the row indexes in propertyChanged and
        // beforeDoOperation rely on.
        model.beginInit();
        model.deleteEntryData("entryentity");
        DynamicObjectCollection entity = model.getEntryEntity("entryentity");
        // A null "bgtimetype" checks row 0 by default, while row 1 is checked only for "B". An
        // empty record therefore starts as "A".
        addRow(entity, WTPMultiLangUtils.loadKDString("{0}时间（原单内）", "TripChangeSet_1", BillTypeEnum.EVECTIONBILL.getBillName()), WTPMultiLangUtils
            .loadKDString("允许变更{0}时间，且变更后的{1}时间只能在原{2}单开始~结束时间范围内", "TripChangeSet_2", BillTypeEnum.EVECTIONBILL.getBillName(),
                BillTypeEnum.EVECTIONBILL.getBillName(), BillTypeEnum.EVECTIONBILL.getBillName()), Optional
                .ofNullable(model.getValue("bgtimetype")).map(value -> "A".equals(value)).orElseGet(() -> Boolean.TRUE));
        addRow(entity, WTPMultiLangUtils.loadKDString("{0}时间", "TripChangeSet_3", BillTypeEnum.EVECTIONBILL.getBillName()), WTPMultiLangUtils
            .loadKDString("允许变更{0}时间，且变更后的{1}时间不受原{2}单开始~结束时间约束，可以修改为任意时段", "TripChangeSet_4", BillTypeEnum.EVECTIONBILL.getBillName(),
                BillTypeEnum.EVECTIONBILL.getBillName(), BillTypeEnum.EVECTIONBILL.getBillName()),
            StringUtils.equals("B", (CharSequence) model.getValue("bgtimetype")));
        addRow(entity, WTPMultiLangUtils.loadKDString("交通工具", "TripChangeSet_5"),
            WTPMultiLangUtils.loadKDString("允许变更交通工具", "TripChangeSet_6"), model.getValue("isvehicle"));
        addRow(entity, WTPMultiLangUtils.loadKDString("{0}地", "TripChangeSet_7", BillTypeEnum.EVECTIONBILL.getBillName()),
            WTPMultiLangUtils.loadKDString("允许变更出发地与目的地", "TripChangeSet_8"), model.getValue("isdestination"));
        model.endInit();
        // The rebuild alone does not leave the form marked as changed.
        model.setDataChanged(false);
        this.getView().updateView("entryentity");
    }

    /**
     * Each row carries a caption, a description and the checkbox value taken from the header.
     */
    private void addRow(DynamicObjectCollection entity, String fieldName, String fieldDesc, Object fieldStatus) {
        DynamicObject row = entity.addNew();
        row.set("fieldname", fieldName);
        row.set("fielddesc", fieldDesc);
        row.set("fieldstatus", fieldStatus);
    }
}
