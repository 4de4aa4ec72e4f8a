/*
 * Contract that a screen implements so background logic can show or hide a loading indicator,
 * errors and toasts, and reach its fragment manager and context. The error overloads take either
 * string resource ids or raw text for the title and message.
 */
package br.com.midatec.sinc;

import android.content.Context;

import androidx.fragment.app.FragmentManager;

public interface MvpView {
    void showLoad(int resMessage);
    void hideLoad();
    void showError(int titulo, String message);
    void showError(int titulo, int message);
    void showError(String titulo, String message);
    void showToast(int message);
    void showToast(String message);

    FragmentManager getSupportFragmentManager();

    Context getContext();
}
