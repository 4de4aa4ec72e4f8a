/*
 * Accepts any price table that is not fixed-price. A fixed-price table is accepted only when the
 * order header has both discount and factor at zero, and no error callback fires on failure.
 */
package br.com.midatec.afv.pedido.item.validator;

import br.com.midatec.afv.dados.Pedido;
import br.com.midatec.afv.dados.TabelaPrecos;
import br.com.midatec.validate.Validate;

public class AddItemPrecoFixoValidator implements Validate<TabelaPrecos> {

    private final Pedido pedido;

    public AddItemPrecoFixoValidator(Pedido pedido) {
        this.pedido = pedido;
    }

    @Override
    public boolean value(TabelaPrecos tabelaPreco) {
        if (tabelaPreco.isPrecoFixo()) {
            return pedido.getDescontoCab() == 0 && pedido.getFatorCab() == 0;
        }
        return true;
    }
}
