// Stand-in for the attendance platform's business helpers for forms.
package kd.wtc.wtbs.business.util;

import kd.bos.form.IFormView;
import kd.bos.form.field.FieldEdit;

public class WtbsBusinessUtils {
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
