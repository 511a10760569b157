/*
 * Edit page for a holiday-ascription record. The "nhbegintime" field is marked required exactly
 * when "noholidayascription" is "C", and this is re-evaluated after data binding and on each
 * change of that field. Save, submit, submit-and-audit and confirm-change are cancelled with an
 * error notification while the mode is "C" and the begin time still holds -1.
 */
package kd.wtc.wtp.formplugin.web.attperiod;

import java.util.EventObject;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.field.FieldEdit;
import kd.bos.form.operate.AbstractOperate;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;

/**
 * 功能描述: 节日归属编辑页
 */
public class MhsAscriptionPlugin extends HRDataBaseEdit {

    /**
     * The ascription mode value for which the split begin time must be filled in.
     */
    private static final String ASCRIPTION_C =  "C";

    private static final String FIELD_NHBEGINTIME = "nhbegintime";
    private static final String NOHOLIDAYASCRIPTION = "noholidayascription";

    /**
     * A begin time of -1 counts as not filled in.
     */
    private static final int DEFAULT_DATE_NUM = -1;
    @Override
    public void propertyChanged(PropertyChangedArgs evt) {
        super.propertyChanged(evt);
        String name = evt.getProperty().getName();
        if(NOHOLIDAYASCRIPTION.equals(name)) {
            this.initFiledMustInput();
        }
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        AbstractOperate operate = (AbstractOperate)args.getSource();
        String operateKey = operate.getOperateKey();
        // Only these four operation keys are checked; any other operation passes through
        // unchecked.
        if("save".equals(operateKey)
                || "submit".equals(operateKey)
                ||"submitandaudit".equals(operateKey)
                ||"confirmchange".equals(operateKey)) {
            String noHolidayAscription = this.getModel().getDataEntity().getString(NOHOLIDAYASCRIPTION);
            if(ASCRIPTION_C.equals(noHolidayAscription)) {
                int nHBeginTime = this.getModel().getDataEntity().getInt(FIELD_NHBEGINTIME);
                // Example: mode "C" with nhbegintime -1 shows the error and cancels the operation,
                // while any other value, or any other mode, lets it proceed.
                if(DEFAULT_DATE_NUM == nHBeginTime) {
                    this.getView().showErrorNotification(
                            ResManager.loadKDString("请按要求填写“切分开始时间点”。", "MhsAscriptionPlugin_0", "wtc-wtp-formplugin"));
                    args.setCancel(true);
                }
            }
        }
    }

    @Override
    public void afterBindData(EventObject evt) {
        // Runs on each data bind, so loaded records get the correct required flag before any edit.
        this.initFiledMustInput();
    }

    /**
     * 初始化必填字段
     */
    private void initFiledMustInput() {
        String nhadjacentmode = this.getModel().getDataEntity().getString(NOHOLIDAYASCRIPTION);
        FieldEdit nhbegintimeFile = this.getView().getControl(FIELD_NHBEGINTIME);
        // The flag is set both ways, so switching away from "C" also clears the required mark.
        nhbegintimeFile.setMustInput(ASCRIPTION_C.equals(nhadjacentmode));
    }

}
