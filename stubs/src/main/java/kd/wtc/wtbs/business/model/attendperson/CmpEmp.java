// Stand-in for the attendance platform's record of a person's management scope.
package kd.wtc.wtbs.business.model.attendperson;

public class CmpEmp extends PersonHisRecord {
}
