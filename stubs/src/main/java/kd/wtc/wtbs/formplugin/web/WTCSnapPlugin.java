// Stand-in for the attendance platform's base data edit plug-in base; it adds nothing to the HR one.
package kd.wtc.wtbs.formplugin.web;

import kd.hr.hbp.formplugin.web.HRDataBaseEdit;

public class WTCSnapPlugin extends HRDataBaseEdit {
}
