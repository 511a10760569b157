// Stand-in for the attendance platform's helper that builds the parameters of a form to show.
package kd.wtc.wtbs.business.web;

import kd.bos.list.ListShowParameter;
import kd.bos.form.FormShowParameter;
import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.form.ShowType;

public final class DataBaseEditService {
    private DataBaseEditService() {
    }

    /** The bill form on the row, shown the given way, for editing. */
    public static BillShowParameter getBillShowParameter(String formId, ShowType showType, Object pkId) {
        BillShowParameter param = new BillShowParameter();
        param.setFormId(formId);
        param.getOpenStyle().setShowType(showType);
        param.setPkId(pkId);
        param.setStatus(OperationStatus.EDIT);
        return param;
    }

    public static FormShowParameter getFormShowParameter(String formId, ShowType showType) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId(formId);
        parameter.getOpenStyle().setShowType(showType);
        return parameter;
    }

    /** The list of the bill form, shown with the given list form (the plain list when null). */
    public static ListShowParameter getListShowParameter(String billFormId, String listFormId, ShowType showType) {
        ListShowParameter parameter = new ListShowParameter();
        parameter.setBillFormId(billFormId);
        parameter.setFormId(listFormId == null ? "bos_list" : listFormId);
        parameter.getOpenStyle().setShowType(showType);
        return parameter;
    }
}
