/*
 * Lets the user pick the destination balance for a transfer from an origin balance received in the
 * launching intent. Searches, whether typed, cleared or spoken, go through DestinoVerbaPresenter,
 * which calls back showLoad, hideLoad, showSaldosDestino or showPlaceholderEmpty. Tapping a row
 * opens TransferirVerbaActivity, and its result code is handed back to this screen's caller before
 * this screen closes. The last query survives recreation through the saved state and is searched
 * again in onPostCreate, once the origin has been checked.
 */
package br.com.midatec.afv.verba.destino;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.midatec.afv.R;
import br.com.midatec.afv.cliente.PlaceHolderFragment;
import br.com.midatec.afv.cliente.SearchViewCustom;
import br.com.midatec.afv.dados.SaldoVerba;
import br.com.midatec.afv.verba.manutencao.VerbaRepresentanteAdapter;
import br.com.midatec.afv.verba.transferencia.TransferirVerbaActivity;
import br.com.midatec.util.BaseAppCompactActivity;
import br.com.midatec.util.GuaDialog;
import br.com.midatec.util.Objects;
import br.com.midatec.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class DestinoVerbaActivity extends BaseAppCompactActivity implements VerbaRepresentanteAdapter.VerbaActionListener, DestinoVerbaView, SearchViewCustom.OnQueryTextListener {

    /**
     * The transfer screen's result comes back under this code and is forwarded to the caller.
     */
    private static final int TRANSFERENCIA_REQUEST_CODE = 1001;
    private static final String EXTRA_SALDO_ORIGEM = "extra_saldo_origem";
    private static final String SAVE_LAST_QUERY = "save_last_query";
    private VerbaRepresentanteAdapter mAdapter;
    private RecyclerView mRecyclerViewVerbas;
    private ProgressBar mProgress;
    private SearchViewCustom mSearchView;
    private DestinoVerbaPresenter mPresenter;
    private String mLastQuery;

    /**
     * The caller gets the outcome in its onActivityResult under requestCode. A null origin makes
     * this screen close at once with RESULT_CANCELED.
     */
    public static void start(Activity activity, int requestCode, SaldoVerba origem) {
        Intent intent = new Intent(activity, DestinoVerbaActivity.class);
        intent.putExtra(EXTRA_SALDO_ORIGEM, origem);
        activity.startActivityForResult(intent, requestCode);
    }

    private void bindSearchView() {
        mSearchView.setOnQueryTextListener(this);
        mSearchView.setVoice(true);
        // Asks an installed speech recognizer for a single free-form result, which returns under
        // request code 4000.
        mSearchView.setOnVoiceClickListener(() -> {
            Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
            intent.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 1);
            intent.putExtra(
                    RecognizerIntent.EXTRA_LANGUAGE_MODEL,
                    RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
            // Without this check, startActivityForResult would throw ActivityNotFoundException on
            // a device with no recognizer, so a toast is shown instead.
            if (intent.resolveActivity(getPackageManager()) != null) {
                startActivityForResult(intent, 4000);
            } else {
                Toast.makeText(this, R.string.issue_null_activity_speed_to_text, Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    public void hideLoad() {

        if (mProgress != null) {
            mProgress.setVisibility(View.GONE);
        }
    }

    private void doSearch() {
        doSearch(null);
    }

    /**
     * The query is recorded first so it is available to onSaveInstanceState and to the comparison
     * in onQueryTextChange.
     */
    private void doSearch(String query) {
        mLastQuery = query;
        mPresenter.buscaSaldos(query, getSaldoVerbaOrigem());
    }

    private SaldoVerba getSaldoVerbaOrigem() {
        if (getIntent() != null && getIntent().hasExtra(EXTRA_SALDO_ORIGEM)) {
            SaldoVerba origem = getIntent().getParcelableExtra(EXTRA_SALDO_ORIGEM);
            return origem;
        }

        return null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == TRANSFERENCIA_REQUEST_CODE) {

            // Passes on the transfer's result code together with this screen's own intent, not the
            // transfer's data, then closes so the caller sees the outcome directly.
            setResult(resultCode, getIntent());
            finish();

        } else if (requestCode == 4000) {
            if (data != null) {
                List<String> spokenText = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                if (spokenText != null && spokenText.size() > 0) {
                    String query = spokenText.get(0);
                    if (!TextUtils.isEmpty(query) && mSearchView != null) {
                        // The first recognized phrase is put into the search box with the submit
                        // flag set.
                        mSearchView.setQuery(query, true);
                    }
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_destino_verba);
        bindToolbar();
        mProgress = (ProgressBar) findViewById(R.id.progress_verbas);
        mSearchView = (SearchViewCustom) findViewById(R.id.search_view);

        bindSearchView();

        if (savedInstanceState != null) {
            mLastQuery = savedInstanceState.getString(SAVE_LAST_QUERY);
        }

        // The presenter is attached here, but no search starts until onPostCreate has checked the
        // origin.
        mPresenter = new DestinoVerbaPresenter();
        mPresenter.attachView(this);
    }

    @Override
    protected void onDestroy() {
        // Detaching lets the presenter clear the tasks it started and drop its reference to this
        // activity before the activity is destroyed.
        if (mPresenter != null) {
            mPresenter.detachView();
        }

        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == android.R.id.home) {
            setResult(RESULT_CANCELED);
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Without an origin balance there is nothing to transfer from, so a toast is shown and the
        // screen returns RESULT_CANCELED before any search.
        if (getSaldoVerbaOrigem() == null) {
            GuaDialog.showToast(DestinoVerbaActivity.this, R.string.centro_custo_invalido);
            setResult(RESULT_CANCELED);
            finish();
            return;
        }

        // The search starts before the adapter and RecyclerView exist, yet showSaldosDestino and
        // showPlaceholderEmpty use them, so results must not be delivered before this method ends.
        doSearch(mLastQuery);

        mAdapter = new VerbaRepresentanteAdapter(this, new ArrayList<>(), false);
        mAdapter.setListener(this);

        //Define o RecyclerView
        mRecyclerViewVerbas = (RecyclerView) findViewById(R.id.recycler_view_verbas);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        mRecyclerViewVerbas.setLayoutManager(layoutManager);
        mRecyclerViewVerbas.setAdapter(mAdapter);
    }

    @Override
    public boolean onQueryTextChange(String query) {

        // Only clearing the box triggers a search here, and it runs with a null query. For
        // example, submitting 'abc' and then erasing it reloads the unfiltered list. Other typing
        // returns false and waits for a submit.
        if (StringUtils.isNullOrEmpty(query) && !Objects.equals(query, mLastQuery)) {
            doSearch();
            return true;
        }

        return false;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        doSearch(query);
        return true;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(SAVE_LAST_QUERY, mLastQuery);
    }

    @Override
    public void onTransferirVerba(SaldoVerba saldoVerba, List<SaldoVerba> listaSaldo) {

    }

    @Override
    public void onVerbaClick(SaldoVerba destino) {
        // The origin is read again from the intent and sent with the tapped destination.
        TransferirVerbaActivity.start(this, TRANSFERENCIA_REQUEST_CODE, getSaldoVerbaOrigem(), destino);
    }

    @Override
    public void onVerMovimentacoes(SaldoVerba saldoVerba) {

    }

    @Override
    public void showError(int classCode, int error_code) {

    }

    @Override
    public void showError(int classCode, String message) {

    }

    @Override
    public void showError(String title, String message) {

    }

    @Override
    public void showLoad(int message) {

        if (mProgress != null) {
            mProgress.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void showPlaceholderEmpty() {
        // Each call swaps in a fresh placeholder fragment and hides the list.
        findViewById(R.id.frame_layout_placeholder).setVisibility(View.VISIBLE);
        mRecyclerViewVerbas.setVisibility(View.GONE);
        PlaceHolderFragment fragment = PlaceHolderFragment.newInstance(R.string.error_place_holder_verbas);
        getSupportFragmentManager().beginTransaction().replace(R.id.frame_layout_placeholder, fragment).commit();

    }

    @Override
    public void showSaldosDestino(List<SaldoVerba> saldoList) {
        findViewById(R.id.frame_layout_placeholder).setVisibility(View.GONE);
        mRecyclerViewVerbas.setVisibility(View.VISIBLE);
        // Also undoes a placeholder shown by an earlier empty or failed search.
        mAdapter.setList(saldoList);
    }

    @Override
    public void showToast(String message) {

    }

    @Override
    public void showToast(int message) {

    }

    @Override
    public Context getContext() {
        return this;
    }
}
