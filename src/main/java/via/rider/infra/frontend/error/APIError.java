package via.rider.infra.frontend.error;

/**
 * A failed backend request: the server's error message, or none when the server sent none or
 * could not be reached.
 */
public class APIError extends Exception {

    public APIError(final String message, final Throwable cause) {
        super(message, cause);
    }
}
