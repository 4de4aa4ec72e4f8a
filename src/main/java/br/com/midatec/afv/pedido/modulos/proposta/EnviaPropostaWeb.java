/*
 * Sends an order as a web proposal and returns a share intent carrying a short link to it.
 * doInBackground reloads the order and its items, builds a PedidoProposta and POSTs it as JSON,
 * then updates balances, status and history locally. The shared ProductImagesContainer links the
 * two phases: the builder's listener fills it, and onPostExecute reads its path to start the S3
 * upload. The result is null when the POST is not confirmed, the task is cancelled, or an error
 * comes before the intent is built.
 */
package br.com.midatec.afv.pedido.modulos.proposta;

import android.content.Intent;
import android.util.Pair;

import br.com.midatec.afv.R;
import br.com.midatec.afv.customerx.CustomerXTrackable;
import br.com.midatec.afv.customerx.IdentifierTracker;
import br.com.midatec.afv.dados.Pedido;
import br.com.midatec.afv.dados.SaldoVerba;
import br.com.midatec.afv.dados.SaldoVerbaBonificacao;
import br.com.midatec.afv.pedido.modulos.ProductImagesContainer;
import br.com.midatec.afv.pedido.modulos.SendImagesS3Worker;
import br.com.midatec.afv.pedido.modulos.ShorterLink;
import br.com.midatec.afv.pedido.modulos.orcamento.OrcamentoException;
import br.com.midatec.afv.persistence.ItemPedidoRep;
import br.com.midatec.afv.persistence.PedidoRep;
import br.com.midatec.afv.persistence.SaldoRep;
import br.com.midatec.afv.persistence.SaldoVerbaBonificacaoRep;
import br.com.midatec.afv.representante.repo.RepresentanteRep;
import br.com.midatec.sinc.BaseRequestTask;
import br.com.midatec.sinc.model.Representante;
import br.com.midatec.util.Utils;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

