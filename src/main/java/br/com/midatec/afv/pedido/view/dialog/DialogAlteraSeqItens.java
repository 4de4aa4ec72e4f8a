/*
 * Dialog that asks for a current and a new position and returns both to mListener.onResult as a
 * two-element list, current first. Layout views are found in onCreateDialog. onStart replaces the
 * positive button's listener with onClick, so the dialog closes only after both fields are filled.
 * show() adds the dialog only if no fragment is under TAG.
 */
package br.com.midatec.afv.pedido.view.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import br.com.midatec.afv.R;
import br.com.midatec.util.DialogLoadFragment;
import br.com.midatec.util.StringUtils;

import com.google.android.material.textfield.TextInputLayout;

import java.util.ArrayList;
import java.util.List;

public class DialogAlteraSeqItens extends DialogLoadFragment<List<Integer>> implements View.OnClickListener {

    public static final String TAG = "ALTERA_SEQ_ITENS_DIALOG";
    private TextInputLayout posAtualInputTextLayout;
    private TextInputLayout posNovaInputTextLayout;

    private void initScreen(View view) {
        posAtualInputTextLayout = (TextInputLayout) view.findViewById(R.id.pos_atual_input_text_layout);
        posNovaInputTextLayout = (TextInputLayout) view.findViewById(R.id.pos_nova_input_text_layout);
    }

    /**
     * No arguments are needed; all input comes from the two fields.
     */
    public static DialogAlteraSeqItens newInstance() {
        return new DialogAlteraSeqItens();
    }

    @Override
    public void onClick(View view) {
        // Both layouts, their edit texts and non-empty text in each are required; if any is
        // missing the method returns early and the dialog stays open.
        if (posAtualInputTextLayout != null && posAtualInputTextLayout.getEditText() != null
                && posNovaInputTextLayout != null && posNovaInputTextLayout.getEditText() != null
                && !StringUtils.isNullOrEmpty(posAtualInputTextLayout.getEditText().getText().toString()) && !StringUtils.isNullOrEmpty(posNovaInputTextLayout.getEditText().getText().toString())) {
            int posAtual = Integer.parseInt(posAtualInputTextLayout.getEditText().getText().toString());
            int posNova = Integer.parseInt(posNovaInputTextLayout.getEditText().getText().toString());
            // The receiver relies on the order: current position at index 0 and new position at
            // index 1, so typing 3 and 7 yields [3, 7].
            List<Integer> listaSequencias = new ArrayList<>();
            listaSequencias.add(posAtual);
            listaSequencias.add(posNova);
            mListener.onResult(listaSequencias);
        } else {
            return;
        }
        dismiss();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_altera_seq_itens, null);
        initScreen(view);
        // Placeholder so the positive button is created; onStart attaches the real handler.
        builder.setPositiveButton(R.string.action_positivo, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

            }
        });
        builder.setNegativeButton(R.string.action_cancel, null);
        builder.setView(view);
        return builder.create();
    }


    @Override
    public void onStart() {
        super.onStart();
        // The buttons exist once the dialog has started. Replacing the listener here stops
        // AlertDialog from closing on its own when the positive button is clicked.
        AlertDialog alertDialog = (AlertDialog) getDialog();
        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(this);
    }

    @Override
    public void show(FragmentManager manager) {
        FragmentTransaction transaction = manager.beginTransaction();
        Fragment fragment = manager.findFragmentByTag(TAG);
        // The dialog is shown only when no fragment is registered under TAG, and it gets a
        // back-stack entry.
        if (fragment == null) {
            transaction.addToBackStack(null);
            show(transaction, TAG);
        }
    }
}
