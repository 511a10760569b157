/*
 * Edit plugin for a message configuration bill with a message picker, an attendance-item picker
 * and a target-condition control holding the person scope as JSON. F7 listeners attach a close
 * callback to the message picker and filter the item picker, and choosing several items shows the
 * logic-type field and makes it required. On save or submit the condition JSON is checked and then
 * copied to conditions_tag, and on bind it is loaded back from that field into the control. The
 * condition control goes to view state when the status is B or C, after a submit or audit click,
 * and back to edit after an unaudit or unsubmit click.
 */
package kd.wtc.wtp.formplugin.web.countmsg;

import java.util.Date;
import java.util.EventObject;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.Tips;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.ext.hr.ruleengine.controls.TargetCondition;
import kd.bos.ext.hr.ruleengine.infos.ConditionExpressInfo;
import kd.bos.ext.hr.ruleengine.infos.RuleConditionInfo;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.TipsSupport;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.FieldEdit;
import kd.bos.form.field.events.AfterF7SelectEvent;
import kd.bos.form.field.events.AfterF7SelectListener;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.FormOperate;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.wtc.wtbs.business.personfilter.utils.JudgeConditionService;
import kd.wtc.wtbs.business.web.attitem.AttItemFilterHelper;
import kd.wtc.wtbs.common.util.WTCCollectionIndexUtil;
import kd.wtc.wtbs.common.util.WTCSerializationUtils;
import kd.wtc.wtbs.common.util.third.collect.Sets;
import kd.wtc.wtbs.common.util.third.util.StringUtils;
import kd.wtc.wtbs.formplugin.util.WTCFormUtils;

public class CountMsgConfEdit extends HRDataBaseEdit implements BeforeF7SelectListener, AfterF7SelectListener {

    private static final String FIELD_MSG = "msg";
    private static final String FIELD_ATTITEM = "attitem";
    private static final String FIELD_CONDITIONSFLEX = "conditionsflex";
    private static final String FIELD_CONDITIONS_TAG = "conditions_tag";
    /**
     * The logic-type field is shown, and required, only when more than one attendance item is
     * selected.
     */
    private static final String FIELD_LOGYTYPE = "logytype";

    @Override
    public void registerListener(EventObject evt) {
        super.registerListener(evt);
        // The message field only gets a before-select listener; its chosen value is written back
        // in closedCallBack.
        BasedataEdit pesonAddEdit = (BasedataEdit) this.getView().getControl(FIELD_MSG);
        pesonAddEdit.addBeforeF7SelectListener(this);
        BasedataEdit attItemEdit = (BasedataEdit) this.getView().getControl(FIELD_ATTITEM);
        attItemEdit.addBeforeF7SelectListener(this);
        attItemEdit.addAfterF7SelectListener(this);
    }

    @Override
    public void afterF7Select(AfterF7SelectEvent afterF7SelectEvent) {
        BasedataEdit basedataEdit = (BasedataEdit) afterF7SelectEvent.getSource();
        String fieldKey = basedataEdit.getFieldKey();
        //选择多个考勤项目时显示并必录逻辑类型
        if (HRStringUtils.equals(fieldKey, FIELD_ATTITEM)) {
            ListSelectedRowCollection selectedRows = afterF7SelectEvent.getListSelectedRowCollection();
            // For example, two selected rows show logytype and make it required, while a null or
            // single selection hides it and drops the requirement.
            if (selectedRows != null && selectedRows.size() > 1) {
                getView().setVisible(Boolean.TRUE, FIELD_LOGYTYPE);
                FieldEdit fieldEdit = this.getControl(FIELD_LOGYTYPE);
                fieldEdit.setMustInput(true);
            } else {
                getView().setVisible(Boolean.FALSE, FIELD_LOGYTYPE);
                FieldEdit fieldEdit = this.getControl(FIELD_LOGYTYPE);
                fieldEdit.setMustInput(false);
            }
        }
    }

