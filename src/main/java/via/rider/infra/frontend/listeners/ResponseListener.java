package via.rider.infra.frontend.listeners;

/**
 * Receives a successful backend response, on the main thread.
 */
public interface ResponseListener<T> {
    void onResponse(T response);
}
