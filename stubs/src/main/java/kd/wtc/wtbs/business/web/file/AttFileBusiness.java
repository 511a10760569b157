// Stand-in for the attendance platform's attendance file business: opens a file's detail page
// (wtp_attfiledetail), read-only in a new tab; with an action id, its closing calls the plug-in back.
package kd.wtc.wtbs.business.web.file;

import kd.bos.bill.OperationStatus;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.plugin.IFormPlugin;

public class AttFileBusiness {
    /** The detail page of an attendance file version. */
    public static final String DETAIL_PAGE = "wtp_attfiledetail";

    /** Opens the file version's detail page; the action id (when given) names the plug-in's close callback. */
    public static void showAttFileDetailForm(IFormView view, IFormPlugin plugin, String actionId, Object attFileId) {
        FormShowParameter param = new FormShowParameter();
        param.setFormId(DETAIL_PAGE);
        param.setPkId(attFileId);
        param.setStatus(OperationStatus.VIEW);
        param.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        if (actionId != null) {
            param.setCloseCallBack(new CloseCallBack(plugin, actionId));
        }
        view.showForm(param);
    }
}
