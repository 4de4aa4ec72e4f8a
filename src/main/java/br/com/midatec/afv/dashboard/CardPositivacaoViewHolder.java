/*
 * Shows how many clients have orders next to the total number of clients, from two repositories.
 * Tapping the card opens the goals screen.
 */
package br.com.midatec.afv.dashboard;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import br.com.midatec.afv.R;
import br.com.midatec.afv.metas.MetasActivity;
import br.com.midatec.afv.persistence.ClienteRep;
import br.com.midatec.afv.persistence.PedidoRep;

/**
 * ViewHolder que exibe os dados de positivacao
 */
class CardPositivacaoViewHolder extends BaseViewHolder {

    CardPositivacaoViewHolder(View view, Context ctx) {
        super(view, ctx);

    }

    private void bindElements() {
        // The order repository gives the clients with orders, and the client repository gives the
        // total; the two are shown side by side, not as a percentage.
        int qtdeComPedido = PedidoRep.getInstance(getContext()).getQuantidadeClientesComPedidos();
        int qtdeTotal = ClienteRep.getInstance(getContext()).getQuantidadeClientes();

        setText(itemView.findViewById(R.id.txtProgressValue), qtdeComPedido);
        setText(itemView.findViewById(R.id.txtTotalValue), qtdeTotal);

        // Uses the goals screen, not a client list, as the click target.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getContext().startActivity(new Intent(getContext(), MetasActivity.class));
            }
        });
    }

    @Override
    protected void onBindView(CardItem cardItem) {
        setTitle(cardItem.getTitle());
        bindElements();
    }

}
