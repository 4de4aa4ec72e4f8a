/*
 * Dialog that shows an order item's current entry position and takes a new one. onCreateDialog
 * inflates the layout, reads the item from the arguments and builds an AlertDialog. onStart then
 * routes the positive button to onClick, which writes the new position into the item, passes the
 * item to mListener.onResult and dismisses. show() adds the dialog only when no fragment is
 * present under TAG.
 */
package br.com.midatec.afv.pedido.view.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import br.com.midatec.afv.R;
import br.com.midatec.afv.dados.ItemPedido;
import br.com.midatec.util.DialogLoadFragment;
import br.com.midatec.util.StringUtils;

import com.google.android.material.textfield.TextInputLayout;

public class DialogAlteraPosicaoItem extends DialogLoadFragment<ItemPedido> implements View.OnClickListener {

    public static final String TAG = "ALTERA_POSICAO_ITEM_DIALOG";
    private static final String ARG_ITEM_PEDIDO = "arg_item_pedido";

    private TextView mPosicaoAtual;
    private TextInputLayout mNovaPosicaoInputLayout;
    private ItemPedido mItemPedido;

    private void initScreen(View view) {
        mPosicaoAtual = (TextView) view.findViewById(R.id.posicao_atual);
        mNovaPosicaoInputLayout = (TextInputLayout) view.findViewById(R.id.nova_posicao_input_layout);
        // The position is shown as "#" plus the sequence, so 4 shows "#4"; zero, a negative value
        // or a null item shows a blank.
        if (getArguments() != null) {
            mItemPedido = getArguments().getParcelable(ARG_ITEM_PEDIDO);
            if (mItemPedido != null && mItemPedido.getSequenciaDigitacao() > 0) {
                mPosicaoAtual.setText("#".concat(String.valueOf(mItemPedido.getSequenciaDigitacao())));
            } else {
                mPosicaoAtual.setText(" ");
            }
        }
    }

    /**
     * The item travels as a parcelable argument and is read back in initScreen.
     */
    public static DialogAlteraPosicaoItem newInstance(ItemPedido itemPedido) {
        DialogAlteraPosicaoItem dialog = new DialogAlteraPosicaoItem();
        Bundle bundle = new Bundle();
        bundle.putParcelable(ARG_ITEM_PEDIDO, itemPedido);
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    public void onClick(View view) {
        // An empty field does nothing and the dialog stays open. Otherwise the text is parsed as
        // an int, set as the item's sequence and returned.
        if (mNovaPosicaoInputLayout != null && mNovaPosicaoInputLayout.getEditText() != null
                && !StringUtils.isNullOrEmpty(mNovaPosicaoInputLayout.getEditText().getText().toString())) {
            int novaPosicao = Integer.parseInt(mNovaPosicaoInputLayout.getEditText().getText().toString());
            mItemPedido.setSequenciaDigitacao(novaPosicao);
            mListener.onResult(mItemPedido);
            dismiss();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_altera_posicao_item, null);
        initScreen(view);
        // This empty listener only makes the button exist; its real handler is attached in
        // onStart.
        builder.setPositiveButton(R.string.action_positivo, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

            }
        });
        // A null listener keeps the default behaviour, closing the dialog without calling
        // mListener.
        builder.setNegativeButton(R.string.action_cancel, null);
        builder.setView(view);
        return builder.create();
    }


    @Override
    public void onStart() {
        super.onStart();
        // O clique do botão positivo é tratado em onClick para não fechar o diálogo com entrada vazia
        AlertDialog alertDialog = (AlertDialog) getDialog();
        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(this);
    }

    @Override
    public void show(FragmentManager manager) {
        FragmentTransaction transaction = manager.beginTransaction();
        // If a fragment is already under TAG nothing is shown, so repeated calls do not stack
        // copies; otherwise the dialog is shown with a back-stack entry.
        Fragment fragment = manager.findFragmentByTag(TAG);
        if (fragment == null) {
            transaction.addToBackStack(null);
            show(transaction, TAG);
        }
    }
}
