/*
 * Measures wall-clock milliseconds between start and stop, keeping the last, minimum, maximum and
 * total of the measured spans and their count. A stop without a start before it is ignored, and a
 * second start before stop restarts the span.
 */
package unnamed;

public final class TimingStats {

    private long totalTime;
    /**
     * Starts at Integer.MAX_VALUE so the first measured span always becomes the minimum;
     * getMinTime reports 0 until then.
     */
    private int minTime = Integer.MAX_VALUE;
    public int maxTime;
    private int lastTime;
    private int count;
    /**
     * -1 means no span is running.
     */
    private long startTime = -1;

    public TimingStats() {
    }

    public final int getMinTime() {
        return (count > 0) ? minTime : 0;
    }

    public final int getAverageTime() {
        // Rounds up: a total of 10 over 3 spans gives (10 + 2) / 3 = 4; with no spans it returns
        // 0.
        return (count > 0) ? (int) ((totalTime + (count - 1)) / count) : 0;
    }

    public final String toString() {
        // Format is min,average,max:last:total.
        return (new StringBuffer())
                .append("").append(getMinTime())
                .append(",").append(getAverageTime())
                .append(",").append(maxTime)
                .append(":").append(lastTime)
                .append(":").append(totalTime)
                .toString();
    }

    public final void stop() {
        if (this.startTime != -1L) {
            // The span is narrowed to int before it is added to the long total.
            int elapsed = (int) (System.currentTimeMillis() - startTime);
            lastTime = elapsed;
            totalTime += (long) elapsed;
            count++;

            if (minTime > elapsed) {
                minTime = elapsed;
            }

            if (maxTime < elapsed) {
                maxTime = elapsed;
            }

            startTime = -1L;
        }
    }

    public final void start() {
        startTime = System.currentTimeMillis();
    }
}
