/*
 * Shows and edits the items of the order being built, using the presenter that PedidoFragment
 * supplies through getPresenter(). The presenter pushes results back through the ItemInterface
 * methods, which update the ItemPedidoAdapter and the empty view. onStart asks the presenter to
 * list the items and update the expected delivery date. A local broadcast receiver, registered
 * from onStart or onResume until the next onPause, onStop or onDestroyView, triggers the listing
 * again on the REFRESH_ORDER_LIST action.
 */
package br.com.midatec.afv.pedido;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.midatec.afv.R;
import br.com.midatec.afv.dados.ItemPedido;
import br.com.midatec.afv.dados.Pedido;
import br.com.midatec.afv.produto.ProdutoCatalogoActivity;

import java.util.ArrayList;
import java.util.List;

public class PedidoItensListFragment extends PedidoFragment implements ItemInterface, View.OnClickListener {

    private static final String ARG_CASASDECIMAIS = "arg_casadecimais" ;
    private RecyclerView recyclerView;
    private ItemPedidoAdapter mAdapter;
    private ProgressBar mLoadingImageView;
    private LinearLayout mEmptyView;
    private BroadcastReceiver mRefreshReceiver;
    private int mCasasDecimais;

    public static PedidoItensListFragment newInstance(int casasDecimais) {
        PedidoItensListFragment itensListFragment = new PedidoItensListFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_CASASDECIMAIS, casasDecimais);
        itensListFragment.setArguments(args);
        return itensListFragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.pedido_lista_itens, container, false);
        mCasasDecimais = getArguments().getInt(ARG_CASASDECIMAIS, 2);
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        mLoadingImageView = (ProgressBar) view.findViewById(R.id.loading);
        mEmptyView = (LinearLayout) view.findViewById(R.id.empty_view);
        mEmptyView.setOnClickListener(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // A dy of zero or less, meaning an upward scroll or no movement, shows the FAB,
                // and any downward movement hides it. The cast assumes the host is a
                // PedidoActivity.
                PedidoActivity pedidoActivity = (PedidoActivity) getActivity();
                if (pedidoActivity != null) {
                    if (dy <= 0) {
                        pedidoActivity.showFab();
                    } else {
                        pedidoActivity.hideFab();
                    }
                }
            }
        });
        mAdapter = new ItemPedidoAdapter(new BaseItemPedidoAdapter.BasePedidoAdapterInterface() {
            @Override
            public void removeItem(int position) {
                // When the presenter's removeItem returns 0 the empty view is shown, and the FAB
                // is shown again after every removal.
                if (getPresenter().removeItem(position) == 0) showEmptyView(true);
                ((PedidoActivity) getActivity()).showFab();
            }
        }, new ArrayList<>(), getPresenter().isExibeValorMargem(), false, mCasasDecimais);
        mAdapter.setHasStableIds(true);
        // Item animations are off, so newList and notifyDataSetChanged redraw rows without change
        // animations.
        recyclerView.setItemAnimator(null);
        recyclerView.setAdapter(mAdapter);
        return view;
    }

    /**
     * When hidden, the empty view is set to INVISIBLE rather than GONE, so it keeps its space in
     * the layout.
     */
    private void showEmptyView(boolean show) {
        if (show) {
            mEmptyView.setVisibility(View.VISIBLE);
        }else {
            mEmptyView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void showItens(List<ItemPedido> itens, Pedido pedido) {
        // The Pedido goes to the adapter before the list, and the empty view follows the list's
        // size.
        mAdapter.setPedido(pedido);
        mAdapter.newList(itens);
        showEmptyView(itens.isEmpty());
    }

    @Override
    public void showAcrescimos(boolean mostraAcrescimos, boolean atualizaTela) {
        mAdapter.setExibeAcrescimos(mostraAcrescimos);
        if (atualizaTela) mAdapter.notifyDataSetChanged();
    }

    @Override
    public void setOrdenacaoItens(TipoOrdenacao ordenacao, boolean atualizaTela) {
        mAdapter.setOrdenacao(ordenacao);
        if (atualizaTela) mAdapter.notifyDataSetChanged();
        // After sorting, the order's own item list is replaced by the adapter's list, so the
        // Pedido keeps the sequence the screen shows. The screen refresh is optional, but this
        // copy always happens.
        getPresenter().getPedido().getItens().clear();
        getPresenter().getPedido().getItens().addAll(mAdapter.getmItemList());
    }

    @Override
    public void showInnerLoad() {
        mLoadingImageView.setVisibility(View.VISIBLE);
        mEmptyView.setVisibility(View.INVISIBLE);
    }

    @Override
    public void hideInnerLoad() {
        // Slides the bar up by four of its heights while fading it out over 800 ms. It then hides
        // the bar and resets alpha to 1 and its offset to one height below rest.
        mLoadingImageView.animate()
                .translationY(-(mLoadingImageView.getHeight() * 4))
                .alpha( 0.0f )
                .setDuration(800)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        mLoadingImageView.setAlpha(1.0f);
                        mLoadingImageView.setVisibility(View.GONE);
                        mLoadingImageView.setTranslationY(mLoadingImageView.getHeight());
                    }
                }).start();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.empty_view) {
            startActivity(new Intent(getContext(), ProdutoCatalogoActivity.class));
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        getPresenter().listaItens();
        getPresenter().atualizaDataPrevistaEntrega();
        // The receiver registered here is replaced in onResume, which runs right after.
        // refreshOrderList drops any earlier receiver first, so at most one is registered at a
        // time.
        refreshOrderList();
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshOrderList();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Repeat calls across onPause, onStop and onDestroyView do nothing once the field is null.
        unregisterRefreshReceiver();
    }

    @Override
    public void onStop() {
        super.onStop();
        unregisterRefreshReceiver();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unregisterRefreshReceiver();
    }

    @Override
    protected Pedido onSave(Pedido pPedido) {
        return pPedido;
    }

    private void refreshOrderList() {
        unregisterRefreshReceiver();
        // Registered on LocalBroadcastManager, so only broadcasts sent inside this app's process
        // with this exact action reach it.
        IntentFilter localFilter = new IntentFilter("br.com.midatec.afv.REFRESH_ORDER_LIST");
        mRefreshReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Lists the items again through the presenter when one is present.
                if (getPresenter() != null)
                    getPresenter().listaItens();
            }
        };
        LocalBroadcastManager.getInstance(requireContext()).registerReceiver(mRefreshReceiver, localFilter);
    }

    private void unregisterRefreshReceiver() {
        if (mRefreshReceiver != null) {
            // Clearing the field makes repeat calls do nothing and lets the next refreshOrderList
            // register a fresh receiver.
            LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(mRefreshReceiver);
            mRefreshReceiver = null;
        }
    }

}
