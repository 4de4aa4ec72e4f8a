/*
 * Dialog showing the product legends, with a toolbar that closes it in two ways: a close menu item
 * and a close navigation icon. init, the BaseDialog hook, inflates the menu, and onViewCreated
 * installs the icon and its click handler. Both look up the same toolbar id, so the navigation
 * icon ends up as set by whichever of them runs last.
 */
package br.com.midatec.afv.produto;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;

import br.com.midatec.afv.R;
import br.com.midatec.afv.pedido.view.dialog.BaseDialog;

public class DialogLegendasProdutos extends BaseDialog {
    public static final String TAG = DialogLegendasProdutos.class.getSimpleName();
    private Toolbar mToolbar;

    /**
     * Clears any navigation icon before the menu is inflated and its listener set.
     */
    private void bindElements(View view) {
        mToolbar = (Toolbar) view.findViewById(R.id.toolbar);
        mToolbar.setNavigationIcon(null);
        bindToolbar();
    }

    private void bindToolbar() {
        mToolbar.inflateMenu(R.menu.menu_dialog_legenda);
        mToolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                if (menuItem.getItemId() == R.id.action_fechar)
                    dismiss();
                return false;
            }
        });
    }

    public static DialogLegendasProdutos newInstance() {
        return new DialogLegendasProdutos();
    }

    @Override
    protected void init(View view) {
        bindElements(view);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return super.onCreateDialog(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_legendas_produtos, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Looks up the toolbar again instead of using mToolbar, so this works whether or not
        // bindElements has run yet.
        Toolbar toolbar= (Toolbar) view.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.ic_close_black));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    @Override
    public void showDialog(FragmentManager fragmentManager) {
        show(fragmentManager, TAG);
    }

}
