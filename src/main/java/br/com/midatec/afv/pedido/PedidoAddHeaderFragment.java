/*
 * Shows and edits the header of an order being created: customer names, spinners for
 * representative, company, order type, payment form, payment condition, price table, fidelity and
 * freight type, plus fields for discount, factor, freight and bonus. It acts as the view for a
 * presenter reached through getPresenter(). The presenter pushes lists in through the
 * OnChange*List methods, toggles fields through the enable* and show* methods, fills values
 * through set*, showPedido and restorePedido, and reads them back through provide*. User input
 * flows the other way: spinner selections go through onItemSelected, taps through onClick and
 * switch changes through their listeners, each calling a presenter method. Every view field is
 * bound in onCreateView, so the interface methods rely on that having run first.
 */
package br.com.midatec.afv.pedido;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import br.com.midatec.afv.R;
import br.com.midatec.afv.dados.Cliente;
import br.com.midatec.afv.dados.CondicaoPagamento;
import br.com.midatec.afv.dados.Empresa;
import br.com.midatec.afv.dados.FormaPagamento;
import br.com.midatec.afv.dados.Frete;
import br.com.midatec.afv.dados.Pedido;
import br.com.midatec.afv.dados.TabelaPrecos;
import br.com.midatec.afv.dados.TipoPedido;
import br.com.midatec.afv.parametro.Param;
import br.com.midatec.afv.pedido.descontosad.DescontosAdicionais;
import br.com.midatec.afv.persistence.ClienteRep;
import br.com.midatec.guaranilib.view.MaterialSpinner;
import br.com.midatec.sinc.model.Representante;
import br.com.midatec.util.FormatUtil;
import br.com.midatec.util.GuaDialog;
import br.com.midatec.util.MathUtil;
import br.com.midatec.util.MonetarioTextWatcher;
import br.com.midatec.util.SpinnerEvents;
import br.com.midatec.util.StringUtils;

import com.google.android.material.textfield.TextInputLayout;

import java.util.ArrayList;
import java.util.List;

public class PedidoAddHeaderFragment extends PedidoFragment implements HeaderInterface, AdapterView.OnItemSelectedListener, View.OnClickListener {

    /**
     * Key under which newInstance stores the customer Parcelable in the fragment arguments Bundle.
     */
    private static final String ARG_CLIENTE = "arg_cliente";
    private String SPINNER_STATE_EMPRESA = "sp_empresa";
    private String SPINNER_STATE_TIPOPEDIDO = "sp_tipopedido";
    private String SPINNER_STATE_FORMA = "sp_forma";
    private String SPINNER_STATE_CONDICAO = "sp_condicao";
    private String SPINNER_STATE_TABELAPRECO = "sp_tabelapreco";
    private String SPINNER_STATE_FIDELIDADE = "sp_fidelidade";
    private String SPINNER_STATE_FRETE = "spinner_state_frete";


    /**
     * Each spinner gets its items from the matching OnChange*List call and reports user choices to
     * onItemSelected, which tells them apart by view id.
     */
    private MaterialSpinner<Representante> spinnerRepresentante;
    private MaterialSpinner<Empresa> spinnerEmpresa;
    private MaterialSpinner<TipoPedido> spinnerTipoPedido;
    private MaterialSpinner<FormaPagamento> spinnerForma;
    private MaterialSpinner<CondicaoPagamento> spinnerCondicao;
    private MaterialSpinner<TabelaPrecos> spinnerTabelaPreco;
    private MaterialSpinner<Double> spinnerFidelidade;
    private MaterialSpinner<Frete.TipoFrete> spinnerFrete;

    /**
     * Free-text alternative to spinnerCondicao. enablePrazoAberto and disablePrazoAberto decide
     * which of the two is visible, and the condition error methods use spinnerCondicao's
     * visibility to pick which one receives the error.
     */
    private TextInputLayout inputCondicaoAberta;

    private View layoutOpTriangularCliente;
    private ImageButton btnSearchCondicao;

    private ImageButton btnSearchTabela;

    private ImageButton btnSearchForma;

    private ImageButton btnDescontosAdicionais;

    private ImageButton btnSearchOpTriangularCliente;
    private SwitchCompat switchOrcamento;

    private SwitchCompat switchCompatSomaFrete;
    private SwitchCompat switchCompatOrdemProgramada;
    private SwitchCompat switchCompatPermiteEntregaParcial;
    private TextView inputFantasiaCliente;
    private TextView inputRazaoCliente;

    private TextInputLayout inputDesconto;
    private TextInputLayout inputFator;
    private TextInputLayout inputBonificacao;
    private TextInputLayout inputFreteValor;
    private TextInputLayout inputFretePercentual;
    private TextInputLayout inputMargemIdeal;
    private TextInputLayout inputDescontoFinanceiro;

    private TextInputLayout inputOpTriangularCliente;

    /**
     * Holds the freight value, freight percentage, discount and factor fields so onCreateView can
     * attach the same cursor-to-end focus listener to all four.
     */
    private TextInputLayout[] INPUTS;

    /**
     * Written only when Param.isDecimaisAuto() holds, by the MonetarioTextWatcher callbacks. In
     * that mode provideDesconto and provideFator return these instead of parsing the text, and
     * both stay 0.0 until the user types.
     */
    private double mDesconto;
    private double mFator;

    private SwitchCompat switchCompatB2B;

    /**
     * Puts the customer into the arguments Bundle rather than a constructor parameter, because the
     * framework restores fragment arguments when it recreates the fragment.
     */
    public static PedidoAddHeaderFragment newInstance(Cliente cliente) {
        PedidoAddHeaderFragment fragment = new PedidoAddHeaderFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_CLIENTE, cliente);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The OnChange*List callbacks replace the whole item list of one spinner through
     * updateAdapter. Any earlier selection then depends on how MaterialSpinner treats the new
     * list.
     */
    @Override
    public void OnChangeCondicaoPagamentoList(List<CondicaoPagamento> condicoes) {
        spinnerCondicao.updateAdapter(condicoes);
    }

    @Override
    public void OnChangeEmpresaList(List<Empresa> empresas) {
        spinnerEmpresa.updateAdapter(empresas);
    }

