// Stand-in for the host platform's logger: messages go to stderr, "{}" replaced by the arguments.
package kd.bos.logging;

public class Log {
    public void info(String message, Object... args) {
        String text = message;
        for (Object arg : args) {
            text = text.replaceFirst("\\{}", java.util.regex.Matcher.quoteReplacement(String.valueOf(arg)));
        }
        System.err.println("INFO " + text);
    }
}
