/*
 * Shows the customer entries of one multi-store order item as rows with quantity, gross value,
 * discount, total and customer code and name, plus a nested segregation list when the entry has
 * one. The adapter is built over the list from getItensList(), while the item's packaging and
 * item-level discount decide how every row is formatted. Pressing delete first passes the customer
 * code to the listener, then removes the entry from the adapter's list and animates the row's
 * removal at its current position.
 */
package br.com.midatec.afv.pedidomultiloja;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.Group;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.midatec.afv.R;
import br.com.midatec.afv.pedido.view.dialog.DialogListSegrecacao;
import br.com.midatec.util.BaseAdapter;
import br.com.midatec.util.FormatUtil;
import br.com.midatec.util.MathUtil;

class ItemPedidoMultilojaDetailAdapter extends BaseAdapter<ItemCliente> {

	/**
	 * Shared by every row: its packaging sets the quantity's decimal places and its discount
	 * decides whether gross values are struck through.
	 */
	private ItemPedidoMultiloja mItemPedidoMultiloja;
	/**
	 * May be null, in which case the delete button does nothing.
	 */
	private OnItemPedidoDetailListener mListener;



	public interface OnItemPedidoDetailListener {
	    void onDelete(String clienteCodigo);
    }



	public ItemPedidoMultilojaDetailAdapter(final Context context, final ItemPedidoMultiloja itemPedidoMultiloja, OnItemPedidoDetailListener listener) {
		super(context, itemPedidoMultiloja.getItensList());
		mItemPedidoMultiloja = itemPedidoMultiloja;
		mListener = listener;
	}



	@NonNull
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
		return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_pedido_multiloja_detail_data, parent, false));
	}



	@Override
	public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
		((ViewHolder)holder).bind(getItem(position));
	}



	class ViewHolder extends RecyclerView.ViewHolder {
		private RecyclerView recyclerViewSegregacao;
		private TextView textViewQuantidade;
		private TextView textViewCodigoNomeCliente;
		private TextView textViewValorBruto;
		private TextView textViewValorDesconto;
		private TextView textViewValorTotal;
        private ImageButton imageButtonDelete;
        private Group viewSegregacao;



		public ViewHolder(@NonNull View itemView) {
			super(itemView);
			recyclerViewSegregacao = itemView.findViewById(R.id.recycler_view_segregacao);
			textViewQuantidade = itemView.findViewById(R.id.text_view_quantidade_detel_item);
			textViewValorBruto = itemView.findViewById(R.id.text_view_valor_bruto_detel_item);
			textViewValorDesconto = itemView.findViewById(R.id.text_view_valor_desconto_detel_item);
			textViewValorTotal = itemView.findViewById(R.id.text_view_valor_total_detel_item);
			textViewCodigoNomeCliente = itemView.findViewById(R.id.text_view_codigo_nome_cliente_detel_item);
			imageButtonDelete = itemView.findViewById(R.id.image_button_delete_detel_item);
			viewSegregacao = itemView.findViewById(R.id.view_segregacao);
		}



        public void bind(ItemCliente item) {
		    // A null item order or entry leaves the row as inflated or as last bound.
		    if (mItemPedidoMultiloja == null || item == null) {
		        return;
            }

		    // A decimal packaging shows quantities with 4 decimal places and any other packaging
		    // with 0.
		    final int decimalPlaces = mItemPedidoMultiloja.getEmbalagem().isDecimal() ? 4 : 0;
		    final double desconto = mItemPedidoMultiloja.getDesconto();

		    textViewQuantidade.setText(FormatUtil.toDecimal(item.getQuantidadeVendida(), decimalPlaces));
		    textViewValorBruto.setText(FormatUtil.toDecimalCifrao(item.getValorBruto()));

		    // The branch depends on the item-level discount, not on this row's own discount value.
		    // Both sides go through MathUtil.Arre with 4, so they are compared on the same terms.
		    if (MathUtil.Arre(desconto, 4) == MathUtil.Arre(0, 4)) {
		    	// The strike-through is cleared on purpose, because a recycled row may still carry
		    	// the flag set by the other branch.
		    	textViewValorBruto.setPaintFlags(textViewValorBruto.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
		        textViewValorDesconto.setTextColor(ContextCompat.getColor(itemView.getContext(), R.color.average_green));
		    	textViewValorDesconto.setText(R.string.desconto_zero);
			} else {
		    	textViewValorBruto.setPaintFlags(textViewValorBruto.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
		        textViewValorDesconto.setText(FormatUtil.toDecimalCifrao(item.getValorDesconto()));
		        // A negative row discount (below zero after MathUtil.Arre with 4) uses
		        // app_background and any other value uses brown_orange. Each branch sets its own
		        // color so that recycled rows are reset.
		        textViewValorDesconto.setTextColor(
		                ContextCompat.getColor(itemView.getContext(),
                                MathUtil.Arre(item.getValorDesconto(), 4) < MathUtil.Arre(0, 4) ?
                                R.color.app_background : R.color.brown_orange)
                );
			}

			textViewValorTotal.setText(FormatUtil.toDecimalCifrao(item.getValorMercadoria()));
			textViewCodigoNomeCliente.setText(itemView.getResources().getString(R.string.codigo_e_nome_cliente, item.getCodigoCliente(), item.getNomeCliente()));

			imageButtonDelete.setColorFilter(ContextCompat.getColor(itemView.getContext(), R.color.cor_botao_excluir_item), PorterDuff.Mode.SRC_ATOP);
			imageButtonDelete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The position is read at click time rather than bind time, because earlier
					// removals shift rows. NO_POSITION means the row is no longer bound, so the
					// click is ignored.
					final int position = getBindingAdapterPosition();
					if (mListener != null && position != RecyclerView.NO_POSITION) {
                        mListener.onDelete(item.getCodigoCliente());
                        // The entry is removed by object, so the index captured above is used only
                        // for the notification.
                        getList().remove(item);
                        getAdapter().notifyItemRemoved(position);
                    }
				}
			});

			// The group is hidden when the list is null or empty. Otherwise a new adapter and
			// layout manager are attached on every bind.
			if (item.getSegregacoes() != null && item.getSegregacoes().size() > 0) {
				viewSegregacao.setVisibility(View.VISIBLE);
				recyclerViewSegregacao.setHasFixedSize(true);
				recyclerViewSegregacao.setLayoutManager(new LinearLayoutManager(itemView.getContext(), RecyclerView.VERTICAL, false));
				recyclerViewSegregacao.setAdapter(new DialogListSegrecacao.SegregacaoListAdapter(itemView.getContext(), item.getSegregacoes(), false));
			} else {
				viewSegregacao.setVisibility(View.GONE);
			}
		}



		/**
		 * Reaches the enclosing adapter from the click handler, where a plain `this` would be the
		 * listener.
		 */
		final ItemPedidoMultilojaDetailAdapter getAdapter() {
		    return ItemPedidoMultilojaDetailAdapter.this;
        }
	}
}
