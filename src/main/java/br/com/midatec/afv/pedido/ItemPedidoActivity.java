/*
 * Runs the screen where one product is added to or edited in an order. It binds the layout's
 * inputs, cards and lists, then passes user actions and text changes to an ItemPresenter. The
 * presenter answers through the ItemView callbacks implemented here, which fill values, switch
 * visibility and raise warnings. Saving goes from salvarProduto through field checks and
 * validaRamoAtividade to the presenter's adicionarItem, guarded by the shared isSaving flag. The
 * monthly history list, the multi-instance list and the card order are kept in fields here and
 * refreshed when new data arrives. Most methods read mPresenter, so they depend on bindPresenter
 * having created it.
 */
package br.com.midatec.afv.pedido;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.Group;
import androidx.core.content.ContextCompat;
import androidx.core.widget.ContentLoadingProgressBar;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.midatec.afv.R;
import br.com.midatec.afv.app.GuaApp;
import br.com.midatec.afv.dados.Embalagem;
import br.com.midatec.afv.dados.EstoqueEmpresaFuturo;
import br.com.midatec.afv.dados.HistoricoPedidosItem;
import br.com.midatec.afv.dados.ItemHistoricoMensalProduto;
import br.com.midatec.afv.dados.ItemPedido;
import br.com.midatec.afv.dados.ItemPedidoMultiInstancia;
import br.com.midatec.afv.dados.Pedido;
import br.com.midatec.afv.dados.Produto;
import br.com.midatec.afv.dados.TabelaPrecos;
import br.com.midatec.afv.parametro.Param;
import br.com.midatec.afv.pedido.estoque.futuro.EstoqueFuturoActivity;
import br.com.midatec.afv.pedido.historico.HistoricoGrupoClienteActivity;
import br.com.midatec.afv.pedido.historico.ItemHistoricoGrupo;
import br.com.midatec.afv.pedido.item.settings.ItemCardView;
import br.com.midatec.afv.pedido.item.settings.ItemCardViewPreferences;
import br.com.midatec.afv.pedido.item.settings.ItemPedidoSettingsActivity;
import br.com.midatec.afv.pedido.model.Margem;
import br.com.midatec.afv.pedido.multiplasintancias.DialogAddMultiItemFragment;
import br.com.midatec.afv.pedido.multiplasintancias.ItemPedidoMultiInstanciaAdapter;
import br.com.midatec.afv.pedido.multiplasintancias.MultiOrderItem;
import br.com.midatec.afv.pedido.recommendation.RecommendationsManager;
import br.com.midatec.afv.pedidomultiloja.BaseItemPedidoActivity;
import br.com.midatec.afv.pedidomultiloja.BaseItemPresenter;
import br.com.midatec.afv.persistence.GrupoRep;
import br.com.midatec.afv.persistence.ProdutoRep;
import br.com.midatec.afv.produto.DialogRamoAtividadeExclusivo;
import br.com.midatec.afv.produto.ProdutoEtiquetasAdapter;
import br.com.midatec.afv.produto.historico.HistoricoAdapter;
import br.com.midatec.afv.produto.view.GridInsetDecoration;
import br.com.midatec.guaranilib.view.MaterialSpinner;
import br.com.midatec.util.FormatUtil;
import br.com.midatec.util.GuaDialog;
import br.com.midatec.util.LimitesValidator;
import br.com.midatec.util.StringUtils;
import br.com.midatec.util.Utils;
import br.com.midatec.util.ViewUtil;

import com.google.android.material.textfield.TextInputLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Typed on ItemView so the base class's presenter plumbing talks to this activity. The activity
 * also handles clicks from its own buttons and the confirm or cancel result of the multi-item
 * dialog.
 */
