// Stand-in for the attendance platform's constants of the increase/decrease configuration; the plug-ins
// that implement it read none of its constants.
package kd.wtc.wtbs.wtp.constants.incdec;

public interface IncDecConfigConstants {
}
