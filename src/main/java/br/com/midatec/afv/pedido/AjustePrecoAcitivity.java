/*
 * Shows the price adjustments for an order in a window sized to part of the screen, and lets the
 * user confirm or cancel them. onCreate picks a presenter by whether PedidoHolder holds an order
 * and attaches this activity to it. onPostCreate then starts the adjustment, and the presenter
 * answers through showLoad, setList or finaliza. The inner adapter keeps the full list plus a copy
 * filtered by the hide-unchanged switch. updateViewState keeps the recycler, the empty and filter
 * layouts and the confirm menu item in step with both lists.
 */
package br.com.midatec.afv.pedido;

import br.com.midatec.afv.R;

import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import br.com.midatec.afv.dados.ItemPedido;
import br.com.midatec.afv.dados.Pedido;
import br.com.midatec.afv.pedidomultiloja.BaseItemPedido;
import br.com.midatec.afv.pedidomultiloja.PedidoMultiloja;
import br.com.midatec.afv.pedidomultiloja.PedidoMultilojaHolder;
import br.com.midatec.util.BaseAdapter;
import br.com.midatec.util.BaseAppCompactActivity;
import br.com.midatec.util.FormatUtil;
import br.com.midatec.util.GuaDialog;
import br.com.midatec.util.ViewUtil;

import java.util.ArrayList;
import java.util.List;

public class AjustePrecoAcitivity extends BaseAppCompactActivity implements AjustePrecoView {

    /**
     * Intent extra keys read by the getExtra methods below; a caller that omits one gets false for
     * the booleans, 2 for the decimals and null for the header.
     */
    public static final String EXTRA_CABECALHO = "extra_cabecalho";
    public static final String EXTRA_DUPLICACAO = "extra_duplicacao";
    public static final String EXTRA_VERIFICA_ITENS = "extra_verificaitens";
    public static final String EXTRA_DECIMAIS = "extra_casasdecimais";

    private RecyclerView mRecyclerAjuste;
    private BaseAjustePrecoPresenter mPresenter;
    private AjustePrecoAdapter mAdapter;
    private ProgressBar mProgress;
    private Menu mMenu;

