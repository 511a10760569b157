// Stand-in for the attendance platform's history (versioned data) service: a page is locked when it
// shows its data read-only.
package kd.wtc.wtbs.business.history.service;

import kd.bos.bill.BillOperationStatus;
import kd.bos.bill.OperationStatus;
import kd.bos.form.IFormView;

public class WTCHisService {
    /** The bill status that shows data of a status: saved A is edited, submitted B and audited C are not. */
    public static BillOperationStatus transStatusToBillStaus(String status) {
        if ("C".equals(status)) {
            return BillOperationStatus.AUDIT;
        }
        return "B".equals(status) ? BillOperationStatus.SUBMIT : BillOperationStatus.EDIT;
    }

    public static boolean isLock(IFormView view) {
        return view.getFormShowParameter().getStatus() == OperationStatus.VIEW;
    }
}
