// Stand-in for the host platform's multi-select drop-down field.
package kd.bos.form.field;

public class MulComboEdit extends ComboEdit {
}
