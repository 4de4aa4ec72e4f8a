/*
 * Builds a form of extra customer fields at runtime from the CamposAdicionais list in the fragment
 * arguments, fills it from the first DadosAdicionais record's content string, and writes the
 * user's input back into that string. Each widget's view id is set to its field's codigoCampo, and
 * that id is the key used everywhere. It matches a field definition to its widget during
 * validation and error display, finds a stored value during prefill, and is written before each
 * value on save. onCreateView fills four widget lists by field type ("1" text, "2" numeric, "3"
 * switch, "4" spinner), and validation, error display, saving and instance-state handling all walk
 * those lists afterwards, so they only see widgets once the view has been built.
 */
package br.com.midatec.afv.cliente;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;

import br.com.midatec.afv.R;
import br.com.midatec.afv.dados.CamposAdicionais;
import br.com.midatec.afv.dados.Cliente;
import br.com.midatec.afv.dados.DadosAdicionais;
import br.com.midatec.afv.parametro.Param;
import br.com.midatec.guaranilib.view.MaterialSpinner;
import br.com.midatec.util.GuaDialog;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import java.util.ArrayList;
import java.util.List;

public class CadastroClienteCamposAdicionaisFragment extends CadastroClienteFragment implements AdapterView.OnItemClickListener, View.OnClickListener {
    private static final String ARG_DADOS = "dados";
    private static final String ARG_CAMPOS = "campos";
    /**
     * Bundle key for the IdsSpinner list written in onSaveInstanceState; onViewStateRestored reads
     * the same key as the literal "chaves", so both must change together.
     */
    private static final String STATES_SPINNERS = "chaves";
    private Cliente mcliente;
    private View mPlaceHolderView;
    private Context context;
    private NestedScrollView rView;
    /**
     * Widgets for type "1" fields, in the order their definitions appear; each layout's id is the
     * field's codigoCampo.
     */
    private ArrayList<TextInputLayout> editText = new ArrayList<>();
    /**
     * Widgets for type "2" fields, which accept decimal numbers on a single line.
     */
    private ArrayList<TextInputLayout> editTextNumber = new ArrayList<>();
    /**
     * Switches for type "3" fields; these are saved as 1 or 0 and are never checked as required.
     */
    private ArrayList<Switch> aSwitchList = new ArrayList<>();
    private ArrayList<MaterialSpinner> spinners = new ArrayList<>();
    /**
     * Index of what onSaveInstanceState put in the Bundle: one entry per non-empty widget, giving
     * its id, its Bundle key and a type number (1 text, 2 numeric, 4 spinner).
     */
    private ArrayList<IdsSpinner> idsSpinners;
    /**
     * One LayoutParams instance shared by every widget added in onCreateView, so the margins set
     * there apply to all of them at once.
     */
    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f));

    /**
     * Switches the scroll view between placeholder mode and form mode, depending on whether any
     * field definitions were passed.
     */
    private void bindViews(View view) {
        rView = view.findViewById(R.id.scroll_view);
        // With no field definitions, the scroll view is stretched to fill the viewport so the
        // placeholder can take the whole screen. showPlaceHolder needs mPlaceHolderView, which
        // onCreateView assigns before calling this method.
        if (buscaCamposAdiconais().isEmpty()) {
            rView.setFillViewport(true);
            showPlaceHolder();
        } else {
            rView.setFillViewport(false);
        }
    }
    /**
     * Resets the error text on every text, numeric and spinner widget so that errors from an
     * earlier check do not remain. Switches never show errors.
     */
    private void clearErros() {
        for (TextInputLayout editText1 : editText) {
            editText1.setError(null);
        }
        for (TextInputLayout editText2 : editTextNumber) {
            editText2.setError(null);
        }
        for(MaterialSpinner spinner: spinners){
            spinner.setError(null);
        }
    }
    /**
     * Packs the edit flag, field definitions, stored data and customer into the arguments Bundle
     * under the keys that buscaCamposAdiconais, buscaDadosAdicionais, onViewCreated and
     * pegaCliente read back.
     */
    public static Fragment newInstance(Cliente cliente, boolean isEdit, ArrayList<CamposAdicionais> camposAdicionais, ArrayList<DadosAdicionais> dadosAdicionais, Context context) {
        Fragment fragment = new CadastroClienteCamposAdicionaisFragment();
        Bundle args = new Bundle();
        args.putBoolean("is_edit", isEdit);
        args.putParcelableArrayList(ARG_CAMPOS, camposAdicionais);
        args.putParcelableArrayList(ARG_DADOS, dadosAdicionais);
        args.putParcelable("arg_cliente", cliente);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Returns the field definitions passed to newInstance. Each call reads them again from the
     * arguments, and the list built on the first line is discarded.
     */
    public ArrayList<CamposAdicionais> buscaCamposAdiconais() {
        ArrayList<CamposAdicionais> lista = new ArrayList<>();
        lista = getArguments().getParcelableArrayList(ARG_CAMPOS);
        return lista;
    }

    /**
     * One parsed "[campo:dado];" entry: the numeric field id and its text value.
     */
    private class Dados {
        private int campo;
        private String dado;

        public int getCampo() {
            return campo;
        }

        public String getDado() {
            return dado;
        }

        public void setCampo(int campo) {
            this.campo = campo;
        }

        public void setDado(String dado) {
            this.dado = dado;
        }
    }

    /**
     * Returns the stored data records passed to newInstance. onCreateView uses only the first
     * record's content.
     */
    public ArrayList<DadosAdicionais> buscaDadosAdicionais() {
        ArrayList<DadosAdicionais> lista = new ArrayList<>();
        lista = getArguments().getParcelableArrayList(ARG_DADOS);
        return lista;
    }

    /**
     * Reports whether every required field (obrigatorio "S") of type 1, 2 or 4 has a value,
     * without showing errors. A definition is matched to its widget by comparing the widget's id
     * with codigoCampo.
     */
    @Override
    protected boolean isValidState() {
        {
            // Errors from an earlier showErrors call are cleared first. Validity is then worked
            // out for all fields before returning; the loop does not stop at the first gap.
            clearErros();
            boolean valido = true;
            for (CamposAdicionais campoAdicional : buscaCamposAdiconais()) {
                if (campoAdicional.getTipo().equals("1")) {
                    for (TextInputLayout editText1 : editText) {
                        if (editText1.getId() == campoAdicional.getCodigoCampo()) {
                            if (campoAdicional.getObrigatorio().equals("S")) {
                                // A text field counts as missing only when its text is exactly
                                // empty, so a value made only of spaces passes.
                                if (editText1.getEditText() != null && editText1.getEditText().getText() != null)
                                    if (editText1.getEditText().getText().toString().equals("")) {
                                        valido = false;
                                    }
                            }
                        }
                    }
                }
                if (campoAdicional.getTipo().equals("2")) {
                    for (TextInputLayout editText2 : editTextNumber) {
                        if (editText2.getId() == campoAdicional.getCodigoCampo()) {
                            if (campoAdicional.getObrigatorio().equals("S")) {
                                if (editText2.getEditText() != null && editText2.getEditText().getText() != null)
                                    if (editText2.getEditText().getText().toString().equals("")) {
                                        valido = false;
                                    }
                            }
                        }
                    }
                }
                if (campoAdicional.getTipo().equals("4")) {
                    for (MaterialSpinner spinner : spinners) {
                        if (spinner.getId() == campoAdicional.getCodigoCampo()) {
                            if (campoAdicional.getObrigatorio().equals("S")) {
                                // A spinner counts as unfilled when it reports no selected item.
                                if (spinner.getSelectedItem() == null) {
                                    valido = false;
                                }
                            }
                        }
                    }
                }
            }
            return valido;
        }
    }

    @Override
    public void onAttach(@NonNull Context context) {
        // The Context is stored before the superclass call.
        this.context = context;
        super.onAttach(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The layout gives a scroll view, a placeholder container and a main LinearLayout that the
        // field widgets are added to.
        View view = inflater.inflate(R.layout.fragment_cadastro_clientes_campos_adicionais, container, false);

        // Must be set before bindViews, because bindViews may call showPlaceHolder, which reads
        // this view.
        mPlaceHolderView = view.findViewById(R.id.place_holder);

        bindViews(view);
        LinearLayout linearLayout = view.findViewById(R.id.main_view);

        ArrayList<DadosAdicionais> arrayListDados;
        arrayListDados = buscaDadosAdicionais();
        ArrayList<Dados> arrayDados = new ArrayList<>();
        // An empty data list leaves arrayDados empty, so every widget starts blank. A non-empty
        // list must carry content in its first record; otherwise the form is not built.
        if (!arrayListDados.isEmpty()) {
            String txt = arrayListDados.get(0).getCampoConteudo();
            if (txt != null && !txt.isEmpty()) {
                // Content is stored as "[campo:dado];" entries
                String array[] = txt.split("];");
                String[] tokens;

                // Example: "[12:abc];[15:1];" splits on "];" into "[12:abc" and "[15:1";
                // String.split drops the trailing empty piece. Entries then become field 12 with
                // "abc" and field 15 with "1".
                for (int i = 0; i < array.length; i++) {
                    // The limit of 2 keeps any further ':' inside the value, so "[3:a:b" gives
                    // field 3 with value "a:b".
                    tokens = array[i].split(":", 2);
                    Dados d = new Dados();
                    // Only '[' is removed before parsing; any other non-digit text in the id part
                    // makes parseInt throw.
                    d.setCampo(Integer.parseInt(tokens[0].replace("[", "")));
                    // An entry with no ':' gets an empty value.
                    d.setDado(tokens.length > 1 ? tokens[1] : "");
                    arrayDados.add(d);
                }
            } else {
                // Empty content in the first stored record shows an alert, and confirming it
                // closes the hosting activity. The bare view is returned without any field
                // widgets.
                GuaDialog.showAlertaOk(getActivity(), R.string.appAviso, R.string.erro_conteudo_vazio, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (getActivity() != null)
                            getActivity().finish();
                    }
                });
                return view;
            }
        }
        // setMargins takes pixels, so the top gap is 8 px on every density. It is set on the
        // shared lp before any widget uses it.
        lp.setMargins(0, 8, 0, 0);
        for (CamposAdicionais camposAdicionais : buscaCamposAdiconais()) {
            // Type codes are compared as strings. Unknown types are skipped, so they get no widget
            // and are never saved or validated.
            switch (camposAdicionais.getTipo()) {
                case "1":
                    TextInputEditText editTextCampo1 = new TextInputEditText(getActivity());
                    TextInputLayout editTextInputCampo1 = new TextInputLayout(getActivity());
                    // The layout's id is the field's codigoCampo, which links this widget to its
                    // definition in later lookups.
                    editTextInputCampo1.setId(camposAdicionais.getCodigoCampo());
                    editTextInputCampo1.setHint(camposAdicionais.getHint());
                    editTextInputCampo1.setLayoutParams(lp);
                    editTextInputCampo1.addView(editTextCampo1);
                    linearLayout.addView(editTextInputCampo1);
                    if (!arrayDados.isEmpty()) {
                        // getFilterOutput returns every entry with this field id, but only the
                        // first one is used when a field appears more than once.
                        List<Dados> campo = getFilterOutput(arrayDados, camposAdicionais.getCodigoCampo());
                        if (!campo.isEmpty() && editTextInputCampo1.getEditText() != null) {
                            editTextInputCampo1.getEditText().setText(campo.get(0).getDado());
                        }
                    }
                    editText.add(editTextInputCampo1);
                    break;
                case "2":
                    TextView editTextCampo2 = new TextInputEditText(getActivity());
                    TextInputLayout editTextInputCampo2 = new TextInputLayout(getActivity());
                    editTextInputCampo2.setId(camposAdicionais.getCodigoCampo());
                    editTextInputCampo2.setHint(camposAdicionais.getHint());
                    // Accepts digits with a decimal point; the value is still kept and saved as
                    // plain text.
                    editTextCampo2.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                    editTextInputCampo2.setLayoutParams(lp);
                    editTextCampo2.setSingleLine(true);
                    editTextInputCampo2.addView(editTextCampo2);
                    linearLayout.addView(editTextInputCampo2);
                    if (!arrayDados.isEmpty()) {
                        List<Dados> campo = getFilterOutput(arrayDados, camposAdicionais.getCodigoCampo());
                        if (!campo.isEmpty() && editTextInputCampo2.getEditText() != null) {
                            editTextInputCampo2.getEditText().setText(campo.get(0).getDado());
                        }
                    }
                    editTextNumber.add(editTextInputCampo2);
                    break;
                case "3":
                    Switch switch1 = new Switch(getActivity());
                    switch1.setId(camposAdicionais.getCodigoCampo());
                    switch1.setText(camposAdicionais.getHint());
                    switch1.setLayoutParams(lp);
                    boolean isChecked = switch1.isChecked();
                    linearLayout.addView(switch1);
                    if (!arrayDados.isEmpty()) {
                        List<Dados> campo = getFilterOutput(arrayDados, camposAdicionais.getCodigoCampo());
                        // The switch is turned on only when the stored value is exactly "1", which
                        // is the value onSaveDados writes for a checked switch.
                        if (!campo.isEmpty() && campo.get(0).getDado().equals("1")) {
                            switch1.setChecked(true);
                        }
                    }
                    aSwitchList.add(switch1);
                    break;
                case "4":
                    MaterialSpinner spinner = new MaterialSpinner<>(getActivity());
                    spinner.setId(camposAdicionais.getCodigoCampo());
                    // For spinner fields the hint holds the options separated by ';', and
                    // descricao gives the floating label. Example: hint "A;B;C" gives three
                    // options.
                    final String[] values = camposAdicionais.getHint().split(";");
                    final ArrayAdapter<String> listaCampo = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, values);
                    spinner.setFloatingLabelText(camposAdicionais.getDescricao());
                    spinner.setHint("Selecione");
                    List<String> array = new ArrayList<>();

                    for (String v : values) {
                        array.add(v);
                    }
                    spinner.updateAdapter(array);
                    if (!arrayDados.isEmpty()) {
                        List<Dados> campo = getFilterOutput(arrayDados, camposAdicionais.getCodigoCampo());
                        if (!campo.isEmpty()) {
                            // Position 0 is the hint, so options start at 1
                            int nResultado = 0;
                            // Example: options "A;B;C" with stored value "B" match at i = 1, so
                            // position 2 is selected. A stored value that matches no option leaves
                            // position 0.
                            for (int i = 0; i < values.length; i++) {
                                if (values[i].equals(campo.get(0).getDado())) {
                                    nResultado = i + 1;
                                    break;
                                }
                            }
                            spinner.setSelection(nResultado);
                        }
                    }
                    spinner.setLayoutParams(lp);
                    linearLayout.addView(spinner);
                    spinners.add(spinner);
                    break;
                default:
                    break;
            }
        }
        return view;
    }

    /**
     * Shows the placeholder container and puts a PlaceHolderFragment with the standard message
     * into it, through the child fragment manager.
     */
    private void showPlaceHolder() {
        mPlaceHolderView.setVisibility(View.VISIBLE);
        Param.getParam().getQtdMinImagensCliente();
        PlaceHolderFragment fragment = PlaceHolderFragment.newInstance(getString(R.string.msg_place_holder));

        // replace swaps out any placeholder fragment already in the container, so calling this
        // more than once does not stack them.
        getChildFragmentManager().beginTransaction()
                .replace(mPlaceHolderView.getId(), fragment)
                .commit();
    }

    /**
     * Returns, in their original order, the entries whose field id equals query; it returns an
     * empty list when none match. Example: entries for ids 12, 15 and 12 with query 12 give two
     * entries.
     */
    private static List<Dados> getFilterOutput(List<Dados> campoAdicionais, int query) {
        List<Dados> filteredModeList = new ArrayList<>();
        for (Dados cliente : campoAdicionais) {
            if (cliente.getCampo() == query) {
                filteredModeList.add(cliente);
            }
        }

        return filteredModeList;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    /**
     * Puts an error message on each required type 1, 2 or 4 field that is empty, then scrolls to
     * the first one found and focuses it. It returns false in every case.
     */
    @Override
    protected boolean showErrors() {
        View focusView = null;
        for (CamposAdicionais campoAdicional : buscaCamposAdiconais()) {
            if (campoAdicional.getTipo().equals("1")) {
                for (TextInputLayout editText1 : editText) {
                    TextInputLayout view = new TextInputLayout(getActivity());
                    // findViewById called on a view with its own id returns that same view, so
                    // view ends up as the list element itself and the layout created just above is
                    // not used.
                    view = editText1.findViewById(editText1.getId());
                    if (campoAdicional.getObrigatorio().equals("S")) {
                        if (view.getId() == campoAdicional.getCodigoCampo()) {
                            if (view.getEditText() != null)
                                if (view.getEditText().getText().toString().equals("")) {
                                    // The message is the field's hint followed by " obrigatório".
                                    view.setError(campoAdicional.getHint() + " obrigatório");
                                    // Only the first failing widget is kept, following the order
                                    // of the definitions and then of the widget list.
                                    focusView = focusView == null ? view : focusView;
                                }
                        }
                    }
                }
            }
            if (campoAdicional.getTipo().equals("2")) {
                for (TextInputLayout editText2 : editTextNumber) {
                    TextInputLayout view = new TextInputLayout(getActivity());
                    view = editText2.findViewById(editText2.getId());
                    if (campoAdicional.getObrigatorio().equals("S")) {
                        if (view.getId() == campoAdicional.getCodigoCampo()) {
                            if (view.getEditText() != null)
                                if (view.getEditText().getText().toString().equals("")) {
                                    view.setError(campoAdicional.getHint() + " obrigatório");
                                    focusView = focusView == null ? view : focusView;
                                }
                        }
                    }
                }
            }
            if (campoAdicional.getTipo().equals("4")) {
                for (MaterialSpinner spinner : spinners) {
                    MaterialSpinner view = new MaterialSpinner(getActivity());
                    view = spinner.findViewById(spinner.getId());
                    if (campoAdicional.getObrigatorio().equals("S")) {
                        if (view.getId() == campoAdicional.getCodigoCampo()) {
                            if (view.getSelectedItem() == null) {
                                // Spinner errors use descricao, because for spinners the hint
                                // holds the option list.
                                view.setError(campoAdicional.getDescricao() + " obrigatório");
                                focusView = focusView == null ? view : focusView;
                            }
                        }
                    }
                }
            }
        }
        if (focusView != null) {
            // The scroll target adds the grandparent view's top to the focused widget's bottom, so
            // that the widget's lower edge comes into view.
            View layout = (View) focusView.getParent().getParent();

            int scrollY = layout.getTop() + focusView.getBottom();

            rView.smoothScrollTo(0, scrollY);
            focusView.requestFocus();
        }
        return false;
    }

    /**
     * The customer is passed through unchanged; this fragment stores its values only through
     * onSaveDados.
     */
    @Override
    protected Cliente onSave(Cliente cliente) {
        return cliente;
    }

    /**
     * Adds one "[id:value];" entry per widget to the content already held by dadosAdicionais, in
     * this order: text, numeric, switches, spinners. Example: starting from empty content, text
     * field 7 with "abc" and checked switch 9 give "[7:abc];[9:1];".
     */
    @Override
    protected DadosAdicionais onSaveDados(DadosAdicionais dadosAdicionais) {
        for (TextInputLayout mEditText : editText) {
            TextInputLayout textInputLayout = new TextInputLayout(getActivity());
            textInputLayout = mEditText.findViewById(mEditText.getId());
            if (textInputLayout != null && textInputLayout.getEditText() != null) {
                // When content already exists, an empty text is still written as "[id:]". An empty
                // field does not start new content.
                if (dadosAdicionais.getCampoConteudo() != null && !dadosAdicionais.getCampoConteudo().equals("")) {
                    dadosAdicionais.setCampoConteudo(dadosAdicionais.getCampoConteudo() + "[" + mEditText.getId() + ":" + textInputLayout.getEditText().getText().toString() + "];");
                } else if (!textInputLayout.getEditText().getText().toString().isEmpty()) {
                    dadosAdicionais.setCampoConteudo("[" + mEditText.getId() + ":" + textInputLayout.getEditText().getText().toString() + "];");
                }
            }
        }
        for (TextInputLayout mEditText : editTextNumber) {
            TextInputLayout textInputLayout = new TextInputLayout(getActivity());
            textInputLayout = mEditText.findViewById(mEditText.getId());
            {
                if (textInputLayout != null && textInputLayout.getEditText() != null) {
                    if (dadosAdicionais.getCampoConteudo() != null && !dadosAdicionais.getCampoConteudo().equals("")) {
                        dadosAdicionais.setCampoConteudo(dadosAdicionais.getCampoConteudo() + "[" + mEditText.getId() + ":" + textInputLayout.getEditText().getText().toString() + "];");
                    } else if (!textInputLayout.getEditText().getText().toString().isEmpty()) {
                        dadosAdicionais.setCampoConteudo("[" + mEditText.getId() + ":" + textInputLayout.getEditText().getText().toString() + "];");
                    }
                }
            }
        }

        for (Switch aSwitch : aSwitchList) {
            Switch aSwitch1 = new Switch(getActivity());
            aSwitch1 = aSwitch.findViewById(aSwitch.getId());
            if (aSwitch1 != null) {
                // Switches are always written, checked as 1 and unchecked as 0, so a switch entry
                // is present even when no other field has a value.
                int comp = aSwitch1.isChecked() ? 1 : 0;
                if (dadosAdicionais.getCampoConteudo() != null && !dadosAdicionais.getCampoConteudo().equals("")) {
                    dadosAdicionais.setCampoConteudo(dadosAdicionais.getCampoConteudo() + "[" + aSwitch.getId() + ":" + comp + "];");
                } else {
                    dadosAdicionais.setCampoConteudo("[" + aSwitch1.getId() + ":" + comp + "];");
                }
            }
        }
        for (MaterialSpinner mSpinner : spinners) {
            Spinner spinner = new Spinner(getActivity());
            spinner = mSpinner.findViewById(mSpinner.getId());
            // Spinners are written only when the selected item exists and its text is not empty.
            // The item's text is what onCreateView compares against the options to restore the
            // selection.
            if (spinner != null && dadosAdicionais.getCampoConteudo() != null && !dadosAdicionais.getCampoConteudo().equals("") && spinner.getSelectedItem() != null
                    && !spinner.getSelectedItem().toString().isEmpty()) {
                dadosAdicionais.setCampoConteudo(dadosAdicionais.getCampoConteudo() + "[" + spinner.getId() + ":" + spinner.getSelectedItem().toString() + "];");
            } else if (spinner != null && spinner.getSelectedItem() != null && !spinner.getSelectedItem().toString().isEmpty()) {
                dadosAdicionais.setCampoConteudo("[" + spinner.getId() + ":" + spinner.getSelectedItem().toString() + "];");
            }
        }
        return dadosAdicionais;
    }

    /**
     * Stores each non-empty spinner position, text value and numeric value under a key made from a
     * prefix and the widget id. It also saves an index of those keys, so that restoring knows
     * which keys exist and which widget list each belongs to.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The index is rebuilt from scratch on each save, so no entries from earlier saves are
        // carried over.
        idsSpinners = new ArrayList<>();
        for (MaterialSpinner mSpinner : spinners) {
            Spinner spinner = new Spinner(getActivity());
            spinner = mSpinner.findViewById(mSpinner.getId());
            if (idsSpinners != null && spinner != null && spinner.getSelectedItem() != null
                    && !spinner.getSelectedItem().toString().isEmpty()) {
                // The raw adapter position is saved, counting the hint at position 0. Example:
                // spinner 20 showing its second option stores 2 under "spinner20".
                outState.putInt("spinner" + spinner.getId(), spinner.getSelectedItemPosition());
                IdsSpinner ids = new IdsSpinner();
                ids.setIdSpinner(spinner.getId());
                ids.setChave("spinner" + spinner.getId());
                ids.setTipo(4);
                idsSpinners.add(ids);
            }
        }
        for (TextInputLayout mEditText : editText) {
            if (idsSpinners != null && mEditText != null && mEditText.getEditText() != null && !mEditText.getEditText().getText().toString().equals("")) {
                outState.putString("text" + mEditText.getId(), mEditText.getEditText().getText().toString());
                IdsSpinner ids = new IdsSpinner();
                ids.setIdSpinner(mEditText.getId());
                ids.setChave("text" + mEditText.getId());
                ids.setTipo(1);
                idsSpinners.add(ids);
            }
        }
        for (TextInputLayout mEditText : editTextNumber) {
            if (idsSpinners != null && mEditText != null && mEditText.getEditText() != null && !mEditText.getEditText().getText().toString().equals("")) {
                outState.putString("textNumber" + mEditText.getId(), mEditText.getEditText().getText().toString());
                IdsSpinner ids = new IdsSpinner();
                ids.setIdSpinner(mEditText.getId());
                ids.setChave("textNumber" + mEditText.getId());
                ids.setTipo(2);
                idsSpinners.add(ids);
            }
        }
        // The index is stored only when at least one widget had a value. Otherwise the key is
        // missing and restoring does nothing.
        if (idsSpinners != null && !idsSpinners.isEmpty()) {
            outState.putParcelableArrayList(STATES_SPINNERS, idsSpinners);
        }
    }

    /**
     * Parcelable entry of the saved-state index: widget id, Bundle key and type number.
     */
    private static class IdsSpinner implements Parcelable {
        /**
         * Rebuilds entries through the Parcel constructor when the index list is read back from a
         * Bundle.
         */
        public static final Parcelable.Creator<IdsSpinner> CREATOR = new Parcelable.Creator<IdsSpinner>() {
            @Override
            public IdsSpinner createFromParcel(Parcel in) {
                return new IdsSpinner(in);
            }

            @Override
            public IdsSpinner[] newArray(int size) {
                return new IdsSpinner[size];
            }
        };

        private int idSpinner;
        private int tipo;
        private String chave;

        public IdsSpinner() {
        }

        public String getChave() {
            return chave;
        }

        public int getIdSpinner() {
            return idSpinner;
        }

        public int getTipo() {
            return tipo;
        }

        public void setChave(String chave) {
            this.chave = chave;
        }

        public void setIdSpinner(int idSpinner) {
            this.idSpinner = idSpinner;
        }

        public void setTipo(int tipo) {
            this.tipo = tipo;
        }

        /**
         * Reads the fields in the same order writeToParcel writes them (id, key, type); the two
         * orders must stay the same.
         */
        protected IdsSpinner(Parcel in) {
            idSpinner = in.readInt();
            chave = in.readString();
            tipo = in.readInt();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(idSpinner);
            dest.writeString(chave);
            dest.writeInt(tipo);
        }
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Log.d("FRAGMENT", "onViewCreated");
        boolean isEditMode = getArguments().getBoolean("is_edit");
    }

    /**
     * After the framework restores view state, the saved values are applied to the widgets that
     * onCreateView built again from the arguments, overriding the values taken from stored
     * content.
     */
    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        if (savedInstanceState != null) {
            idsSpinners = savedInstanceState.getParcelableArrayList("chaves");
            if (idsSpinners != null) {
                for (IdsSpinner idsSpinner : idsSpinners) {
                    // Type numbers here match the ones set in onSaveInstanceState: 1 text, 2
                    // numeric, 4 spinner.
                    if (idsSpinner.getTipo() == 1) {
                        for (TextInputLayout mEditText : editText) {
                            TextInputLayout textInputLayout = new TextInputLayout(getActivity());
                            textInputLayout = mEditText.findViewById(mEditText.getId());
                            if (textInputLayout.getEditText() != null)
                                if (mEditText.getId() == idsSpinner.getIdSpinner()) {
                                    textInputLayout.getEditText().setText(savedInstanceState.getString(idsSpinner.getChave()));
                                }
                        }
                    }
                    if (idsSpinner.getTipo() == 2) {
                        for (TextInputLayout mEditText : editTextNumber) {
                            TextInputLayout textInputLayout = new TextInputLayout(getActivity());
                            textInputLayout = mEditText.findViewById(mEditText.getId());
                            if (textInputLayout.getEditText() != null)
                                if (mEditText.getId() == idsSpinner.getIdSpinner()) {
                                    textInputLayout.getEditText().setText(savedInstanceState.getString(idsSpinner.getChave()));
                                }
                        }
                    }
                    if (idsSpinner.getTipo() == 4) {
                        for (MaterialSpinner mSpinner : spinners) {
                            Spinner spinner = new Spinner(getActivity());
                            spinner = mSpinner.findViewById(mSpinner.getId());
                            if (spinner != null)
                                if (mSpinner.getId() == idsSpinner.getIdSpinner()) {
                                    // The saved position already counts the hint at position 0,
                                    // so it is applied as it is.
                                    spinner.setSelection(savedInstanceState.getInt(idsSpinner.getChave()));
                                }
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns the customer stored by newInstance under "arg_cliente"; the new Cliente created
     * first is replaced at once.
     */
    public Cliente pegaCliente() {
        Cliente c = new Cliente();
        c = (Cliente) getArguments().getParcelable("arg_cliente");
        return c;
    }
}
