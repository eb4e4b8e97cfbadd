/*
 * An IOException that also carries an integer code beside its message.
 */
package unnamed;

import java.io.IOException;

public final class ErrorCodeException extends IOException {

    public final int code;

    public ErrorCodeException(String message, int code) {
        super(message);
        this.code = code;
    }
}
