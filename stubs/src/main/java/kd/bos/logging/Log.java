// Stand-in for the host platform's logger: lines go to stderr.
package kd.bos.logging;

public class Log {
    public void info(String message) {
        System.err.println("INFO " + message);
    }

    public void warn(String message) {
        System.err.println("WARN " + message);
    }

    /** The arguments fill the "{}" marks of the message in order. */
    public void warn(String message, Object... args) {
        for (Object arg : args) {
            message = message.replaceFirst("\\{}", java.util.regex.Matcher.quoteReplacement(String.valueOf(arg)));
        }
        warn(message);
    }
}