    @Override
    public void OnChangeFidelidadeList(List<Double> fidelidades) {
        spinnerFidelidade.updateAdapter(fidelidades);
    }

    @Override
    public void OnChangeFormaPagamentoList(List<FormaPagamento> formas) {
        spinnerForma.updateAdapter(formas);
    }

    @Override
    public void OnChangeFreteList(List<Frete.TipoFrete> frete) {
        // Copies the freight types into a new ArrayList, so the adapter receives its own list
        // rather than the caller's instance.
        spinnerFrete.updateAdapter(new ArrayList<>(frete));
    }

    @Override
    public void OnChangeRepresentanteList(List<Representante> repr) {
        spinnerRepresentante.updateAdapter(repr);
    }

    @Override
    public void OnChangeTabelaPrecosList(List<TabelaPrecos> tabelaPrecos) {
        spinnerTabelaPreco.updateAdapter(tabelaPrecos);
    }

    @Override
    public void OnChangeTipoPedidoList(List<TipoPedido> tipos) {
        spinnerTipoPedido.updateAdapter(tipos);
    }

    @Override
    protected Pedido onSave(Pedido pedido) {
        return null;
    }

    /**
     * Reverses enablePrazoAberto: the condition spinner and its search button come back, and the
     * free-text condition field is hidden.
     */
    @Override
    public void disablePrazoAberto() {
        spinnerCondicao.setVisibility(View.VISIBLE);
        btnSearchCondicao.setVisibility(View.VISIBLE);
        inputCondicaoAberta.setVisibility(View.GONE);
    }

    @Override
    public void enableBonificacao(final boolean enable) {
        inputBonificacao.setVisibility(enable ? View.VISIBLE : View.GONE);
    }

    /**
     * Locks or unlocks the factor, the discount and the additional-discounts button together. The
     * grey colour filter is the visual cue for the disabled button, and clearColorFilter restores
     * the original icon.
     */
    @Override
    public void enableDescontoFator(final boolean enable) {
        inputFator.setEnabled(enable);
        inputDesconto.setEnabled(enable);
        btnDescontosAdicionais.setEnabled(enable);
        if(!enable){
            btnDescontosAdicionais.setColorFilter(Color.GRAY);
        } else {
            btnDescontosAdicionais.clearColorFilter();
        }
    }

    /**
     * Same as enableDescontoFator, except that the factor field keeps its current enabled state.
     */
    @Override
    public void enableDescontoGlobal(final boolean enable) {
        inputDesconto.setEnabled(enable);
        btnDescontosAdicionais.setEnabled(enable);
        if(!enable){
            btnDescontosAdicionais.setColorFilter(Color.GRAY);
        } else {
            btnDescontosAdicionais.clearColorFilter();
        }
    }

    @Override
    public void enableDescontoFinanceiro(final boolean enable) {
        inputDescontoFinanceiro.setVisibility(enable ? View.VISIBLE : View.GONE);
    }

    /**
     * Changes only the visibility of spinnerFidelidade; enableFidelidade controls whether that
     * spinner is enabled.
     */
    @Override
    public void enableDocumento(boolean enable) {
        spinnerFidelidade.setVisibility(enable ? View.VISIBLE : View.GONE);
    }

    @Override
    public void enableEmpresa(boolean enable) {
        spinnerEmpresa.setEnabled(enable);
    }

    @Override
    public void enableFidelidade(boolean enable) {
        spinnerFidelidade.setEnabled(enable);
    }

    @Override
    public void enableFormaPagamento(boolean enable) {
        spinnerForma.setEnabled(enable);
    }

    @Override
    public void enableFretePercentual(final boolean enable) {
        inputFretePercentual.setVisibility(enable ? View.VISIBLE : View.GONE);
    }

    @Override
    public void enableOrcamento(final boolean enable) {
        switchOrcamento.setEnabled(enable);
    }

    @Override
    public void enablePrazoAberto() {
        spinnerCondicao.setVisibility(View.GONE);
        btnSearchCondicao.setVisibility(View.GONE);
        inputCondicaoAberta.setVisibility(View.VISIBLE);
    }

    @Override
    public void enableSomaFrete(final boolean enable) {
        switchCompatSomaFrete.setVisibility(enable ? View.VISIBLE : View.GONE);
    }

    @Override
    public void enableTabelaPreco(boolean enable) {
        spinnerTabelaPreco.setEnabled(enable);
    }

    @Override
    public void enableTipoFrete(boolean enable) {
        spinnerFrete.setEnabled(enable);
    }

    @Override
    public void enableTipoPedido(boolean enable) {
        spinnerTipoPedido.setEnabled(enable);
    }

    /**
     * When disabled, the text is reset to "0.0", so provideFreteValor reads zero instead of a
     * stale amount. Re-enabling does not bring back the earlier value.
     */
    @Override
    public void enableValorFrete(final boolean enable) {
        inputFreteValor.setEnabled(enable);
        if(!enable){
            if(inputFreteValor.getEditText() != null) {
                inputFreteValor.getEditText().setText("0.0");
            }
        }
    }

