/*
 * A checked exception that carries only a message, so Java callers must catch or declare it.
 */
package errors;

/** A KYC storage call failed. */
public class KycException extends Exception {

    public KycException(String message) {
        super(message);
    }
}
