package br.com.midatec.afv.pedido.exeptions;

import java.util.List;

/**
 * Order breaks the value limits of one or more stock locations. Built from the list of messages,
 * the message holds each one on its own line.
 */
public class PedidoLimitesLocalEstoqueException extends PedidoException {

    public PedidoLimitesLocalEstoqueException(String message) {
        super(message);
    }

    public PedidoLimitesLocalEstoqueException(List<String> strings) {
        super(juntaMensagens(strings));
    }

    private static String juntaMensagens(List<String> strings) {
        StringBuilder sb = new StringBuilder();
        for (String s : strings) {
            sb.append(s).append("\n");
        }
        return sb.toString();
    }
}
