/*
 * Base screen for product catalogues: it shows products in a RecyclerView that can switch between
 * list and grid layouts, with a search bar, an optional balloon selector, an end-side drawer
 * hosting FiltroFragment and an options menu. Subclasses supply the layout, the presenter, the
 * RecyclerView binding and the feature switches, while the presenter loads, filters and orders
 * products and calls back into updateProdutoList, filterProdutoList and orderProdutoList. The
 * active filters (mFiltros), the submitted query (mQuery), the chosen sort (mListOrder) and the
 * shown list (mProductList) are shared by these paths. Filters, queries and scroll position
 * survive recreation through the instance state, and the layout mode and sort order survive
 * through activity preferences. onCreate calls setContentView before any view lookup, and binds
 * the search view and balloons before the RecyclerView and the drawer.
 */
package br.com.midatec.afv.produto;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.InputType;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.midatec.afv.R;
import br.com.midatec.afv.bens.ScannerActivity;
import br.com.midatec.afv.cliente.SearchViewCustom;
import br.com.midatec.afv.dados.AbstractGrupo;
import br.com.midatec.afv.dados.ComPrecoGrupo;
import br.com.midatec.afv.dados.CondicaoPagamento;
import br.com.midatec.afv.dados.Empresa;
import br.com.midatec.afv.dados.Filtro;
import br.com.midatec.afv.dados.ItemPedido;
import br.com.midatec.afv.dados.Produto;
import br.com.midatec.afv.dados.TabelaPrecos;
import br.com.midatec.afv.parametro.Param;
import br.com.midatec.afv.pedido.BasePedido;
import br.com.midatec.afv.pedido.FatorFinanceiro;
import br.com.midatec.afv.pedidomultiloja.BaseItemPedido;
import br.com.midatec.afv.produto.descontoprogressivo.DescontoProgressivoActivity;
import br.com.midatec.afv.produto.filtro.ProdutoFilterPosition;
import br.com.midatec.afv.produto.view.GridInsetDecoration;
import br.com.midatec.afv.produto.view.SwitchAdapter;
import br.com.midatec.async.Progress;
import br.com.midatec.sinc.LoadDialog;
import br.com.midatec.util.DialogListModeLayout;
import br.com.midatec.util.DialogPreferenciaEmbalagem;
import br.com.midatec.util.GridModeSpan;
import br.com.midatec.util.GuaDialog;
import br.com.midatec.util.MathUtil;
import br.com.midatec.util.Utils;
import br.com.midatec.util.ViewUtil;
import br.com.midatec.util.log.MyLog;
import br.com.midatec.view.BallonHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Abstract catalogue activity that implements the view contract for ProdutoCatalogoPresenter and
 * is the listener for the adapter, the filter fragment, the balloons, the search view, the
 * layout-mode dialog and the packaging dialog.
 */
