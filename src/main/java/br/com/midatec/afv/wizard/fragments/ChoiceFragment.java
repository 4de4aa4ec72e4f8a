package br.com.midatec.afv.wizard.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import br.com.midatec.afv.R;
import br.com.midatec.afv.dados.Cliente;
import br.com.midatec.afv.dados.Empresa;
import br.com.midatec.afv.dados.ItemLista;
import br.com.midatec.afv.persistence.PedidoRep;
import br.com.midatec.afv.persistence.ProdutoRep;
import br.com.midatec.util.GuaDialog;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * Page where the user picks how a new list is filled. It is valid only when the choice yields at
 * least one item.
 */
public class ChoiceFragment extends BaseWizardFragment {

    private static final String KEY_CLIENTE = "cliente";
    private static final String KEY_EMPRESA = "empresa";
    private boolean isValid;
    /**
     * Holds the checked radio button id; 0 means nothing has been chosen yet.
     */
    private int mChekedId = 0;

    private void addItemLista(ArrayList<ItemLista> lista, HashSet<String> codigosProdutos) {
        // The codes come from a HashSet, so each is added once and in no defined order.
        for (String codigoProduto : codigosProdutos) {
            lista.add(new ItemLista(null, codigoProduto));
        }
    }

    private void bindElements(View view) {
        RadioGroup radioGroup = view.findViewById(R.id.radio_group_menus);
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                mChekedId = checkedId;
            }
        });
    }

    private Cliente getCliente() {
        // The arguments always hold these values when the fragment is made through newInstance.
        return getArguments().getParcelable(KEY_CLIENTE);
    }

    private Empresa getEmpresa() {
        return getArguments().getParcelable(KEY_EMPRESA);
    }

    public static ChoiceFragment newInstance(Cliente cliente, Empresa empresa) {
        Bundle args = new Bundle();
        final ChoiceFragment fragment = new ChoiceFragment();
        args.putParcelable(KEY_CLIENTE, cliente);
        args.putParcelable(KEY_EMPRESA, empresa);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public String getFragmentTag() {
        return ChoiceFragment.class.getSimpleName();
    }

    @Override
    public boolean isValidState() {
        if (mChekedId == 0) {
            GuaDialog.showToast(getContext(), "Escolha uma opção!");
            return false;
        } else {
            ArrayList<ItemLista> lista = new ArrayList<>();
            // The cases are compared with the checked view id, so they must match the radio button
            // ids in the layout. An id that matches no case leaves the list empty, and the page
            // stays invalid.
            switch (mChekedId) {
                case R.id.radio_penultimo_pedido:
                    lista.addAll(PedidoRep.getInstance(getContext())
                            .getItensListaPedido(getCliente().getCodigoCliente(), 2));
                    break;
                case R.id.radio_antepenultimo_pedido:
                    lista.addAll(PedidoRep.getInstance(getContext())
                            .getItensListaPedido(getCliente().getCodigoCliente(), 3));
                    break;
                case R.id.radio_ultimo_pedido:
                    lista.addAll(PedidoRep.getInstance(getContext())
                            .getItensListaPedido(getCliente().getCodigoCliente(), 1));
                    break;
                case R.id.radio_mix_cliente:
                    addItemLista(lista,
                            ProdutoRep.getInstance(getContext())
                                    .getSetMixCliente(getEmpresa(),
                                            getCliente()));
                    break;
                case R.id.radio_mix_ideal:
                    addItemLista(lista,
                            ProdutoRep.getInstance(getContext())
                                    .getMixIdeal(getEmpresa()
                                                    .getCodigo(),
                                            getCliente().getRamoAtividade()));
                    break;
            }
            // An empty result shows a toast instead of marking the page valid; the gathered items
            // go to the next page, which puts them into a new or an existing list.
            if (lista.isEmpty()) {
                GuaDialog.showToast(getContext(), R.string.toast_cannot_create_list);
            } else {
                isValid = true;
                getWizardActivity().addPage(ChoiceListaGuaraniFragment.newInstance(lista));
            }
        }
        return isValid;
    }

    @Override
    public View onCreateViewSafe(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_choice, container, false);
        bindElements(view);
        return view;
    }

    @Override
    public void resetValid() {
        isValid = false;
    }
}
