package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** TimeoutGuard tells its listener once the time is up, unless cancelled or re-armed first. */
public class TimeoutGuardTest {

    private static final class Counter implements ResultListener {
        int calls;
        TimeoutGuard last;

        public synchronized void onResult(TimeoutGuard guard) {
            calls++;
            last = guard;
            notifyAll();
        }

        synchronized void awaitCalls(int n, long ms) throws InterruptedException {
            long end = System.currentTimeMillis() + ms;
            while (calls < n && System.currentTimeMillis() < end) {
                wait(Math.max(1, end - System.currentTimeMillis()));
            }
        }
    }

    @Test
    public void firesOnceAfterTheTime() throws InterruptedException {
        Counter counter = new Counter();
        TimeoutGuard guard = new TimeoutGuard(counter);
        long start = System.currentTimeMillis();
        guard.start(50);
        counter.awaitCalls(1, 2000);
        assertEquals(1, counter.calls);
        assertSame(guard, counter.last);
        assertTrue(System.currentTimeMillis() - start >= 40);
        Thread.sleep(100);
        assertEquals(1, counter.calls);
    }

    @Test
    public void cancelKeepsTheListenerSilent() throws InterruptedException {
        Counter counter = new Counter();
        TimeoutGuard guard = new TimeoutGuard(counter);
        guard.start(50);
        guard.cancel();
        Thread.sleep(150);
        assertEquals(0, counter.calls);
    }

    @Test
    public void armingAgainReplacesTheTime() throws InterruptedException {
        Counter counter = new Counter();
        TimeoutGuard guard = new TimeoutGuard(counter);
        guard.start(30);
        guard.start(300);
        Thread.sleep(120);
        assertEquals(0, counter.calls);
        counter.awaitCalls(1, 2000);
        assertEquals(1, counter.calls);
    }
}
