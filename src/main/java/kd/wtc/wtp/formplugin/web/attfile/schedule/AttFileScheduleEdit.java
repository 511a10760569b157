/*
 * Edit-form plugin for one attendance-file schedule record: it locks the row when the form opens
 * for edit and releases that lock when the page is released, fills org and date fields from the
 * chosen attendance file, and filters the file and schedule pickers. Before an operation it checks
 * the user's permission, validates the card value, passes flags to the operation option and fills
 * an empty end date. For saves on pages that are not time-dimension pages it finds breaks in the
 * schedule periods, asks other apps whether the person has bills in those gaps, and if so cancels
 * and asks the user, re-running the operation with a flag once they accept. After a successful
 * save it refreshes the parent view and closes. Custom params such as operation, rowid, attfileid,
 * isAddNew and confirmresult carry state from the opener into these handlers.
 */
package kd.wtc.wtp.formplugin.web.attfile.schedule;

import com.alibaba.fastjson.JSONObject;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.RefObject;
import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DataEntityState;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.events.BeforeImportDataEventArgs;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.AfterF7SelectEvent;
import kd.bos.form.field.events.AfterF7SelectListener;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.field.events.BeforeF7ViewDetailEvent;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.form.operate.FormOperate;
import kd.bos.id.ID;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mutex.DataMutex;
import kd.bos.mvc.form.FormView;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.wtc.wtbs.business.history.service.WTCHisServiceHelper;
import kd.wtc.wtbs.business.model.PersonHasBillVo;
import kd.wtc.wtbs.business.relate.WTCLeftRelateService;
import kd.wtc.wtbs.business.servicehelper.WTCServiceHelper;
import kd.wtc.wtbs.business.web.file.AttFileBusiness;
import kd.wtc.wtbs.business.web.file.AttFileQueryServiceImpl;
import kd.wtc.wtbs.business.web.mservice.HRCSMServiceImpl;
import kd.wtc.wtbs.common.enums.AttFileScheduleEnum;
import kd.wtc.wtbs.common.enums.AttOperEnum;
import kd.wtc.wtbs.common.enums.file.FileTypeEnum;
import kd.wtc.wtbs.common.model.attfile.AttFileQueryParam;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCInteDateUtil;
import kd.wtc.wtbs.common.util.WTCPageCache;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtbs.common.util.third.collect.Maps;
import kd.wtc.wtbs.common.util.third.collect.Sets;
import kd.wtc.wtbs.formplugin.util.WTCBillViewUtils;
import kd.wtc.wtp.business.attfile.AttFileHelper;
import kd.wtc.wtp.business.attfile.schedule.AttFileScheduleCheckHelper;
import kd.wtc.wtp.business.attfile.schedule.AttFileSchedulePageService;
import kd.wtc.wtp.common.constants.AttFileConstants;
import kd.wtc.wtp.common.enums.FileGroupEnum;
import kd.wtc.wtp.common.kdstring.AttFileKDString;

/**
 * Description: 档案排班编辑表单插件
 */
public class AttFileScheduleEdit extends HRDataBaseEdit implements BeforeF7SelectListener,AfterF7SelectListener {

    /**
     * Used only to log the org id written just before a save.
     */
    private static Log LOGGER = LogFactory.getLog(AttFileScheduleEdit.class);

    /**
     * Page ids for which registerListener stops after wiring the attfileid picker, so these pages
     * get no schedule-field F7 listener.
     */
    private static final Set<String> IGNOREPAGEIDLIST = Sets.newHashSet(AttFileScheduleEnum.CARD.getPageId(),
            AttFileScheduleEnum.MODE.getPageId(),
            AttFileScheduleEnum.TZ.getPageId(),
            AttFileScheduleEnum.CARD.getPageId() + "_dg",
            AttFileScheduleEnum.MODE.getPageId() + "_dg",
            AttFileScheduleEnum.TZ.getPageId() + "_dg"
    );

    /**
     * Maps the form status to the operation code looked up in AttOperEnum for the permission error
     * text; checkPerm falls back to the ADDNEW code for saves and the EDIT code for edits when the
     * status has no entry.
     */
    private static final Map<OperationStatus, String> OP_PERSION_MAP = new HashMap<OperationStatus, String>() {{
        put(OperationStatus.ADDNEW, "15");
        put(OperationStatus.EDIT, "16");
    }};

    @Override
    public void preOpenForm(PreOpenFormEventArgs evt) {
        super.preOpenForm(evt);

        // The opener passes the requested operation and the row id; only edit and editrule with a
        // non-null row id try to take the data mutex.
        Map<String, Object> customParams = ((BillShowParameter) evt.getSource()).getCustomParams();
        String operation = (String) customParams.get("operation");
        if ("editrule".equals(operation) || "edit".equals(operation)) {
            Long pkId = (Long) customParams.get("rowid");
            if (pkId != null) {
                StringBuilder errMsg = new StringBuilder();
                String formId = ((BillShowParameter) evt.getSource()).getFormId();
                // requireMutex returns false and fills errMsg when the lock on this row id, form
                // and operation can't be taken; the open is then cancelled with that message.
                boolean require = WTCBillViewUtils.requireMutex(String.valueOf(pkId),formId,operation,errMsg);
                if (!require){
                    String opMsg = ResManager.loadKDString("编辑", "AttFileBaseModifyEdit_1",
                            "wtc-wtp-formplugin");
                    evt.setCancel(true);
                    // Every occurrence of the text edit in the lock message is replaced with the
                    // localized edit word before it is shown.
                    evt.setCancelMessage(errMsg.toString().replace("edit", opMsg));
                }
            }
        }
    }

