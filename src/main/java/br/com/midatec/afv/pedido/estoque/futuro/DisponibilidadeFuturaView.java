/*
 * A single row for one future-stock location showing its code, description, reference, delivery
 * date, available stock in packaging units and unit, plus a field for the quantity to take from
 * it. initialize must be called before render, because render reads the packaging and product it
 * stores. Each edit writes the typed quantity into the shared EstoqueEmpresaFuturo, clears the
 * field's error and notifies the listener. render builds a QuantidadeValidator from the
 * stock-blocking parameter, and the owner then calls the validar and ajustar methods, which show
 * their errors on inputLayoutQuantidade.
 */
package br.com.midatec.afv.pedido.estoque.futuro;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.view.ViewCompat;

import br.com.midatec.afv.R;
import br.com.midatec.afv.app.GuaApp;
import br.com.midatec.afv.dados.Embalagem;
import br.com.midatec.afv.dados.EstoqueEmpresaFuturo;
import br.com.midatec.afv.dados.LocaisEstoque;
import br.com.midatec.afv.dados.Produto;
import br.com.midatec.afv.parametro.Param;
import br.com.midatec.afv.pedido.estoque.futuro.common.TextInputEditTexts;
import br.com.midatec.afv.pedido.estoque.futuro.validator.QuantidadeEstoqueValidator;
import br.com.midatec.afv.pedido.estoque.futuro.validator.QuantidadeMultiplaValidator;
import br.com.midatec.afv.pedido.estoque.futuro.validator.QuantidadeValidator;
import br.com.midatec.afv.persistence.ProdutoRep;
import br.com.midatec.util.DataUtil;
import br.com.midatec.util.FormatUtil;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

/**
 * Validation errors from the multiple and stock rules are all shown as the error text of the
 * quantity input layout.
 */
