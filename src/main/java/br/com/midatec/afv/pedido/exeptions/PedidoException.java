/*
 * Checked exception for order-level validation failures, with one nested subclass per case. Each
 * subclass passes a string resource id, a problem code from the constants below, or a ready text
 * to a base constructor. getMsg returns the int as stored and getMessage returns the text, so a
 * handler reads whichever one the subclass filled. Codes 1 to 18 cover plain value and instalment
 * limits; 19 to 28 repeat those checks for ENTRADA_FUTURA and 29 to 38 for PRODUTO_ESTOQUE_FISICO;
 * 39 marks an invalid physical stock quantity. PedidoExcluirException adds subclasses for orders
 * that may not be deleted.
 */
package br.com.midatec.afv.pedido.exeptions;

import java.util.List;
import br.com.midatec.afv.R;

public class PedidoException extends Exception{
    /**
     * Zero when the String constructor was used. Otherwise it holds a code or a resource id, never
     * zero, because the int constructor replaces zero.
     */
    private int msg;

    /**
     * Codes 1 to 39 are all distinct, though they are not declared in numeric order.
     */
    public static final int FORMA_PAGAMENTO_INVALIDA = 1;
    public static final int CONDICAO_PAGAMENTO_INVALIDA = 2;
    public static final int TRANSPORTADORA_INVALIDA = 3;
    public static final int TABELA_INVALIDA = 4;
    public static final int TIPO_PEDIDO_INVALIDO = 5;
    public static final int EMPRESA_INVALIDA = 6;
    public static final int DATA_ENTREGA_PRAZO_CLIENTE = 7;
    public static final int VALOR_PARCELA_MINIMA = 8;
    public static final int VALOR_MINIMO = 9;
    public static final int VALOR_MAXIMO = 10;
    public static final int VALOR_MINIMO_CLIENTE = 11;
    public static final int VALOR_MINIMO_FORMA = 12;
    public static final int VALOR_MINIMO_CONDICAO = 13;
    public static final int VALOR_MINIMO_FIDELIDADE = 14;

    /**
     * Instalment-minimum codes, matched by suffix (CLIENTE, FORMA, CONDICAO, FIDELIDADE) with the
     * VALOR_MINIMO codes above.
     */
    public static final int VALOR_PARCELA_MINIMA_CLIENTE = 15;
    public static final int VALOR_PARCELA_MINIMA_FORMA = 16;
    public static final int VALOR_PARCELA_MINIMA_CONDICAO = 17;
    public static final int VALOR_PARCELA_MINIMA_FIDELIDADE = 18;

    /**
     * The checks behind codes 8 to 18, repeated for ENTRADA_FUTURA and numbered 19 to 28.
     */
    public static final int VALOR_PARCELA_MINIMA_ENTRADA_FUTURA = 19;
    public static final int VALOR_MINIMO_ENTRADA_FUTURA = 20;
    public static final int VALOR_MINIMO_CLIENTE_ENTRADA_FUTURA = 21;
    public static final int VALOR_MINIMO_FORMA_ENTRADA_FUTURA = 22;
    public static final int VALOR_MINIMO_CONDICAO_ENTRADA_FUTURA = 23;
    public static final int VALOR_MINIMO_FIDELIDADE_ENTRADA_FUTURA = 24;

    public static final int VALOR_PARCELA_MINIMA_CLIENTE_ENTRADA_FUTURA = 25;
    public static final int VALOR_PARCELA_MINIMA_FORMA_ENTRADA_FUTURA = 26;
    public static final int VALOR_PARCELA_MINIMA_CONDICAO_ENTRADA_FUTURA = 27;
    public static final int VALOR_PARCELA_MINIMA_FIDELIDADE_ENTRADA_FUTURA = 28;

