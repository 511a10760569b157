// Stand-in for the host platform's logger.
package kd.bos.logging;

public class Log {
    private final String name;

    public Log(String name) {
        this.name = name;
    }

    public void info(String message) {
        System.err.println("INFO " + name + ": " + message);
    }

    /** A message with "{}" placeholders filled by the arguments in turn. */
    public void info(String message, Object... args) {
        for (Object arg : args) {
            message = message.replaceFirst("\\{\\}", java.util.regex.Matcher.quoteReplacement(String.valueOf(arg)));
        }
        info(message);
    }

    public void error(String message, Throwable e) {
        System.err.println("ERROR " + name + ": " + message + ": " + e);
    }
}
