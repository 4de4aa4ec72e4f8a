/*
 * Dashboard card that shows the number of blocked clients, counted through PedidoRep, and opens
 * the client list on blocked clients when the card is tapped.
 */
package br.com.midatec.afv.dashboard;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import br.com.midatec.afv.R;
import br.com.midatec.afv.cliente.ClienteListActivity;
import br.com.midatec.afv.persistence.ClienteRep;
import br.com.midatec.afv.persistence.PedidoRep;

public class CardBloqueadosViewHolder extends BaseViewHolder {

    public CardBloqueadosViewHolder(View itemView, Context context) {
        super(itemView, context);
    }


    private void bindElements() {
        PedidoRep pedidoRep = PedidoRep.getInstance(getContext());
        // Read fresh on each bind; setText shows it as a plain integer.
        int quantidadeClientes = pedidoRep.getQuantidadeClientesBloqueados();
        setText(itemView.findViewById(R.id.txt_quantidade_bloqueados), quantidadeClientes);
        // A new listener is attached on each bind and replaces the previous one, so recycled
        // holders do not pile up listeners.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent listIntent = new Intent(getContext(), ClienteListActivity.class);
                // ClienteListActivity receives ClienteRep.SEARCH_BLOQUEADOS under
                // "extra_bloqueados".
                listIntent.putExtra("extra_bloqueados", ClienteRep.SEARCH_BLOQUEADOS);
                getContext().startActivity(listIntent);
            }
        });
    }

    @Override
    protected void onBindView(CardItem item) {
        setTitle(item.getTitle());
        bindElements();
    }

}
