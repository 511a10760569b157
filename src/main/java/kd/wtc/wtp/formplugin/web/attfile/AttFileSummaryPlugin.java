/*
 * Builds the summary card of a person's attendance file before the form binds its data.
 * beforeBindData reads the job-record id and attendance-file id from the "customvariables" custom
 * parameter, then fills the card in order: job record, management scope, person details, work
 * years, and finally the attendance file with its superior and department-head block. Values go
 * into model fields or label texts, and controls with nothing to show are hidden. showDepEmpJob,
 * showPerson and showAttFile share one list of control keys to hide, and showAttFile hides them at
 * its end, so it must run last. setSuper and setDepCharge cache their full lists as JSON in the
 * page cache, and beforeClick reads that cache when labelap4 is clicked to open a modal list.
 */
package kd.wtc.wtp.formplugin.web.attfile;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.EventObject;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicInteger;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.control.Label;
import kd.bos.form.control.events.BeforeClickEvent;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.form.control.ImageAp;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.url.UrlService;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRImageUrlUtil;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;
import kd.wtc.wtbs.business.util.WTCDynamicObjectUtils;
import kd.wtc.wtbs.business.util.WTCPermUtils;
import kd.wtc.wtbs.business.web.file.AttFileQueryServiceImpl;
import kd.wtc.wtbs.business.web.mservice.HRPIMServiceImpl;
import kd.wtc.wtbs.common.enums.file.AttStatusEnum;
import kd.wtc.wtbs.common.model.attfile.AttFileQueryParam;
import kd.wtc.wtbs.common.util.WTCStringUtils;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtbs.common.util.third.collect.Sets;
import kd.wtc.wtbs.common.util.third.time.StopWatch;
import kd.wtc.wtbs.common.util.third.util.StringUtils;
import kd.wtc.wtp.business.attfile.AttFileHelper;

/**
 * 考勤人员档案-基本信息
 */
public class AttFileSummaryPlugin extends HRDynamicFormBasePlugin {
    private static final Log logger = LogFactory.getLog(AttFileSummaryPlugin.class);
    // 最多展示几个主管和直接上级
    private static final int MESSAGEAP_MAX_NUM = 1;
    /**
     * Keys of the JSON object cached for each leader group: the group's caption and its list of
     * person entries.
     */
    private static final String TITLE_INFO = "titleInfo";
    private static final String DETAIL_INFO = "detailInfo";
    /**
     * Page-cache keys for the cached superior and department-head JSON. setSuper and setDepCharge
     * write them, and beforeClick reads them.
     */
    private static final String SHOW_SUPER_INFO = "showSuperInfo";
    private static final String SHOW_DEP_INFO = "showdepInfo";
    /**
     * This one key names three things: the picture entry in person maps, the image control on the
     * form, and the picture field in cached JSON entries.
     */
    private static final String HEAD_SCUL_PTURE = "headsculpture";
    private static final String NAME_TEXT = "name";

    /**
     * Runs before binding, so every value and visibility set here is in place when the form first
     * renders.
     */
    @Override
    public void beforeBindData(EventObject eventObject) {
        super.beforeBindData(eventObject);
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        // The custom parameter map is cast and read directly, so the form must be opened with
        // "customvariables" set.
        Map<String, Object> map = (Map) formShowParameter.getCustomParam("customvariables");
        Object depEmpJobId = map.get("empposorgrel");
        // A null or zero job-record id hides the whole leader block (messageap) and returns early,
        // so no other field is loaded or hidden.
        if (!isHaveRelationEmpJobId(depEmpJobId)) {
            this.getView().setVisible(Boolean.FALSE, new String[]{"messageap"});
            return;
        }
        // Collects the keys of controls whose values are empty. They are hidden in one call at the
        // end of showAttFile.
        List<String> emptyFile = new ArrayList<>(16);
        // 获取任职经历
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("wtp_depempjob");
        DynamicObject depempjobDy = serviceHelper.loadSingle(depEmpJobId);
        // The person id is taken from the job record's "person" base-data field and is reused by
        // showPerson and showWorkYears.
        long personId = WTCDynamicObjectUtils.getBaseDataId(depempjobDy, "person");
        showDepEmpJob(emptyFile, depempjobDy);
        showManageScope(depempjobDy);
        showPerson(emptyFile, depEmpJobId, personId);
        showWorkYears(personId);
        // showAttFile must stay last: it is the step that hides every control collected in
        // emptyFile by the earlier calls.
        showAttFile(emptyFile, map.get("attfileid"));
    }

