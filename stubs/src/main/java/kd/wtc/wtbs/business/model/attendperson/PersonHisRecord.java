// Stand-in for the attendance platform's record of a person's HR data (time attribute, labour relation,
// contract work place, trial period, management scope): its business id and since when it holds.
package kd.wtc.wtbs.business.model.attendperson;

import java.util.Date;

public class PersonHisRecord {
    private Long bid;
    private Date startDate;

    public Long getBid() {
        return bid;
    }

    public void setBid(Long bid) {
        this.bid = bid;
    }

    public Date getStartDate() {
        return startDate;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }
}
