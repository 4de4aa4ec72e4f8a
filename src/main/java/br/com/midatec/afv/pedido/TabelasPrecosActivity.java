/*
 * Lets the user pick one price table from a list passed in by the caller, filtering by
 * description, minimum order value and minimum installment value. start launches the screen for a
 * result. onCreate sizes the window and binds the views; onPostCreate then reads the extras, hooks
 * the three fields to this TextWatcher and shows the full list. Each text change reruns doFilter,
 * which shows the full list when all fields are empty and otherwise runs FiltraTabelasTask in the
 * background over the full list. Tapping a table returns it under RESULT_TABELA with RESULT_OK and
 * closes the screen.
 */
package br.com.midatec.afv.pedido;

import br.com.midatec.afv.R;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.midatec.afv.cliente.PlaceHolderFragment;
import br.com.midatec.afv.dados.TabelaPrecos;
import br.com.midatec.afv.log.GeradorLog;
import br.com.midatec.afv.pedido.task.FiltraTabelasTask;
import br.com.midatec.async.AsyncConclude;
import br.com.midatec.async.Asynchronous;
import br.com.midatec.async.AsynchronousProviders;
import br.com.midatec.async.OnAsynchronousListener;
import br.com.midatec.util.BaseAppCompactActivity;
import br.com.midatec.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("ConstantConditions")
public class TabelasPrecosActivity extends BaseAppCompactActivity implements TextWatcher, TabelasAdapter.OnTabelaClickListener {

    public static final String EXTRA_TABELAS = "extra_tabelas";
    public static final String EXTRA_TABELA_SELECIONADA = "extra_tabela_selecionada";
    public static final String RESULT_TABELA = "result_tabela";

    /**
     * Request code used by start; callers match it in onActivityResult to read RESULT_TABELA.
     */
    public static final int REQUEST_TABELAS = 1001;

    private EditText editTextDescricao;
    private EditText editTextValorPedMin;
    private EditText editTextValorParcMin;
    private RecyclerView mRecyclerViewTabelas;
    private TabelasAdapter mAdapter;
    /**
     * Collects the filter tasks started by doFilter.
     */
    private AsyncConclude asyncConclude;
    /**
     * The full list from the intent; every filter runs against it, not against the previous
     * result.
     */
    private List<TabelaPrecos> mTabelas;
    /**
     * A single list instance reused for every filter result; its contents are replaced, not the
     * reference.
     */
    private List<TabelaPrecos> mFilteredTabelas;
    private View mPlaceHolder;
    private View mLoad;
    private TabelaPrecos mSelecionada;

    private void bindViews() {
        this.editTextDescricao = (EditText) findViewById(R.id.editTextDescricao);
        this.editTextValorPedMin = (EditText) findViewById(R.id.editTextValorPedMin);
        this.editTextValorParcMin = (EditText) findViewById(R.id.editTextValorParcMin);
        this.mRecyclerViewTabelas = (RecyclerView) findViewById(R.id.recyclerViewTabelas);
        this.mPlaceHolder = findViewById(R.id.placeholder);
        this.mLoad = findViewById(R.id.load);
    }

    private void doFilter() {
        String descricao = editTextDescricao.getText().toString();
        String min = editTextValorPedMin.getText().toString();
        String parc = editTextValorParcMin.getText().toString();

        // All three fields empty means no filter, so the full list is shown directly without
        // starting a task.
        if (StringUtils.isNullOrEmpty(descricao)
                && StringUtils.isNullOrEmpty(min)
                && StringUtils.isNullOrEmpty(parc)) {

            setList(mTabelas);
            return;
        }

        FiltraTabelasTask task = AsynchronousProviders.of(FiltraTabelasTask.class, getSupportFragmentManager());
        task.attachListener(new OnAsynchronousListener<List<TabelaPrecos>>() {
            @Override
            public void onBegin(String identifier) {
                showInnerLoad();
            }

            @Override
            public void onError(String identifier, Exception exception) {
                GeradorLog.InsereLog(null, "doFilter", exception);
                // A failed filter is logged and the empty placeholder is shown instead of a
                // partial list.
                showPlaceHolderEmpty();
            }

            @Override
            public void onFinish(Asynchronous asynchronous) {
                hideInnerLoad();
            }

            @Override
            public void onSuccess(String identifier, List<TabelaPrecos> result) {
                // Clearing and then calling addAll keeps the same list object, which the adapter
                // may already hold from an earlier result.
                mFilteredTabelas.clear();
                mFilteredTabelas.addAll(result);

                setList(mFilteredTabelas);
            }
        });

        asyncConclude.add(task.execute(FiltraTabelasTask.param(mTabelas, descricao, min, parc)));

    }

