/*
 * Edits an overtime rule bill whose calculation rules sit in the entry "overworkcalentry", each
 * row owning a sub-entry "overworkcaldetail". Toolbar operations (addrow, copyrow, editrow) and
 * the ottype hyperlink all build a FormShowParameter and open the modal "wtp_otcalculrule" with
 * action id "btnok". When that modal closes, closedCallBack reads its returned map and either
 * appends a new row or rewrites the row named by "rowIndex", syncing the sub-entry rows by their
 * ids. beforeDoOperation blocks row operations until the effective date "bsed" is filled, and
 * blocks save-like operations when there are no rows or when a row's base setting first takes
 * effect after "bsed". beforeClosed clears the change flags of two entry fields.
 */
package kd.wtc.wtp.formplugin.web.overtime;

import com.alibaba.fastjson.JSON;

import java.time.LocalDate;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.OrmLocaleValue;
import kd.bos.dataentity.metadata.ICollectionProperty;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.IEntryOperate;
import kd.bos.entity.datamodel.events.AfterDeleteRowEventArgs;
import kd.bos.exception.KDBizException;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickListener;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.FormOperate;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRCoreBaseBillEdit;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtbs.common.util.third.collect.Sets;
import kd.wtc.wtp.business.overtime.OverworkRuleUtil;
import kd.wtc.wtp.common.ot.ChildInfo;

/**
 * 加班规则单据编辑插件
 */
public class OverworkRuleEdit extends HRCoreBaseBillEdit implements HyperLinkClickListener, BeforeF7SelectListener {

    private static final Log LOG = LogFactory.getLog(OverworkRuleEdit.class);

    /**
     * Entry field keys whose bizChanged flag beforeClosed resets on every row of every entry
     * collection that has a property with that key.
     */
    private final Set<String> SET_UN_CHANGE_FIELD = Sets.newHashSet("daterangecondition", "limitscope");

    /**
     * F7 field keys handed to OverworkRuleUtil, both when registering the F7 listener and when
     * filtering in beforeF7Select; only "otbaseset" is added.
     */
    private static Set<String> propertySet;

    static {
        propertySet = new HashSet<>(16);
        propertySet.add("otbaseset");
    }

