/*
 * Drives a dialog that either moves an attendance file to another management organization or, when
 * a file version id is passed in, revises the position (department-employee relation) for that
 * version. beforeBindData fills person, employee and the date range from the chosen version and
 * caches the file and version ids. A click on position is redirected to the depempf7 picker, and
 * the chosen row is turned into a FileSaveDto kept as JSON in the page cache. On OK, permissions
 * are checked and the file id and cached data are handed to the operation as variables. After
 * success the file header is reopened in an ancestor view and the dialog closes.
 */
package kd.wtc.wtp.formplugin.web.attfile;

import java.util.Collections;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.control.Button;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.AfterF7SelectEvent;
import kd.bos.form.field.events.AfterF7SelectListener;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.FormOperate;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;
import kd.wtc.wtbs.business.auth.HRAuthService;
import kd.wtc.wtbs.business.history.service.WTCHisServiceHelper;
import kd.wtc.wtbs.business.util.WTCOrgUtils;
import kd.wtc.wtbs.business.web.file.AttFileQueryServiceImpl;
import kd.wtc.wtbs.business.web.mservice.HRPIMServiceImpl;
import kd.wtc.wtbs.common.predata.hbss.PreDataOtClassify;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCInteDateUtil;
import kd.wtc.wtbs.common.util.third.collect.Sets;
import kd.wtc.wtp.business.attfile.AttFileCoreDataService;
import kd.wtc.wtp.business.attfile.AttFileServiceImpl;
import kd.wtc.wtp.common.kdstring.AttFileKDString;
import kd.wtc.wtp.common.model.file.FileSaveDto;

public class AttFileBaseAdjustPlugin extends HRDynamicFormBasePlugin implements BeforeF7SelectListener, AfterF7SelectListener {
    private static final Log LOG = LogFactory.getLog(AttFileBaseAdjustPlugin.class);
    private static final String FLAG_ORG = "org";
    /**
     * Serves both as the OK button's control key and as the operation key matched in
     * beforeDoOperation and afterDoOperation.
     */
    public static final String BTN_OK = "btnok";

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // The org and depempf7 controls are fetched without a null check, so the form must contain
        // them; position is optional and is checked first.
        BasedataEdit fieldEdit = this.getView().getControl(FLAG_ORG);
        fieldEdit.addBeforeF7SelectListener(this);
        Button button = this.getView().getControl(BTN_OK);
        button.addClickListener(this);
        BasedataEdit positionBaseDataEdit = this.getView().getControl("position");
        if (!HRObjectUtils.isEmpty(positionBaseDataEdit)) {
            positionBaseDataEdit.addBeforeF7SelectListener(this);
        }

