/*
 * Backs the attendance-file base registration form: it registers itself as the F7 listener for the
 * person field and the file entry fields, prepares required and enabled fields when data is bound,
 * and reacts to field changes. Changing the attendance organization raises a Yes/No confirm;
 * confirmCallBack then either clears the plan, schedule and attendance-tag fields or restores the
 * old organization. The page cache links these steps: "isAttFileInited" limits the first-load
 * organization reset to one time, and "org" marks a restore so that the organization prompt is not
 * raised again. On save, the card is cleared when no schedule is saved, and afterwards the save
 * and schedule messages are shown.
 */
package kd.wtc.wtp.formplugin.web.attfile;

import java.util.Arrays;
import java.util.Collections;
import java.util.EventObject;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DataEntityState;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.control.Control;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.FieldEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.form.operate.FormOperate;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.user.UserServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.wtc.wtbs.business.web.file.AttFileBusiness;
import kd.wtc.wtbs.business.web.mservice.HRCSMServiceImpl;
import kd.wtc.wtbs.common.enums.AttFilePlanEnum;
import kd.wtc.wtbs.common.enums.AttFileScheduleEnum;
import kd.wtc.wtbs.common.enums.AttendEnum;
import kd.wtc.wtbs.common.enums.file.FileTypeEnum;
import kd.wtc.wtbs.common.util.WTCGrayscaleUtils;
import kd.wtc.wtbs.common.util.WTCStringUtils;
import kd.wtc.wtbs.common.util.third.collect.Maps;
import kd.wtc.wtp.business.attfile.AttFileHelper;

/**
 * kd.wtc.wtp.formplugin.web.attfile.AttFileBaseEdit
 * 考勤档案基础登记页面插件
 */

public class AttFileBaseEdit extends HRDataBaseEdit implements BeforeF7SelectListener {
    /**
     * beforeClosed tests property names against this joined text with String.contains, so a name
     * matches when it appears anywhere inside the joined text, not only when it equals a listed
     * key.
     */
    private static final String NOT_SHOW_STR = WTCStringUtils.joinStr(new String[]{"firstbsed","bsed","bsled","cmpemp_id","employee_id","depemp_id","person_id","enddate","depempf7_id"});

    @Override
    public void registerListener(EventObject evt) {
        super.registerListener(evt);
        BasedataEdit personEdit = this.getView().getControl("selectperson");
        // The listener is attached only when the person control exists on this layout;
        // beforeF7Select also serves the entry fields registered on the next line.
        if (!HRObjectUtils.isEmpty(personEdit)) {
            personEdit.addBeforeF7SelectListener(this);
        }
        AttFileHelper.addFileEntrySelectListener(this.getView(), this);
    }

    @Override
    public void beforeBindData(EventObject evt) {
        super.beforeBindData(evt);
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        OperationStatus status = formShowParameter.getStatus();
        DynamicObject dataEntity = this.getModel().getDataEntity();
        long pkId = dataEntity.getLong("id");
        // Only a saved record (non-zero id) opened in view status is redirected; a new or edited
        // record stays on this form.
        if (OperationStatus.VIEW == status && 0L != pkId) {
            // 查看态时，直接跳转到详情页面
            this.getView().close();
            AttFileBusiness.showAttFileDetailForm(this.getView(),this,"wtp_attfilebase",pkId);
            // Returning here skips all remaining binding, because this view has already been
            // closed in favour of the detail form.
            return;
        }
        AttFileHelper.setCardIsMustInput(this.getModel(),this.getView());

        FieldEdit selectFieldEdit = this.getView().getControl("selectperson");
        FieldEdit affiliateAdminOrgFieldEdit = this.getView().getControl("affiliateadminorg");
        selectFieldEdit.setMustInput(true);
        affiliateAdminOrgFieldEdit.setMustInput(true);

        // 若未填写人员则禁用 部门岗位字段
        if (this.getModel().getDataEntity().getLong("employee.id") == 0L) {
            this.getView().setEnable(Boolean.FALSE,"depempf7");
        }

        // 新增档案首次进入页面时，清空考勤组织
        String isAttFileInited = this.getPageCache().get("isAttFileInited");
        // The cache flag limits the reset to the first bind of a new record, so a later rebind in
        // the same page keeps the organization the user chose.
        if(!"true".equals(isAttFileInited) && OperationStatus.ADDNEW == status){
            this.getModel().setValue("org", null);
            this.getPageCache().put("isAttFileInited","true");
        }
        // 判断当前环境是否允许使用联合考勤公式
        if (!WTCGrayscaleUtils.isFormulaOpen()) {
            this.getView().setVisible(Boolean.FALSE,"fm");
        }
        // Clears the changed flag so that the values set during binding, such as the reset
        // organization, do not count as user edits.
        this.getModel().setDataChanged(false);
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        String operateKey = ((FormOperate) args.getSource()).getOperateKey();
        // 若未保存排班信息，则需要清空考勤卡号，否则控件会报必录错误
        if("save".equals(operateKey)) {
            boolean saveSchedule = this.getModel().getDataEntity().getBoolean("saveschedule");
            // When saveschedule is false the card is emptied before saving; the control check
            // skips layouts that have no card field.
            if (!saveSchedule && this.getView().getControl("card") != null) {
                this.getModel().setValue("card",null);
            }
        }
    }

