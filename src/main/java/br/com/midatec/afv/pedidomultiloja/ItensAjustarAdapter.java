/*
 * Lists the customers whose quantity is being adjusted, one row per entry, showing the customer
 * code and description, the current and new quantities, and the reason. Rows are bound directly
 * from ItemAjustarQuantidade, with no listeners and no state kept between binds.
 */
package br.com.midatec.afv.pedidomultiloja;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import br.com.midatec.afv.R;
import br.com.midatec.util.BaseAdapter;
import br.com.midatec.util.FormatUtil;

import java.util.List;

public class ItensAjustarAdapter extends BaseAdapter<ItemAjustarQuantidade> {

	public ItensAjustarAdapter(Context context, List<ItemAjustarQuantidade> list) {
		super(context, list);
	}

	@NonNull
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
		return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_ajustar_status_data, parent, false));
	}

	@Override
	public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
		((ViewHolder)holder).bind(getItem(position));
	}


	class ViewHolder extends RecyclerView.ViewHolder {

		/**
		 * The holder caches no views, so bind looks up the four text views each time.
		 */
		public ViewHolder(@NonNull View itemView) {
			super(itemView);
		}

		/**
		 * The entry must be non-null, because its getters are called without a check. Quantities
		 * use FormatUtil.toDecimal's default format rather than a fixed number of places.
		 */
		public void bind(ItemAjustarQuantidade itemAjustarQuantidade) {
			((TextView)itemView.findViewById(R.id.text_view_item_ajustar_status_cliente)).setText(itemView.getResources().getString(R.string.codigo_e_nome_cliente, itemAjustarQuantidade.getCodigoCliente(), itemAjustarQuantidade.getDescricaoCliente()));
			((TextView)itemView.findViewById(R.id.text_view_item_ajustar_status_qtd_atual)).setText(FormatUtil.toDecimal(itemAjustarQuantidade.getQtdAtual()));
			((TextView)itemView.findViewById(R.id.text_view_item_ajustar_status_qtd_nova)).setText(FormatUtil.toDecimal(itemAjustarQuantidade.getQtdNova()));
			((TextView)itemView.findViewById(R.id.text_view_item_ajustar_status_motivo)).setText(itemAjustarQuantidade.getMotivo());
		}
	}
}
