// Stand-in for the host platform's integer field: the value it holds is an Integer.
package kd.bos.form.field;

public class IntegerEdit extends FieldEdit {
}
