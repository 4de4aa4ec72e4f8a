/*
 * Binds the sales-rep variant of the ABC curve card: it requests the curve for the REPRESENTANTE
 * type and, after the base binding, sets the REPRESENTANTES and VENDA axis captions and the card
 * title.
 */
package br.com.midatec.afv.dashboard.abc;

import android.content.Context;
import android.view.View;

import br.com.midatec.afv.dashboard.CardItem;
import br.com.midatec.afv.dashboard.abc.model.ItemAbc;

public class CardCurvaAbcRepresentantes extends CardBaseCurvaAbc {
    public CardCurvaAbcRepresentantes(View itemView, Context context) {
        super(itemView, context);
    }

    @Override
    void getListCurvaAbc() {
        getCurvaAbcPorTipo(ItemAbc.Tipo.REPRESENTANTE);
    }

    @Override
    public void onBindView(CardItem item) {
        super.onBindView(item);
        setLegendas("REPRESENTANTES", "VENDA");
        setTitle(item.getTitle());
    }
}
