/*
 * Dashboard card that shows the count of B2B quotes from PedidoRep and opens the order list
 * filtered to them when its button is tapped. A zero count is drawn in a dark color, and any other
 * count uses the colors the layout had at inflation.
 */
package br.com.midatec.afv.dashboard;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import br.com.midatec.afv.R;
import br.com.midatec.afv.pedido.PedidoListActivity1;
import br.com.midatec.afv.persistence.PedidoRep;

public class CardB2BViewHolder extends BaseViewHolder implements View.OnClickListener {

    /**
     * Saved from the layout in the constructor so later binds can restore it after a zero count
     * set textDark.
     */
    private final ColorStateList defaultCountColors;

    public CardB2BViewHolder(View itemView, Context context) {
        super(itemView, context);
        defaultCountColors = ((TextView) itemView.findViewById(R.id.content_orcamento)).getTextColors();
    }

    private void bindElements() {
        PedidoRep pedidoRep = PedidoRep.getInstance(getContext());
        // Read from the repository on each bind, so the number is refreshed whenever the card is
        // rebound.
        int countPedidos = pedidoRep.countPedidosB2B();
        setText(itemView.findViewById(R.id.content_orcamento), countPedidos);
        // Only btn_neutral gets the listener, which is why onClick does not check the view id.
        itemView.findViewById(R.id.btn_neutral).setOnClickListener(this);
        if (countPedidos == 0) {
            ((TextView) itemView.findViewById(R.id.content_orcamento)).setTextColor(ContextCompat.getColor(getContext(), R.color.textDark));
        } else {
            ((TextView) itemView.findViewById(R.id.content_orcamento)).setTextColor(defaultCountColors);
        }
    }

    @Override
    protected void onBindView(CardItem item) {
        setTitle(item.getTitle());
        bindElements();
    }

    @Override
    public void onClick(View v) {
        // The list opens on TIPO_ENVIADOS with "ORC. B2B" as its only parameter.
        String[] filtros = new String[]{"ORC. B2B"};
        Intent listIntent = new Intent(getContext(), PedidoListActivity1.class);
        listIntent.putExtra("extra_filter", PedidoRep.TIPO_ENVIADOS);
        listIntent.putExtra("extra_params", filtros);
        getContext().startActivity(listIntent);
    }
}
