/*
 * Lists clients in pages loaded by CarregaClientesTask fragments, searching by typed or spoken
 * text, by a suggestion type, by client group or by one of the filter chips, and lets each row
 * open detail, edit, delete, financial and B2B actions. doSearch is the hub. mLastQuery,
 * mLastFilter and mFiltro describe the current search, and mClienteList holds every row loaded so
 * far. Its size is passed as the offset, so the list is cleared first only when the query or type
 * changes. The ModeListCliente from the intent chooses plain browsing, single selection or
 * multi-selection with a footer button. Other screens report back through onActivityResult, which
 * starts fresh searches.
 */
package br.com.midatec.afv.cliente;

import android.app.Activity;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.speech.RecognizerIntent;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.midatec.afv.R;
import br.com.midatec.afv.bens.ClienteBensActivity;
import br.com.midatec.afv.bens.rep.ClienteBemRep;
import br.com.midatec.afv.cliente.filtro.DialogFiltro;
import br.com.midatec.afv.cliente.filtro.Filtro;
import br.com.midatec.afv.cliente.filtro.Status;
import br.com.midatec.afv.cliente.model.TypeSearchItem;
import br.com.midatec.afv.cliente.parecer.ParecerListActivity;
import br.com.midatec.afv.dados.Cliente;
import br.com.midatec.afv.dados.GrupoCliente;
import br.com.midatec.afv.faturamento.FaturamentoActivity;
import br.com.midatec.afv.mapa.MapsActivity;
import br.com.midatec.afv.mapa.MarcadorCliente;
import br.com.midatec.afv.parametro.Param;
import br.com.midatec.afv.pedido.PedidoListActivity1;
import br.com.midatec.afv.pedido.modulos.ShorterLink;
import br.com.midatec.afv.pedido.modulos.b2b.OrderTemplates;
import br.com.midatec.afv.pedido.modulos.b2b.OrderUrls;
import br.com.midatec.afv.persistence.ClienteRep;
import br.com.midatec.afv.produto.mixprodutos.MixProdutoListActivity;
import br.com.midatec.afv.titulo.TitulosActivity;
import br.com.midatec.sinc.persistence.GuaSharedRep;
import br.com.midatec.task.Progress;
import br.com.midatec.task.TaskFragment2;
import br.com.midatec.util.BaseAppCompactActivity;
import br.com.midatec.util.DataUtil;
import br.com.midatec.util.GuaDialog;
import br.com.midatec.util.ResultEvent;
import br.com.midatec.util.StringUtils;
import br.com.midatec.util.Utils;
import br.com.midatec.util.ViewUtil;
import br.com.midatec.util.tourguide.Overlay;
import br.com.midatec.util.view.HelperGuide;
import br.com.midatec.view.BallonHolder;
import br.com.midatec.view.RecyclerScrollingIncrementalListener;

import io.reactivex.rxjava3.core.Single;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import io.github.yavski.fabspeeddial.FabSpeedDial;
import io.github.yavski.fabspeeddial.SimpleMenuListenerAdapter;

import io.reactivex.rxjava3.observers.DisposableSingleObserver;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

/**
 * Acts as the listener for the result adapter, the custom search view, the add-client dialog, the
 * detail fragment and the filter dialog, so every row action, query and filter choice ends in this
 * activity's navigation or in doSearch.
 */
