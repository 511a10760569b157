// Stand-in for the host platform's logger.
package kd.bos.logging;

public class Log {
    private final String name;

    Log(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
