/*
 * Serves as the base for the client-registration form pages. Each page reads and writes a Cliente
 * that the host activity supplies through OnFragmentInteractionListener. The host is captured in
 * onAttach, and getCliente asks it for the current Cliente on every call instead of keeping its
 * own copy. onPause pushes the form into that Cliente through the subclass's onSave. onViewCreated
 * locks every input when the host blocks the fields. The helpers convert widget text to and from
 * String or Integer, trimming values and falling back to "" or 0.
 */
package br.com.midatec.afv.cliente;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Switch;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;

import br.com.midatec.afv.dados.Cliente;
import br.com.midatec.afv.dados.DadosAdicionais;
import br.com.midatec.afv.persistence.ClienteRep;
import br.com.midatec.guaranilib.view.LabelledSpinner;
import br.com.midatec.guaranilib.view.MaterialSpinner;
import br.com.midatec.guaranilib.view.MaterialSpinner2;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

public abstract class CadastroClienteFragment extends Fragment {

    protected OnFragmentInteractionListener mListener;
    protected static final String ARG_CLIENTE = "arg_cliente";
    private Cliente mCliente;
    protected static final String ARG_IS_EDIT = "is_edit";

    protected static final String ARG_TIPO_CADASTRO = "tipo_cadastro";

    protected abstract boolean isValidState();

    protected abstract boolean showErrors();

    protected abstract Cliente onSave(Cliente cliente);

    protected abstract DadosAdicionais onSaveDados(DadosAdicionais dadosAdicionais);

    protected Cliente getCliente() {
        // Each call goes back to the host, so every page sees the same object. Calling this before
        // onAttach fails because mListener is still null.
        return mListener.onFragmentInteraction();
    }

    protected void marcaClienteAlterado() {
        // This acts only on a client that already has a status. When its enviado flag is null,
        // empty or "S", the flag becomes "N" and the client is persisted. Any other value, such as
        // "N", leaves both the flag and storage untouched.
        if (getCliente().getStatus() != null &&
                (getCliente().getEnviado() == null || getCliente().getEnviado().isEmpty() || getCliente().getEnviado().equals("S"))) {
            getCliente().setEnviado("N");
            ClienteRep.getInstance(getContext()).update(getCliente());
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement the listener fails at attach time with a
        // RuntimeException.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Saving on every pause keeps edits in the shared Cliente when the user moves between
        // pages. The return value is ignored, so subclasses must change the object they are
        // passed.
        onSave(mListener.onFragmentInteraction());
    }

    /**
     * onFragmentInteraction returns the Cliente being edited. blockFields returning true makes
     * every page read-only.
     */
    public interface OnFragmentInteractionListener {
        Cliente onFragmentInteraction();

        void onName(String name);

        boolean blockFields();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (!canEdit()) {
            disableFields(view);
        }
    }

    private void disableFields(View view) {
        // Input widgets are matched before the ViewGroup branch, so composite inputs are disabled
        // as a whole and their children are not visited. Other containers are walked recursively,
        // floating buttons are hidden, and any other leaf view is only disabled.
        if (view instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) view;
            for (int i = 0; i < viewGroup.getChildCount(); i++) {
                View childAt = viewGroup.getChildAt(i);
                if (childAt instanceof TextInputLayout ||
                        childAt instanceof MaterialSpinner2 ||
                        childAt instanceof MaterialSpinner ||
                        childAt instanceof LabelledSpinner ||
                        childAt instanceof SwitchCompat ||
                        childAt instanceof Switch
                ) {
                    childAt.setEnabled(false);
                    childAt.setFocusable(false);
                } else if (childAt instanceof ViewGroup) {
                    disableFields(childAt);
                } else if (childAt instanceof FloatingActionButton) {
                    childAt.setVisibility(View.GONE);
                } else {
                    childAt.setEnabled(false);
                }
            }
        }
    }

    protected boolean canEdit() {
        // While detached, mListener is null, so this returns false and the page is treated as
        // locked.
        return mListener != null && !mListener.blockFields();
    }

    protected void setText(TextInputLayout textInputLayout, String value) {
        // A missing layout or EditText is silently ignored. A null value shows as empty text, and
        // any other value is trimmed first.
        if (textInputLayout == null || textInputLayout.getEditText() == null) {
            return;
        }
        if (value != null) {
            textInputLayout.getEditText().setText(value.trim());
        } else {
            textInputLayout.getEditText().setText("");
        }
    }

    protected void setText(TextInputLayout textInputLayout, Integer value) {
        String valueText;
        try {
            // A null value shows "0"; for example, null gives "0" and 12 gives "12".
            valueText = value == null ? "0" : String.valueOf(value);
        } catch (Exception e) {
            valueText = "0";
        }
        setText(textInputLayout, valueText);
    }

    protected String getStringValue(TextInputLayout textInputLayout) {
        if (textInputLayout == null) {
            return "";
        }
        return textInputLayout.getEditText().getText().toString().trim();
    }

    protected Integer getIntValue(TextInputLayout textInputLayout) {
        try {
            // The trimmed text is parsed, so " 42 " gives 42. Empty or non-integer text, such as
            // "" or "4.5", gives 0.
            return Integer.parseInt(getStringValue(textInputLayout));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    protected String getStringValue(TextInputEditText textInputEditTextLayout) {
        if (textInputEditTextLayout == null) {
            return "";
        }
        return textInputEditTextLayout.getText().toString().trim();
    }

    protected Integer getIntValue(TextInputEditText textInputEditTextLayout) {
        try {
            return Integer.parseInt(getStringValue(textInputEditTextLayout));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    protected void clearErros(TextInputLayout... textInputLayouts) {
        for (TextInputLayout ti : textInputLayouts) {
            // Null entries are skipped, so callers can pass layouts that were not found.
            if (ti == null) {
                continue;
            }
            ti.setError(null);
        }
    }
}
