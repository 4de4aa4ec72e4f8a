/*
 * Lets the user edit a client's main, billing and delivery addresses. onActivityCreated loads them
 * from the shared client, and onSave writes them back. Each section pairs a state spinner with a
 * city autocomplete field whose tag, not its text, holds the chosen Municipio; setMunicipio
 * rebuilds that field's suggestions when its spinner's state changes and drops a city from another
 * state. Billing and delivery can collapse to the "O MESMO" marker through a switch that disables
 * and clears their inputs, while isValidState and showErrors check the main address and the
 * instance-state callbacks carry city tags, texts and spinner positions across recreation.
 */
package br.com.midatec.afv.cliente;

import br.com.ellero.canarinho.watcher.evento.EventoDeValidacao;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatAutoCompleteTextView;
import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;

import br.com.ellero.canarinho.watcher.CEPTextWatcher;
import br.com.midatec.afv.R;
import br.com.midatec.afv.cliente.validators.InscricaoEstadualValidator;
import br.com.midatec.afv.dados.Cliente;
import br.com.midatec.afv.dados.DadosAdicionais;
import br.com.midatec.afv.dados.Municipio;
import br.com.midatec.afv.mapa.LocationUtil;
import br.com.midatec.afv.parametro.Param;
import br.com.midatec.afv.persistence.MunicipioRep;
import br.com.midatec.guaranilib.view.LabelledSpinner;
import br.com.midatec.util.CNPJTextWatcher;
import br.com.midatec.util.CPFTextWatcher;
import br.com.midatec.util.GuaDialog;
import br.com.midatec.util.MyArrayAdapter;
import br.com.midatec.util.StringUtils;
import br.com.midatec.view.ValidatorAutoComplete;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.material.textfield.TextInputLayout;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * Serves as its own listener for the state spinners (onItemChosen) and for suggestion clicks in
 * the city fields (onItemClick), so one instance routes events from all three address sections by
 * view id.
 */