    /**
     * true makes the price table spinner and its search button visible; false hides both.
     */
    @Override
    public void invisibleTabPreco(boolean invisible) {
        if(!invisible){
            spinnerTabelaPreco.setVisibility(View.GONE);
            btnSearchTabela.setVisibility(View.GONE);
        } else {
            spinnerTabelaPreco.setVisibility(View.VISIBLE);
            btnSearchTabela.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A null selection on the fidelity or freight spinner makes the header report an invalid
     * state. showErrors marks the same fields on screen.
     */
    @Override
    public boolean isValidState() {
        if (StringUtils.isNullOrEmpty(inputDesconto.getEditText().toString())) {
            return false;
        }

        if (StringUtils.isNullOrEmpty(inputFator.getEditText().toString())) {
            return false;
        }

        if (spinnerFidelidade.getSelectedItem() == null) {
            return false;
        }

        if (spinnerFrete.getSelectedItem() == null) {
            return false;
        }

        return true;
    }

    /**
     * Opens the dropdown as if the user tapped it. It returns early when the list is empty or the
     * spinner is disabled, so a locked spinner cannot be opened this way. It expects an adapter to
     * be set already.
     */
    @Override
    public void listCondicaoPagamento() {
        if (spinnerCondicao.getAdapter().isEmpty() || !spinnerCondicao.isEnabled()) {
            return;
        }
        spinnerCondicao.performClick();
    }

    @Override
    public void listFormaPagamento() {
        if (spinnerForma.getAdapter().isEmpty() || !spinnerForma.isEnabled()) {
            return;
        }
        spinnerForma.performClick();
    }

    @Override
    public void listTabelaPreco() {
        if (spinnerTabelaPreco.getAdapter().isEmpty() || !spinnerTabelaPreco.isEnabled()) {
            return;
        }
        spinnerTabelaPreco.performClick();
    }

    @Override
    public void listTipoPedido() {
        if (spinnerTipoPedido.getAdapter().isEmpty() || !spinnerTipoPedido.isEnabled()) {
            return;
        }
        spinnerTipoPedido.performClick();
    }

    /**
     * Search buttons and text fields hand off to presenter request methods. Tapping a label calls
     * performClick on its switch, which toggles it and fires that switch's change listener just as
     * a direct tap would.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.txt_tabela_preco:
                getPresenter().requestSearchTabelaPrecos();
                break;
            case R.id.txt_forma_pagamento:
                getPresenter().requestSearchFormaPagamento();
                break;
            case R.id.txt_propagar_tabela_preco:
                // CompoundButton.performClick toggles even a disabled switch. The isEnabled check
                // stops the label from changing a quote switch that enableOrcamento or the B2B
                // listener has locked.
                if(switchOrcamento.isEnabled()) {
                    switchOrcamento.performClick();
                }
                break;
            case R.id.txt_propagar_tabela_preco_frete:
               switchCompatSomaFrete.performClick();

                break;
            case R.id.txt_propagar_tabela_preco_preco:
                switchCompatOrdemProgramada.performClick();
                break;
            case R.id.txt_permitir_entrega_parcial:
                switchCompatPermiteEntregaParcial.performClick();
                break;
            case R.id.txt_b2b:
                switchCompatB2B.performClick();
                break;
            case R.id.txt_condicao_pagamento:
                getPresenter().requestSearchCondicao();
                break;
            case R.id.input_condicao_pagamento_aberta_text:
                getPresenter().requestCondicaoAberta();
                break;
            case R.id.btnDescontosAdicionais:
                // Reads the current discount text with null guards at each step. A missing or
                // empty field sends 0 to the presenter.
                double desconto = inputDesconto.getEditText() != null && inputDesconto.getEditText().getText() != null &&
                        !StringUtils.isNullOrEmpty(inputDesconto.getEditText().getText().toString())
                        ? FormatUtil.toDouble(inputDesconto.getEditText().getText().toString()) :
                        0;

                getPresenter().requestDescontosAdicionais(desconto);
                break;
            // The customer field for triangular operations and its search button open the same
            // search, so either one starts the customer lookup.
            case R.id.btnSearchOpTriangularCliente:
            case R.id.inputOpTriangularClienteText:
                getPresenter().requestSearchOpTriangularCliente();
                break;
            default:
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Every view reference is bound first and listeners are attached afterwards. The setters
        // and providers below assume these fields are non-null.
        View rootView = inflater.inflate(R.layout.fragment_pedido_header_add, container, false);

        inputFantasiaCliente = rootView.findViewById(R.id.input_nome_cliente);
        inputRazaoCliente = rootView.findViewById(R.id.input_razao_cliente);

        inputFator = rootView.findViewById(R.id.input_fator);
        inputDesconto = rootView.findViewById(R.id.input_desconto);
        inputFreteValor = rootView.findViewById(R.id.input_frete_valor);

        inputBonificacao = rootView.findViewById(R.id.input_bonificacao_valor);
        inputFretePercentual = rootView.findViewById(R.id.input_frete_percentual);
        inputDescontoFinanceiro = rootView.findViewById(R.id.input_perc_desconto_financeiro);
        inputMargemIdeal = rootView.findViewById(R.id.input_margem_ideal);

        // Built only after the four fields are bound, because the array stores the references as
        // they are at this moment. Building it earlier would fill it with nulls.
        INPUTS = new TextInputLayout[]{
                inputFreteValor,
                inputFretePercentual,
                inputDesconto,
                inputFator
        };

        spinnerRepresentante = rootView.findViewById(R.id.spinner_representante);
        spinnerEmpresa = rootView.findViewById(R.id.spinner_empresa);
        spinnerTipoPedido = rootView.findViewById(R.id.spinner_tipo_pedido);
        spinnerForma = rootView.findViewById(R.id.spinner_forma);
        spinnerCondicao = rootView.findViewById(R.id.spinner_condicao);
        spinnerTabelaPreco = rootView.findViewById(R.id.spinner_tabela_preco);
        spinnerFidelidade = rootView.findViewById(R.id.spinner_fidelidade);
        spinnerFrete = rootView.findViewById(R.id.spinner_frete);
        switchOrcamento = rootView.findViewById(R.id.switch_orcamento);

        inputCondicaoAberta = rootView.findViewById(R.id.input_condicao_pagamento_aberta);
        switchCompatSomaFrete = rootView.findViewById(R.id.switch_compat_propagar_tabela_preco_frete);

        switchCompatOrdemProgramada = rootView.findViewById(R.id.switch_compat_propagar_tabela_preco_preco);
        switchCompatPermiteEntregaParcial = rootView.findViewById(R.id.switch_compat_permitir_entrega_parcial);
        switchCompatB2B = rootView.findViewById(R.id.switch_compat_b2b);

        btnSearchCondicao = rootView.findViewById(R.id.txt_condicao_pagamento);
        btnSearchTabela = rootView.findViewById(R.id.txt_tabela_preco);
        btnSearchForma = rootView.findViewById(R.id.txt_forma_pagamento);
        btnDescontosAdicionais = rootView.findViewById(R.id.btnDescontosAdicionais);

        inputOpTriangularCliente = rootView.findViewById(R.id.input_op_triangular_cliente);
        btnSearchOpTriangularCliente = rootView.findViewById(R.id.btnSearchOpTriangularCliente);
        layoutOpTriangularCliente = rootView.findViewById(R.id.layout_cliente_ot);

        btnSearchOpTriangularCliente.setOnClickListener(this);

        // TextInputLayout.getEditText() returns null when the layout has no EditText child, so
        // this listener is attached only when one exists.
        if(inputOpTriangularCliente.getEditText() != null)
            inputOpTriangularCliente.getEditText().setOnClickListener(this);

        spinnerRepresentante.setOnItemSelectedListener(this);
        spinnerEmpresa.setOnItemSelectedListener(this);
        spinnerTipoPedido.setOnItemSelectedListener(this);
        spinnerForma.setOnItemSelectedListener(this);
        spinnerCondicao.setOnItemSelectedListener(this);
        spinnerTabelaPreco.setOnItemSelectedListener(this);
        spinnerFidelidade.setOnItemSelectedListener(this);
        spinnerFrete.setOnItemSelectedListener(this);

        btnSearchCondicao.setOnClickListener(this);
        btnSearchTabela.setOnClickListener(this);
        btnSearchForma.setOnClickListener(this);
        btnDescontosAdicionais.setOnClickListener(this);
        rootView.findViewById(R.id.txt_propagar_tabela_preco).setOnClickListener(this);
        rootView.findViewById(R.id.txt_propagar_tabela_preco_frete).setOnClickListener(this);
        rootView.findViewById(R.id.txt_propagar_tabela_preco_preco).setOnClickListener(this);
        rootView.findViewById(R.id.txt_permitir_entrega_parcial).setOnClickListener(this);
        rootView.findViewById(R.id.txt_b2b).setOnClickListener(this);
        if(inputCondicaoAberta.getEditText() != null)
        inputCondicaoAberta.getEditText().setOnClickListener(this);

        // Fires on any change of checked state, including setIsSomaFrete calls. After storing the
        // new flag, the presenter is asked to readjust the header values that depend on it.
        switchCompatSomaFrete.setOnCheckedChangeListener(new SwitchCompat.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                getPresenter().changeSomaFrete(b);
                getPresenter().requestAjusteCabecalho();
            }
        });

        switchCompatOrdemProgramada.setOnCheckedChangeListener(new SwitchCompat.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                getPresenter().changeOrdemProgramada(b);
            }
        });

        switchCompatPermiteEntregaParcial.setOnCheckedChangeListener(new SwitchCompat.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                getPresenter().changePermiteEntregaParcial(b);
            }
        });

        // The parameter is read once, when the view is created, to decide whether the monetary
        // watchers are attached. Each watcher uses 2 decimal places and stores the parsed value in
        // mDesconto or mFator on every edit.
        if (Param.getParam().isDecimaisAuto()) {
            inputDesconto.getEditText().addTextChangedListener(new MonetarioTextWatcher(2, (value, cursorPosition) -> {
                mDesconto = value;
            }));
            inputFator.getEditText().addTextChangedListener(new MonetarioTextWatcher(2, (value, cursorPosition) -> {
                mFator = value;
            }));
        }

        // Runs on every text change, including text set through setDesconto. The presenter must
        // write into this field the same value that MathUtil.Arre gives for the
        // additional-discount total at the company's decimals, or all five additional discounts
        // are nulled.
        inputDesconto.getEditText().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                BasePedido pedido = getPresenter().getPedido();
                // Does nothing while no order exists or while the order lacks additional discounts
                // or a company, since both are needed for the comparison.
                if (pedido == null)
                    return;

                DescontosAdicionais adicionais = pedido.getmDescontoAdicionais();
                Empresa empresa = pedido.getEmpresa();

                // a manually typed discount that no longer matches the additional discounts clears them
                if (adicionais != null && empresa != null) {
                    double value = FormatUtil.toDouble(s.toString(), empresa.getEmpresaDecimais());
                    if (value != MathUtil.Arre(adicionais.calcDescontoTotal(), empresa.getEmpresaDecimais())) {
                        adicionais.setDesconto1(null);
                        adicionais.setDesconto2(null);
                        adicionais.setDesconto3(null);
                        adicionais.setDesconto4(null);
                        adicionais.setDesconto5(null);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // changeB2B reports whether the presenter accepted the change, and the quote switch is
        // adjusted only then. For a pre-customer the quote switch is always disabled. Otherwise it
        // is disabled while B2B is on, and turning B2B on also forces a quote. Turning B2B off
        // re-enables the quote switch but leaves it checked. This assumes the order and its
        // customer are non-null.
        switchCompatB2B.setOnCheckedChangeListener((compoundButton, isChecked) -> {
          boolean isChanged = getPresenter().changeB2B(isChecked);

          if(isChanged){
              if (getPresenter().getPedido().getCliente().isPreCliente()) {
                  switchOrcamento.setEnabled(false);
              } else {
                  switchOrcamento.setEnabled(!isChecked);
              }

              if(isChecked) {
                  switchOrcamento.setChecked(true);
              }
          }

        });

        // When one of the INPUTS fields gains focus, the cursor moves to the end of its text, so
        // new digits are appended. The cast is valid because the listener is attached to the
        // EditText itself. getEditText() is not null-checked here.
        for (TextInputLayout input : INPUTS) {
            input.getEditText().setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    EditText edt = (EditText) v;
                    int position = edt.getText().length();
                    if (hasFocus) {
                        edt.setSelection(position);
                    }
                }
            });
        }

        return rootView;
    }

    /**
     * Dispatches on the spinner's view id. The representative and company branches check for null
     * before casting; the other casts pass null through unchanged.
     */
    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
        switch (adapterView.getId()) {
            case R.id.spinner_representante:
                Object object = adapterView.getSelectedItem();
                getPresenter().onSelectRepresentante(object != null ? (Representante) object : null);
                break;
            case R.id.spinner_empresa:
                object = adapterView.getSelectedItem();
                // Choosing a company also updates the expected-date handling for that company.
                // Freight type editing is then re-enabled or locked according to
                // Param.isAlteraTipoFrete().
                getPresenter().onSelectEmpresa(object != null ? (Empresa) object : null);

                getPresenter().onSelectDataPrevisaClienteEmpresa(object != null ? (Empresa) object : null);
                getPresenter().getView().enableTipoFrete(Param.getParam().isAlteraTipoFrete());
                break;
            case R.id.spinner_tipo_pedido:
                TipoPedido tipoPedido = (TipoPedido) adapterView.getSelectedItem();
                getPresenter().onSelectTipoPedido(tipoPedido);
                break;
            case R.id.spinner_forma:
                FormaPagamento formaPagamento = (FormaPagamento) adapterView.getSelectedItem();
                getPresenter().onSelectFormaPagamento(formaPagamento);
                break;
            case R.id.spinner_condicao:
                CondicaoPagamento condicao = (CondicaoPagamento) adapterView.getSelectedItem();
                getPresenter().onSelectCondicaoPagamento(condicao);
                break;
            case R.id.spinner_tabela_preco:
                TabelaPrecos tabela = (TabelaPrecos) adapterView.getSelectedItem();
                getPresenter().onSelectTabelaPreco(tabela);
                break;
            case R.id.spinner_fidelidade:
                getPresenter().onSelectFidelidade((Double) adapterView.getSelectedItem());
                break;
            case R.id.spinner_frete:
                getPresenter().onSelectFrete((Frete.TipoFrete) adapterView.getSelectedItem());

                break;
        }
    }

    /**
     * Clears the matching presenter value. Clearing the company also locks the freight type and
     * clears it. The fidelity spinner has no case here, so losing its selection changes nothing.
     */
    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {
        switch (adapterView.getId()) {
            case R.id.spinner_representante:
                getPresenter().onSelectRepresentante(null);
                break;
            case R.id.spinner_empresa:
                getPresenter().onSelectEmpresa(null);
                getPresenter().getView().enableTipoFrete(false);
                getPresenter().onSelectFrete(null);
                break;
            case R.id.spinner_tipo_pedido:
                getPresenter().onSelectTipoPedido(null);
                break;
            case R.id.spinner_forma:
                getPresenter().onSelectFormaPagamento(null);
                break;
            case R.id.spinner_condicao:
                getPresenter().onSelectCondicaoPagamento(null);
                break;
            case R.id.spinner_tabela_preco:
                getPresenter().onSelectTabelaPreco(null);
                break;
            case R.id.spinner_frete:
                getPresenter().onSelectFrete(null);
                break;
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);

        // Observing with getViewLifecycleOwner ties the LiveData subscription to the view, so it
        // ends when the view is destroyed. Only the "TABELA_CAMPOS_PRECO" event is handled: it
        // empties the price table, payment form and condition spinners and selects position 0 in
        // each. Any other string is ignored.
        SpinnerEvents.observeSpinnerReset().observe(getViewLifecycleOwner(), str -> {
            if (str.equals("TABELA_CAMPOS_PRECO")) {
                spinnerTabelaPreco.updateAdapter(new ArrayList<>());
                spinnerTabelaPreco.setSelection(0);

                spinnerForma.updateAdapter(new ArrayList<>());
                spinnerForma.setSelection(0);

                spinnerCondicao.updateAdapter(new ArrayList<>());
                spinnerCondicao.setSelection(0);
            }
        });
    }

    @Override
    public boolean provideB2B() {
        return switchCompatB2B.isChecked();
    }

    @Override
    public double provideBonificacao() {
        return FormatUtil.toDouble(inputBonificacao.getEditText().getText().toString(), 0);
    }

    /**
     * In decimais-auto mode the value kept by the monetary watcher is returned. Otherwise the text
     * is parsed now.
     */
    @Override
    public double provideDesconto() {
        if (Param.getParam().isDecimaisAuto())
            return mDesconto;

        return FormatUtil.toDouble(inputDesconto.getEditText().getText().toString(), 0);
    }

    @Override
    public double provideFator() {
        if (Param.getParam().isDecimaisAuto())
            return mFator;

        return FormatUtil.toDouble(inputFator.getEditText().getText().toString(), 0);
    }

    @Override
    public double provideFretePercentual() {
        return FormatUtil.toDouble(inputFretePercentual.getEditText().getText().toString(), 0);
    }

    @Override
    public double provideFreteValor() {
        return FormatUtil.toDouble(inputFreteValor.getEditText().getText().toString(), 0);
    }

    @Override
    public double provideMargemIdeal() {
        return FormatUtil.toDouble(inputMargemIdeal.getEditText().getText().toString(), 0);
    }

    @Override
    public boolean provideOrcamento() {
        return switchOrcamento.isChecked();
    }

    @Override
    public double providePercDescontoFinanceiro() {
        // Returns 0 when the layout has no EditText, so callers always get a number.
        if (inputDescontoFinanceiro.getEditText() == null)
            return 0;

        return FormatUtil.toDouble(inputDescontoFinanceiro.getEditText().getText().toString(), 0);
    }

    @Override
    public boolean provideSomaFrete() {
        return switchCompatSomaFrete.isChecked();
    }

    /**
     * When the condition spinner is hidden, the free-text condition field is the visible control
     * and has its error cleared instead.
     */
    @Override
    public void removeErrorCondicaoPagamentoInvalida() {
        if (spinnerCondicao.getVisibility() == View.GONE) {
            inputCondicaoAberta.setError(null);
            return;
        }
        spinnerCondicao.setError(null);
    }

    /**
     * Reapplies a saved order to the screen. Each spinner is first given the object, then its
     * adapter is scanned for an item with the same codigo and that position is selected with
     * setSelection(x, false). This matches an equivalent item even when it is a different
     * instance.
     */
    @Override
    public void restorePedido(final Pedido pedido) {
        if (pedido == null)
            return;

        inputFreteValor.getEditText().setText(FormatUtil.toDecimal(pedido.getFreteValor()));
        inputFretePercentual.getEditText().setText(FormatUtil.toDecimal(pedido.getPercentualFrete()));

        String razao = pedido.getCliente().getRazaoSocial();
        String fantasia = pedido.getCliente().getNomeFantasia();

        // For an individual customer the legal name is shown in the trade-name field and the
        // legal-name field is hidden.
        if (pedido.getCliente().isPessoaFisica()) {
            inputRazaoCliente.setVisibility(View.GONE);
            fantasia = razao;
        } else
            inputRazaoCliente.setVisibility(View.VISIBLE);

        inputFantasiaCliente.setText(fantasia);
        inputRazaoCliente.setText(razao);

        if (pedido.getEmpresa() != null) {
            spinnerEmpresa.setSelection(pedido.getEmpresa());
            for (int x = 0; x < spinnerEmpresa.getAdapter().getCount(); x++) {
                if (pedido.getEmpresa().getCodigo().equals(spinnerEmpresa.getAdapter().getItem(x).getCodigo())) {
                    spinnerEmpresa.setSelection(x, false);
                    break;
                }
            }
        }

        if (pedido.getTipoPedido() != null) {
            spinnerTipoPedido.setSelection(pedido.getTipoPedido());
            for (int x = 0; x < spinnerTipoPedido.getAdapter().getCount(); x++) {
                if (pedido.getTipoPedido().getCodigo().equals(spinnerTipoPedido.getAdapter().getItem(x).getCodigo())) {
                    spinnerTipoPedido.setSelection(x, false);
                    break;
                }
            }

        }


        if (pedido.getFormaPagto() != null) {
            spinnerForma.setSelection(pedido.getFormaPagto());

            for (int x = 0; x < spinnerForma.getAdapter().getCount(); x++) {
                if (pedido.getFormaPagto().getCodigo().equals(spinnerForma.getAdapter().getItem(x).getCodigo())) {
                    spinnerForma.setSelection(x, false);
                    break;
                }
            }
        }

        if (pedido.getCondicaoPagto() != null) {
            // In open-term mode the condition is shown as text, which the presenter builds from
            // the condition's list of terms.
            if (Param.getParam().isPrazoAberto()) {
                setCondicaoPagamentoAberta(getPresenter().getStringCondicaoAberta(pedido.getCondicaoPagto().getPrazoList()));
            } else {
                setCondicaoPagamento(pedido.getCondicaoPagto());
            }
        }

        if (pedido.getTabelaPreco() != null) {
            setTabelaPreco(pedido.getTabelaPreco());
        }

        if (pedido.getFrete() != null) {
            // Enum.valueOf throws IllegalArgumentException if the stored freight string is not
            // exactly a TipoFrete constant name. A null string goes to setFrete(null) instead.
            setFrete(Frete.TipoFrete.valueOf(pedido.getFrete()));
        } else {
            setFrete(null);
        }

        spinnerFidelidade.setSelection(pedido.getFidelidade());

        // Fidelity values are Doubles, so the position is found with equals against the order's
        // value.
        for (int x = 0; x < spinnerFidelidade.getAdapter().getCount(); x++) {
            if (spinnerFidelidade.getItemAtPosition(x).equals(pedido.getFidelidade())) {
                spinnerFidelidade.setSelection(x, false);
                break;
            }
        }

        switchOrcamento.setChecked(pedido.isOrcamento());

        // The triangular-operation customer field is shown and filled only when the order type is
        // a triangular operation; otherwise it is hidden.
        if (pedido.getTipoPedido() != null && pedido.getTipoPedido().isOpTriangular()) {
            showOpTriangularClienteField(true);
            setOpTriangularClientesId(pedido.getOpTriangClientesId());
        } else {
            showOpTriangularClienteField(false);
        }
    }

    @Override
    public void selecionaRepresentante(final boolean selectRepresentante) {
        spinnerRepresentante.setVisibility(selectRepresentante ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setB2B(boolean b2b) {
        switchCompatB2B.setChecked(b2b);
    }

    @Override
    public void setBonificacao(final String bonificacao) {
        inputBonificacao.getEditText().setText(bonificacao);
    }

    /**
     * Skips the selection while the adapter is missing or empty. The requested condition is not
     * kept, so it must be set again after OnChangeCondicaoPagamentoList provides items.
     * setFormaPagamento, setTabelaPreco and setTipoPedido follow the same rule.
     */
    @Override
    public void setCondicaoPagamento(CondicaoPagamento condicao) {
        if (spinnerCondicao != null && spinnerCondicao.getAdapter() != null && !spinnerCondicao.getAdapter().isEmpty()) {
            spinnerCondicao.setSelection(condicao);
        }
    }

    /**
     * Writes the same field as setPrazoAberto; restorePedido and showPedido use this one.
     */
    public void setCondicaoPagamentoAberta(final String condicao) {
        inputCondicaoAberta.getEditText().setText(condicao);
    }

    @Override
    public void setDesconto(final String desconto) {
        inputDesconto.getEditText().setText(desconto);
    }

    @Override
    public void setFator(final String fator) {
        inputFator.getEditText().setText(fator);
    }

    /**
     * Finds the first adapter position whose value equals fidelidade, defaulting to 0. That
     * position is incremented when it is below the item count, and the result goes to
     * setSelection. Example: items [0.0, 5.0, 10.0] with fidelidade 5.0 give x = 1, and 2 is
     * passed. With no match, 1 is passed.
     */
    @Override
    public void setFidelidade(double fidelidade) {
        int spinnerFidelidadePosition = 0;
        for (int x = 0; x < spinnerFidelidade.getAdapter().getCount(); x++) {
            if (spinnerFidelidade.getItemAtPosition(x).equals(fidelidade)) {
                spinnerFidelidadePosition = x;
                break;
            }
        }

        if (spinnerFidelidadePosition < spinnerFidelidade.getAdapter().getCount()) {
            spinnerFidelidadePosition++;
        }

        spinnerFidelidade.setSelection(spinnerFidelidadePosition);
    }

    @Override
    public void setFormaPagamento(FormaPagamento forma) {
        if (spinnerForma != null && spinnerForma.getAdapter() != null && !spinnerForma.getAdapter().isEmpty()) {
            spinnerForma.setSelection(forma);
        }
    }

    /**
     * With null, position 1 is selected only when the order has no freight string; otherwise the
     * current selection stays. That branch requires the presenter to hold an order.
     */
    @Override
    public void setFrete(Frete.TipoFrete frete) {
        if(frete != null) {
            spinnerFrete.setSelection(frete);
        }
        else {

            if(StringUtils.isNullOrEmpty(getPresenter().getPedido().getFrete())){
                spinnerFrete.setSelection(1);
            }

        }

    }

    @Override
    public void setIsSomaFrete(final boolean isSomaFrete) {
        switchCompatSomaFrete.setChecked(isSomaFrete);
    }

    /**
     * Shows the customer as "trade name - customer code" after looking up the id in ClienteRep. It
     * shows the raw id when the lookup finds nothing or there is no Context, and shows a null or
     * empty id as it is.
     */
    @Override
    public void setOpTriangularClientesId(String id) {
        if (inputOpTriangularCliente.getEditText() != null) {
            if (!StringUtils.isNullOrEmpty(id)) {
                if (getContext() != null) {
                    Cliente cliente = ClienteRep.getInstance(getContext()).getById(id);
                    if (cliente != null)
                        id = cliente.getNomeFantasia() + " - " + cliente.getCodigoCliente();
                }
            }
            inputOpTriangularCliente.getEditText().setText(id);
        }
    }

    @Override
    public void setOrcamento(boolean orcamento) {
        switchOrcamento.setChecked(orcamento);
    }

    @Override
    public void setOrdemProgramada(boolean ordemProgramada) {
        switchCompatOrdemProgramada.setChecked(ordemProgramada);
    }

    @Override
    public void setPercDescontoFinanceiro(String percDescontoFinanceiro) {
        if (inputDescontoFinanceiro.getEditText() != null) {
            inputDescontoFinanceiro.getEditText().setText(percDescontoFinanceiro);
        }
    }

    @Override
    public void setPercentualFrete(final String percentual) {
        inputFretePercentual.getEditText().setText(percentual);
    }

    @Override
    public void setPermiteEntregaParcial(boolean permiteEntrega) {
        switchCompatPermiteEntregaParcial.setChecked(permiteEntrega);
    }

    @Override
    public void setPrazoAberto(final String s) {
        inputCondicaoAberta.getEditText().setText(s);
    }

    /**
     * Selects the order's representative held by the presenter. The scan requires both codigo and
     * preposto to match, so entries that share a code but have different prepostos are told apart.
     * Nothing happens when the order has no representative or the list is empty.
     */
    @Override
    public void setRepresentante(Representante representante) {
        if (getPresenter().getPedido().getmRepresentante() == null || spinnerRepresentante.getAdapter().isEmpty()) {
            return;
        }

        spinnerRepresentante.setSelection(getPresenter().getPedido().getmRepresentante());

        for (int x = 0; x < spinnerRepresentante.getAdapter().getCount(); x++) {
            if ((getPresenter().getPedido().getmRepresentante().getCodigo().equals(
                    spinnerRepresentante.getAdapter().getItem(x).getCodigo()))
                    && (getPresenter().getPedido().getmRepresentante().getPreposto().equals(
                    spinnerRepresentante.getAdapter().getItem(x).getPreposto()))) {
                spinnerRepresentante.setSelection(x, false);
                break;
            }
        }
    }

    @Override
    public void setTabelaPreco(TabelaPrecos tabelaPreco) {
        if (spinnerTabelaPreco != null && spinnerTabelaPreco.getAdapter() != null && !spinnerTabelaPreco.getAdapter().isEmpty()) {
            spinnerTabelaPreco.setSelection(tabelaPreco);
        }
    }

    @Override
    public void setTipoPedido(TipoPedido tipoPedido) {
        if (spinnerTipoPedido != null && spinnerTipoPedido.getAdapter() != null && !spinnerTipoPedido.getAdapter().isEmpty()) {
            spinnerTipoPedido.setSelection(tipoPedido);
        }
    }

    /**
     * Sends the required-field error to whichever condition control is visible, following the same
     * rule as removeErrorCondicaoPagamentoInvalida.
     */
    @Override
    public void showErrorCondicaoPagamento() {
        if (spinnerCondicao.getVisibility() == View.GONE) {
            inputCondicaoAberta.setError(getString(R.string.required_field));
            return;
        }
        spinnerCondicao.setError(R.string.required_field);
    }

    @Override
    public void showErrorCondicaoPagamentoInvalida() {
        if (spinnerCondicao.getVisibility() == View.GONE) {
            inputCondicaoAberta.setError(getString(R.string.invalid_condicao_pagamento_for_the_representative));
            return;
        }
        spinnerCondicao.setError(R.string.invalid_condicao_pagamento_for_the_representative);
    }

    @Override
    public void showErrorEmpresaInvalida() {
        spinnerEmpresa.setError(R.string.invalid_empresa_for_the_representative);
    }

    @Override
    public void showErrorEnderecoEntrega() {
        GuaDialog.showAlertaOk(getContext(), R.string.app_field_alert, R.string.msg_endereco_entrega_obrigatorio);
    }

    @Override
    public void showErrorFormaPagamento() {
        spinnerForma.setError(R.string.invalid_forma_pagamento_for_the_representative);
    }

    @Override
    public void showErrorOpTriangularClienteObrigatorio() {
        inputOpTriangularCliente.setError(getString(R.string.invalid_cliente_op_triangular));
    }

    @Override
    public void showErrorPrevisaoEntrega() {
        GuaDialog.showAlertaOk(getContext(), R.string.app_field_alert, R.string.msg_previsao_entrega_obrigatoria);
    }

    @Override
    public void showErrorPrevisaoEntrega(String message) {
        GuaDialog.showAlertaOk(getContext(), R.string.app_field_alert, getString(R.string.msg_previsao_entrega_minima, message));
    }

    @Override
    public void showErrorRepresentanteInvalido() {
        spinnerRepresentante.setError(R.string.invalid_representante);
    }

    @Override
    public void showErrorTabelaPreco() {
        spinnerTabelaPreco.setError(R.string.invalid_tabela_preco_for_the_representative);
    }

    @Override
    public void showErrorTipoPedidoInvalido() {
        spinnerTipoPedido.setError(R.string.invalid_tipo_pedido_for_the_representative);
    }

    /**
     * Marks fields on screen and does not stop at the first problem. A fidelity or freight spinner
     * with no selection gets its own error message.
     */
    @Override
    public boolean showErrors() {

        if (StringUtils.isNullOrEmpty(inputDesconto.getEditText().toString())) {
            inputDesconto.setError(getString(R.string.invalid_int));
        }

        if (StringUtils.isNullOrEmpty(inputFator.getEditText().toString())) {
            inputFator.setError(getString(R.string.invalid_int));
        }

        if (spinnerFidelidade.getSelectedItem() == null) {
            spinnerFidelidade.setError(R.string.invalid_fidelidade);
        }

        if (spinnerFrete.getSelectedItem() == null){
            spinnerFrete.setError(R.string.invalid_frete);
        }

        return false;
    }

    @Override
    public void showMargemIdeal(final boolean isToSHow) {

        if (isToSHow) {
            inputMargemIdeal.setVisibility(View.VISIBLE);
        } else {
            inputMargemIdeal.setVisibility(View.GONE);
        }
    }

    /**
     * Does nothing when the triangular-customer layout was not found in onCreateView.
     */
    @Override
    public void showOpTriangularClienteField(boolean shouldShow) {
        int state = shouldShow ? View.VISIBLE : View.GONE;

        if (layoutOpTriangularCliente != null) {
            layoutOpTriangularCliente.setVisibility(state);
        }
    }

    /**
     * Fills the screen when an order is first shown. Unlike restorePedido, it selects spinners
     * only by object, without the codigo scan. It also applies several rules that depend on the
     * customer, the intent and the parameters, and it can change the order itself.
     */
    @Override
    public void showPedido(Pedido pedido) {
        if (pedido == null)
            return;

        inputFreteValor.getEditText().setText(FormatUtil.toDecimal(pedido.getFreteValor()));
        inputFretePercentual.getEditText().setText(FormatUtil.toDecimal(pedido.getPercentualFrete()));

        String razao = pedido.getCliente().getRazaoSocial();
        String fantasia = pedido.getCliente().getNomeFantasia();

        if (pedido.getCliente().isPessoaFisica()) {
            inputRazaoCliente.setVisibility(View.GONE);
            fantasia = razao;
        } else {
            inputRazaoCliente.setVisibility(View.VISIBLE);
        }
        inputFantasiaCliente.setText(fantasia);
        inputRazaoCliente.setText(razao);

        // The representative is preselected only when the order has one, the list is not empty and
        // Param.isSelecionaRepresentanteNaOrdem() is on.
        if ((pedido.getmRepresentante() != null && !pedido.getRepresentante().isEmpty())
                && !spinnerRepresentante.getAdapter().isEmpty() && Param.getParam().isSelecionaRepresentanteNaOrdem()) {
            spinnerRepresentante.setSelection(pedido.getmRepresentante());
        }

        if (pedido.getEmpresa() != null) {
            spinnerEmpresa.setSelection(pedido.getEmpresa());
        }

        if (pedido.getTipoPedido() != null) {
            spinnerTipoPedido.setSelection(pedido.getTipoPedido());
        }

        if (pedido.getFormaPagto() != null &&
                spinnerForma != null && spinnerForma.getAdapter() != null && !spinnerForma.getAdapter().isEmpty()) {
            spinnerForma.setSelection(pedido.getFormaPagto());
        }

        if (pedido.getCondicaoPagto() != null) {
            if (Param.getParam().isPrazoAberto()) {
                setCondicaoPagamentoAberta(getPresenter().getStringCondicaoAberta(pedido.getCondicaoPagto().getPrazoList()));
            } else {
                setCondicaoPagamento(pedido.getCondicaoPagto());
            }
        }

        if (pedido.getTabelaPreco() != null) {
            setTabelaPreco(pedido.getTabelaPreco());
        }

        if (pedido.getFrete() != null) {
            setFrete(Frete.TipoFrete.valueOf(pedido.getFrete()));
        } else {
            setFrete(null);
        }

        // A customer with restricted fidelity forces its own fidelity value on both the spinner
        // and the order, replacing whatever value the order held.
        if(pedido.getCliente().isRestringeClienteFidelidade()) {
            setFidelidade(pedido.getCliente().getDescFidelidade());
            pedido.setFidelidade(pedido.getCliente().getDescFidelidade());
        } else {
            setFidelidade(pedido.getFidelidade());
        }

        // When the order type does not use a price table, the ideal-margin field is shown with the
        // order's header margin. This method never hides it; showMargemIdeal does that.
        if (pedido.getTipoPedido() != null && !pedido.getTipoPedido().utilizaTabelaPreco()) {
            if(inputMargemIdeal != null && inputMargemIdeal.getEditText() != null) {
                inputMargemIdeal.setVisibility(View.VISIBLE);
                inputMargemIdeal.getEditText().setText(String.valueOf(pedido.getValorMargemIdealCab()));
            }
        }

        if(inputMargemIdeal != null) {
            // The info icon opens an explanation dialog. Each call to showPedido sets a new
            // listener, replacing the previous one.
            inputMargemIdeal.setEndIconOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    GuaDialog.showAlertaOk(getContext(), R.string.info, R.string.msg_info_marge_ideal_cabecalho);
                }
            });
        }

        switchOrcamento.setChecked(pedido.isOrcamento());

        // An order type passed in the activity intent under "extra_pedido_novo_tipo_ordem"
        // overrides the spinner choice made above from the order.
        if (getActivity() != null && getActivity().getIntent() != null && getActivity().getIntent().getParcelableExtra("extra_pedido_novo_tipo_ordem") != null) {
            spinnerTipoPedido.setSelection((TipoPedido) getActivity().getIntent().getParcelableExtra("extra_pedido_novo_tipo_ordem"));
        }

        // When the customer allows partial delivery, the switch is turned on and the presenter is
        // told directly. If the switch was unchecked, its listener also fires, so
        // changePermiteEntregaParcial(true) can run twice. The switch is never turned off here.
        if(pedido.getCliente().isPermiteEntregaParcial()) {
            switchCompatPermiteEntregaParcial.setChecked(true);
            getPresenter().changePermiteEntregaParcial(true);
        }

        if (pedido.getTipoPedido() != null && pedido.getTipoPedido().isOpTriangular()) {
            showOpTriangularClienteField(true);
            setOpTriangularClientesId(pedido.getOpTriangClientesId());
        } else {
            showOpTriangularClienteField(false);
        }
    }
}
