// Stand-in for the host platform's logger: lines go to stderr, "{}" takes the next argument.
package kd.bos.logging;

public class Log {
    private final String name;

    public Log(String name) {
        this.name = name;
    }

    public boolean isInfoEnabled() {
        return true;
    }

    public void info(String message, Object... args) {
        String text = message;
        for (Object arg : args) {
            int i = text.indexOf("{}");
            if (i < 0) {
                break;
            }
            text = text.substring(0, i) + arg + text.substring(i + 2);
        }
        System.err.println("INFO " + name + " " + text);
    }

    public void error(String message, Throwable e) {
        System.err.println("ERROR " + name + ": " + message + ": " + e);
    }
}
