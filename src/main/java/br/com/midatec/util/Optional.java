package br.com.midatec.util;

/**
 * A value that may be null, with a fallback for that case.
 */
public final class Optional<T> {

    private final T value;

    private Optional(T value) {
        this.value = value;
    }

    /**
     * Wraps the value; null is allowed.
     */
    public static <T> Optional<T> of(T value) {
        return new Optional<>(value);
    }

    public T orElse(T other) {
        return value != null ? value : other;
    }
}
