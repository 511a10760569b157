/*
 * Fills an attendance file form from the chosen person's employment records and checks it before
 * saving. When a person is known at bind time or is picked later, initPersonAndDepempIdMap queries
 * the person's primary, permission-visible employment records, sorts them by start date and stores
 * a FileCoreDataVo under "fileCoreDataVo" in the page cache. Person changes, depemp choices and
 * confirm-dialog answers all go through initFileDyAndUpdateView, which reads that cache, copies
 * the matching FileSaveDto into the entity, refreshes the view and shows check errors. Save runs
 * AttFileCheckService and may cancel itself to ask for confirmation; the "confirmresult" custom
 * parameter lets the re-invoked save skip that check. F7 pickers get person, employee and
 * data-permission filters added before they open.
 */
package kd.wtc.wtp.formplugin.web.attfile;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.EventObject;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.FormShowParameter;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.control.Control;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.FormOperate;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mvc.cache.PageCache;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.permission.api.HasPermOrgResult;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.model.AuthorizedOrgResultWithSub;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.wtc.wtbs.business.auth.HRAuthService;
import kd.wtc.wtbs.business.auth.WTCBizDataPermissionServiceImpl;
import kd.wtc.wtbs.business.history.service.WTCHisServiceHelper;
import kd.wtc.wtbs.business.license.CertService;
import kd.wtc.wtbs.business.util.WTCDynamicObjectUtils;
import kd.wtc.wtbs.business.util.WtbsBusinessUtils;
import kd.wtc.wtbs.business.web.file.AttFileQueryServiceImpl;
import kd.wtc.wtbs.business.web.mservice.HRCSMServiceImpl;
import kd.wtc.wtbs.business.web.mservice.HRPIMServiceImpl;
import kd.wtc.wtbs.common.model.attfile.AttFileQueryParam;
import kd.wtc.wtbs.common.predata.hbss.PreDataBizType;
import kd.wtc.wtbs.common.predata.hbss.PreDataObjectType;
import kd.wtc.wtbs.common.predata.hbss.PreDataOtClassify;
import kd.wtc.wtbs.common.util.WTCCollectionIndexUtil;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.WTCInteDateUtil;
import kd.wtc.wtbs.common.util.WTCPageCache;
import kd.wtc.wtbs.common.util.third.collect.Maps;
import kd.wtc.wtp.business.attfile.AttFileCheckService;
import kd.wtc.wtp.business.attfile.AttFileCoreDataService;
import kd.wtc.wtp.business.attfile.AttFileHelper;
import kd.wtc.wtp.business.coordination.helper.CoordinationHelper;
import kd.wtc.wtp.common.constants.AttFileConstants;
import kd.wtc.wtp.common.model.file.FileCoreDataVo;
import kd.wtc.wtp.common.model.file.FileSaveDto;

public class AttFileBaseCoreDataEdit extends HRDataBaseEdit implements BeforeF7SelectListener, AttFileConstants {

    private static Log LOGGER = LogFactory.getLog(AttFileBaseCoreDataEdit.class);

    /**
     * Hooks this plugin into F7 selection for the "position" control when the page has one. On
     * forms whose id starts with "wtp_attfilemodify" it also hooks every property control that is
     * a BasedataEdit, so beforeF7Select runs for each of them.
     */
    @Override
    public void registerListener(EventObject evt) {
        super.registerListener(evt);
        // 加载事件
        BasedataEdit positionBaseDataEdit = getView().getControl("position");
        if (!HRObjectUtils.isEmpty(positionBaseDataEdit)) {
            positionBaseDataEdit.addBeforeF7SelectListener(this);
        }
        String formId = getView().getFormShowParameter().getFormId();
        if (HRStringUtils.isNotEmpty(formId) && formId.startsWith("wtp_attfilemodify")) {
            //批量修改页面为所有基础资料字段注册F7选择监听
            for (IDataEntityProperty property : this.getModel().getDataEntity().getDataEntityType().getProperties()) {
                Control control = getView().getControl(property.getName());
                if (control instanceof BasedataEdit) {
                    ((BasedataEdit) control).addBeforeF7SelectListener(this);
                }
            }
        }
    }

    /**
     * The cache is built only when the entity already has a person; a person id of 0 means none is
     * chosen. Without a cache, getCacheFileCoreDataVo hands back an empty FileCoreDataVo.
     */
    @Override
    public void beforeBindData(EventObject eventObject) {
        super.beforeBindData(eventObject);
        long personId = this.getModel().getDataEntity().getLong("person.id");
        if (0L == personId) {
            return;
        }
        long employee = this.getModel().getDataEntity().getLong("employee.id");
        //初始化人员任职缓存
        initPersonAndDepempIdMap(personId, employee);
    }

