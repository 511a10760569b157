// Stand-in for the attendance platform's history (versioned data) service: a page is locked when it
// shows its data read-only.
package kd.wtc.wtbs.business.history.service;

import kd.bos.bill.OperationStatus;
import kd.bos.form.IFormView;

public class WTCHisService {
    public static boolean isLock(IFormView view) {
        return view.getFormShowParameter().getStatus() == OperationStatus.VIEW;
    }
}
