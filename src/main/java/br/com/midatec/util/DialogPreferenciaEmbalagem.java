/*
 * Shows a dialog with two packaging options and stores the one the user taps as the default
 * packaging in GuaSharedRep. onViewCreated marks the currently saved option as selected. onClick
 * saves the tapped choice, notifies the host activity through OnClickResultEmbalagem and
 * dismisses. onAttach is the only place the callback is set, so the host activity is expected to
 * implement that interface.
 */
package br.com.midatec.util;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import br.com.midatec.afv.produto.EmbalagemPadrao;
import br.com.midatec.sinc.persistence.GuaSharedRep;

public class DialogPreferenciaEmbalagem extends DialogFragment implements View.OnClickListener, DialogInterface.OnDismissListener {

    public static final String TAG = DialogPreferenciaEmbalagem.class.getSimpleName();

    private OnClickResultEmbalagem onClickResultEmbalagem;

    public DialogPreferenciaEmbalagem() {
    }

    public static DialogPreferenciaEmbalagem newInstance() {
        return new DialogPreferenciaEmbalagem();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnClickResultEmbalagem) {
            this.onClickResultEmbalagem = (OnClickResultEmbalagem) context;
        }
    }

    @Override
    public void onClick(View v) {
        EmbalagemPadrao preferenciaEmbalagem = null;
        switch (v.getId()) {
            case R.id.tv_primeira_embalagem:
                preferenciaEmbalagem = EmbalagemPadrao.PRIMEIRA_EMBALAGEM;
                break;
            case R.id.tv_segunda_embalagem:
                preferenciaEmbalagem = EmbalagemPadrao.SEGUNDA_EMBALAGEM;
                break;
        }

        // Only the two listed ids set a value. An unknown id saves nothing, but the host is still
        // notified and the dialog closed.
        if (preferenciaEmbalagem != null) {
            GuaSharedRep.getInstance().putEmbalagemPadrao(preferenciaEmbalagem);
        }

        onClickResultEmbalagem.onClickResult();
        dismiss();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder alertDialogBuilder =
                new AlertDialog.Builder(getActivity());

        LayoutInflater factory = LayoutInflater.from(getContext());
        final View dialogView = factory.inflate(R.layout.dialog_preferencia_embalagem, null);
        // The view goes to AlertDialog instead of being returned from onCreateView, so
        // onViewCreated is invoked here by hand to wire the clicks and the selection.
        onViewCreated(dialogView, savedInstanceState);
        alertDialogBuilder.setView(dialogView);
        alertDialogBuilder.setNegativeButton(R.string.button_text_fechar, null);

        return alertDialogBuilder.create();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstance) {
        view.findViewById(R.id.tv_primeira_embalagem).setOnClickListener(this);
        view.findViewById(R.id.tv_segunda_embalagem).setOnClickListener(this);
        // Exactly one option ends up selected: the first when GuaSharedRep reports it as the
        // default, the second otherwise.
        final boolean isPrimeiraEmbalagem = GuaSharedRep.getInstance().isPrimeiraEmbalagemPadrao();
        view.findViewById(R.id.tv_primeira_embalagem).setSelected(isPrimeiraEmbalagem);
        view.findViewById(R.id.tv_segunda_embalagem).setSelected(!isPrimeiraEmbalagem);
    }

    public void show(FragmentManager manager) {
        super.show(manager, TAG);
    }

    /**
     * Implemented by the host activity to learn that the dialog was answered. It receives no
     * argument, so the host must read the new preference from GuaSharedRep.
     */
    public interface OnClickResultEmbalagem {
        void onClickResult();
    }
}
