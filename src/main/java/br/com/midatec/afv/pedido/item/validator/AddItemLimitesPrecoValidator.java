/*
 * Enforces the quantity bounds from a price-table entry, where a bound of zero or less means no
 * bound. The minimum is checked first, so at most one error callback fires; for example, a minimum
 * of 10 with quantity 6 calls quantidadeTabelaMinima and returns false.
 */
package br.com.midatec.afv.pedido.item.validator;

import br.com.midatec.afv.dados.PrecoProduto;
import br.com.midatec.validate.Validate;

public class AddItemLimitesPrecoValidator implements Validate<PrecoProduto> {

    private final double quantidade;
    private final ErrorValidator error;

    public AddItemLimitesPrecoValidator(double quantidade, ErrorValidator error) {
        this.quantidade = quantidade;
        this.error = error;
    }

    @Override
    public boolean value(PrecoProduto produto) {

        if (produto.getQtdeMinima() > 0 && produto.getQtdeMinima() > quantidade) {
            error.quantidadeTabelaMinima();
            return false;
        }

        // Quantity equal to the maximum passes; only a strictly larger quantity is rejected.
        if (produto.getQtdeMaxima() > 0 && produto.getQtdeMaxima() < quantidade) {
            error.quantidadeTabelaMaxima();
            return false;
        }

        return true;
    }

    public interface ErrorValidator {
        void quantidadeTabelaMinima();

        void quantidadeTabelaMaxima();
    }
}
