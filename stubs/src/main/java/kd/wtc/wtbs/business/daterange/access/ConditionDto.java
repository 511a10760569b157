// Stand-in for the attendance platform's one condition of a stored rule condition; the callers only
// count them, so none of its values is read.
package kd.wtc.wtbs.business.daterange.access;

public class ConditionDto {
}
