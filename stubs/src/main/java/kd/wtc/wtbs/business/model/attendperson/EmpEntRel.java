// Stand-in for the attendance platform's record of a person's labour relation.
package kd.wtc.wtbs.business.model.attendperson;

public class EmpEntRel extends PersonHisRecord {
}
