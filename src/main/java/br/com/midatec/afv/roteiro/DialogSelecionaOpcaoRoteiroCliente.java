/*
 * Shows a list in a RecyclerView and reports the position of the tapped row to a
 * ResultOpcaoRoteiroCliente. onCreateView inflates the layout, and init passes the view to
 * bindViews, which sets up the layout manager, the adapter and its click callback, and the cancel
 * button. A tapped row reaches onClick, which forwards only the position. showDialog shows the
 * fragment under the class-name TAG.
 */
package br.com.midatec.afv.roteiro;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.midatec.afv.R;
import br.com.midatec.afv.pedido.view.dialog.BaseDialog;

public class DialogSelecionaOpcaoRoteiroCliente extends BaseDialog implements SelecionaOpcaoRoteiroClienteAdapter.OnClickListenerOptions {

    /**
     * Class name used as the fragment tag in showDialog.
     */
    private static final String TAG = DialogSelecionaOpcaoRoteiroCliente.class.getName();

    private static final String KEY_OPTIONS_ROTEIRO_CLIENTE = "options";

    private RecyclerView recyclerViewOpcaoRoteiroCliente;
    private SelecionaOpcaoRoteiroClienteAdapter selecionaOpcaoRoteiroClienteAdapter;

    private Button buttonCancelar;


    private ResultOpcaoRoteiroCliente resultOpcaoRoteiroCliente;

    /**
     * Creates the adapter, attaches it with a vertical LinearLayoutManager, and registers this
     * dialog as its click callback; cancel only dismisses.
     */
    private void bindViews(View view){
        recyclerViewOpcaoRoteiroCliente = view.findViewById(R.id.recycler_view_roteiro_cliente);
        buttonCancelar = view.findViewById(R.id.button_cancelar_dialog_opcao_roterio_cliente);

        selecionaOpcaoRoteiroClienteAdapter = new SelecionaOpcaoRoteiroClienteAdapter();


        recyclerViewOpcaoRoteiroCliente.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerViewOpcaoRoteiroCliente.setAdapter(selecionaOpcaoRoteiroClienteAdapter);

        selecionaOpcaoRoteiroClienteAdapter.setOnClickListenerOptions(this);

        buttonCancelar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    private String[] getOptions(){
        return getArguments().getStringArray(KEY_OPTIONS_ROTEIRO_CLIENTE);
    }

    public static DialogSelecionaOpcaoRoteiroCliente newInstance(){
        return new DialogSelecionaOpcaoRoteiroCliente();
    }

    @Override
    protected void init(View view) {
        bindViews(view);
    }

    @Override
    public void onClick(String item, int position) {
        // The dialog does not dismiss itself here, and the result callback must be set beforehand
        // through setResultOpcaoRoteiroCliente, since it is called directly.
        resultOpcaoRoteiroCliente.onResultOpcaoRoteiroCliente(position);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_selecionar_opcao_roteiro_cliente, container, false);
    }

    public void setResultOpcaoRoteiroCliente(ResultOpcaoRoteiroCliente resultOpcaoRoteiroCliente) {
        this.resultOpcaoRoteiroCliente = resultOpcaoRoteiroCliente;
    }

    public interface ResultOpcaoRoteiroCliente{
        /**
         * acao receives the adapter position of the tapped row.
         */
        void onResultOpcaoRoteiroCliente(int acao);
    }

    @Override
    public void showDialog(FragmentManager fragmentManager) {
        show(fragmentManager, TAG);
    }
}
