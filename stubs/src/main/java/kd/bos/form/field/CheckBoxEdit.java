// Stand-in for the host platform's check box field; the model stores false for a check box set to null.
package kd.bos.form.field;

public class CheckBoxEdit extends FieldEdit {
}
