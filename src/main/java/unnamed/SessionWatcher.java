/*
 * Background thread that runs while its owner does and checks at least once a minute whether more
 * than 0x249f00 ms (2,400,000 ms, 40 minutes) have passed since the owner's timestamp. When they
 * have, it records the current time on the owner and submits a LocationHandler to the Dispatcher.
 */
package unnamed;

 public final class SessionWatcher extends Thread
{

    public final void run()
    {
        // The owner's lock is held for the whole loop and released only inside wait, so a notify
        // on that lock triggers an early check.
        synchronized(LocationReporter.getLock(owner))
        {
            while(LocationReporter.isRunning(owner))
                try
                {
                    long time = System.currentTimeMillis();
                    if(time - LocationReporter.getTimestamp(owner) > 0x249f00L)
                    {
                    	LocationReporter.setDeadline(owner, time);
                        Dispatcher.getInstance().submit(new LocationHandler(listener, LocationReporter.getContext(owner), true));
                    }
                    // Waits up to 60000 ms; an interrupt is ignored and the loop checks isRunning
                    // again.
                    LocationReporter.getLock(owner).wait(60000L);
                }
                catch(InterruptedException e) { }

            // Clears the owner's reference to this thread while still holding the lock.
            LocationReporter.setThread(owner, null);
        }
    }

    public SessionWatcher(LocationReporter lwt, ResultCallback runnable){
                 owner = lwt;
                 listener = runnable;
    }

    private final ResultCallback listener;
    private final LocationReporter owner;


}
