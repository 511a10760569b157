// Stand-in for the attendance platform's base data edit helpers: the show parameter of a list.
package kd.wtc.wtbs.business.web;

import kd.bos.form.ShowType;
import kd.bos.list.ListShowParameter;

public final class DataBaseEditService {
    private DataBaseEditService() {
    }

    /** A list of the bill form shown in the list form given, opened as the show type says. */
    public static ListShowParameter getListShowParameter(String billFormId, String formId, ShowType showType) {
        ListShowParameter list = new ListShowParameter();
        list.setBillFormId(billFormId);
        list.setFormId(formId);
        list.getOpenStyle().setShowType(showType);
        return list;
    }

    /** A form shown as the show type says. */
    public static kd.bos.form.FormShowParameter getFormShowParameter(String formId, ShowType showType) {
        kd.bos.form.FormShowParameter form = new kd.bos.form.FormShowParameter();
        form.setFormId(formId);
        form.getOpenStyle().setShowType(showType);
        return form;
    }
}
