/*
 * Drives a child form that edits one calculation rule of an attendance rule, opened from a parent
 * page whose attendruleentity rows hold the other rules. The parent passes the rule as a JSON
 * "model", plus a row index and a "bsed" date, as custom parameters. beforeBindData copies these
 * into the model and the condition controls, and refreshEntry keeps each entry row's attitem in
 * step with its chosen attcustime. Lookups are narrowed by the bsed date and the parent's creating
 * org, and custom-time lookups also by the times already in the grid. The toolbar's new-row button
 * feeds a multi-select list whose close callback adds rows. On save, name, item, date-range and
 * condition checks run in order against the parent rows, and a successful save returns the data
 * entity to the parent.
 */
package kd.wtc.wtp.formplugin.web.attconfig;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.TableValueSetter;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.ext.hr.ruleengine.controls.TargetCondition;
import kd.bos.ext.hr.ruleengine.infos.RuleValidateInfo;
import kd.bos.ext.hr.ruleengine.utils.RuleValidateUtil;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.container.Container;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickListener;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;
import kd.wtc.wtbs.business.daterange.DateRangeServiceImpl;
import kd.wtc.wtbs.business.daterange.IDateRangeService;
import kd.wtc.wtbs.business.daterange.access.AccessDto;
import kd.wtc.wtbs.business.daterange.access.ConditionDto;
import kd.wtc.wtbs.common.predata.wtp.PreDataAttendRule;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.WTCStringUtils;
import kd.wtc.wtp.business.ruleenging.RulePreviewUtil;

/**
 * @description 计算规则插件
 */
public class AttCalculrulePlugin extends HRDynamicFormBasePlugin implements BeforeF7SelectListener, HyperLinkClickListener {

    /**
     * Key of the container holding the limit-scope condition control, which afterBindData
     * collapses or expands.
     */
    private static final String KEY_LIMITFLEX = "limitflex";
    private static final Log LOG = LogFactory.getLog(AttCalculrulePlugin.class);

    /**
     * Fills the form from the "model" JSON the parent passes, if there is one. Base data fields
     * take the id of each nested object through getBaseDataId. Each condition JSON goes to the
     * model and to its TargetCondition control, and the attcustimes array rebuilds the grid. The
     * name is copied only when the form is not opened as ADDNEW. Without a model, the time and day
     * fields get predefined defaults. refreshEntry runs in both cases.
     */
    @Override
    public void beforeBindData(EventObject e) {
        FormShowParameter formShowParameter = getView().getFormShowParameter();
        JSONObject model = (JSONObject) formShowParameter.getCustomParam("model");
        OperationStatus status = formShowParameter.getStatus();
        if (Objects.nonNull(model)) {
            if (!OperationStatus.ADDNEW.equals(status)) {
                this.getModel().setValue("calculatename", model.get("calculatename"));
            }
            this.getModel().setValue("org", getBaseDataId(model, "createorg"));
            this.getModel().setValue("attendconfig", getBaseDataId(model, "attendconfig"));
            this.getModel().setValue("daterangedesc", model.get("daterangedesc"));
            this.getModel().setValue("limitscopedesc", model.get("limitscopedesc"));
            this.getModel().setValue("attendancetime", getBaseDataId(model, "attendancetime"));
            this.getModel().setValue("attendanceday", getBaseDataId(model, "attendanceday"));
            this.getModel().setValue("daterangecondition", model.get("daterangecondition"));
            this.getModel().setValue("limitscopecondition", model.get("limitscopecondition"));
            TargetCondition daterangeconditionap = this.getView().getControl("daterangeconditionap");
            daterangeconditionap.setValue((String) this.getModel().getValue("daterangecondition"));
            TargetCondition limitscopeconditionap = this.getView().getControl("limitscopeconditionap");
            limitscopeconditionap.setValue((String) this.getModel().getValue("limitscopecondition"));
            // initEntryEntity needs this array to be present, and each element must carry an
            // fbasedataid object with an id.
            JSONArray jsonArray = model.getJSONArray("attcustimes");
            initEntryEntity(jsonArray);
        } else {
            // 默认值
            this.getModel().setValue("attendancetime", PreDataAttendRule.PD_AT_1010);
            this.getModel().setValue("attendanceday", PreDataAttendRule.PD_AT_1030);
        }
        refreshEntry();
    }

