/*
 * Runs the client form page for supplementary data: observations, revenue band, SUFRAMA, SIVISA
 * and CRF numbers and dates, counts, and secondary contacts. onCreate loads the revenue bands
 * once, and onCreateView binds the views and wires the date fields to a picker. onViewCreated
 * fills the form from the host's Cliente, and onSave, which the base class calls on pause, writes
 * the form back. Each date field keeps its chosen Date in the EditText's tag, apart from the
 * displayed text, and onSave reads only that tag. The tag is dropped when the text is emptied and
 * carried across state saves under the TAG_ bundle keys.
 */
package br.com.midatec.afv.cliente;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.EditText;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;

import br.com.ellero.canarinho.watcher.CPFCNPJTextWatcher;
import br.com.midatec.afv.R;
import br.com.midatec.afv.dados.Cliente;
import br.com.midatec.afv.dados.DadosAdicionais;
import br.com.midatec.afv.dados.FaixaFaturamento;
import br.com.midatec.afv.persistence.FaixaFaturamentoRep;
import br.com.midatec.guaranilib.view.MaterialSpinner;
import br.com.midatec.util.DataUtil;
import br.com.midatec.util.Utils;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * The item-click callback is left empty, and the click callback serves only the date fields.
 */
public class CadastroClienteObservacaoFragment extends CadastroClienteFragment implements AdapterView.OnItemClickListener, View.OnClickListener {

    private NestedScrollView rView;
    private com.google.android.material.textfield.TextInputLayout textInputDataFundacao;
    private com.google.android.material.textfield.TextInputLayout textInputDataSivisa;
    private TextInputLayout textInputValidadeSuframa;
    private com.google.android.material.textfield.TextInputLayout textInputPercAdicionalComissao;
    private MaterialSpinner<FaixaFaturamento> spinnerFaixaFaturameto;
    private SwitchCompat switchRegimeEspecial;
    private SwitchCompat switchPredioProprio;
    private SwitchCompat switchPossuiRede;
    private com.google.android.material.textfield.TextInputLayout textInputSuframa;
    private com.google.android.material.textfield.TextInputLayout textInputNumeroCheckouts;
    private com.google.android.material.textfield.TextInputLayout textInputNumeroLojas;
    private com.google.android.material.textfield.TextInputLayout textInputNumeroFuncionarios;
    private com.google.android.material.textfield.TextInputLayout textInputAreaComercial;
    private com.google.android.material.textfield.TextInputLayout textInputTelefoneSecundario;
    private com.google.android.material.textfield.TextInputLayout textInputCNAE;
    private com.google.android.material.textfield.TextInputLayout textInputEmailSecundario;
    private EditText inputObservaxaoGeral;
    private TextInputLayout textInputNumeroSivisa;
    private TextInputLayout textInputDataCRF;
    private TextInputLayout textInputCRF;
    private TextInputLayout textInputReferenciaBancaria;

    /**
     * Bundle keys for the Date tags saved in onSaveInstanceState; TAG_VALIDADE_CRF carries the CRF
     * date tag.
     */
    private static final String TAG_DATA_FUNDACAO = "tag_data_fundacao";
    private static final String TAG_DATA_SIVISA = "tag_data_sivisa";
    private static final String TAG_VALIDADE_SUFRAMA = "tag_validade_suframa";
    private static final String TAG_VALIDADE_CRF = "tag_validade_crf";

    /**
     * This must run before any other method touches the view fields. The layout must contain
     * et_cnpj, or the call that attaches the CPF/CNPJ watcher fails on a null view.
     */
    private void bindViews(View view) {
        rView = view.findViewById(R.id.scroll_view);
        spinnerFaixaFaturameto = view.findViewById(R.id.spinner_faixa_faturameto);
        switchRegimeEspecial = view.findViewById(R.id.switch_regime_especial);
        switchPredioProprio = view.findViewById(R.id.switch_predio_proprio);
        switchPossuiRede = view.findViewById(R.id.switch_possui_rede);
        textInputDataFundacao = view.findViewById(R.id.textInputDataFundacao);
        textInputCNAE = view.findViewById(R.id.textInputCNAE);
        inputObservaxaoGeral = view.findViewById(R.id.textInputObservacaoGeral);
        textInputSuframa = view.findViewById(R.id.textInputSuframa);
        textInputDataSivisa = view.findViewById(R.id.textInputDataSivisa);
        textInputValidadeSuframa = view.findViewById(R.id.textInputValidadeSuframa);
        textInputNumeroSivisa = view.findViewById(R.id.textInputNumeroSivisa);
        textInputNumeroFuncionarios = view.findViewById(R.id.textInputNumeroFuncionarios);
        textInputAreaComercial = view.findViewById(R.id.textInputAreaComercial);
        textInputReferenciaBancaria = view.findViewById(R.id.textInputReferenciaBancaria);
        textInputNumeroCheckouts = view.findViewById(R.id.textInputNumeroCheckouts);
        textInputNumeroLojas = view.findViewById(R.id.textInputNumeroLojas);
        textInputTelefoneSecundario = view.findViewById(R.id.textInputTelefoneSecundario);
        textInputEmailSecundario = view.findViewById(R.id.textInputEmailSecundario);
        textInputPercAdicionalComissao = view.findViewById(R.id.textInputPercAdicionalComissao);
        textInputCRF = view.findViewById(R.id.textInputCRF);
        textInputDataCRF = view.findViewById(R.id.textInputDataCRF);

        TextInputEditText inputCnpj = (TextInputEditText) view.findViewById(R.id.et_cnpj);
        inputCnpj.addTextChangedListener(new CPFCNPJTextWatcher(null));
    }

