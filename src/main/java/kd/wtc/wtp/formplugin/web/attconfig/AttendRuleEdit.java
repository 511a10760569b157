/*
 * Drives the edit page of an attendance rule bill: each rule picker and each row action needs the
 * header effective date "bsed" first, and pickers list only records whose "firstbsed" is on or
 * before it, under the bill's creating org. Add, copy and edit on the "attendruleentity" grid open
 * the "wtp_attcalculrule" form modally, and closedCallBack writes what it returns back into a row
 * through insertOrUpdateEntry and the two compare-and-set helpers. On save, validateBsed checks
 * each referenced rule's first effective date against "bsed" through checkBsed and
 * validateOneBsed. registerListener wires the picker and hyperlink listeners that feed
 * beforeF7Select and hyperLinkClick.
 */
package kd.wtc.wtp.formplugin.web.attconfig;

import java.util.Arrays;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DataEntityState;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.entity.MulBasedataDynamicObjectCollection;
import kd.bos.dataentity.entity.OrmLocaleValue;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.AfterDeleteRowEventArgs;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.exception.KDBizException;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickListener;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.wtc.wtbs.common.predata.wtbd.PreDataAttItem;
import kd.wtc.wtbs.common.util.WTCStringUtils;
import kd.wtc.wtp.formplugin.utils.WTPMultiLangUtils;
import kd.wtc.wtp.formplugin.web.filter.WTPValidate;

/**
 * 应出勤规则编辑
 */
public class AttendRuleEdit extends HRDataBaseEdit implements HyperLinkClickListener, BeforeF7SelectListener {

    /**
     * Clears the rule rows only when the page was opened with custom param his_action set to
     * "open_insert_new_data_page"; any other value leaves the bound rows as they are.
     */
    @Override
    public void afterBindData(EventObject evt) {
        Map<String, Object> customParams = getView().getFormShowParameter().getCustomParams();
        String hisAction = (String) customParams.get("his_action");
        boolean isNewVersion = HRStringUtils.equals("open_insert_new_data_page", hisAction);
        if (isNewVersion) {
            // 如果是插入新数据，初始化所需要的信息
            IDataModel model = this.getModel();
            // The delete runs between beginInit and endInit, so it counts as setting up the model
            // rather than as a user edit of rows.
            model.beginInit();
            model.deleteEntryData("attendruleentity");
            model.endInit();

            // The entry was emptied outside the normal binding pass, so the grid is refreshed to
            // drop the old rows from the page.
            this.getView().updateView("attendruleentity");
        }
    }

    /**
     * F7控件调用自定义规则选择界面
     *
     * @param evt
     */
    @Override
    public void beforeF7Select(BeforeF7SelectEvent evt) {
        // The listener is only registered for the five pickers named in registerListener, so in
        // practice a blank "bsed" always cancels the picker, and a filled one always adds the date
        // and org limits.
        final String propertyName = evt.getProperty().getName();
        Date date = getModel().getDataEntity().getDate("bsed");
        if (date == null && ("attendconfigrule".equals(propertyName) || "originalattitemrule".equals(propertyName)
                || "actualattitemrule".equals(propertyName) || "attendancetimerule".equals(propertyName) || "attendancedayrule".equals(propertyName))) {
            // 单据生效时间必填
            this.getView().showTipNotification(WTPMultiLangUtils.loadKDString("请按要求填写“生效日期”。", "AttendRuleEdit_7"));
            evt.setCancel(true);
        } else {
            // 自定义七选择加生效日期限制逻辑
            addBsedQfilter(date, evt);
        }
    }

    /**
     * Adds the filter "firstbsed <= date", so only records already effective by the bill's own
     * effective date are listed, and opens the list under the bill's create org. A null date adds
     * nothing. The org key is cast to Long, so "createorg" must already be filled.
     */
    private void addBsedQfilter(Date date, BeforeF7SelectEvent beforeF7SelectEvent) {
        if (date != null) {
            QFilter qFilter = new QFilter("firstbsed", "<=", date);
            Long org = (Long) this.getView().getModel().getDataEntity().getDynamicObject("createorg").getPkValue();
            beforeF7SelectEvent.addCustomQFilter(qFilter);
            ListShowParameter formShowParameter = (ListShowParameter) beforeF7SelectEvent.getFormShowParameter();
            formShowParameter.setUseOrgId(org);
        }
    }

