/*
 * Runs the edit form of a configuration whose layout and save rules depend on two codes: suittype
 * ("1" or "2") and, for suittype "1", a trigger type of "A", "B" or "C". On load, beforeBindData
 * fills the condition control from conditionjson, reads the his_action parameter, and records in
 * isNeed whether the form was opened in a versioning mode; afterBindData then reads isNeed and
 * calls showPage(false) to show the matching panels. Later edits to suittype or triggertypeshow
 * call showPage(true), which also clears stale data. Save-type operations run checkAndSave, which
 * writes triggertype and conditionjson back. Child pages report through closedCallBack by action
 * id.
 */
package kd.wtc.wtp.formplugin.web.incrdecrrules;

import java.util.Date;
import java.util.EventObject;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.operate.SaveAndNew;
import kd.bos.ext.hr.ruleengine.controls.TargetCondition;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.field.FieldEdit;
import kd.bos.form.operate.FormOperate;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.wtc.wtbs.business.history.service.WTCHisService;
import kd.wtc.wtbs.wtp.constants.incdec.IncDecConfigConstants;
import kd.wtc.wtp.business.incrdecrrules.IncDecConfCommonService;
import kd.wtc.wtp.business.incrdecrrules.IncDecConfKDStringHelper;
import kd.wtc.wtp.business.incrdecrrules.IncDecConfService;

/**
 * describe: 增减配置表单插件
 */
public class IncDecConfEdit extends HRDataBaseEdit implements IncDecConfigConstants {
    /**
     * Shared singleton service that holds most of the form logic: status, column visibility,
     * subpage opening and refreshing, and cache checks.
     */
    private final IncDecConfService SERVICE = IncDecConfService.getInstance();
    private final IncDecConfCommonService COMMON_SERVICE = IncDecConfCommonService.getInstance();
    /**
     * Set to true in beforeBindData for the three his_action modes and never reset. afterBindData
     * reads it to decide whether to warn about a serial limit.
     */
    private boolean isNeed;

    @Override
    public void beforeBindData(EventObject evt) {
        super.beforeBindData(evt);
        // Shows the saved condition; checkAndSave later reads the control back into conditionjson.
        TargetCondition control = (TargetCondition) this.getView().getControl("targetconditionap");
        control.setValue(this.getModel().getDataEntity().getString("conditionjson"));
        String addVision = (String) this.getView().getFormShowParameter().getCustomParam("his_action");
        boolean isAddVision = HRStringUtils.equals("open_insert_new_data_page", addVision);
        if (isAddVision) {
            Long boId = (Long) this.getView().getFormShowParameter().getCustomParam("boid");
            // When boid is null or 0 there is no record to read, so suittype stays as bound and
            // stays editable.
            if (boId != null && boId != 0) {
                HRBaseServiceHelper helper = new HRBaseServiceHelper("wtp_incdecconf");
                DynamicObject confDy = helper.queryOne(boId);
                // The new version takes suittype from the queried record and locks it, so its type
                // matches the record it derives from.
                if (!HRObjectUtils.isEmpty(confDy)) {
                    this.getModel().setValue("suittype", confDy.getString("suittype"));
                    this.getView().setEnable(Boolean.FALSE, "suittype");
                }
            }
        }
        String hisAction = (String) this.getView().getFormShowParameter().getCustomParam("his_action");
        boolean isFormCopy = HRStringUtils.equals("open_copy_his_data_page", hisAction);
        boolean isEdit = HRStringUtils.equals("open_insert_data_page", hisAction);
        if (isFormCopy || isEdit) {
            this.getView().setEnable(Boolean.FALSE, "suittype");
        }

        // Any of the three his_action values marks the form so afterBindData runs the serial-limit
        // check.
        if (isAddVision || isFormCopy || isEdit) {
            this.isNeed = true;
        }

        // These service calls run after suittype may have been overwritten above, so they see the
        // final value.
        SERVICE.setInitValue(this.getModel().getDataEntity());
        SERVICE.replaceResultStrAndCondStr(this.getModel().getDataEntity());
    }

