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

    public void error(String message, Throwable e) {
        System.err.println("ERROR " + name + ": " + message + ": " + e);
    }
}
