/*
 * Password validator for a credit-limit override, bound to one order and client and to the current
 * seller code from Param.
 */
package br.com.midatec.util;

import br.com.midatec.afv.parametro.Param;

public class LimiteCreditoPassValidator extends AbstractPassValidator {

    private final String codPedido;

    private final String codCliente;

    public LimiteCreditoPassValidator(String codPedido, String codCliente) {
        this.codPedido = codPedido;
        this.codCliente = codCliente;
    }

    @Override
    public boolean accept(String value) {
        // 685 is the multiplier for this kind of authorization. The comparison is done by the
        // inherited verificaContraSenha.
        return verificaContraSenha(685,
                value,
                Param.getParam().getCodigoVendedor(),
                codPedido,
                codCliente);
    }
}
