/*
 * Drives the edit form that configures an exception attribute. Its bind, change, click, operation
 * and close events decide which layout the form shows and keep the entry rows in step with it.
 * ExConfigService sorts the selected attribute id into category A, B or C. Categories A and C can
 * run as one whole-shift setup or as several child forms shown in dynamically inserted flex
 * panels, while category B works on the main entry grid. Child page ids and the next free panel
 * index are kept in the page cache: wtp_exshiftset with wtam_excep_punchcard_index for A, and
 * wtp_exabs with wtam_exabs_punchcard_index for C. On save the condition, the header fields and
 * the child forms are validated first, and only when all checks pass are their values merged back
 * into entryentity.
 */
package kd.wtc.wtp.formplugin.web.ex;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.ext.hr.ruleengine.controls.TargetCondition;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.container.Container;
import kd.bos.form.control.Control;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.FieldEdit;
import kd.bos.form.field.MulBasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.FormOperate;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.form.Margin;
import kd.bos.metadata.form.Style;
import kd.bos.metadata.form.container.FlexPanelAp;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.business.history.util.HistoryEntityUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.wtc.wtbs.business.history.service.WTCHisService;
import kd.wtc.wtbs.business.web.attitem.AttItemFilterHelper;
import kd.wtc.wtbs.common.predata.wtbd.PreDataExAttribute;
import kd.wtc.wtbs.common.util.WTCPageCache;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtbs.common.util.third.collect.Maps;
import kd.wtc.wtbs.common.util.third.util.StringUtils;
import kd.wtc.wtbs.wtbd.common.attitem.AttItemItemType;
import kd.wtc.wtbs.wtbd.common.attitem.AttItmeDataTypeEnum;
import kd.wtc.wtp.business.ex.ExConditionFilterService;
import kd.wtc.wtp.business.ex.ExConfigService;
import kd.wtc.wtp.business.ex.helper.ExKDStringHelper;
import kd.wtc.wtp.business.ex.helper.ExRefConfigHelper;
import kd.wtc.wtp.common.ex.ExConstants;
import kd.wtc.wtp.formplugin.web.ex.common.ExCommonViewService;
import kd.wtc.wtp.formplugin.web.ex.common.ExConfigViewService;
import kd.wtc.wtp.utils.WTCSheetUtil;

/**
 * Registers itself as the F7 listener on the item and period pickers, so beforeF7Select can narrow
 * their lists. It also opens child forms in panels whose position must match the index of their
 * page id in the cached list.
 */
public class ExConfigureEdit extends HRDataBaseEdit implements BeforeF7SelectListener {

    private static final Log LOG = LogFactory.getLog(ExConfigureEdit.class);

