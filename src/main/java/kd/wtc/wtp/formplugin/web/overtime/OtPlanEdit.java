/*
 * Shows, hides, requires and clears a plan form's rule fields according to the "setruleway"
 * choice. It also limits the "overworkrule" and "timecut" lookups to records whose first effective
 * dates are no later than the form's "bsed" date, and cancels saving when the chosen rule or
 * time-cut record fails those date checks. registerListener routes both lookups to beforeF7Select,
 * and both that method and beforeDoOperation rely on getOtTimeCutId for the time-cut date rule.
 * After data binding, the form may open a modal reminder listing old scene codes, taken either
 * from the stored plan or from its rule-engine policy. When that dialog returns true,
 * closedCallBack opens the "wtp_timecut" list.
 */
package kd.wtc.wtp.formplugin.web.overtime;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.EventObject;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.bill.BillShowParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.exception.KDBizException;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.StyleCss;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.FieldEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.wtc.wtbs.business.history.service.WTCHisService;
import kd.wtc.wtbs.business.web.applybill.ruleengine.PlanRuleEngineHelper;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCStringUtils;
import kd.wtc.wtbs.common.util.third.collect.Sets;
import kd.wtc.wtp.business.overtime.OverworkRuleUtil;
import kd.wtc.wtp.business.ruleenging.RuleEngingHelper;
import kd.wtc.wtp.constants.timecut.TimeCutConstants;
import kd.wtc.wtp.formplugin.web.ex.common.ExConfigViewService;
import kd.wtc.wtp.formplugin.web.filter.WTPValidate;
import kd.wtc.wtp.utils.AttPlanUtils;

/**
 * 加班方案
 */
public class OtPlanEdit extends HRDataBaseEdit implements BeforeF7SelectListener {

    private static final Log LOGGER = LogFactory.getLog(OtPlanEdit.class);

    /**
     * Both lookup controls send their before-selection event to this class, and beforeF7Select
     * tells them apart by property name.
     */
    @Override
    public void registerListener(EventObject evt) {
        super.registerListener(evt);
        BasedataEdit fieldEdit = (BasedataEdit) this.getView().getControl("overworkrule");
        fieldEdit.addBeforeF7SelectListener(this);
        BasedataEdit otTimeCut = (BasedataEdit) this.getView().getControl("timecut");
        otTimeCut.addBeforeF7SelectListener(this);
    }

    /**
     * Only "setruleway" changes that carry at least one change row are handled, and only the first
     * row's new value is read.
     */
    @Override
    public void propertyChanged(PropertyChangedArgs args) {
        String name = args.getProperty().getName();
        if (args.getChangeSet() == null || args.getChangeSet().length <= 0) {
            return;
        }
        if ("setruleway".equals(name)) {
            String newValue = (String) args.getChangeSet()[0].getNewValue();
            // Value "2" selects the rule engine: the direct rule field is hidden and made
            // optional, and it is cleared together with scene and time cut so no earlier selection
            // stays on the record. Any value other than "1" hides both scene and time cut.
            boolean isEngineSetWay = StringUtils.equals("2", newValue);
            this.getView().setVisible(!isEngineSetWay, "overworkrule");
            // For "1" exactly one of "otscene" and "timecut" is shown, chosen by
            // OverworkRuleUtil.otPlanDisPlay; afterBindData makes the same choice, so the two
            // places must stay in step.
            if ("1".equals(newValue)) {
                if (OverworkRuleUtil.otPlanDisPlay(this.getView())) {
                    this.getView().setVisible(false, "otscene");
                    this.getView().setVisible(true, "timecut");
                } else {
                    this.getView().setVisible(true, "otscene");
                    this.getView().setVisible(false, "timecut");
                }
            } else {
                this.getView().setVisible(false, "otscene");
                this.getView().setVisible(false, "timecut");
            }
            ((FieldEdit) this.getView().getControl("overworkrule")).setMustInput(!isEngineSetWay);
            if (isEngineSetWay) {
                this.getModel().setValue("overworkrule", null);
                this.getModel().setValue("otscene", null);
                this.getModel().setValue("timecut", null);
            }
        }

    }

