// Stand-in for the attendance platform's record of a person's time attribute.
package kd.wtc.wtbs.business.model.attendperson;

public class PerTsProp extends PersonHisRecord {
}
