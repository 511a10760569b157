// Stand-in for the attendance platform's business helper: the one user is no super user (so the
// permission filters are applied, and hold everything).
package kd.wtc.wtbs.business.util;
import kd.bos.form.IFormView;
import kd.bos.form.FormShowParameter;

public final class WtbsBusinessUtils {
    private WtbsBusinessUtils() {
    }

    public static boolean isSuperUser() {
        return false;
    }

    public static void openTargetFormView(IFormView view, FormShowParameter parameter, String appId) {
        parameter.setAppId(appId);
        view.showForm(parameter);
    }
}
