/*
 * Binds the products variant of the ABC curve card: it requests the curve for the PRODUTO type
 * and, after the base binding, sets the PRODUTOS and VENDA axis captions and the card title.
 */
package br.com.midatec.afv.dashboard.abc;

import android.content.Context;
import android.view.View;

import br.com.midatec.afv.dashboard.CardItem;
import br.com.midatec.afv.dashboard.abc.model.ItemAbc;

public class CardCurvaAbcProdutos extends CardBaseCurvaAbc {
    public CardCurvaAbcProdutos(View itemView, Context context) {
        super(itemView, context);
    }

    @Override
    void getListCurvaAbc() {
        getCurvaAbcPorTipo(ItemAbc.Tipo.PRODUTO);
    }

    @Override
    public void onBindView(CardItem item) {
        super.onBindView(item);
        setLegendas("PRODUTOS", "VENDA");
        setTitle(item.getTitle());
    }
}
