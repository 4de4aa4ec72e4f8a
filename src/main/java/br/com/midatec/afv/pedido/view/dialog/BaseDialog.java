package br.com.midatec.afv.pedido.view.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;


import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

/**
 * Classe usada para padronizar as novas DialogFragments
 *
 */
public abstract class BaseDialog extends DialogFragment {


    /**
     * @param width Porcentagem da largura da tela a ser usada
     */
    protected void changeWidth(int width) {
        // Width is a percentage of the default display, e.g. 80 on a 1080 px screen gives 864 px,
        // and height wraps the content. The dialog must already exist, so call this from onStart
        // or later.
        Display size = getDialog().getWindow().getWindowManager().getDefaultDisplay();
        double max = size.getWidth() * (double) width / 100;
        WindowManager.LayoutParams layoutParams = getDialog().getWindow().getAttributes();
        layoutParams.width = (int) max;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        getDialog().getWindow().setAttributes(layoutParams);
    }

    /**
     * @param width Porcentagem do tamanho da tela total a ser usada
     * @param height Porcentagem do tamanho da tela total a ser usada
     */
    protected void changeWidthHeight(int width, int height) {
        // Both sides are percentages of the display, e.g. 90 × 50 on a 1080 × 1920 screen gives
        // 972 × 960 px.
        Display size = getDialog().getWindow().getWindowManager().getDefaultDisplay();
        double maxWidth = size.getWidth() * (double) width / 100;
        double maxHeight = size.getHeight() * (double) height / 100;

        WindowManager.LayoutParams layoutParams = getDialog().getWindow().getAttributes();
        layoutParams.width = (int) maxWidth;
        layoutParams.height = (int) maxHeight;
        getDialog().getWindow().setAttributes(layoutParams);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The subclass view is built by the framework through onCreateView and set as the dialog
        // content. init runs on that view once onViewCreated has run.
        return super.onCreateDialog(savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        init(getView());
    }

    protected abstract void init(View view);

    @Override
    public abstract View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    public abstract void showDialog(FragmentManager fragmentManager);


}
