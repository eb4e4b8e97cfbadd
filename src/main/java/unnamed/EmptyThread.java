package unnamed;

/**
 * run does nothing and the constructor ignores its screen, so a started thread ends at once.
 */
public final class EmptyThread extends Thread
{
    public final void run() {}

    public EmptyThread(UrlScreen screen) {

    }
}
