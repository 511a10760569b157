// Stand-in for the attendance platform's current HR data of attendance persons, one model each.
package kd.wtc.wtbs.business.model.attendperson;

import java.util.ArrayList;
import java.util.List;

public class AttendPersonCurrResult {
    private final List<AttendPersonCurrModel> attendPersonCurrModels = new ArrayList<>();

    public List<AttendPersonCurrModel> getAttendPersonCurrModels() {
        return attendPersonCurrModels;
    }
}
