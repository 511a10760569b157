// Stand-in for the HR platform's core list plug-in base; it adds nothing to the base data list plug-in.
package kd.hr.hbp.formplugin.web;

public class HRCoreBaseList extends HRDataBaseList {
}
