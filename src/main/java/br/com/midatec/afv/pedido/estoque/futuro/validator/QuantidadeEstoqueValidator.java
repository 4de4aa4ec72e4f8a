/*
 * Checks a typed quantity, counted in packages, against stock. The ceiling is the stock divided by
 * the packaging's quantity, and a larger quantity calls the Error callback and returns false.
 */
package br.com.midatec.afv.pedido.estoque.futuro.validator;

import br.com.midatec.afv.dados.Embalagem;
import br.com.midatec.validate.Validate;

public class QuantidadeEstoqueValidator implements Validate<Double> {

    private final double estoque;
    private final Embalagem embalagem;
    private final Error error;

    public QuantidadeEstoqueValidator(double estoque,
                                      Embalagem embalagem,
                                      Error error){
        this.estoque = estoque;
        this.embalagem = embalagem;
        this.error = error;
    }

    @Override
    public boolean value(Double qtd) {
        // A quantity equal to the ceiling passes. For example, stock 100 with packaging quantity
        // 12 allows up to 8.33, so 8 passes and 9 fails.
        if(estoque / embalagem.getQuantidade() < qtd) {
            error.quantidadeEstoqueInsuficiente();
            return false;
        }
        return true;
    }

    public interface Error{
        void quantidadeEstoqueInsuficiente();
    }
}