    /**
     * Loads one attendance file by id with the listed properties and fills the person number,
     * name, organisation fields, attendance status and leader block, then hides the collected
     * empty controls.
     */
    private void showAttFile(List<String> emptyFile, Object attFileId) {
        StopWatch stopWatch = StopWatch.createStarted();
        // Joins the property groups into one comma-separated select list. The "," elements are the
        // separators between groups.
        String properties = WTCStringUtils.joinStr(new String[]{"personnum", ",", AttFileQueryParam.baseProperties,
                ",", "cmpemp,cmpemp.id,cmpemp.startdate,cmpemp.enddate,cmpemp.sysenddate,cmpemp.managingscope,employee,employee.id,employee.empnumber,employee.startdate,employee.enddate,employee.sysenddate,depemp,depemp.id,depemp.number,depemp.bsed,depemp.startdate,depemp.enddate",
                ",",
                "empposorgrel,empposorgrel.id,empposorgrel.startdate,empposorgrel.sysenddate,empposorgrel.isprimary,empposorgrel.company.id,empposorgrel.company.number,empposorgrel.company.name,empposorgrel.adminorg.id,empposorgrel.adminorg.number,empposorgrel.adminorg.name,empposorgrel.position.id,empposorgrel.position.number,empposorgrel.position.name,empposorgrel.job.id,empposorgrel.job.number,empposorgrel.job.name,empposorgrel.posstatus.id,empposorgrel.posstatus.number,empposorgrel.posstatus.name,empposorgrel.postype.id,empposorgrel.postype.number,empposorgrel.postype.name,empposorgrel.workplace,empposorgrel.workplace.id,empposorgrel.workplace.number,empposorgrel.workplace.name,empposorgrel.contractworkplace.id,empposorgrel.contractworkplace.number,empposorgrel.contractworkplace.name",
                ",",
                "org,org.id,org.name,org.number,affiliateadminorg,affiliateadminorg.id,affiliateadminorg.number,affiliateadminorg.name,empgroup,empgroup.id,empgroup.number,empgroup.name,dependency,dependency.id,dependency.number,dependency.name,dependencytype,dependencytype.id,dependencytype.number,dependencytype.name,workplace,workplace.id,workplace.number,workplace.name,atttag.id,atttag.number,atttag.name",
                ",", "usablestatus"});
        // 查询考勤档案信息
        final AttFileQueryParam queryParam = new AttFileQueryParam(false);
        queryParam.setProperties(properties);
        // Both usable statuses "0" and "-1" are queried, so a file with status "-1" is still
        // found. That status only hides the two attendance-status labels further down.
        queryParam.setUsableStatus(Sets.newHashSet(new String[]{"0", "-1"}));
        queryParam.setqFilter(new QFilter("id", "=", attFileId));
        final DynamicObject attFileInfo = AttFileQueryServiceImpl.getInstance().queryOneAttFiles(queryParam);
        // A missing file returns here, which also skips hiding the controls already collected in
        // emptyFile.
        if (null == attFileInfo) {
            return;
        }
        setValueOrEmpyList("personnumber", null, attFileInfo.getString("personnum"),
                emptyFile);
        if (Objects.isNull(attFileInfo)) {
            return;
        }
        // The stopwatch is split: the first log line is the query time, and after the reset it
        // times only the rendering below.
        stopWatch.stop();
        logger.info("showAttFile search cost: " + stopWatch.getTime());
        stopWatch.reset();
        stopWatch.start();
        setValueOrEmpyList("personname", null, attFileInfo.getString("name"),
                emptyFile);
        // An empty organisation name hides the field together with its two caption labels, so no
        // blank row is left on the card.
        if (StringUtils.isEmpty(attFileInfo.getString("org.name"))) {
            this.getView().setVisible(Boolean.FALSE, new String[]{"org",
                    "labelap7", "labelap3"});
        } else {
            this.getModel().setValue("org",
                    attFileInfo.getString("org.name"));
        }
        String orgName = attFileInfo.getString("affiliateadminorg.name");
        if (StringUtils.isEmpty(orgName)) {
            this.getView().setVisible(Boolean.FALSE, new String[]{"affiliateadminorg",
                    "labelap6", "labelap31"});
        } else {
            this.getModel().setValue("affiliateadminorg", orgName);
        }
        String depenName = attFileInfo.getString("dependency.name");
        if (StringUtils.isEmpty(depenName)) {
            this.getView().setVisible(Boolean.FALSE, new String[]{"dependency",
                    "labelap1", "labelap32"});
        } else {
            this.getModel().setValue("dependency",
                    attFileInfo.getString("dependency.name"));
        }
        // The raw status code is read before the branch below replaces attStatus with a display
        // text.
        String attStatus = attFileInfo.getString("atttag.attendstatus");
        String usableStatus = attFileInfo.getString("usablestatus");
        // The leader block is filled between the organisation fields and the status labels. It
        // reads depemp.id and empposorgrel.adminorg.id from the same file record.
        setSuperAndDepCharge(attFileInfo);
        // There are three cases. Usable status "-1" hides both status labels. The
        // normal-attendance code shows atttagstatusv with the "normal" text. Any other code shows
        // atttagstatuss with the "stopped" text. Each shown case also hides the other label and
        // usablestatus_discard.
        if ("-1".equals(usableStatus)) {
            this.getView().setVisible(Boolean.FALSE, new String[]{"atttagstatuss",
                    "atttagstatusv"});
        } else if (AttStatusEnum.ATT_NORMAL.getCode().equals(attStatus)) {
            Label atttagstatus = (Label) this.getView().getControl("atttagstatusv");
            attStatus = ResManager.loadKDString("正常考勤", "AttFileSummaryPlugin_3", "wtc-wtp-formplugin",
                    new Object[0]);
            atttagstatus.setText(attStatus);
            this.getView().setVisible(Boolean.FALSE, new String[]{"atttagstatuss",
                    "usablestatus_discard"});
        } else {
            Label atttagstatus = (Label) this.getView().getControl("atttagstatuss");
            attStatus = ResManager.loadKDString("停止考勤", "AttFileSummaryPlugin_4", "wtc-wtp-formplugin",
                    new Object[0]);
            atttagstatus.setText(attStatus);
            this.getView().setVisible(Boolean.FALSE, new String[]{"atttagstatusv",
                    "usablestatus_discard"});
        }
        // One setVisible call hides every key gathered by setValueOrEmpyList during showDepEmpJob,
        // showPerson and this method.
        if (!CollectionUtils.isEmpty(emptyFile)) {
            this.getView().setVisible(Boolean.FALSE, emptyFile.toArray(new String[0]));
        }
        stopWatch.stop();
        logger.info("showAttFile cost: " + stopWatch.getTime());
    }

