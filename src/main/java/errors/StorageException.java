/*
 * A checked exception that carries only a message, with no constructor taking a cause.
 */
package errors;

/** Storage failed; a checked exception for callers of SessionStore. */
public class StorageException extends Exception {

    public StorageException(String message) {
        super(message);
    }
}
