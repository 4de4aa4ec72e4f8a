/*
 * Shows a searchable list of payment forms in a window 95% of the screen wide and returns the
 * tapped form to the caller. Callers launch it with start, which passes the full list and the
 * current selection as Intent extras under REQUEST_FORMAS. The choice comes back under
 * RESULT_FORMA with RESULT_OK. Each edit of the description field either restores the full list,
 * when the field is empty, or runs FiltraFormasTask and shows its result. A placeholder appears
 * whenever the list to show is empty.
 */
package br.com.midatec.afv.pedido;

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

import br.com.midatec.afv.R;
import br.com.midatec.afv.cliente.PlaceHolderFragment;
import br.com.midatec.afv.dados.FormaPagamento;
import br.com.midatec.afv.log.GeradorLog;
import br.com.midatec.afv.pedido.task.FiltraFormasTask;
import br.com.midatec.async.AsyncConclude;
import br.com.midatec.async.Asynchronous;
import br.com.midatec.async.AsynchronousProviders;
import br.com.midatec.async.OnAsynchronousListener;
import br.com.midatec.util.BaseAppCompactActivity;
import br.com.midatec.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class FormasPagamentoActivity extends BaseAppCompactActivity implements TextWatcher, FormasAdapter.OnFormaClickListener {

    public static final String EXTRA_FORMAS = "extra_formas";
    public static final String EXTRA_FORMA_SELECIONADA = "extra_forma_selecionada";
    /**
     * Request code the caller matches in onActivityResult before reading RESULT_FORMA.
     */
    public static final int REQUEST_FORMAS = 1002;
    public static final String RESULT_FORMA = "result_forma";

    private EditText editTextDescricao;
    private RecyclerView mRecyclerViewFormas;
    private List<FormaPagamento> mFormas;
    private List<FormaPagamento> mFilteredFormas;
    private FormaPagamento mSelecionada;
    private FormasAdapter mAdapter;
    private AsyncConclude asyncConclude;
    private View mPlaceHolder;
    private View mLoad;

    private void bindViews() {
        editTextDescricao = findViewById(R.id.edit_text_descricao);
        mRecyclerViewFormas = findViewById(R.id.recycler_view_formas);
        mPlaceHolder = findViewById(R.id.place_holder);
        mLoad = findViewById(R.id.load);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_formas);

        final Point screenSize = new Point();
        getWindow().getWindowManager().getDefaultDisplay().getSize(screenSize);
        double width = screenSize.x;
        // For example, a 1080 px wide display gives a window 1026 px wide, while the height fills
        // the screen.
        getWindow().setLayout((int) (width * 0.95), ViewGroup.LayoutParams.MATCH_PARENT);

        bindToolbar();
        bindViews();

        // Holds the filter tasks started by doFilter, so it must exist before the first text
        // change.
        asyncConclude = new AsyncConclude();
    }

    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Extras are read here, after onCreate has bound the views that setList and the text
        // listener use.
        mFormas = getIntent().getParcelableArrayListExtra(EXTRA_FORMAS);
        mSelecionada = getIntent().getParcelableExtra(EXTRA_FORMA_SELECIONADA);
        mFilteredFormas = new ArrayList<>();
        editTextDescricao.addTextChangedListener(this);
        mRecyclerViewFormas.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        mRecyclerViewFormas.setHasFixedSize(true);
        setList(mFormas);
    }

    /**
     * The adapter is created for the first non-empty list and reused afterwards; a null or empty
     * list hides the RecyclerView and shows the placeholder instead.
     */
    private void setList(List<FormaPagamento> items) {
        if (items != null && !items.isEmpty()) {
            mRecyclerViewFormas.setVisibility(View.VISIBLE);
            mPlaceHolder.setVisibility(View.GONE);
            if (mAdapter == null) {
                mAdapter = new FormasAdapter(this, items, mSelecionada);
                mAdapter.setOnFormaClickListener(this);
                mRecyclerViewFormas.setAdapter(mAdapter);
            } else {
                // After a filter, the adapter holds mFilteredFormas itself, which each later
                // result clears and refills in place.
                mAdapter.setList(items);
            }
        } else {
            showPlaceHolderEmpty();
        }
    }

    private void showPlaceHolderEmpty() {
        mRecyclerViewFormas.setVisibility(View.GONE);
        mPlaceHolder.setVisibility(View.VISIBLE);
        // Dots are stripped from the message, and each call replaces whatever fragment is already
        // in place_holder.
        PlaceHolderFragment view = PlaceHolderFragment.newInstance(getString(R.string.mensagem_nao_tem_formas_pg_liberadas).replace(".", ""));
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.place_holder, view)
                .commit();
    }

    /**
     * The forms are passed as an ArrayList because they travel as a parcelable list extra;
     * selecionada may be null.
     */
    public static void start(Activity activity, ArrayList<FormaPagamento> formas, FormaPagamento selecionada) {
        Intent intent = new Intent(activity, FormasPagamentoActivity.class);
        intent.putExtra(EXTRA_FORMAS, formas);
        intent.putExtra(EXTRA_FORMA_SELECIONADA, selecionada);
        activity.startActivityForResult(intent, REQUEST_FORMAS);
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        // Filtering runs on every keystroke, and each run starts its own task.
        doFilter();
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void afterTextChanged(Editable editable) {
    }

    private void doFilter() {
        String descricao = editTextDescricao.getText().toString();
        // An empty field shows the full list directly, without starting a task.
        if (StringUtils.isNullOrEmpty(descricao)) {
            setList(mFormas);
            return;
        }

        FiltraFormasTask task = AsynchronousProviders.of(FiltraFormasTask.class, getSupportFragmentManager());
        task.attachListener(new OnAsynchronousListener<List<FormaPagamento>>() {
            @Override
            public void onBegin(String s) {
                showInnerLoad();
            }

            @Override
            public void onError(String s, Exception e) {
                GeradorLog.InsereLog(null, "doFilter", e);
            }

            @Override
            public void onFinish(Asynchronous asynchronous) {
                // Only the loading view is hidden here; the list becomes visible again when
                // onSuccess calls setList.
                hideInnerLoad();
            }

            @Override
            public void onSuccess(String s, List<FormaPagamento> formas) {
                mFilteredFormas.clear();
                mFilteredFormas.addAll(formas);
                setList(mFilteredFormas);
            }
        });

        asyncConclude.add(task.execute(FiltraFormasTask.param(mFormas, descricao)));
    }

    private void showInnerLoad() {
        // The list stays hidden from the start of a filter until setList shows it again.
        mRecyclerViewFormas.setVisibility(View.GONE);
        mLoad.setVisibility(View.VISIBLE);
    }

    private void hideInnerLoad() {
        mLoad.setVisibility(View.GONE);
    }

    /**
     * Tapping a form ends the activity at once and returns that form under RESULT_FORMA.
     */
    @Override
    public void onClick(FormaPagamento forma) {
        Intent result = new Intent();
        result.putExtra(RESULT_FORMA, forma);
        setResult(RESULT_OK, result);
        finish();
    }
}
