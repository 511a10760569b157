// Stand-in for the host platform's multi-select base data (F7) field. Its value is a collection of rows,
// each holding the referred object under "fbasedataid"; the model builds it from the ids set.
package kd.bos.form.field;

public class MulBasedataEdit extends BasedataEdit {
}
