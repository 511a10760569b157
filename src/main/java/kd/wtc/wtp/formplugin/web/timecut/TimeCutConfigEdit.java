/*
 * Edits one time-cut configuration row in a popup form opened from a parent form that holds the
 * timecutentry rows. The parent passes the row values as entry_info and the row position as
 * rowIndex. On load these fill plain fields and three rule-condition controls (before day, day,
 * after day), and those conditions decide whether iscutattitem can be switched on. Saving runs
 * ordered validations and then returns a map with rowIndex to the parent. The page-cache key
 * forceClose is shared by setPageData, afterDoOperation, beforeClosed and confirmCallBack, and
 * decides whether closing asks about unsaved changes.
 */
package kd.wtc.wtp.formplugin.web.timecut;

import java.util.Arrays;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.exception.KDBizException;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.FormShowParameter;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.control.Control;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.CustomEventArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.wtc.wtbs.business.rulecontrol.RuleConditionService;
import kd.wtc.wtbs.common.util.WTCMaps;
import kd.wtc.wtbs.common.util.WTCStringUtils;
import kd.wtc.wtbs.common.util.third.collect.Maps;
import kd.wtc.wtp.business.timecut.TimeCutValidatorHelper;
import kd.wtc.wtp.common.kdstring.TimeCutKDString;

/**
 * 工作时间切分配置界面
 */
public class TimeCutConfigEdit extends HRDataBaseEdit implements BeforeF7SelectListener {
    /**
     * Logger used by the save check to record the condition JSON it validates.
     */
    public static final Log LOG = LogFactory.getLog(TimeCutConfigEdit.class);
    /**
     * 日期范围条件控件
     */
    private static List<String> DATE_RANGE_CONDITIONS = Arrays.asList("beforedaycond", "daycond", "afterdaycond");
    /**
     * One rule-condition service per condition control, fetched with the same keys as
     * DATE_RANGE_CONDITIONS; each use first calls setView with the current view, so reads and
     * writes go to this form's control.
     */
    private RuleConditionService ruleConditionBeforeDayService = RuleConditionService.getInstance("beforedaycond");
    private RuleConditionService ruleConditionDayService = RuleConditionService.getInstance("daycond");
    private RuleConditionService ruleConditionAfterDayService = RuleConditionService.getInstance("afterdaycond");

