/*
 * Lists how each item of an order changed against an earlier snapshot of that order.
 * onActivityCreated gets a BuscaItensAlteradosTask through AsynchronousProviders, attaches this
 * fragment as its listener and runs it with the order keys from the arguments and the Pedido from
 * OrcamentoWebHistorico.INSTANCE.getDados(). The task compares the snapshot's items with the ones
 * now stored in ItemPedidoRep. The listener callbacks then switch between the progress bar, the
 * RecyclerView and a placeholder child fragment, and started tasks are collected in an
 * AsyncConclude that onDestroy clears.
 */
package br.com.midatec.afv.pedido;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.midatec.afv.R;
import br.com.midatec.afv.cliente.PlaceHolderFragment;
import br.com.midatec.afv.dados.ItemPedido;
import br.com.midatec.afv.dados.Pedido;
import br.com.midatec.afv.pedido.modulos.orcamento.ItemAlteradoAdapter;
import br.com.midatec.afv.pedido.modulos.orcamento.ItemOrcamentoHistorico;
import br.com.midatec.afv.pedido.modulos.orcamento.OrcamentoWebHistorico;
import br.com.midatec.afv.persistence.ItemPedidoRep;
import br.com.midatec.async.AsyncConclude;
import br.com.midatec.async.Asynchronous;
import br.com.midatec.async.AsynchronousProviders;
import br.com.midatec.async.OnCompleteAsynchronousListener;
import br.com.midatec.async.Progress;
import br.com.midatec.async.SingleAsynchronous;

import com.google.common.base.Predicate;
import com.google.common.collect.Iterables;

import java.util.ArrayList;
import java.util.List;
import java.util.NoSuchElementException;

public class PedidoItensAlteradosFragment extends Fragment implements OnCompleteAsynchronousListener<List<ItemOrcamentoHistorico>> {


    private static final String ARG_PEDIDO = "arg_pedido";
    private static final String ARG_TIPOPEDIDO = "arg_tipopedido";
    private static final String ARG_CODIGOEMPRESA = "arg_codigoempresa";
    private ProgressBar mProgress;
    private FrameLayout mPlaceHolder;
    private RecyclerView mRecyclerView;
    private ItemAlteradoAdapter mItensAdapter;
    private AsyncConclude mAsyncConclude;

    /**
     * Called from onCreateView before the adapter is attached, so mRecyclerView is non-null by
     * then.
     */
    private void bindViews(View rootView) {
        mProgress = (ProgressBar) rootView.findViewById(R.id.progress);
        mRecyclerView = (RecyclerView) rootView.findViewById(R.id.lista_itens_alterados);
        mPlaceHolder = (FrameLayout) rootView.findViewById(R.id.fragment_place_holder);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
    }


