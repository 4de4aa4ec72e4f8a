/*
 * Builds and validates the basic-data tab of a customer registration form: names, state
 * registration, phone, two e-mails, person type, tax regime, activity branch, economic group,
 * delivery route, freight type, loyalty discount and carrier. onCreateView binds the widgets,
 * fills the spinners from repositories and enums, and attaches the focus and text listeners.
 * onViewCreated then loads the current getCliente() values into them, or applies defaults for a
 * new record. The host calls isValidState to decide whether the tab can be saved, showErrors to
 * mark and scroll to the first bad field, and onSave to copy the widget values back into the
 * customer. Carrier selection goes out to TransportadoraActivity and returns through
 * onActivityResult.
 */
package br.com.midatec.afv.cliente;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Toast;

import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;

import br.com.ellero.canarinho.watcher.CPFCNPJTextWatcher;
import br.com.midatec.afv.R;
import br.com.midatec.afv.cliente.validators.InscricaoEstadualValidator;
import br.com.midatec.afv.dados.Cliente;
import br.com.midatec.afv.dados.DadosAdicionais;
import br.com.midatec.afv.dados.Frete;
import br.com.midatec.afv.dados.RamoAtividade;
import br.com.midatec.afv.dados.RoteiroEntrega;
import br.com.midatec.afv.dados.Transportadora;
import br.com.midatec.afv.parametro.Param;
import br.com.midatec.afv.pedido.TransportadoraActivity;
import br.com.midatec.afv.persistence.FidelidadeRep;
import br.com.midatec.afv.persistence.GrupoRep;
import br.com.midatec.afv.persistence.RoteiroEntregaRep;
import br.com.midatec.guaranilib.view.MaterialSpinner;
import br.com.midatec.util.InputValidatorHelper;
import br.com.midatec.util.StringUtils;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public class CadastroClienteBasicoFragment extends CadastroClienteFragment implements View.OnClickListener {
    /**
     * Request code that onClick passes to startActivityForResult; onActivityResult uses it to
     * recognise the carrier picker's reply.
     */
    private static final int REQUEST_TRANSPORTADORA = 1000;

    private static final String SPINNER_STATE_PESSOA = "sp_pessoa";
    private static final String SPINNER_STATE_REGIME = "sp_regime";
    private static final String SPINNER_STATE_REGIAO = "sp_regiao";
    private static final String SPINNER_STATE_RAMO = "sp_ramo";

    /**
     * Read from the "tipo_cadastro" argument in onCreateView; it picks the hints and the error
     * messages for an individual versus a company.
     */
    private boolean isPessoaFisica;

    private MaterialSpinner<Cliente.Tipo> spinnerTipoPessoa;
    private MaterialSpinner<Cliente.Regime> spinnerRegimeTributario;
    private MaterialSpinner<RamoAtividade> spinnerRamoAtividade;
    private MaterialSpinner<RoteiroEntrega> spinnerRegiao;
    private MaterialSpinner<Frete.TipoFrete> spinnerTipoFrete;
    private MaterialSpinner<Double> spinnerFidelidades;
    private MaterialSpinner<RamoAtividade> spinnerGrupoEconom;

    private TextInputLayout textInputRazaoSocial;
    private TextInputLayout textInputFantasia;
    private TextInputLayout textInputInscricaoEstadual;
    private TextInputLayout textInputTelefone;
    private TextInputLayout textInputEmail;
    private TextInputLayout textInputEmailNF;
    private TextInputLayout textInputTransportadora;

    private TextInputLayout textInputCNPJ;

    /**
     * The carrier chosen in TransportadoraActivity. onSave writes it into the customer when it is
     * set or when the customer has no carrier yet.
     */
    private Transportadora mTransportadoraSelecionada;
    private String mTransportadoraFrete;
    /**
     * Read from the "is_edit" argument in onViewCreated, so it is still false while onCreateView
     * runs.
     */
    private boolean isEdit;

    private List<Double> mFidelidades;

    private NestedScrollView rView;

    private EditText editText;
    /**
     * Set when the user first focuses the e-mail field, or when showErrors flags it; the live
     * length check in the text watcher only reports errors once this is true.
     */
    private boolean isEmailDirty = false;
    private boolean isEmailNfDirty = false;
    /**
     * Set on blur when the e-mail length differs from the length it had on focus; only then does
     * isValidState add the 100-character length check for that field.
     */
    private final AtomicBoolean shouldValidateEmailChar = new AtomicBoolean(false);
    private final AtomicBoolean shouldValidateEmailNFChar = new AtomicBoolean(false);

    private boolean isNullOrEmpty(RamoAtividade ramoAtividade){
        return ramoAtividade != null && StringUtils.isNullOrEmpty(ramoAtividade.getDescricao());
    }

    /**
     * Only the person-type flag and the edit flag travel in the arguments; the customer itself is
     * not stored here and is read later through getCliente().
     */
    public static Fragment newInstance(Cliente cliente, boolean isEdit){
        Fragment fragment = new CadastroClienteBasicoFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("tipo_cadastro", cliente.isPessoaFisica());
        bundle.putBoolean("is_edit", isEdit);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Rejects values longer than 100 characters and puts the excess in the message, so 112
     * characters formats the error string with 12. Otherwise it clears the error and returns true;
     * a layout without an EditText also counts as valid.
     */
    private boolean validateEmailLength(TextInputLayout textInputLayout){
        EditText editText = textInputLayout.getEditText();

        if (editText == null) {
            return true;
        }

        String value = editText.getText().toString();
        int emailSize = value.length();

        if (emailSize > 100) {
            final String error = String.format(getString(R.string.error_message_large_email), emailSize - 100);
            textInputLayout.setError(error);
            return false;
        }

        textInputLayout.setErrorEnabled(false);

        return true;
    }

    @Override
    protected boolean isValidState() {
        // These layouts have their errors cleared first, so each call reports only the problems
        // found in this pass.
        TextInputLayout[] textInputLayouts = {textInputFantasia, textInputRazaoSocial, textInputInscricaoEstadual, textInputTelefone, textInputEmail, textInputEmailNF};
        clearErros(textInputLayouts);
        boolean isValid = false;

        // When customer changes are disabled by parameter and an existing record is being edited,
        // a status other than "N" or "I" skips every check and the tab counts as valid.
        if (!Param.getParam().isAlteraCliente() && isEdit && !getCliente().getStatus().equals("N")
                && !getCliente().getStatus().equals("I"))
            return true;

        // Uses non-short-circuit & so every field is read and both e-mail formats are checked even
        // after an earlier failure. Nome fantasia counts as filled when its layout is GONE, which
        // is the case for individuals.
        final boolean basicFieldsFilled = !getStringValue(textInputRazaoSocial).isEmpty() & (textInputFantasia != null && textInputFantasia.getVisibility() == View.GONE || !getStringValue(textInputFantasia).isEmpty()) &
                !getStringValue(textInputInscricaoEstadual).isEmpty() &
                !getStringValue(textInputTelefone).isEmpty() &
                !getStringValue(textInputEmail).isEmpty() &
                !getStringValue(textInputEmailNF).isEmpty() &
                InputValidatorHelper.isValidEmail(textInputEmailNF.getEditText().getText().toString()) &
                InputValidatorHelper.isValidEmail(textInputEmail.getEditText().getText().toString());

        // The loyalty spinner is required only when it is visible and the customer is new; for
        // existing customers it is disabled in onCreateView.
        final boolean spinnersFilled = basicFieldsFilled & spinnerTipoFrete.getSelectedItem() != null & spinnerTipoPessoa.getSelectedItem() != null & spinnerRamoAtividade.getSelectedItem() != null
                & (spinnerFidelidades.getVisibility() == View.GONE || !getCliente().isNovo() ||  spinnerFidelidades.getSelectedItem() != null);

        // The length checks for the NF and main e-mail run only after the user has focused the
        // field and changed its length. Because & is used, validateEmailLength still runs and
        // shows its error even when earlier checks already failed.
        final boolean emailValidFormat =  isEmailNfDirty && shouldValidateEmailNFChar.get() ?
                spinnersFilled & validateEmailLength(textInputEmailNF) : spinnersFilled;

        final boolean emailValid = isEmailDirty && shouldValidateEmailChar.get() ?
                emailValidFormat & validateEmailLength(textInputEmail) : emailValidFormat;

        isValid = emailValid;

        // The state registration is checked against the customer's state only for non-individuals
        // with a state set; validaInscricaoEstadual also places the error and focus.
        if (!getCliente().isPessoaFisica() && getCliente().getEstado() != null)
            isValid = isValid & validaInscricaoEstadual();

        if (Param.getParam().isObrigaTransportadora()) {
            // When the carrier is mandatory, an empty carrier field fails the tab whatever the
            // other results were.
            isValid = !(getStringValue(textInputTransportadora).isEmpty()) && isValid;
        }

        return isValid;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.d("FRAGMENT", "onActivityCreated");

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_TRANSPORTADORA) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null && data.hasExtra("result_transportadora")) {
                    // The parcelable is cloned into the customer so that later freight changes
                    // made through getCliente() do not alter mTransportadoraSelecionada. The
                    // selection's freight is then copied onto the clone.
                    mTransportadoraSelecionada = data.getParcelableExtra("result_transportadora");
                    getCliente().setTransportadora(mTransportadoraSelecionada.clone());
                    getCliente().getTransportadora().setFrete(mTransportadoraSelecionada.getFrete());
                    setText(textInputTransportadora, mTransportadoraSelecionada.getNome());
                } else {
                    // Shown when the picker reports RESULT_OK but sends no "result_transportadora"
                    // extra; a cancelled result is ignored silently.
                    Toast.makeText(getContext(), "Erro ao adicionar transportadora", Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.text_transportadora:
                // A freight type must be chosen first, because its value is passed to the picker
                // as "extra_tipo_frete".
                if (spinnerTipoFrete.getSelectedItem() == null || spinnerTipoFrete.getSelectedItem().toString().trim().isEmpty()) {
                    Toast.makeText(getContext(), "Selecione um tipo de frete", Toast.LENGTH_LONG).show();
                    break;
                }

                Intent it = new Intent(getActivity(), TransportadoraActivity.class);
                it.putExtra("extra_tipo_frete", spinnerTipoFrete.getSelectedItem().getValue());
                // The current carrier is also passed to the picker; the reply comes back in
                // onActivityResult under REQUEST_TRANSPORTADORA.
                it.putExtra("extra_trasportadora_selecionada", getCliente().getTransportadora());
                startActivityForResult(it, REQUEST_TRANSPORTADORA);
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The retained instance keeps fields such as mTransportadoraSelecionada, mFidelidades and
        // the e-mail flags across configuration changes, while the views are rebuilt in
        // onCreateView.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.cliente_fragment_basico, container, false);

        rView = v.findViewById(R.id.nested_scrollview);
        spinnerTipoPessoa = v.findViewById(R.id.spinner_tipo_pessoa);
        spinnerRegimeTributario = v.findViewById(R.id.spinner_regime_tributario);
        textInputEmailNF = v.findViewById(R.id.text_input_email_nf);
        spinnerRamoAtividade = v.findViewById(R.id.spinner_ramo_atividade);
        spinnerFidelidades = v.findViewById(R.id.spinner_fidelidade);
        spinnerRegiao = v.findViewById(R.id.spinner_regiao);
        spinnerTipoFrete = v.findViewById(R.id.spinner_frete);
        spinnerGrupoEconom = v.findViewById(R.id.spinner_grp_economico);

        textInputRazaoSocial = v.findViewById(R.id.text_input_razao_social);
        textInputFantasia = v.findViewById(R.id.text_input_nome_fantasia);
        textInputInscricaoEstadual = v.findViewById(R.id.text_input_inscricao_estadual);
        textInputTelefone = v.findViewById(R.id.text_input_telefone);
        textInputTransportadora = v.findViewById(R.id.text_input_transportadora);
        textInputCNPJ = v.findViewById(R.id.text_input_cnpj);

        if (textInputCNPJ != null){
            // The CNPJ/CPF is shown only as read-only text; onViewCreated fills it for existing
            // records and hides it for new ones.
            textInputCNPJ.setEnabled(false);
        }

        if (Param.getParam().isObrigaTransportadora()) {
            // Appends an asterisk to the existing hint to mark the carrier as mandatory;
            // isValidState and showErrors enforce the same parameter.
            String hint = textInputTransportadora.getHint().toString().concat("*");
            textInputTransportadora.setHint(hint);
        }

        TextInputEditText textInputEditText = v.findViewById(R.id.maskInscricaoEstadual);

        // The state-registration input gets the library's CPF/CNPJ formatting watcher.
        textInputEditText.addTextChangedListener(new CPFCNPJTextWatcher(null));

        textInputEmail = v.findViewById(R.id.text_input_email);
        EditText editText = textInputEmail.getEditText();

        if (editText != null) {
            // Holds the text length captured when the field gains focus, so that the blur handler
            // can tell whether the user edited it.
            AtomicInteger initialLength = new AtomicInteger();

            editText.setOnFocusChangeListener((v1, hasFocus) -> {
                if (hasFocus) {
                    isEmailDirty = true;
                    // Example: the field holds 20 characters on focus and 24 on blur, so
                    // shouldValidateEmailChar becomes true. An edit that keeps the same length
                    // does not set it.
                    initialLength.set(editText.length());
                }

                if (!hasFocus) {
                    final String value = editText.getText().toString();

                    // On blur the format error is only set here, never cleared;
                    // validateEmailLength or the text watcher clears it through
                    // setErrorEnabled(false).
                    if (!InputValidatorHelper.isValidEmail(value)) {
                        textInputEmail.setError(getString(R.string.error_invalid_email_format));
                    }

                    // User changed value while editText was focused
                    if (value.length() != initialLength.get()) {
                        shouldValidateEmailChar.set(true);
                    }
                }

            });

            editText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Live feedback while typing: once the field is dirty, 103 characters show the
                    // large-email message with 3, and dropping back to 100 or fewer removes the
                    // error.
                    int currentLength = s.toString().length();

                    if (isEmailDirty) {
                        if (currentLength > 100) {
                            final String error = String.format(getString(R.string.error_message_large_email), currentLength - 100);
                            textInputEmail.setError(error);
                        } else {
                            textInputEmail.setErrorEnabled(false);
                        }
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });
        }

        EditText editTextNF = textInputEmailNF.getEditText();
        if (editTextNF != null) {
            // Same focus and length tracking as the main e-mail, but feeding isEmailNfDirty and
            // shouldValidateEmailNFChar.
            AtomicInteger initialLength = new AtomicInteger();

            editTextNF.setOnFocusChangeListener((v1, hasFocus) -> {
                if (hasFocus) {
                    isEmailNfDirty = true;
                    initialLength.set(editTextNF.length());
                }

                if (!hasFocus) {
                    final String value = editTextNF.getText().toString();

                    if (!InputValidatorHelper.isValidEmail(value)) {
                        textInputEmailNF.setError(getString(R.string.error_invalid_email_format));
                    }

                    // User changed value while editText was focused
                    if (value.length() != initialLength.get()) {
                        shouldValidateEmailNFChar.set(true);
                    }
                }

            });

            editTextNF.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Runs in afterTextChanged rather than onTextChanged, but it applies the same
                    // 100-character rule and excess count as the main e-mail watcher.
                    int currentLength = s.toString().length();

                    if (isEmailNfDirty) {
                        if (currentLength > 100) {
                            final String error = String.format(getString(R.string.error_message_large_email), currentLength - 100);
                            textInputEmailNF.setError(error);
                        } else {
                            textInputEmailNF.setErrorEnabled(false);
                        }
                    }
                }
            });
        }

        textInputFantasia.getEditText().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Reports every change of the fantasy name to mListener.onName, so the host can
                // follow the customer's display name.
                mListener.onName(s.toString());
            }
        });

        Bundle b = getArguments();
        // For individuals the razão social field collects the person's name, the IE field gets the
        // individual hint, and the fantasy name is hidden. Hiding it also exempts it from the
        // checks in isValidState and showErrors.
        isPessoaFisica = b.getBoolean("tipo_cadastro");
        if (isPessoaFisica) {
            textInputRazaoSocial.setHint(getString(R.string.hint_physical_name));
            textInputInscricaoEstadual.setHint(getString(R.string.hint_physical_ie));
            textInputFantasia.setVisibility(View.GONE);

            textInputRazaoSocial.getEditText().addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // With the fantasy name hidden, the razão social field becomes the source for
                    // mListener.onName.
                    mListener.onName(s.toString());
                }
            });
        }

        List<RoteiroEntrega> roteiroEntregaList = RoteiroEntregaRep.getInstance(getActivity()).getAll();
        // The route, person type, tax regime and freight spinners get their choices here.
        // onViewCreated only selects from these lists, so the adapters must be filled first.
        spinnerRegiao.updateAdapter(roteiroEntregaList);

        spinnerTipoPessoa.updateAdapter(Arrays.asList(Cliente.Tipo.values()));
        spinnerRegimeTributario.updateAdapter(Arrays.asList(Cliente.Regime.values()));

        spinnerTipoFrete.updateAdapter(Arrays.asList(Frete.TipoFrete.values()));

        // Tapping the carrier text opens the picker through onClick instead of free typing.
        textInputTransportadora.getEditText().setOnClickListener(this);
        textInputTransportadora.getEditText().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any text change, including a programmatic one, clears the error and focus and
                // drops the held selection. After that, onSave only replaces the customer's
                // carrier when the customer has none.
                if (s != null) {
                    textInputTransportadora.setError(null);
                    textInputTransportadora.clearFocus();
                    if (mTransportadoraSelecionada != null)
                        mTransportadoraSelecionada = null;
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // The activity-branch choices come from the group repository filtered by type "R".
        List ramoAtividadeList = GrupoRep.getInstance(getActivity()).getAllPorTipo("R");
        spinnerRamoAtividade.updateAdapter(ramoAtividadeList);

        // The economic-group spinner is shown and filled only when the parameter enables it.
        // Otherwise it stays in its layout state with no adapter update, and onSave stores an
        // empty group.
        if(Param.getParam().isGrupoEconomico()){
            spinnerGrupoEconom.setVisibility(View.VISIBLE);
            List grupoEconomicoList = GrupoRep.getInstance(getActivity()).getAllPorTipoGE("C");
            spinnerGrupoEconom.updateAdapter(grupoEconomicoList);
        }

        if (Param.getParam().isPermiteInformarFidelidadeCli()) {
            spinnerFidelidades.setVisibility(View.VISIBLE);
            mFidelidades = FidelidadeRep.getInstance(getContext()).getPercentuaisPermitidos();

            // A missing or empty list of allowed percentages falls back to a single choice of
            // 100.0, so the spinner always has at least one item.
            if (mFidelidades == null) {
                mFidelidades = new ArrayList<>();
            }

            if (mFidelidades.isEmpty()) {
                mFidelidades.add(100.0);
            }

            spinnerFidelidades.updateAdapter(mFidelidades);
        } else {
            spinnerFidelidades.setVisibility(View.GONE);
        }

        if (!getCliente().isNovo()) {
            // The loyalty discount can only be picked for new customers; isValidState, showErrors
            // and onSave also skip it when the customer is not new.
            this.spinnerFidelidades.setEnabled(false);
        }
        return v;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d("FRAGMENT", "onDestroy");
    }

    @Override
    public void onDestroyView() {
        // With the instance retained, the fields survive here and the widgets are bound again on
        // the next onCreateView.
        super.onDestroyView();
        Log.d("FRAGMENT", "onDestroyView");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Log.d("FRAGMENT", "onDetach");
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.d("FRAGMENT", "onPause");
    }

    @Override
    protected Cliente onSave(Cliente cliente) {

        // Both names are stored upper-cased. The fantasy name is read even when hidden, so for
        // individuals it is saved as whatever that field holds.
        cliente.setRazaoSocial(getStringValue(textInputRazaoSocial).toUpperCase());
        cliente.setNomeFantasia(getStringValue(textInputFantasia).toUpperCase());
        cliente.setInscricaoestadual(getStringValue(textInputInscricaoEstadual));
        cliente.setEmailNf(getStringValue(textInputEmailNF));
        cliente.setTelefone(getStringValue(textInputTelefone));
        cliente.setEmail(getStringValue(textInputEmail));
        // Enum spinners are saved by constant name, with an empty string when nothing is selected.
        // onViewCreated maps these names back through Cliente.Tipo.get and Cliente.Regime.get.
        cliente.setTipoPessoa(spinnerTipoPessoa.getSelectedItem() != null ? spinnerTipoPessoa.getSelectedItem().name() : "");
        cliente.setRegimeTributario(spinnerRegimeTributario.getSelectedItem() != null ? spinnerRegimeTributario.getSelectedItem().name() : "");
        cliente.setRamoAtividade(spinnerRamoAtividade.getSelectedItem());
        cliente.setRoteiroEntrega(spinnerRegiao.getSelectedItem());
        cliente.setCodigoGrupoCliente(spinnerGrupoEconom.getSelectedItem() != null ? spinnerGrupoEconom.getSelectedItem().getCodigo() : "");
        // With no group selected, the customer gets an empty code and a RamoAtividade built from
        // two empty strings instead of null.
        cliente.setGrupoEconomico(spinnerGrupoEconom.getSelectedItem() != null ? spinnerGrupoEconom.getSelectedItem() : new RamoAtividade("", ""));
        // The loyalty discount is written only when the spinner is shown, the customer is new and
        // a percentage is chosen; otherwise the stored value stays as it was.
        if (spinnerFidelidades.getVisibility() == View.VISIBLE && getCliente().isNovo() && spinnerFidelidades.getSelectedItem() != null) {
            cliente.setDescFidelidade(spinnerFidelidades.getSelectedItem());
        }

        // Keeps the customer's current carrier unless a new selection is held or the customer has
        // no carrier. In the latter case the field may be set to null.
        if (cliente.getTransportadora() == null || mTransportadoraSelecionada != null)
            cliente.setTransportadora(mTransportadoraSelecionada);

        if (spinnerTipoFrete.getSelectedItem() != null) {
            // The freight is saved as the enum constant name; onViewCreated restores it with
            // Frete.TipoFrete.valueOf after checking Frete.isValid.
            cliente.setCondicaoEntrega(spinnerTipoFrete.getSelectedItem().name());
        }

        return cliente;
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.d("FRAGMENT", "onStop");
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Log.d("FRAGMENT", "onViewCreated");

        // Read here rather than in onCreateView; isValidState relies on it afterwards.
        isEdit = getArguments().getBoolean("is_edit");

        // Existing data is loaded when editing, or when a new customer already has a razão social,
        // for example after returning to this tab. Otherwise the defaults in the else branch
        // apply.
        if (isEdit || (getCliente().getRazaoSocial() != null && !getCliente().getRazaoSocial().isEmpty())) {
            setText(textInputFantasia, StringUtils.isNullOrEmpty(getCliente().getNomeFantasia()) ? "" : getCliente().getNomeFantasia().trim());
            setText(textInputRazaoSocial, StringUtils.isNullOrEmpty(getCliente().getRazaoSocial()) ? "" : getCliente().getRazaoSocial().trim());
            setText(textInputInscricaoEstadual, StringUtils.isNullOrEmpty(getCliente().getInscricaoestadual()) ? "" : getCliente().getInscricaoestadual().trim());
            setText(textInputFantasia, StringUtils.isNullOrEmpty(getCliente().getNomeFantasia()) ? "" : getCliente().getNomeFantasia().trim());
            setText(textInputTelefone, getCliente().getTelefone());
            setText(textInputEmail, getCliente().getEmail());
            setText(textInputEmailNF, getCliente().getEmailNf());
            // Shows the customer's carrier name, falling back to a held selection and then to an
            // empty string.
            setText(textInputTransportadora, getCliente().getTransportadora() != null ? getCliente().getTransportadora().getNome() :
                    (mTransportadoraSelecionada != null ? mTransportadoraSelecionada.getNome() : ""));

            if (getCliente().getCgccpf() != null)
                setText(textInputCNPJ, getCliente().getCgccpf());

            if (getCliente().getTipoPessoa() != null)
                spinnerTipoPessoa.setSelection(Cliente.Tipo.get(getCliente().getTipoPessoa()));

            if (!isNullOrEmpty(getCliente().getRamoAtividade()))
                spinnerRamoAtividade.setSelection(getCliente().getRamoAtividade());

            if (!isNullOrEmpty(getCliente().getGrupoEconomico()))
                spinnerGrupoEconom.setSelection(getCliente().getGrupoEconomico());

            if (getCliente().getRoteiroEntrega() != null && getCliente().getRoteiroEntrega().getCodigo() != null) {
                spinnerRegiao.setSelection(getCliente().getRoteiroEntrega());
            }

            // Individuals cannot choose a tax regime. The disabled spinner is set to position 0,
            // while an enabled one with no stored regime defaults to position 1.
            this.spinnerRegimeTributario.setEnabled(!getCliente().isFisica());

            if (getCliente().getRegimeTributario() != null)
                if (this.spinnerRegimeTributario.isEnabled()) {
                    this.spinnerRegimeTributario.setSelection(Cliente.Regime.get(getCliente().getRegimeTributario()));
                } else {
                    this.spinnerRegimeTributario.setSelection(0);
                }
            else
                this.spinnerRegimeTributario.setSelection(this.spinnerRegimeTributario.isEnabled() ? 1 : 0);

            // A stored condition that Frete accepts is selected as-is; anything else falls back to
            // freight type C.
            if (Frete.isValid(getCliente().getCondicaoEntrega())) {
                spinnerTipoFrete.setSelection(Frete.TipoFrete.valueOf(getCliente().getCondicaoEntrega()));
                // When the chosen freight value is not in the carrier's freight string, the
                // carrier is cleared from the form and the customer. Otherwise the carrier's
                // freight is narrowed to that value, so a later switch to a different value clears
                // it.
                spinnerTipoFrete.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        Frete.TipoFrete item = (Frete.TipoFrete) parent.getSelectedItem();

                        String freteTransportadora = "";

                        if (getCliente().getTransportadora() != null && !StringUtils.isNullOrEmpty(getCliente().getTransportadora().getFrete())) {
                            freteTransportadora = getCliente().getTransportadora().getFrete();
                        }

                        // A carrier with no freight string is never cleared here and its freight
                        // is never updated.
                        if (!StringUtils.isNullOrEmpty(freteTransportadora) && !freteTransportadora.contains(item.getValue())) {
                            setText(textInputTransportadora, "");
                            getCliente().setTransportadora(null);
                        }

                        if (!StringUtils.isNullOrEmpty(freteTransportadora)) {
                            if (getCliente().getTransportadora() != null)
                                getCliente().getTransportadora().setFrete(item.getValue());
                        }

                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });

            } else {
                spinnerTipoFrete.setSelection(Frete.TipoFrete.C);
                // Same freight and carrier reconciliation as the branch above; only the initial
                // selection differs.
                spinnerTipoFrete.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        Frete.TipoFrete item = (Frete.TipoFrete) parent.getSelectedItem();

                        String freteTransportadora = "";

                        if (getCliente().getTransportadora() != null && !StringUtils.isNullOrEmpty(getCliente().getTransportadora().getFrete())) {
                            freteTransportadora = getCliente().getTransportadora().getFrete();
                        }

                        if (!StringUtils.isNullOrEmpty(freteTransportadora) && !freteTransportadora.contains(item.getValue())) {
                            setText(textInputTransportadora, "");
                            getCliente().setTransportadora(null);
                        }

                        if (!StringUtils.isNullOrEmpty(freteTransportadora)) {
                            if (getCliente().getTransportadora() != null) {
                                getCliente().getTransportadora().setFrete(item.getValue());
                            }
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });
            }

            // A stored discount is reselected only when it is non-zero and among the allowed
            // percentages loaded in onCreateView.
            if (getCliente().getDescFidelidade() != 0 && mFidelidades != null && !mFidelidades.isEmpty() && mFidelidades.contains(getCliente().getDescFidelidade())) {
                spinnerFidelidades.setSelection(getCliente().getDescFidelidade());
            }

        } else {
            spinnerRegimeTributario.setEnabled(!getCliente().isFisica());
            // New-customer defaults: regime enabled only for companies, position 1 when enabled
            // and 0 otherwise, freight type C, and the CNPJ field hidden.
            this.spinnerRegimeTributario.setSelection(this.spinnerRegimeTributario.isEnabled() ? 1 : 0);
            spinnerTipoFrete.setSelection(Frete.TipoFrete.C);

            // Same carrier reconciliation on freight change as in the edit branch.
            spinnerTipoFrete.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    Frete.TipoFrete item = (Frete.TipoFrete) parent.getSelectedItem();

                    String freteTransportadora = "";

                    if (getCliente().getTransportadora() != null && !StringUtils.isNullOrEmpty(getCliente().getTransportadora().getFrete())) {
                        freteTransportadora = getCliente().getTransportadora().getFrete();
                    }

                    if (!StringUtils.isNullOrEmpty(freteTransportadora) && !freteTransportadora.contains(item.getValue())) {
                        setText(textInputTransportadora, "");
                        getCliente().setTransportadora(null);
                    }

                    if (!StringUtils.isNullOrEmpty(freteTransportadora)) {
                        if (getCliente().getTransportadora() != null)
                            getCliente().getTransportadora().setFrete(item.getValue());
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });

            textInputCNPJ.setVisibility(View.GONE);
        }
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);

    }

    @Override
    protected boolean showErrors() {
        // Holds the first invalid field, in the order checked below; that field receives the
        // scroll and the focus.
        View focusableView = null;

        if (getStringValue(textInputRazaoSocial).isEmpty()) {
            textInputRazaoSocial.setError(isPessoaFisica ? getString(R.string.error_invalid_name) : getString(R.string.error_invalid_fantasia));
            focusableView = textInputRazaoSocial.getEditText();
        }

        if (textInputFantasia.getVisibility() != View.GONE && getStringValue(textInputFantasia).isEmpty()) {
            textInputFantasia.setError(getString(R.string.error_invalid_nome));

            if (focusableView == null)
                focusableView = textInputFantasia.getEditText();
        }

        if (getStringValue(textInputTelefone).isEmpty()) {
            textInputTelefone.setError(getString(R.string.error_invalid_telefone));

            if (focusableView == null)
                focusableView = textInputTelefone.getEditText();
        }

        // Empty e-mail fields are marked dirty so that the live length check applies from now on.
        if (getStringValue(textInputEmail).isEmpty()) {
            textInputEmail.setError(getString(R.string.error_invalid_email));
            isEmailDirty = true;

            if (focusableView == null)
                focusableView = textInputEmail.getEditText();
        }

        if (getStringValue(textInputEmailNF).isEmpty()) {
            textInputEmailNF.setError(getString(R.string.error_invalid_email));
            isEmailNfDirty = true;

            if (focusableView == null)
                focusableView = textInputEmailNF.getEditText();
        }

        // The format check runs even after the empty check, so an empty e-mail ends with the
        // format message, which replaces the one set above.
        if (!InputValidatorHelper.isValidEmail(textInputEmail.getEditText().getText().toString())) {
            textInputEmail.setError(getString(R.string.error_invalid_email_format));
            isEmailDirty = true;

            if (focusableView == null)
                focusableView = textInputEmail.getEditText();
        }

        if (!InputValidatorHelper.isValidEmail(textInputEmailNF.getEditText().getText().toString())) {
            textInputEmailNF.setError(getString(R.string.error_invalid_email_format));
            isEmailNfDirty = true;

            if (focusableView == null)
                focusableView = textInputEmailNF.getEditText();
        }

        // The state-registration message depends on the person type, matching the hints chosen in
        // onCreateView.
        if (getStringValue(textInputInscricaoEstadual).isEmpty()) {
            textInputInscricaoEstadual.setError(isPessoaFisica ? getString(R.string.error_invalid_physical_ie) : getString(R.string.error_invalid_ie));

            if (focusableView == null) {
                focusableView = textInputInscricaoEstadual.getEditText();
            }
        }

        if (spinnerTipoPessoa.getSelectedItem() == null) {
            spinnerTipoPessoa.setError(R.string.error_invalid_combobox);

            if (focusableView == null) {
                focusableView = spinnerTipoPessoa;
            }
        }

        if (spinnerRamoAtividade.getSelectedItem() == null) {
            spinnerRamoAtividade.setError(R.string.error_invalid_combobox);
            if (focusableView == null) {
                focusableView = spinnerRamoAtividade;
            }
        }

        if (spinnerTipoFrete.getSelectedItem() == null) {
            spinnerTipoFrete.setError(R.string.error_invalid_combobox);
            if (focusableView == null) {
                focusableView = spinnerTipoFrete;
            }
        }

        // The loyalty choice is required under the same conditions as in isValidState: visible,
        // new customer, nothing selected.
        if (spinnerFidelidades.getVisibility() == View.VISIBLE && getCliente().isNovo() && spinnerFidelidades.getSelectedItem() == null) {
            spinnerFidelidades.setError(R.string.error_invalid_combobox);
            if (focusableView == null) {
                focusableView = spinnerFidelidades;
            }
        }

        if (Param.getParam().isObrigaTransportadora() && getStringValue(textInputTransportadora).isEmpty()) {
            textInputTransportadora.setError(getString(R.string.error_invalid_combobox));
            if (focusableView == null) {
                focusableView = textInputTransportadora.getEditText();
            }
        }

        if (focusableView != null) {
            // The target's offset is its bottom plus the top of its grandparent, which assumes the
            // view sits two levels inside the scrolled content. For an EditText that means inside
            // its TextInputLayout.
            View parentView = (View) focusableView.getParent().getParent();
            int y = focusableView.getBottom() + parentView.getTop();
            rView.smoothScrollTo(0, y);
            focusableView.requestFocus();
        }

        // Returns false in every case, after marking the errors and moving to the first one.
        return false;
    }

    /**
     * InscricaoEstadualValidator signals an invalid number for the customer's state by throwing.
     * The exception message becomes the field error, the field takes focus, and the method returns
     * false.
     */
    public boolean validaInscricaoEstadual() {
        try {
            InscricaoEstadualValidator.isValid(getStringValue(textInputInscricaoEstadual), getCliente().getEstado());

            return true;
        } catch (Exception e) {
            textInputInscricaoEstadual.setError(e.getMessage());
            textInputInscricaoEstadual.requestFocus();
            return false;
        }
    }

    @Override
    protected DadosAdicionais onSaveDados(DadosAdicionais dadosAdicionais) {
        return null;
    }
}
