/*
 * Binds mix history entries to rows showing period, unit, sold and cut quantities, unit price and
 * total value. Each row's period label comes from the entry's order date: the date is converted to
 * a Calendar, its month picks an abbreviated name from a string array, and its year is added, both
 * formatted by a string resource. Positions map one to one onto the backing list, with no header
 * row.
 */
package br.com.midatec.afv.produto.mixprodutos;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import br.com.midatec.afv.R;
import br.com.midatec.afv.dados.ItemHistoricoMensalProduto;
import br.com.midatec.util.BaseAdapter;
import br.com.midatec.util.DataUtil;
import br.com.midatec.util.FormatUtil;

import java.util.Calendar;
import java.util.List;

public class ItemHistoricoMixAdapter extends BaseAdapter<ItemHistoricoMensalProduto> {


    public ItemHistoricoMixAdapter(Context mContext, List<ItemHistoricoMensalProduto> data) {
        super(mContext, data);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        ViewHolder holder = (ViewHolder) viewHolder;

        ItemHistoricoMensalProduto item = getItem(position);

        // The conversion can yield null, which the check below handles.
        Calendar data = DataUtil.toCalendar(item.getDataPedido());

        // These blank defaults keep the label formattable when the date cannot be converted; in
        // that case both parts of the period are empty.
        String nomeMes = "";
        String ano = "";
        if (data != null){
            // Calendar.MONTH is zero-based, so it indexes the array directly. A March date gives 2
            // and picks the third abbreviation, so the array needs twelve entries.
            nomeMes = getContext().getResources().getStringArray(R.array.meses_abrev)[data.get(Calendar.MONTH)];
            ano = String.valueOf(data.get(Calendar.YEAR));
        }

        String periodo = getContext().getString(R.string.d_one_space_d, nomeMes, ano);
        holder.data.setText(periodo);

        holder.unidade.setText(item.getUnidade());
        holder.quantidadeVendida.setText(FormatUtil.toDecimalCifrao( item.getQuantidadeVendida(), 0));
        holder.quantidadeCortada.setText(FormatUtil.toDecimalCifrao(item.getQuantidadeCortada(), 0));
        // Unit price and total are converted with doubleValue before formatting, while the
        // quantities are passed as they are.
        holder.valorUnitario.setText(FormatUtil.toDecimalCifrao(item.getValorUnitario().doubleValue()));
        holder.valorTotal.setText(FormatUtil.toDecimalCifrao(item.getValorTotal().doubleValue()));
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // There is only one row layout, so the view type argument is not used.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.listitem_historico_mix_produto, viewGroup, false);
        return new ViewHolder(view);
    }

    private static class ViewHolder extends RecyclerView.ViewHolder {
        private final TextView data;
        private final TextView unidade;
        private final TextView quantidadeVendida;
        private final TextView quantidadeCortada;
        private final TextView valorUnitario;
        private final TextView valorTotal;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            data = itemView.findViewById(R.id.listitem_historico_mix_produto_data_tv);
            unidade = itemView.findViewById(R.id.listitem_historico_mix_produto_unidade_tv);
            quantidadeVendida = itemView.findViewById(R.id.listitem_historico_mix_produto_quantidade_vendida_tv);
            quantidadeCortada = itemView.findViewById(R.id.listitem_historico_mix_produto_quantidade_cortada_tv);
            valorUnitario = itemView.findViewById(R.id.listitem_historico_mix_produto_valor_unitario_tv);
            valorTotal = itemView.findViewById(R.id.listitem_historico_mix_produto_valor_total_tv);
        }
    }
}
