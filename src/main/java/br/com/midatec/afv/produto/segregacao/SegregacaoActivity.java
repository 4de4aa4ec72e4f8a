/*
 * Lets the user split an order item's quantity among a product's segregations. When segregation is
 * not mandatory, it instead collects either a free observation or a message with a from/to number
 * range. onCreate reads the product, packaging, order type and any earlier split from the intent
 * extras. initializeView then binds the header, the total-quantity field, the from/to fields and
 * one inflated row per segregation. Typing a total runs afterTextChanged, which deals it over the
 * enabled rows in packaging multiples, and each row's switch re-triggers that spread; saving
 * validates and writes the outcome as extras on the launching intent. The binding and saving steps
 * each branch on Param's isUtilizaSegTabPreco, reading segregation settings from the PrecoProduto
 * extra when it is on and from the Produto otherwise.
 */
package br.com.midatec.afv.produto.segregacao;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import br.com.midatec.afv.R;
import br.com.midatec.afv.dados.Embalagem;
import br.com.midatec.afv.dados.ItemPedidoSegregacao;
import br.com.midatec.afv.dados.PrecoProduto;
import br.com.midatec.afv.dados.Produto;
import br.com.midatec.afv.dados.Segregacao;
import br.com.midatec.afv.dados.TipoPedido;
import br.com.midatec.afv.parametro.Param;
import br.com.midatec.afv.persistence.EstoqueSegregacaoRep;
import br.com.midatec.afv.produto.ImagensProdutoViewerActivity;
import br.com.midatec.util.BaseAppCompactActivity;
import br.com.midatec.util.FormatUtil;
import br.com.midatec.util.MathUtil;
import br.com.midatec.util.Optional;
import br.com.midatec.util.StringUtils;
import br.com.midatec.util.Utils;
import br.com.midatec.util.ViewUtil;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.common.collect.Iterables;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedDeque;

/**
 * Registers itself as the TextWatcher of the total-quantity field and as the click listener of
 * save, cancel and every segregation field, so beforeTextChanged, afterTextChanged and onClick
 * below serve all of those views.
 */
public class SegregacaoActivity extends BaseAppCompactActivity implements TextWatcher, View.OnClickListener {

    /**
     * Extra keys read in onCreate and the bind methods. ARG_DE, ARG_ATE and ARG_MENSAGEM are also
     * the keys used in the saved instance state Bundle.
     */
    public static final String ARG_PRODUTO = "arg_produto";
    public static final String ARG_PRECOPRODUTO = "arg_preco_produto";
    public static final String ARG_EMBALAGEM = "arg_embalagem";
    public static final String ARG_TIPOPEDIDO = "arg_tipoPedido";
    public static final String ARG_PRACA = "arg_praca";
    public static final String ARG_OBSERVACAO = "arg_observacao";
    public static final String ARG_QUANTIDADE = "arg_quantidade";
    public static final String ARG_SEGREGACAO = "args_segregacao_item";
    public static final String ARG_DECIMAIS = "args_decimais";
    public static final String ARG_NUM_PEDIDO = "arg_num_pedido";
    public static final String ARG_CODIGO_EMPRESA = "arg_cod_empresa";
    public static final String ARG_VALIDA_ESTOQUE = "arg_valida_estoque";
    public static final String ARG_MENSAGEM = "arg_mensagem";
    public static final String ARG_DE = "arg_de";
    public static final String ARG_ATE = "arg_ate";

    /**
     * Extra keys written onto the launching intent before it is handed back through setResult.
     * RESULT_SALVAR is set to false on every successful path in onClickSalvar.
     */
    public static final String RESULT_OBS = "result_obs";
    public static final String RESULT_ITENS = "result_itens";
    public static final String RESULT_QUANTIDADE = "result_quantidade";
    public static final String RESULT_MENSAGEM = "result_mensagem";
    public static final String RESULT_DE = "result_de";
    public static final String RESULT_ATE = "result_ate";
    public static final String RESULT_SALVAR = "result_salvar";

    private LinearLayout contentViewSegregacoes;
    private TextInputLayout inputObservacao;
    private TextInputLayout inputQuantidade;
    private EditText editObservacao;
    private EditText editQuantidade;
    private TextInputLayout inputMensagem;
    private TextInputLayout inputDe;
    private TextInputLayout inputAte;
    private TextView textViewTitle;
    /**
     * One layout per segregation row, added in the same order as segregacoes, so index i here and
     * index i in segregacoes name the same segregation. A disabled layout marks a row that has
     * been switched off.
     */
    private List<TextInputLayout> mLayoutsSegregacoes = new ArrayList<>();

    private Produto produto;
    private Embalagem embalagem;
    private List<Segregacao> segregacoes;
    private TipoPedido tipoPedido;
    /**
     * Earlier split passed by the caller under ARG_SEGREGACAO. It is used to refill the rows and
     * to decide which switches start off.
     */
    private ArrayList<ItemPedidoSegregacao> itemsSegregacoes = new ArrayList<>();
    private int praca;
    /**
     * Decimal places used whenever a quantity is formatted. onCreate forces it to 0 when the
     * packaging is not decimal.
     */
    private int casasDecimais;
    private boolean validaEstoque;
    /**
     * From/to numbers for the range form. -1 means no value, and the field then starts empty.
     */
    private int mDe;
    private int mAte;
    private String mMensagem;

