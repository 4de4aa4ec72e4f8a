/*
 * Lists Cliente rows with code, name and document, each with an overflow popup menu. The chosen
 * menu action (commercial history, financial history or credit analysis) is passed to the
 * OnClientePedidoInterface listener with that row's client. The hosting screen decides what each
 * action opens.
 */
package br.com.midatec.afv.cliente;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;
import androidx.recyclerview.widget.RecyclerView;

import br.com.midatec.afv.R;
import br.com.midatec.afv.dados.Cliente;
import br.com.midatec.util.BaseAdapter;
import br.com.midatec.util.view.TouchView;

import java.util.List;

public class ClientesListAdapter extends BaseAdapter<Cliente> {
    /**
     * Called without a null check from the menu, so it must be non-null.
     */
    private OnClientePedidoInterface mListener;

    public ClientesListAdapter(Context context, List<Cliente> list, OnClientePedidoInterface onClientePedidoInterface) {
        super(context, list);
        this.mListener = onClientePedidoInterface;
    }


	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int arg1) {
		return new ViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_cliente_pedido, viewGroup, false));
    }

    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        ((ViewHolder) viewHolder).bind(getItem(i));
    }

    public interface OnClientePedidoInterface {
        void onAnaliseCreditoClick(Cliente cliente);

        void onHistoricoComercialClick(Cliente cliente);

        void onHistoricoFinanceiroClick(Cliente cliente);
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        private ImageButton overflow;

		public ViewHolder(View itemView) {
            super(itemView);
			overflow = itemView.findViewById(R.id.overflow);
        }

        public void bind(final Cliente cliente) {
            if (cliente != null) {
				setText(R.id.text_codigo, cliente.getCodigoCliente());
				// Individuals are shown by razão social, other clients by nome fantasia.
				setText(R.id.text_descricao, cliente.isPessoaFisica() ? cliente.getRazaoSocial() : cliente.getNomeFantasia());
				setText(R.id.text_cgccpf, cliente.getCgccpf());

                // A new menu and click handlers are made on every bind, so a recycled row always
                // acts on its current client.
                PopupMenu popup = new PopupMenu(itemView.getContext(), this.overflow);
                popup.inflate(R.menu.popup_cliente_pedido);
                TouchView.extend(this.overflow, 25);

                this.overflow.setOnClickListener(new View.OnClickListener() {
					@Override
					public final void onClick(View v) {
						popup.show();
					}
				});

                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
					@Override
					public boolean onMenuItemClick(MenuItem item) {
						// Returns false for handled and unknown items alike.
						switch (item.getItemId()) {
							case R.id.action_historico_comercial:
								mListener.onHistoricoComercialClick(cliente);
								break;
							case R.id.action_historico_financeiro:
								mListener.onHistoricoFinanceiroClick(cliente);
								break;
							case R.id.action_analise_credito:
								mListener.onAnaliseCreditoClick(cliente);
								break;
							default:
								return false;
						}
						return false;
                    }
                });
            }
        }

		/**
		 * The id must name a TextView in item_cliente_pedido, or the cast fails.
		 */
		public void setText(int resId, String text) {
			((TextView) this.itemView.findViewById(resId)).setText(text);
        }

    }
}
