/*
 * Declares an empty list plugin that inherits all behaviour from HRDataBaseList.
 */
package kd.wtc.wtp.formplugin.mobile.attperson;

import kd.hr.hbp.formplugin.web.HRDataBaseList;

public class AttPersonMobList extends HRDataBaseList {

}