    @Override
    public void pageRelease(EventObject evt) {
        super.pageRelease(evt);

        // Uses the same operation and rowid params as preOpenForm, so the lock keyed by row id,
        // form id and operation is released when the page goes away.
        String operation = (String) getView().getFormShowParameter().getCustomParam("operation");
        if ("editrule".equals(operation) || "edit".equals(operation)) {
            Object pkId = getView().getFormShowParameter().getCustomParam("rowid");
            if (pkId != null) {
                String formId = getView().getFormShowParameter().getFormId();
                DataMutex.create().release(String.valueOf(pkId),formId,operation);
            }
        }
    }

    @Override
    public void registerListener(EventObject evt) {
        super.registerListener(evt);
        String formId = getView().getFormShowParameter().getFormId();
        // The attfileid picker gets this plugin as before-select and after-select listener plus
        // the detail-view handler on every page, before the ignore check below.
        BasedataEdit attFile = getControl("attfileid");
        attFile.addBeforeF7SelectListener(this);
        attFile.addBeforeF7ViewDetailListener(this::showDetailAttFile);
        attFile.addAfterF7SelectListener(this);
        if (IGNOREPAGEIDLIST.contains(formId)) {
            return;
        }
        // The schedule field key depends on the page; when the page has one, its picker is routed
        // to beforeF7Select, which sets the use org.
        String key = AttFileScheduleEnum.getScheduleKeyByPageId(getView().getFormShowParameter().getFormId());
        if (HRStringUtils.isNotEmpty(key)){
            BasedataEdit basedataEdit = getControl(key);
            basedataEdit.addBeforeF7SelectListener(this);

        }
    }

    @Override
    public void beforeImportData(BeforeImportDataEventArgs args) {
        // Import rows arrive as JSON; the number inside the attfileid object is used to find the
        // current attendance file.
        Map<String, Object> sourceData = args.getSourceData();
        String attFileNumber = ((JSONObject) sourceData).getJSONObject("attfileid").getString("number");
        DynamicObject attFileBo = getAttFileBo(attFileNumber);
        // When the file is found the row is marked as an add through isAddNew, which
        // setOptionVariable later copies into the save option, and the row takes the file's org;
        // an unknown number leaves both untouched.
        if(attFileBo != null) {
            getView().getFormShowParameter().setCustomParam("isAddNew", "true");
            getModel().setValue("org", attFileBo.getLong("org"));
        }
    }

    private DynamicObject getAttFileBo(String attFileNumber) {
        // Queries by file number with no attendance-status filter and current versions only,
        // loading just the listed fields; the first match is returned, or null when nothing
        // matches.
        AttFileQueryParam param = new AttFileQueryParam();
        param.setSetFileNumber(Sets.newHashSet(attFileNumber));
        param.setAttStatus(null);
        param.setBeCurrent(Boolean.TRUE);
        param.setProperties("id,number,org,name,startdate,bsled");
        List<DynamicObject> dynamicObjectList = AttFileQueryServiceImpl.getInstance().queryAttFiles(param);
        if (!CollectionUtils.isEmpty(dynamicObjectList)) {
            return dynamicObjectList.get(0);
        }
        return null;
    }

    /**
     * 打开档案详情的界面
     *
     * @param beforeF7ViewDetailEvent 事件
     */
    private void showDetailAttFile(BeforeF7ViewDetailEvent beforeF7ViewDetailEvent) {
        BasedataEdit source = (BasedataEdit) beforeF7ViewDetailEvent.getSource();
        // Only the attfileid field is handled: the default detail view is cancelled and the
        // attendance-file detail form opens for the clicked pk id instead.
        if ("attfileid".equals(source.getFieldKey())) {
            beforeF7ViewDetailEvent.setCancel(true);
            AttFileBusiness.showAttFileDetailForm(getView(), this, null, beforeF7ViewDetailEvent.getPkId());
        }
    }

    @Override
    public void propertyChanged(PropertyChangedArgs args) {
        // Two fields react here: a newly chosen attendance file and a changed card value.
        String name = args.getProperty().getName();
        String formId = ((FormView)getView()).getFormId();
        if (StringUtils.equals("attfileid", name)) {
            ChangeData[] changeSet = args.getChangeSet();
            if (changeSet != null && changeSet.length > 0) {
                DynamicObject newValue = (DynamicObject) changeSet[0].getNewValue();
                // On time-dimension pages a chosen file sets the page's start field to the file's
                // start date and the end field to the maximum history end date.
                if (newValue != null && AttFileConstants.TIME_HIS_PAGE_SET.contains(formId)) {
                    setStartEndDate(formId, newValue.getLong("id"));
                }
                if (newValue != null) {
                    // Any non-null new file copies its org into the row, on every page.
                    getModel().setValue("org", newValue.get("org"));
                }
            }
        }
        // A changed card is checked at once against the current file; the last argument tells the
        // check whether the row is still unsaved (id zero). Here the error is only shown, while
        // checkCard repeats the check at save and cancels there.
        if (StringUtils.equals("card", name)) {
            Map<String, Long> paramCard = Maps.newHashMapWithExpectedSize(1);
            Map<String, Boolean> cardMustInput = Maps.newHashMapWithExpectedSize(1);
            String cardStr = getModel().getDataEntity().getString("card");
            if (HRStringUtils.isNotEmpty(cardStr)){
                paramCard.put(cardStr, getModel().getDataEntity().getLong("attfileid.id"));
                cardMustInput.put(cardStr, Boolean.TRUE);
                String cardMsg = AttFileHelper.checkCardPage(null, paramCard, cardMustInput, getModel().getDataEntity().getLong("id") == 0);
                if (HRStringUtils.isNotEmpty(cardMsg)){
                    getView().showErrorNotification(cardMsg);
                }
            }
        }
    }

