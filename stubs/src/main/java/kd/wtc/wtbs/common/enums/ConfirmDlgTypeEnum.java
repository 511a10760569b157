// Stand-in for the attendance platform's button sets of its confirm dialog (wtbs_confirmdlg).
package kd.wtc.wtbs.common.enums;

public enum ConfirmDlgTypeEnum {
    OK,
    OK_CANCEL,
    YES_NO
}
