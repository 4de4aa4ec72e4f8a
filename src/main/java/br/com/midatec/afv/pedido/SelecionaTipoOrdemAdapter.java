/*
 * Lists order-type options from a string array as clickable rows inflated from
 * opcao_ordenacao_pedido. On a tap it hands the row position, together with the Pedido given at
 * construction, to the registered listener. The listener has to be set before a row is tapped,
 * since the click handler calls it without a null check.
 */
package br.com.midatec.afv.pedido;

import br.com.midatec.afv.R;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import br.com.midatec.afv.dados.Pedido;

public class SelecionaTipoOrdemAdapter extends RecyclerView.Adapter {

    private String[] options;

    private OnClickListenerSelecionaTipoOrdem onClickListenerSelecionaTipoOrdem;

    /**
     * The same Pedido instance is handed back on every click; the adapter never changes it.
     */
    private Pedido pedido;

    public SelecionaTipoOrdemAdapter(String[] options, Pedido pedido) {
        this.options = options;
        this.pedido = pedido;
    }

    @Override
    public int getItemCount() {
        return options.length;
    }

    public void setOnClickListenerSelecionaTipoOrdem(OnClickListenerSelecionaTipoOrdem onClickListenerSelecionaTipoOrdem) {
        this.onClickListenerSelecionaTipoOrdem = onClickListenerSelecionaTipoOrdem;
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") final int position) {
        String opcoes = options[position];
        ((ViewHolder)holder).tipoPedido.setText("Olá fulana");
        ((ViewHolder)holder).tipoPedido.setText(opcoes);

        ((ViewHolder)holder).tipoPedido.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position captured at bind time identifies which entry of options was chosen.
                onClickListenerSelecionaTipoOrdem.onClick(position, pedido);
            }
        });
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.opcao_ordenacao_pedido, parent, false));
    }

    /**
     * Implemented by the screen that owns the list; it receives the chosen index and the order the
     * adapter was built with.
     */
    public interface OnClickListenerSelecionaTipoOrdem {
        void onClick(int position, Pedido pedido);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        private TextView tipoPedido;

        public ViewHolder(View itemView) {
            super(itemView);
            tipoPedido = itemView.findViewById(R.id.textViewOpcaoOrdem);
        }
    }
}