    /**
     * 操作按钮点击拦截事件，调用自定义规则录入界面
     *
     * @param args
     */
    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        // Save-type keys, as decided by WTPValidate.validateSave, go to validateBsed; "addrow",
        // "copyrow" and "editrow" are always cancelled here and replaced by the modal
        // calculation-rule form.
        super.beforeDoOperation(args);
        String operateKey = ((AbstractOperate) args.getSource()).getOperateKey();
        Date date = getModel().getDataEntity().getDate("bsed");
        if (WTPValidate.validateSave(operateKey)) {
            // 校验各字段生效日期不生效
            validateBsed(args);
        } else if (HRStringUtils.equals(operateKey, "addrow")) {
            // Cancelling before the date check means the built-in row add never runs, even when
            // the method returns early with a tip.
            args.setCancel(true);
            if (date == null) {
                // 单据生效时间必填
                this.getView().showTipNotification(WTPMultiLangUtils.loadKDString("请按要求填写“生效日期”。", "AttendRuleEdit_1"));
                return;
            }

            // The new row is entered in a modal ADDNEW form; the "addrow" callback id makes
            // closedCallBack append a new row with the result.
            FormShowParameter formShowParameter = new FormShowParameter();
            formShowParameter.getOpenStyle().setShowType(ShowType.Modal);
            formShowParameter.setStatus(OperationStatus.ADDNEW);
            formShowParameter.setFormId("wtp_attcalculrule");
            formShowParameter.setCloseCallBack(new CloseCallBack(this, "addrow"));

            // The child form gets the bill date as a Date and the org key as a String.
            formShowParameter.setCustomParam("bsed", date);
            String orgId = String.valueOf(this.getModel().getDataEntity().getDynamicObject("createorg").getPkValue());
            formShowParameter.setCustomParam("createorg", orgId);
            getView().showForm(formShowParameter);
        } else if (HRStringUtils.equals(operateKey, "copyrow")) {
            args.setCancel(true);
            if (date == null) {
                // 单据生效时间必填
                this.getView().showTipNotification(WTPMultiLangUtils.loadKDString("请按要求填写“生效日期”。", "AttendRuleEdit_3"));
                return;
            }
            // 执行拷贝
            EntryGrid entryGrid = this.getControl("attendruleentity");
            int[] selectedRows = entryGrid.getEntryState().getSelectedRows();
            if (ObjectUtils.isEmpty(selectedRows)) {
                this.getView().showTipNotification(ResManager.loadKDString("请选择要执行的数据。",
                        "AttendRuleEdit_4", "wtc-wtp-formplugin"));
                return;
            }
            // Copy works on exactly one ticked row; none or several both stop with a tip.
            if (selectedRows.length > 1) {
                this.getView().showTipNotification(ResManager.loadKDString("请选择一条数据复制。", "AttendRuleEdit_5", "wtc-wtp-formplugin"));
                return;
            }
            int entryCurrentRowIndex = selectedRows[0];
            // The selected row itself is passed as "model" so the child form starts from its
            // values.
            DynamicObject dynamicObject = ((DynamicObjectCollection) this.getModel().getEntryEntity("attendruleentity")).get(entryCurrentRowIndex);

            FormShowParameter formShowParameter = new FormShowParameter();
            formShowParameter.getOpenStyle().setShowType(ShowType.Modal);
            formShowParameter.setStatus(OperationStatus.ADDNEW);
            formShowParameter.setFormId("wtp_attcalculrule");
            // Copy reuses the "addrow" callback id, so the returned copy is appended as a new row
            // and the source row stays unchanged.
            formShowParameter.setCloseCallBack(new CloseCallBack(this, "addrow"));
            formShowParameter.setCustomParam("model", dynamicObject);
            formShowParameter.setCustomParam("bsed", getModel().getDataEntity().getDate("bsed"));
            this.getView().showForm(formShowParameter);
        } else if (HRStringUtils.equals(operateKey, "editrow")) {
            args.setCancel(true);
            if (date == null) {
                // 单据生效时间必填
                this.getView().showTipNotification(WTPMultiLangUtils.loadKDString("请按要求填写“生效日期”。", "AttendRuleEdit_7"));
                return;
            }

            // Edit uses the focused row, not the ticked rows; the index is negative when no row
            // has focus.
            int entryCurrentRowIndex = getModel().getEntryCurrentRowIndex("attendruleentity");
            if (entryCurrentRowIndex < 0) {
                this.getView().showTipNotification(ResManager.loadKDString("请选择要执行的数据。",
                        "AttendRuleEdit_4", "wtc-wtp-formplugin"));
                return;
            }
            DynamicObject dynamicObject = ((DynamicObjectCollection) this.getModel().getEntryEntity("attendruleentity")).get(entryCurrentRowIndex);

            FormShowParameter formShowParameter = new FormShowParameter();
            formShowParameter.getOpenStyle().setShowType(ShowType.Modal);
            formShowParameter.setStatus(OperationStatus.EDIT);
            formShowParameter.setFormId("wtp_attcalculrule");
            // On close, closedCallBack writes into whatever row is current at that moment; the
            // "rowindex" param only informs the child form.
            formShowParameter.setCloseCallBack(new CloseCallBack(this, "editrow"));
            formShowParameter.setCustomParam("model", dynamicObject);
            formShowParameter.setCustomParam("rowindex", entryCurrentRowIndex);
            formShowParameter.setCustomParam("bsed", getModel().getDataEntity().getDate("bsed"));
            this.getView().showForm(formShowParameter);
        }
    }

    /**
     * Runs two stages and shows at most one tip: first the five header rule fields through
     * checkBsed, then every "attcustimes" item of every row. It stops at the first message.
     * validateOneBsed cancels the operation itself, so this method only shows the text.
     */
    private void validateBsed(BeforeDoOperationEventArgs args) {
        final Map<String, String> checkBsedMap = new HashMap<>();
        checkBsedMap.put("attendconfigrule", ResManager.loadKDString("应出勤配置", "AttendRuleEdit_9", "wtc-wtp-formplugin"));
        checkBsedMap.put("originalattitemrule", ResManager.loadKDString("原始实际出勤时长", "AttendRuleEdit_10", "wtc-wtp-formplugin"));
        checkBsedMap.put("actualattitemrule", ResManager.loadKDString("实际出勤时长", "AttendRuleEdit_11", "wtc-wtp-formplugin"));
        checkBsedMap.put("attendancetimerule", ResManager.loadKDString("应出勤时长", "AttendRuleEdit_12", "wtc-wtp-formplugin"));
        checkBsedMap.put("attendancedayrule",  ResManager.loadKDString("应出勤天数", "AttendRuleEdit_13", "wtc-wtp-formplugin"));
        // The labels sit in a HashMap, so when several header fields fail, which one is reported
        // first is not fixed.
        final String validateString = checkBsed(checkBsedMap, args);
        if (WTCStringUtils.isNotEmpty(validateString)) {
            this.getView().showTipNotification(validateString);
            return;
        }
        StringBuilder str = new StringBuilder();
        DynamicObjectCollection entryEntity = getModel().getEntryEntity("attendruleentity");
        for (DynamicObject dynamicObject : entryEntity) {
            DynamicObjectCollection dynamicObjectCollection = dynamicObject.getDynamicObjectCollection("attcustimes");
            for (DynamicObject multDy : dynamicObjectCollection) {
                // Each multi-basedata item's "fbasedataid" must be loaded; a null "firstbsed"
                // there makes validateOneBsed throw.
                Date attcustimeBsed = multDy.getDynamicObject("fbasedataid").getDate("firstbsed");
                str.append(this.validateOneBsed(attcustimeBsed, ResManager.loadKDString("时长配置", "AttendRuleEdit_14", "wtc-wtp-formplugin"), args));
                // Although str is appended to, the early return means it never holds more than one
                // message.
                if (HRStringUtils.isNotEmpty(str.toString())) {
                    this.getView().showTipNotification(str.toString());
                    return;
                }
            }
        }
    }

    /**
     * 根据不同规则item，由各自的生效日期，校验各item应出勤规则下所有生效日期比较，校验是否生效日期大于应出勤规则生效日期，
     * 如有，提示：XXXX应早于生效日期
     * @param checkBsedMap 各item下的生效日期对应的字段
     */
    private String checkBsed(Map<String, String> checkBsedMap, BeforeDoOperationEventArgs args) {
        // Reads "<field>.firstbsed" through a dotted property path on the header entity and
        // returns the first non-empty message, or "" when every field passes.
        String res = "";
        for (Map.Entry<String, String> entry : checkBsedMap.entrySet()) {
            // 字段的最早生效日期
            Date attendconfigBsed = getModel().getDataEntity().getDate(entry.getKey() + "." + "firstbsed");
            res = this.validateOneBsed(attendconfigBsed, entry.getValue(), args);
            if (WTCStringUtils.isNotEmpty(res)) {
                return res;
            }
        }
        return "";
    }

    /**
     * 校验应出勤规则生效日期是不早于对应的生效日期，如果有，返回生效日期字段名+应早于生效日期。
     * @param bsed 对应生效日期
     * @param str 对应生效日期字段名
     * @return msg
     */
    private String validateOneBsed(Date bsed,String str, BeforeDoOperationEventArgs args) {
        // Has four outcomes. A null rule date cancels and throws KDBizException with the label in
        // the text. A null bill date cancels and returns the fill-in prompt. A bill date earlier
        // than the rule date cancels and returns label plus the "earlier" message. Otherwise it
        // returns "". For example, a rule first effective on day 10 and a bill effective on day 5
        // give compareTo below 0, so the message comes back.
        StringBuilder resStr = new StringBuilder();
        Date date = getModel().getDataEntity().getDate("bsed");
        // The rule date is checked before the bill date, so a missing rule date throws even when
        // "bsed" is also blank.
        if (Objects.isNull(bsed)) {
            args.setCancel(true);
            String tip = ResManager.loadKDString("无法获取%s最早生效日期", "AttendRuleEdit_18", "wtc-wtp-formplugin");
            throw new KDBizException(String.format(tip, str));
        }
        if (date == null) {
            args.setCancel(true);
            // 单据生效时间必填
            return WTPMultiLangUtils.loadKDString("请按要求填写“生效日期”。", "AttendRuleEdit_7");
        }
        // Equal dates pass; only a bill date strictly before the rule's first date fails.
        if (date.compareTo(bsed) < 0) {
            args.setCancel(true);
            resStr.append(str);
            resStr.append(ResManager.loadKDString("应早于生效日期。", "AttendRuleEdit_15", "wtc-wtp-formplugin"));
            return resStr.toString();
        }
        return "";
    }

    /**
     * 应出勤规则页面加载时设置默认出勤项目
     *
     * @param event
     */
    @Override
    public void beforeBindData(EventObject event) {
        // 原始实际出勤时长、实际出勤时长为空时设置预置默认值
        if (Objects.isNull(getModel().getValue("originalattitemrule"))) {
            // Preset items are filled in only when the field is empty, before binding, so an
            // existing choice is never overwritten.
            getModel().setValue("originalattitemrule", PreDataAttItem.PD_AT_1020);
        }
        if (Objects.isNull(getModel().getValue("actualattitemrule"))) {
            getModel().setValue("actualattitemrule", PreDataAttItem.PD_AT_1040);
        }
    }

    @Override
    public void registerListener(EventObject evt) {
        // Only these five pickers get the date and org limit; keys whose control is missing are
        // skipped by addBeforeF7SelectListener.
        super.registerListener(evt);
        // 注册应出勤规则F7事件
        addBeforeF7SelectListener(Arrays.asList("attendconfigrule", "originalattitemrule", "actualattitemrule", "attendancetimerule", "attendancedayrule"));
        // 注册单据行超链接注册事件
        EntryGrid entryGrid = this.getControl("attendruleentity");
        // Routes clicks on the row grid's link columns to hyperLinkClick.
        entryGrid.addHyperClickListener(this);
    }

    /**
     * 增加F7注册
     *
     * @param str
     */
    private void addBeforeF7SelectListener(List<String> str) {
        // A key with no control on the view returns null and is skipped rather than failing.
        for (String key : str) {
            BasedataEdit basedataEdit = (BasedataEdit) this.getView().getControl(key);
            if (basedataEdit != null) {
                basedataEdit.addBeforeF7SelectListener(this);
            }
        }
    }

    /**
     * 弹窗关闭事件，主要是增行/编辑产生的弹窗关闭接受对象
     *
     * @param evt
     */
    @Override
    public void closedCallBack(ClosedCallBackEvent evt) {
        // Acts only for "addrow" and "editrow" with non-null return data, so closing the child
        // form without a result, or the "viewrow" callback, changes nothing.
        super.closedCallBack(evt);
        DynamicObject returnData = (DynamicObject) evt.getReturnData();
        String actionId = evt.getActionId();
        boolean flag = ("addrow".equals(actionId) || "editrow".equals(actionId)) && returnData != null;
        if (flag) {
            // "addrow" (which copy also uses) creates a row and writes into its new index;
            // "editrow" writes into the row focused now.
            int row =  "addrow".equals(actionId) ? this.getModel().createNewEntryRow("attendruleentity")
                : this.getModel().getEntryCurrentRowIndex("attendruleentity");
            insertOrUpdateEntry(returnData, row);
        }
    }

    /**
     * 删行后事件监测事件
     *
     * @param args
     */
    public void afterDeleteRow(AfterDeleteRowEventArgs args) {
        // Shows the success tip after each row deletion event, whatever removed the row.
        this.getView().showSuccessNotification(ResManager.loadKDString("删除成功", "AttendRuleEdit_16", "wtc-wtp-formplugin"));
    }

    @Override
    public void beforeClosed(BeforeClosedEvent event) {
        // For each rule row, clears the business-changed flag of "daterangecondition" and
        // "limitscopecondition", so those two fields alone do not raise the save prompt on close.
        // getDataEntity(true) loads the full entity with its rows.
        super.beforeClosed(event);
        // 解决单据页面结构关闭时弹出是否保存的问题
        DynamicObjectCollection entries = this.getModel().getDataEntity(true)
                .getDynamicObjectCollection("attendruleentity");
        for (DynamicObject entryDy : entries) {
            DataEntityState dataEntityState = entryDy.getDataEntityState();
            DataEntityPropertyCollection properties = entryDy.getDataEntityType().getProperties();
            // setBizChanged takes a property index, so the loop walks the row type's property
            // collection to keep i aligned with that index.
            for (int i = 0; i < properties.size(); i++) {
                IDataEntityProperty iDataEntityProperty = properties.get(i);
                String name = iDataEntityProperty.getName();
                if (HRStringUtils.equals(name, "daterangecondition")
                    || HRStringUtils.equals(name, "limitscopecondition")){
                    dataEntityState.setBizChanged(i, false);
                }
            }
        }
        // Called again after the flags are reset, so that pass sees the cleared state.
        super.beforeClosed(event);
    }

    /**
     * 更新/新增行数据
     *
     * @param returnData 返回对象
     */
    private void insertOrUpdateEntry(DynamicObject returnData, int row) {
        // The two condition fields are written every time, the descriptive strings and name only
        // when they differ, and "attcustimes" is rebuilt from the returned "entryentity" rows.
        DynamicObjectCollection entries = this.getModel().getEntryEntity("attendruleentity");
        this.getModel().setValue("daterangecondition", returnData.get("daterangecondition"), row);
        this.getModel().setValue("limitscopecondition", returnData.get("limitscopecondition"), row);
        compareAndSetForString(entries, returnData, row, "limitscopedesc");
        compareAndSetForString(entries, returnData, row, "daterangedesc");
        compareAndSetForLocalVal(entries, returnData, row, "calculatename");
        // New items use the field's own collection item type, so they fit the multi-basedata field
        // they are set into.
        MulBasedataProp prop = (MulBasedataProp) getModel().getEntryEntity("attendruleentity").getDynamicObjectType().getProperty("attcustimes");
        DynamicObjectCollection entryentity = returnData.getDynamicObjectCollection("entryentity");
        MulBasedataDynamicObjectCollection dynamicObjectCollection = new MulBasedataDynamicObjectCollection();
        for(int i =0; i< entryentity.size(); i++) {
            DynamicObject dyObj = new DynamicObject(prop.getDynamicCollectionItemPropertyType());
            DynamicObject entry = entryentity.get(i);
            DynamicObject type = entry.getDynamicObject("attcustime");
            // Returned rows with no "attcustime" chosen are dropped instead of adding an empty
            // item.
            if (Objects.isNull(type)) {
                continue;
            }
            // Both the key and the loaded object are set on each item, so the field holds the id
            // and the full record.
            dyObj.set("fbasedataid_id",type.getPkValue());
            dyObj.set("fbasedataid", type);
            dynamicObjectCollection.add(dyObj);
        }
        // When no returned row had a value, the field is cleared with null instead of being set to
        // an empty collection.
        if (!CollectionUtils.isEmpty(dynamicObjectCollection)) {
            this.getModel().setValue("attcustimes", dynamicObjectCollection ,row);
        } else {
            this.getModel().setValue("attcustimes",null ,row);
        }
    }

    /**
     * 比较并设置值
     *
     * @param entries 源数据
     * @param returnData 返回对象
     * @param row 行数
     * @param fieldKey 字段名
     */
    private void compareAndSetForString(DynamicObjectCollection entries, DynamicObject returnData, int row, String fieldKey) {
        // When row is past the current entry size (for example row 3 with 3 rows) the value is
        // written directly; otherwise it is written only when it differs, so an unchanged value is
        // not set again.
        String newVal = (String) returnData.get(fieldKey);
        if (entries == null || entries.size() <= row) {
            this.getModel().setValue(fieldKey, newVal, row);
        } else {
            DynamicObject entryDy = entries.get(row);
            String oriVal = entryDy.getString(fieldKey);
            if (!HRStringUtils.equals(newVal, oriVal)) {
                this.getModel().setValue(fieldKey, newVal, row);
            }
        }
    }

    /**
     * 比较并设置值
     *
     * @param entries 源数据
     * @param returnData 返回对象
     * @param row 行数
     * @param fieldKey 字段名
     */
    private void compareAndSetForLocalVal(DynamicObjectCollection entries, DynamicObject returnData, int row, String fieldKey) {
        // A row past the entry end always counts as changed; otherwise only the English,
        // Traditional Chinese and Simplified Chinese values are compared, and a difference in any
        // one of them rewrites the whole locale value.
        OrmLocaleValue ormLocaleValue = (OrmLocaleValue) returnData.get(fieldKey);
        boolean hasChange = false;
        if (entries == null || entries.size() <= row) {
            hasChange = true;
        } else {
            DynamicObject entryDy = entries.get(row);
            ILocaleString oriVal = entryDy.getLocaleString(fieldKey);
            hasChange = !HRStringUtils.equals(ormLocaleValue.getLocaleValue_en(), oriVal.getLocaleValue_en()) ||
                    !HRStringUtils.equals(ormLocaleValue.getLocaleValue_zh_TW(), oriVal.getLocaleValue_zh_TW()) ||
                    !HRStringUtils.equals(ormLocaleValue.getLocaleValue_zh_CN(), oriVal.getLocaleValue_zh_CN());
        }
        if (hasChange) {
            this.getModel().setValue(fieldKey, ormLocaleValue , row);
        }
    }

    /**
     * 单据行计算名称超链接点击事件监听器
     *
     * @param args
     */
    @Override
    public void hyperLinkClick(HyperLinkClickEvent args) {
        // A click on "calculatename" opens the row read-only in VIEW status; its "viewrow"
        // callback id matches neither branch of closedCallBack, so nothing is written back.
        String name = args.getFieldName();
        if ("calculatename".equals(name)) {
            DynamicObject dynamicObject = ((DynamicObjectCollection) this.getModel().getEntryEntity("attendruleentity")).get(args.getRowIndex());
            FormShowParameter formShowParameter = new FormShowParameter();
            formShowParameter.getOpenStyle().setShowType(ShowType.Modal);
            formShowParameter.setStatus(OperationStatus.VIEW);
            formShowParameter.setFormId("wtp_attcalculrule");
            formShowParameter.setCloseCallBack(new CloseCallBack(this, "viewrow"));
            formShowParameter.setCustomParam("model", dynamicObject);
            getView().showForm(formShowParameter);
        }
    }

}
