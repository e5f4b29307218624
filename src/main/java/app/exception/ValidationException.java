package app.exception;

/**
 * Thrown when an object's annotated fields fail their validation.
 */
public class ValidationException extends RuntimeException {

    public ValidationException(String message) {
        super(message);
    }
}
