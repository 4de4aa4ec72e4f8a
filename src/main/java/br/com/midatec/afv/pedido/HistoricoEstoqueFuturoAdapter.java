/*
 * Shows future stock entries in a RecyclerView through ListAdapter, so each submitted list is
 * diffed with DIFF_CALLBACK. Each row shows the location code, description, reference, sold
 * quantity formatted with casasDecimais digits, and delivery date. casasDecimais is copied into
 * each ViewHolder when that holder is created, so rows created before setCasasDecimais is called
 * keep the earlier value.
 */
package br.com.midatec.afv.pedido;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import br.com.midatec.afv.R;
import br.com.midatec.afv.dados.HistoricoEstoqueEmpresaFuturo;
import br.com.midatec.util.DataUtil;
import br.com.midatec.util.FormatUtil;

import java.util.Objects;

public class HistoricoEstoqueFuturoAdapter extends ListAdapter<HistoricoEstoqueEmpresaFuturo, HistoricoEstoqueFuturoAdapter.ViewHolder> {
    /**
     * Stays 0 until setCasasDecimais is called.
     */
    private int casasDecimais;

    public static final DiffUtil.ItemCallback DIFF_CALLBACK = new DiffUtil.ItemCallback<HistoricoEstoqueEmpresaFuturo>() {

        @Override
        public boolean areItemsTheSame(@NonNull HistoricoEstoqueEmpresaFuturo oldItem, @NonNull HistoricoEstoqueEmpresaFuturo newItem) {
            // Rows are matched by location alone, so two entries with the same local count as one
            // item; equals then decides whether that row is rebound.
            return Objects.equals(oldItem.getLocal(), newItem.getLocal());
        }

        @Override
        public boolean areContentsTheSame(@NonNull HistoricoEstoqueEmpresaFuturo oldItem, @NonNull HistoricoEstoqueEmpresaFuturo newItem) {
            return oldItem.equals(newItem);
        }
    };


    protected HistoricoEstoqueFuturoAdapter() {
        super(DIFF_CALLBACK);
    }

    public void setCasasDecimais(int casasDecimais) {
        this.casasDecimais = casasDecimais;
    }

    @Override
    public void onBindViewHolder(@NonNull HistoricoEstoqueFuturoAdapter.ViewHolder holder, int position) {
        HistoricoEstoqueEmpresaFuturo item = getItem(position);
        holder.bind(item);
    }

    @NonNull
    @Override
    public HistoricoEstoqueFuturoAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_estoque_futuro, parent, false);
        // Passes the current digit count, which this holder keeps even if setCasasDecimais changes
        // it later.
        return new HistoricoEstoqueFuturoAdapter.ViewHolder(view, casasDecimais);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        private final int casasDecimais;
        private final TextView textViewEstoqueFuturoId;
        private final TextView textViewEstoqueFuturoDesc;
        private final TextView textViewEstoqueFuturoRef;
        private final TextView textViewEstoqueFuturoQtde;
        private final TextView textViewEstoqueFuturoData;

        ViewHolder(@NonNull View itemView, int casasDecimais) {
            super(itemView);
            this.casasDecimais = casasDecimais;
            textViewEstoqueFuturoId = itemView.findViewById(R.id.text_view_estoque_futuro_id);
            textViewEstoqueFuturoDesc = itemView.findViewById(R.id.text_view_estoque_futuro_desc);
            textViewEstoqueFuturoRef = itemView.findViewById(R.id.text_view_estoque_futuro_ref);
            textViewEstoqueFuturoQtde = itemView.findViewById(R.id.text_view_estoque_futuro_qtde);
            textViewEstoqueFuturoData = itemView.findViewById(R.id.text_view_estoque_futuro_data);
        }

        void bind(HistoricoEstoqueEmpresaFuturo historico) {
            textViewEstoqueFuturoId.setText(historico.getLocal());
            textViewEstoqueFuturoDesc.setText(historico.getLocalDescricao());
            textViewEstoqueFuturoRef.setText(historico.getLocalReferencia());
            textViewEstoqueFuturoQtde.setText(FormatUtil.toDecimal(historico.getQtdeVendida(), casasDecimais));
            // A null delivery date clears the date text instead of keeping the recycled row's
            // value.
            textViewEstoqueFuturoData.setText(historico.getDataEntrega() != null ? DataUtil.getDate(historico.getDataEntrega()): null);
        }
    }
}
