// Stand-in for the HR platform's bill edit plug-in base; it adds nothing to the base data edit base.
package kd.hr.hbp.formplugin.web;

public class HRCoreBaseBillEdit extends HRDataBaseEdit {
}