    @Override
    public void afterBindData(EventObject evt) {
        super.afterBindData(evt);
        // Entries are dropped before showPage, so panels for a new version render with no rows.
        this.addVersionDataClearEntry();
        // false means initial rendering: the stored triggertype is used, and nothing is cleared
        // and no subpage is opened.
        this.showPage(false);
        SERVICE.setFormStatus(this.getView());
        SERVICE.setOpColumnShow(this.getView());
        String suitType = this.getModel().getDataEntity().getString("suittype");
        // Only suittype "1" forms opened in a versioning mode are checked; if serialLimit(boid) is
        // true, a tip shows for 5000 ms but loading continues.
        if (this.isNeed && HRStringUtils.equals("1", suitType)) {
            // 有引用配置与之关联，不允许数据有串行限制
            long boId = this.getModel().getDataEntity().getLong("boid");
            boolean haveSerialLimit = SERVICE.serialLimit(boId);
            if (haveSerialLimit) {
                this.getView().showTipNotification(IncDecConfKDStringHelper.haveRefRule(), 5000);
            }
        }
    }

    @Override
    public void propertyChanged(PropertyChangedArgs evt) {
        super.propertyChanged(evt);
        String propName = evt.getProperty().getName();
        // A user change to either key re-renders with isChange true, so the chosen mode clears the
        // other modes' data or opens a fresh subpage.
        switch (propName) {
            case "suittype":
            case "triggertypeshow":
                this.showPage(true);
                break;
            default:
                break;
        }
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        Object source = args.getSource();
        // The source is cast to FormOperate before the SaveAndNew test, so every source reaching
        // here must be a FormOperate. For SaveAndNew the key from getOriOperateKey replaces it,
        // and the switch matches on that key.
        String operateKey = ((FormOperate) source).getOperateKey();
        if (source instanceof SaveAndNew) {
            SaveAndNew opSource = (SaveAndNew) source;
            operateKey = opSource.getOriOperateKey();
        }
        switch (operateKey) {
            case "save":
            case "saveandnew":
            case "submit":
            case "submitandaudit":
            case "confirmchange":
            case "confirmchangenoaudit":
                // An operation already cancelled elsewhere skips validation, so no error
                // notifications are added on top.
                if (args.isCancel()) {
                    return;
                }
                //保存时判断像是否一致，并缓存数据
                boolean checkResult = checkAndSave();
                // A failed check cancels the operation, so nothing is saved with entries that
                // failed validation.
                if (!checkResult) {
                    args.setCancel(true);
                    return;
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        FormOperate source = (FormOperate) afterDoOperationEventArgs.getSource();
        String operateKey = source.getOperateKey();
        switch (operateKey) {
            case "submit":
            case "submitandaudit":
            case "confirmchange":
            case "confirmchangenoaudit":
                // After a submit-type operation the status is refreshed. If WTCHisService reports
                // the form locked, the three containers that hold setting columns are hidden.
                SERVICE.setFormStatus(this.getView());
                // 操作提交后，单据状态为已提交时，屏蔽相关设置列
                boolean isView = WTCHisService.isLock(this.getView());
                if (isView) {
                    this.getView().setVisible(Boolean.FALSE, "regulartimeaddresultflex", "notaddresultflex", "advcontoolbarap");
                }
                // Subpage values are reloaded from their cache after submit; see refreshSubView.
                this.refreshSubView();
                SERVICE.setOpColumnShow(this.getView());
                break;
            case "unsubmit":
                // Unsubmit restores edit status and reshows the panel for the current mode. Unlike
                // showPage(true), it clears nothing.
                SERVICE.setFormStatusOfEdit(this.getView());
                SERVICE.setOpColumnShow(this.getView());
                String suitType = this.getModel().getDataEntity().getString("suittype");
                String triggerType = this.getModel().getDataEntity().getString("triggertypeshow");
                // The mode is picked as in showPage: "C" reloads the no-condition subpages, "B"
                // the regular-time subpages, and anything else, including suittype "2", shows the
                // condition toolbar.
                if (this.isNoCond(suitType, triggerType)) {
                    this.getView().setVisible(Boolean.TRUE, "notaddresultflex");
                    SERVICE.refreshSubView(this.getView(), "notcondcache", false);
                } else if (this.isTime(suitType, triggerType)) {
                    SERVICE.refreshSubView(this.getView(), "regulartimecache", true);
                    this.getView().setVisible(Boolean.TRUE, "regulartimeaddresultflex");
                } else {
                    this.getView().setVisible(Boolean.TRUE, "advcontoolbarap");
                }
                break;
            case "add":
                //规则项生效日期为空，需要提示并且不打开界面
                Object value = this.getModel().getValue("bsed");
                // An item page is opened only when bsed is set. add passes true, while edit and
                // condsee pass false with their own key.
                if (value == null) {
                    this.getView().showErrorNotification(IncDecConfKDStringHelper.bsed());
                    return;
                }
                SERVICE.openItemPage(this.getView(), true, operateKey);
                break;
            case "edit":
            case "condsee":
                //规则项生效日期为空，需要提示不打开界面
                Object bsed = this.getModel().getValue("bsed");
                if (bsed == null) {
                    this.getView().showErrorNotification(IncDecConfKDStringHelper.bsed());
                    return;
                }
                SERVICE.openItemPage(this.getView(), false, operateKey);
                break;
            case "regulartimeadd":
                // The toolbar add buttons open one more subpage with flag false; the isTime and
                // isNoCond panel methods pass true when the mode changes.
                SERVICE.openRegularTimePage(this.getView(), false);
                break;
            case "notcondadd":
                SERVICE.openNotCondPage(this.getView(), false);
                break;
            default:
                break;
        }
    }

    /**
     * describe 提交后需要刷新子界面值
     */
    private void refreshSubView() {
        // Only modes "C" and "B" have subpages to refresh; other modes do nothing.
        String suitType = this.getModel().getDataEntity().getString("suittype");
        String triggerType = this.getModel().getDataEntity().getString("triggertypeshow");
        if (this.isNoCond(suitType, triggerType)) {
            SERVICE.refreshSubView(this.getView(), "notcondcache", false);
        } else if (this.isTime(suitType, triggerType)) {
            SERVICE.refreshSubView(this.getView(), "regulartimecache", true);
        }
    }

    /**
     * describe 子界面关闭重绑定相应值
     */
    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        @SuppressWarnings("unchecked")
        Map<String, Object> resultMap = (Map<String, Object>) closedCallBackEvent.getReturnData();
        // Null return data means the child closed without a result, so nothing is rebound.
        if (resultMap == null) {
            return;
        }
        String actionId = closedCallBackEvent.getActionId();
        // The exact id "wtp_incdeccond" is an add and must be tested first, because it also
        // matches the startsWith test used for edit ids, which carry a suffix after that prefix.
        if (HRStringUtils.equals("wtp_incdeccond", actionId)) {
            SERVICE.closedCallBackOfAdd(resultMap, this.getModel(), this.getView());
        } else if (actionId.startsWith("wtp_incdeccond")) {
            SERVICE.closedCallBackOfEdit(resultMap, this.getModel(), this.getView(), actionId);
        } else if (actionId.startsWith("regulartimeactionid")) {
            String opKey = (String) resultMap.get("op");
            if (HRStringUtils.equals("delete", opKey)) {
                COMMON_SERVICE.closeOneSubView(this.getView(), "regulartimecache", actionId,
                        "regulartimeaddflex");
            } else if (HRStringUtils.equals("copy", opKey)) {
                SERVICE.moveData(this.getView(), actionId, this, "regulartimeactionid", "regulartimecache",
                        "regulartimeaddflex", "wtp_incdecconftime", true);
            }
        } else if (actionId.startsWith("notcondactionid")) {
            // Ids starting with notcondactionid come from IncDecConfNotCondPlugin, which returns
            // only "delete" or "copy".
            String opKey = (String) resultMap.get("op");
            if (HRStringUtils.equals("delete", opKey)) {
                COMMON_SERVICE.closeOneSubView(this.getView(), "notcondcache", actionId,
                        "notaddflex");
            } else if (HRStringUtils.equals("copy", opKey)) {
                SERVICE.moveData(this.getView(), actionId, this, "notcondactionid", "notcondcache",
                        "notaddflex", "wtp_incdecconfno", false);
            }
        }
    }

    private boolean checkAndSave() {
        String suitType = this.getModel().getDataEntity().getString("suittype");
        boolean checkResult = false;
        // Only the suittype other than "2" branch replaces this single space. A suittype "2" save
        // therefore writes a single space into conditionjson.
        String conditionFilter = " ";
        if (this.isNotStep(suitType)) {
            //数据交易无需串行限制，直接设置集合类型
            checkResult = this.checkEntry();
            if (!checkResult) {
                return false;
            }
            //设置为D集合
            this.getModel().setValue("triggertype", "D");
            checkResult = true;
        } else {
            TargetCondition control = (TargetCondition) this.getView().getControl("targetconditionap");
            conditionFilter = control.getValue();
            // The condition must pass SERVICE.checkDataTime before any per-mode check runs.
            boolean timeCheck = SERVICE.checkDataTime(this.getView(), conditionFilter);
            if (!timeCheck) {
                return false;
            }
            checkResult = this.checkDay(suitType, conditionFilter);
        }

        if (!checkResult) {
            return false;
        }

        //设置条件Json
        this.getModel().setValue("conditionjson", conditionFilter);
        this.getView().updateView("conditionjson");
        return true;
    }

    /**
     * describe 预检查并记录数据
     */
    private boolean checkDay(String suitType, String conditionFilter) {
        // Copies the shown trigger type into triggertype so the stored value matches the
        // selection. "C" and "B" hand validation to the service with their own cache. Any other
        // value is checked like "A": the entries are validated, and if the condition contains a
        // date, any row with seriallimit true fails. For example, a dated condition with rows
        // [false, true] fails on the second row with the date-range message.
        boolean checkResult = true;
        String triggerType = this.getModel().getDataEntity().getString("triggertypeshow");
        this.getModel().setValue("triggertype", triggerType);
        if (this.isNoCond(suitType, triggerType)) {
            //当为无条件发放时，子界面直接设置数据
            checkResult = SERVICE.checkAndSave(this.getView(), "notcondcache", false);
        } else if (this.isTime(suitType, triggerType)) {
            //当为定期定时时，子界面直接设置数据
            checkResult = SERVICE.checkAndSave(this.getView(), "regulartimecache", true);
        } else {
            //按日算
            checkResult = this.checkEntry();
            if (!checkResult) {
                return false;
            }
            //判断是否限制日期，而又选择了日期
            boolean haveValue = SERVICE.haveDataTime(conditionFilter);
            if (haveValue) {
                DynamicObjectCollection entry = this.getModel().getDataEntity(true).getDynamicObjectCollection("entryentity");
                for (DynamicObject dy : entry) {
                    boolean serialLimit = dy.getBoolean("seriallimit");
                    if (serialLimit) {
                        checkResult = false;
                        this.getView().showErrorNotification(IncDecConfKDStringHelper.dateRange());
                        break;
                    }
                }
            }
        }
        return checkResult;
    }

    /**
     * describe 校验entry数据
     */
    private boolean checkEntry() {
        // Reads the full data entity. It fails on no rows or a missing bsed, then checks each
        // row's dates against the form's bsed: the current item only when seriallimit is true, and
        // every condition item and result item always. after is strict, so an item effective on
        // the same day as bsed passes, and one effective a day later fails with its name in the
        // message.
        DynamicObjectCollection entryColl =
                this.getModel().getDataEntity(true).getDynamicObjectCollection("entryentity");
        if (entryColl == null || entryColl.isEmpty()) {
            this.getView().showErrorNotification(IncDecConfKDStringHelper.emptyEntry());
            return false;
        }
        Date beSd = this.getModel().getDataEntity(true).getDate("bsed");
        if (beSd == null) {
            this.getView().showErrorNotification(IncDecConfKDStringHelper.bsed());
            return false;
        }
        for (DynamicObject dy : entryColl) {
            boolean serialLimit = dy.getBoolean("seriallimit");
            if (serialLimit) {
                DynamicObject curItem = dy.getDynamicObject("curattitem");
                if (!HRObjectUtils.isEmpty(curItem)) {
                    // firstbsed is used when the object has that property; otherwise its own bsed
                    // is used.
                    Date beSdDate = curItem.containsProperty("firstbsed") ? curItem.getDate("firstbsed") : curItem.getDate("bsed");
                    if (beSdDate.after(beSd)) {
                        this.getView().showErrorNotification(IncDecConfKDStringHelper.itemBsEd(curItem.getString("name")));
                        return false;
                    }
                }
            }

            //集合中的项目生效日期不能晚于定义的生效日期
            DynamicObjectCollection condColl = dy.getDynamicObjectCollection("condsubentryentity");
            for (DynamicObject cond : condColl) {
                DynamicObjectCollection conItemColl = cond.getDynamicObjectCollection("condattitem");
                for (DynamicObject item : conItemColl) {
                    // Condition items are read through the fbasedataid path, with no fallback to
                    // bsed.
                    Date beSdDate = item.getDate("fbasedataid.firstbsed");
                    if (beSdDate.after(beSd)) {
                        this.getView().showErrorNotification(IncDecConfKDStringHelper.itemBsEd(item.getString("fbasedataid.name")));
                        return false;
                    }
                }
            }
            //校验计算结果项目的生效日期
            DynamicObjectCollection resultColl = dy.getDynamicObjectCollection("resultsubentryentity");
            for (DynamicObject result : resultColl) {
                DynamicObject resultItem = result.getDynamicObject("resultitem");
                if (!HRObjectUtils.isEmpty(resultItem)) {
                    Date beSdDate = resultItem.containsProperty("firstbsed") ? resultItem.getDate("firstbsed") : resultItem.getDate("bsed");
                    if (beSdDate.after(beSd)) {
                        this.getView().showErrorNotification(IncDecConfKDStringHelper.itemBsEd(resultItem.getString("name")));
                        return false;
                    }
                }
            }
        }
        return true;
    }

    /**
     * describe 设置触发类型显示值
     */
    private void updateTriggerTypeShow(String triggerType) {
        // Set inside beginInit/endInit so the value is applied as initialization rather than as a
        // user edit, then pushed to the view.
        this.getModel().beginInit();
        this.getModel().setValue("triggertypeshow", triggerType);
        this.getView().updateView("triggertypeshow");
        this.getModel().endInit();
    }

    /**
     * 展示页面
     */
    private void showPage(boolean isChange) {
        // With isChange, the shown trigger type is used and defaults to "A" when null; for
        // example, switching suittype to "1" with nothing chosen lands in the "A" panel and clears
        // entries. On load, the stored triggertype is used and, for suittype "1", copied into
        // triggertypeshow. A suittype "1" load whose triggertype matches none of "A", "B" or "C"
        // falls to the last branch, which hides the trigger panel and makes it optional.
        String suitType = this.getModel().getDataEntity().getString("suittype");
        String triggerType;
        if (isChange) {
            triggerType = this.getModel().getDataEntity().getString("triggertypeshow");
            if (triggerType == null) {
                triggerType = "A";
                this.updateTriggerTypeShow(triggerType);
            }
        } else {
            triggerType = this.getModel().getDataEntity().getString("triggertype");
            if (HRStringUtils.equals("1", suitType)) {
                //非数据交易，并且数据类型是旧值
                this.updateTriggerTypeShow(triggerType);
            }
        }

        if (this.isNotStep(suitType)) {
            //数据交易
            this.isNotStep(isChange);
        } else if (this.isNoCond(suitType, triggerType)) {
            //无条件
            this.isNoCond(isChange);
        } else if (this.isTime(suitType, triggerType)) {
            //定期定时
            this.isTime(isChange);
        } else if (this.isItem(suitType, triggerType)) {
            //按集合
            this.isItem(isChange);
        } else {
            this.getView().setVisible(Boolean.FALSE, "triggerflex");
            this.triggerType(false);
        }
    }


    /**
     * Suittype "2" shows only the basic panel and makes the trigger type optional. On a change it
     * empties the condition control and all cached and entry data; on load it hides the toolbar
     * when the form is locked.
     */
    private void isNotStep(boolean isChange) {
        this.getView().setVisible(Boolean.TRUE, "basicflex");
        this.getView().setVisible(Boolean.FALSE, "triggerflex", "regulartimeflex", "notflex", "rangedateflex");
        //触发条件
        this.triggerType(false);
        if (isChange) {
            TargetCondition control = (TargetCondition) this.getView().getControl("targetconditionap");
            control.setValue(null);
            this.clear();
        } else {
            setVisibleOfHis("advcontoolbarap");
        }
    }

    /**
     * On a user change, subpage state is cleared through clearRegularTimeCache and a fresh
     * no-condition subpage is opened with flag true. On load, saved subpages are loaded instead,
     * and the result container is hidden when the form is locked.
     */
    private void isNoCond(boolean isChange) {
        this.getView().setVisible(Boolean.TRUE, "triggerflex", "notflex", "rangedateflex", "notaddresultflex");
        this.getView().setVisible(Boolean.FALSE, "basicflex", "regulartimeflex");
        if (isChange) {
            SERVICE.clearRegularTimeCache(this.getView(), "regulartimecache", "notaddflex");
            SERVICE.openNotCondPage(this.getView(), true);
        } else {
            SERVICE.loadNotCondSub(this, this.getView());
            setVisibleOfHis("notaddresultflex");
        }
        this.triggerType(true);
    }

    /**
     * Same pattern as isNoCond for regular-time subpages, clearing through the no-condition cache
     * on change.
     */
    private void isTime(boolean isChange) {
        this.getView().setVisible(Boolean.TRUE, "regulartimeflex", "triggerflex", "rangedateflex", "regulartimeaddresultflex");
        this.getView().setVisible(Boolean.FALSE, "basicflex", "notflex");
        if (isChange) {
            SERVICE.clearRegularTimeCache(this.getView(), "notcondcache", "regulartimeaddflex");
            SERVICE.openRegularTimePage(this.getView(), true);
        } else {
            SERVICE.loadTimeSub(this, this.getView());
            setVisibleOfHis("regulartimeaddresultflex");
        }
        this.triggerType(true);
    }

    /**
     * Mode "A" uses the entry grid, so a change clears both subpage caches and all rows. The
     * toolbar hides when the form is locked.
     */
    private void isItem(boolean isChange) {
        this.getView().setVisible(Boolean.TRUE, "triggerflex", "basicflex", "rangedateflex");
        this.getView().setVisible(Boolean.FALSE, "notflex", "regulartimeflex");
        this.triggerType(true);
        if (isChange) {
            this.clear();
        }
        setVisibleOfHis("advcontoolbarap");
    }

    /**
     * describe 清空两个子界面的缓存及分录数据
     */
    private void clear() {
        // Both subpage caches are cleared first. The rows are deleted inside beginInit/endInit,
        // and updateView then redraws the grid.
        SERVICE.clearRegularTimeCache(this.getView(), "regulartimecache", "notaddflex");
        SERVICE.clearRegularTimeCache(this.getView(), "notcondcache", "regulartimeaddflex");
        IDataModel model = this.getModel();
        model.beginInit();
        model.deleteEntryData("entryentity");
        model.endInit();
        this.getView().updateView("entryentity");
    }

    /**
     * describe 屏蔽含设置列的容器，针对已提交界面
     *
     * @param names
     */
    private void setVisibleOfHis(String... names) {
        // The named containers are visible exactly when the form is not locked.
        boolean isLock = WTCHisService.isLock(this.getView());
        this.getView().setVisible(!isLock, names);
    }

    /**
     * describe 是否数据交易
     */
    private boolean isNotStep(String suitType) {
        // Suittype "2" uses only the entry grid; suittype "1" splits into "A" (entries), "B"
        // (regular-time subpages) and "C" (no-condition subpages) by trigger type.
        return HRStringUtils.equals("2", suitType);
    }

    /**
     * describe 是否无条件-以事件驱动
     */
    private boolean isNoCond(String suitType, String triggerType) {
        return HRStringUtils.equals("1", suitType)
                && HRStringUtils.equals("C", triggerType);
    }

    /**
     * describe  是否按集合
     */
    private boolean isItem(String suitType, String triggerType) {
        return HRStringUtils.equals("1", suitType)
                && HRStringUtils.equals("A", triggerType);
    }

    /**
     * describe 是否定期定时
     */
    private boolean isTime(String suitType, String triggerType) {
        return HRStringUtils.equals("1", suitType)
                && HRStringUtils.equals("B", triggerType);
    }

    /**
     * describe 设置触发类型的必录
     *
     * @param mustInput
     */
    private void triggerType(boolean mustInput) {
        ((FieldEdit) getControl("triggertypeshow")).setMustInput(mustInput);
    }

    /**
     * describe 新增版本数据时，将entry清除
     */
    private void addVersionDataClearEntry() {
        Map<String, Object> customParams = this.getView().getFormShowParameter().getCustomParams();
        Object hasAction = customParams.get("his_action");
        // A missing his_action gives false. Rows are deleted without beginInit or updateView,
        // before showPage draws the grid.
        boolean isNewVersion = null != hasAction && HRStringUtils.equals("open_insert_new_data_page", hasAction.toString());
        if (isNewVersion) {
            this.getModel().deleteEntryData("entryentity");
        }
    }

}
