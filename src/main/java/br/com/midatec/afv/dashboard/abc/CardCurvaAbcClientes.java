/*
 * Binds the clients variant of the ABC curve card: it requests the curve for the CLIENTE type and,
 * after the base binding, sets the CLIENTES and VENDA axis captions and the card title.
 */
package br.com.midatec.afv.dashboard.abc;

import android.content.Context;
import android.view.View;

import br.com.midatec.afv.dashboard.CardItem;
import br.com.midatec.afv.dashboard.abc.model.ItemAbc;

public class CardCurvaAbcClientes extends CardBaseCurvaAbc {
    public CardCurvaAbcClientes(View itemView, Context context) {
        super(itemView, context);
    }

    @Override
    void getListCurvaAbc() {
        getCurvaAbcPorTipo(ItemAbc.Tipo.CLIENTE);
    }

    @Override
    public void onBindView(CardItem item) {
        super.onBindView(item);
        setLegendas("CLIENTES", "VENDA");
        setTitle(item.getTitle());
    }
}