public class EnviaPropostaWeb extends BaseRequestTask<EnviaPropostaWeb.Param, Intent> implements
    CustomerXTrackable {

  /**
   * Input for one send: the order and the options chosen for it.
   */
  public static class Param {

    Pedido pedido;
    PropostaOpcoes propostaOpcoes;

    public Param(Pedido pedido, PropostaOpcoes propostaOpcoes) {
      this.pedido = pedido;
      this.propostaOpcoes = propostaOpcoes;
    }
  }

  /**
   * Set in doInBackground after a successful send, then read in onPostExecute to decide on and run
   * the image upload.
   */
  private boolean mIsEnviaImagensDepois;
  private volatile String mCodigoEmpresa;

  @Override
  public IdentifierTracker getIdentifier() {
    return IdentifierTracker.PROPOSTA_WEB;
  }

  @Override
  public void onPreExecute() {
    super.onPreExecute();
    // Rebuilds the inherited gson so that fields named "template" are left out of the JSON written
    // by post.
    gson = gson.newBuilder()
        .addSerializationExclusionStrategy(new ExclusionStrategy() {
          @Override
          public boolean shouldSkipField(FieldAttributes f) {
            return ("template".equals(f.getName()));
          }

          @Override
          public boolean shouldSkipClass(Class<?> clazz) {
            return false;
          }
        }).create();
  }

  public EnviaPropostaWeb.Param param(Pedido pedido, PropostaOpcoes opcoes) {
    return new EnviaPropostaWeb.Param(pedido, opcoes);
  }

  /**
   * Writes body as UTF-8 JSON and returns the connection without reading the response. Connect and
   * read timeouts are 11 seconds, and header adds one optional request property. If writing fails,
   * the connection is disconnected and null goes back to sendProposta, which passes it straight to
   * executeRequest.
   */
  public HttpURLConnection post(URL url, Object body, Pair<String, String> header)
      throws IOException {
    HttpURLConnection connection = (HttpURLConnection) url.openConnection();
    connection.setRequestProperty("Content-Type", "application/json");
    if (header != null) {
      connection.setRequestProperty(header.first, header.second);
    }
    connection.setRequestMethod("POST");
    connection.setDoOutput(true);
    connection.setConnectTimeout(11000);
    connection.setReadTimeout(11000);
    BufferedWriter writer = null;
    try {
      writer = new BufferedWriter(
          new OutputStreamWriter(connection.getOutputStream(), "UTF-8"));
      String json = gson.toJson(body, body.getClass());
      writer.write(json);
      writer.flush();
      writer.close();

    } catch (Exception e) {
      if (writer != null) {
        try {
          writer.close();
        } catch (IOException ignored) {
        }
      }
      connection.disconnect();
      return null;
    }
    return connection;
  }

  /**
   * Monta a proposta do pedido para envio
   *
   * @param pedido dados do pedido a ser montado
   * @return um objeto {@link PedidoProposta} com dados para request
   */
  private PedidoProposta carregaPedidoProposta(Pedido pedido, PropostaOpcoes opcoes)
      throws OrcamentoException {
    // The shared container is closed before the build. When high-quality images are chosen, the
    // listener adds one image name per product and per segregation; otherwise no names are
    // collected.
    ProductImagesContainer.get().close();
    PedidoProposta request = new PedidoPropostaBuilder()
        .preferenciaImagensAltaQualidade(true)
        .enviaValores(opcoes.isEnviaValores())
        .linksComoImagens(true)
        .listener(!opcoes.isEnviaImagensAltaQualidade() ? null : new PedidoPropostaBuilder.ItemPedidoListener() {
          @Override
          public void onProdutoAdicionado(String codigoProduto) {
            ProductImagesContainer.get()
                .addImage(Utils.retornaNomeImagem(codigoProduto, 2, true));
          }

          @Override
          public void onSegregacaoAdicionada(String codigoProduto, String segregacao) {
            ProductImagesContainer.get()
                .addImage(Utils.retornaNomeImagem(codigoProduto, segregacao, 2, true));
          }
        })
        .build(pedido);
    return request;
  }

  private Pedido carregaPedidoEnvio(Pedido pedido) {
    // Reloads the stored order by ERP number, order type and company, then its items. A missing
    // order makes setItens throw NullPointerException, which doInBackground reports as an
    // incomplete order.
    Pedido pedidoEnvio = PedidoRep.getInstance()
        .getPedido(pedido.getNumeroPedidoERP(), pedido.getTipoPedido().getCodigo(), pedido.getEmpresa().getCodigo());
    pedidoEnvio.setItens(ItemPedidoRep.getInstance().getAllPorPedido(pedido));
    return pedidoEnvio;
  }

  private void atualizaVerbas(Pedido pedido) {
    // doInBackground calls this before setOrcamento(true); called after it, this check would
    // always skip the balances.
    if (!pedido.isOrcamento()) {
      SaldoVerba verba = SaldoRep.getInstance(getContext())
          .getById(br.com.midatec.afv.parametro.Param.getParam().getCodigoVendedor());
      if (verba != null) {
        verba.creditaSaldo(pedido.getVerbaUtilizada());
        SaldoRep.getInstance(getContext()).insert(verba);
      }
      SaldoVerbaBonificacao verbaBonificacao = SaldoVerbaBonificacaoRep.getInstance()
          .getById(br.com.midatec.afv.parametro.Param.getParam().getCodigoVendedor());
      if (br.com.midatec.afv.parametro.Param.getParam().isUtilizaVerbaBonificada() && verbaBonificacao != null) {
        // The bonus balance receives the negated bonus amount, so 50 used becomes
        // atualizaSaldo(-50), and only when bonus budgets are enabled.
        verbaBonificacao.atualizaSaldo(-pedido.getVerbaBonificada());
        SaldoVerbaBonificacaoRep.getInstance().insert(verbaBonificacao);
      }
    }
  }

  private boolean sendProposta(Pedido pedido, PedidoProposta pedidoRequest)
      throws ConnectionNullPointerException, IOException {
    URL url = new URL(EndPointPropostaWeb.PROPOSTA.ORDENS.build(pedido));
    HttpURLConnection connection = post(url, pedidoRequest, null);
    return executeRequest(connection).isSuccess;
  }

  private Intent buildIntentResult(Pedido pedido) {
    // The share text holds the shortened front-end link. The subject is the representative's name
    // or the configured seller name.
    String link = ShorterLink.shorten(EndPointPropostaWeb.PROPOSTA.LINK.build(pedido));

    Intent it = new Intent();
    it.setType("text/plain");
    it.setAction(Intent.ACTION_SEND);
    it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    it.putExtra(Intent.EXTRA_SUBJECT, getRepresentante(pedido.getRepresentante()));
    it.putExtra(Intent.EXTRA_TEXT, getString(R.string.msg_proposta_ws_enviada, link));

    return it;
  }

  @Override
  public Intent doInBackground(EnviaPropostaWeb.Param param) {
    Intent intent = null;
    try {
      Pedido pedido = carregaPedidoEnvio(param.pedido);
      if (!isCancelled()) {

        PedidoProposta proposta = carregaPedidoProposta(pedido, param.propostaOpcoes);

        // If the task is cancelled after the POST succeeds, no local update runs and the send
        // error is logged instead.
        if (sendProposta(pedido, proposta) && !isCancelled()) {
          intent = buildIntentResult(pedido);
          atualizaVerbas(pedido);
          pedido.setOrcamento(true);
          pedido.setStatus("PROPOSTA WEB ENVIADA");
          PedidoRep.getInstance().updateSetOrcamentoCliente(pedido);
          PropostaWebHistorico.salva(pedido.getNumeroPedidoERP(), pedido);
          // The company code and images-later flag are kept for onPostExecute.
          mCodigoEmpresa = pedido.getEmpresa().getCodigo();
          mIsEnviaImagensDepois = param.propostaOpcoes.isEnviarImagensDepois();
        } else {
          logError(getString(R.string.erro_envia_proposta));
        }
      }
    } catch (NullPointerException e) {
      e.printStackTrace();
      logError(getString(R.string.erro_pedido_incompleto), e);
    } catch (Exception e) {
      e.printStackTrace();
      logError(getString(R.string.erro_envia_dados_proposta), e);
    }
    return intent;
  }

  @Override
  public void onPostExecute(Intent result) {
    super.onPostExecute(result);
    String path = ProductImagesContainer.get().getCurrentPath();

    // Images are uploaded only after a successful send with images-later chosen, and only then is
    // the container closed.
    if (result != null) {
      //decidiu enviar imagens depois: envia e limpa os dados
      if (mIsEnviaImagensDepois) {
        sendImages(path);
        ProductImagesContainer.get().close();
      }
    }
  }

  private void sendImages(String path) {
    SendImagesS3Worker.start(mCodigoEmpresa, path, "Proposta Web");
  }

  /**
   * Falls back to the configured seller name when the representative code is not found.
   */
  private String getRepresentante(String codigo) {
    Representante representante = RepresentanteRep.getInstance().getById(codigo);
    if (representante != null) {
      return representante.getNome();
    }
    return br.com.midatec.afv.parametro.Param.getParam().getNomeVendedor();
  }

}
