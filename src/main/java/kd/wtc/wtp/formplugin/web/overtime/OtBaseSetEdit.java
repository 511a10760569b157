/*
 * Form plug-in for overtime base settings that ties three switches (isadvancecrl, ismaxadvancecrl
 * and isaftercrl) to their number and unit fields, plus an isapplyspan switch that shows or hides
 * applyspan. initView reads the three switches, makes each pair required or optional, and clears
 * every pair whose switch is off; it runs before binding and again whenever a switch changes.
 * propertyChanged also range-checks the advance numbers and runs the zero check on afternum.
 * afterCopyData clears off pairs on copied records, and beforeDoOperation writes 0 and null into
 * off pairs before save-type operations.
 */
package kd.wtc.wtp.formplugin.web.overtime;

import java.math.BigDecimal;
import java.util.EventObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.operate.FormOperate;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mvc.base.BaseModel;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.wtc.wtbs.business.util.WtbsBusinessUtils;
import kd.wtc.wtbs.formplugin.util.WTCFormUtils;

/**
 * @Description 加班基础设置
 */
public class OtBaseSetEdit extends HRDataBaseEdit {
    private static final Log LOG = LogFactory.getLog(OtBaseSetEdit.class);
    /**
     * Stays false until beforeDoOperation sets it; while it is true, propertyChanged skips the 1
     * to 999 check on advancenum and maxadvancenum.
     */
    private boolean isNumChangeBySys = false;   // 避免主动设值导致的值改变

    @Override
    public void beforeBindData(EventObject eventObject) {
        super.beforeBindData(eventObject);
        LOG.info("OtBaseSetEdit_beforeBindData begin beforeBindData");
        // Runs initView on every load so the required flags match the stored switches before the
        // view is shown; pairs whose switch is off are cleared here as well.
        this.initView();
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);


