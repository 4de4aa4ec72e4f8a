/*
 * Screen that lists goals as gauges and shows budget values, acting as the ObjetivoView of an
 * ObjetivoPresenter it creates and attaches in onCreate. The current Filtro survives recreation
 * through the saved state bundle. When a filter is restored, the goals are re-queried with its
 * selected representatives after init's unfiltered query. Choosing a filter in DialogFiltros
 * replaces the field, reloads the goals and refreshes the filter count badge on the menu icon. The
 * view setters write presenter-formatted strings into text views found by id.
 */
package br.com.midatec.afv.objetivos;

import android.content.Context;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.core.widget.ContentLoadingProgressBar;
import androidx.recyclerview.widget.RecyclerView;

import br.com.midatec.afv.R;
import br.com.midatec.afv.customerx.CustomerXTrackable;
import br.com.midatec.afv.customerx.IdentifierTracker;
import br.com.midatec.afv.dados.Meta;
import br.com.midatec.afv.objetivos.filtro.DialogFiltros;
import br.com.midatec.afv.objetivos.filtro.Filtro;
import br.com.midatec.util.BaseAppCompactActivity;
import br.com.midatec.util.GuaDialog;
import br.com.midatec.util.ViewUtil;

import java.util.ArrayList;
import java.util.List;

public class ObjetivosActivity extends BaseAppCompactActivity implements ObjetivoView, CustomerXTrackable {

    /**
     * Bundle key under which the filter is saved and restored.
     */
    private static final String KEY_FILTRO = "filtro";

    private ContentLoadingProgressBar mProgressBarMetas;
    private MetasListAdapter mAdapter;
    private ObjetivoPresenter mPresenter;
    private Filtro filtro;
    private MenuItem menuItemFilter;

    private void bindElements() {
        mProgressBarMetas = findViewById(R.id.progress_bar);

        RecyclerView recycleViewMeta = findViewById(R.id.recycleViewMeta);
        // Starts empty; setMetas replaces the list when the goals task succeeds.
        mAdapter = new MetasListAdapter(this, new ArrayList<>());
        recycleViewMeta.setAdapter(mAdapter);
    }

    private int countFiltro() {
        // No filter counts as zero, which clears the badge.
        return this.filtro != null ? this.filtro.count() : 0;
    }

    /**
     * The menu item can be null before onCreateOptionsMenu runs, so the badge is only updated once
     * the menu exists. The icon must be a LayerDrawable that contains the ic_badge layer, or the
     * cast fails.
     */
    private void updateBadgeFilter() {
        if (menuItemFilter != null) {
            LayerDrawable icon = (LayerDrawable) menuItemFilter.getIcon();
            ViewUtil.setBadgeCount(this, icon, countFiltro(), R.id.ic_badge);
            menuItemFilter.setIcon(icon);
        }
    }

    @Override
    public IdentifierTracker getIdentifier() {
        return IdentifierTracker.METAS;
    }

    @Override
    public void hideLoad() {
        super.hideLoad();
    }

    @Override
    public void hideLoadMetas() {
        mProgressBarMetas.hide();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_objetivos);
        bindToolbar();
        bindElements();

        if (savedInstanceState != null) {
            this.filtro = savedInstanceState.getParcelable(KEY_FILTRO);
        }

        if (mPresenter == null) {
            mPresenter = new ObjetivoPresenter();
        }
        // Must be attached before init, because the presenter's task methods use the view's
        // fragment manager.
        mPresenter.attachView(this);
        mPresenter.init();
        // init has already queued an unfiltered goals query, so a restored filter issues a second
        // one with the saved representatives.
        if (this.filtro != null) {
            mPresenter.getMetas(this.filtro.getCodigoRepresentantesSelected());
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_meta, menu);
        menuItemFilter = menu.findItem(R.id.filtro);
        updateBadgeFilter();
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // After detaching, the presenter's null checks drop late task results instead of touching
        // this destroyed activity.
        mPresenter.detachView();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.filtro) {
            showFiltros();
            return true;
        }
        return super.onOptionsItemSelected(item);

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The filter may be null here, and a null Parcelable is stored as is and read back as
        // null.
        outState.putParcelable(KEY_FILTRO, filtro);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void setMetas(List<Meta> list) {
        mAdapter.setList(list);
    }

    @Override
    public void setVerbaBonificadaSaldo(String valor) {
        ViewUtil.setValue(valor, findViewById(R.id.textViewSaldoAtual));
    }

    @Override
    public void setVerbaBonificadaSaldoFuturo(String valor) {
        ViewUtil.setValue(valor, findViewById(R.id.textViewSaldoFuturo));
    }

    @Override
    public void setVerbaBonificadaTotalOrdens(String valor) {
        ViewUtil.setValue(valor, findViewById(R.id.textViewTotalOrdens));
    }

    @Override
    public void setVerbaCreditoFuturo(String verbaCreditoFuturo) {
        ViewUtil.setValue(verbaCreditoFuturo, findViewById(R.id.textViewValorCreditoFuturo));
    }

    @Override
    public void setVerbaSaldoEfetivo(String verbaSaldoEfetivo) {
        ViewUtil.setValue(verbaSaldoEfetivo, findViewById(R.id.textViewSaldoEfetivo));
    }

    @Override
    public void setVerbaSaldoFuturo(String verbaSaldoFuturo) {
        ViewUtil.setValue(verbaSaldoFuturo, findViewById(R.id.textViewSaldoRepresentante));
    }

    @Override
    public void showError(String titulo, String mensagem) {
        GuaDialog.showAlertaOk(this, titulo, mensagem);
    }

    public void showFiltros() {
        DialogFiltros filtros = DialogFiltros.newInstance(filtro);
        // The lambda parameter shadows the field. The chosen filter replaces it, then the goals
        // are re-queried and the badge count is redrawn.
        filtros.setListener(filtro -> {
            this.filtro = filtro;
            mPresenter.getMetas(filtro.getCodigoRepresentantesSelected());
            updateBadgeFilter();
        });
        filtros.showDialog(getSupportFragmentManager());
    }

    @Override
    public void showLoad(int messageResourceId) {
        super.showLoad(messageResourceId);
    }

    @Override
    public void showLoadMetas() {
        mProgressBarMetas.show();
    }

    @Override
    public void showToast(int menssagemId) {
        GuaDialog.showToast(this, menssagemId);
    }

    @Override
    public void showError(int tituloId, String mensagem) {
        GuaDialog.showAlertaOk(this, tituloId, mensagem);
    }

    @Override
    public void showToast(String mensagem) {
        GuaDialog.showToast(this, mensagem);
    }

    @Override
    public void showError(int tituloId, int mensagemId) {
        GuaDialog.showAlertaOk(this, tituloId, mensagemId);
    }

    @Override
    public Context getContext() {
        return this;
    }

};
