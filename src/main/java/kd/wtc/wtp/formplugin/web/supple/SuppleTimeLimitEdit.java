/*
 * Edits a time limit where the scope "timescope" decides whether a day range is used. Users edit
 * "advdayscobak", while the stored integer is "advdaysco". On bind the stored value is copied to
 * the edit field, with 0 shown as blank. Before each operation it is copied back when the scope is
 * "F", and reset to 0 otherwise. The same "F" test makes advdayscobak and daytype required through
 * SuppleService.
 */
package kd.wtc.wtp.formplugin.web.supple;

import java.util.EventObject;

import kd.bos.bill.OperationStatus;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.wtc.wtp.business.supple.SuppleService;

/**
 * 补签时限表单插件
 *
 */
public class SuppleTimeLimitEdit extends HRDataBaseEdit {

    @Override
    public void beforeBindData(EventObject evt) {
        //设置天数范围是否必录
        OperationStatus status = getView().getFormShowParameter().getStatus();
        //非新增状态下，根据补签时限范围设置天数范围是否必录
        if (OperationStatus.ADDNEW != status) {
            // On a new form the required flags are not set here; they change only once timescope
            // is edited.
            setDayScoMustInput();
        }
    }

    @Override
    public void afterBindData(EventObject evt) {
        super.afterBindData(evt);
        //整型字段值为0时，在界面上显示为空
        setAllowNullDefaultIntValue("advdaysco", "advdayscobak");
        // The flag is reset so that filling the edit field on load does not mark the form as
        // modified.
        getModel().setDataChanged(false);
    }

    /**
     * 补签时限范围变化时，重新设置天数范围是否必录
     */
    @Override
    public void propertyChanged(PropertyChangedArgs args) {
        String name = args.getProperty().getName();
        //补签时限范围
        if ("timescope".equals(name)) {
            //设置天数范围是否必录
            setDayScoMustInput();
        }

    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        //执行操作前，timescope不为F时，advdaysco置为0
        String timeScope = getModel().getDataEntity().getString("timescope");
        if (!"F".equals(timeScope)) {
            // For example, with a scope other than "F" and advdayscobak at 5, the saved advdaysco
            // is 0.
            getModel().setValue("advdaysco", 0);
        }else{//F设置具体的值
            getModel().setValue("advdaysco",getModel().getValue("advdayscobak"));
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        OperationResult operationResult = afterDoOperationEventArgs.getOperationResult();
        //操作成功后更新视图
        if (operationResult != null && operationResult.isSuccess()) {
            this.getView().updateView("fieldsetpanelap");
        }
    }

    /**
     * 当补签时限范围为F时，advdayscobak和daytype为必录字段
     */
    private void setDayScoMustInput() {

        //补签时限范围
        String timeScope = getModel().getDataEntity().getString("timescope");
        SuppleService.setMustInput("F".equals(timeScope), getView(), "advdayscobak", "daytype");
    }


    /**
     * 将整型字段的值带到界面字段，值为0时置为空
     */
    private void setAllowNullDefaultIntValue(String fromProp, String toProp) {
        // For example, a stored 0 shows blank and a stored 7 shows 7.
        int value = getModel().getDataEntity().getInt(fromProp);
        if (0 == value) {
            getModel().setValue(toProp, null);
        } else {
            getModel().setValue(toProp, value);
        }
    }


}
