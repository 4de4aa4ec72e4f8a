/*
 * Presents a list of option strings passed through the arguments bundle and forwards the option
 * the user taps, with its position, to the callback given by setResult. Tapping an option does not
 * dismiss the dialog; only the close button does. init binds the views first, then builds the
 * adapter from the stored options and registers the dialog as its click listener.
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
import br.com.midatec.afv.pedido.SelecionaOpcaoFinalizacaoAdapter;

public class DialogSelecionaOpcaoFinalizacao extends BaseDialog implements SelecionaOpcaoFinalizacaoAdapter.OnClickListenerOptionsFinalizacao {

    private static final String TAG = DialogSelecionaOpcaoFinalizacao.class.getName();
    private static final String KEY_OPTIONS_FROM_FINALIZACAO = "options";

    private RecyclerView recyclerViewOpcaoFinalizacao;
    /**
     * Callback set through setResult; as a plain field it is not restored on a recreated dialog,
     * and onClick uses it without a null check.
     */
    private ResultOpcaoFinalizao resultOpcaoFinalizao;
    private SelecionaOpcaoFinalizacaoAdapter selecionaOpcaoFinalizacaoAdapter;
    private Button button;

    private void bindElements(@NonNull View view) {
        button = view.findViewById(R.id.buttonClose);
        recyclerViewOpcaoFinalizacao = view.findViewById(R.id.recyclerViewOpcaoFinalizacao);
    }

    /**
     * Reads the array that newInstance stored under KEY_OPTIONS_FROM_FINALIZACAO.
     */
    private String[] getOptionsFinalizacao(){
        return getArguments().getStringArray(KEY_OPTIONS_FROM_FINALIZACAO);
    }

    public static DialogSelecionaOpcaoFinalizacao newInstance(String[] options){
        Bundle bundle = new Bundle();
        bundle.putStringArray(KEY_OPTIONS_FROM_FINALIZACAO, options);
        DialogSelecionaOpcaoFinalizacao dialogSelecionaOpcaoFinalizacao = new DialogSelecionaOpcaoFinalizacao();
        dialogSelecionaOpcaoFinalizacao.setArguments(bundle);
        return dialogSelecionaOpcaoFinalizacao;
    }

    @Override
    protected void init(View view) {
        bindElements(view);
        // bindElements must run first, because the adapter is attached to the recycler view it
        // looks up.
        selecionaOpcaoFinalizacaoAdapter = new SelecionaOpcaoFinalizacaoAdapter(getOptionsFinalizacao());
        recyclerViewOpcaoFinalizacao.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerViewOpcaoFinalizacao.setAdapter(selecionaOpcaoFinalizacaoAdapter);
        selecionaOpcaoFinalizacaoAdapter.setOnClickListenerOptionsFinalizacao(this);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    @Override
    public void onClick(String opcao, int posicao) {
        // Forwards the tapped option and its position unchanged; setResult must have been called
        // before the user can tap.
        resultOpcaoFinalizao.resultOpcaoFinalizacao(opcao, posicao);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_seleciona_tipo_financeiro, container, false);
    }

    public void setResult(ResultOpcaoFinalizao resultOpcaoFinalizao){
        this.resultOpcaoFinalizao = resultOpcaoFinalizao;
    }

    public interface ResultOpcaoFinalizao {
        void resultOpcaoFinalizacao(String opcao, int posicao);
    }

    @Override
    public void showDialog(FragmentManager fragmentManager) {
        show(fragmentManager, TAG);
    }
}