    /**
     * These take 30 to 34, while the plain PRODUTO_ESTOQUE_FISICO instalment code below takes 29.
     * A new code must avoid every value already used.
     */
    public static final int VALOR_MINIMO_PRODUTO_ESTOQUE_FISICO = 30;
    public static final int VALOR_MINIMO_CLIENTE_PRODUTO_ESTOQUE_FISICO = 31;
    public static final int VALOR_MINIMO_FORMA_PRODUTO_ESTOQUE_FISICO = 32;
    public static final int VALOR_MINIMO_CONDICAO_PRODUTO_ESTOQUE_FISICO = 33;
    public static final int VALOR_MINIMO_FIDELIDADE_PRODUTO_ESTOQUE_FISICO = 34;

    /**
     * Declared out of order: 29 sits below the 30 to 34 block, and its siblings continue at 35.
     */
    public static final int VALOR_PARCELA_MINIMA_PRODUTO_ESTOQUE_FISICO = 29;
    public static final int VALOR_PARCELA_MINIMA_CLIENTE_PRODUTO_ESTOQUE_FISICO = 35;
    public static final int VALOR_PARCELA_MINIMA_FORMA_PRODUTO_ESTOQUE_FISICO = 36;
    public static final int VALOR_PARCELA_MINIMA_CONDICAO_PRODUTO_ESTOQUE_FISICO = 37;
    public static final int VALOR_PARCELA_MINIMA_FIDELIDADE_PRODUTO_ESTOQUE_FISICO = 38;

    public static final int QUANTIDADE_ESTOQUE_FISICO_INVALIDO = 39;

    /**
     * Not final and without an initializer, so it is 0 until something assigns it. Passed as 0 to
     * the int constructor, it becomes msg_pedido_erro.
     */
    public static int DATA_ENTREGA_VAZIA;

    // msg is either one of the codes above or a string resource id
    public PedidoException(int msg){
        // Zero, which is also the default of an unset int, is replaced by the generic error
        // resource, so this constructor never leaves msg at 0. The implicit super() leaves
        // getMessage null here.
        if(msg == 0)
            msg = R.string.msg_pedido_erro;
        this.msg = msg;
    }

    /**
     * Leaves msg at 0, so handlers that read getMsg see no code for the text-based subclasses.
     */
    public PedidoException(String message){
        super(message);
    }

    /**
     * Returns either kind of value as stored; nothing records whether it is a code or a resource
     * id.
     */
    public int getMsg() {
        return msg;
    }

    /**
     * The Sem subclasses and PedidoGeradoException pass string resource ids, so getMsg returns the
     * id itself.
     */
    public static class PedidoSemTabelaPrecoException extends PedidoException {
        public PedidoSemTabelaPrecoException() {
            super(R.string.msg_pedido_sem_tabela);
        }
    }

    public static class PedidoSemCliente extends PedidoException {
        public PedidoSemCliente() {
            super(R.string.msg_valida_pedido_sem_cliente);
        }
    }

    public static class PedidoSemCondicaoPgtoException extends PedidoException {
        public PedidoSemCondicaoPgtoException() {
            super(R.string.msg_pedido_sem_condicao);
        }
    }

    public static class PedidoSemFormaPgtoException extends PedidoException {
        public PedidoSemFormaPgtoException() {
            super(R.string.msg_pedido_sem_forma);
        }
    }

    public static class PedidoSemEmpresaException extends PedidoException {
        public PedidoSemEmpresaException() {
            super(R.string.msg_pedido_sem_empresa);
        }
    }

    public static class PedidoSemCodigoException extends PedidoException {
        public PedidoSemCodigoException() {
            super(R.string.msg_pedido_sem_codigo);
        }
    }

    public static class PedidoGeradoException extends PedidoException {
        public PedidoGeradoException() {
            super(R.string.msg_pedido_gerado);
        }
    }

    public static class PedidoSemTipoOrdemException extends PedidoException {
        public PedidoSemTipoOrdemException() {
            super(R.string.msg_valida_pedido_sem_tipo);
        }
    }

    public static class PedidoSemItemException extends PedidoException {
        public PedidoSemItemException() {
            super(R.string.msg_valida_pedido_sem_itens);
        }
    }

