/*
 * Dialog fragment that shows allowed working hours and a return time, both passed as string
 * arguments. newInstance stores the strings in the fragment's Bundle and the listener in a static
 * field that all instances share. onCreateDialog inflates the layout, fills the texts, blocks
 * dismissal by outside touches and shows a guidance text when more than one database exists.
 * Pressing OK and cancelling both end up calling the listener's onClickOk.
 */
package br.com.midatec.afv.app.horario;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import br.com.midatec.afv.R;
import br.com.midatec.sinc.persistence.SincRep;

public class DialogHorarioTrabalho extends DialogFragment {

    private static final String HORA                = "HORA";
    private static final String HORARIO             = "HORARIO";
    private AlertDialog mHorarioTrabalhoDialog;
    /**
     * Static, so each newInstance call replaces the listener for all instances, and it persists
     * while the Bundle arguments are restored.
     */
    private static OnShowHorarioTrabalho mListener;
    private static final String TAG = DialogHorarioTrabalho.class.getName();
    private TextView horario, horaAtual, orientacao;

    public DialogHorarioTrabalho() {
        // Required empty public constructor
    }

    /**
     * Missing or null strings are accepted; onCreateDialog shows them as empty text.
     */
    public static DialogHorarioTrabalho newInstance(String hora, String horario, OnShowHorarioTrabalho listener) {

        Bundle args = new Bundle();
        args.putString(HORA, hora);
        args.putString(HORARIO, horario);

        DialogHorarioTrabalho fragment = new DialogHorarioTrabalho();
        fragment.setArguments(args);

        mListener = listener;

        return fragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        // Inflated without a parent because the AlertDialog takes the view through setView.
        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_horario_trabalho, null, false);
        horario = view.findViewById(R.id.text_horario_permitido);
        horaAtual = view.findViewById(R.id.text_hora_retorno);
        orientacao = view.findViewById(R.id.text_orientacao_bancos);


        builder.setView(view);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                onClickOk();
            }
        });

        mHorarioTrabalhoDialog = builder.create();

        if (getArguments() != null) {
            // Arguments are read only when present; a null value becomes an empty string instead
            // of leaving the layout's text.
            horario.setText(getArguments().getString(HORARIO) != null ? getArguments().getString(HORARIO) : "");
            horaAtual.setText(getArguments().getString(HORA) != null ? getArguments().getString(HORA) : "");
        }

        // Outside touches no longer dismiss, but the back key still cancels, and the cancel
        // listener then reports onClickOk as OK does.
        mHorarioTrabalhoDialog.setCanceledOnTouchOutside(false);
        mHorarioTrabalhoDialog.setOnCancelListener(dialog -> {
                        if (mListener != null) {
                            mListener.onClickOk();
                        }
                    }
                );

        // More than one database makes the guidance visible; otherwise the layout's own visibility
        // is kept.
        if ( SincRep.getInstance(getContext()).qtdDataBases() > 1){
            orientacao.setVisibility(View.VISIBLE);
        }

        return mHorarioTrabalhoDialog;
    }

    private void onClickOk() {

        // Unlike the cancel path, there is no null check here, so newInstance must have received a
        // listener.
        mListener.onClickOk();

    }

    public void show(FragmentManager manager) {
        // Uses the class name as the fragment tag.
        show(manager, TAG);
    }

    public interface OnShowHorarioTrabalho {
        void onClickOk();
    }
}
