/*
 * Shows a screen where the quantity ordered for one product and packaging is split between
 * immediate stock and several future stock entries, and returns that split to the caller. The
 * caller builds the launch intent with newInstance. onCreate reads the extras or the saved state,
 * then fills the immediate-stock row, one DisponibilidadeFuturaView per future entry, and the
 * running total. The immediate quantity and the future entries are kept in shared fields, and
 * every edit refreshes the total. On confirm, the inputs are validated, any values off the
 * packaging multiple are corrected after a dialog, and the results are written back onto the
 * launching intent and returned with RESULT_OK.
 */
package br.com.midatec.afv.pedido.estoque.futuro;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Pair;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.helper.widget.Flow;
import androidx.constraintlayout.widget.ConstraintLayout;

import br.com.midatec.afv.R;
import br.com.midatec.afv.app.GuaApp;
import br.com.midatec.afv.dados.Embalagem;
import br.com.midatec.afv.dados.EstoqueEmpresaFuturo;
import br.com.midatec.afv.dados.Produto;
import br.com.midatec.afv.parametro.Param;
import br.com.midatec.afv.pedido.estoque.futuro.common.TextInputEditTexts;
import br.com.midatec.afv.pedido.estoque.futuro.validator.QuantidadeEstoqueValidator;
import br.com.midatec.afv.pedido.estoque.futuro.validator.QuantidadeMultiplaValidator;
import br.com.midatec.afv.pedido.estoque.futuro.validator.QuantidadeValidator;
import br.com.midatec.afv.persistence.ProdutoRep;
import br.com.midatec.util.ArrayUtil;
import br.com.midatec.util.FormatUtil;
import br.com.midatec.util.GuaDialog;
import br.com.midatec.validate.Validate;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.common.collect.Collections2;

import java.util.ArrayList;
import java.util.List;