    /**
     * From here the ValorMinimo and ParcelaMinima subclasses pass problem codes, one class per
     * constant; this one gives getMsg 9.
     */
    public static class PedidoValorMinimoException extends PedidoException {
        public PedidoValorMinimoException() {
            super(PedidoException.VALOR_MINIMO);
        }
    }

    public static class PedidoValorMinimoClienteException extends PedidoException {
        public PedidoValorMinimoClienteException() {
            super(PedidoException.VALOR_MINIMO_CLIENTE);
        }
    }

    public static class PedidoValorMinimoFormaException extends PedidoException {
        public PedidoValorMinimoFormaException() {
            super(PedidoException.VALOR_MINIMO_FORMA);
        }
    }

    public static class PedidoValorMinimoCondicaoException extends PedidoException {
        public PedidoValorMinimoCondicaoException() {
            super(PedidoException.VALOR_MINIMO_CONDICAO);
        }
    }

    public static class PedidoValorMinimoFidelidadeException extends PedidoException {
        public PedidoValorMinimoFidelidadeException() {
            super(PedidoException.VALOR_MINIMO_FIDELIDADE);
        }
    }

    /**
     * Code 8; the Cliente, Forma, Condicao and Fidelidade variants that follow give 15 to 18.
     */
    public static class PedidoParcelaMinimaException extends PedidoException {
        public PedidoParcelaMinimaException() {
            super(PedidoException.VALOR_PARCELA_MINIMA);
        }
    }

    public static class PedidoParcelaMinimaClienteException extends PedidoException {
        public PedidoParcelaMinimaClienteException() {
            super(PedidoException.VALOR_PARCELA_MINIMA_CLIENTE);
        }
    }

    public static class PedidoParcelaMinimaFormaException extends PedidoException {
        public PedidoParcelaMinimaFormaException() {
            super(PedidoException.VALOR_PARCELA_MINIMA_FORMA);
        }
    }

    public static class PedidoParcelaMinimaCondicaoException extends PedidoException {
        public PedidoParcelaMinimaCondicaoException() {
            super(PedidoException.VALOR_PARCELA_MINIMA_CONDICAO);
        }
    }

    public static class PedidoParcelaMinimaFidelidadeException extends PedidoException {
        public PedidoParcelaMinimaFidelidadeException() {
            super(PedidoException.VALOR_PARCELA_MINIMA_FIDELIDADE);
        }
    }

    /**
     * Code 10, the only maximum-value code.
     */
    public static class PedidoValorMaximoException extends PedidoException {
        public PedidoValorMaximoException() {
            super(PedidoException.VALOR_MAXIMO);
        }
    }

    /**
     * Together with PedidoValorMaximoPorTabelaException, carries its text in getMessage while
     * getMsg returns 0.
     */
    public static class PedidoValorMinimoPorTabelaException extends PedidoException {
        public PedidoValorMinimoPorTabelaException(String message){
            super(message);
        }
    }

    public static class PedidoValorMaximoPorTabelaException extends PedidoException {
        public PedidoValorMaximoPorTabelaException(String message){
            super(message);
        }
    }

    /**
     * The supertype is written fully qualified because inside PedidoException the simple name
     * would resolve to this nested class itself. It extends the package-level class of that name
     * rather than PedidoException, and accepts either one message or a list of strings.
     */
    public static class PedidoLimitesLocalEstoqueException extends br.com.midatec.afv.pedido.exeptions.PedidoLimitesLocalEstoqueException{
        public PedidoLimitesLocalEstoqueException(String message){
            super(message);
        }

        public PedidoLimitesLocalEstoqueException(List<String> strings) {
            super(strings);
        }
    }

    /**
     * Text-based like the PorTabela classes, so getMsg returns 0.
     */
    public static class PedidoTemBonificacaoException extends PedidoException {
        public PedidoTemBonificacaoException(String message) {
            super(message);
        }
    }

