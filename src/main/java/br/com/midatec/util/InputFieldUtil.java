/*
 * Disables a text input layout or edit text so it can't be focused, clicked or edited, and dims it
 * to half opacity.
 */
package br.com.midatec.util;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

public class InputFieldUtil {
    
    /**
     * The 0.5 alpha applies to the whole layout, including its hint and box.
     */
    public static void disableField(TextInputLayout textInputLayout){
        textInputLayout.setEnabled(false);
        textInputLayout.setFocusable(false);
        textInputLayout.setClickable(false);
        textInputLayout.setAlpha(0.5f);
    }

    public static void disableField(TextInputEditText textInputEditText){
        textInputEditText.setEnabled(false);
        textInputEditText.setFocusable(false);
        textInputEditText.setClickable(false);
        textInputEditText.setAlpha(0.5f);
    }
}
