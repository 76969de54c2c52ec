/*
 * Wraps a request's state for observers. There is one factory per status: data is set only by
 * success and the error only by error, so every other field is null. The private constructor means
 * states are made only through the factories. success(null) still gives SUCCESS, with null data.
 */
package via.rider.infra.frontend.repository.core;

import via.rider.infra.frontend.error.APIError;

/**
 * The state of a backend request: loading, its data, or its error.
 */
public class Resource<T> {

    public enum Status {
        SUCCESS,
        LOADING,
        ERROR
    }

    private final Status status;
    private final T data;
    private final APIError error;

    private Resource(final Status status, final T data, final APIError error) {
        this.status = status;
        this.data = data;
        this.error = error;
    }

    public static <T> Resource<T> loading() {
        return new Resource<>(Status.LOADING, null, null);
    }

    public static <T> Resource<T> success(final T data) {
        return new Resource<>(Status.SUCCESS, data, null);
    }

    public static <T> Resource<T> error(final APIError error) {
        return new Resource<>(Status.ERROR, null, error);
    }

    public Status getStatus() {
        return status;
    }

    public T getData() {
        return data;
    }

    public APIError getError() {
        return error;
    }
}
