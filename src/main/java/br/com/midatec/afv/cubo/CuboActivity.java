/*
 * Hosts the sales cube drill-down screen. The user picks a filter in a search dialog, the
 * presenter loads aggregated rows for the chosen grouping step, and tapping a row opens a
 * selection dialog that drills into a further grouping for that row's code. A breadcrumb toolbar
 * mirrors the presenter's step list with one item per step. Back press, the breadcrumb pop
 * callback and the back-to-start menu item all unwind that list through the presenter, which
 * reloads the data and calls back through CuboView to refresh the footer, list and breadcrumb. The
 * filter and step list are saved with the instance state and replayed on recreation.
 */
package br.com.midatec.afv.cubo;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import br.com.midatec.afv.R;
import br.com.midatec.afv.cubo.dialog.SearchCuboDialog;
import br.com.midatec.afv.cubo.dialog.SelectionDialog;
import br.com.midatec.afv.cubo.model.Filtro;
import br.com.midatec.afv.customerx.CustomerXTrackable;
import br.com.midatec.afv.customerx.IdentifierTracker;
import br.com.midatec.afv.dados.ItemCubo;
import br.com.midatec.afv.dados.Step;
import br.com.midatec.afv.parametro.Param;
import br.com.midatec.afv.persistence.CuboRep;
import br.com.midatec.sinc.LoadDialog;
import br.com.midatec.util.FormatUtil;
import br.com.midatec.util.GuaDialog;
import br.com.midatec.util.ViewUtil;
import br.com.midatec.view.breadcrumb1.BreadcrumbToolbar;
import br.com.midatec.view.breadcrumb1.BreadcrumbToolbarItem;

import java.util.ArrayList;
import java.util.List;

public class CuboActivity extends AppCompatActivity implements CuboListAdapter.CuboListener, BreadcrumbToolbar.BreadcrumbToolbarListener, CuboView, SearchCuboDialog.OnFilterListener, CustomerXTrackable {

    /**
     * Bundle keys under which the current filter and the presenter's step list survive recreation.
     */
    static private String EXTRAS_CURRENT_STEPS = "current_steps";
    static private String EXTRAS_FILTER = "filter";

    private BreadcrumbToolbar mToolbar;
    /**
     * Grouping steps offered by the search and selection dialogs; filled by the presenter's init
     * through updateStepList.
     */
    private List<CuboRep.STEP> mStepList;
    private CuboListAdapter mAdapter;

