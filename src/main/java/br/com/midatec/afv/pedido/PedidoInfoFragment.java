/*
 * Shows and edits the header data of an order: expected delivery date, billing base date, buyer
 * name, customer number, observations, carrier and an optional order-specific delivery address. It
 * is the view side of a presenter reached through getPresenter(). User events such as date picks,
 * spinner choices and the carrier click are forwarded to that presenter. The presenter pushes
 * values back through the set and show methods and reads user input through the provide methods.
 * onCreateView binds and wires every widget, then onViewCreated initializes or restores the
 * presenter. The delivery municipality autocomplete keeps the chosen Municipio in its view tag,
 * and that tag is what the validity check and provideEnderecoEntrega read.
 */
package br.com.midatec.afv.pedido;

import br.com.ellero.canarinho.watcher.evento.EventoDeValidacao;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.AppCompatAutoCompleteTextView;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.ellero.canarinho.watcher.CEPTextWatcher;
import br.com.midatec.afv.R;
import br.com.midatec.afv.cliente.validators.InscricaoEstadualValidator;
import br.com.midatec.afv.dados.Cliente;
import br.com.midatec.afv.dados.EnderecoAdicional;
import br.com.midatec.afv.dados.EnderecoEntregaPedido;
import br.com.midatec.afv.dados.Municipio;
import br.com.midatec.afv.dados.Observacao;
import br.com.midatec.afv.dados.Pedido;
import br.com.midatec.afv.dados.Transportadora;
import br.com.midatec.afv.pedido.observacao.ObservacaoAdapter;
import br.com.midatec.afv.persistence.MunicipioRep;
import br.com.midatec.guaranilib.view.LabelledSpinner;
import br.com.midatec.guaranilib.view.MaterialSpinner;
import br.com.midatec.util.CNPJTextWatcher;
import br.com.midatec.util.CPFTextWatcher;
import br.com.midatec.util.GuaDialog;
import br.com.midatec.util.MyArrayAdapter;
import br.com.midatec.util.StringUtils;
import br.com.midatec.view.ValidatorAutoComplete;
import br.com.midatec.view.expandableview.ExpandableView;

import com.google.android.material.textfield.TextInputLayout;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;

/**
 * Implements InfoInterface so the presenter can drive the form, and listens to its own spinners
 * and click targets.
 */