public abstract class ProdutoCatalogoBaseActivity extends ProdutoBaseActivity implements ProdutoCatalogoView,
        ProdutoCatalogoAdapter.OnClickProductListener, View.OnClickListener, FiltroFragment.FiltroProdutoCallBack,
        BallonHolder.OnBallonSelectedListener, SearchViewCustom.OnQueryTextListener, DialogListModeLayout.OnViewModeSelectedListener,
        ProdutoCatalogoAdapter.OnCheckedProductChange, DialogPreferenciaEmbalagem.OnClickResultEmbalagem {
    public static final String EXTRA_PEDIDO = "extra_pedido";
    private static final String SEARCH_QUERY = "SEARCH_QUERY";
    public static final String FIND_POSITION_QUERY = "FIND_POSITION_QUERY";
    public static final String BALLOON_SELECTED = "BALLOON_SELECTED";
    /**
     * Bundle key for the first visible list position, written in onSaveInstanceState and read back
     * in onCreate.
     */
    private String EXTRA_SCROLL = "extra_scroll";
    /**
     * Request code for DialogCatalogoOpcoes; its result triggers PDF generation in
     * onActivityResult.
     */
    private static final int REQUEST_CODE_CATALOGO_OPCOES = 220;
    /**
     * Request code for ScannerActivity; onActivityResult turns its "scan_result" extra into a
     * search.
     */
    private static final int REQUEST_SCAN = 12;

    private static final String LIST_FILTERS = "LIST_FILTERS";
    private static final String LIST_ORDER = "LIST_ORDER";

    protected ProdutoCatalogoAdapter mAdapter;
    protected RecyclerView mRecyclerView;
    private SearchViewCustom mSearchView;
    private DrawerLayout mDrawerLayout;
    private FiltroFragment mFiltroFragment;
    private Menu mMenu;
    protected List<Produto> mProductList = new ArrayList<>();
    protected String mQuery = "";
    protected String mQueryFindPosition = "";

    /**
     * Index of the chosen entry in R.array.ordenacao_produtos; -1 means no ordering was chosen,
     * and orderProdutoList and filterProdutoList then skip the presenter's ordering or filtering.
     */
    protected int mListOrder = -1;
    private static final String LIST_MODE_SPAN = "LIST_MODE_SPAN";
    /**
     * Current layout mode; setGridManager uses it to skip rebuilding when the requested mode is
     * already applied.
     */
    private GridModeSpan mListModeSpan = GridModeSpan.MODE_LIST;

    private BallonHolder mBallonHolder;
    private SearchSuggestionAdapter mSearchSuggestionAdapter;

    private ProgressBar mProgressBar;
    protected static final String SHOW_DIGITADOS = "show_digitados";
    private LoadDialog progressDialog;
    /**
     * Chooses, after a RESULT_OK or result 1, between reloading the wish list and only refreshing
     * its count; resetFilter sets it back to false.
     */
    private boolean wishClick;
    /**
     * Active filters keyed by filter type, each with its selected groups; it is replaced by a copy
     * in onFilter, its key count drives the filter badge, and it is serialized on save.
     */
    private Map<Filtro, List<AbstractGrupo<AbsProduto>>> mFiltros = new HashMap<>();
    /**
     * First visible adapter position, captured in onStop and onSaveInstanceState and used by
     * restoreScrollToPosition.
     */
    private int mPositionScrollList = 0;
    /**
     * The observer and the adapter it was registered on, kept so placeHolderList registers only
     * once per adapter instance.
     */
    private RecyclerView.AdapterDataObserver mPlaceHolderObserver;
    private ProdutoCatalogoAdapter mPlaceHolderAdapter;

    /**
     * Records the first visible position from whichever layout manager is set; it does nothing
     * while the RecyclerView has no layout manager.
     */
    private void atualizaPositionScrollList() {
        if (mRecyclerView.getLayoutManager() != null) {
            if (mRecyclerView.getLayoutManager() instanceof GridLayoutManager) {
                mPositionScrollList = ((GridLayoutManager) mRecyclerView.getLayoutManager()).findFirstVisibleItemPosition();
            } else {
                mPositionScrollList = ((LinearLayoutManager) mRecyclerView.getLayoutManager()).findFirstVisibleItemPosition();
            }
        }
    }

    /**
     * When balloons are disabled the holder is only hidden and keeps its reference, so resetHolder
     * and onSaveInstanceState still guard on enableBallon or on null; when enabled the layout must
     * contain ballon_holder.
     */
    private void bindBalloons() {
         mBallonHolder = findViewById(R.id.ballon_holder);
        if (!enableBallon()) {
            if (mBallonHolder != null) {
                mBallonHolder.setVisibility(View.GONE);
            }
            return;
        }
         mBallonHolder.setOnBallonSelectedListener(this);
    }

    private void bindDrawer() {
        // Consumes every touch on the filter container so taps on the open drawer do not fall
        // through to the product list under it.
        findViewById(R.id.content_filtro).setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return true;
            }
        });
        mDrawerLayout = findViewById(R.id.drawer_layout);
        mDrawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {

            @Override
            public void onDrawerOpened(View view) {
                // The fragment is looked up by the "aff" tag so that an instance restored by the
                // FragmentManager after recreation is reused rather than duplicated; only when
                // none exists is a new one built with the current decimals, financial factor and
                // discount.
                if(mFiltroFragment == null){
                    mFiltroFragment = (FiltroFragment) getSupportFragmentManager().findFragmentByTag("aff");
                    if(mFiltroFragment == null){
                        double fatorFinanceiroFiltro = getFatorFinanceiroFiltro();
                        double descontoFiltro = getDescontoFiltro();
                        mFiltroFragment = FiltroFragment.newInstance(mProductList,
                                getEmpresaCasasDecimais(),
                                enableFiltroComPrecoDefault(),
                                enableFiltroComEstoqueDefault(),
                                showFiltroPorQuantidadeEmEstoque(),
                                fatorFinanceiroFiltro,
                                descontoFiltro);
                        mFiltroFragment.setCallBack(ProdutoCatalogoBaseActivity.this);
                    }
                    // Replacing the untagged fragment added in onCreate with the tagged one lets
                    // later lookups by "aff" find it.
                    getSupportFragmentManager().beginTransaction().replace(R.id.content_filtro, mFiltroFragment, "aff").commit();
                }else{
                    // On later openings the existing fragment is only asked to recheck its lists,
                    // not rebuilt.
                    mFiltroFragment.verifyFiltroGuaraniList();
                }
            }

            @Override
            public void onDrawerSlide(View view, float v) {
                if (mFiltroFragment != null) {
                    mFiltroFragment.showFiltroItens();
                }
            }

            @Override
            public void onDrawerClosed(View view) {
                // Hides the keyboard the filter fragment may have opened once the drawer is
                // closed.
                hideKeyBoard();
            }

            @Override
            public void onDrawerStateChanged(int i) {

            }
        });
    }

    private void bindSearchView() {
        mSearchView = findViewById(R.id.search_view);
        if (enableSearch()) {
            mSearchView.setOnQueryTextListener(this);

            // The switch toggles the search input between numeric and text keyboards and reopens
            // the keyboard so the new type takes effect at once.
            SwitchAdapter switchAdapter = new SwitchAdapter(new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    int type = isChecked ? InputType.TYPE_CLASS_NUMBER : InputType.TYPE_CLASS_TEXT;
                    mSearchView.setInputType(type);
                    mSearchView.showKeyboard();
                }
            });
            mSearchView.setAdapter(switchAdapter);

            // Clearing the search resets both queries and the balloon selection, then reloads the
            // catalogue with the empty query.
            mSearchView.setOnButtonClearListener(() -> {
                mQuery = "";
                mQueryFindPosition = "";
                if (mBallonHolder != null) {
                    mBallonHolder.resetSelection();
                }
                getPresenter().buscaPorQuery(mQuery);
            });

            EditText editText = mSearchView.findViewById(R.id.search_input);
            // Selecting all text on focus lets a new search replace the previous one by typing
            // straight away.
            editText.setSelectAllOnFocus(true);
        }
    }


    /**
     * Filters the adapter locally by the typed text; the adapter reports the position of the match
     * through the listener, and the list scrolls there without asking the presenter for new data.
     */
    private void findProdutoPosition(String query) {
        mAdapter.setPositionListener(new ProdutoFilterPosition.OnFilterPositionListener() {
            @Override
            public void onFilterPosition(int position) {
                scrollTo(position);
            }
        });
        mAdapter.getFilter().filter(query);
    }

    /**
     * Number of decimal places for price filters, taken from the presenter's company, or 2 when no
     * company is loaded.
     */
    private int getEmpresaCasasDecimais() {
        if (getPresenter().getEmpresa() != null) {
            return getPresenter().getEmpresa().getEmpresaDecimais();
        }
        return 2;
    }

    private void openCatalogoOpcoes() {
        Intent intent = new Intent(this, DialogCatalogoOpcoes.class);
        startActivityForResult(intent, REQUEST_CODE_CATALOGO_OPCOES);
    }

    /**
     * Toggles the end-side filter drawer and clears the search focus so the keyboard does not stay
     * over the drawer.
     */
    private void openDrawer() {
        if (mDrawerLayout.isDrawerOpen(GravityCompat.END)) {
            mDrawerLayout.closeDrawer(GravityCompat.END);
        } else {
            mDrawerLayout.openDrawer(GravityCompat.END);
        }

        clearFocus();
    }

    private void resetHolder() {
        if (mBallonHolder != null) {
            mBallonHolder.resetSelection();
        }
    }

    /**
     * Position 0 is skipped because the list already starts there; the scroll is posted so it runs
     * after pending layout, and the offset 0 puts the item at the top edge.
     */
    private void scrollTo(int position) {
        if (position > 0) {
            mRecyclerView.post(new Runnable() {
                @Override
                public void run() {
                    if (mRecyclerView.getLayoutManager() instanceof LinearLayoutManager) {
                        ((LinearLayoutManager) mRecyclerView.getLayoutManager()).scrollToPositionWithOffset(position, 0);
                    } else if (mRecyclerView.getLayoutManager() instanceof GridLayoutManager) {
                        ((GridLayoutManager) mRecyclerView.getLayoutManager()).scrollToPositionWithOffset(position, 0);
                    }
                }
            });
        }
    }

    private void showDialogListModeLayout() {
        // The dialog is told whether the device is a tablet so it can offer grid modes, and the
        // current mode is passed so it can be marked as selected.
        DialogListModeLayout dialog = DialogListModeLayout.newInstance(Utils.isTablet(this), mListModeSpan);
        dialog.enableModeVendaRapida(enableVendaRapida());
        dialog.show(getSupportFragmentManager());
    }

    protected void clearFocus() {
        if (mSearchView != null) {
            mSearchView.clearFocus();
        }
    }

    protected boolean enableFiltroComEstoqueDefault() {
        return Param.getParam().isFiltroComEstoquePadrao();
    }

    protected boolean enableFiltroComPrecoDefault() {
        return Param.getParam().isFiltroComPrecoPadrao();
    }

    @Override
    public void filterProdutoList(List<Produto> produtoList) {
        filterProdutoList(produtoList, null);
    }

    /**
     * Entry point after the presenter loads data: an empty list, or no filters and no ordering,
     * goes straight to updateProdutoList; otherwise the presenter applies mFiltros (and bestMatch)
     * and the result is only used to refresh the filter fragment here. A null list is treated as
     * empty.
     */
    @Override
    public void filterProdutoList(List<Produto> produtoList, Produto bestMatch) {
        if (produtoList == null) {
            produtoList = new ArrayList<>();
        }
        //tratador para evitar nullpointer
        if (getPresenter() == null) {
            updateProdutoList(produtoList, bestMatch);
            return;
        }
        //Caso nenhum filtro tenha sido setado retorna lista
        if (produtoList.isEmpty() || (this.mFiltros.isEmpty() && mListOrder == -1)) {
            updateProdutoList(produtoList, bestMatch);
        } else {
            //Efetua o filtro.
            produtoList = getPresenter().aplicarFiltros(this.mFiltros, bestMatch);
        }

        //Atualiza os filtros.
        if (mFiltroFragment != null) {
            double fatorFinanceiroFiltro = getFatorFinanceiroFiltro();
            double descontoFiltro = getDescontoFiltro();
            // The fragment gets a fresh copy of the filter map so its changes cannot alter
            // mFiltros, together with the product list and the current price factors so its price
            // ranges match what is shown.
            mFiltroFragment.refreshFiltros(new HashMap<>(mFiltros == null ? new HashMap<>() : mFiltros), produtoList, getEmpresaCasasDecimais(), fatorFinanceiroFiltro, descontoFiltro);
        }
    }

    /**
     * Discount for the price filter: the order's discount when an order exists, otherwise the
     * catalogue discount, and 0 without a presenter.
     */
    public double getDescontoFiltro() {
        if (getPresenter() != null && getPresenter().getPedido() != null) {
            return getPresenter().getPedido().getDesconto();
        } else if (getPresenter() != null) {
            return getPresenter().getDescontoCatalogo();
        }
        return 0d;
    }

    /**
     * Multiplier applied to product prices for the price filter. With an order it comes from
     * FatorFinanceiro when the order type uses a price table, otherwise from the payment
     * condition; without an order it comes from the presenter's payment condition and the company
     * discount. A result of 0 is replaced by 1, and so is the case without a presenter.
     */
    public double getFatorFinanceiroFiltro() {
        double fatorFinanceiro = 1d;
        if (getPresenter() != null && getPresenter().getPedido() != null) {
            BasePedido pedido = getPresenter().getPedido();
            if (pedido.getTipoPedido() != null) {
                if (pedido.getTipoPedido().utilizaTabelaPreco()) {

                    fatorFinanceiro = 1d * FatorFinanceiro.getFator(
                            pedido.getCliente(),
                            pedido.getCondicaoPagto(),
                            pedido.getTabelaPreco(),
                            pedido.getPrazoMedio(),
                            pedido.isFreteEmbute(),
                            pedido.getPercentualFrete(),
                            pedido.getEmpresa(),
                            pedido.getTipoPedido());
                    // A client that does not apply its table percentage inside FatorFinanceiro
                    // gets it applied here as an extra multiplier of percentage/100 + 1.
                    if (pedido.getCliente() != null &&
                            !pedido.getCliente().aplicaPercentualTabela()) {
                        fatorFinanceiro = fatorFinanceiro * (pedido.getCliente().getPercentualTabela() / 100 + 1d);
                    }
                }
            } else if (pedido.getCondicaoPagto() != null) {
                // A proportional payment condition computes its factor, while a fixed one returns
                // its stored factor.
                if (pedido.getCondicaoPagto().isProporcional()) {
                    fatorFinanceiro = 1d * pedido.getCondicaoPagto().calculaFatorFincanceiro();
                } else {
                    fatorFinanceiro = 1d * pedido.getCondicaoPagto().getFatorFinanceiro();
                }
            }
            if (Param.getParam().getAcrescimoTabelaPreco() > 0) {
                fatorFinanceiro = fatorFinanceiro * (Param.getParam().getAcrescimoTabelaPreco() / 100 + 1);
            }
            // With the bonus parameter on, the factor is divided by the unbonused share; for
            // example a bonus of 20 turns a factor of 1.2 into 1.2 / 0.8 = 1.5, and a bonus of 0
            // leaves it unchanged.
            if (Param.getParam().isConsPercBoniCabFatorFormPreco()) {
                double percBonificacao = pedido.getPercentualBonificacao();
                if (percBonificacao != 0d) {
                    fatorFinanceiro = fatorFinanceiro / ((100 - percBonificacao) / 100);
                }
            }
        } else if (getPresenter() != null) {
            CondicaoPagamento condicaoPagamento = getPresenter().getCondicaoPagamento();
            if (condicaoPagamento != null) {
                if (condicaoPagamento.isProporcional()) {
                    fatorFinanceiro = condicaoPagamento.calculaFatorFincanceiro();
                } else {
                    fatorFinanceiro = condicaoPagamento.getFatorFinanceiro();
                }
            }
            // A condition that yields 0, or no condition at all, falls back to 1 before the
            // company discount and the table increase are applied.
            if (fatorFinanceiro == 0) {
                fatorFinanceiro = 1d;
            }
            if (getPresenter().getEmpresa() != null && getPresenter().getEmpresa().getPercDesconto() != 0) {
                fatorFinanceiro = fatorFinanceiro * MathUtil.percentualToFator(0d, getPresenter().getEmpresa().getPercDesconto());
            }
            if (Param.getParam().getAcrescimoTabelaPreco() > 0) {
                fatorFinanceiro = fatorFinanceiro * (Param.getParam().getAcrescimoTabelaPreco() / 100 + 1);
            }
        }
        if (fatorFinanceiro != 0d) {
            return fatorFinanceiro;
        }
        return 1;
    }

    /**
     * Loads the stored layout mode and sort order from the activity's private preferences; a
     * stored name that is not a GridModeSpan constant makes valueOf throw
     * IllegalArgumentException.
     */
    protected void getListProperty(Activity activity) {
        String key = LIST_MODE_SPAN;
        String value = activity.getPreferences(MODE_PRIVATE).getString(key, GridModeSpan.MODE_LIST.name());

        mListModeSpan = GridModeSpan.valueOf(value);

        // Phones may only keep the list mode or a quick-sale mode; any other stored grid mode is
        // reset to MODE_LIST.
        if (!Utils.isTablet(getContext()) && mListModeSpan != GridModeSpan.MODE_LIST && !mListModeSpan.isVendaRapida()) {
            mListModeSpan = GridModeSpan.MODE_LIST;
        }

        value = LIST_ORDER;
        mListOrder = activity.getPreferences(MODE_PRIVATE).getInt(value, -1);
    }

    @Override
    public void hideLoad() {
        // Dismisses whatever dialog is registered under the "LOAD_DIALOG" tag, allowing state loss
        // so it still works after the activity's state was saved.
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("LOAD_DIALOG");
        if (fragment != null) {
            DialogFragment dialog = (DialogFragment) fragment;
            dialog.dismissAllowingStateLoss();
        }
    }

    @Override
    public void hideLoadBlockScreen() {
        // Besides closing the blocking dialog, this releases the orientation lock set by
        // showLoadBlockScreen.
        if (progressDialog != null) {
            progressDialog.dismissAllowingStateLoss();
        }
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
    }

    /**
     * Shows the empty-list notice and hides the list only when the adapter has no items; it never
     * reverses that state.
     */
    protected void notifyEmptyList() {
        if (mAdapter.getItemCount() == 0) {
            findViewById(R.id.layoutAviso).setVisibility(View.VISIBLE);
            mRecyclerView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            // The scanned code is submitted as a query, which runs onQueryTextSubmit; a null
            // intent is taken as a cancelled scan.
            case REQUEST_SCAN:
                if (data != null) {
                    String result = data.getStringExtra("scan_result");

                    mSearchView.setQuery(result, true);
                    showToast(R.string.quantidade_preenchida);
                } else {
                    showToast(R.string.scanner_cancel);
                }
                return;
            case REQUEST_CODE_CATALOGO_OPCOES:
                // The chosen options are passed with the products currently held and with whether
                // the list is visible, so the PDF can reflect the screen's state.
                if (resultCode == Activity.RESULT_OK && data != null) {
                    CatalogoOpcoes catalogoOpcoes = data.getParcelableExtra("result_opcoes");

                    if (catalogoOpcoes != null) {
                        boolean catalogoVisivel = mRecyclerView != null && mRecyclerView.getVisibility() == View.VISIBLE;
                        getPresenter().geraPdfCatalogo(catalogoVisivel, mProductList, catalogoOpcoes);
                    } else {
                        GuaDialog.showToast(this, R.string.msg_erro_catalogo_opcao);
                    }
                }
                return;
        }

        // Results from other screens (such as those opened through requestForAction) are handled
        // by result code; every branch clears the search focus.
        switch (resultCode) {
            case Activity.RESULT_CANCELED:
                // On cancel the adapter is redrawn so item rows reflect any changes made before
                // returning.
                mAdapter.notifyDataSetChanged();
                clearFocus();
                break;
            // Resultado 1 recebe o mesmo tratamento de RESULT_OK
            case 1:
                if (wishClick) {
                    getPresenter().getWishList();
                } else {
                    getPresenter().updateViewWishCount();
                }
                clearFocus();
                break;
            case Activity.RESULT_OK:
                if (wishClick) {
                    getPresenter().getWishList();
                } else {
                    getPresenter().updateViewWishCount();
                }
                clearFocus();
                break;
            default:
                clearFocus();
                break;
        }
    }

    @Override
    public void onClick(View view) {
        // Both the OK button and the apply-filters button make the presenter reapply the filters
        // it holds.
        switch (view.getId()) {
            case R.id.button_OK:
            case R.id.apply_filters:
                getPresenter().aplicarFiltros();
                break;
        }
    }

    @Override
    public void onClickResult() {
        // Redraws every row after the packaging preference dialog returns, since the chosen
        // packaging changes what rows display.
        mAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView();

        // Recovers a blocking progress dialog that survived recreation, so
        // updateProgressBlockScreen and hideLoadBlockScreen act on it.
        progressDialog = (LoadDialog) getSupportFragmentManager().findFragmentByTag("LOAD_DIALOG");

        bindToolbar();
        bindSearchView();
        bindBalloons();
        bindRecyclerView();
        bindDrawer();

        // Back first closes an open filter drawer; otherwise the callback disables itself and
        // re-dispatches, so the next handler in the chain (by default finishing the activity)
        // runs.
        OnBackPressedCallback callback = new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                if (mDrawerLayout.isDrawerOpen(GravityCompat.END)) {
                    mDrawerLayout.closeDrawer(GravityCompat.END);
                } else {
                    setEnabled(false);
                    getOnBackPressedDispatcher().onBackPressed();
                }
            }
        };
        getOnBackPressedDispatcher().addCallback(this, callback);

        if (savedInstanceState == null) {
            // On a first start an untagged fragment with default values (2 decimals, factor 1,
            // discount 0) fills the drawer; onDrawerOpened replaces it with a tagged one built
            // from real values.
            FiltroFragment fragment = FiltroFragment.newInstance(mProductList, 2,
                    enableFiltroComPrecoDefault(), enableFiltroComEstoqueDefault(),
                    showFiltroPorQuantidadeEmEstoque(), 1, 0);
            getSupportFragmentManager().beginTransaction().replace(R.id.content_filtro, fragment).commit();
        } else {
            // On recreation the saved scroll position is restored and the tagged filter fragment,
            // if the FragmentManager kept it, gets this activity as its callback again.
            mPositionScrollList = savedInstanceState.getInt(EXTRA_SCROLL);
            if (mFiltroFragment == null) {
                mFiltroFragment = (FiltroFragment) getSupportFragmentManager().findFragmentByTag("aff");
                if (mFiltroFragment != null) {
                    mFiltroFragment.setCallBack(this);
                }
            }
        }

        mProgressBar = findViewById(R.id.progress);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.base_produto_catalogo, menu);

        // The filter icon's badge starts with the number of active filter keys; the wish-list
        // badge starts at 0 until the presenter reports the count.
        LayerDrawable icon = ((LayerDrawable) menu.findItem(R.id.action_filter).getIcon());
        ViewUtil.setBadgeCount(this, icon, mFiltros.size(), R.id.id_badge_count);
        LayerDrawable iconWishList = ((LayerDrawable) menu.findItem(R.id.action_digitados).getIcon());
        ViewUtil.setBadgeCount(this, iconWishList, 0, R.id.id_badge_count_wishlist);

        menu.findItem(R.id.action_wizard).setVisible(enableWizard());
        menu.findItem(R.id.action_selecao_embalagem).setVisible(enableSelecaoEmbalagem());
        menu.findItem(R.id.action_resumo).setVisible(enableResumo());
        menu.findItem(R.id.action_digitados).setVisible(enableDigitados());
        menu.findItem(R.id.action_gerar_pdf_catalogo).setVisible(enableGerarPdfCatalogo());
        // The menu is kept so the badge update methods can reach it; before this point those
        // methods do nothing.
        mMenu = menu;
        getPresenter().updateViewWishCount();

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onFilter(Map<Filtro, List<AbstractGrupo<AbsProduto>>> filters, String query, boolean closeDrawer) {
        // The incoming map is copied so later changes inside the fragment do not change the
        // activity's filter state.
        this.mFiltros = new HashMap<>(filters);
        getPresenter().aplicarFiltros(filters);

        updateBadgeCount(filters.size());

        // The drawer is closed only when the fragment asks for it and it is actually open.
        if (closeDrawer && mDrawerLayout.isDrawerOpen(GravityCompat.END)) {
            mDrawerLayout.closeDrawer(GravityCompat.END);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Home is routed through the back dispatcher so it closes the drawer first, like
                // the back key.
                getOnBackPressedDispatcher().onBackPressed();
                return true;
            case R.id.action_info:
                DialogLegendasProdutos.newInstance().showDialog(getSupportFragmentManager());
                break;
            case R.id.action_selecao_embalagem:
                DialogPreferenciaEmbalagem.newInstance().show(getSupportFragmentManager());
                break;
            case R.id.action_digitados:
                // Loading the typed items also clears the balloon selection, the search text and
                // all filters except those kept by resetFilters.
                getPresenter().buscaDigitados();
                resetRestricoes();
                break;
            case R.id.action_filter:
                openDrawer();
                break;
            case R.id.action_all:
                getPresenter().adicionarTodosALista(mProductList);
                break;
            case R.id.action_mode_list:
                showDialogListModeLayout();
                break;
            case R.id.action_sort:
                showDialogOrdenacao();
                break;
            case R.id.action_wizard:
                getPresenter().showListaWizard(new ArrayList<>());
                break;
            case R.id.action_gerar_pdf_catalogo:
                openCatalogoOpcoes();
                break;
            case R.id.action_scanner:
                Intent intent = new Intent(this, ScannerActivity.class);
                startActivityForResult(intent, REQUEST_SCAN);
                break;

        }

        // Every handled item except home still falls through to the superclass handler.
        return super.onOptionsItemSelected(item);
    }

    protected abstract boolean enableResumo();

    protected abstract boolean enableDigitados();

    protected abstract boolean enableWizard();

    protected abstract boolean enableSelecaoEmbalagem();

    protected abstract boolean enableBallon();

    protected abstract void bindRecyclerView();

    protected abstract boolean enableSearch();

    protected abstract ProdutoCatalogoPresenter getPresenter();

    protected abstract boolean validForm();

    protected abstract boolean enableGerarPdfCatalogo();

    @Override
    public boolean onQueryTextChange(String newText) {
        // Typing only locates products within the current list; the full search runs on submit.
        findProdutoPosition(newText);
        return false;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        //Evitar requisição da lista pelo texto caso a busca seja feita na lista de filtros dos produtos
        if (mFiltroFragment != null && mFiltroFragment.isFilterGroupSelected()) {
            mAdapter.getProdutoFilter().filter(query);
            placeHolderList();
            clearFocus();
        } else if (validForm()) {
            resetFilters();
            resetHolder();

            mQuery = query;
            mQueryFindPosition = "";

            clearFocus();
            getPresenter().buscaPorQuery(query);
        }
        return true;
    }

    @Override
    public void onReset() {
        // Clears every filter, makes the presenter reapply its filters and sets the badge to 0.
        mFiltros.clear();
        getPresenter().aplicarFiltros();
        updateBadgeCount(0);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Filters and both queries are restored before the superclass call; the queries are
        // trimmed and default to an empty string when absent.
        String key = LIST_FILTERS;
        mFiltros = (Map<Filtro, List<AbstractGrupo<AbsProduto>>>) savedInstanceState.getSerializable(key);


        key = SEARCH_QUERY;
        mQuery = savedInstanceState.getCharSequence(key, "").toString().trim();

        key = FIND_POSITION_QUERY;
        mQueryFindPosition = savedInstanceState.getCharSequence(key, "").toString().trim();

        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The filters are copied into a HashMap so a Serializable map is stored; the text shown in
        // the search view is saved as the position query, separate from the last submitted query.
        outState.putSerializable(LIST_FILTERS, new HashMap<>(this.mFiltros));
        outState.putCharSequence(FIND_POSITION_QUERY, mSearchView.getQuery());
        outState.putCharSequence(SEARCH_QUERY, mQuery);
        atualizaPositionScrollList();
        outState.putInt(EXTRA_SCROLL, mPositionScrollList);
        // The balloon selection is stored only when balloons are enabled and one is selected.
        if (enableBallon() && mBallonHolder != null && mBallonHolder.getLastSelection() != null) {
            outState.putInt(BALLOON_SELECTED, mBallonHolder.getLastSelection().getId());
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onShowDescontoProgressivo(Produto produto, double preco) {
        Empresa empresa = getPresenter().getEmpresa();
        TabelaPrecos tabela = getPresenter().getTabela();

        // Both a company and a price table are needed to open the progressive discount screen;
        // without them a configuration error is shown.
        if (empresa == null || tabela == null) {
            showToast(R.string.msg_erro_desconto_progressivo_config);
            return;
        }

        double quantidade = 0d;
        String codigoEmbalagem = null;

        // When the product is already in the order as an ItemPedido, its sold quantity and
        // packaging code are passed; otherwise quantity 0 and a null packaging.
        BaseItemPedido baseItemPedido = getPresenter().getItemInPedido(produto.getCodigo());
        if (baseItemPedido instanceof ItemPedido) {
            ItemPedido itemPedido = (ItemPedido) baseItemPedido;
            quantidade = itemPedido.getQuantidadeVendida();
            codigoEmbalagem = itemPedido.getEmbalagem().getCodigo();
        }

        DescontoProgressivoActivity.start(getContext(), produto.getCodigo(), preco, empresa.getCodigo(), tabela.getCodigo(), quantidade, codigoEmbalagem);
    }

    @Override
    public void onShowImagensProdutos(Produto produto) {
        ImagensProdutoViewerActivity.start(this, produto.getCodigo());
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Records the scroll position when the screen leaves view so it can be restored on return.
        atualizaPositionScrollList();
    }

    @Override
    public void onViewModeSelected(GridModeSpan mode) {
        setGridManager(mode);
    }

    @Override
    public void orderProdutoList(List<Produto> produtoList, Produto bestMatch) {
        // An empty list or no chosen order (mListOrder below 0) is shown as is; otherwise the
        // presenter sorts by mListOrder and calls back with the sorted list.
        if (produtoList.isEmpty() || mListOrder < 0) {
            updateProdutoList(produtoList, bestMatch);
        } else {
            getPresenter().order(mListOrder, bestMatch);
        }
    }

    protected void placeHolderList() {
        // The observer shows the placeholder whenever the adapter list is empty and the list view
        // otherwise. It is registered only once per adapter.
        if (mPlaceHolderObserver != null && mPlaceHolderAdapter == mAdapter) {
            return;
        }
        mPlaceHolderObserver = new RecyclerView.AdapterDataObserver() {

            @Override
            public void onChanged() {
                super.onChanged();
                // Reads the adapter's list directly, so the notice follows the filtered items
                // shown rather than mProductList.
                if (mAdapter.mList.size() <= 0) {
                    findViewById(R.id.layoutAviso).setVisibility(View.VISIBLE);
                    mRecyclerView.setVisibility(View.GONE);
                } else {
                    findViewById(R.id.layoutAviso).setVisibility(View.GONE);
                    mRecyclerView.setVisibility(View.VISIBLE);
                }
            }
        };
        mPlaceHolderAdapter = mAdapter;
        mAdapter.registerAdapterDataObserver(mPlaceHolderObserver);
    }

    @Override
    public void requestForAction(Class<?> activityClass, Bundle bundle, int requestCode) {
        // Starts the given activity with the bundle as extras; the result comes back through
        // onActivityResult with the given request code.
        Intent intent = new Intent(this, activityClass);
        intent.putExtras(bundle);
        startActivityForResult(intent, requestCode);
    }

    protected void resetFilter() {
        // Clears the search text without submitting it, both queries and the wish-list flag, then
        // trims the filters.
        mSearchView.setQuery("", false);
        mQueryFindPosition = "";
        mQuery = "";
        wishClick = false;
        resetFilters();
    }

    /**
     * Keeps in mFiltros only the filters described as "imagem", "estoque" or ComPrecoGrupo.KEY;
     * since keySet is a view of the map, retainAll removes every other entry from mFiltros itself,
     * and the badge is then updated to the remaining count.
     */
    protected void resetFilters() {
        Set<Filtro> remove = new HashSet<>();

        if (!mFiltros.isEmpty()) {
            Set<Filtro> filtros = mFiltros.keySet();

            for (Filtro filtro : filtros) {
                if (filtro.getDescricao().equals("imagem")
                        || filtro.getDescricao().equals("estoque")
                        || filtro.getDescricao().equals(ComPrecoGrupo.KEY)) {
                    remove.add(filtro);
                }
            }

            filtros.retainAll(remove);
            updateBadgeCount(mFiltros.size());
        }
    }

    protected void resetRestricoes() {
        resetHolder();
        resetFilter();
    }

    /**
     * Scrolls back to the position saved in onStop or restored in onCreate; position 0 does
     * nothing.
     */
    protected void restoreScrollToPosition() {
        scrollTo(mPositionScrollList);
    }

    /**
     * Re-runs the last submitted query through the presenter.
     */
    protected void restoreSearch() {
        getPresenter().buscaPorQuery(mQuery);
    }

    protected void saveListProperty(Activity activity) {
        // The layout mode is stored by enum name so getListProperty can read it back with valueOf.
        activity.getPreferences(MODE_PRIVATE).edit().putString(LIST_MODE_SPAN, mListModeSpan.name()).apply();
        activity.getPreferences(MODE_PRIVATE).edit().putInt(LIST_ORDER, mListOrder).apply();
    }

    protected void setGridManager(GridModeSpan mode) {

        // Rebuilding is skipped when the mode is unchanged and a layout manager already exists, so
        // the first call always installs one.
        if (mListModeSpan == mode && mRecyclerView.getLayoutManager() != null) {
            return;
        }

        // Modes whose span value is below 1 still get one column.
        int spans = Math.max(mode.value(), 1);

        try {
            // Removes the previous grid spacing; when there is no decoration getItemDecorationAt
            // throws, which is caught and logged so the switch continues.
            mRecyclerView.removeItemDecoration(mRecyclerView.getItemDecorationAt(0));
        } catch (Exception exception) {
            MyLog.e("ProdutoCatalogoBaseActivity.setGridManager", exception);
        }

        Parcelable parcelable = null;
        if (mRecyclerView.getLayoutManager() != null) {
            // The old manager's state is saved and applied to the new one so the scroll position
            // survives the mode change.
            parcelable = mRecyclerView.getLayoutManager().onSaveInstanceState();
        }

        // Spacing is added only for true grid modes; list and sales-suggestion modes have none.
        if (mode != GridModeSpan.MODE_LIST && mode != GridModeSpan.MODE_SUGESTAO_VENDAS) {
            mRecyclerView.addItemDecoration(new GridInsetDecoration(this, spans));
        }

        mRecyclerView.setLayoutManager(new GridLayoutManager(this, spans));
        if(mRecyclerView.getLayoutManager() instanceof GridLayoutManager){
            final GridLayoutManager manager = (GridLayoutManager) mRecyclerView.getLayoutManager();
            manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // When the adapter has a best match and the list is not empty, the item at
                    // position 1 fills a whole row; every other item takes one span.
                    if (mAdapter.hasBestMatch() && !mProductList.isEmpty() && position == 1) {
                        return manager.getSpanCount();
                    } else {
                        return 1;
                    }
                }
            });
        }
        mAdapter.setModeSpan(mode);

        mRecyclerView.setAdapter(mAdapter);

        mRecyclerView.getLayoutManager().onRestoreInstanceState(parcelable);
        mListModeSpan = mode;
    }

    /**
     * Reads the saved mode and applies it; a subclass can call this after its adapter exists,
     * since setGridManager uses mAdapter.
     */
    protected void setListModeSpan(Activity activity) {
        getListProperty(activity);
        setGridManager(mListModeSpan);
    }

    public abstract void setContentView();

    @Override
    public void setListGuarani(List<Produto> produtoList) {

    }

    @Override
    public void setSearch(String query) {
        mSearchView.setQuery(query, false);
    }

    protected void showDialogOrdenacao() {
        // The tapped index is kept in mListOrder, so later loads are sorted the same way and
        // saveListProperty can persist it.
        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setTitle(R.string.ordenar_por_titulo)
                .setNegativeButton(R.string.cancelar, null)
                .setItems(R.array.ordenacao_produtos, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mListOrder = which;
                        getPresenter().order(which);
                    }
                });

        builder.show();
    }

    @Override
    public void showError(int title, int desc) {
        GuaDialog.mostraMensagemErro(this, title, desc);
    }

    @Override
    public void showErrorAdicionarTudoALista() {

    }

    @Override
    public void showErrorSemPreco() {
        GuaDialog.showToast(this, R.string.msg_erro_sem_preco);
    }

    protected boolean showFiltroPorQuantidadeEmEstoque() {
        return !Param.getParam().isEscondeEstoque();
    }

    @Override
    public void showLoad(int resId) {
        LoadDialog load = LoadDialog.newInstance(R.string.carregando);
        load.show(getSupportFragmentManager());
    }

    @Override
    public void showLoadBlockScreen(int progress, int max) {

        int screenOrientation;
        // The screen is pinned to its current orientation (the sensor variant still allows the
        // reverse side) until hideLoadBlockScreen releases it.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            screenOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
        } else {
            screenOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT;
        }
        setRequestedOrientation(screenOrientation);

        // Replaces any earlier blocking dialog reference with a new one set to show a progress bar
        // from the given values.
        progressDialog = LoadDialog.newInstance(progress, max);
        progressDialog.setStyleProgress(100);
        progressDialog.show(getSupportFragmentManager());
    }

    @Override
    public void showToast(int resId) {
        Toast.makeText(this, resId, Toast.LENGTH_LONG).show();
    }

    protected void updateAdapter(List<Produto> list) {
        updateAdapter(list, null);
    }

    /**
     * Redraws the filter badge; it does nothing until onCreateOptionsMenu has stored the menu.
     */
    protected void updateBadgeCount(int count) {
        if (mMenu != null) {
            MenuItem menuItem = mMenu.findItem(R.id.action_filter);
            LayerDrawable icon = ((LayerDrawable) menuItem.getIcon());
            ViewUtil.setBadgeCount(this, icon, count, R.id.id_badge_count);
            menuItem.setIcon(icon);
        }
    }

    @Override
    public void updateDigitadosCount(int count) {
        // Same as updateBadgeCount but for the typed-items badge, and it also needs the stored
        // menu.
        if (mMenu != null) {
            MenuItem menuItem = mMenu.findItem(R.id.action_digitados);
            LayerDrawable icon = ((LayerDrawable) menuItem.getIcon());
            ViewUtil.setBadgeCount(this, icon, count, R.id.id_badge_count_wishlist);
            menuItem.setIcon(icon);
        }
    }

    @Override
    public void updateProdutoList(List<Produto> list) {
        updateProdutoList(list, null);
    }

    @Override
    public void updateProgressBlockScreen(Progress progress) {
        // Needs progressDialog set by showLoadBlockScreen or recovered in onCreate.
        progressDialog.setProgress(progress.getPercentage(), progress.getTotal());
    }

    @Override
    protected void updateWishListCount(int count) {
        updateWishCount(count);
    }

    @Override
    public void updateWishCount(int count) {

    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public void onAdicionarColeta(Produto produto) {

    }

    @Override
    public void showError(int title, String desc) {

    }

    @Override
    public void showToast(String message) {
        GuaDialog.showToast(getContext(), message);
    }

    protected boolean enableVendaRapida() {
        return false;
    }

    protected void updateAdapter(List<Produto> list, final Produto bestMatch) {

        // The new list becomes mProductList, which filters, the select-all action and the PDF
        // action use next.
        mProductList = list;
        mAdapter.setList(mProductList, bestMatch);

        if (mRecyclerView.getLayoutManager() instanceof GridLayoutManager) {
            final GridLayoutManager manager = (GridLayoutManager) mRecyclerView.getLayoutManager();
            // The span lookup is replaced to follow the given bestMatch: with one, position 1
            // takes the whole row.
            manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    if (bestMatch != null && !mProductList.isEmpty() && position == 1) {
                        return manager.getSpanCount();
                    } else {
                        return 1;
                    }
                }
            });
        }

        // Without a position query the list returns to the top; with one and active filters, the
        // adapter narrows to the position query again so the search text still applies to the new
        // data.
        if (mQueryFindPosition.isEmpty()) {
            mRecyclerView.scrollToPosition(0);
        } else if (!mFiltros.isEmpty()) {
            clearFocus();
            mAdapter.getProdutoFilter().filter(mQueryFindPosition);
        }

        // Hides the empty notice; making the list visible is left to updateProdutoList.
        findViewById(R.id.layoutAviso).setVisibility(View.GONE);
    }

    @Override
    public void updateProdutoList(List<Produto> list, Produto bestMatch) {
        // An empty list with no best match shows the notice and hides the list without touching
        // the adapter; otherwise the adapter is updated and the list shown. The badge is refreshed
        // in both cases.
        if (list.isEmpty() && bestMatch == null) {
            findViewById(R.id.layoutAviso).setVisibility(View.VISIBLE);
            mRecyclerView.setVisibility(View.GONE);
        } else {
            updateAdapter(list, bestMatch);
            mRecyclerView.setVisibility(View.VISIBLE);
        }
        updateBadgeCount(mFiltros.size());
    }

    @Override
    public void showError(String title, String desc) {
        GuaDialog.mostraMensagemErro(this, title, desc);
    }

}
