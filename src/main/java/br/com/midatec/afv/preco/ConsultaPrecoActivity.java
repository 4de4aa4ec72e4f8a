/*
 * Runs the price-lookup screen. The user picks a company, a price table and a payment condition in
 * three spinners, and can type a discount. Applying the form runs a product search through
 * ProdutoCatalogoPrecoPresenter, and the results fill a ProdutoPrecoCatalogoAdapter in a
 * RecyclerView. Each spinner change goes to both the presenter and the adapter, so pricing inputs
 * stay in step on both sides. Company and table are required before searching or sorting.
 * Selections, the discount text and whether results were on screen are saved with the instance
 * state and restored on recreation, and the search reruns when it had shown results.
 */
package br.com.midatec.afv.preco;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ImageButton;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import br.com.midatec.afv.R;
import br.com.midatec.afv.dados.Coleta;
import br.com.midatec.afv.dados.ColetaItem;
import br.com.midatec.afv.dados.CondicaoPagamento;
import br.com.midatec.afv.dados.Empresa;
import br.com.midatec.afv.dados.Produto;
import br.com.midatec.afv.dados.TabelaPrecos;
import br.com.midatec.afv.parametro.Param;
import br.com.midatec.afv.parametro.ParametrosRep;
import br.com.midatec.afv.produto.ProdutoCatalogoBaseActivity;
import br.com.midatec.afv.produto.ProdutoCatalogoPresenter;
import br.com.midatec.afv.produto.ProdutoPrecoCatalogoAdapter;
import br.com.midatec.guaranilib.view.MaterialSpinner;
import br.com.midatec.util.FormatUtil;
import br.com.midatec.util.GuaDialog;
import br.com.midatec.util.MonetarioTextWatcher;
import br.com.midatec.util.StringUtils;
import br.com.midatec.util.Utils;

