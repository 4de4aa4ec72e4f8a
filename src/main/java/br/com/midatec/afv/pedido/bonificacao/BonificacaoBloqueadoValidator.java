/*
 * Checks a typed password by handing it, together with a fixed code and the order, client and
 * percentage strings captured at construction, to the inherited verificaContraSenha.
 */
package br.com.midatec.afv.pedido.bonificacao;

import br.com.midatec.util.AbstractPassValidator;

public class BonificacaoBloqueadoValidator extends AbstractPassValidator {
    private final String codPedido;
    private final String codCliente;
    private final String percentual;

    public BonificacaoBloqueadoValidator(String codPedido, String codCliente, String percentual) {
        this.codPedido = codPedido;
        this.codCliente = codCliente;
        this.percentual = percentual;
    }

    @Override
    public boolean accept(String password) {
        return verificaContraSenha(787, password, codPedido, codCliente, percentual);
    }
}
