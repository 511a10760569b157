// Stand-in for the host platform's logger: writes to stderr, "{}" in a message taking the arguments in turn.
package kd.bos.logging;

public class Log {
    public boolean isInfoEnabled() {
        return true;
    }

    public void info(String message, Object... args) {
        StringBuilder sb = new StringBuilder();
        int from = 0;
        for (Object arg : args) {
            int at = message.indexOf("{}", from);
            if (at < 0) {
                break;
            }
            sb.append(message, from, at).append(arg);
            from = at + 2;
        }
        System.err.println("INFO " + sb.append(message.substring(from)));
    }
}
