// Stand-in for the host platform's text field in several languages: the model holds its value as an
// OrmLocaleValue.
package kd.bos.form.field;

public class MuliLangTextEdit extends FieldEdit {
}
