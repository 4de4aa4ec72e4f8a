/*
 * Edits a client's three commercial references, each a name and a phone, as one page of the client
 * registration form. newInstance puts the client and edit flag into the arguments. onCreateView
 * binds the six input layouts and adds phone masks, and onViewCreated fills them from
 * getCliente(). isValidState and showErrors check or flag empty fields only when Param's
 * obriga-referência setting is on, and onSave copies the six values back onto a Cliente. The six
 * layout fields are assigned in onCreateView, so every other method here must run after the view
 * exists.
 */
package br.com.midatec.afv.cliente;

import br.com.midatec.afv.R;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import br.com.ellero.canarinho.watcher.TelefoneTextWatcher;
import br.com.midatec.afv.dados.Cliente;
import br.com.midatec.afv.dados.DadosAdicionais;
import br.com.midatec.afv.parametro.Param;
import br.com.midatec.util.StringUtils;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

public class CadastroClienteReferenciasFragment extends CadastroClienteFragment {

    /**
     * Stores the client as a Parcelable under "arg_cliente" and the edit flag under "is_edit".
     * Anything reading these arguments must use the same literal keys.
     */
    public static Fragment newInstance(Cliente cliente, boolean isEdit) {
        Fragment fragment = new CadastroClienteReferenciasFragment();
        Bundle args = new Bundle();
        args.putParcelable("arg_cliente", cliente);
        args.putBoolean("is_edit", isEdit);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * These stay null until onCreateView binds them; each name field is paired with the phone
     * field that follows it.
     */
    private TextInputLayout textInputReferenciaComercial1;
    private TextInputLayout textInputTelefoneReferenciaComercial1;
    private TextInputLayout textInputReferenciaComercial2;
    private TextInputLayout textInputTelefoneReferenciaComercial2;
    private TextInputLayout textInputReferenciaComercial3;
    private TextInputLayout textInputTelefoneReferenciaComercial3;

    /**
     * Appends "*" to each current hint, so a hint "Referência" becomes "Referência*". The hint is
     * not reset here, so a second call on the same views would give "Referência**". An empty or
     * null argument list does nothing.
     */
    private void setCampoObrigatorio(TextInputLayout... campos) {
        if(campos != null && campos.length > 0) {
            for(TextInputLayout campo : campos) {
                campo.setHint(campo.getHint() + "*");
            }
        }
    }

    /**
     * Sets the required-field error on every empty field, not only the first. It returns the edit
     * text of the first empty field in argument order, or null if none is empty. Example: ref1
     * filled, tel1 and ref2 empty gives errors on tel1 and ref2, and tel1's edit text is returned.
     */
    private View showErrorCampoObrigatorio(TextInputLayout... campos) {
        View focusView = null;
        if(campos != null && campos.length > 0) {
            for(TextInputLayout campo : campos) {
                String valor = getStringValue(campo);
                if (valor.isEmpty()) {
                    campo.setError(getString(R.string.str_campo_obrigatorio));
                    if (focusView == null) {
                        focusView = campo.getEditText();
                    }
                }
            }
        }
        return focusView;
    }

    @Override
    protected boolean isValidState() {
        // Errors are cleared before any early return, so messages left by an earlier showErrors
        // disappear even when the page is then accepted.
        clearErros(textInputReferenciaComercial1, textInputTelefoneReferenciaComercial1,
                textInputReferenciaComercial2, textInputTelefoneReferenciaComercial2,
                textInputReferenciaComercial3, textInputTelefoneReferenciaComercial3);

        // Whenever references are not required by the parameter, the page is accepted whatever the
        // fields hold, for new and existing clients alike.
        if (!Param.getParam().isAlteraCliente() && getCliente().isNovo()
                && !Param.getParam().isObrigaReferenciaCadCliente()) {
            return true;
        }
        if(!Param.getParam().isObrigaReferenciaCadCliente()){
            return true;
        }
        // All six fields must be non-empty. A single empty phone, for example tel3, makes the
        // result false.
        boolean valid = true;
        valid &= !getStringValue(textInputReferenciaComercial1).isEmpty();
        valid &= !getStringValue(textInputTelefoneReferenciaComercial1).isEmpty();
        valid &= !getStringValue(textInputReferenciaComercial2).isEmpty();
        valid &= !getStringValue(textInputTelefoneReferenciaComercial2).isEmpty();
        valid &= !getStringValue(textInputReferenciaComercial3).isEmpty();
        valid &= !getStringValue(textInputTelefoneReferenciaComercial3).isEmpty();
        return valid;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_cadastro_cliente_referencia, container, false);
        textInputReferenciaComercial1 = view.findViewById(R.id.edit_text_referencia_comercial_1);
        textInputTelefoneReferenciaComercial1 = view.findViewById(R.id.edit_text_telefone_referencia_comercial_1);
        textInputReferenciaComercial2 = view.findViewById(R.id.edit_text_referencia_comercial_2);
        textInputTelefoneReferenciaComercial2 = view.findViewById(R.id.edit_text_telefone_referencia_comercial_2);
        textInputReferenciaComercial3 = view.findViewById(R.id.edit_text_referencia_comercial_3);
        textInputTelefoneReferenciaComercial3 = view.findViewById(R.id.edit_text_telefone_referencia_comercial_3);
        // The phone masks attach to edit texts found by their own ids, separate from the layouts
        // bound above.
        TextInputEditText textInputEditText = view.findViewById(R.id.entTelReferenciaComercial);
        textInputEditText.addTextChangedListener(new TelefoneTextWatcher(null));
        textInputEditText = view.findViewById(R.id.entTelReferenciaComercial2);
        textInputEditText.addTextChangedListener(new TelefoneTextWatcher(null));
        textInputEditText = view.findViewById(R.id.entTelReferenciaComercial3);
        textInputEditText.addTextChangedListener(new TelefoneTextWatcher(null));

        // The layout is inflated fresh on each onCreateView, so the asterisk is added to the
        // original hint only once per view.
        if(Param.getParam().isObrigaReferenciaCadCliente()) {
            setCampoObrigatorio(textInputReferenciaComercial1,textInputTelefoneReferenciaComercial1,
                    textInputReferenciaComercial2, textInputTelefoneReferenciaComercial2,
                    textInputReferenciaComercial3,textInputTelefoneReferenciaComercial3);
        }
        return view;
    }

