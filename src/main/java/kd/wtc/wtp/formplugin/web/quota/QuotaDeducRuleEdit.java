/*
 * Backs the edit form of a quota deduction rule, which holds a header category and unit, an entry
 * list of quota types and an entry list of sort fields. Quota types are picked through a
 * multi-select list that is filtered by the current category and unit and preselected with the
 * types already in the entry, and the picker's result replaces the whole entry. Changing category
 * or unit while the entry has rows asks the user to confirm, then either clears the entry or
 * restores the old value, with the page cache carrying state between those two events. Save and
 * submit style operations are cancelled unless both entries pass duplicate checks and every chosen
 * type is found in the quota type table.
 */
package kd.wtc.wtp.formplugin.web.quota;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.TableValueSetter;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.operate.SaveAndNew;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCStringUtils;
import kd.wtc.wtp.constants.quota.QuotaConstants;
import kd.wtc.wtp.constants.quota.QuotaKDString;

/**
 * description: 定额扣减规则编辑界面
 */
public class QuotaDeducRuleEdit extends HRDataBaseEdit implements BeforeF7SelectListener, QuotaConstants {

    /**
     * Query helper over the wtp_qttype entity; isExistQTTypeEntries uses it to count how many of
     * the chosen quota type IDs still resolve to a record.
     */
    HRBaseServiceHelper qttypeHelper = new HRBaseServiceHelper("wtp_qttype");

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        String operateKey = ((FormOperate) args.getSource()).getOperateKey();
        Object source = args.getSource();
        // A save-and-new operation reports its own key, so the key it wraps is read back to let it
        // go through the same checks as a plain save.
        if (source instanceof SaveAndNew) {
            SaveAndNew src = (SaveAndNew) source;
            operateKey = src.getOriOperateKey();
        }
        switch (operateKey) {
            case "save":
            case "saveandnew":
            case "submit":
            case "submitandaudit":
            case "confirmchange":
            case "confirmchangenoaudit":
                // Skips the checks when an earlier handler has already cancelled. The three checks
                // run in order and stop at the first failure, so the user sees only one error
                // notification at a time.
                if (!args.isCancel()) {
                    if (!this.isLegalQTTypeEntries()) {
                        args.setCancel(true);
                        return;
                    }
                    if(!this.isExistQTTypeEntries()) {//如果存在已经被失效的定额类型 则需要提示用户操作
                        args.setCancel(true);
                        return;
                    }
                    if(!isLegalOrderEntries()) {//保存排序规则时，必须保证排序规则的字段唯一
                        args.setCancel(true);
                        return;
                    }
                }
            default:
                break;
        }
    }

    private boolean isLegalOrderEntries() {
        DynamicObjectCollection orderEntries = getModel().getDataEntity(true).getDynamicObjectCollection("orderentity");
        // Null rows and blank sort fields are dropped first, so empty rows never count as
        // duplicates. A repeat shows up as a size drop: fields [a, b, a] give a list of 3 but a
        // set of 2, which fails.
        List<String> selectedSortField = orderEntries.stream().filter(Objects::nonNull).map(row -> row.getString("sortfield")).filter(WTCStringUtils::isNotEmpty).collect(Collectors.toList());
        if(selectedSortField.size() == new HashSet<>(selectedSortField).size()){
            return true;
        }
        this.getView().showErrorNotification(ResManager.loadKDString("所选择的排序字段需保持唯一。", "QuotaDeducRuleEdit_01", "wtc-wtp-formplugin"));
        return false;
    }

    private boolean isLegalQTTypeEntries() {
        DynamicObjectCollection qtTypeEntries = getModel().getDataEntity(true).getDynamicObjectCollection("entryentity");
        // Each row's quota type ID is collected without filtering; IDs [5, 7, 5] give a list of 3
        // but only 2 distinct values, so the operation is refused.
        List<Long> selectedTypeIdList = qtTypeEntries.stream().map(row -> row.getLong(QTTYPE_ID)).collect(Collectors.toList());
        if (selectedTypeIdList.size() == new HashSet<>(selectedTypeIdList).size()) {
            return true;
        }
        this.getView().showErrorNotification(ResManager.loadKDString("请选择不同的定额类型。", "QuotaDeducRuleEdit_02", "wtc-wtp-formplugin"));
        return false;
    }

    private boolean isExistQTTypeEntries() {
        DynamicObjectCollection qtTypeEntries = getModel().getDataEntity(true).getDynamicObjectCollection("entryentity");
        Set<Long> selectedTypeIdList = qtTypeEntries.stream().map(row -> row.getLong(QTTYPE_ID)).collect(Collectors.toSet());
        // Only the id column is fetched, since just the number of matches is compared. With the
        // chosen set {5, 7}, if one record comes back the sizes 2 and 1 differ and the operation
        // is cancelled.
        DynamicObject[] dys = qttypeHelper.queryOriginalArray("id", new QFilter[] { new QFilter("id", "in", selectedTypeIdList) });
        //有效的定额类型数量不同时 说明存在 已失效的定额类型
        if (selectedTypeIdList.size() == dys.length) {
            return true;
        }
        this.getView().showErrorNotification(ResManager.loadKDString("定额类型不存在或者已失效，请核对后再重新提交。", "QuotaDeducRuleEdit_03", "wtc-wtp-formplugin"));
        return false;
    }


    /**
     * 以新增数据页面打开时清空定额类型明细
     */
    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        Map<String, Object> customParams = this.getView().getFormShowParameter().getCustomParams();
        Object hisAction = customParams.get("his_action");
        // The entry rows are cleared only when the form was opened with this his_action custom
        // parameter; other openings keep the bound entries.
        if ("open_insert_new_data_page".equals(hisAction)) {
            getModel().deleteEntryData("entryentity");
        }
    }

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        BasedataEdit qtType = this.getControl("qttype");
        // Both quota type fields share beforeF7Select, so the picker gets the same filters,
        // preselection and callback whichever field opens it.
        qtType.addBeforeF7SelectListener(this);
        BasedataEdit qtTypeF7 = this.getControl("qttypef7");
        qtTypeF7.addBeforeF7SelectListener(this);

        // Registers this toolbar so its button clicks reach itemClick.
        addItemClickListeners(new String[]{"advcontoolbarap"});
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent beforeF7SelectEvent) {
        String name = beforeF7SelectEvent.getProperty().getName();
        if ("qttype".equals(name) || "qttypef7".equals(name)) {
            //定额类型增加添加定额类型的过滤
            beforeF7SelectEvent.getCustomQFilters().addAll(this.getCustomQFilters());
            ListShowParameter listShowParameter = (ListShowParameter) beforeF7SelectEvent.getFormShowParameter();
            // The action ID qttype is what closedCallBack matches to handle the rows picked here.
            listShowParameter.setCloseCallBack(new CloseCallBack(this, "qttype"));
            listShowParameter.setMultiSelect(true);
            //获取到已选择的定额类型
            DynamicObjectCollection entries = getView().getModel().getEntryEntity("entryentity");
            if (WTCCollections.isNotEmpty(entries)) {
                // Rows whose type ID is 0 are skipped so empty rows are not preselected.
                // Preselecting the current types matters because closedCallBack replaces the entry
                // with whatever the picker returns.
                Set<Long> qtTypeIdSet = entries.stream().filter(Objects::nonNull).map(row -> row.getLong(QTTYPE_ID)).filter(id -> id != 0L).collect(Collectors.toSet());
                listShowParameter.setSelectedRows(qtTypeIdSet.toArray(new Object[0]));
            }
        }
    }

    @Override
    public void itemClick(ItemClickEvent evt) {
        super.itemClick(evt);
        String itemKey = evt.getItemKey();
        if ("entry_add".equals(itemKey)) {
            // 校验当前选择的类别、单位有无值，没选不能新增
            DynamicObject dataEntity = getModel().getDataEntity();
            String qtCategory = dataEntity.getString("category");
            String qtUnit = dataEntity.getString("unit");
            // Category and unit narrow the picker through getCustomQFilters, so both must be set
            // before adding; otherwise only a tip is shown and no picker opens.
            if (HRStringUtils.isEmpty(qtCategory) || HRStringUtils.isEmpty(qtUnit)) {
                this.getView().showTipNotification(QuotaKDString.mustCategoryUnit());
            } else {
                // 触发定额类型弹框
                BasedataEdit qtTypeEdit = this.getControl("qttypef7");
                // Clicking this F7 field from code opens its picker through beforeF7Select, with
                // the same filters, preselection and callback.
                qtTypeEdit.click();
            }
        }
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        String actionId = closedCallBackEvent.getActionId();
        if ("qttype".equals(actionId)) {
            ListSelectedRowCollection selectedRows = (ListSelectedRowCollection) closedCallBackEvent.getReturnData();
            // A closed picker or an empty selection returns early and leaves the existing entry
            // rows untouched.
            if (CollectionUtils.isEmpty(selectedRows)) {
                return;
            }
            IDataModel model = this.getModel();
            AbstractFormDataModel dataModel = (AbstractFormDataModel) model;
            // Rows are written between beginInit and endInit so the whole batch goes in as one
            // initialisation step, and the panel is refreshed explicitly afterwards.
            dataModel.beginInit();
            // 以批量方式写入所选定额类型
            TableValueSetter tableValueSetter = new TableValueSetter("qttype");
            for (ListSelectedRow selectedRow : selectedRows) {
                // Each new row carries only the selected primary key, set into the qttype column.
                tableValueSetter.addRow(new Object[]{selectedRow.getPrimaryKeyValue()});
            }
            //! 添加前先将所有的清除掉，再放入本次选择的定额类型
            dataModel.deleteEntryData("entryentity");
            // Because the picker was preselected with the current types, clearing first and
            // inserting the returned set keeps retained types, drops deselected ones and adds new
            // ones without creating duplicates.
            dataModel.batchCreateNewEntryRow("entryentity", tableValueSetter);

            dataModel.endInit();
            this.getView().updateView("conentpanel");
        }
    }

    /**
     * 根据选择的类别、单位过滤定额类型
     */
    private List<QFilter> getCustomQFilters() {
        DynamicObject dataEntity = getModel().getDataEntity();
        String qtCategory = dataEntity.getString("category");
        String qtUnit = dataEntity.getString("unit");
        // Empty values add no condition, so with neither category nor unit set the list stays
        // empty and the picker is not narrowed at all.
        List<QFilter> qFilters = new ArrayList<>(2);
        if (HRStringUtils.isNotEmpty(qtCategory)) {
            QFilter qFilter = new QFilter("category", "=", qtCategory);
            qFilters.add(qFilter);
        }
        if (HRStringUtils.isNotEmpty(qtUnit)) {
            QFilter qFilter = new QFilter("unit", "=", qtUnit);
            qFilters.add(qFilter);
        }
        return qFilters;
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        super.beforePropertyChanged(e);
        String name = e.getProperty().getName();
        // check_change is set by confirmCallBack just before it restores the old value, so the
        // change event caused by that restore skips the prompt here.
        String check_change = this.getPageCache().get("check_change");

        if (HRStringUtils.isEmpty(check_change)) {
            if ("category".equals(name) || "unit".equals(name)) {
                DynamicObjectCollection dynamicObjectCollection = this.getModel().getDataEntity(true).getDynamicObjectCollection("entryentity");
                //!如果明细中无数据，不需提示
                if (!CollectionUtils.isEmpty(dynamicObjectCollection)) {
                    String displayName = e.getProperty().getDisplayName().getLocaleValue();
                    String tipMsg = MessageFormat.format(QuotaKDString.changeClear(), displayName);
                    // The property name doubles as the callback ID, which confirmCallBack checks
                    // to know the prompt came from category or unit.
                    this.getView().showConfirm(tipMsg, MessageBoxOptions.OKCancel, new ConfirmCallBackListener(name));
                    ChangeData changeData = e.getChangeSet()[0];
                    this.getPageCache().put("change_key", name);
                    // The changed field and its previous value are kept in the page cache because
                    // the user's answer arrives in a later event; the value is stored as text and
                    // written back as text.
                    this.getPageCache().put("old_value", String.valueOf(changeData.getOldValue()));
                    this.getPageCache().remove("check_change");
                }
            }
        }
        // The flag is cleared on every pass, so it suppresses only the single change event that
        // follows a restore.
        this.getPageCache().remove("check_change");
    }

    @Override
    public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
        super.confirmCallBack(messageBoxClosedEvent);
        String callBackId = messageBoxClosedEvent.getCallBackId();
        if ("category".equals(callBackId) || "unit".equals(callBackId)) {
            // Yes keeps the new category or unit and discards the quota types chosen under the old
            // one.
            if (messageBoxClosedEvent.getResult() == MessageBoxResult.Yes) {
                //! 确认后直接清空明细
                getModel().deleteEntryData("entryentity");
            } else {
                //! 如果是否的话，需要把原有的内容改回去
                //! 这里打上标记，防止propertychanged事件再进来的时候，开启又一轮循环。
                this.getPageCache().put("check_change", "1");
                //恢复原值后刷新视图
                String changeKey = this.getPageCache().get("change_key");
                String oldValue = this.getPageCache().get("old_value");
                // Writing the old value back raises the change event again; the check_change flag
                // set above makes that pass skip the prompt.
                this.getModel().setValue(changeKey, oldValue);
                this.getView().updateView(changeKey);
            }
        }
    }
}
