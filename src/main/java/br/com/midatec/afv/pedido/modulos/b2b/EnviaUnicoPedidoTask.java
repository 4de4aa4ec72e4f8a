/*
 * Sends a single order as a B2B quote in the background through B2BService.enviaTemplates and
 * hands back its B2BResult; param bundles the order with the link expiry date, which
 * doInBackground passes in the service's order, date first.
 */
package br.com.midatec.afv.pedido.modulos.b2b;

import br.com.midatec.afv.dados.Pedido;
import br.com.midatec.async.SingleAsynchronous;

public class EnviaUnicoPedidoTask extends SingleAsynchronous<EnviaUnicoPedidoTask.Param, B2BService.B2BResult> {

    public Param param(Pedido p, String dataValidadeLinkB2B) {
        return new Param(p, dataValidadeLinkB2B);
    }

    @Override
    public B2BService.B2BResult doInBackground(Param param) {
        return B2BService.getInstance().enviaTemplates(param.dataExpira, param.pedido);
    }

    public static class Param {
        String dataExpira;
        Pedido pedido;

        public Param(Pedido pedido, String dataExpira) {
            this.pedido = pedido;
            this.dataExpira = dataExpira;
        }
    }
}