    @Override
    public void itemClick(ItemClickEvent evt) {
        super.itemClick(evt);
        String operationKey = evt.getOperationKey();
        // Locking happens only if the model status is already B or C when the button is clicked.
        if ("submit".equals(operationKey) || "audit".equals(operationKey)) {
            disableConditionsFlex();
        } else if ("unaudit".equals(operationKey) || "unsubmit".equals(operationKey)) {
            //反审核、反提交后设置过滤条件可编辑
            TargetCondition targetCondition = this.getControl(FIELD_CONDITIONSFLEX);
            // Unaudit and unsubmit unlock the control whatever the status is.
            targetCondition.setPageState("EDIT");
        }

    }

    /**
     * 适用日期变更
     */
    @Override
    public void propertyChanged(PropertyChangedArgs args) {
        String key = args.getProperty().getName();
        if (HRStringUtils.equals("ruledate", key)) {
            // Takes the new value of the first change, or null if the change set is empty.
            Date newData = WTCCollectionIndexUtil.getEleFromArr(args.getChangeSet(), 0).isPresent() ? (Date) ((ChangeData) WTCCollectionIndexUtil.getEleFromArr(args.getChangeSet(), 0).get()).getNewValue() : null;
            if (null == newData) {
                return;
            }
            String dateFormat = "yyyy-MM-dd";
            String data = HRDateTimeUtils.format(newData, dateFormat);
            TargetCondition targetCondition = this.getTargetCondition();
            targetCondition.setDate(data);
            // Clearing the field runs this handler again with a null value, which returns early.
            this.getModel().setValue("ruledate", null);
        }
    }

    private TargetCondition getTargetCondition() {
        return this.getControl(FIELD_CONDITIONSFLEX);
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate source = (FormOperate) args.getSource();
        String operateKey = source.getOperateKey();
        // Only save and submit are checked; every other operation passes through unchanged.
        HashSet<String> operates = Sets.newHashSet("save", "submit");
        if (operates.contains(operateKey)) {
            TargetCondition targetCondition = this.getControl(FIELD_CONDITIONSFLEX);
            String conditionsStr = targetCondition.getValue();
            if (conditionsStr != null) {
                // A condition that uses the "is_or_isSub" operator is rejected before the JSON is
                // parsed.
                if (conditionsStr.contains("is_or_isSub")) {
                    getView().showTipNotification(ResManager.loadKDString("暂不支持“等于/...的下级”，请重新选择其他选项。", "CountMsgConfEdit_1", "wtc-wtp-formplugin", new Object[0]));
                    args.setCancel(true);
                    return;
                }
                RuleConditionInfo accessDto = WTCSerializationUtils.fromJsonString(conditionsStr, RuleConditionInfo.class);
                //校验条件
                List<ConditionExpressInfo> conditionExpressList = accessDto.getConditionExpressList();
                // An empty expression list is rejected with the same message as a missing
                // condition.
                if (conditionExpressList.size() == 0) {
                    getView().showTipNotification(ResManager.loadKDString("请按要求填写“人员范围”。", "CountMsgConfEdit_3", "wtc-wtp-formplugin", new Object[0]));
                    args.setCancel(true);
                    return;
                }

                Map<String, Object> stringObjectMap = JudgeConditionService.checkConfigJson(conditionsStr);
                // An empty result map counts as a pass; otherwise a false "isSucess" flag cancels
                // the operation and shows the "errorMsg" entry.
                if (!stringObjectMap.isEmpty() && !(Boolean) stringObjectMap.get("isSucess")) {
                    this.getView().showTipNotification(stringObjectMap.get("errorMsg").toString());
                    args.setCancel(true);
                    return;
                }
                // The JSON is stored in conditions_tag only after every check has passed.
                this.getModel().setValue(FIELD_CONDITIONS_TAG, conditionsStr);
            } else {
                getView().showTipNotification(ResManager.loadKDString("请按要求填写“人员范围”。", "CountMsgConfEdit_3", "wtc-wtp-formplugin", new Object[0]));
                args.setCancel(true);
            }

        }
    }