        // A null switch counts as off, so applyspan starts hidden and optional.
        Boolean isApplySpan = (Boolean) this.getModel().getValue("isapplyspan");
        boolean appSpanCtrl = isApplySpan != null && isApplySpan;
        this.getView().setVisible(appSpanCtrl, new String[]{
                "applyspan"});
        ComboEdit control = (ComboEdit) this.getView().getControl("applyspan");
        control.setMustInput(appSpanCtrl);
    }


    @Override
    public void afterCopyData(EventObject eventObject) {
        super.afterCopyData(eventObject);

        // Works on the copied entity and writes through set rather than the model's setValue,
        // clearing the number and unit of each switch that is off on the copy.
        BaseModel source = (BaseModel) eventObject.getSource();
        DynamicObject dataEntity = source.getDataEntity();

        boolean isAdvanceApple = dataEntity.getBoolean("isadvancecrl");
        boolean isMaxAdvanceApple = dataEntity.getBoolean("ismaxadvancecrl");
        boolean isAfterApple = dataEntity.getBoolean("isaftercrl");

        if(!isAdvanceApple){
            dataEntity.set("advancenum", null);
            dataEntity.set("advanceunit", null);
        }

        if(!isMaxAdvanceApple){
            dataEntity.set("maxadvancenum", null);
            dataEntity.set("maxadvanceunit", null);
        }

        if(!isAfterApple){
            dataEntity.set("afternum", null);
            dataEntity.set("afterunit", null);
        }
    }

    @Override
    public void propertyChanged(PropertyChangedArgs evt) {
        String name = evt.getProperty().getName();

        // With no change entries there is nothing to act on; below, only the first entry's new
        // value is read.
        if (evt.getChangeSet() == null || evt.getChangeSet().length <= 0) {
            return;
        }
        Object val = evt.getChangeSet()[0].getNewValue();
        switch (name) {
            case "isadvancecrl":
            case "isaftercrl":
            case "ismaxadvancecrl":
                // Any switch change reruns initView over all three pairs, so turning one switch
                // off clears its number and unit and drops their required flag.
                this.initView();
                break;
            case "afternum":
            case "afterunit":
                // A change to either the number or the unit reruns the zero check, so picking a
                // unit after entering 0 can also clear the number.
                updateval();
                break;
            case "advancenum":
                // The new value is turned into text and then into a BigDecimal, and is checked
                // against 1 to 999 with both boolean flags passed as true; writes made by
                // beforeDoOperation skip this through isNumChangeBySys.
                if (val != null && !isNumChangeBySys) {
                    WTCFormUtils.showIllegalNumTipAndClean(this.getView(), name, new BigDecimal("1"), new BigDecimal("999"), true, true, new BigDecimal(val + ""));
                }
                break;
            case "maxadvancenum":
                if (val != null && !isNumChangeBySys) {
                    WTCFormUtils.showIllegalNumTipAndClean(this.getView(), name, new BigDecimal("1"), new BigDecimal("999"), true, true, new BigDecimal(val + ""));
                }
                break;
            case "isapplyspan":
                Boolean isApplySpan = (Boolean) this.getModel().getValue("isapplyspan");
                boolean appSpanCtrl = isApplySpan != null && isApplySpan;
                this.getView().setVisible(appSpanCtrl, new String[]{
                        "applyspan"});
                ComboEdit control = (ComboEdit) this.getView().getControl("applyspan");
                control.setMustInput(appSpanCtrl);

                if(!appSpanCtrl){
                    // Turning the switch off hides applyspan and writes a single space into it
                    // rather than null.
                    this.getModel().setValue("applyspan", " ");
                }
                break;
            default:
                break;
        }
    }


    /**
     * 启用事后控制且单位不是考勤期间时，期限数不能为0，否则清空并提示。
     */
    private void updateval() {
        String name = "afternum";
        BigDecimal afterOrAdvanceNum = this.getModel().getDataEntity().getBigDecimal(name);
        String targetVal = this.getModel().getDataEntity().getString("afterunit");
        Boolean crl = (Boolean) this.getModel().getValue("isaftercrl");
        // Example: the switch is on, the unit is anything other than "C", and the number is 0, so
        // the number is cleared and the tip is shown; unit "C" with 0, or any non-zero number, is
        // left alone.
        if (crl && !HRStringUtils.equals("C", targetVal) && afterOrAdvanceNum != null && afterOrAdvanceNum.compareTo(BigDecimal.ZERO) == 0) {
            this.getModel().setValue(name, null);
            this.getView().showTipNotification(ResManager.loadKDString("仅在考勤期间条件下，可将最大期限数设置为0。", "OtBaseSetEdit_01", "wtc-wtp-formplugin"));
        }
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        FormOperate operate = (FormOperate) args.getSource();
        String operateKey = operate.getOperateKey();
        switch (operateKey) {
            case "save":
            case "submit":
            case "audit":
            case "submitandaudit":
            case "confirmchange":
            case "confirmchangenoaudit":
                // Set before the setValue calls below so that the 0 written to advancenum and
                // maxadvancenum skips the 1–999 check in propertyChanged. It holds for this request
                // only: the platform creates the plug-in anew for each request.
                isNumChangeBySys = true;
                // Unlike initView, off pairs here get 0 for the number and null for the unit, so
                // the saved record carries 0 rather than an empty number.
                boolean isAdvanceApple = this.getModel().getDataEntity().getBoolean("isadvancecrl");
                boolean isMaxAdvanceApple = this.getModel().getDataEntity().getBoolean("ismaxadvancecrl");
                boolean isAfterApple = this.getModel().getDataEntity().getBoolean("isaftercrl");

                if(!isAdvanceApple){
                    this.getModel().setValue("advancenum", 0L);
                    this.getModel().setValue("advanceunit", null);
                }

                if(!isMaxAdvanceApple){
                    this.getModel().setValue("maxadvancenum", 0L);
                    this.getModel().setValue("maxadvanceunit", null);
                }

                if(!isAfterApple){
                    this.getModel().setValue("afternum", 0L);
                    this.getModel().setValue("afterunit", null);
                }
                // Returns without cancelling, so the operation goes on with the adjusted values;
                // other operation keys leave the model untouched.
                return;
            default:
                break;
        }
    }

    /**
     * Called from beforeBindData and from propertyChanged; it first sets the required flag for
     * each pair from its switch and then clears the pairs that are off.
     */
    public void initView() {
        DynamicObject dynamicObject = this.getModel().getDataEntity();
        boolean isAdvanceApple = dynamicObject.getBoolean("isadvancecrl");
        boolean isMaxAdvanceApple = dynamicObject.getBoolean("ismaxadvancecrl");
        boolean isAfterApple = dynamicObject.getBoolean("isaftercrl");

        WtbsBusinessUtils.setFieldsMustInput(this.getView(), isAdvanceApple, "advanceunit", "advancenum");
        WtbsBusinessUtils.setFieldsMustInput(this.getView(), isMaxAdvanceApple, "maxadvanceunit", "maxadvancenum");
        WtbsBusinessUtils.setFieldsMustInput(this.getView(), isAfterApple, "afternum", "afterunit");

        if(!isAdvanceApple){
            this.getModel().setValue("advancenum", null);
            this.getModel().setValue("advanceunit", null);
        }

        if(!isMaxAdvanceApple){
            this.getModel().setValue("maxadvancenum", null);
            this.getModel().setValue("maxadvanceunit", null);
        }

        if(!isAfterApple){
            this.getModel().setValue("afternum", null);
            this.getModel().setValue("afterunit", null);
        }
    }
}
