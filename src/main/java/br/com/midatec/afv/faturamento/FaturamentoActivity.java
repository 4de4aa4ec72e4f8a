/*
 * List screen for faturamentos with a search view and a filter dialog, acting as the
 * FaturamentoView of a FaturamentoPresenter that does the loading and filtering. Whether the
 * layout has container_detail selects two-pane mode: a clicked item then shows its details in a
 * fragment beside the list, and otherwise opens a separate activity. onCreate binds the views and
 * attaches the presenter. onPostCreate then seeds the presenter's filter from saved state or the
 * intent extras, creates the adapter and starts buscaFaturamentos. A submitted search, a
 * suggestion click and the filter dialog all end in presenter filtraResultados calls, and the
 * presenter's Filtro is saved with the instance state.
 */
package br.com.midatec.afv.faturamento;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.midatec.afv.R;
import br.com.midatec.afv.cliente.PlaceHolderFragment;
import br.com.midatec.afv.cliente.SearchAdapter;
import br.com.midatec.afv.cliente.SearchViewCustom;
import br.com.midatec.afv.cliente.model.TypeSearchItem;
import br.com.midatec.afv.dados.Faturamento;
import br.com.midatec.afv.faturamento.details.DetailsFaturamentoActivity;
import br.com.midatec.afv.faturamento.details.DetailsFaturamentoFragment;
import br.com.midatec.afv.faturamento.documentos.DocumentosActivity;
import br.com.midatec.util.BaseAppCompactActivity;
import br.com.midatec.util.GuaDialog;
import br.com.midatec.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class FaturamentoActivity extends BaseAppCompactActivity
        implements
        FaturamentoView,
        DialogFiltro.OnFilterListener,
        SearchViewCustom.OnQueryTextListener,
        SearchAdapter.OnItemClickListener,
        FaturamentoAdapter.FaturamentoListener {

    /**
     * Key for the presenter's Filtro in the saved state; onPostCreate reads it back.
     */
    private static final String SAVE_FILTRO = "save_filtro";
    private static final String SAVE_EXPANDED = "save_expanded";
    /**
     * Extras written by the three-argument start and read in onPostCreate on a fresh start.
     */
    private static final String EXTRA_QUERY = "extra_query";
    private static final String EXTRA_TIPOFILTRO = "extra_tipofiltro";

    private RecyclerView mRecyclerFaturamentos;
    private FaturamentoAdapter mFatAdapter;
    private ProgressBar mProgress;
    private SearchViewCustom mSearchView;
    private FaturamentoPresenter mPresenter;
    /**
     * True when the layout has container_detail; it decides how details open and is passed to the
     * adapter.
     */
    private boolean mTwoPane;
    private SearchAdapter mSearchAdapter;

    public static void start(Context context){
        context.startActivity(new Intent(context, FaturamentoActivity.class));
    }

    public static void start(Context context, String query, Filtro.TipoFiltroQuery tipofiltro) {
        Intent it = new Intent(context, FaturamentoActivity.class);
        it.putExtra(EXTRA_QUERY, query);
        // The cast requires TipoFiltroQuery to implement Parcelable, and onPostCreate reads it
        // back with getParcelableExtra.
        it.putExtra(EXTRA_TIPOFILTRO, (Parcelable) tipofiltro);
        context.startActivity(it);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_faturamento);
        bindToolbar();
        bindViews();
        bindSearchView();

        if (findViewById(R.id.container_detail) != null) {
            mTwoPane = true;
            showDetailPlaceholder();
        }

        // DetailsFaturamentoFragment is only added in two-pane mode (onClick), so one found here
        // comes from an earlier two-pane configuration and is removed.
        if (!mTwoPane) {
            Fragment fragmentDetails = getSupportFragmentManager().findFragmentByTag(DetailsFaturamentoFragment.TAG);
            if (fragmentDetails != null) {
                getSupportFragmentManager().beginTransaction().remove(fragmentDetails).commitAllowingStateLoss();
            }
        }

        // In a new activity instance the field is still null here, so each instance gets its own
        // presenter and the filter crosses recreation through SAVE_FILTRO.
        if (mPresenter == null){
            mPresenter = new FaturamentoPresenter();
        }
        mPresenter.attachView(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_acitivty_faturamento, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        // Detaches before super.onDestroy so the presenter stops calling into this view.
        if (mPresenter != null){
            mPresenter.detachView();
        }
        super.onDestroy();
    }

    @Override
    public void onFilter(Filtro filtro) {
        // Called by DialogFiltro with its edited copy of the filter.
        mPresenter.filtraResultados(filtro);
    }

    @Override
    public void onItemClick(View view, int position) {
        // the title's tag holds the ordinal of the chosen query type
        int posicao = (Integer) ((TextView) view.findViewById(R.id.text_item_type_title)).getTag();
        // The tags are the ordinals set in bindSearchView; an ordinal past the end of the enum
        // gives null, which doSearch passes as no query type.
        Filtro.TipoFiltroQuery filtro = posicao < Filtro.TipoFiltroQuery.values().length ? Filtro.TipoFiltroQuery.values()[posicao] : null;
        doSearch(mSearchView.getQuery().toString(), filtro);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem pItem) {
        if (pItem.getItemId() == R.id.menu_action_filtro) {
            // The dialog receives the presenter's Filtro but edits its own copy, so the presenter
            // changes only when onFilter delivers that copy.
            DialogFiltro dialog = DialogFiltro.newInstance(mPresenter.getFiltro());
            dialog.onAttachListener(this);
            dialog.showDialog(getSupportFragmentManager());
        }
        return super.onOptionsItemSelected(pItem);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        String query = null;
        // After recreation only a non-null, non-empty saved filter is reapplied, and its query is
        // put back in the search box.
        if (savedInstanceState != null){
            if (savedInstanceState.containsKey(SAVE_FILTRO)){
                Filtro filtro = savedInstanceState.getParcelable(SAVE_FILTRO);
                if (filtro != null && !filtro.isEmpty()){
                    query = filtro.getQuery();
                    mPresenter.setFiltro(filtro);
                }
            }
        } else {

            // On a fresh start both extras are null when the one-argument start was used, and they
            // are passed to setQuery as they are.
            Filtro.TipoFiltroQuery tipofiltro = getIntent().getParcelableExtra(EXTRA_TIPOFILTRO);
            query = getIntent().getStringExtra(EXTRA_QUERY);
            mPresenter.setQuery(query, tipofiltro);
        }

        // Only a non-empty query is written back into the search view.
        if (!StringUtils.isNullOrEmpty(query)) {
            mSearchView.setQuery(query, false);
        }

        // The adapter starts empty and is filled by showFaturamentos. It is created before
        // buscaFaturamentos so that results have somewhere to go.
        mFatAdapter = new FaturamentoAdapter(getContext(), new ArrayList<Faturamento>(), this, mTwoPane);
        mRecyclerFaturamentos.setAdapter(mFatAdapter);
        mPresenter.buscaFaturamentos();
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Suggestions follow the typed text.
        mSearchAdapter.setDatabaseKey(newText);

        // Typing does not search; only clearing the text while a query filter is active runs a
        // search with the empty query, which removes that query from the results.
        if (mPresenter.getFiltro() != null && mPresenter.getFiltro().hasFiltroPorQuery() && StringUtils.isNullOrEmpty(newText)) {
            doSearch(newText, null);
        }
        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // A submitted query carries no query type; a type comes only from a suggestion click.
        doSearch(query, null);
        return true;
    }

    @Override
    public void onRastrearEntrega(Faturamento faturamento) {
        if (!faturamento.getLinkRastreamento().contains("https://") && !faturamento.getLinkRastreamento().contains("http://")) {
            faturamento.setLinkRastreamento("https://".concat(faturamento.getLinkRastreamento()));
        }

        faturamento.setLinkRastreamento(faturamento.getLinkRastreamento().replace(" ", ""));
        Uri uriUrl = Uri.parse(faturamento.getLinkRastreamento());
        Intent launchBrowser = new Intent(Intent.ACTION_VIEW, uriUrl);
        startActivity(launchBrowser);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mPresenter != null) {
            // Stores the presenter's Filtro, even when it is null or empty; onPostCreate skips
            // those cases.
            outState.putParcelable(SAVE_FILTRO, mPresenter.getFiltro());
        }
    }

    @Override
    public void onVerDocumentos(Faturamento faturamento) {
        DocumentosActivity.start(this, faturamento);
    }

    @Override
    public Context getContext() {
        // Returns the application context rather than the activity; it is used for the adapter and
        // toasts.
        return getApplicationContext();
    }

    @Override
    public void hideLoad() {
        mProgress.setVisibility(View.GONE);
    }

    @Override
    public void clearSelected() {
        // Clearing the selection also puts the placeholder back in the detail pane when there is
        // one.
        mFatAdapter.clearSelected();
        showDetailPlaceholder();
    }

    @Override
    public void setFooterVrTotal(String vrTotal) {
        ((TextView) findViewById(R.id.text_vlr_total_faturamento)).setText(vrTotal);
    }

    @Override
    public void clearFooter() {
        // "-" stands in for the total when there is none.
        setFooterVrTotal("-");
    }

    @Override
    public void showError(int titleRes, int msgRes) {

    }

    @Override
    public void showFaturamentos(List<Faturamento> faturamentos) {
        // Undoes showPlaceholder: the placeholder area is hidden and the list shown, and the list
        // scrolls to the top only when it has items.
        findViewById(R.id.layout_faturamento_null).setVisibility(View.GONE);
        mRecyclerFaturamentos.setVisibility(View.VISIBLE);
        mFatAdapter.setList(faturamentos);
        if (mFatAdapter.getItemCount() > 0) {
            mRecyclerFaturamentos.smoothScrollToPosition(0);
        }
    }

    @Override
    public void showLoad(int opc) {
        mProgress.setVisibility(View.VISIBLE);
    }

    @Override
    public void showPlaceHolderEmpty() {
        showPlaceholder(this.getString(R.string.faturamento_filtro_invalido));
    }

    @Override
    public void showPlaceHolderError() {
        showPlaceholder(this.getString(R.string.faturamento_filtro_error));
    }

    @Override
    public void showToast(String msg) {

    }

    @Override
    public void showError(int titleRes, String message) {

    }

    @Override
    public void showToast(int resToast) {
        GuaDialog.showToast(getContext(), resToast);
    }

    @Override
    public void showError(String title, String msg) {

    }

    private void bindViews() {
        mRecyclerFaturamentos = findViewById(R.id.recycler_faturamentos);
        mProgress = findViewById(R.id.progress_faturamento);
        mSearchView = findViewById(R.id.search_view_faturamentos);
        mRecyclerFaturamentos.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
    }

    private void bindSearchView() {
        mSearchView = findViewById(R.id.search_view_faturamentos);

        mSearchView.setOnQueryTextListener(this);
        mSearchView.setOnOpenCloseListener(new SearchViewCustom.OnOpenCloseListener() {
            @Override
            public boolean onOpen() {
                return false;
            }

            @Override
            public boolean onClose() {
                return false;
            }
        });

        // Each suggestion carries its enum ordinal, which onItemClick reads back from the title
        // tag; the order here is the order in which the suggestions are listed.
        List<TypeSearchItem> dados = new ArrayList<>();
        dados.add(new TypeSearchItem(R.drawable.ic_doc_96dp,
                Filtro.TipoFiltroQuery.CODIGO_PEDIDO.ordinal(), getString(R.string.faturamento_codigo_pedido)));
        dados.add(new TypeSearchItem(R.drawable.ic_user_home,
                Filtro.TipoFiltroQuery.CLIENTE.ordinal(), getString(R.string.faturamento_cliente)));
        dados.add(new TypeSearchItem(R.drawable.ic_finance,
                Filtro.TipoFiltroQuery.NOTA_FISCAL.ordinal(), getString(R.string.faturamento_nota_fiscal)));

        mSearchAdapter = new SearchAdapter(this, dados);
        mSearchAdapter.setColorDefaultIcon(ContextCompat.getColor(this, R.color.colorPrimary));
        mSearchAdapter.addOnItemClickListener(this);
        mSearchAdapter.setHasStableIds(true);
        mSearchView.showSuggestions();
        mSearchView.setAdapter(mSearchAdapter);
    }



    private void showDetailPlaceholder() {
        // Does nothing in single-pane mode, where container_detail does not exist.
        if (findViewById(R.id.container_detail) != null) {
            PlaceHolderFragment placeholder = PlaceHolderFragment.newInstance(R.string.faturamento_placeholder_select);
            getSupportFragmentManager().beginTransaction().replace(R.id.container_detail, placeholder).commit();
        }
    }

    /**
     * Hides the list and shows a message fragment in layout_faturamento_null, replacing any
     * earlier one; showFaturamentos reverses this.
     */
    private void showPlaceholder(String msg) {
        findViewById(R.id.layout_faturamento_null).setVisibility(View.VISIBLE);
        mRecyclerFaturamentos.setVisibility(View.GONE);
        PlaceHolderFragment placeholder = PlaceHolderFragment.newInstance(msg);
        getSupportFragmentManager().beginTransaction().replace(R.id.layout_faturamento_null, placeholder).commit();
    }

    @Override
    public void onClick(Faturamento faturamento) {
        // The fragment is added with its TAG so that onCreate can find and remove it if the
        // activity is recreated in single-pane mode.
        if (mTwoPane) {
            DetailsFaturamentoFragment fragment = DetailsFaturamentoFragment.newInstance(faturamento);
            getSupportFragmentManager().beginTransaction().replace(R.id.container_detail, fragment, DetailsFaturamentoFragment.TAG).commit();
        } else {
            DetailsFaturamentoActivity.start(this, faturamento);
        }
    }

    private void doSearch(String query, Filtro.TipoFiltroQuery tipofiltro){
        // Closes suggestions and the keyboard and drops focus from the search view and any other
        // focused view, so the results list is visible.
        mSearchView.hideSuggestions();
        mSearchView.hideKeyboard();
        mSearchView.removeFocus();

        View editFocus = this.getCurrentFocus();
        if (editFocus != null) {
            editFocus.clearFocus();
        }

        // Stores the query and type in the presenter, then runs filtraResultados with no argument,
        // unlike onFilter, which passes the dialog's Filtro.
        mPresenter.setQuery(query, tipofiltro);
        mPresenter.filtraResultados();
    }
}
