/*
 * Checked exceptions for multi-store order item validation. ItemUltrapassaException groups the
 * limit-exceeded cases, and each subclass fixes its own message in a no-argument constructor.
 * Callers can therefore catch one case, the whole group or the base type, and show getMessage()
 * directly.
 */
package br.com.midatec.afv.pedidomultiloja;

public class ItemPedidoMultilojaException extends Exception {

    /**
     * The message is passed through unchanged and becomes the text returned by getMessage().
     */
    public ItemPedidoMultilojaException(String message) {
        super(message);
    }



	/**
	 * The base of all seven nested cases below, so a single catch on this type covers every
	 * exceeded limit.
	 */
	public static class ItemUltrapassaException extends ItemPedidoMultilojaException {
		public ItemUltrapassaException(String message) {
			super(message);
		}



		public static class ItemUltrapassaQuantidadeMaxMin extends ItemUltrapassaException {
			public ItemUltrapassaQuantidadeMaxMin() {
				super("Quantidade inválida para todos os clientes");
			}
		}



		public static class ItemUltrapassaQuantidadeMin extends ItemUltrapassaException {
			public ItemUltrapassaQuantidadeMin() {
				super("Quantidade min ultrapassada para todos os clientes");
			}
		}



		public static class ItemUltrapassaQuantidadeMax extends ItemUltrapassaException {
			public ItemUltrapassaQuantidadeMax() {
				super("Quantidade máx ultrapassada para todos os clientes");
			}
		}



		public static class ItemUltrapassaDescontoMaximoException extends ItemUltrapassaException {
			public ItemUltrapassaDescontoMaximoException() {
				super("Desconto máximo ultrapassado para todos os clientes");
			}
		}



		public static class ItemUltrapassaAcrescimoMaximoException extends ItemUltrapassaException {
			public ItemUltrapassaAcrescimoMaximoException() {
				super("Acréscimo máximo ultrapassado para todos os clientes");
			}
		}



        /**
         * Unlike its sibling cases, this message does not say that the limit was exceeded for all
         * customers.
         */
        public static class ItemUltrapassaDescontoFlexException extends ItemUltrapassaException {
            public ItemUltrapassaDescontoFlexException() {
                super("Desconto ultrapassa o valor mínimo flex");
            }
        }



		public static class ItemUltrapassaAcrescDesc extends ItemUltrapassaException {
			public ItemUltrapassaAcrescDesc() {
				super("Descontos e acrescimos inválidos");
			}
		}
	}
}