    /**
     * Both base-data fields send their F7 selection through beforeF7Select below, which narrows
     * each lookup list by data type.
     */
    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        BasedataEdit dateTypeTime = this.getView().getControl("datetypetime");
        dateTypeTime.addBeforeF7SelectListener(this);
        BasedataEdit dateType = this.getView().getControl("cutattitem");
        dateType.addBeforeF7SelectListener(this);
    }

    /**
     * 界面值刷新
     * @param e
     */
    @Override
    public void afterLoadData(EventObject e) {
        super.afterLoadData(e);
        setPageData();
    }

    /**
     * 界面赋新值
     * @param e
     */
    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        setPageData();
    }

    /**
     * Runs before the save operation executes; a false check result cancels the save, and the
     * length check inside can also throw KDBizException, which stops the save with that message.
     */
    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs evt) {
        if (evt.getSource() instanceof AbstractOperate) {
            AbstractOperate op = (AbstractOperate) evt.getSource();
            String operateKey = op.getOperateKey();
            //保存时，检查注册条件、是否超过长度
            if ("save".equals(operateKey)) {
                evt.setCancel(!checkParamsBeforeSave());
            }
        }
    }

    /**
     * 保存后将数据返回给父界面
     * @param evt
     */
    @Override
    public void afterDoOperation(AfterDoOperationEventArgs evt) {
        if (evt.getSource() instanceof AbstractOperate) {
            AbstractOperate op = (AbstractOperate) evt.getSource();
            String operateKey = op.getOperateKey();
            if ("save".equals(operateKey)) {
                // Data is collected only after a successful save; rowIndex is copied from the
                // opening parameters so the parent can tell an edited row (index present) from a
                // new one (null).
                Map<String, Object> returnData = setReturnDate();
                FormShowParameter formShowParameter = this.getView().getFormShowParameter();
                Integer rowIndex = (Integer) formShowParameter.getCustomParam("rowIndex") ;
                returnData.put("rowIndex",rowIndex);
                // Setting forceClose to 1 before returning data lets the later close skip the
                // unsaved-changes prompt in beforeClosed.
                this.getView().getPageCache().put("forceClose", "1");
                //将保存的数据返回父界面
                this.getView().returnDataToParent(returnData);
                this.getView().sendFormAction(this.getView().getParentView());
            }
        }
    }

    /**
     * Applies a QFilter on datatype to the lookup list: datetypetime lists rows whose datatype is
     * 2, and cutattitem lists rows whose datatype is 1.
     */
    @Override
    public void beforeF7Select(BeforeF7SelectEvent beforeF7SelectEvent) {
        String key = ((Control)beforeF7SelectEvent.getSource()).getKey();
        if ("datetypetime".contains(key)) {
            ListShowParameter showParameter = (ListShowParameter)beforeF7SelectEvent.getFormShowParameter();
            //按数据类型过滤可选的日期时间类型
            showParameter.getListFilterParameter().setFilter(new QFilter("datatype", "=", "2"));
        }
        if ("cutattitem".contains(key)) {
            ListShowParameter showParameter = (ListShowParameter)beforeF7SelectEvent.getFormShowParameter();
            //查询日期类型
            showParameter.getListFilterParameter().setFilter(new QFilter("datatype", "=", "1"));
        }
    }

    /**
     * Any setValue event from one of the three condition controls rereads all three values,
     * because the enable rule for iscutattitem depends on them together; the length checks then
     * throw if a value exceeds 4000 characters, after the button state has already been updated.
     */
    @Override
    public void customEvent(CustomEventArgs args) {
        super.customEvent(args);
        if (DATE_RANGE_CONDITIONS.contains(args.getKey()) && "setValue".equals(args.getEventName())) {
            String beforeDayCond = ruleConditionBeforeDayService.setView(this.getView()).getValue();
            String dayCond = ruleConditionDayService.setView(this.getView()).getValue();
            String afterDayCond = ruleConditionAfterDayService.setView(this.getView()).getValue();
            setIsCutAttItemButton(beforeDayCond, dayCond, afterDayCond);
            checkConditionStrLength(beforeDayCond, TimeCutKDString.getBeforeDayStr());
            checkConditionStrLength(dayCond, TimeCutKDString.getDayStr());
            checkConditionStrLength(afterDayCond, TimeCutKDString.getAfterDayStr());
        }
    }

    /**
     * onchange动作事件
     **/
    @Override
    public void propertyChanged(PropertyChangedArgs evt) {
        super.propertyChanged(evt);
        String key = evt.getProperty().getName();
        //如果配置的切分时间不切换日期，则将切换日期类型清空
        if ("iscutattitem".equals(key)) {
            // Only the first change in the set is inspected; when the new value is false the
            // dependent cutattitem is cleared, so no switch-date type is kept without the switch.
            ChangeData changeData = evt.getChangeSet()[0];
            if (!(Boolean) changeData.getNewValue()) {
                this.getModel().setValue("cutattitem", null);
            }
        }
    }

    /**
     * 当前界面关闭前提示
     * @param e
     */
    @Override
    public void beforeClosed(BeforeClosedEvent e) {
        super.beforeClosed(e);
        // Prompts only when the model reports changes and forceClose is not 1; a form in VIEW
        // status or a form that was just saved has forceClose 1 and closes directly.
        if (this.getModel().getDataChanged() && !"1".equals(this.getView().getPageCache().get("forceClose"))) {
            //数据已进行修改
            Map<Integer, String> btnNameMaps = Maps.newHashMapWithExpectedSize(2);
            btnNameMaps.put(MessageBoxResult.Cancel.getValue(),
                    ResManager.loadKDString("返回编辑", "TimeCutConfigEdit_1",
                            "wtc-wtp-formplugin", new Object[0]));
            btnNameMaps.put(MessageBoxResult.Yes.getValue(), ResManager.loadKDString("直接退出", "TimeCutConfigEdit_2",
                            "wtc-wtp-formplugin", new Object[0]));
            // The callback id back ties the user's answer to confirmCallBack, which performs the
            // actual close.
            ConfirmCallBackListener confirmCallBackListener = new ConfirmCallBackListener("back", this);
            MessageBoxOptions options = MessageBoxOptions.OKCancel;
            //弹出提示窗
            this.getView().showConfirm(TimeCutKDString.getCloseNotify(), this.getModel().getChangeDesc(), options,
                    ConfirmTypes.Save, confirmCallBackListener, btnNameMaps);
            // In the prompting case the close is always cancelled here; the form closes later only
            // through confirmCallBack when the user picks the Yes button labelled as leaving
            // directly.
            e.setCancel(true);
        }
    }

    /**
     * 确认回调接口
     * @param messageBoxClosedEvent
     */
    @Override
    public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
        super.confirmCallBack(messageBoxClosedEvent);
        MessageBoxResult result = messageBoxClosedEvent.getResult();
        // Only a Yes answer for callback id back closes the form; forceClose is set first so that
        // this second close passes beforeClosed instead of prompting again. Cancel leaves the form
        // open for editing.
        if (MessageBoxResult.Yes.equals(result) && "back".equals(messageBoxClosedEvent.getCallBackId())) {
            this.getView().getPageCache().put("forceClose", "1");
            this.getView().close();
        }
    }

    /**
     * 界面数据处理
     */
    private void setPageData() {
        // Shared by afterLoadData and afterCreateNewData. setEntryInfo runs whenever custom
        // parameters exist; a missing or empty entry_info then only sets org to the current
        // organisation and leaves the iscutattitem state untouched.
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        Map<String, Object> customParams = formShowParameter.getCustomParams();
        if (WTCMaps.isNotEmpty(customParams)) {
            Map entryInfoMap = (Map)customParams.get("entry_info");
            setEntryInfo(entryInfoMap);
            if (WTCMaps.isNotEmpty(entryInfoMap)) {
                setIsCutAttItemButton((String)entryInfoMap.get("beforedaycond"),
                        (String)entryInfoMap.get("daycond"), (String)entryInfoMap.get("afterdaycond"));
            }
        }
        // 查看状态，关闭窗口时不做数据修改提示
        if (this.getView().getFormShowParameter().getStatus() == OperationStatus.VIEW) {
            // The flag is written on every load so each opening starts from its own state: 1 in
            // VIEW status, 0 otherwise.
            this.getView().getPageCache().put("forceClose", "1");
        } else {
            this.getView().getPageCache().put("forceClose", "0");
        }
    }

    /**
     * 设置字段数据值
     * @param entryInfoMap
     */
    private void setEntryInfo(Map<String, Object> entryInfoMap) {
        // Condition controls are written only for keys present in the map, so an absent key leaves
        // that control as it is, while the plain fields are set even when their value is null. The
        // parent's createorg value goes into this form's org field.
        if (WTCMaps.isNotEmpty(entryInfoMap)) {
            this.getModel().setValue("configname", entryInfoMap.get("configname"));
            this.getModel().setValue("configdes", entryInfoMap.get("configdes"));
            if (entryInfoMap.containsKey("beforedaycond")) {
                ruleConditionBeforeDayService.setView(this.getView()).setValue(
                        (String)entryInfoMap.get("beforedaycond"));
            }
            if (entryInfoMap.containsKey("daycond")) {
                ruleConditionDayService.setView(this.getView()).setValue((String)entryInfoMap.get("daycond"));
            }
            if (entryInfoMap.containsKey("afterdaycond")) {
                ruleConditionAfterDayService.setView(this.getView()).setValue(
                        (String)entryInfoMap.get("afterdaycond"));
            }
            this.getModel().setValue("datetypetime", entryInfoMap.get("datetypetime"));
            this.getModel().setValue("iscutattitem", entryInfoMap.get("iscutattitem"));
            this.getModel().setValue("cutattitem", entryInfoMap.get("cutattitem"));
            this.getModel().setValue("org", entryInfoMap.get("createorg"));
        } else {
            // A new row with no entry data takes the organisation of the current request.
            this.getModel().setValue("org", RequestContext.get().getOrgId());
        }
    }

    /**
     * 设置返回数据值
     */
    private Map<String, Object> setReturnDate() {
        // Builds the map handed to the parent with the keys setEntryInfo reads, except that the
        // organisation is returned under org rather than createorg. datetypetime is cast without a
        // null check, which holds because the save check has already rejected an empty
        // datetypetime.
        Map<String, Object> returnData = new HashMap<>(16);
        returnData.put("configname", this.getModel().getValue("configname"));
        returnData.put("configdes", this.getModel().getValue("configdes"));
        returnData.put("beforedaycond", ruleConditionBeforeDayService.setView(this.getView()).getValue());
        returnData.put("daycond", ruleConditionDayService.setView(this.getView()).getValue());
        returnData.put("afterdaycond", ruleConditionAfterDayService.setView(this.getView()).getValue());
        returnData.put("datetypetime", ((DynamicObject) this.getModel().getValue("datetypetime")).getPkValue());
        returnData.put("iscutattitem", this.getModel().getValue("iscutattitem"));
        // cutattitem is optional; when it is empty the key is left out of the map rather than
        // mapped to null.
        if (this.getModel().getValue("cutattitem") != null) {
            //选择了切换日期类型时，记录其主键
            returnData.put("cutattitem", ((DynamicObject) this.getModel().getValue("cutattitem")).getPkValue());
        }
        returnData.put("org", this.getModel().getValue("org"));
        return returnData;
    }

    /**
     * 保存前检查必要的参数字段
     * @return 是否满足检查
     */
    private boolean checkParamsBeforeSave() {
        // Checks run in a fixed order, and the first failure shows its message and returns false:
        // required datetypetime, the day condition, the before/after pair, length, neighbour
        // differences, then clashes with other parent rows. The length checks do not return a
        // value; they throw.
        boolean passed = true;
        IDataModel model = this.getModel();
        if (model.getValue("datetypetime") == null) {
            this.getView().showErrorNotification(TimeCutKDString.getConfigEditNotifyStr0());
            return false;
        }
        String ruleConditionDayJson = ruleConditionDayService.setView(this.getView()).getValue();
        // A true result from checkCondition for the day condition rejects the save on its own.
        if (TimeCutValidatorHelper.checkCondition(TimeCutKDString.getDayStr(), ruleConditionDayJson)) {
            this.getView().showErrorNotification(TimeCutKDString.getConfigEditNotifyStr1());
            return false;
        }
        LOG.info("TimeCutConfigEdit.beforeDoSave.beforeCondJson:{}", ruleConditionDayJson);
        String ruleConditionBeforeJson = ruleConditionBeforeDayService.setView(this.getView()).getValue();
        String ruleConditionAfterJson = ruleConditionAfterDayService.setView(this.getView()).getValue();
        // The single & evaluates both checks; the save is rejected only when both the before-day
        // and the after-day checks return true, so one of them passing is enough.
        if (TimeCutValidatorHelper.checkCondition(TimeCutKDString.getBeforeDayStr(), ruleConditionBeforeJson)
                & TimeCutValidatorHelper.checkCondition(TimeCutKDString.getAfterDayStr(), ruleConditionAfterJson)) {
            this.getView().showErrorNotification(TimeCutKDString.getConfigEditNotifyStr2());
            return false;
        }
        checkConditionStrLength(ruleConditionDayJson, TimeCutKDString.getDayStr());
        checkConditionStrLength(ruleConditionBeforeJson, TimeCutKDString.getBeforeDayStr());
        checkConditionStrLength(ruleConditionAfterJson, TimeCutKDString.getAfterDayStr());
        boolean neighbourCheck = true;
        String neighbourCheckMsg = "";
        LOG.info("TimeCutConfigEdit.beforeDoSave.beforeCondJson:{}", ruleConditionBeforeJson);
        // Both neighbour comparisons run before anything is reported, so when the before and after
        // conditions each match the day condition, the two messages are joined with CRLF and shown
        // in one notification.
        if (!TimeCutValidatorHelper.unSameCondition(ruleConditionDayJson, ruleConditionBeforeJson)) {
            neighbourCheck = false;
            neighbourCheckMsg = TimeCutKDString.getConfigEditNotifyStr3(TimeCutKDString.getBeforeDayStr());
        }
        LOG.info("TimeCutConfigEdit.beforeDoSave.afterCondJson:{}", ruleConditionAfterJson);
        if (!TimeCutValidatorHelper.unSameCondition(ruleConditionDayJson, ruleConditionAfterJson)) {
            neighbourCheck = false;
            if (WTCStringUtils.isNotEmpty(neighbourCheckMsg)) {
                neighbourCheckMsg = neighbourCheckMsg + "\r\n";
            }
            neighbourCheckMsg = neighbourCheckMsg
                    + TimeCutKDString.getConfigEditNotifyStr3(TimeCutKDString.getAfterDayStr());
        }
        if (!neighbourCheck) {
            this.getView().showErrorNotification(neighbourCheckMsg);
            return false;
        }
        // The last step compares the three conditions against the parent's other rows.
        if (!checkOtherEntrySameCond(ruleConditionBeforeJson, ruleConditionDayJson, ruleConditionAfterJson)) {
            this.getView().showErrorNotification(TimeCutKDString.getConfigEditNotifyStr4());
            return false;
        }
        return passed;
    }

    /**
     * 校验是否有其他配置条件完全相同
     * @return
     */
    private boolean checkOtherEntrySameCond(String beforeDayCond, String dayCond, String afterDayCond) {
        // Reads the timecutentry rows from the parent view's model, so this form must be opened
        // from a parent holding that entry. A row clashes only when all three of its conditions
        // are not unSame with this form's values. Example: with three parent rows and rowIndex 1,
        // rows 0 and 2 are compared; with rowIndex null all three are. The loop keeps going after
        // a clash, but the result stays false.
        boolean passed = true;
        DynamicObjectCollection entryEntity = this.getView().getParentView().getModel().getEntryEntity("timecutentry");
        //查看当前数据
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        Integer rowIndex = (Integer) formShowParameter.getCustomParam("rowIndex") ;
        for (int index = 0; index < entryEntity.size(); index++) {
            //rowIndex为空时，说明当前是新增行，不为空时，需变更指定行数据
            if (rowIndex == null || index != rowIndex) {
                DynamicObject dy = entryEntity.get(index);
                String otherDayCond = dy.getString("daycond");
                if (!TimeCutValidatorHelper.unSameCondition(dayCond, otherDayCond)
                        && !TimeCutValidatorHelper.unSameCondition(dy.getString("beforedaycond"), beforeDayCond)
                        && !TimeCutValidatorHelper.unSameCondition(dy.getString("afterdaycond"), afterDayCond)) {
                    passed = false;
                }
            }
        }
        return passed;
    }

    /**
     * 设置切分日期按钮状态
     */
    private void setIsCutAttItemButton(String beforeDayCond, String dayCond, String afterDayCond) {
        //当前日、历史、未来都是休息时，无法设置跨天
        if (checkNeighbourDayAllIsOffShift(beforeDayCond, dayCond, afterDayCond)) {
            // When all three days count as all-off, the switch is forced off, its type cleared and
            // the control disabled; otherwise the control is enabled and its current value is
            // kept.
            this.getModel().setValue("iscutattitem", false);
            this.getModel().setValue("cutattitem", null);
            this.getView().setEnable(false, new String[]{"iscutattitem"});
        } else {
            this.getView().setEnable(true, new String[]{"iscutattitem"});
        }
        // Both fields are refreshed on each call, so the client shows the new enable state and any
        // cleared values.
        this.getView().updateView("iscutattitem");
        this.getView().updateView("cutattitem");
    }

    /**
     * 校验当前日期休息日存在历史和未来数据，配置不能跨天
     * @return true表示当前日、历史、未来都是休息
     */
    private boolean checkNeighbourDayAllIsOffShift(String beforeDayCond, String dayCond, String afterDayCond) {
        //当前日期全是休息日
        boolean dayAllOffShift = TimeCutValidatorHelper.isAllSame(dayCond, ALL_OFF_SHIFT_COND);
        // The neighbour test runs only when the day condition matches ALL_OFF_SHIFT_COND through
        // isAllSame and at least one of before or after is non-empty; with both empty the method
        // returns false and iscutattitem stays enabled. The neighbours are tested with
        // isAllSameTimeCut, and both results must be true.
        if (dayAllOffShift && (!WTCStringUtils.isEmpty(beforeDayCond) || !WTCStringUtils.isEmpty(afterDayCond))) {
            //历史、未来日期全是休息日
            boolean beforeDayAllOffShift = TimeCutValidatorHelper.isAllSameTimeCut(beforeDayCond, ALL_OFF_SHIFT_COND);
            boolean afterDayAllOffShift = TimeCutValidatorHelper.isAllSameTimeCut(afterDayCond, ALL_OFF_SHIFT_COND);
            if (beforeDayAllOffShift && afterDayAllOffShift) {
                return true;
            }
        }
        return false;
    }

    /**
     * 检查条件字符串长度是否超过4000
     * @param conditionStr
     * @param condType
     */
    private void checkConditionStrLength(String conditionStr, String condType) {
        // The limit is 4000 characters: a 4000-character condition passes, while a 4001-character
        // one throws KDBizException naming condType. Null or empty strings are skipped.
        if (WTCStringUtils.isNotEmpty(conditionStr) && conditionStr.length() > 4000) {
            throw new KDBizException(TimeCutKDString.getConditionStrUltramarineNotify(new Object[]{condType}));
        }
    }

    /**
     * 全日休息假条件
     */
    private static final String[] ALL_OFF_SHIFT_COND = new String[]{"timecut.wtbd_stddaterange.dateattribute==DS-0003",
            "timecut.wtbd_stddaterange.dateattribute==DS-0002", "timecut.wtbd_stddaterange.dateattributeinDS-0002,DS-0003",
            "timecut.wtbd_stddaterange.dateattributeinDS-0002", "timecut.wtbd_stddaterange.dateattributeinDS-0003",
            "timecut.wtbd_stddaterange.dateattribute!=DS-0001",
            "timecut.wtbd_stddaterange.dateattributenot_inDS-0001",
            "timecut.wtbd_stddaterange.dateattributenot_inDS-0001,DS-0002",
            "timecut.wtbd_stddaterange.dateattributenot_inDS-0001,DS-0003"};
}
