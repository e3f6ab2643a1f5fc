package support;

import com.google.android.gms.common.internal.Preconditions;

/**
 * Exception that carries an integer code.
 */
public class CodedException extends Exception {
    public final int code;

    /**
     * Create a new instance for a coded exception message.
     */
    public CodedException(String message, int code) {
        // checkNotEmpty throws before the superclass runs, so an instance never exists with a null
        // or empty message.
        super(Preconditions.checkNotEmpty(message, "Provided message must not be empty."));
        this.code = code;
    }

    /**
     * Create a new instance for a coded exception message, with a cause.
     */
    public CodedException(String message, int code, Throwable cause) {
        // The same message check applies when a cause is given. The code itself may be any int.
        super(Preconditions.checkNotEmpty(message, "Provided message must not be empty."), cause);
        this.code = code;
    }

    /**
     * @return the code for this exception
     */
    public int getCode() {
        return code;
    }
}
