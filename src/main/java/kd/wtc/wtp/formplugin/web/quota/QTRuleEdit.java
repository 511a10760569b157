/*
 * Edit-form plugin for a quota rule whose entry grid rows are created and changed only through a
 * modal wtp_qtcalrule form. A row operation (addrow, copyrow, editrow) is first checked in
 * beforeDoOperation for a header effective date and a valid selection. afterDoOperation then packs
 * header values and the chosen row into custom parameters and opens the modal. When the modal
 * closes with action "btnok", closedCallBack writes the returned map into the grid: it updates a
 * row if a row index came back, otherwise it appends one. Saving or submitting is blocked while
 * the grid is empty or while any referenced configuration or qualification first takes effect
 * after the header's "bsed" date.
 */
package kd.wtc.wtp.formplugin.web.quota;

import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.events.BeforeItemClickEvent;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickListener;
import kd.bos.form.operate.FormOperate;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.wtc.wtbs.common.util.third.collect.Maps;

/**
 * description:假期定额规则
 */
public class QTRuleEdit extends HRDataBaseEdit implements HyperLinkClickListener {
    /**
     * Holds the same value as QTRuleConstants.WTP_QTCALRULE. It is the form id of the modal opened
     * by openCalculRule.
     */
    private static final String WTP_QTCALRULE = "wtp_qtcalrule";
    /**
     * Appended to an entry field key to read the referenced record's primary key, for example
     * "qtgenconfig" becomes "qtgenconfig.id".
     */
    private static final String DOT_ID = ".id";

    /**
     * 假期规则-列映射关系
     */
    private static final Map<String, String> QT_RULE_ENTRY_COLUMN_NAME_MAP = Maps.newHashMap();

    static {
        // The labels prefix each offending record name in getErrMsg. The eight keys are exactly
        // those in QT_RULE_ENTRY_HIS, so every lookup there finds a label.
        QT_RULE_ENTRY_COLUMN_NAME_MAP.put(QTRuleConstants.QT_GEN_CONFIG, ResManager.loadKDString("“生成配置”：", "QTRuleEdit_10", "wtc-wtp-formplugin", new Object[0]));
        QT_RULE_ENTRY_COLUMN_NAME_MAP.put(QTRuleConstants.GEN_QC, ResManager.loadKDString("“生成限定”：", "QTRuleEdit_11", "wtc-wtp-formplugin", new Object[0]));
        QT_RULE_ENTRY_COLUMN_NAME_MAP.put(QTRuleConstants.QT_USE_CONFIG, ResManager.loadKDString("“使用配置”：", "QTRuleEdit_12", "wtc-wtp-formplugin", new Object[0]));
        QT_RULE_ENTRY_COLUMN_NAME_MAP.put(QTRuleConstants.USEQC, ResManager.loadKDString("“使用限定”：", "QTRuleEdit_13", "wtc-wtp-formplugin", new Object[0]));
        QT_RULE_ENTRY_COLUMN_NAME_MAP.put(QTRuleConstants.QT_OVERDRAW, ResManager.loadKDString("“透支配置”：", "QTRuleEdit_14", "wtc-wtp-formplugin", new Object[0]));
        QT_RULE_ENTRY_COLUMN_NAME_MAP.put(QTRuleConstants.OVER_QC, ResManager.loadKDString("“透支限定”：", "QTRuleEdit_15", "wtc-wtp-formplugin", new Object[0]));
        QT_RULE_ENTRY_COLUMN_NAME_MAP.put(QTRuleConstants.QT_CARRY_DOWN, ResManager.loadKDString("“结转配置”：", "QTRuleEdit_16", "wtc-wtp-formplugin", new Object[0]));
        QT_RULE_ENTRY_COLUMN_NAME_MAP.put(QTRuleConstants.CARRY_QC, ResManager.loadKDString("“结转限定”：", "QTRuleEdit_17", "wtc-wtp-formplugin", new Object[0]));
    }


