/*
 * RecyclerView list adapter that shows one row per EstoqueEmpresaFuturoResumo, with a period label
 * and a currency-formatted total. Rows are matched across list updates by period, and their
 * contents are compared with the summary's own equals. Each ViewHolder formats its period with its
 * own pt-BR Calendar, and rows alternate between a highlight colour and a transparent background
 * by position.
 */
package br.com.midatec.afv.pedido;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.core.util.ObjectsCompat;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import br.com.midatec.afv.R;
import br.com.midatec.afv.pedido.view.dialog.EstoqueEmpresaFuturoResumo;
import br.com.midatec.util.DataUtil;
import br.com.midatec.util.FormatUtil;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class TotaisEstoqueAdapter extends ListAdapter<EstoqueEmpresaFuturoResumo, TotaisEstoqueAdapter.ViewHolder> {

    /**
     * DiffUtil treats two summaries with the same period as the same row, so a changed total for
     * one period updates that row in place rather than removing and inserting it.
     */
    public static final DiffUtil.ItemCallback<EstoqueEmpresaFuturoResumo> DIFF_CALLBACK = new DiffUtil.ItemCallback<EstoqueEmpresaFuturoResumo>() {

        @Override
        public boolean areItemsTheSame(@NonNull EstoqueEmpresaFuturoResumo oldItem, @NonNull EstoqueEmpresaFuturoResumo newItem) {
            return ObjectsCompat.equals(oldItem.getPeriodo(), newItem.getPeriodo());
        }

        @Override
        public boolean areContentsTheSame(@NonNull EstoqueEmpresaFuturoResumo oldItem, @NonNull EstoqueEmpresaFuturoResumo newItem) {
            return oldItem.equals(newItem);
        }
    };

    /**
     * Protected, so only this package or subclasses can build the adapter; DIFF_CALLBACK is passed
     * to ListAdapter here.
     */
    protected TotaisEstoqueAdapter() {
        super(DIFF_CALLBACK);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_estoque_totais, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        EstoqueEmpresaFuturoResumo estoqueResumo = getItem(position);
        // Even positions get the alternate colour: rows 0, 2 and 4 are highlighted, while rows 1
        // and 3 stay transparent.
        holder.bind(estoqueResumo, position % 2 == 0);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        /**
         * Locale and Calendar belong to each holder and are reused on every bind, so month names
         * always come out in Brazilian Portuguese.
         */
        private final Locale locale = new Locale("pt", "BR");
        private final Calendar calendar = Calendar.getInstance(locale);
        private final TextView textViewPeriodo;
        private final TextView textViewTotal;

        ViewHolder(@NonNull View itemView) {
            super(itemView);

            textViewPeriodo = itemView.findViewById(R.id.list_item_estoque_totais_periodo);
            textViewTotal = itemView.findViewById(R.id.list_item_estoque_totais_total);
        }

        @ColorInt
        private int getBackgroundColor(boolean alternate) {
            Context context = itemView.getContext();
            int colorResId = alternate ? R.color.list_row_alternate1 : android.R.color.transparent;
            return ContextCompat.getColor(context, colorResId);
        }

        private String getPeriodo(Date periodo) {
            // This is a reference comparison, so only the exact DataUtil.MIN object gets the
            // immediate-availability label; any other Date is formatted as year and month.
            if (periodo == DataUtil.MIN) {
                return "Disponibilidade imediata";
            }

            calendar.setTime(periodo);
            // Output is the year, a dash and the full month name, so a March period ends in "-
            // março".
            return String.format("%d - %s", calendar.get(Calendar.YEAR),
                    calendar.getDisplayName(Calendar.MONTH, Calendar.LONG, locale));
        }

        private String getTotal(double total) {
            return FormatUtil.toDecimalCifrao(total);
        }

        void bind(EstoqueEmpresaFuturoResumo estoqueResumo, boolean alternate) {
            // The background is set on every bind because holders are recycled; otherwise a reused
            // row would keep the colour of its previous position.
            itemView.setBackgroundColor(getBackgroundColor(alternate));
            textViewPeriodo.setText(getPeriodo(estoqueResumo.getPeriodo()));
            textViewTotal.setText(getTotal(estoqueResumo.getValorTotal()));
        }
    }
}