public class CadastroClienteEnderecoFragment extends CadastroClienteFragment
        implements LabelledSpinner.OnItemChosenListener, AdapterView.OnItemClickListener {

    /**
     * Bundle key read in configCgcCpf to pick the delivery person type after recreation.
     */
    private static final String SAVE_GROUP_ID = "save_group_id";
    /**
     * This key and the following ones up to ARG_CITY_TAG name the Bundle entries written in
     * onSaveInstanceState and read in onViewStateRestored: the partial-delivery switch, the raw
     * city texts, the three spinner positions and the three Municipio tags.
     */
    private static final String ARG_PERMITE_ENTREGA_PARCIAL = "permite_entrega_parcial";
    private static final String ARG_TEXT_CITY_CHARGING = "text_city_charging";
    private static final String ARG_TEXT_CITY_DELIVERY = "text_city_delivery";
    private static final String ARG_TEXT_CITY = "city";
    private static final String ARG_SPINNER_STATE = "state";
    private static final String ARG_SPINNER_DELIVERY = "delivery";
    private static final String ARG_SPINNER_CHARGING = "charging";
    private static final String ARG_CITY_DELIVERY = "city_delivery";
    private static final String ARG_CITY_CHARGING = "city_charging";
    private static final String ARG_CITY_TAG = "tag";
    /**
     * A client whose document equals this value must have "EX" selected as the main address state,
     * as enforced by isValidState and reported by showErrors.
     */
    private static final String CLIENTE_EXTERIOR_CNJPCPF = "00.000.000/0000-00";

    private TextInputLayout textInputRua;
    private TextInputLayout textInputEnderecoNumero;
    private TextInputLayout textInputEnderecoBairro;
    private TextInputLayout textInputEnderecoCep;
    private TextInputLayout textInputEnderecoComplemento;
    private LabelledSpinner<String> spinnerEnderecoEstado;
    /**
     * Main city field; its tag holds the selected Municipio and is what onSave stores, set either
     * by the validator callback from setMunicipio or by onItemClick.
     */
    private AppCompatAutoCompleteTextView editTextMunicipio;
    /**
     * Wrapper that only carries the city error in showErrors and clearErros; the text itself lives
     * in editTextMunicipio.
     */
    private TextInputLayout textInputMunicipio;
    private TextInputLayout textInputCobrancaRua;
    private TextInputLayout textInputCobrancaEnderecoNumero;
    private TextInputLayout textInputCobrancaEnderecoBairro;
    private TextInputLayout textInputCobrancaEnderecoCep;
    private TextInputLayout textInputCobrancaEnderecoComplemento;
    private LabelledSpinner<String> spinnerCobrancaEnderecoEstado;
    private AppCompatAutoCompleteTextView editTextCobrancaEnderecoMunicipio;
    /**
     * When checked, the listener in onCreateView writes "O MESMO" into the billing street and
     * disables and clears the other billing inputs.
     */
    private SwitchCompat switchInputCobrancaEnderecoPrincipal;
    private TextInputLayout textInputEntregaRua;
    private TextInputLayout textInputEntregaEnderecoNumero;
    private TextInputLayout textInputEntregaEnderecoBairro;
    private TextInputLayout textInputEntregaEnderecoCep;
    private TextInputLayout textInputEntregaEnderecoComplemento;
    private LabelledSpinner<String> spinnerEntregaEnderecoEstado;
    private AppCompatAutoCompleteTextView editTextEntregaEnderecoMunicipio;
    private SwitchCompat switchInputEntregaEnderecoPrincipal;
    private RadioGroup radioGroupPessoaEntrega;
    private RadioButton radioButtonPessoaJuridicaEntrega;
    private RadioButton radioButtonPessoaFisicaEntrega;
    private TextInputLayout textInputCgcCpfEntrega;
    private TextInputLayout textInputRazaoSocialEntrega;
    private TextInputLayout textInputInscricaoEstadualEntrega;
    /**
     * Mapped to "S" or "N" in onSave, set from the client in onActivityCreated and from saved
     * state in onViewStateRestored.
     */
    private SwitchCompat permiteEntregaParcial;
    /**
     * Receives the municipios whose city name contains the typed text, appended by
     * TextWatcherMunicipios.onTextChanged.
     */
    private List<Municipio> listaMunicipioFiltrada = new ArrayList<>();
    /**
     * The single list handed to all three TextWatcherMunicipios instances as the one they scan.
     */
    private List<Municipio> listaMunicipio = new ArrayList<>();
    /**
     * True when the fragment was opened for editing; read from the "is_edit" argument in
     * onActivityCreated and used by isValidState to decide whether validation can be skipped.
     */
    private boolean mIsEdit;

    /**
     * Wires the delivery document field so its mask and validator follow the delivery person type
     * radio, and adds state registration checking. Both watchers are created once per call and
     * captured by the radio listener, so each swap removes one instance before adding the other.
     * Needs the delivery views already bound, which is why onCreateView calls it last.
     */
    private void configCgcCpf(Bundle savedInstanceState) {
        // Each validation state recolors the text: invalid sets an error message and the invalid
        // color, partial or full validity clear the error and apply the partial or valid color.
        final CPFTextWatcher cpfTextWatcher = new CPFTextWatcher(new EventoDeValidacao() {
            @Override
            public void invalido(String text, String mask) {
                textInputCgcCpfEntrega.setError(getString(R.string.erro_cnpj_entrega_invalido));
                textInputCgcCpfEntrega.getEditText().setTextColor(getResources().getColor(R.color.cor_documento_invalido));
            }

            @Override
            public void parcialmenteValido(String text) {
                textInputCgcCpfEntrega.setError(null);
                textInputCgcCpfEntrega.getEditText().setTextColor(getResources().getColor(R.color.cor_documento_parcial));
            }

            @Override
            public void totalmenteValido(String text) {
                textInputCgcCpfEntrega.setError(null);
                textInputCgcCpfEntrega.getEditText().setTextColor(getResources().getColor(R.color.cor_documento_valido));
            }
        });
        // Same three states for the CNPJ mask; only the error string and the mask differ.
        final CNPJTextWatcher cnpjTextWatcher = new CNPJTextWatcher(new EventoDeValidacao() {
            @Override
            public void invalido(String text, String mask) {
                textInputCgcCpfEntrega.setError(getString(R.string.erro_cpf_entrega_invalido));
                textInputCgcCpfEntrega.getEditText().setTextColor(getResources().getColor(R.color.cor_documento_invalido));
            }

            @Override
            public void parcialmenteValido(String text) {
                textInputCgcCpfEntrega.setError(null);
                textInputCgcCpfEntrega.getEditText().setTextColor(getResources().getColor(R.color.cor_documento_parcial));
            }

            @Override
            public void totalmenteValido(String text) {
                textInputCgcCpfEntrega.setError(null);
                textInputCgcCpfEntrega.getEditText().setTextColor(getResources().getColor(R.color.cor_documento_valido));

            }
        });

        // On every type change the field is emptied, so a value formatted under one mask is not
        // run through the other watcher; CNPJ gets capitalised text input and CPF a numeric
        // keypad.
        radioGroupPessoaEntrega.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (radioGroupPessoaEntrega.getCheckedRadioButtonId() == R.id.rb_pessoa_juridica_entrega) {
                    textInputCgcCpfEntrega.setHint(getString(R.string.hint_cnpj_entrega));
                    textInputCgcCpfEntrega.getEditText().setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
                    textInputCgcCpfEntrega.getEditText().setText("");
                    // Removing first keeps exactly one of the two watchers attached; removing a
                    // watcher that is not attached has no effect.
                    textInputCgcCpfEntrega.getEditText().removeTextChangedListener(cpfTextWatcher);
                    textInputCgcCpfEntrega.getEditText().addTextChangedListener(cnpjTextWatcher);
                } else if (radioGroupPessoaEntrega.getCheckedRadioButtonId() == R.id.rb_pessoa_fisica_entrega) {
                    textInputCgcCpfEntrega.setHint(getString(R.string.hint_cpf_entrega));
                    textInputCgcCpfEntrega.getEditText().setInputType(InputType.TYPE_CLASS_NUMBER);
                    textInputCgcCpfEntrega.getEditText().setText("");
                    textInputCgcCpfEntrega.getEditText().removeTextChangedListener(cnpjTextWatcher);
                    textInputCgcCpfEntrega.getEditText().addTextChangedListener(cpfTextWatcher);

                }
            }
        });

        // An empty registration clears any previous error instead of validating, so blanking the
        // field removes an old message.
        textInputInscricaoEstadualEntrega.getEditText().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!StringUtils.isNullOrEmpty(s.toString())) {
                    validaInscricaoEstadual(s.toString());
                } else {
                    textInputInscricaoEstadualEntrega.setError(null);
                }
            }
        });

        // Picks the initial watcher from the live radio group on first creation, or from the
        // SAVE_GROUP_ID entry after recreation; unlike the listener, the current text is not
        // cleared here.
        int id;

        if (savedInstanceState == null) {
            id = radioGroupPessoaEntrega.getCheckedRadioButtonId();
        } else {
            id = savedInstanceState.getInt(SAVE_GROUP_ID, R.id.rb_pessoa_juridica);
        }

        if (id == R.id.rb_pessoa_juridica_entrega) {
            textInputCgcCpfEntrega.getEditText().setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
            textInputCgcCpfEntrega.getEditText().removeTextChangedListener(cpfTextWatcher);
            textInputCgcCpfEntrega.getEditText().addTextChangedListener(cnpjTextWatcher);
        } else if (id == R.id.rb_pessoa_fisica_entrega) {
            textInputCgcCpfEntrega.getEditText().setInputType(InputType.TYPE_CLASS_NUMBER);
            textInputCgcCpfEntrega.getEditText().removeTextChangedListener(cnpjTextWatcher);
            textInputCgcCpfEntrega.getEditText().addTextChangedListener(cpfTextWatcher);
        } else {
            // Any other id, such as -1 when no delivery button is checked, gets the same CNPJ
            // setup as the juridica branch.
            textInputCgcCpfEntrega.getEditText().setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
            textInputCgcCpfEntrega.getEditText().removeTextChangedListener(cpfTextWatcher);
            textInputCgcCpfEntrega.getEditText().addTextChangedListener(cnpjTextWatcher);
        }
    }

    /**
     * Joins the main address into one line for geocoding. For example, street "RUA A", number
     * "10", district "CENTRO", city "CAMPINAS", state "SP" and CEP "13000-000" give "RUA A, 10,
     * CENTRO, CAMPINAS - SP, 13000-000". Empty fields leave their separators in place, and a null
     * spinner selection is concatenated as "null".
     */
    private String getCompleteAddress() {
        return getStringValue(textInputRua) + ", "
                + getStringValue(textInputEnderecoNumero) + ", "
                + getStringValue(textInputEnderecoBairro) + ", "
                + editTextMunicipio.getText().toString() + " - "
                + spinnerEnderecoEstado.getSelectedItem() + ", "
                + getStringValue(textInputEnderecoCep);
    }

    /**
     * Only "is_edit" is read back in this class, by onActivityCreated; "tipo_cadastro" records
     * cliente.isPessoaFisica(). The client itself is not put in the arguments, and the methods
     * here reach it through getCliente().
     */
    public static Fragment newInstance(Cliente cliente, boolean isEdit) {
        Fragment fragment = new CadastroClienteEnderecoFragment();
        Bundle args = new Bundle();
        args.putBoolean("tipo_cadastro", cliente.isPessoaFisica());
        args.putBoolean("is_edit", isEdit);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Copies the billing inputs into the client, then substitutes "O MESMO" when the street is
     * blank. The old billing street is read before it is overwritten, so the substitution only
     * happens if the client had none. A new client with a blank street gets "O MESMO" and a null
     * billing city, while one that had "RUA B" and is cleared keeps an empty string.
     */
    private void saveEndCobranca(Cliente cliente) {
        String enderecoCobranca = cliente.getEnderecoCobranca();
        cliente.setEnderecoCobranca(getStringValue(textInputCobrancaRua));
        cliente.setNumeroCobranca(getStringValue(textInputCobrancaEnderecoNumero));
        cliente.setBairroCobranca(getStringValue(textInputCobrancaEnderecoBairro));
        cliente.setCepCobranca(getStringValue(textInputCobrancaEnderecoCep));
        cliente.setComplementoCobranca(getStringValue(textInputCobrancaEnderecoComplemento));
        // The null check covers a view that was never bound; the Municipio comes from the field's
        // tag, set by the validator callback or onItemClick.
        cliente.setMunicipioCobranca(editTextCobrancaEnderecoMunicipio != null ? (Municipio) editTextCobrancaEnderecoMunicipio.getTag() : null);
        if (getStringValue(textInputCobrancaRua).isEmpty() && StringUtils.isNullOrEmpty(enderecoCobranca)) {
            cliente.setEnderecoCobranca("O MESMO");
            cliente.setMunicipioCobranca(null);
        }
    }

    /**
     * Same pattern as saveEndCobranca for delivery, plus delivery person type, document, company
     * name and state registration.
     */
    private void saveEndEntrega(Cliente cliente) {
        String enderecoEntrega = cliente.getEnderecoEntrega();
        cliente.setEnderecoEntrega(getStringValue(textInputEntregaRua));
        cliente.setNumeroEntrega(getStringValue(textInputEntregaEnderecoNumero));
        cliente.setBairroEntrega(getStringValue(textInputEntregaEnderecoBairro));
        cliente.setCepEntrega(getStringValue(textInputEntregaEnderecoCep));
        cliente.setComplementoEntrega(getStringValue(textInputEntregaEnderecoComplemento));
        cliente.setMunicipioEntrega(editTextEntregaEnderecoMunicipio != null ? (Municipio) editTextEntregaEnderecoMunicipio.getTag() : null);
        // Anything other than the fisica button being checked, including no selection, counts as
        // juridica; the chosen button's tag supplies the stored type, which onActivityCreated
        // compares with "F".
        RadioButton radioButtonPessoaEntrega = radioGroupPessoaEntrega.getCheckedRadioButtonId() == radioButtonPessoaFisicaEntrega.getId() ? radioButtonPessoaFisicaEntrega : radioButtonPessoaJuridicaEntrega;
        cliente.setTipoPessoaEntrega(radioButtonPessoaEntrega.getTag().toString());
        cliente.setDocumentoEntrega(getStringValue(textInputCgcCpfEntrega));
        cliente.setRazaoSocialEntrega(getStringValue(textInputRazaoSocialEntrega));
        cliente.setInscricaoEstadualEntrega(getStringValue(textInputInscricaoEstadualEntrega));
        if (getStringValue(textInputEntregaRua).isEmpty() && StringUtils.isNullOrEmpty(enderecoEntrega)) {
            cliente.setEnderecoEntrega("O MESMO");
            cliente.setMunicipioEntrega(null);
        }
    }

    /**
     * Enables or disables every billing input. Disabling also empties them, except the street,
     * which the switch listener has just set to "O MESMO" and which must stay so saveEndCobranca
     * stores that marker. The city tag is nulled too, so onSave keeps no Municipio the user can no
     * longer see; enabling leaves all values as they are.
     */
    private void setCobrancaFieldsEnabled(boolean enable) {
        textInputCobrancaRua.setEnabled(enable);
        textInputCobrancaEnderecoNumero.setEnabled(enable);
        textInputCobrancaEnderecoBairro.setEnabled(enable);
        textInputCobrancaEnderecoCep.setEnabled(enable);
        textInputCobrancaEnderecoComplemento.setEnabled(enable);
        spinnerCobrancaEnderecoEstado.setEnabled(enable);
        editTextCobrancaEnderecoMunicipio.setEnabled(enable);
        if (!enable) {
            textInputCobrancaEnderecoNumero.getEditText().setText("");
            textInputCobrancaEnderecoBairro.getEditText().setText("");
            textInputCobrancaEnderecoCep.getEditText().setText("");
            textInputCobrancaEnderecoComplemento.getEditText().setText("");
            editTextCobrancaEnderecoMunicipio.setText("");
            editTextCobrancaEnderecoMunicipio.setTag(null);
        }
    }

    /**
     * Delivery counterpart of setCobrancaFieldsEnabled; also toggles and, when disabling, empties
     * the delivery document, company name and state registration, again sparing the street holding
     * "O MESMO".
     */
    private void setEntregaFieldsEnabled(boolean enable) {
        textInputEntregaRua.setEnabled(enable);
        textInputEntregaEnderecoNumero.setEnabled(enable);
        textInputEntregaEnderecoBairro.setEnabled(enable);
        textInputEntregaEnderecoCep.setEnabled(enable);
        textInputEntregaEnderecoComplemento.setEnabled(enable);
        spinnerEntregaEnderecoEstado.setEnabled(enable);
        editTextEntregaEnderecoMunicipio.setEnabled(enable);
        radioGroupPessoaEntrega.setEnabled(enable);
        textInputCgcCpfEntrega.setEnabled(enable);
        textInputRazaoSocialEntrega.setEnabled(enable);
        textInputInscricaoEstadualEntrega.setEnabled(enable);
        if (!enable) {
            textInputEntregaEnderecoNumero.getEditText().setText("");
            textInputEntregaEnderecoBairro.getEditText().setText("");
            textInputEntregaEnderecoCep.getEditText().setText("");
            textInputEntregaEnderecoComplemento.getEditText().setText("");
            editTextEntregaEnderecoMunicipio.setText("");
            editTextEntregaEnderecoMunicipio.setTag(null);
            textInputCgcCpfEntrega.getEditText().setText("");
            textInputRazaoSocialEntrega.getEditText().setText("");
            textInputInscricaoEstadualEntrega.getEditText().setText("");
        }
    }

    /**
     * Reloads the city suggestions for the state selected in spinner and binds them to the city
     * field chosen by id; any id other than the delivery or billing spinner falls back to the main
     * field. Nothing happens while the spinner has no selection. Choosing "MG" on the delivery
     * spinner, for example, loads MunicipioRep's MG list into editTextEntregaEnderecoMunicipio.
     */
    private void setMunicipio(LabelledSpinner spinner, int id) {
        if (spinner.getSelectedItem() != null) {
            final String estado = spinner.getSelectedItem().toString();
            final List<Municipio> listaMunicipios = MunicipioRep.getInstance(getContext()).getMunicipiosPorEstado(estado);

            final AppCompatAutoCompleteTextView editText;
            if (id == R.id.spinner_delivery_state) {
                editText = editTextEntregaEnderecoMunicipio;
            } else if (id == R.id.spinner_charging_state) {
                editText = editTextCobrancaEnderecoMunicipio;
            } else {
                editText = editTextMunicipio;
            }

            // The adapter receives the target field's view id so onItemClick can find the field
            // from the adapter alone.
            MyArrayAdapter<Municipio> municipioArrayAdapter = new MyArrayAdapter<Municipio>(getContext(),
                    R.layout.item_municipio_autocomplete, listaMunicipios, editText.getId());
            editText.setAdapter(municipioArrayAdapter);
            final AppCompatAutoCompleteTextView municipioField = editText;
            // When the validator accepts the text, the matched Municipio becomes the field's tag,
            // the same slot onItemClick writes and onSave reads.
            ValidatorAutoComplete.Callback<Municipio> callback =
                    new ValidatorAutoComplete.Callback<Municipio>() {
                        @Override
                        public void onValidated(Municipio value) {
                            municipioField.setTag(value);
                        }
                    };
            // The accepted set is exactly this state's list, so a city from a previously selected
            // state no longer validates.
            editText.setValidator(
                    new ValidatorAutoComplete<Municipio>(new HashSet<Municipio>(listaMunicipios), callback));
            // Keeps the current city only if its state matches the spinner. A tag for a city in
            // "SP" survives reselecting "SP", but choosing "RJ" clears both text and tag. A null
            // tag also clears the text, so free text with no chosen Municipio is dropped.
            if ((editText.getTag() == null) || !spinner.getSelectedItem().toString()
                    .equals(((Municipio) editText.getTag()).getEstado())) {
                editText.setText("");
                editText.setTag(null);
            }
        }
    }

    /**
     * Reports whether the main address may be saved without showing any error; showErrors does the
     * marking. Errors left from an earlier showErrors are cleared first, so a now-valid form does
     * not keep old messages.
     */
    @Override
    protected boolean isValidState() {
        clearErros(textInputRua, textInputEnderecoNumero, textInputEnderecoCep, textInputEnderecoBairro, textInputMunicipio);

        if(spinnerEnderecoEstado != null) {
            spinnerEnderecoEstado.setError(null);
            spinnerEnderecoEstado.setColor(R.color.cor_spinner_estado_normal);
        }

        // When editing an existing, non-new client while the parameter disallows client changes,
        // this returns true without checking any field.
        if (!Param.getParam().isAlteraCliente() && mIsEdit && !getCliente().isNovo()) {
            return true;
        }

        // The non-short-circuit & evaluates every term, so the city validator runs even when an
        // earlier field is empty. Street, number, CEP and district must be non-empty, the city
        // text must be accepted and a Municipio tag must be present.
        boolean valenderecoEntrega = !getStringValue(textInputRua).isEmpty() &
                !getStringValue(textInputEnderecoNumero).isEmpty() &
                !getStringValue(textInputEnderecoCep).isEmpty() &
                !getStringValue(textInputEnderecoBairro).isEmpty() &
                editTextMunicipio.getValidator().isValid(editTextMunicipio.getText()) &
                editTextMunicipio.getTag() != null;

        // For the special client document the address is valid only with state "EX"; such a client
        // with "SP" fails even when every field is filled.
        if(CLIENTE_EXTERIOR_CNJPCPF.equals(getCliente().getCgccpf())){
            boolean validaDadosEX = false;
            if (getCliente().getCgccpf() != null && getCliente().getCgccpf().equals(CLIENTE_EXTERIOR_CNJPCPF)) {
                if (spinnerEnderecoEstado != null && spinnerEnderecoEstado.getSelectedItem().equals("EX")) {
                    validaDadosEX = true;
                }
            }

            return valenderecoEntrega & validaDadosEX;
        }

        return valenderecoEntrega;
    }

    /**
     * Fills the views from the shared client once the activity exists, after onCreateView has
     * bound them. mIsEdit is set before the early return, so isValidState sees it in every case. A
     * new registration whose company name is still blank leaves the form as created.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mIsEdit = false;
        if (getArguments() != null) {
            mIsEdit = (getArguments().getBoolean("is_edit", false));
        }

        if (!mIsEdit && (getCliente().getRazaoSocial() == null || getCliente().getRazaoSocial().isEmpty())) {
            return;
        }

        // Only ever turns the switch on; a client without partial delivery leaves the view's
        // current state.
        if (getCliente().isPermiteEntregaParcial()) {
            permiteEntregaParcial.setChecked(true);
        }

        // Each value is trimmed, and null or empty values become "", so the fields never show
        // "null" or padding.
        setText(textInputRua, StringUtils.isNullOrEmpty(getCliente().getEndereco()) ? "" : getCliente().getEndereco().trim());
        setText(textInputEnderecoNumero, StringUtils.isNullOrEmpty(getCliente().getNumero()) ? "" : getCliente().getNumero().trim());
        setText(textInputEnderecoBairro, StringUtils.isNullOrEmpty(getCliente().getBairro()) ? "" : getCliente().getBairro().trim());
        setText(textInputEnderecoCep, StringUtils.isNullOrEmpty(getCliente().getCep()) ? "" : getCliente().getCep().trim());
        setText(textInputEnderecoComplemento, StringUtils.isNullOrEmpty(getCliente().getComplemento()) ? "" : getCliente().getComplemento().trim());
        setText(textInputCobrancaRua, StringUtils.isNullOrEmpty(getCliente().getEnderecoCobranca()) ? "" : getCliente().getEnderecoCobranca().trim());
        setText(textInputCobrancaEnderecoNumero, StringUtils.isNullOrEmpty(getCliente().getNumeroCobranca()) ? "" : getCliente().getNumeroCobranca().trim());
        setText(textInputCobrancaEnderecoBairro, StringUtils.isNullOrEmpty(getCliente().getBairroCobranca()) ? "" : getCliente().getBairroCobranca().trim());
        setText(textInputCobrancaEnderecoCep, StringUtils.isNullOrEmpty(getCliente().getCepCobranca()) ? "" : getCliente().getCepCobranca().trim());
        setText(textInputCobrancaEnderecoComplemento, StringUtils.isNullOrEmpty(getCliente().getComplementoCobranca()) ? "" : getCliente().getComplementoCobranca().trim());
        setText(textInputEntregaRua, StringUtils.isNullOrEmpty(getCliente().getEnderecoEntrega()) ? "" : getCliente().getEnderecoEntrega().trim());
        setText(textInputEntregaEnderecoNumero, StringUtils.isNullOrEmpty(getCliente().getNumeroEntrega()) ? "" : getCliente().getNumeroEntrega().trim());
        setText(textInputEntregaEnderecoBairro, StringUtils.isNullOrEmpty(getCliente().getBairroEntrega()) ? "" : getCliente().getBairroEntrega().trim());
        setText(textInputEntregaEnderecoCep, StringUtils.isNullOrEmpty(getCliente().getCepEntrega()) ? "" : getCliente().getCepEntrega().trim());
        setText(textInputEntregaEnderecoComplemento, StringUtils.isNullOrEmpty(getCliente().getComplementoEntrega()) ? "" : getCliente().getComplementoEntrega().trim());
        // Checking a radio fires the listener from configCgcCpf, which empties the document field,
        // so the document text is set only after this block. A null or empty type leaves the radio
        // group untouched.
        if (!StringUtils.isNullOrEmpty(getCliente().getTipoPessoaEntrega())) {
            if (getCliente().getTipoPessoaEntrega().equals("F")) {
                radioButtonPessoaFisicaEntrega.setChecked(true);
            } else {
                radioButtonPessoaJuridicaEntrega.setChecked(true);
            }
        }
        setText(textInputCgcCpfEntrega, StringUtils.isNullOrEmpty(getCliente().getDocumentoEntrega()) ? "" : getCliente().getDocumentoEntrega().trim());
        setText(textInputRazaoSocialEntrega, StringUtils.isNullOrEmpty(getCliente().getRazaoSocialEntrega()) ? "" : getCliente().getRazaoSocialEntrega().trim());
        setText(textInputInscricaoEstadualEntrega, StringUtils.isNullOrEmpty(getCliente().getInscricaoEstadualEntrega()) ? "" : getCliente().getInscricaoEstadualEntrega().trim());

        // Runs only on first creation; after recreation onViewStateRestored restores the spinners
        // and city fields instead.
        if (savedInstanceState == null) {
            // The listener is detached while the selection is set, so onItemChosen cannot run
            // setMunicipio before the city tags below are in place, which would clear the city
            // field.
            spinnerEnderecoEstado.setOnItemChosenListener(null);
            spinnerEnderecoEstado.setSpinnerSelection(getCliente().getEstado());
            spinnerEnderecoEstado.setOnItemChosenListener(this);

            // Billing and delivery spinners are moved only when the client has a city for them;
            // otherwise they keep their current selection.
            if (getCliente().getMunicipioCobranca() != null) {
                spinnerCobrancaEnderecoEstado.setOnItemChosenListener(null);
                spinnerCobrancaEnderecoEstado.setSpinnerSelection(getCliente().getMunicipioCobranca().getEstado());
                spinnerCobrancaEnderecoEstado.setOnItemChosenListener(this);

            }

            if (getCliente().getMunicipioEntrega() != null) {
                spinnerEntregaEnderecoEstado.setOnItemChosenListener(null);
                spinnerEntregaEnderecoEstado.setSpinnerSelection(getCliente().getMunicipioEntrega().getEstado());
                spinnerEntregaEnderecoEstado.setOnItemChosenListener(this);
            }

            // Tags are set before the setMunicipio calls below so its state check finds the
            // client's cities and keeps them, since their states match the spinners just selected.
            editTextMunicipio.setTag(getCliente().getMunicipio());
            editTextMunicipio.setText(getCliente().getMunicipio() != null ? getCliente().getMunicipio().getCidade() : "");
            editTextEntregaEnderecoMunicipio.setTag(getCliente().getMunicipioEntrega());
            editTextEntregaEnderecoMunicipio.setText(getCliente().getMunicipioEntrega() != null ? getCliente().getMunicipioEntrega().getCidade() : "");
            editTextCobrancaEnderecoMunicipio.setTag(getCliente().getMunicipioCobranca());
            editTextCobrancaEnderecoMunicipio.setText(getCliente().getMunicipioCobranca() != null ? getCliente().getMunicipioCobranca().getCidade() : "");

            // Builds suggestions and validators for the selected states; a field whose spinner was
            // not moved keeps its tag only if that city's state matches the spinner.
            setMunicipio(spinnerEnderecoEstado, R.id.spinner_address_state);
            setMunicipio(spinnerEntregaEnderecoEstado, R.id.spinner_delivery_state);
            setMunicipio(spinnerCobrancaEnderecoEstado, R.id.spinner_charging_state);
        }
    }

    @Override
    protected DadosAdicionais onSaveDados(DadosAdicionais dados) {
        return null;
    }

    /**
     * Inflates the layout and binds every view. It attaches the CEP masks, city watchers, state
     * lists and switch listeners for the three sections, then configures the delivery document
     * field. The switch listeners reference views bound further down, which works because they
     * only run on later user input. Client data are loaded in onActivityCreated, not here.
     */
    @Override
    public @Nullable
    View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable final Bundle savedInstanceState) {


        final View layout = inflater.inflate(R.layout.fragment_cadastro_cliente_endereco, container, false);

        permiteEntregaParcial = layout.findViewById(R.id.switch_partial_delivery);
        textInputRua = layout.findViewById(R.id.text_input_address_street);
        textInputEnderecoNumero = layout.findViewById(R.id.text_input_address_number);
        textInputEnderecoBairro = layout.findViewById(R.id.text_input_address_districted);
        textInputEnderecoCep = layout.findViewById(R.id.text_input_address_zip_code);
        textInputMunicipio = layout.findViewById(R.id.text_input_municipality);

        // getEditText can return null for a TextInputLayout without an inner field, hence the
        // guard before attaching the CEP mask.
        if (textInputEnderecoCep.getEditText() != null) {
            textInputEnderecoCep.getEditText().addTextChangedListener(new CEPTextWatcher(null));
        }

        textInputEnderecoComplemento = layout.findViewById(R.id.text_input_address_complement);
        spinnerEnderecoEstado = layout.findViewById(R.id.spinner_address_state);
        // All three state spinners are filled from the same array resource, so onSaveInstanceState
        // can store and restore plain positions.
        spinnerEnderecoEstado.setItemsArray(2130903043);
        spinnerEnderecoEstado.setOnItemChosenListener(this);

        editTextMunicipio = layout.findViewById(R.id.edittext_municipality);
        editTextMunicipio.setOnItemClickListener(this);
        // Each city field gets its own TextWatcherMunicipios over the shared listaMunicipio.
        editTextMunicipio.addTextChangedListener(new TextWatcherMunicipios(listaMunicipio));

        spinnerEnderecoEstado.setItemsArray(2130903043);
        spinnerEnderecoEstado.setOnItemChosenListener(this);
        // Runs before onActivityCreated sets any tag, so the city field starts empty and only
        // receives its suggestions and validator.
        setMunicipio(spinnerEnderecoEstado, R.id.spinner_address_state);

        textInputCobrancaRua = layout.findViewById(R.id.text_input_charging_rua);
        textInputCobrancaEnderecoNumero = layout.findViewById(R.id.text_input_charging_number);
        textInputCobrancaEnderecoBairro = layout.findViewById(R.id.text_input_charging_districted);
        textInputCobrancaEnderecoCep = layout.findViewById(R.id.text_input_charging_zip_code);
        textInputCobrancaEnderecoComplemento = layout.findViewById(R.id.text_input_charging_complement);
        spinnerCobrancaEnderecoEstado = layout.findViewById(R.id.spinner_charging_state);
        editTextCobrancaEnderecoMunicipio = layout.findViewById(R.id.edittext_charging_city);
        editTextCobrancaEnderecoMunicipio.setOnItemClickListener(this);
        editTextCobrancaEnderecoMunicipio.addTextChangedListener(new TextWatcherMunicipios(listaMunicipio));

        if (textInputCobrancaEnderecoCep.getEditText() != null) {
            textInputCobrancaEnderecoCep.getEditText().addTextChangedListener(new CEPTextWatcher(null));
        }

        spinnerCobrancaEnderecoEstado.setItemsArray(2130903043);
        spinnerCobrancaEnderecoEstado.setOnItemChosenListener(this);
        setMunicipio(spinnerCobrancaEnderecoEstado, R.id.spinner_charging_state);

        switchInputCobrancaEnderecoPrincipal = layout.findViewById(R.id.switch_charging_address_principal);

        // Checking writes "O MESMO" and disables the section; unchecking empties the street and
        // re-enables it. The text written here reaches SameAddressTextWatcher, which does nothing
        // because the switch is already checked, so the two do not loop.
        switchInputCobrancaEnderecoPrincipal.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                textInputCobrancaRua.getEditText().setText("O MESMO");
                setCobrancaFieldsEnabled(false);
            } else {
                textInputCobrancaRua.getEditText().setText("");
                setCobrancaFieldsEnabled(true);
            }
        });
        // Typing "o mesmo" in any case checks the switch; its listener then rewrites the street as
        // "O MESMO", and the nested watcher call sees the switch checked and stops.
        textInputCobrancaRua.getEditText().addTextChangedListener(new SameAddressTextWatcher(switchInputCobrancaEnderecoPrincipal));

        textInputEntregaRua = layout.findViewById(R.id.text_input_delivery_rua);
        textInputEntregaEnderecoNumero = layout.findViewById(R.id.text_input_delivery_number);
        textInputEntregaEnderecoBairro = layout.findViewById(R.id.text_input_delivery_districted);
        textInputEntregaEnderecoCep = layout.findViewById(R.id.text_input_delivery_zip_code);
        textInputEntregaEnderecoComplemento = layout.findViewById(R.id.text_input_delivery_complement);
        spinnerEntregaEnderecoEstado = layout.findViewById(R.id.spinner_delivery_state);

        switchInputEntregaEnderecoPrincipal = layout.findViewById(R.id.switch_delivery_address_principal);

        switchInputEntregaEnderecoPrincipal.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                textInputEntregaRua.getEditText().setText("O MESMO");
                setEntregaFieldsEnabled(false);
            } else {
                textInputEntregaRua.getEditText().setText("");
                setEntregaFieldsEnabled(true);
            }
        });

        textInputEntregaRua.getEditText().addTextChangedListener(new SameAddressTextWatcher(switchInputEntregaEnderecoPrincipal));

        editTextEntregaEnderecoMunicipio = layout.findViewById(R.id.edittext_delivery_municipality);
        editTextEntregaEnderecoMunicipio.setOnItemClickListener(this);
        editTextEntregaEnderecoMunicipio.addTextChangedListener(new TextWatcherMunicipios(listaMunicipio));

        if (textInputEntregaEnderecoCep.getEditText() != null) {
            textInputEntregaEnderecoCep.getEditText().addTextChangedListener(new CEPTextWatcher(null));
        }

        spinnerEntregaEnderecoEstado.setItemsArray(2130903043);
        spinnerEntregaEnderecoEstado.setOnItemChosenListener(this);
        setMunicipio(spinnerEntregaEnderecoEstado, R.id.spinner_delivery_state);
        radioGroupPessoaEntrega = layout.findViewById(R.id.radio_group_pessoa_entrega);
        radioButtonPessoaJuridicaEntrega = layout.findViewById(R.id.rb_pessoa_juridica_entrega);
        radioButtonPessoaFisicaEntrega = layout.findViewById(R.id.rb_pessoa_fisica_entrega);
        textInputCgcCpfEntrega = layout.findViewById(R.id.text_input_cgc_cpf_entrega);
        textInputRazaoSocialEntrega = layout.findViewById(R.id.text_input_razao_social_entrega);
        textInputInscricaoEstadualEntrega = layout.findViewById(R.id.text_input_inscricao_estadual_entrega);

        // Must follow the binding above, since it uses the delivery radio group, document, company
        // name and registration views.
        configCgcCpf(savedInstanceState);
        return layout;
    }

    /**
     * Routes a state selection to setMunicipio for the matching section by spinner id; other ids
     * are ignored.
     */
    @Override
    public void onItemChosen(View labelledSpinner, AdapterView<?> adapterView, View itemView,
                             int position, long id) {
        LabelledSpinner labelledSpinner1 = (LabelledSpinner) labelledSpinner;
        switch (labelledSpinner.getId()) {
            case R.id.spinner_address_state: {
                setMunicipio(labelledSpinner1, R.id.spinner_address_state);
                break;
            }
            case R.id.spinner_delivery_state: {
                setMunicipio(labelledSpinner1, R.id.spinner_delivery_state);
                break;
            }

            case R.id.spinner_charging_state: {
                setMunicipio(labelledSpinner1, R.id.spinner_charging_state);
                break;
            }
        }
    }

    /**
     * Keeps a switch in step with its street field but only ever turns it on; editing or clearing
     * the text never unchecks it.
     */
    private class SameAddressTextWatcher implements TextWatcher {
        private final SwitchCompat switchInput;

        SameAddressTextWatcher(SwitchCompat switchInput) {
            this.switchInput = switchInput;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // Nenhuma ação necessária aqui
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Nenhuma ação necessária aqui
        }

        @Override
        public void afterTextChanged(Editable s) {
            // The isChecked test prevents re-entry when the switch listener itself writes "O
            // MESMO" into the field.
            if ("O MESMO".equalsIgnoreCase(s.toString()) && !switchInput.isChecked()) {
                switchInput.setChecked(true);
            }
        }
    }

    /**
     * A cleared state selection leaves the city suggestions and tags as they are.
     */
    @Override
    public void onNothingChosen(View labelledSpinner, AdapterView<?> adapterView) {

    }

    /**
     * Stores the picked suggestion as the tag of the field that owns the adapter, found through
     * the view id given in setMunicipio, so one listener serves all three city fields. The click
     * is ignored when the fragment has no view.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (getView() != null) {
            // The cast relies on setMunicipio having installed a MyArrayAdapter on every city
            // field that uses this listener.
            MyArrayAdapter<Municipio> myArrayAdapter = (MyArrayAdapter<Municipio>) parent.getAdapter();
            View editText = getView().findViewById(myArrayAdapter.getIdPai());
            Object municipio = parent.getItemAtPosition(position);
            editText.setTag(municipio);
        }
    }

    /**
     * Writes the form into the given client and returns the same object: the main address first,
     * then optional geocoding, then billing and delivery through their helpers.
     */
    @Override
    public Cliente onSave(Cliente cliente) {
        cliente.setPermiteEntregaParcial(permiteEntregaParcial.isChecked() ? "S" : "N");
        cliente.setEndereco(getStringValue(textInputRua));
        cliente.setNumero(getStringValue(textInputEnderecoNumero));
        cliente.setCep(getStringValue(textInputEnderecoCep));
        cliente.setBairro(getStringValue(textInputEnderecoBairro));
        cliente.setComplemento(getStringValue(textInputEnderecoComplemento));
        cliente.setMunicipio((Municipio) editTextMunicipio.getTag());

        // With location enabled, the assembled address is geocoded; a null result leaves the
        // client's existing coordinates untouched.
        if (Param.getParam().isUtilizaLocalizacao()) {
            String address = getCompleteAddress();
            address = address.trim();
            // A trailing comma appears when the CEP is empty: "RUA A, 10, CENTRO, CAMPINAS - SP, "
            // trims to "...SP," and the last character becomes a space. The string is never empty
            // because the separators are always present, so charAt stays in range.
            if (address.charAt(address.length() - 1) == ',') {
                address = StringUtils.replaceAtPosition(address, address.length() - 1, ' ');
            }
            LatLng latLng = LocationUtil.getLocationFromAddress(getContext(), address);
            if (latLng != null) {
                cliente.setLatitude(latLng.latitude);
                cliente.setLongitude(latLng.longitude);
            }
        }

        saveEndCobranca(cliente);
        saveEndEntrega(cliente);
        return cliente;
    }

    /**
     * Saves the Municipio tags, city texts, spinner positions and partial-delivery switch under
     * the ARG_ keys.
     */
    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // An empty main city text drops its tag first, so no stale Municipio is restored for a
        // blank field; billing and delivery tags are saved as they are.
        if (editTextMunicipio != null &&
                editTextMunicipio.getText().toString().isEmpty()) {
            editTextMunicipio.setTag(null);
        }
        outState.putBoolean(ARG_PERMITE_ENTREGA_PARCIAL, permiteEntregaParcial.isChecked());
        outState.putParcelable(ARG_CITY_TAG, (Municipio) editTextMunicipio.getTag());
        outState.putParcelable(ARG_CITY_CHARGING, (Municipio) editTextCobrancaEnderecoMunicipio.getTag());
        outState.putParcelable(ARG_CITY_DELIVERY, (Municipio) editTextEntregaEnderecoMunicipio.getTag());
        outState.putString(ARG_TEXT_CITY, editTextMunicipio.getText().toString());
        outState.putString(ARG_TEXT_CITY_DELIVERY, editTextEntregaEnderecoMunicipio.getText().toString());
        outState.putString(ARG_TEXT_CITY_CHARGING, editTextCobrancaEnderecoMunicipio.getText().toString());
        outState.putInt(ARG_SPINNER_STATE, spinnerEnderecoEstado.getSelectedItemPosition());
        // Falls back to position 0 when the billing or delivery spinner is not bound.
        outState.putInt(ARG_SPINNER_CHARGING, spinnerCobrancaEnderecoEstado != null ?
                spinnerCobrancaEnderecoEstado.getSelectedItemPosition() : 0);
        outState.putInt(ARG_SPINNER_DELIVERY, spinnerEntregaEnderecoEstado != null ?
                spinnerEntregaEnderecoEstado.getSelectedItemPosition() : 0);
    }

    /**
     * Applies what onSaveInstanceState stored once the views are rebuilt. For each city field a
     * restored Municipio wins and its city name replaces the text. Without a tag, the typed text
     * saved under the matching ARG_TEXT_ key is put back.
     */
    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        if (savedInstanceState != null) {
            permiteEntregaParcial.setChecked(savedInstanceState.getBoolean(ARG_PERMITE_ENTREGA_PARCIAL, false));
            spinnerEnderecoEstado.setSelection(savedInstanceState.getInt(ARG_SPINNER_STATE, 0));
            spinnerCobrancaEnderecoEstado.setSelection(savedInstanceState.getInt(ARG_SPINNER_CHARGING, 0));
            spinnerEntregaEnderecoEstado.setSelection(savedInstanceState.getInt(ARG_SPINNER_DELIVERY, 0));
            editTextMunicipio.setTag(savedInstanceState.getParcelable(ARG_CITY_TAG));
            editTextEntregaEnderecoMunicipio.setTag(savedInstanceState.getParcelable(ARG_CITY_DELIVERY));
            editTextCobrancaEnderecoMunicipio.setTag(savedInstanceState.getParcelable(ARG_CITY_CHARGING));

            if (editTextMunicipio.getTag() != null) {
                Municipio data = (Municipio) editTextMunicipio.getTag();
                editTextMunicipio.setText(data.getCidade());
            } else {
                editTextMunicipio.setText(savedInstanceState.getString(ARG_TEXT_CITY, ""));
            }

            if (editTextCobrancaEnderecoMunicipio.getTag() != null) {
                Municipio data = (Municipio) editTextCobrancaEnderecoMunicipio.getTag();
                editTextCobrancaEnderecoMunicipio.setText(data.getCidade());
            } else {
                editTextCobrancaEnderecoMunicipio.setText(savedInstanceState.getString(ARG_TEXT_CITY_CHARGING, ""));
            }

            if (editTextEntregaEnderecoMunicipio.getTag() != null) {
                Municipio data = (Municipio) editTextEntregaEnderecoMunicipio.getTag();
                editTextEntregaEnderecoMunicipio.setText(data.getCidade());
            } else {
                editTextEntregaEnderecoMunicipio.setText(savedInstanceState.getString(ARG_TEXT_CITY_DELIVERY, ""));
            }
        }
    }

    /**
     * Marks each missing main-address field and focuses the first one in the order street, number,
     * CEP, district, city. With number and district empty, for example, both get errors and focus
     * goes to number. It returns false in every case.
     */
    @Override
    protected boolean showErrors() {
        View focusView = null;
        if (getStringValue(textInputRua).isEmpty()) {
            textInputRua.setError(getString(R.string.erro_rua_obrigatoria));
            focusView = textInputRua.getEditText();
        }
        if (getStringValue(textInputEnderecoNumero).isEmpty()) {
            textInputEnderecoNumero.setError(getString(R.string.erro_campo_obrigatorio_endereco));
            focusView = focusView == null ? textInputEnderecoNumero.getEditText() : focusView;
        }
        if (getStringValue(textInputEnderecoCep).isEmpty()) {
            textInputEnderecoCep.setError(getString(R.string.erro_campo_obrigatorio_endereco));
            focusView = focusView == null ? textInputEnderecoCep.getEditText() : focusView;
        }
        if (getStringValue(textInputEnderecoBairro).isEmpty()) {
            textInputEnderecoBairro.setError(getString(R.string.erro_campo_obrigatorio_endereco));
            focusView = focusView == null ? textInputEnderecoBairro.getEditText() : focusView;
        }
        if (!editTextMunicipio.getValidator().isValid(editTextMunicipio.getText())) {
            textInputMunicipio.setError(getString(R.string.campo_obrigatorio));
            focusView = focusView == null ? textInputMunicipio.getEditText() : focusView;
        }

        // A new client with the special document and a state other than "EX" gets the error
        // spinner color and an alert whose OK handler only lets the dialog close. In every other
        // case the spinner's error and color are reset.
        if (getCliente().getCgccpf() != null && getCliente().isNovo()
                && getCliente().getCgccpf().equals(CLIENTE_EXTERIOR_CNJPCPF)
                && spinnerEnderecoEstado.getSelectedItem() != null
                && !spinnerEnderecoEstado.getSelectedItem().equals("EX")) {
            spinnerEnderecoEstado.setColor(R.color.cor_spinner_estado_erro);
            GuaDialog.showAlertaOk(getContext(), R.string.titulo_cliente_exterior, R.string.msg_cliente_exterior_uf, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });
        } else {
            spinnerEnderecoEstado.setError(null);
            spinnerEnderecoEstado.setColor(R.color.cor_spinner_estado_normal);
        }

        if (focusView != null) {
            focusView.requestFocus();
        }
        return false;
    }

    /**
     * InscricaoEstadualValidator reports an invalid number by throwing, and the exception message
     * becomes the field error; a normal return clears it. The check uses the delivery state
     * spinner, so the same number can pass for one state and fail for another.
     */
    public void validaInscricaoEstadual(String inscricao) {
        try {
            InscricaoEstadualValidator.isValid(inscricao, spinnerEntregaEnderecoEstado.getSelectedItem());
            textInputInscricaoEstadualEntrega.setError(null);
        } catch (Exception e) {
            textInputInscricaoEstadualEntrega.setError(e.getMessage());
        }
    }

    /**
     * Scans its list on each text change for cities whose name contains the typed text in upper
     * case. Typing "camp", for example, becomes "CAMP" and matches "CAMPINAS". Matches are
     * appended to the fragment's listaMunicipioFiltrada.
     */
    private class TextWatcherMunicipios implements TextWatcher {
        List<Municipio> listaFiltradaMunicipios;
        List<Municipio> listaMunicipios;

        TextWatcherMunicipios(List<Municipio> listaMunicipio) {
            this.listaMunicipios = listaMunicipio;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            Log.i("listaMunicipio", Log.getStackTraceString(new Throwable(s.toString())));
            listaFiltradaMunicipios = new ArrayList<>();
            for (Municipio municipio : listaMunicipios) {
                // The typed text is upper-cased but the city name is not, so the case-sensitive
                // contains only matches names stored in upper case.
                if (municipio.getCidade().contains(s.toString().toUpperCase())) {
                    listaMunicipioFiltrada.add(municipio);
                }
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }
}
