// Stand-in for the host platform's check box field: the model holds its value as a Boolean (empty is false).
package kd.bos.form.field;

public class CheckBoxEdit extends FieldEdit {
}
