/*
 * Combines other Validate<Double> rules. value runs all of them, validarRegraMultipla runs only
 * those that are QuantidadeMultiplaValidator, and validarOutrasRegras runs all the others, so the
 * multiple rule can be checked apart from the rest. No loop stops at the first failure: every
 * selected rule runs and fires its own Error callback. The result is true only if all of them
 * passed, which includes the case where none were selected.
 */
package br.com.midatec.afv.pedido.estoque.futuro.validator;

import java.util.Arrays;
import java.util.List;

public class QuantidadeValidator implements br.com.midatec.validate.Validate<Double> {

    private final List<br.com.midatec.validate.Validate<Double>> validates;

    @SafeVarargs
    public QuantidadeValidator(br.com.midatec.validate.Validate<Double>... validates){
        // Arrays.asList wraps the varargs array as a fixed-size list in the given order, and the
        // rules run in that order.
        this.validates = Arrays.asList(validates);
    }

    public boolean validarOutrasRegras(Double qtd){
        boolean value = true;
        for(br.com.midatec.validate.Validate<Double> validate : validates) {
            // instanceof also matches subclasses of QuantidadeMultiplaValidator.
            if(!(validate instanceof QuantidadeMultiplaValidator)
                    && !validate.value(qtd))
                value = false;
        }
        return value;
    }

    public boolean validarRegraMultipla(Double qtd){
        boolean value = true;
        for(br.com.midatec.validate.Validate<Double> validate : validates) {
            if(validate instanceof QuantidadeMultiplaValidator
                    && !validate.value(qtd))
                value = false;
        }
        return value;
    }

    @Override
    public boolean value(Double qtd) {
        boolean value = true;
        for(br.com.midatec.validate.Validate<Double> validate : validates) {
            if(!validate.value(qtd))
                value = false;
        }
        return value;
    }

}
