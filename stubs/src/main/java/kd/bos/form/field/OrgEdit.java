// Stand-in for the host platform's organisation field: a base data field on orgs.
package kd.bos.form.field;

public class OrgEdit extends BasedataEdit {
}