    /**
     * Asks the HR person service for service length and social work age, with today as both the
     * start and end date of the query, for this one person.
     */
    private void showWorkYears(long personId) {
        StopWatch stopWatch = StopWatch.createStarted();
        HRPIMServiceImpl hrpimService = HRPIMServiceImpl.getInstance();
        Date date = new Date(System.currentTimeMillis());
        List<Map<String, Object>> list = hrpimService.listIntersectDataSocialworkageAndServicelengthInfo(date, date,
                Lists.newArrayList(new Long[]{personId}));
        stopWatch.stop();
        logger.info("showWorkYears search cost: " + stopWatch.getTime());
        stopWatch.reset();
        stopWatch.start();
        if (!CollectionUtils.isEmpty(list)) {
            // Only the first returned row is used.
            Map<String, Object> workageMap = list.get(0);
            BigDecimal serviceLength = (BigDecimal) workageMap.get("servicelength");
            // setScale(1, 4) rounds half-up to one decimal: 3.25 becomes 3.3 and 3.24 becomes 3.2.
            // A missing value becomes zero, and zero hides the label.
            serviceLength = serviceLength == null ? BigDecimal.ZERO : serviceLength.setScale(1, 4);
            BigDecimal socialWorkAge = (BigDecimal) workageMap.get("socialworkage");
            socialWorkAge = socialWorkAge == null ? BigDecimal.ZERO : socialWorkAge.setScale(1, 4);
            // A non-zero value is put into the localized template via %s. For example, 3.3 gives
            // the service-length text with "3.3" in it.
            if (serviceLength.compareTo(BigDecimal.ZERO) == 0) {
                this.getView().setVisible(Boolean.FALSE, new String[]{"companyyears"});
            } else {
                Label companyyears = (Label) this.getView().getControl("companyyears");
                String serviceStr = ResManager.loadKDString("司龄%s年", "AttFileSummaryPlugin_1",
                        "wtc-wtp-formplugin", new Object[]{serviceLength});
                companyyears.setText(serviceStr);
            }

            if (socialWorkAge.compareTo(BigDecimal.ZERO) == 0) {
                this.getView().setVisible(Boolean.FALSE, new String[]{"workyears"});
            } else {
                Label workyears = (Label) this.getView().getControl("workyears");
                String workStr = ResManager.loadKDString("社会工龄%s年", "AttFileSummaryPlugin_2",
                        "wtc-wtp-formplugin", new Object[]{socialWorkAge});
                workyears.setText(workStr);
            }

        } else {
            // With no row at all, both year labels are hidden.
            this.getView().setVisible(Boolean.FALSE, new String[]{"workyears", "companyyears"});
        }
        stopWatch.stop();
        logger.info("showWorkYears cost: " + stopWatch.getTime());
    }

