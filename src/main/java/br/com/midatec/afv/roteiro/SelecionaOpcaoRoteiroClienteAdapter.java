/*
 * Shows a fixed list of three text options in a RecyclerView and reports each tap to an
 * OnClickListenerOptions. Every bound row gets a click handler that passes the option label and
 * its position, and the handler calls the listener directly. So setOnClickListenerOptions must be
 * called before any row is tapped.
 */
package br.com.midatec.afv.roteiro;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import br.com.midatec.afv.R;

public class SelecionaOpcaoRoteiroClienteAdapter extends RecyclerView.Adapter<SelecionaOpcaoRoteiroClienteAdapter.ViewHolder> {

    /**
     * Both the row count and the labels come from this array, and the position indexes it
     * directly.
     */
    private final String [] options = {"Novo pedido", "Marcar não venda", "Marcar não visita"};

    public SelecionaOpcaoRoteiroClienteAdapter() {
    }

    @Override
    public int getItemCount() {
        return options.length;
    }

    public interface OnClickListenerOptions {
        void onClick(String opcao, int position);
    }

    private OnClickListenerOptions listenerOptions;

    public void setOnClickListenerOptions(OnClickListenerOptions listener) {
        this.listenerOptions = listener;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        String opcao = options[position];

        holder.opcao.setText(opcao);


        holder.itemView.setOnClickListener(view -> {
            // Reports the position captured at bind time, so tapping "Marcar não visita" sends
            // position 2.
            listenerOptions.onClick(opcao, position);
        });
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_selecionar_opcao_roteiro_cliente, parent, false));
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView opcao;

        public ViewHolder(View view) {
            super(view);

            opcao = view.findViewById(R.id.textViewOpcao);
        }
    }
}
