/*
 * Wraps one value that may be null, where present means non-null and get throws
 * NoSuchElementException rather than returning null. It is a class of its own, not
 * java.util.Optional.
 */
package via.rider.infra.utils;

import java.util.NoSuchElementException;

/**
 * A value that may be absent.
 */
public final class Optional<T> {

    private final T value;

    private Optional(final T value) {
        this.value = value;
    }

    public static <T> Optional<T> ofNullable(final T value) {
        return new Optional<>(value);
    }

    public boolean isPresent() {
        return value != null;
    }

    public T get() {
        if (value == null) {
            throw new NoSuchElementException("No value present");
        }
        return value;
    }
}
