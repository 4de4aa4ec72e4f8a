/*
 * Lists, for one product, the last sale to each client of a group. start() puts the product code,
 * description, group, company and decimal places into the Intent. onCreate sets up the toolbar,
 * title and an empty list. onPostCreate then runs BuscaHistoricoGrupoTask with those extras, and
 * its callbacks either fill the adapter or swap in a placeholder fragment for an empty or failed
 * result. Each task's Conclude is kept in asyncConclude and cleared in onDestroy.
 */
package br.com.midatec.afv.pedido.historico;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.midatec.afv.R;
import br.com.midatec.afv.cliente.PlaceHolderFragment;
import br.com.midatec.afv.log.GeradorLog;
import br.com.midatec.async.AsyncConclude;
import br.com.midatec.async.Asynchronous;
import br.com.midatec.async.AsynchronousProviders;
import br.com.midatec.async.Conclude;
import br.com.midatec.async.OnAsynchronousListener;
import br.com.midatec.util.BaseAppCompactActivity;

import java.util.ArrayList;

public class HistoricoGrupoClienteActivity extends BaseAppCompactActivity {

    /**
     * Intent extra keys shared by start() and the getters below; both sides must use the same
     * constants.
     */
    private static final String EXTRA_PRODUTO = "extra_produto";
    private static final String EXTRA_DESCRICAOPRODUTO = "extra_descricaoproduto";
    private static final String EXTRA_GRUPO = "extra_grupo";
    private static final String EXTRA_EMPRESA = "extra_empresa";
    private static final String EXTRA_CASASDECIMAIS = "extra_casasdecimais";

    /**
     * Created on first use in onPostCreate, so it stays null if no task has run; onDestroy checks
     * for that.
     */
    private AsyncConclude asyncConclude;
    private RecyclerView mRecyclerViewHistorico;
    private HistoricoGrupoAdapter mAdapter;

