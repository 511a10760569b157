// Stand-in for the attendance platform's licence check, which asks a licence server. No licence server is
// here, and none is rebuilt: the check always refuses and says so on the view.
// No key, setting or date passes it.
package kd.wtc.wtbs.business.license;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.form.IFormView;

public final class CertService {
    private CertService() {
    }

    /** Whether the licence is in force for the change; always false (refused, shown on the view). */
    public static boolean checkEfftive(ChangeData changeData, IFormView view, IDataModel model) {
        view.showErrorNotification("未获取到有效的许可，无法使用该功能。");
        return false;
    }
}