    /**
     * ENTRADA_FUTURA versions of the classes above: the value minimums pass codes 20 to 24 and the
     * instalment minimums 19 and 25 to 28.
     */
    public static class PedidoValorMinimoEntradaFuturaException extends PedidoException {
        public PedidoValorMinimoEntradaFuturaException() {
            super(PedidoException.VALOR_MINIMO_ENTRADA_FUTURA);
        }
    }

    public static class PedidoValorMinimoClienteEntradaFuturaException extends PedidoException {
        public PedidoValorMinimoClienteEntradaFuturaException() {
            super(PedidoException.VALOR_MINIMO_CLIENTE_ENTRADA_FUTURA);
        }
    }

    public static class PedidoValorMinimoFormaEntradaFuturaException extends PedidoException {
        public PedidoValorMinimoFormaEntradaFuturaException() {
            super(PedidoException.VALOR_MINIMO_FORMA_ENTRADA_FUTURA);
        }
    }

    public static class PedidoValorMinimoCondicaoEntradaFuturaException extends PedidoException {
        public PedidoValorMinimoCondicaoEntradaFuturaException() {
            super(PedidoException.VALOR_MINIMO_CONDICAO_ENTRADA_FUTURA);
        }
    }

    public static class PedidoValorMinimoFidelidadeEntradaFuturaException extends PedidoException {
        public PedidoValorMinimoFidelidadeEntradaFuturaException() {
            super(PedidoException.VALOR_MINIMO_FIDELIDADE_ENTRADA_FUTURA);
        }
    }

    public static class PedidoParcelaMinimaEntradaFuturaException extends PedidoException {
        public PedidoParcelaMinimaEntradaFuturaException() {
            super(PedidoException.VALOR_PARCELA_MINIMA_ENTRADA_FUTURA);
        }
    }

    public static class PedidoParcelaMinimaClienteEntradaFuturaException extends PedidoException {
        public PedidoParcelaMinimaClienteEntradaFuturaException() {
            super(PedidoException.VALOR_PARCELA_MINIMA_CLIENTE_ENTRADA_FUTURA);
        }
    }

    public static class PedidoParcelaMinimaFormaEntradaFuturaException extends PedidoException {
        public PedidoParcelaMinimaFormaEntradaFuturaException() {
            super(PedidoException.VALOR_PARCELA_MINIMA_FORMA_ENTRADA_FUTURA);
        }
    }

    public static class PedidoParcelaMinimaCondicaoEntradaFuturaException extends PedidoException {
        public PedidoParcelaMinimaCondicaoEntradaFuturaException() {
            super(PedidoException.VALOR_PARCELA_MINIMA_CONDICAO_ENTRADA_FUTURA);
        }
    }

    public static class PedidoParcelaMinimaFidelidadeEntradaFuturaException extends PedidoException {
        public PedidoParcelaMinimaFidelidadeEntradaFuturaException() {
            super(PedidoException.VALOR_PARCELA_MINIMA_FIDELIDADE_ENTRADA_FUTURA);
        }
    }

    /**
     * PRODUTO_ESTOQUE_FISICO value minimums pass codes 30 to 34.
     */
    public static class PedidoValorMinimoProdutoEstoqueFisicoException extends PedidoException {
        public PedidoValorMinimoProdutoEstoqueFisicoException() {
            super(PedidoException.VALOR_MINIMO_PRODUTO_ESTOQUE_FISICO);
        }
    }

    public static class PedidoValorMinimoClienteProdutoEstoqueFisicoException extends PedidoException {
        public PedidoValorMinimoClienteProdutoEstoqueFisicoException() {
            super(PedidoException.VALOR_MINIMO_CLIENTE_PRODUTO_ESTOQUE_FISICO);
        }
    }

    public static class PedidoValorMinimoFormaProdutoEstoqueFisicoException extends PedidoException {
        public PedidoValorMinimoFormaProdutoEstoqueFisicoException() {
            super(PedidoException.VALOR_MINIMO_FORMA_PRODUTO_ESTOQUE_FISICO);
        }
    }

