// Stand-in for the HR platform's common base data edit plug-in base; it adds nothing to the base data edit.
package kd.hr.hbp.formplugin.web;

public class HRBaseDataCommonEdit extends HRDataBaseEdit {
}