    /**
     * 描述：保存前置操作。
     *
     * @param args
     */
    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate source = (FormOperate) args.getSource();
        String operateKey = source.getOperateKey();

        OperateOption option = source.getOption();
        // Only the "save" operation is handled; other operation keys pass through after the
        // superclass call.
        if ("save".equals(operateKey)) {
            DynamicObject dataEntity = this.getModel().getDataEntity();
            //任职经历未设置时,从缓存中按人员补齐
            if (dataEntity.getDynamicObject("empposorgrel") == null) {
                long personId = this.getModel().getDataEntity().getLong("person.id");
                //获取人员最后一段任职经历对应的任职
                FileCoreDataVo fileCoreDataVo = getCacheFileCoreDataVo();
                Long depempId = fileCoreDataVo.getPersonToDepempIdMap().get(personId);
                FileSaveDto fileSaveDto = fileCoreDataVo.getDepempToFileCoreDataVo().get(depempId);
                if (fileSaveDto != null) {
                    HRBaseServiceHelper affiliateAdminOrgHelper = new HRBaseServiceHelper("wtp_depempjob");
                    // 按任职经历id构造数据并填入
                    DynamicObject dy = affiliateAdminOrgHelper.generateEmptyDynamicObject();
                    dy.set("id", fileSaveDto.getEmpPosOrgRelId());
                    this.getModel().getDataEntity().set("empposorgrel", dy);
                }
            }
            // This is the second pass after the user answered Yes in the "savefile" dialog. The
            // flag is cleared so that the next save is checked again, the cached vo is handed to
            // the operation, and the check is skipped.
            Object confirmResult = this.getView().getFormShowParameter().getCustomParam("confirmresult");
            if ("confirmresult".equals(confirmResult)) {
                this.getView().getFormShowParameter().setCustomParam("confirmresult", null);
                option.setVariableValue("fileCoreDataVo", new WTCPageCache(this.getView()).get("fileCoreDataVo"));
                return;
            }
            AttFileCheckService checkInstance = AttFileCheckService.getInstance();
            Map<Integer, Set<String>> msgSetMap = checkInstance
                    .checkAddAttFile(getCacheFileCoreDataVo().getDepempToFileCoreDataVo(),
                            Collections.singletonList(getModel().getDataEntity()), true);
            // Messages from every key are merged into one set, so duplicate texts collapse.
            Set<String> collectMsg = msgSetMap.values().stream().flatMap(Collection::stream)
                    .collect(Collectors.toSet());
            // The confirm dialog appears only when "showNewConfirm" is the single message. Any
            // other message set, including a mix, does not cancel the save in this method.
            if (!CollectionUtils.isEmpty(collectMsg) && (collectMsg.size() == 1
                    && collectMsg.contains("showNewConfirm"))) {
                // The date shown in the prompt is the day before the file's start date; for a
                // start on day N, addDay(-1) gives day N-1, even across a month boundary.
                Date startDate = getModel().getDataEntity().getDate("startdate");
                String preDayStr = WTCInteDateUtil
                        .formatDateBySysTzAndUserFmt(HRDateTimeUtils.addDay(startDate, -1));
                // The current save is cancelled; answering Yes in the "savefile" callback invokes
                // save again with the confirm flag set.
                args.setCancel(true);
                String msg = ResManager.loadKDString(
                    "检测到该人员在其他考勤组织已存在档案，系统将自动终止该档案，并赋予结束日期{0}，是否继续？",
                    "AttFileBaseCoreDataEdit_3", "wtc-wtp-formplugin", preDayStr);
                this.getView().showConfirm(msg, null, MessageBoxOptions.YesNo, ConfirmTypes.Default,
                        new ConfirmCallBackListener("savefile",
                                this), null, String.valueOf(this.getView().getModel().getValue("person_id")));
            }
            // The cached vo is passed through the operation option whether or not the dialog was
            // shown.
            option.setVariableValue("fileCoreDataVo", new WTCPageCache(this.getView()).get("fileCoreDataVo"));
        }
    }

    @Override
    public void propertyChanged(PropertyChangedArgs propertyChangedArgs) {
        // setIsManaged is applied for every changed property before the switch; only the first
        // entry of the change set is examined.
        IDataEntityProperty property = propertyChangedArgs.getProperty();
        String name = property.getName();
        AttFileHelper.setIsManaged(name, this.getModel());
        ChangeData changeData = propertyChangedArgs.getChangeSet()[0];
        DynamicObject fileDataEntity = this.getModel().getDataEntity();
        switch (name) {
            case "selectperson":
                // If the check on the change fails, no person handling is done.
                if (!CertService.checkEfftive(changeData, getView(), getModel())) {
                    break;
                }
                // A "selectperson" page-cache flag means this change came from reSetAttPersonId
                // writing the old person back. The flag is consumed, and no second confirm dialog
                // is raised, which stops the prompt from repeating.
                if (this.getView().getPageCache().get("selectperson") != null) {
                    this.getView().getPageCache().remove("selectperson");
                    break;
                }
                personChangeTips(changeData);
                break;
            // A manual depemp choice uses the three-argument overload, so isDepEmpChange and
            // validateDepemp are both true, and picking a non-first segment can trigger the
            // "changeToFirstEmp" prompt.
            case "depempf7":
                DynamicObject dynamicObject = fileDataEntity.getDynamicObject("depempf7");
                if (dynamicObject == null) {
                    break;
                }
                long depempId = dynamicObject.getLong("id");
                initFileDyAndUpdateView(fileDataEntity, depempId, true);
                break;
            case "startdate":
                Date startDate = fileDataEntity.getDate("startdate");
                Date bsedDate = fileDataEntity.getDate("bsed");
                // bsed is synced to startdate only when both are set and their millisecond values
                // differ, so equal dates cause no extra model write.
                if (startDate != null && bsedDate != null && startDate.getTime() != bsedDate.getTime()) {
                    this.getModel().setValue("bsed", startDate);
                }
                break;
            default:
                break;
        }
        // The "adminorg" page-cache entry is dropped after every property change, whichever field
        // changed.
        this.getView().getPageCache().remove("adminorg");
    }

    /**
     * Applies a newly chosen person. oldValue is the previous selectperson id, used to restore it
     * if filling fails. selectperson supplies the person id through "person_id" and the employee
     * id through its own "id".
     */
    private void personDataChange(DynamicObject fileDataEntity, long oldValue) {
        // 获取选择的人员
        DynamicObject selectPersonDy = fileDataEntity.getDynamicObject("selectperson");
        if (selectPersonDy == null) {
            return;
        }
        // 获取人员id和员工id
        long personId = selectPersonDy.getLong("person_id");
        long employeeId = selectPersonDy.getLong("id");
        //重新计算人员-任职缓存
        initPersonAndDepempIdMap(personId, employeeId);

        //人员切换时通过人员最新任职信息带出唯一对应的任职，从任职信息加载档案信息
        Long depempId = getCacheFileCoreDataVo().getPersonToDepempIdMap().get(personId);
        // 设置人员后带出工号
        String personNumber = fileDataEntity.getString("person.number");
        if (HRStringUtils.isEmpty(personNumber) && fileDataEntity.getDynamicObject("selectperson") != null) {
            personNumber = fileDataEntity.getDynamicObject("selectperson").getString("person.number");
        }
        // The card number is set only when "saveschedule" is true, a person number was found and
        // the page has a "card" control. The number comes from person.number first, else from the
        // selected person's record.
        boolean checkFlag = HRStringUtils.isNotEmpty(personNumber) && Boolean.TRUE
                .equals(this.getView().getModel().getValue("saveschedule"));
        if (checkFlag && this.getView().getControl("card") != null) {
            this.getModel().setValue("card", personNumber);
        }
        //按任职信息填充档案
        initFileDyAndUpdateView(fileDataEntity, depempId, oldValue, false, false);
    }

    /**
     * 弹出询问框 回调
     *
     * @param messageBoxClosedEvent 事件属性
     */
    @Override
    public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
        super.confirmCallBack(messageBoxClosedEvent);
        String callBackId = messageBoxClosedEvent.getCallBackId();
        MessageBoxResult messageResult = messageBoxClosedEvent.getResult();
        // The custom value carries the previous person id as a string, set in personChangeTips.
        // Yes applies the new person; any other answer writes the old person back and refreshes
        // the view.
        if ("selectperson".equals(callBackId)) {
            if (MessageBoxResult.Yes.equals(messageResult)) {
                personDataChange(this.getModel().getDataEntity(), Long.parseLong(messageBoxClosedEvent.getCustomVaule()));
            } else {
                //取消则重置人员属性
                reSetAttPersonId(Long.parseLong(messageBoxClosedEvent.getCustomVaule()));
                this.getView().updateView();
            }
        } else if ("savefile".equals(callBackId)) {
            // Only Yes re-runs save; otherwise the save cancelled in beforeDoOperation stays
            // cancelled.
            if (MessageBoxResult.Yes.equals(messageResult)) {
                this.getView().getFormShowParameter().setCustomParam("confirmresult", "confirmresult");
                this.getView().invokeOperation("save");
            }
        } else if ("changeToFirstEmp".equals(callBackId)) {
            DynamicObject fileDataEntity = this.getModel().getDataEntity();
            Long depempId;
            // This dialog is raised only when the cached depemp list has more than one entry, so
            // index 0, the earliest segment, exists. The stub depemp is written directly on the
            // data entity.
            if (MessageBoxResult.Yes.equals(messageResult)) {
                FileCoreDataVo fileCoreDataVo = (FileCoreDataVo) new WTCPageCache(this.getView()).get("fileCoreDataVo", FileCoreDataVo.class);
                depempId = (Long) ((Map) fileCoreDataVo.getDepempList().get(0)).get("depemp.id");

                HRBaseServiceHelper helper = new HRBaseServiceHelper("hrpi_depemp");
                DynamicObject dy = helper.generateEmptyDynamicObject();
                dy.set("id", depempId);
                fileDataEntity.set("depempf7", dy);
            } else {
                DynamicObject dynamicObject = fileDataEntity.getDynamicObject("depempf7");
                depempId = dynamicObject.getLong("id");
            }
            // validateDepemp is false here, so the segment prompt is not raised again for the same
            // choice.
            initFileDyAndUpdateView(fileDataEntity, depempId, false);
        }
    }

    /**
     * 变更提示 如果是切换人员，弹出确认框；首次选择人员则直接带出人员数据
     *
     * @param changeData 更改的属性
     */
    private void personChangeTips(ChangeData changeData) {
        // Clearing the person does nothing. Replacing an existing person asks first and passes the
        // old id. A first selection is applied at once with oldValue 0; 0 is not null, so a later
        // failure writes 0 back into selectperson.
        if (changeData.getNewValue() != null) {
            // 新建人员不进行清除
            if (changeData.getOldValue() != null) {
                String msg = ResManager.loadKDString("更改人员，会重新赋值“岗位”、“行政组织”、“所属管理范围”、“档案开始日期”及“挂靠行政组织”，是否继续?",
                        "AttFileBaseCoreDataEdit_1", "wtc-wtp-formplugin");
                DynamicObject oldDy = (DynamicObject) changeData.getOldValue();
                this.getView().showConfirm(msg, null, MessageBoxOptions.YesNo, ConfirmTypes.Default,
                        new ConfirmCallBackListener("selectperson", this), null, oldDy.getString("id"));
            } else {
                personDataChange(this.getModel().getDataEntity(), 0L);
            }
        }
    }

    /**
     * Overload for depemp changes: there is no previous person to restore, and the change counts
     * as a depemp change.
     */
    private void initFileDyAndUpdateView(DynamicObject fileDataEntity, Long depempId, boolean validateDepemp) {
        initFileDyAndUpdateView(fileDataEntity, depempId, null, true, validateDepemp);
    }

    /**
     * 根据选择的任职信息填充考勤档案
     *
     * @param fileDataEntity 档案模型
     * @param depempId       任职id
     * @param oldValue       历史人员
     * @param isDepEmpChange 是否任职变更
     * @param validateDepemp 是否需要校验分段数据
     */
    private void initFileDyAndUpdateView(DynamicObject fileDataEntity, Long depempId, Long oldValue,
                                         boolean isDepEmpChange, boolean validateDepemp) {
        // A null or 0 depemp id skips all filling; the else branch restores the old person if one
        // was given and shows a tip.
        if (depempId != null && 0 != depempId) {
            // 组装考勤档案的基础信息
            FileCoreDataVo cacheFileCoreDataVo = getCacheFileCoreDataVo();
            // The employee id comes from "selectperson" when the entity type has that property,
            // otherwise from "employee".
            long employeeId = this.getModel().getDataEntityType().getProperties().containsKey("selectperson")
                    ? WTCDynamicObjectUtils.getBaseDataId(fileDataEntity, "selectperson")
                    : WTCDynamicObjectUtils.getBaseDataId(fileDataEntity, "employee");

            // 校验分段数据，只有校验出错时才返回
            if (isDepEmpChange && validateDepemp && !validateEmpIsFirst(employeeId, depempId)) {
                return;
            }

            // 非任职变更时，检查当前人员是否已存在考勤档案，存在则直接用当前任职即可
            // 不存在，直接用第一段任职生成考勤档案
            if (!isDepEmpChange && !isAttFileAlreadyExists(employeeId)) {
                List<Map<String, Object>> depEmpList = cacheFileCoreDataVo.getDepempList();
                depempId = WTCCollectionIndexUtil.getEleFromList(depEmpList, 0)
                        .map(ele -> ele.get("depemp.id"))
                        .filter(tempDepEmpId -> tempDepEmpId instanceof Long)
                        .map(obj -> (Long) obj)
                        .orElse(depempId);
            }

            // No FileSaveDto for the depemp means nothing to fill: the old person is restored when
            // given, and the method stops before any view update or check.
            FileSaveDto fileSaveDto = cacheFileCoreDataVo.getDepempToFileCoreDataVo().get(depempId);
            if (fileSaveDto == null) {
                if (oldValue != null) {
                    reSetAttPersonId(oldValue);
                }
                LOGGER.info("initFileDyAndUpdateView getFileSaveDto is null");
                return;
            }
            AttFileCoreDataService.getInstance().initFileByFileSaveDto(fileSaveDto, fileDataEntity, this.getModel());

            String formId = this.getView().getFormShowParameter().getFormId();
            // The legal org is derived only on the "wtp_attfilebase" form.
            if(HRStringUtils.equals("wtp_attfilebase",formId)){
                setOrgByEmpPosOrgRel(fileSaveDto);

            }
            this.getView().updateView();

            // The check runs with operate-check turned off on the shared instance. Its messages,
            // minus "showNewConfirm", are shown as error notifications.
            AttFileCheckService checkInstance = AttFileCheckService.getInstance();
            checkInstance.setOperateCheck(Boolean.FALSE);
            Map<Integer, Set<String>> msgSetMap = checkInstance
                    .checkAddAttFile(cacheFileCoreDataVo.getDepempToFileCoreDataVo(),
                            Collections.singletonList(fileDataEntity), true);
            showFileErrMsg(msgSetMap);
        } else {
            //恢复旧人员
            if (oldValue != null) {
                reSetAttPersonId(oldValue);
            }
            this.getView().showTipNotification(ResManager.loadKDString(
                "组织人信息不完整，请重新选择人员或岗位。",
                "AttFileBaseCoreDataEdit_2", "wtc-wtp-formplugin"));
        }
    }

    /**
     * Sets "org" from the legal org resolved for the file's admin org. No result clears the field.
     * A result outside the user's permitted orgs leaves the field unchanged and names the org in a
     * tip.
     */
    private void setOrgByEmpPosOrgRel(FileSaveDto fileSaveDto){
        HRBaseServiceHelper helper = new HRBaseServiceHelper("bos_org");
        Long orgId = getOrgIdByEmpPosOrgRel(fileSaveDto.getAdminOrgId());


        if(orgId == null || orgId == 0L){
            //没得到所属法定组织，直接清空
            getModel().setValue("org",null);

        }else{
            // Permission is read for app "wtam" and form "wtp_attfilebase"; all-org permission or
            // membership of orgId in the permitted set allows filling.
            HasPermOrgResult allPermOrgs = WTCBizDataPermissionServiceImpl.getInstance().getAllPermOrgs("wtam", "wtp_attfilebase");

            //有所属法定工作组织的字段读权限，才填；
            if(allPermOrgs.hasAllOrgPerm() || allPermOrgs.getHasPermOrgs().contains(orgId)){


                DynamicObject bosOrgDy = helper.generateEmptyDynamicObject();
                bosOrgDy.set("id", orgId);
                getModel().setValue("org",bosOrgDy);

            }else {

                // Only the name is read, for the tip; if the org row is not found, no tip is
                // shown.
                DynamicObject dy = helper.queryOne("name",orgId);
                if(dy != null){
                    String tips = ResManager.loadKDString("系统自动获取到考勤管理组织“%s”，因无权限无法填入",
                                                           "AttFileBaseCoreDataEdit_5", "wtc-wtp-formplugin");
                    this.getView().showTipNotification(String.format(tips,dy.getString("name")));
                }

            }
        }
    }
    /**
     *
     * @param adminOrgId  被查询组织
     * @return  法定组织id
     */
    private Long getOrgIdByEmpPosOrgRel(Long adminOrgId){
        Set<Long> attMgrSet = Collections.singleton(PreDataBizType.PD_104010L);
        Map<Long, Set<Long>> newOrgIdBusinessTypeMap = Maps
            .newHashMapWithExpectedSize(1);
        //查询指定考勤组织，所对应的法定组织
        newOrgIdBusinessTypeMap.put(adminOrgId, attMgrSet);
        List<Map<String, Long>> newStrategyMap = CoordinationHelper.getInstance()
                .invokeHRMPIHRCSStrategyService(newOrgIdBusinessTypeMap, PreDataObjectType.PD_1010L);
        //有则取得；无则返回空；
        if (!WTCCollections.isEmpty(newStrategyMap) && newStrategyMap.size() <= 1) {
            Long orgId = newStrategyMap.get(0).get("hrBuId");
            if(orgId!= null && orgId != 0L){
                return orgId;
            }
        }
        return null;
    }

    /**
     * 检查自动初始化考勤档案时是否分段
     *
     * @param employeeId 当前员工Id
     * @param depempId   当前任职Id
     * @return
     */
    private boolean validateEmpIsFirst(long employeeId, Long depempId) {
        // 如果分段数据为空，不需要校验
        FileCoreDataVo fileCoreDataVo = (FileCoreDataVo) new WTCPageCache(this.getView()).get("fileCoreDataVo",FileCoreDataVo.class);
        List<Map<String, Object>> depempList = fileCoreDataVo.getDepempList();
        // With zero or one segment there is no earlier segment to warn about.
        if (depempList == null || depempList.size() <= 1) {
            return true;
        }

        //无论是否分段只有有正式档案即可直接通过
        if(isAttFileAlreadyExists(employeeId)){
            return true;
        }

        // 如果选择的不是第一段，需要给出提示
        Map<String, Object> firstDepempMap = depempList.get(0);
        // Choosing the first segment passes; a later segment with no FileSaveDto also passes
        // silently.
        if (!depempId.equals(firstDepempMap.get("depemp.id"))) {
            FileSaveDto fileSaveDto = fileCoreDataVo.getDepempToFileCoreDataVo().get(depempId);
            if (fileSaveDto == null) {
                return true;
            }
            // The cached dates were stored in the user's display format and are parsed here as
            // "yyyy-MM-dd". On a ParseException it is logged, and any string not yet reformatted
            // is shown as stored.
            String startDate = String.valueOf(firstDepempMap.get("startdate"));
            String endDate = fileCoreDataVo.getDepempList().stream()
                    .filter(map -> depempId.equals(map.get("depemp.id")))
                    .map(map -> String.valueOf(map.get("startdate")))
                    .findFirst().orElse("");
            try {
                startDate = WTCInteDateUtil.formatDateBySysTzAndUserFmt(WTCDateUtils.parseDate(startDate,"yyyy-MM-dd"));
                // The end of the warned period is the day before the chosen segment starts; for a
                // chosen start on day N, the prompt runs from the first segment's start to day
                // N-1.
                endDate   = WTCInteDateUtil.formatDateBySysTzAndUserFmt(WTCDateUtils.getBeforeDate(WTCDateUtils.parseDate(endDate,"yyyy-MM-dd")));
            } catch (ParseException exception) {
                LOGGER.info("parseDate error :{}", exception);
            }
            String kdString = ResManager.loadKDString(
                 "%1$s的入职日期为%2$s，执行本次新增后，将无法再基于%3$s至%4$s开展考勤业务，"
                 + "建议切换至第1段任职经历的岗位信息（即档案开始日期等于入职日期），是否切换?",
                 "AttFileBaseCoreDataEdit_4", "wtc-wtp-formplugin");
            // %2$s and %3$s both get the first segment's start date: once as the hire date and
            // once as the start of the lost period.
            String tips = String.format(kdString, fileSaveDto.getPersonName(),
                startDate, startDate, endDate);
            this.getView().showConfirm(tips, MessageBoxOptions.OKCancel,
                new ConfirmCallBackListener("changeToFirstEmp", this));
            // Returning false stops initFileDyAndUpdateView; the dialog callback continues the
            // work.
            return false;
        }

        return true;
    }

    /**
     * 根据员工id查询考勤档案是否存在
     *
     * @param employeeId 员工id
     * @return 是否已存在考勤档案
     */
    private boolean isAttFileAlreadyExists(long employeeId) {
        // Only the "id" property is requested, and the filter holds the single employee id; any
        // returned row counts as an existing file.
        AttFileQueryParam attFileQueryParam = new AttFileQueryParam(false);
        attFileQueryParam.setProperties("id");
        Set<Long> set = new HashSet<>();
        set.add(employeeId);
        attFileQueryParam.setEmpPersonSetIds(set);
        DynamicObject fileDy = AttFileQueryServiceImpl.getInstance().queryOneAttFiles(attFileQueryParam);
        return fileDy != null;
    }

    /**
     * A null map shows nothing. "showNewConfirm" is removed because it is handled as a save-time
     * confirm, not an error. Each remaining distinct message becomes its own notification.
     */
    private void showFileErrMsg(Map<Integer, Set<String>> msgSetMap) {
        if (msgSetMap != null) {
            Set<String> collectMsg = msgSetMap.values().stream().flatMap(Collection::stream)
                    .collect(Collectors.toSet());
            collectMsg.remove("showNewConfirm");
            for (String errMsg : collectMsg) {
                this.getView().showErrorNotification(errMsg);
            }
        }
    }

    /**
     * 取消时重置人员字段
     *
     * @param oldValue 历史数据
     */
    private void reSetAttPersonId(Long oldValue) {
        // The flag must be stored before setValue: the propertyChanged fired by that write finds
        // it and skips the change prompt instead of asking again.
        this.getView().getPageCache().put("selectperson", "selectperson");
        this.getView().getModel().setValue("selectperson", oldValue);
    }

    /**
     * 描述：F7选择前添加过滤条件。
     *
     * @param beforeF7SelectEvent 弹窗前事件
     */
    @Override
    public void beforeF7Select(BeforeF7SelectEvent beforeF7SelectEvent) {
        String name = beforeF7SelectEvent.getProperty().getName();
        // A click on "position" is redirected: its own picker is cancelled, a person is required,
        // and the depempf7 picker is opened in its place.
        if (HRStringUtils.equals("position", name) && "click".equals(beforeF7SelectEvent.getSourceMethod())
                && !beforeF7SelectEvent.isCancel()) {
            beforeF7SelectEvent.setCancel(true);
            DynamicObject selectPersonDy = this.getModel().getDataEntity().getDynamicObject("person");
            if (selectPersonDy == null) {
                this.getView().showTipNotification(ResManager.loadKDString("请先选择考勤人员。", "AttFileBaseCoreDataEdit_0", "wtc-wtp-formplugin"));
                return;
            }
            // BasedataEdit再次点击
            BasedataEdit depempF7BaseDataEdit = getView().getControl("depempf7");
            depempF7BaseDataEdit.addBeforeF7SelectListener(this);
            depempF7BaseDataEdit.click();

        }

        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        String formId = formShowParameter.getFormId();
        String appId = formShowParameter.getAppId();
        // The depemp picker is limited to the current person, to the employee when one is set, to
        // the admin-org classification, and to the user's data rule for the depemp field on this
        // form.
        if (HRStringUtils.equals("depempf7", name) && "click".equals(beforeF7SelectEvent.getSourceMethod())) {
            DynamicObject dataEntity = this.getView().getModel().getDataEntity();
            long personId = dataEntity.getLong("person.id");
            // 考勤人员为空时，不需要添加过滤条件
            if(personId == 0L){
                return;
            }
            QFilter personEqual = new QFilter("person", "=", personId);
            if (dataEntity.getLong("employee.id") != 0L) {
                QFilter employeeEqual = new QFilter("employee", "=", dataEntity.getLong("employee.id"));
                personEqual.and(employeeEqual);
            }

            QFilter otclassifyEqual = new QFilter("otclassify", "=", PreDataOtClassify.OTCLASSIFY_ADMINORG);
            personEqual.and(otclassifyEqual);
            QFilter dataRuleForBdProp = HRAuthService.getInstance().getDataRuleForBdProp(RequestContext.get().getCurrUserId(), appId, formId, "depemp", "47150e89000000ac",null);
            personEqual.and(dataRuleForBdProp);
            beforeF7SelectEvent.addCustomQFilter(personEqual);
        }

        // 数据权限过滤
        if (!WtbsBusinessUtils.isSuperUser()) {
            QFilter dataRuleForBdProp = HRCSMServiceImpl.getInstance().getDataRuleForBdProp(RequestContext.get().getCurrUserId(), appId, "wtp_attfilebase", name, "47150e89000000ac",null);
            if (dataRuleForBdProp != null) {
                beforeF7SelectEvent.addCustomQFilter(dataRuleForBdProp);
                // For "affiliateadminorg", the authorized orgs with sub-orgs are also saved as
                // JSON in the picker page's own cache, keyed by its page id, so that page can read
                // them.
                if ("affiliateadminorg".equals(name)) {
                    AuthorizedOrgResultWithSub authorizedAdminOrgsWithSub = HRCSMServiceImpl.getInstance()
                        .getAuthorizedAdminOrgsWithSub(RequestContext.get().getCurrUserId(), appId, "wtp_attfilebase", "47150e89000000ac", name);
                    PageCache pageCache = new PageCache(beforeF7SelectEvent.getFormShowParameter().getPageId());
                    // 存数据包
                    pageCache.put("perm_org_result_withsub", SerializationUtils.toJsonString(authorizedAdminOrgsWithSub));
                }
            }
        }
    }

    /**
     * 查询人员所有的任职信息
     * 人员属性切换式 使用查询
     *
     * @param personId   人员id
     * @param employeeId 员工id
     */
    private void initPersonAndDepempIdMap(long personId, long employeeId) {
        // 查询人员-任职信息
        List<DynamicObject> dynamicObjects = HRPIMServiceImpl.getInstance().listIntersectBusinessInfo("hrpi_empposorgrel", "id,person,depemp,startdate,enddate,isprimary",
                WTCHisServiceHelper.getMinEndDate(), WTCHisServiceHelper.getMaxEndDate(), Collections.singletonList(personId), Collections.singletonList(employeeId), null);

        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        String formId = formShowParameter.getFormId();
        String appId = formShowParameter.getAppId();
        // "id != 0" is a base filter that the optional data rule and the person condition are
        // added to.
        QFilter depempQFilter = new QFilter("id","!=",0L);
        QFilter dataRuleForBdProp = HRAuthService.getInstance().getDataRuleForBdProp(RequestContext.get().getCurrUserId(), appId, formId, "depemp", "47150e89000000ac",null);
        if(dataRuleForBdProp != null){
            depempQFilter.and(dataRuleForBdProp);
        }

        depempQFilter.and(new QFilter("person.id","=",personId));
        // Only the boid of each depemp the user may see is read. Relations are later kept only
        // when their depemp.id is among these boids and isprimary is true, then sorted by start
        // date ascending.
        DynamicObject[] depempDyArr = HRPIMServiceImpl.getInstance()
            .listFieldsFilterInfo("boid",depempQFilter,"hrpi_depemp");
        // From the sorted list, depemp to relation id keeps the first relation for a repeated
        // depemp. Person to depemp keeps the last, which is the latest-starting depemp; every row
        // has the same person, so that map has at most one entry.
        Set<Long> depempBoIdSet = Arrays.stream(depempDyArr).map(item -> item.getLong("boid")).collect(Collectors.toSet());

        // 过滤isprimary为"是"的，按任职开始日期正序排序
        List<DynamicObject> sortList = dynamicObjects.stream()
            .filter(dy -> dy.getBoolean("isprimary") && depempBoIdSet.contains(dy.getLong("depemp.id"))
        ).sorted(Comparator.comparing(d -> d.getDate("startdate")))
            .collect(Collectors.toList());

        // 组装数据
        FileCoreDataVo fileCoreDataVo = new FileCoreDataVo();

        // 承载任职和hrpi_empposorgrel的id映射到缓存
        fileCoreDataVo.setDepempToEmpPosOrgRelIdMap(sortList.stream().collect(
                Collectors.toMap(d -> d.getLong("depemp.id"), d -> d.getLong("id"), (a, b) -> a)));
        // 承载person到depemp的映射
        fileCoreDataVo.setPersonToDepempIdMap(sortList.stream().collect(
                Collectors.toMap(d -> d.getLong("person.id"), d -> d.getLong("depemp.id"), (a, b) -> b)));
        // 任职分段信息: depempId, startDate, endDate
        List<Map<String, Object>> depempList = sortList.stream().map(dy -> {
            // Each segment entry stores the depemp id and its dates formatted in the user's
            // display format, in start-date order, so index 0 is the earliest segment.
            Map<String, Object> firstDepempMap = Maps.newHashMapWithExpectedSize(16);
            firstDepempMap.put("depemp.id", dy.getLong("depemp.id"));
            firstDepempMap.put("startdate", WTCInteDateUtil.formatDateBySysTzAndUserFmt(dy.getDate("startdate")));
            firstDepempMap.put("enddate", WTCInteDateUtil.formatDateBySysTzAndUserFmt(dy.getDate("enddate")));
            return firstDepempMap;
        }).collect(Collectors.toList());
        fileCoreDataVo.setDepempList(depempList);
        // 分段数据
        setDepempToFileCoreDataVo(fileCoreDataVo);
        WTCPageCache wtcPageCache = new WTCPageCache(this.getView());
        // Replaces any earlier cache entry. The save option, validateEmpIsFirst, confirmCallBack
        // and getCacheFileCoreDataVo read it back later.
        wtcPageCache.put("fileCoreDataVo",fileCoreDataVo);
    }

    /**
     * 按任职经历id获取档案数据，映射任职到档案数据
     *
     * @param fileCoreDataVo fileCoreDataVo
     */
    private void setDepempToFileCoreDataVo(FileCoreDataVo fileCoreDataVo) {
        // 任职经历的id
        List<Long> empPosOrgRelIdList = new ArrayList<>(fileCoreDataVo.getDepempToEmpPosOrgRelIdMap().values());
        // The relation ids collected from the map are turned into FileSaveDto objects in one call.
        // The resulting map is later looked up by depemp id.
        Map<Long, FileSaveDto> fileSaveDtoHashMap = AttFileCoreDataService.getInstance()
                .getFileSaveDtoMapByEmpIds(empPosOrgRelIdList);
        fileCoreDataVo.setDepempToFileCoreDataVo(fileSaveDtoHashMap);


    }

    /**
     * Never returns null; when nothing is cached yet, for example before any person is chosen, a
     * new empty FileCoreDataVo is returned.
     */
    FileCoreDataVo getCacheFileCoreDataVo(){
        WTCPageCache wtcPageCache = new WTCPageCache(this.getView());
        FileCoreDataVo fileCoreDataVo = (FileCoreDataVo) wtcPageCache.get("fileCoreDataVo",FileCoreDataVo.class);
        if (fileCoreDataVo == null) {
            return new FileCoreDataVo();
        }
        return fileCoreDataVo;
    }
}