    @Override
    public void beforeBindData(EventObject eventObject) {
        super.beforeBindData(eventObject);
        OperationStatus status = this.getView().getFormShowParameter().getStatus();
        // A new bill hides logytype; an existing bill instead has ctrlstrategy disabled.
        if (status == OperationStatus.ADDNEW) {
            getView().setVisible(Boolean.FALSE, FIELD_LOGYTYPE);
        } else {
            getView().setEnable(Boolean.FALSE, "ctrlstrategy");
        }
        // Runs after the branch above and sets logytype visibility again from the saved items.
        reShowLogyType();
        Tips tips = WTCFormUtils.getTips(getView(), FIELD_ATTITEM);
        // The tip from WTCFormUtils is placed to the right of the item field only when one exists.
        if (null != tips) {
            tips.setPlace("right");
            ((TipsSupport) getControl(FIELD_ATTITEM)).addTips(tips);
        }
        String conditions = this.getModel().getDataEntity().getString(FIELD_CONDITIONS_TAG);
        // A blank saved condition leaves the control at its default value.
        if (StringUtils.isNotBlank(conditions)) {
            TargetCondition targetCondition = this.getControl(FIELD_CONDITIONSFLEX);
            targetCondition.setValue(conditions);
        }
    }

    @Override
    public void afterBindData(EventObject eventObject) {
        super.afterBindData(eventObject);
        disableConditionsFlex();
    }

    private void disableConditionsFlex() {
        String status = (String) getModel().getValue("status");
        // Other statuses leave the control's page state unchanged.
        if ("C".equals(status) || "B".equals(status)) {
            //人员范围标签过滤条件不可编辑
            TargetCondition targetCondition = this.getControl(FIELD_CONDITIONSFLEX);
            targetCondition.setPageState("VIEW");
        }
    }

    private void reShowLogyType() {
        DynamicObjectCollection attItems = getModel().getDataEntity().getDynamicObjectCollection(FIELD_ATTITEM);
        // The else branch only hides the field and does not touch its must-input flag.
        if (attItems != null && attItems.size() > 1) {
            getView().setVisible(Boolean.TRUE, FIELD_LOGYTYPE);
            FieldEdit fieldEdit = this.getControl(FIELD_LOGYTYPE);
            fieldEdit.setMustInput(true);
        } else {
            getView().setVisible(Boolean.FALSE, FIELD_LOGYTYPE);
        }
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        String actionId = closedCallBackEvent.getActionId();
        Object returnData = closedCallBackEvent.getReturnData();
        // The action id matches the callback set on the message picker; a null return, such as a
        // cancelled picker, is ignored.
        if (FIELD_MSG.equals(actionId) && returnData != null) {
            if (returnData instanceof ListSelectedRowCollection) {
                ListSelectedRowCollection info = (ListSelectedRowCollection) closedCallBackEvent.getReturnData();
                // Only the first selected row's primary key is used.
                this.getModel().setValue(FIELD_MSG, info.get(0).getPrimaryKeyValue());
            } else if (returnData instanceof Long) {
                // A bare Long is taken as the primary key itself; other return types are ignored.
                this.getModel().setValue(FIELD_MSG, returnData);
            }
        }
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent beforeF7SelectEvent) {
        String name = beforeF7SelectEvent.getProperty().getName();
        // The literal "msg" is the same key as FIELD_MSG, so the close callback fires for the
        // message picker only.
        if ("msg".equals(name)) {
            FormShowParameter formShowParameter = beforeF7SelectEvent.getFormShowParameter();
            formShowParameter.setCloseCallBack(new CloseCallBack(this, FIELD_MSG));
        }
        if (FIELD_ATTITEM.equals(name)) {
            QFilter qFilter = AttItemFilterHelper.issaveQFilter(true);
            // The picker filter combines issaveQFilter(true) with isorginattitem = false, and the
            // picker form also gets isorginattitem = TRUE as a custom param.
            qFilter.and("isorginattitem", "=", Boolean.FALSE);
            beforeF7SelectEvent.getFormShowParameter().setCustomParam("isorginattitem", Boolean.TRUE);
            beforeF7SelectEvent.addCustomQFilter(qFilter);
        }
    }

}
