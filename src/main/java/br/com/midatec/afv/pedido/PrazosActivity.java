/*
 * Lets the user pick a payment condition from a list passed through the launching Intent, and
 * returns the choice as the activity result. start packs the list and the current selection as
 * extras and launches with REQUEST_PRAZOS; onPostCreate reads them back and shows the full list.
 * Each edit in the description or average-term field reruns the filter: when both are empty the
 * full list returns, otherwise a background FiltraPrazosTask filters it and the result is copied
 * into mFilteredCondicoes. Tapping a row sets RESULT_OK with the chosen condition under
 * RESULT_CONDICAO and finishes.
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

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.midatec.afv.cliente.PlaceHolderFragment;
import br.com.midatec.afv.dados.CondicaoPagamento;
import br.com.midatec.afv.log.GeradorLog;
import br.com.midatec.afv.pedido.task.FiltraPrazosTask;
import br.com.midatec.async.AsyncConclude;
import br.com.midatec.async.Asynchronous;
import br.com.midatec.async.AsynchronousProviders;
import br.com.midatec.async.OnAsynchronousListener;
import br.com.midatec.util.BaseAppCompactActivity;
import br.com.midatec.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class PrazosActivity extends BaseAppCompactActivity implements TextWatcher, PrazosAdapter.OnPrazoClickListener {

    /**
     * Request code used by start; callers match it in onActivityResult before reading
     * RESULT_CONDICAO.
     */
    public static final int REQUEST_PRAZOS = 1000;
    public static final String RESULT_CONDICAO = "result_condicao";
    public static final String EXTRA_CONDICOES = "extra_condicoes";
    public static final String EXTRA_CONDICAO_SELECIONADA = "extra_condicao_selecionada";
    private EditText editTextDescricao;
    private EditText editTextPrazoMedio;
    private RecyclerView mRecyclerViewCondicoes;
    private View mPlaceHolder;
    private View mLoad;
    private List<CondicaoPagamento> mCondicoes;
    private List<CondicaoPagamento> mFilteredCondicoes;
    private CondicaoPagamento mSelecionada;
    private PrazosAdapter mAdapter;
    /**
     * Collects the handles of filter tasks started by doFilter; created in onCreate, before any
     * text listener exists.
     */
    private AsyncConclude asyncConclude;

    private void bindViews() {
        editTextDescricao = (EditText) findViewById(R.id.edittext_descricao);
        editTextPrazoMedio = (EditText) findViewById(R.id.edittext_prazo_medio);
        mRecyclerViewCondicoes = (RecyclerView) findViewById(R.id.recyclerview_condicoes);
        mPlaceHolder = findViewById(R.id.place_holder);
        mLoad = findViewById(R.id.load);
    }

    private void doFilter() {
        String filter = editTextDescricao.getText().toString();
        String prazoMedio = editTextPrazoMedio.getText().toString();

        // Both fields blank restores the unfiltered list at once, with no background task.
        if (StringUtils.isNullOrEmpty(filter) && StringUtils.isNullOrEmpty(prazoMedio)) {
            setList(mCondicoes);
            return;
        }

        FiltraPrazosTask task = AsynchronousProviders.of(FiltraPrazosTask.class, getSupportFragmentManager());
        task.attachListener(new OnAsynchronousListener<List<CondicaoPagamento>>() {
            @Override
            public void onBegin(String taskId) {
                showInnerLoad();
            }

            @Override
            public void onSuccess(String taskId, List<CondicaoPagamento> result) {
                // The result is copied into one reused list, so the adapter is always given the
                // same filtered list object.
                mFilteredCondicoes.clear();
                mFilteredCondicoes.addAll(result);
                setList(mFilteredCondicoes);
            }

            @Override
            public void onError(String taskId, Exception e) {
                // A failed filter is only logged; the list shown before stays as it was.
                GeradorLog.InsereLog(null, "doFilter", e);
            }

            @Override
            public void onFinish(Asynchronous task) {
                // This hides only the spinner; setList in onSuccess is what makes the list visible
                // again.
                hideInnerLoad();
            }
        });

        // The filter gets the full mCondicoes each time, so typing and deleting text never narrows
        // an already filtered list.
        asyncConclude.add(task.execute(FiltraPrazosTask.param(mCondicoes, filter, prazoMedio)));
    }

    private void hideInnerLoad() {
        mLoad.setVisibility(View.GONE);
    }

    /**
     * The adapter is built on the first non-empty list and reused after; null or empty shows the
     * placeholder without touching it.
     */
    private void setList(List<CondicaoPagamento> condicoes) {
        if (condicoes == null || condicoes.isEmpty()) {
            showPlaceHolderEmpty();
        } else {
            mRecyclerViewCondicoes.setVisibility(View.VISIBLE);
            mPlaceHolder.setVisibility(View.GONE);
            if (mAdapter == null) {
                mAdapter = new PrazosAdapter(this, condicoes, mSelecionada);
                mAdapter.setOnPrazoClickListener(this);
                mRecyclerViewCondicoes.setAdapter(mAdapter);
            } else {
                mAdapter.setList(condicoes);
            }
        }
    }

    private void showInnerLoad() {
        mRecyclerViewCondicoes.setVisibility(View.GONE);
        mLoad.setVisibility(View.VISIBLE);
    }

    /**
     * Each call replaces the placeholder fragment, so repeated empty results do not stack
     * fragments.
     */
    private void showPlaceHolderEmpty() {
        mRecyclerViewCondicoes.setVisibility(View.GONE);
        mPlaceHolder.setVisibility(View.VISIBLE);
        PlaceHolderFragment fragment = PlaceHolderFragment.newInstance(R.string.nenhum_registro_encontrado);
        getSupportFragmentManager().beginTransaction().replace(R.id.place_holder, fragment).commit();
    }

    /**
     * The list must be an ArrayList so it can be stored as an Intent extra and read back with
     * getParcelableArrayListExtra.
     */
    public static void start(Activity activity, ArrayList<CondicaoPagamento> condicoes, CondicaoPagamento condicaoPagamentoSelected) {
        Intent intent = new Intent(activity, PrazosActivity.class);
        intent.putExtra(EXTRA_CONDICOES, condicoes);
        intent.putExtra(EXTRA_CONDICAO_SELECIONADA, condicaoPagamentoSelected);
        activity.startActivityForResult(intent, REQUEST_PRAZOS);
    }

    @Override
    public void onClick(CondicaoPagamento condicao) {
        Intent intent = new Intent();
        intent.putExtra(RESULT_CONDICAO, condicao);
        setResult(RESULT_OK, intent);
        finish();
    }


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_prazos);
        Point size = new Point();
        getWindow().getWindowManager().getDefaultDisplay().getSize(size);
        // Sizes the window to 95% of the display width, e.g. a 1080 px wide display gives 1026 px,
        // at full height.
        getWindow().setLayout((int) (size.x * 0.95), ViewGroup.LayoutParams.MATCH_PARENT);
        bindToolbar();
        bindViews();

        asyncConclude = new AsyncConclude();
    }

    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // If the extra is missing, mCondicoes is null and setList shows the empty placeholder.
        mCondicoes = getIntent().getParcelableArrayListExtra(EXTRA_CONDICOES);
        mSelecionada = getIntent().getParcelableExtra(EXTRA_CONDICAO_SELECIONADA);
        // Created before the text listeners are attached, so a filter callback never finds it
        // null.
        mFilteredCondicoes = new ArrayList<>();

        editTextDescricao.addTextChangedListener(this);
        editTextPrazoMedio.addTextChangedListener(this);

        mRecyclerViewCondicoes.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        mRecyclerViewCondicoes.setHasFixedSize(true);

        setList(mCondicoes);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Filtering runs on every character change, so quick typing can start several tasks one
        // after another.
        doFilter();
    }

    @Override
    public void afterTextChanged(Editable s) {

    }
}
