/*
 * Edits a rule with two entry grids: reasons in "entryentity" and excluded attributes in
 * "extypeentry". The toolbar operations "reasonaddentry" and "exaddentry" are cancelled in
 * beforeDoOperation, which clicks the multi-select F7 fields "reasonf7" or "exattributef7"
 * instead. beforeF7Select filters out ids already in the grid and sets a close callback whose
 * action id equals the operation key. closedCallBack then creates one entry row per picked id. The
 * "onlyexsupple" flag shows or hides "exsupplepanel", both on load and whenever the flag changes.
 */
package kd.wtc.wtp.formplugin.web.supple;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.TableValueSetter;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.CloseCallBack;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.wtc.wtbs.common.enums.BusinessTypeEnum;

/**
 * 补签规则表单插件
 *
 */
public class SuppleRuleEdit extends HRDataBaseEdit implements BeforeF7SelectListener {

    /**
     * Matches the panel's visibility to the saved flag when the form loads, since propertyChanged
     * only reacts to later edits.
     */
    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        boolean onlyExSupple = this.getModel().getDataEntity().getBoolean("onlyexsupple");
        this.getView().setVisible(onlyExSupple, new String[]{"exsupplepanel"});
    }

    /**
     * Each control is null-checked, so a layout that lacks one of these fields skips it instead of
     * failing.
     */
    @Override
    public void registerListener(EventObject evt) {
        super.registerListener(evt);
        //补签事由
        BasedataEdit reasonEdit = (BasedataEdit) this.getView().getControl("reason");
        if (reasonEdit != null) {
            reasonEdit.addBeforeF7SelectListener(this);
        }
        //考勤策略
        BasedataEdit policyEdit = (BasedataEdit) this.getView().getControl("attpolicy");
        if (policyEdit != null) {
            policyEdit.addBeforeF7SelectListener(this);
        }
        //排除补签人员类型
        BasedataEdit exAttributeEdit = (BasedataEdit) this.getControl("exattribute");
        if (exAttributeEdit != null) {
            exAttributeEdit.addBeforeF7SelectListener(this);
        }
        //排除补签人员类型
        BasedataEdit exAttributeF7 = (BasedataEdit) this.getControl("exattributef7");
        if (exAttributeF7 != null) {
            exAttributeF7.addBeforeF7SelectListener(this);
        }
        //注册补签事由
        BasedataEdit reasonF7 = (BasedataEdit) this.getControl("reasonf7");
        if (reasonF7 != null) {
            reasonF7.addBeforeF7SelectListener(this);
        }
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent beforeF7SelectEvent) {
        String name = beforeF7SelectEvent.getProperty().getName();
        switch (name) {
            case "reason":
            case "reasonf7":
                // The reason filters read the grid itself, so both the row field and the batch
                // picker hide reasons already added. With no rows the list is empty and no filter
                // is added.
                List<Long> reasonIdList = getAddedBaseDataIdList("entryentity", "reason");
                if (!CollectionUtils.isEmpty(reasonIdList)) {
                    beforeF7SelectEvent.addCustomQFilter(new QFilter("id", QCP.not_in, reasonIdList));
                }
                if ("reasonf7".equals(name)) {
                    ListShowParameter listShowParameter = (ListShowParameter) beforeF7SelectEvent.getFormShowParameter();
                    listShowParameter.setMultiSelect(true);
                    // The callback's action id is the same string as the operation key, and
                    // closedCallBack uses it to route the returned rows.
                    listShowParameter.setCloseCallBack(new CloseCallBack(this, "reasonaddentry"));
                }
                break;
            case "attpolicy":
                // A policy picks a single row, and only policies whose type equals the SUPPLE
                // business-type code are offered.
                ListShowParameter listShowParameter = (ListShowParameter) beforeF7SelectEvent.getFormShowParameter();
                listShowParameter.setMultiSelect(false);
                beforeF7SelectEvent.addCustomQFilter(new QFilter("type", QCP.equals, BusinessTypeEnum.SUPPLE.getCode()));
                break;
            case "exattribute":
                List<Long> exAttributeIdList = getAddedBaseDataIdList("extypeentry", "exattribute");
                if (!CollectionUtils.isEmpty(exAttributeIdList)) {
                    beforeF7SelectEvent.addCustomQFilter(new QFilter("id", QCP.not_in, exAttributeIdList));
                }
                break;
            case "exattributef7":
                // This uses the same exclusion as "exattribute", reading ids from extypeentry
                // rather than from the picker field itself.
                List<Long> exAttributeIdList1 = getAddedBaseDataIdList("extypeentry", "exattribute");
                if (!CollectionUtils.isEmpty(exAttributeIdList1)) {
                    beforeF7SelectEvent.addCustomQFilter(new QFilter("id", QCP.not_in, exAttributeIdList1));
                }
                ListShowParameter listShowParameter2 = (ListShowParameter) beforeF7SelectEvent.getFormShowParameter();
                listShowParameter2.setMultiSelect(true);
                listShowParameter2.setCloseCallBack(new CloseCallBack(this, "exaddentry"));
                break;
            default:
                break;
        }
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate operate = (FormOperate) args.getSource();
        String opKey = operate.getOperateKey();
        //排除新增
        if ("exaddentry".equals(opKey)) {
            BasedataEdit exattribute = (BasedataEdit) this.getControl("exattributef7");
            // Clicking the field opens its picker, and cancelling keeps the operation from
            // running. The rows are then added in closedCallBack once the picker returns.
            exattribute.click();
            args.setCancel(true);
        } else if ("reasonaddentry".equals(opKey)) {
            BasedataEdit reason = (BasedataEdit) this.getControl("reasonf7");
            reason.click();
            args.setCancel(true);
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        afterDoOperationEventArgs.getOperateKey();
        if (afterDoOperationEventArgs.getOperationResult() != null && afterDoOperationEventArgs.getOperationResult().isSuccess()) {
            // After a successful operation the panel is redrawn so it shows the saved state.
            this.getView().updateView("exsupplepanel");
        }

    }

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        String actionId = closedCallBackEvent.getActionId();
        if ("exaddentry".equals(actionId)) {
            ListSelectedRowCollection selectedRows = (ListSelectedRowCollection) closedCallBackEvent.getReturnData();
            // A null or empty selection, for example a picker closed without choosing, adds no
            // rows.
            if (CollectionUtils.isEmpty(selectedRows)) {
                return;
            }
            TableValueSetter tableValueSetter = new TableValueSetter();
            Object[] primaryKeyValues = selectedRows.getPrimaryKeyValues();
            // A single column of primary keys becomes one new row per key, so picking three
            // attributes creates three extypeentry rows.
            tableValueSetter.addField("exattribute", primaryKeyValues);
            AbstractFormDataModel model = (AbstractFormDataModel) this.getModel();
            // The rows are created between beginInit and endInit, and the grid is then refreshed
            // explicitly with updateView.
            model.beginInit();
            model.batchCreateNewEntryRow("extypeentry", tableValueSetter);
            model.endInit();
            this.getView().updateView("extypeentry");
        } else if ("reasonaddentry".equals(actionId)) {
            // This branch mirrors the one above, filling the "reason" column of entryentity.
            ListSelectedRowCollection selectedRows = (ListSelectedRowCollection) closedCallBackEvent.getReturnData();
            if (CollectionUtils.isEmpty(selectedRows)) {
                return;
            }
            TableValueSetter tableValueSetter = new TableValueSetter();
            Object[] primaryKeyValues = selectedRows.getPrimaryKeyValues();
            tableValueSetter.addField("reason", primaryKeyValues);
            AbstractFormDataModel model = (AbstractFormDataModel) this.getModel();
            model.beginInit();
            model.batchCreateNewEntryRow("entryentity", tableValueSetter);
            model.endInit();
            this.getView().updateView("entryentity");
        }
    }

    @Override
    public void propertyChanged(PropertyChangedArgs args) {
        super.propertyChanged(args);
        String name = args.getProperty().getName();
        ChangeData[] changeSet = args.getChangeSet();
        if (changeSet == null || changeSet.length <= 0) {
            return;
        }
        //如果仅考勤门禁有效期内可补签为true
        if ("onlyexsupple".equals(name)) {
            //默认为false
            boolean onlyExSupple = (boolean) changeSet[0].getNewValue();
            this.getView().setVisible(onlyExSupple, new String[]{"exsupplepanel"});
        }
    }

    //获取已经添加的数据，用于过滤
    private List<Long> getAddedBaseDataIdList(String entryKey, String fieldKey) {
        // Returns the ids of the base data referenced by fieldKey in each row of entryKey,
        // skipping rows where that field is empty. It returns an empty list when there are no
        // rows, and duplicates are kept.
        DynamicObjectCollection entryColl = this.getModel().getEntryEntity(entryKey);
        List<Long> idList = new ArrayList<>(entryColl.size());
        if (!CollectionUtils.isEmpty(entryColl)) {
            for (DynamicObject entry : entryColl) {
                DynamicObject dynamicObject = entry.getDynamicObject(fieldKey);
                if (dynamicObject != null) {
                    idList.add(dynamicObject.getLong("id"));
                }
            }
        }
        return idList;
    }

}
