// Stand-in for the attendance platform's history (versioned data) service: a page is locked when it
// shows its data read-only.
package kd.wtc.wtbs.business.history.service;

import kd.bos.bill.BillOperationStatus;
import kd.bos.bill.OperationStatus;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;

public class WTCHisService {
    /** The bill status that shows data of a status: saved A is edited, submitted B and audited C are not. */
    public static BillOperationStatus transStatusToBillStaus(String status) {
        if ("C".equals(status)) {
            return BillOperationStatus.AUDIT;
        }
        return "B".equals(status) ? BillOperationStatus.SUBMIT : BillOperationStatus.EDIT;
    }

    /** The status the bill is really in ("realBillStatus" in the page cache): new, or that of its data status. */
    public static void updateRealBillStatus(IFormView view) {
        BillOperationStatus status = view.getFormShowParameter().getStatus() == OperationStatus.ADDNEW
                ? BillOperationStatus.ADDNEW : transStatusToBillStaus(view.getModel().getDataEntity().getString("status"));
        view.getPageCache().put("realBillStatus", String.valueOf(status.getValue()));
    }

    /** The history action that the page was opened with (custom parameter "his_action"), or null. */
    public static String getHisAction(FormShowParameter parameter) {
        return parameter.getCustomParam("his_action");
    }

    public static boolean isLock(IFormView view) {
        return view.getFormShowParameter().getStatus() == OperationStatus.VIEW;
    }
}
