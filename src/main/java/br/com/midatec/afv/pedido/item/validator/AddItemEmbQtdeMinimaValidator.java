/*
 * Rejects an item whose quantity is below its package's minimum and reports that minimum rounded
 * to two decimals. A quantity equal to the minimum passes; for example, a minimum of 12 with
 * quantity 10 calls quantidadeMinima(12.0) and returns false.
 */
package br.com.midatec.afv.pedido.item.validator;

import br.com.midatec.afv.dados.Embalagem;
import br.com.midatec.util.MathUtil;
import br.com.midatec.validate.Validate;

public class AddItemEmbQtdeMinimaValidator implements Validate<Embalagem> {

    private final double quantidade;
    private final ErrorValidator error;

    public AddItemEmbQtdeMinimaValidator(double quantidade, ErrorValidator error) {
        this.quantidade = quantidade;
        this.error = error;
    }

    @Override
    public boolean value(Embalagem embalagem) {
        if (quantidade < embalagem.getQuantidadeMinima()) {
            error.quantidadeMinima(MathUtil.Arre(embalagem.getQuantidadeMinima(), 2));
            return false;
        }
        return true;
    }

    public interface ErrorValidator {
        void quantidadeMinima(double quantidadeMinima);
    }
}