    @Override
    public void beforeClosed(BeforeClosedEvent e) {
        super.beforeClosed(e);
        // 页面关闭时，清除部分字段的变更标记
        DataEntityState dataEntityState = this.getModel().getDataEntity().getDataEntityState();
        DataEntityPropertyCollection properties = this.getModel().getDataEntity().getDataEntityType().getProperties();
        // The loop index is used as the property index into the entity state, so the flag is
        // cleared on the same property whose name matched.
        for (int i = 0; i<properties.size(); i++) {
            IDataEntityProperty iDataEntityProperty = properties.get(i);
            String name = iDataEntityProperty.getName();
            if(HRStringUtils.isNotEmpty(name) && NOT_SHOW_STR.contains(name)){
                dataEntityState.setBizChanged(i,false);
            }
        }
    }

    @Override
    public void propertyChanged(PropertyChangedArgs propertyChangedArgs) {
        IDataEntityProperty property = propertyChangedArgs.getProperty();
        String name = property.getName();
        // Runs for every changed property before the per-field handling below.
        AttFileHelper.setIsManaged(name, this.getModel());
        // Only the first change row is read, and only the org case uses it.
        ChangeData changeData = propertyChangedArgs.getChangeSet()[0];
        DynamicObject dataEntity = this.getModel().getDataEntity();
        switch (name) {
            case "mode": // 识别方式
                AttFileHelper.setCardIsMustInput(this.getModel(),this.getView());
                break;
            case "card": // 考勤卡号
                String cardStr = dataEntity.getString("card");
                long personIndexId = dataEntity.getLong("person.personindexid");

                // An empty card skips the check; otherwise single-entry maps keyed by the card are
                // passed, and any message returned is only shown as a tip, not blocking the
                // change.
                if(HRStringUtils.isNotEmpty(cardStr)) {
                    Map<String, Long> paramCard = Maps.newHashMapWithExpectedSize(1);
                    Map<String, Boolean> cardMustInput = Maps.newHashMapWithExpectedSize(1);

                    paramCard.put(cardStr,0L);
                    cardMustInput.put(cardStr,AttFileHelper.getCardIsMustInput(cardStr));

                    Map<String, Long> cardPersonIndexIdMap = Maps.newHashMapWithExpectedSize(1);
                    cardPersonIndexIdMap.put(cardStr, personIndexId);

                    String cardMsg = AttFileHelper.checkCardPage(cardPersonIndexIdMap, paramCard, cardMustInput,true);
                    if(HRStringUtils.isNotEmpty(cardMsg)){
                        this.getView().showTipNotification(cardMsg);
                    }
                }
                break;
            case "saveschedule": // 保存排班
                fileScheduleSet();
                break;
            case "org": // 考勤组织
                // The "org" marker is set by confirmCallBack just before it restores the old
                // organization; that restore fires this event again, so the marker is consumed
                // here and no second prompt appears.
                if(this.getView().getPageCache().get("org") != null) {
                    this.getView().getPageCache().remove("org");
                    break;
                }
                orgChangeTips(changeData);
            default:
                break;
        }
        // The "adminorg" cache entry is dropped after every property change, whichever field
        // changed.
        this.getView().getPageCache().remove("adminorg");
    }

