/*
 * Builds history entries for the items of a reference order, each paired with an equal item stored
 * locally, and shows them in a list. When the host activity is created, the fragment gets a
 * background task through AsynchronousProviders on the child fragment manager, attaches itself as
 * listener and records the execution in an AsyncConclude, which onDestroy clears. The task takes
 * the reference order from PropostaWebHistorico.INSTANCE.getDados() and looks up each of its items
 * among the stored items for the same number, type and company. The fragment then shows the
 * resulting list, or a placeholder when the list is empty or the task fails. The progress bar
 * stays visible from onBegin until onFinish.
 */
package br.com.midatec.afv.pedido.modulos.proposta;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.midatec.afv.R;
import br.com.midatec.afv.cliente.PlaceHolderFragment;
import br.com.midatec.afv.dados.ItemPedido;
import br.com.midatec.afv.dados.Pedido;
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

public class PedidoItensAlteradosPropostaFragment extends Fragment implements OnCompleteAsynchronousListener<List<ItemPropostaHistorico>> {

    /**
     * Bundle keys written by newInstance and read back in onActivityCreated.
     */
    private static final String ARG_PEDIDO = "arg_pedido";
    private static final String ARG_TIPOPEDIDO = "arg_tipopedido";
    private static final String ARG_CODIGOEMPRESA = "arg_codigoempresa";

    private ProgressBar mProgress;
    private RecyclerView mRecyclerView;
    private FrameLayout mPlaceHolder;

    private ItemPropostaAlteradoAdapter mItensAdapter;

    /**
     * Tracks task executions started by this fragment so onDestroy can release them through the
     * child fragment manager.
     */
    private AsyncConclude mAsyncConclude;

