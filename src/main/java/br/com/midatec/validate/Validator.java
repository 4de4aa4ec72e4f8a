package br.com.midatec.validate;

/**
 * Runs a Validate rule on a value.
 */
public final class Validator {

    private Validator() {
    }

    public static <T> boolean validate(T value, Validate<T> validate) {
        return validate.value(value);
    }

    /**
     * True when the value fails the rule.
     */
    public static <T> boolean invalidate(T value, Validate<T> validate) {
        return !validate.value(value);
    }
}