    /**
     * Loads the wtp_attendperson record by person id and fills gender, head picture,
     * labour-relation status and type, and nationality. The record is used without a null check,
     * so it must exist.
     */
    private void showPerson(List<String> emptyFile, Object depEmpJobId, long personId) {
        StopWatch stopWatch = StopWatch.createStarted();
        HRPIMServiceImpl hrpimService = HRPIMServiceImpl.getInstance();
        //获取人员信息
        HRBaseServiceHelper personService = new HRBaseServiceHelper("wtp_attendperson");
        DynamicObject personDy = personService.loadSingle(personId);
        stopWatch.stop();
        logger.info("showPerson search cost: " + stopWatch.getTime());
        stopWatch.reset();
        stopWatch.start();
        String gender = personDy.getString("gender.name");
        // Gender goes through setValueOrEmpyList, so an empty gender queues both the field and its
        // vectorap icon for hiding.
        setValueOrEmpyList("gender", "vectorap", gender, emptyFile);
        logger.info("职级信息排查{},{}", personId, depEmpJobId);
        // The head picture comes from the HR person service rather than the loaded record. If that
        // service returns no map, the picture control is left untouched.
        Map<String, Object> personMap = hrpimService.getPersonBaseInfo(personId);
        if (personMap != null) {
            String headsculpture = (String) personMap.get(HEAD_SCUL_PTURE);
            AttFileSummaryPlugin.setIcon(headsculpture, this.getView(), HEAD_SCUL_PTURE);
        }
        String laborrelstatus = personDy.getString("laborrelstatus.name");
        if (StringUtils.isNotBlank(laborrelstatus)) {
            Label laborrelstatusl = (Label) this.getView().getControl("laborrelstatus");
            laborrelstatusl.setText(laborrelstatus);
        } else {
            this.getView().setVisible(Boolean.FALSE, new String[]{"laborrelstatus"});
        }
        String laborreltype = personDy.getString("laborreltype.name");
        if (StringUtils.isNotBlank(laborreltype)) {
            Label laborreltypel = (Label) this.getView().getControl("laborreltype");
            laborreltypel.setText(laborreltype);
        } else {
            this.getView().setVisible(Boolean.FALSE, new String[]{"laborreltype"});
        }
        String nationality = personDy.getString("nationality.name");
        if (StringUtils.isNotBlank(nationality)) {
            String subfix = ResManager.loadKDString("国籍", "AttFileSummaryPlugin_0", "wtc-wtp-formplugin",
                    new Object[0]);
            Label nationalityLabel = (Label) this.getView().getControl("nationality");
            // The nationality name is shown with the localized "nationality" suffix appended
            // directly after it.
            nationalityLabel.setText(nationality + subfix);
        } else {
            this.getView().setVisible(Boolean.FALSE, new String[]{"nationality"});

        }
        stopWatch.stop();
        logger.info("showPerson cost:" + stopWatch.getTime());
    }

