// Stand-in for the attendance platform's stop watch: elapsed milliseconds between start and stop.
package kd.wtc.wtbs.common.util.third.time;

/**
 * Counts whole milliseconds from start to stop, or from start to now while running.
 */
public class StopWatch {
    private long startNanos;
    private long stopNanos;
    private boolean running;

    public static StopWatch createStarted() {
        StopWatch watch = new StopWatch();
        watch.start();
        return watch;
    }

    public void start() {
        startNanos = System.nanoTime();
        running = true;
    }

    public void stop() {
        stopNanos = System.nanoTime();
        running = false;
    }

    public void reset() {
        startNanos = 0L;
        stopNanos = 0L;
        running = false;
    }

    public long getTime() {
        return ((running ? System.nanoTime() : stopNanos) - startNanos) / 1_000_000L;
    }
}
