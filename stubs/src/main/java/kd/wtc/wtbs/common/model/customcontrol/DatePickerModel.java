// Stand-in for the attendance platform's data of its date range picker control.
package kd.wtc.wtbs.common.model.customcontrol;

import java.io.Serializable;
import java.util.Date;

/**
 * Keeps a start and end date set together by the factory method, plus a disabled flag that starts
 * false.
 */
public class DatePickerModel implements Serializable {
    private static final long serialVersionUID = 1L;
    private Date startDate;
    private Date endDate;
    private boolean disabled;

    public static DatePickerModel setDatePickerModel(Date startDate, Date endDate) {
        DatePickerModel model = new DatePickerModel();
        model.startDate = startDate;
        model.endDate = endDate;
        return model;
    }

    public Date getStartDate() {
        return startDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public boolean isDisabled() {
        return disabled;
    }

    public void setDisabled(boolean disabled) {
        this.disabled = disabled;
    }
}
