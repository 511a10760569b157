// Stand-in for the attendance platform's attendance file business: opens a file's detail form.
package kd.wtc.wtbs.business.web.file;

import kd.bos.bill.OperationStatus;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.plugin.IFormPlugin;

public class AttFileBusiness {
    /** Opens the file (form id, or the attendance file form when null) in view mode in a new tab. */
    public static void showAttFileDetailForm(IFormView view, IFormPlugin plugin, String formId, Object attFileId) {
        FormShowParameter param = new FormShowParameter();
        param.setFormId(formId == null ? AttFileQueryServiceImpl.ENTITY : formId);
        param.setPkId(attFileId);
        param.setStatus(OperationStatus.VIEW);
        param.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        view.showForm(param);
    }
}
