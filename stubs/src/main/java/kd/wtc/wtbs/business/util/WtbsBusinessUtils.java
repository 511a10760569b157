// Stand-in for the attendance platform's view utilities.
package kd.wtc.wtbs.business.util;

import kd.bos.form.IFormView;
import kd.bos.form.control.Control;
import kd.bos.form.field.FieldEdit;

public class WtbsBusinessUtils {
    /** Marks each field of the view as required or not. */
    public static void setFieldsMustInput(IFormView view, boolean mustInput, String... keys) {
        for (String key : keys) {
            Control control = view.getControl(key);
            if (control instanceof FieldEdit) {
                ((FieldEdit) control).setMustInput(mustInput);
            }
        }
    }
}
