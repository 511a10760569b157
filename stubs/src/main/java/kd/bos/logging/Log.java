// Stand-in for the host platform's logger: lines go to stderr, "{}" replaced by the arguments in turn.
package kd.bos.logging;

public class Log {
    public void info(String format, Object... args) {
        StringBuilder line = new StringBuilder();
        int from = 0;
        for (Object arg : args) {
            int at = format.indexOf("{}", from);
            if (at < 0) {
                break;
            }
            line.append(format, from, at).append(arg);
            from = at + 2;
        }
        System.err.println("INFO " + line.append(format.substring(from)));
    }
}