        // depempf7 only gets an after-select listener here; its before-select listener is added
        // when a position click is redirected to it.
        BasedataEdit depEmpBaseDataEdit = this.getView().getControl("depempf7");
        depEmpBaseDataEdit.addAfterF7SelectListener(this);

    }

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        Map<String, Object> customParams = getView().getFormShowParameter().getCustomParams();
        // With no custom params, both the org and the position groups keep their designed
        // visibility.
        if (customParams != null) {
            // 根据选择的考勤档案版本id回填人员信息
            Object selectAttFileVersionId = customParams.get("selectattfileversionid");
            if (selectAttFileVersionId != null) {
                // Queries by version id: boid is the file's business id and id is the version id,
                // and both are used later in afterF7Select.
                DynamicObject fileDy = AttFileQueryServiceImpl.getInstance().queryOneAttFile("org, person, employee, bsed, bsled, id, boid", selectAttFileVersionId);
                if (fileDy != null) {
                    getModel().setValue("person", fileDy.get("person"));
                    getModel().setValue("employee", fileDy.get("employee"));
                    getModel().setValue("startdate", fileDy.getDate("bsed"));
                    getModel().setValue("enddate", fileDy.getDate("bsled"));
                    // 缓存档案id及版本id，选择岗位后回写
                    this.getPageCache().put("attfileid", String.valueOf(fileDy.getLong("boid")));
                    this.getPageCache().put("attfilevid", String.valueOf(fileDy.getLong("id")));
                }
            }

            // 未选择档案版本时修订管理组织，否则修订岗位
            boolean isReviseOrg = selectAttFileVersionId == null;
            getView().setVisible(isReviseOrg, FLAG_ORG, "orgtipsflex");
            getView().setVisible(!isReviseOrg, "position", "adminorgtipsflex");
        }
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent evt) {
        // cache_boid is the attendance file id passed by the opener; it is used to find the org
        // the file currently belongs to.
        Long boId = (Long) this.getView().getFormShowParameter().getCustomParam("cache_boid");
        String name = evt.getProperty().getName();
        // 排除档案当前所属组织，仅保留有权限的组织
        if (FLAG_ORG.equals(name)) {
            Set<Long> filterIdSet = Sets.newHashSetWithExpectedSize(16);
            AttFileQueryServiceImpl instance = AttFileQueryServiceImpl.getInstance();
            DynamicObject dy = instance.queryOneAttFile("org.id", boId);
            if (null != dy) {
                Long orgId = (Long) dy.getLong("org.id");
                filterIdSet.add(orgId);
            }
            List<Long> allPermOrgs = WTCOrgUtils.getAllPermOrgs("wtp_attfilebase", "wtam");
            // When the file cannot be found, no filter is added at all, so neither the current-org
            // exclusion nor the permission restriction applies.
            if (!CollectionUtils.isEmpty(filterIdSet)) {
                QFilter filter = new QFilter("id", "not in", filterIdSet);
                filter.and(new QFilter("id", "in", allPermOrgs));
                evt.addCustomQFilter(filter);
            }
        } else if (HRStringUtils.equals("position", name) && "click".equals(evt.getSourceMethod()) && !evt.isCancel()) {
            evt.setCancel(true);
            BasedataEdit depempF7BaseDataEdit = this.getView().getControl("depempf7");
            // The listener is added before click() so that the depempf7 picker's before-select
            // event reaches the branch below.
            depempF7BaseDataEdit.addBeforeF7SelectListener(this);
            depempF7BaseDataEdit.click();
        } else if (HRStringUtils.equals("depempf7", name) && "click".equals(evt.getSourceMethod())) {
            DynamicObject dataEntity = this.getView().getModel().getDataEntity();
            long personId = dataEntity.getLong("person.id");
            // Without a person on the model no filter is added, so the picker lists relations
            // unrestricted by person.
            if (personId == 0L) {
                return;
            }
            QFilter personEqual = new QFilter("person", "=", personId);
            // An unset employee (id 0) narrows by person only.
            if (dataEntity.getLong("employee.id") != 0L) {
                QFilter employeeEqual = new QFilter("employee", "=", dataEntity.getLong("employee.id"));
                personEqual.and(employeeEqual);
            }
            // Only administrative-organization relations qualify, further limited by the current
            // user's data rule for the depemp property of wtp_attfilebase.
            personEqual.and(new QFilter("otclassify", "=", PreDataOtClassify.OTCLASSIFY_ADMINORG));
            // 数据权限过滤
            QFilter dataRuleForBdProp = HRAuthService.getInstance().getDataRuleForBdProp(
                RequestContext.get().getCurrUserId(), "wtam", "wtp_attfilebase", "depemp",
                "47150e89000000ac", null);
            personEqual.and(dataRuleForBdProp);

            // 任职关系需覆盖开始日期至结束日期
            QFilter dateQFilter = new QFilter("hrpi_empposorgrel.startdate", "<=", getModel().getDataEntity().getDate("startdate"));
            dateQFilter.and(new QFilter("hrpi_empposorgrel.enddate", ">=", getModel().getDataEntity().getDate("enddate")));
            personEqual.and(dateQFilter);
            evt.addCustomQFilter(personEqual);
        }
    }

    @Override
    public void afterF7Select(AfterF7SelectEvent afterF7SelectEvent) {
        long personId = this.getModel().getDataEntity().getLong("person.id");
        long employeeId = this.getModel().getDataEntity().getLong("employee.id");
        ListSelectedRow listSelectedRow = afterF7SelectEvent.getListSelectedRow();
        Object depEmpId = listSelectedRow.getPrimaryKeyValue();
        // Loads every relation of this person and employee over the widest history range, then
        // keeps the primary ones whose depemp matches the selected row's primary key.
        List<DynamicObject> allEmpPosOrgRelDys = HRPIMServiceImpl.getInstance().listIntersectBusinessInfo("hrpi_empposorgrel", "id,person,depemp,startdate,enddate,isprimary", WTCHisServiceHelper.getMinEndDate(), WTCHisServiceHelper.getMaxEndDate(), Collections.singletonList(personId), Collections.singletonList(employeeId), null);
        List<DynamicObject> primaryEmpPosOrgRelDys = allEmpPosOrgRelDys.stream().filter(dy -> dy.getBoolean("isprimary") && (Long) depEmpId == dy.getLong("depemp.id")).collect(Collectors.toList());
        if (WTCCollections.isNotEmpty(primaryEmpPosOrgRelDys)) {
            // Only the first matching relation's primary key is used to build the save data; the
            // result is then looked up by the selected depemp id, and nothing happens if that key
            // is absent.
            Map<Long, FileSaveDto> dtoMap = AttFileCoreDataService.getInstance().getFileSaveDtoMapByEmpIds(Collections.singletonList((Long) primaryEmpPosOrgRelDys.get(0).getPkValue()));
            if (WTCCollections.isNotEmpty(dtoMap)) {
                FileSaveDto fileSaveDto = dtoMap.get(depEmpId);
                if (fileSaveDto != null) {
                    Map<String, String> map = this.getPageCache().getAll();
                    // Relies on attfilevid and attfileid cached in beforeBindData, so the DTO
                    // targets the chosen file version.
                    fileSaveDto.setId(Long.valueOf(map.get("attfilevid")));
                    fileSaveDto.setBoId(Long.valueOf(map.get("attfileid")));
                    IPageCache pageCache = this.getPageCache();
                    // The serialized DTO is read back in checkAdminOrgBsedBeforeFileVersionBsed
                    // and forwarded to the operation.
                    pageCache.put("fileCoreDataVo", SerializationUtils.toJsonString(fileSaveDto));
                    this.getModel().setValue("position", fileSaveDto.getPositionId());
                }
            }
        }

    }


    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate formOperate = (FormOperate) args.getSource();
        String key = formOperate.getOperateKey();
        // 确认操作前校验权限
        if (BTN_OK.equals(key) && !checkAuth()) {
            args.setCancel(true);
            return;
        }

        // 获取考勤的档案ID
        Long boId = (Long) this.getView().getFormShowParameter().getCustomParam("cache_boid");
        // The file id is stored as both key and value among the operation variables, and again as
        // op_org_variables.
        Map<String, String> map = new HashMap(16);
        map.put(String.valueOf(boId), String.valueOf(boId));
        formOperate.getOption().getVariables().putAll(map);
        formOperate.getOption().setVariableValue("op_org_variables", String.valueOf(boId));
        // 选择了档案版本时校验任职日期范围
        Object customParam = this.getView().getFormShowParameter().getCustomParam("selectattfileversionid");
        // Only the position revision mode validates dates; organization revision goes straight
        // through.
        if (customParam != null) {
            checkAdminOrgBsedBeforeFileVersionBsed(args, formOperate);
        }


    }

    /**
     * Confirms a position is chosen, then checks that the cached relation period covers the
     * selected version: the relation must start no later than the version's bsed and end no
     * earlier than its bsled. Either failure shows a tip with the limiting date and cancels. For
     * example, if the relation starts one day after bsed, the start check cancels and shows bsed.
     */
    private void checkAdminOrgBsedBeforeFileVersionBsed(BeforeDoOperationEventArgs args, FormOperate formOperate) {
        if (this.getModel().getDataEntity().get("position") == null) {
            this.getView().showErrorNotification(AttFileKDString.getPositionEmptyTips());
            args.setCancel(true);
            return;
        }
        Object selectAttFileVersionId = this.getView().getFormShowParameter().getCustomParam("selectattfileversionid");
        if (selectAttFileVersionId != null) {
            // Marks the operation as a position revision and forwards the version id.
            formOperate.getOption().setVariableValue("isReviseOrg", "false");
            formOperate.getOption().setVariableValue("selectattfileversionid", String.valueOf(selectAttFileVersionId));
            DynamicObject existsFileDy = AttFileQueryServiceImpl.getInstance().queryOneAttFile("bsed, bsled", selectAttFileVersionId);
            if (existsFileDy != null) {
                Date bsed = existsFileDy.getDate("bsed");
                String fileCoreDataVoStr = this.getPageCache().get("fileCoreDataVo");
                // If no position was picked through the F7 in this dialog, nothing is cached and
                // the date checks are skipped.
                if (HRStringUtils.isNotEmpty(fileCoreDataVoStr)) {
                    FileSaveDto fileSaveDto = SerializationUtils.fromJsonString(fileCoreDataVoStr, FileSaveDto.class);
                    Date adminOrgBsed = fileSaveDto.getEmpStartDate();
                    // A null date on either side skips the comparison instead of cancelling.
                    if (bsed != null && adminOrgBsed != null && adminOrgBsed.compareTo(bsed) > 0) {
                        this.getView().showTipNotification(AttFileKDString.getAdminOrgReviseStartDateTips(WTCInteDateUtil.formatDateBySysTzAndUserFmt(bsed)));
                        args.setCancel(true);
                        return;
                    }
                    Date bsled = existsFileDy.getDate("bsled");
                    Date empEndDate = fileSaveDto.getEmpEndDate();
                    if (bsled != null && empEndDate != null && empEndDate.compareTo(bsled) < 0) {
                        this.getView().showTipNotification(AttFileKDString.getAdminOrgReviseEndDateDateTips(WTCInteDateUtil.formatDateBySysTzAndUserFmt(bsled)));
                        args.setCancel(true);
                        return;
                    }
                }
            }
            // Reached only when both date checks passed or were skipped.
            formOperate.getOption().setVariableValue("fileCoreDataVo", this.getPageCache().get("fileCoreDataVo"));
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        String operateKey = afterDoOperationEventArgs.getOperateKey();
        switch (operateKey) {
            case BTN_OK:
                // Only a successful OK triggers the refresh; a failure leaves the dialog open.
                if (afterDoOperationEventArgs.getOperationResult().isSuccess()) {
                    AttFileServiceImpl attFileService = AttFileServiceImpl.getInstance();
                    // 获取档案id参数
                    Long attFileIdLong = (Long) this.getView().getFormShowParameter().getCustomParam("cache_boid");
                    HRBaseServiceHelper fileService = new HRBaseServiceHelper("wtp_attfilebase");
                    // Reads the file's current employee-position-org relation id so that its
                    // header can be reopened.
                    DynamicObject file = fileService.queryOriginalOne("empposorgrel.id", attFileIdLong);
                    // The target view sits three levels up from this dialog. sendFormAction pushes
                    // the header update to it before this dialog's parent is refreshed and the
                    // dialog closes.
                    IFormView view = ((IFormView) this.getView().getParentView()).getParentView().getParentView();
                    if (null != file) {
                        attFileService.openFileHeader(view, file.getLong("empposorgrel.id"), attFileIdLong, "personheader");
                    }
                    this.getView().sendFormAction(view);
                    this.getView().getParentView().updateView();
                    this.getView().close();
                }
                break;
        }
    }

    private boolean checkAuth() {
        // cache_type selects the check: revisefile checks a permission item on wtp_attfilebase and
        // adjust checks one on wtp_attfilebaseadjust, both for the current user within this form's
        // app.
        String cacheType = (String) this.getView().getFormShowParameter().getCustomParam("cache_type");
        String appId = this.getView().getFormShowParameter().getAppId();
        switch (cacheType) {
            // 修订
            case "revisefile":
                boolean hasPerm1 = PermissionServiceHelper.checkPermission(RequestContext.get().getCurrUserId(), appId, "wtp_attfilebase", "0NXNH9TN69JH");
                LOG.info("修订是否有权限:{}",hasPerm1);
                if (!hasPerm1) {
                    this.getView().showErrorNotification(ResManager.loadKDString("无“考勤档案”的“修订”权限，请联系管理员。", "AttFileBaseAdjustPlugin_7", "wtc-wtp-formplugin"));
                    return false;
                }

                return true;
            // 调整
            case "adjust":
                boolean hasPerm2 = PermissionServiceHelper.checkPermission(RequestContext.get().getCurrUserId(), appId, "wtp_attfilebaseadjust", "0A3J+YT5CUD4");
                LOG.info("调整是否有权限:{}",hasPerm2);

                if (!hasPerm2) {
                    this.getView().showErrorNotification(ResManager.loadKDString("无“考勤档案”的“调整”权限，请联系管理员。", "AttFileBaseAdjustPlugin_8", "wtc-wtp-formplugin"));
                    return false;
                }
                return true;
            // Any other type is denied without showing a message.
            default:
                return false;
        }
    }

}
