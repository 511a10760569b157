// Stand-in for the attendance platform's helper that builds the parameters of a form to show.
package kd.wtc.wtbs.business.web;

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

    /** A list of the bill form shown in the list form given, opened as the show type says. */
    public static kd.bos.list.ListShowParameter getListShowParameter(String billFormId, String formId, ShowType showType) {
        kd.bos.list.ListShowParameter list = new kd.bos.list.ListShowParameter();
        list.setBillFormId(billFormId);
        list.setFormId(formId == null ? "bos_list" : formId);
        list.getOpenStyle().setShowType(showType);
        return list;
    }

    /** A list-sized modal: 960 x 580. */
    public static void setListDefaultWidthAndHeight(kd.bos.form.FormShowParameter param) {
        kd.bos.form.StyleCss css = new kd.bos.form.StyleCss();
        css.setWidth("960px");
        css.setHeight("580px");
        param.getOpenStyle().setInlineStyleCss(css);
    }

    /** A form shown as the show type says. */
    public static kd.bos.form.FormShowParameter getFormShowParameter(String formId, ShowType showType) {
        kd.bos.form.FormShowParameter form = new kd.bos.form.FormShowParameter();
        form.setFormId(formId);
        form.getOpenStyle().setShowType(showType);
        return form;
    }
}
