package unnamed;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/**
 * Asks the server, while the sign-in form shows its wait view, whether signing in needs a captcha.
 * The request is the UTF name of the account to sign in ("local"). The answer is an int length,
 * that many bytes of the captcha image (none when no captcha is needed), and the UTF captcha
 * token. The form then shows, on the UI thread, its fields with the captcha if there is one.
 */
public final class FormSetupTask implements Storable {

    public static final int TYPE = 56;

    private final DateEntryScreen form;

    public FormSetupTask(DirectionsFormScreen form) {
        this.form = new DateEntryScreen(form);
    }

    public int getIndex() {
        return TYPE;
    }

    public boolean isEnabled() {
        return true;
    }

    public boolean isVisible2() {
        return true;
    }

    public boolean isSelected() {
        return false;
    }

    public void writeTo(DataOutput out) throws IOException {
        out.writeUTF("local");
    }

    public boolean readFrom(DataInput in) throws IOException {
        int length = in.readInt();
        byte[] image = null;
        if (length > 0) {
            image = new byte[length];
            in.readFully(image);
        }
        String token = in.readUTF();
        this.form.submitPayload(image, token.length() > 0 ? token : null);
        return true;
    }
}
