/*
 * Checks every proposal already sent, taken from PedidoRep, by asking the web endpoint for its
 * current state with a GET per order. On success the order is reloaded, the returned items are
 * merged in, and an approved or rejected status is derived. The order is then saved and the
 * customer's quote is updated. Each order's failure is reported through progress and the loop
 * moves on. Only an exception outside that per-order handling makes the task return false.
 */
package br.com.midatec.afv.pedido.modulos.proposta;

import br.com.midatec.afv.R;
import br.com.midatec.afv.dados.ItemPedido;
import br.com.midatec.afv.dados.Pedido;
import br.com.midatec.afv.pedido.modulos.ModuleWithPropostaRequest;
import br.com.midatec.afv.persistence.PedidoRep;
import br.com.midatec.async.Progress;
import br.com.midatec.sinc.BaseRequestTask;
import br.com.midatec.util.log.MyLog;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

public class RecebePropostaWeb extends ModuleWithPropostaRequest<Void, Boolean> {

    /**
     * The URL is built from the order's data; the connect timeout is 11000 ms. executeRequest,
     * inherited, returns success, status code and body.
     */
    private BaseRequestTask.ResultRequest getProposta(Pedido dadosPedido)
            throws BaseRequestTask.ConnectionNullPointerException, IOException {
        URL url = new URL(EndPointPropostaWeb.PROPOSTA.ORDENS.build(dadosPedido));
        HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
        httpURLConnection.setRequestMethod("GET");
        httpURLConnection.setConnectTimeout(11000);
        return executeRequest(httpURLConnection);
    }

    /**
     * A single item flagged "N" rejects the whole proposal: items S, N, S give REPROVADA. An empty
     * item list gives APROVADA.
     */
    private String getStatusProposta(Pedido pedido) {
        for (ItemPedido item : pedido.getItens())
            if (item.getItemPropAprovado().equals("N"))
                return "PROPOSTA WEB REPROVADA";
        return "PROPOSTA WEB APROVADA";
    }

    public static RecebePropostaWeb newInstance() {
        return new RecebePropostaWeb();
    }

    /**
     * The message is formatted with args only when some are passed; the progress value is always
     * 0.
     */
    private void progress(int stringId, Object... args) {
        publishProgress(new Progress(0, args.length > 0 ? getString(stringId, args) : getString(stringId)));
    }

    @Override
    public Boolean doInBackground(Void v) {
        Progress progress;
        try {
            progress(R.string.text_obtendo_dados_proposta);
            List<Pedido> pedidos = PedidoRep.getInstance().buscaPropostasEnviadas();
            for (Pedido dadosPedido : pedidos) {
                // Orders without a customer cannot be processed, so they are reported, logged and
                // skipped.
                if(dadosPedido.getCliente()==null){
                    progress(R.string.error_recuperando_cliente_ao_proposta, dadosPedido.getNumeroPedidoERP());
                    MyLog.e(getString(R.string.error_recuperando_cliente_ao_proposta, dadosPedido.getNumeroPedidoERP()));
                    continue;
                }
                try {
                    BaseRequestTask.ResultRequest resultRequest = getProposta(dadosPedido);
                    if (resultRequest.isSuccess) {
                        try {
                            // The full order is loaded before merging, so the returned items apply
                            // to complete local data.
                            dadosPedido = carregaPedido(dadosPedido);
                            PedidoProposta pedidoProposta = gson.fromJson(resultRequest.body, PedidoProposta.class);
                            processaItensPedido(dadosPedido, pedidoProposta);
                            // Status is computed after the merge, so it reflects the item flags
                            // just received.
                            dadosPedido.setStatus(getStatusProposta(dadosPedido));
                            // getEmpresa must be non-null here; otherwise the error lands in the
                            // catch below and this order is reported as failed.
                            PedidoRep.getInstance().insertOrUpdate(dadosPedido, dadosPedido.getEmpresa().getEmpresaDecimais());
                            PedidoRep.getInstance().updateSetOrcamentoCliente(dadosPedido);
                            progress(R.string.text_proposta_enviado_combrs, dadosPedido.getNumeroPedidoERP());
                        } catch (Exception e) {
                            progress = new Progress(0, getString(R.string.text_proposta_processar_item, dadosPedido.getNumeroPedidoERP()));
                            progress.setFailed(true);
                            publishProgress(progress);
                            MyLog.e(getString(R.string.text_proposta_processar_item, dadosPedido.getNumeroPedidoERP()), e);
                        }
                    } else {
                        // A 400 response is skipped silently. Any other unsuccessful code
                        // publishes a failed progress that carries no order number.
                        if (resultRequest.code != HttpURLConnection.HTTP_BAD_REQUEST) {
                            progress = new Progress(0, getString(R.string.err_request_proposta_retorno));
                            progress.setFailed(true);
                            publishProgress(progress);
                        }
                    }
                } catch (Exception e) {
                    // Connection and IO errors get an order-specific message, distinct from other
                    // errors; neither is marked failed.
                    if (e instanceof IOException)
                        progress(getString(R.string.err_request_proposta_order_number, dadosPedido.getNumeroPedidoERP()));
                    else
                        progress(getString(R.string.err_request_proposta) + ": " + dadosPedido.getNumeroPedidoERP());
                }
            }
            progress(R.string.pedidos_finalizados);

            //entrega progresso vazio ao final do processamento
            progress = new Progress(0, "");
            publishProgress(progress);

            return true;
        } catch (Exception exception) {
            logError(getString(R.string.err_request_proposta), exception);
            return false;
        }
    }
}
