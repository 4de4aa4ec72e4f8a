/*
 * Adapts the product's own stock check to the Validate interface. Quantity, package list, chosen
 * package, loyalty value, future stock and the two flags are captured at construction and passed
 * unchanged to Produto.validaQuantidadeEstoque. An ItemPedidoException from that call becomes a
 * false result, and its message goes to the error callback. Exceptions of any other type are not
 * caught here and propagate to the caller.
 */
package br.com.midatec.afv.pedido.item.validator;

import br.com.midatec.afv.dados.Embalagem;
import br.com.midatec.afv.dados.Produto;
import br.com.midatec.afv.pedido.exeptions.ItemPedidoException;
import br.com.midatec.validate.Validate;

import java.util.List;

public class AddItemEstoqueValidator implements Validate<Produto> {

    private final boolean isIara;
    private final boolean isGuaList;
    private final List<Embalagem> embalagens;
    private final Embalagem embalagem;
    private final double fidelidade;
    private final double quantidade;
    private final double estoqueFuturo;
    private final ErrorValidator error;

    public AddItemEstoqueValidator(double quantidade,
                                   List<Embalagem> embalagens,
                                   Embalagem embalagem,
                                   double fidelidade,
                                   double estoqueFuturo,
                                   ErrorValidator error,
                                   boolean isGuaList,
                                   boolean isIara) {
        this.quantidade = quantidade;
        this.embalagens = embalagens;
        this.embalagem = embalagem;
        this.fidelidade = fidelidade;
        this.estoqueFuturo = estoqueFuturo;
        this.error = error;
        this.isGuaList = isGuaList;
        this.isIara = isIara;
    }

    @Override
    public boolean value(Produto produto) {
        try {
            produto.validaQuantidadeEstoque(quantidade, embalagens, embalagem, fidelidade, estoqueFuturo, isGuaList, isIara);
        } catch (ItemPedidoException e) {
            // The exception's message is the only detail forwarded, so the user-facing text comes
            // from Produto's check.
            error.onError(e.getMessage());
            return false;
        }
        return true;
    }

    public interface ErrorValidator {
        void onError(String mensagem);
    }
}
