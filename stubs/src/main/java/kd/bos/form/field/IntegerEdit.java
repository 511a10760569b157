// Stand-in for the host platform's integer field: the model holds its value as an Integer.
package kd.bos.form.field;

public class IntegerEdit extends FieldEdit {
}
