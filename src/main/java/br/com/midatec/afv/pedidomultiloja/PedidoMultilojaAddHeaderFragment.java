/*
 * Fills and reads the header of a multi-store order and acts as the view that a presenter, reached
 * through getPresenter(), drives. The presenter pushes option lists into the spinners, shows,
 * hides or locks fields, and writes values in through the setters and showPedido. It reads the
 * typed values back through the provide methods and isValidState. User actions go the other way:
 * spinner selections, switch toggles, row taps and search buttons are each forwarded to a matching
 * presenter request. Every widget field is null until onCreateView assigns it, and most methods
 * use those fields without a null check, so presenter calls must come after the view is built.
 */
package br.com.midatec.afv.pedidomultiloja;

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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;

import br.com.midatec.afv.R;
import br.com.midatec.afv.dados.CondicaoPagamento;
import br.com.midatec.afv.dados.Empresa;
import br.com.midatec.afv.dados.FormaPagamento;
import br.com.midatec.afv.dados.Frete;
import br.com.midatec.afv.dados.TabelaPrecos;
import br.com.midatec.afv.dados.TipoPedido;
import br.com.midatec.afv.parametro.Param;
import br.com.midatec.afv.pedido.BasePedido;
import br.com.midatec.afv.pedido.descontosad.DescontosAdicionais;
import br.com.midatec.guaranilib.view.MaterialSpinner;
import br.com.midatec.sinc.model.Representante;
import br.com.midatec.util.FormatUtil;
import br.com.midatec.util.MathUtil;
import br.com.midatec.util.MonetarioTextWatcher;
import br.com.midatec.util.SpinnerEvents;
import br.com.midatec.util.StringUtils;

import com.google.android.material.textfield.TextInputLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Serves as both the item-selected listener for all eight spinners and the click listener for the
 * buttons and rows, so both callbacks switch on the id of the view that fired.
 */
