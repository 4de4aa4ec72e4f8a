/*
 * Shows the monthly sales history of one order item together with a summed total, acting as the
 * view side of a presenter. newInstance stores the item in the fragment arguments. onViewCreated
 * builds and attaches an ItemHistoricoPresenter and asks it to load that item. The rows arriving
 * in setList fill the list and are handed back to the presenter for the total, which is shown
 * through setValorTotal. onDestroyView detaches the presenter again.
 */
package br.com.midatec.afv.produto.mixprodutos;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import br.com.midatec.afv.R;
import br.com.midatec.afv.dados.ItemHistoricoMensalProduto;
import br.com.midatec.afv.dados.ItemPedido;
import br.com.midatec.util.FormatUtil;
import br.com.midatec.util.GuaDialog;

/**
 * Monthly sales history of one product of the client's mix, with the summed total.
 */
public class MixProdutoDetailFragment extends Fragment implements ItemHistoricoView {

    /**
     * Key written by newInstance and read back in onViewCreated, so both must use this same
     * constant.
     */
    private static final String ARG_ITEM_PEDIDO = "item_pedido";

    private ItemHistoricoPresenter mPresenter;
    private RecyclerView mRecyclerView;
    private TextView mValorTotal;

    /**
     * Passing the item through the arguments bundle lets the framework recreate the fragment with
     * the same item after a configuration change.
     */
    public static MixProdutoDetailFragment newInstance(ItemPedido itemPedido) {
        Bundle args = new Bundle();
        args.putParcelable(ARG_ITEM_PEDIDO, itemPedido);
        MixProdutoDetailFragment fragment = new MixProdutoDetailFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_mix_produto_detail, container, false);
        mRecyclerView = view.findViewById(R.id.mix_produto_historico_list);
        // A RecyclerView shows no rows without a layout manager, so it is set here before setList
        // attaches an adapter.
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mValorTotal = view.findViewById(R.id.mix_produto_valor_total);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The presenter is created only after onCreateView has assigned both widgets that setList
        // and setValorTotal write to.
        mPresenter = new ItemHistoricoPresenter();
        mPresenter.attachView(this);
        mPresenter.loadList((ItemPedido) getArguments().getParcelable(ARG_ITEM_PEDIDO));
    }

    @Override
    public void onDestroyView() {
        // Releases the link made in onViewCreated before the widgets it would update are torn
        // down.
        mPresenter.detachView();
        super.onDestroyView();
    }

    @Override
    public void setList(ArrayList<ItemHistoricoMensalProduto> result) {
        mRecyclerView.setAdapter(new ItemHistoricoMixAdapter(getContext(), result));
        // The total is not summed here; the same list is passed to the presenter to compute it.
        mPresenter.setValorTotal(result);
    }

    @Override
    public void setValorTotal(double valorTotal) {
        mValorTotal.setText(FormatUtil.toDecimalCifrao(valorTotal));
    }

    @Override
    public void showLoad(int resMessage) {
        // The loading message temporarily occupies the total's text view until setValorTotal
        // overwrites it.
        mValorTotal.setText(resMessage);
    }

    @Override
    public void hideLoad() {
    }

    @Override
    public void showError(int titulo, String message) {
        GuaDialog.mostraMensagemErro(getContext(), titulo, message);
    }

    @Override
    public void showError(int titulo, int message) {
        GuaDialog.mostraMensagemErro(getContext(), titulo, message);
    }

    @Override
    public void showError(String titulo, String message) {
        GuaDialog.mostraMensagemErro(getContext(), titulo, message);
    }

    @Override
    public void showToast(int message) {
        GuaDialog.showToast(getContext(), message);
    }

    @Override
    public void showToast(String message) {
        GuaDialog.showToast(getContext(), message);
    }

    @Override
    public FragmentManager getSupportFragmentManager() {
        // Returns the child manager, so fragments shown through this view are scoped to this
        // fragment.
        return getChildFragmentManager();
    }
}