@SuppressLint("ViewConstructor")
class DisponibilidadeFuturaView extends FrameLayout
    implements QuantidadeMultiplaValidator.Error, QuantidadeEstoqueValidator.Error {

    private final TextView textViewId;
    private final TextView textViewDescricao;
    private final TextView textViewReferencia;
    private final TextView textViewEntrega;
    private final TextView textViewEstoque;
    private final TextView textViewUnidade;
    private final TextInputEditText inputEditQuantidade;
    /**
     * Package-visible so the owning screen can reach the quantity layout directly.
     */
    final TextInputLayout inputLayoutQuantidade;

    /**
     * Null until render runs; while it is null, every validar method accepts any quantity.
     */
    private QuantidadeValidator quantidadeValidator;

    /**
     * Shared object that this row writes the chosen quantity into; set by render.
     */
    private EstoqueEmpresaFuturo estoque;

    private Embalagem embalagem;
    private Produto produto;
    /**
     * Decimal places used both to format quantities and to round to a multiple.
     */
    private int casasDecimais;

    DisponibilidadeFuturaView(@NonNull Context context) {
        this(context, null);
    }

    /**
     * Moves the cursor to the end of the rewritten text so the user keeps typing after the
     * adjusted value.
     */
    private void atualizarInputQuantidade(double quantidadeValida) {
        final String text = FormatUtil.toDecimal(quantidadeValida, casasDecimais);
        inputEditQuantidade.setText(text);
        if (text != null)
            inputEditQuantidade.setSelection(text.length());
    }

    /**
     * The stock amount passed in has already been clamped by render; estoqueMinimo is used only in
     * the error message. Parameter 0 checks only the multiple rule, and any other value also
     * checks stock against estoque.
     */
    private void criarValidator(double estoque, int estoqueMinimo, int parametroBloqueiaProduto) {

        // --------------------------------------------------------------------------------
        // * testar validator de multiplo se retornar erro no callback, mostra mensagem 394
        // * testar validator de estoque se retornar erro no callback, mostra mensagem 392

        final QuantidadeMultiplaValidator.Error errorMultipla = this::quantidadeMultiplaInvalida;
        // 0: nao bloqueia produto sem estoque
        if (parametroBloqueiaProduto == 0)
            quantidadeValidator = new QuantidadeValidator(
                new QuantidadeMultiplaValidator(embalagem, casasDecimais, errorMultipla)
            );
        else
            quantidadeValidator = new QuantidadeValidator(
                new QuantidadeMultiplaValidator(embalagem, casasDecimais, errorMultipla),
                new QuantidadeEstoqueValidator(estoque, embalagem, () -> {

                    // 2: bloqueia abaixo do estoque minimo
                    if (parametroBloqueiaProduto == 2) {
                        // The minimum is shown as an integer because render truncates it with an
                        // int cast before passing it here.
                        final String msg = String.format(getContext().getString(R.string.msg_estoque_minimo), estoqueMinimo);
                        inputLayoutQuantidade.setError(msg);
                    }
                    else {
                        inputLayoutQuantidade.setError(getContext().getText(R.string.estoque_insuficiente));
                    }

                    inputLayoutQuantidade.setErrorEnabled(true);
                })
            );
    }

    private String format(double valor) {
        return FormatUtil.toDecimal(valor, casasDecimais);
    }

    private String formatMultiplo(double qtd) {
        // Quantities are shown with decimals only when the packaging allows fractions; otherwise 0
        // places are used.
        final int decimais = embalagem != null && embalagem.isDecimal() ? casasDecimais : 0;
        return FormatUtil.toDecimal(qtd, decimais);
    }

    private double getQuantidadeDigitada() {
        final CharSequence ceSeq = inputEditQuantidade.getText();
        // A null field text counts as a quantity of 0.
        if (ceSeq == null)
            return 0;

        return FormatUtil.toDouble(ceSeq.toString());
    }

    /**
     * Rounds the typed quantity to the packaging multiple. When the value changes, it returns the
     * formatted multiple and adjusted quantity for a message; it returns null for a non-positive
     * entry, missing packaging, a multiple of 0 or less, or a value that is already valid.
     */
    Pair<String, String> ajustarQuantidadeMultipla() {
        final double digitada = getQuantidadeDigitada();

        if (digitada <= 0 || embalagem == null)
            return null;

        final double multiplo = embalagem.getQuantidadeMultiplo();
        if (multiplo <= 0)
            return null;

        final double ajustada = embalagem.retornaQtdMultipla(digitada, casasDecimais);
        // Exact comparison: any difference, however small, rewrites the field.
        if (Double.compare(ajustada, digitada) != 0) {
            atualizarInputQuantidade(ajustada);
            // Keeps the shared stock entry in step with the rewritten field.
            if (estoque != null)
                estoque.setEstoqueSelecionado(ajustada);

            return Pair.create(formatMultiplo(multiplo), format(ajustada));
        }

        return null;
    }

    /**
     * Must run before render, which dereferences embalagem; a null embalagem makes render fail.
     */
    void initialize(CalculaEstoqueFuturoSelecionadoListener listener, Embalagem embalagem, int casasDecimais, Produto produto) {
        this.casasDecimais = casasDecimais;
        this.embalagem = embalagem;
        this.produto = produto;

        TextInputEditTexts.configInputType(inputEditQuantidade, embalagem);
        TextInputEditTexts.configTextChange(inputEditQuantidade, quantidade -> {
            if (this.estoque != null)
                this.estoque.setEstoqueSelecionado(quantidade);
            this.inputLayoutQuantidade.setErrorEnabled(false);
            listener.onCalculaTotalEstoqueSelecionado();
        });
    }

    /**
     * Hides the current error without changing the typed value.
     */
    void limparErro() {
        inputLayoutQuantidade.setErrorEnabled(false);
    }

    /**
     * Copies the current field value into the shared stock entry; does nothing before render has
     * set it.
     */
    void persistirQuantidadeDigitada() {
        if (estoque != null)
            estoque.setEstoqueSelecionado(getQuantidadeDigitada());
    }

    @Override
    public void quantidadeEstoqueInsuficiente() {
        inputLayoutQuantidade.setError(getContext().getText(R.string.estoque_insuficiente));
        inputLayoutQuantidade.setErrorEnabled(true);
    }

    @Override
    public void quantidadeMultiplaInvalida() {
        inputLayoutQuantidade.setError(getContext().getText(R.string.estoque_multiplo));
        inputLayoutQuantidade.setErrorEnabled(true);
    }

    /**
     * Binds one stock location and rebuilds the validator. Negative stock is treated as 0. With
     * parameter 2 and a product, the minimum is held back: stock 50 with minimum 10 leaves 40 to
     * validate against, while stock 5 with minimum 10 leaves 0.
     */
    void render(EstoqueEmpresaFuturo estoque) {
        this.estoque = estoque;

        double estoqueAtual = estoque.getEstoque();
        if (estoqueAtual < 0)
            estoqueAtual = 0;

        // Read on each render, so a changed parameter takes effect the next time the row is bound.
        int parametroBloqueiaProduto = Param.getParam().getBloqueiaProdutoSemEstoque();
        double estoqueMinimo = 0;

        // 2: bloqueia abaixo do estoque minimo
        if (parametroBloqueiaProduto == 2 && produto != null) {
            final ProdutoRep repository = ProdutoRep.getInstance(GuaApp.getInstance());
            estoqueMinimo = repository.getEstoqueMinimo(produto.getCodigo(), produto.getCodigoEmpresa());
            // Compared against the raw stock, not the clamped value, so stock below the minimum,
            // including negative stock, gives 0.
            if (estoque.getEstoque() >= estoqueMinimo)
                estoqueAtual = estoque.getEstoque() - estoqueMinimo;
            else
                estoqueAtual = 0;
        }

        // The cast truncates the minimum, for example 10.7 becomes 10 in the error message.
        criarValidator(estoqueAtual, (int) estoqueMinimo, parametroBloqueiaProduto);

        final LocaisEstoque locaisEstoque = estoque.getLocaisEstoque();

        textViewId.setText(locaisEstoque.getCodigo());
        textViewDescricao.setText(locaisEstoque.getDescricao());
        textViewReferencia.setText(locaisEstoque.getReferencia());
        textViewEntrega.setText(DataUtil.getDate(locaisEstoque.getDataEntrega()));

        // Shows stock in whole packages: 25 units with a packaging quantity of 6 gives 4.17, which
        // floors to 4. Zero stock skips the division.
        double temp = 0;
        if (estoque.getEstoque() != 0)
            temp = estoque.getEstoque() / embalagem.getQuantidade();

        textViewEstoque.setText(format(Math.floor(temp)));
        textViewUnidade.setText(embalagem.getCodigo());
        inputEditQuantidade.setText(format(estoque.getEstoqueSelecionado()));
    }

    /**
     * Checks only the multiple rule; returns true when no validator has been built yet.
     */
    boolean validarMultiplosDigitados() {
        final double digitada = getQuantidadeDigitada();

        return this.quantidadeValidator == null
            || this.quantidadeValidator.validarRegraMultipla(digitada);
    }

    /**
     * Checks the rules other than the multiple one; returns true when no validator exists.
     */
    boolean validarOutrasRegrasDigitadas() {
        final double digitada = getQuantidadeDigitada();

        return this.quantidadeValidator == null
            || this.quantidadeValidator.validarOutrasRegras(digitada);
    }

    /**
     * Runs the validator's full check on the typed quantity; returns true when no validator
     * exists.
     */
    boolean validarQuantidadeDigitada() {
        final double digitada = getQuantidadeDigitada();

        return this.quantidadeValidator == null
            || this.quantidadeValidator.value(digitada);
    }

    //region init
    DisponibilidadeFuturaView(@NonNull Context context, AttributeSet attrs) {
        // Wraps the context in the input-layout theme so the inflated children pick up that style.
        super(new ContextThemeWrapper(context, R.style.Widget_App_InputLayout), attrs);

        setLayoutParams(new FrameLayout.LayoutParams(0, FrameLayout.LayoutParams.WRAP_CONTENT));

        final View view = inflate(getContext(), R.layout.pedido_estoque_futuro_row_disponibilidade, this);
        // Gives each row its own id so that several rows under the same parent do not share one.
        setId(ViewCompat.generateViewId());

        textViewId = view.findViewById(R.id.textViewId);
        textViewDescricao = view.findViewById(R.id.textViewDescricao);
        textViewReferencia = view.findViewById(R.id.textViewReferencia);
        textViewEntrega = view.findViewById(R.id.textViewEntrega);
        textViewEstoque = view.findViewById(R.id.textViewEstoque);
        textViewUnidade = view.findViewById(R.id.textViewUnidade);
        inputLayoutQuantidade = view.findViewById(R.id.textInputLayoutQuantidade);
        inputEditQuantidade = view.findViewById(R.id.textInputEditTextQuantidade);
    }
    //endregion
}