    /**
     * Loaded in onCreate and kept while the instance is retained, so it is not reloaded when the
     * view is recreated.
     */
    private List<FaixaFaturamento> mFaixaFaturamentoList;

    /**
     * The cliente argument is not stored; only the edit flag goes into the arguments.
     *
     * @return A new instance of fragment CadastroClienteObservacaoFragment.
     */
    public static Fragment newInstance(Cliente cliente, boolean isEdit) {
        Fragment fragment = new CadastroClienteObservacaoFragment();
        Bundle args = new Bundle();
        args.putBoolean(ARG_IS_EDIT, isEdit);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A retained instance is not recreated on configuration changes, so onCreate, and the
        // database read below, do not repeat then.
        setRetainInstance(true);
        mFaixaFaturamentoList = FaixaFaturamentoRep.getInstance(getActivity()).getAll();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_cadastro_cliente_observacao, container, false);
        bindViews(view);
        // The spinner is filled before onViewCreated applies the client's saved band.
        spinnerFaixaFaturameto.updateAdapter(mFaixaFaturamentoList);
        // Only these four date fields route their clicks to onClick, which opens the date picker.
        textInputDataFundacao.getEditText().setOnClickListener(this);
        textInputDataSivisa.getEditText().setOnClickListener(this);
        textInputValidadeSuframa.getEditText().setOnClickListener(this);
        textInputDataCRF.getEditText().setOnClickListener(this);
        if (textInputPercAdicionalComissao.getEditText() != null) {
            // The field shows the client's commission percentage and is visible only when that
            // value is non-zero, so a zero percentage hides it.
            textInputPercAdicionalComissao.getEditText().setText(String.valueOf(getCliente().getPercAdicionalComissao()));
        }
        if (textInputPercAdicionalComissao != null) {
            if (getCliente().getPercAdicionalComissao() != 0) {
                textInputPercAdicionalComissao.setVisibility(View.VISIBLE);
            } else {
                textInputPercAdicionalComissao.setVisibility(View.GONE);
            }
        }
        return view;
    }

    /**
     * The clear-text end icon empties the field, and the watcher then drops its Date tag. onSave
     * therefore stores a null date for a cleared field, not the date the tag last held.
     */
    private void addButtonClearField(final TextInputLayout textInputLayout) {
        TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (textInputLayout != null && textInputLayout.getEditText() != null) {
                    // Only an empty text clears the tag. Other edits leave the tag as it was, and
                    // onSave keeps using it.
                    if (s == null || s.toString().isEmpty()) {
                        textInputLayout.getEditText().setTag(null);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        };
        if (textInputLayout != null && textInputLayout.getEditText() != null) {
            textInputLayout.getEditText().addTextChangedListener(textWatcher);
            textInputLayout.setEndIconMode(TextInputLayout.END_ICON_CLEAR_TEXT);
        }
    }

    @Override
    protected Cliente onSave(Cliente cliente) {
        // The secondary phone field is stored in the client's fax property.
        cliente.setFax(getStringValue(textInputTelefoneSecundario));
        cliente.setEmailSecundario(getStringValue(textInputEmailSecundario));
        cliente.setFaixaFaturamento(spinnerFaixaFaturameto.getSelectedItem());
        cliente.setPossuiRede(switchPossuiRede.isChecked());
        cliente.setPredioProprio(switchPredioProprio.isChecked());
        cliente.setRegimeEspecial(switchRegimeEspecial.isChecked());
        cliente.setNumeroLojas(getIntValue(textInputNumeroLojas));
        cliente.setNumeroCheckouts(getIntValue(textInputNumeroCheckouts));
        cliente.setQtdeFuncionario(getIntValue(textInputNumeroFuncionarios));
        cliente.setSuframa(getStringValue(textInputSuframa));
        cliente.setAreaComercial(getStringValue(textInputAreaComercial));
        cliente.setAreaComercial(getStringValue(textInputAreaComercial));
        cliente.setObsGeral(inputObservaxaoGeral.getText().toString());
        cliente.setNumeroSivisa(getStringValue(textInputNumeroSivisa));
        cliente.setNumeroCRF(getStringValue(textInputCRF));
        // Each date is taken from the tag, which must hold a Date, and formatted through DataUtil.
        // Without a tag the date is set to null, so text typed directly into the field is never
        // parsed.
        if (textInputDataFundacao.getEditText() != null && textInputDataFundacao.getEditText().getTag() != null) {
            cliente.setDataFundacao(DataUtil.toString((Date) textInputDataFundacao.getEditText().getTag()));
        } else {
            cliente.setDataFundacao((String) null);
        }
        if (textInputDataSivisa.getEditText() != null && textInputDataSivisa.getEditText().getTag() != null) {
            cliente.setDataSivisa(DataUtil.toString((Date) textInputDataSivisa.getEditText().getTag()));
        } else {
            cliente.setDataSivisa((String) null);
        }
        if (textInputValidadeSuframa.getEditText() != null && textInputValidadeSuframa.getEditText().getTag() != null) {
            cliente.setValidadeSuframa(DataUtil.toString((Date) textInputValidadeSuframa.getEditText().getTag()));
        } else {
            cliente.setValidadeSuframa((String) null);
        }
        if (textInputDataCRF.getEditText() != null && textInputDataCRF.getEditText().getTag() != null) {
            cliente.setDataCRF(DataUtil.toString((Date)textInputDataCRF.getEditText().getTag()));
        } else {
            cliente.setDataCRF( (String)null);
        }
        cliente.setReferenciaBancaria(getStringValue(textInputReferenciaBancaria));
        return cliente;
    }

    @Override
    protected DadosAdicionais onSaveDados(DadosAdicionais dadosAdicionais) {
        return null;
    }

    @Override
    protected boolean showErrors() {
        return false;
    }

    @Override
    protected boolean isValidState() {
        return true;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if ( textInputDataFundacao != null && textInputDataFundacao.getEditText() != null &&
                textInputDataFundacao.getEditText().getTag() != null && textInputDataFundacao.getEditText().getTag() instanceof Date) {
            outState.putLong (TAG_DATA_FUNDACAO, ((Date)textInputDataFundacao.getEditText().getTag()).getTime());
        }
        if (textInputDataSivisa != null && textInputDataSivisa.getEditText() != null &&
                textInputDataSivisa.getEditText().getTag() != null && textInputDataSivisa.getEditText().getTag() instanceof Date) {
            outState.putLong(TAG_DATA_SIVISA, ((Date)textInputDataSivisa.getEditText().getTag()).getTime());
        }
        if (textInputValidadeSuframa != null && textInputValidadeSuframa.getEditText() != null &&
                textInputValidadeSuframa.getEditText().getTag() != null && textInputValidadeSuframa.getEditText().getTag() instanceof Date) {
            outState.putLong(TAG_VALIDADE_SUFRAMA, ((Date)textInputValidadeSuframa.getEditText().getTag()).getTime());
        }
        if (textInputDataCRF != null && textInputDataCRF.getEditText() != null &&
                textInputDataCRF.getEditText().getTag() != null && textInputDataCRF.getEditText().getTag() instanceof Date) {
            outState.putLong(TAG_VALIDADE_CRF, ((Date)textInputDataCRF.getEditText().getTag()).getTime());
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Log.d("FRAGMENT", "onViewCreated");
        boolean isEdit = getArguments().getBoolean(ARG_IS_EDIT);
        if (getCliente().getDataFundacao() != null) {
            if (textInputDataFundacao.getEditText() != null) {
                // The tag gets the parsed Date that onSave relies on, and the text gets the
                // display form of the same stored string.
                textInputDataFundacao.getEditText().setTag(DataUtil.parse(getCliente().getDataFundacao()));
            }
            setText(textInputDataFundacao, DataUtil.format(getCliente().getDataFundacao()));
        }
        if (getCliente().getcNAE() != null) {
            if (textInputCNAE.getEditText() != null) {
                // The CNAE tag holds the raw string, not a Date. onSave does not write CNAE back.
                textInputCNAE.getEditText().setTag(getCliente().getcNAE());
            }
            setText(textInputCNAE, getCliente().getcNAE());
        }
        if (isEdit) {
            setText(textInputTelefoneSecundario, getCliente().getFax());
            setText(textInputEmailSecundario, getCliente().getEmailSecundario());
            setText(textInputReferenciaBancaria, getCliente().getReferenciaBancaria());
            setText(textInputNumeroLojas, getCliente().getNumeroLojas());
            inputObservaxaoGeral.setText(getCliente().getObsGeral());
            setText(textInputNumeroCheckouts, getCliente().getNumeroCheckouts());
            setText(textInputNumeroFuncionarios, getCliente().getQtdeFuncionario());
            setText(textInputSuframa, getCliente().getSuframa());
            setText(textInputAreaComercial, getCliente().getAreaComercial());
            setText(textInputAreaComercial, getCliente().getAreaComercial());
            setText(textInputCRF, getCliente().getNumeroCRF());
            setText(textInputNumeroSivisa, getCliente().getNumeroSivisa());
            if (getCliente().getDataSivisa() != null) {
                if (textInputDataSivisa.getEditText() != null) {
                    textInputDataSivisa.getEditText().setTag(DataUtil.parse(getCliente().getDataSivisa()));
                }
                setText(textInputDataSivisa, DataUtil.format(getCliente().getDataSivisa()));
            }
            if (getCliente().getValidadeSuframa() != null) {
                if (textInputValidadeSuframa.getEditText() != null) {
                    textInputValidadeSuframa.getEditText().setTag(DataUtil.parse(getCliente().getValidadeSuframa()));
                }
                setText(textInputValidadeSuframa, DataUtil.format(getCliente().getValidadeSuframa()));
            }
            if (getCliente().getDataCRF() != null) {
                if (textInputDataCRF.getEditText() != null) {
                    textInputDataCRF.getEditText().setTag(DataUtil.parse(getCliente().getDataCRF()));
                }
                setText(textInputDataCRF, DataUtil.format(getCliente().getDataCRF()));
            }
            switchPossuiRede.setChecked(getCliente().getPossuiRede());
            switchPredioProprio.setChecked(getCliente().getPredioProprio());
            switchRegimeEspecial.setChecked(getCliente().getRegimeEspecial());
            // The band is selected only when the Utils check on the client's band and its codigo
            // returns false. Otherwise the spinner keeps its default selection.
            if(!Utils.isNullOrEmpty(getCliente().getFaixaFaturamento(), new Utils.CheckNullInterface() {
                public String getValue() {
                    return getCliente().getFaixaFaturamento().getCodigo();
                }
            })) {
                spinnerFaixaFaturameto.setSelection(getCliente().getFaixaFaturamento());
            }
        }
        // Clear icons are added after the tags are set, so filling the fields above does not
        // trigger the watcher. Only these three date fields get one; the CRF date does not.
        addButtonClearField(textInputDataFundacao);
        addButtonClearField(textInputDataSivisa);
        addButtonClearField(textInputValidadeSuframa);
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        if (savedInstanceState != null) {
            if ( textInputDataFundacao != null && textInputDataFundacao.getEditText() != null &&
                    textInputDataFundacao.getEditText().getTag() != null) {
                long time = savedInstanceState.getLong(TAG_DATA_FUNDACAO);
                textInputDataFundacao.getEditText().setTag(new Date(time));
            }
            if (textInputDataSivisa != null && textInputDataSivisa.getEditText() != null &&
                    textInputDataSivisa.getEditText().getTag() != null) {
                long time = savedInstanceState.getLong(TAG_DATA_SIVISA);
                textInputDataSivisa.getEditText().setTag(new Date(time));
            }
            if (textInputValidadeSuframa != null && textInputValidadeSuframa.getEditText() != null &&
                    textInputValidadeSuframa.getEditText().getTag() != null) {
                long time = savedInstanceState.getLong(TAG_VALIDADE_SUFRAMA);
                textInputValidadeSuframa.getEditText().setTag(new Date(time));
            }
            if (textInputDataCRF != null && textInputDataCRF.getEditText() != null &&
                    textInputDataCRF.getEditText().getTag() != null) {
                long time = savedInstanceState.getLong(TAG_VALIDADE_CRF);
                textInputDataCRF.getEditText().setTag(new Date(time));
            }
        }
    }

    /**
     * The picker opens on the tag's date when there is one, and on today otherwise. On selection,
     * a Calendar starting from the current moment gets the picked year, month and day. That Date
     * is stored in the tag and shown as dd/MM/yyyy. The month arrives zero-based, as Calendar
     * expects, so it is set as is.
     */
    private void showDataPicker(final View v) {
        Calendar calendar = Calendar.getInstance();
        if (v.getTag() instanceof Date) {
            calendar.setTime((Date)v.getTag());
        }
        DatePickerDialog dpd = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                Calendar cal = Calendar.getInstance();
                cal.set(Calendar.YEAR, year);
                cal.set(Calendar.MONTH, month);
                cal.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                v.setTag(cal.getTime());
                ((EditText) v).setText(new SimpleDateFormat("dd/MM/yyyy").format(cal.getTime()));
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        dpd.show();
    }

    @Override
    public void onClick(View v) {
        // Only the date EditTexts register this listener, so the cast to EditText inside the
        // picker callback holds.
        showDataPicker(v);
    }
}