    /**
     * Uses the job record's cmpemp.id as the id of the wtp_managescope record, then shows its
     * managing-scope name or hides the field and its two labels. The loaded record is used without
     * a null check.
     */
    private void showManageScope(DynamicObject depempjobDy) {
        StopWatch stopWatch = StopWatch.createStarted();
        long managescopeId = depempjobDy.getLong("cmpemp.id");
        HRBaseServiceHelper serviceHelperma = new HRBaseServiceHelper("wtp_managescope");
        DynamicObject managescopedy = serviceHelperma.loadSingle(managescopeId);
        stopWatch.stop();
        logger.info("showManageScope search cost: " + stopWatch.getTime());
        stopWatch.reset();
        stopWatch.start();
        String managingscope = managescopedy.getString("managingscope.name");
        if (StringUtils.isEmpty(managingscope)) {
            this.getView().setVisible(Boolean.FALSE, new String[]{"managingscope",
                    "labelap5", "labelap33"});
        } else {
            this.getModel().setValue("managingscope", managingscope);
        }
        stopWatch.stop();
        logger.info("showManageScope cost:" + stopWatch.getTime());
    }

    /**
     * Copies company, admin org, position and workplace names from the job record into fields.
     * Each empty one queues its field and icon for hiding. Position status and type are label
     * texts that are hidden directly when blank.
     */
    private void showDepEmpJob(List<String> emptyFile, DynamicObject depempjobDy) {
        StopWatch stopWatch = StopWatch.createStarted();
        String company = depempjobDy.getString("company.name");
        String adminorg = depempjobDy.getString("adminorg.name");
        String position = depempjobDy.getString("position.name");
        String workplace = depempjobDy.getString("workplace.name");
        // Each field is paired with its icon control. For example, an empty company name queues
        // "vectorap1" and "company".
        setValueOrEmpyList("company", "vectorap1", company, emptyFile);
        setValueOrEmpyList("adminorg", "vectorap2", adminorg, emptyFile);
        setValueOrEmpyList("position", "vectorap3", position, emptyFile);
        setValueOrEmpyList("workplace", "vectorap4", workplace, emptyFile);
        String posstatus = depempjobDy.getString("posstatus.name");
        if (StringUtils.isNotBlank(posstatus)) {
            Label posstatusl = (Label) this.getView().getControl("posstatus");
            posstatusl.setText(posstatus);
        } else {
            this.getView().setVisible(Boolean.FALSE, new String[]{"posstatus"});
        }

        String postype = depempjobDy.getString("postype.name");
        if (StringUtils.isNotBlank(postype)) {
            Label postypel = (Label) this.getView().getControl("postype");
            postypel.setText(postype);
        } else {
            this.getView().setVisible(Boolean.FALSE, new String[]{"postype"});
        }
        stopWatch.stop();
        logger.info("showDepEmpJob cost:" + stopWatch.getTime());
    }

    /**
     * A non-empty value is set on the model field. Otherwise the optional label key is added to
     * emptyFile first, then the field key. For example, ("personnumber", null, "") adds only
     * "personnumber". Nothing is hidden here; the caller hides the list later.
     */
    private void setValueOrEmpyList(String fileName, String laleName, String value, List<String> emptyFile) {
        if (!StringUtils.isEmpty(value)) {
            this.getModel().setValue(fileName, value);

        } else {
            if (laleName != null) {
                emptyFile.add(laleName);
            }
            emptyFile.add(fileName);
        }
    }

    /**
     * Rebuilds the image control's metadata with the resolved picture. A blank URL or the default
     * avatar path gives the default avatar. A URL starting with "http" (in any case) is kept as
     * is. Any other value is trimmed and expanded to a full URL by UrlService, so "/x/a.png"
     * becomes an absolute image address.
     */
    public static void setIcon(final String iconUrl, IFormView formView, String fieldKey) {
        ImageAp portrait = new ImageAp();
        portrait.setKey(fieldKey);
        if (StringUtils.isNotBlank(iconUrl) && !"/images/pc/emotion/default_person_82_82.png".equals(iconUrl)) {
            String url = !HRStringUtils.isEmpty(iconUrl) && !HRStringUtils.startsWithIgnoreCase(iconUrl, "http") ?
                    UrlService.getImageFullUrl(iconUrl.trim()) : iconUrl;
            portrait.setImageKey(url);
        } else {
            portrait.setImageKey("/images/pc/emotion/default_person_82_82.png");
        }
        formView.updateControlMetadata(portrait.getKey(), portrait.createControl());
    }

