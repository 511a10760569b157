// Stand-in for the host platform's logger.
package kd.bos.logging;

public class Log {
}
