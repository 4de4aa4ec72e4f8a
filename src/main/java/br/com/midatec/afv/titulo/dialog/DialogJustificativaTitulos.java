/*
 * Dialog that lets the user write or edit the justification text of one title passed in its
 * arguments. init fills the field with any existing text and wires the two buttons. Save checks
 * the required field, stores the text on the title, persists it through TituloRep, tells the
 * optional listener and closes, while Cancel only closes.
 */
package br.com.midatec.afv.titulo.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;

import br.com.midatec.afv.R;
import br.com.midatec.afv.dados.Titulo;
import br.com.midatec.afv.pedido.view.dialog.BaseDialog;
import br.com.midatec.afv.persistence.TituloRep;
import br.com.midatec.util.StringUtils;
import br.com.midatec.util.Utils;

import com.google.android.material.textfield.TextInputLayout;

public class DialogJustificativaTitulos extends BaseDialog implements View.OnClickListener {

    private static final String TAG = DialogJustificativaTitulos.class.getName();
    private static final String KEY_TITULO = "key_titulo";
    private TextInputLayout textInputJusticativa;
    /**
     * Held only in a field and not in the arguments, so a recreated dialog has no listener until
     * setListener is called again.
     */
    private OnTituloListener listener;

    public interface OnTituloListener {
        void onSuccess();
    }

    @Override
    protected void init(View view) {
        textInputJusticativa = (TextInputLayout) view.findViewById(R.id.inputJustificativa);

        String justificativa = getTitulo().getJustificativa();

        if(!StringUtils.isNullOrEmpty(justificativa) && textInputJusticativa.getEditText() != null){
            textInputJusticativa.getEditText().setText(justificativa);
            // Selecting the whole existing text lets the user replace it by typing straight away.
            textInputJusticativa.getEditText().setSelection(0, justificativa.length());
        }

        view.findViewById(R.id.btnCancelar).setOnClickListener(this);
        view.findViewById(R.id.btnSalvar).setOnClickListener(this);

        View view2 = getActivity().getCurrentFocus();
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();

        if (i == R.id.btnSalvar) {
            save();

        } else if (i == R.id.btnCancelar) {
            dismiss();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_titulos_justificativa, container, false);
    }

    /**
     * Reads the title from the arguments on each call. save() relies on repeated calls returning
     * the same object, so the text set on it is the text persisted.
     */
    private Titulo getTitulo() {
        return getArguments().getParcelable(KEY_TITULO);
    }

    public static DialogJustificativaTitulos newInstance(Titulo titulo) {
        Bundle arguments = new Bundle();

        arguments.putParcelable(KEY_TITULO, titulo);

        DialogJustificativaTitulos dialog = new DialogJustificativaTitulos();
        dialog.setArguments(arguments);

        return dialog;
    }

    private void save() {


        // Nothing is saved or dismissed unless the required-field check on the justification input
        // passes, so the dialog stays open for correction.
        if (Utils.validaCamposObrigatorios(getContext(), textInputJusticativa)) {

            getTitulo().setJustificativa(textInputJusticativa.getEditText().getText().toString());

            TituloRep.getInstance(getContext()).updateJustificativa(getTitulo());

            if (this.listener != null) {
                // The listener is told only after the update call returns and before the dialog
                // closes.
                this.listener.onSuccess();
            }

            dismiss();
        }
    }

    public void setListener(OnTituloListener listener) {
        this.listener = listener;
    }

    @Override
    public void showDialog(FragmentManager fm) {
        show(fm, TAG);
    }

}
