/*
 * Runs a popup form that edits one row of per-reason limits. It fills the fields from custom
 * parameters sent by the parent form, narrows the F7 lookups, and fills in attendance items from
 * the reason enum unless the user picked them. It also tidies the above-limit count before an
 * operation and, after a successful btnok, returns the data entity to the parent. The page cache
 * keys "entiattitem" and "entiaboveattitem" hold "1" once the user has set that field.
 * beforeSetItemValue and closedCallBack write these flags, and reasonChanged reads them to decide
 * whether to overwrite the field.
 */
package kd.wtc.wtp.formplugin.web.supple;

import java.util.EventObject;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.events.BeforeSetItemValueEventArgs;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IPageCache;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;
import kd.wtc.wtbs.wtp.enums.supple.SuppleReasonEnum;

/**
 * @Description: 新建/编辑 “各补卡原因补卡次数上限”
 */
public class SuppleCountByReasonLimitPlugin extends HRDynamicFormBasePlugin implements BeforeF7SelectListener {




    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        //初始化参数
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        // Only whether selectRowIndex is present matters, not its value. When it is present, the
        // row is being edited and is filled from the parameters. When it is absent, the row is
        // new, so the fields stay empty and the above panel is disabled.
        Object selectRowIndex = formShowParameter.getCustomParam("selectRowIndex");
        if (selectRowIndex != null) {
            IDataModel model = this.getModel();
            //补卡原因
            model.setValue("reason",formShowParameter.getCustomParam("reason"));
            model.setValue("enticountsco",formShowParameter.getCustomParam("enticountsco"));
            //考勤期间内的补卡上限次数
            model.setValue("enticount",formShowParameter.getCustomParam("enticount"));
            //考勤项
            model.setValue("entiattitem",formShowParameter.getCustomParam("entiattitem"));
            //是否允许超出补卡上限次数
            String entiAllowAbove = (String) formShowParameter.getCustomParam("entiallowabove");
            model.setValue("entiallowabove",entiAllowAbove);
            // Only the string "1" copies the above-limit count and item and leaves the panel
            // enabled. Any other value, including null, skips those fields and disables the panel.
            if ("1".equals(entiAllowAbove)) {
                //超出的补卡上限次数
                model.setValue("entiabovecount",formShowParameter.getCustomParam("entiabovecount"));
                //超出补卡上限次数考勤项
                model.setValue("entiaboveattitem",formShowParameter.getCustomParam("entiaboveattitem"));
            }
            else {
                //不允许超出补卡上限次数时，超出补卡上限次数分组不可编辑
                this.getView().setEnable(false,"abovepanel");
            }
        }
        else {
            //不允许超出补卡上限次数时，超出补卡上限次数分组不可编辑
            this.getView().setEnable(false,"abovepanel");
        }
    }


    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
    }

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // Each control is null-checked, so a form layout without one of these fields skips that
        // registration instead of failing.
        BasedataEdit reasonEdit = this.getControl("reason");
        if (reasonEdit != null){
            reasonEdit.addBeforeF7SelectListener(this);
        }
        BasedataEdit entiAttItemEdit = this.getControl("entiattitem");
        if (entiAttItemEdit != null){
            entiAttItemEdit.addBeforeF7SelectListener(this);
        }
        BasedataEdit aboveEntiAttItemEdit = this.getControl("entiaboveattitem");
        if (aboveEntiAttItemEdit != null){
            aboveEntiAttItemEdit.addBeforeF7SelectListener(this);
        }
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent beforeF7SelectEvent) {
        String name = beforeF7SelectEvent.getProperty().getName();
        if ("reason".equals(name)) {
            // The parent passes the ids of reasons already used. Excluding them from the lookup
            // keeps a reason from being picked twice across rows. A null or empty list adds no
            // filter.
            List<Long> selectReasonIds = (List<Long>) this.getView().getFormShowParameter().getCustomParam("selectReasonId");
            if (!CollectionUtils.isEmpty(selectReasonIds)) {
                beforeF7SelectEvent.addCustomQFilter(new QFilter("id", "not in", selectReasonIds));
            }
        }
        else if ("entiattitem".equals(name) || "entiaboveattitem".equals(name)) {
            // Both item lookups share the same datatype filter.
            beforeF7SelectEvent.addCustomQFilter(new QFilter("datatype", "=", "0"));
            FormShowParameter formShowParameter = beforeF7SelectEvent.getFormShowParameter();
            //设置选择的回调
            formShowParameter.setCloseCallBack(new CloseCallBack(this, name));
        }
    }

    @Override
    public void beforeSetItemValue(BeforeSetItemValueEventArgs args) {
        super.beforeSetItemValue(args);
        String name = args.getProperty().getName();
        if ("entiattitem".equals(name) || "entiaboveattitem".equals(name)) {
            // Marks the field as set in the page cache. reasonChanged then keeps its non-null
            // value instead of replacing it with the enum default.
            getPageCache().put(name, "1");
        }
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        String actionId = closedCallBackEvent.getActionId();
        Object returnData = closedCallBackEvent.getReturnData();
        // A null return means the lookup closed without a selection, so the field and its cache
        // flag stay as they were.
        if (returnData == null) {
            return;
        }
        if ("entiattitem".equals(actionId) || "entiaboveattitem".equals(actionId)) {
            ListSelectedRowCollection listSelectedRows = (ListSelectedRowCollection)returnData;
            // Only the first selected row is used, and its primary key becomes the field value.
            this.getModel().setValue(actionId, listSelectedRows.get(0).getPrimaryKeyValue());
            getPageCache().put(actionId, "1");
        }
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        DynamicObject dataEntity = this.getModel().getDataEntity();
        //是否允许超出补卡上限次数
        String allowAbove = dataEntity.getString("entiallowabove");
        // With "0", the count is cleared whatever its value. The next check then also turns a zero
        // count into null. For example, allowabove "1" with count 0 is stored as null, while count
        // 3 is kept.
        if ("0".equals(allowAbove)) {
            //不允许超出补卡上限次数，就清空超出的补卡上限次数
            dataEntity.set("entiabovecount", null);
        }
        //超出的补卡上限次数为0时也清空数据
        Object entiAboveCount = dataEntity.get("entiabovecount");
        // The cast assumes the property holds an Integer. Null is checked first, so the cast never
        // runs on null.
        if (entiAboveCount == null || 0 == (Integer) entiAboveCount) {
            dataEntity.set("entiabovecount", null);
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        //确定按钮操作
        String operateKey = afterDoOperationEventArgs.getOperateKey();
        // Data goes back to the parent only for btnok and only when the operation succeeds.
        // Otherwise the form stays open and returns nothing.
        if ("btnok".equals(operateKey)){
            OperationResult operationResult = afterDoOperationEventArgs.getOperationResult();
            if (operationResult.isSuccess()){
                DynamicObject dataEntity = this.getModel().getDataEntity();
                //设置父页面数据返回
                this.getView().returnDataToParent(dataEntity);
            }
        }
    }


    @Override
    public void propertyChanged(PropertyChangedArgs args) {
        super.propertyChanged(args);
        String name = args.getProperty().getName();
        // An empty or null change set is ignored. This matters because reasonChanged reads index 0
        // without its own check.
        if (args.getChangeSet() != null && args.getChangeSet().length > 0){
            //设置是否允许超出补卡上限次数时
            if ("entiallowabove".equals(name)){
                Object newValue = args.getChangeSet()[0].getNewValue();
                boolean isAllowAbove = "1".equals(newValue);
                this.getView().setEnable(isAllowAbove, "abovepanel");
                // Switching to not allowed resets the count to 0 and clears the above item.
                // beforeDoOperation later turns that 0 into null.
                if (isAllowAbove == false){
                    this.getModel().setValue("entiabovecount", 0);
                    this.getModel().setValue("entiaboveattitem", null);
                }
                else {
                    //超出补卡上限次数考勤项根据补卡原因带出
                    DynamicObject dataEntity = this.getModel().getDataEntity();
                    DynamicObject reason = dataEntity.getDynamicObject("reason");
                    if (reason != null){
                        long reasonId = reason.getLong("id");
                        // A reason id with no enum entry gives null. The above item is then left
                        // unchanged.
                        SuppleReasonEnum suppleReasonEnum = SuppleReasonEnum.of(reasonId);
                        if (suppleReasonEnum != null){
                            this.getModel().setValue("entiaboveattitem", suppleReasonEnum.getAboveAttItem());
                        }
                    }
                }
            }
            else if ("reason".equals(name)){
                //补卡原因改变时
                reasonChanged(args);
            }
        }
    }

    /**
     * 补卡原因改变时
     */
    private void reasonChanged(PropertyChangedArgs args) {
        // The change set was already checked to be non-empty by propertyChanged, the only caller.
        Object newValue = args.getChangeSet()[0].getNewValue();
        DynamicObject reason = (DynamicObject)newValue;
        if (reason != null){
            long reasonId = reason.getLong("id");
            SuppleReasonEnum suppleReasonEnum = SuppleReasonEnum.of(reasonId);
            if (suppleReasonEnum != null){
                //考勤项通过补卡原因枚举类获取
                Object attItem = this.getModel().getValue("entiattitem");
                IPageCache pageCache = this.getPageCache();
                // Example: the user picked item A by hand and then changes the reason. The flag is
                // "1" and A is non-null, so A is kept. Without a manual pick, or when the item is
                // empty, it becomes the new reason's default.
                boolean customerSelect = "1".equals(pageCache.get("entiattitem"));
                if (attItem == null || !customerSelect) {
                    this.getModel().setValue("entiattitem", suppleReasonEnum.getAttitem());
                }
                IDataModel model = this.getModel();
                DynamicObject dataEntity = model.getDataEntity();
                String allowAboveValue = dataEntity.getString("entiallowabove");
                boolean isAllowAbove = "1".equals(allowAboveValue);
                Object aboveAttItem = this.getModel().getValue("entiaboveattitem");
                // The same rule is applied separately to the above item, using its own cache flag.
                customerSelect = "1".equals(pageCache.get("entiaboveattitem"));
                //当前是否允许超出补卡上限次数
                if (isAllowAbove && (aboveAttItem == null || !customerSelect)) {
                    this.getModel().setValue("entiaboveattitem", suppleReasonEnum.getAboveAttItem());
                }
            }
            else {
                // A reason with no enum entry clears both items. The cache flags are not reset, so
                // earlier manual picks still count for the next reason change.
                this.getModel().setValue("entiattitem", null);
                this.getModel().setValue("entiaboveattitem", null);
            }

        }
        else {
            // Clearing the reason also clears both items.
            this.getModel().setValue("entiattitem", null);
            this.getModel().setValue("entiaboveattitem", null);
        }
    }
}
