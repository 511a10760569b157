/*
 * Edit-form plugin for the in-conversion setup that keeps the stored factor "converfator" in step
 * with the editable field "converfatorview". It also switches required markers on the "convertype"
 * combo and the "qtinconverentry" grid columns to match the conversion method and type, and warns
 * about out-of-range day values in entry rows. On load, beforeBindData copies a nonzero factor
 * into the view field and sets the markers. propertyChanged recomputes the markers and clears
 * dependent input when the method or type changes. beforeDoOperation writes the view field back to
 * the stored factor, so an empty view field and a zero factor mean the same.
 */
package kd.wtc.wtp.formplugin.web.quota.inconver;

import java.math.BigDecimal;
import java.util.EventObject;
import java.util.Locale;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.ArrayUtils;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.IFormView;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.field.ComboEdit;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.wtc.wtbs.common.util.third.util.StringUtils;
import kd.wtc.wtp.enums.quota.ConverMethodEnum;

public class QTInConversionEdit extends HRDataBaseEdit {

    @Override
    public void beforeBindData(EventObject event) {
        // A stored factor of zero leaves the view field unset, so it shows as empty rather than 0;
        // beforeDoOperation turns empty back into zero.
        BigDecimal conversionfator = getModel().getDataEntity().getBigDecimal("converfator");
        if(BigDecimal.ZERO.compareTo(conversionfator)!=0){
            getModel().setValue("converfatorview",conversionfator);
        }
        // The method counts as month-or-period when convermethod equals either enum code;
        // convertype "A" is the case the code calls complete.
        boolean isMonthOrPeriod = ConverMethodEnum.CONVER_MONTH.getCode().equals(getModel().getValue("convermethod"))
                || ConverMethodEnum.CONVER_PERIOD.getCode().equals(getModel().getValue("convermethod"));
        boolean isComplete = "A".equals(getModel().getValue("convertype"));
        setMustInput(isMonthOrPeriod,isComplete);
    }

    @Override
    public void propertyChanged(PropertyChangedArgs pro) {
        String name = pro.getProperty().getName();
        // Changes without a change set are ignored; otherwise only the first changed row is
        // checked.
        if (ArrayUtils.isEmpty(pro.getChangeSet())) {
            return;
        }
        int row = pro.getChangeSet()[0].getRowIndex();
        if ("convermethod".equals(name)|| "convertype".equals(name)) {
            boolean isMonthOrPeriod = ConverMethodEnum.CONVER_MONTH.getCode().equals(getModel().getValue("convermethod"))
                    || ConverMethodEnum.CONVER_PERIOD.getCode().equals(getModel().getValue("convermethod"));
            boolean isComplete = "A".equals(getModel().getValue("convertype"));
            // Markers are updated before clearing, so required flags already match the new
            // combination when dependent values are emptied.
            setMustInput(isMonthOrPeriod,isComplete);
            clearValue(isMonthOrPeriod,isComplete);
        }

        if ("begintime".equals(name)) {
            String beginTime = (String) getModel().getValue("begintime", row);
            // Only the first row (index 0) must start at "1"; the tip only warns and does not
            // block the edit.
            if (row == 0) {
                if (!"1".equals(beginTime)) {
                    this.getView().showTipNotification(
                            ResManager.loadKDString("首行分录的开始日期需录入参数[1]。", "QTInConversionEdit_1", "wtc-wtp-formplugin"));
                }
            }
        }
        if ("endtime".equals(name)) {
            String endTime = (String) getModel().getValue("endtime", row);
            String beginTime = (String) getModel().getValue("begintime", row);
            // Warns when a begin day is set and the end day is empty or smaller. Example: begin
            // "10", end "5" on index 2 gives 10 > 5, so the tip names row 3 (row + 1) and the
            // range "10" to "31".
            if (!StringUtils.isEmpty(beginTime) && (StringUtils.isEmpty(endTime) || Integer.parseInt(beginTime) > Integer.parseInt(endTime))) {
                this.getView().showTipNotification(
                        String.format(Locale.ROOT,
                                ResManager.loadKDString("第%1$s行分录结束日期录入数据范围为“%2$s”至“31”。", "QTInConversionEdit_3", "wtc-wtp-formplugin")
                                , row + 1, beginTime));
            }
        }
    }


    /**
     * 操作前将转换系数写回
     *
     * @param args
     */
    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        BigDecimal conversionfatorView = getModel().getDataEntity().getBigDecimal("converfatorview");
        // A null view value becomes zero so the stored factor is never set to null.
        if(conversionfatorView==null){
            conversionfatorView=BigDecimal.ZERO;
        }
        getModel().setValue("converfator",conversionfatorView);
    }


    /**
     * When the method is not month or period, all entry rows, the factor and the type are cleared.
     * Otherwise type "A" drops the entry rows and any other type drops the factor, so only the
     * input that setMustInput marks as relevant survives.
     */
    private void clearValue(boolean isMonthOrPeriod,boolean isComplete){
        if(!isMonthOrPeriod){
            //转换系数清空
            this.clearEntity();
            getModel().setValue("converfatorview",null);
            getModel().setValue("convertype",null);
            return;
        }
        if(isComplete){
            this.clearEntity();
        }else{
            getModel().setValue("converfatorview",null);
        }
    }


    /**
     * The type combo is required only for month or period. The begin, end and proportion columns
     * are required only for month or period with a type other than "A". Example: month with "A"
     * makes the type required but not the columns.
     */
    private void setMustInput(boolean isMonthOrPeriod,boolean isComplete){
        ComboEdit conversionType = getView().getControl("convertype");
        conversionType.setMustInput(isMonthOrPeriod);

        boolean mustTag=isMonthOrPeriod&&!isComplete;
        ((EntryGrid) getView().getControl("qtinconverentry")).setMustInput("begintime", mustTag);
        ((EntryGrid) getView().getControl("qtinconverentry")).setMustInput("endtime", mustTag);
        ((EntryGrid) getView().getControl("qtinconverentry")).setMustInput("proportion", mustTag);
    }

    /**
     * 清空
     */
    private void clearEntity() {
        IFormView view = this.getView();
        // Removes every row of the "qtinconverentry" entry from the model.
        view.getModel().deleteEntryData("qtinconverentry");
    }

}
