// Stand-in for the HR platform's bill list plug-in base; it adds nothing to the base data list base.
package kd.hr.hbp.formplugin.web;

public class HRCoreBaseBillList extends HRDataBaseList {
}