    private void hideInnerLoad(){
        mLoad.setVisibility(View.GONE);
    }

    /**
     * The adapter is created once, on the first non-empty list, with the selected table; later
     * calls only swap its list. A null or empty list shows the placeholder instead.
     */
    private void setList(List<TabelaPrecos> list) {
        if (list != null && !list.isEmpty()) {
            mRecyclerViewTabelas.setVisibility(View.VISIBLE);
            mPlaceHolder.setVisibility(View.GONE);
            if (mAdapter == null) {
                mAdapter = new TabelasAdapter(this, list, mSelecionada);
                mAdapter.setOnTabelaClickListener(this);
                mRecyclerViewTabelas.setAdapter(mAdapter);
            } else {
                mAdapter.setList(list);
            }
        } else {
            showPlaceHolderEmpty();
        }
    }

    private void showInnerLoad(){
        mRecyclerViewTabelas.setVisibility(View.GONE);
        mLoad.setVisibility(View.VISIBLE);
    }

    private void showPlaceHolderEmpty() {
        mRecyclerViewTabelas.setVisibility(View.GONE);
        mPlaceHolder.setVisibility(View.VISIBLE);

        // Replaces whatever fragment the placeholder held, so repeated empty results do not stack
        // fragments.
        PlaceHolderFragment fragment = PlaceHolderFragment.newInstance(R.string.msg_nao_foi_encontrado_nenhum_valor_minimo_cadastrado);
        getSupportFragmentManager().beginTransaction().replace(R.id.placeholder, fragment).commit();
    }

    public static void start(Activity context, ArrayList<TabelaPrecos> tabelas, TabelaPrecos tabelaPrecos) {
        Intent intent = new Intent(context, TabelasPrecosActivity.class);
        intent.putExtra(EXTRA_TABELAS, tabelas);
        intent.putExtra(EXTRA_TABELA_SELECIONADA, tabelaPrecos);
        context.startActivityForResult(intent, REQUEST_TABELAS);
    }

    @Override
    public void onClick(TabelaPrecos tabela) {
        Intent intent = new Intent();
        intent.putExtra(RESULT_TABELA, tabela);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tabelas_preco);

        // The width becomes 95% of the display, truncated to int: a display 1080 px wide gives
        // 1026 px. The height fills the parent.
        Point size = new Point();
        getWindow().getWindowManager().getDefaultDisplay().getSize(size);
        getWindow().setLayout((int) ((double) size.x * 0.95), ViewGroup.LayoutParams.MATCH_PARENT);

        bindToolbar();
        bindViews();
        asyncConclude = new AsyncConclude();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // mTabelas is null when the extra is absent; setList then shows the placeholder.
        mTabelas = getIntent().getParcelableArrayListExtra(EXTRA_TABELAS);
        mSelecionada = getIntent().getParcelableExtra(EXTRA_TABELA_SELECIONADA);

        // Created before the watchers are attached, so onSuccess can always clear it.
        mFilteredTabelas = new ArrayList<>();
        this.editTextDescricao.addTextChangedListener(this);
        this.editTextValorPedMin.addTextChangedListener(this);
        this.editTextValorParcMin.addTextChangedListener(this);
        this.mRecyclerViewTabelas.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        this.mRecyclerViewTabelas.setHasFixedSize(true);

        setList(mTabelas);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        doFilter();
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

}