    /**
     * Only clicks on labelap4 are handled. Other controls fall through with no effect.
     */
    @Override
    public void beforeClick(BeforeClickEvent evt) {
        super.beforeClick(evt);
        Control control = (Control) evt.getSource();
        if ("labelap4".equalsIgnoreCase(control.getKey())) {
            Map<String, Object> customVariablesMap =
                    (Map<String, Object>) getView().getFormShowParameter().getCustomParam("customvariables");
            // The file id stored in the custom parameters is cast to Long.
            long attFileId = (Long) customVariablesMap.get("attfileid");
            // Without data permission on this wtp_attfilebase record, the method returns and no
            // dialog opens.
            boolean noPermission = WTCPermUtils.noDataPermission(attFileId, "wtp_attfilebase", "wtam", getView(), null);
            if (noPermission) {
                return;
            }
            FormShowParameter formShowParameter = new FormShowParameter();
            formShowParameter.getOpenStyle().setShowType(ShowType.Modal);
            formShowParameter.setFormId("wtp_leaderlist");
            // 更多信息弹框
            List<JSONObject> infoList = new ArrayList<>();
            // Reads the JSON cached by setSuper and setDepCharge. A group is only cached when it
            // had at least one named person.
            String depStr = getView().getPageCache().get(SHOW_DEP_INFO);
            String superStr = getView().getPageCache().get(SHOW_SUPER_INFO);
            String caption;
            // When both groups are present, the caption is the generic "more information" text and
            // the list holds superiors first, then department heads.
            if (!HRStringUtils.isEmpty(depStr) && !HRStringUtils.isEmpty(superStr)) {
                caption = ResManager.loadKDString("更多信息", "AttFileSummaryPlugin_5", "wtc-wtp-formplugin",
                        new Object[0]);
                infoList.add(JSON.parseObject(superStr));
                infoList.add(JSON.parseObject(depStr));
            } else {
                // 只有一类信息时，按其类型设置标题
                caption = HRStringUtils.isEmpty(depStr) ? ResManager.loadKDString("直接上级", "AttFileSummaryPlugin_6",
                        "wtc-wtp-formplugin", new Object[0]) : ResManager.loadKDString("部门负责人",
                        "AttFileSummaryPlugin_7", "wtc-wtp-formplugin", new Object[0]);
                // 获取全部信息
                JSONObject object = HRStringUtils.isEmpty(depStr) ? JSON.parseObject(superStr)
                        : JSON.parseObject(depStr);
                infoList.add(object);
            }
            formShowParameter.setCaption(caption);
            // The dialog receives all entries of each group as one JSON array string, not just the
            // single entry shown on the card.
            formShowParameter.setCustomParam("allInfo", JSON.toJSONString(infoList));
            // The modal opens in the parent view and the action is pushed there. With no parent
            // view, the click does nothing.
            final IFormView parentView = getView().getParentView();
            if (parentView != null) {
                parentView.showForm(formShowParameter);
                // 将操作推送到父视图
                getView().sendFormAction(parentView);
            }
        }
    }

    @Override
    public void registerListener(EventObject eventObject) {
        // Registers the click listener that beforeClick depends on. Without it, labelap4 clicks
        // never reach beforeClick.
        super.registerListener(eventObject);
        addClickListeners(new String[]{"labelap4"});
    }

    /**
     * 是否存在任职经历id
     */
    private boolean isHaveRelationEmpJobId(Object depEmpJobId) {
        // The id must be null, an Integer or a Long. An Integer is widened to long, and a Long is
        // used as is. The result is false for null or for 0.
        Long jobId;
        if (depEmpJobId instanceof Integer) {
            jobId = (Long) ((Integer) depEmpJobId).longValue();
        } else {
            jobId = (Long) depEmpJobId;
        }
        return depEmpJobId != null && 0 != jobId;
    }

