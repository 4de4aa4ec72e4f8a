package br.com.midatec.afv.cliente.model;

import androidx.annotation.DrawableRes;

/**
 * One search suggestion: the filter code the screen searches with, its label and an optional icon.
 */
public class TypeSearchItem {
    @DrawableRes
    private final int icon;
    private final int code;
    private final String text;

    public TypeSearchItem(int code, String text) {
        this(0, code, text);
    }

    public TypeSearchItem(@DrawableRes int icon, int code, String text) {
        this.icon = icon;
        this.code = code;
        this.text = text;
    }

    public int getIcon() {
        return icon;
    }

    public int getCode() {
        return code;
    }

    public String getText() {
        return text;
    }
}
