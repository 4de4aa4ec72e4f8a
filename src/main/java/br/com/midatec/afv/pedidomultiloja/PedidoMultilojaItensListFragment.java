/*
 * Shows the items of a multi-store order in a RecyclerView, together with a progress bar and an
 * empty view that opens the product catalogue when tapped. Each onStart asks the presenter to list
 * the items, and the presenter drives the screen through showInnerLoad, hideInnerLoad, showItens
 * and setOrdenacaoItens. Row actions from the adapter come back through onEdit, onDelete and
 * onDetails. Details opens a separate activity whose result is handled in onActivityResult and can
 * lead back to onEdit or onDelete. Scrolling the list down hides the activity's FAB, and any other
 * scroll shows it.
 */
package br.com.midatec.afv.pedidomultiloja;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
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
import br.com.midatec.afv.pedido.TipoOrdenacao;
import br.com.midatec.afv.produto.ProdutoCatalogoActivity;
import br.com.midatec.util.GuaDialog;
import br.com.midatec.util.StringUtils;

import java.util.ArrayList;

public class PedidoMultilojaItensListFragment extends PedidoMultilojaFragment
        implements PedidoMultilojaItemInterface, View.OnClickListener,
        PedidoMultilojaItensAdapter.PedidoMultilojaAdapterInterface {

    /**
     * Request code matched in onActivityResult; results carrying any other code are ignored here.
     */
    private static final int REQUEST_CODE_DETAILS_ITEM = 1000;
    private RecyclerView recyclerView;
    private PedidoMultilojaItensAdapter mAdapter;
    private View mView;
    private ProgressBar mLoadingImageView;
    private LinearLayout mEmptyView;

    /**
     * Needs mView, so it is only called from onCreateView after inflating.
     */
    private void bindViews() {
        recyclerView = mView.findViewById(R.id.pedido_list);
        mLoadingImageView = mView.findViewById(R.id.loading_image_view);
        mEmptyView = mView.findViewById(R.id.linear_empty);

        mEmptyView.setOnClickListener(this);

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (getActivity() == null) {
                    return;
                }
                // A dy of zero or less, meaning scrolling up or not moving, shows the FAB; any
                // downward movement hides it.
                if (dy <= 0) {
                    ((PedidoMultilojaActivity) getActivity()).showFab();
                } else {
                    ((PedidoMultilojaActivity) getActivity()).hideFab();
                }

            }
        });

        // The adapter starts empty and receives the order's items in showItens; this fragment is
        // its row-action listener.
        mAdapter = new PedidoMultilojaItensAdapter(getContext(), new ArrayList<ItemPedidoMultiloja>(), this);

        recyclerView.setAdapter(mAdapter);

    }

    public static PedidoMultilojaItensListFragment newInstance() {
        return new PedidoMultilojaItensListFragment();
    }

    private void showEmptyView(boolean show) {
        if (show) {
            mEmptyView.setVisibility(View.VISIBLE);
        } else {
            mEmptyView.setVisibility(View.GONE);
        }
    }

    @Override
    public void hideInnerLoad() {
        // Slides the progress bar up by four times its height while fading it out over 800 ms; for
        // a 40 px bar that is -160 px.
        mLoadingImageView.animate()
                .translationY(-mLoadingImageView.getHeight() * 4)
                .alpha(0.0f)
                .setDuration(800)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        // After the animation the bar is hidden and its alpha restored, so the
                        // next showInnerLoad, which only changes visibility, shows it fully
                        // opaque; its translation is set to its own height.
                        mLoadingImageView.setAlpha(1.0f);
                        mLoadingImageView.setVisibility(View.GONE);
                        mLoadingImageView.setTranslationY(mLoadingImageView.getHeight());
                    }
                }).start();
    }

    @Override
    protected PedidoMultiloja onSave(PedidoMultiloja pedidoMultiloja) {
        return pedidoMultiloja;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_DETAILS_ITEM) {
            switch (resultCode) {
                case DetailsItemPedidoMultilojaActivity.RESULT_ITEM_EDIT:
                    // The break sits inside the if, so the failure toast is reached only when the
                    // result carries no extra_codigo_produto.
                    if (data != null && data.getStringExtra("extra_codigo_produto") != null) {
                        onEdit(data.getStringExtra("extra_codigo_produto"));
                        break;
                    }
                    if (getContext() != null) {
                        GuaDialog.showToast(getContext(), R.string.falha_editar_item);
                    }
                    break;
                case DetailsItemPedidoMultilojaActivity.RESULT_ITEM_DELETE:
                    if (data != null && data.getStringExtra("extra_codigo_produto") != null) {
                        onDelete(data.getStringExtra("extra_codigo_produto"));
                        break;
                    }
                    if (getContext() != null) {
                        GuaDialog.showToast(getContext(), R.string.falha_deletar_item);
                    }
                    break;
                // A not-found result shows the same falha_deletar_item toast as a failed delete.
                case DetailsItemPedidoMultilojaActivity.RESULT_ITEM_NOT_FOUND:

                    if (getContext() != null) {
                        GuaDialog.showToast(getContext(), R.string.falha_deletar_item);
                    }
                    break;
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.linear_empty:
                Intent intent = new Intent(getContext(), ProdutoCatalogoActivity.class);
                // The catalogue is started for the multi-store order type with no result awaited;
                // onStart lists the items again when this fragment returns.
                intent.putExtra("extra_tipo_pedido", ProdutoCatalogoActivity.PEDIDO_MULTILOJA);
                startActivity(intent);
                break;
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.pedido_itens_list_view, container, false);
        bindViews();
        return mView;
    }

    @Override
    public void onDelete(String codigoProduto) {
        // Blank codes are ignored. The presenter's removeItem result picks the toast, and the
        // empty view is shown once hasItens reports nothing left; when the delete came from a row,
        // the adapter removes that row itself.
        if (!StringUtils.isNullOrEmpty(codigoProduto)) {
            int mensagemExibir;
            if (getPresenter().removeItem(codigoProduto)) {
                mensagemExibir = R.string.remover_item_sucesso;
                if (!getPresenter().hasItens()) {
                    showEmptyView(true);
                }
            } else {
                mensagemExibir = R.string.falha_deletar_item;
            }
            if (getContext() != null) {
                GuaDialog.showToast(getContext(), mensagemExibir);
            }
        }
    }

    @Override
    public void onDetails(String codigoProduto) {
        // Blank codes are ignored here and in onEdit, so no activity starts without a product.
        if (StringUtils.isNullOrEmpty(codigoProduto)) {
            return;
        }
        DetailsItemPedidoMultilojaActivity.start(PedidoMultilojaItensListFragment.this, codigoProduto);
    }

    @Override
    public void onEdit(String codigoProduto) {
        if (StringUtils.isNullOrEmpty(codigoProduto)) {
            return;
        }
        // Editing opens ItemPedidoMultilojaActivity with the code in extra_produto; no result is
        // awaited, and the list is refreshed by onStart on return.
        Intent intent = new Intent(getContext(), ItemPedidoMultilojaActivity.class);
        intent.putExtra("extra_produto", codigoProduto);
        startActivity(intent);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Posting defers listaItens to a later message on this thread's looper, so it runs after
        // the current lifecycle step has returned; it runs on every start, including returns from
        // the edit, details and catalogue activities.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                getPresenter().listaItens();
            }
        });
    }

    /**
     * setOrdenacao only sorts the data; notifyAdapter chooses whether the rows are redrawn now or
     * left for a later refresh.
     */
    @Override
    public void setOrdenacaoItens(TipoOrdenacao tipoOrdenacao, boolean notifyAdapter) {
        mAdapter.setOrdenacao(tipoOrdenacao);
        if (notifyAdapter) {
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void showInnerLoad() {
        // Only makes the bar visible; hideInnerLoad's end listener has already restored its alpha.
        mLoadingImageView.setVisibility(View.VISIBLE);
        mEmptyView.setVisibility(View.GONE);
    }

    @Override
    public void showItens(boolean itensEmpty) {
        // The items come straight from the presenter's mPedido rather than from a parameter, and
        // setList applies the current ordering again before refreshing.
        mAdapter.setList(getPresenter().mPedido.getItens());
        showEmptyView(!itensEmpty);
    }
}
