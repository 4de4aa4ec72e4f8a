/*
 * Accepts an access password by passing it to verificaContraSenha with the fixed code 787 and the
 * order code, client code and percentage given at construction.
 */
package br.com.midatec.afv.pedido.verba;

import br.com.midatec.util.AbstractPassValidator;

public class VerbaAvulsaBloqueadaValidator extends AbstractPassValidator {

    private final String percentual;
    private final String codPedido;
    private final String codCliente;

    public VerbaAvulsaBloqueadaValidator(String codPedido, String codCliente, String percentual) {
        this.codPedido = codPedido;
        this.codCliente = codCliente;
        this.percentual = percentual;
    }

    @Override
    public boolean accept(String senhaAcesso) {
        return verificaContraSenha(787, senhaAcesso, codPedido, codCliente, percentual);
    }
}
