/*
 * Accepts the input when verificaContraSenha, given 457 and the seller code from the global Param,
 * confirms it.
 */
package br.com.midatec.util;

import br.com.midatec.afv.parametro.Param;

public class ClienteBloqueadoPassValidator extends AbstractPassValidator {

    @Override
    public boolean accept(String inputPass) {
        return verificaContraSenha(457, inputPass, Param.getParam().getCodigoVendedor());
    }
}
