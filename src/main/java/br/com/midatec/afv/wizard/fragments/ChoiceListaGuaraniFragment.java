package br.com.midatec.afv.wizard.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import br.com.midatec.afv.R;
import br.com.midatec.afv.dados.ItemLista;
import br.com.midatec.afv.pedido.view.dialog.DialogGuaList;
import br.com.midatec.afv.pedido.view.dialog.DialogNewGuaList;

import java.util.ArrayList;

/**
 * Page offering to put the carried products into a new list or an existing one. Either dialog,
 * when dismissed, sends the wizard back to its first page.
 */
public class ChoiceListaGuaraniFragment extends BaseWizardFragment implements View.OnClickListener {

    private static final String KEY_ITEMLISTA = "item_lista";

    private void bindElements(View view) {
        view.findViewById(R.id.button_new_list).setOnClickListener(this);
        view.findViewById(R.id.button_exist_list).setOnClickListener(this);
    }

    private ArrayList<ItemLista> getListItemLista() {
        // The items are read from the arguments, which are kept when the fragment is recreated.
        return getArguments().getParcelableArrayList(KEY_ITEMLISTA);
    }

    public static ChoiceListaGuaraniFragment newInstance(ArrayList<ItemLista> listItensLista) {
        Bundle args = new Bundle();
        final ChoiceListaGuaraniFragment fragment = new ChoiceListaGuaraniFragment();
        args.putParcelableArrayList(KEY_ITEMLISTA, listItensLista);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public String getFragmentTag() {
        return ChoiceListaGuaraniFragment.class.getSimpleName();
    }

    @Override
    public boolean isValidState() {
        // This page never blocks moving forward.
        return true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_new_list:
                DialogNewGuaList dialogNewGuaList = DialogNewGuaList.newInstance(getListItemLista(), null);
                dialogNewGuaList.setOnDismissListener(new DialogNewGuaList.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        getWizardActivity().toFirstPage();
                    }
                });
                // The child fragment manager ties the dialog to this fragment's lifecycle.
                dialogNewGuaList.showDialog(getChildFragmentManager());
                break;
            case R.id.button_exist_list:
                DialogGuaList dialogGuaList = DialogGuaList.newInstance(getListItemLista());
                dialogGuaList.setListener(new DialogNewGuaList.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        getWizardActivity().toFirstPage();
                    }
                });
                dialogGuaList.showDialog(getChildFragmentManager());
                break;
        }
    }

    @Override
    public View onCreateViewSafe(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_choice_lista, container, false);
        bindElements(view);
        return view;
    }

    @Override
    public void resetValid() {

    }
}
