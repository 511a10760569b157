// Stand-in for the host platform's logger: lines go to stderr, "{}" replaced by the arguments in turn.
package kd.bos.logging;

public class Log {
    private final String name;

    public Log(String name) {
        this.name = name;
    }

    public boolean isInfoEnabled() {
        return true;
    }

    public void info(String message) {
        System.err.println("INFO " + name + ": " + message);
    }

    /** Each "{}" in the message is replaced by the next argument. */
    public void info(String message, Object... args) {
        String text = message;
        for (Object arg : args) {
            text = text.replaceFirst("\\{}", java.util.regex.Matcher.quoteReplacement(String.valueOf(arg)));
        }
        info(text);
    }

    /** Each "{}" in the message is replaced by the next argument; a last throwable is printed too. */
    public void warn(String message, Object... args) {
        String text = message;
        for (Object arg : args) {
            text = text.contains("{}") && !(arg instanceof Throwable)
                    ? text.replaceFirst("\\{}", java.util.regex.Matcher.quoteReplacement(String.valueOf(arg)))
                    : text + " " + arg;
        }
        System.err.println("WARN " + name + ": " + text);
    }

    public void error(String message) {
        System.err.println("ERROR " + name + ": " + message);
    }

    public void error(String message, Throwable e) {
        System.err.println("ERROR " + name + ": " + message + ": " + e);
    }
}
