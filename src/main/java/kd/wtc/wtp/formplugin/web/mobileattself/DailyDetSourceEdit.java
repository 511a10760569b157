/*
 * Backs a daily-detail data-source form whose layout follows the business classification. Value
 * "1" shows the abnormal panel, requires "selectedbill" and clears the attendance-item entry. Any
 * other non-null value shows the normal panel and requires datatype and unit. The boolean fields
 * listed in PerSumConstants.SELECT_BILLS are mirrored into "selectedbill" as an upper-case
 * comma-separated string. setDataToSelectBill writes it on each checkbox change and
 * setSelectBillToData restores the checkboxes on load.
 */
package kd.wtc.wtp.formplugin.web.mobileattself;

import java.util.EventObject;

import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.IFormView;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.MulComboEdit;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.wtc.wtbs.common.util.third.util.ArrayUtils;
import kd.wtc.wtp.common.constants.PerSumConstants;

/**
 * 日明细数据源,在员工自助新建项目中使用
 *
 */
public class DailyDetSourceEdit extends HRDataBaseEdit {

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        // 界面初始化数据
        setSelectBillToData(this.getView());
        // Ticking the checkboxes from the stored selectedbill is not a user edit, so the form is
        // kept unmodified.
        getModel().setDataChanged(false);
        // Runs on load as well, so a form saved as abnormal has its entry rows cleared when shown.
        setDataSourceVis();
    }

    @Override
    public void propertyChanged(PropertyChangedArgs args) {
        String fieldName = args.getProperty().getName();
        // 多选单据改变
        if (ArrayUtils.contains(PerSumConstants.SELECT_BILLS, fieldName)) {
            setDataToSelectBill(this.getView());
        } else if (HRStringUtils.equals("busclassify", fieldName)) {
            // 业务分类改变
            // 联动：界面控件显示隐藏
            setDataSourceVis();
            // 切换为非异常时，清空考勤项目分录
            Object busClassify = getModel().getDataEntity().get("busclassify");
            // Together with setDataSourceVis, which clears the entry for "1", this clears the
            // entry for every non-null classification change.
            if (busClassify != null && !"1".equals(busClassify)) {
                getModel().deleteEntryData("entryentity");
            }
        }
    }

    /**
     * 联动控制界面控件显示隐藏
     */
    private void setDataSourceVis() {
        // A null classification hides both panels and leaves the required flags as they were.
        Object busClassify = getModel().getDataEntity().get("busclassify");
        if (busClassify == null) {
            this.getView().setVisible(Boolean.FALSE, new String[]{"flexnormal", "flexabnormal"});
            return;
        }
        if ("1".equals(busClassify)) {
            // 异常
            this.getView().setVisible(Boolean.TRUE, new String[]{"flexabnormal"});
            this.getView().setVisible(Boolean.FALSE, new String[]{"flexnormal"});
            // 必填
            ComboEdit dataTypeEdit = this.getView().getControl("datatype");
            dataTypeEdit.setMustInput(false);
            ComboEdit unitEdit = this.getView().getControl("unit");
            unitEdit.setMustInput(false);
            MulComboEdit selectBillEdit = this.getView().getControl("selectedbill");
            selectBillEdit.setMustInput(true);

            // 联动：清空数据
            getModel().deleteEntryData("entryentity");
        } else {
            // 正常
            this.getView().setVisible(Boolean.TRUE, new String[]{"flexnormal"});
            this.getView().setVisible(Boolean.FALSE, new String[]{"flexabnormal"});
            // 必填
            ComboEdit dataTypeEdit = this.getView().getControl("datatype");
            dataTypeEdit.setMustInput(true);
            ComboEdit unitEdit = this.getView().getControl("unit");
            unitEdit.setMustInput(true);
            MulComboEdit selectBillEdit = this.getView().getControl("selectedbill");
            selectBillEdit.setMustInput(false);
        }
    }

    /**
     * 考勤单据回写数据
     */
    public void setSelectBillToData(IFormView view) {
        // Splits the stored string and lower-cases each token back to a field name. For ",A,B,"
        // the tokens are "", "A" and "B"; the empty one is skipped, so fields "a" and "b" are
        // ticked.
        String selectBills = (String)view.getModel().getValue("selectedbill");
        if (HRStringUtils.isEmpty(selectBills)) {
            return;
        }
        String[] bills = selectBills.split(",");
        for (String bill : bills) {
            if (HRStringUtils.isNotEmpty(bill)) {
                view.getModel().setValue(bill.toLowerCase(), Boolean.TRUE);
            }
        }
    }

    /**
     * After any operation, an abnormal form has its entry cleared and is marked unchanged, so the
     * clearing does not count as an edit.
     */
    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        // 如果业务分类为异常，清空考勤项目分录
        Object busClassify = getModel().getDataEntity().get("busclassify");
        if ("1".equals(busClassify)) {
            getModel().deleteEntryData("entryentity");
            this.getModel().setDataChanged(false);
        }
    }

    /**
     * Each ticked field is appended in upper case with a trailing comma, and a leading comma is
     * added. Ticking A and B gives ",A,B,". With no boxes ticked the value is set to null.
     */
    public void setDataToSelectBill(IFormView view) {
        StringBuilder result = new StringBuilder(10);
        for (String field : PerSumConstants.SELECT_BILLS) {
            boolean value = (boolean)view.getModel().getValue(field);
            if (value) {
                result.append(field.toUpperCase()).append(',');
            }
        }
        if (result.length() > 0) {
            String data = "," + result;
                view.getModel().setValue("selectedbill", data);
                // The field is hidden when at least one box is ticked and shown when none are.
                view.setVisible(Boolean.FALSE, new String[]{"selectedbill"});
        } else {
            view.getModel().setValue("selectedbill", null);
            view.setVisible(Boolean.TRUE, new String[]{"selectedbill"});
        }
    }
}