    /**
     * 赋值直接上级/部门负责人
     */
    private void setSuperAndDepCharge(DynamicObject attFileInfo) {
        // Both ids come from the attendance-file record: the depemp id keys the superior lookup,
        // and the admin org id keys the department-head lookup.
        Long depId = attFileInfo.getLong("depemp.id");
        Long adminOrgId = attFileInfo.getLong("empposorgrel.adminorg.id");
        StopWatch stopWatch = new StopWatch();
        stopWatch.start();
        // Each lookup is wrapped in its own stopwatch segment so the two query times are logged
        // separately.
        Map<Long, List<Map<String, Object>>> dirSuperInfoMap =
                AttFileHelper.getDirectSuperiorByDepempId(Collections.singletonList(depId));
        stopWatch.stop();
        logger.info("getDirectSuperiorByDepempId search cost: " + stopWatch.getTime());
        stopWatch.reset();
        stopWatch.start();
        List<Map<String, Object>> depChargeInfoList = AttFileHelper.getMainChargeByOrg(Collections.singletonList(adminOrgId));
        stopWatch.stop();
        logger.info("getMainChargeByOrg search cost: " + stopWatch.getTime());
        stopWatch.reset();
        stopWatch.start();
        // A mutable counter shared by setSuper and setDepCharge. It counts every entry with a
        // non-empty name across both groups, including entries beyond the one shown per group.
        AtomicInteger infoSize = new AtomicInteger(0);
        // 设置直接上级
        boolean supEmpty = setSuper(depId, dirSuperInfoMap, infoSize);
        // setSuper returns false when no named superior exists, so the superior block is hidden.
        if (!supEmpty) {
            this.getView().setVisible(Boolean.FALSE, new String[]{"superap"});
        }

        boolean depEmpty = setDepCharge(depChargeInfoList, infoSize);
        // 设置部门负责人
        if (!depEmpty) {
            this.getView().setVisible(Boolean.FALSE, new String[]{"depchargeap"});
        }

        // With neither group present, the whole leader block messageap is hidden as well.
        if (!supEmpty && !depEmpty) {
            this.getView().setVisible(Boolean.FALSE, new String[]{"messageap"});
        }

        // The "more" control stays visible only when the two groups together have at least two
        // named people. For example, one superior plus one department head gives 2, so it is
        // shown; one superior and nothing else gives 1, so it is hidden.
        if (infoSize.get() <= 1) {
            this.getView().setVisible(Boolean.FALSE, new String[]{"moreap"});
        }
        stopWatch.stop();
        logger.info("setSuperAndDepCharge search cost: " + stopWatch.getTime());
    }

    /**
     * 设置部门负责人
     */
    private boolean setDepCharge(List<Map<String, Object>> depChargeInfoList, AtomicInteger infoSize) {
        // Returns true only when at least one named department head was written to the card. An
        // empty list, or entries that all lack a name, give false. Entries without a name are
        // skipped and not counted.
        boolean supEmpty = false;
        if (CollectionUtils.isEmpty(depChargeInfoList)) {
            return false;
        }
        // 设置标题
        JSONObject superObject = new JSONObject();
        String title = ResManager.loadKDString("部门负责人", "AttFileSummaryPlugin_7", "wtc-wtp-formplugin",
                new Object[0]);
        superObject.put(TITLE_INFO, title);
        // 设置详细内容
        List<JSONObject> infoList = Lists.newArrayListWithExpectedSize(16);

        //展示条数索引
        int idx = 0;
        for (Map<String, Object> demMap : depChargeInfoList) {
            String nameText = (String) demMap.get(NAME_TEXT);
            if (HRStringUtils.isEmpty(nameText)) {
                continue;
            }
            infoSize.incrementAndGet();
            String headPic = (String) demMap.get(HEAD_SCUL_PTURE);
            // Picture normalization: an empty path becomes the default avatar, the default avatar
            // path is kept, and any other path is expanded to a full URL by HRImageUrlUtil.
            headPic = HRStringUtils.isEmpty(headPic) ? "/images/pc/emotion/default_person_82_82.png" :
                    "/images/pc/emotion/default_person_82_82.png".equals(headPic) ? headPic :
                            HRImageUrlUtil.getImageFullUrl(headPic);
            JSONObject infoObject = new JSONObject();
            infoObject.put(HEAD_SCUL_PTURE, headPic);
            infoObject.put(NAME_TEXT, nameText);
            infoList.add(infoObject);
            // 限制页面展示数量
            if (idx < MESSAGEAP_MAX_NUM) {
                idx += 1;
                //负责人头像赋值
                ImageAp image = getImageAp("depimg", idx, headPic);
                getView().updateControlMetadata(image.getKey(), image.createControl());
                getModel().setValue("depname" + idx, nameText);
                supEmpty = true;
            }
        }
        superObject.put(DETAIL_INFO, infoList);
        // The group is cached only when it has entries, so beforeClick can treat a missing key as
        // an absent group.
        if (!CollectionUtils.isEmpty(infoList)) {
            // 内容放入缓存
            getView().getPageCache().put(SHOW_DEP_INFO, JSON.toJSONString(superObject));
        }
        // Hides the unused numbered slots from idx + 1 up to the limit. With no named head, idx is
        // 0, so flexdep1 is hidden.
        if (idx < MESSAGEAP_MAX_NUM) {
            List<String> list = new ArrayList<>(16);
            for (int index = idx + 1; index <= MESSAGEAP_MAX_NUM; index++) {
                String str = "flexdep" + index;
                list.add(str);
            }

            getView().setVisible(Boolean.FALSE, list.toArray(new String[0]));
        }
        return supEmpty;
    }