    /**
     * Takes company, number and type in that order, while the task's param takes type, company and
     * number; each value goes under its own key, so the order only matters at call sites.
     */
    public static Fragment newInstance(String mCodigoEmpresa, String mNumeroPedido, String mTipoPedido) {
        Fragment fragment = new PedidoItensAlteradosPropostaFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PEDIDO, mNumeroPedido);
        args.putString(ARG_TIPOPEDIDO, mTipoPedido);
        args.putString(ARG_CODIGOEMPRESA, mCodigoEmpresa);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Created on first use here; onDestroy calls clear on it, so this method must run before
        // the fragment is destroyed.
        if ( mAsyncConclude == null ) {
            mAsyncConclude = new AsyncConclude();
        }
        // The listener is attached before execute so that the callbacks of this run reach the
        // fragment.
        BuscaItensPropostaAlteradosTask task = AsynchronousProviders.of(BuscaItensPropostaAlteradosTask.class, getChildFragmentManager());
        task.attachListener(this);
        // getArguments() holds these keys only when the fragment was made by newInstance; the
        // fourth value is the reference order, and the task accepts null there.
        mAsyncConclude.add(task.execute(task.param(getArguments().getString(ARG_TIPOPEDIDO),
                getArguments().getString(ARG_CODIGOEMPRESA),
                getArguments().getString(ARG_PEDIDO),
                PropostaWebHistorico.INSTANCE.getDados())));
    }

    @Override
    public void onDestroy() {
        mAsyncConclude.clear(getChildFragmentManager());
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_pedido_proposta_alteracoes, container, false);

        bindViews(view);

        // Starts with an empty list so the RecyclerView has an adapter before the task answers;
        // onSuccess swaps the content through setList.
        mItensAdapter = new ItemPropostaAlteradoAdapter(getContext(), new ArrayList<ItemPropostaHistorico>());
        mRecyclerView.setAdapter(mItensAdapter);

        return view;
    }

    private void bindViews(View view) {
        mProgress = view.findViewById(R.id.progress_bar);
        mRecyclerView = view.findViewById(R.id.rv_itens);
        mPlaceHolder = view.findViewById(R.id.place_holder);
        mRecyclerView.setLayoutManager( new LinearLayoutManager(getContext()) );
    }

    private void showAlteracoes(List<ItemPropostaHistorico> itensAlteracoes) {
        mRecyclerView.setVisibility(View.VISIBLE);
        mPlaceHolder.setVisibility(View.GONE);
        mItensAdapter.setList(itensAlteracoes);
    }

    /**
     * replace swaps out any placeholder already in the container, so switching between the empty
     * and error messages never stacks fragments.
     */
    private void showPlaceHolder(int res) {
        mRecyclerView.setVisibility(View.GONE);
        mPlaceHolder.setVisibility(View.VISIBLE);
        PlaceHolderFragment placeHolder = PlaceHolderFragment.newInstance(res);
        getChildFragmentManager()
                .beginTransaction()
                .replace(R.id.place_holder, placeHolder)
                .commit();
    }

    private void showPlaceHolderEmpty() {
        showPlaceHolder(R.string.ph_sem_itens_alterados);
    }

    private void showPlaceHolderErro() {
        showPlaceHolder(R.string.ph_alerar_itens_alterados);
    }

    public void hideLoad() {
        this.mProgress.setVisibility(View.GONE);
    }

    public void showLoad() {
        this.mProgress.setVisibility(View.VISIBLE);
    }

    @Override
    public void onBegin(String from) {
        showLoad();
    }

    @Override
    public void onProgress(String from, Progress state) {

    }

    @Override
    public void onSuccess(String from, List<ItemPropostaHistorico> result) {
        // A null result and an empty list both lead to the empty placeholder; a null reference
        // order, for example, yields an empty list.
        if ( result == null || result.isEmpty() ) {
            showPlaceHolderEmpty();
        } else {
            showAlteracoes(result);
        }
    }

    @Override
    public void onError(String from, Exception e) {
        // Any exception from the task shows the error placeholder; the progress bar is hidden
        // separately in onFinish.
        showPlaceHolderErro();
    }

    @Override
    public void onCancelled(String from, List<ItemPropostaHistorico> value) {

    }

    @Override
    public void onFinish(Asynchronous task) {
        // Releases the finished task from the child fragment manager before hiding the progress
        // bar.
        task.finish(getChildFragmentManager());
        hideLoad();
    }

    /**
     * Static nested class, so the task keeps no implicit reference to the fragment; results reach
     * it only through the attached listener.
     */
    public static class BuscaItensPropostaAlteradosTask extends SingleAsynchronous<BuscaItensPropostaAlteradosTask.Param, List<ItemPropostaHistorico>> {
        
        public Param param(String mTipoPedido, String mCodigoEmpresa, String mNumeroPedido, Pedido pedidoOriginal) {
            return new Param(mTipoPedido, mCodigoEmpresa, mNumeroPedido, pedidoOriginal);
        }
        
        @Override
        public List<ItemPropostaHistorico> doInBackground(Param param) {

            List<ItemPropostaHistorico> itensAlteracao = new ArrayList<>();

            List<ItemPedido> itensAtuais =
                    ItemPedidoRep.getInstance().getAllPorPedido(
                            param.numeroPedido,
                            param.codigoTipoPedido,
                            param.codigoEmpresa);
            // Without a reference order the loop has nothing to visit and the result is an empty
            // list.
            final List<ItemPedido> itensOriginais = ( param.pedidoOriginal != null ) ? param.pedidoOriginal.getItens() : new ArrayList<ItemPedido>();
            for ( final ItemPedido itemPedido : itensOriginais ) {
                ItemPedido itemWeb = null;
                // Iterables.find throws NoSuchElementException when nothing matches; catching it
                // leaves itemWeb null for from to handle.
                try {
                    itemWeb = Iterables.find(itensAtuais, new Predicate<ItemPedido>() {
                        @Override
                        public boolean apply(ItemPedido input) {
                            // Null entries in the stored list are skipped; matching uses
                            // ItemPedido.equals, and the first match wins.
                            return input != null && input.equals(itemPedido);
                        }
                    });
                } catch ( NoSuchElementException e ) {
                    // Item não encontrado.
                }
                // from may return null, and only non-null entries are added.
                ItemPropostaHistorico itemAlteracao = ItemPropostaHistorico.from(itemPedido, itemWeb);
                if ( itemAlteracao != null ) {
                    itensAlteracao.add(itemAlteracao);
                }
            }
            return itensAlteracao;
        }

        /**
         * Values read in doInBackground; the number, type and company select the stored items.
         */
        private static class Param {
            private String codigoTipoPedido;
            private String codigoEmpresa;
            private String numeroPedido;
            private Pedido pedidoOriginal;

            public Param(String mCodigoTipoPedido, String mCodigoEmpresa, String mNumeroPedido, Pedido pedidoOriginal) {
                this.codigoTipoPedido = mCodigoTipoPedido;
                this.codigoEmpresa = mCodigoEmpresa;
                this.numeroPedido = mNumeroPedido;
                this.pedidoOriginal = pedidoOriginal;
            }
        }
    }

}
