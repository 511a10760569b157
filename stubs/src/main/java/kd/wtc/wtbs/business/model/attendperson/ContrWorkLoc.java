// Stand-in for the attendance platform's record of a person's contract work place.
package kd.wtc.wtbs.business.model.attendperson;

public class ContrWorkLoc extends PersonHisRecord {
}