    @Override
    public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
        super.confirmCallBack(messageBoxClosedEvent);
        String callBackId = messageBoxClosedEvent.getCallBackId();
        // Only the confirm raised by orgChangeTips, with callback id "org", is handled here.
        if("org".equals(callBackId)){
            if(MessageBoxResult.Yes.equals(messageBoxClosedEvent.getResult())){
                // 清空方案字段值
                for (AttFilePlanEnum value : AttFilePlanEnum.values()) {
                    // A plan field is cleared only when its control exists on this form.
                    Control control = this.getView().getControl(value.getSign());
                    if (control != null) {
                        this.getModel().setValue(value.getSign(), null);
                    }
                }
                // 清空面板控件值
                for (AttFileScheduleEnum value : AttFileScheduleEnum.values()) {
                    this.getModel().setValue(value.getKey(), null);
                }
                this.getModel().setValue("atttag", null);
            }else{
                // 否：恢复原考勤组织
                this.getView().getPageCache().put("org","org");
                // The custom value is the old organization id string that orgChangeTips passed to
                // showConfirm.
                this.getView().getModel().setValue("org",Long.parseLong(messageBoxClosedEvent.getCustomVaule()));
                this.getView().updateView();
            }
        }
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent beforeF7SelectEvent) {
        String name = beforeF7SelectEvent.getProperty().getName();
        AttFileHelper.setEntryF7QFilter(beforeF7SelectEvent, name, this.getView(), this.getModel().getDataEntity());
        if("selectperson".equals(name)) {
            // 指定人员F7的上级过滤属性
            this.getView().getFormShowParameter().setCustomParam("custom_parent_f7_prop", "affiliateadminorg");
            this.getView().cacheFormShowParameter();
            QFilter dataRule = HRCSMServiceImpl.getInstance().getDataRuleForBdProp(UserServiceHelper.getCurrentUserId(),
                    "wtam", "wtp_attfilebase", "affiliateadminorg", "47150e89000000ac", Collections.emptyMap());
            // Without a data rule the person list is not restricted by admin organization; a rule
            // that matches no admin organizations leaves no person to select.
            if (dataRule != null) {
                HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("haos_adminorghr");
                // Loads the ids of the admin organizations matching the data rule and limits
                // selectable persons to those whose position relation points at one of these
                // organizations.
                DynamicObject[] adminOrgDys = serviceHelper.queryOriginalArray("id", new QFilter[]{dataRule});
                List<Object> adminOrgIds = Arrays.stream(adminOrgDys).map(dy -> dy.getLong("id")).collect(Collectors.toList());
                beforeF7SelectEvent.getCustomQFilters().add(new QFilter("hrpi_empposorgrel.adminorg", "in", adminOrgIds));
            }
        }
    }

    /** 方案一方案二字段赋值问题
     * @return void
     **/
    private void fileScheduleSet() {
        // Reads saveschedule before clearing, and that value later decides whether the schedule
        // time fields are required.
        boolean saveSchedule = this.getModel().getDataEntity().getBoolean("saveschedule");
        DynamicObject dataEntity = this.getModel().getDataEntity();
        String typeStr = dataEntity.getString("type");
        boolean isVaFile = FileTypeEnum.VCFILE.getFileType().equals(typeStr);
        AttFileScheduleEnum[] values = AttFileScheduleEnum.values();
        for (AttFileScheduleEnum value : values) {
            //虚拟档案不清空识别方式和考勤卡号的值
            if(isVaFile && (AttFileScheduleEnum.CARD == value || AttFileScheduleEnum.MODE == value)){
                continue;
            }
            Control control = this.getView().getControl(value.getKey());
            if (control != null) {
                // Clearing through the model fires propertyChanged for each field; the value is
                // then also written straight onto the entity.
                this.getModel().setValue(value.getKey(), null);
                dataEntity.set(value.getKey(), null);
            }
        }
        setBaseScheduleMustInput(this.getView(), saveSchedule);
    }

    /** 变更考勤组织时，弹出提示
     * @param changeData 考勤组织字段值变更对象
     * @return void
     **/
    private void orgChangeTips(ChangeData changeData) {
        // No prompt when the organization is first set or cleared, because one side of the change
        // is null.
        if (changeData.getOldValue() == null || changeData.getNewValue() == null) {
            return;
        }
        DynamicObject oldDy = (DynamicObject) changeData.getOldValue();
        String msg = ResManager.loadKDString("更改考勤组织，会清空“考勤标识”、基础方案以及规则方案面板中的信息，是否继续?","AttFileBaseEdit_1","wtc-wtp-formplugin");
        // The old organization id travels as the confirm's custom value, so the No branch of
        // confirmCallBack can restore it.
        this.getView().showConfirm(msg, null, MessageBoxOptions.YesNo, ConfirmTypes.Default, new ConfirmCallBackListener("org", this), null, oldDy.getString("id"));
    }

    /** 设置排班计划时间控件的必录与否
     * @param iFormView 表单视图
     * @param mustInput 是否必填
     * @return void
     **/
    private void setBaseScheduleMustInput(IFormView iFormView, boolean mustInput) {
        AttFileScheduleEnum[] values = AttFileScheduleEnum.values();
        for (AttFileScheduleEnum value : values) {
            // Only schedule fields marked as time history get their required flag set; the rest
            // are left as they are.
            if(!value.isTimeHis()){
                continue;
            }
            FieldEdit fieldEdit = iFormView.getControl(value.getKey());
            if (fieldEdit != null) {
                fieldEdit.setMustInput(mustInput);
            }
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        String operateKey = afterDoOperationEventArgs.getOperateKey();
        if(operateKey.equals("save")){
            OperationResult operationResult = afterDoOperationEventArgs.getOperationResult();
            if(operationResult.isSuccess()){
                // 把文案提出父页面
                if(operationResult.getMessage() != null && operationResult.getMessage().length() > 8){
                    IFormView parentView = this.getView().getParentView();
                    if (parentView != null) {
                        parentView.showTipNotification(operationResult.getMessage());
                        this.getView().sendFormAction(parentView);
                    }
                }
                // 提示排班处理返回的信息
                AbstractOperate source = (AbstractOperate) afterDoOperationEventArgs.getSource();
                // The schedule message is read from the "schedule_Msg" option variable and is
                // skipped when the attendance tag is LEAVE.
                if (null != source && null != source.getOption()
                        && !AttendEnum.LEAVE.getId().equals(this.getModel().getDataEntity().getLong("atttag.id"))) {
                    String errMsg = (String)source.getOption().getVariables().get("schedule_Msg");
                    if(HRStringUtils.isNotEmpty(errMsg)){
                        this.getView().showTipNotification(errMsg);
                    }
                }
            }
        }
    }
}
