// Stand-in for the host platform's text field: a new entry row holds "" in it, not null.
package kd.bos.form.field;

public class TextEdit extends FieldEdit {
}