    /**
     * True only between onStart and onStop. Being static, it is shared by all instances and can be
     * read from other classes.
     */
    public static boolean active;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_segregacao);

        // Locks the screen to the sensor variant of whatever orientation is current when it opens.
        lockDeviceRotation(true);
        // On phones the window is stretched to 98% of the display width with wrapped height, while
        // tablets keep the layout's size. For a display 1080 px wide this gives (int)(1080 * 0.98)
        // = 1058 px.
        if (!Utils.isTablet(this)) {
            Point size = new Point();
            getWindow().getWindowManager().getDefaultDisplay().getSize(size);
            getWindow().setLayout((int) (size.x * 0.98), ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        if (getIntent().getExtras() != null) {
            Bundle extras = getIntent().getExtras();

            produto = extras.getParcelable(ARG_PRODUTO);
            embalagem = extras.getParcelable(ARG_EMBALAGEM);
            tipoPedido = extras.getParcelable(ARG_TIPOPEDIDO);
            praca = extras.getInt(ARG_PRACA);
            casasDecimais = extras.getInt(ARG_DECIMAIS);
            // Stock checks on save default to on when the caller omits this flag.
            validaEstoque = extras.getBoolean(ARG_VALIDA_ESTOQUE, true);
            // -1 marks an absent range value; buildViewSegregacoes turns it into an empty field.
            mDe = getIntent().getIntExtra(ARG_DE, -1);
            mAte = getIntent().getIntExtra(ARG_ATE, -1);
            mMensagem = getIntent().getStringExtra(ARG_MENSAGEM);

            // Copied only when present, so for a new item the list stays empty and every switch
            // starts on.
            if (extras.containsKey(ARG_SEGREGACAO)) {
                ArrayList<ItemPedidoSegregacao> itensSegregacao = extras.getParcelableArrayList(ARG_SEGREGACAO);
                itemsSegregacoes.addAll(itensSegregacao);
            }
        }

        // On recreation, the values saved in onSaveInstanceState replace the intent's.
        // Bundle.getInt returns 0 for a key that was not saved, which is the case when the field
        // was empty at save time.
        if (savedInstanceState != null) {
            mDe = savedInstanceState.getInt(ARG_DE);
            mAte = savedInstanceState.getInt(ARG_ATE);
            mMensagem = savedInstanceState.getString(ARG_MENSAGEM);
        }

        // Must run before initializeView, which formats every quantity with this count. A
        // whole-unit packaging shows 0 decimals whatever ARG_DECIMAIS said.
        casasDecimais = embalagem.isDecimal() ? casasDecimais : 0;
        initializeView();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Reads the range fields as typed, and an empty field is left out of the Bundle.
        // Integer.parseInt reads text that the DigitsKeyListener set in bindCxSupermercado limits
        // to unsigned digits.
        String de = Optional.of(ViewUtil.getText(inputDe)).orElse("").trim();
        String ate = Optional.of(ViewUtil.getText(inputAte)).orElse("").trim();

        if (!de.isEmpty()) {
            outState.putInt(ARG_DE, Integer.parseInt(de));
        }
        if (!ate.isEmpty()) {
            outState.putInt(ARG_ATE, Integer.parseInt(ate));
        }
        // The message is stored even when empty, so onCreate restores it unchanged.
        outState.putString(ARG_MENSAGEM, ViewUtil.getText(inputMensagem));
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Published through the static flag so other code can tell this screen has been started
        // and not yet stopped.
        active = true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        active = false;
    }

    /**
     * Called only with true from onCreate. The false branch clears FLAG_NOT_TOUCHABLE on the
     * window and hands rotation back to the user setting.
     */
    public void lockDeviceRotation(boolean value) {
        if (value) {
            int currentOrientation = getResources().getConfiguration().orientation;
            if (currentOrientation == Configuration.ORIENTATION_LANDSCAPE) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
            }
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_USER);
        }
    }

    /**
     * Binding order matters. bindQuantidade attaches this activity as the total field's watcher
     * before any row exists, and buildViewSegregacoes creates the rows and fills
     * mLayoutsSegregacoes. bindSegregacoesQuantidade runs last because it writes both the total
     * and the rows.
     */
    private void initializeView() {
        contentViewSegregacoes = findViewById(R.id.content_view_segregacoes);
        inputObservacao = findViewById(R.id.text_input_observacao);
        inputQuantidade = findViewById(R.id.input_quantidade);
        editObservacao = findViewById(R.id.edit_observacao);
        editQuantidade = findViewById(R.id.edit_quantidade);
        inputMensagem = findViewById(R.id.input_mensagem);
        inputDe = findViewById(R.id.input_de);
        inputAte = findViewById(R.id.input_ate);
        textViewTitle = findViewById(R.id.text_view_title);

        bindProduto();
        bindQuantidade();
        bindCxSupermercado();
        buildViewSegregacoes();
        bindSegregacoesQuantidade();

        // Both buttons go to onClick, which tells them apart by view id.
        findViewById(R.id.image_button_save).setOnClickListener(this);
        findViewById(R.id.image_button_cancel).setOnClickListener(this);
    }

    /**
     * Shows the from/to and message fields only for supermarket-box segregation, taking the flag
     * from the PrecoProduto extra when price-table segregation is on and from the product
     * otherwise. The from/to fields take unsigned whole numbers, and Enter or Done in the "to"
     * field saves.
     */
    private void bindCxSupermercado() {
        if (Param.getParam().isUtilizaSegTabPreco()) {
            // The PrecoProduto extra is required in this mode. Each method reads it again from the
            // intent rather than keeping it in a field.
            PrecoProduto precoProduto = getIntent().getParcelableExtra(ARG_PRECOPRODUTO);
            if (precoProduto.isSegregacaoCaixaSupermercado()) {
                setKeyListenerNumeric(inputDe, false, false);
                setKeyListenerNumeric(inputAte, false, false);
                inputDe.setVisibility(View.VISIBLE);
                inputAte.setVisibility(View.VISIBLE);
                inputMensagem.setVisibility(View.VISIBLE);
                if (inputAte.getEditText() != null) {
                    inputAte.getEditText().setOnEditorActionListener(getOnEditorActionListenerSave());
                }
            }
        } else {
            if (produto.isSegregacaoCaixaSupermercado()) {
                setKeyListenerNumeric(inputDe, false, false);
                setKeyListenerNumeric(inputAte, false, false);
                inputDe.setVisibility(View.VISIBLE);
                inputAte.setVisibility(View.VISIBLE);
                inputMensagem.setVisibility(View.VISIBLE);
                if (inputAte.getEditText() != null) {
                    inputAte.getEditText().setOnEditorActionListener(getOnEditorActionListenerSave());
                }
            }
        }
    }

    /**
     * Accepts either the edit itself or its TextInputLayout, recursing once into the layout's
     * EditText, provided that EditText is a TextInputEditText. Any other view, including a null
     * EditText, is left unchanged. Example: setKeyListenerNumeric(inputDe, false, false) reaches
     * the inner edit and limits it to digits, with no sign and no decimal point.
     */
    private void setKeyListenerNumeric(View v, boolean isSigned, boolean isDecimal) {
        if ( v instanceof TextInputEditText) {
            TextInputEditText edit = (TextInputEditText) v;
            edit.setInputType(
                    isDecimal ? InputType.TYPE_NUMBER_FLAG_DECIMAL
                            : InputType.TYPE_CLASS_NUMBER);
            edit.setKeyListener(DigitsKeyListener.getInstance(isSigned, isDecimal));
        } else if (v instanceof TextInputLayout) {
            setKeyListenerNumeric( ((TextInputLayout) v).getEditText(), isSigned, isDecimal);
        }
    }

    /**
     * Shows the product description. For supermarket-box segregation it also replaces the title
     * with R.string.dialog_title_observacoes_pedido.
     */
    private void bindProduto() {
        ((TextView) findViewById(R.id.text_produto)).setText(produto.getDescricao());

        if (Param.getParam().isUtilizaSegTabPreco()) {
            PrecoProduto precoProduto = getIntent().getParcelableExtra(ARG_PRECOPRODUTO);
            if (precoProduto.getTipoSegregacao() == PrecoProduto.SEGREGACAO_CAIXA_SUPERMERCADO) {
                textViewTitle.setText(R.string.dialog_title_observacoes_pedido);
            }
        } else {
            if (produto.getTipoSegregacao() == Produto.SEGREGACAO_CAIXA_SUPERMERCADO) {
                textViewTitle.setText(R.string.dialog_title_observacoes_pedido);
            }
        }
    }

    /**
     * The total field takes input only when segregation is mandatory. It then accepts decimals or
     * whole digits according to the packaging and drives afterTextChanged; otherwise the field and
     * its border are hidden.
     */
    private void bindQuantidade() {
        if (Param.getParam().isUtilizaSegTabPreco()) {
            PrecoProduto precoProduto = getIntent().getParcelableExtra(ARG_PRECOPRODUTO);
            if (precoProduto.isObrigaSegregacao()) {
                if (embalagem.isDecimal())
                {
                    editQuantidade.setInputType(InputType.TYPE_NUMBER_FLAG_DECIMAL);
                    editQuantidade.setKeyListener(DigitsKeyListener.getInstance(false, true));
                }
                else
                {
                    editQuantidade.setInputType(InputType.TYPE_CLASS_NUMBER);
                    editQuantidade.setKeyListener(DigitsKeyListener.getInstance(false, false));
                }
                // Registers this activity, so each edit of the total runs beforeTextChanged and
                // then afterTextChanged.
                editQuantidade.addTextChangedListener(this);
            } else {
                inputQuantidade.setVisibility(View.GONE);
                findViewById(R.id.view_border_quantidade).setVisibility(View.GONE);
            }
        } else {
            // Same setup as above, with the mandatory flag read from the product.
            if (produto.isObrigaSegregacao()) {
                if (embalagem.isDecimal())
                {
                    editQuantidade.setInputType(InputType.TYPE_NUMBER_FLAG_DECIMAL);
                    editQuantidade.setKeyListener(DigitsKeyListener.getInstance(false, true));
                }
                else
                {
                    editQuantidade.setInputType(InputType.TYPE_CLASS_NUMBER);
                    editQuantidade.setKeyListener(DigitsKeyListener.getInstance(false, false));
                }
                editQuantidade.addTextChangedListener(this);
            } else {
                inputQuantidade.setVisibility(View.GONE);
                findViewById(R.id.view_border_quantidade).setVisibility(View.GONE);
            }
        }

        // Set in every mode, so Enter or Done in the total field saves straight away.
        editQuantidade.setOnEditorActionListener(getOnEditorActionListenerSave());

        TextView textViewMultiplo = findViewById(R.id.text_multiplo);
        TextView textViewCodigo = findViewById(R.id.text_codigo);

        // Packaging multiple and code shown in the header, formatted with the decimal count fixed
        // in onCreate.
        textViewMultiplo.setText(FormatUtil.toDecimal(embalagem.getQuantidadeMultiplo(), casasDecimais));
        textViewCodigo.setText(embalagem.getCodigo());
    }

    /**
     * Restores an earlier split when the caller passes a positive ARG_QUANTIDADE. Setting the
     * total text first fires afterTextChanged, when the watcher is attached, which overwrites the
     * rows with a fresh spread. The saved values are then written back only when the total equals
     * their sum: total 10 with saved items 4 and 6 sums to 10, so the first enabled row gets 4 and
     * the second gets 6.
     */
    private void bindSegregacoesQuantidade() {
        double qtdSegregacoes = getIntent().getDoubleExtra(ARG_QUANTIDADE, 0.0);
        if (qtdSegregacoes > 0) {
            if (itemsSegregacoes.size() > 0) {
                editQuantidade.setText(FormatUtil.toDecimal(qtdSegregacoes, casasDecimais));
            }
            // The comparison is an exact double comparison. Saved items are taken in list order
            // and paired with enabled rows in row order, and buildViewSegregacoes leaves a row
            // enabled only if its segregation has a saved item.
            if (qtdSegregacoes == getSomaSegregacoes()) {
                int posicao = 0;
                for (int i = 0; i < mLayoutsSegregacoes.size(); i++) {
                    if (mLayoutsSegregacoes.get(i).isEnabled()) {
                        setText(mLayoutsSegregacoes.get(i), FormatUtil.toDecimal(itemsSegregacoes.get(posicao).getQuantidade(), casasDecimais));
                        posicao = posicao + 1;
                    }
                }
            }
        }
    }

    /**
     * When segregation is mandatory, inflates one row per segregation; otherwise it fills either
     * the range form or the observation field. The PrecoProduto and Produto branches build
     * identical rows, and only the source of the flags differs.
     */
    private void buildViewSegregacoes() {
        segregacoes = produto.getSegregacoes();
        final LayoutInflater layoutInflater = getLayoutInflater();


        if (Param.getParam().isUtilizaSegTabPreco()) {
            PrecoProduto precoProduto = getIntent().getParcelableExtra(ARG_PRECOPRODUTO);
            if (precoProduto.isObrigaSegregacao()) {
                for (int i = 0; i < segregacoes.size(); i++) {
                    // With stock per segregation enabled, each segregation's stock is loaded from
                    // EstoqueSegregacaoRep before its row shows it. The lookup uses the company,
                    // product, order type, praca, order number and segregation code.
                    if (Param.getParam().hasEstoquePorSegregacao()) {
                        String numPedido = getIntent().getStringExtra(ARG_NUM_PEDIDO);
                        String codigoEmpresa = getIntent().getStringExtra(ARG_CODIGO_EMPRESA);
                        segregacoes.get(i).setEstoque(
                                EstoqueSegregacaoRep.getInstance().getEstoque(
                                        codigoEmpresa,
                                        produto.getCodigo(),
                                        tipoPedido.getCodigo(),
                                        praca,
                                        numPedido,
                                        segregacoes.get(i).getCodigo())
                        );
                    }

                    // Inflated without attaching and then added explicitly, so the row still gets
                    // layout params from the container.
                    View viewSegregacao = layoutInflater.inflate(R.layout.item_layout_segregacao, contentViewSegregacoes, false);
                    contentViewSegregacoes.addView(viewSegregacao);
                    // Local image file for this product and segregation, loaded into the row
                    // further down.
                    String path = Utils.retornaNomeImagem(produto.getCodigo(), segregacoes.get(i).getCodigo(), 1, true);
                    final Segregacao segregacao = segregacoes.get(i);

                    EditText editViewSegregacao = viewSegregacao.findViewById(R.id.editTextSegregacao);

                    // Every row comes from the same layout and so carries the same ids. Adding
                    // i*100 gives row i's edit and switch their own ids; for example, row 2 gets
                    // the base id plus 200.
                    editViewSegregacao.setId(editViewSegregacao.getId() + (i*100));
                    final TextInputLayout layout = viewSegregacao.findViewById(R.id.text_input_segregacao);

                    SwitchCompat switchCompat = viewSegregacao.findViewById(R.id.switchCompat);
                    switchCompat.setId(switchCompat.getId() + (i*100));

                    final ImageView imageView = viewSegregacao.findViewById(R.id.image_segregacao);
                    final TextView textViewEstoque = viewSegregacao.findViewById(R.id.text_estoque);
                    final TextView textViewEstoqueTitle = viewSegregacao.findViewById(R.id.textView_estoque_title);
                    final TextView textViewMultiplo = viewSegregacao.findViewById(R.id.text_multiplo);
                    final TextView textViewMultiploTitle = viewSegregacao.findViewById(R.id.textView_multiplo_title);

                    // The per-segregation multiple is shown only when positive. onClickSalvar then
                    // checks that row against it instead of the packaging multiple.
                    textViewMultiplo.setVisibility(segregacao.getQtdMultiplo() > 0 ? View.VISIBLE : View.GONE);
                    textViewMultiploTitle.setVisibility(segregacao.getQtdMultiplo() > 0 ? View.VISIBLE : View.GONE);

                    textViewMultiplo.setText(FormatUtil.toDecimal(segregacao.getQtdMultiplo(), casasDecimais));
                    // The stock label and value are shown only when isExibeEstoque holds.
                    textViewEstoque.setVisibility(isExibeEstoque()? View.VISIBLE : View.GONE);
                    textViewEstoqueTitle.setVisibility(isExibeEstoque()? View.VISIBLE : View.GONE);
                    layout.setHint(segregacoes.get(i).getDescricao());
                    textViewEstoque.setText(segregacoes.get(i).getEstoqueFormatado(produto));
                    // Tapping the picture opens the image viewer for this product and segregation.
                    // Picasso loads the local file with a placeholder, fitted and center-cropped.
                    imageView.setOnClickListener(v -> ImagensProdutoViewerActivity.start(this, produto.getCodigo(), segregacao.getCodigo()));
                    Picasso.get().load(new File(path)).placeholder(R.drawable.product_placeholder).fit().centerCrop().into(imageView);

                    // Clicking a row's field lands in onClick's default case, which empties it for
                    // fresh typing.
                    editViewSegregacao.setOnClickListener(this);
                    editViewSegregacao.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);

                    // Only the last row's keyboard offers Done; earlier rows keep the default
                    // action.
                    if((i+1) == segregacoes.size()) {
                        editViewSegregacao.setImeOptions(EditorInfo.IME_ACTION_DONE);
                    }
                    // Clears this row's error as soon as its text starts to change, including when
                    // afterTextChanged rewrites it.
                    editViewSegregacao.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                            if (layout.getError() != null) {
                                layout.setError(null);
                            }
                        }

                        @Override
                        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                        }

                        @Override
                        public void afterTextChanged(Editable editable) {

                        }
                    });

                    // The Segregacao tag is read back in onClickSalvar for the stock check and for
                    // the item's segregation code.
                    editViewSegregacao.setTag(segregacoes.get(i));

                    // Added before the switch listener can fire, so the listener's lookup by
                    // position is always in range.
                    mLayoutsSegregacoes.add(layout);

                    // The switch carries its row index. It is checked before the listener is
                    // attached, so this starting state triggers nothing.
                    switchCompat.setTag(i);
                    switchCompat.setChecked(true);
                    switchCompat.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton compoundButton, boolean b) {

                            // Turning a row off disables its layout and sets it to 0. Rewriting
                            // the total with its own text then fires afterTextChanged, which
                            // spreads the total again over the rows still on. Example: total 12,
                            // multiple 6 and rows A, B, C all on gives 6, 6, 0; switching A off
                            // gives B 6 and C 6.
                            Integer pos = (Integer) compoundButton.getTag();
                            mLayoutsSegregacoes.get(pos).setEnabled(b);
                            textViewEstoque.setEnabled(b);
                            textViewMultiplo.setEnabled(b);
                            if (!b) {
                                setText(mLayoutsSegregacoes.get(pos), "0");
                            }

                            if(FormatUtil.toDouble(editQuantidade.getText().toString()) != 0) {
                                editQuantidade.setText(editQuantidade.getText().toString());
                                editQuantidade.setSelection(editQuantidade.getText().length());
                            }
                        }
                    });
                    // When editing an earlier split, rows with a saved item get its quantity and
                    // all other rows are switched off. Switching them off fires the listener
                    // above.
                    if (!itemsSegregacoes.isEmpty()) {
                        ItemPedidoSegregacao itemPedidoSegregacao = containsSegregacao(segregacoes.get(i).getCodigo());
                        if (itemPedidoSegregacao != null) {
                            editViewSegregacao.setText(FormatUtil.toDecimal(itemPedidoSegregacao.getQuantidade(), casasDecimais));
                        } else {
                            switchCompat.setChecked(false);
                        }
                    }
                }
            } else {
                // Without mandatory segregation, supermarket-box segregation shows the range form
                // prefilled from mDe, mAte and mMensagem, with focus and the cursor at the end of
                // the message. Any other product gets the observation field prefilled from
                // ARG_OBSERVACAO.
                if (precoProduto.isSegregacaoCaixaSupermercado()) {
                    String de = mDe != -1 ? String.valueOf(mDe) : "";
                    String ate = mAte != -1 ? String.valueOf(mAte) : "";
                    ViewUtil.setValue(mMensagem, inputMensagem);
                    ViewUtil.setValue(de, inputDe);
                    ViewUtil.setValue(ate, inputAte);
                    inputMensagem.requestFocus();
                    if (inputMensagem.getEditText() != null) {
                        inputMensagem.getEditText().setSelection(inputMensagem.getEditText().length());
                    }
                } else {
                    editObservacao.setText(getIntent().getStringExtra(ARG_OBSERVACAO));
                    editObservacao.setSelection(editObservacao.length());
                    inputObservacao.setVisibility(View.VISIBLE);
                    inputObservacao.requestFocus();
                }
            }
        } else {
            // Same row building as the price-table branch, driven by the product's own flags.
            if (produto.isObrigaSegregacao()) {
                for (int i = 0; i < segregacoes.size(); i++) {
                    // Stock per segregation is loaded with the same keys as in the price-table
                    // branch.
                    if (Param.getParam().hasEstoquePorSegregacao()) {
                        String numPedido = getIntent().getStringExtra(ARG_NUM_PEDIDO);
                        String codigoEmpresa = getIntent().getStringExtra(ARG_CODIGO_EMPRESA);
                        segregacoes.get(i).setEstoque(
                                EstoqueSegregacaoRep.getInstance().getEstoque(
                                        codigoEmpresa,
                                        produto.getCodigo(),
                                        tipoPedido.getCodigo(),
                                        praca,
                                        numPedido,
                                        segregacoes.get(i).getCodigo())
                        );
                    }


                    View viewSegregacao = layoutInflater.inflate(R.layout.item_layout_segregacao, contentViewSegregacoes, false);
                    contentViewSegregacoes.addView(viewSegregacao);
                    String path = Utils.retornaNomeImagem(produto.getCodigo(), segregacoes.get(i).getCodigo(), 1, true);
                    final Segregacao segregacao = segregacoes.get(i);

                    EditText editViewSegregacao = viewSegregacao.findViewById(R.id.editTextSegregacao);
                    // Distinct ids per row, base id plus i*100, as in the branch above.
                    editViewSegregacao.setId(editViewSegregacao.getId() + (i*100));

                    final TextInputLayout layout = viewSegregacao.findViewById(R.id.text_input_segregacao);

                    SwitchCompat switchCompat = viewSegregacao.findViewById(R.id.switchCompat);
                    switchCompat.setId(switchCompat.getId() + (i*100));

                    final ImageView imageView = viewSegregacao.findViewById(R.id.image_segregacao);
                    final TextView textViewEstoque = viewSegregacao.findViewById(R.id.text_estoque);
                    final TextView textViewEstoqueTitle = viewSegregacao.findViewById(R.id.textView_estoque_title);
                    final TextView textViewMultiplo = viewSegregacao.findViewById(R.id.text_multiplo);
                    final TextView textViewMultiploTitle = viewSegregacao.findViewById(R.id.textView_multiplo_title);

                    textViewMultiplo.setVisibility(segregacao.getQtdMultiplo() > 0 ? View.VISIBLE : View.GONE);
                    textViewMultiploTitle.setVisibility(segregacao.getQtdMultiplo() > 0 ? View.VISIBLE : View.GONE);

                    textViewMultiplo.setText(FormatUtil.toDecimal(segregacao.getQtdMultiplo(), casasDecimais));
                    textViewEstoque.setVisibility(isExibeEstoque()? View.VISIBLE : View.GONE);
                    textViewEstoqueTitle.setVisibility(isExibeEstoque()? View.VISIBLE : View.GONE);
                    layout.setHint(segregacoes.get(i).getDescricao());
                    textViewEstoque.setText(segregacoes.get(i).getEstoqueFormatado(produto));
                    imageView.setOnClickListener(v -> ImagensProdutoViewerActivity.start(this, produto.getCodigo(), segregacao.getCodigo()));
                    Picasso.get().load(new File(path)).placeholder(R.drawable.product_placeholder).fit().centerCrop().into(imageView);

                    editViewSegregacao.setOnClickListener(this);
                    editViewSegregacao.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);

                    if((i+1) == segregacoes.size()) {
                        editViewSegregacao.setImeOptions(EditorInfo.IME_ACTION_DONE);
                    }
                    editViewSegregacao.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                            if (layout.getError() != null) {
                                layout.setError(null);
                            }
                        }

                        @Override
                        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                        }

                        @Override
                        public void afterTextChanged(Editable editable) {

                        }
                    });

                    editViewSegregacao.setTag(segregacoes.get(i));

                    mLayoutsSegregacoes.add(layout);

                    switchCompat.setTag(i);
                    switchCompat.setChecked(true);
                    // Disables and zeroes the row when switched off, then respreads a nonzero
                    // total through afterTextChanged.
                    switchCompat.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton compoundButton, boolean b) {

                            Integer pos = (Integer) compoundButton.getTag();
                            mLayoutsSegregacoes.get(pos).setEnabled(b);
                            textViewEstoque.setEnabled(b);
                            textViewMultiplo.setEnabled(b);
                            if (!b) {
                                setText(mLayoutsSegregacoes.get(pos), "0");
                            }

                            if(FormatUtil.toDouble(editQuantidade.getText().toString()) != 0) {
                                editQuantidade.setText(editQuantidade.getText().toString());
                                editQuantidade.setSelection(editQuantidade.getText().length());
                            }
                        }
                    });
                    // Saved items refill their rows, and rows without a saved item are switched
                    // off.
                    if (!itemsSegregacoes.isEmpty()) {
                        ItemPedidoSegregacao itemPedidoSegregacao = containsSegregacao(segregacoes.get(i).getCodigo());
                        if (itemPedidoSegregacao != null) {
                            editViewSegregacao.setText(FormatUtil.toDecimal(itemPedidoSegregacao.getQuantidade(), casasDecimais));
                        } else {
                            switchCompat.setChecked(false);
                        }
                    }
                }
            } else {
                // Range form or observation field, chosen by the product's supermarket-box flag.
                if (produto.isSegregacaoCaixaSupermercado()) {
                    String de = mDe != -1 ? String.valueOf(mDe) : "";
                    String ate = mAte != -1 ? String.valueOf(mAte) : "";
                    ViewUtil.setValue(mMensagem, inputMensagem);
                    ViewUtil.setValue(de, inputDe);
                    ViewUtil.setValue(ate, inputAte);
                    inputMensagem.requestFocus();
                    if (inputMensagem.getEditText() != null) {
                        inputMensagem.getEditText().setSelection(inputMensagem.getEditText().length());
                    }
                } else {
                    editObservacao.setText(getIntent().getStringExtra(ARG_OBSERVACAO));
                    editObservacao.setSelection(editObservacao.length());
                    inputObservacao.setVisibility(View.VISIBLE);
                    inputObservacao.requestFocus();
                }
            }
        }
    }

    /**
     * Stock is shown only when stock per segregation is on and isEscondeEstoque is false.
     */
    private boolean isExibeEstoque() {
        return Param.getParam().hasEstoquePorSegregacao() && !Param.getParam().isEscondeEstoque();
    }
    /**
     * Plain sum of the saved item quantities, which is 0 for an empty list.
     */
    private double getSomaSegregacoes() {
        double qtdTotal = 0;
        for (ItemPedidoSegregacao itemPedidoSegregacao : itemsSegregacoes) {
            qtdTotal = qtdTotal + itemPedidoSegregacao.getQuantidade();
        }
        return qtdTotal;
    }

    /**
     * Linear search that returns the first saved item whose segregation code equals codigoSeg, or
     * null. equals is called on the item's code, not on the argument.
     */
    private ItemPedidoSegregacao containsSegregacao(String codigoSeg) {
        for (ItemPedidoSegregacao itemPedidoSegregacao : itemsSegregacoes) {
            if (itemPedidoSegregacao.getCodigoSegregacao().equals(codigoSeg)) {
                return itemPedidoSegregacao;
            }
        }
        return null;
    }

    /**
     * Does nothing when the layout or its EditText is null.
     */
    private void setText(TextInputLayout layout, String text) {
        if (layout != null && layout.getEditText() != null) {
            layout.getEditText().setText(text);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence text, int i, int count, int after) {
        // Clears the total's error and disables save while the rows are being rewritten. The end
        // of afterTextChanged enables the button again.
        if (inputQuantidade.getError() != null) {
            inputQuantidade.setError(null);
        }

        findViewById(R.id.image_button_save).setEnabled(false);
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int before, int count) {

    }

    /**
     * Rateio de segregacoes.
     */
    @Override
    public void afterTextChanged(Editable editable) {

        // Spreads the typed total over the enabled rows. Every row is zeroed, whole packaging
        // multiples are dealt out one at a time in turn, and the remainder goes to the first
        // enabled row. Example: total 25, multiple 6 and three rows on gives a remainder of 1 and
        // 4 rounds. The rounds produce 6, 6, 6 and then another 6 on the first row, giving 12, 6,
        // 6. Adding the remainder yields 13, 6, 6.
        String qtdStr = editable.toString();

        double qtd = FormatUtil.toDouble(qtdStr, 0);

        // Queue of enabled rows. Polling one and adding it back at the tail deals the multiples
        // round-robin.
        Queue<EditText> queueEditText = new ConcurrentLinkedDeque<>();

        for (TextInputLayout layout : mLayoutsSegregacoes) {
            // Disabled rows are zeroed too but never queued, so they stay at 0.
            setText(layout, FormatUtil.toDecimal(0.0, casasDecimais));

            if (layout != null && layout.isEnabled()) {
                queueEditText.add(layout.getEditText());
            }
        }

        // Part of the total that is not a whole multiple, for example 1 for 25 with a multiple of
        // 6.
        double qtdRatear = qtd % embalagem.getQuantidadeMultiplo();

        // Number of whole multiples; the cast truncates, so 25 / 6 = 4.16 becomes 4.
        int qtdPercorre = (int) (qtd / embalagem.getQuantidadeMultiplo());

        for (int i = 0; i < qtdPercorre; i++) {
            EditText edit = queueEditText.poll();
            // Null only when no row is enabled, in which case the multiples go nowhere.
            if (edit == null) {
                break;
            }
            // Adds one multiple to the value this pass already wrote into the row.
            edit.setText(FormatUtil.toDecimal(FormatUtil.toDecimal(edit.getText().toString(), 0.0) + embalagem.getQuantidadeMultiplo(), casasDecimais));
            queueEditText.add(edit);
        }

        // The remainder always lands on the first enabled row, whichever rows received the extra
        // multiples.
        EditText item = getFirstEditTextActive();
        if (item != null) {
            item.setText(FormatUtil.toDecimal(FormatUtil.toDecimal(item.getText().toString(), 0.0) + qtdRatear, casasDecimais));
        }

        findViewById(R.id.image_button_save).setEnabled(true);
    }

    /**
     * Returns the EditText of the first non-null enabled layout. When none matches, Iterables.find
     * throws and null is returned instead.
     */
    private EditText getFirstEditTextActive() {
        try {
            TextInputLayout layout = Iterables.find(mLayoutsSegregacoes, input -> input != null && input.isEnabled());
            return layout.getEditText();
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public void onClick(View view) {
        // Save and cancel are matched by id. Any other view arriving here is a segregation field
        // registered in buildViewSegregacoes, and it is emptied.
        switch (view.getId()) {
            case R.id.image_button_cancel:
                // Finishes without extras, so the caller sees RESULT_CANCELED.
                setResult(RESULT_CANCELED);
                finish();
                break;
            case R.id.image_button_save:
                onClickSalvar();
                break;
            default:
                ((EditText) view).setText("");
                break;
        }
    }

    /**
     * Runs two passes over the same mode flags. The first handles mandatory segregation and
     * finishes on success; the second handles the range and observation forms. If the first pass
     * finds row errors it falls through, and the second pass does nothing in that mode, so the
     * screen stays open with the errors shown.
     */
    private void onClickSalvar() {
        if (Param.getParam().isUtilizaSegTabPreco()) {
            PrecoProduto precoProduto = getIntent().getParcelableExtra(ARG_PRECOPRODUTO);
            // A positive QtdSegrSelecao caps how many rows may hold a quantity, and 0 means no
            // cap. Example: with a cap of 2 and three filled rows, msg_can_select_segregacao is
            // shown with 2 and nothing is saved.
            if (getQtdeSegLayout() > precoProduto.getQtdSegrSelecao() && precoProduto.getQtdSegrSelecao() > 0) {
                setError(R.string.msg_can_select_segregacao, String.valueOf(precoProduto.getQtdSegrSelecao()));
                return;
            }
            if (precoProduto.isObrigaSegregacao()) {

                List<ItemPedidoSegregacao> itensSegregacoes = new ArrayList<>();
                double total = 0;
                boolean hasError = false;
                // Row i is validated against segregacoes.get(i), which relies on both lists
                // sharing indices.
                for (int i = 0; i < mLayoutsSegregacoes.size(); i++) {
                    EditText edit = mLayoutsSegregacoes.get(i).getEditText();
                    // Switched-off rows, and rows at 0 or below, are left out of the result.
                    if (edit == null || !edit.isEnabled()) {
                        continue;
                    }

                    double qtd = FormatUtil.toDouble(edit.getText().toString(), 0);

                    if (qtd <= 0) {
                        continue;
                    }
                    // When the segregation's own multiple is positive, it replaces the packaging's
                    // for this check. A quantity that differs from its rounded value is refused
                    // unless the order type allows units.
                    double qtdArredondada = embalagem.retornaQtdMultipla(qtd, casasDecimais);

                    if(segregacoes.get(i).getQtdMultiplo() > 0){
                        qtdArredondada = segregacoes.get(i).retornaQtdMultipla(qtd, casasDecimais);
                    }

                    if (qtd != qtdArredondada && !tipoPedido.permiteUnidade()) {
                        mLayoutsSegregacoes.get(i).setError(getString(R.string.msg_error_qtd_multiplo));
                        hasError = true;
                        continue;
                    }

                    // Stock is checked per row only when ARG_VALIDA_ESTOQUE allowed it. With
                    // isExibeAvisoEstoque on, the message also includes the formatted stock.
                    if (validaEstoque && !((Segregacao) edit.getTag()).validaEstoque(produto, qtd, embalagem)) {
                        String error = getString(R.string.error_produto_sem_estoque);
                        if (Param.getParam().isExibeAvisoEstoque()) {
                            error = getString(R.string.error_produto_sem_estoque_disponivel,
                                    ((Segregacao) edit.getTag()).getEstoqueFormatado(produto));
                        }

                        mLayoutsSegregacoes.get(i).setError(error);
                        hasError = true;
                        continue;
                    }

                    // Only rows that passed both checks add to the total.
                    total = total + qtd;

                    String numPedido = getIntent().getStringExtra(ARG_NUM_PEDIDO);
                    String codigoEmpresa = getIntent().getStringExtra(ARG_CODIGO_EMPRESA);

                    // Each accepted row becomes an item tied to the order number, order type,
                    // company and product, with its own segregation code, description and
                    // quantity.
                    ItemPedidoSegregacao itemPedidoSegregacao = new ItemPedidoSegregacao(numPedido, tipoPedido.getCodigo(), codigoEmpresa, produto.getCodigo());
                    itemPedidoSegregacao.setCodigoProduto(produto.getCodigo());
                    itemPedidoSegregacao.setCodigoSegregacao(((Segregacao) edit.getTag()).getCodigo());
                    itemPedidoSegregacao.setDescricao(segregacoes.get(i).getDescricao());
                    itemPedidoSegregacao.setQuantidade(qtd);

                    itensSegregacoes.add(itemPedidoSegregacao);
                }

                // The result is the launching intent itself, with the items, the total after
                // MathUtil.Arre(total, 4) and RESULT_SALVAR false added. With no filled row the
                // list is empty and the total is 0, and this still finishes with RESULT_OK.
                if (!hasError) {

                    getIntent().putExtra(RESULT_ITENS, (ArrayList<ItemPedidoSegregacao>) itensSegregacoes);
                    getIntent().putExtra(RESULT_QUANTIDADE, MathUtil.Arre(total, 4));
                    getIntent().putExtra(RESULT_SALVAR, false);
                    setResult(RESULT_OK, getIntent());
                    finish();
                    return;
                }
            }
        } else {
            // Same cap check, reading the cap from the product.
            if (getQtdeSegLayout() > produto.getQtdSegrSelecao() && produto.getQtdSegrSelecao() > 0) {
                setError(R.string.msg_can_select_segregacao, String.valueOf(produto.getQtdSegrSelecao()));
                return;
            }
            if (produto.isObrigaSegregacao()) {

                List<ItemPedidoSegregacao> itensSegregacoes = new ArrayList<>();
                double total = 0;
                boolean hasError = false;

                // Same per-row validation as the price-table branch: skip off or empty rows, check
                // the multiple, then check stock.
                for (int i = 0; i < mLayoutsSegregacoes.size(); i++) {
                    EditText edit = mLayoutsSegregacoes.get(i).getEditText();
                    if (edit == null || !edit.isEnabled()) {
                        continue;
                    }

                    double qtd = FormatUtil.toDouble(edit.getText().toString(), 0);

                    if (qtd <= 0) {
                        continue;
                    }
                    double qtdArredondada = embalagem.retornaQtdMultipla(qtd, casasDecimais);

                    if(segregacoes.get(i).getQtdMultiplo() > 0){
                        qtdArredondada = segregacoes.get(i).retornaQtdMultipla(qtd, casasDecimais);
                    }

                    if (qtd != qtdArredondada && !tipoPedido.permiteUnidade()) {
                        mLayoutsSegregacoes.get(i).setError(getString(R.string.msg_error_qtd_multiplo));
                        hasError = true;
                        continue;
                    }

                    if (validaEstoque && !((Segregacao) edit.getTag()).validaEstoque(produto, qtd, embalagem)) {
                        String error = getString(R.string.error_produto_sem_estoque);
                        if (Param.getParam().isExibeAvisoEstoque()) {
                            error = getString(R.string.error_produto_sem_estoque_disponivel,
                                    ((Segregacao) edit.getTag()).getEstoqueFormatado(produto));
                        }

                        mLayoutsSegregacoes.get(i).setError(error);
                        hasError = true;
                        continue;
                    }

                    total = total + qtd;

                    String numPedido = getIntent().getStringExtra(ARG_NUM_PEDIDO);
                    String codigoEmpresa = getIntent().getStringExtra(ARG_CODIGO_EMPRESA);

                    ItemPedidoSegregacao itemPedidoSegregacao = new ItemPedidoSegregacao(numPedido, tipoPedido.getCodigo(), codigoEmpresa, produto.getCodigo());
                    itemPedidoSegregacao.setCodigoProduto(produto.getCodigo());
                    itemPedidoSegregacao.setCodigoSegregacao(((Segregacao) edit.getTag()).getCodigo());
                    itemPedidoSegregacao.setDescricao(segregacoes.get(i).getDescricao());
                    itemPedidoSegregacao.setQuantidade(qtd);

                    itensSegregacoes.add(itemPedidoSegregacao);
                }

                // Same result as above: items, the total after MathUtil.Arre(total, 4), and
                // RESULT_SALVAR false on the launching intent.
                if (!hasError) {
                    getIntent().putExtra(RESULT_ITENS, (ArrayList<ItemPedidoSegregacao>) itensSegregacoes);
                    getIntent().putExtra(RESULT_QUANTIDADE, MathUtil.Arre(total, 4));
                    getIntent().putExtra(RESULT_SALVAR, false);
                    setResult(RESULT_OK, getIntent());
                    finish();
                    return;
                }
            }
        }

        // Second pass, which acts only when segregation is not mandatory.
        if (Param.getParam().isUtilizaSegTabPreco()) {
            PrecoProduto precoProduto = getIntent().getParcelableExtra(ARG_PRECOPRODUTO);
            if (!precoProduto.isObrigaSegregacao()) {
                if (precoProduto.isSegregacaoCaixaSupermercado()) {
                    String de = Optional.of(ViewUtil.getText(inputDe)).orElse("").trim();
                    String ate = Optional.of(ViewUtil.getText(inputAte)).orElse("").trim();
                    String msg = Optional.of(ViewUtil.getText(inputMensagem)).orElse("").trim();

                    // All three fields are required after trimming. de must be strictly below ate,
                    // so 5 to 5 is refused and 5 to 6 is accepted.
                    if (StringUtils.isNullOrEmpty(de)
                            || StringUtils.isNullOrEmpty(ate)
                            || StringUtils.isNullOrEmpty(msg)) {
                        setError("*Todos os campos são obrigatórios");
                        return;
                    }

                    int intDe = Integer.parseInt(de);
                    int intAte = Integer.parseInt(ate);

                    if (intDe >= intAte) {
                        setError("Campo NºAté deve ser maior que NºDe");
                        return;
                    }
                    // Hides any earlier form error before returning. The quantity extra carries
                    // -1.0 instead of a total.
                    hideError();
                    getIntent().putExtra(RESULT_MENSAGEM, msg);
                    getIntent().putExtra(RESULT_DE, intDe);
                    getIntent().putExtra(RESULT_ATE, intAte);
                    getIntent().putExtra(RESULT_QUANTIDADE, -1.0);
                    getIntent().putExtra(RESULT_SALVAR, false);
                    setResult(RESULT_OK, getIntent());
                    finish();
                    return;
                } else {
                    // The observation is returned as typed, empty text included, again with
                    // quantity -1.0.
                    getIntent().putExtra(RESULT_OBS, editObservacao.getText().toString());
                    getIntent().putExtra(RESULT_QUANTIDADE, -1.0);
                    getIntent().putExtra(RESULT_SALVAR, false);
                    setResult(RESULT_OK, getIntent());
                    finish();
                    return;
                }
            }
        } else {
            // Same forms and checks, with the flags read from the product.
            if (!produto.isObrigaSegregacao()) {
                if (produto.isSegregacaoCaixaSupermercado()) {
                    String de = Optional.of(ViewUtil.getText(inputDe)).orElse("").trim();
                    String ate = Optional.of(ViewUtil.getText(inputAte)).orElse("").trim();
                    String msg = Optional.of(ViewUtil.getText(inputMensagem)).orElse("").trim();

                    // All three fields are required after trimming, and de must be less than ate.
                    if (StringUtils.isNullOrEmpty(de)
                            || StringUtils.isNullOrEmpty(ate)
                            || StringUtils.isNullOrEmpty(msg)) {
                        setError("*Todos os campos são obrigatórios");
                        return;
                    }

                    int intDe = Integer.parseInt(de);
                    int intAte = Integer.parseInt(ate);

                    if (intDe >= intAte) {
                        setError("Campo NºAté deve ser maior que NºDe");
                        return;
                    }
                    hideError();
                    getIntent().putExtra(RESULT_MENSAGEM, msg);
                    getIntent().putExtra(RESULT_DE, intDe);
                    getIntent().putExtra(RESULT_ATE, intAte);
                    getIntent().putExtra(RESULT_QUANTIDADE, -1.0);
                    getIntent().putExtra(RESULT_SALVAR, false);
                    setResult(RESULT_OK, getIntent());
                    finish();
                    return;
                } else {
                    getIntent().putExtra(RESULT_OBS, editObservacao.getText().toString());
                    getIntent().putExtra(RESULT_QUANTIDADE, -1.0);
                    getIntent().putExtra(RESULT_SALVAR, false);
                    setResult(RESULT_OK, getIntent());
                    finish();
                    return;
                }
            }
        }

    }

    /**
     * Counts enabled rows whose text is neither empty nor zero, returned as a double for
     * comparison with the cap. Example: enabled rows holding "3", "" and "0" count as 1.
     */
    private double getQtdeSegLayout() {
        double count = 0;
        for(TextInputLayout layout : mLayoutsSegregacoes) {
            boolean isEmptyOrZero = false;
            if (layout.getEditText() != null) {
                isEmptyOrZero =
                        (layout.getEditText().getText().toString().isEmpty() ||
                                Double.parseDouble(layout.getEditText().getText().toString()) == 0);
            }
            if (layout.isEnabled() && !isEmptyOrZero) {
                count ++;
            }
        }
        return count;
    }

    /**
     * Writes the message into the shared error text and makes it visible; hideError hides it
     * again.
     */
    private void setError(String message) {
        TextView textViewError = findViewById(R.id.text_error);
        textViewError.setText(message);
        textViewError.setVisibility(View.VISIBLE);
    }

    /**
     * Formats the string resource with the given arguments before showing it.
     */
    private void setError(int messageResid, Object... args) {
        setError(getString(messageResid, args));
    }

    private void hideError() {
        findViewById(R.id.text_error).setVisibility(View.GONE);
    }

    /**
     * Shared by the total field and the "to" field. Enter from a key event, or the Done action,
     * runs onClickSalvar. Returning false leaves the event unconsumed, so the editor's default
     * handling still runs.
     */
    private TextView.OnEditorActionListener getOnEditorActionListenerSave() {
        return (v, actionId, event) -> {
            if ((event != null && event.getKeyCode()  == KeyEvent.KEYCODE_ENTER)
                    || actionId == EditorInfo.IME_ACTION_DONE ) {
                onClickSalvar();
            }
            return false;
        };
    }
}
