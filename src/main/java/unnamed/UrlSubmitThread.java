package unnamed;

/**
 * Sends the text of a UrlScreen as an SMS to its number: the device gets an "sms:" link with the
 * text as its body, so its messaging application does the sending. Number and text are taken
 * when the thread is made, since the screen clears them once it is hidden.
 */
public final class UrlSubmitThread extends Thread
{
    private final MapController device;
    private final String number;
    private final String text;

    public final void run() {
        device.openUrl("sms:" + number + "?body=" + StringUtil.encode(text));
    }

    public UrlSubmitThread(UrlScreen screen) {
        device = screen.device;
        number = screen.nameText;
        text = screen.urlText;
    }
}
