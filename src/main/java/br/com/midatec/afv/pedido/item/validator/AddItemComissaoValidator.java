/*
 * Checks a commission value against the minimum and maximum margins from the global parameters. A
 * value of -1 for the commission or for the configured minimum turns the check off. Otherwise, a
 * commission outside the inclusive range is rejected and both bounds are sent to the error
 * callback.
 */
package br.com.midatec.afv.pedido.item.validator;

import br.com.midatec.afv.parametro.Param;
import br.com.midatec.validate.Validate;

public class AddItemComissaoValidator implements Validate<Double> {

    private final ErrorValidator error;

    public AddItemComissaoValidator(ErrorValidator error) {
        this.error = error;
    }

    @Override
    public boolean value(Double comissao) {
        boolean isCondicao1 = comissao != -1;
        boolean isCondicao2 = Param.getParam().getComissaoMargemMinima() != -1;
        /**
         * Se a comissão é maior ou igual da minima e menor ou igual a máxima
         */
        boolean isCondicao3 = comissao >= Param.getParam().getComissaoMargemMinima()
                && comissao <= Param.getParam().getComissaoMargemMaxima();

        // This fails only when both values are set and the commission falls outside the range; for
        // example, min 1, max 5 and commission 6 reports (1, 5) and returns false, while
        // commission 5 passes.
        boolean isValida = isCondicao1 && isCondicao2 && !isCondicao3;
        if (isValida) {
            error.comissaoInvalida(Param.getParam().getComissaoMargemMinima(), Param.getParam().getComissaoMargemMaxima());
            return false;
        }
        return true;
    }

    public interface ErrorValidator {
        void comissaoInvalida(double margemMinima, double margemMaxima);
    }
}
