/*
 * Checked exceptions for product lookup failures during an order. The abstract base lets callers
 * catch every case together or branch on the nested subclass. Only the suspension case carries
 * data: the end date of the suspension, as a string.
 */
package br.com.midatec.afv.pedido;

public abstract class ProdutoException extends Exception {

    public static class ProdutoNaoAutorizado extends ProdutoException {
    }
    public static class ProdutoEmPeridoDeSuspensao extends ProdutoException {

        /**
         * End date of the suspension, kept as given, for use in the caller's message.
         */
        final String dataFinal;
        public ProdutoEmPeridoDeSuspensao(String dataFinal) {
            this.dataFinal = dataFinal;
        }

        public String getDataFinal() {
            return dataFinal;
        }
    }
    public static class ProdutoNotFound extends ProdutoException {
    }
    public static class ProdutoSemPrecoException extends ProdutoException {
    }
    public static class ProdutoSemEmbalagemException extends ProdutoException {
    }
    public static class ProdutoSemSegregacaoException extends ProdutoException {
    }
}