public class EstoqueFuturoActivity extends AppCompatActivity implements View.OnClickListener,
        CalculaEstoqueFuturoSelecionadoListener {

    /**
     * The public keys are the ones the caller reads back from the result intent. ARG_POSITION is
     * never read here, but it goes back to the caller unchanged because concluirSelecao returns
     * the same intent.
     */
    public static final String ARG_PRODUTO = "arg_produto";
    public static final String ARG_ESTOQUE_IMEDIATO = "arg_estoque_imediato";
    public static final String ARG_ESTOQUE_IMEDIATO_UTILIZADO = "arg_estoque_imediato_utilizado";
    public static final String ARG_ESTOQUES_FUTUROS = "arg_estoques_futuros";
    public static final String ARG_QUANTIDADE_UTILIZADA = "arg_quantidade_utilizada";
    public static final String ARG_POSITION = "arg_position";

    /**
     * These keys are private because they are only read back inside this activity.
     */
    private static final String ARG_EMBALAGEM = "arg_embalagem";
    private static final String ARG_DECIMAIS = "arg_decimais";

    /**
     * Holds the immediate quantity chosen by the user. Text edits, the quantity adjustment and
     * concluirSelecao update it, and onSaveInstanceState saves it.
     */
    private double estoqueImediato;
    private int casasDecimais;
    private Embalagem embalagem;
    private List<EstoqueEmpresaFuturo> estoques;
    /**
     * Holds one view per element of estoques, in the same order. The validation, adjustment and
     * error-clearing loops walk this list.
     */
    private final List<DisponibilidadeFuturaView> disponibilidadeFuturaViews = new ArrayList<>();
    private QuantidadeValidator quantidadeImediataValidator;

    private TextView produtoDescricao;
    private TextView textDispImediataMultiplo;
    private TextView textDispImediataUnidade;
    private TextView textDispImediataEstoque;
    private TextInputEditText inputEditDispImediataQtde;
    private TextInputLayout inputLayoutDispImediataQtde;

    private ConstraintLayout viewDispFuturaContainer;
    private Flow flowDispFuturaContainer;
    private TextView textEstoqueTotalQtde;

    /**
     * The future stock list is copied into a new ArrayList because putParcelableArrayListExtra
     * only accepts an ArrayList.
     */
    public static Intent newInstance(Context context,
                                     Produto produto,
                                     Embalagem embalagem,
                                     double estoqueImedicato,
                                     double estoqueImedicatoUtilizado,
                                     List<EstoqueEmpresaFuturo> estoquesFuturos,
                                     int casasDecimais,
                                     int position) {

        return new Intent(context, EstoqueFuturoActivity.class)
                .putExtra(ARG_PRODUTO, produto)
                .putExtra(ARG_EMBALAGEM, embalagem)
                .putExtra(ARG_ESTOQUE_IMEDIATO, estoqueImedicato)
                .putExtra(ARG_ESTOQUE_IMEDIATO_UTILIZADO, estoqueImedicatoUtilizado)
                .putParcelableArrayListExtra(ARG_ESTOQUES_FUTUROS, new ArrayList<>(estoquesFuturos))
                .putExtra(ARG_DECIMAIS, casasDecimais)
                .putExtra(ARG_POSITION, position);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.estoque_futuro_activity);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        embalagem = getIntent().getParcelableExtra(ARG_EMBALAGEM);
        casasDecimais = getIntent().getIntExtra(ARG_DECIMAIS, 2);
        casasDecimais = embalagem.isDecimal() ? casasDecimais : 0;

        // estoques must be loaded before getEstoqueImediato, because on a fresh start that method
        // subtracts the sum of the future entries.
        estoques = getEstoquesFuturos(savedInstanceState);
        estoqueImediato = getEstoqueImediato(savedInstanceState);

        // The views must be looked up before any bind method runs, since every bind method writes
        // to these fields.
        initializeView();

        bindProdutoDescricao();
        bindEstoqueImediato();
        bindEstoquesFuturos();
        bindEstoqueTotal();
    }

    /**
     * On a fresh start, the immediate share is the total already used minus the selected future
     * quantities. For example, 10 used with futures of 4 and 2 gives 4. After recreation, the
     * saved value is used instead.
     */
    private double getEstoqueImediato(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            return getIntent().getDoubleExtra(ARG_QUANTIDADE_UTILIZADA, 0) - calculaTotalEstoquesFuturos();
        } else {
            return savedInstanceState.getDouble(ARG_ESTOQUE_IMEDIATO, 0);
        }
    }

    private List<EstoqueEmpresaFuturo> getEstoquesFuturos(Bundle savedInstanceState) {
        ArrayList<EstoqueEmpresaFuturo> estoqueFuturos;

        if (savedInstanceState == null) {
            estoqueFuturos = getIntent().getParcelableArrayListExtra(ARG_ESTOQUES_FUTUROS);
        } else {
            estoqueFuturos = savedInstanceState.getParcelableArrayList(ARG_ESTOQUES_FUTUROS);
        }

        // A missing list becomes an empty one, so the loops and the sum below never see null.
        return estoqueFuturos == null ? new ArrayList<>() : estoqueFuturos;
    }

    private void initializeView() {
        produtoDescricao = findViewById(R.id.produto_descricao);
        textDispImediataMultiplo = findViewById(R.id.texto_disp_imediata_multiplo);
        textDispImediataUnidade = findViewById(R.id.texto_disp_imediata_unidade);
        textDispImediataEstoque = findViewById(R.id.texto_disp_imediata_estoque);

        inputLayoutDispImediataQtde = findViewById(R.id.input_disp_imediata_qtde);
        inputEditDispImediataQtde = findViewById(R.id.input_edit_disp_imediata_qtde);

        viewDispFuturaContainer = findViewById(R.id.view_disp_futura_container);
        flowDispFuturaContainer = findViewById(R.id.flow_disp_futura_container);
        textEstoqueTotalQtde = findViewById(R.id.texto_estoque_total_qtde);

        Button button = findViewById(R.id.button_concluir);
        Button voltar = findViewById(R.id.button_voltar);

        button.setOnClickListener(this);
        voltar.setOnClickListener(this);
    }

    private void bindProdutoDescricao() {
        Produto produto = getIntent().getParcelableExtra(ARG_PRODUTO);
        if (produto != null) {
            produtoDescricao.setText(String.format("%s - %s", produto.getCodigo(), produto.getDescricao()));
        }
    }

    /**
     * Note that estoqueImediato is set again here from ARG_ESTOQUE_IMEDIATO_UTILIZADO. The value
     * shown in the input comes from that extra.
     */
    private void bindEstoqueImediato() {
        double estoqueDisponivel = getIntent().getDoubleExtra(ARG_ESTOQUE_IMEDIATO, 0);
        estoqueImediato = getIntent().getDoubleExtra(ARG_ESTOQUE_IMEDIATO_UTILIZADO, 0);
        // Negative available stock is shown and validated as 0.
        double qtdeEstoque = estoqueDisponivel < 0 ? 0 : estoqueDisponivel;

        int bloqueiaProdutoSemEstoque = Param.getParam().getBloqueiaProdutoSemEstoque();

        double qtdMinimaEstoque = 0;

        // When the parameter is 2, the product's minimum stock is held back from what may be sold.
        // For example, 15 available with a minimum of 5 leaves 10, and 3 available with a minimum
        // of 5 leaves 0.
        if (bloqueiaProdutoSemEstoque == 2) {
            Produto parcelableExtra = getIntent().getParcelableExtra(ARG_PRODUTO);
            if (parcelableExtra != null) {
                ProdutoRep produtoRep = ProdutoRep.getInstance(GuaApp.getInstance());
                qtdMinimaEstoque = produtoRep.getEstoqueMinimo(parcelableExtra.getCodigo(), parcelableExtra.getCodigoEmpresa());
                if (estoqueDisponivel >= qtdMinimaEstoque) {
                    qtdeEstoque = estoqueDisponivel - qtdMinimaEstoque;
                } else {
                    qtdeEstoque = 0;
                }
            }
        }

        // The minimum is truncated to an int only for the error message in criarValidator. The
        // limit itself uses qtdeEstoque.
        int qtdMinimaEstoqueInteger = (int) qtdMinimaEstoque;

        TextInputEditTexts.configInputType(inputEditDispImediataQtde, embalagem);
        // Every parsed edit updates the immediate quantity, clears the field's error and refreshes
        // the total label.
        TextInputEditTexts.configTextChange(inputEditDispImediataQtde, value -> {
            this.estoqueImediato = value;
            inputLayoutDispImediataQtde.setErrorEnabled(false);
            onCalculaTotalEstoqueSelecionado();
        });

        quantidadeImediataValidator = criarValidator(
                embalagem,
                casasDecimais,
                qtdeEstoque,
                qtdMinimaEstoqueInteger,
                bloqueiaProdutoSemEstoque,
                inputLayoutDispImediataQtde
        );

        textDispImediataMultiplo.setText(format(embalagem.getQuantidadeMultiplo()));
        textDispImediataUnidade.setText(embalagem.getCodigo());
        // Available stock is shown in packaging units by dividing by the packaging quantity. For
        // example, 24 with a quantity of 12 shows 2. A zero stock is shown as 0 without dividing.
        textDispImediataEstoque.setText(format(estoqueDisponivel == 0 ? 0 : estoqueDisponivel / embalagem.getQuantidade()));
        inputEditDispImediataQtde.setText(format(estoqueImediato));
    }

    private void bindEstoquesFuturos() {
        Produto produto = getIntent().getParcelableExtra(ARG_PRODUTO);

        for (EstoqueEmpresaFuturo estoque : estoques) {
            DisponibilidadeFuturaView view = new DisponibilidadeFuturaView(this);

            // The view is added to the ConstraintLayout as a child and also registered with the
            // Flow helper, which lays out views that belong to that same layout.
            viewDispFuturaContainer.addView(view);
            flowDispFuturaContainer.addView(view);
            disponibilidadeFuturaViews.add(view);

            // Passing this as the listener lets each future view trigger
            // onCalculaTotalEstoqueSelecionado.
            view.initialize(this, embalagem, casasDecimais, produto);
            view.render(estoque);
        }
    }

    private void bindEstoqueTotal() {
        textEstoqueTotalQtde.setText(format(calculaTotalUtilizado()));
    }

    /**
     * How the validators are built depends on bloqueiaProdutoSemEstoque. With 0, only the
     * packaging-multiple rule is checked. Any other value adds a stock limit against
     * qtdeDisponivel. Each failure writes its message into the given layout.
     */
    private QuantidadeValidator criarValidator(Embalagem embalagem,
                                               int casasDecimais,
                                               double qtdeDisponivel,
                                               int qtdMinimaEstoque,
                                               int bloqueiaProdutoSemEstoque,
                                               TextInputLayout inputLayoutQuantidade) {

        QuantidadeMultiplaValidator.Error errorMultiplo = () -> {
            inputLayoutQuantidade.setError(getText(R.string.error_quantidade_multipla));
            inputLayoutQuantidade.setErrorEnabled(true);
        };

        if (bloqueiaProdutoSemEstoque == 0) {
            Validate[] validates = {
                    new QuantidadeMultiplaValidator(embalagem, casasDecimais, errorMultiplo)
            };

            return new QuantidadeValidator(validates);
        }

        QuantidadeEstoqueValidator.Error errorEstoque = () -> {
            // Mode 2 names the minimum stock in the message. Other nonzero modes use a combined
            // multiple-or-stock message.
            if (bloqueiaProdutoSemEstoque == 2) {
                inputLayoutQuantidade.setError(String.format(getString(R.string.error_quantidade_estoque), qtdMinimaEstoque));
            } else {
                inputLayoutQuantidade.setError(getText(R.string.error_quantidade_multipla_estoque));
            }
            inputLayoutQuantidade.setErrorEnabled(true);
        };

        Validate[] validates = new Validate[]{
                new QuantidadeMultiplaValidator(embalagem, casasDecimais, errorMultiplo),
                new QuantidadeEstoqueValidator(qtdeDisponivel, embalagem, errorEstoque)
        };

        return new QuantidadeValidator(validates);
    }

    @Override
    public void onCalculaTotalEstoqueSelecionado() {
        bindEstoqueTotal();
    }

    /**
     * The total used is the immediate quantity plus the sum of getEstoqueSelecionado over the
     * future entries. The label and the returned ARG_QUANTIDADE_UTILIZADA both use this total.
     */
    private double calculaTotalUtilizado() {
        return estoqueImediato + calculaTotalEstoquesFuturos();
    }

    private double calculaTotalEstoquesFuturos() {
        return ArrayUtil.sum(Collections2.transform(estoques, EstoqueEmpresaFuturo::getEstoqueSelecionado));
    }

    /**
     * Results are put on the intent that started the activity, so every original extra, including
     * ARG_POSITION, goes back along with the updated ones.
     */
    private void concluirSelecao() {
        getIntent().putExtra(ARG_ESTOQUE_IMEDIATO_UTILIZADO, estoqueImediato);
        getIntent().putParcelableArrayListExtra(ARG_ESTOQUES_FUTUROS, new ArrayList<>(estoques));
        getIntent().putExtra(ARG_QUANTIDADE_UTILIZADA, calculaTotalUtilizado());

        setResult(RESULT_OK, getIntent());
        finish();
    }

    private double getQuantidadeImediataDigitada() {
        CharSequence value = inputEditDispImediataQtde.getText();

        // Empty input counts as 0. Otherwise the text is parsed with FormatUtil.
        if (value == null) {
            return 0;
        } else {
            return FormatUtil.toDouble(value.toString());
        }
    }

    /**
     * The steps run in a fixed order: clear old errors, check the non-multiple rules, correct
     * off-multiple quantities, then check multiples and save. When any correction was made, the
     * user confirms a dialog and the whole sequence runs again on the corrected inputs before the
     * activity can finish.
     */
    private void tentarAdicionarSelecao() {
        limparErrosQuantidade();

        if (validarOutrasRegrasDigitadas()) {
            if (aplicarAjustesDeQuantidade()) {
                mostrarDialogoQuantidadeCorrigida(this::tentarAdicionarSelecao);
                return;
            }

            if (validarMultiplosDigitados()) {
                // The typed value is read again here so the returned immediate quantity matches
                // the field, corrections included.
                this.estoqueImediato = getQuantidadeImediataDigitada();

                for (DisponibilidadeFuturaView view : disponibilidadeFuturaViews) {
                    view.persistirQuantidadeDigitada();
                }

                concluirSelecao();
            }
        }
    }

    /**
     * The immediate validator's full value check runs, followed by each future view's own check.
     */
    private boolean validarQuantidadesDigitadas() {
        double quantidadeImediataDigitada = getQuantidadeImediataDigitada();

        boolean valid = true;

        // Every check runs even after a failure, so all invalid fields show their errors at once.
        if (quantidadeImediataValidator != null && !quantidadeImediataValidator.value(quantidadeImediataDigitada)) {
            valid = false;
        }

        for (DisponibilidadeFuturaView view : disponibilidadeFuturaViews) {
            if (!view.validarQuantidadeDigitada()) {
                valid = false;
            }
        }

        return valid;
    }

    /**
     * Runs each validator's non-multiple rules only. With mode 0 these are just the multiple
     * validator's other rules. Like the other validation methods, it goes on after a failure so
     * every field gets its error.
     */
    private boolean validarOutrasRegrasDigitadas() {
        double quantidadeImediataDigitada = getQuantidadeImediataDigitada();

        boolean valid = true;

        if (quantidadeImediataValidator != null && !quantidadeImediataValidator.validarOutrasRegras(quantidadeImediataDigitada)) {
            valid = false;
        }

        for (DisponibilidadeFuturaView view : disponibilidadeFuturaViews) {
            if (!view.validarOutrasRegrasDigitadas()) {
                valid = false;
            }
        }

        return valid;
    }

    /**
     * Runs only the packaging-multiple rule, for the immediate field and each future view.
     */
    private boolean validarMultiplosDigitados() {
        double quantidadeImediataDigitada = getQuantidadeImediataDigitada();

        boolean valid = true;

        if (quantidadeImediataValidator != null &&
                !quantidadeImediataValidator.validarRegraMultipla(quantidadeImediataDigitada)) {
            valid = false;
        }

        for (DisponibilidadeFuturaView view : disponibilidadeFuturaViews) {
            if (!view.validarMultiplosDigitados()) {
                valid = false;
            }
        }

        return valid;
    }

    /**
     * Every view is adjusted in a single pass, with no early exit, so one dialog covers all
     * corrections. Only whether each Pair is null matters here.
     */
    private boolean aplicarAjustesDeQuantidade() {
        Pair<String, String> ajusteImediato = ajustarQuantidadeImediataSeNecessario();
        boolean ajustou = ajusteImediato != null;

        for (DisponibilidadeFuturaView view : disponibilidadeFuturaViews) {
            Pair<String, String> ajusteFuturo = view.ajustarQuantidadeMultipla();

            if (ajusteFuturo != null) {
                ajustou = true;
            }
        }

        return ajustou;
    }

    /**
     * Zero or negative input, a missing packaging, or a multiple of 0 or less is kept as typed and
     * returns null. Otherwise retornaQtdMultipla computes the corrected value. Any difference,
     * compared exactly with Double.compare, updates both the field and estoqueImediato and returns
     * the multiple and the corrected quantity as formatted text.
     */
    private Pair<String, String> ajustarQuantidadeImediataSeNecessario() {
        double quantidadeDigitada = getQuantidadeImediataDigitada();

        if (quantidadeDigitada <= 0 || embalagem == null) {
            estoqueImediato = quantidadeDigitada;
            return null;
        }

        double multiplo = embalagem.getQuantidadeMultiplo();

        if (multiplo <= 0) {
            estoqueImediato = quantidadeDigitada;
            return null;
        }

        double quantidadeAjustada = embalagem.retornaQtdMultipla(quantidadeDigitada, casasDecimais);

        if (Double.compare(quantidadeAjustada, quantidadeDigitada) != 0) {
            estoqueImediato = quantidadeAjustada;
            atualizarInputQuantidade(inputEditDispImediataQtde, quantidadeAjustada);
            return android.util.Pair.create(formatMultiplo(multiplo), FormatUtil.toDecimal(quantidadeAjustada, casasDecimais));
        }

        estoqueImediato = quantidadeDigitada;
        return null;
    }

    private void atualizarInputQuantidade(TextInputEditText input,
                                          double quantidade) {

        String formatted = FormatUtil.toDecimal(quantidade, casasDecimais);
        // The cursor is moved to the end of the new text so further typing appends.
        input.setText(formatted);

        if (formatted != null) {
            input.setSelection(formatted.length());
        }
    }

    private void limparErrosQuantidade() {
        inputLayoutDispImediataQtde.setErrorEnabled(false);

        for (DisponibilidadeFuturaView view : disponibilidadeFuturaViews) {
            view.limparErro();
        }
    }

    /**
     * The callback runs only when the user presses OK in the alert.
     */
    private void mostrarDialogoQuantidadeCorrigida(Runnable onOk) {
        GuaDialog.showAlertaOk(
                this,
                getString(R.string.existe_qtde_nao_multiplo),
                getString(R.string.considerar_qtde_corrigida),
                (dialog, which) -> onOk.run()
        );
    }

    private String format(double value) {
        return FormatUtil.toDecimal(value, casasDecimais);
    }

    private String formatMultiplo(double value) {
        // Decimal places are used only for decimal packaging, so a whole-unit multiple never shows
        // a fraction.
        int decimais = (embalagem != null && embalagem.isDecimal()) ? casasDecimais : 0;
        return FormatUtil.toDecimal(value, decimais);
    }

    @Override
    protected void onDestroy() {
        // Releases the TextInputEditTexts helper that was set up in bindEstoqueImediato.
        TextInputEditTexts.dispose();
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        // The keys reuse the intent key names. getEstoquesFuturos and getEstoqueImediato read them
        // back when a saved Bundle is present.
        outState.putParcelableArrayList(ARG_ESTOQUES_FUTUROS, new ArrayList<>(estoques));
        outState.putDouble(ARG_ESTOQUE_IMEDIATO, estoqueImediato);
        super.onSaveInstanceState(outState);
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_concluir:
                tentarAdicionarSelecao();
                break;
            case R.id.button_voltar:
                // Cancelling returns no data and leaves the intent extras untouched.
                setResult(RESULT_CANCELED);
                finish();
                break;
        }
    }
}
