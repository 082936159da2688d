package io.ralnetro.android.internal;

/**
 * A log message after its placeholders were filled, and the throwable to log with it, if any.
 */
public final class FormattedMessage {

    private final String message;

    private final Throwable throwable;

    public FormattedMessage(String message) {
        this(message, null, null);
    }

    public FormattedMessage(String message, Object[] params, Throwable throwable) {
        this.message = message;
        this.throwable = throwable;
    }

    public String getMessage() {
        return message;
    }

    public Throwable getThrowable() {
        return throwable;
    }

}