    @Nullable
    @Override
    public Cliente onSave(@NonNull Cliente cliente) {
        // Writes all six values, empty ones included, onto the given client and returns that same
        // instance; nothing is validated here.
        cliente.setReferenciaComercial1(getStringValue(textInputReferenciaComercial1));
        cliente.setTelefoneReferenciaComercial1(getStringValue(textInputTelefoneReferenciaComercial1));
        cliente.setReferenciaComercial2(getStringValue(textInputReferenciaComercial2));
        cliente.setTelefoneReferenciaComercial2(getStringValue(textInputTelefoneReferenciaComercial2));
        cliente.setReferenciaComercial3(getStringValue(textInputReferenciaComercial3));
        cliente.setTelefoneReferenciaComercial3(getStringValue(textInputTelefoneReferenciaComercial3));
        return cliente;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Each stored value becomes "" when null or empty and is trimmed otherwise. One local is
        // reused for all six fields. The third phone's inverted condition gives the same result.
        String referenciaComercial1 = StringUtils.isNullOrEmpty(getCliente().getReferenciaComercial1()) ? "" : getCliente().getReferenciaComercial1().trim();
        setText(textInputReferenciaComercial1, referenciaComercial1);
        referenciaComercial1 = StringUtils.isNullOrEmpty(getCliente().getTelefoneReferenciaComercial1()) ? "" : getCliente().getTelefoneReferenciaComercial1().trim();
        setText(textInputTelefoneReferenciaComercial1, referenciaComercial1);

        referenciaComercial1 = StringUtils.isNullOrEmpty(getCliente().getReferenciaComercial2()) ? "" : getCliente().getReferenciaComercial2().trim();
        setText(textInputReferenciaComercial2, referenciaComercial1);
        referenciaComercial1 = StringUtils.isNullOrEmpty(getCliente().getTelefoneReferenciaComercial2()) ? "" : getCliente().getTelefoneReferenciaComercial2().trim();
        setText(textInputTelefoneReferenciaComercial2, referenciaComercial1);

        referenciaComercial1 = StringUtils.isNullOrEmpty(getCliente().getReferenciaComercial3()) ? "" : getCliente().getReferenciaComercial3().trim();
        setText(textInputReferenciaComercial3, referenciaComercial1);
        referenciaComercial1 = !StringUtils.isNullOrEmpty(getCliente().getTelefoneReferenciaComercial3()) ? getCliente().getTelefoneReferenciaComercial3().trim() : "";
        setText(textInputTelefoneReferenciaComercial3, referenciaComercial1);
    }

    @Override
    protected boolean showErrors() {
        // When references are required, the first empty field in the order ref1, tel1, ref2, tel2,
        // ref3, tel3 receives focus. The method returns false in every case.
        if(Param.getParam().isObrigaReferenciaCadCliente()) {
            View focusView = showErrorCampoObrigatorio(textInputReferenciaComercial1,textInputTelefoneReferenciaComercial1,
                    textInputReferenciaComercial2, textInputTelefoneReferenciaComercial2,
                    textInputReferenciaComercial3,textInputTelefoneReferenciaComercial3);
            focusView.requestFocus();
        }
        return false;
    }

    @Override
    protected DadosAdicionais onSaveDados(DadosAdicionais dados) {
        // This page contributes no DadosAdicionais and returns null.
        return null;
    }
}
