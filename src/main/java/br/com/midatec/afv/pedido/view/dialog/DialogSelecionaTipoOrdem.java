/*
 * Shows a list of option strings together with a Pedido, both passed through the arguments bundle,
 * and hands the id the adapter reports for a tap, with the order, to the callback set by
 * setResultTipoOrdem. Only the close button dismisses the dialog. The options and order are read
 * back from the bundle on each access, so they survive recreation while the callback field does
 * not.
 */
package br.com.midatec.afv.pedido.view.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.midatec.afv.R;
import br.com.midatec.afv.dados.Pedido;
import br.com.midatec.afv.pedido.SelecionaTipoOrdemAdapter;

public class DialogSelecionaTipoOrdem extends BaseDialog implements SelecionaTipoOrdemAdapter.OnClickListenerSelecionaTipoOrdem {

    private static final String TAG = DialogSelecionaTipoOrdem.class.getName();
    private static final String KEY_OPTIONS = "options";
    private static final String KEY_PEDIDO = "pedido";

    private Button buttonClose;
    private RecyclerView recyclerViewTipo;
    /**
     * Set through setResultTipoOrdem; onClick calls it without a null check, so it must be set
     * before any option can be tapped.
     */
    private ResultTipoOrdem resultTipoOrdem;
    private SelecionaTipoOrdemAdapter selecionaTipoOrdemAdapter;


    private void bindElements(@NonNull View view){
        buttonClose = view.findViewById(R.id.buttonCloseTipo);
        recyclerViewTipo = view.findViewById(R.id.recyclerViewTipo);
    }
    public static DialogSelecionaTipoOrdem newInstance(String[] options, Pedido pedido){
        Bundle bundle = new Bundle();
        bundle.putStringArray(KEY_OPTIONS, options);
        bundle.putParcelable(KEY_PEDIDO, pedido);
        DialogSelecionaTipoOrdem dialogSelecionaTipoOrdem = new DialogSelecionaTipoOrdem();
        dialogSelecionaTipoOrdem.setArguments(bundle);
        return dialogSelecionaTipoOrdem;
    }

    /**
     * Both getters read the bundle written by newInstance on each call rather than caching the
     * values in fields.
     */
    public String[] getOptions() {
        return getArguments().getStringArray(KEY_OPTIONS);
    }

    public Pedido getPedido() {
        return getArguments().getParcelable(KEY_PEDIDO);
    }

    @Override
    protected void init(View view) {
        bindElements(view);
        // bindElements runs first because the adapter is attached to the recycler view it finds;
        // the adapter receives both the options and the order.
        selecionaTipoOrdemAdapter = new SelecionaTipoOrdemAdapter(getOptions(), getPedido());
        recyclerViewTipo.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerViewTipo.setAdapter(selecionaTipoOrdemAdapter);
        selecionaTipoOrdemAdapter.setOnClickListenerSelecionaTipoOrdem(this);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    @Override
    public void onClick(int orderId, Pedido pedido) {
        // Passes the id and order reported by the adapter straight through; the dialog stays open
        // afterwards.
        resultTipoOrdem.resultadoTipoOrdem(orderId, pedido);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_seleciona_tipo_pedido, container, false);
    }

    public void setResultTipoOrdem(ResultTipoOrdem resultTipoOrdem) {
        this.resultTipoOrdem = resultTipoOrdem;
    }

    public interface ResultTipoOrdem{
        void resultadoTipoOrdem(int id, Pedido pedido);
    }

    @Override
    public void showDialog(FragmentManager fragmentManager) {
            show(fragmentManager, TAG);
    }
}