public class PedidoMultilojaAddHeaderFragment extends PedidoMultilojaFragment implements PedidoMultilojaHeaderInterface, AdapterView.OnItemSelectedListener,
        View.OnClickListener {

    private MaterialSpinner<CondicaoPagamento> spinnerCondicao;
    private MaterialSpinner<Empresa> spinnerEmpresa;
    private MaterialSpinner<FormaPagamento> spinnerForma;
    private MaterialSpinner<Frete.TipoFrete> spinnerFrete;
    private MaterialSpinner<Representante> spinnerRepresentante;
    private MaterialSpinner<TabelaPrecos> spinnerTabelaPreco;
    private MaterialSpinner<TipoPedido> spinnerTipoPedido;
    /**
     * Holds loyalty percentages as plain Double values, so selecting one depends on Double.equals
     * and not on object identity.
     */
    private MaterialSpinner<Double> spinnerFidelidade;
    /**
     * Holds the four text fields that get the cursor-to-end focus listener in onCreateView; no
     * other code reads it.
     */
    private TextInputLayout[] INPUTS;

    private TextInputLayout inputBonificacao;
    private TextInputLayout inputDesconto;
    private TextInputLayout inputDescontoFinanceiro;
    private TextInputLayout inputFator;
    private TextInputLayout inputFreteValor;
    private TextInputLayout inputFretePercentual;
    private TextInputLayout inputCondicaoAberta;

    private SwitchCompat switchCompatSomaFrete;
    private SwitchCompat switchCompatOrdemProgramada;
    private SwitchCompat switchCompatPermiteEntregaParcial;
    private SwitchCompat switchCompatB2B;
    private SwitchCompat switchDigitacaoRede;

    private ImageButton btnSearchTabela;
    private ImageButton btnSearchForma;
    private ImageButton btnSearchCondicao;
    private ImageButton btnDescontosAdicionais;

    /**
     * Caches the discount parsed by MonetarioTextWatcher, which is only registered when
     * decimaisAuto is on; in that mode provideDesconto returns this field instead of parsing the
     * text again.
     */
    private double mDesconto;
    /**
     * Works like mDesconto, but for the factor field, and is returned by provideFator when
     * decimaisAuto is on.
     */
    private double mFator;

    public static PedidoMultilojaAddHeaderFragment newInstance() {
        return new PedidoMultilojaAddHeaderFragment();
    }

    @Override
    public void OnChangeCondicaoPagamentoList(List<CondicaoPagamento> allCondicaoPagamento) {
        spinnerCondicao.updateAdapter(allCondicaoPagamento);
    }

    @Override
    public void OnChangeEmpresaList(List<Empresa> allEmpresas) {
        spinnerEmpresa.updateAdapter(allEmpresas);
    }

    @Override
    public void OnChangeFidelidadeList(List<Double> percFidelidadeList) {
        spinnerFidelidade.updateAdapter(percFidelidadeList);
    }

    @Override
    public void OnChangeFormaPagamentoList(List<FormaPagamento> allFormaPagamento) {
        spinnerForma.updateAdapter(allFormaPagamento);
    }

    @Override
    public void OnChangeFreteList(List<Frete.TipoFrete> allFrete) {
        // Hands the adapter a new ArrayList built from the given list, so the adapter does not
        // keep a reference to the caller's list.
        spinnerFrete.updateAdapter(new ArrayList<>(allFrete));
    }

    @Override
    public void OnChangeRepresentanteList(List<Representante> allRepresentantes) {
        spinnerRepresentante.updateAdapter(allRepresentantes);
    }

    @Override
    public void OnChangeTabelaPrecosList(List<TabelaPrecos> allTabelaPrecos) {
        spinnerTabelaPreco.updateAdapter(allTabelaPrecos);
    }

    @Override
    public void OnChangeTipoPedidoList(List<TipoPedido> allTipoPedido) {
        spinnerTipoPedido.updateAdapter(allTipoPedido);
    }

    @Override
    public void disablePrazoAberto() {
        // Undoes enablePrazoAberto by showing the spinner and its search button and hiding the
        // free-text condition field; the error methods below choose their target from the
        // spinner's visibility that this sets.
        spinnerCondicao.setVisibility(View.VISIBLE);
        btnSearchCondicao.setVisibility(View.VISIBLE);
        inputCondicaoAberta.setVisibility(View.GONE);
    }

    @Override
    public void enableBonificacao(boolean enable) {
        inputBonificacao.setVisibility(enable ? View.VISIBLE : View.GONE);
    }

    @Override
    public void enableDescontoFator(boolean enable) {
        // Locks or unlocks the factor and the discount together; enableDescontoGlobal below
        // touches only the discount.
        inputFator.setEnabled(enable);
        inputDesconto.setEnabled(enable);
        // The button field is null before onCreateView, and this check lets the method be called
        // in that state without failing.
        if (btnDescontosAdicionais != null) {
            btnDescontosAdicionais.setEnabled(enable);
            if (!enable) {
                // A disabled ImageButton keeps its look, so the gray filter is what marks it as
                // inactive; clearColorFilter brings back the normal colours.
                btnDescontosAdicionais.setColorFilter(Color.GRAY);
            } else {
                btnDescontosAdicionais.clearColorFilter();
            }
        }
    }

    @Override
    public void enableDescontoFinanceiro(boolean enable) {
        inputDescontoFinanceiro.setVisibility(enable ? View.VISIBLE : View.GONE);
    }

    @Override
    public void enableDescontoGlobal(boolean enable) {
        // Changes the discount field and the additional-discounts button but leaves the factor
        // field in whatever state it was in.
        inputDesconto.setEnabled(enable);
        if (btnDescontosAdicionais != null) {
            btnDescontosAdicionais.setEnabled(enable);
            if (!enable) {
                btnDescontosAdicionais.setColorFilter(Color.GRAY);
            } else {
                btnDescontosAdicionais.clearColorFilter();
            }
        }
    }

    @Override
    public void enableDigitacaoRede(boolean enable) {
        switchDigitacaoRede.setEnabled(enable);
    }

    @Override
    public void enableDocumento(boolean enable) {
        // Shows or hides the loyalty spinner, while enableFidelidade only changes whether it
        // accepts input.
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
    public void enableFretePercentual(boolean enable) {
        // Changes visibility instead of the enabled state, unlike enableValorFrete, which keeps
        // the freight value field visible and only locks it.
        inputFretePercentual.setVisibility(enable ? View.VISIBLE : View.GONE);

    }

    @Override
    public void enablePrazoAberto() {
        // Switches the payment condition to typed-in terms: the spinner and its search button are
        // removed from the layout and the free-text field is shown in their place.
        spinnerCondicao.setVisibility(View.GONE);
        btnSearchCondicao.setVisibility(View.GONE);
        inputCondicaoAberta.setVisibility(View.VISIBLE);
    }

    @Override
    public void enableSomaFrete(boolean enable) {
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

    @Override
    public void enableValorFrete(boolean enable) {
        inputFreteValor.setEnabled(enable);
    }

    @Override
    public boolean isValidState() {
        // Runs the same three checks as showErrors but marks no field. Empty discount text, empty
        // factor text or no loyalty selection each make the result false.
        boolean valid = true;
        if(StringUtils.isNullOrEmpty(inputDesconto.getEditText().getText().toString())){
            valid = false;
        }
        if (StringUtils.isNullOrEmpty(inputFator.getEditText().getText().toString())){
            valid = false;
        }
        if (spinnerFidelidade.getSelectedItem() == null) {
            valid = false;
        }
        return valid;
    }

    @Override
    public void listCondicaoPagamento() {
        // Opens the spinner's dropdown only when it has items and is enabled, so an empty or
        // locked list is never shown; the other list methods follow the same rule.
        if (!spinnerCondicao.getAdapter().isEmpty() && spinnerCondicao.isEnabled()) {
            spinnerCondicao.performClick();
        }
    }

    @Override
    public void listFormaPagamento() {
        if (!spinnerForma.getAdapter().isEmpty() && spinnerForma.isEnabled()) {
            spinnerForma.performClick();
        }
    }

    @Override
    public void listTabelaPreco() {
        if (!spinnerTabelaPreco.getAdapter().isEmpty() && spinnerTabelaPreco.isEnabled()) {
            spinnerTabelaPreco.performClick();
        }
    }

    @Override
    public void listTipoPedido() {
        if (!spinnerTipoPedido.getAdapter().isEmpty() && spinnerTipoPedido.isEnabled()) {
            spinnerTipoPedido.performClick();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_condicao_add:
                getPresenter().requestSearchCondicao();
                break;
            case R.id.btn_forma_add:
                getPresenter().requestSearchFormaPagamento();
                break;
            case R.id.btn_tabela_add:
                getPresenter().requestSearchTabelaPrecos();
                break;
            // Tapping the whole row toggles its switch through performClick, which also fires the
            // switch's checked-change listener and so reaches the presenter.
            case R.id.layout_soma_frete_add:
                switchCompatSomaFrete.performClick();
                break;
            case R.id.layout_ordem_programada_add:
                switchCompatOrdemProgramada.performClick();
                break;
            case R.id.layout_permite_entrega_parcial_add:
                switchCompatPermiteEntregaParcial.performClick();
                break;
            case R.id.layout_b2b_add:
                switchCompatB2B.performClick();
                break;
            case R.id.layout_digitacao_rede_add:
                // performClick toggles even a disabled switch, so the row follows the switch's state.
                if (switchDigitacaoRede.isEnabled()) {
                    switchDigitacaoRede.performClick();
                }
                break;
            case R.id.btn_descontos_adicionais_add:
                // The global discount sent to the presenter defaults to 0 when the field is
                // missing or empty; otherwise it is the field's text parsed by FormatUtil.
                double descontoGlobal = 0;
                if (inputDesconto.getEditText() != null && inputDesconto.getEditText().getText() != null && !StringUtils.isNullOrEmpty(inputDesconto.getEditText().getText().toString())) {
                    descontoGlobal = FormatUtil.toDouble(inputDesconto.getEditText().getText().toString());
                }
                if (getPresenter() != null) {
                    getPresenter().requestDescontosAdicionais(descontoGlobal);
                }
                break;

            case R.id.pedido_op_condicao_edt_add:
                // Tapping the free-text condition field asks the presenter for the typed-in terms;
                // this click listener is attached only when the layout has an EditText.
                getPresenter().requestCondicaoAberta();
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.pedido_multiloja_op_header, container, false);

        // The shared header layout carries rows this screen does not use: status, the ETD row and
        // the financial-discount row are hidden, and the network-entry row is made visible.
        v.findViewById(R.id.pedido_op_status_txt).setVisibility(View.GONE);
        v.findViewById(R.id.pedido_op_status).setVisibility(View.GONE);
        v.findViewById(R.id.layout_digitacao_rede_add).setVisibility(View.VISIBLE);
        v.findViewById(R.id.diag_add_pedido_etd).setVisibility(View.GONE);
        v.findViewById(R.id.pedido_op_p_dsc_financeiro_lo).setVisibility(View.GONE);

        inputFator = v.findViewById(R.id.pedido_multiloja_fator_add);
        inputDesconto = v.findViewById(R.id.pedido_multiloja_desconto_add);
        inputFreteValor = v.findViewById(R.id.pedido_op_valor_frete_add);
        inputBonificacao = v.findViewById(R.id.pedido_multiloja_bonificacao_add);
        inputFretePercentual = v.findViewById(R.id.pedido_op_p_frete_add);
        inputDescontoFinanceiro = v.findViewById(R.id.pedido_op_dsc_financeiro_add);

        // Only these four fields get the cursor-to-end focus behaviour; bonificação and financial
        // discount are left out.
        INPUTS = new TextInputLayout[]{
                inputFreteValor,
                inputFretePercentual,
                inputDesconto,
                inputFator,
        };

        spinnerRepresentante = v.findViewById(R.id.spinner_representante_add);
        spinnerEmpresa = v.findViewById(R.id.spinner_empresa_add);
        spinnerTipoPedido = v.findViewById(R.id.spinner_tipo_pedido_add);
        spinnerForma = v.findViewById(R.id.spinner_forma_add);
        spinnerCondicao = v.findViewById(R.id.spinner_condicao_add);
        spinnerTabelaPreco = v.findViewById(R.id.spinner_tabela_add);
        spinnerFidelidade = v.findViewById(R.id.spinner_fidelidade_add);
        spinnerFrete = v.findViewById(R.id.spinner_frete_add);
        inputCondicaoAberta = v.findViewById(R.id.pedido_op_condicao_lo_add);
        switchCompatSomaFrete = v.findViewById(R.id.add_switch_compat_soma_frete_add);
        switchCompatOrdemProgramada = v.findViewById(R.id.add_switch_compat_ordem_programada_add);
        switchCompatPermiteEntregaParcial = v.findViewById(R.id.add_switch_compat_permite_entrega_parcial_add);
        switchCompatB2B = v.findViewById(R.id.add_switch_compat_b2b_add);
        switchDigitacaoRede = v.findViewById(R.id.switch_digitacao_rede_add);
        btnSearchCondicao = v.findViewById(R.id.btn_condicao_add);
        btnSearchTabela = v.findViewById(R.id.btn_tabela_add);
        btnSearchForma = v.findViewById(R.id.btn_forma_add);
        btnDescontosAdicionais = v.findViewById(R.id.btn_descontos_adicionais_add);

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
        v.findViewById(R.id.layout_soma_frete_add).setOnClickListener(this);
        v.findViewById(R.id.layout_ordem_programada_add).setOnClickListener(this);
        v.findViewById(R.id.layout_permite_entrega_parcial_add).setOnClickListener(this);
        v.findViewById(R.id.layout_b2b_add).setOnClickListener(this);
        v.findViewById(R.id.layout_digitacao_rede_add).setOnClickListener(this);
        // getEditText can return null for a TextInputLayout, so the click listener is only
        // attached when the edit text exists.
        if (inputCondicaoAberta.getEditText() != null) {
            inputCondicaoAberta.getEditText().setOnClickListener(this);
        }

        // The switch listeners forward each new checked state to the presenter; a programmatic
        // setChecked that changes the state, as in setIsSomaFrete, fires them too.
        switchCompatSomaFrete.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                getPresenter().changeSomaFrete(isChecked);
            }
        });

        switchCompatOrdemProgramada.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                getPresenter().changeOrdemProgramada(isChecked);
            }
        });

        switchCompatPermiteEntregaParcial.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                getPresenter().changePermiteEntregaParcial(isChecked);
            }
        });

        // In decimaisAuto mode both fields are formatted as money with 2 decimals, and each parsed
        // value is kept in mDesconto or mFator. Param is read once here, at view creation.
        if (Param.getParam().isDecimaisAuto()) {
            // This watcher is added before the discount watcher below, so it is first in the
            // field's watcher list.
            inputDesconto.getEditText().addTextChangedListener(new MonetarioTextWatcher(2, (aDouble, s) -> mDesconto = aDouble));
            inputFator.getEditText().addTextChangedListener(new MonetarioTextWatcher(2, (aDouble, s) -> mFator = aDouble));
        }

        // Keeps the discount breakdown consistent with the typed global discount: the breakdown is
        // kept only while the typed value matches its rounded total. setText from setDesconto also
        // fires this, so a value written by the presenter goes through the same check.
        inputDesconto.getEditText().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

                // Nothing happens while there is no presenter, no order, no breakdown or no
                // company, because the company's decimal count is needed for the comparison.
                if (getPresenter() != null) {
                    BasePedido pedido = getPresenter().getPedido();
                    if (pedido != null) {

                        DescontosAdicionais descontos = pedido.getmDescontoAdicionais();
                        Empresa emp = pedido.getEmpresa();

                        if (descontos != null && emp != null) {

                            // Parses with the company's decimal count and rounds the breakdown
                            // total to the same count before comparing. For example, with a
                            // breakdown total of 10.00, typing 10 keeps it and typing 12 clears
                            // it.
                            double perDesc = FormatUtil.toDouble(charSequence.toString(), emp.getEmpresaDecimais());
                            double desconto = MathUtil.Arre(descontos.calcDescontoTotal(), emp.getEmpresaDecimais());

                            // Any mismatch drops all five partial discounts by setting each to
                            // null, so editing the global value by hand replaces the breakdown.
                            if (perDesc != desconto) {
                                descontos.setDesconto1(null);
                                descontos.setDesconto2(null);
                                descontos.setDesconto3(null);
                                descontos.setDesconto4(null);
                                descontos.setDesconto5(null);
                            }
                        }

                    }
                }

            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        switchCompatB2B.setOnCheckedChangeListener((buttonView, isChecked) -> getPresenter().changeB2B(isChecked));

        switchDigitacaoRede.setOnCheckedChangeListener((buttonView, isChecked) -> getPresenter().changeDigitacaoRede(isChecked));

        // Moving the cursor to the end when a field gains focus lets typing continue after the
        // existing value; losing focus does nothing.
        for (TextInputLayout inputLayout : INPUTS) {
            if (inputLayout.getEditText() != null) {
                inputLayout.getEditText().setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View view, boolean b) {
                        // The cast holds because this listener is only attached to the views
                        // returned by getEditText.
                        EditText edt = (EditText) view;
                        int length = edt.getText().length();

                        if (b) {
                            edt.setSelection(length);
                        }
                    }
                });
            }
        }

        return v;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        switch (parent.getId()) {
            case R.id.spinner_representante_add:
                // Each case casts the selected item to the type that spinner was filled with; the
                // cast must match the list given to the OnChange method for that spinner.
                getPresenter().onSelectRepresentante((Representante) parent.getSelectedItem());
                break;
            case R.id.spinner_empresa_add:
                getPresenter().onSelectEmpresa((Empresa) parent.getSelectedItem());
                // After a company is chosen, the freight-type spinner is enabled again according
                // to Param's isAlteraTipoFrete. This goes through the presenter's view reference
                // instead of calling enableTipoFrete here directly.
                getPresenter().getView().enableTipoFrete(Param.getParam().isAlteraTipoFrete());
                break;
            case R.id.spinner_tipo_pedido_add:
                getPresenter().onSelectTipoPedido((TipoPedido) parent.getSelectedItem());
                break;
            case R.id.spinner_forma_add:
                getPresenter().onSelectFormaPagamento((FormaPagamento) parent.getSelectedItem());
                break;
            case R.id.spinner_condicao_add:
                getPresenter().onSelectCondicaoPagamento((CondicaoPagamento) parent.getSelectedItem());
                break;
            case R.id.spinner_tabela_add:
                getPresenter().onSelectTabelaPreco((TabelaPrecos) parent.getSelectedItem());
                break;
            case R.id.spinner_fidelidade_add:
                getPresenter().onSelectFidelidade((Double) parent.getSelectedItem());
                break;
            case R.id.spinner_frete_add:
                getPresenter().onSelectFrete((Frete.TipoFrete) parent.getSelectedItem());
                break;
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        // A lost selection is reported to the presenter as null. The loyalty spinner has no case
        // here, so losing its selection sends nothing.
        switch (parent.getId()) {
            case R.id.spinner_representante_add:
                getPresenter().onSelectRepresentante(null);
                break;
            case R.id.spinner_empresa_add:
                getPresenter().onSelectEmpresa(null);
                break;
            case R.id.spinner_tipo_pedido_add:
                getPresenter().onSelectTipoPedido(null);
                break;
            case R.id.spinner_forma_add:
                getPresenter().onSelectFormaPagamento(null);
                break;
            case R.id.spinner_condicao_add:
                getPresenter().onSelectCondicaoPagamento(null);
                break;
            case R.id.spinner_tabela_add:
                getPresenter().onSelectTabelaPreco(null);
                break;
            case R.id.spinner_frete_add:
                getPresenter().onSelectFrete(null);
                break;
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The observer is tied to the view's lifecycle, so it stops when the view is destroyed.
        SpinnerEvents.observeSpinnerReset().observe(getViewLifecycleOwner(), param -> {
            // On the "TABELA_CAMPOS_PRECO" reset, the price table, payment method and payment
            // condition spinners are each given an empty list and set to position 0, which clears
            // the choices that depend on the price table.
            if (param.equals("TABELA_CAMPOS_PRECO")) {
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
        // Reads the field's text each time it is called, through FormatUtil with the argument 0,
        // so it returns what is typed now and not a cached value.
        return FormatUtil.toDouble(inputBonificacao.getEditText().getText().toString(), 0);
    }

    @Override
    public double provideDesconto() {
        // Which source is used depends on Param at call time: the value cached by
        // MonetarioTextWatcher, or the text parsed again.
        if (Param.getParam().isDecimaisAuto()) {
            return mDesconto;
        } else {
            return FormatUtil.toDouble(inputDesconto.getEditText().getText().toString(), 0);
        }
    }

    @Override
    public boolean provideDigitacaoRede() {
        return switchDigitacaoRede.isChecked();
    }

    @Override
    public double provideFator() {
        if (Param.getParam().isDecimaisAuto()) {
            return mFator;
        } else {
            return FormatUtil.toDouble(inputFator.getEditText().getText().toString(), 0);
        }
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
    public double providePercDescontoFinanceiro() {
        // Returns 0 when the layout has no edit text, which matches the null check in
        // setPercDescontoFinanceiro.
        return inputDescontoFinanceiro.getEditText() == null ? 0 : FormatUtil.toDouble(inputDescontoFinanceiro.getEditText().getText().toString(), 0);
    }

    @Override
    public boolean provideSomaFrete() {
        return switchCompatSomaFrete.isChecked();
    }

    @Override
    public void removeErrorCondicaoPagamentoInvalida() {
        // The target follows the current mode: with the spinner hidden by enablePrazoAberto, the
        // error is cleared on the free-text field, and otherwise on the spinner.
        if (spinnerCondicao.getVisibility() == View.GONE) {
            inputCondicaoAberta.setError(null);
        } else {
            spinnerCondicao.setError(null);
        }
    }

    @Override
    public void selecionaRepresentante(boolean enable) {
        spinnerRepresentante.setVisibility(enable ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setB2B(boolean b2b) {
        switchCompatB2B.setChecked(b2b);
    }

    @Override
    public void setBonificacao(String s) {
        inputBonificacao.getEditText().setText(s);
    }

    @Override
    public void setCondicaoPagamento(CondicaoPagamento condicao) {
        spinnerCondicao.setSelection(condicao);
    }

    /**
     * Not part of the view interface; showPedido calls it to put the typed-in terms text into the
     * field.
     */
    public void setCondicaoPagamentoAberta(String condicao) {
        inputCondicaoAberta.getEditText().setText(condicao);
    }

    @Override
    public void setDesconto(String s) {
        inputDesconto.getEditText().setText(s);
    }

    @Override
    public void setDigitacaoRede(boolean digitacaoRede) {
        switchDigitacaoRede.setChecked(digitacaoRede);
    }

    @Override
    public void setFator(String s) {
        inputFator.getEditText().setText(s);
    }

    @Override
    public void setFidelidade(double percFidelidade) {
        // Looks for the first item equal to the given percentage and selects one position after
        // it. With items 0.0, 5.0 and 10.0, asking for 5.0 finds index 1 and selects 2.
        int posicao = 0;
        for (int i = 0; i < spinnerFidelidade.getAdapter().getCount(); i++) {
            if (spinnerFidelidade.getItemAtPosition(i).equals(percFidelidade)) {
                posicao = i;
                break;
            }
        }
        // When nothing matches, posicao stays 0 and position 1 is selected. With an empty adapter,
        // 0 < 0 is false, so position 0 is selected.
        spinnerFidelidade.setSelection(posicao < spinnerFidelidade.getAdapter().getCount() ? posicao + 1 : posicao);
    }

    @Override
    public void setFormaPagamento(FormaPagamento formaPagamento) {
        spinnerForma.setSelection(formaPagamento);
    }

    @Override
    public void setFrete(Frete.TipoFrete frete) {
        // A null freight type selects position 1 instead of looking up an item.
        if (frete != null) {
            spinnerFrete.setSelection(frete);
        } else {
            spinnerFrete.setSelection(1);
        }
    }

    @Override
    public void setIsSomaFrete(boolean isSomaFrete) {
        switchCompatSomaFrete.setChecked(isSomaFrete);
    }

    @Override
    public void setOrdemProgramada(boolean isOrdemProgramada) {
        switchCompatOrdemProgramada.setChecked(isOrdemProgramada);
    }

    @Override
    public void setPercDescontoFinanceiro(String s) {
        if (inputDescontoFinanceiro.getEditText() != null) {
            inputDescontoFinanceiro.getEditText().setText(s);
        }
    }

    @Override
    public void setPercentualFrete(String s) {
        inputFretePercentual.getEditText().setText(s);
    }

    @Override
    public void setPermiteEntregaParcial(boolean permiteEntregaParcial) {
        switchCompatPermiteEntregaParcial.setChecked(permiteEntregaParcial);
    }

    @Override
    public void setPrazoAberto(String prazoAberto) {
        inputCondicaoAberta.getEditText().setText(prazoAberto);
    }

    @Override
    public void setTabelaPreco(TabelaPrecos tabela) {
        spinnerTabelaPreco.setSelection(tabela);
    }

    @Override
    public void setTipoPedido(TipoPedido tipo) {
        spinnerTipoPedido.setSelection(tipo);
    }

    @Override
    public void showErrorCondicaoPagamento() {
        if (spinnerCondicao.getVisibility() == View.GONE) {
            // Uses the same visibility test as removeErrorCondicaoPagamentoInvalida, so the error
            // lands on whichever control is shown.
            inputCondicaoAberta.setError(getString(R.string.error_condicao_nao_informada));
        } else {
            spinnerCondicao.setError(R.string.error_condicao_nao_informada);
        }
    }

    @Override
    public void showErrorCondicaoPagamentoInvalida() {
        if (spinnerCondicao.getVisibility() == View.GONE) {
            inputCondicaoAberta.setError(getString(R.string.error_condicao_invalida));
        } else {
            spinnerCondicao.setError(R.string.error_condicao_invalida);
        }
    }

    @Override
    public void showErrorEmpresaInvalida() {
        spinnerEmpresa.setError(R.string.error_empresa_invalida);
    }

    @Override
    public void showErrorFormaPagamento() {
        spinnerForma.setError(R.string.error_forma_nao_informada);
    }

    @Override
    public void showErrorRepresentanteInvalido() {
        spinnerRepresentante.setError(R.string.error_representante_invalido);
    }

    @Override
    public void showErrorTabelaPreco() {
        spinnerTabelaPreco.setError(R.string.error_tabela_nao_informada);
    }

    @Override
    public void showErrorTipoPedidoInvalido() {
        spinnerTipoPedido.setError(R.string.error_tipo_pedido_invalido);
    }

    @Override
    public boolean showErrors() {

        // Marks the same three conditions that isValidState checks, giving the discount and factor
        // the same message. The result is false whatever the checks find.
        if(StringUtils.isNullOrEmpty(inputDesconto.getEditText().getText().toString())){
            inputDesconto.setError(getString(R.string.info_invalid_data_modelo_negocio_fidelidade_pedido_desconto));
        }
        if (StringUtils.isNullOrEmpty(inputFator.getEditText().getText().toString())){
            inputFator.setError(getString(R.string.info_invalid_data_modelo_negocio_fidelidade_pedido_desconto));
        }
        if (spinnerFidelidade.getSelectedItem() == null) {
            spinnerFidelidade.setError(R.string.error_fidelidade_nao_informado);
        }
        return false;
    }

    @Override
    public void showPedido(PedidoMultiloja pedido) {
        if (pedido != null) {
            // Freight value and percentage are always written, formatted by FormatUtil.toDecimal,
            // even when they are zero.
            inputFreteValor.getEditText().setText(FormatUtil.toDecimal(pedido.getFreteValor()));
            inputFretePercentual.getEditText().setText(FormatUtil.toDecimal(pedido.getPercentualFrete()));

            // Each spinner is only moved when the order has a value for it, so a null leaves the
            // current selection unchanged.
            if (pedido.getEmpresa() != null) {
                spinnerEmpresa.setSelection(pedido.getEmpresa());
            }
            if (pedido.getTipoPedido() != null) {
                spinnerTipoPedido.setSelection(pedido.getTipoPedido());
            }
            if (pedido.getFormaPagto() != null) {
                spinnerForma.setSelection(pedido.getFormaPagto());
            }
            if (pedido.getCondicaoPagto() != null) {
                // In prazo-aberto mode the condition's term list is turned into text by the
                // presenter and put in the free-text field; otherwise the condition object is
                // selected in the spinner.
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
                // The stored freight string must match a TipoFrete constant name exactly, because
                // Enum.valueOf throws IllegalArgumentException otherwise. No freight value goes to
                // setFrete(null), which selects position 1.
                setFrete(Frete.TipoFrete.valueOf(pedido.getFrete()));
            } else {
                setFrete(null);
            }
            // Loyalty is always applied, with the same search and offset as setFidelidade.
            setFidelidade(pedido.getFidelidade());

        }
    }

    @Override
    protected PedidoMultiloja onSave(PedidoMultiloja pedido) {
        // Returns the order exactly as it was given, without writing any header field into it.
        return pedido;
    }

    /**
     * This fragment does not use the ideal-margin display, so the call does nothing.
     */
    @Override
    public void showMargemIdeal(boolean showMargemIdeal) {

    }

    @Override
    public void setRepresentante(Representante representante) {

    }

    @Override
    public double provideMargemIdeal() {
        // Always returns 0, because this screen has no ideal-margin input.
        return 0;
    }

    @Override
    public void invisibleTabPreco(boolean show) {

    }
}