    /**
     * Expands the limit container only when the stored limit condition parses to an AccessDto with
     * at least one condition. An empty string or an empty condition list leaves it collapsed.
     * Example: a saved condition with two ConditionDto entries gives collapse false.
     */
    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        // 处理限定条件控件是否展开的问题
        boolean collapse = true;
        Container infoContainer = (Container) this.getView().getControl(KEY_LIMITFLEX);
        String limitConditionJson = (String) this.getModel().getValue("limitscopecondition");
        if (HRStringUtils.isNotEmpty(limitConditionJson)) {
            AccessDto accessDto = SerializationUtils.fromJsonString(limitConditionJson, AccessDto.class);
            List<ConditionDto> conditionList = accessDto.getConditionList();
            if (!CollectionUtils.isEmpty(conditionList)) {
                collapse = false;
            }
        }
        infoContainer.setCollapse(collapse);
    }

    /**
     * Clears the grid first, so the row created on pass i is also row index i for setValue. Each
     * array element supplies one custom time id. An empty array leaves the grid empty.
     */
    private void initEntryEntity(JSONArray jsonArray) {
        this.getModel().deleteEntryData("entryentity");
        for (int i = 0; i < jsonArray.size(); i++) {
            JSONObject jsonObject = jsonArray.getJSONObject(i);
            Long attcustimeid = jsonObject.getJSONObject("fbasedataid").getLong("id");
            this.getModel().createNewEntryRow("entryentity");
            this.getModel().setValue("attcustime", attcustimeid, i);
        }
    }

    @Override
    public void propertyChanged(PropertyChangedArgs args) {
        super.propertyChanged(args);
        String name = args.getProperty().getName();
        // A picked rule date is pushed to the limit condition control as yyyy-MM-dd, and the field
        // is then cleared. Clearing fires this method again with a null date, which the null check
        // skips.
        if ("ruledate".equals(name)) {
            // 选择规则日期
            Date ruleDate = (Date) this.getModel().getValue("ruledate");
            if (ruleDate != null) {
                TargetCondition targetCondition = this.getView().getControl("limitscopeconditionap");
                targetCondition.setDate(HRDateTimeUtils.format(ruleDate, "yyyy-MM-dd"));
                this.getModel().setValue("ruledate", null);
            }
        }

        // Changing any row's custom time re-copies attitem on all rows.
        if ("attcustime".equals(name)) {
            refreshEntry();
        }
    }

    /**
     * Copies the attitem of each row's attcustime into the row's own attitem field. The counter i
     * tracks the for-each position because setValue needs a row index. Rows without a custom time
     * keep their current attitem.
     */
    private void refreshEntry() {
        DynamicObjectCollection entryEntity = this.getModel().getEntryEntity("entryentity");
        int i = 0;
        for (DynamicObject entry : entryEntity) {
            DynamicObject dynamicObject = entry.getDynamicObject("attcustime");
            if (Objects.nonNull(dynamicObject)) {
                DynamicObject attitem = dynamicObject.getDynamicObject("attitem");
                this.getModel().setValue("attitem", attitem, i);
            }
            i++;
        }
    }

    /**
     * Returns the id of the nested object under key, or null when the model holds no object for
     * that key.
     */
    private Long getBaseDataId(JSONObject model, String key) {
        JSONObject object = model.getJSONObject(key);
        return object == null ? null : object.getLong("id");
    }

    /**
     * For save, the four checks run one after another and none stops the rest. Several may cancel,
     * each showing its own notification. saveConditonJson also writes the condition JSON and
     * descriptions to the model when they validate.
     */
    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {

        super.beforeDoOperation(args);
        AbstractOperate source = (AbstractOperate) args.getSource();
        String operateKey = source.getOperateKey();
        if ("save".equals(operateKey)) {
            // 校验规则名称是否存在
            validateNameDistinct(args);
            // 校验出勤项目是否重复
            validateAttItemDistinct(args);
            // 校验是否日期范围存在交叉
            validateDateRangeDistinct(args);
            // 保存条件json
            saveConditonJson(args);
        }

    }

    /**
     * Compares the date range in the control with every parent rule row except the one being
     * edited, given by rowindex. A null rowindex means a new rule, so all rows are compared. Each
     * existing condition is checked alone by wrapping it in a list. The first overlap cancels the
     * save and stops the loop. Example: editing row 1 of three rows checks rows 0 and 2.
     */
    private void validateDateRangeDistinct(BeforeDoOperationEventArgs args) {

        String daterangecondition = ((TargetCondition) this.getView().getControl("daterangeconditionap")).getValue();
        DynamicObjectCollection entryEntity = this.getView().getParentView().getModel().getEntryEntity("attendruleentity");
        Integer rowindex = (Integer) this.getView().getFormShowParameter().getCustomParam("rowindex");
        IDateRangeService impl = new DateRangeServiceImpl();
        if (!CollectionUtils.isEmpty(entryEntity)) {
            for (int i = 0; i < entryEntity.size(); i++) {
                if (rowindex == null || rowindex != i) {
                    String existCondition = entryEntity.get(i).getString("daterangecondition");
                    List<String> existConditions = new ArrayList<>(4);
                    existConditions.add(existCondition);
                    if (impl.isContentDateRange(existConditions, daterangecondition)) {
                        args.setCancel(true);
                        this.getView().showTipNotification(ResManager.loadKDString("已存在相同日期范围，请勿重复添加。", "AttCalculrulePlugin_0", "wtc-wtp-formplugin", new Object[0]));
                        return;
                    }
                }
            }
        }
    }

    /**
     * Reads both conditions from their controls, not from the model. A condition containing the
     * is_or_isSub operator cancels at once, before any validation. Otherwise each non-empty
     * condition is validated: the date range with false, the limit scope with true. A valid one
     * has its preview text stored as its description, along with its JSON. An invalid one cancels,
     * and its messages are shown behind the field label.
     */
    private void saveConditonJson(BeforeDoOperationEventArgs args) {
        String daterangecondition = ((TargetCondition) this.getView().getControl("daterangeconditionap")).getValue();
        String limitscopecondition = ((TargetCondition) this.getView().getControl("limitscopeconditionap")).getValue();
        LOG.info("AttCalculrulePlugin_saveConditonJson daterangecondition = {}", daterangecondition);
        LOG.info("AttCalculrulePlugin_saveConditonJson limitscopecondition = {}", limitscopecondition);

        String dateRangeFix = ResManager.loadKDString("日期范围：", "AttCalculrulePlugin_1", "wtc-wtp-formplugin", new Object[0]);
        String limitFix = ResManager.loadKDString("限定条件：", "AttCalculrulePlugin_2", "wtc-wtp-formplugin", new Object[0]);

        // 条件选择不允许 “等于/...的下级”
        if ((HRStringUtils.isNotEmpty(daterangecondition) && daterangecondition.contains("is_or_isSub")) ||
            (HRStringUtils.isNotEmpty(limitscopecondition) && limitscopecondition.contains("is_or_isSub"))) {
            // 暂不支持"等于/...的下级"，请重新选择其他选项。
            this.getView().showTipNotification(ResManager.loadKDString("暂不支持“等于/...的下级”，请重新选择其他选项。", "ExPushRulePlugin_6", "wtc-wtp-formplugin", new Object[0]));
            args.setCancel(true);
            return;
        }

        if (!HRStringUtils.isEmpty(daterangecondition)) {
            RuleValidateInfo info = RuleValidateUtil.validCondition(daterangecondition, false);
            if (info.isSuccess()) {
                String conditionPreviewStr = RulePreviewUtil.getConditionPreviewStr(daterangecondition);
                this.getModel().setValue("daterangedesc", conditionPreviewStr);
                this.getModel().setValue("daterangecondition", daterangecondition);
            } else {
                args.setCancel(true);
                this.getView().showTipNotification(dateRangeFix + String.join(",", info.getMsgList()));
            }
        } else {
            // An empty date range clears its description and cancels. An empty limit scope below
            // only clears its description and lets the save go on.
            this.getModel().setValue("daterangedesc", "");
            args.setCancel(true);
            this.getView().showTipNotification(ResManager.loadKDString("请填写日期范围。", "AttCalculrulePlugin_3", "wtc-wtp-formplugin", new Object[0]));
        }

        if (!HRStringUtils.isEmpty(limitscopecondition)) {
            RuleValidateInfo info = RuleValidateUtil.validCondition(limitscopecondition, true);
            if (info.isSuccess()) {
                String conditionPreviewStr = RulePreviewUtil.getConditionPreviewStr(limitscopecondition);
                this.getModel().setValue("limitscopedesc", conditionPreviewStr);
                this.getModel().setValue("limitscopecondition", limitscopecondition);
            } else {
                args.setCancel(true);
                this.getView().showTipNotification(limitFix + String.join(",", info.getMsgList()));
            }
        } else {
            this.getModel().setValue("limitscopedesc", "");
        }
    }

    /**
     * Groups the rows that have a custom time by the name of that time's attendance item. Every
     * name with more than one row is added to a comma-separated list shown in a single
     * notification, and a non-empty list cancels. Example: rows with items X, X and Y give the
     * list "X".
     */
    private void validateAttItemDistinct(BeforeDoOperationEventArgs args) {
        DynamicObjectCollection entryEntity = this.getModel().getEntryEntity("entryentity");
        if (!CollectionUtils.isEmpty(entryEntity)) {
            Map<String, List<DynamicObject>> collect =
                    entryEntity.stream().filter(e -> Objects.nonNull(e.getDynamicObject("attcustime"))).collect(Collectors.groupingBy(e -> e.getString("attcustime.attitem.name")));
            Iterator<Entry<String, List<DynamicObject>>> iterator = collect.entrySet().iterator();
            String distinctType = "";
            while (iterator.hasNext()) {
                Entry<String, List<DynamicObject>> next = iterator.next();
                if (next.getValue().size() > 1) {
                    if (HRStringUtils.isNotEmpty(distinctType)) {
                        distinctType = WTCStringUtils.joinStr(distinctType, ",", next.getKey());
                    } else {
                        distinctType = WTCStringUtils.joinStr(distinctType, next.getKey());
                    }
                }
            }
            if (HRStringUtils.isNotEmpty(distinctType)) {
                this.getView().showTipNotification(ResManager.loadKDString("存在多个相同的出勤项目（%s），请重新选择。", "AttCalculrulePlugin_4", "wtc-wtp-formplugin", new Object[]{distinctType}));
                args.setCancel(true);
            }

        }
    }

    /**
     * Compares this rule's name in the current locale with each parent rule row, skipping the row
     * at rowindex so an edited rule does not match itself. The first equal name cancels the save
     * and returns.
     */
    private void validateNameDistinct(BeforeDoOperationEventArgs args) {
        // 获取父页面的计算规则分录
        DynamicObjectCollection entryEntity = this.getView().getParentView().getModel().getEntryEntity("attendruleentity");
        String calculatename = this.getModel().getDataEntity().getLocaleString("calculatename").getLocaleValue();
        Integer rowindex = (Integer) this.getView().getFormShowParameter().getCustomParam("rowindex");
        // 判断计算规则是否重复
        if (!CollectionUtils.isEmpty(entryEntity)) {
            for (int i = 0; i < entryEntity.size(); i++) {
                if (rowindex == null || rowindex != i) {
                    String existName = entryEntity.get(i).getLocaleString("calculatename").getLocaleValue();
                    if (HRStringUtils.equals(existName, calculatename)) {
                        args.setCancel(true);
                        this.getView().showTipNotification(ResManager.loadKDString("已存在相同名称。", "AttCalculrulePlugin_5", "wtc-wtp-formplugin", new Object[0]));
                        return;
                    }
                }
            }
        }
    }

    /**
     * Only a save with a non-null, successful result sends the data entity back to the parent.
     * Other operations and failed saves send nothing.
     */
    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        String operateKey = args.getOperateKey();
        if ((args.getOperationResult() != null) && (args.getOperationResult().isSuccess())) {
            if ("save".equals(operateKey)) {
                // 反馈到父页面
                this.getView().returnDataToParent(this.getModel().getDataEntity());
            }
        }
    }

    /**
     * Routes F7 opening for the base data fields and attcustimef7 into beforeF7Select. Hyperlink
     * clicks in the grid go to hyperLinkClick, and the advcontoolbarap items go to itemClick.
     */
    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        BasedataEdit attendConfigEdit = this.getControl("attendconfig");
        attendConfigEdit.addBeforeF7SelectListener(this);

        BasedataEdit attendanceTimeEdit = this.getControl("attendancetime");
        attendanceTimeEdit.addBeforeF7SelectListener(this);

        BasedataEdit attendanceDayEdit = this.getControl("attendanceday");
        attendanceDayEdit.addBeforeF7SelectListener(this);

        BasedataEdit attCusTimeEdit = this.getControl("attcustime");
        attCusTimeEdit.addBeforeF7SelectListener(this);

        EntryGrid entryGrid = this.getControl("entryentity");
        entryGrid.addHyperClickListener(this);

        BasedataEdit attCusTimeF7Edit = this.getControl("attcustimef7");
        attCusTimeF7Edit.addBeforeF7SelectListener(this);
        this.addItemClickListeners("advcontoolbarap");
    }

    /**
     * Reads the bsed custom parameter as the cut-off date for every lookup. The three
     * configuration fields get only the date and org filter. attcustimef7 sets up a multi-select
     * list with a close callback, then falls through to the attcustime case. Both therefore also
     * exclude custom times already in the grid.
     */
    @Override
    public void beforeF7Select(BeforeF7SelectEvent beforeF7SelectEvent) {
        String name = beforeF7SelectEvent.getProperty().getName();
        String customParam = (String) this.getView().getFormShowParameter().getCustomParam("bsed");
        Date date = WTCDateUtils.str2Date(customParam, null);
        switch (name) {
            case "attendconfig":
            case "attendancetime":
            case "attendanceday":
                addBsedQfilter(date, beforeF7SelectEvent);
                break;
            case "attcustimef7":
                ListShowParameter formShowParameter = (ListShowParameter) beforeF7SelectEvent.getFormShowParameter();
                formShowParameter.setMultiSelect(true);
                formShowParameter.setCloseCallBack(new CloseCallBack(this, "attcustimef7"));
                // 执行该case时同时执行attcustime操作
            case "attcustime":
                addBsedQfilter(date, beforeF7SelectEvent);
                addDistinctQfilter(beforeF7SelectEvent);
                break;
        }
    }

    /**
     * Collects the ids of the custom times already chosen in the grid and filters them out of the
     * list, so one time cannot be picked twice. An empty grid adds no filter.
     */
    private void addDistinctQfilter(BeforeF7SelectEvent beforeF7SelectEvent) {
        DynamicObjectCollection entryEntity = this.getModel().getEntryEntity("entryentity");
        if (!CollectionUtils.isEmpty(entryEntity)) {
            Set<Long> idSet = entryEntity.stream().filter(entry -> Objects.nonNull(entry.getDynamicObject("attcustime"))).map(dy -> dy.getLong("attcustime.id")).collect(Collectors.toSet());
            beforeF7SelectEvent.addCustomQFilter(new QFilter("id", "not in", idSet));
        }
    }

    /**
     * With a date, keeps only base data whose firstbsed is on or before that date and shows the
     * list under the parent's creating org. A null date adds neither the filter nor the org. The
     * parent's data entity must have a createorg object for this path.
     */
    private void addBsedQfilter(Date date, BeforeF7SelectEvent beforeF7SelectEvent) {
        if (date != null) {
            QFilter qFilter = new QFilter("firstbsed", "<=", date);
            Long org = (Long) this.getView().getParentView().getModel().getDataEntity().getDynamicObject("createorg").getPkValue();
            beforeF7SelectEvent.addCustomQFilter(qFilter);
            ListShowParameter formShowParameter = (ListShowParameter) beforeF7SelectEvent.getFormShowParameter();
            formShowParameter.setUseOrgId(org);
        }
    }

    @Override
    public void itemClick(ItemClickEvent evt) {
        super.itemClick(evt);
        String itemKey = evt.getItemKey();
        // The new-row button clicks the attcustimef7 field, which opens its multi-select list
        // through beforeF7Select. The rows are added later in closedCallBack.
        if (StringUtils.equals(itemKey, "newentryap")) {
            BasedataEdit control = (BasedataEdit) this.getControl("attcustimef7");
            control.click();
        }
    }


    /**
     * 关闭页面回调接口
     *
     * @param closedCallBackEvent
     */
    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        String actionId = closedCallBackEvent.getActionId();
        // For the attcustimef7 list, turns each selected primary key into a new entry row in one
        // batch, and an empty selection adds nothing. The batch runs between beginInit and
        // endInit, so refreshEntry is then called directly to fill attitem for the new rows.
        // updateView redraws the grid.
        if (StringUtils.equals(actionId, "attcustimef7")) {
            // 获取返回的列表选中行
            ListSelectedRowCollection selectedRows = (ListSelectedRowCollection) closedCallBackEvent.getReturnData();
            if (CollectionUtils.isEmpty(selectedRows)) {
                return;
            }
            TableValueSetter tableValueSetter = new TableValueSetter();
            Object[] primaryKeyValues = selectedRows.getPrimaryKeyValues();
            tableValueSetter.addField("attcustime", primaryKeyValues);
            AbstractFormDataModel model = (AbstractFormDataModel) this.getModel();
            model.beginInit();
            model.batchCreateNewEntryRow("entryentity", tableValueSetter);
            model.endInit();
            refreshEntry();
            this.getView().updateView("entryentity");
        }
    }

    @Override
    public void hyperLinkClick(HyperLinkClickEvent args) {
        String name = args.getFieldName();
        // Opens the clicked row's custom time, passing the row index as rowKey so the detail shown
        // is that row's value. Other hyperlink fields are ignored.
        if ("attcustime".equals(name)) {
            Integer rowIndex = args.getRowIndex();
            BasedataEdit control = (BasedataEdit) this.getControl("attcustime");
            Map<String, Object> requestMap = new HashMap<>();
            requestMap.put("rowKey", rowIndex);
            control.viewDetail(requestMap);
        }
    }
}
