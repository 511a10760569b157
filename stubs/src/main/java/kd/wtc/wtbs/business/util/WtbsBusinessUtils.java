// Stand-in for the attendance platform's business helper: the one user is no super user (so the
// permission filters are applied, and hold everything); fields of a view marked required.
package kd.wtc.wtbs.business.util;
import kd.bos.form.IFormView;
import kd.bos.form.FormShowParameter;

import kd.bos.form.IFormView;
import kd.bos.form.field.FieldEdit;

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

    /** Marks the fields of the view required or not; keys without a field control are skipped. */
    public static void setFieldsMustInput(IFormView view, boolean mustInput, String... keys) {
        for (String key : keys) {
            Object control = view.getControl(key);
            if (control instanceof FieldEdit) {
                ((FieldEdit) control).setMustInput(mustInput);
            }
        }
    }
}
