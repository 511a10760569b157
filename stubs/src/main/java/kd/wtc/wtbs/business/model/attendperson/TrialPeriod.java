// Stand-in for the attendance platform's record of a person's trial period.
package kd.wtc.wtbs.business.model.attendperson;

public class TrialPeriod extends PersonHisRecord {
}