    /**
     * Must run after setContentView, since it looks up views of activity_historico_grupo_cliente.
     * The adapter starts with an empty list that onSuccess later replaces.
     */
    private void bindViews() {

        TextView textViewDescricaoProduto = (TextView) findViewById(R.id.title_text_view);
        textViewDescricaoProduto.setText(getDescricaoProduto());

        mRecyclerViewHistorico = (RecyclerView)findViewById(R.id.recyclerview_historico);
        mRecyclerViewHistorico.setHasFixedSize(true);
        mRecyclerViewHistorico.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));

        mAdapter = new HistoricoGrupoAdapter(HistoricoGrupoClienteActivity.this, new ArrayList<ItemHistoricoGrupo>());
        mRecyclerViewHistorico.setAdapter(mAdapter);
    }

    @Override
    protected void onDestroy() {
        // Releases the task handles through the fragment manager before the activity goes away.
        if (asyncConclude != null) {
            asyncConclude.clear(getSupportFragmentManager());
        }
        super.onDestroy();
    }

    /**
     * Returns "" when the extra is absent; an extra that is present but set to null still comes
     * back as null.
     */
    private String getCodigoProduto() {
        String codigoProduto = "";
        if (getIntent().hasExtra(EXTRA_PRODUTO)) {
            codigoProduto = getIntent().getStringExtra(EXTRA_PRODUTO);
        }
        return codigoProduto;
    }

    private String getDescricaoProduto() {
        String descricaoProduto = "";
        if (getIntent().hasExtra(EXTRA_DESCRICAOPRODUTO)) {
            descricaoProduto = getIntent().getStringExtra(EXTRA_DESCRICAOPRODUTO);
        }
        return descricaoProduto;
    }

    private String getCodigoGrupo() {
        String codigoGrupo = "";
        if (getIntent().hasExtra(EXTRA_GRUPO)) {
            codigoGrupo = getIntent().getStringExtra(EXTRA_GRUPO);
        }
        return codigoGrupo;
    }

    private String getCodigoEmpresa() {
        String codigoEmpresa = "";
        if (getIntent().hasExtra(EXTRA_EMPRESA)) {
            codigoEmpresa = getIntent().getStringExtra(EXTRA_EMPRESA);
        }
        return codigoEmpresa;
    }
    /**
     * A missing extra means 0 decimal places for unit prices.
     */
    private int getCasasDecimais() {
        return getIntent().getIntExtra(EXTRA_CASASDECIMAIS, 0);
    }

    /**
     * true shows the list and hides the placeholder, and false does the opposite, so exactly one
     * of the two is visible.
     */
    private void handleViews(boolean success) {
        findViewById(R.id.fragment_place_holder).setVisibility(success == true ? View.GONE : View.VISIBLE);
        findViewById(R.id.recyclerview_historico).setVisibility(success == true ? View.VISIBLE : View.GONE);
    }

    /**
     * filtroGrupo is stored under EXTRA_GRUPO and read back by getCodigoGrupo.
     */
    public static void start(Context context, String codigoProduto
            , String descricaoProduto
            , String filtroGrupo
            , String codigoEmpresa
            , int casasdecimais
    ) {

        Intent it = new Intent(context, HistoricoGrupoClienteActivity.class);
        it.putExtra(EXTRA_PRODUTO, codigoProduto);
        it.putExtra(EXTRA_DESCRICAOPRODUTO, descricaoProduto);
        it.putExtra(EXTRA_GRUPO, filtroGrupo);
        it.putExtra(EXTRA_EMPRESA, codigoEmpresa);
        it.putExtra(EXTRA_CASASDECIMAIS, casasdecimais);
        context.startActivity(it);
    }

    /**
     * Replaces any earlier placeholder fragment in the container, so showing empty and then error
     * leaves only one, and then hides the list.
     */
    private void showPlaceHolder(int resId) {

        PlaceHolderFragment fragment = PlaceHolderFragment.newInstance(resId);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_place_holder, fragment)
                .commit();

        handleViews(false);
    }

    private void showPlaceHolderEmpty() {
        showPlaceHolder(R.string.text_place_holder_nao_ha_dados__);
    }

    private void showPlaceHolderError() {
        showPlaceHolder(R.string.text_place_holder_erro__);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_historico_grupo_cliente);
        bindToolbar();
        bindViews();
        // The toolbar title shows the product code, while bindViews puts the description in
        // title_text_view.
        setTitle(getCodigoProduto());
    }

    /**
     * Starts the lookup after onCreate has bound the adapter and RecyclerView that the listener
     * below writes to.
     */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        BuscaHistoricoGrupoTask task =
                AsynchronousProviders.of(
                        BuscaHistoricoGrupoTask.class,
                        getSupportFragmentManager()
                );

        // onBegin shows the loading indicator and onFinish hides it; onSuccess and onError decide
        // whether the list or a placeholder is shown.
        task.attachListener(new OnAsynchronousListener<BuscaHistoricoGrupoTask.Result>() {
            @Override
            public void onBegin(String id) {
                super.onBegin(id);
                showLoad(R.string.text_load__);

            }

            @Override
            public void onSuccess(String id, BuscaHistoricoGrupoTask.Result output) {
                super.onSuccess(id, output);

                // An empty result shows the "no data" placeholder and leaves the adapter's
                // previous list as it was.
                if (output.results.isEmpty()) {
                    showPlaceHolderEmpty();
                } else {
                    mAdapter.setList(output.results);
                    // Goes back to the first row whenever a new list is loaded.
                    mRecyclerViewHistorico.smoothScrollToPosition(0);
                    handleViews(true);
                }
            }

            @Override
            public void onError(String id, Exception e) {
                super.onError(id, e);
                // Logs the failure under the task name before the error placeholder replaces the
                // list.
                GeradorLog.InsereLog(null, "BuscaHistoricoGrupoTask", e);
                showPlaceHolderError();
            }

            @Override
            public void onFinish(Asynchronous asynchronous) {
                super.onFinish(asynchronous);
                hideLoad();
            }
        });

        BuscaHistoricoGrupoTask.Param param = task.param(
                getCodigoProduto(),
                getCodigoGrupo(),
                getCodigoEmpresa(),
                getCasasDecimais()
                );

        // Reuses the field once it exists, so every Conclude goes into the one AsyncConclude that
        // onDestroy clears.
        AsyncConclude asyncConclude;
        if((asyncConclude = this.asyncConclude) == null){
            asyncConclude = this.asyncConclude = new AsyncConclude();
        }
        Conclude conclude = task.execute(param);
        asyncConclude.add(conclude);
    }
}
