package unnamed;

import java.util.Timer;
import java.util.TimerTask;

/**
 * A one-shot timer that tells its listener when the time is up: listener.onResult(this) runs on
 * the timer's thread once the given number of milliseconds has passed, unless cancel came first.
 * Arming it again replaces the earlier time.
 */
public final class TimeoutGuard {

    private final ResultListener listener;
    private Timer timer;
    private TimerTask task;

    public TimeoutGuard(ResultListener listener) {
        this.listener = listener;
    }

    /**
     * Starts the wait; a time of 0 or less fires at once on the timer's thread.
     */
    public synchronized void start(int ms) {
        cancel();
        timer = new Timer();
        task = new TimerTask() {
            public void run() {
                fire(this);
            }
        };
        timer.schedule(task, Math.max(0, ms));
    }

    /**
     * Stops the wait; the listener is not told. Calling it from onResult is allowed.
     */
    public synchronized void cancel() {
        if (timer != null) {
            timer.cancel();
            timer = null;
            task = null;
        }
    }

    private void fire(TimerTask fired) {
        synchronized (this) {
            // A task that was replaced or cancelled after it started running stays silent.
            if (fired != task) {
                return;
            }
            timer.cancel();
            timer = null;
            task = null;
        }
        listener.onResult(this);
    }
}