    /**
     * Wires three event sources: toolbar item clicks, hyperlink clicks on the calculation entry
     * grid (handled by hyperLinkClick), and F7 selection on the propertySet fields (handled by
     * beforeF7Select).
     */
    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        addItemClickListeners("toolbar");
        EntryGrid formulaEntryGrid = this.getView().getControl("overworkcalentry");
        formulaEntryGrid.addHyperClickListener(this);
        OverworkRuleUtil.listenF7(propertySet, this.getView(), this);

    }

    @Override
    public void afterBindData(EventObject e) {
        LOG.info("OverworkRuleEdit_afterBindData");
        super.afterBindData(e);
        Map<String, Object> customParams = getView().getFormShowParameter().getCustomParams();
        String hisAction = (String) customParams.get("his_action");
        // Only a page opened with his_action "open_insert_new_data_page" starts with an empty
        // calculation entry; every other opening keeps the bound rows.
        boolean isNewVersion = HRStringUtils.equals("open_insert_new_data_page", hisAction);
        if (isNewVersion) {
            //新版本页面清空计算规则分录
            IDataModel model = this.getModel();
            // The delete runs between beginInit and endInit, and the grid is refreshed afterwards
            // so it shows the emptied entry.
            model.beginInit();
            model.deleteEntryData("overworkcalentry");
            model.endInit();
            getView().updateView("overworkcalentry");

        }
    }
    /**
     * Runs only for operations that beforeDoOperation did not cancel, and turns each row operation
     * into opening the calculation rule modal; the modal's answer comes back through
     * closedCallBack.
     */
    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        String name = afterDoOperationEventArgs.getOperateKey();
        if ("copyrow".equals(name) || "addrow".equals(name) || "editrow".equals(name)) {
            EntryGrid entryGrid = this.getControl("overworkcalentry");
            int[] selectedRows = entryGrid.getEntryState().getSelectedRows();
            // copyrow and editrow need a selected row, and addrow does not; returning quietly is
            // enough because beforeDoOperation has already shown the tip for this case.
            if (("copyrow".equals(name) || "editrow".equals(name)) && ObjectUtils.isEmpty(selectedRows)) {
                return;
            }
            if ("copyrow".equals(name)) {
                // Copy takes the first selected row; checkSelectOne has already rejected
                // selections of more than one row.
                DynamicObject dynamicObject = getModel().getEntryEntity("overworkcalentry").get(selectedRows[0]);
                // Passing a null rowIndex makes getFormShowCustom add the "copy" flag and leave
                // out a row index, so the popup sees no existing row to update.
                FormShowParameter formShowParameter = getFormShowCustom(dynamicObject, null);
                getRespectFormShowCustom(formShowParameter, null);
                openCalculRule(formShowParameter, null);
            }
            if ("addrow".equals(name)) {
                // A null argument makes getRespectFormShowCustom create a fresh parameter seeded
                // with "bsed".
                FormShowParameter formShowParameter = getRespectFormShowCustom(null, null);
                Map<String, Object> singleInfo = new HashMap<>(16);
                // A new row has no row data to copy, so only the header's create org id and
                // effective date are passed in "singleInfo" as context for the popup.
                DynamicObject createOrg = (DynamicObject) getModel().getValue("createorg");
                if (createOrg != null) {
                    singleInfo.put("createorg", createOrg.getPkValue());
                }
                singleInfo.put("bsed", getModel().getValue("bsed"));
                formShowParameter.setCustomParam("singleInfo", singleInfo);
                openCalculRule(formShowParameter, null);
            }
            if ("editrow".equals(name)) {
                // Edit uses the focused row rather than the selection. The size check stops a
                // stale index: with 3 rows and focus row 3, size 3 < 4, so an error is shown
                // instead of reading past the end.
                int rowIndex = entryGrid.getEntryState().getFocusRow();
                DynamicObjectCollection entryEntity = getModel().getEntryEntity("overworkcalentry");
                if (entryEntity.size() < rowIndex + 1) {
                    this.getView().showErrorNotification(ResManager.loadKDString("分录信息发生变化，重新打开页面后再编辑。",
                            "OverWorkRuleEdit_15", "wtc-wtp-formplugin"));
                    return;
                }
                DynamicObject dynamicObject = entryEntity.get(rowIndex);
                FormShowParameter formShowParameter = getFormShowCustom(dynamicObject, rowIndex);
                getRespectFormShowCustom(formShowParameter, dynamicObject);
                // Opened in EDIT status with the row index, which the popup can return so that
                // closedCallBack updates this row instead of appending one.
                openCalculRule(formShowParameter, OperationStatus.EDIT);

            }

        }
    }

    /**
     * 校验生效日期是否为空，复制和编辑时校验是否已选择数据
     */
    private boolean checkEffDate(BeforeDoOperationEventArgs args) {
        // The date check comes first, so with no "bsed" the user sees only the date tip even if
        // nothing is selected; either failure cancels the operation through args.
        if (this.getModel().getValue("bsed") == null) {
            this.getView().showTipNotification(ResManager.loadKDString("请按要求填写“生效日期”。",
                    "OverWorkRuleEdit_0", "wtc-wtp-formplugin"));
            args.setCancel(true);
            return false;
        }
        FormOperate formOperate = (FormOperate) args.getSource();
        String operateKey = formOperate.getOperateKey();
        EntryGrid entryGrid = this.getControl("overworkcalentry");
        int[] selectedRows = entryGrid.getEntryState().getSelectedRows();
        // Same selection rule as in afterDoOperation; here the user is told, and the operation is
        // cancelled before it runs.
        if (("copyrow".equals(operateKey) || "editrow".equals(operateKey)) && ObjectUtils.isEmpty(selectedRows)) {
            this.getView().showTipNotification(ResManager.loadKDString("请选择要执行的数据。", "OverWorkRuleEdit_1", "wtc-wtp-formplugin"));
            args.setCancel(true);
            return false;
        }
        return true;
    }


    /**
     * 操作前校验
     */
    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        FormOperate formOperate = (FormOperate) args.getSource();
        String operateKey = formOperate.getOperateKey();

        // There is no break after copyrow, so it falls through into the addrow/editrow case: a
        // copy runs checkSelectOne and then checkEffDate, and either may cancel.
        switch (operateKey) {
            case "copyrow":
                checkSelectOne(args);
            case "addrow":
            case "editrow":
                checkEffDate(args);

                break;
            case "save":
            case "submit":
            case "confirmchange":
            case "submitandaudit":
                // Save, submit, confirm change and submit-and-audit all need at least one
                // calculation row.
                DynamicObjectCollection entity = this.getView().getModel().getEntryEntity("overworkcalentry");
                if (CollectionUtils.isEmpty(entity)) {
                    this.getView().showErrorNotification(ResManager.loadKDString("请添加至少一行数据到计算规则中。",
                            "OverWorkRuleEdit_2", "wtc-wtp-formplugin"));
                    args.setCancel(true);
                }
                // The loop is skipped when "bsed" is null. It stops at the first row whose base
                // setting starts too late, so only one error notification is shown even if several
                // rows fail.
                Date bsed = (Date) this.getModel().getValue("bsed");
                for (int i = 0; bsed != null && i < entity.size(); i++) {
                    Date baseSetBsed = entity.get(i).getDate("otbaseset.firstbsed");
                    // Rows whose base setting has no first effective date are not checked.
                    if (baseSetBsed != null && !judgeBsed(toLocalDate(bsed), toLocalDate(baseSetBsed), args)) {
                        break;
                    }
                }

                break;
        }
    }

    /**
     * 复制操作前只能选择一行
     */
    private void checkSelectOne(BeforeDoOperationEventArgs args) {
        EntryGrid entryGrid = this.getControl("overworkcalentry");
        int[] selectedRows = entryGrid.getEntryState().getSelectedRows();
        // Only a selection of more than one row is rejected here; an empty selection is left to
        // checkEffDate, which the copyrow case falls through to.
        if (selectedRows.length > 1) {
            this.getView().showTipNotification(ResManager.loadKDString("请选择一条数据。", "OverWorkRuleEdit_3",
                    "wtc-wtp-formplugin"));
            args.setCancel(true);
        }
    }


    /**
     * 规则生效日期需大于等于项目配置时间
     */
    private boolean judgeBsed(LocalDate localDate, LocalDate dyBsed, BeforeDoOperationEventArgs args) {
        // isBefore is strict, so a base setting that first takes effect on the same day as the
        // rule passes; one that starts a day later cancels the operation.
        if (localDate.isBefore(dyBsed)) {
            this.getView().showErrorNotification(ResManager.loadKDString("加班基础配置的最早生效日期应早于或等于该规则生效日期。",
                    "OverWorkRuleEdit_4", "wtc-wtp-formplugin"));
            args.setCancel(true);
            return false;
        }
        return true;
    }


    /**
     * Dates are turned into calendar days in the JVM default time zone, so judgeBsed compares days
     * and ignores time of day.
     */
    private static LocalDate toLocalDate(Date date) {
        return date.toInstant().atZone(java.time.ZoneId.systemDefault()).toLocalDate();
    }

    @Override
    public void afterDeleteRow(AfterDeleteRowEventArgs e) {
        // Shown after any entry row deletion; the event's entry key is not checked.
        this.getView().showSuccessNotification(ResManager.loadKDString("删除成功。", "OverWorkRuleEdit_5",
                "wtc-wtp-formplugin"));
    }


    /**
     * Creates a parameter only when given null, seeding it with the header "bsed"; a non-null
     * parameter comes back unchanged, and dynamicObject is not read.
     */
    private FormShowParameter getRespectFormShowCustom(FormShowParameter formShowParameter, DynamicObject dynamicObject) {
        if (formShowParameter == null) {
            formShowParameter = new FormShowParameter();
            formShowParameter.setCustomParam("bsed", getModel().getValue("bsed"));
        }
        return formShowParameter;
    }

    /**
     * @param event 加班计算规则弹窗关闭回调
     */
    @Override
    public void closedCallBack(ClosedCallBackEvent event) {

        // Because && binds tighter than ||, create org is locked when the bill has a non-zero
        // primary key or when it was opened with any his_action; this runs on every close
        // callback, even when nothing is returned.
        Map<String, Object> customParams = getView().getFormShowParameter().getCustomParams();
        String hisAction = (String) customParams.get("his_action");
        Object pkValue = getModel().getDataEntity(true).getPkValue();
        if (pkValue != null && (Long) pkValue != 0L || HRStringUtils.isNotEmpty(hisAction)) {
            this.getView().setEnable(Boolean.FALSE, "createorg");
        }
        super.closedCallBack(event);
        // Only the "btnok" action set by openCalculRule is handled; a null return map, as when the
        // popup is closed without confirming, changes nothing.
        String actionId = event.getActionId();
        Map<String, Object> returnData = (Map<String, Object>) event.getReturnData();
        if (returnData == null) {
            return;
        }
        if ("btnok".equals(actionId)) {
            // A returned "rowIndex" means an existing row was edited; without one (add or copy) a
            // new row is appended.
            Integer rowIndex = (Integer) returnData.get("rowIndex");
            if (rowIndex != null) {
                updateEntryRow(returnData, rowIndex);
            } else {
                addEntryRow(returnData);
            }

        }
    }

    /**
     * 分录新增,子分录同样新增
     */
    private void addEntryRow(Map<String, Object> returnData) {
        // All row and sub-entry writes happen in init mode, which ends after the sub-entry is
        // filled; both grids are refreshed afterwards.
        this.getModel().beginInit();

        IEntryOperate entryOperate = this.getModel();

        int newEntryRow = entryOperate.createNewEntryRow("overworkcalentry");
        this.getModel().setValue("ottype", ((DynamicObject) returnData.get("ottype")).getPkValue(), newEntryRow);

        this.getModel().setValue("ottype", returnData.get("ottype"), newEntryRow);

        this.getModel().setValue("calculname", returnData.get("calculname"), newEntryRow);

        this.getModel().setValue("calculdes", returnData.get("calculdes"), newEntryRow);

        // otbaseset and datasource are dereferenced without a null check, so the popup must return
        // both; otsystem may be null and is then cleared.
        this.getModel().setValue("otbaseset", ((DynamicObject) returnData.get("otbaseset")).getPkValue(), newEntryRow);

        DynamicObject otsystem = (DynamicObject) returnData.get("otsystem");
        this.getModel().setValue("otsystem", Objects.nonNull(otsystem) ? otsystem.getPkValue() : null, newEntryRow);

        this.getModel().setValue("datasource", ((DynamicObject) returnData.get("datasource")).getPkValue(), newEntryRow);

        this.getModel().setValue("limitscope", returnData.get("limitscope"), newEntryRow);

        this.getModel().setValue("daterangecondition", returnData.get("daterangecondition"), newEntryRow);

        this.getModel().setValue("isempchoice", returnData.get("isempchoice"), newEntryRow);

        this.getView().updateView("overworkcalentry");

        List<ChildInfo> childInfoList = (List<ChildInfo>) returnData.get("CHILD_PARAM");

        // The new row is fetched from the data entity so that its sub-entry collection can be
        // filled directly.
        DynamicObject entryDyn = this.getModel().getDataEntity(true).getDynamicObjectCollection("overworkcalentry").get(newEntryRow);

        if (!CollectionUtils.isEmpty(childInfoList)) {
            DynamicObjectCollection limitSubColl = entryDyn.getDynamicObjectCollection("overworkcaldetail");
            // The sub-entry of the new row is rebuilt from scratch, one row per returned ChildInfo
            // in list order; an empty or absent list leaves it untouched.
            limitSubColl.clear();
            for (ChildInfo childInfo : childInfoList) {
                DynamicObject limitSubDy = limitSubColl.addNew();
                setProject(childInfo, limitSubDy);
            }

        }
        this.getModel().endInit();

        this.getView().updateView("overworkcalentry");
        this.getView().updateView("overworkcaldetail");

    }

    /**
     * 分录更新,子分录
     * 默认0L,使用分录子分录行id映射到计算规则上,如没有分录行新增则新增
     */
    private void updateEntryRow(Map<String, Object> returnData, Integer rowIndex) {

        // Unlike addEntryRow, these writes are not wrapped in beginInit/endInit. The returned
        // objects are assigned as they are, and the two text fields are written only when they
        // differ from the current row.
        AbstractFormDataModel model = (AbstractFormDataModel) this.getModel();
        DynamicObjectCollection entries = this.getModel().getEntryEntity("overworkcalentry");
        model.setValue("ottype", returnData.get("ottype"), rowIndex);
        model.setValue("otbaseset", returnData.get("otbaseset"), rowIndex);
        model.setValue("otsystem", returnData.get("otsystem"), rowIndex);
        model.setValue("datasource", returnData.get("datasource"), rowIndex);
        model.setValue("limitscope", returnData.get("limitscope"), rowIndex);
        model.setValue("daterangecondition", returnData.get("daterangecondition"), rowIndex);
        model.setValue("isempchoice", returnData.get("isempchoice"), rowIndex);
        String calculdes = (String) returnData.get("calculdes");
        String calculname = (String) returnData.get("calculname");

        // When the new text differs and is empty, every locale of the stored multi-language value
        // is first set to a single space, and then the new value is set. For example, clearing a
        // name "A" turns each locale item into " ", then setValue writes the empty string.
        if (entries != null && entries.size() > rowIndex) {
            DynamicObject entryDy = entries.get(rowIndex);
            String oriCalculdes = entryDy.getString("calculdes");
            String oriCalculname = entryDy.getString("calculname");
            if (!HRStringUtils.equals(calculdes, oriCalculdes)) {
                if (HRStringUtils.isEmpty(calculdes)) {
                    setConditionLocalEmptyStr("calculdes", model);
                }
                model.setValue("calculdes", calculdes, rowIndex);
            }
            if (!HRStringUtils.equals(calculname, oriCalculname)) {
                if (HRStringUtils.isEmpty(calculname)) {
                    setConditionLocalEmptyStr("calculname", model);
                }
                model.setValue("calculname", calculname, rowIndex);
            }
        } else {
            model.setValue("calculdes", calculdes, rowIndex);
            model.setValue("calculname", calculname, rowIndex);
        }


        this.getView().updateView("overworkcalentry");
        //子分录
        List<ChildInfo> childInfoList = (List<ChildInfo>) returnData.get("CHILD_PARAM");

        DynamicObject entryDyn = this.getModel().getDataEntity(true).getDynamicObjectCollection("overworkcalentry").get(rowIndex);
        if (!CollectionUtils.isEmpty(childInfoList)) {
            DynamicObjectCollection limitSubColl = entryDyn.getDynamicObjectCollection("overworkcaldetail");
            // Syncs sub-rows by id. Returned id 0 marks a new row, so 0 is dropped before removal.
            // For example, existing ids {11,12,13} and returned ids {11,13,0}: row 12 is removed,
            // rows 11 and 13 are updated, and one row is added.
            Set<Long> subEntryIdSet = childInfoList.stream()
                    .map(ChildInfo::getSubEntryId)
                    .collect(Collectors.toSet());

            //id为0代表之前不存在的记录,需要从前端传过来
            subEntryIdSet.remove(0L);
            //规则子分录中有,如果子分录id 中 前端没有 代表前端删除了此行
            limitSubColl.removeIf(dynamicObject -> !subEntryIdSet.contains(dynamicObject.getLong("id")));

            for (ChildInfo childInfo : childInfoList) {
                DynamicObject limitSubDy = null;
                long subEntryId = childInfo.getSubEntryId();
                // A non-zero id must match a row still in the collection after the removeIf above;
                // rows are matched by a linear scan.
                if (subEntryId != 0L) {
                    for (DynamicObject subEntryDy : limitSubColl) {
                        if (subEntryDy.getLong("id") == subEntryId) {
                            limitSubDy = subEntryDy;
                            break;
                        }
                    }
                } else {
                    limitSubDy = limitSubColl.addNew();
                }
                // A non-zero id with no matching sub-row is logged and aborts the callback with a
                // KDBizException; the row fields set above are not rolled back here.
                if (limitSubDy == null) {
                    //Should have been initialized
                    LOG.warn("OverworkRuleEdit_updateEntryRow 无法匹配子分录id={}", subEntryId);
                    throw new KDBizException(ResManager.loadKDString("无法匹配子分录ID。", "OverWorkRuleEdit_13",
                            "wtc-wtp-formplugin"));
                }
                setProject(childInfo, limitSubDy);
            }
            //根据seq大小排序
            limitSubColl.sort(new Comparator<DynamicObject>() {
                @Override
                public int compare(DynamicObject o1, DynamicObject o2) {
                    return o1.getInt("seq") - o2.getInt("seq");
                }
            });

        }
        this.getView().updateView("overworkcalentry");
        this.getView().updateView("overworkcaldetail");

    }

    /**
     * Overwrites every locale entry of a multi-language field with a single space; values that are
     * not OrmLocaleValue are left alone. Keys are collected first so the map is not changed while
     * its entrySet is being iterated.
     */
    private void setConditionLocalEmptyStr(String key, AbstractFormDataModel model) {
        Object localeValueObj = model.getValue(key);
        if (localeValueObj instanceof OrmLocaleValue) {
            OrmLocaleValue ormLocaleValue = (OrmLocaleValue) localeValueObj;
            ormLocaleValue.getDefaultItem();
            Set<String> removeKey = new HashSet<>(16);
            Set<Map.Entry<String, String>> entries = ormLocaleValue.entrySet();
            for (Map.Entry<String, String> entry : entries) {
                removeKey.add(entry.getKey());
            }
            for (String rk : removeKey) {
                ormLocaleValue.setItem(rk, " ");
            }
        }
    }

    /**
     * Writes base-data references through the "_id" keys, so only ids are stored. seq is the
     * ChildInfo index plus one, so index 0 gives seq 1.
     */
    private void setProject(ChildInfo childInfo, DynamicObject limitSubDy) {
        limitSubDy.set("otcompenmode_id", childInfo.getoTCompenMode());
        limitSubDy.set("originalprj_id", childInfo.getOriginalPrj());
        limitSubDy.set("originalconf", childInfo.getOriginalConf());
        limitSubDy.set("originalcalprj_id", childInfo.getOriginalCalPrj());
        limitSubDy.set("overtimesub_id", childInfo.getOverTimeSub());
        limitSubDy.set("subprj_id", childInfo.getSubPrj());
        limitSubDy.set("bfroundingrule_id", childInfo.getBfRoundingRule());
        limitSubDy.set("resultprj_id", childInfo.getResultPrj());
        limitSubDy.set("seq", childInfo.getIndex() + 1);
    }


    /**
     * Every popup is the same modal form with close action "btnok", which closedCallBack matches.
     * The status defaults to ADDNEW when none is given, as for add and copy.
     */
    private void openCalculRule(FormShowParameter formShowParameter, OperationStatus operationStatus) {

        if (formShowParameter == null) {
            formShowParameter = new FormShowParameter();
        }

        formShowParameter.setFormId("wtp_otcalculrule");
        formShowParameter.getOpenStyle().setShowType(ShowType.Modal);
        formShowParameter.setStatus(operationStatus == null ? OperationStatus.ADDNEW : operationStatus);
        formShowParameter.setCloseCallBack(new CloseCallBack(this, "btnok"));
        this.getView().showForm(formShowParameter);

    }

    /**
     * 构建计算规则弹窗参数
     */
    private FormShowParameter getFormShowCustom(DynamicObject dynamicObject, Integer rowIndex) {

        // Packs the row into "singleInfo" as plain ids and values rather than DynamicObjects, and
        // its sub-rows as a fastjson string under "CHILD_PARAM". "rowIndex" is always set, even
        // when null, and "copy" is added only when it is null.
        FormShowParameter formShowParameter = new FormShowParameter();
        Map<String, Object> map = new HashMap<>(16);
        //子分录
        List<ChildInfo> childInfos = convertSubEntry(dynamicObject);
        map.put("CHILD_PARAM", JSON.toJSONString(childInfos));
        map.put("ottype", dynamicObject.get("ottype.id"));
        map.put("calculname", dynamicObject.get("calculname"));
        map.put("calculdes", dynamicObject.get("calculdes"));
        map.put("otbaseset", dynamicObject.get("otbaseset.id"));
        map.put("otsystem", dynamicObject.get("otsystem.id"));
        map.put("datasource", dynamicObject.get("datasource.id"));
        map.put("limitscope", dynamicObject.get("limitscope"));
        map.put("daterangecondition", dynamicObject.get("daterangecondition"));
        map.put("isempchoice", dynamicObject.get("isempchoice"));
        DynamicObject createOrg = (DynamicObject) getModel().getValue("createorg");
        if (createOrg != null) {
            map.put("createorg", createOrg.getPkValue());
        }
        map.put("bsed", getModel().getValue("bsed"));

        formShowParameter.setCustomParam("singleInfo", map);
        formShowParameter.setCustomParam("rowIndex", rowIndex);
        if (rowIndex == null) {
            formShowParameter.setCustomParam("copy", Boolean.TRUE);
        }
        return formShowParameter;
    }

    /**
     * 子分录类型转换
     */
    private List<ChildInfo> convertSubEntry(DynamicObject entryDy) {

        // A row with no sub-rows yields an empty, unmodifiable list, which fastjson serialises as
        // an empty array.
        DynamicObjectCollection subColl = entryDy.getDynamicObjectCollection("overworkcaldetail");
        if (subColl == null || subColl.isEmpty()) {
            return Collections.emptyList();
        }
        List<ChildInfo> childInfos = Lists.newArrayListWithExpectedSize(subColl.size());
        // Each ChildInfo also carries the header create org id and "bsed", so the popup has the
        // context for each sub-row. createOrg is read with getLong without a null check.
        DynamicObject createOrg = (DynamicObject) this.getModel().getValue("createorg");
        Date bsed = (Date) this.getModel().getValue("bsed");
        ChildInfo childInfo;
        for (DynamicObject subDy : subColl) {
            childInfo = new ChildInfo();
            childInfo.setoTCompenMode(subDy.getLong("otcompenmode.id"));
            childInfo.setOriginalPrj(subDy.getLong("originalprj.id"));
            childInfo.setOriginalConf(subDy.getBigDecimal("originalconf"));
            childInfo.setOriginalCalPrj(subDy.getLong("originalcalprj.id"));
            childInfo.setOverTimeSub(subDy.getLong("overtimesub.id"));
            childInfo.setSubPrj(subDy.getLong("subprj.id"));
            childInfo.setBfRoundingRule(subDy.getLong("bfroundingrule.id"));
            childInfo.setResultPrj(subDy.getLong("resultprj.id"));
            childInfo.setCreateOrg(createOrg.getLong("id"));
            childInfo.setBsed(bsed);
            // The sub-entry id travels to the popup so that updateEntryRow can match returned rows
            // back to existing ones; new rows come back with id 0.
            childInfo.setSubEntryId(subDy.getLong("id"));
            childInfo.setIndex(subDy.getInt("seq"));
            childInfos.add(childInfo);
        }
        return childInfos;
    }

    @Override
    public void hyperLinkClick(HyperLinkClickEvent args) {

        // Only the ottype link reacts, opening the row's rule read-only (VIEW) with its row index;
        // other hyperlink fields are ignored.
        String name = args.getFieldName();
        if ("ottype".equals(name)) {
            int rowIndex = args.getRowIndex();
            DynamicObject dynamicObject = getModel().getEntryEntity("overworkcalentry").get(rowIndex);
            FormShowParameter formShowParameter = getFormShowCustom(dynamicObject, rowIndex);
            getRespectFormShowCustom(formShowParameter, dynamicObject);
            openCalculRule(formShowParameter, OperationStatus.VIEW);
        }
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent beforeF7SelectEvent) {
        // Every F7 on the propertySet fields needs an effective date first, since the filter
        // applied by OverworkRuleUtil.setFilter is built only after this check passes.
        Date startDate = this.getModel().getDataEntity().getDate("bsed");
        if (Objects.isNull(startDate)) {
            beforeF7SelectEvent.setCancel(true);
            this.getView().showErrorNotification(ResManager.loadKDString("请按要求填写“生效日期”。", "OverWorkRuleEdit_11",
                    "wtc-wtp-formplugin"));
            return;
        }
        OverworkRuleUtil.setFilter(propertySet, this.getView(),beforeF7SelectEvent);

    }



    @Override
    public void beforeClosed(BeforeClosedEvent beforeClosedEvent) {
        super.beforeClosed(beforeClosedEvent);
        // setSkipNoField(true) is set on the close event before the entry change flags are reset
        // below.
        beforeClosedEvent.setSkipNoField(true);
        DynamicObject dataEntity = this.getModel().getDataEntity(true);
        // 清除分录中指定字段的变更状态
        DataEntityPropertyCollection properties = dataEntity.getDataEntityType().getProperties();
        List<ICollectionProperty> collectionProperties = properties.getCollectionProperties(false);

        for (ICollectionProperty collectionProperty : collectionProperties) {
            DynamicObjectCollection entryColl = dataEntity.getDynamicObjectCollection(collectionProperty.getName());
            DataEntityPropertyCollection treeEntryProperties = entryColl.getDynamicObjectType().getProperties();
            for (String propKey : SET_UN_CHANGE_FIELD) {
                IDataEntityProperty property = treeEntryProperties.get(propKey);
                if (property != null) {
                    entryColl.forEach(entry -> entry.getDataEntityState().setBizChanged(property.getOrdinal(), false));
                }
            }
        }
    }
}