    /**
     * The order number, type and company travel in the arguments and are read only when the task
     * is started.
     */
    public static Fragment newInstance(String codigoEmpresa, String pedido, String tipoPedido) {
        Fragment fragment = new PedidoItensAlteradosFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PEDIDO, pedido);
        args.putString(ARG_TIPOPEDIDO, tipoPedido);
        args.putString(ARG_CODIGOEMPRESA, codigoEmpresa);
        fragment.setArguments(args);
        return fragment;
    }

    private void showAlteracoes(List<ItemOrcamentoHistorico> itens) {
        mRecyclerView.setVisibility(View.VISIBLE);
        mPlaceHolder.setVisibility(View.GONE);
        mItensAdapter.setList(itens);
    }

    /**
     * replace keeps at most one PlaceHolderFragment in the container, whether it shows the empty
     * message or the error message.
     */
    private void showPlaceHolder(int stringId) {
        mRecyclerView.setVisibility(View.GONE);
        mPlaceHolder.setVisibility(View.VISIBLE);
        Fragment placeHolder = PlaceHolderFragment.newInstance(stringId);
        getChildFragmentManager().beginTransaction().replace(R.id.fragment_place_holder, placeHolder).commit();
    }

    private void showPlaceHolderEmpty() {
        showPlaceHolder(R.string.msg_empty_itens_alterados);
    }

    private void showPlaceHolderErro() {
        showPlaceHolder(R.string.msg_loading_error);
    }

    public void hideLoad() {
        mProgress.setVisibility(View.GONE);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Reused when already present, so a repeated call adds to the same collection that
        // onDestroy clears.
        if (mAsyncConclude == null) {
            mAsyncConclude = new AsyncConclude();
        }
        // The task is looked up or created through the child fragment manager. The Pedido snapshot
        // is read at this moment and may be null, which the task treats as having no original
        // items.
        BuscaItensAlteradosTask task = AsynchronousProviders.of(BuscaItensAlteradosTask.class, getChildFragmentManager());
        task.attachListener(this);
        mAsyncConclude.add(task.execute(task.param(getArguments().getString(ARG_TIPOPEDIDO), getArguments().getString(ARG_CODIGOEMPRESA), getArguments().getString(ARG_PEDIDO), OrcamentoWebHistorico.INSTANCE.getDados())));
    }

    @Override
    public void onBegin(String id) {
        showLoad();
    }

    @Override
    public void onCancelled(String id, List<ItemOrcamentoHistorico> itens) {

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.pedido_fragment_item_alterado, container, false);
        bindViews(view);
        mItensAdapter = new ItemAlteradoAdapter(getContext(), new ArrayList<>());
        mRecyclerView.setAdapter(mItensAdapter);
        return view;
    }

    @Override
    public void onDestroy() {
        mAsyncConclude.clear(getChildFragmentManager());
        super.onDestroy();
    }

    @Override
    public void onError(String id, Exception error) {
        showPlaceHolderErro();
    }

    @Override
    public void onFinish(Asynchronous task) {
        // Releases the task from the child fragment manager, then hides the progress bar.
        task.finish(getChildFragmentManager());
        hideLoad();
    }

    public void showLoad() {
        mProgress.setVisibility(View.VISIBLE);
    }

    @Override
    public void onSuccess(String id, List<ItemOrcamentoHistorico> itens) {
        // A null or empty result shows the empty-list message, while an error from the task goes
        // to onError and shows the loading-error message.
        if (itens == null || itens.isEmpty()) {
            showPlaceHolderEmpty();
        } else {
            showAlteracoes(itens);
        }
    }

    @Override
    public void onProgress(String id, Progress progress) {

    }

    /**
     * Background job that pairs each original item with its current counterpart and keeps the
     * non-null ItemOrcamentoHistorico built from each pair.
     */
    public static class BuscaItensAlteradosTask extends SingleAsynchronous<BuscaItensAlteradosTask.Param, List<ItemOrcamentoHistorico>> {

        /**
         * Carries the three order keys and the snapshot Pedido into doInBackground. Callers build
         * it through param() because the class is private.
         */
        private static class Param {
            private String codigoTipoPedido;
            private String codigoEmpresa;
            private String numeroPedido;
            private Pedido pedidoOriginal;

            public Param(String codigoTipoPedido, String codigoEmpresa, String numeroPedido, Pedido pedidoOriginal) {
                this.codigoTipoPedido = codigoTipoPedido;
                this.codigoEmpresa = codigoEmpresa;
                this.numeroPedido = numeroPedido;
                this.pedidoOriginal = pedidoOriginal;
            }
        }

        public Param param(String codigoTipoPedido, String codigoEmpresa, String numeroPedido, Pedido pedidoOriginal) {
            return new Param(codigoTipoPedido, codigoEmpresa, numeroPedido, pedidoOriginal);
        }

        @Override
        public List<ItemOrcamentoHistorico> doInBackground(Param param) {
            List<ItemOrcamentoHistorico> itensRetornar = new ArrayList<>();
            final List<ItemPedido> itensAtuais = ItemPedidoRep.getInstance().getAllPorPedido(param.numeroPedido, param.codigoTipoPedido, param.codigoEmpresa);
            // With no snapshot the loop runs zero times and the result is an empty list.
            List<ItemPedido> itensOriginais = (param.pedidoOriginal != null) ? param.pedidoOriginal.getItens() : new ArrayList<>();

            // Only original items are visited, so an item that exists only in the current list
            // yields no entry.
            for (final ItemPedido itemOriginal :
                    itensOriginais) {
                ItemPedido atual = null;
                try {
                    // Iterables.find returns the first current item equal to the original by
                    // ItemPedido.equals, and throws NoSuchElementException when none matches. The
                    // empty catch leaves atual null. For originals A and B with only B stored now,
                    // A is paired with null and B with its stored copy.
                    atual = Iterables.find(itensAtuais, new Predicate<ItemPedido>() {
                        @Override
                        public boolean apply(ItemPedido input) {
                            return input != null && input.equals(itemOriginal);
                        }
                    });
                } catch (NoSuchElementException e) {}
                ItemOrcamentoHistorico iho = ItemOrcamentoHistorico.from(itemOriginal, atual);
                // A null result from from() is left out of the list.
                if (iho != null) {
                    itensRetornar.add(iho);
                }
            }
            return itensRetornar;
        }
    }
}