import com.google.android.material.textfield.TextInputLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class ConsultaPrecoActivity extends ProdutoCatalogoBaseActivity implements PrecoView, AdapterView.OnItemSelectedListener {
    /**
     * Bundle keys for the state written in onSaveInstanceState and read back in
     * onRestoreInstanceState.
     */
    private static final String SPINNER_STATE_TABELA = "SPINNER_STATE_TABELA";
    private static final String SPINNER_STATE_EMPRESA = "SPINNER_STATE_EMPRESA";
    private static final String SPINNER_STATE_CONDICAO = "SPINNER_STATE_CONDICAO";
    private static final String EDIT_STATE_DESCONTO = "EDIT_STATE_DESCONTO";
    private static final String BUSCA_STATE_EXECUTE = "BUSCA_STATE_EXECUTE";
    private static final String DESCONTO = "DESCONTO";

    private MaterialSpinner<Empresa> mSpinnerEmpresa;
    private MaterialSpinner<CondicaoPagamento> mSpinnerCondicao;
    private MaterialSpinner<TabelaPrecos> mSpinnerTabela;

    private ImageButton mBtnSearchTabela;
    private ImageButton mBtnSearchCondicao;
    private ImageButton mBtnAplicar;
    private ProdutoCatalogoPrecoPresenter mPresenter;
    private List<Produto> mProdutosList = new ArrayList<>();
    private TextInputLayout mTextInputDesconto;
    private MonetarioTextWatcher mTextWatcher;
    /**
     * When true, a company picked from the spinner refilters the tables and clears the table
     * selection. onRestoreInstanceState sets it false so that restoring the company does not wipe
     * the restored table. The next company selection that has a row view sets it back to true.
     */
    private boolean isFilterTabelas = true;

    /**
     * These enable flags turn off typed items, packaging selection, the balloon, the summary and
     * the wizard. Search and catalog PDF generation stay on.
     */
    @Override
    protected boolean enableDigitados() {
        return false;
    }

    @Override
    protected boolean enableSelecaoEmbalagem() {
        return false;
    }

    @Override
    protected boolean enableBallon() {
        return false;
    }

    @Override
    protected boolean enableResumo() {
        return false;
    }

    @Override
    protected boolean enableSearch() {
        return true;
    }

    @Override
    protected boolean enableWizard() {
        return false;
    }

    @Override
    protected boolean enableGerarPdfCatalogo() {
        return true;
    }

    @Override
    public void setContentView() {
        setContentView(R.layout.activity_consulta_preco);
    }

    @Override
    public void setEmpresaList(List<Empresa> empresas) {
        mSpinnerEmpresa.updateAdapter(empresas);
    }

    @Override
    public void setTabelaPrecoList(List<TabelaPrecos> tabelas) {
        mSpinnerTabela.updateAdapterAt(tabelas);
    }

    @Override
    public void setCondicaoPagamentoList(List<CondicaoPagamento> condicoes) {
        mSpinnerCondicao.updateAdapter(condicoes);
    }

    /**
     *
     * Aplica desconto em uma lista de produtos conforme o campo informado
     *
     * @param list
     *          A lista sera aplicada o desconto
     */
    private void aplicaDesconto(List<Produto> list) {
        double valor = FormatUtil.toDouble(mTextInputDesconto
                .getEditText().getText().toString());

        mPresenter.aplicarDesconto(list, valor);
    }

    private void aplicar() {
        // Focus is cleared before validation and before the company parameters are read.
        clearFocus();

        // validForm requires company and table. If either is missing, the method returns without
        // touching parameters or the search.
        if (!validForm()) {
            return;
        }

        // Reloads the representative's parameters for the chosen company before searching. A null
        // or empty company code is passed as an empty string.
        if (mSpinnerEmpresa.getSelectedItem() != null) {
            String codigoEmpresaSelecionada = StringUtils.isNullOrEmpty(mSpinnerEmpresa.getSelectedItem().getCodigo()) ? "" : mSpinnerEmpresa.getSelectedItem().getCodigo();
            final ParametrosRep parametrosRep = ParametrosRep.getInstance(getContext());
            parametrosRep.load(Param.getParam().getCodigoVendedor(), codigoEmpresaSelecionada);
        }

        // resetFilter runs before executaBusca, so the new search starts from the base class's
        // reset filter state.
        resetFilter();
        executaBusca();
    }

    /**
     * Configura o campo de desconto de acordo com os parametros
     */
    private void bindTextInputDesconto() {
        mTextInputDesconto = (TextInputLayout) findViewById(R.id.text_input_desconto);

        if (mTextInputDesconto.getEditText() != null) {
            final ConsultaPrecoActivity activity = this;

            // Pressing Enter or the IME Done action runs the search once the required spinners are
            // valid. Unlike aplicar, this path does not reload parameters or reset the filter.
            // Returning false leaves the event unconsumed, so default editor handling still runs.
            mTextInputDesconto.getEditText().setOnEditorActionListener((v, actionId, event) -> {
                boolean isQuerySubmited = (event != null
                        && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)
                        || (actionId == EditorInfo.IME_ACTION_DONE);

                if (isQuerySubmited) {
                    if (activity.validForm()) {
                        activity.executaBusca();
                    }
                }

                return false;
            });

            // The watcher is attached only in decimal-auto mode. executaBusca reads the value
            // through the same watcher under the same condition, so the two checks must stay in
            // agreement.
            if (Param.getParam().isDecimaisAuto()) {
                mTextInputDesconto.getEditText().addTextChangedListener(mTextWatcher);
            }

        }
    }

    private void executaBusca() {
        // The discount is read through the monetary watcher when decimals are automatic, and
        // parsed as plain text otherwise.
        double desconto = Param.getParam().isDecimaisAuto() ?
                mTextWatcher.getValueDouble(mTextInputDesconto.getEditText().getText().toString()) :
                FormatUtil.toDouble(mTextInputDesconto.getEditText().getText().toString());

        // Discount and company are pushed to both the presenter and the adapter before searching,
        // so the adapter's prices use the same inputs. The query is the base class's mQuery, not
        // getQuery().
        getPresenter().setDesconto(desconto);
        ProdutoPrecoCatalogoAdapter adapter = (ProdutoPrecoCatalogoAdapter) mAdapter;
        adapter.setEmpresa(getPresenter().getEmpresa());
        adapter.setDesconto(desconto);
        getPresenter().buscaPorQuery(mQuery);
    }

    private String getQuery() {
        return ((SearchView) findViewById(R.id.search_view)).getQuery().toString();
    }

    @Override
    public boolean enablePesquisar() {
        return false;
    }

    @Override
    public boolean enableDesconto() {
        return true;
    }

    @Override
    public boolean enableAddWishList() {
        return true;
    }

    @Override
    public boolean enableDescontoProgressivo() {
        return true;
    }

    @Override
    protected void bindRecyclerView() {
        // Turning off change animations stops rows that are updated in place from cross-fading.
        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        ((SimpleItemAnimator) mRecyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        // The adapter is backed by mProdutosList. Every later cast of mAdapter to
        // ProdutoPrecoCatalogoAdapter depends on this assignment.
        mAdapter = new ProdutoPrecoCatalogoAdapter(this, mProdutosList, this);
        mRecyclerView.setAdapter(mAdapter);
        setListModeSpan(this);
    }

    @Override
    protected ProdutoCatalogoPresenter getPresenter() {
        return mPresenter;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Data may be null when the launched screen returns nothing. A result without extras, or
        // one that is not RESULT_OK, is dropped without reaching super.
        Bundle bundle = data == null ? null : data.getExtras();

        if (bundle != null && resultCode == RESULT_OK) {
            switch (requestCode) {
                // Request 1001 carries a price table under result_tabela, and request 1000 carries
                // a payment condition under result_condicao. Selecting the returned item in its
                // spinner fires onItemSelected, which updates the presenter and the adapter.
                case 1001:
                    TabelaPrecos tabelaPrecos = bundle.getParcelable("result_tabela");

                    if (tabelaPrecos != null) {
                        mSpinnerTabela.setSelection(tabelaPrecos);
                    } else {
                        showToast(R.string.msg_search_tabela_precos_return_null);
                    }

                    break;
                case 1000:
                    CondicaoPagamento condicaoPagamento = bundle.getParcelable("result_condicao");

                    if (condicaoPagamento != null) {
                        mSpinnerCondicao.setSelection(condicaoPagamento);
                    } else {
                        showToast(R.string.msg_search_condicao_return_null);
                    }

                    break;
                default:
                    super.onActivityResult(requestCode, resultCode, data);
                    break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // These are unchecked generic casts. The layout must hold MaterialSpinner views at these
        // ids.
        mSpinnerEmpresa = (MaterialSpinner<Empresa>) findViewById(R.id.spinner_empresa);
        mSpinnerTabela = (MaterialSpinner<TabelaPrecos>) findViewById(R.id.spinner_tabela);
        mSpinnerCondicao = (MaterialSpinner<CondicaoPagamento>) findViewById(R.id.spinner_condicao);
        mBtnSearchTabela = findViewById(R.id.image_button_search_tabela);
        mBtnSearchCondicao = findViewById(R.id.image_button_search_condicao);
        mBtnAplicar = findViewById(R.id.image_button_aplicar);
        mSpinnerEmpresa.setOnItemSelectedListener(this);
        mSpinnerTabela.setOnItemSelectedListener(this);
        mSpinnerCondicao.setOnItemSelectedListener(this);
        mBtnSearchTabela.setOnClickListener(this);
        mBtnAplicar.setOnClickListener(this);
        mTextWatcher = new MonetarioTextWatcher();

        // With open-term payment, the condition search button is hidden and gets no click
        // listener.
        if (Param.getParam().isPrazoAberto()) {
            mBtnSearchCondicao.setVisibility(View.GONE);
        } else {
            mBtnSearchCondicao.setVisibility(View.VISIBLE);
            mBtnSearchCondicao.setOnClickListener(this);
        }

        bindTextInputDesconto();

        // attachView runs last, after the spinners and discount field are bound, because view
        // callbacks such as setEmpresaList write into those fields.
        if (mPresenter == null) {
            mPresenter = new ProdutoCatalogoPrecoPresenter();
        }

        // The empty-list placeholder stays visible until updateProdutoList receives a non-empty
        // list.
        findViewById(R.id.relative_placeholder_empty_list).setVisibility(View.VISIBLE);
        mPresenter.attachView(this);
    }

    @Override
    public void onClick(View v) {
        // The base class handles its own buttons first. This switch then covers the apply button
        // and the two search buttons.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.image_button_aplicar:
                aplicar();
                break;
            case R.id.image_button_search_tabela:
                mPresenter.requestSearchTabelaPrecos();
                break;
            case R.id.image_button_search_condicao:
                mPresenter.requestSearchCondicao();
                break;
        }
    }

    @Override
    public void onDesconto(Parcelable parcelable) {
        mPresenter.onDesconto(parcelable);
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Each selection goes to the presenter and to the adapter, which keep the company, table
        // and condition separately.
        switch (parent.getId()) {
            case R.id.spinner_tabela:
                mPresenter.onSelectTabela((TabelaPrecos) parent.getSelectedItem());
                ProdutoPrecoCatalogoAdapter adapter = (ProdutoPrecoCatalogoAdapter)mAdapter;
                adapter.setTabelaPrecos((TabelaPrecos) parent.getSelectedItem());
                break;
            case R.id.spinner_empresa:
                Empresa empresa = (Empresa) parent.getSelectedItem();
                mPresenter.onSelectEmpresa(empresa);
                adapter = (ProdutoPrecoCatalogoAdapter)mAdapter;
                adapter.setEmpresa(empresa);

                // Filtering runs only when a row view was passed. When isFilterTabelas is false
                // after a restore, one pass skips the refilter and then re-enables it.
                if (view != null) {
                    if (isFilterTabelas) {
                        mPresenter.filterAndShowTabelasEmpresa(empresa);
                        // The table list now holds only the new company's tables, so the previous
                        // table selection is cleared.
                        mSpinnerTabela.setSelection(null);
                    }
                    isFilterTabelas = true;
                }

                break;
            case R.id.spinner_condicao:
                CondicaoPagamento condicaoPagamento = (CondicaoPagamento) parent.getSelectedItem();
                mPresenter.onSelectCondicaoPagamento(condicaoPagamento);
                adapter = (ProdutoPrecoCatalogoAdapter) mAdapter;
                adapter.setCondicaoPagamento(condicaoPagamento);
                break;
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        // This clears the selection in the presenter only. The adapter keeps the last company,
        // table or condition it was given.
        switch (parent.getId()) {
            case R.id.spinner_tabela:
                mPresenter.onSelectTabela(null);
                break;
            case R.id.spinner_empresa:
                mPresenter.onSelectEmpresa(null);
                break;
            case R.id.spinner_condicao:
                mPresenter.onSelectCondicaoPagamento(null);
                break;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Sorting needs a valid form. The chosen option index goes into mListOrder and to the
        // presenter's order.
        if (item.getItemId() == R.id.menu_action_sort_table) {
            if (!validForm()) {
                return true;
            }

            final AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.title_sort_by);
            builder.setNegativeButton(R.string.button_cancel, null);
            builder.setItems(R.array.sort_table_options, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    mListOrder = which;
                    getPresenter().order(which);
                }
            });
            builder.show();

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        if (savedInstanceState != null) {
            CondicaoPagamento condicaoPagamento = savedInstanceState.getParcelable(SPINNER_STATE_CONDICAO);
            TabelaPrecos tabelaPrecos = savedInstanceState.getParcelable(SPINNER_STATE_TABELA);
            Empresa empresa = savedInstanceState.getParcelable(SPINNER_STATE_EMPRESA);
            // Set false before the company is restored, so that onItemSelected from the restore
            // does not refilter and clear the table. When there is no saved company, it goes back
            // to true.
            isFilterTabelas = false;

            if (condicaoPagamento != null) {
                mSpinnerCondicao.setSelection(condicaoPagamento);
                mPresenter.onSelectCondicaoPagamento(condicaoPagamento);
            }

            if (empresa != null) {
                // Tables are filtered for the company before the table selection is restored, so
                // the saved table can be found in the spinner's list.
                mPresenter.filterAndShowTabelasEmpresa(empresa);
                mSpinnerEmpresa.setSelection(empresa);
                mPresenter.onSelectEmpresa(empresa);
            } else {
                isFilterTabelas = true;
            }

            if (tabelaPrecos != null) {
                mSpinnerTabela.setSelection(tabelaPrecos);
                mPresenter.onSelectTabela(tabelaPrecos);
            }

            // The discount text is restored before any search, since executaBusca reads it.
            mTextInputDesconto.getEditText().setText(savedInstanceState.getCharSequence(EDIT_STATE_DESCONTO));

            // The search reruns only when results were on screen and both required spinners were
            // restored. The find-position query is stored trimmed, and it is empty when missing.
            if (savedInstanceState.getBoolean(BUSCA_STATE_EXECUTE, false) && (empresa != null) && (tabelaPrecos != null)) {
                executaBusca();
                mQueryFindPosition  = savedInstanceState.getCharSequence("FIND_POSITION_QUERY", "").toString().trim();
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Having any child rows attached counts as having results. With zero rows, restore does
        // not rerun the search.
        outState.putBoolean(BUSCA_STATE_EXECUTE, mRecyclerView.getChildCount() > 0);
        outState.putParcelable(SPINNER_STATE_TABELA, mSpinnerTabela.getSelectedItem());
        outState.putParcelable(SPINNER_STATE_EMPRESA, mSpinnerEmpresa.getSelectedItem());
        outState.putParcelable(SPINNER_STATE_CONDICAO, mSpinnerCondicao.getSelectedItem());
        outState.putCharSequence(EDIT_STATE_DESCONTO, mTextInputDesconto.getEditText().getText());
    }

    @Override
    public void onShowProximasEntradas(Produto produto, Context context) {
        // The presenter gets the activity's own context, not the context passed in.
        getPresenter().showProximasEntradas(produto, getContext());
    }

    @Override
    public void onOrder(int action) {
        // Nenhum tratamento.
    }

    @Override
    public void requestColeta(Coleta coleta, Produto produto) {
        // Coleta n√£o implementada na consulta de produtos.
    }

    @Override
    public void requestEditColeta(ColetaItem coleta) {
        // Coleta nao implementada na consulta de produtos
    }

    @Override
    public void setColetaSet(Set<String> productSet) {
        // Coleta nao implementada na consulta de produtos
    }

    @Override
    public void setMixSet(Set<String> productSet) {
        // Mix nao implementada na consulta de produtos
    }

    @Override
    public void setMixGrupoEconomicoSet(Set<String> productSet) {
        // Mix Grupo Economico nao implementada na consulta de produtos
    }

    @Override
    public void onClickProduto(Produto produto, int position) {
        // Nenhum tratamento.
    }

    @Override
    public void onBallonSelected(View view) {
        // Balao nao implementado na consulta de produtos.
    }

    @Override
    public void onShowPermiteSelecionarProximasEntradasMessage(String message) {
        // Nenhum tratamento.
    }

    @Override
    public void startActivity(Object object) {
        // The object must be an Intent, or the cast throws ClassCastException.
        startActivity((Intent) object);
    }

    @Override
    public void showAlertOk(int title, int message) {
        GuaDialog.showAlertaOk(
                this,
                title,
                message
        );
    }

    @Override
    public void onChecked(Produto produto, int quantidadeSelecionada) {
    }

    @Override
    public void onUnchecked(Produto produto, int quantidadeSelecionada) {
    }

    @Override
    public void updateProdutoList(List<Produto> listOfProduto) {
        // An empty result leaves the adapter's previous list in place, but hides the RecyclerView
        // and shows the placeholder instead.
        if (!listOfProduto.isEmpty()) {
            mProductList = listOfProduto;
            mAdapter.setList(listOfProduto);
            findViewById(R.id.relative_placeholder_empty_list).setVisibility(View.GONE);
            mRecyclerView.setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.relative_placeholder_empty_list).setVisibility(View.VISIBLE);
            mRecyclerView.setVisibility(View.GONE);
        }
    }

    @Override
    protected boolean validForm() {
        // Company and table are the only required fields. The payment condition is optional.
        return Utils.validaCamposObrigatorios(this, mSpinnerEmpresa, mSpinnerTabela);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The base class persists its list settings each time the screen stops.
        saveListProperty(this);
    }
}