    /**
     * For save operations, as decided by WTPValidate.validateSave, the operation is cancelled with
     * a tip when AttPlanUtils.validateBesd rejects the rule's date against the plan. It is also
     * cancelled when a selected time cut is missing from the set that getOtTimeCutId returns for
     * its id.
     */
    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate operate = (FormOperate) args.getSource();
        String operateKey = operate.getOperateKey();
        if (WTPValidate.validateSave(operateKey)) {
            if (!AttPlanUtils.validateBesd(this.getModel().getDataEntity(), null, "overworkrule")) {
                this.getView().showTipNotification(ResManager.loadKDString("规则最早生效时间应早于或等于生效日期。",
                    "OtPlanEdit_2", "wtc-wtp-formplugin", new Object[0]));
                args.setCancel(true);
                return;
            }

            DynamicObject timeCutDy =
                (DynamicObject) this.getModel().getDataEntity(true).get("timecut");
            // 工时切分
            if (timeCutDy != null) {
                // An empty set means "bsed" is empty, the record was not found, or one of its
                // entries failed a date check. Only the date failures show a message, and
                // getOtTimeCutId raises it itself, so nothing more is shown here.
                Set<Long> otTimeCutId = this.getOtTimeCutId(timeCutDy.getLong("id"));
                if (otTimeCutId.isEmpty()) {
                    args.setCancel(true);
                }
            }
        }

    }

    /**
     * After "unsubmit" the whole view is refreshed, unless OverworkRuleUtil.isNewTimeCut reports
     * the new time-cut mode.
     */
    @Override
    public void afterDoOperation(AfterDoOperationEventArgs evt) {
        super.afterDoOperation(evt);
        String operateKey = evt.getOperateKey();
        if ("unsubmit".equals(operateKey) && !OverworkRuleUtil.isNewTimeCut(this.getView())) {
            this.getView().updateView();
        }
    }

    /**
     * The upgrade reminder runs first, then the same visibility as in propertyChanged is applied
     * to the loaded "setruleway". Here "otscene" is also cleared on the model whenever time cut is
     * the field shown.
     */
    @Override
    public void afterBindData(EventObject object) {
        this.openTimeCutUpgradeRemind();
        if ("1".equals((this.getView().getModel().getValue("setruleway")))) {
            if (OverworkRuleUtil.otPlanDisPlay(this.getView())) {
                this.getView().getModel().setValue("otscene", null);
                this.getView().setVisible(false, "otscene");
                this.getView().setVisible(true, "timecut");
            } else {
                this.getView().setVisible(true, "otscene");
                this.getView().setVisible(false, "timecut");
            }
        } else {
            this.getView().setVisible(false, "otscene");
            this.getView().setVisible(false, "timecut");
        }
    }

    /**
     * Acts only on the reminder dialog opened with action id "open_timecut_list". Only a non-null
     * return map whose "open_timecut_list" entry is Boolean.TRUE opens the time-cut list in a new
     * main tab, and any other result is ignored.
     */
    @Override
    public void closedCallBack(ClosedCallBackEvent event) {
        String actionId = event.getActionId();
        Map<String, Object> returnData = (Map<String, Object>) event.getReturnData();
        if ("open_timecut_list".equals(actionId) && (returnData != null)
            && Boolean.TRUE.equals(returnData.get("open_timecut_list"))) {
            ListShowParameter listShowParameter = new ListShowParameter();
            listShowParameter.setBillFormId("wtp_timecut");
            listShowParameter.setFormId("bos_list");
            listShowParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
            this.getView().showForm(listShowParameter);
        }
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent beforeF7SelectEvent) {
        // Both lookups need the plan's "bsed" date, so without it the selection is cancelled with
        // a tip before any filter is added.
        Date besd = (Date) getModel().getValue("bsed");
        if (besd == null) {
            this.getView().showTipNotification(ResManager.loadKDString("请按要求填写“生效日期”。",
                "OtPlanEdit_3", "wtc-wtp-formplugin", new Object[0]));
            beforeF7SelectEvent.setCancel(true);
            return;
        }
        String fieldKey = beforeF7SelectEvent.getProperty().getName();
        if (HRStringUtils.equals("overworkrule", fieldKey)) {
            Date beSd = (Date) this.getModel().getValue("bsed");
            // Keeps only rules whose first effective date is on or before the plan's date.
            beforeF7SelectEvent.addCustomQFilter(new QFilter("firstbsed", "<=", beSd));
        } else if (HRStringUtils.equals("timecut", fieldKey)) {
            // 工时切分
            Set<Long> otTimeCutIdSet = this.getOtTimeCutId(null);
            // Passing null makes getOtTimeCutId check every candidate silently, so the lookup
            // lists only time cuts that pass the date checks.
            beforeF7SelectEvent.addCustomQFilter(new QFilter("id", "in", otTimeCutIdSet));
        }
    }
    /**
     * 获取生效日期不晚于加班方案生效日期的工时切分ID
     *
     * @return 工时切分ID集合
     */
    private Set<Long> getOtTimeCutId(Long timeCutId) {
        QFilter[] qFilters;
        // A null "bsed" returns an empty set before any query is run.
        Date beSd = (Date) this.getModel().getDataEntity(true).get("bsed");
        if (beSd == null) {
            return Sets.newHashSetWithExpectedSize(0);
        }
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("wtp_timecut");
        // With an id, only that record is checked and a failure is reported to the user. With
        // null, records are pre-filtered on the date-type period's first effective date and no
        // message is shown.
        if (timeCutId != null) {
            qFilters = new QFilter[] {new QFilter("id", "=", timeCutId)};
        } else {
            QFilter dateTypeTime = new QFilter("timecutentry.datetypetime.firstbsed", "<=", beSd);
            qFilters = new QFilter[] {dateTypeTime};
        }
        DynamicObject[] result =
            serviceHelper.query("id,timecutentry.datetypetime,timecutentry.cutattitem,timecutentry.iscutattitem", qFilters);
        if (result == null || result.length == 0) {
            return Sets.newHashSetWithExpectedSize(0);
        }
        HashSet<Long> idSet = Sets.newHashSetWithExpectedSize(result.length);

        // A record is kept only if none of its entries fails. The first failing entry sets
        // haveErrorDate and breaks the loop, so at most one message is shown per record. A first
        // effective date one day after "bsed" drops the record, while an equal date keeps it,
        // because compareTo must be above zero to fail.
        for (DynamicObject timeCutDy : result) {
            boolean haveErrorDate = false;
            DynamicObjectCollection entry = timeCutDy.getDynamicObjectCollection("timecutentry");
            for (DynamicObject dy : entry) {
                DynamicObject dateTypeTimeDy = dy.getDynamicObject("datetypetime");
                if (dateTypeTimeDy != null) {
                    Date dateTypeTimeBsEd = dateTypeTimeDy.getDate("firstbsed");
                    if (dateTypeTimeBsEd != null && dateTypeTimeBsEd.compareTo(beSd) > 0) {
                        // 日期类型时段
                        haveErrorDate = true;
                        if (timeCutId != null) {
                            String dateTypeTimeError =
                                ResManager.loadKDString("加班方案生效日期应晚于或等于所选工时切分配置的“日期类型时段”生效日期。",
                                    "OtPlanEdit_4", "wtc-wtp-formplugin", new Object[0]);
                            this.getView().showErrorNotification(dateTypeTimeError);
                        }
                        break;
                    }
                }
                DynamicObject cutAttItemDy = dy.getDynamicObject("cutattitem");
                // The attendance-item date is checked only when the entry has an item and its
                // "iscutattitem" flag is true; otherwise the entry passes.
                if (cutAttItemDy == null || !dy.getBoolean("iscutattitem")) {
                    continue;
                }
                Date cutAttItemBsEd = cutAttItemDy.getDate("firstbsed");
                if (cutAttItemBsEd == null || cutAttItemBsEd.compareTo(beSd) <= 0) {
                    continue;
                }
                // 班次内时长考勤项目
                haveErrorDate = true;
                if (timeCutId != null) {
                    String dateTypeTimeError = ResManager.loadKDString("加班方案生效日期应晚于或等于所选工时切分配置的“班次内时长”考勤项目的生效日期。",
                        "OtPlanEdit_5", "wtc-wtp-formplugin", new Object[0]);
                    this.getView().showErrorNotification(dateTypeTimeError);
                }
                break;
            }

            // A record with no entries has nothing that can fail, so its id is kept.
            if (!haveErrorDate) {
                idSet.add(timeCutDy.getLong("id"));
            }
        }
        return idSet;
    }
    @Override
    public void beforeBindData(EventObject ee) {
        super.beforeBindData(ee);
        // The "tipslabelap" prompt from ExConfigViewService is cached under the page-cache key
        // "tips" before the data is bound.
        Map<String, String> promptMap = ExConfigViewService.getPromptMap(this.getView(), "wtp_otplan");
        getView().getPageCache().put("tips", promptMap.get("tipslabelap"));
    }

    /**
     * 引导用户升级工时切分
     */
    private void openTimeCutUpgradeRemind() {
        // No reminder is shown while WTCHisService.isLock reports the view as locked.
        if(WTCHisService.isLock(this.getView())){
            return;
        }
        List<Integer> oldScenes = new ArrayList<>();
        List<Integer> defaultOldScenes = new ArrayList<>();

        boolean useRuleEngine =
            "2".equals(this.getModel().getDataEntity().getString("setruleway"));
        Map<String, Object> customParams = getView().getFormShowParameter().getCustomParams();
        long planId = this.getModel().getDataEntity().getLong("id");
        // A record that has not been saved has id 0. For a copy, the source pk id is taken from
        // the BillShowParameter, and a "currentDataId" custom parameter, when present, overrides
        // it. A show parameter of another type raises a ClassCastException, which the
        // RuntimeException catch logs and skips.
        if (0L == planId) {
            Object isCopy = customParams.get("iscopy");
            if (isCopy != null && (Boolean) isCopy) {
                try {
                    Object pkId = ((BillShowParameter) getView().getFormShowParameter()).getPkId();
                    if (pkId != null) {
                        planId = (long) pkId;
                    }
                } catch (RuntimeException e) {
                    LOGGER.warn("OtPlanEdit.openTimeCutUpgradeRemind.isCopyFail");
                }
            }
            if (customParams.get("currentDataId") != null) {
                planId = (long) customParams.get("currentDataId");
            }
        }
        // When no plan id can be found, there is nothing to read scenes from, so the method
        // returns.
        if (0L == planId) {
            return;
        }

        // Only the first policy found for the plan is used. Default scenes come from "results"
        // only when "retrundefault" is set. For the entries, oldScenes keeps the longest scene
        // list, and ties go to the earlier row because only a strictly larger size replaces it.
        // Entries giving [1], [2,3] and [4,5] leave [2,3].
        if (useRuleEngine) {

            // 获取规则引擎加班方案
            List<DynamicObject> policyDys =
                PlanRuleEngineHelper.getPolicyByPlanIds(Collections.singleton(planId));
            if (WTCCollections.isNotEmpty(policyDys)) {
                // 获取规则引擎
                DynamicObject policyDy =
                    RuleEngingHelper.queryRuleEngingByPlanId(policyDys.get(0).getLong("policyid"));
                if (policyDy != null) {
                    boolean returnDefault = policyDy.getBoolean("retrundefault");
                    String defaultResultStr = policyDy.getString("results");
                    // 获取默认场景值
                    if (returnDefault && HRStringUtils.isNotEmpty(defaultResultStr)) {
                        defaultOldScenes.addAll(this.getOtSceneByRuleStr(defaultResultStr));
                    }
                    // 获取普通场景值
                    DynamicObjectCollection entryDys = policyDy.getDynamicObjectCollection("entryrulelist");
                    for (DynamicObject entryDy : entryDys) {
                        List<Integer> entryScenes = this.getOtSceneByRuleStr(entryDy.getString("filterresult"));
                        if (entryScenes.size() > oldScenes.size()) {
                            oldScenes = entryScenes;
                        }
                    }
                }
            }
        } else {
            // The direct way reads the saved plan's "otscene" and turns the comma-separated codes
            // into integers. If there is exactly one code and TimeCutConstants.OLD_AND_NEW_MAP
            // maps it, the mapped time-cut id is written to the form.
            DynamicObject otPlanDy = HRBaseServiceHelper.create("wtp_otplan").queryOne(planId);
            String oldScene = otPlanDy.getString("otscene");
            if (WTCStringUtils.isNotEmpty(oldScene)) {
                String[] oldSceneValues = oldScene.split(",");
                oldScenes.addAll(Arrays.stream(oldSceneValues)
                    .filter(scene->WTCStringUtils.isNotEmpty(scene)).map(scene->Integer.valueOf(scene)).collect(Collectors.toList()));
                if (oldScenes.size() == 1 && TimeCutConstants.OLD_AND_NEW_MAP.containsKey(oldScenes.get(0))) {
                    Long timeCutId = TimeCutConstants.OLD_AND_NEW_MAP.get(oldScenes.get(0));
                    this.getModel().setValue("timecut", timeCutId);
                }
            }
        }

        // The dialog opens only when at least one scene was found, whether an entry scene or a
        // default one.
        if (oldScenes.size() + defaultOldScenes.size() > 0) {
            FormShowParameter parameter = new FormShowParameter();
            parameter.setFormId("wtp_timecutupgrade");
            parameter.getOpenStyle().setShowType(ShowType.Modal);
            // When there are no entry scenes, or a single entry scene meets more than one default
            // scene, the default list moves into the main slot, the default slot is emptied and
            // "unShowDefTips" is set. For example, entry [3] with defaults [1,2] sends [1,2] as
            // oldTimeCutType and an empty oldTimeCutTypeDef.
            if (oldScenes.size() == 0 || (oldScenes.size() == 1 && defaultOldScenes.size() > 1)) {
                oldScenes = defaultOldScenes;
                defaultOldScenes = Collections.EMPTY_LIST;
                parameter.getCustomParams().put("unShowDefTips", true);
            }
            StyleCss styleCss = new StyleCss();
            // The dialog's height is set only for more than one main scene; otherwise the style
            // carries no height.
            if (oldScenes.size() > 1) {
                // 多个场景时加高弹窗
                styleCss.setHeight("673px");
            }
            parameter.getOpenStyle().setInlineStyleCss(styleCss);
            parameter.getCustomParams().put("oldTimeCutType", oldScenes);
            parameter.getCustomParams().put("oldTimeCutTypeDef", defaultOldScenes);
            // The callback's action id must match the one closedCallBack checks, or the list will
            // never open.
            parameter.setCloseCallBack(new CloseCallBack(this, "open_timecut_list"));
            this.getView().showForm(parameter);
        }
    }

    /**
     * Reads the "resultList" array and appends the integer codes from every element whose "param"
     * is "otscene", in order, so several matching elements are joined into one list. It returns an
     * empty list when no element matches.
     */
    private List<Integer> getOtSceneByRuleStr(String ruleJsonStr) {
        List<Integer> oldOtScenes = new ArrayList<>(6);
        try {
            // Malformed, empty or incomplete JSON, an unexpected element type or a non-numeric
            // scene is turned into a business exception.
            // Values split on commas with empty pieces dropped, so "1,,3" gives [1, 3].
            JSONObject jsonObject = JSONObject.parseObject(ruleJsonStr);
            JSONArray resultList = jsonObject.getJSONArray("resultList");
            for (Object ruleEntryResult : resultList) {
                if ("otscene".equals(((JSONObject) ruleEntryResult).getString("param"))) {
                    String oldScene = ((JSONObject) ruleEntryResult).getString("value");
                    String[] oldSceneValues = oldScene.split(",");
                    oldOtScenes.addAll(Arrays.stream(oldSceneValues).filter(scene->WTCStringUtils.isNotEmpty(scene)).map(scene->Integer.valueOf(scene)).collect(Collectors.toList()));
                }
            }
        } catch (JSONException | ClassCastException | NullPointerException | NumberFormatException e) {
            throw new KDBizException(ResManager.loadKDString("规则引擎解析失败。", "OtPlanEdit_1",
                "wtc-wtp-formplugin", new Object[0]));
        }
        return oldOtScenes;
    }

}
