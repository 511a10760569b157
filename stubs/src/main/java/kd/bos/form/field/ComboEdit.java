// Stand-in for the host platform's drop-down field.
package kd.bos.form.field;

public class ComboEdit extends FieldEdit {
}