    private View mLayoutFilter;
    private View mLayoutEmpty;
    private SwitchCompat mSwitchOcultarInalterados;
    private Toolbar mToolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ajuste_preco);

        // Sizes the window to 80% of the display width and 60% of its height, e.g. a 1080x1920
        // display gives an 864x1152 window.
        Point size = new Point();
        Display display = getWindow().getWindowManager().getDefaultDisplay();
        display.getSize(size);
        getWindow().setLayout((int)(0.8d * size.x), (int)(0.6d * size.y));

        mRecyclerAjuste = findViewById(R.id.ajuste_recycler);
        mProgress = findViewById(R.id.ajuste_progress);
        mLayoutFilter = findViewById(R.id.layout_filtro);
        mLayoutEmpty = findViewById(R.id.layout_empty);
        mSwitchOcultarInalterados = findViewById(R.id.switch_ocultar_inalterados);
        mToolbar = findViewById(R.id.toolbar);
        bindToolbar();
        mToolbar.setNavigationIcon(R.drawable.ic_arrow_back_24px);
        
        // Starts in the loading state (title, progress, hidden list, confirm hidden) until the
        // presenter delivers the list through setList.
        showLoad(-1);
        // An order in PedidoHolder selects the single-order presenter; otherwise the multi-store
        // presenter is used, which reads PedidoMultilojaHolder.
        if (PedidoHolder.hasData()) {
            mPresenter = new AjustePrecoPresenter();
        }
        else {
            mPresenter = new AjustePrecoMultilojaPresenter();
        }
        mPresenter.attachView(this);
        // The adapter starts empty; setList replaces its contents once the presenter finishes.
        mAdapter = new AjustePrecoAdapter(this, new ArrayList<>());
        mRecyclerAjuste.setAdapter(mAdapter);

        if (mSwitchOcultarInalterados != null) {
            // Each toggle re-runs the adapter filter, which also refreshes the empty state and the
            // confirm item.
            mSwitchOcultarInalterados.setOnCheckedChangeListener((buttonView, isChecked) -> {
                if (mAdapter != null) {
                    mAdapter.setOcultarInalterados(isChecked);
                }
            });
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.activity_ajuste_preco, menu);
        mMenu = menu;
        // The menu can be created after the list has already arrived, so the confirm item's state
        // is recomputed here from the adapter instead of waiting for the next updateViewState.
        if (mAdapter != null && mAdapter.hasOriginalItems()) {
            enableConfirmar();
        } else {
            disableConfirmar();
        }
        return true;
    }

    @Override
    protected void onDestroy() {
        if (mPresenter != null) {
            mPresenter.detachView();
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        switch (itemId) {
            case R.id.action_confirmar:
                // Hides the confirm item before delegating, so a second tap cannot start another
                // application while the presenter works.
                disableConfirmar();
                mPresenter.confirmaAplicacao();
                return true;
            // Finishing without setResult leaves the activity's default RESULT_CANCELED for the
            // caller.
            case android.R.id.home:
                finish();
                Toast.makeText(this, R.string.operacao_cancelada, Toast.LENGTH_SHORT).show();
                return true;
            default:
                break;
        }
        return false;
    }

    /**
     * Hides as well as disables the item; does nothing while the menu does not exist yet.
     */
    private void disableConfirmar() {
        if (mMenu != null) {
            MenuItem menuItem = mMenu.findItem(R.id.action_confirmar);
            if (menuItem != null) {
                menuItem.setEnabled(false);
                menuItem.setVisible(false);
            }
        }
    }

    private void enableConfirmar() {
        if (mMenu != null) {
            MenuItem menuItem = mMenu.findItem(R.id.action_confirmar);
            if (menuItem != null) {
                menuItem.setEnabled(true);
                menuItem.setVisible(true);
            }
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        if (mPresenter != null) {
            // Starting the adjustment here, after onCreate, guarantees the views, adapter and
            // presenter are all in place before results can arrive.
            mPresenter.ajustaPreco();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The presenters write the unadjusted original order back into its holder, so a recreated
        // activity can rebuild the adjustment from it.
        mPresenter.onSaveInstance();
    }

    @Override
    public void setList(List<ItemPedidoAjuste> itemPedidoAjustes) {
        // Replaces the full list, re-applies the current filter, then hides the progress and
        // switches the title.
        mAdapter.setList(itemPedidoAjustes);
        mProgress.setVisibility(View.GONE);
        setTitle(R.string.ajustando_precos);
        updateViewState();
    }

    @Override
    public void showLoad(int res) {
        setTitle(R.string.carregando);
        mProgress.setVisibility(View.VISIBLE);
        mRecyclerAjuste.setVisibility(View.INVISIBLE);
        if (mLayoutFilter != null) mLayoutFilter.setVisibility(View.GONE);
        if (mLayoutEmpty != null) mLayoutEmpty.setVisibility(View.GONE);
        disableConfirmar();
    }

    @Override
    public void hideLoad() {
        mProgress.setVisibility(View.GONE);
        updateViewState();
    }

    @Override
    public void finaliza(BasePedido pedido) {
        // Saves the adjusted order into the holder of its type. When the presenter found no order
        // and passes null, nothing is saved but the caller still gets RESULT_OK with the original
        // intent.
        if (pedido instanceof Pedido) {
            PedidoHolder.save((Pedido) pedido);
        } else if (pedido instanceof PedidoMultiloja) {
            PedidoMultilojaHolder.save((PedidoMultiloja) pedido);
        }
        setResult(RESULT_OK, getIntent());
        finish();
    }

    @Override
    public Cabecalho getExtraCabecalho() {
        return (Cabecalho) getIntent().getParcelableExtra(EXTRA_CABECALHO);
    }

    @Override
    public boolean getExtraDuplicacao() {
        return getIntent().getBooleanExtra(EXTRA_DUPLICACAO, false);
    }

    @Override
    public boolean getExtraVerificaItens() {
        return getIntent().getBooleanExtra(EXTRA_VERIFICA_ITENS, false);
    }

    @Override
    public int getExtraCasasDecimais() {
        return getIntent().getIntExtra(EXTRA_DECIMAIS, 2);
    }

    @Override
    public void showError(String title, String message) {
    }

    @Override
    public void showError(int title, String message) {
        GuaDialog.showAlertaOk(this, title, message,
                (dialogInterface, i) -> {
                    // Closing the error dialog ends the screen with RESULT_CANCELED and no data,
                    // so a failed validation never reaches the caller as a success.
                    AjustePrecoAcitivity.this.setResult(RESULT_CANCELED, null);
                    AjustePrecoAcitivity.this.finish();
                }
        );
    }

    @Override
    public void showError(int title, int resource) {
    }

    @Override
    public void showToast(int resource) {
        // Não faz nada
    }

    @Override
    public void showToast(String msg) {
        // Não faz nada
    }

    @Override
    public Context getContext() {
        return this;
    }

    /**
     * Keeps every item in mOriginalList and hands BaseAdapter only the filtered copy, so toggling
     * the switch off can restore hidden rows.
     */
    private class AjustePrecoAdapter extends BaseAdapter<ItemPedidoAjuste> {

        private boolean mOcultarInalterados = false;
        private final List<ItemPedidoAjuste> mOriginalList = new ArrayList<>();

        AjustePrecoAdapter(Context context, List<ItemPedidoAjuste> list) {
            super(context, new ArrayList<>());
            if (list != null) {
                mOriginalList.addAll(list);
            }
            // During construction mAdapter is still null, so the updateViewState call inside
            // applyFilter returns without touching the layouts.
            applyFilter();
        }

        public boolean hasOriginalItems() {
            return !mOriginalList.isEmpty();
        }

        public void setOcultarInalterados(boolean ocultar) {
            mOcultarInalterados = ocultar;
            applyFilter();
        }

        /**
         * With the switch off every item passes; with it on, only items that
         * isItemComAlteracaoOuBloqueio accepts are kept.
         */
        private void applyFilter() {
            List<ItemPedidoAjuste> filteredList = new ArrayList<>();
            for (ItemPedidoAjuste item : mOriginalList) {
                if (mOcultarInalterados) {
                    if (isItemComAlteracaoOuBloqueio(item)) {
                        filteredList.add(item);
                    }
                } else {
                    filteredList.add(item);
                }
            }
            super.setList(filteredList);
            updateViewState();
        }

        /**
         * An item counts as changed when it is excluded, when it is an ItemPedido with a cut
         * quantity above zero, or when its old total differs from valorNovo once both are
         * formatted to 2 decimals. For example, a sale value of 10.0 times a quantity of 3 gives
         * 30.0; against a valorNovo of 30.0 the row is unchanged and is hidden.
         */
        private boolean isItemComAlteracaoOuBloqueio(ItemPedidoAjuste item) {
            if (item == null) {
                return false;
            }
            if (item.isExcluido) {
                return true;
            }

            BaseItemPedido itemPedido = item.itemPedido;
            if (itemPedido instanceof ItemPedido) {
                ItemPedido pedido = (ItemPedido) itemPedido;
                if (pedido.getQuantidadeCortada() > 0) {
                    return true;
                }
            }

            if (itemPedido != null) {
                double valorAntigo = itemPedido.getValorVenda() * itemPedido.getQuantidadeVendida();
                double valorNovo = item.valorNovo;
                return !FormatUtil.toDecimal(valorAntigo, 2).equals(FormatUtil.toDecimal(valorNovo, 2));
            }

            return false;
        }

        @Override
        public void setList(List<ItemPedidoAjuste> list) {
            mOriginalList.clear();
            if (list != null) {
                mOriginalList.addAll(list);
            }
            applyFilter();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new AjustViewHolder(LayoutInflater.from(getContext()).inflate(R.layout.item_ajuste_preco, parent, false));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            AjustViewHolder ajustViewHolder = (AjustViewHolder) holder;
            ItemPedidoAjuste itemPedidoAjuste = getItem(position);
            BaseItemPedido itemPedido = itemPedidoAjuste.itemPedido;
            ViewUtil.setValue(AjustePrecoAcitivity.this.getString(R.string.ajuste_preco_item_format, itemPedido.getCodigoProduto(), itemPedido.getDescricaoProduto()), ajustViewHolder.textViewDescricao);
            // The old price shown is the line total (sale value times quantity sold), matching the
            // total that valorNovo is compared with in the filter.
            ViewUtil.setValue(FormatUtil.toDecimal(itemPedido.getValorVenda() * itemPedido.getQuantidadeVendida(),2), ajustViewHolder.textViewPrecoAntigo);
            ViewUtil.setValue(FormatUtil.toDecimal(itemPedidoAjuste.valorNovo,2), ajustViewHolder.textViewPrecoNovo);

            // The reason is written only for excluded rows; setVisibility hides the reason view on
            // other rows, so text left in a recycled holder is not seen.
            if (itemPedidoAjuste.isExcluido) {
                ViewUtil.setValue(itemPedidoAjuste.motivoExclusao, ajustViewHolder.textViewMotivo);
            }

            setVisibility(ajustViewHolder, itemPedidoAjuste.isExcluido);
        }

        /**
         * Excluded rows swap the status view for the delete icon and reason text; each branch sets
         * all three views because holders are reused.
         */
        private void setVisibility(AjustViewHolder holder, boolean isExcluido) {
            if (!isExcluido) {
                holder.statusView.setVisibility(View.VISIBLE);
                holder.imageViewExcluir.setVisibility(View.GONE);
                holder.textViewMotivo.setVisibility(View.GONE);
                return;
            }
            holder.statusView.setVisibility(View.GONE);
            holder.imageViewExcluir.setVisibility(View.VISIBLE);
            holder.textViewMotivo.setVisibility(View.VISIBLE);
        }

        private class AjustViewHolder extends RecyclerView.ViewHolder {
            private final View textViewDescricao;
            private final View textViewPrecoAntigo;
            private final View textViewPrecoNovo;
            private final View textViewMotivo;
            private final ImageView imageViewExcluir;
            private final View statusView;

            AjustViewHolder(View view) {
                super(view);
                textViewDescricao = view.findViewById(R.id.textview_descricao);
                textViewPrecoAntigo = view.findViewById(R.id.textview_preco_antigo);
                textViewPrecoNovo = view.findViewById(R.id.textview_preco_novo);
                textViewMotivo = view.findViewById(R.id.textview_motivo);
                imageViewExcluir = view.findViewById(R.id.imageview_excluir);
                statusView = view.findViewById(R.id.status_view);
            }
        }
    }

    /**
     * With no items at all, the empty layout shows and the filter and confirm are hidden. When
     * items exist but the switch filters them all out, the filter stays visible so the switch can
     * be turned off. Confirm is enabled whenever the unfiltered list has items, even if none are
     * displayed.
     */
    private void updateViewState() {
        if (mAdapter == null) {
            return;
        }
        if (mAdapter.hasOriginalItems()) {
             if (mLayoutFilter != null) mLayoutFilter.setVisibility(View.VISIBLE);
             if (mAdapter.getItemCount() == 0) {
                 mRecyclerAjuste.setVisibility(View.GONE);
                 if (mLayoutEmpty != null) mLayoutEmpty.setVisibility(View.VISIBLE);
             } else {
                 mRecyclerAjuste.setVisibility(View.VISIBLE);
                 if (mLayoutEmpty != null) mLayoutEmpty.setVisibility(View.GONE);
             }
             enableConfirmar();
        } else {
             if (mLayoutFilter != null) mLayoutFilter.setVisibility(View.GONE);
             mRecyclerAjuste.setVisibility(View.GONE);
             if (mLayoutEmpty != null) mLayoutEmpty.setVisibility(View.VISIBLE);
             disableConfirmar();
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        mMenu = menu;
        return super.onPrepareOptionsMenu(menu);
    }
}
