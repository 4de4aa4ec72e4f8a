/*
 * Accepts a quantity only if Embalagem.retornaQtdMultipla, given that value and casasDecimais,
 * returns it unchanged; otherwise it calls the Error callback and returns false.
 */
package br.com.midatec.afv.pedido.estoque.futuro.validator;

import br.com.midatec.afv.dados.Embalagem;
import br.com.midatec.validate.Validate;

public class QuantidadeMultiplaValidator implements Validate<Double> {

    private final Embalagem embalagem;
    /**
     * Passed unchanged to retornaQtdMultipla on every check.
     */
    private final int casasDecimais;
    private final Error error;

    public QuantidadeMultiplaValidator(Embalagem embalagem, int casasDecimais, Error error){
        this.embalagem = embalagem;
        this.casasDecimais = casasDecimais;
        this.error = error;
    }

    @Override
    public boolean value(Double value) {
        if(value != embalagem.retornaQtdMultipla(value, casasDecimais)) {
            error.quantidadeMultiplaInvalida();
            return false;
        }
        return true;
    }

    public interface Error{
        void quantidadeMultiplaInvalida();
    }
}
