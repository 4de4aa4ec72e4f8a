/*
 * Fetches the replies to budgets already sent to the web budget module and stores them on the
 * matching local orders. doInBackground runs only when GuaSharedRep reports the module. It then
 * loads the sent budgets and sends a GET for each one that has a client. A successful body is
 * parsed into PedidoOrcamento, merged through the inherited carregaPedido and processaItensPedido,
 * saved, and marked "ORC. WEB RETORNO". A failure on one order is reported and skipped, so the
 * remaining orders still run.
 */
package br.com.midatec.afv.pedido.modulos.orcamento;

import br.com.midatec.afv.R;
import br.com.midatec.afv.dados.Pedido;
import br.com.midatec.afv.dados.PedidoOrcamento;
import br.com.midatec.afv.pedido.modulos.ModuleWithOrcamentoRequest;
import br.com.midatec.afv.persistence.PedidoRep;
import br.com.midatec.async.Progress;
import br.com.midatec.sinc.BaseRequestTask;
import br.com.midatec.sinc.persistence.GuaSharedRep;
import br.com.midatec.util.log.MyLog;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

public class RecebeOrcamentoCliente extends ModuleWithOrcamentoRequest<Void, Boolean> {

  public static RecebeOrcamentoCliente newInstance() {
    return new RecebeOrcamentoCliente();
  }

  /**
   * Formats the resource with args only when some are given, so a message without placeholders is
   * read as is.
   */
  private void progress(int resId, Object... args) {
    publishProgress(new Progress(0, args.length > 0 ? getString(resId, args) : getString(resId)));
  }

  /**
   * Opens a GET to the budget endpoint built from the order, with an 11-second connect timeout.
   * The inherited executeRequest then reads the status and body.
   */
  private BaseRequestTask.ResultRequest getOrcamento(Pedido pedido)
      throws BaseRequestTask.ConnectionNullPointerException, IOException {
    URL url = new URL(EndPointOrcamento.ORCAMENTO.ORDENS.build(pedido));
    HttpURLConnection connection = (HttpURLConnection) url.openConnection();
    connection.setRequestMethod("GET");
    connection.setConnectTimeout(11000);
    return executeRequest(connection);
  }

  @Override
  public Boolean doInBackground(Void param) {
    if (GuaSharedRep.getInstance().hasOrcamentoWebModule()) {
      try {
        progress(R.string.recebendo_orcamentos);
        List<Pedido> orcamentos = PedidoRep.getInstance().buscaOrcamentosEnviados();

        for (Pedido pedido : orcamentos) {
          // An order without a client is reported and logged but never requested.
          if (pedido.getCliente() == null) {
            progress(R.string.erro_receber_orcamento_cliente_nao_encontrado,
                pedido.getNumeroPedidoERP());
            MyLog.e(getString(R.string.erro_receber_orcamento_cliente_nao_encontrado,
                pedido.getNumeroPedidoERP()));
            continue;
          }
          try {
            BaseRequestTask.ResultRequest resultRequest = getOrcamento(pedido);
            if (resultRequest.isSuccess) {
              try {
                // The order is reloaded before the returned items are applied, and the reloaded
                // copy is what gets saved and named in messages.
                pedido = carregaPedido(pedido);
                processaItensPedido(pedido,
                    gson.fromJson(resultRequest.body, PedidoOrcamento.class));
                PedidoRep.getInstance()
                    .insertOrUpdate(pedido, pedido.getEmpresa().getEmpresaDecimais());
                pedido.setStatus("ORC. WEB RETORNO");
                PedidoRep.getInstance().updateSetOrcamentoCliente(pedido);
                progress(R.string.retorno_orcamento_recebido_sucesso, pedido.getNumeroPedidoERP());
              } catch (Exception e) {
                String msgError = getString(R.string.retorno_orcamento_nao_recebido_sucesso,
                    pedido.getNumeroPedidoERP());
                Progress progress = new Progress(0, msgError);
                progress.setFailed(true);
                publishProgress(progress);
                MyLog.e(msgError, e);
              }
            } else if (resultRequest.code != HttpURLConnection.HTTP_BAD_REQUEST) {
              String msgError = getString(R.string.erro_recebe_orcamento_servidor);
              Progress progress = new Progress(0, msgError);
              progress.setFailed(true);
              publishProgress(progress);
            }
          } catch (Exception e) {
            // Connection failures get their own message with the order number, and any other
            // failure gets the generic error.
            if (e instanceof IOException) {
              progress(
                  getString(R.string.erro_conexao_web_modulo_orcamento, pedido.getNumeroPedidoERP()));
            } else {
              progress(getString(R.string.erro_recebe_orcamento) + ": " + pedido.getNumeroPedidoERP());
            }
          }
        }
        // Returns TRUE once the loop ends, even if some orders failed. FALSE comes only when the
        // module is absent or an exception escapes outside the per-order handling.
        progress(R.string.retorno_orcamentos_recebidos_sucesso);
        publishProgress(new Progress(0, ""));

        return Boolean.TRUE;
      } catch (Exception e) {
        logError(getString(R.string.erro_recebe_orcamento), e);
      }
    }
    return Boolean.FALSE;
  }

}