public class ClienteListActivity extends BaseAppCompactActivity
        implements ClienteResultAdapter.OnMenuOptionClienteListener, SearchViewCustom.OnQueryTextListener, View.OnClickListener,
        ClienteDetailFragment.OnClienteListener, DialogFiltro.OnFilterListener, DialogAdicionaCliente.OnAdicionaClienteListener{

    /**
     * The private keys here are used only to write this screen's state in onSaveInstanceState and
     * read it back at the end of onCreate.
     */
    private static final String EXTRA_LAST_QUERY = "extra_last_query";
    private static final String EXTRA_LAST_FILTER = "extra_last_filter";
    /**
     * Public extras are read from the starting intent in onCreate: EXTRA_SEARCH submits a query,
     * EXTRA_BLOQUEADOS and EXTRA_FILTER press a chip, and only the first of the three present is
     * applied, in that order.
     */
    public static final String EXTRA_SEARCH = "extra_search";
    public static final String EXTRA_BLOQUEADOS = "extra_bloqueados";
    public static final String EXTRA_FILTER = "extra_filter";
    private static final String EXTRA_MFILTER = "extra_mfilter";
    private static final String EXTRA_SCROLL_POSITION = "extra_scroll_position";
    /**
     * Carries a Parcelable ModeListCliente; when it is absent the screen falls back to
     * ModeListCliente.COMUM.
     */
    public static final String EXTRA_SELECT_MODE = "extra_select_mode";
    /**
     * RESULT_CLIENTE carries the single client chosen in onSelect, while
     * RESULT_CLIENTES_SELECIONADOS carries the list returned by the continue button in
     * multi-selection.
     */
    public static final String RESULT_CLIENTE = "cliente_result";
    public static final String RESULT_LIST_CLIENTES = "result_list_clientes";
    /**
     * Selection limits for multi-selection, both defaulting to 0: a minimum of 0 leaves continue
     * enabled for any count and a maximum of 0 means no upper limit.
     */
    public static final String EXTRA_QTD_MIN = "extra_qtd_min";
    public static final String EXTRA_QTD_MAX = "extra_qtd_max";
    public static final String RESULT_CLIENTES_SELECIONADOS = "result_clientes_selecionados";
    private static final String SAVE_CLIENTES_SELECIONADOS = "save_clientes_selecionados";
    private static final String EXTRA_LAST_SELECTION = "extra_last_selection";
    private static final String SAVE_CLASSE_CADASTRO = "save_classe_cadastro";

    /**
     * Request codes for startActivityForResult; RESULT_EDIT and RESULT_NEW are also request codes,
     * for the edit and registration screens, and onActivityResult handles both the same way.
     */
    private static final int REQUEST_DETAILS_CLIENTE = 16;
    private static final int RESULT_EDIT = 11;
    private static final int RESULT_NEW = 22;
    /**
     * Page size handed to the incremental scroll listener, which uses it to decide when the user
     * nears the end of the loaded rows.
     */
    private static final int PAGE_SIZE = 15;

    private SearchViewCustom mSearchView;
    ProgressBar mLoadingImageView;
    RecyclerView mRecyclerView;
    LinearLayout mLinearLayoutEmpty;
    /**
     * Lowercased text of the last search, "" after a search without text and null before the first
     * one; doSearch compares it with the new query to decide whether to clear the loaded rows.
     */
    private String mLastQuery;
    /**
     * Search type code of the last search, or -1 for none; kept apart from the text so a scroll
     * page can repeat the same text and type.
     */
    private int mLastFilter = -1;
    private FloatingActionButton mFab;
    private FabSpeedDial mFabSpeedDial;
    /**
     * True only in normal mode when the layout has cliente_detail_container; details then open in
     * a fragment beside the list instead of in a new screen.
     */
    boolean mTwoPane;
    ClienteResultAdapter mClienteAdapter;
    /**
     * Every row loaded for the current search, across pages; its size is the offset sent to the
     * next CarregaClientesTask, so clearing it restarts the search at the first page.
     */
    ArrayList<Cliente> mClienteList = new ArrayList<>();
    private LinkedHashSet<Cliente> mClienteFilteredList = new LinkedHashSet<>();
    private LinearLayoutManager mLayoutManager;
    /**
     * The registration screen the add dialog opens; kept with the screen's state, as the dialog
     * outlives a rotation and calls back the new screen.
     */
    private Class<? extends Activity> mClasseCadastro = CadastroClienteActivity.class;
    private Filtro mFiltro;
    private MenuItem mMenuItemFilter;
    private int mCurrentEditPosition = -1;
    private SearchAdapter mSearchAdapter;
    private ConstraintLayout mFooter;
    private Button mButtonContinuar;
    private TextView mQuantidadeSelecionada;
    private BallonHolder ballonHolder;
    private int mQuantidadeMin;
    private int mQuantidadeMax;
    private ModeListCliente mSelectMode;
    /**
     * First visible row, recorded in onPause and written into the saved state.
     */
    private int mScrollPosition = -1;
    private boolean isFirstLoad = true;
    private int listSize = 0;
    /**
     * Holds the B2B link subscriptions so onDestroy can dispose them before their callbacks reach
     * a destroyed activity.
     */
    private io.reactivex.rxjava3.disposables.CompositeDisposable mCompositeDisposable;

    /**
     * Lets the adapter and dialogs that call back into this screen use it as their Context.
     */
    @Override
    public Context getListenerContext() {
        return this;
    }


    /**
     * Builds one MarcadorCliente per loaded row and sends them to MapsActivity, so only the pages
     * fetched so far appear on the map; with no rows it shows an info dialog instead of opening
     * the map.
     */
    private void abrirMapa() {
        Intent intent = new Intent(this, MapsActivity.class);

        ArrayList<MarcadorCliente> marcadorClienteList = new ArrayList<>();
        if(!mClienteList.isEmpty())
        {
            for (Cliente cliente: mClienteList) {
                marcadorClienteList.add(new MarcadorCliente(cliente.getCodigoCliente(),
                        cliente.getStatus(),
                        cliente.getRazaoSocial(),
                        cliente.getNomeFantasia(),
                        cliente.getCgccpf(),
                        cliente.getTelefone(),
                        cliente.getLatitude(),
                        cliente.getLongitude(),
                        cliente.getUltimaCompra(),
                        cliente.getValorUltimaCompra(),
                        "",
                        cliente.getEndereco(),
                        cliente.getNumero(),
                        cliente.getMunicipio().getCidade()));
            }
            intent.putExtra("extra_cliente", marcadorClienteList);
            startActivity(intent);
        } else {
            GuaDialog.mostraMensagem(this, R.string.text_info, R.string.aviso_nenhum_cliente_hoje);
        }
    }

    /**
     * Selects every row the adapter holds, refreshes the footer count and continue button through
     * onChangeQuantity, then smooth-scrolls to the row that was first visible.
     */
    private void adicionarTodos() {
        mClienteAdapter.selectAll();

        int quantity = mClienteAdapter.getSelectedItems().size();

        onChangeQuantity(quantity);

        int primeiraVisivel = mLayoutManager.findFirstVisibleItemPosition();
        if (primeiraVisivel != RecyclerView.NO_POSITION)
            mRecyclerView.smoothScrollToPosition(primeiraVisivel);
    }

    private void bindFabSpeedDial() {
        // When the parameter blocks client registration the add button is hidden and no menu
        // listener is installed, so neither registration option can be reached.
        if(Param.getParam().isBloqueiaCadastroCliente()){
            mFab.hide();
        } else {
            mFabSpeedDial.setMenuListener(new SimpleMenuListenerAdapter() {
            @Override
            public boolean onMenuItemSelected(MenuItem menuItem) {
                switch (menuItem.getItemId()) {
                    // Both options record which registration screen to open and show the same
                    // DialogAdicionaCliente; the dialog later calls callActivity, which reads
                    // mClasseCadastro, so the field must be set before the dialog is shown.
                    case R.id.menu_cadastro_completo: {
                        mClasseCadastro = CadastroClienteActivity.class;
                        DialogAdicionaCliente.newInstance(ClienteListActivity.this).show(getSupportFragmentManager());
                        break;
                    }
                    case R.id.menu_cadastro_pre: {
                        mClasseCadastro = CadastroPreClienteActivity.class;
                        DialogAdicionaCliente.newInstance(ClienteListActivity.this).show(getSupportFragmentManager());
                        break;
                    }
                }
                return false;
            }
        });
        }
    }

    /**
     * Called by DialogAdicionaCliente; opens whichever registration screen the speed-dial option
     * last chose, passing along the dialog's client.
     */
    @Override
    public void callActivity(Cliente cliente) {
        goToActivity(mClasseCadastro, cliente);
    }

    /**
     * Called by DialogAdicionaCliente to list existing clients matching the given text through an
     * ordinary text search.
     */
    @Override
    public void showCliente(String query) {
        doSearch(query);
    }

    /**
     * Every registration screen returns under RESULT_NEW, so onActivityResult reloads the list by
     * the saved client's CGC/CPF.
     */
    private void goToActivity(Class<? extends Activity> clazz, Cliente cliente) {
        Intent intent = new Intent(this, clazz);

        intent.putExtra("CadastroClienteActivity.extra_client", cliente);
        startActivityForResult(intent, RESULT_NEW);

    }

    private void bindViews() {
        mSearchView = findViewById(R.id.search_view);
        mLoadingImageView = findViewById(R.id.imageview_loading);
        mLinearLayoutEmpty = findViewById(R.id.linear_layout_empty);

        mFab = findViewById(R.id.fab);
        mFabSpeedDial = findViewById(R.id.fab_dial_menu);

        mFooter =   findViewById(R.id.layout_bottom_barra_continuar);
        mButtonContinuar =  findViewById(R.id.bt_continuar);

        mQuantidadeSelecionada =  findViewById(R.id.linear_layout_footer_quantidade);
        // Sets the footer text before any selection; onChangeQuantity reads mSelectMode and
        // mQuantidadeMin, which onCreate fills before calling bindViews, so that order must stay.
        onChangeQuantity(0);

        ballonHolder = findViewById(R.id.filter_layout);

        ballonHolder.setOnBallonSelectedListener(new BallonHolder.OnBallonSelectedListener() {
            @Override
            public void onBallonSelected(View view) {
                // Emptying the query and both lists before the chip's search makes it start at
                // offset zero, and clearFilters drops status, inactivity and sort choices so the
                // chip search runs without them.
                mLastQuery = "";
                mClienteList.clear();
                mClienteFilteredList.clear();
                mClienteAdapter.updateData(mClienteList);
                clearFilters();

                // Each chip id is tied to one ClienteRep search constant, as listed in these
                // cases, and that constant alone decides what doSearch loads.
                switch (view.getId()){
                    case R.id.btn_todos: {
                        doSearch(ClienteRep.SEARCH_COM_PEDIDO);
                        break;
                    }
                    case R.id.btn_inadimplentes: {
                        doSearch(ClienteRep.SEARCH_BLOQUEADOS);
                        break;
                    }
                    case R.id.btn_possuem_comodato: {
                        doSearch(ClienteRep.SEARCH_CLIENTE_LOJA_B2B);
                        break;
                    }
                    case R.id.btn_possuem_regra: {
                        doSearch(ClienteRep.SEARCH_INADIMPLENTE);
                        break;
                    }
                    case R.id.btn_bloqueados_comercial: {
                        doSearch(ClienteRep.SEARCH_NOVOS);
                        break;

                    }
                    case R.id.btn_bloqueados_financeiro: {
                        doSearch(ClienteRep.SEARCH_TODOS);
                        break;

                    }
                }

                // Clears the search box text without submitting it, so no second search is
                // started.
                mSearchView.setQuery("", false);
            }

        });
    }

    /**
     * Resets the filter to no inactivity range, no sort and no selected status, and sets the badge
     * to zero; the toggle below runs only on selected statuses, so it always sets them to false.
     */
    private void clearFilters() {
        mFiltro.setInativos(null);
        mFiltro.setSort(null);

        for (Status status: mFiltro.getStatusList()) {
            if (status.isSeleted())
                status.setSeleted(!status.isSeleted());
        }

        updateBadgeFilter(0);
    }

    /**
     * Builds a fresh Filtro with four statuses whose descriptions match the names getStatusName
     * returns, since selecting a status by name, as onCreate does for EXTRA_FILTER, compares
     * against those descriptions.
     */
    private void createFilterList() {
        mFiltro = new Filtro();

        List<String> statusNames = Arrays.asList("Ativos", "Inativos", "Semi ativos", "Novos");

        for (String statusName : statusNames) {
            Status status = new Status();
            String code;
            switch (statusName) {
                case "Novos":
                    code = "N";
                    break;
                case "Ativos":
                    code = "A";
                    break;
                case "Inativos":
                    code = "I";
                    break;
                case "Semi ativos":
                    code = "S";
                    break;
                default:
                    code = "N";
                    break;
            }
            status.setStatus(code);
            status.setDescription(statusName);

            mFiltro.addStatus(status);
        }
    }

    /**
     * Text-only search: passes a null type, so doSearch records -1 as the last type.
     */
    private boolean doSearch(String query) {
        return doSearch(query, null);
    }

    private List<Cliente> filterDate(Filtro filtro, List<Cliente> clienteList) {
        List<Cliente> tempList = new ArrayList<>();
        for (Cliente cliente : clienteList) {
            if ( !StringUtils.isNullOrEmpty(cliente.getUltimaCompra())
                    && DataUtil.isInInterval(cliente.getUltimaCompra(), filtro.getInativos().getValor())) {
                continue;
            }
            tempList.add(cliente);
        }
        return tempList;
    }

    /**
     * Reloads the current search from its first page under the new filter: clearing mClienteList
     * makes the task's offset 0, and a mLastFilter of -1 goes through as no search type.
     */
    private void filterList(Filtro filtro, boolean updateList) {
        mClienteList.clear();
        mClienteFilteredList.clear();
        mClienteAdapter.updateData(mClienteList);
        doSearch(mLastQuery, mLastFilter);

        // In two-pane the old selection is cleared and the placeholder shown once the filter
        // changes the list.
        if (updateList && mTwoPane){
            mClienteAdapter.clearSelected();
            showDetailPlaceholder();
        }

        updateBadgeFilter(filtro.count());
    }

    private void filterStatus(Filtro filtro, Cliente cliente) {
        for (Status status: filtro.getStatusList()) {
            if ((status.isSeleted() && getStatusName(cliente.getStatus()).equals(status.getDescription()))
             || (status.isSeleted() && GuaSharedRep.getInstance().hasB2BModule() && OrderTemplates.hasTemplates(cliente.getCgccpf()))) {
                mClienteFilteredList.add(cliente);
            }
        }
    }

    /**
     * Returns the given data to the caller with RESULT_OK and closes the screen; used by both
     * selection modes.
     */
    private void finishOK(Intent data) {
        setResult(Activity.RESULT_OK, data);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A detail screen that removed the client returns RESULT_DELETE with the client and
        // whether the removal was physical.
        if (requestCode == REQUEST_DETAILS_CLIENTE) {
            if (resultCode == ClienteDetailActivity.RESULT_DELETE) {
                onDelete(data.getParcelableExtra("result_cliente"), data.getBooleanExtra("result_physical", false));
            }
        } else if (requestCode == RESULT_EDIT || requestCode == RESULT_NEW) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    Cliente novoCliente = data.getParcelableExtra("CadastroClienteActivity.extra_new_client");

                    // Clearing both lists matters when the saved client's CGC/CPF equals
                    // mLastQuery: doSearch would otherwise keep the rows and ask for the next page
                    // from the current size instead of the first.
                    if (!mClienteAdapter.getList().isEmpty())
                        mClienteAdapter.getList().clear();

                    if (!mClienteList.isEmpty())
                        mClienteList.clear();

                    doSearch(novoCliente.getCgccpf());
                    // Puts the CGC/CPF in the search box without submitting, since doSearch
                    // already ran just above.
                    mSearchView.setTextOnly(novoCliente.getCgccpf());

                   // Tells other screens over EventBus that client data changed.
                   notifyDashboard();
                }
            }
        }

        // 4000 is the request code the voice button uses in setupSearch; the first recognized
        // phrase is put in the search box with submit on, so it runs like a typed search.
        if (requestCode == 4000) {
            if (data != null) {
                ArrayList<String> matches = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);

                if (matches != null && matches.size() > 0) {
                    String searchWrd = matches.get(0);
                    if (!TextUtils.isEmpty(searchWrd)) {
                        if (mSearchView != null) {
                            mSearchView.setQuery(searchWrd, true);
                        }
                    }
                }
            }
        }

        // Group picker result: searches by the group code with SEARCH_CODIGO_GRUPO as the type and
        // shows the code in the box without submitting it again.
        if(requestCode == GruposClienteActivity.REQUEST_CODE_GRUPOS && data != null){
            GrupoCliente grupoCliente = data.getParcelableExtra("extra_grupo_selected");

            if(grupoCliente != null) {
                doSearch(grupoCliente.getCodigo(), ClienteRep.SEARCH_CODIGO_GRUPO);

                if(mSearchView != null){
                    mSearchView.setTextOnly(grupoCliente.getCodigo());
                }
            }
        }
    }


    @Override
    public void onAnaliseCredito(Cliente cliente) {
        Intent intent = new Intent(this, FinanceiroActivity.class);

        intent.putExtra("extra_codigo_cliente", cliente);

        startActivity(intent);
    }

    @Override
    public void onBem(Cliente cliente) {
        Intent intent = new Intent(this, ClienteBensActivity.class);

        intent.putExtra("arg_cliente", cliente);

        startActivity(intent);
    }

    @Override
    public void onChangeQuantity(int quantidade) {
        // Atualizar a quantidade selecionada somente no modo multi seleção
        if (mSelectMode.isMultiSelecao()) {
            // Zero uses its own string instead of the plurals resource; for example, 3 selected
            // with a minimum of 2 shows the plural text for 3 and leaves continue enabled, while 1
            // selected disables it.
            mQuantidadeSelecionada.setText(
                    quantidade > 0 ? getResources().getQuantityString(R.plurals.cliente_selecionados, quantidade, quantidade) :
                            getResources().getString(R.string.cliente_selecionados_zero));

            // Desabilatar o botão continua caso a seleção esteja abaixo do limite minimo
            setEnableButtonContinue(quantidade >= mQuantidadeMin);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_continuar: {

                // A maximum of 0 means no upper limit; with a maximum of 5 and 6 rows selected an
                // alert shows and the screen stays open, otherwise the selected list goes back to
                // the caller.
                if (mQuantidadeMax > 0 && mClienteAdapter.getSelectedItems().size() > mQuantidadeMax) {
                    GuaDialog.showAlertaOk(this, R.string.guarani_atencao, getString(R.string.pedido_confirmar_descontinuar, mQuantidadeMax));

                } else {
                    Intent data = new Intent();
                    data.putExtra(RESULT_CLIENTES_SELECIONADOS, mClienteAdapter.getSelectedItems());
                    finishOK(data);
                }

                break;
            }
        }

    }

    /**
     * Maps a one-letter status code to the description used in Filtro; unknown codes map to
     * "Novos", and a null code throws NullPointerException from the String switch.
     */
    public String getStatusName(String status) {
        switch (status) {
            case "N":
                return "Novos";
            case "A":
                return "Ativos";
            case "I":
                return "Inativos";
            case "S":
                return "Semi ativos";
            default:
                return "Novos";
        }
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cliente_list);
        // Order matters below: the mode and limits are read before bindViews, which calls
        // onChangeQuantity; the filter is built before any chip click; and the adapter exists
        // before the first chip listener runs.
        mSelectMode = getIntent().getParcelableExtra(EXTRA_SELECT_MODE);
        mQuantidadeMin = getIntent().getIntExtra(EXTRA_QTD_MIN, 0);
        mQuantidadeMax = getIntent().getIntExtra(EXTRA_QTD_MAX, 0);
        mRecyclerView = findViewById(R.id.list_clientes_recyclerview);

        if (mSelectMode == null)
            mSelectMode = ModeListCliente.COMUM;

        bindToolbar();

        bindViews();

        createFilterList();

        bindFabSpeedDial();

        // Two-pane is detected from the layout; the placeholder fills the detail area until a row
        // is opened.
        if (findViewById(R.id.cliente_detail_container) != null) {
            mTwoPane = true;

            showDetailPlaceholder();
        }

        mClienteAdapter = new ClienteResultAdapter(this, mClienteList, this);

        // Selection modes turn two-pane off and hide the detail container even when the layout has
        // one.
        if (!mSelectMode.isComum()) {
            mTwoPane = false;

            if (findViewById(R.id.cliente_detail_container) != null) {
                findViewById(R.id.cliente_detail_container).setVisibility(View.GONE);
            }

            // Ocultar o floating action button caso esteja no modo de seleção
            mFab.hide();

            // Exibir o footer com mais opções de manipulação caso seja um modo multi seleção
            mFooter.setVisibility(mSelectMode.isMultiSelecao() ? View.VISIBLE : View.GONE);
        }

        setupSearch(mLastQuery);

        mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setAdapter(mClienteAdapter);
        // The listener's skip and limit are not passed on: each page repeats the last text and
        // type, doSearch keeps the loaded rows since neither changed, and the task's offset
        // becomes the current row count, e.g. 15 once fifteen rows are loaded.
        mRecyclerView.addOnScrollListener(new RecyclerScrollingIncrementalListener(mLayoutManager, PAGE_SIZE) {
            @Override
            public void onLoadIncrementalScrolling(int skip, int limitSize) {
                isFirstLoad = false;

                if(!StringUtils.isNullOrEmpty(mLastQuery)) {
                    if (mLastFilter >= 0)
                        doSearch(mLastQuery, mLastFilter);
                    else
                        doSearch(mLastQuery);
                } else {
                    if (mLastFilter >= 0)
                        doSearch(mLastFilter);
                        else
                        doSearch("");
                }
            }
        });
        if (mLastQuery != null || mLastFilter >= 0) {
            doSearch(mLastQuery, mLastFilter);
        } else if (savedInstanceState == null && getIntent().getExtras() == null) {
            ballonHolder.findViewById(R.id.btn_todos).performClick();
        }
        // With extras, one branch below starts the initial search; EXTRA_FILTER presses a chip
        // first, which clears the filter, and then marks the status whose code was passed, e.g.
        // "I" selects "Inativos".
        if (getIntent().getExtras() != null) {
            if (getIntent().hasExtra(EXTRA_SEARCH)) {
                mSearchView.setQuery(getIntent().getExtras().getString(EXTRA_SEARCH), true);
            } else if (getIntent().hasExtra(EXTRA_BLOQUEADOS)) {
                ballonHolder.findViewById(R.id.btn_inadimplentes).performClick();
            } else if (getIntent().hasExtra(EXTRA_FILTER)) {
                ballonHolder.findViewById(R.id.btn_bloqueados_financeiro).performClick();
                mFiltro.setSelected(getStatusName(getIntent().getStringExtra(EXTRA_FILTER)));
            } else {
                ballonHolder.findViewById(R.id.btn_todos).performClick();
            }
        }
        // The saved values replace those set above; the last pressed chip is clicked again to
        // reload its search and kept highlighted, otherwise the last text or type search is
        // repeated.
        if (savedInstanceState != null) {
            mLastQuery = savedInstanceState.getString(EXTRA_LAST_QUERY);
            mLastFilter = savedInstanceState.getInt(EXTRA_LAST_FILTER, -1);
            mFiltro = savedInstanceState.getParcelable(EXTRA_MFILTER);
            mClasseCadastro = (Class<? extends Activity>) savedInstanceState.getSerializable(SAVE_CLASSE_CADASTRO);

            // Restores the multi-selection, which is saved only in that mode, and brings the
            // footer count and continue button in line with it.
            if (savedInstanceState.get(SAVE_CLIENTES_SELECIONADOS) != null) {
                mClienteAdapter.setSelectedItems(savedInstanceState.getParcelableArrayList(SAVE_CLIENTES_SELECIONADOS));
                onChangeQuantity(mClienteAdapter.getItemsSelectedCount());
            }

            int idFilter = savedInstanceState.getInt(EXTRA_LAST_SELECTION, -1);

            // The lookup guards against a saved id that no longer belongs to a chip in the holder.
            if (idFilter != -1 && ballonHolder.findViewById(idFilter) != null) {
                ballonHolder.findViewById(idFilter).performClick();
                ballonHolder.selectView(ballonHolder.findViewById(idFilter));
            } else if (!StringUtils.isNullOrEmpty(mLastQuery) || mLastFilter >= 0) {
                doSearch(mLastQuery, mLastFilter);
            }
        }

        mButtonContinuar.setOnClickListener(this);

        // Created last in onCreate; onEnviarLinkB2B adds to it, and onDestroy checks it for null
        // before disposing.
        mCompositeDisposable = new io.reactivex.rxjava3.disposables.CompositeDisposable();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // "Select all" appears only in multi-selection; the filter item is kept so
        // updateBadgeFilter, which does nothing before this runs, can show the current filter
        // count.
        getMenuInflater().inflate(R.menu.menu_cliente_list, menu);
        menu.findItem(R.id.menu_todos_itens).setVisible(mSelectMode.isMultiSelecao());
        mMenuItemFilter = menu.findItem(R.id.menu_filter);
        updateBadgeFilter(mFiltro.count());
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Drops the deleted client from the rows shown, as the row menu's delete does, and replaces the
     * entry equal to cliente in the list held by loader 0 (when one is a ClienteLoader) with the
     * returned instance.
     */
    @Override
    public void onDelete(Cliente cliente, boolean fisico) {
        mClienteAdapter.remove(cliente);
        mClienteList.remove(cliente);
        // LoaderManager.getLoader returns null when no loader has id 0, so the instanceof test
        // fails and only the adapter and list removals take effect.
        Loader<?> loader = LoaderManager.getInstance(this).getLoader(0);
        if (loader instanceof ClienteLoader) {
            List<Cliente> recyclerViewClientes = ((ClienteLoader) loader).getClientList();

            if (recyclerViewClientes != null) {
                int index = recyclerViewClientes.indexOf(cliente);
                if (index >=0 && index < recyclerViewClientes.size()) {
                    recyclerViewClientes.set(index, cliente);
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Disposing cancels a pending link shortening so its success or error callback does not
        // run on a destroyed activity.
        if (mCompositeDisposable != null)
            mCompositeDisposable.dispose();
        super.onDestroy();
    }

    @Override
    public void onEditar(Cliente cliente, int position) {
        // Editing opens only when ClienteValidator allows it; the result returns under RESULT_EDIT
        // and reloads the list by CGC/CPF just as a new registration does.
        final ClienteValidator validator = new ClienteValidator(this, cliente);
        if (validator.validateToEditar()) {
            Intent intent = new Intent(this, CadastroClienteActivity.class);
            intent.putExtra("CadastroClienteActivity.extra_client", cliente);
            intent.putExtra("CadastroClienteActivity.extra_edit_mode", true);
            mCurrentEditPosition = position;
            startActivityForResult(intent, RESULT_EDIT);
        }
    }

    @Override
    public void onEnviarLinkB2B(final Cliente cliente) {
        // Single.just evaluates buildQuoteLink on the calling thread; only the shortening runs on
        // the io scheduler, and the outcome is handled on the main thread, where success opens an
        // email share chooser with the client's address and the short link, and failure shows a
        // toast.
        io.reactivex.rxjava3.disposables.Disposable disposable = Single.just(OrderUrls.buildQuoteLink(cliente.getCgccpf()))
                .subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io()).map(ShorterLink::shorten)
                .observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableSingleObserver<String>() {
                    @Override
                    public void onError(Throwable e) {
                        GuaDialog.showToast(ClienteListActivity.this, R.string.b2b_send_link_error);
                    }

                    @Override
                    public void onSuccess(String shortLink) {
                        Intent intent = new Intent();
                        intent.setType("text/plain");
                        intent.setAction(Intent.ACTION_SEND);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{cliente.getEmail()});
                        intent.putExtra(Intent.EXTRA_SUBJECT, "[B2B] Link para acesso");
                        intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.b2b_email_body2, shortLink));

                        startActivity(Intent.createChooser(intent, getString(R.string.b2b_email_choser)));
                    }
                });


        mCompositeDisposable.add(disposable);
    }

    @Override
    public void onExcluir(final Cliente cliente, int position) {
        final ClienteValidator validator = new ClienteValidator(this, cliente);
        if (validator.validateToExcluir()) {
            GuaDialog.showAlertaOkCancelar(this, R.string.info_confirmacao, R.string.msg_confirmar_exclusao,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            boolean value;
                            // New or pre-registered clients whose enviado flag is "N" or "P" go
                            // through deletePhysical; all others get status "E" and go through
                            // delete. Every branch removes the row from the adapter and list
                            // whatever the repository returns, and the toast reports that result.
                            if (cliente.isNovo() || cliente.isPreCliente()) {
                                if (cliente.getEnviado().equals("N") || cliente.getEnviado().equals("P")){
                                    value = ClienteRep.getInstance(ClienteListActivity.this).deletePhysical(cliente);
                                    mClienteAdapter.remove(cliente);
                                    mClienteList.remove(cliente);
                                } else {
                                    cliente.setStatus("E");
                                    value = ClienteRep.getInstance(ClienteListActivity.this).delete(cliente);
                                    mClienteAdapter.remove(cliente);
                                    mClienteList.remove(cliente);
                                }
                            } else {
                                cliente.setStatus("E");
                                value = ClienteRep.getInstance(ClienteListActivity.this).delete(cliente);
                                mClienteAdapter.remove(cliente);
                                mClienteList.remove(cliente);
                            }

                            if (value) {
                                GuaDialog.showToast(ClienteListActivity.this, R.string.msg_registro_excluido);
                            } else {
                                GuaDialog.showToast(ClienteListActivity.this, R.string.msg_erro_excluir_registro);
                            }

                            // Clears a two-pane detail that may show the removed client, shows the
                            // empty view when no row remains, and notifies other screens.
                            showDetailPlaceholder();

                            if(mClienteAdapter.getItemCount() == 0){
                                mLinearLayoutEmpty.setVisibility(View.VISIBLE);
                            }

                            notifyDashboard();
                        }
                    });
        }
    }

    @Override
    public void onFilter(Filtro filtro) {
        // The dialog's filter becomes the current one before the reload, so the new task receives
        // it.
        this.mFiltro = filtro;
        filterList(filtro, true);
    }

    @Override
    public FragmentManager getFragManager() {
        return getSupportFragmentManager();
    }

    @Override
    public void onHistoricoComercial(Cliente cliente) {
        // Passes the client's id under extra_query, while the financial history below passes the
        // client code instead.
        Intent intent = new Intent(this, PedidoListActivity1.class);

        intent.putExtra("extra_query", cliente.getId());

        startActivity(intent);
    }

    @Override
    public void onHistoricoFinanceiro(Cliente cliente) {
        Intent intent = new Intent(this, TitulosActivity.class);

        intent.putExtra("extra_cliente_codigo", cliente.getCodigoCliente());

        startActivity(intent);
    }

    @Override
    public boolean isEnableMenuBens() {
        // The assets menu is offered only when Param's inventory flag is off and
        // ClienteBemRep.hasBens() is true.
        return !Param.getParam().isInventario() && ClienteBemRep.getInstance().hasBens();
    }

    @Override
    public void onMixProdutos(Cliente cliente) {
        Intent intent = new Intent(this, MixProdutoListActivity.class);

        intent.putExtra("codigo_cliente", cliente.getCodigoCliente());

        startActivity(intent);
    }

    @Override
    public void onOpenDetailsCliente(Cliente cliente, int position) {
        // In two-pane the detail fragment is swapped in by client code, skipped once state is
        // saved since commit would then throw IllegalStateException; otherwise
        // ClienteDetailActivity opens for result so a removal there reaches onActivityResult.
        if (mTwoPane) {
            Bundle arguments = new Bundle();
            arguments.putString("item_id", cliente.getCodigoCliente());

            Fragment fragment = new ClienteDetailFragment();
            fragment.setArguments(arguments);

            if (!getSupportFragmentManager().isStateSaved()) {
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.cliente_detail_container, fragment)
                        .commit();
            }
        } else {
            final Intent intent = new Intent(this, ClienteDetailActivity.class);
            intent.putExtra("item_id", cliente.getCodigoCliente());
            startActivityForResult(intent, REQUEST_DETAILS_CLIENTE);
        }
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // Items not handled here return false after the superclass has seen them.
        super.onOptionsItemSelected(item);
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            case R.id.menu_mapa: {
                abrirMapa();
                return true;
            }
            case R.id.menu_grupos: {
                showGrupos();
                return true;
            }
            case R.id.menu_filter: {
                showDialogFiltros();
                return true;
            }
            case R.id.menu_todos_itens: {
                adicionarTodos();
                return true;
            }
        }
        return false;
    }

    @Override
    protected void onPause() {
        // Records the first visible row so it can be written into the saved state.
        RecyclerView.LayoutManager layoutManager = mRecyclerView.getLayoutManager();
        if (layoutManager instanceof LinearLayoutManager && mClienteAdapter.getItemCount() >= 0) {
            mScrollPosition = ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition();
        } else {
            mScrollPosition = RecyclerView.NO_POSITION;
        }
        super.onPause();
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Typing only updates the suggestion adapter's key; returning false leaves the view's
        // default handling in place.
        mSearchAdapter.setDatabaseKey(newText);
        return false;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // doSearch returns true on every path, so each submission is reported as handled.
        return doSearch(query);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saves the search, filter, registration screen choice and last chip id (-1 if none);
        // selected rows are saved only in multi-selection, matching the restore check in onCreate.
        super.onSaveInstanceState(outState);
        outState.putParcelable(EXTRA_MFILTER, mFiltro);
        outState.putString(EXTRA_LAST_QUERY, mLastQuery);
        outState.putInt(EXTRA_LAST_FILTER, mLastFilter);
        outState.putInt(EXTRA_SCROLL_POSITION, mScrollPosition);
        outState.putSerializable(SAVE_CLASSE_CADASTRO, mClasseCadastro);

        if (mSelectMode.isMultiSelecao())
            outState.putParcelableArrayList(SAVE_CLIENTES_SELECIONADOS, mClienteAdapter.getSelectedItems());

        outState.putInt(EXTRA_LAST_SELECTION, ballonHolder.getLastSelection() != null ? ballonHolder.getLastSelection().getId() : -1 );
    }

    @Override
    public void onSelect(Cliente cliente) {
        // Single-selection result: returns the tapped client under RESULT_CLIENTE and closes the
        // screen.
        final Intent intent = new Intent();
        intent.putExtra(RESULT_CLIENTE, cliente);
        finishOK(intent);
    }

    private void notifyDashboard() {
        // Posts ResultEvent(true) on the default EventBus for any subscriber following client
        // changes.
        org.greenrobot.eventbus.EventBus.getDefault().post(new ResultEvent<>(true));
    }

    @Override
    public void onVerFaturamentos(Cliente cliente) {
        FaturamentoActivity.start(this, cliente.getCodigoCliente(),
                br.com.midatec.afv.faturamento.Filtro.TipoFiltroQuery.CODIGO_CLIENTE);
    }

    @Override
    public void onVerPareceres(Cliente cliente) {
        ParecerListActivity.start(this, cliente);
    }

    private boolean doSearch(int filtro) {
        // Type-only search with no text, as the scroll listener uses when only a type was active.
        return doSearch(null, filtro);
    }

    private boolean doSearch(String query, Integer filter) {
        // In two-pane the detail area goes back to the placeholder at the start of every search,
        // including each page loaded by scrolling.
        showDetailPlaceholder();
        Bundle extras = new Bundle();
        if (!StringUtils.isNullOrEmpty(query)) {
            query = query.toLowerCase();
            // Rows are cleared when there was no previous text, when the text changed, or when a
            // different non-negative type is given. Example: last "maria" with 15 rows and new
            // "Maria" with no type lowercases to "maria", keeps the rows and asks for offset 15.
            if(StringUtils.isNullOrEmpty(mLastQuery) || ((!StringUtils.isNullOrEmpty(mLastQuery) && !mLastQuery.equals(query)) || (filter != null && filter >= 0 && mLastFilter != filter))) {
                mClienteList.clear();
                mClienteAdapter.getList().clear();
            }

            mLastQuery = query;
            // Any text search removes the chip highlight.
            ballonHolder.resetSelection();

        } else {
            // Without text, rows are cleared when leaving a text search or switching to a
            // different type, and the chip highlight is reset only in the first case.
            if(!StringUtils.isNullOrEmpty(mLastQuery) || (filter != null && filter >= 0 && mLastFilter != filter)){
                mClienteList.clear();
                mClienteAdapter.getList().clear();
                if (!StringUtils.isNullOrEmpty(mLastQuery))
                    ballonHolder.resetSelection();
            }
            mLastQuery = "";
        }

        // A null or negative type is recorded as -1, which the scroll listener and filterList
        // treat as no type.
        if (filter != null && filter >= 0) {
            mLastFilter = filter;
        } else {
            mLastFilter = -1;
        }

        // The task gets the stored text, the raw type (possibly null or -1), the number of rows
        // already loaded as its offset, and the current filter.
        TaskFragment2<CarregaClientesTask.ClienteListWrapper> fragmentTask =
                CarregaClientesTask.newInstance(
                        mLastQuery,
                        filter,
                        mClienteList.size(),
                        mFiltro);

        fragmentTask.attachListener(new TaskFragment2.OnTaskListener<CarregaClientesTask.ClienteListWrapper>() {
            @Override
            public void onBegin(String action) {
                 mLoadingImageView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onUpdate(Progress progress, Progress total) {

            }

            @Override
            public void onSuccess(String action, final CarregaClientesTask.ClienteListWrapper result) {
                // The spinner slides up four heights while fading over 800 ms; at the end it is
                // hidden, made opaque again and placed one height below its spot, where the next
                // onBegin shows it.
                mLoadingImageView.animate().translationY(-mLoadingImageView.getHeight() * 4).alpha(0.0f)
                        .setDuration(800)
                        .setListener(new AnimatorListenerAdapter() {

                            @Override
                            public void onAnimationEnd(Animator animation) {
                                super.onAnimationEnd(animation);

                                // Reset variables after animation
                                mLoadingImageView.setAlpha(1.0f);
                                mLoadingImageView.setVisibility(View.GONE);
                                mLoadingImageView.setTranslationY(mLoadingImageView.getHeight());
                            }
                        })
                        .start();

                // The empty view shows only when nothing was loaded before and this page is empty
                // too; an empty later page keeps the earlier rows on screen.
                if (mClienteList.isEmpty() && result.clienteList.isEmpty()) {
                    mLinearLayoutEmpty.setVisibility(View.VISIBLE);
                    mRecyclerView.setVisibility(View.GONE);

                } else {
                    mRecyclerView.setVisibility(View.VISIBLE);
                    mLinearLayoutEmpty.setVisibility(View.GONE);
                }

                // retainAll returns true only when the page has a row not already in the adapter.
                // Example: adapter [A,B] with page [A,B] removes nothing, so the page is skipped;
                // page [B,C] removes C, so the whole page, B included, is appended.
                List<Cliente> intersec = new ArrayList<>(mClienteAdapter.getList());
                List<Cliente> newClientes =  new ArrayList<>(result.clienteList);

                if (intersec.isEmpty() || newClientes.retainAll(intersec)) {
                    if(mClienteList != null)
                        mClienteList.addAll(result.clienteList);

                    if (!result.clienteList.isEmpty())
                        mClienteAdapter.updateData(result.clienteList);

                    // With a single result in two-pane, the first row is clicked after 200 ms so
                    // it has a view holder by then; the check skips a holder still missing and a
                    // row already selected.
                    if (mClienteList != null && mClienteList.size() == 1 && mTwoPane) {
                        // Seleciona automaticamente o único cliente encontrado
                        Handler handler = new Handler();
                        handler.postDelayed(() -> {
                            if(mRecyclerView != null) {
                                RecyclerView.ViewHolder viewHolder = mRecyclerView.findViewHolderForAdapterPosition(0);

                                if (viewHolder != null && mClienteAdapter != null && mClienteAdapter.getSelectedPosition() != 0) {
                                    viewHolder.itemView.performClick();
                                }
                            }
                        }, 200);
                    }
                }
            }

            @Override
            public void onError(String action, Exception e) {
                // Errors hide the spinner at once and toast the exception message, shown as "null"
                // when there is none.
                mLoadingImageView.setVisibility(View.GONE);
                Toast.makeText(ClienteListActivity.this, String.valueOf(e.getMessage()), Toast.LENGTH_LONG).show();
            }

            @Override
            public void onFinish(TaskFragment2<CarregaClientesTask.ClienteListWrapper> finishedFragment) {
                // Pushes the whole accumulated list to the adapter, replacing the page-only update
                // from onSuccess, then removes the task fragment.
                mClienteAdapter.updateData(mClienteList);
                finishedFragment.finish(getSupportFragmentManager());
            }
        });

        // commitAllowingStateLoss lets a search start after onSaveInstanceState, where commit
        // would throw IllegalStateException.
        getSupportFragmentManager().beginTransaction().add(fragmentTask, CarregaClientesTask.TAG).commitAllowingStateLoss();

        // Closing suggestions, keyboard and focus after each search, and clearing the two-pane
        // selection, leaves the result list in view.
        mSearchView.hideSuggestions();
        mSearchView.hideKeyboard();
        mSearchView.removeFocus();

        View view = getCurrentFocus();
        if (view != null) {
            view.clearFocus();
        }

        if (mTwoPane && mClienteAdapter != null)
            mClienteAdapter.clearSelected();

        return true;
    }

    private void scrollTo(final int scrollPosition) {
        if (scrollPosition > 0 && mRecyclerView != null) {
            mRecyclerView.post(new Runnable() {
                @Override
                public void run() {
                    if (mRecyclerView.getLayoutManager() instanceof LinearLayoutManager) {
                        ((LinearLayoutManager) mRecyclerView.getLayoutManager()).scrollToPositionWithOffset(scrollPosition, 0);
                    }
                    mScrollPosition = RecyclerView.NO_POSITION;
                }
            });
        }
    }

    private void setEnableButtonContinue(boolean enable) {
        // evita alterar o botão desnecessariamente
        if (mButtonContinuar.isEnabled() == enable) {
            return;
        }

        if (!enable) {
            Utils.disableButton(mButtonContinuar);
        } else {
            Utils.enableButton(mButtonContinuar);
        }
    }

    private void setupSearch(String query) {
        mSearchView.setOnQueryTextListener(this);
        mSearchView.setVoice(true);
        mSearchView.setArrowOnly(true);
        // The voice button starts speech recognition for one free-form result under request code
        // 4000, or shows a toast when no installed app handles the intent.
        mSearchView.setOnVoiceClickListener(new SearchViewCustom.OnVoiceClickListener() {
            @Override
            public void onVoiceClick() {
                Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
                intent.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 1);
                intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
                        RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);

                if (intent.resolveActivity(getPackageManager()) != null) {
                    startActivityForResult(intent, 4000);
                } else {
                    // Informar ao utilizador que o dispositivo não
                    // possui suporte à voz
                    Toast.makeText(ClienteListActivity.this,
                            R.string.msg_reconhecimento_voz_nao_suportado,
                            Toast.LENGTH_LONG).show();
                }
            }
        });

        // Each suggestion entry pairs a ClienteRep search type with a label; tapping one reads
        // that type back from the title view's tag and searches the box text with it.
        List<TypeSearchItem> typeSearchItems = new ArrayList<>();
        typeSearchItems.add(new TypeSearchItem(ClienteRep.SEARCH_CIDADE, getString(R.string.text_all)));
        typeSearchItems.add(new TypeSearchItem(ClienteRep.SEARCH_GRUPO, getString(R.string.text_filtro_cliente_novo)));
        typeSearchItems.add(new TypeSearchItem(ClienteRep.SEARCH_BAIRRO, getString(R.string.text_search_comodato)));
        typeSearchItems.add(new TypeSearchItem(ClienteRep.SEARCH_ESTADO, getString(R.string.text_search_debito)));

        mSearchAdapter = new SearchAdapter(this, typeSearchItems);
        mSearchAdapter.addOnItemClickListener(new SearchAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                TextView textView = view.findViewById(R.id.text_item_type_title);
                // The tag must be an Integer set by SearchAdapter, or this cast throws
                // ClassCastException.
                Integer code = (Integer) textView.getTag();
                doSearch(mSearchView.getQuery().toString(), code);
            }
        });
        mSearchAdapter.setHasStableIds(true);
        mSearchView.showSuggestions();
        mSearchView.setAdapter(mSearchAdapter);
    }

    private void showDetailPlaceholder() {
        // Does nothing in single pane; otherwise it replaces the detail area with plain commit, so
        // it must run before state is saved.
        if (!mTwoPane)
            return;

        final Fragment placeholder = PlaceHolderFragment.newInstance(R.string.placeholder_cliente);

        getSupportFragmentManager().beginTransaction()
                .replace(R.id.cliente_detail_container, placeholder)
                .commit();
    }

    private void showDialogFiltros() {
        // Opens the filter dialog on the current Filtro; the dialog reports back through onFilter.
        final DialogFiltro dialogFiltro = DialogFiltro.newInstance(mFiltro);
        dialogFiltro.setListener(this);

        dialogFiltro.showDialog(getSupportFragmentManager());
    }

    private void showGrupos(){
        // The chosen group comes back under GruposClienteActivity.REQUEST_CODE_GRUPOS, handled in
        // onActivityResult.
        GruposClienteActivity.start(this);
    }

    private void startTour() {

        //step 1
        HelperGuide.GuideDescriptions searchBar = new HelperGuide.GuideDescriptions(
                getString(R.string.tour_pesquisa),
                getString(R.string.tour_pesquisa_cliente_msg), Gravity.BOTTOM);

        //step 2
        HelperGuide.GuideDescriptions filtroTodos = new HelperGuide.GuideDescriptions(
                getString(R.string.tour_filtros),
                getString(R.string.tour_filtros_todos_msg), Gravity.BOTTOM);
        filtroTodos.setStyle(Overlay.Style.CIRCLE);

        //step 3
        HelperGuide.GuideDescriptions filtroInadimplentes = new HelperGuide.GuideDescriptions(
                getString(R.string.tour_opcoes),
                getString(R.string.tour_filtros_inadimplentes_msg),
                Gravity.TOP | Gravity.LEFT);
        filtroInadimplentes.setStyle(Overlay.Style.CIRCLE);

        //step 4
        HelperGuide.GuideDescriptions addClienteFab = new HelperGuide.GuideDescriptions(
                getString(R.string.tour_novo_cliente),
                getString(R.string.tour_novo_cliente_msg),
                Gravity.TOP | Gravity.LEFT);
        addClienteFab.setStyle(Overlay.Style.CIRCLE);

        List<HelperGuide.GuideDescriptions> guideDescriptions =Arrays.asList(
                searchBar,
                filtroTodos,
                filtroInadimplentes,
                addClienteFab
        );

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                View holderView = null;
                if (!mClienteList.isEmpty()) {
                    holderView = changeView(100);
                }

                HelperGuide.getInstance().personOverlay(new Overlay()
                        .setStyle(Overlay.Style.RECTANGLE))
                        .buildTourGuide(ClienteListActivity.this, guideDescriptions, mSearchView, ballonHolder.findViewById(R.id.btn_todos))
                        .addView(holderView)
                        .addView(mFabSpeedDial)
                        .setOnFinishListener(new HelperGuide.OnFinishListener() {
                            @Override
                            public void onFinish() {
                                // registra em preferences que o tour já foi executado
                                GuaSharedRep.getInstance().putTourClient(true);

                                // restaura a margem do item
                                changeView(0);
                            }
                        });
            }

            private View changeView(int margin){
                final View holderView = mRecyclerView.findViewHolderForAdapterPosition(1).itemView
                        .findViewById(R.id.imageview_menu_longo);

                // Altere o parametro margin para colocar um valor para margem positiva
                LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
                        holderView.getLayoutParams()
                );
                param.setMargins(0,0,margin, 0);
                holderView.setLayoutParams(param);
                return holderView;
            }
        }, 200);
    }

    private void updateAdapter(List<Cliente> clienteList) {
        mClienteAdapter.updateData(clienteList);

        if (clienteList.isEmpty()) {
            mLinearLayoutEmpty.setVisibility(View.VISIBLE);
            mRecyclerView.setVisibility(View.GONE);

        } else {
            mRecyclerView.setVisibility(View.VISIBLE);
            mLinearLayoutEmpty.setVisibility(View.GONE);
        }

        showDetailPlaceholder();
    }

    private void updateBadgeFilter(int value) {
        // Needs the filter icon to be a LayerDrawable with an ic_badge layer; before the menu
        // exists the item is null and the call is skipped, and onCreateOptionsMenu applies the
        // count later.
        if (mMenuItemFilter != null) {
            LayerDrawable icon = (LayerDrawable) mMenuItemFilter.getIcon();
            ViewUtil.setBadgeCount(this, icon, value, R.id.ic_badge);
            mMenuItemFilter.setIcon(icon);
        }
    }

    @Override
    public ModeListCliente getModeListCliente() {
        return mSelectMode;
    }

    @Override
    public boolean isTwoPanne() {
        return mTwoPane;
    }

}