    public static class PedidoValorMinimoCondicaoProdutoEstoqueFisicoException extends PedidoException {
        public PedidoValorMinimoCondicaoProdutoEstoqueFisicoException() {
            super(PedidoException.VALOR_MINIMO_CONDICAO_PRODUTO_ESTOQUE_FISICO);
        }
    }

    public static class PedidoValorMinimoFidelidadeProdutoEstoqueFisicoException extends PedidoException {
        public PedidoValorMinimoFidelidadeProdutoEstoqueFisicoException() {
            super(PedidoException.VALOR_MINIMO_FIDELIDADE_PRODUTO_ESTOQUE_FISICO);
        }
    }

    /**
     * The matching instalment minimums pass 29, then 35 to 38 for the Cliente, Forma, Condicao and
     * Fidelidade variants.
     */
    public static class PedidoParcelaMinimaProdutoEstoqueFisicoException extends PedidoException {
        public PedidoParcelaMinimaProdutoEstoqueFisicoException() {
            super(PedidoException.VALOR_PARCELA_MINIMA_PRODUTO_ESTOQUE_FISICO);
        }
    }

    public static class PedidoParcelaMinimaClienteProdutoEstoqueFisicoException extends PedidoException {
        public PedidoParcelaMinimaClienteProdutoEstoqueFisicoException() {
            super(PedidoException.VALOR_PARCELA_MINIMA_CLIENTE_PRODUTO_ESTOQUE_FISICO);
        }
    }

    public static class PedidoParcelaMinimaFormaProdutoEstoqueFisicoException extends PedidoException {
        public PedidoParcelaMinimaFormaProdutoEstoqueFisicoException() {
            super(PedidoException.VALOR_PARCELA_MINIMA_FORMA_PRODUTO_ESTOQUE_FISICO);
        }
    }

    public static class PedidoParcelaMinimaCondicaoProdutoEstoqueFisicoException extends PedidoException {
        public PedidoParcelaMinimaCondicaoProdutoEstoqueFisicoException() {
            super(PedidoException.VALOR_PARCELA_MINIMA_CONDICAO_PRODUTO_ESTOQUE_FISICO);
        }
    }

    public static class PedidoParcelaMinimaFidelidadeProdutoEstoqueFisicoException extends PedidoException {
        public PedidoParcelaMinimaFidelidadeProdutoEstoqueFisicoException() {
            super(PedidoException.VALOR_PARCELA_MINIMA_FIDELIDADE_PRODUTO_ESTOQUE_FISICO);
        }
    }

    /**
     * Code 39, the last one declared.
     */
    public static class PedidoComEstoqueFisicoInvalidoException extends PedidoException {
        public PedidoComEstoqueFisicoInvalidoException() {
            super(PedidoException.QUANTIDADE_ESTOQUE_FISICO_INVALIDO);
        }
    }

    /**
     * Deletion refusals. PEDIDO_GERADO and PEDIDO_ENVIADO are resource ids, so getMsg returns the
     * id directly.
     */
    public static class PedidoExcluirException extends PedidoException {
        public static final int PEDIDO_GERADO = R.string.msg_pedido_gerado_nao_excluir;
        public static final int PEDIDO_ENVIADO = R.string.msg_pedido_enviado_nao_excluir;

        public PedidoExcluirException(int msg) {
            super(msg);
        }

        public static class PedidoEnviadoException extends PedidoExcluirException {
            public PedidoEnviadoException() {
                super(PEDIDO_ENVIADO);
            }
        }

        /**
         * Shares its simple name with PedidoException.PedidoGeradoException but is a separate
         * class carrying msg_pedido_gerado_nao_excluir. Inside PedidoExcluirException the simple
         * name resolves to this one, and a catch for either class does not catch the other.
         */
        public static class PedidoGeradoException extends PedidoExcluirException {
            public PedidoGeradoException() {
                super(PEDIDO_GERADO);
            }
        }
    }
}