    /**
     * The grid hyperlink routes to hyperLinkClick. The toolbar item listener on "tbmain" routes
     * save, submit and save-and-new clicks to beforeItemClick, so they are checked before the
     * operation runs.
     */
    @Override
    public void registerListener(EventObject object) {
        super.registerListener(object);
        final EntryGrid entryGrid = this.getView().getControl(QTRuleConstants.ENTRYENTITY);
        entryGrid.addHyperClickListener(this);
        this.addClickListeners("bar_save", "bar_submit", "bar_saveandnew");
        this.addItemClickListeners("tbmain");
    }

    /**
     * The empty-grid check and the date check run independently. With no rows, the loop in
     * getErrMsg does nothing and returns "", so only the empty-grid notification shows.
     */
    @Override
    public void beforeItemClick(BeforeItemClickEvent evt) {
        String itemKey = evt.getItemKey();
        if ("bar_save".equals(itemKey)
                || "bar_submit".equals(itemKey)
                || "confirmchange".equals(itemKey)
                || "bar_saveandnew".equals(itemKey)) {
            DynamicObjectCollection entity = this.getView().getModel().getEntryEntity(QTRuleConstants.ENTRYENTITY);
            if (CollectionUtils.isEmpty(entity)) {
                this.getView().showErrorNotification(ResManager.loadKDString("请添加至少一行数据到计算规则中。", "QTRuleEdit_0", "wtc-wtp-formplugin", new Object[0]));
                evt.setCancel(true);
            }
            if (this.checkPrjValite()) {
                evt.setCancel(true);
            }
        }
    }