    private CuboPresenter mPresenter;
    private TextView textViewPositivacao;
    /**
     * Current filter. It is replaced by init, by each applied search and by restore, and the
     * adapter reads its value type on every bind.
     */
    private Filtro mFiltro;

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        ArrayList<Step> stepList = savedInstanceState.getParcelableArrayList(EXTRAS_CURRENT_STEPS);
        mFiltro = savedInstanceState.getParcelable(EXTRAS_FILTER);
        mPresenter.nextStepRestore(mFiltro, stepList);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable(EXTRAS_FILTER, mFiltro);
        // Copied into an ArrayList because the Bundle method accepts only that type.
        outState.putParcelableArrayList(EXTRAS_CURRENT_STEPS, new ArrayList<>(mPresenter.getCurrentStepList()));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cubo);

        textViewPositivacao = findViewById(R.id.TextViewPositivacao);

        bindToolbar();
        bindRecyclerView();

        // The footer shows zero values until the first query returns.
        zeraValoresFooter();

        if (mPresenter == null) {
            mPresenter = new CuboPresenter();
        }
        mPresenter.attachView(this);

        // While the presenter holds more than one step, back unwinds one drill-down level instead
        // of leaving the screen.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                if (mPresenter.hasStep()) {
                    voltar();
                } else {
                    // Disabling this callback before dispatching again lets the default back
                    // handling run instead of re-entering this callback.
                    setEnabled(false);
                    getOnBackPressedDispatcher().onBackPressed();
                }
            }
        });

        mPresenter.init();

        findViewById(R.id.buttonSearch).setOnClickListener(view -> showSearchDialog());

        // The legend is hidden when the preposto parameter is on, matching the adapter's hidden
        // commission column.
        findViewById(R.id.layoutLegenda).setVisibility(Param.getParam().isGuaraniAFVPreposto() ? View.GONE : View.VISIBLE);

        // The search dialog opens automatically only on first launch; after recreation,
        // onRestoreInstanceState reloads the saved filter instead.
        if (savedInstanceState == null) {
            showSearchDialog();
        }
    }

    /**
     * All three footer fields get the zero value formatted with two decimals, including
     * positivacao.
     */
    private void zeraValoresFooter() {
        String value = FormatUtil.toDecimalCifrao(0.0, 2);
        setComissaoMedia(value);
        setValorTotal(value);
        setPositivacaoTotal(value);
    }

    private void bindRecyclerView() {
        RecyclerView mRecyclerView = findViewById(R.id.recyclerView);

        mAdapter = new CuboListAdapter(this, new ArrayList<>());
        mRecyclerView.setAdapter(mAdapter);
    }

    private void bindToolbar() {
        mToolbar = findViewById(R.id.myToolbar);
        mToolbar.setBreadcrumbToolbarListener(this);
        mToolbar.setTitle(R.string.agrupador_nenhum);
        mToolbar.setNavigationIcon(R.drawable.ic_arrow_back_24dp);
        setSupportActionBar(mToolbar);
    }

    /**
     * Drops the last breadcrumb, then steps the presenter back. When the reload finishes,
     * updataLastStep relabels the new last breadcrumb from the row description to its grouping
     * name.
     */
    private void voltar() {
        mToolbar.removeItem();
        mPresenter.lastStep();
    }

    @Override
    public void onBreadcrumbToolbarItemPop(int position) {
        // Positions above 1 go through the same back path as the back button; otherwise the screen
        // closes.
        if (position > 1) {
            getOnBackPressedDispatcher().onBackPressed();
        } else {
            finish();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_filter, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onFilter(Filtro filtro) {
        // A new search starts over. Steps, toolbar and totals are reset before the filter's
        // grouping becomes the only step. Because no row is passed, no breadcrumb is replaced and
        // an empty code is sent.
        mPresenter.clear();
        mToolbar.cleanToolbar();

        mPresenter.updateFiltro(filtro);
        goToNextStep(null, filtro.getAgrupador());
        setFiltro(filtro);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            case R.id.menuFilterImport:
                showSearchDialog();
                break;
            case R.id.menuFilterVoltar:
                // Returns to the first grouping; the presenter pops the extra breadcrumbs through
                // removeItemToolbar.
                mPresenter.goFirstStep();
                break;
            case R.id.menuGrafico:
                // The chart screen receives a snapshot of the rows currently shown; with no rows
                // only a toast appears.
                List<ItemCubo> listItemCubo = new ArrayList<>(mAdapter.getList());
                if (!listItemCubo.isEmpty()) {
                    Intent intent = new Intent(this, GraficoCuboActivity.class);
                    intent.putExtra("extra_dados", (ArrayList<ItemCubo>) listItemCubo);
                    startActivity(intent);
                } else {
                    GuaDialog.showToast(this, R.string.empty_list);
                }
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    private void showSearchDialog() {
        // Passes the current filter and the available steps so the dialog can show the last
        // choices.
        SearchCuboDialog dialog = SearchCuboDialog.newInstance(mFiltro, mStepList);
        dialog.setListener(this);
        dialog.showDialog(getSupportFragmentManager());
    }

    @Override
    public void onClickItemCubo(ItemCubo itemCubo) {
        // Lets the user pick which grouping to drill into for the tapped row.
        SelectionDialog dialog = SelectionDialog.newInstance(mStepList);

        dialog.setListener(new SelectionDialog.OnSelecionListener() {
            @Override
            public void onSelected(CuboRep.STEP step) {
                goToNextStep(itemCubo, step);
            }
        });
        dialog.showDialog(getSupportFragmentManager());
    }

    private void goToNextStep(ItemCubo itemCubo, CuboRep.STEP step) {
        // When drilling from a row, the current last breadcrumb, which holds the grouping name, is
        // replaced by the trimmed row description, and the next grouping name is appended. For
        // example, [A] becomes [row text, B]. A row with an empty description leaves the old label
        // in place.
        if (itemCubo != null && !itemCubo.getDescricao().isEmpty()) {
            mToolbar.removeItem();
            mToolbar.addItem(new BreadcrumbToolbarItem(itemCubo.getDescricao().trim()));
        }

        mToolbar.addItem(new BreadcrumbToolbarItem(step.getName()));
        // The row code becomes the value of the step being left; the first step gets an empty
        // string.
        mPresenter.nextStep(itemCubo != null ? itemCubo.getCodigo() : "", step);
    }

    @Override
    public void setComissaoMedia(String value) {
        ViewUtil.setValue(value, findViewById(R.id.textViewCMed));
    }

    @Override
    public void setValorTotal(String value) {
        ViewUtil.setValue(value, findViewById(R.id.textViewValTT));
    }

    @Override
    public void setPositivacaoTotal(String value) {
        textViewPositivacao.setText(value);
    }

    @Override
    public void updateItemList(List<ItemCubo> list) {
        mAdapter.setList(list);
        verifyEmptyState();
    }

    private void verifyEmptyState() {
        View emptyView = findViewById(R.id.emptyView);
        View listView = findViewById(R.id.recyclerView);
        View layoutFundo = findViewById(R.id.layoutFooter);

        // With no rows, the empty view replaces the list and the footer totals are zeroed.
        if (mAdapter != null && mAdapter.getList().isEmpty()) {
            emptyView.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
            zeraValoresFooter();
        } else {
            emptyView.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
            layoutFundo.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void updateStepList(List<CuboRep.STEP> stepList) {
        // Kept only so it can be handed to the search and selection dialogs.
        mStepList = stepList;
    }

    @Override
    public void updataLastStep(String step) {
        // Relabels the last breadcrumb with the name of the presenter's open step after each load.
        mToolbar.removeItem();
        mToolbar.addItem(new BreadcrumbToolbarItem(step));
    }

    @Override
    public void enableLastStep(boolean enable) {
        showVoltarInicio(enable);
    }

    @Override
    public void showError(String string, String extra) {

    }

    private void showVoltarInicio(boolean show) {
        // The lookup is deferred with post and skipped when the toolbar has no menu; a missing
        // menu item is ignored.
        if (mToolbar.getMenu() != null) {
            mToolbar.post(new Runnable() {
                @Override
                public void run() {
                    MenuItem item = mToolbar.getMenu().findItem(R.id.menuFilterVoltar);
                    if (item != null) {
                        item.setVisible(show);
                    }
                }
            });
        }
    }

    @Override
    public void setFiltro(Filtro filtro) {
        mFiltro = filtro;
    }

    @Override
    public void onBreadcrumbToolbarEmpty() {

    }

    @Override
    public void removeItemToolbar() {
        mToolbar.removeItem();
    }

    @Override
    public Filtro.TipoValor getTipoValor() {
        // Read by the adapter on every row bind, so a filter must be set before rows are shown.
        return mFiltro.getTipoValor();
    }

    @Override
    public void showError(int code, String details) {

    }

    @Override
    public void showToast(String string) {
        GuaDialog.showToast(this, string);
    }

    @Override
    public void showToast(int string) {
        GuaDialog.showToast(this, string);
    }

    @Override
    public void showLoad(int messageId) {
        // A new loading dialog is shown for each query start.
        LoadDialog loadDialog = LoadDialog.newInstance(messageId);
        loadDialog.show(getSupportFragmentManager());
    }


    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public void hideLoad() {
        // Dismisses the fragment tagged LOAD_DIALOG if present; allowing state loss lets this run
        // even after the state has been saved.
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("LOAD_DIALOG");
        if (fragment != null) {
            ((androidx.fragment.app.DialogFragment) fragment).dismissAllowingStateLoss();
        }
    }

    @Override
    public void showError(int title, int message) {

    }

    @Override
    public IdentifierTracker getIdentifier() {
        // Identifies this screen to the tracking layer.
        return IdentifierTracker.CUBO;
    }

    public String getFragmentName() {
        return null;
    }
}
