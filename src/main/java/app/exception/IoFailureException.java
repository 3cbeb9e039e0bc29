/*
 * Checked IOException subtype that carries only a detail message.
 */
package app.exception;

import java.io.IOException;

public final class IoFailureException extends IOException {

    public IoFailureException(final String detailMessage) {
        super(detailMessage);
    }

}
