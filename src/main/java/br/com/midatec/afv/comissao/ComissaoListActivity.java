/*
 * Lists closed commissions loaded by ComissaoPresenter, with a footer of totals. The presenter
 * fills the footer through the setTotalizador and clearFooter view methods. A tap opens the
 * detail, either in a side container when the layout has one (two-pane) or in
 * ComissaoDetailActivity. The loaded list is saved in the instance state and shown again without
 * reloading.
 */
package br.com.midatec.afv.comissao;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import br.com.midatec.afv.R;
import br.com.midatec.afv.cliente.PlaceHolderFragment;
import br.com.midatec.afv.customerx.CustomerXTrackable;
import br.com.midatec.afv.customerx.IdentifierTracker;
import br.com.midatec.afv.dados.ComissaoFechada;
import br.com.midatec.util.GuaDialog;

import java.util.ArrayList;
import java.util.List;

public class ComissaoListActivity extends AppCompatActivity implements ComissaoView,
        ComissaoListAdapter.ComissaoListener, CustomerXTrackable {

    /**
     * Bundle key for the list saved across recreation.
     */
    private static final String EXTRA_LIST = "list";

    private ComissaoListAdapter mAdapter;
    private ProgressDialog mProgress;
    private ComissaoPresenter mPresenter;
    /**
     * The last list passed to setList; it is what onSaveInstanceState writes.
     */
    private List<ComissaoFechada> mList;

    private TextView valorTotalView,
            comissaoMediaView,
            baseComissaoView;
    /**
     * Set in onCreate from whether the layout has the detail container.
     */
    private boolean mTwoPane;

    private void bindElements() {
        bindToolbar();
        bindRecyclerView();
        bindProgress();

        valorTotalView = (TextView) findViewById(R.id.cell_valor_total_geral);
        comissaoMediaView = (TextView) findViewById(R.id.cell_comissao_media);
        baseComissaoView = (TextView) findViewById(R.id.cell_total_base_comissao);
    }

    private void bindProgress() {
        mProgress = new ProgressDialog(this);
        mProgress.setCancelable(false);
        mProgress.setIndeterminate(true);
    }

    private void bindRecyclerView() {
        RecyclerView rv = (RecyclerView) findViewById(R.id.comissao_list);
        // The adapter receives mTwoPane, which onCreate sets before bindElements runs; the
        // activity itself serves as the click listener.
        mAdapter = new ComissaoListAdapter(getContext(), new ArrayList<>(), this, mTwoPane);
        rv.setAdapter(mAdapter);
    }

    private void bindToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
    }

    @Override
    public void clearFooter() {
        // Every footer cell is reset to "-".
        setTotalizadorBaseComissao("-");
        setTotalizadorComissaoMedia("-");
        setTotalizadorValorTotal("-");
    }

    @Override
    public IdentifierTracker getIdentifier() {
        return IdentifierTracker.FECHAMENTO_COMISSAO;
    }

    @Override
    public void hideLoad() {
        // mProgress is created in bindElements before the presenter is attached, so it is non-null
        // here.
        mProgress.dismiss();
    }

    @Override
    public void onClick(ComissaoFechada item) {
        // In single pane the detail opens as a new activity. In two-pane the side container's
        // fragment is replaced.
        if (!mTwoPane) {

            Intent intent = new Intent(ComissaoListActivity.this, ComissaoDetailActivity.class);
            intent.putExtra(ComissaoDetailFragment.EXTRA_COMISSAO, item);
            startActivity(intent);

        } else {

            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.replace(R.id.comissao_detail_container, ComissaoDetailFragment.newInstance(item));
            ft.commit();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comissao_list);

        // Two-pane mode depends only on the inflated layout, for example a different layout
        // resource for larger screens.
        mTwoPane = findViewById(R.id.comissao_detail_container) != null;

        if (mPresenter == null) {
            mPresenter = new ComissaoPresenter();
        }

        // Views and the progress dialog must exist before attachView, because the presenter calls
        // back into them.
        bindElements();

        mPresenter.attachView(this);

        if (savedInstanceState != null && savedInstanceState.getParcelableArrayList(EXTRA_LIST) != null) {
            // The restored list is shown without reloading.
            setList(mList = savedInstanceState.getParcelableArrayList(EXTRA_LIST));
        } else {
            // First creation, or no list saved yet (the load was still running): load it.
            mPresenter.loadList();
        }

        // On every creation, including recreation, the detail container is reset to the
        // placeholder, replacing any detail shown before.
        if (mTwoPane) {
            getSupportFragmentManager().beginTransaction().replace(R.id.comissao_detail_container, PlaceHolderFragment.newInstance(R.string.message_comissao_place_holder)).commit();
        }
    }

    @Override
    protected void onDestroy() {
        // The presenter is detached first, so no callbacks reach this activity while it is being
        // destroyed.
        if (mPresenter != null) {
            mPresenter.detachView();
        }
        if (mProgress != null) {
            mProgress.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            getOnBackPressedDispatcher().onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The cast requires mList to be an ArrayList. A null mList is saved as null, so the next
        // creation loads the list again.
        outState.putParcelableArrayList(EXTRA_LIST, (ArrayList<? extends Parcelable>) mList);

        super.onSaveInstanceState(outState);
    }

    @Override
    public void setList(List<ComissaoFechada> list) {
        mList = list;

        // A null or empty list hides the report and shows the placeholder.
        if (mList != null && !mList.isEmpty()) {
            findViewById(R.id.comissao_report).setVisibility(View.VISIBLE);
            findViewById(R.id.place_holder_container).setVisibility(View.GONE);
            mAdapter.setList(mList);

            // Totals are requested only when there are items to show.
            mPresenter.calculaTotais();

        } else {
            findViewById(R.id.comissao_report).setVisibility(View.GONE);
            findViewById(R.id.place_holder_container).setVisibility(View.VISIBLE);
            getSupportFragmentManager().beginTransaction().replace(R.id.place_holder_container, PlaceHolderFragment.newInstance(R.string.message_tarefa_place_holder_empty)).commit();
        }
    }

    @Override
    public void setTotalizadorBaseComissao(String text) {
        baseComissaoView.setText(text);
    }

    @Override
    public void setTotalizadorComissaoMedia(String text) {
        comissaoMediaView.setText(text);
    }

    @Override
    public void setTotalizadorValorTotal(String text) {
        valorTotalView.setText(text);
    }

    @Override
    public void showError(int severityLevel, String message) {

    }

    @Override
    public void showError(int severityLevel, int messageId) {
        GuaDialog.showAlertaOk(this, severityLevel, messageId);
    }

    @Override
    public void showError(String severityLevel, String message) {

    }

    @Override
    public void showLoad(int messageId) {
        mProgress.setMessage(getString(messageId));
        mProgress.show();
    }

    @Override
    public void showToast(int messageId) {

    }

    @Override
    public void showToast(String message) {

    }

    @Override
    public Context getContext() {
        return this;
    }
}
