/*
 * Checked exceptions for item-level order errors, each subclass fixing its message text.
 * EstoqueException overrides getMessage: when a parameter asks for it, it appends a stock detail
 * template, then fills each ? in turn from the constructor arguments. The ItemUltrapassaException
 * family covers discount and surcharge limits.
 */
package br.com.midatec.afv.pedido.exeptions;

import br.com.midatec.afv.parametro.Param;
import br.com.midatec.util.FormatUtil;

public class ItemPedidoException extends Exception {

    public ItemPedidoException(String message){
        super(message);
    }

    public static class QuantidadeInvalidaException extends ItemPedidoException {
        public QuantidadeInvalidaException() {
            super("Quantidade digitada inválida");
        }
    }

    public static class EstoqueException extends ItemPedidoException {

        /**
         * Values for the ? placeholders, used in order. Each must be non-null, because toString is
         * called on it.
         */
        private final Object[] args;

        public EstoqueException(String message, Object... args){
            super(message);
            this.args = args;
        }

        @Override
        public String getMessage() {
            String message = super.getMessage();
            if(message != null){

                // Param is read on every getMessage call, so the template appears according to the
                // setting at that moment. The base messages contain no ?, so with the setting off
                // the text comes back unchanged.
                if(Param.getParam().isExibeAvisoEstoque())
                    message = message.concat("\n\nEstoque atual: ?\nEstoque Mínimo: ?\nQtd. digitada: ?");

                int i = 0;
                // Stops when no ? remains or the arguments run out, so extra arguments are
                // ignored.
                while (message.contains("?") && args.length > i) {
                    Object o = args[i];
                    String msgArgs = args[i].toString();
                    if(o instanceof Double) {
                        // Whole Doubles are formatted with 0 decimal places and the rest with 2;
                        // for example, 12.0 gets 0 places and 3.75 gets 2. Other argument types
                        // use toString.
                        int casas = (((Double) o) % 1 == 0) ? 0 : 2;
                        msgArgs = FormatUtil.toDecimal((Double) args[i], casas);
                    }
                    // The argument text is used as a regex replacement string, so a $ or backslash
                    // in it is read as a group reference or an escape.
                    message = message.replaceFirst("[?]", msgArgs);
                    i++;
                }

                // Removes any ? left when there were fewer arguments than placeholders; for
                // example, with two arguments the Qtd. digitada value stays blank.
                message = message.replaceAll("[?]", "");
            }
            return message;
        }

        public static class EstoqueUltrapassadoException extends EstoqueException {

            public EstoqueUltrapassadoException(Object... args) {
                super("Estoque insuficiente para venda!", args);
            }
        }

        public static class EstoqueMinimoUltrapassadoException extends EstoqueException {

            public EstoqueMinimoUltrapassadoException(Object... args) {
                super("Estoque mínimo insuficiente para venda!", args);
            }
        }
    }

    /**
     * Groups the fixed-message exceptions for discount and surcharge limits, so one catch can
     * handle them all.
     */
    public static class ItemUltrapassaException extends ItemPedidoException{

        public ItemUltrapassaException(String message) {
            super(message);
        }

        public static class ItemUltrapassaDescontoFlexException extends ItemUltrapassaException{
            public ItemUltrapassaDescontoFlexException() {
                super("Desconto ultrapassa o valor mínimo flex");
            }
        }

        public static class ItemUltrapassaRetornoException extends ItemUltrapassaException{
            public ItemUltrapassaRetornoException() {
                super("Desconto retorno inválido");
            }
        }

        public static class ItemUltrapassaAcrescimoMaximoException extends ItemUltrapassaException{
            public ItemUltrapassaAcrescimoMaximoException() {
                super("Acréscimo máximo ultrapassado");
            }
        }

        public static class ItemUltrapassaDescontoMaximoException extends ItemUltrapassaException{
            public ItemUltrapassaDescontoMaximoException() {
                super("Desconto máximo ultrapassado");
            }
        }
    }
}
