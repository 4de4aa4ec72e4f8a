/*
 * Shows how many web budgets were sent, how many were returned, and their total. The counts come
 * from a map keyed by status label. Each of the three rows opens the order list filtered by the
 * matching status label or labels.
 */
package br.com.midatec.afv.dashboard;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import br.com.midatec.afv.R;
import br.com.midatec.afv.pedido.PedidoListActivity1;
import br.com.midatec.afv.persistence.PedidoRep;

import java.util.HashMap;

/**
 * ViewHolder para exibir os dados de orcamentos Web
 */
public class CardOrcamentoWebViewHolder extends BaseViewHolder implements View.OnClickListener {

    CardOrcamentoWebViewHolder(View view, Context ctx) {
        super(view, ctx);
    }

    private void bindElements() {

        // The map goes from status label to count; a label missing from the map counts as 0.
        HashMap<String, Integer> orcamentosMap = PedidoRep.getInstance(getContext()).countOrcamentosWeb();
        int orcamentoRetorno = 0, orcamentoEnviado = 0;
        if (orcamentosMap.containsKey("ORC. WEB RETORNO")) {
            orcamentoRetorno = orcamentosMap.get("ORC. WEB RETORNO");
        }
        if (orcamentosMap.containsKey("ORC. WEB ENVIADO")) {
            orcamentoEnviado = orcamentosMap.get("ORC. WEB ENVIADO");
        }

        setText(itemView.findViewById(R.id.txt_card_orcamento_web_qtde_enviado), orcamentoEnviado);
        setText(itemView.findViewById(R.id.txt_card_orcamento_web_qtde_retorno), orcamentoRetorno);
        // The total is the sum of the two counts shown, not a separate query.
        setText(itemView.findViewById(R.id.txt_card_orcamento_web_qtde_total), orcamentoEnviado + orcamentoRetorno);

        // All three rows use this holder as their click listener; onClick tells them apart by view
        // id.
        itemView.findViewById(R.id.card_orcamento_web_row_total).setOnClickListener(this);
        itemView.findViewById(R.id.card_orcamento_web_row_enviado).setOnClickListener(this);
        itemView.findViewById(R.id.card_orcamento_web_row_retorno).setOnClickListener(this);
    }

    @Override
    protected void onBindView(CardItem cardItem) {
        setTitle(cardItem.getTitle());
        bindElements();
    }

    @Override
    public void onClick(View view) {

        // Stays null if the clicked view matches none of the three row ids.
        String[] params = null;

        switch (view.getId()) {
            case R.id.card_orcamento_web_row_enviado:
                params = new String[]{"ORC. WEB ENVIADO"};
                break;

            case R.id.card_orcamento_web_row_retorno:
                params = new String[]{"ORC. WEB RETORNO"};
                break;
            case R.id.card_orcamento_web_row_total:
                // The total row passes both status labels, so the list shows sent and returned
                // budgets together.
                params = new String[]{"ORC. WEB ENVIADO", "ORC. WEB RETORNO"};
                break;
        }

        Intent intent = new Intent(getContext(), PedidoListActivity1.class);
        // The list opens with the all-types filter, and params narrows it by status.
        intent.putExtra("extra_filter", PedidoRep.TIPO_TODOS);
        intent.putExtra("extra_params", params);
        getContext().startActivity(intent);
    }
}
