package br.com.midatec.util;

import android.util.Patterns;

import com.google.android.material.textfield.TextInputLayout;

/**
 * Checks on the text of form fields.
 */
public final class InputValidatorHelper {

    private InputValidatorHelper() {
    }

    public static boolean isValidEmail(String email) {
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email.trim()).matches();
    }

    /**
     * True when the field has no text, or only blanks.
     */
    public static boolean isNullOrEmpty(TextInputLayout input) {
        return input == null || input.getEditText() == null
                || input.getEditText().getText().toString().trim().isEmpty();
    }

    public static boolean isValidCnpj(TextInputLayout input) {
        return !isNullOrEmpty(input) && CnpjAlfa.isValid(input.getEditText().getText().toString().trim());
    }
}
