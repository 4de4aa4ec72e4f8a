/*
 * Dashboard card that shows how many quotes came from prepostos, counted by PedidoRep. The info
 * icon opens a help dialog, and any other registered click opens the order list filtered to these
 * quotes. The count text turns dark when it is zero and goes back to the layout's original colors
 * otherwise.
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
import br.com.midatec.util.GuaDialog;

class CardAFVPrepostoViewHolder extends BaseViewHolder implements View.OnClickListener {

    /**
     * Captured once from the inflated layout so a recycled holder can restore the normal color
     * after showing a zero count in dark.
     */
    private final ColorStateList defaultCountColors;

    public CardAFVPrepostoViewHolder(View itemView, Context context) {
        super(itemView, context);
        defaultCountColors = ((TextView) itemView.findViewById(R.id.content_orcamento)).getTextColors();
    }

    private void bindElements() {
        PedidoRep pedidoRep = PedidoRep.getInstance(getContext());
        // Queries the repository on every bind, so the number is refreshed each time the card is
        // rebound.
        int countPedidos = pedidoRep.countPedidosPrepostos();
        setText(itemView.findViewById(R.id.content_orcamento), countPedidos);
        itemView.findViewById(R.id.btn_neutral).setOnClickListener(this);
        // Zero is shown in textDark; any other count gets back the captured default, undoing a
        // dark color left by an earlier bind.
        if (countPedidos == 0) {
            ((TextView) itemView.findViewById(R.id.content_orcamento)).setTextColor(ContextCompat.getColor(getContext(), R.color.textDark));
        } else {
            ((TextView) itemView.findViewById(R.id.content_orcamento)).setTextColor(defaultCountColors);
        }
        // The button and the info icon share this listener; onClick tells them apart by view id.
        itemView.findViewById(R.id.txv_orcamento_info).setOnClickListener(this);
    }

    @Override
    protected void onBindView(CardItem item) {
        setTitle(item.getTitle());
        bindElements();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.txv_orcamento_info:
                GuaDialog.showAlertaOk(getContext(), R.string.title_ajuda, R.string.msg_ajuda_snippet_orc_prepostos );
                break;

            // Every id other than the info icon, which here is btn_neutral, opens
            // PedidoListActivity1 with the TIPO_ENVIADOS filter and the single parameter "ORC.
            // PREPOSTO".
            default:
                String[] filtros = new String[]{"ORC. PREPOSTO"};
                Intent listIntent = new Intent(getContext(), PedidoListActivity1.class);
                listIntent.putExtra("extra_filter", PedidoRep.TIPO_ENVIADOS);
                listIntent.putExtra("extra_params", filtros);
                getContext().startActivity(listIntent);
                break;
        }
    }
}
