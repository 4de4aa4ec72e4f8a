/*
 * Shows a list of ClienteInvalido entries in a RecyclerView. Each row is inflated from
 * cliente_erro_item_view and filled with the customer document, name and failure reason. Storing
 * and reading the list is left to BaseAdapter.
 */
package br.com.midatec.afv.pedidomultiloja;

import br.com.midatec.afv.R;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import br.com.midatec.util.BaseAdapter;

import java.util.List;

class ClientesErroAdapter extends BaseAdapter<ClienteInvalido> {

	public ClientesErroAdapter(Context context, List<ClienteInvalido> dados) {
		super(context, dados);
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// attachToRoot is false because RecyclerView attaches the row itself.
		return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.cliente_erro_item_view, parent, false));
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		((ViewHolder)holder).bind(getItem(position));
	}

	class ViewHolder extends RecyclerView.ViewHolder {

		public ViewHolder(View itemView) {
			super(itemView);
		}

		/**
		 * The view named txtCodigoCliente receives getCgccpf(), not getCodigo().
		 */
		public void bind(ClienteInvalido clienteErro)
		{
			// A null item leaves the recycled row showing whatever texts it last held.
			if (clienteErro != null) {
				((TextView)itemView.findViewById(R.id.txtCodigoCliente)).setText(clienteErro.getCgccpf());
				((TextView)itemView.findViewById(R.id.txtNomeCliente)).setText(clienteErro.getNome());
				((TextView)itemView.findViewById(R.id.txtMotivoErro)).setText(clienteErro.getMotivo());
			}
		}
	}
}
