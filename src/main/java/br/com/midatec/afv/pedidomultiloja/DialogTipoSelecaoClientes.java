/*
 * Offers two ways to select clients, by group or open, and reports the choice to the host activity
 * when it implements OnViewTipoSelecaoListener. onCreateDialog inflates the layout and calls
 * onViewCreated directly to register this fragment as click handler on both options. onClick sends
 * the callback that matches the tapped view's id and then dismisses. onDismiss clears the
 * listener, so no callback can fire after the dialog closes.
 */
package br.com.midatec.afv.pedidomultiloja;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import br.com.midatec.afv.R;

public class DialogTipoSelecaoClientes extends DialogFragment implements View.OnClickListener, DialogInterface.OnDismissListener {

    public static final String TAG = DialogTipoSelecaoClientes.class.getSimpleName() + ".TAG";
    private OnViewTipoSelecaoListener mListener;

    public interface OnViewTipoSelecaoListener{
        void onSelecaoPorGrupoSelected();
        void onSelecaoAbertaSelected();
    }

    public static DialogTipoSelecaoClientes newInstance(){
        return new DialogTipoSelecaoClientes();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnViewTipoSelecaoListener){
            mListener = (OnViewTipoSelecaoListener) context;
        }
    }

    @Override
    public void onClick(View v) {
        if (mListener != null){
            switch (v.getId()){
                case R.id.text_view_selecao_grupo :
                    mListener.onSelecaoPorGrupoSelected();
                    break;

                case R.id.text_view_selecao_aberta :
                    mListener.onSelecaoAbertaSelected();
                    break;
            }
        }
        dismiss();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_tipo_selecao, null);
        onViewCreated(view, savedInstanceState);
        builder.setView(view);
        // Passing null as the cancel handler lets the button only close the dialog, so neither
        // selection callback is sent.
        builder.setNegativeButton(R.string.cancel, null);
        return builder.create();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        mListener = null;
        super.onDismiss(dialog);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.text_view_selecao_aberta).setOnClickListener(this);
        view.findViewById(R.id.text_view_selecao_grupo).setOnClickListener(this);
    }

    public void show(FragmentManager fragmentManager){
        show(fragmentManager, TAG);
    }

}
