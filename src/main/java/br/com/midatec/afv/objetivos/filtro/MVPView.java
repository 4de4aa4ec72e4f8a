/*
 * Operations a view offers its presenter: a context, a fragment manager for background work, and
 * loading-indicator toggles.
 */
package br.com.midatec.afv.objetivos.filtro;

import android.content.Context;

import androidx.fragment.app.FragmentManager;

interface MVPView {

    Context getContext();

    FragmentManager getSupportFragmentManager();

    void showLoad();

    void hideLoad();
}
