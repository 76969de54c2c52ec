package via.rider.infra.utils;

import java.util.function.Supplier;

public final class ObjectUtils {

    private ObjectUtils() {
    }

    /**
     * The supplier's value, or the fallback when the supplier throws or gives null.
     */
    public static <T> T resolveOrElse(final Supplier<T> supplier, final T fallback) {
        try {
            final T value = supplier.get();
            return value != null ? value : fallback;
        } catch (final RuntimeException e) {
            return fallback;
        }
    }
}