public class PedidoInfoFragment extends PedidoFragment
        implements LabelledSpinner.OnItemChosenListener, InfoInterface
        , AdapterView.OnItemSelectedListener, View.OnClickListener
{

    /**
     * Bundle key for the Cliente placed by newInstance; onViewCreated reads it only on first
     * creation.
     */
    private static final String ARG_CLIENTE = "arg_cliente";
    /**
     * Bundle key under which onSaveInstanceState stores the checked person-type radio id, read
     * back by configCgcCpf.
     */
    private static final String SAVE_GROUP_ID = "save_group_id";

    private TextInputLayout inputDataBaseFat;
    private TextInputLayout inputDataPrevisao;
    private TextInputLayout inputObservacao;
    private TextInputLayout inputObservacaoInterna;
    private TextInputLayout inputNumeroCliente;
    private TextInputLayout inputNomeComprador;
    private TextInputLayout inputTextTransportadora;
    /**
     * The EditText inside inputTextTransportadora; a click on it asks the presenter for a carrier
     * instead of free typing.
     */
    private EditText inputTransportadora;
    private RecyclerView mRecyclerObservacoes;
    /**
     * Created empty in onCreateView; setObservacoes replaces its list.
     */
    private ObservacaoAdapter mObservacaoAdapter;
    private SwitchCompat switchEnderecoEntrega;
    private ExpandableView expandableEnderecoEntregaEspecifica;
    private TextInputLayout inputEntregaRua;
    private TextInputLayout inputEntregaEnderecoNumero;
    private TextInputLayout inputEntregaEnderecoComplemento;
    private TextInputLayout inputEntregaEnderecoBairro;
    private TextInputLayout inputEntregaEnderecoCep;
    private RadioGroup radioGroupPessoaEntrega;
    private RadioButton radioButtonPessoaJuridicaEntrega;
    private RadioButton radioButtonPessoaFisicaEntrega;
    private TextInputLayout inputCgcCpfEntrega;
    private TextInputLayout inputRazaoSocialEntrega;
    private TextInputLayout inputInscricaoEstadualEntrega;
    /**
     * Its view tag holds the selected Municipio; a null tag means no municipality has been
     * accepted, whatever the text shows.
     */
    private AppCompatAutoCompleteTextView editTextMunicipioEntrega;
    private LabelledSpinner<String> spinnerEntregaEnderecoEstado;

    /**
     * Stays false until an afterTextChanged pass on the municipality field ends without a match.
     * While it is false, a non-matching text does not null the tag, so a Municipio already stored
     * there survives the first text change.
     */
    private boolean inputMunicipioFieldModified = false;

    private MaterialSpinner<EnderecoAdicional> spinnerEnderecoEntrega;

    /**
     * Last vertical scroll offset seen by the scroll listener, compared with the current offset to
     * tell the direction.
     */
    private int viewScrolled = 0;

    /**
     * Gives the layout a clear-text end icon and a watcher that removes its error once the text is
     * empty; a null layout or one without an EditText gets neither.
     */
    private void addButtonClearField(TextInputLayout textInputLayout)
    {
        final TextWatcher tw = new TextWatcher()
        {
            @Override
            public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after)
            {
            }

            @Override
            public void onTextChanged(final CharSequence s, final int start, final int before, final int count)
            {
                // Runs on every change but clears the error only for an empty field, so a
                // non-empty value keeps any error set by validation.
                if (textInputLayout != null
                        && (textInputLayout.getEditText() == null
                        || textInputLayout.getEditText().getText().toString().isEmpty()))
                {
                    textInputLayout.setError(null);
                }
            }

            @Override
            public void afterTextChanged(final Editable s)
            {
            }
        };
        if (textInputLayout != null && textInputLayout.getEditText() != null)
        {
            textInputLayout.getEditText().addTextChangedListener(tw);
            textInputLayout.setEndIconMode(TextInputLayout.END_ICON_CLEAR_TEXT);
        }
    }

    /**
     * Resets the delivery form to defaults: legal person, state "AC", empty texts and no
     * municipality. Used when the user declines to copy the customer's registered delivery
     * address.
     */
    private void clearEnderecoEntrega()
    {
        // If this changes the checked button, the radio listener from configCgcCpf swaps in the
        // CNPJ watcher and empties the document field.
        radioButtonPessoaJuridicaEntrega.setChecked(true);
        inputCgcCpfEntrega.getEditText().setText("");
        inputEntregaEnderecoNumero.getEditText().setText("");
        inputEntregaEnderecoComplemento.getEditText().setText("");
        inputEntregaEnderecoBairro.getEditText().setText("");
        inputEntregaEnderecoCep.getEditText().setText("");
        inputEntregaRua.getEditText().setText("");
        spinnerEntregaEnderecoEstado.setSpinnerSelection("AC");
        // The tag is cleared before the text so the municipality counts as not chosen no matter
        // how the text watcher reacts to "".
        editTextMunicipioEntrega.setTag(null);
        editTextMunicipioEntrega.setText("");
        inputInscricaoEstadualEntrega.getEditText().setText("");
        inputRazaoSocialEntrega.getEditText().setText("");
    }

    /**
     * Builds one CPF and one CNPJ watcher with the same feedback: accent color when fully valid,
     * gray while partial, red text plus an error when invalid. It keeps one of them attached to
     * the document field according to the person-type radio, and validates the state registration
     * on every edit. It needs savedInstanceState to restore the radio choice.
     */
    private void configCgcCpf(Bundle savedInstanceState)
    {
        final CPFTextWatcher cpfTextWatcher = new CPFTextWatcher(new EventoDeValidacao()
        {
            @Override
            public void totalmenteValido(String valor)
            {
                inputCgcCpfEntrega.setError(null);
                inputCgcCpfEntrega.getEditText().setTextColor(getResources().getColor(R.color.colorAccent));
            }

            @Override
            public void invalido(String motivo, String valor)
            {
                inputCgcCpfEntrega.setError(getString(R.string.msg_cpf_invalido));
                inputCgcCpfEntrega.getEditText().setTextColor(getResources().getColor(R.color.red));
            }

            @Override
            public void parcialmenteValido(String valor)
            {
                inputCgcCpfEntrega.setError(null);
                inputCgcCpfEntrega.getEditText().setTextColor(getResources().getColor(R.color.gray));
            }
        });
        final CNPJTextWatcher cnpjTextWatcher = new CNPJTextWatcher(new EventoDeValidacao()
        {
            @Override
            public void totalmenteValido(String valor)
            {
                inputCgcCpfEntrega.setError(null);
                inputCgcCpfEntrega.getEditText().setTextColor(getResources().getColor(R.color.colorAccent));
            }

            @Override
            public void invalido(String motivo, String valor)
            {
                inputCgcCpfEntrega.setError(getString(R.string.msg_cnpj_invalido));
                inputCgcCpfEntrega.getEditText().setTextColor(getResources().getColor(R.color.red));
            }

            @Override
            public void parcialmenteValido(String valor)
            {
                inputCgcCpfEntrega.setError(null);
                inputCgcCpfEntrega.getEditText().setTextColor(getResources().getColor(R.color.gray));
            }
        });

        // On each person-type change the document is emptied and the watchers swapped. The other
        // watcher is removed first, so both are never attached at once; removing a watcher that is
        // not attached does nothing.
        radioGroupPessoaEntrega.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i)
            {
                if (radioGroupPessoaEntrega.getCheckedRadioButtonId() == R.id.radio_pessoa_juridica_entrega)
                {
                    inputCgcCpfEntrega.setHint(getString(R.string.docs_cnpj));
                    // A CNPJ is typed as upper-case text, while a CPF uses a numeric keyboard.
                    inputCgcCpfEntrega.getEditText().setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
                    inputCgcCpfEntrega.getEditText().setText("");
                    inputCgcCpfEntrega.getEditText().removeTextChangedListener(cpfTextWatcher);
                    inputCgcCpfEntrega.getEditText().addTextChangedListener(cnpjTextWatcher);
                }
                else if (radioGroupPessoaEntrega.getCheckedRadioButtonId() == R.id.radio_pessoa_fisica_entrega)
                {
                    inputCgcCpfEntrega.setHint(getString(R.string.docs_cpf));
                    inputCgcCpfEntrega.getEditText().setInputType(InputType.TYPE_CLASS_NUMBER);
                    inputCgcCpfEntrega.getEditText().setText("");
                    inputCgcCpfEntrega.getEditText().removeTextChangedListener(cnpjTextWatcher);
                    inputCgcCpfEntrega.getEditText().addTextChangedListener(cpfTextWatcher);
                }
            }
        });

        // The state registration is checked against the selected state after each edit; an empty
        // field just drops the error.
        inputInscricaoEstadualEntrega.getEditText().addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2)
            {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2)
            {

            }

            @Override
            public void afterTextChanged(Editable editable)
            {
                if (!StringUtils.isNullOrEmpty(editable.toString()))
                {
                    validaInscricaoEstadual(editable.toString());
                } else
                {
                    inputInscricaoEstadualEntrega.setError(null);
                }
            }
        });

        // On a fresh view the id comes from the layout's checked button. After recreation it comes
        // from the saved state, falling back to R.id.radio_pessoa_juridica_entrega when the key is
        // missing.
        int checkedIdRadio;
        if (savedInstanceState ==null)
        {
            checkedIdRadio = radioGroupPessoaEntrega.getCheckedRadioButtonId();
        } else
        {
            checkedIdRadio = savedInstanceState.getInt(SAVE_GROUP_ID, R.id.radio_pessoa_juridica_entrega);
        }

        // Initial attachment without emptying the text, because the radio listener only runs on
        // later changes. Any id other than the two radios falls back to the CNPJ setup, the same
        // as a legal person.
        if (checkedIdRadio == R.id.radio_pessoa_juridica_entrega)
        {
            inputCgcCpfEntrega.getEditText().setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
            inputCgcCpfEntrega.getEditText().removeTextChangedListener(cpfTextWatcher);
            inputCgcCpfEntrega.getEditText().addTextChangedListener(cnpjTextWatcher);
        }
        else if(checkedIdRadio == R.id.radio_pessoa_fisica_entrega)
        {
            inputCgcCpfEntrega.getEditText().setInputType(InputType.TYPE_CLASS_NUMBER);
            inputCgcCpfEntrega.getEditText().removeTextChangedListener(cnpjTextWatcher);
            inputCgcCpfEntrega.getEditText().addTextChangedListener(cpfTextWatcher);
        } else
        {
            inputCgcCpfEntrega.getEditText().setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
            inputCgcCpfEntrega.getEditText().removeTextChangedListener(cpfTextWatcher);
            inputCgcCpfEntrega.getEditText().addTextChangedListener(cnpjTextWatcher);
        }
    }

    /**
     * Factory that stores the customer in the arguments. Create the fragment this way so
     * onViewCreated finds ARG_CLIENTE on first creation.
     */
    public static PedidoInfoFragment newInstance(Cliente cliente)
    {
        PedidoInfoFragment fragment = new PedidoInfoFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_CLIENTE, cliente);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Copies the customer's resolved delivery data into a new EnderecoEntregaPedido and loads it
     * into the form. The form setter also turns the switch on and shows the panel. Municipality
     * code and UF are filled only when a resolved delivery municipality exists.
     */
    private void setEntregaPedidoCadastroCliente()
    {
        EnderecoEntregaPedido enderecoEntregaPedido = new EnderecoEntregaPedido();
        enderecoEntregaPedido.setEndereco(getPresenter().getPedido().getCliente().getEnderecoEntregaResolved());
        enderecoEntregaPedido.setNumero(getPresenter().getPedido().getCliente().getNumeroEntregaResolved());
        enderecoEntregaPedido.setBairro(getPresenter().getPedido().getCliente().getBairroEntregaResolved());
        if (getPresenter().getPedido().getCliente().getMunicipioEntregaResolved() != null)
        {
            enderecoEntregaPedido.setCodigoMunicipio(getPresenter().getPedido().getCliente().getMunicipioEntregaResolved().getCodigo());
            enderecoEntregaPedido.setUf(getPresenter().getPedido().getCliente().getMunicipioEntregaResolved().getEstado());
        }
        enderecoEntregaPedido.setCep(getPresenter().getPedido().getCliente().getCepEntregaResolved());
        enderecoEntregaPedido.setRazaoSocial(getPresenter().getPedido().getCliente().getRazaoSocialEntrega());
        enderecoEntregaPedido.setDocumento(getPresenter().getPedido().getCliente().getDocumentoEntrega());
        enderecoEntregaPedido.setTipoPessoa(getPresenter().getPedido().getCliente().getTipoPessoaEntrega());
        enderecoEntregaPedido.setComplemento(getPresenter().getPedido().getCliente().getComplementoEntregaResolved());
        enderecoEntregaPedido.setInscricaoEstadual(getPresenter().getPedido().getCliente().getInscricaoEstadualEntrega().trim());
        setEnderecoEntregaPedido(enderecoEntregaPedido);
    }

    /**
     * Loads the municipalities of the state chosen in the spinner from MunicipioRep into the
     * autocomplete adapter. It also installs a validator that stores the validated item in the
     * field's tag. Nothing happens while the spinner has no selection.
     */
    private void setMunicipio(LabelledSpinner spinner, int convertViewId)
    {
        if (spinner.getSelectedItem() != null)
        {
            String estado = spinner.getSelectedItem().toString();
            List<Municipio> municipios = MunicipioRep.getInstance(
                    getContext()).getMunicipiosPorEstado(estado);

            AppCompatAutoCompleteTextView municipio = convertViewId == R.id.spinner_estado_entrega
                    ? editTextMunicipioEntrega
                    : editTextMunicipioEntrega;

            MyArrayAdapter<Municipio> arrayAdapter = new MyArrayAdapter<Municipio>(getContext(),
                    R.layout.dropdown_auto_item
                    , municipios
                    , municipio.getId());
            municipio.setAdapter(arrayAdapter);

            final AppCompatAutoCompleteTextView generic = municipio;
            // The validator's set is built from the same list, so only municipalities of the
            // current state can be accepted.
            municipio.setValidator(new ValidatorAutoComplete<Municipio>(new HashSet<>(municipios)
                    , new ValidatorAutoComplete.Callback<Municipio>()
            {
                @Override
                public void onValidated(Municipio item)
                {
                    generic.setTag(item);
                }
            }));


            // Keeps the current choice only if its estado equals the newly selected state.
            // Example: a tag from "SP" and a switch to "RJ" empties the text and tag. A null tag
            // also leads to an empty field.
            if (municipio.getTag() == null  ||  !spinner.getSelectedItem()
                    .toString().equals(((Municipio) municipio.getTag()).getEstado()))
            {
                municipio.setText("");
                municipio.setTag(null);
            }
        }
    }

    /**
     * When the fragment is detached, getContext() is null and no dialog opens.
     */
    private void showDialogDate(final GuaDialog.DialogDateSelectListener listener)
    {
        if (getContext() != null)
        {
            GuaDialog.showDialogDate(getContext(), listener);
        }
    }

    /**
     * Replaces the options of the additional address spinner with the list from the presenter.
     */
    @Override
    public void OnChangeEnderecoList(List<EnderecoAdicional> enderecoAdicionalArrayList)
    {
        spinnerEnderecoEntrega.updateAdapter(enderecoAdicionalArrayList);
    }

    @Override
    public void enableEnderecoAdicional(boolean visible)
    {
        spinnerEnderecoEntrega.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void enableObservacao(boolean visible)
    {
        inputObservacao.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void enableObservacaoPorTipo(boolean visible)
    {
        mRecyclerObservacoes.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    protected Pedido onSave(Pedido pedido)
    {
        return null;
    }

    /**
     * Returns "" for a null layout; otherwise trims the text, so "  12 " gives "12".
     */
    protected String getStringValue(TextInputLayout inputLayout)
    {
        if (inputLayout == null)
            return "";

        return inputLayout.getEditText().getText().toString().trim();
    }

    /**
     * True only when a Municipio sits in the tag, set by picking a suggestion, by the validator or
     * by an exact typed match. Plain text alone does not count.
     */
    @Override
    public boolean isEnderecoMunicioValid()
    {
        return editTextMunicipioEntrega.getTag() != null;
    }

    /**
     * The date fields clear their error, open a date picker and hand the picked Calendar to the
     * presenter. The carrier field delegates the choice to the presenter. Clicks from the
     * municipality field, also routed here, fall to the default branch and do nothing.
     */
    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.edit_data_entrega:
                inputDataPrevisao.setError(null);
                showDialogDate(new GuaDialog.DialogDateSelectListener()
                {
                    @Override
                    public void onDateSelected(Calendar calendar)
                    {
                        getPresenter().onSelectDataPrevisao(calendar);
                    }
                });
                break;
            case R.id.edit_data_fat:
                inputDataBaseFat.setError(null);
                showDialogDate(new GuaDialog.DialogDateSelectListener()
                {
                    @Override
                    public void onDateSelected(Calendar calendar)
                    {
                        getPresenter().onSelectDataBaseFat(calendar);
                    }
                });
                break;
            case R.id.input_transportadora_edit:
                getPresenter().requestTranportadora();
                break;
            default:
        }
    }

    /**
     * Only the delivery state spinner is handled; a new state rebuilds the municipality
     * suggestions.
     */
    @Override
    public void onItemChosen(View labelledSpinner, AdapterView<?> adapterView, View view, int i, long l)
    {
        LabelledSpinner spinner = (LabelledSpinner) labelledSpinner;
        switch (labelledSpinner.getId())
        {
            case R.id.spinner_estado_entrega:
                setMunicipio(spinner, R.id.spinner_estado_entrega);
                break;
        }
    }

    @Override
    public void onNothingChosen(View labelledSpinner, AdapterView<?> adapterView)
    {
    }

    /**
     * Forwards the selected item, cast to the type of that spinner, to the matching presenter
     * method.
     */
    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l)
    {
        switch (adapterView.getId()) {
            case R.id.spinner_endereco_entrega:
                getPresenter().onSelectEndereco((EnderecoAdicional) adapterView.getSelectedItem());
                break;
            case R.id.spinner_transportadora:
                getPresenter().onSelectTransportadora((Transportadora) adapterView.getSelectedItem());
                break;
            default:
        }
    }

    /**
     * Forwards null so the presenter can drop its previous address or carrier selection.
     */
    @Override
    public void onNothingSelected(AdapterView<?> adapterView)
    {
        switch (adapterView.getId()) {
            case R.id.spinner_endereco_entrega:
                getPresenter().onSelectEndereco(null);
                break;
            case R.id.spinner_transportadora:
                getPresenter().onSelectTransportadora(null);
                break;
            default:
        }
    }

    /**
     * Inflates the layout, binds every widget and wires the listeners. The order matters: the
     * state list is filled before setMunicipio reads the selected state. configCgcCpf runs last,
     * once the radio group and document field are bound.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.pedido_info_layout, container, false);
        inputDataPrevisao = view.findViewById(R.id.input_data_prevista);
        inputDataBaseFat = view.findViewById(R.id.input_data_basefat);
        inputObservacao = view.findViewById(R.id.input_observacao);
        inputObservacaoInterna = view.findViewById(R.id.input_observacao_interna);
        inputNumeroCliente = view.findViewById(R.id.input_numero_cliente);
        inputNomeComprador = view.findViewById(R.id.input_nome_comprador);
        switchEnderecoEntrega = view.findViewById(R.id.switch_endereco_entrega);
        expandableEnderecoEntregaEspecifica = view.findViewById(R.id.expandable_endereco_entrega_especifica);
        inputEntregaRua = view.findViewById(R.id.input_entrega_endereco_rua);
        inputEntregaEnderecoNumero = view.findViewById(R.id.input_entrega_endereco_numero);
        inputEntregaEnderecoComplemento = view.findViewById(R.id.input_entrega_endereco_complemento);
        inputEntregaEnderecoBairro = view.findViewById(R.id.input_entrega_endereco_bairro);
        inputEntregaEnderecoCep = view.findViewById(R.id.input_entrega_endereco_cep);
        radioGroupPessoaEntrega = view.findViewById(R.id.radio_group_pessoa_entrega);
        radioButtonPessoaJuridicaEntrega = view.findViewById(R.id.radio_pessoa_juridica_entrega);
        radioButtonPessoaFisicaEntrega = view.findViewById(R.id.radio_pessoa_fisica_entrega);
        inputCgcCpfEntrega = view.findViewById(R.id.input_cgccfp_entrega);
        inputRazaoSocialEntrega = view.findViewById(R.id.input_razao_social_entrega);
        inputInscricaoEstadualEntrega = view.findViewById(R.id.input_inscricao_estadual_entrega);
        editTextMunicipioEntrega = view.findViewById(R.id.edit_text_municipio_entrega);
        spinnerEntregaEnderecoEstado = view.findViewById(R.id.spinner_estado_entrega);
        spinnerEnderecoEntrega = view.findViewById(R.id.spinner_endereco_entrega);
        inputTextTransportadora = view.findViewById(R.id.input_transportadora);
        mRecyclerObservacoes = view.findViewById(R.id.recyclerview_observacao);
        inputTransportadora = inputTextTransportadora.getEditText();

        spinnerEnderecoEntrega.setOnItemSelectedListener(this);
        if (inputDataPrevisao != null && inputDataPrevisao.getEditText() != null)
            inputDataPrevisao.getEditText().setOnClickListener(this);
        addButtonClearField(inputDataPrevisao);
        if (inputDataBaseFat != null && inputDataBaseFat.getEditText() != null)
            inputDataBaseFat.getEditText().setOnClickListener(this);
        addButtonClearField(inputDataBaseFat);
        inputTransportadora.setOnClickListener(this);
        // Starts empty; setObservacoes later fills it.
        mObservacaoAdapter = new ObservacaoAdapter(getContext(), new ArrayList<Observacao>());

        mRecyclerObservacoes.setHasFixedSize(false);
        // Nested scrolling is off so the list moves with the outer NestedScrollView instead of
        // scrolling on its own.
        mRecyclerObservacoes.setNestedScrollingEnabled(false);
        mRecyclerObservacoes.setLayoutManager(new LinearLayoutManager(getContext()
                , LinearLayoutManager.VERTICAL, false));
        mRecyclerObservacoes.setAdapter(mObservacaoAdapter);

        final NestedScrollView scrollView = view.findViewById(R.id.nested_scroll_pedido_info);

        // Hides the activity's FAB when scrolling down and shows it when scrolling up, only if the
        // host is a PedidoActivity. Example: viewScrolled 100 and scrollY 180 hides it and stores
        // 180; a later scrollY 150 shows it and stores 150.
        scrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {

                if (viewScrolled < scrollView.getScrollY()) { // se rolar para baixo
                    viewScrolled = scrollView.getScrollY(); // rolado atual

                    if (getActivity() instanceof PedidoActivity) {
                        ((PedidoActivity) getActivity()).hideFab();
                    }
                }

                if (viewScrolled > scrollView.getScrollY()) { // se rolar para cima
                    viewScrolled = scrollView.getScrollY(); // rolado atual

                    if (getActivity() instanceof PedidoActivity) {
                        ((PedidoActivity) getActivity()).showFab();
                    }
                }
            }
        });

        // The items must exist before the listener is set and before setMunicipio reads
        // getSelectedItem().
        spinnerEntregaEnderecoEstado.setItemsArray(R.array.listaDemaisEstados);
        spinnerEntregaEnderecoEstado.setOnItemChosenListener(this);
        setMunicipio(spinnerEntregaEnderecoEstado, R.id.spinner_estado_entrega);
        if (inputEntregaEnderecoCep.getEditText() != null) {
            // Attaches CEPTextWatcher to the postal code field with no validation callback.
            inputEntregaEnderecoCep.getEditText().addTextChangedListener(new CEPTextWatcher(null));
        }

        editTextMunicipioEntrega = view.findViewById(R.id.edit_text_municipio_entrega);

        editTextMunicipioEntrega.setOnClickListener(this);

        // Picking a suggestion stores that Municipio in the tag directly.
        editTextMunicipioEntrega.setOnItemClickListener(
                (parent, view1, position, id) ->
                {
                    Municipio m = (Municipio) parent.getItemAtPosition(position);
                    editTextMunicipioEntrega.setTag(m);
                }
        );

        // Accepts typed text when it matches a suggestion. The trimmed text is compared
        // case-insensitively with each item's toString(), and the first match goes into the tag.
        // Example: "campinas" matches an item shown as "Campinas".
        editTextMunicipioEntrega.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2)
            {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2)
            {
            }

            @Override
            public void afterTextChanged(Editable editable)
            {
                String text = editable.toString().trim();
                // The adapter is the one installed by setMunicipio; before that it is null and no
                // matching is tried.
                ArrayAdapter<Municipio> arrayAdapter = (ArrayAdapter<Municipio>) editTextMunicipioEntrega.getAdapter();
                if (arrayAdapter != null)
                {
                    Municipio m;
                    for (int position = 0; position < arrayAdapter.getCount(); position++)
                    {
                        m = arrayAdapter.getItem(position);
                        if (m != null && m.toString().equalsIgnoreCase(text))
                        {
                            editTextMunicipioEntrega.setTag(m);
                            return;
                        }
                    }

                    // No suggestion matched: the tag is cleared, except on the first non-matching
                    // pass while the flag is still false.
                    if (inputMunicipioFieldModified) {
                        editTextMunicipioEntrega.setTag(null);
                    }
                }
                inputMunicipioFieldModified = true;
            }
        });

        // Runs after every view is bound and receives the saved state so the person type and
        // watcher match what was checked before recreation.
        configCgcCpf(savedInstanceState);
        return view;
    }

    /**
     * Starts the presenter, then attaches the switch listener. Any setChecked made during
     * inicializa or restorePedido happens before the listener exists, so it opens no dialog.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        if (savedInstanceState == null) {
            // First creation starts the presenter from the customer argument; after recreation
            // restorePedido is used instead.
            getPresenter().inicializa((Cliente) getArguments().getParcelable(ARG_CLIENTE));
        } else {
            getPresenter().restorePedido();
        }

        // When the customer has a registered delivery address other than "O MESMO" and the switch
        // turns on, the user is asked whether to copy it. Yes fills the form from the
        // registration, no resets it. In every case the panel's visibility follows the switch.
        switchEnderecoEntrega.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, final boolean b)
            {
                if (!(StringUtils.isNullOrEmpty(getPresenter().getPedido().getCliente()
                        .getEnderecoEntrega()) || getPresenter().mPedido.getCliente()
                        .getEnderecoEntrega().equals("O MESMO"))) {
                    if (b) {
                        GuaDialog.showAlertaSimNao(getContext(), R.string.desc_usar_endereco_entrega_cadastro, R.string.title_usar_endereco_entrega_cadastro
                                , new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        setEntregaPedidoCadastroCliente();
                                    }
                                }
                                , new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        clearEnderecoEntrega();
                                    }
                                });
                    }
                } else {
                    expandableEnderecoEntregaEspecifica.setVisibility(b ? View.VISIBLE : View.GONE);
                }
                expandableEnderecoEntregaEspecifica.setVisibility(b ? View.VISIBLE : View.GONE);
            }
        });
    }

    /**
     * Saves the checked person-type radio id; the null check covers a fragment whose view was
     * never created.
     */
    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        if (radioGroupPessoaEntrega != null)
        {
            outState.putInt(SAVE_GROUP_ID, radioGroupPessoaEntrega.getCheckedRadioButtonId());
        }
    }

    /**
     * Raw text of the billing base date, or "" when the layout has no EditText.
     */
    @Override
    public String provideDataBaseFat()
    {
        return inputDataBaseFat.getEditText() != null ? inputDataBaseFat.getEditText().getText().toString() : "";
    }

    @Override
    public String provideDataEntrega()
    {
        return inputDataPrevisao.getEditText().getText().toString();
    }

    /**
     * Builds the delivery address from the form only when the switch is on and the panel is
     * expanded. Otherwise it returns null, not a pair holding false. Order number, order type and
     * company codes come from the presenter's order.
     */
    @Override
    public Pair<EnderecoEntregaPedido, Boolean> provideEnderecoEntrega()
    {
        EnderecoEntregaPedido enderecoEntregaPedido = null;
        if (switchEnderecoEntrega.isChecked() && expandableEnderecoEntregaEspecifica.isExpand())
        {
            enderecoEntregaPedido = new EnderecoEntregaPedido();
            enderecoEntregaPedido.setEndereco(getStringValue(inputEntregaRua));
            enderecoEntregaPedido.setNumero(getStringValue(inputEntregaEnderecoNumero));
            enderecoEntregaPedido.setBairro(getStringValue(inputEntregaEnderecoBairro));
            enderecoEntregaPedido.setCep(getStringValue(inputEntregaEnderecoCep));
            enderecoEntregaPedido.setComplemento(getStringValue(inputEntregaEnderecoComplemento));
            // Without an accepted Municipio, code and UF stay unset; a Municipio with null code or
            // estado yields "".
            if (editTextMunicipioEntrega != null
                    && (((Municipio) editTextMunicipioEntrega.getTag()) != null)) {
                Municipio municipio = (Municipio) editTextMunicipioEntrega.getTag();
                enderecoEntregaPedido.setCodigoMunicipio(municipio.getCodigo() != null ? municipio.getCodigo() : "");
                enderecoEntregaPedido.setUf(municipio.getEstado() != null ? municipio.getEstado() : "");
            }
            // The person type is the tag string of the checked radio; setEnderecoEntregaPedido
            // maps "F" back to the natural-person radio.
            enderecoEntregaPedido.setTipoPessoa(radioGroupPessoaEntrega.getCheckedRadioButtonId() == radioButtonPessoaFisicaEntrega.getId()
                    ? radioButtonPessoaFisicaEntrega.getTag().toString()
                    : radioButtonPessoaJuridicaEntrega.getTag().toString());
            enderecoEntregaPedido.setDocumento(getStringValue(inputCgcCpfEntrega));
            enderecoEntregaPedido.setRazaoSocial(getStringValue(inputRazaoSocialEntrega));
            enderecoEntregaPedido.setInscricaoEstadual(getStringValue(inputInscricaoEstadualEntrega));
            enderecoEntregaPedido.setNumeroPedido(getPresenter().getPedido().getNumeroPedidoERP());
            enderecoEntregaPedido.setCodigoTipoPedido(getPresenter().getPedido().getTipoPedido().getCodigo());
            enderecoEntregaPedido.setCodigoEmpresa(getPresenter().getPedido().getEmpresa().getCodigo());
            return Pair.create(enderecoEntregaPedido, true);
        }
        return null;
    }

    @Override
    public String provideNomeComprador()
    {
        return inputNomeComprador.getEditText().getText().toString();
    }

    @Override
    public String provideNumeroCliente()
    {
        return inputNumeroCliente.getEditText().getText().toString();
    }

    @Override
    public String provideObservacao()
    {
        return inputObservacao.getEditText().getText().toString();
    }

    /**
     * Returns null, not "", when the layout has no EditText.
     */
    @Override
    public String provideObservacaoInterna()
    {
        return inputObservacaoInterna.getEditText() != null ? inputObservacaoInterna.getEditText().getText().toString() : null;
    }

    /**
     * Returns the adapter's list unless the recycler is GONE. An INVISIBLE recycler still yields
     * its list, while setObservacoes fills it only when VISIBLE.
     */
    @Override
    public List<Observacao> provideObservacoes()
    {
        if (mObservacaoAdapter != null && mRecyclerObservacoes.getVisibility() != View.GONE)
        {
            return mObservacaoAdapter.getObservacoes();
        }
        return null;
    }

    @Override
    public void setDataBaseFat(String dataBaseFat)
    {
        if (inputDataBaseFat.getEditText() != null)
        {
            inputDataBaseFat.getEditText().setText(dataBaseFat);
        }
    }

    @Override
    public void setDataPrevistaEntrega(String dataPrevistaEntrega)
    {
        inputDataPrevisao.getEditText().setText(dataPrevistaEntrega);
    }

    @Override
    public void setEnderecoEntregaPedido(EnderecoAdicional enderecoAdicional)
    {
        if (enderecoAdicional != null)
        {
            spinnerEnderecoEntrega.setSelection(enderecoAdicional);
        }
    }

    @Override
    public void setNomeComprador(String nomeComprador)
    {
        inputNomeComprador.getEditText().setText(nomeComprador);
    }

    @Override
    public void setNumeroCliente(String numeroCliente)
    {
        inputNumeroCliente.getEditText().setText(numeroCliente);
    }

    @Override
    public void setObservacao(String observacao)
    {
        inputObservacao.getEditText().setText(observacao);
    }

    @Override
    public void setObservacaoInterna(String observacaoInterna)
    {
        if (inputObservacaoInterna.getEditText() != null)
        {
            inputObservacaoInterna.getEditText().setText(observacaoInterna);
        }
    }

    /**
     * Fills the observation list only while the recycler is VISIBLE. A null or empty input becomes
     * one blank Observacao built with 1 as its first argument, so one row is shown. Otherwise the
     * items are copied into a new list before the adapter gets them.
     */
    @Override
    public void setObservacoes(List<Observacao> observacoes)
    {
        if (mRecyclerObservacoes.getVisibility() == View.VISIBLE)
        {
            List<Observacao> listaObservacao = new ArrayList<>();
            if (observacoes == null || observacoes.isEmpty())
            {
                Integer c = 1;
                listaObservacao.add(new Observacao(c, null, null, null, null));
            } else
            {
                listaObservacao.clear();
                listaObservacao.addAll(observacoes);
            }
            mObservacaoAdapter.setList(listaObservacao);
        }
    }

    /**
     * A null carrier or an empty toString() empties the field and leaves any error. Otherwise the
     * error is cleared and the carrier's text shown.
     */
    @Override
    public void setTranportadora(Transportadora transportadora)
    {
        String viewTranportadora = transportadora != null ? transportadora.toString() : null;
        if (viewTranportadora == null || viewTranportadora.isEmpty())
        {
            inputTransportadora.setText("");
        } else {
            inputTextTransportadora.setError(null);
            inputTransportadora.setText(viewTranportadora);
        }
    }

    @Override
    public void showErrorDataBaseFatUltrapassada()
    {
        inputDataBaseFat.setError(getString(R.string.dt_basefat_acima_maxima));
    }

    /**
     * The deadline in days is inserted into the message as text, so 5 becomes "5".
     */
    @Override
    public void showErrorPrazoEntregaCliente(int prazo)
    {
        inputDataPrevisao.setError(getString(R.string.dt_past_message, String.valueOf(prazo)));
    }

    @Override
    public void showErrorPrazoEntregaPassado()
    {
        inputDataPrevisao.setError(getString(R.string.dt_prevista_acima_maxima));
    }

    @Override
    public void showErrorTransportadora()
    {
        inputTextTransportadora.setError(getString(R.string.txt_error_transportadora_vazio));
    }

    /**
     * Shows the carrier with the same rules as setTranportadora.
     */
    @Override
    public void showPedido(Transportadora transportadora, int numeroDiasPrazoEntrega)
    {
        final String viewTranportadora = transportadora != null ? transportadora.toString() : null;
        if (viewTranportadora == null || viewTranportadora.isEmpty())
        {
            inputTransportadora.setText("");
        } else {
            inputTextTransportadora.setError(null);
            inputTransportadora.setText(viewTranportadora);
        }
    }

    /**
     * Success means isValid returns without throwing; the message of any exception becomes the
     * field error, and the state used is the one selected in the delivery spinner.
     */
    public void validaInscricaoEstadual(String inscricaoEstadual)
    {
        try
        {
            InscricaoEstadualValidator.isValid(inscricaoEstadual, spinnerEntregaEnderecoEstado.getSelectedItem());
            inputInscricaoEstadualEntrega.setError(null);
        } catch (Exception e)
        {
            inputInscricaoEstadualEntrega.setError(e.getMessage());
        }
    }

    /**
     * A non-null address turns the switch on, shows the panel and copies each non-null field; null
     * fields leave the current text untouched. A null address turns the switch off and hides the
     * panel.
     */
    @Override
    public void setEnderecoEntregaPedido(EnderecoEntregaPedido enderecoEntregaPedido)
    {
        if (enderecoEntregaPedido != null)
        {
            switchEnderecoEntrega.setChecked(true);
            expandableEnderecoEntregaEspecifica.setVisibility(View.VISIBLE);
            if (enderecoEntregaPedido.getTipoPessoa() != null)
            {
                // "F" selects natural person and any other value legal person. The check runs
                // before the document is set, because a person-type change clears the document
                // field.
                if (enderecoEntregaPedido.getTipoPessoa().equals("F"))
                {
                    radioGroupPessoaEntrega.check(radioButtonPessoaFisicaEntrega.getId());
                } else
                {
                    radioGroupPessoaEntrega.check(radioButtonPessoaJuridicaEntrega.getId());
                }
            }
            if (enderecoEntregaPedido.getDocumento() != null)
            {
                inputCgcCpfEntrega.getEditText().setText(enderecoEntregaPedido.getDocumento());
            }
            if (enderecoEntregaPedido.getNumero() != null)
            {
                inputEntregaEnderecoNumero.getEditText().setText(enderecoEntregaPedido.getNumero());
            }
            if (enderecoEntregaPedido.getComplemento() != null)
            {
                inputEntregaEnderecoComplemento.getEditText().setText(enderecoEntregaPedido.getComplemento());
            }
            if (enderecoEntregaPedido.getBairro() != null)
            {
                inputEntregaEnderecoBairro.getEditText().setText(enderecoEntregaPedido.getBairro());
            }
            if (enderecoEntregaPedido.getCep() != null)
            {
                inputEntregaEnderecoCep.getEditText().setText(enderecoEntregaPedido.getCep());
            }
            if (enderecoEntregaPedido.getEndereco() != null)
            {
                inputEntregaRua.getEditText().setText(enderecoEntregaPedido.getEndereco());
            }
            if (enderecoEntregaPedido.getUf() != null)
            {
                // setMunicipio runs when the state spinner reports a choice and keeps a stored
                // Municipio whose estado equals the selected state. So the municipality loaded
                // below is kept if it belongs to this UF.
                spinnerEntregaEnderecoEstado.setSpinnerSelection(enderecoEntregaPedido.getUf());
            }
            if ((enderecoEntregaPedido.getCodigoMunicipio() != null) && (enderecoEntregaPedido.getUf() != null))
            {
                // The municipality is looked up by code; when it is not found the text is emptied
                // and the tag is left as it was.
                Municipio municipio = MunicipioRep.getInstance(getContext()).getById(enderecoEntregaPedido.getCodigoMunicipio());
                if (municipio != null)
                {
                    editTextMunicipioEntrega.setTag(municipio);
                    editTextMunicipioEntrega.setText(municipio.getCidade());
                } else {
                    editTextMunicipioEntrega.setText("");
                }
            }
            if (enderecoEntregaPedido.getInscricaoEstadual() != null)
            {
                inputInscricaoEstadualEntrega.getEditText().setText(enderecoEntregaPedido.getInscricaoEstadual());
            }
            if (enderecoEntregaPedido.getRazaoSocial() != null)
            {
                inputRazaoSocialEntrega.getEditText().setText(enderecoEntregaPedido.getRazaoSocial());
            }
        }
        else
        {
            switchEnderecoEntrega.setChecked(false);
            expandableEnderecoEntregaEspecifica.setVisibility(View.GONE);
        }
    }
}
