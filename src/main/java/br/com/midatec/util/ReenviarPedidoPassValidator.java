/*
 * Checks a password with code 905 and the seller code, which is read fresh from Param at each call
 * to accept.
 */
package br.com.midatec.util;

import br.com.midatec.afv.parametro.Param;

public class ReenviarPedidoPassValidator extends AbstractPassValidator {
    @Override
    public boolean accept(String password) {
        return verificaContraSenha(905, password, Param.getParam().getCodigoVendedor());
    }
}
