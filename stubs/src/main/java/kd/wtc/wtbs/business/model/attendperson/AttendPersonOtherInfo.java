// Stand-in for the attendance platform's other information of an attendance person.
package kd.wtc.wtbs.business.model.attendperson;

import java.util.Date;

public class AttendPersonOtherInfo {
    private final Date qtFirstEffectDate;

    public AttendPersonOtherInfo(Date qtFirstEffectDate) {
        this.qtFirstEffectDate = qtFirstEffectDate;
    }

    /** The first effective date of the person's quotas. */
    public Date getQtFirstEffectDate() {
        return qtFirstEffectDate;
    }
}