    @Override
    public void beforeBindData(EventObject evt) {
        super.beforeBindData(evt);
        // The file comes from the attfileid custom param or, when that is missing, from the row's
        // own file; its org is written before binding so the form shows it.
        DynamicObject fileDy = getAttFileDy();
        if (fileDy != null) {
            getModel().setValue("org", fileDy.get("org"));
        }
    }

    @Override
    public void afterBindData(EventObject evt) {
        super.afterBindData(evt);

        // Group pages hide the file picker and refill the row only in edit mode, and disable the
        // date fields when adding; every non-group page hides the picker and refills the row from
        // the opener's file.
        OperationStatus status = getView().getFormShowParameter().getStatus();
        String formId = getView().getFormShowParameter().getFormId();
        if (AttFileConstants.GROUP_PAGE_SET.contains(formId)){
            if (OperationStatus.EDIT.equals(status)){
                getView().setVisible(Boolean.FALSE, "attfileid");
                reSetAttFileId();
            } else if (OperationStatus.ADDNEW.equals(status)) {
                getView().setEnable(Boolean.FALSE, "bsed", "bsled");
            }
        } else {
            getView().setVisible(Boolean.FALSE, "attfileid");
            reSetAttFileId();
        }

        // 有排班计划时设置默认排班
        if ("true".equals(getView().getFormShowParameter().getCustomParam("isHavePlan"))) {
            // 新增进来的
            firstAddBaseSch();
            // 新增后默认排班不应该有变化
            getModel().setDataChanged(false);
        }
    }

    /**
     * Runs only when the opener sets isHavePlan: the start date comes from the file loaded by the
     * attfileid param and the end date from the maximum history end date, then both date fields
     * are locked.
     */
    private void firstAddBaseSch() {
        Long attFileBoid = (Long) getView().getFormShowParameter().getCustomParam("attfileid");
        DynamicObject attFileDy = AttFileQueryServiceImpl.getInstance().queryOneAttFile("startdate", attFileBoid);
        Date startDate = attFileDy.getDate("startdate");
        getModel().setValue("bsed", startDate);
        getModel().setValue("bsled", WTCHisServiceHelper.getMaxEndDate());
        getView().setEnable(false,"bsed","bsled");
    }

    private void reSetAttFileId() {
        // The file is loaded by the boid passed in attfileid and set straight on the data entity,
        // then time-dimension data is reloaded and new rows are blanked.
        DynamicObject attFileDy = AttFileSchedulePageService.queryAttFileDyByBoid((Long) getView().getFormShowParameter().getCustomParam("attfileid"));
        getModel().getDataEntity().set("attfileid", attFileDy);

        resetData();
        clearDataByAdd();
        // Runs after resetData and clearDataByAdd because both write to the model; clearing the
        // dirty flag keeps these programmatic values from counting as user edits.
        getModel().setDataChanged(false);
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);

