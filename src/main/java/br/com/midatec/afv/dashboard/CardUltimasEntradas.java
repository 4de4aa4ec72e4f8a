/*
 * Shows how many stock entries of type E the repository holds, and opens the latest-entries screen
 * when the card is tapped.
 */
package br.com.midatec.afv.dashboard;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import br.com.midatec.afv.R;
import br.com.midatec.afv.persistence.EntradaProdutoRep;
import br.com.midatec.afv.produto.UltimasEntradasActivity;
import br.com.midatec.util.ViewUtil;

/**
 * ViewHolder que exibe os dados das ultimas entradas de estoque
 */
public class CardUltimasEntradas extends BaseViewHolder {

    public CardUltimasEntradas(View view, Context ctx) {
        super(view, ctx);

    }


    private void bindElements() {
        EntradaProdutoRep repository = EntradaProdutoRep.getInstance(getContext());

        // Counts only entries whose type code is E.
        int quantidadeEntradas = repository.getQuantidadeEntradasPorTipo("E");
        ViewUtil.setValue(quantidadeEntradas, itemView.findViewById(R.id.txt_ultimas_entradas_value));

        // The whole card is the click target, and the listener is set again on each bind.
        itemView.setOnClickListener(click -> {
            Intent intent = new Intent(getContext(), UltimasEntradasActivity.class);
            getContext().startActivity(intent);
        });
    }

    @Override
    protected void onBindView(CardItem cardItem) {
        setTitle(cardItem.getTitle());
        bindElements();
    }

}