    /**
     * When the page is opened with his_action "open_insert_new_data_page", all bound entry rows
     * are cleared. The user must then add at least one row before saving passes the checks.
     */
    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        Map<String, Object> customParams = this.getView().getFormShowParameter().getCustomParams();
        Object hisAction = customParams.get("his_action");
        if ("open_insert_new_data_page".equals(hisAction)) {
            this.getModel().deleteEntryData(QTRuleConstants.ENTRYENTITY);
        }
    }

    /**
     * Row operations only need the date and selection checks. The four persisting operations
     * repeat the same empty-grid and effective-date checks as beforeItemClick, which also covers
     * operations not triggered from the toolbar.
     */
    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate formOperate = (FormOperate) args.getSource();
        String operateKey = formOperate.getOperateKey();

        switch (operateKey) {
            case "copyrow":
            case "editrow":
            case "addrow":
                this.checkEffDate(args);
                break;
            case "save":
            case "submit":
            case "confirmchange":
            case "submitandaudit":
                DynamicObjectCollection entity = this.getView().getModel().getEntryEntity("entryentity");
                if (CollectionUtils.isEmpty(entity)) {
                    this.getView().showErrorNotification(ResManager.loadKDString("请添加至少一行数据到计算规则中。", "QTRuleEdit_0",
                            "wtc-wtp-formplugin", new Object[0]));
                    args.setCancel(true);
                }
                if (this.checkPrjValite()) {
                    args.setCancel(true);
                }
                break;
            default:
                break;
        }
    }

    /**
     * The header effective date is required first, because the modal receives it as "bsed". The
     * method returns right after cancelling, so no selection message stacks on top.
     */
    private void checkEffDate(BeforeDoOperationEventArgs args) {
        if (this.getModel().getValue("bsed") == null) {
            this.getView().showTipNotification(ResManager.loadKDString("请按要求填写“生效日期”。", "QTRuleEdit_1",
                    "wtc-wtp-formplugin", new Object[0]));
            args.setCancel(true);
            return;
        }

        FormOperate formOperate = (FormOperate) args.getSource();
        String operateKey = formOperate.getOperateKey();

        EntryGrid entryGrid = (EntryGrid) this.getControl(QTRuleConstants.ENTRYENTITY);
        int[] selectedRows = entryGrid.getEntryState().getSelectedRows();
        // addrow needs no selection. copyrow needs exactly one selected row. editrow accepts
        // several, because afterDoOperation edits the focus row.
        if ("copyrow".equals(operateKey) || "editrow".equals(operateKey)) {
            if (ObjectUtils.isEmpty(selectedRows)) {
                this.getView().showTipNotification(ResManager.loadKDString(
                        "请选择要执行的数据。", "QTRuleEdit_2", "wtc-wtp-formplugin", new Object[0]));
                args.setCancel(true);
            } else if (selectedRows.length > 1 && "copyrow".equals(operateKey)) {
                this.getView().showTipNotification(ResManager.loadKDString(
                        "请选择一条数据。", "QTRuleEdit_3", "wtc-wtp-formplugin", new Object[0]));
                args.setCancel(true);
            }
        }
    }

    /**
     * Opens the modal after a row operation succeeds. The state it sends is what closedCallBack
     * later uses to decide between adding and updating.
     */
    @Override
    public void afterDoOperation(AfterDoOperationEventArgs evt) {
        super.afterDoOperation(evt);
        String operation = evt.getOperateKey();
        if ("copyrow".equals(operation)
                || "addrow".equals(operation)
                || "editrow".equals(operation)) {
            DynamicObjectCollection entryEntity = this.getModel().getEntryEntity(QTRuleConstants.ENTRYENTITY);
            EntryGrid entryGrid = (EntryGrid) this.getControl(QTRuleConstants.ENTRYENTITY);
            int[] selectedRows = entryGrid.getEntryState().getSelectedRows();
            // Guards the selectedRows[0] access below, which would throw on an empty array.
            if (("copyrow".equals(operation) || "editrow".equals(operation)) && ObjectUtils.isEmpty(selectedRows)) {
                return;
            }
            switch (operation) {
                case "copyrow":
                    // 复制行
                    DynamicObject dynamicObject = entryEntity.get(selectedRows[0]);
                    // rowIndex is null, so the copied values open as a new record (ADDNEW). The
                    // result is appended as a new row, not written over the source.
                    FormShowParameter formShowParameter = this.getFormShowCustom(dynamicObject, null, operation);
                    this.openCalculRule(formShowParameter, null);
                    break;
                case "addrow":
                    // 新增行
                    this.openCalculRule(this.getFormShowCustom(null, null, operation), null);
                    break;
                case "editrow":
                    // 编辑行
                    int rowIndex = entryGrid.getEntryState().getFocusRow();
                    DynamicObject entryRow = this.getModel().getEntryEntity(QTRuleConstants.ENTRYENTITY).get(rowIndex);
                    formShowParameter = this.getFormShowCustom(entryRow, rowIndex, operation);
                    this.openCalculRule(formShowParameter, OperationStatus.EDIT);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Returns true when getErrMsg found a conflict; getErrMsg also shows the error notification.
     */
    private boolean checkPrjValite() {
        return StringUtils.isNotBlank(this.getErrMsg());
    }

    /**
     * 分录校验，子表生效日期不能晚于假期定额规则生效日期
     */
    private String getErrMsg() {
        // A null header date returns null, which isNotBlank treats as no error, so the check
        // passes.
        Date firstDate = (Date) this.getModel().getValue("bsed");
        if (firstDate == null) {
            return null;
        }

        StringBuilder errMsg = new StringBuilder();
        String separater = ResManager.loadKDString("、", "OverWorkRuleEdit_9", "wtc-wtp-formplugin", new Object[0]);
        // Runs one query for each row and each of the eight fields. Three rows cost 24 queries per
        // check.
        DynamicObjectCollection entity = this.getModel().getEntryEntity(QTRuleConstants.ENTRYENTITY);
        Map<String, HRBaseServiceHelper> helperMap = this.getHelper();
        for (DynamicObject entryrow : entity) {
            for (String sign : QTRuleConstants.QT_RULE_ENTRY_HIS) {
                // helperMap must hold a helper for every QT_RULE_ENTRY_HIS key, or this is null
                // and the call below throws.
                HRBaseServiceHelper serviceHelper = helperMap.get(sign);
                DynamicObject dynamicObject = serviceHelper
                        .queryOne("firstbsed,name", new QFilter[]{new QFilter("id", "=", entryrow.get(sign + DOT_ID))});
                if (dynamicObject != null) {
                    Date firstBsed = dynamicObject.getDate("firstbsed");
                    if (firstBsed != null) {
                        // The comparison is strict, so a record whose firstbsed equals the header
                        // date passes.
                        if (firstBsed.after(firstDate)) {
                            errMsg.append(QT_RULE_ENTRY_COLUMN_NAME_MAP.get(sign));
                            // Each conflict appends label, record name and the separator. Two
                            // conflicts give "label1name1、label2name2、".
                            errMsg.append(dynamicObject.getString("name")).append(separater);
                        }
                    }
                }
            }
        }

        if (!StringUtils.isEmpty(errMsg)) {
            // Strips the trailing separator after the last conflict, so "label1name1、label2name2、"
            // becomes "label1name1、label2name2".
            errMsg.replace(errMsg.lastIndexOf(separater), errMsg.length(), "");
            this.getView().showErrorNotification(ResManager.loadKDString(
                    "请调整“定额规则”下的“计算规则”中{0}的生效日期，使其早于当前创建的“定额规则”的生效日期。"
                    , "QTRuleEdit_18", "wtc-wtp-formplugin", new Object[]{errMsg.toString()}));
        }
        // Returns "" when nothing conflicts, which checkPrjValite reads as valid.
        return errMsg.toString();
    }

    /**
     * The four qualification fields share one helper on wtp_qtqualification, because they all
     * reference that entity. The other four each get their own entity. The map is rebuilt on every
     * getErrMsg call.
     */
    private Map<String, HRBaseServiceHelper> getHelper() {
        // 定义一个新的map
        Map<String, HRBaseServiceHelper> map = Maps.newHashMapWithExpectedSize(QTRuleConstants.QT_RULE_ENTRY_HIS.size());
        HRBaseServiceHelper qcServiceHelper = new HRBaseServiceHelper(QTRuleConstants.WTP_QTQUALIFICATION);
        map.put(QTRuleConstants.QT_GEN_CONFIG, new HRBaseServiceHelper(QTRuleConstants.WTP_QTGENCONFIG));
        map.put(QTRuleConstants.GEN_QC, qcServiceHelper);
        map.put(QTRuleConstants.QT_USE_CONFIG, new HRBaseServiceHelper(QTRuleConstants.WTP_QTUSECONFIG));
        map.put(QTRuleConstants.USEQC, qcServiceHelper);
        map.put(QTRuleConstants.QT_OVERDRAW, new HRBaseServiceHelper(QTRuleConstants.WTP_QTOVERDRAW));
        map.put(QTRuleConstants.OVER_QC, qcServiceHelper);
        map.put(QTRuleConstants.QT_CARRY_DOWN, new HRBaseServiceHelper(QTRuleConstants.WTP_QTCARRYDOWN));
        map.put(QTRuleConstants.CARRY_QC, qcServiceHelper);
        return map;
    }

    /**
     * A null status defaults to ADDNEW (add and copy). The callback action id "btnok" must match
     * the check in closedCallBack, or the returned data is ignored.
     */
    private void openCalculRule(FormShowParameter formShowParameter, OperationStatus operationStatus) {
        if (formShowParameter == null) {
            formShowParameter = new FormShowParameter();
        }
        formShowParameter.setCaption(ResManager.loadKDString("计算规则", "QTRuleEdit_4", "wtc-wtp-formplugin", new Object[0]));
        formShowParameter.setFormId(WTP_QTCALRULE);
        formShowParameter.getOpenStyle().setShowType(ShowType.Modal);
        formShowParameter.setStatus(operationStatus == null ? OperationStatus.ADDNEW : operationStatus);
        formShowParameter.setCloseCallBack(new CloseCallBack(this, "btnok"));
        this.getView().showForm(formShowParameter);
    }

    /**
     * The "entryRow" map always carries the header "bsed" and, when set, the create org's primary
     * key. With a null row, as on add, it returns without any row fields or rowIndex. Otherwise it
     * adds the referenced ids of all eleven entry fields and the rule description, and sets
     * ROW_INDEX, which is null for copy.
     */
    private FormShowParameter getFormShowCustom(DynamicObject dynamicObject, Integer rowIndex, String operation) {
        FormShowParameter formShowParameter = new FormShowParameter();
        formShowParameter.setCustomParam("datastatus", this.getModel().getValue("datastatus"));
        Map<String, Object> map = new HashMap<>(16);

        DynamicObject org = (DynamicObject) this.getModel().getValue("createorg");
        map.put("bsed", this.getModel().getValue("bsed"));
        formShowParameter.setCustomParam(QTRuleConstants.ENTRY_ROW, map);

        formShowParameter.setCustomParam("status", this.getModel().getValue("status"));
        formShowParameter.setCustomParam(QTRuleConstants.OPERATION, operation);

        if (org != null) {
            map.put("createorg", org.getPkValue());
        }
        if (dynamicObject == null) {
            return formShowParameter;
        }

        QTRuleConstants.QT_RULE_ENTRY.forEach(sign -> map.put(sign, dynamicObject.get(sign + DOT_ID)));
        map.put(QTRuleConstants.ENTRY_DESC, dynamicObject.get(QTRuleConstants.ENTRY_DESC));
        formShowParameter.setCustomParam(QTRuleConstants.ROW_INDEX, rowIndex);
        return formShowParameter;
    }

    /**
     * createorg is disabled on every modal close, even when nothing is returned. This happens
     * before the null check.
     */
    @Override
    public void closedCallBack(ClosedCallBackEvent event) {
        super.closedCallBack(event);
        this.getView().setEnable(Boolean.FALSE, "createorg");

        String actionId = event.getActionId();
        Map<String, Object> returnData = (Map<String, Object>) event.getReturnData();
        if (returnData == null) {
            return;
        }
        if ("btnok".equals(actionId)) {
            // The presence of a returned row index alone decides the path. Edit and view send one,
            // while add and copy do not.
            Integer rowIndex = (Integer) returnData.get(QTRuleConstants.ROW_INDEX);
            if (rowIndex != null) {
                // 编辑行时
                this.updateEntryRow(returnData, rowIndex);
            } else {
                // 添加行或复制行时
                this.addEntryRow(returnData);
            }
        }
    }

    /**
     * Only the qttype column opens the modal, read-only (VIEW), with the clicked row's values and
     * index.
     */
    @Override
    public void hyperLinkClick(HyperLinkClickEvent args) {
        String name = args.getFieldName();
        if (QTRuleConstants.QT_TYPE.equals(name)) {
            int rowIndex = args.getRowIndex();
            DynamicObject dynamicObject = this.getModel().getEntryEntity(QTRuleConstants.ENTRYENTITY).get(rowIndex);
            FormShowParameter formShowParameter = this.getFormShowCustom(dynamicObject, rowIndex, QTRuleConstants.VIEW_ROW);
            this.openCalculRule(formShowParameter, OperationStatus.VIEW);
        }
    }

    /**
     * 添加分录行
     */
    private void addEntryRow(Map<String, Object> returnData) {
        // createNewEntryRow returns the new row's index, which is then filled exactly like an
        // edited row.
        int rowIndex = this.getModel().createNewEntryRow("entryentity");
        this.updateEntryRow(returnData, rowIndex);
    }

    /**
     * 更新分录数据
     */
    private void updateEntryRow(Map<String, Object> returnData, Integer rowIndex) {
        // Writes each of the eleven fields plus the description into the given row. A key missing
        // from the returned map passes null for that field.
        AbstractFormDataModel model = (AbstractFormDataModel) this.getModel();
        QTRuleConstants.QT_RULE_ENTRY.forEach(sign -> model.setValue(sign, returnData.get(sign), rowIndex));
        model.setValue(QTRuleConstants.ENTRY_DESC, returnData.get(QTRuleConstants.ENTRY_DESC), rowIndex);
    }
}