        String actionId = closedCallBackEvent.getActionId();
        // A Yes returned from a child form for save or saverule sets confirmresult and re-runs the
        // same operation; beforeDoOperation then skips the need_check_exist flag and clears
        // confirmresult again.
        if (Arrays.asList("save", "saverule").contains(actionId)) {
            Object returnData = closedCallBackEvent.getReturnData();
            if("Yes".equals(returnData)) {
                getView().getFormShowParameter().setCustomParam("confirmresult", "confirmresult");
                getView().invokeOperation(actionId);
            }
        }
    }

    private void setStartEndDate(String formId, long attFileBoId) {
        // The start and end field names differ per page and come from getDateStrByPageId with true
        // for start and false for end.
        DynamicObject attFileDy = AttFileQueryServiceImpl.getInstance().queryOneAttFile("startdate,enddate,bsled", attFileBoId);
        Date startDate = attFileDy.getDate("startdate");
        getModel().setValue(AttFileScheduleEnum.getDateStrByPageId(true, formId), startDate);
        getModel().setValue(AttFileScheduleEnum.getDateStrByPageId(false, formId), WTCHisServiceHelper.getMaxEndDate());
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);

        // Order for each operation: permission check, card check, save flags, end-date fill, and
        // for saves the org refresh and the break-with-bills check; the first two stop the handler
        // when they cancel.
        FormOperate operate = (FormOperate) args.getSource();
        String operateKey = operate.getOperateKey();
        OperationStatus status = getView().getFormShowParameter().getStatus();
        // Holds the marker set by closedCallBack after a Yes in a child form; when present the
        // existence check flag is left out once.
        Object confirmResult = getView().getFormShowParameter().getCustomParam("confirmresult");
        boolean isSaveOp = Arrays.asList("save", "saverule").contains(operateKey);
        boolean isEditOP = Arrays.asList("edit", "editrule").contains(operateKey);

        Object attFileId = getModel().getDataEntity().getLong("attfileid.id");

        // 是否为规则的保存或编辑操作
        boolean isPlanSave = Arrays.asList("saverule", "editrule").contains(operateKey);

        String formId = ((FormView) getView()).getFormId();

        // A true return means the operation was cancelled for lack of permission and nothing else
        // runs.
        if (checkPerm(args, status, isSaveOp, isEditOP, formId, isPlanSave, attFileId)) {
            return;
        }

        if (checkCard(args, isSaveOp)) {
            return;
        }

        DynamicObject fileDy = getAttFileDy();
        // For a first save on a time-dimension page the option asks the save to check for an
        // existing record; a confirmed retry leaves this flag out.
        if (isSaveOp && !"confirmresult".equals(confirmResult)) {
            if (AttFileConstants.TIME_HIS_PAGE_SET.contains(formId) && OperationStatus.ADDNEW.equals(status)) {
                operate.getOption().setVariableValue("need_check_exist", "need_check_exist");
            }
        }

        // save also passes isBaseSche; saverule passes only isAddNew and marks itself as a rule
        // save.
        if ("save".equals(operateKey)) {
            setOptionVariable(operate, true);
        } else if ("saverule".equals(operateKey)) {
            setOptionVariable(operate, false);
            // 标识为规则保存
            operate.getOption().setVariableValue("is_bill_save", "is_bill_save_value");
        }

        // Called for every operation, but setEndDate only acts on save and saverule.
        setEndDate(operateKey);
        if (isSaveOp) {
            // The org is taken from the file reloaded by getAttFileDy rather than from the form,
            // and confirmresult is cleared so the next save runs the existence check again.
            long orgId = fileDy.getLong("org.id");
            LOGGER.info("AttFileSchedule OrgId {}", orgId);
            getModel().setValue("org", orgId);
            getView().getFormShowParameter().setCustomParam("confirmresult", null);

            // 非时间维度排班页面才校验期间间断
            if (!AttFileScheduleEnum.getIsTimeHisByPageId(formId)) {
                // 用户已确认过的不再重复校验
                RefObject<String> afterConfirm = new RefObject<>();
                // The variable is present only when confirmCallBack re-runs the operation after
                // the user accepted the warning, so an accepted warning is not asked a second
                // time.
                if (!operate.getOption().tryGetVariableValue("changeWithNotSequenceAndHaveBusinessData", afterConfirm)) {
                    DynamicObject dy = getModel().getDataEntity();
                    //当前排班业务boId
                    Long boId = dy.getLong("boid");
                    // Returns, per schedule boid, the date ranges where this row leaves a gap;
                    // only the current row is checked.
                    Map<Long, List<Tuple<Date, Date>>> scheduleBoIdHaveNonSequenceDateMap = AttFileScheduleCheckHelper.getInstance().
                            checkFileScheduleInterruptDate(Collections.singletonList(dy), false);

                    // Single-entry map so callBusinessInterface can turn the row's boid into the
                    // file's person id.
                    Map<Long, Long> scheduleBoIdPersonIdMap = Maps.newHashMapWithExpectedSize(1);
                    scheduleBoIdPersonIdMap.put(boId, fileDy.getLong("person.id"));

                    if (WTCCollections.isNotEmpty(scheduleBoIdHaveNonSequenceDateMap.get(boId))) {
                        // The page's enum decides which apps are asked for bills; the result is
                        // keyed by person id, which is why it is read with the file's person id
                        // below.
                        Map<Long, List<Tuple<Date, Date>>> haveNonSequenceAndHaveBusinessDataMap = callBusinessInterface(scheduleBoIdHaveNonSequenceDateMap, scheduleBoIdPersonIdMap, Objects.requireNonNull(AttFileScheduleEnum.getAttFileScheduleEnumByPageId(formId)));
                        if (WTCCollections.isNotEmpty(haveNonSequenceAndHaveBusinessDataMap)) {
                            // 当前人员存在业务单据的间断期间
                            List<Tuple<Date, Date>> haveNonSequenceAndHaveBusinessDataList = haveNonSequenceAndHaveBusinessDataMap.get(fileDy.getLong("person.id"));
                            if (WTCCollections.isNotEmpty(haveNonSequenceAndHaveBusinessDataList)) {
                                // 有期间间断并且存在业务单据
                                changeIfExistNonSequenceAndHaveBusinessDataTips(getView().getFormShowParameter().getFormId(), args, fileDy, haveNonSequenceAndHaveBusinessDataList);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Builds one probe per gap, asks one to three bill services according to the schedule type,
     * and groups the gaps that a service answered true for into lists per attendance person id.
     * Example: two gaps for person 7 on an EX page where only the third service says yes for the
     * second probe yield {7: [second gap]}.
     */
    private Map<Long, List<Tuple<Date, Date>>> callBusinessInterface(Map<Long, List<Tuple<Date, Date>>> scheduleBoIdHaveNonSequenceDateMap, Map<Long, Long> scheduleBoIdPersonIdMap, AttFileScheduleEnum attFileScheduleEnum) {
        // personHasBillVoId -> personId
        Map<Long, Long> businessIdPersonIdMap = Maps.newHashMapWithExpectedSize(scheduleBoIdHaveNonSequenceDateMap.size());
        Map<Long, List<Tuple<Date, Date>>> nonSequenceDateHaveBusinessDataMap = Maps.newHashMapWithExpectedSize(scheduleBoIdHaveNonSequenceDateMap.size());
        // map.key -> personHasBillVoId map.value true/false
        Map<Long, Boolean> resBooleanMap = null;
        // Filled by initPersonHasBillVoList; the generated probe ids are how service answers are
        // matched back to gaps.
        List<PersonHasBillVo> personHasBillVoList = Lists.newArrayListWithExpectedSize(scheduleBoIdHaveNonSequenceDateMap.size());
        initPersonHasBillVoList(scheduleBoIdHaveNonSequenceDateMap, scheduleBoIdPersonIdMap, personHasBillVoList, businessIdPersonIdMap);

        // VP, TP, OTP and AD ask one service each; QT merges two answers and EX three, by putAll
        // into the first map.
        switch (attFileScheduleEnum) {
            case VP:
                resBooleanMap = invokeIfHaveBusinessData(personHasBillVoList, "wtabm", "IVaApplyBillService", "personHasVaBill");
                break;
            case QT:
                resBooleanMap = invokeIfHaveBusinessData(personHasBillVoList, "wtabm", "IVaApplyBillService", "personHasVaBill");
                resBooleanMap.putAll(invokeIfHaveBusinessData(personHasBillVoList, "wtom", "IOverTimeApplyBillService", "personHasOtBill"));
                break;
            case TP:
                resBooleanMap = invokeIfHaveBusinessData(personHasBillVoList, "wtam", "IBusitripBillService", "personHasBtBill");
                break;
            case OTP:
                resBooleanMap = invokeIfHaveBusinessData(personHasBillVoList, "wtom", "IOverTimeApplyBillService", "personHasOtBill");
                break;
            case EX:
                resBooleanMap = invokeIfHaveBusinessData(personHasBillVoList, "wtabm", "IVaApplyBillService", "personHasVaBill");
                resBooleanMap.putAll(invokeIfHaveBusinessData(personHasBillVoList, "wtam", "IBusitripBillService", "personHasBtBill"));
                resBooleanMap.putAll(invokeIfHaveBusinessData(personHasBillVoList, "wtpm", "ISupSignService", "personHasSupBill"));
                break;
            case AD:
                resBooleanMap = invokeIfHaveBusinessData(personHasBillVoList, "wtpm", "ISupSignService", "personHasSupBill");
                break;
            // Other schedule types ask no service, so the map stays null and an empty result is
            // returned.
            default:
                break;
        }

        // 根据判断出来人员personId是否有业务单据
        if (!CollectionUtils.isEmpty(personHasBillVoList) && !CollectionUtils.isEmpty(resBooleanMap)) {
            Map<Long, Boolean> finalResBooleanMap = resBooleanMap;
            personHasBillVoList.forEach(personHasBillVo -> {
                // An interval counts when the combined service results hold true for its id.
                // With several services the results are merged by id.
                if (Boolean.TRUE.equals(finalResBooleanMap.get(personHasBillVo.getId()))) {
                    // Gaps are grouped by the probe's person id, in the order of
                    // personHasBillVoList; the first gap for a person creates the list.
                    List<Tuple<Date, Date>> tuplesList = nonSequenceDateHaveBusinessDataMap.get(personHasBillVo.getAttPersonId());
                    if (tuplesList == null) {
                        tuplesList = Lists.newArrayListWithExpectedSize(2);
                        Tuple<Date, Date> tuple = new Tuple<>(personHasBillVo.getStartDate(), personHasBillVo.getEndDate());
                        tuplesList.add(tuple);
                        nonSequenceDateHaveBusinessDataMap.put(personHasBillVo.getAttPersonId(), tuplesList);
                    } else {
                        Tuple<Date, Date> tuple = new Tuple<>(personHasBillVo.getStartDate(), personHasBillVo.getEndDate());
                        tuplesList.add(tuple);
                    }
                }
            });
        }
        return nonSequenceDateHaveBusinessDataMap;
    }

    /**
     * 算法思想: 将本地的数据都放在personHasBillVoList
     */
    private void initPersonHasBillVoList(Map<Long, List<Tuple<Date, Date>>> scheduleBoIdHaveNonSequenceDateMap, Map<Long, Long> scheduleBoIdPersonIdMap, List<PersonHasBillVo> personHasBillVoList, Map<Long, Long> businessIdPersonIdMap) {
        // Each gap of each boid becomes one probe carrying a fresh long id, the boid's person id
        // and the gap's start and end dates.
        scheduleBoIdHaveNonSequenceDateMap.forEach((boId, nonSequenceDateList) -> {
            Long personId = scheduleBoIdPersonIdMap.get(boId);
            for (Tuple<Date, Date> dateDateTuple : nonSequenceDateList) {
                PersonHasBillVo personHasBillVo = new PersonHasBillVo();
                // A fresh id per probe keeps answers about different gaps apart, since every
                // result map is keyed by this id.
                personHasBillVo.setId(ID.genLongId());
                // 考勤人员Id
                personHasBillVo.setAttPersonId(personId);
                // 排班开始时间
                personHasBillVo.setStartDate(dateDateTuple.item1);
                // 排班结束时间
                personHasBillVo.setEndDate(dateDateTuple.item2);
                // 记录单据查询ID与人员的对应关系
                businessIdPersonIdMap.put(personHasBillVo.getId(), personId);
                personHasBillVoList.add(personHasBillVo);
            }
        });
    }

    private Map<Long, Boolean> invokeIfHaveBusinessData(List<PersonHasBillVo> personHasBillVoList, String appId, String serviceName, String methodName) {
        // A null answer from the service is passed through as null.
        Map<Long, Boolean> resMap = invokeWtcBizService(appId, serviceName, methodName, personHasBillVoList);
        // False answers are dropped, so merging several services' results by id keeps a true one.
        if (resMap != null) {
            resMap.values().removeIf(Boolean.FALSE::equals);
        }
        return resMap;
    }

    private Map<Long, Boolean> invokeWtcBizService(String appId, String serviceName, String methodName, List<PersonHasBillVo> personHasBillVoList) {
        // The remote result is cast unchecked to a map of probe id to boolean; the probe list is
        // passed as the only argument.
        return (Map<Long, Boolean>) WTCServiceHelper.invokeWtcBizService(appId, serviceName, methodName, new Object[]{personHasBillVoList});
    }

    /**
     * 改变了当前排班，此排班有期间间断并且有业务单据存在提醒
     */
    private void changeIfExistNonSequenceAndHaveBusinessDataTips(String pageId, BeforeDoOperationEventArgs args, DynamicObject attFile, List<Tuple<Date, Date>> nonSequenceDateRangeList) {
        // The operation is cancelled first; it goes on only if the user confirms and
        // confirmCallBack runs it again.
        args.setCancel(true);
        String personName = attFile.getString("person.name");
        String number = attFile.getString("person.number");
        String date3 = null, date4 = null;
        String date1, date2;
        // Only the first two gaps are shown: with two or more, both ranges fill the long message;
        // with one, the short form is used.
        if (nonSequenceDateRangeList.size() > 1) {
            date1 = WTCInteDateUtil.formatDateBySysTzAndUserFmt(nonSequenceDateRangeList.get(0).item1);
            date2 = WTCInteDateUtil.formatDateBySysTzAndUserFmt(nonSequenceDateRangeList.get(0).item2);
            date3 = WTCInteDateUtil.formatDateBySysTzAndUserFmt(nonSequenceDateRangeList.get(1).item1);
            date4 = WTCInteDateUtil.formatDateBySysTzAndUserFmt(nonSequenceDateRangeList.get(1).item2);
        } else {
            date1 = WTCInteDateUtil.formatDateBySysTzAndUserFmt(nonSequenceDateRangeList.get(0).item1);
            date2 = WTCInteDateUtil.formatDateBySysTzAndUserFmt(nonSequenceDateRangeList.get(0).item2);
        }
        String scheduleName = (Objects.requireNonNull(AttFileScheduleEnum.getAttFileScheduleEnumByPageId(pageId))).getScheduleName();
        // The short name drops the last two characters of the schedule name; for a six-character
        // name it keeps the first four. Both names fill the generic message.
        String scheduleShortName = scheduleName.substring(0, scheduleName.length() - 2);
        String msg;
        // EX and QT pages have their own texts; every other page shares the generic text filled
        // with the schedule names.
        if (AttFileScheduleEnum.EX.getPageId().equals(pageId)) {
            if (nonSequenceDateRangeList.size() > 1) {
                msg = AttFileKDString.getExNonSequenceDateTips(personName, number, date1, date2, date3, date4);
            } else {
                msg = AttFileKDString.getExNonSequenceDateTips2(personName, number, date1, date2);
            }
        } else if (AttFileScheduleEnum.QT.getPageId().equals(pageId)) {
            if (nonSequenceDateRangeList.size() > 1) {
                msg = AttFileKDString.getQtNonSequenceDateTips(personName, number, date1, date2, date3, date4);
            } else {
                msg = AttFileKDString.getQtNonSequenceDateTips2(personName, number, date1, date2);
            }
        } else {
            if (nonSequenceDateRangeList.size() > 1) {
                msg = AttFileKDString.getOtpNonSequenceDateTips(personName, number, date1, date2, date3, date4
                        , scheduleShortName, scheduleName, scheduleShortName);
            } else {
                msg = AttFileKDString.getOtpNonSequenceDateTips2(personName, number, date1, date2
                        , scheduleShortName, scheduleName, scheduleShortName);
            }
        }

        // The callback id equals the option variable that confirmCallBack sets, and the operation
        // key is stored in the page cache so the same operation can be run again.
        ConfirmCallBackListener confirmCallBackListener = new ConfirmCallBackListener("changeWithNotSequenceAndHaveBusinessData", this);
        FormOperate operate = (FormOperate) args.getSource();
        String operateKey = operate.getOperateKey();
        WTCPageCache cache = new WTCPageCache(this.getView());
        cache.put("changeWithNotSequenceAndHaveBusinessDataOp", operateKey);
        getView().showConfirm(msg, MessageBoxOptions.OKCancel, ConfirmTypes.Default, confirmCallBackListener);
    }

    @Override
    public void confirmCallBack(MessageBoxClosedEvent event) {
        super.confirmCallBack(event);

        String callBackId = event.getCallBackId();
        if ("changeWithNotSequenceAndHaveBusinessData".equals(callBackId)) {
            // Only Yes on this prompt acts: the cached operation is invoked again with the flag
            // set, which makes beforeDoOperation skip the break check; any other answer leaves the
            // operation cancelled.
            int result = event.getResult().getValue();
            if (result == MessageBoxResult.Yes.getValue()) {
                OperateOption operateOption = OperateOption.create();
                operateOption.setVariableValue("changeWithNotSequenceAndHaveBusinessData", "true");
                WTCPageCache cache = new WTCPageCache(this.getView());
                getView().invokeOperation(cache.get("changeWithNotSequenceAndHaveBusinessDataOp", String.class), operateOption);
            }
        }
    }

    private boolean checkPerm(BeforeDoOperationEventArgs args, OperationStatus status, boolean isSaveOp, boolean isEditOP, String formId, boolean isPlanSave, Object attFileId) {
        // Only save, saverule, edit and editrule are checked; saves use the schedule-add
        // permission item and edits a fixed item id, for the current user, in the app of the file
        // group matched from the form's app id, on this form.
        if (isSaveOp || isEditOP) {
            String permItemId = isSaveOp ? AttOperEnum.ATT_SCHEDULE_ADD.permItemId : "4715a0df000000ac";
            AttOperEnum attOperEnumByCode = AttOperEnum.getAttOperEnumByCode(OP_PERSION_MAP.getOrDefault(status,
                    OP_PERSION_MAP.get(isSaveOp ? OperationStatus.ADDNEW : OperationStatus.EDIT)));
            AttFileScheduleEnum attFileScheduleEnum = AttFileScheduleEnum.getAttFileScheduleEnumByPageId(formId);
            FileGroupEnum fileGroupEnum = FileGroupEnum.getEnumByAppId(getView().getFormShowParameter().getAppId());
            boolean hasPerm = PermissionServiceHelper.checkPermission(RequestContext.get().getCurrUserId(), fileGroupEnum.getAppId(), formId, permItemId);
            if (!hasPerm) {
                // Placeholders: 1 is the schedule name, 2 the operation description, 3 the file
                // group description; returning true tells beforeDoOperation to stop.
                getView().showErrorNotification(String.format(ResManager.loadKDString("无“%3$s-%1$s”的“%2$s”权限，请联系管理员。", "AttFileScheduleEdit_6", "wtc-wtp-formplugin", new Object[0]),attFileScheduleEnum.getScheduleName(),attOperEnumByCode.getDescription(), fileGroupEnum.getDescription()));
                args.setCancel(true);
                return true;
            }
        }
        return false;
    }

    private boolean checkCard(BeforeDoOperationEventArgs args, boolean isSaveOp) {
        // Applies only to saves whose entity name starts with the card page id; an empty card
        // value passes. Same check as in propertyChanged, but here an error cancels the save.
        if (isSaveOp){
            String name = getModel().getDataEntity().getDataEntityType().getName();
            if (HRStringUtils.isNotEmpty(name) && name.startsWith(AttFileScheduleEnum.CARD.getPageId())){
                Map<String, Long> paramCard = Maps.newHashMapWithExpectedSize(1);
                Map<String, Boolean> cardMustInput = Maps.newHashMapWithExpectedSize(1);
                String cardStr = getModel().getDataEntity().getString("card");
                if (HRStringUtils.isNotEmpty(cardStr)){
                    paramCard.put(cardStr, getModel().getDataEntity().getLong("attfileid.id"));
                    cardMustInput.put(cardStr, Boolean.TRUE);
                    String cardMsg = AttFileHelper.checkCardPage(null, paramCard, cardMustInput, getModel().getDataEntity().getLong("id") == 0);
                    if (HRStringUtils.isNotEmpty(cardMsg)){
                        getView().showErrorNotification(cardMsg);
                        args.setCancel(true);
                        return true;
                    }
                }
            }
        }
        return false;
    }

    private DynamicObject getAttFileDy() {
        // Loads from wtp_attfilebase by id, using the attfileid custom param first and the row's
        // file id when the param is missing.
        HRBaseServiceHelper helper = new HRBaseServiceHelper("wtp_attfilebase");
        Object attFileBoId = getView().getFormShowParameter().getCustomParam("attfileid");
        if (attFileBoId == null) {
            attFileBoId = getView().getModel().getDataEntity().getLong("attfileid.id");
        }
        QFilter qFilter = new QFilter("id", "=", attFileBoId);
        return helper.loadDynamicObject(qFilter);
    }

    /**
     * 排班结束日期为空时，设置其值为2999-12-31
     *
     * @param operateKey 操作Key
     */
    public void setEndDate(String operateKey) {
        // Only save and saverule fill the page's end field, and only when it is empty; the field
        // name depends on the page.
        if (Arrays.asList("save", "saverule").contains(operateKey)) {
            String formId = getView().getFormShowParameter().getFormId();
            String dateStr = AttFileScheduleEnum.getDateStrByPageId(false, formId);
            Date bsled = (Date) getModel().getValue(dateStr);
            if (bsled == null) {
                getModel().setValue(dateStr, "2999-12-31");
            }
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        // Operations without a result or with a failed result leave the form open.
        if (args.getOperationResult() == null || !args.getOperationResult().isSuccess()) {
            return;
        }
        String operateKey = args.getOperateKey();
        if ("save".equals(operateKey) || "saverule".equals(operateKey)) {
            // The parent receives a return-data marker and a refresh, and sendFormAction forwards
            // those parent actions through this view's response.
            IFormView parentView = getView().getParentView();
            if (null != parentView) {
                // 标识刚提交成功
                parentView.setReturnData("op_save_success_flg");
                parentView.invokeOperation("refresh");
                getView().sendFormAction(parentView);
            }

            AbstractOperate source = (AbstractOperate) args.getSource();
            if (null != source && null != source.getOption()) {
                // A non-empty errMsg left in the option by the save is shown on the parent as a
                // tip; the form closes in both cases.
                String errMsg = (String) source.getOption().getVariables().get("errMsg");
                if (HRStringUtils.isNotEmpty(errMsg) && null != parentView) {
                    parentView.showTipNotification(errMsg);
                    getView().sendFormAction(parentView);
                }
            }
            getView().close();
        }
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent event) {
        String name = event.getProperty().getName();
        String formId = getView().getFormShowParameter().getFormId();
        // The schedule picker is given a use org; the file picker is given a type filter that
        // depends on the app.
        String scheduleKey = AttFileScheduleEnum.getScheduleKeyByPageId(formId);
        if (scheduleKey.equals(name)){
            setF7OrgFilter(event);
        } else if ("attfileid".equals(name)) {
            setFileTypeFilter(event);
        }
    }

    private void setFileTypeFilter(BeforeF7SelectEvent event) {

        String appId = getView().getFormShowParameter().getAppId();
        // wtabm lists only VCFILE-type files; wtam lists ALLFILE-type files, narrowed by the
        // user's data rule for wtp_attfilebase when one exists, and tells the list which entity
        // and org field to use. Other apps add no filter.
        if ("wtabm".equals(appId)) {
            QFilter qFilter = new QFilter("type", "=", FileTypeEnum.VCFILE.getFileType());
            event.addCustomQFilter(qFilter);
        } else if ("wtam".equals(appId)) {
            event.getFormShowParameter().setCustomParam("orgEntityId", "wtp_attfilebase");
            event.getFormShowParameter().setCustomParam("orgField", "affiliateadminorg");
            QFilter qFilter = new QFilter("type", "=", FileTypeEnum.ALLFILE.getFileType());
            QFilter dataRule = HRCSMServiceImpl.getInstance().getDataRule(RequestContext.get().getCurrUserId(),
                 "wtam", "wtp_attfilebase", "47150e89000000ac", new HashMap<>());
            if (dataRule != null) {
                qFilter.and(dataRule);
            }
            event.addCustomQFilter(qFilter);
        }
    }

    /**
     * 设置排班F7的使用组织
     * @param event F7事件
     */
    private void setF7OrgFilter(BeforeF7SelectEvent event) {
        // With a file boid from the opener the picker uses that file's org. Without one, and only
        // when the top common search is shown, the row's file supplies the org; if the row has no
        // file yet, a tip asks the user to pick one first on VA and ATT parent pages and the
        // picker is cancelled.
        Object attFileBoid = getView().getFormShowParameter().getCustomParam("attfileid");
        if (!HRObjectUtils.isEmpty(attFileBoid)) {
            AttFileQueryServiceImpl instance = AttFileQueryServiceImpl.getInstance();
            DynamicObject dy = instance.queryOneAttFile("org.id", attFileBoid);
            if (dy  != null) {
                ((ListShowParameter)event.getFormShowParameter()).setUseOrgId(dy.getLong("org.id"));
            }
        }  else if (WTCLeftRelateService.isShowTopCommonSearch(this.getView()) && attFileBoid == null) {
            DynamicObject attFileIdDy = (this.getView()).getModel().getDataEntity().getDynamicObject("attfileid");
            if (attFileIdDy == null) {
                String formId = (String)((IFormView)this.getView().getParentView()).
                        getFormShowParameter().getCustomParams().get("formId");
                if (FileGroupEnum.VA.getPageId().equals(formId)) {
                    (this.getView()).showTipNotification(ResManager.loadKDString("请先选择“档案”。",
                            "AttFileScheduleEdit_4", "wtc-wtp-formplugin", new Object[0]));
                } else if (FileGroupEnum.ATT.getPageId().equals(formId)) {
                    (this.getView()).showTipNotification(ResManager.loadKDString("请先选择“档案”。",
                            "AttFileScheduleEdit_3", "wtc-wtp-formplugin", new Object[0]));
                }
                event.setCancel(true);
                return;
            }
            ((ListShowParameter)event.getFormShowParameter()).
                    setUseOrgId(attFileIdDy.getLong("org.id"));
        }
    }

    private void resetData() {
        Map<String, Object> customParams = getView().getFormShowParameter().getCustomParams();

        // Only rows opened with a rowid are refreshed.
        if (!customParams.containsKey("rowid")) {
            return;
        }

        Object rowId = customParams.get("rowid");
        String formId = getView().getFormShowParameter().getFormId();
        String key = AttFileScheduleEnum.getScheduleKeyByPageId(formId);

        boolean isTimeHis = AttFileScheduleEnum.getIsTimeHisByPageId(formId);
        // On time-dimension pages the stored record is reloaded by rowid and its schedule field
        // and the fields in STR_ARRAY_TIMEHIS_QUERYFIELD are copied into the model; a missing
        // record leaves the model unchanged.
        if (isTimeHis){
            // 时间维度数据重查
            HRBaseServiceHelper helper = new HRBaseServiceHelper(formId);
            DynamicObject queryDy = helper.loadSingle(rowId);
            if (queryDy == null){
                return;
            }
            getModel().setValue(key, queryDy.get(key));
            for (String name : AttFileConstants.STR_ARRAY_TIMEHIS_QUERYFIELD) {
                getModel().setValue(name, queryDy.get(name));
            }
        }

    }

    private void clearDataByAdd() {

        // Only new rows are cleared, and pages whose id ends in time are skipped; otherwise the
        // schedule field, both dates and the description are emptied so an add starts blank.
        if (!OperationStatus.ADDNEW.equals(getView().getFormShowParameter().getStatus())){
            return;
        }

        String pageId = getView().getFormShowParameter().getFormId();

        if (pageId.endsWith("time")) {
            return;
        }
        String key = AttFileScheduleEnum.getScheduleKeyByPageId(pageId);
        String startDateStr = AttFileScheduleEnum.getDateStrByPageId(true,pageId);
        String endDateStr = AttFileScheduleEnum.getDateStrByPageId(false,pageId);
        getModel().setValue(key, null);
        getModel().setValue(startDateStr,null);
        getModel().setValue(endDateStr,null);
        // 描述
        getModel().setValue("description",null);
    }

    private void setOptionVariable(FormOperate operate, boolean isBase) {
        FormShowParameter parameter = getView().getFormShowParameter();
        // isAddNew is copied for both saves and isBaseSche only for base saves; both values come
        // from custom params and may be null.
        operate.getOption().setVariableValue("isAddNew", (String)parameter.getCustomParam("isAddNew"));
        if (isBase) {
            operate.getOption().setVariableValue("isBaseSche", (String)parameter.getCustomParam("isBaseSche"));
        }
    }

    @Override
    public void afterF7Select(AfterF7SelectEvent afterF7SelectEvent) {
        // After a pick, time-dimension pages take their dates from the file's boid, and attfileid
        // is then set by that boid.
        DynamicObject fileDy = getModel().getDataEntity().getDynamicObject("attfileid");
        if (fileDy != null) {
            String formId = ((FormView)getView()).getFormId();
            long fileBoId = fileDy.getLong("boid");
            if (AttFileConstants.TIME_HIS_PAGE_SET.contains(formId)) {
                setStartEndDate(formId, fileBoId);
            }

            getModel().setValue("attfileid", fileBoId);
        }
    }

    @Override
    public void beforeClosed(BeforeClosedEvent e) {
        super.beforeClosed(e);

        // Clears the business-changed bit of the attfilevid_id property, found by its position in
        // the property list, so that property alone does not count as a pending change when the
        // form closes.
        DataEntityState dataEntityState = getModel().getDataEntity().getDataEntityState();
        DataEntityPropertyCollection properties = getModel().getDataEntity().getDataEntityType().getProperties();

        for (int i = 0; i < properties.size(); i++) {
            IDataEntityProperty iDataEntityProperty = properties.get(i);
            String name = iDataEntityProperty.getName();
            if (HRStringUtils.isNotEmpty(name) && name.equals("attfilevid_id")) {
                // 重置一下状态
                dataEntityState.setBizChanged(i, false);
            }
        }

    }
}
