// Stand-in for the attendance platform's helpers that make the show parameters of a form or list.
package kd.wtc.wtbs.business.web;

import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.list.ListShowParameter;

public class DataBaseEditService {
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
