/*
 * Dialog listing the products' exclusive business branches beside the client branches with client
 * names, in two single-column lists built from string lists in the arguments. The continue button
 * dismisses it and tells the listener whether the client should be called, based on the
 * validaRamoAtividade parameter. The listener is a plain field, not an argument, so a fragment
 * recreated by the system has none until setPositiveButtonListener is called again.
 */
package br.com.midatec.afv.produto;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.midatec.afv.R;
import br.com.midatec.afv.parametro.Param;
import br.com.midatec.afv.pedido.view.dialog.BaseDialog;
import br.com.midatec.afv.produto.view.GridInsetDecoration;

import java.util.ArrayList;

public class DialogRamoAtividadeExclusivo extends BaseDialog {

    private static final String TAG = DialogRamoAtividadeExclusivo.class.getName();
    /**
     * Argument keys for the three string lists that newInstance stores and the getters read back.
     */
    private static final String KEY_RAMOS = "ramos";
    private static final String KEY_NOMESCLIENTE = "nomes_clientes";
    private static final String KEY_RAMOSCLIENTES = "ramos_clientes";

    private RecyclerView mRecyclerViewRamos;
    private RecyclerView mRecyclerViewRamoCliente;

    private Button mButtonContinua;
    private RamosProExcluiveAdapter mRamosProExcluiveAdapter;
    private RamoClienteProExclusiceAdapter mRamoClienteProExclusiceAdapter;

    /**
     * Optional; when null, the continue button only dismisses.
     */
    private OnPositiveButtonListener positiveButtonListener;

    private void bindElements(View view) {
        mButtonContinua = view.findViewById(R.id.button1);
    }

    private ArrayList<String> getNomesCliente() {
        return getArguments().getStringArrayList(KEY_NOMESCLIENTE);
    }

    private ArrayList<String> getRamos() {
        return getArguments().getStringArrayList(KEY_RAMOS);
    }

    private ArrayList<String> getRamosCliente() {
        return getArguments().getStringArrayList(KEY_RAMOSCLIENTES);
    }

    /**
     * Note the parameter order (ramos, ramosCliente, nomeCliente); the client adapter receives the
     * client branches first and the names second.
     */
    public static DialogRamoAtividadeExclusivo newInstance(ArrayList<String> ramos, ArrayList<String> ramosCliente, ArrayList<String> nomeCliente) {
        Bundle bundle = new Bundle();
        bundle.putStringArrayList(KEY_RAMOS, ramos);
        bundle.putStringArrayList(KEY_NOMESCLIENTE, nomeCliente);
        bundle.putStringArrayList(KEY_RAMOSCLIENTES, ramosCliente);

        DialogRamoAtividadeExclusivo dialogRamoAtividadeExclusivo = new DialogRamoAtividadeExclusivo();
        dialogRamoAtividadeExclusivo.setArguments(bundle);

        return dialogRamoAtividadeExclusivo;
    }

    public void setPositiveButtonListener(OnPositiveButtonListener positiveButtonListener) {
        this.positiveButtonListener = positiveButtonListener;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_ramo_atividade_excluivo, container, false);
    }

    @Override
    protected void init(View view) {
        bindElements(view);

        mRecyclerViewRamos = view.findViewById(R.id.recyclerViewRamos);
        mRecyclerViewRamoCliente = view.findViewById(R.id.recyclerViewRamoCliente);

        mRamosProExcluiveAdapter = new RamosProExcluiveAdapter(getRamos());
        mRamoClienteProExclusiceAdapter = new RamoClienteProExclusiceAdapter(getRamosCliente(), getNomesCliente());

        // A GridLayoutManager with one span lays the items out as a plain vertical list.
        mRecyclerViewRamos.setLayoutManager(new GridLayoutManager(getContext(), 1, GridLayoutManager.VERTICAL, false));
        mRecyclerViewRamos.addItemDecoration(new GridInsetDecoration(getContext(), 1, 2, 2));
        mRecyclerViewRamos.setAdapter(mRamosProExcluiveAdapter);

        mRecyclerViewRamoCliente.setLayoutManager(new GridLayoutManager(getContext(), 1, GridLayoutManager.VERTICAL, false));
        mRecyclerViewRamoCliente.addItemDecoration(new GridInsetDecoration(getContext(), 1, 2, 2));
        mRecyclerViewRamoCliente.setAdapter(mRamoClienteProExclusiceAdapter);

        mButtonContinua.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Dismisses first and then calls back. The flag is true for any
                // validaRamoAtividade other than exactly "0", so "1" or "2" both give true.
                dismiss();
                if (positiveButtonListener != null)
                    positiveButtonListener.onPositiveButtonClick(!Param.getParam().getValidaRamoAtividade().equals("0"));

            }
        });
    }

    @Override
    public void showDialog(FragmentManager fragmentManager) {
        show(fragmentManager, TAG);
    }

    public interface OnPositiveButtonListener {
        /**
         * Receives true when the parameter asks for the client branch to be validated, meaning the
         * caller should go on to the client.
         */
        void onPositiveButtonClick(boolean callCliente);
    }
}
