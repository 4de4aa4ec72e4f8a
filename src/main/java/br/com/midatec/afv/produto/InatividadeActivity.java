/*
 * Lists inactive products for a period chosen in a spinner. onCreate and each spinner selection
 * call startTask, which adds a headless InatividadeTask fragment with the period value and the
 * company code from Param. The task's listener stores the returned list in mProdutos and calls
 * setList, which shows either a no-results placeholder or the products. The products go to a
 * ProdutoListAdapter that is created once and refilled afterwards. The chosen FiltroSpinner is
 * kept in mPeriodicidade and saved in the instance state, so a recreated activity queries the same
 * period again.
 */
package br.com.midatec.afv.produto;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.midatec.afv.R;
import br.com.midatec.afv.cliente.PlaceHolderFragment;
import br.com.midatec.afv.dados.FiltroSpinner;
import br.com.midatec.afv.dados.Produto;
import br.com.midatec.afv.parametro.Param;
import br.com.midatec.task.Progress;
import br.com.midatec.task.TaskFragment;
import br.com.midatec.util.Utils;
import br.com.midatec.util.ViewUtil;

import java.util.ArrayList;
import java.util.List;

public class InatividadeActivity extends ProdutoBaseActivity {
    private static final String BUSCA_INATIVIDADE = "busca_inatividade";
    private static final String PERIODICIDADE = "periodicidade";

    /**
     * Currently selected period filter; it stays null until the user picks one or one is restored,
     * and while null the query uses period 0.
     */
    private FiltroSpinner mPeriodicidade;
    private List<Produto> mProdutos;
    private ProdutoListAdapter mAdapter;
    private RecyclerView mRecyclerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_inatividade);
        bindToolbar();
        bindRecyclerView();
        if (savedInstanceState != null && savedInstanceState.containsKey(PERIODICIDADE))
            mPeriodicidade = savedInstanceState.getParcelable(PERIODICIDADE);
        bindSpinner();

        if (mPeriodicidade != null) {
            startTask(mPeriodicidade.getValor());
        } else {
            startTask(0);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only a non-null selection is saved; when the key is absent, onCreate falls back to
        // period 0.
        if (mPeriodicidade != null)
            outState.putParcelable(PERIODICIDADE, mPeriodicidade);
    }

    private void bindAdapter(List<Produto> produtos) {
        // The adapter is built on the first result and refilled through setList afterwards, so the
        // RecyclerView keeps the same adapter instance.
        if (mAdapter == null) {
            mAdapter = new ProdutoListAdapter(this, produtos, this);
            mRecyclerView.setAdapter(mAdapter);
        } else {
            mAdapter.setList(produtos);
        }
    }

    private void bindRecyclerView() {
        mRecyclerView = findViewById(R.id.recycler_view);

        // Landscape tablets get three columns; everything else gets a vertical list.
        if (Utils.isLandScapeTablet(this))
            mRecyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        else
            mRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
    }

    private void bindSpinner() {
        Spinner spinner = findViewById(R.id.spinner);
        ArrayAdapter<FiltroSpinner> adapter = new ArrayAdapter<>(
                this, R.layout.parent_spinner_default, FiltroSpinner.buildDefaultFiler(this));

        adapter.setDropDownViewResource(R.layout.spinner_dropdown_item_default);
        spinner.setAdapter(adapter);
        // Selection starts at the first entry, then the loop moves it to the restored period if an
        // equal entry exists; both calls pass false, so there is no animation.
        spinner.setSelection(0, false);

        for (int i = 0; i < spinner.getCount(); i++) {
            if (spinner.getItemAtPosition(i).equals(mPeriodicidade)) {
                spinner.setSelection(i, false);
                break;
            }
        }

        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // The stored filter is replaced before querying, so a later save keeps the period
                // the user last chose.
                mPeriodicidade = (FiltroSpinner) parent.getSelectedItem();

                startTask(mPeriodicidade.getValor());
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    private void setList() {
        // An empty result shows the no-results placeholder and hides the list.
        ViewUtil.setValue(mProdutos.size(), findViewById(R.id.textview_quantidade));
        if (mProdutos.isEmpty()) {
            findViewById(R.id.container).setVisibility(View.VISIBLE);
            mRecyclerView.setVisibility(View.GONE);
            PlaceHolderFragment fragment = PlaceHolderFragment.newInstance(R.string.no_results);
            getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
        } else {
            findViewById(R.id.container).setVisibility(View.GONE);
            mRecyclerView.setVisibility(View.VISIBLE);
            bindAdapter(mProdutos);
        }


    }

    private void startTask(int periodicidade) {
        // Each call adds a new task fragment under the same tag; the listener is attached before
        // the commit because the task captures it when its onCreate starts the work.
        TaskFragment fragment = InatividadeTask.newInstance(periodicidade, Param.getParam().getCodigoEmpresa());
        fragment.attachListener(new TaskFragment.OnTaskListener() {
            @Override
            public void onBegin(int id) {
                showLoad(R.string.loading);
            }

            @Override
            public void onSuccess(int id, Object result) {

                // The task delivers the List<Produto> returned by ProdutoRep.getInativos, which is
                // what this cast expects.
                mProdutos = (List<Produto>) result;

                setList();

                hideLoad();
            }

            @Override
            public void onError(int id, Exception e) {
                // On failure the list is emptied, so no result of an earlier period stays shown
                // under the selected one.
                mProdutos = new ArrayList<>();
                setList();
                hideLoad();
            }

            @Override
            public void onUpdate(Progress current, Progress total) {

            }

            @Override
            public void onFinish(TaskFragment fragment) {
                // The finished task fragment removes itself through the activity's fragment
                // manager.
                fragment.finish(getSupportFragmentManager());
            }

            @Override
            public Context getmContext() {
                return InatividadeActivity.this;
            }
        });

        getSupportFragmentManager().beginTransaction().add(fragment, BUSCA_INATIVIDADE).commit();
    }


    /**
     * This screen keeps no wish list counter and turns off comparison, discount and progressive
     * discount, so these overrides do nothing or return false.
     */
    @Override
    protected void updateWishListCount(int value) {

    }

    @Override
    public boolean enableComparacao() {
        return false;
    }

    @Override
    public void onDesconto(Parcelable produto) {

    }

    @Override
    public boolean enableDesconto() {
        return false;
    }

    @Override
    public boolean enableDescontoProgressivo() {
        return false;
    }

    @Override
    public void onShowDescontoProgressivo(Produto produto, double desconto) {

    }
}