public class ItemPedidoActivity extends BaseItemPedidoActivity<ItemView> implements ItemView, View.OnClickListener,
        DialogAddMultiItemFragment.OnItemsConfirmedListener {
    /**
     * Request code for the card settings screen. onActivityResult re-applies the card layout only
     * when this code comes back with RESULT_OK.
     */
    private static final int REQUEST_PERSONALIZAR_CARDS = 200;
    /**
     * Created in bindPresenter only when it is still null, so a second bind reattaches the same
     * presenter and keeps its item state.
     */
    ItemPresenter mPresenter;
    protected SwitchCompat switchConsumo;

    //viewValorOriginal está na classe base
    private Group viewValorIdeal, viewValorComImpostos, viewValorMix, viewValorComIpi, viewValorMixComImpostos;

    private Group expandHistorico;
    private ImageView iconExpandHistorico;
    private Group expandAssistente;
    private ImageView iconExpandAssistente;
    private HistoricoAdapter mAdapterHistorico;
    /**
     * Last monthly history handed over by setHistoricoProduto. An empty list means nothing is
     * loaded yet, or hideHistorico cleared it, and that is what makes either expand tab call
     * buscaHistoricoTrimestral.
     */
    private List<ItemHistoricoMensalProduto> mItemHistoricoList = new ArrayList<>();

    private CardView mCardUltimaVenda;
    private TextView textViewUltimaVenda;
    private Button buttonHistoricoGrupo;
    private Button buttonAdicionarMultiItens;

    TextInputLayout inputRetornoTrtp;
    private TextInputLayout inputMarkup;
    MaterialSpinner<Double> spinnerRetorno;

    private CardView containerMargem;
    private RecyclerView mRecyclerViewHistorico;
    private RecyclerView recyclerViewEtiquetas;
    protected TextView textValorOriginal;
    private ItemPedidoMultiInstanciaAdapter mItemPedidoMultiInstanciaAdapter;
    private RecyclerView mRecyclerViewItemMultiInstancia;
    private RecommendationsManager recommendationsManager;
    /**
     * Inputs whose cursor is moved to the end of their text whenever they gain focus. Filled in
     * bindElements.
     */
    private TextInputLayout[] INPUTS;
    private View emptyStateView;

    /**
     * Stays true while a save is in progress so extra save taps are dropped. Every failure path
     * resets it at once. After a successful adicionarItem it is reset only 300 ms later.
     */
    boolean isSaving = false;

    /**
     * Request code passed to startForResult when the future-stock screen is opened.
     */
    static final int REQUEST_ESTOQUE_FUTURO = 321;

    /**
     * Shows or hides a collapsible group and turns its arrow 180 degrees while open. The scroll to
     * the bottom is posted so it runs after the layout pass that makes the group visible;
     * scrolling at once would use the height of the content before expansion.
     */
    private void expandView(Group expand, ImageView indicator, boolean expanded) {
        if(expanded) {
            expand.setVisibility(View.VISIBLE);
            indicator.setRotation(180);
            scrollView.post(new Runnable() {
                @Override
                public void run() {
                    scrollView.fullScroll(View.FOCUS_DOWN);
                }
            });
        } else {
            expand.setVisibility(View.GONE);
            indicator.setRotation(0);
        }
    }

    /**
     * Empty body, so nothing happens on this screen when the base class calls this hook.
     */
    @Override
    protected void enableQuantidadeEmMassa() {
    }

    /**
     * Reads the markup from the spinner when it has a selection, otherwise from the parsed text of
     * the free markup field. setRetornoMarkupEnable decides which of the two views the user sees.
     */
    final double getRetornoMarkup() {
        if(spinnerRetorno.getSelectedItem() == null) {
            return FormatUtil.toDouble(getEditText(inputMarkup));
        }
        return spinnerRetorno.getSelectedItem();
    }

    /**
     * The exclusive-branch check is on only when the parameter holds a non-empty value other than
     * "2". Null, "" and "2" all switch it off.
     */
    private boolean isAplicaParamValidaRamoAtividade() {
        return Param.getParam().getValidaRamoAtividade() != null
                && !Param.getParam().getValidaRamoAtividade().isEmpty()
                && !Param.getParam().getValidaRamoAtividade().equals("2");

    }

    /**
     * Asks the repository for the products exclusive to this order's context: company, chosen
     * price table, the client's activity branch, order type, fidelity and ERP order number.
     * Reports whether the current product is in that list; List.contains compares with Produto's
     * equals.
     */
    private boolean isProdutoRamoAtividadesExclusivo() {
        final Pedido mPedido = mPresenter.mPedido;
        final Produto produto = mPresenter.getProduto();

        final ProdutoRep produtoRep = ProdutoRep.getInstance(getContext());
        final List<Produto> produtoList = produtoRep.getRamoAtividadesExclusivo(mPedido.getEmpresa(),
                mSpinnerTabelaPreco.getSelectedItem(),
                mPedido.getCliente().getRamoAtividade(),
                mPedido.getTipoPedido(),
                mPedido.getFidelidade(),
                mPedido.getNumeroPedidoERP(),
                "");

        return produtoList.contains(produto);

    }

    @Override
    protected int layoutInflateMenu() {
        return R.menu.itempedido_menu;
    }

    /**
     * Returns false unconditionally. On this screen the exclusive-branch dialog is opened from
     * validaRamoAtividade instead.
     */
    @Override
    public boolean openDialogRamoAtividadeExclusivo() {
        return false;
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.item_pedido_layout);
    }

    @Override
    protected void bindElements() {
        // Keep this call first. Fields declared in the base class, such as inputQuantidadeMultipla
        // and inputDesconto, are used further down in this method and in the listeners it
        // installs.
        super.bindElements();

        findViewById(R.id.item_pedido_detalhes_layout).setVisibility(View.VISIBLE);

        switchConsumo = findViewById(R.id.switch_consumo);
        viewValorIdeal = findViewById(R.id.group_valor_ideal);
        viewValorComImpostos = findViewById(R.id.group_valor_unitario_icms);
        viewValorMix = findViewById(R.id.group_valor_mix);
        viewValorComIpi = findViewById(R.id.group_valor_unitario_ipi);
        viewValorMixComImpostos = findViewById(R.id.group_valor_mix_icms);
        textValorOriginal = (TextView) findViewById(R.id.edittext_item_valor_unitario_original);
        viewValorOriginal = findViewById(R.id.group_valor_unitario_original);
        // Tapping the original-value label resets the unit value through the
        // edittext_item_valor_unitario_original case in onClick.
        textValorOriginal.setOnClickListener(this);
        View expandTabHistorico = findViewById(R.id.expand_tab_historico);
        iconExpandHistorico = (ImageView) findViewById(R.id.icon_expand_historico);
        expandHistorico = findViewById(R.id.expand_historico);
        View expandTabAssistente = findViewById(R.id.expand_tab_assistente);
        expandAssistente = findViewById(R.id.expand_assistente);
        iconExpandAssistente = (ImageView) findViewById(R.id.icon_expand_assistente);
        inputComissao = (TextInputLayout) findViewById(R.id.input_comissao);
        // Focuses quantity and opens the keyboard as soon as the fields are bound, so quantity can
        // be typed right away.
        requestFocusQuantidade();
        inputRetornoTrtp = (TextInputLayout) findViewById(R.id.input_retorno_trtp);
        inputMarkup = (TextInputLayout) findViewById(R.id.input_markup);
        spinnerRetorno = (MaterialSpinner<Double>) findViewById(R.id.spinner_markup);
        textViewUltimaVenda = (TextView) findViewById(R.id.text_view_item_ultima_venda);
        mCardUltimaVenda = (CardView) findViewById(R.id.card_item_ultima_venda);
        buttonHistoricoGrupo = (Button) findViewById(R.id.button_historico_grupo);
        buttonAdicionarMultiItens = (Button) findViewById(R.id.button_adicionar_multi_item);
        emptyStateView = findViewById(R.id.nenhum_item);
        // Each of these inputs gets the focus listener below. It puts the cursor at the end of the
        // existing text, so typing appends to the value instead of landing wherever the field was
        // touched.
        INPUTS = new TextInputLayout[]{inputQuantidadeMultipla, inputComissao, inputRetornoTrtp, inputMarkup};

        for (TextInputLayout input : INPUTS) {
            input.getEditText().setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    EditText editText = (EditText) v;
                    int length = editText.getText().length();
                    if (hasFocus) {
                        editText.setSelection(length);
                    }
                }
            });
        }

        recyclerViewEtiquetas = findViewById(R.id.recyclerView_item_etiquetas);

        mRecyclerViewHistorico = (RecyclerView) findViewById(R.id.recyclerView_historico);
        mRecyclerViewHistorico.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));

        // Created and initialised here so that onErrorSemEstoque can later ask whether
        // recommendations are available.
        recommendationsManager = new RecommendationsManager(this);
        recommendationsManager.initialize();

        mRecyclerViewItemMultiInstancia = findViewById(R.id.recycler_view_multi_instancia);
        mRecyclerViewItemMultiInstancia.setLayoutManager(new LinearLayoutManager(this));

        // The observation-click callback has an empty body, so tapping an observation in the
        // multi-instance list has no effect.
        mItemPedidoMultiInstanciaAdapter = new ItemPedidoMultiInstanciaAdapter(new ItemPedidoMultiInstanciaAdapter.OnItemActionListener() {
            @Override
            public void onViewObservationClick(ItemPedidoMultiInstancia item, int position) {
            }
        });
        mRecyclerViewItemMultiInstancia.setAdapter(mItemPedidoMultiInstanciaAdapter);

        // Toggles the monthly history section. On expand it requests history only when the cached
        // list is empty and shows the no-history view when there is no adapter or it has no rows.
        // On collapse it hides that view and takes focus off the search field.
        expandTabHistorico.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean expanding = expandHistorico.getVisibility() != View.VISIBLE;
                expandView(expandHistorico, iconExpandHistorico, expanding);
                if(expanding) {
                    if(mItemHistoricoList.isEmpty()){
                        mPresenter.buscaHistoricoTrimestral();
                    }

                    // Uses the adapter count at the moment of the tap. If buscaHistoricoTrimestral
                    // fills the list afterwards, this view is not updated here until the tab is
                    // toggled again.
                    int visibilidade = mAdapterHistorico == null || mAdapterHistorico.getItemCount() == 0 ? View.VISIBLE : View.GONE;

                    findViewById(R.id.historico_vazio).setVisibility(visibilidade);

                } else {
                    findViewById(R.id.historico_vazio).setVisibility(View.GONE);

                    mSearchView.clearFocus();
                }
            }
        });

        // The assistant section uses the same history list, so opening it also requests history
        // when nothing is loaded yet.
        expandTabAssistente.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    boolean expanding = expandAssistente.getVisibility() != View.VISIBLE;
                    expandView(expandAssistente, iconExpandAssistente, expanding);
                    if(expanding && mItemHistoricoList.isEmpty()) {
                        mPresenter.buscaHistoricoTrimestral();
                    }


            }
        });

        // The packaging container is always hidden on this screen.
        findViewById(R.id.group_embalagem_container).setVisibility(View.GONE);

        buttonHistoricoGrupo.setOnClickListener(this);
        buttonAdicionarMultiItens.setOnClickListener(this);
        findViewById(R.id.button_card_item_ultima_venda).setOnClickListener(this);

        textViewProximasEntradas = (TextView) findViewById(R.id.prox_entradas);

        // Runs after every view above has been bound, because it moves and hides children of
        // item_container.
        personalizarCards();

    }

    @Override
    protected void bindPresenter() {
        if(mPresenter == null){
            mPresenter = new ItemPresenter();
        }

        mPresenter.attachView(this);
    }

    @Override
    public BaseItemPresenter<ItemView> getPresenter() {
        return mPresenter;
    }

    /**
     * Reads the decimal places from the order's company, so it needs the presenter's order to be
     * set.
     */
    @Override
    protected int getCasasDecimais() {
        return mPresenter.getPedido().getEmpresa().getEmpresaDecimais();
    }

    @Override
    public GuaApp getContextApplication() {
        return (GuaApp) getApplication();
    }

    @Override
    public void onSucess() {
        hideLoad();
    }

    @Override
    public void onError() {
        hideLoad();
    }

    @Override
    public void enableQuantity(boolean enabled) {
        inputQuantidade.setEnabled(enabled);
    }

    private boolean validSivisaPassword = false;
    @Override
    public void showDialogSenha(final String erro) {
        final String codCliente = mPresenter.getProduto().getCodigo();
        final String pedidoERP = mPresenter.mPedido.getNumeroPedidoERP();
        // Dots in the discount text become commas before the text goes into the message and the
        // validator. A missing EditText gives null here.
        final String codProduto = inputDesconto.getEditText() != null ? inputDesconto.getEditText().getText().toString().replace(".", ",") : null;

        if(StringUtils.isNullOrEmpty(pedidoERP) || StringUtils.isNullOrEmpty(codCliente) || StringUtils.isNullOrEmpty(codProduto)){
            showToast(R.string.valor_invalido);
            onErrorLimite(erro);
            return;
        }

        // On a correct password, the presenter is told to allow saving over the limit, and the
        // save restarts from the beginning through salvarProduto. Cancel opens the limits view.
        // The error callback has an empty body.
        GuaDialog.mostraMensagemSenha(getContext(), getString(R.string.mensagem_senha),
                getString(R.string.mensagem_senha_supervisor, pedidoERP, codCliente, codProduto)
                , new LimitesValidator(codCliente, pedidoERP, codProduto), new GuaDialog.OnPassListener() {
                    @Override
                    public void onSucess() {
                        mPresenter.permiteSalvarComLimiteUltrapassado();
                        salvarProduto();
                    }

                    @Override
                    public void onCancel() {
                        onErrorLimite(erro);
                    }

                    @Override
                    public void onError() {

                    }
                });

    }

    /**
     * Applies the saved card order: each card's view is removed and re-added at its index i, so
     * the first cartoes.size() children end up in preference order. Example: prefs [B, A] with
     * children [A, B, C]; i=0 moves B to 0 giving [B, A, C]; i=1 moves A to 1, leaving [B, A, C].
     */
    private void personalizarCards() {
        final LinearLayout container = (LinearLayout) findViewById(R.id.item_container);
        final List<ItemCardView> cartoes = ItemCardViewPreferences.get(this, new Integer[1]);

        runOnUiThread(() -> {

            for (int i = 0; i < cartoes.size(); i++) {
                ItemCardView card = cartoes.get(i);
                View child = container.findViewById(card.getId());
                container.removeView(child);
                container.addView(child, i);
                boolean isVisible = card.isVisible();
                // The assistant card stays hidden unless multi-instance items are enabled by
                // parameter, whatever the user's preference says.
                if (card.getId() == R.id.item_assistente_venda && !Param.getParam().isItemMultiInstancias()) {
                    isVisible = false;
                }
                child.setVisibility(isVisible ? View.VISIBLE : View.GONE);
            }
        });
    }

    /**
     * The boolean becomes setQuery's second argument, which on a SearchView submits the query. A
     * scanned barcode is submitted at once, while other codes only fill the search text.
     */
    @Override
    public void onScanResult(String codigoProduto, boolean isCodigoBarras) {
        mSearchView.setQuery(codigoProduto, isCodigoBarras);
    }

    @Override
    public void requestFocusQuantidade() {
        layoutInputQuantidade.requestFocus();
        showKeyboard(inputQuantidade);
    }

    /**
     * Focuses the recommendations container and smoothly scrolls the container view to its top
     * edge. Nothing happens when either view is missing from the layout.
     */
    private void scrollToRecommendations() {
        View recommendationsView = findViewById(R.id.recommendations_container);
        if (recommendationsView != null) {
            recommendationsView.requestFocus();
            NestedScrollView scrollView = findViewById(R.id.container);
            if (scrollView != null) {
                scrollView.smoothScrollTo(0, recommendationsView.getTop());
            }
        }
    }

    /**
     * Abre a tela de personalização dos cards da tela de item de pedido
     */
    private void startPersonalizarCards() {
        startActivityForResult(new Intent(this, ItemPedidoSettingsActivity.class), REQUEST_PERSONALIZAR_CARDS);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The card layout is re-applied only when the settings screen returns OK. Any other result
        // keeps the current order.
        if(REQUEST_PERSONALIZAR_CARDS == requestCode && resultCode == RESULT_OK) {
            personalizarCards();
        }
    }

    /**
     * Each menu entry is forwarded to the presenter. Only the future-stock entry can return early,
     * when showEstoqueFuturo returns true. All other cases fall through to the base class's
     * handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_item_desconto_progressivo:
                mPresenter.showDescontoProgressivo();
                break;
            case R.id.menu_item_estoque_futuro:
                if (mPresenter.showEstoqueFuturo(0, false)) {
                    return true;
                }
                break;
            case R.id.menu_item_genius:
                mPresenter.showGenius();
                break;
            case R.id.menu_item_historico_pedido:
                mPresenter.showHistoricoPedido();
                break;
            case R.id.menu_item_limites:
                mPresenter.showLimites();
                break;
            case R.id.menu_item_personalizar_cards:
                startPersonalizarCards();
                break;
            case R.id.menu_item_precos:
                // Passes the packaging, the price table and the unit value selected right now, so
                // the price view matches the current inputs.
                mPresenter.showPrecos(mSpinnerEmbalagem.getSelectedItem(),
                        mSpinnerTabelaPreco.getSelectedItem(), getValorUnitario());
                break;
            case R.id.menu_item_ler_codigo:
                mPresenter.startCodeScan();
                break;
            case R.id.menu_item_segregacao:
                mPresenter.showSegregacao(FormatUtil.toDouble(inputQuantidade.getText().toString(), 0),
                        mSpinnerEmbalagem.getSelectedItem());
                break;
            case R.id.menu_item_posicao_item:
                mPresenter.showPosicaoItemDialog();
                break;
            case R.id.menu_item_verba:
                mPresenter.showVerba();
                break;
            case R.id.menu_item_verba_bonificada:
                mPresenter.showVerbaBonificada();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The future-stock title is set again every time the menu is prepared.
        menu.findItem(R.id.menu_item_estoque_futuro).setTitle(R.string.menu_estoque_futuro);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void showLoadHistorico() {
        ContentLoadingProgressBar progressBar = findViewById(R.id.progress_bar_historico);
        progressBar.show();
    }

    @Override
    public void hideLoadHistorico() {
        ContentLoadingProgressBar progressBar = findViewById(R.id.progress_bar_historico);
        progressBar.hide();
    }

    @Override
    public void startHistoricoGrupo(String dataInicial, String dataFinal, String codigoCliente, String nomeFantasia, int tipoHistorico) {
        HistoricoGrupoClienteActivity.start(ItemPedidoActivity.this, dataInicial, dataFinal, codigoCliente, nomeFantasia, tipoHistorico);
    }

    @Override
    public void setUltimaVenda(HistoricoPedidosItem historicoPedidosItem, String message) {
        // The null check lets the presenter call this before the view is bound. The item is kept
        // as the view's tag, and the last-sale button later hands it to applyUltimaVenda.
        if (textViewUltimaVenda != null) {
            textViewUltimaVenda.setText(message);
            textViewUltimaVenda.setTag(historicoPedidosItem);
        }
    }

    @Override
    public void hideHistorico() {
        // Clearing the cached list makes the next expand of either tab fetch history again.
        mItemHistoricoList.clear();
        expandView(expandHistorico, iconExpandHistorico, false);
    }

    @Override
    public void setRetornoMarkup(Double retorno) {
        spinnerRetorno.setSelection(retorno);
    }

    /**
     * Exactly one markup input is shown: true shows the free-text field and hides the spinner,
     * false does the reverse.
     */
    @Override
    public void setRetornoMarkupEnable(boolean enable) {
        findViewById(R.id.input_markup).setVisibility(enable ? View.VISIBLE : View.GONE);
        findViewById(R.id.spinner_markup).setVisibility(!enable ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setRetornoMarkupList(List<Double> list) {
        spinnerRetorno.updateAdapter(list);
    }

    /**
     * An empty or null list shows the no-data container. Otherwise the layout manager and adapter
     * are rebuilt on each call with the new list.
     */
    @Override
    public void showHistoricoGrupo(List<ItemHistoricoGrupo> list) {
        findViewById(R.id.card_historico).setVisibility(View.VISIBLE);

        if(list == null || list.isEmpty()){
            findViewById(R.id.rv_historico_grupo).setVisibility(View.GONE);
            findViewById(R.id.container_sem_dados_historico).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.rv_historico_grupo).setVisibility(View.VISIBLE);
            findViewById(R.id.container_sem_dados_historico).setVisibility(View.GONE);
            RecyclerView rvHistorico = (RecyclerView) findViewById(R.id.rv_historico_grupo);
            rvHistorico.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
            HistoricoGrupoSimplesAdapter adapterHistorico = new HistoricoGrupoSimplesAdapter(this, list);
            rvHistorico.setAdapter(adapterHistorico);
        }
    }

    @Override
    public void hideHistoricoGrupo() {
        findViewById(R.id.card_historico).setVisibility(View.GONE);
    }

    @Override
    public void hideButtonHistoricoGrupo() {
        buttonHistoricoGrupo.setVisibility(View.GONE);
    }

    @Override
    public void setComissaoVisibility(boolean isVisible) {
        findViewById(R.id.input_comissao).setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    /**
     * The same visibility is applied to all three views, so true shows both markup inputs,
     * whatever setRetornoMarkupEnable chose before.
     */
    @Override
    public void setRetornoVisibility(boolean isVisible) {
        findViewById(R.id.input_markup).setVisibility(isVisible ? View.VISIBLE : View.GONE);
        findViewById(R.id.input_retorno_trtp).setVisibility(isVisible ? View.VISIBLE : View.GONE);
        findViewById(R.id.spinner_markup).setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setProdutoConsumo(boolean isConsumo) {
        switchConsumo.setChecked(isConsumo);
    }

    @Override
    public void setProdutoConsumoVisibility(boolean isVisible) {
        switchConsumo.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    /**
     * Empty body, so margin calls from the presenter have no effect on this screen.
     */
    @Override
    public void setPercentualMargemVisibility(boolean isVisible){
    }

    @Override
    public void setMargemVisibility(boolean isVisible){
    }

    @Override
    public void setValorIpi(String value) {
        setText(R.id.textview_item_valor_ipi_unitario, value);
    }

    @Override
    public void setValorTotalImpostos(String value){
        setText(R.id.textview_item_valor_total_impostos, value);
    }

    @Override
    public void setValorSt(String value) {
        setText(R.id.textview_item_st_unitario, value);
    }

    @Override
    public void setValorFcp(String value) {
        setText(R.id.textview_item_valor_fcp, value);
    }

    /**
     * ViewUtil fills the whole container, not a single text view, with the value.
     */
    @Override
    public void setQuantideSugerida(String value) {
        ViewUtil.setValue(value, findViewById(R.id.container_sugestao_de_quantidade));
    }

    @Override
    public void setQuantidadeProximasEntradas(String quantidadesProximasEntradas) {
        textViewProximasEntradas.setText(quantidadesProximasEntradas);
    }

    @Override
    public void setSaldoEstoque(String value) {
        textViewSaldoEstoque.setText(value);
    }

    @Override
    public void setValorGondola(String value) {
        ViewUtil.setValue(value, findViewById(R.id.container_valor_medio_gondola_volta));
    }

    @Override
    public void setQuantidadeEstoqueColetado(String value) {
        ViewUtil.setValue(value, findViewById(R.id.container_estoque_coletado));
    }

    @Override
    public double provideRetornoMarkup() {
        return getRetornoMarkup();
    }

    @Override
    public boolean provideIsConsumo() {
        return switchConsumo.isChecked();
    }

    @Override
    public double provideComissao() {
        // Returns 0 when the layout has no EditText; otherwise returns the parsed text of the
        // commission field.
        if (inputComissao.getEditText() == null) {
            return 0;
        }

        return FormatUtil.toDouble(getEditText(inputComissao));
    }

    @Override
    public double provideRetornoTrtp() {
        if (inputComissao.getEditText() == null) {
            return 0;
        }

        return FormatUtil.toDouble(getEditText(inputRetornoTrtp));
    }

    @Override
    public void setPercentualComissao(String comissao) {
        ((TextInputLayout) findViewById(R.id.input_comissao)).getEditText().setText(comissao);
    }

    @Override
    public void setRetornoTrtp(String retornoTrtp) {
        inputRetornoTrtp.getEditText().setText(retornoTrtp);
    }

    /**
     * The product detail setters from here to setRetornoTotal have empty bodies, so the detail
     * values the presenter sends are not shown on this screen.
     */
    @Override
    public void setCodigoProduto(String codigoProduto) {
    }

    @Override
    public void setDescricao(String descricao) {
    }

    @Override
    public void setCodigoMarca(String codigoMarca) {
    }

    @Override
    public void setSegmento(String segmento) {
    }

    @Override
    public void setLinha(String linha) {
    }

    @Override
    public void setGrupo(String grupo) {
    }

    @Override
    public void setSubgrupo(String subgrupo) {
    }

    @Override
    public void setTempoValidade(String tempoValidade) {
    }

    @Override
    public void setCla(String cla) {
    }

    @Override
    public void setDun14(String dun14) {
    }

    @Override
    public void setPesoBruto(String pesoBruto) {
    }

    @Override
    public void setVolume(String volume) {
    }

    @Override
    public void setReferencia(String referencia) {
    }

    @Override
    public void setQtdeEmbalagem(String qtdeEmbalagem) {
    }

    @Override
    public void setIpi(String ipi) {
    }

    @Override
    public void setNcm(String ncm) {
    }

    @Override
    public void setEan13(String ean) {
    }

    @Override
    public void setCaminhoImagem(String caminhoImagem) {
    }

    @Override
    public void setComissao(String comissao) {
    }

    @Override
    public void setValorComissao(String valorComissao) {
    }

    @Override
    public void setRetorno(String retorno) {
    }

    @Override
    public void setRetornoTotal(String retornoTotal) {
    }

    @Override
    public void setMarkup(String valor) {
        ViewUtil.setValue(valor, findViewById(R.id.container_item_markup));
    }

    @Override
    public void setValorMargem(String valorAtual) {
    }

    @Override
    public void setValorMargemIdeal(String valorIdeal) {
    }

    @Override
    public void setPercentualMargem(String percentual) {
    }

    /**
     * The three monthly history setters have empty bodies. The history reaches this screen through
     * setHistoricoProduto instead.
     */
    @Override
    public void setHistoricoMes1(String quantidade, String valor, String valorItemMedio, String totalVendido) {
    }

    @Override
    public void setHistoricoMes2(String quantidade, String valor, String valorItemMedio, String totalVendido) {
    }

    @Override
    public void setHistoricoMes3(String quantidade, String valor, String valorItemMedio, String totalVendido) {
    }

    @Override
    public void showLoadSugestaoProduto() {
    }

    /**
     * Saves in stages. It shows the loader, waits 300 ms on the calling thread's looper, checks
     * the isSaving guard and that the item is loaded, and reads every input. It then validates the
     * required fields, packaging and price table, and runs validaRamoAtividade, whose listener
     * calls adicionarItem. synchronized covers only scheduling; the checks run later in the posted
     * runnable.
     */
    @Override
    protected synchronized void salvarProduto() {
        showLoad();

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // When a save is already in progress, this run only hides the loader.
                if (isSaving) {
                    hideLoad();
                    return;
                }

                // Validar se o item está carregado
                if (!getPresenter().isItemLoaded()) {
                    showToast(R.string.item_not_loaded);
                    hideLoad();
                    return;
                }

                try {
                    isSaving = true;

                    // Every input is read once here, before any dialog. The saved values are the
                    // ones present when this ran, even if the user edits fields while the branch
                    // dialog is open.
                    final double quantidade = FormatUtil.toDouble(inputQuantidade.getText().toString());
                    final double valorUnitario = getValorUnitario();
                    final Embalagem embalagem = mSpinnerEmbalagem.getSelectedItem();
                    final TabelaPrecos precos = mSpinnerTabelaPreco != null ?
                        mSpinnerTabelaPreco.getSelectedItem() : null;
                    final double comissao = FormatUtil.toDouble(getEditText(inputComissao));
                    final double retornoTrpt = FormatUtil.toDouble(getEditText(inputRetornoTrtp));
                    final double retornoMarkup = getRetornoMarkup();
                    final boolean isConsumo = switchConsumo.isChecked();

                    // The product's segregations are copied into a new list, so changes the
                    // product makes to its own list later do not change what is passed to
                    // adicionarItem.
                    final List segregacoes = mPresenter.getProduto() != null ? new ArrayList<>(mPresenter.getProduto().getSegregacoes()) : new ArrayList<>();
                    final List<View> requiredFields = new ArrayList<>();
                    requiredFields.add(inputQuantidade);
                    requiredFields.add(inputValorUnitario);
                    requiredFields.add(mSpinnerEmbalagem);
                    // The price table spinner is required only for order types that use price
                    // tables.
                    if (mPresenter.getPedido().getTipoPedido().utilizaTabelaPreco()) {
                        requiredFields.add(mSpinnerTabelaPreco);
                    }

                    // The markup spinner is required only while it is visible and the TRTP return
                    // is non-zero. With the spinner visible and a return of 0, it stays optional.
                    if (findViewById(R.id.spinner_markup).getVisibility() == View.VISIBLE) {
                        if(retornoTrpt != 0) {
                            requiredFields.add(spinnerRetorno);
                        }
                    }

                    // When a required field is missing, the flag is reset and the method returns.
                    // The finally block below still hides the loader.
                    if (!Utils.validaCamposObrigatorios(ItemPedidoActivity.this, requiredFields.toArray(new View[]{}))) {
                        isSaving = false;
                        return;
                    }

                    if(embalagem == null) {
                        showError(R.string.toast_title, R.string.erro_embalagem_invalida);
                        isSaving = false;
                        hideLoad();
                        return;
                    }

                    // As with the required-field list, a missing table is an error only for order
                    // types that use price tables.
                    if (precos == null && mPresenter.getPedido().getTipoPedido().utilizaTabelaPreco()) {
                        showError(R.string.toast_title, R.string.erro_tabela);
                        isSaving = false;
                        hideLoad();
                        return;
                    }

                    // Runs either directly from validaRamoAtividade or later from the
                    // exclusive-branch dialog's button. Time may pass while the dialog is open,
                    // which is why the item is checked again. A false answer ends the save without
                    // adding anything.
                    DialogRamoAtividadeExclusivo.OnPositiveButtonListener listener = isOki -> {
                        if (!isOki) {
                            isSaving = false;
                            hideLoad();
                            return;
                        }

                        // Verificar novamente antes de adicionar
                        if (!getPresenter().isItemLoaded()) {
                            showToast(R.string.item_not_loaded);
                            isSaving = false;
                            hideLoad();
                            return;
                        }

                        try {
                            mPresenter.adicionarItem(quantidade, valorUnitario, embalagem, precos, comissao, retornoTrpt, retornoMarkup, isConsumo, segregacoes);

                            // Resetar flag após um pequeno delay
                            new Handler().postDelayed(() -> isSaving = false, 300);
                        } catch (Exception e) {
                            // The listener can run after the outer try has already finished, when
                            // the dialog answers, so its own catch is what resets the flag and
                            // reports the error.
                            isSaving = false;
                            Log.e("ItemPedidoActivity", "Error adding item", e);
                            showError(R.string.toast_title, getString(R.string.erro_adicionar_item));
                        }
                    };
                    // When no dialog is needed, the listener runs inside this call, so
                    // adicionarItem finishes before the finally block hides the loader.
                    validaRamoAtividade(listener);

                } catch (Exception e) {
                    isSaving = false;
                    Log.e("ItemPedidoActivity", "Error saving product", e);
                    showError(R.string.toast_title, getString(R.string.erro_adicionar_item));
                } finally {
                    // Also runs right after the branch dialog is shown, so the loader is not left
                    // over the dialog while the user decides.
                    hideLoad();
                }
            }
        }, 300);
    }

    /**
     * Shows the exclusive-branch dialog only when three things hold: the parameter check is on,
     * the product is not in the repository's exclusive list for this order, and the product has a
     * non-empty exclusivity field. In every other case it approves at once by calling the listener
     * with true.
     */
    final void validaRamoAtividade(DialogRamoAtividadeExclusivo.OnPositiveButtonListener listener) {
        if(isAplicaParamValidaRamoAtividade()) {
            if (!isProdutoRamoAtividadesExclusivo()) {
                final Pedido mPedido = mPresenter.mPedido;
                final Produto produto = mPresenter.getProduto();

                if (produto.getRamosAtividadeExclusivo() != null && !produto.getRamosAtividadeExclusivo().isEmpty()) {
                    List<String> listaRamoAtividadeExclusivo = new ArrayList<>();
                    listaRamoAtividadeExclusivo.add(mPedido.getCliente().getRamoAtividade().getDescricao());

                    List<String> listaNomeFantasia = new ArrayList<>();
                    listaNomeFantasia.add(mPedido.getCliente().getNomeFantasia());

                    GrupoRep grupoRep = GrupoRep.getInstance(getContext());
                    List<String> descricaoRamoExclusivo = new ArrayList<>();
                    // The exclusivity field is split on ";" and each code is turned into a
                    // description through GrupoRep, keeping their order. "A;B" yields two
                    // descriptions.
                    for (String aRamoProduto : produto.getRamosAtividadeExclusivo().split(";")) {
                        String ramoAtividadeExclusivo = grupoRep.getRamoExclusivo(aRamoProduto);
                        descricaoRamoExclusivo.add(ramoAtividadeExclusivo);
                    }

                    // newInstance takes ArrayLists. The three lists built above are ArrayList
                    // instances, so these casts hold.
                    DialogRamoAtividadeExclusivo dialog = DialogRamoAtividadeExclusivo.newInstance((ArrayList<String>) descricaoRamoExclusivo, (ArrayList<String>) listaRamoAtividadeExclusivo, (ArrayList<String>) listaNomeFantasia);
                    dialog.setPositiveButtonListener(listener);
                    dialog.showDialog(getSupportFragmentManager());
                    return;
                }
            }
        }

        listener.onPositiveButtonClick(true);
    }

    @Override
    protected void onTextChangedDesconto(String valor) {
        mPresenter.setDesconto(getDesconto(), FormatUtil.toDouble(inputQuantidade.getText().toString(), 1));

        if(!Param.getParam().isOcultaValorOriginal()) {

            if (!StringUtils.isNullOrEmpty(valor)) {

                // Text that is only a sign or a single separator is a number still being typed and
                // cannot be parsed. The label is shown if there is a non-zero original value.
                if (valor.contains("-") || valor.contains("+") || (valor.length() == 1 && (valor.contains(".") || valor.contains(",")))) {

                    if (mPresenter.getItemValorOriginal() != 0) {
                        valorOriginalTextView.setText(String.format("Valor Original: %s", mPresenter.getItemValorOriginal()));
                        valorOriginalTextView.setVisibility(View.VISIBLE);
                    } else {
                        valorOriginalTextView.setVisibility(View.GONE);
                    }

                } else {

                    // Only reached for text that is not a sign or a lone separator. Commas become
                    // dots before parsing, so "5,5" parses to 5.5.
                    double doubleValor = Double.parseDouble(valor.replace(",", "."));

                    // A zero discount hides the label. A non-zero discount shows it only when the
                    // original value is non-zero; otherwise the label keeps its current state.
                    if (doubleValor == 0) {
                        valorOriginalTextView.setVisibility(View.GONE);
                    } else if (mPresenter.getItemValorOriginal() != 0) {
                        valorOriginalTextView.setText(String.format("Valor Original: %s", mPresenter.getItemValorOriginal()));
                        valorOriginalTextView.setVisibility(View.VISIBLE);
                    }

                }

            } else {
                valorOriginalTextView.setVisibility(View.GONE);
            }

        }
    }

    @Override
    protected void onTextChangedQuantidade(Embalagem embalagem, double quantidadeNova, double quantidadeAnterior) {
        // Shows the label when the unit value differs from the original. Equal values leave the
        // label as it was. The presenter always gets the quantity change, whether the label is
        // shown or hidden.
        double valorOriginal = mPresenter.getItemValorOriginal();
        if(!Param.getParam().isOcultaValorOriginal()) {
            if (valorOriginal != getValorUnitario()) {
                valorOriginalTextView.setText(String.format("Valor Original: %s", valorOriginal));
                valorOriginalTextView.setVisibility(View.VISIBLE);

            }
        }else {
            valorOriginalTextView.setVisibility(View.GONE);
        }
        mPresenter.setQuantidade(embalagem, quantidadeNova, quantidadeAnterior);
    }

    @Override
    protected void onTextChangedValorUnitario(String valor) {
        if(!Param.getParam().isOcultaValorOriginal() && !StringUtils.isNullOrEmpty(valor) && !valor.contains("-")) {
            double valorOriginal = mPresenter.getItemValorOriginal();
            // Commas become dots, and a lone "." becomes "0." so it parses. "," turns into "." and
            // then "0.", which parses to 0.0.
            String temp = valor.replace(",", ".");
            if (temp.equals(".")) {
                temp = "0" + temp;
            }
            // Text that converts to exactly "0.0", for example a typed "0,0", is rewritten in the
            // field as "0.".
            if(temp.equals("0.0")){
                editTextValorUnitario.setText("0.");
            }
            double tempDouble = Double.parseDouble(temp);

            // Original 10.0 with a typed "10,00" parses to 10.0 and hides the label. Typing "9,5"
            // shows it with the original value.
            if (valorOriginal != tempDouble) {
                valorOriginalTextView.setText(String.format("Valor Original: %s", valorOriginal));
                valorOriginalTextView.setVisibility(View.VISIBLE);
            }else {
                valorOriginalTextView.setVisibility(View.GONE);
            }
        }
        // The presenter gets the new unit value even when the label logic above was skipped for
        // empty, negative or hidden-original input.
        mPresenter.setValorUnitario(mSpinnerEmbalagem.getSelectedItem(), FormatUtil.toDouble(inputQuantidade.getText().toString(), 1), getValorUnitario());
    }

    @Override
    public void highlightsColorLineGroups(){
        // Only visible groups advance the counter, so hidden rows do not break the alternation.
        // With original and ICMS visible and IPI hidden, original gets gray A and ICMS gets gray
        // D.
        int contadorColuna = 0;
        List<Group> grupos = Arrays.asList(viewValorOriginal, viewValorComIpi, viewValorComImpostos, viewValorIdeal, viewValorMix, viewValorMixComImpostos);

        for(Group grupo: grupos){
            if(grupo.getVisibility() == View.VISIBLE){
                int[] views = grupo.getReferencedIds();

                for (int viewId : views) {
                    findViewById(viewId).setBackgroundColor(ContextCompat.getColor(this, contadorColuna % 2 == 0 ? R.color.color_gray_A : R.color.color_gray_D));
                }

                contadorColuna++;
            }
        }
    }

    @Override
    public void setHistoricoProduto(List<ItemHistoricoMensalProduto> itens) {
        // The reference replaces the cached list that the expand tabs check for emptiness. The
        // adapter is created once with its click listener; later calls only swap its list.
        mItemHistoricoList = itens;

        if(mAdapterHistorico == null) {
            mAdapterHistorico = new HistoricoAdapter(this, itens, new HistoricoAdapter.OnHistoricoListener() {
                @Override
                public void onClick(ItemHistoricoMensalProduto item) {
                    // Tapping a month copies its sold quantity and value into the inputs, but only
                    // when the presenter allows price changes. With a packaging, the quantity is
                    // converted to packages and the value to a package price. 24 sold with a
                    // package of 12 at 2.50 gives quantity 2 and value 2.50 × 12 = 30.
                    if (mPresenter.permiteAlterarPreco()) {
                        Double quantidade = item.getQuantidadeVendida();
                        String quantidadeString = String.valueOf(quantidade);
                        String valor = mPresenter.toDecimal(item.getValorVendido());
                        Embalagem embalagem = provideEmbalagem();
                        if (embalagem != null) {
                            quantidade /= embalagem.getQuantidade();
                            // On a non-decimal packaging, less than one package is raised to 1 and
                            // a toast says the purchase is below the minimum. 6 sold in packages
                            // of 12 gives 0.5, which becomes 1.
                            if (quantidade < 1 && !embalagem.isDecimal()) {
                                quantidade = 1D;
                                GuaDialog.showToast(ItemPedidoActivity.this, R.string.compra_menor_minimo);
                            }
                            // Decimal packagings keep four decimal places in the quantity text,
                            // and all others keep none.
                            quantidadeString = FormatUtil.toDecimal(quantidade, embalagem.isDecimal() ? 4 : 0);
                            valor = mPresenter.toDecimal(item.getValorVendido() * embalagem.getQuantidade());
                        }

                        inputQuantidade.setText(quantidadeString);
                        if (inputValorUnitario.getEditText() != null) {
                            inputValorUnitario.getEditText().setText(valor);
                        }
                        // Focus is cleared and the view scrolls back to the top so the filled
                        // inputs are visible.
                        clearFocus();
                        scrollView.smoothScrollTo(0,0,100);
                    }
                }
            });
            mRecyclerViewHistorico.setAdapter(mAdapterHistorico);
        } else {
            mAdapterHistorico.setList(itens);
        }
    }

    @Override
    public void setRecyclerViewEtiquetas(Produto produto) {
        // Nothing changes when the product has no tags. Otherwise the tags are shown in one
        // horizontal row of chips.
        if (recyclerViewEtiquetas != null && produto.getTags() != null && produto.getTags().size() > 0) {
            ArrayList<String> etiquetas = new ArrayList<>();
            etiquetas.addAll(produto.getTags());
            ProdutoEtiquetasAdapter adapterEtiquetas = new ProdutoEtiquetasAdapter(etiquetas);
            recyclerViewEtiquetas.setLayoutManager(new GridLayoutManager(this, 1, GridLayoutManager.HORIZONTAL, false));
            recyclerViewEtiquetas.addItemDecoration(new GridInsetDecoration(this, 1, 0, 0));
            recyclerViewEtiquetas.setAdapter(adapterEtiquetas);
        }
    }

    @Override
    protected void restoreSaveInstance(Bundle savedInstanceState) {
        // Rebuilds the order component from a saved draft when the app no longer holds one, then
        // restores the item being edited. A failed rebuild is only printed, so the screen can
        // continue, as the existing note says.
        if (savedInstanceState != null) {
            GuaApp guaApp = GuaApp.getInstance();
            if (guaApp.getPedidoComponent() == null) {
                try {
                    // "extra_pedido" holds the client code written by onSaveInstanceState, and
                    // that code is what getRascunho receives to load the draft.
                    Pedido pedido = Rascunho.getRascunho(savedInstanceState.getString("extra_pedido", ""));
                    guaApp.createPedidoComponent(pedido);
                } catch (Exception e) {
                    e.printStackTrace();
                    //Ainda deve ser possível continuar nesta Activity
                }
            }

            if (savedInstanceState.get("save_item") != null) {
                // Needs mPresenter to exist already, because the saved item is handed straight to
                // restoreItem.
                mPresenter.restoreItem((ItemPedido) savedInstanceState.getParcelable("save_item"));
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Stores the client code and the current item under the same keys that restoreSaveInstance
        // reads back.
        outState.putString("extra_pedido", mPresenter.mPedido.getCliente().getCodigoCliente());
        outState.putParcelable("save_item", mPresenter.getItem());
        super.onSaveInstanceState(outState);
    }

    @Override
    public void setValorComImposto(String value) {
        setText(R.id.textview_item_valor_com_icms, value);
    }

    @Override
    public void setValorTotalComImposto(String value) {
        setText(R.id.textview_item_total_com_icms, value);
    }

    @Override
    public void setValorTotal(String value) {
        setText(R.id.textview_item_valor_total, value);
    }

    @Override
    public void setValorMix(String value) {
        setText(R.id.textview_item_valor_mix, value);
    }

    @Override
    public void setValorMixComImpostos(String value) {
        setText(R.id.textview_item_valor_mix_icms, value);
    }

    @Override
    public void setValorComIpi(String value) {
        setText(R.id.textview_valor_unitario_com_ipi, value);
    }

    @Override
    public void setValorOriginal(String value) {
        textValorOriginal.setText(value);
    }

    @Override
    public void setInputDesconto(String desconto) {
    }

    @Override
    public void setInputUnitario(String unitario) {
    }

    @Override
    protected void setEditorActionListener(TextView.OnEditorActionListener editorActionListener) {
        // Gives the Done action to the last input in use: TRTP when it is visible, otherwise
        // discount when it is enabled, otherwise quantity. In the first case, discount gets Next
        // and forwards focus to the markup input.
        if(inputRetornoTrtp.getEditText() != null && inputRetornoTrtp.getVisibility() == View.VISIBLE) {
            inputRetornoTrtp.getEditText().setImeOptions(EditorInfo.IME_ACTION_DONE);
            inputRetornoTrtp.getEditText().setOnEditorActionListener(editorActionListener);
            if(inputDesconto.getEditText() != null) {
                inputDesconto.getEditText().setImeOptions(EditorInfo.IME_ACTION_NEXT);
                inputDesconto.getEditText().setNextFocusForwardId(R.id.input_markup);
            }
        } else if(inputDesconto.getEditText() != null && inputDesconto.isEnabled()) {
            inputDesconto.getEditText().setImeOptions(EditorInfo.IME_ACTION_DONE);
            inputDesconto.getEditText().setOnEditorActionListener(editorActionListener);
        } else if(inputQuantidade != null) {
            inputQuantidade.setImeOptions(EditorInfo.IME_ACTION_DONE);
            inputQuantidade.setOnEditorActionListener(editorActionListener);
        }
    }

    public Produto getCurrentProduto(){
        // Returns null before a presenter exists, so callers can ask before binding without
        // failing.
        if(mPresenter != null) {
            return mPresenter.mProduto;
        }

        return null;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_historico_grupo:
                mPresenter.showHistoricoGrupoCliente();
                break;
            case R.id.button_adicionar_multi_item:
                mPresenter.openMultiItemDialog();
                break;
            case R.id.edittext_item_valor_unitario_original:
                double quantidade = FormatUtil.toDouble(inputQuantidade.getText().toString(), 1);
                mPresenter.resetValorUnitario(quantidade);
                break;
            case R.id.button_card_item_ultima_venda:
                // Passes the tag set by setUltimaVenda, or null if that has not run with an item
                // yet.
                mPresenter.applyUltimaVenda(textViewUltimaVenda.getTag());
                break;
        }
    }

    @Override
    public void showMultiItens(List<ItemPedidoMultiInstancia> items) {
        // Checked before setItems replaces the list, so it detects a change from some instances to
        // none and resets the quantity to "0".
        if (mItemPedidoMultiInstanciaAdapter.getItemCount() > 0 && items.isEmpty()) {
            inputQuantidade.setText("0");
        }
        mItemPedidoMultiInstanciaAdapter.setItems(items);

        // Sums the instance quantities into the main quantity field. Instances of 3 and 2 give
        // "5". While any instances exist, the quantity, packaging and last-sale button are locked;
        // an empty list unlocks them.
        int count = 0;
        for (ItemPedidoMultiInstancia item : items) {
            count += item.getQuantidade();
        }
        mItemPedidoMultiInstanciaAdapter.setItems(items);

        if (!items.isEmpty()) {
            inputQuantidade.setText(String.valueOf(count));
            inputQuantidade.setEnabled(count == 0);
            findViewById(R.id.button_card_item_ultima_venda).setEnabled(false);
            findViewById(R.id.button_card_item_ultima_venda).setActivated(false);
            mSpinnerEmbalagem.setEnabled(false);
            mSpinnerEmbalagem.setActivated(false);
            enableQuantity(false);
            emptyStateView.setVisibility(View.GONE);
        } else {
            findViewById(R.id.button_card_item_ultima_venda).setEnabled(true);
            findViewById(R.id.button_card_item_ultima_venda).setActivated(true);
            mSpinnerEmbalagem.setEnabled(true);
            mSpinnerEmbalagem.setActivated(true);
            enableQuantity(true);
        }
    }

    @Override
    public void setStatusMargem(Margem.STATUS status) {
    }

    @Override
    public void showEstoqueFuturoActivity(boolean v){
        if(v){
            mPresenter.showEstoqueFuturo(0, true);
        }
    }

    @Override
    public void onAvisoSemHistoricoPedido() {
        showToast(R.string.mensagem_sem_historico);
    }

    @Override
    public void onErrorPrecoBloqueado() {
        GuaDialog.mostraMensagemErro(this, R.string.toast_title, R.string.aviso_bloqueio_preco_item);
    }

    @Override
    public void showDialogMultiItem() {
        // A missing product gives empty code and description in the dialog title instead of
        // failing.
        String descricao = mPresenter.getProduto() != null ? mPresenter.getProduto().getDescricao() : "";
        String codeIten = mPresenter.getProduto() != null ? mPresenter.getProduto().getCodigo() : "";

        // The dialog starts with the item's current instances converted to MultiOrderItem, or an
        // empty list when there is no item or no instances. It also gets the client's minimum
        // delivery term and the packaging.
        DialogAddMultiItemFragment dialog = DialogAddMultiItemFragment.newInstance(getString(R.string.desc_dialog_add_multi_item, codeIten, descricao),
                mPresenter.getItem() == null || mPresenter.getItem().getItensMultiInstancia() == null ? new ArrayList<MultiOrderItem>() : mPresenter.getItem().toMultiOrderItems(mPresenter.getItem().getItensMultiInstancia()),
                mPresenter.getPedido().getCliente().getPrazoMinimoEnt(),
                mPresenter.getEmbalagem());

        // Confirm and cancel from the dialog come back to onItemsConfirmed and onItemsCanceled on
        // this activity.
        dialog.setOnItemsConfirmedListener(this);

        dialog.show(getSupportFragmentManager(), "AddItemDialog");
    }

    @Override
    public void onItemsConfirmed(List<MultiOrderItem> itemPedidoMultiInstanciaList) {
        // The presenter receives the confirmed list, and the empty-state view is shown when that
        // list is null or empty.
        mPresenter.setMultiItems(itemPedidoMultiInstanciaList);

        if (itemPedidoMultiInstanciaList == null || itemPedidoMultiInstanciaList.isEmpty()) {
            emptyStateView.setVisibility(View.VISIBLE);
        } else {
            emptyStateView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onItemsCanceled() {
        // Cancel leaves the presenter untouched and only redraws the list from the adapter's
        // current items.
        mItemPedidoMultiInstanciaAdapter.notifyDataSetChanged();
    }

    @Override
    public void onWarningCorrigirMultipla(String multiploOriginal, String multiploCorrigido) {
    }

    @Override
    public void onErrorItemMargem() {
        showError(R.string.toast_title, getString(R.string.erro_margem));
    }

    @Override
    public void onAvisoQuantidadeAlterada(String quantidade, String quantidadeMultiplo) {
        // After the user acknowledges the changed quantity, the whole save is run again through
        // salvarProduto and all its checks.
        GuaDialog.showAlertaOk(this,
                getString(R.string.aviso_quantidade_alterada_desconto, quantidade),
                getString(R.string.aviso_quantidade_alterada, quantidadeMultiplo),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        salvarProduto();
                    }
                });
    }

    @Override
    public void onAvisoQuantidadeAlteradaQtdMaximaAtingida(String quantidade, String quantidadePermitida, String quantidadeMaxima) {
        // As with onAvisoQuantidadeAlterada, acknowledging the maximum-quantity warning runs the
        // full save again.
        GuaDialog.showAlertaOk(this,
                getString(R.string.aviso_quantidade_alterada_desconto, quantidade),
                getString(R.string.aviso_quantidade_alterada_quantidade_maxima, quantidadeMaxima, quantidadePermitida),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        salvarProduto();
                    }
                });
    }

    @Override
    public void onErrorQuantidadeMaxima(String quantidadeMaxima){ }

    @Override
    public void onErrorSemEstoque(String message) {
        // When products without stock are blocked by parameter and recommendations exist, the
        // message gains a hint, and OK scrolls to the recommendations. Otherwise the base class
        // shows the error.
        if(Param.getParam().getBloqueiaProdutoSemEstoque() != 0 && recommendationsManager != null && recommendationsManager.hasRecommendationsAvailable()){
            String messageRecommendations = message + "\n\n" + getString(R.string.message_recommendations);
            new AlertDialog.Builder(this)
                    .setTitle(R.string.toast_title)
                    .setMessage(messageRecommendations)
                    .setPositiveButton(android.R.string.ok, (dialog, which) -> scrollToRecommendations())
                    .show();
            return;
        }
        super.onErrorSemEstoque(message);
    }

    @Override
    public void showDialogMedicamentoSivisa(String situacao){
        // Situation "2" asks for the supervisor password. Success sets validSivisaPassword and
        // cancel closes the screen. Any other situation shows a warning whose OK closes the
        // screen.
        if(situacao.equals("2")){

            GuaDialog.mostraMensagemSenha(getContext(), getContext().getString(R.string.senha_sivisa_mensagem)
                    , getContext().getString(R.string.cliente_bloqueado_validacao, mPresenter.getPedido().getCliente().getCodigoCliente(), mPresenter.getPedido().getCliente().getRazaoSocial())
                    , new ClienteBloqueadoSivisaValidator(mPresenter.getPedido().getCliente().getCodigoCliente()), new GuaDialog.OnPassListener() {
                        @Override
                        public void onSucess() {
                            validSivisaPassword = true;
                        }

                        @Override
                        public void onCancel() {
                            finish();
                        }

                        @Override
                        public void onError() {

                        }
                    });

        } else {

            GuaDialog.showAlertaOk(getContext(), "Verificar cadastro", "Este produto \u00e9 um medicamento e o cliente n\u00e3o possui c\u00f3digo SIVISA", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    finish();
                }
            });

        }
    }

    @Override
    public void onErrorTabelaExclusiva(TabelaPrecos tabela) {
        // Acknowledging the exclusive price table warning closes the item screen.
        GuaDialog.showAlertaOk(getContext(), R.string.aviso_produto_com_tabela_exclusiva, R.string.aviso_produto_com_tabela_exclusiva_mensagem, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ItemPedidoActivity.this.finish();
            }
        });
    }

    @Override
    public void onInventario() {
    }

    @Override
    public void onErrorDescontoFlex(String flex) {
        GuaDialog.mostraMensagemErro(this, R.string.toast_title,
                getString(R.string.desconto_desconhecido_flex, flex));
    }

    @Override
    public void onErrorLimite(String acao){
        // Every limit error opens the limits view, whatever action text is passed in.
        mPresenter.showLimites();
    }

    @Override
    public void onErrorEstoqueFuturo() {
        // OK on this warning opens the future-stock view through the presenter, the same call the
        // menu entry makes.
        GuaDialog.showAlertaOk(this, R.string.title_estoque_futuro, R.string.estoque_maximo_ultrapassado, (dialog, which) -> mPresenter.showEstoqueFuturo(0, false));
    }

    @Override
    public void onErrorQuantidadeSegregacaoMultiplo(){ }

    @Override
    public void onErrorQuantidadeSegregacaoDiferente(){ }

    @Override
    public void onAvisoAddCarrinho() {
    }

    @Override
    public void onErrorSaldoVerbaBonifUltrapassado(double saldo) {
        GuaDialog.mostraMensagemErro(this, R.string.aviso_saldo_negativo_title, getString(R.string.aviso_saldo_verba_ultrapassado, saldo));
    }

    @Override
    public void onErrorSaldoNegativo(double saldoCliente, double limite, double saldo) {
        GuaDialog.showAlertaOk(this, R.string.aviso_saldo_negativo_title,
                getString(R.string.aviso_saldo_negativo_text, saldoCliente, saldo));
    }

    @Override
    public void showEstoqueFuturo(Produto mProduto, Embalagem mEmbalagem, double qEstoque, double value, List<EstoqueEmpresaFuturo> mEstoqueEmpresaFuturo) {
        // Opened with REQUEST_ESTOQUE_FUTURO. This class's onActivityResult reacts only to
        // REQUEST_PERSONALIZAR_CARDS and passes every result to the base class first.
        startForResult(EstoqueFuturoActivity.newInstance(this, mProduto, mEmbalagem, qEstoque, value, mEstoqueEmpresaFuturo, getCasasDecimais(),  -1), REQUEST_ESTOQUE_FUTURO);
    }

    @Override
    public void onErrorMargem(){
    }

    @Override
    public void showDialogDescAcrecMaxUltrapassado(String mensagem) {
        // Shows the presenter's message as a long toast.
        Toast.makeText(getContext(), mensagem, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onErrorComissaoInvalida(double comissaoMinima, double comissaoMaxima){
        GuaDialog.mostraMensagemErro(this, R.string.comissao_invalida_titulo, getString(R.string.erro_comissao_invalida,comissaoMinima,comissaoMaxima));
    }

    @Override
    public void onErrorRetorno(){
        GuaDialog.mostraMensagemErro(this, R.string.toast_title, R.string.aviso_retorno_invalido);
    }

    @Override
    public void onErrorTrocaHistorico() {
        // Acknowledging this warning also closes the item screen.
        GuaDialog.showAlertaOk(getContext(), R.string.aviso_produto_com_tabela_exclusiva, R.string.aviso_troca_mudar_tabela_text, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ItemPedidoActivity.this.finish();
            }
        });
    }

    @Override
    public void onErrorTabelaNaoPermiteDescAcresCab(String tipoAcrescimoDesconto) {
        GuaDialog.showAlertaOk(getContext(), getString(R.string.toast_title), getString(R.string.tabela_precos_nao_perimitido_desconto_ou_acrescimo_cadastro, tipoAcrescimoDesconto));
    }
}