    /**
     * Configures the condition control's scope first, then fills it from the stored limitfilter
     * string so the saved condition is shown. setSaveData writes the control value back into
     * limitfilter on save.
     */
    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        // 筛选条件控件的数据范围设置（条件控件特有）
        ExConfigViewService.dealWithCondition(getView(), "targetconditionap");
        // 筛选条件设置
        String filterStr = getModel().getDataEntity().getString("limitfilter");
        TargetCondition control = (TargetCondition) getView().getControl("targetconditionap");
        control.setValue(filterStr);
    }

    /**
     * Builds the layout for a loaded record. The attribute id is 0 when no attribute is chosen
     * (see getPKValue); in that case the sections are hidden and nothing is loaded. Otherwise the
     * tabs are switched and the layout is built before the category loaders spread the stored
     * entry rows into display fields or child forms.
     */
    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        Long ex = getPKValue();
        //非内置异常属性时展示期间筛选
        periodFilter(ex);
        //提示信息
        dealWithTips();
        //未选择异常属性时隐藏默认区域
        boolean isNewData = Objects.equals(0L, ex);
        if (isNewData) {
            addDefaultStatus();
            return;
        }
        // 是否整班打卡
        boolean isAllPunchCard = flexShow(ex);
        // A single space as change key matches neither exattribute nor isallpunchcard, so the
        // layout methods do not open an empty first child form here. The category loaders below
        // create child forms from the saved rows instead.
        pageChangedShow(" ", ex, isAllPunchCard);
        IDataModel model = getModel();
        DynamicObjectCollection entryData = model.getEntryEntity("entryentity");
        // Category A whole-shift and category B both show the stored rows in the main grid.
        // Category A multi-segment regroups the rows into child pages, and category C goes through
        // loadDataC.
        if (ExConfigService.isCategoryA(ex)) {
            //整班打卡直接展示分录值
            if (isAllPunchCard) {
                setShowValue(entryData, model);
            } else {//多段打卡
                multiSegmentPunchCard();
            }
            ExConfigViewService.dealWithConditionShow(getView());
        } else if (ExConfigService.isCategoryB(ex)) {
            setShowValue(entryData, model);
        } else if (ExConfigService.isCategoryC(ex)) {
            loadDataC(isAllPunchCard, entryData, model);
        }
        // When the history service reports the record as locked, the three add controls are hidden
        // so no new child form or row can be started.
        boolean isView = WTCHisService.isLock(getView());
        if (isView) {
            getView().setVisible(Boolean.FALSE, "addpunchcardset", "addabsset", "addlabelap");
        }
        ExConfigViewService.setOpColumnShow(this.getView(), this.getView());
        boolean isLock = WTCHisService.isLock(getView());
        TargetCondition control = (TargetCondition) this.getView().getControl("targetconditionap");
        // A locked record also sets the condition control through setFormStatus; unsubmit in
        // afterDoOperation switches it back with setFormStatusOfEdit.
        if (isLock) {
            ExConfigViewService.setFormStatus(control);
        }
    }


    /**
     * 加载类别C的数据
     * @param isAllPunchCard 是否整班打卡
     * @param entryData     分录数据
     * @param model 页面模型
     **/
    private void loadDataC(boolean isAllPunchCard, DynamicObjectCollection entryData, IDataModel model) {
        OperationStatus curStatus = this.getView().getFormShowParameter().getStatus();
        // Whole-shift mode reads only the first stored row: its original item and result items go
        // into the header display fields that dealWithAbs, checkCategoryC and setSaveDataC also
        // use.
        if (isAllPunchCard) {
            if (entryData != null && !entryData.isEmpty()) {
                model.setValue("originalitemshow", entryData.get(0).get("originalitem"));
                model.setValue("attitemsshow", entryData.get(0).get("attitems"));
            }
        } else {
            WTCPageCache cache = new WTCPageCache(this.getView());
            int idx = 0;
            // The cached id list is cleared before rebuilding, so ids from an earlier load are not
            // mixed with the new pages.
            cache.put("wtp_exabs", null);
            LOG.info("ExConfigureEdit_loadDataC_abs entryData={}", entryData.size());
            // Opens one wtp_exabs child form per stored row, in row order. For example, three rows
            // give panels absdynamicflex0 to absdynamicflex2, the next index ends at 3, and the id
            // list holds three ids in the same order. setSaveDataC later relies on that order to
            // rebuild one row per page.
            for (DynamicObject dy : entryData) {
                // 类别C数据
                Map<String, Object> map = new HashMap<>(16);
                map.put("absnextsheetview", ExConfigService.getMapOfAbs(dy));
                map.put("wtam_exabs_punchcard_index", idx);
                if (idx == 0) {
                    //第一个分页标记为新建
                    map.put("new", "new");
                }
                FormShowParameter parameter = WTCSheetUtil.showFormParameter(ShowType.InContainer, this.dynamicFlexAbs(idx), "wtp_exabs",
                    new CloseCallBack(this, ExConfigService.getAbsActionId(idx)), map, curStatus);
                this.getView().showForm(parameter);
                cache.put("wtam_exabs_punchcard_index", idx + 1);
                // The list is put back into the cache after each append, so the cache holds every
                // id opened so far.
                List<String> list = cache.get("wtp_exabs", List.class);
                if (list == null) {
                    cache.put("wtp_exabs", Lists.newArrayList(parameter.getPageId()));
                } else {
                    list.add(parameter.getPageId());
                    cache.put("wtp_exabs", list);
                }
                idx++;
            }
        }
    }



    /**
     * 提示语加载
     */
    private void dealWithTips() {
        // Each key is a tip label control and each value is the field it belongs to; setTips
        // receives all four pairs at once.
        Map<String, String> map = Maps.newHashMapWithExpectedSize(3);
        map.put("dealtypeshowlabelap", "dealtypeshow");
        map.put("originalitemshowlabelap", "originalitemshow");
        map.put("originalitemshowtwolabe", "originalitemshow");
        map.put("attitemsshowlabelap", "attitems");
        // 显示提示信息
        ExConfigViewService.setTips(map, getView());
    }

    /**
     * 在页面其他区域 赋值
     * @param entryData 分录数据
     * @param model 页面数据模型
     **/
    private void setShowValue(DynamicObjectCollection entryData, IDataModel model) {
        // Copies the entry rows into display-only columns and header fields while the model is in
        // init mode. The updateView calls at the end are needed because values written this way do
        // not reach the controls by themselves.
        model.beginInit();
        // With no rows, the method only ends init and refreshes the controls, so the display
        // fields keep their earlier values.
        if (entryData != null && !entryData.isEmpty()) {
            // The header takes the deal type and original item from the first row only, so the
            // display treats all rows as sharing them.
            DynamicObject dy = entryData.get(0);
            String dealType = dy.getString("dealtype");
            DynamicObject oriDy = dy.getDynamicObject("originalitem");
            // 第一行处理方式
            model.setValue("dealtypeshow", dealType);
            // 第一行原始项目
            model.setValue("originalitemshowtwo", oriDy);
            // Each row gets its non-step and step rule and result texts at its own index, plus a
            // readable condition string built from its conditionfilter value.
            for (int index = 0; index < entryData.size(); index++) {
                DynamicObject eachDy = entryData.get(index);
                // 非分段规则展示
                model.setValue("aruleshow", ExConfigService.getNoStepRuleStr(eachDy), index);
                // 非分段结果展示
                model.setValue("aresultshow", ExConfigService.getNoStepResultStr(eachDy), index);
                // 分段规则及结果展示
                model.setValue("bruleshow", ExConfigService.getStepRuleStr(eachDy), index);
                model.setValue("bresultshow", ExConfigService.getStepResultStr(eachDy), index);
                // 条件筛选
                String condition = ExConditionFilterService.getStrOfSettingCondition(eachDy.getString("conditionfilter"));
                model.setValue("conditionfiltershow", condition, index);
            }
            // Deal type A shows the a-columns; any other value shows the b-columns. For example,
            // deal type B hides aruleshow and aresultshow and shows bruleshow and bresultshow.
            boolean isNoStep = HRStringUtils.equals("A", dealType);
            this.getView().setVisible(isNoStep, "aruleshow", "aresultshow");
            this.getView().setVisible(!isNoStep, "bruleshow", "bresultshow");
        }
        model.endInit();
        this.getView().updateView("entryentity");
        this.getView().updateView("dealtypeshow");
        this.getView().updateView("originalitemshowtwo");
    }

    @Override
    public void propertyChanged(PropertyChangedArgs args) {
        super.propertyChanged(args);
        String changeKey = args.getProperty().getName();
        // 当前异常属性id
        Long ex = getPKValue();
        // 是否整班
        boolean isAllPunchCard = isAllPunchCard();
        switch (changeKey) {
            case "exattribute":
                // 期间筛选
                periodFilter(ex);
                // Clearing the attribute (id 0) hides the sections and returns before any child
                // page work.
                if (Objects.equals(0L, ex)) {
                    addDefaultStatus();
                    return;
                }
                // The order matters here. The tabs switch to whole-shift mode, pageChangedOfExAtt
                // removes every child page and resets the model with isallpunchcard true, and only
                // then is the layout rebuilt for whole-shift mode.
                switchPage(ex, true);
                // 切换异常属性
                pageChangedOfExAtt(ex);
                pageChangedShow(changeKey, ex, true);
                break;
            case "isallpunchcard":
                // 切换整班/多段时刷新布局
                switchPage(ex, isAllPunchCard);
                pageChangedShow(changeKey, ex, isAllPunchCard);
                this.dealWithAbs(ex, isAllPunchCard);
                this.deleteExA(ex, isAllPunchCard);
                // 类别A的原始项目为空时取默认值
                Object value = this.getModel().getValue("originalitemshowtwo");
                // Category A needs a default original item from the attribute config when the
                // header field is empty after the switch.
                if (value == null) {
                    if (ExConfigService.isCategoryA(ex)) {
                        this.getModel().setValue("originalitemshowtwo", ExRefConfigHelper.getOriItemId(ex));
                        this.getView().updateView("originalitemshowtwo");
                    }
                }
                break;
            case "dealtypeshow":
                //处理方式
                ExConfigViewService.clearEntryData(getView());
                // 展示对应视图
                pageChangedShow(changeKey, ex, isAllPunchCard);
                // 分录处理方式修改
                String dealTypeShow = getModel().getDataEntity().getString("dealtypeshow");
                boolean categoryB = ExConfigService.isCategoryB(ex);
                ExConfigViewService.dealTypeChange(dealTypeShow, categoryB, this.getModel());
                break;
            case "originalitemshowtwo":
                // A new outer original item refreshes the rule display columns through
                // updateRuleShow.
                ExConfigViewService.updateRuleShow(this.getView());
                break;
            default:
                break;


        }
    }


    /**
     * 类别A切换为整班时清空分录
     * @param ex            异常属性id
     * @param isAllPunchCard 是否整班打卡
     **/
    private void deleteExA(Long ex, boolean isAllPunchCard) {
        // Only category A switching to whole-shift clears entryentity. In multi-segment mode the
        // rows are rebuilt from the child pages by setDataForSubData on save.
        if (ExConfigService.isCategoryA(ex)) {
            if (isAllPunchCard) {
                getModel().deleteEntryData("entryentity");
                this.getView().updateView("entryentity");
            }
        }
    }


    /**
     * 类别C切换为整班时赋默认值
     * @param ex            异常属性id
     * @param isAllPunchCard 是否整班打卡
     **/
    private void dealWithAbs(Long ex, boolean isAllPunchCard) {
        // Fills the category C whole-shift defaults from ExRefConfigHelper, keyed by the id of the
        // current attribute. The original item is always overwritten. The result item is set only
        // when the helper returns a non-null, non-zero id, wrapped in a one-element array for the
        // multi-select attitemsshow field.
        if (ExConfigService.isCategoryC(ex)) {
            if (isAllPunchCard) {
                DynamicObject exAttribute = getModel().getDataEntity().getDynamicObject("exattribute");
                IDataModel model = getModel();
                model.beginInit();
                long exAttributeId = exAttribute.getLong("id");
                // 根据异常属性取默认结果项目赋值
                Long resultItemId = ExRefConfigHelper.getResultItemId(exAttributeId);
                if (resultItemId != null && !resultItemId.equals(0L)) {
                    Object[] itemDataArr = {resultItemId};
                    model.setValue("attitemsshow", itemDataArr);
                }
                // 原始项目
                model.setValue("originalitemshow", ExRefConfigHelper.getOriItemId(exAttributeId));
                model.endInit();
                // 更新控件, 不然控件并没有数据
                this.getView().updateView("attitemsshow");
                this.getView().updateView("originalitemshow");

            }
        }
    }


    /**
     * 注册事件
     * @param evt 事件参数
     */
    @Override
    public void registerListener(EventObject evt) {
        // Click listeners go on both add buttons. This plugin becomes the F7 listener of each
        // picker that exists, and the null checks skip pickers the layout lacks.
        super.registerListener(evt);
        // 添加班次
        this.addClickListeners("addpunchcardset");
        // 添加段
        this.addClickListeners("addabsset");
        // 考勤基础项目
        BasedataEdit origionalItem = this.getView().getControl("originalitemshow");
        MulBasedataEdit attItem = this.getView().getControl("attitemsshow");
        if (origionalItem != null) {
            origionalItem.addBeforeF7SelectListener(this);
        }
        BasedataEdit origionalItemTwo = this.getView().getControl("originalitemshowtwo");
        if (origionalItemTwo != null) {
            origionalItemTwo.addBeforeF7SelectListener(this);
        }
        if (attItem != null) {
            attItem.addBeforeF7SelectListener(this);
        }
        //期间筛选
        BasedataEdit periodFilter = (BasedataEdit) this.getView().getControl("periodfilter");
        if (periodFilter != null) {
            periodFilter.addBeforeF7SelectListener(this);
        }

    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent beforeF7SelectEvent) {
        // Narrows F7 lists by control key. The period picker's custom filters are replaced by one
        // filter on interface. The three item pickers get an extra filter, but only when
        // checkBeSdBeforeF7Select returns true.
        String key = ((BasedataEdit) beforeF7SelectEvent.getSource()).getKey();
        //期间筛选
        if (HRStringUtils.equals("periodfilter", key)) {
            List<QFilter> qFilterList = Lists.newArrayListWithExpectedSize(1);
            QFilter interFaceQFilter = new QFilter("interface", "=", ExConstants.VALUE_PERIODFILTER_INTERFACE);
            qFilterList.add(interFaceQFilter);
            beforeF7SelectEvent.setCustomQFilters(qFilterList);
        }
        //原始项目与结果项目
        if (StringUtils.equalsAny(key, "originalitemshow", "attitemsshow", "originalitemshowtwo")) {
            boolean check = ExCommonViewService.checkBeSdBeforeF7Select(this.getView(), beforeF7SelectEvent);
            if (!check) {
                return;
            }
            // 考勤基础项目
            QFilter qFilter = AttItemFilterHelper.dataTypeFilter(Collections.singletonList(AttItmeDataTypeEnum.DUTATION.typeVal))
                    .and(AttItemFilterHelper.issaveQFilter(true)).and(AttItemFilterHelper.itemtypeQFilter(new String[]{AttItemItemType.DETAIL_ITEM.type, AttItemItemType.DETAIL_SUM_ITEM.type}));
            beforeF7SelectEvent.addCustomQFilter(qFilter);
        }

    }

    /**
     * 点击事件
     * @param evt 事件参数
     */
    @Override
    public void click(EventObject evt) {
        // Each add button opens one more child form at the next free index, and a missing index
        // counts as 0. For example, with wtam_excep_punchcard_index 2, panel dynamicflex2 is
        // inserted at position 2, a wtp_exshiftset form opens there with close action
        // getActionId(2), the index becomes 3 and the new page id is appended.
        super.click(evt);
        Control source = (Control) evt.getSource();
        if (HRStringUtils.equals(source.getKey(), "addpunchcardset")) {
            WTCPageCache pageCache = new WTCPageCache(this.getView());
            Integer index = pageCache.get("wtam_excep_punchcard_index", Integer.class);
            index = index != null ? index : 0;
            String key = dynamicFlex(index);
            Map<String, Object> map = new HashMap<>(16);
            map.put("wtam_excep_punchcard_index", index);
            // The current attribute id is passed to the new child form as a custom parameter.
            map.put("exAttributeId", ExConfigService.getExAttributeId(getModel()));
            FormShowParameter parameter = WTCSheetUtil.showFormParameter(ShowType.InContainer, key, "wtp_exshiftset",
                new CloseCallBack(this, ExConfigService.getActionId(index)), map, this.getView().getFormShowParameter().getStatus());
            this.getView().showForm(parameter);
            pageCache.put("wtam_excep_punchcard_index", index + 1);
            // Starts from an empty list when nothing is cached, so the first add creates the list
            // with one id.
            List<String> pageIds = new ArrayList<>();
            if (null != pageCache.get("wtp_exshiftset")) {
                pageIds = pageCache.get("wtp_exshiftset", List.class);
            }
            pageIds.add(parameter.getPageId());
            pageCache.put("wtp_exshiftset", pageIds);
        } else if (HRStringUtils.equals(source.getKey(), "addabsset")) {
            WTCPageCache pageCache = new WTCPageCache(this.getView());
            Integer index = pageCache.get("wtam_exabs_punchcard_index", Integer.class);
            index = index != null ? index : 0;
            String key = dynamicFlexAbs(index);
            Map<String, Object> map = Maps.newHashMapWithExpectedSize(2);
            map.put("wtam_exabs_punchcard_index", index);
            map.put("exAttributeId", ExConfigService.getExAttributeId(getModel()));
            FormShowParameter parameter = WTCSheetUtil.showFormParameter(ShowType.InContainer, key, "wtp_exabs",
                new CloseCallBack(this, ExConfigService.getAbsActionId(index)), map, this.getView().getFormShowParameter().getStatus());
            this.getView().showForm(parameter);
            pageCache.put("wtam_exabs_punchcard_index", index + 1);
            List<String> pageIds = new ArrayList<>();
            if (null != pageCache.get("wtp_exabs")) {
                pageIds = pageCache.get("wtp_exabs", List.class);
            }
            pageIds.add(parameter.getPageId());
            pageCache.put("wtp_exabs", pageIds);
        }
    }

    /**
     * 窗口关闭回调
     * @param closedCallBackEvent 关闭回调事件
     */
    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        // Routes close events by action id, and the branches are tried in turn. The detail
        // dialog's id leads to the add result. An id that editEntryIndex decodes leads to an edit
        // of that row. A decodable C or A child action id removes that child page at the decoded
        // index.
        String actionId = closedCallBackEvent.getActionId();
        if (HRStringUtils.equals("wtp_exconfiguredetail", actionId)) {
            @SuppressWarnings("unchecked")
            Map<String, Object> returnData = (Map<String, Object>) closedCallBackEvent.getReturnData();
            closedCallBackOfAdd(returnData);
        } else if (ExConfigService.editEntryIndex(actionId) >= 0) {
            @SuppressWarnings("unchecked")
            Map<String, Object> returnData = (Map<String, Object>) closedCallBackEvent.getReturnData();
            closedCallBackOfEdit(returnData, actionId);
        } else if (ExConfigService.entryAbsIndex(actionId) >= 0) {
            deleteAbsEx(ExConfigService.entryAbsIndex(actionId));
        } else {
            int index = ExConfigService.entryIndex(actionId);
            if (index >= 0) {
                bubbleRotationAbsent(index);
            }
        }
    }

    /**
     * 具体操作前
     * @param args 参数
     */
    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        // Runs checks for the operation about to start; setting cancel on args stops it.
        super.beforeDoOperation(args);
        // Stops when an earlier handler already cancelled, so validation and data merging do not
        // run for a cancelled operation.
        if (args.isCancel()) {
            return;
        }
        FormOperate operate = (FormOperate) args.getSource();
        String operateKey = operate.getOperateKey();
        switch (operateKey) {
            // Every save-like operation validates first and then merges the display fields and
            // child pages into entryentity, so the stored record matches what the form shows.
            case "save":
            case "submit":
            case "submitandaudit":
            case "confirmchange":
            case "confirmchangenoaudit":
                checkAndSaveData(args);
                break;
            case "add":
                // add is blocked when the effective-date check fails. Category A with deal type A
                // uses dealWithAdd when showCondition is on; every other case opens the detail
                // dialog through addExConfigDetail.
                boolean checkBeSd = ExCommonViewService.checkBeSd(this.getView());
                if (!checkBeSd) {
                    args.setCancel(true);
                    return;
                }
                Long ex = getPKValue();
                String dealTypeShow = (String) getModel().getValue("dealtypeshow");
                boolean check = ExConfigService.isCategoryA(ex);
                if (check && HRStringUtils.equals("A", dealTypeShow)) {
                    if (ExConditionFilterService.showCondition()) {
                        ExConfigViewService.dealWithAdd(getModel(), this.getView(), args, this);
                        // This break leaves the switch, so addExConfigDetail is skipped only on
                        // the dealWithAdd path.
                        break;
                    }
                }
                ExConfigViewService.addExConfigDetail(this, getModel(), this.getView());
                break;
            case "modifyentry":
            case "see":
                boolean checkBesd = ExCommonViewService.checkBeSd(this.getView());
                if (!checkBesd) {
                    args.setCancel(true);
                    return;
                }
                ExConfigViewService.editExConfigDetail(this, getModel(), this.getView(), operateKey);
                break;
            case "deleteentry":
                DynamicObjectCollection entryEntity = getModel().getEntryEntity("entryentity");
                // This runs before the row is removed, so a size of 1 or less means the grid will
                // be empty and the add label is shown again.
                if (entryEntity.size() <= 1) {
                    this.getView().setVisible(Boolean.TRUE, "addlabelap");
                }
                break;
            default:
                break;
        }

    }

    @Override
    public void beforeClosed(BeforeClosedEvent e) {
        super.beforeClosed(e);
        String status = this.getView().getModel().getDataEntity().getString("status");
        if (HRStringUtils.isEmpty(status)) {
            e.setCheckDataChange(false);
        } else {
            boolean lock = WTCHisService.isLock(this.getView());
            if (lock) {
                e.setCheckDataChange(false);
            }

        }

    }

    /**
     * 操作后
     * @param afterDoOperationEventArgs 参数
     */
    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        // After a submit-type operation, each child page is refreshed from its own data and the
        // add controls and operation columns follow the lock state. Unsubmit restores the edit
        // layout for each category.
        super.afterDoOperation(afterDoOperationEventArgs);
        FormOperate source = (FormOperate) afterDoOperationEventArgs.getSource();
        String operateKey = source.getOperateKey();
        switch (operateKey) {
            case "submit":
            case "submitandaudit":
            case "confirmchange":
            case "confirmchangenoaudit":
                WTCPageCache cache = new WTCPageCache(this.getView());
                // Both id lists are refreshed whatever the category; a missing or empty list is
                // skipped inside each method.
                refreshSubView(cache);
                refreshAbsSubView(cache);
                boolean isView = WTCHisService.isLock(this.getView());
                if (isView) {
                    this.getView().setVisible(Boolean.FALSE, "addpunchcardset", "addabsset", "addlabelap");
                    TargetCondition control = (TargetCondition) this.getView().getControl("targetconditionap");
                    ExConfigViewService.setFormStatus(control);
                }
                // Exactly one of the two operation columns is visible: the see column when locked,
                // the edit column otherwise.
                this.getView().setVisible(isView, "operationcolumnapsee");
                this.getView().setVisible(!isView, "operationcolumnap");
                break;
            case "unsubmit":
                ExConfigViewService.setOpColumnShow(this.getView(), this.getView());
                Long ex = this.getPKValue();
                boolean isAllPunchCard = this.isAllPunchCard();
                WTCPageCache pageCache = new WTCPageCache(this.getView());
                if (ExConfigService.isCategoryC(ex)) {
                    // Category C shows the add-segment button only in multi-segment mode, then
                    // refreshes its pages.
                    this.getView().setVisible(!isAllPunchCard, "addabsset");
                    refreshAbsSubView(pageCache);
                } else if (ExConfigService.isCategoryA(ex)) {
                    this.getView().setVisible(Boolean.TRUE, "addlabelap");
                    this.getView().setVisible(!isAllPunchCard, "addpunchcardset");
                    refreshSubView(pageCache);
                } else if (ExConfigService.isCategoryB(ex)) {
                    //类是B，一定要展示新增按钮
                    this.getView().setVisible(Boolean.TRUE, "addlabelap");
                }
                boolean isLock = WTCHisService.isLock(this.getView());
                if (!isLock) {
                    TargetCondition control = (TargetCondition) this.getView().getControl("targetconditionap");
                    ExConfigViewService.setFormStatusOfEdit(control);
                }
                break;
            default:
                break;
        }

    }

    /**
     * 刷新子页面
     * @param cache 缓存
     */
    private void refreshSubView(WTCPageCache cache) {
        // For each cached A page that still resolves, this removes nextsheet, sets
        // exentryentitydata from that page's entries, invokes refresh and sends the page's actions
        // through the parent view. Unresolved ids are skipped.
        List<String> list = cache.get("wtp_exshiftset", List.class);
        if (list != null && !list.isEmpty()) {
            for (String pageId : list) {
                IFormView subView = getView().getView(pageId);
                if (subView != null) {
                    // nextsheet is set by bubbleRotationAbsent when pages shift; it is removed so
                    // only exentryentitydata goes with the refresh.
                    subView.getFormShowParameter().getCustomParams().remove("nextsheet");
                    subView.getFormShowParameter().setCustomParam("exentryentitydata",
                        ExConfigViewService.getListByEntry(subView));
                    subView.invokeOperation("refresh");
                    this.getView().sendFormAction(subView);
                }
            }
        }
    }


    /**
     * 刷新abs子页面
     * @param cache 缓存
     */
    private void refreshAbsSubView(WTCPageCache cache) {
        // Same steps as refreshSubView for C pages, using absnextsheet and absexentryentitydata.
        List<String> pageIds = cache.get("wtp_exabs", List.class);
        if (pageIds != null && !pageIds.isEmpty()) {
            for (String pageId : pageIds) {
                IFormView subView = getView().getView(pageId);
                if (subView != null) {
                    subView.getFormShowParameter().getCustomParams().remove("absnextsheet");
                    subView.getFormShowParameter().setCustomParam("absexentryentitydata", ExConfigViewService.getMapOfAbs(subView));
                    subView.invokeOperation("refresh");
                    this.getView().sendFormAction(subView);
                }
            }
        }
    }


    /**
     * 添加后回调
     * @param returnData 页面返回数据
     */
    private void closedCallBackOfAdd(Map<String, Object> returnData) {
        // A null or empty result, as when the dialog closes without data, changes nothing.
        // Otherwise the row is written through detailClosedCallBack and the non-save section check
        // runs, which may show a tip without blocking. Category B with a non-step deal type then
        // hides the add label, so no second row can be added.
        if (returnData != null && !returnData.isEmpty()) {
            ExConfigViewService.detailClosedCallBack(returnData, this.getModel(), this.getView());
            Long ex = this.getPKValue();
            boolean isAllPunchCard = this.isAllPunchCard();
            //非保存场景的数据校验
            sectionDataCheck(ex, isAllPunchCard, false);
            String dealTypeShow = (String) getModel().getValue("dealtypeshow");
            boolean isStep = HRStringUtils.equals(dealTypeShow, "B");
            if (ExConfigService.isCategoryB(ex)) {
                if (!isStep) {
                    //类别B非分段时不能再新增
                    this.getView().setVisible(Boolean.FALSE, "addlabelap");
                }
            }

        }
    }

    /**
     * 修改后回调
     * @param returnData    页面返回数据
     * @param actionId 唯一标识
     */
    private void closedCallBackOfEdit(Map<String, Object> returnData, String actionId) {
        // Same as the add path, but the returned data updates the row whose index is decoded from
        // the action id.
        if (returnData != null && !returnData.isEmpty()) {
            int row = ExConfigService.editEntryIndex(actionId);
            ExConfigViewService.editDetailClosedCallBack(returnData, getModel(), this.getView(), row);
            Long ex = this.getPKValue();
            boolean isAllPunchCard = this.isAllPunchCard();
            //非保存场景的数据校验
            sectionDataCheck(ex, isAllPunchCard, false);
        }
    }


    /**
     * 检查合法性并保存数据
     * @param args args
     **/
    private void checkAndSaveData(BeforeDoOperationEventArgs args) {
        // The condition check always runs. The remaining checks form a short-circuit chain of
        // effective dates, durations and sections, so the first failure cancels the operation and
        // later checks and their tips are skipped. setSaveData runs only when every check passes.
        TargetCondition control = (TargetCondition) this.getView().getControl("targetconditionap");
        //筛选条件必录校验
        boolean conditionCheck = ExConditionFilterService.checkConditionJson(control.getValue(), this.getView(), ExKDStringHelper.limitConditionDtoError(), ExKDStringHelper.gradeLimitError());
        Long ex = this.getPKValue();
        boolean isAllPunchCard = this.isAllPunchCard();
        boolean checkResult = conditionCheck && checkBeSd(ex, isAllPunchCard) && durationDataCheck(ex,isAllPunchCard) && sectionDataCheck(ex, isAllPunchCard, true);
        if (!checkResult) {
            args.setCancel(true);
            return;
        }
        setSaveData();
    }

    /**
     * 校验生效日期
     * @param ex            异常属性id
     * @param isAllPunchCard 是否整班打卡
     **/
    private boolean checkBeSd(Long ex, boolean isAllPunchCard) {
        // Picks where the original and result items live for each category and mode, then checks
        // each against the bsed date. C whole-shift uses the header fields, C multi-segment uses
        // each wtp_exabs page, A multi-segment uses every row of every wtp_exshiftset page, and
        // all other cases use the main entry rows. It returns false at the first failing item.
        DynamicObject dataEntity = getModel().getDataEntity();
        Date beSd = dataEntity.getDate("bsed");
        if (ExConfigService.isCategoryC(ex) && isAllPunchCard) {
            boolean check = checkBeSd(beSd, dataEntity, "originalitemshow", "attitemsshow");
            if (!check) {
                //校验不通过
                return false;
            }
        } else if (ExConfigService.isCategoryC(ex) && !isAllPunchCard) {
            WTCPageCache pageCache = new WTCPageCache(this.getView());
            List<String> pageIds = pageCache.get("wtp_exabs", List.class);
            for (int index = 0; index < pageIds.size(); index++) {
                String pageId = pageIds.get(index);
                IFormView subView = this.getView().getView(pageId);
                if (subView != null && subView.getModel() != null) {
                    DynamicObject subDy = subView.getModel().getDataEntity();
                    boolean check = checkBeSd(beSd, subDy, "originalitem", "attitems");
                    if (!check) {
                        //校验不通过
                        return false;
                    }
                }
            }
        } else if (ExConfigService.isCategoryA(ex) && !isAllPunchCard) {
            WTCPageCache pageCache = new WTCPageCache(this.getView());
            List<String> pageIds = pageCache.get("wtp_exshiftset", List.class);
            for (int index = 0; index < pageIds.size(); index++) {
                String pageId = pageIds.get(index);
                IFormView subView = this.getView().getView(pageId);
                if (subView != null && subView.getModel() != null) {
                    DynamicObjectCollection collect = subView.getModel().getEntryEntity("entryentity");
                    for (DynamicObject dy : collect) {
                        boolean check = checkBeSd(beSd, dy, "originalitem", "attitems");
                        if (!check) {
                            //校验不通过
                            return false;
                        }
                    }
                }
            }
        } else {
            //AB
            DynamicObjectCollection entryData = getModel().getEntryEntity("entryentity");
            for (DynamicObject dy : entryData) {
                boolean check = checkBeSd(beSd, dy, "originalitem", "attitems");
                if (!check) {
                    //校验不通过
                    return false;
                }
            }
        }
        return true;
    }


    /**
     * 校验生效日期
     * @param beSd          生效日期
     * @param dy            需校验的数据
     * @param orgKey        原始项目Key
     * @param resultItemKey 结果项目Key
     * @return boolean 校验是否通过
     **/
    private boolean checkBeSd(Date beSd, DynamicObject dy, String orgKey, String resultItemKey) {
        // The original item is checked first, and the result items only when that passes; the same
        // constant 4 goes to both validators.
        boolean check = ExCommonViewService.validateBeSd(this.getView(), beSd, 4, dy.getDynamicObject(orgKey));
        if (!check) {
            return false;
        }
        check = ExCommonViewService.validateBeSdBeforeSave(this.getView(), beSd, dy.getDynamicObjectCollection(resultItemKey), 4);
        return check;
    }

    /**
     * 时间段数据校验
     * @param ex            异常属性id
     * @param isAllPunchCard 整班/多段
     * @return 校验是否通过
     **/
    private boolean durationDataCheck(Long ex, boolean isAllPunchCard) {
        // Handles three cases. A multi-segment checks each child page. C, or any non-step deal
        // type, needs no duration check. Otherwise, meaning A whole-shift or B with deal type B,
        // the main view is checked; for example, category B with dealtypeshow A returns true at
        // once.
        String dealTypeShow = (String) getModel().getValue("dealtypeshow");
        boolean isStep = HRStringUtils.equals("B", dealTypeShow);
        // 类别A 多段
        if (ExConfigService.isCategoryA(ex) && !isAllPunchCard) {
            return durationDataCheckOfSubView();
        } else if (ExConfigService.isCategoryC(ex) || !isStep) {
            return true;
        } else {
            // 非类别C且分段
            return ExConfigService.durationDataCheck(this.getView());
        }

    }


    /**
     * 子页面时间段数据校验
     * @return 校验是否通过
     **/
    private boolean durationDataCheckOfSubView() {
        // Only child pages whose own dealtypeshow is B are checked, and pages with deal type A
        // pass. The loop stops at the first failing page.
        WTCPageCache pageCache = new WTCPageCache(this.getView());
        List<String> pageIds = pageCache.get("wtp_exshiftset", List.class);
        for (int index = 0; index < pageIds.size(); index++) {
            String pageId = pageIds.get(index);
            IFormView subView = this.getView().getView(pageId);
            if (subView != null && subView.getModel() != null) {
                String subDealTypeShow = (String) subView.getModel().getValue("dealtypeshow");
                // 是否分段
                boolean isStepOfSub = HRStringUtils.equals("B", subDealTypeShow);
                if (isStepOfSub) {
                    // 分段模式, 需进行具体数据校验
                    boolean durationDataCheckResult = ExConfigService.durationDataCheck(this.getView(), subView);
                    if (!durationDataCheckResult) {
                        return false;
                    }
                }
            }
        }
        return true;
    }


    /**
     * 分录数据校验
     * @param ex                异常属性id
     * @param isAllPunchCard     是否整班
     * @param isBeforeSave        是否保存前校验
     * @return 校验是否通过
     **/
    private boolean sectionDataCheck(Long ex, boolean isAllPunchCard, boolean isBeforeSave) {
        // isBeforeSave adds the outer original item requirement for A whole-shift and for B. The
        // close callbacks pass false, so only the row data is checked there.
        String dealTypeShow = (String) getModel().getValue("dealtypeshow");
        boolean isStep = HRStringUtils.equals("B", dealTypeShow);
        DynamicObjectCollection entryData = getModel().getEntryEntity("entryentity");
        // Category C ignores deal type and the main entries here; checkCategoryC validates the
        // header fields or the child pages.
        if (ExConfigService.isCategoryC(ex)) {
            return checkCategoryC(isAllPunchCard);
        } else {
            if (ExConfigService.isCategoryB(ex)) {
                boolean checkOri = isBeforeSave && !ExConfigService.checkOriginalItemShowTwo(this.getView(), this.getView());
                if (checkOri) {
                    //外部原始项目为空
                    return false;
                }
                //类别B
                return ExConfigService.dataCheckCategoryB(this.getView(), entryData, isStep, isBeforeSave, ExKDStringHelper.noConditionError());
            } else {
                if (isAllPunchCard) {
                    //类别A 整班
                    boolean checkOri = isBeforeSave && !ExConfigService.checkOriginalItemShowTwo(this.getView(), this.getView());
                    if (checkOri) {
                        //外部原始项目为空
                        return false;
                    }
                    // Passes null as the last argument, where subDataCheck passes each child
                    // page's punch card name.
                    return ExConfigService.dataCheckCategoryA(this.getView(), entryData, isStep, isBeforeSave, null);
                } else {
                    //分段 子页面的原始项目不能为空, 多个分页 单个打卡项目类型只能存在一个
                    return subDataCheck(isBeforeSave);
                }
            }
        }
    }

    /**
     * 必要数据校验
     * @param isAllPunchCard 是否整班
     * @return boolean
     **/
    private boolean checkCategoryC(boolean isAllPunchCard) {
        // Whole-shift mode needs at least one result item and an original item in the header.
        // Multi-segment mode checks each wtp_exabs page with one shared cardList, so a punch card
        // chosen on two pages fails on the second one.
        if (isAllPunchCard) {
            DynamicObjectCollection collection = this.getModel().getDataEntity().getDynamicObjectCollection("attitemsshow");
            if (collection == null || collection.isEmpty()) {
                this.getView().showTipNotification(ExKDStringHelper.resultItemCheckError());
                return false;
            }
            Object orgItem = this.getModel().getDataEntity().get("originalitemshow");
            if (orgItem == null) {
                this.getView().showTipNotification(ExKDStringHelper.orgItemCheck());
                return false;
            }
        } else {
            WTCPageCache pageCache = new WTCPageCache(this.getView());
            List<String> pageIds = pageCache.get("wtp_exabs", List.class);
            List<Long> cardList = Lists.newArrayListWithExpectedSize(8);
            for (int index = 0; index < pageIds.size(); index++) {
                String pageId = pageIds.get(index);
                IFormView subView = this.getView().getView(pageId);
                if (subView != null && subView.getModel() != null) {
                    DynamicObject subDy = subView.getModel().getDataEntity();
                    boolean haveError = judeErrorCategoryC(subDy, cardList);
                    // A false result from judeErrorCategoryC means the page failed and ends the
                    // whole check.
                    if (!haveError) {
                        return false;
                    }
                }
            }
        }
        return true;
    }


    /**
     * 类别C子页面数据校验
     * @param subDy 页面数据
     * @param cardList 打卡项目
     * @return boolean
     **/
    private boolean judeErrorCategoryC(DynamicObject subDy, List<Long> cardList) {
        //原始项目
        Long originalItemId = HistoryEntityUtils.getDynamicObjectFieldId(subDy, "originalitem");
        if (originalItemId == 0L) {
            this.getView().showTipNotification(ExKDStringHelper.orgItemCheckError());
            return false;
        }
        //打卡项目
        Long cardId = HistoryEntityUtils.getDynamicObjectFieldId(subDy, "punchcardshow");
        if (cardId == 0L) {
            this.getView().showTipNotification(ExKDStringHelper.cardCheckError());
            return false;
        }
        //结果项目
        DynamicObjectCollection collection = subDy.getDynamicObjectCollection("attitems");
        if (collection == null || collection.isEmpty()) {
            this.getView().showTipNotification(ExKDStringHelper.resultItemCheckError());
            return false;
        }
        Object orgItem = subDy.get("originalitem");
        if (orgItem == null) {
            this.getView().showTipNotification(ExKDStringHelper.orgItemCheck());
            return false;
        }
        if (cardList.contains(cardId)) {
            //打卡项目重复
            this.getView().showTipNotification(ExKDStringHelper.cardReError());
            return false;
        }
        //记录已校验的打卡项目
        cardList.add(cardId);
        return true;
    }


    /**
     * 处理保存数据
     **/
    private void setSaveData() {
        // The condition control value is copied into limitfilter first. Built-in attributes (in
        // EX_ID_SET) get periodfilter cleared and all others are marked custom. Then the rows are
        // written per category and mode.
        IDataModel model = getModel();
        TargetCondition control = (TargetCondition) this.getView().getControl("targetconditionap");
        // 外部生成条件控件
        model.setValue("limitfilter", control.getValue());
        // 分录数据
        DynamicObjectCollection entryData = model.getEntryEntity("entryentity");
        Long ex = this.getPKValue();
        if (!PreDataExAttribute.EX_ID_SET.contains(ex)) {
            //非内置数据标记为自定义
            model.setValue("iscustom", 1);
        } else {
            //内置数据期间筛选值为空
            model.setValue("periodfilter", null);
        }
        boolean isAllPunchCard = this.isAllPunchCard();
        if (ExConfigService.isCategoryC(ex)) {
            //类别C
            setSaveDataC(isAllPunchCard);
        } else if (ExConfigService.isCategoryB(ex)) {
            //类别B固定为整班
            model.setValue("isallpunchcard", true);
            //类别B固定为非弹性考勤期间
            model.setValue("isflexibleattperiod", false);
            setEntryValue(model, entryData);
        } else {
            if (isAllPunchCard) {
                setEntryValue(model, entryData);
            } else {
                //类别A多段打卡
                setDataForSubData();
            }
        }
    }

    /**
     * 处理分录数据
     * @param isAllPunchCard 整班/多段
     */
    private void setSaveDataC(boolean isAllPunchCard) {
        // Rebuilds entryentity from scratch in init mode. Whole-shift mode gives one row from the
        // header fields. Multi-segment mode gives one row per cached wtp_exabs page, in page
        // order, with that page's punch card, original item and result items. Each row written
        // gets culvalue 0, culunit second and dealtype A.
        IDataModel model = getModel();
        model.beginInit();
        model.setValue("isflexibleattperiod", false);
        model.deleteEntryData("entryentity");
        if (isAllPunchCard) {
            model.batchCreateNewEntryRow("entryentity", 1);
            model.setValue("culvalue", 0, 0);
            model.setValue("culunit", "second", 0);
            model.setValue("dealtype", "A", 0);
            //处置模式固定为A
            model.setValue("dealmethod", "A", 0);
            //指定值固定为0
            model.setValue("appointvalue", BigDecimal.ZERO, 0);
            model.setValue("originalitem", model.getValue("originalitemshow"), 0);
            model.setValue("attitems", model.getValue("attitemsshow"), 0);
        } else {
            WTCPageCache pageCache = new WTCPageCache(this.getView());
            List<String> pageIds = pageCache.get("wtp_exabs", List.class);
            // All rows are created before the loop, and the row index equals the page index, so
            // the rows follow the panel order.
            model.batchCreateNewEntryRow("entryentity", pageIds.size());
            for (int index = 0; index < pageIds.size(); index++) {
                String pageId = pageIds.get(index);
                IFormView subView = this.getView().getView(pageId);
                if (subView != null && subView.getModel() != null) {
                    DynamicObject subDy = subView.getModel().getDataEntity();
                    model.setValue("culvalue", 0, index);
                    model.setValue("culunit", "second", index);
                    model.setValue("dealtype", "A", index);
                    //处置模式固定为A
                    model.setValue("dealmethod", "A", index);
                    //指定值固定为0
                    model.setValue("appointvalue", BigDecimal.ZERO, index);
                    model.setValue("punchcard", subDy.get("punchcardshow"), index);
                    model.setValue("originalitem", subDy.get("originalitem"), index);
                    model.setValue("attitems", subDy.get("attitems"), index);
                }
            }
        }
        model.endInit();
        this.getView().updateView("entryentity");
    }

    /**
     * 分段子页面数据校验
     * @param isBeforeSave 是否保存前校验
     * @return 校验是否通过
     **/
    private boolean subDataCheck(boolean isBeforeSave) {
        // For each A page in order, this checks the outer original item when saving, at least one
        // entry row, and a non-zero punch card not used by an earlier page. It then runs the
        // row-level A check with the page's punch card name, returning false at the first failure.
        WTCPageCache pageCache = new WTCPageCache(this.getView());
        List<String> pageIds = pageCache.get("wtp_exshiftset", List.class);
        List<Long> cardList = Lists.newArrayListWithExpectedSize(8);
        for (int index = 0; index < pageIds.size(); index++) {
            String pageId = pageIds.get(index);
            IFormView subView = this.getView().getView(pageId);
            if (subView != null && subView.getModel() != null) {
                boolean checkOri = ExConfigService.checkOriginalItemShowTwo(this.getView(), subView);
                if (isBeforeSave && !checkOri) {
                    //外部原始项目为空
                    return false;
                }
                DynamicObject subDy = subView.getModel().getDataEntity();
                DynamicObjectCollection entryEntity = subView.getModel().getEntryEntity("entryentity");
                if (entryEntity == null || entryEntity.isEmpty()) {
                    this.getView().showTipNotification(ExKDStringHelper.entryCheck());
                    return false;
                }
                Long cardId = HistoryEntityUtils.getDynamicObjectFieldId(subDy, "punchcardshow");
                if (cardId == 0L) {
                    this.getView().showTipNotification(ExKDStringHelper.cardCheckError());
                    return false;
                }
                if (cardList.contains(cardId)) {
                    //打卡项目重复
                    this.getView().showTipNotification(ExKDStringHelper.repeatCard());
                    return false;
                }
                //记录已校验的打卡项目
                cardList.add(cardId);
                DynamicObjectCollection entryData = subView.getModel().getEntryEntity("entryentity");
                String dealTypeShow = (String) subView.getModel().getValue("dealtypeshow");
                boolean isStep = HRStringUtils.equals("B", dealTypeShow);
                String punchCardName = subDy.getDynamicObject("punchcardshow").getString("name");
                boolean dataCheckCategoryAResult = ExConfigService.dataCheckCategoryA(this.getView(), entryData, isStep, isBeforeSave, punchCardName);
                if (!dataCheckCategoryAResult) {
                    return false;
                }
            }
        }
        return true;
    }


    /**
     * 多个页签数据汇聚到分录中
     */
    private void setDataForSubData() {
        // Flattens every A child page into entryentity. Rows are created up front from getMaxCount
        // and filled using a running counter. For example, pages with 2 and 3 entries give 5 rows:
        // page 0 fills indexes 0 and 1, page 1 fills indexes 2 to 4.
        WTCPageCache pageCache = new WTCPageCache(this.getView());
        List<String> pageIds = pageCache.get("wtp_exshiftset", List.class);
        //子页面分录总数
        int maxCount = getMaxCount(pageIds);
        IDataModel model = getModel();
        model.beginInit();
        model.deleteEntryData("entryentity");
        model.batchCreateNewEntryRow("entryentity", maxCount);
        int count = 0;
        for (int index = 0; index < pageIds.size(); index++) {
            String pageId = pageIds.get(index);
            IFormView subView = this.getView().getView(pageId);
            if (subView != null && subView.getModel() != null) {
                IDataModel subModel = subView.getModel();
                Object punchCardShow = subModel.getValue("punchcardshow");
                Object dealTypeShow = subModel.getValue("dealtypeshow");
                // Punch card, deal type and original item come from the page header, so every row
                // of one page shares them; the other fields come from each entry.
                DynamicObject oriDy = (DynamicObject) subModel.getValue("originalitemshowtwo");
                DynamicObjectCollection subEntry = subView.getModel().getEntryEntity("entryentity");
                for (int si = 0; si < subEntry.size(); si++) {
                    DynamicObject dy = subEntry.get(si);
                    model.setValue("conditionfilter", dy.get("conditionfilter"), count);
                    model.setValue("culvalue", dy.get("culvalue"), count);
                    model.setValue("culunit", dy.get("culunit"), count);
                    model.setValue("punchcard", punchCardShow, count);
                    model.setValue("dealtype", dealTypeShow, count);
                    model.setValue("originalitem", oriDy, count);
                    model.setValue("attitems", dy.get("attitems"), count);
                    model.setValue("roundrule", dy.get("roundrule"), count);
                    // Rows with deal type A get a fixed dealmethod A and appointvalue 0; rows with
                    // other types copy the step and limit fields from the child entry.
                    if (HRStringUtils.equals("A", (String) dealTypeShow)) {
                        model.setValue("dealmethod", "A", count);
                        //指定值固定为0
                        model.setValue("appointvalue", BigDecimal.ZERO, count);
                    } else {
                        model.setValue("are", dy.get("are"), count);
                        model.setValue("logic", dy.get("logic"), count);
                        model.setValue("bre", dy.get("bre"), count);
                        model.setValue("maxvalue", dy.get("maxvalue"), count);
                        model.setValue("maxunit", dy.get("maxunit"), count);
                        model.setValue("dealmethod", dy.get("dealmethod"), count);
                        model.setValue("appointvalue", dy.get("appointvalue"), count);
                        model.setValue("appointunit", dy.get("appointunit"), count);
                    }
                    count++;
                }
            }
        }
        model.endInit();
        this.getView().updateView("entryentity");
    }

    /**
     * 多段中,子页面的分录总数
     * @param pageIds 子页面
     * @return 分录总数
     **/
    private int getMaxCount(List<String> pageIds) {
        // Sums the entry counts of all open child pages rather than taking a maximum. It skips the
        // same unresolved pages as setDataForSubData, so the created rows match the rows filled.
        int maxCount = 0;
        for (int index = 0; index < pageIds.size(); index++) {
            String pageId = pageIds.get(index);
            IFormView subView = this.getView().getView(pageId);
            if (subView != null && subView.getModel() != null) {
                DynamicObjectCollection subEntry = subView.getModel().getEntryEntity("entryentity");
                for (int si = 0; si < subEntry.size(); si++) {
                    maxCount++;
                }
            }
        }
        return maxCount;
    }

    /**
     * 非分段分录展示值处理
     * @param model 页面模型
     * @param entryData 分录数据
     **/

    private void setEntryValue(IDataModel model, DynamicObjectCollection entryData) {
        // Writes the header deal type to every row. Only for deal type A are dealmethod,
        // appointvalue and the header original item also forced; step rows keep their own values.
        String dealTypeShow = (String) model.getValue("dealtypeshow");
        DynamicObject oriDy = (DynamicObject) model.getValue("originalitemshowtwo");
        for (int index = 0; index < entryData.size(); index++) {
            model.setValue("dealtype", dealTypeShow, index);
            if (HRStringUtils.equals(dealTypeShow, "A")) {
                //当处理方式为A时，处置模式为A得值
                model.setValue("dealmethod", "A", index);
                //当处理方式为A时，指定值为0
                model.setValue("appointvalue", BigDecimal.ZERO, index);
                model.setValue("originalitem", oriDy, index);
            }
        }
    }

    /**
     * 隐藏默认设置值
     **/
    private void addDefaultStatus() {
        // Hides every section and the four header switches; afterBindData and propertyChanged call
        // it when no attribute is selected.
        this.getView().setVisible(Boolean.FALSE,
            "commonflex",
            "specflex",
            "absenteeismflex",
            "tipsflex",
            "periodfilter",
            "isflexibleattperiod",
            "isoffshift",
            "isallpunchcard");
    }

    /**
     * 是否展示普通布局或者特殊布局或者混布的分页签
     * @param ex 异常属性id
     * @return 是否整班打卡
     **/
    private boolean flexShow(Long ex) {
        // Reads the stored whole-shift flag, switches the tabs for it, and returns the flag for
        // the rest of afterBindData.
        boolean isAllPunchCard = this.getModel().getDataEntity().getBoolean("isallpunchcard");
        switchPage(ex, isAllPunchCard);
        return isAllPunchCard;
    }

    /**
     * 类别A多段打卡,按打卡项目加载子页面
     **/
    private void multiSegmentPunchCard() {
        // Groups the stored rows by their punchcard value in first-seen order and opens one
        // wtp_exshiftset page per group, passing that group's rows as nextsheetview. For example,
        // rows with cards X, Y, X give two pages, and the first page holds rows 0 and 2.
        WTCPageCache cache = new WTCPageCache(this.getView());
        // The cached id list is cleared first, so ids from an earlier load are not reused.
        cache.put("wtp_exshiftset", null);
        DynamicObjectCollection entryEntity = this.getModel().getEntryEntity("entryentity");
        Map<String, List<DynamicObject>> punchCardMap = Maps.newLinkedHashMapWithExpectedSize(8);
        for (int ii = 0; ii < entryEntity.size(); ii++) {
            DynamicObject dy = entryEntity.get(ii);
            String punchCardStr = dy.getString("punchcard");
            List<DynamicObject> list = punchCardMap.get(punchCardStr);
            if (list == null) {
                list = Lists.newArrayListWithExpectedSize(8);
            }
            list.add(dy);
            punchCardMap.put(punchCardStr, list);
        }
        int idx = 0;
        for (Map.Entry<String, List<DynamicObject>> entry : punchCardMap.entrySet()) {
            // 类别A数据
            Map<String, Object> map = new HashMap<>(16);
            map.put("nextsheetview", entry.getValue());
            map.put("wtam_excep_punchcard_index", idx);
            if (idx == 0) {
                //第一个分页标记为新建
                map.put("new", "new");
            }
            FormShowParameter parameter = WTCSheetUtil.showFormParameter(ShowType.InContainer, this.dynamicFlex(idx), "wtp_exshiftset", new CloseCallBack(this, ExConfigService.getActionId(idx)), map,
                this.getView().getFormShowParameter().getStatus());
            this.getView().showForm(parameter);
            cache.put("wtam_excep_punchcard_index", idx + 1);
            List<String> list = cache.get("wtp_exshiftset", List.class);
            if (list == null) {
                cache.put("wtp_exshiftset", Lists.newArrayList(parameter.getPageId()));
            } else {
                list.add(parameter.getPageId());
                cache.put("wtp_exshiftset", list);
            }
            idx++;
        }
        //查看状态下不修改数据
        OperationStatus status = this.getView().getFormShowParameter().getStatus();
        // In view status the rows are left untouched. Otherwise they are cleared and dealtypeshow
        // reset to A, because setDataForSubData rebuilds the rows from the child pages on save.
        if (OperationStatus.VIEW == status) {
            return;
        }
        IDataModel model = this.getModel();
        model.beginInit();
        model.deleteEntryData("entryentity");
        model.setValue("dealtypeshow", "A");
        model.endInit();
        this.getView().updateView("entryentity");
        this.getView().updateView("dealtypeshow");
    }

    /**
     * 删除子页面数据
     **/
    private void deleteSubPageData() {
        // Removes every C page and then every A page, from last to first. Deleting the last index
        // each time means no later pages have to be shifted.
        WTCPageCache pageCache = new WTCPageCache(this.getView());
        List<String> absPageIds = pageCache.get("wtp_exabs", List.class);
        if (absPageIds != null) {
            for (int ii = absPageIds.size() - 1; ii >= 0; ii--) {
                deleteAbsEx(ii);
            }
        }
        List<String> pageIds = pageCache.get("wtp_exshiftset", List.class);
        if (pageIds != null) {
            for (int ii = pageIds.size() - 1; ii >= 0; ii--) {
                bubbleRotationAbsent(ii);
            }
        }
    }


    /**
     * 切换异常属性后的页面处理
     * @param ex 异常属性id
     **/
    private void pageChangedOfExAtt(Long ex) {
        // Resets the form for a newly chosen attribute: all child pages are removed, then defaults
        // are written in init mode. C gets its header item defaults. A and B get
        // isflexibleattperiod true except for PD_1040_S, isoffshift true, deal type A and the
        // default original item. Both paths clear entryentity and set isallpunchcard to true.
        deleteSubPageData();
        // Not null here, because propertyChanged returns earlier when the id is 0, which
        // getPKValue gives for a missing attribute.
        DynamicObject exAttribute = this.getModel().getDataEntity().getDynamicObject("exattribute");
        long exAttributeId = exAttribute.getLong("id");
        if (ExConfigService.isCategoryC(ex)) {
            IDataModel model = this.getModel();
            model.beginInit();
            // 原始项目
            model.setValue("originalitemshow", ExRefConfigHelper.getOriItemId(exAttributeId));
            // 根据异常属性取默认结果项目赋值
            Long resultItemId = ExRefConfigHelper.getResultItemId(exAttributeId);
            if (resultItemId != null && !resultItemId.equals(0L)) {
                Object[] itemDataArr = {resultItemId};
                model.setValue("attitemsshow", itemDataArr);
            }
            model.deleteEntryData("entryentity");
            model.setValue("isallpunchcard", Boolean.TRUE);
            model.endInit();
            this.getView().updateView("attitemsshow");
            this.getView().updateView("originalitemshow");
            this.getView().updateView("entryentity");
            this.getView().updateView("isallpunchcard");
            return;
        }

        IDataModel model = this.getModel();
        model.beginInit();
        model.deleteEntryData("entryentity");
        this.getModel().setValue("isallpunchcard", Boolean.TRUE);
        this.getModel().setValue("isflexibleattperiod", ex == null || !ex.equals(PreDataExAttribute.PD_1040_S));
        this.getModel().setValue("isoffshift", true);
        this.getModel().setValue("originalitemshowtwo", ExRefConfigHelper.getOriItemId(exAttributeId));
        this.getModel().setValue("dealtypeshow", "A");
        model.endInit();
        this.getView().updateView("entryentity");
        this.getView().updateView("dealtypeshow");
        this.getView().updateView("originalitemshowtwo");
        // 初始化期间赋值, 需刷新界面控件
        this.getView().updateView("isallpunchcard");
        this.getView().updateView("isflexibleattperiod");
        this.getView().updateView("isoffshift");
        this.getView().setVisible(Boolean.TRUE, "aruleshow", "aresultshow");
        this.getView().setVisible(Boolean.FALSE, "bruleshow", "bresultshow");
        ExConfigViewService.setOpColumnShow(this.getView(), this.getView());
    }

    /**
     * 展示页面重构
     * @param changeKey     改变属性
     * @param ex            异常属性id
     * @param isAllPunchCard  整班/多段
     **/
    private void pageChangedShow(String changeKey, Long ex, boolean isAllPunchCard) {
        // Dispatches the layout work by category; category A is the fallback for any id that is
        // neither C nor B.
        String dealTypeShow = getModel().getDataEntity().getString("dealtypeshow");
        if (ExConfigService.isCategoryC(ex)) {
            exConfigSetCategoryC(changeKey, isAllPunchCard);
        } else if (ExConfigService.isCategoryB(ex)) {
            exConfigSetCategoryB(dealTypeShow);
        } else {
            exConfigSetCategoryA(changeKey, isAllPunchCard, dealTypeShow);
        }
    }

    /**
     * 类别C设置布局
     * @param changeKey 改变属性
     * @param isAllPunchCard 是否整班
     **/
    private void exConfigSetCategoryC(String changeKey, boolean isAllPunchCard) {
        //类是C,隐藏是否弹性考勤期间
        this.getView().setVisible(Boolean.FALSE, "isflexibleattperiod");
        if (isAllPunchCard) {
            //整班无需子页面
            return;
        }
        //类别C且isAllPunchCard 为是多段
        if (!HRStringUtils.equals(changeKey, "exattribute")
            && !HRStringUtils.equals(changeKey, "isallpunchcard")) {
            //类别C且isAllPunchCard 为是多段, 且不是更新异常属性或者整班打卡
            return;
        }
        WTCPageCache pageCache = new WTCPageCache(this.getView());
        List<String> pageIds = pageCache.get("wtp_exabs", ArrayList.class);
        if (!CollectionUtils.isEmpty(pageIds)) {
            //已有子页面
            return;
        }
        pageIds = Lists.newArrayListWithCapacity(16);
        Map<String, Object> map = Maps.newHashMapWithExpectedSize(2);
        map.put("new", "new");
        map.put("exAttributeId", ExConfigService.getExAttributeId(getModel()));
        pageCache.put("wtam_exabs_punchcard_index", 1);
        FormShowParameter parameter = WTCSheetUtil.showFormParameter(ShowType.InContainer, this.dynamicFlexAbs(0), "wtp_exabs",
            new CloseCallBack(this, ExConfigService.getAbsActionId(0)), map, this.getView().getFormShowParameter().getStatus());
        this.getView().showForm(parameter);
        pageIds.add(parameter.getPageId());
        pageCache.put("wtp_exabs", pageIds);

    }

    /**
     * 处理类别B的布局
     * @param dealTypeShow 处理方式
     **/
    private void exConfigSetCategoryB(String dealTypeShow) {
        // Hides the mode switches and punch card controls, makes dealtypeshow visible and
        // required, and shows the add label only for step deal type B or when there are no rows
        // yet.
        this.getView().setVisible(Boolean.FALSE, "isallpunchcard",
                "isflexibleattperiod", "punchcardshow", "punchcardlabelap", "labelap");
        setFieldsMustInput(false, "punchcardshow");
        this.getView().setVisible(Boolean.TRUE, "dealtypeshow");
        setFieldsMustInput(true, "dealtypeshow");
        boolean isStep = HRStringUtils.equals(dealTypeShow, "B");
        this.getView().setVisible(isStep, "addlabelap");
        DynamicObjectCollection entryEntity = getModel().getEntryEntity("entryentity");
        if (entryEntity == null || entryEntity.isEmpty()) {
            //类是B且为空,显示添加按钮
            this.getView().setVisible(Boolean.TRUE, "addlabelap");
        }
        this.showConditionAndResult();
        //类别B不显示条件筛选
        this.getView().setVisible(Boolean.FALSE, "conditionfiltershow");
    }


    /**
     * 显示分录中的条件 和结果
     ***/
    private void showConditionAndResult() {
        // Deal type B shows the step columns and anything else the non-step columns, matching
        // setShowValue.
        String dealTypeShow = getModel().getDataEntity().getString("dealtypeshow");
        boolean isStep = HRStringUtils.equals(dealTypeShow, "B");
        this.getView().setVisible(isStep, "bruleshow", "bresultshow");
        this.getView().setVisible(!isStep, "aruleshow", "aresultshow");
    }


    /**
     * 类别A布局设置
     * @param changeKey     改变属性
     * @param isAllPunchCard  整班/多段
     * @param dealTypeShow 处理方式
     **/
    private void exConfigSetCategoryA(String changeKey, boolean isAllPunchCard, String dealTypeShow) {
        // In multi-segment mode a change of attribute or mode either pushes the new attribute into
        // every open child page or, when none exists, opens the first one. Bind-time calls pass a
        // blank change key and skip this step, because multiSegmentPunchCard opens the pages
        // there.
        boolean showCondition = ExConditionFilterService.showCondition();
        this.getView().setVisible(showCondition, "conditionfiltershow");
        if (isAllPunchCard) {
            this.getView().setVisible(Boolean.TRUE, "addlabelap");
            //整班展示分录中的值
            exConfigSetDefaultPageShow(dealTypeShow);
            this.showConditionAndResult();
        } else {
            //类别A且isAllPunchCard 为是多段
            this.getView().setVisible(Boolean.TRUE,
                    "isallpunchcard",
                    "isflexibleattperiod");
            if (!HRStringUtils.equals(changeKey, "exattribute")
                    && !HRStringUtils.equals(changeKey, "isallpunchcard")) {
                //类别A且isAllPunchCard 为是多段, 且不是更新异常属性或者整班打卡
                return;
            }
            WTCPageCache pageCache = new WTCPageCache(this.getView());
            List<String> pageIds = pageCache.get("wtp_exshiftset", ArrayList.class);
            if (!CollectionUtils.isEmpty(pageIds)) {
                //已有子页面时同步异常属性
                DynamicObject exAttribute = this.getModel().getDataEntity().getDynamicObject("exattribute");
                if (exAttribute == null) {
                    return;
                }
                for (int index = 0; index < pageIds.size(); index++) {
                    String pageId = pageIds.get(index);
                    IFormView subView = this.getView().getView(pageId);
                    if (subView != null && subView.getModel() != null) {
                        subView.getModel().setValue("exattribute", exAttribute);
                        this.getView().sendFormAction(subView);
                    }
                }
                return;
            }
            showFirstCard(pageCache);
        }
    }

    /**
     * 打开第一个打卡子页面
     * @param pageCache 页面缓存
     **/
    private void showFirstCard(WTCPageCache pageCache) {
        // Opens an empty wtp_exshiftset page at index 0 marked new, sets the next index to 1, and
        // replaces the cached id list with this single id.
        List<String> pageIds = new ArrayList<>();
        // 类别A数据
        Map<String, Object> map = new HashMap<>(16);
        map.put("new", "new");
        map.put("exAttributeId", ExConfigService.getExAttributeId(getModel()));
        //下一个分页序号
        pageCache.put("wtam_excep_punchcard_index", 1);
        FormShowParameter parameter = WTCSheetUtil.showFormParameter(ShowType.InContainer, this.dynamicFlex(0), "wtp_exshiftset", new CloseCallBack(this, ExConfigService.getActionId(0)), map,
            this.getView().getFormShowParameter().getStatus());
        this.getView().showForm(parameter);
        pageIds.add(parameter.getPageId());
        pageCache.put("wtp_exshiftset", pageIds);
    }

    /**
     * 类别A整班打卡的默认展示
     * @param dealTypeShow 处理方式
     **/
    private void exConfigSetDefaultPageShow(String dealTypeShow) {
        // Used for A whole-shift: the punch card controls are hidden, the mode and deal type
        // controls are shown, and the rule columns follow the deal type as in
        // showConditionAndResult.
        this.getView().setVisible(Boolean.FALSE,
            "punchcardlabelap",
            "punchcardshow",
            "labelap");
        this.getView().setVisible(Boolean.TRUE,
                "isallpunchcard",
                "isflexibleattperiod",
                "dealtypeshow",
                "rulelabelap");
        boolean showCondition = ExConditionFilterService.showCondition();
        this.getView().setVisible(showCondition, "conditionfiltershow");
        boolean stage = HRStringUtils.equals(dealTypeShow, "B");
        //规则说明
        this.getView().setVisible(!stage, "aruleshow", "aresultshow");
        this.getView().setVisible(stage, "bruleshow", "bresultshow");
    }

    /**
     * 删除指定位置的段子页面, 后续子页面依次前移
     *
     * @param index 删除位置
     */
    private void deleteAbsEx(int index) {
        // Removes page index by shifting later pages down. Each later page's data entity is
        // reopened in edit status through absnextsheet in the panel one slot earlier, then the
        // last panel is deleted and the last id is dropped. For example, deleting index 0 of 3
        // moves page 1 into panel 0 and page 2 into panel 1, deletes panel 2, sets the next index
        // to 2 and keeps 2 ids.
        WTCPageCache pageCache = new WTCPageCache(this.getView());
        List<String> pageIds = pageCache.get("wtp_exabs", List.class);
        for (int ii = index; ii < pageIds.size(); ii++) {
            String flexKey = "absdynamicflex" + ii;
            if (ii + 1 == pageIds.size()) {
                // 删除最后一个容器
                Container flexPanel = (Container) this.getView().getControl("absflex");
                flexPanel.deleteControls(new String[]{flexKey});
                pageCache.put("wtam_exabs_punchcard_index", ii);
                break;
            }
            IFormView baseView = this.getView().getView(pageIds.get(ii + 1));
            // 类别C数据
            Map<String, Object> map = new HashMap<>(16);
            map.put("wtam_exabs_punchcard_index", ii);
            map.put("absnextsheet", baseView.getModel().getDataEntity(true));
            FormShowParameter parameter = WTCSheetUtil.showFormParameter(ShowType.InContainer, flexKey, "wtp_exabs",
                new CloseCallBack(this, ExConfigService.getAbsActionId(ii)), map, OperationStatus.EDIT);
            // 展示控件必须要加上
            this.getView().setVisible(Boolean.TRUE, flexKey);
            this.getView().showForm(parameter);
            pageCache.put("wtam_exabs_punchcard_index", ii);
            // The reopened form has a new page id, which replaces the old one at this slot so the
            // list order keeps matching the panels.
            pageIds.set(ii, parameter.getPageId());
        }
        // 移除最后一个页面id
        pageIds.remove(pageIds.size() - 1);
        pageCache.put("wtp_exabs", pageIds);
    }

    /**
     * 删除指定位置的打卡子页面, 后续子页面依次前移
     * @param index 删除位置
     */
    private void bubbleRotationAbsent(int index) {
        // Same shifting as deleteAbsEx for A pages, using dynamicflex panels in notmergeflex and
        // the nextsheet parameter that refreshSubView later removes.
        WTCPageCache pageCache = new WTCPageCache(this.getView());
        List<String> pageIds = pageCache.get("wtp_exshiftset", List.class);
        for (int ii = index; ii < pageIds.size(); ii++) {
            String flexKey = "dynamicflex" + ii;
            if (ii + 1 == pageIds.size()) {
                // 删除最后一个容器
                Container flexPanel = (Container) this.getView().getControl("notmergeflex");
                flexPanel.deleteControls(new String[]{flexKey});
                pageCache.put("wtam_excep_punchcard_index", ii);
                break;
            }
            IFormView baseView = this.getView().getView(pageIds.get(ii + 1));
            // 类别A数据
            Map<String, Object> map = new HashMap<>(16);
            map.put("wtam_excep_punchcard_index", ii);
            map.put("nextsheet", baseView.getModel().getDataEntity(true));
            FormShowParameter parameter = WTCSheetUtil.showFormParameter(ShowType.InContainer, flexKey, "wtp_exshiftset",
                new CloseCallBack(this, ExConfigService.getActionId(ii)), map, OperationStatus.EDIT);
            // 展示控件必须要加上
            this.getView().setVisible(Boolean.TRUE, flexKey);
            this.getView().showForm(parameter);
            pageCache.put("wtam_excep_punchcard_index", ii);
            pageIds.set(ii, parameter.getPageId());
        }
        // 移除最后一个页面id
        pageIds.remove(pageIds.size() - 1);
        pageCache.put("wtp_exshiftset", pageIds);
    }

    /**
     * 根据类别进行分页签控制
     * @param ex           异常属性id
     * @param isAllPunchCard 是否整班打卡
     */
    private void switchPage(Long ex, boolean isAllPunchCard) {
        // 类别C显示缺勤布局, 其他情况显示公共
        boolean categoryC = ExConfigService.isCategoryC(ex);
        // Category C shows the absence layout, with the merged panel in whole-shift mode and the
        // per-segment panel plus add button otherwise. For A and B, specflex is shown only in A
        // multi-segment mode, and B hides the whole-shift and flexible-period switches.
        if (categoryC) {
            // 展示缺勤布局
            this.getView().setVisible(Boolean.TRUE, "absenteeismflex", "isoffshift", "isallpunchcard");
            // 隐藏公共布局
            this.getView().setVisible(Boolean.FALSE, "commonflex", "specflex", "isflexibleattperiod");
            this.getView().setVisible(isAllPunchCard, "absmergeflex");
            this.getView().setVisible(!isAllPunchCard, "absnomergeflex", "addabsset");
        } else {
            this.getView().setVisible(Boolean.FALSE, "absenteeismflex");
            boolean categoryB = ExConfigService.isCategoryB(ex);
            boolean show = !isAllPunchCard && !categoryB;
            this.getView().setVisible(!show, "commonflex");
            this.getView().setVisible(show, "specflex");
            if (categoryB) {
                this.getView().setVisible(Boolean.TRUE, "isoffshift");
                this.getView().setVisible(Boolean.FALSE, "isallpunchcard",
                        "isflexibleattperiod");
            } else {
                this.getView().setVisible(Boolean.TRUE,
                        "isoffshift",
                        "isallpunchcard",
                        "isflexibleattperiod");
            }
        }
    }

    private void periodFilter(Long ex) {
        //非内置且已选择异常属性时展示期间筛选
        boolean show = !PreDataExAttribute.EX_ID_SET.contains(ex) && !Objects.equals(0L, ex);
        this.getView().setVisible(show, "periodfilter");
        //如果界面上期间筛选控件为可见时, 则必录, 反之不必录
        setFieldsMustInput(show, "periodfilter");
    }

    /**
     * 获取当前选中的异常属性pk
     *
     * @return PKValue 异常属性id
     */
    private Long getPKValue() {
        // Returns 0 when no attribute is selected, and callers treat 0 as nothing chosen.
        DynamicObject exAttribute = this.getModel().getDataEntity().getDynamicObject("exattribute");
        return exAttribute != null ? exAttribute.getLong("id") : 0L;
    }

    /**
     * 设置字段是否必录
     * @param flag       true 必录 false 非必录
     * @param fieldNames 字段数组
     */
    private void setFieldsMustInput(boolean flag, String... fieldNames) {
        // Applies the same required flag to each named field control.
        for (String fieldName : fieldNames) {
            FieldEdit fieldEdit = this.getControl(fieldName);
            fieldEdit.setMustInput(flag);
        }
    }

    /**
     * 是否整班
     * @return boolean
     */
    private boolean isAllPunchCard() {
        // Reads the saved flag from the data entity, so it reflects the model and not the layout.
        return this.getModel().getDataEntity().getBoolean("isallpunchcard");
    }

    /**
     * 动态增加流式布局并插入到指定位置
     * @param index 控件位置
     * @return 流式布局控件key
     */
    private String dynamicFlex(Integer index) {
        // Creates panel dynamicflex{index} and inserts it at position index of notmergeflex. The
        // returned key names the panel where the child form is shown, so indexes must stay aligned
        // with the cached id list.
        Container flexPanel = (Container) this.getView().getControl("notmergeflex");
        String key = "dynamicflex" + index;
        FlexPanelAp childFlex = getFlexPanelAp(key);
        flexPanel.insertControls(index, Collections.singletonList(childFlex.createControl()));
        return key;
    }

    private FlexPanelAp getFlexPanelAp(String key) {
        // Only a 10px bottom margin is set on the new panel.
        FlexPanelAp childFlex = new FlexPanelAp();
        childFlex.setKey(key);
        Margin margin = new Margin();
        margin.setBottom("10px");
        Style style = new Style();
        style.setMargin(margin);
        childFlex.setStyle(style);
        return childFlex;
    }

    private String dynamicFlexAbs(Integer index) {
        // Same as dynamicFlex for category C, inserting absdynamicflex{index} into absflex.
        Container flexPanel = (Container) this.getView().getControl("absflex");
        String key = "absdynamicflex" + index;
        FlexPanelAp childFlex = getFlexPanelApAbs(key, index);
        flexPanel.insertControls(index, Collections.singletonList(childFlex.createControl()));
        return key;
    }

    private FlexPanelAp getFlexPanelApAbs(String key, Integer index) {
        FlexPanelAp childFlex = new FlexPanelAp();
        childFlex.setKey(key);
        Margin margin = new Margin();
        // The first panel gets a -15px top margin and later ones -10px, all with a 0px bottom
        // margin, which draws the segment panels closer together.
        if (index == 0) {
            margin.setTop("-15px");
        } else {
            margin.setTop("-10px");
        }
        margin.setBottom("0px");
        Style style = new Style();
        style.setMargin(margin);
        childFlex.setStyle(style);
        return childFlex;
    }
}