    /**
     * Builds an image control whose key is the prefix plus the slot number. For example,
     * "superimg" and 1 give "superimg1". The font size is set to 0 and the image is set to the
     * given URL.
     */
    private ImageAp getImageAp(String keyPer, int index, String url) {
        ImageAp image = new ImageAp();
        image.setKey(keyPer + index);
        image.setFontSize(0);
        image.setImageKey(url);
        return image;

    }

    /**
     * 设置直接上级
     */
    private boolean setSuper(Long depId, Map<Long, List<Map<String, Object>>> dirSuperInfoMap, AtomicInteger infoSize) {
        boolean supEmpty = false;
        if (CollectionUtils.isEmpty(dirSuperInfoMap)) {
            return false;
        }
        int idx = 0;

        List<Map<String, Object>> superList = dirSuperInfoMap.get(depId);
        if (CollectionUtils.isEmpty(superList)) {
            return false;
        }
        // 设置标题
        JSONObject superObject = new JSONObject();
        String title = ResManager.loadKDString("直接上级", "AttFileSummaryPlugin_6", "wtc-wtp-formplugin",
                new Object[0]);
        superObject.put(TITLE_INFO, title);
        // 设置详细内容
        List<JSONObject> infoList = Lists.newArrayListWithExpectedSize(16);

        for (Map<String, Object> supMap : superList) {
            String nameText = (String) supMap.get("superior.name");
            if (HRStringUtils.isEmpty(nameText)) {
                continue;
            }
            supEmpty = true;
            infoSize.getAndIncrement();
            // Superior rows keep the picture under "superior.headsculpture". It is normalized the
            // same way as department-head pictures before going into the slot and the JSON.
            String headPic = (String) supMap.get("superior.headsculpture");
            headPic = HRStringUtils.isEmpty(headPic) ? "/images/pc/emotion/default_person_82_82.png" :
                    "/images/pc/emotion/default_person_82_82.png".equals(headPic) ? headPic :
                            HRImageUrlUtil.getImageFullUrl(headPic);
            JSONObject infoObject = new JSONObject();
            infoObject.put(HEAD_SCUL_PTURE, headPic);
            infoObject.put(NAME_TEXT, nameText);
            infoList.add(infoObject);
            // 限制页面展示数量
            if (idx < MESSAGEAP_MAX_NUM) {
                idx += 1;
                //直接上级头像赋值
                ImageAp image = getImageAp("superimg", idx, headPic);
                getView().updateControlMetadata(image.getKey(), image.createControl());
                getModel().setValue("supername" + idx, nameText);
            }
        }
        superObject.put(DETAIL_INFO, infoList);
        // As with department heads, the JSON is cached only when at least one named superior
        // exists.
        if (!CollectionUtils.isEmpty(infoList)) {
            // 内容放入缓存
            getView().getPageCache().put(SHOW_SUPER_INFO, JSON.toJSONString(superObject));
        }
        // Unused superior slots are hidden. With no named superior, flexsuper1 is hidden.
        if (idx < MESSAGEAP_MAX_NUM) {
            List<String> list = new ArrayList<>(16);
            for (int index = idx + 1; index <= MESSAGEAP_MAX_NUM; index++) {
                String str = "flexsuper" + index;
                list.add(str);
            }
            getView().setVisible(Boolean.FALSE, list.toArray(new String[0]));

        }

        return supEmpty;
    }


}
