/*
 * Sends a stored order to the quote service as JSON and, on success, returns an email share Intent
 * carrying a shortened link to the quote. doInBackground reloads the order and builds a
 * PedidoOrcamento while collecting product image names in the shared ProductImagesContainer, then
 * posts it. It then builds the Intent, adjusts the seller's balances, marks the order as a sent
 * quote and saves it to the history. The company code and a flag set there tell onPostExecute to
 * upload the collected images and close the container. onPreExecute swaps in the Gson that drops
 * every field named "template".
 */
package br.com.midatec.afv.pedido.modulos.orcamento;

import android.content.Intent;
import android.util.Pair;

import br.com.midatec.afv.R;
import br.com.midatec.afv.customerx.CustomerXTrackable;
import br.com.midatec.afv.customerx.IdentifierTracker;
import br.com.midatec.afv.dados.Pedido;
import br.com.midatec.afv.dados.PedidoOrcamento;
import br.com.midatec.afv.dados.SaldoVerba;
import br.com.midatec.afv.dados.SaldoVerbaBonificacao;
import br.com.midatec.afv.pedido.modulos.PedidoOrcamentoBuilder;
import br.com.midatec.afv.pedido.modulos.ProductImagesContainer;
import br.com.midatec.afv.pedido.modulos.SendImagesS3Worker;
import br.com.midatec.afv.pedido.modulos.ShorterLink;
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

/**
 * Task para enviar pedido como Orçamento.
 */
public class EnviaOrcamentoCliente extends BaseRequestTask<EnviaOrcamentoCliente.Param, Intent> implements CustomerXTrackable {

    /**
     * Set in doInBackground after a successful send and read by sendImages from onPostExecute.
     */
    private volatile String mCodigoEmpresa;
    /**
     * True only after a successful send; onPostExecute uploads images only when it is set.
     */
    private boolean mIsEnviaImagensDepois;

    private PedidoOrcamento carregaPedidoOrcamento(Pedido pedido, OrcamentoOpcoes orcamentoOpcoes) throws OrcamentoException {

        // The shared container is closed before the builder runs; the listener then adds one image
        // name per product and per segregation the builder reports, and onPostExecute later
        // uploads from the container's current path.
        ProductImagesContainer.get().close();

        PedidoOrcamentoBuilder.ItemPedidoListener itemPedidoListener = new PedidoOrcamentoBuilder.ItemPedidoListener() {
            @Override
            public void onProdutoAdicionado(String codigoProduto) {
                ProductImagesContainer.get().addImage(Utils.retornaNomeImagem(codigoProduto, 2, true));
            }

            @Override
            public void onSegregacaoAdicionada(String codigoProduto, String codigoSegregacao) {
                ProductImagesContainer.get().addImage(Utils.retornaNomeImagem(codigoProduto, codigoSegregacao, 2, true));
            }
        };

        // Only the values choice comes from the options; high-quality images and links as images
        // are always on.
        return new PedidoOrcamentoBuilder()
                .preferenciaImagensAltaQualidade(true)
                .enviaValores(orcamentoOpcoes.isEnviaValores())
                .linksComoImagens(true)
                .listener(itemPedidoListener) //Listener para pegar imagens adicionadas no pedido
                .build(pedido);
    }

    private Pedido carregaPedidoEnvio(Pedido pedido) {

        // The order is reloaded by ERP number, type and company, and its items come from the item
        // repository; if getPedido returns null, setItens throws and doInBackground logs the
        // null-object error.
        Pedido pedidoEnvio = PedidoRep.getInstance().getPedido(
                pedido.getNumeroPedidoERP(),
                pedido.getTipoPedido().getCodigo(),
                pedido.getEmpresa().getCodigo());

        pedidoEnvio.setItens(ItemPedidoRep.getInstance()
                .getAllPorPedido(pedido));

        return pedidoEnvio;
    }

    private void atualizaVerbas(Pedido pedido) {

        // Runs before doInBackground sets the quote flag, so an order reloaded already flagged
        // changes no balance.
        if(!pedido.isOrcamento()) {
            SaldoVerba saldoVerba = SaldoRep.getInstance(getContext()).getById(br.com.midatec.afv.parametro.Param.getParam().getCodigoVendedor());
            if (saldoVerba != null) {
                // The used budget is credited back to the seller's balance, which is then stored
                // with insert.
                saldoVerba.creditaSaldo(pedido.getVerbaUtilizada());
                SaldoRep.getInstance(getContext()).insert(saldoVerba);
            }

            // Atualiza a verba bonificada
            SaldoVerbaBonificacao verbaBonificacao = SaldoVerbaBonificacaoRep.getInstance().getById(br.com.midatec.afv.parametro.Param.getParam().getCodigoVendedor());
            if(br.com.midatec.afv.parametro.Param.getParam().isUtilizaVerbaBonificada() && verbaBonificacao != null) {
                // The bonus balance gets the negated bonus amount, only when the parameter enables
                // bonus budget and a balance row exists.
                verbaBonificacao.atualizaSaldo(-pedido.getVerbaBonificada());
                SaldoVerbaBonificacaoRep.getInstance().insert(verbaBonificacao);
            }
        }
    }

    private boolean sendOrcamento(Pedido pedido, PedidoOrcamento pedidoOrcamento) throws ConnectionNullPointerException, IOException {

        URL url = new URL(

                EndPointOrcamento.ORCAMENTO.ORDENS.build(pedido)
        );

        // Success comes from executeRequest's isSuccess on the connection returned by post, which
        // is null when writing the body failed.
        return executeRequest(post(url, pedidoOrcamento, null)).isSuccess;
    }

    private Intent buildIntentResult(Pedido pedido) {

        // The link is the shortened front-end URL for this customer and ERP number.
        String link = ShorterLink.shorten(EndPointOrcamento.ORCAMENTO.LINK.build(pedido));

        // resultado
        Intent intent = new Intent();
        intent.setType("text/plain");
        intent.setAction(Intent.ACTION_SEND);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // opcoes do intent
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{pedido.getCliente().getEmail()});
        intent.putExtra(Intent.EXTRA_SUBJECT, getRepresentante(pedido.getRepresentante()));
        intent.putExtra(Intent.EXTRA_TEXT, getString(

                R.string.pedido_orcamento, link
        ));
        return intent;
    }

    private String getRepresentante(String codigoRepresentante) {
        // Falls back to the seller name in Param when the representative code has no record.
        Representante representante = RepresentanteRep.getInstance().getById(codigoRepresentante);
        if(representante != null) {
            return representante.getNome();
        }
        return br.com.midatec.afv.parametro.Param.getParam().getNomeVendedor();
    }

    private void sendImages(String path) {

        // The worker gets the company code saved after the send, the image path and a fixed label.
        SendImagesS3Worker.start(

                mCodigoEmpresa,

                path,

                "Orçamento Web"
        );
    }

    @Override
    public IdentifierTracker getIdentifier() {
        return IdentifierTracker.ORCAMENTO_WEB;
    }

    @Override
    public void onPreExecute() {
        super.onPreExecute();
        // Estratégia que ignora o campo "template" ao serializar
        gson = gson.newBuilder().addSerializationExclusionStrategy(new ExclusionStrategy() {

            @Override
            public boolean shouldSkipField(FieldAttributes f) {

                return "template".equals(f.getName());
            }
            @Override
            public boolean shouldSkipClass(Class<?> clazz) {

                return false;
            }

        }).create();
    }

    /**
     * Params de {@link EnviaOrcamentoCliente}.
     * @param pedido pedido para enviar como orçamento
     * @param orcamentoOpcoes opções de envio
     * @return {@link EnviaOrcamentoCliente.Param}
     */
    public Param param(Pedido pedido, OrcamentoOpcoes orcamentoOpcoes) {
        return new Param(pedido, orcamentoOpcoes);
    }

    public HttpURLConnection post(URL url, Object data, Pair<String, String> header) throws IOException {

        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        conn.setRequestProperty("Content-Type", "application/json");
        // header is optional; when given, its first value is the header name and its second the
        // value.
        if(header != null) {
            conn.setRequestProperty(header.first, header.second);
        }
        conn.setRequestMethod("POST");
        conn.setDoOutput(true);
        // Connecting and reading each time out after 11 seconds.
        conn.setConnectTimeout(11000);
        conn.setReadTimeout(11000);

        BufferedWriter writer = null;
        try {
            writer = new BufferedWriter(new OutputStreamWriter(conn.getOutputStream(), "UTF-8"));
            // Serialising by the runtime class makes Gson write the actual class's fields even
            // though data is typed Object.
            writer.write(gson.toJson(data, data.getClass()));

            writer.flush();

            writer.close();
        } catch (OutOfMemoryError | Exception e) {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException ignored) {
                }
            }
            conn.disconnect();
            return null;
        }

        return conn;
    }

    /**
     * Enviar pedido como orçamento.
     * @param params pedido e opções de orçamento
     * @return intent para envio por email ou null em caso de falha
     */
    @Override
    public Intent doInBackground(Param params) {
        try {
            //Carrega Pedido para enviar
            Pedido pedido = carregaPedidoEnvio(params.pedido);

            // Cancellation is checked before building and again after a successful send;
            // cancelling after the post returns null with nothing updated locally, though the
            // server already received the quote.
            if (!isCancelled()) {
                PedidoOrcamento pedidoOrcamento = carregaPedidoOrcamento(pedido, params.orcamentoOpcoes);
                //Só prossegue se enviou e não cancelou
                if (sendOrcamento(pedido, pedidoOrcamento) && !isCancelled()) {

                    // The Intent is built before any local update, so if shortening or building
                    // throws, balances and status stay as they were.
                    Intent intent = buildIntentResult(pedido);
                    //result for post execute
                    //atualizar valores
                    atualizaVerbas(pedido);
                    //Atualiza pedido
                    pedido.setOrcamento(true);
                    pedido.setStatus("ORC. WEB ENVIADO");
                    // The flag and status set just above are what this update stores.
                    PedidoRep.getInstance().updateSetOrcamentoCliente(pedido);
                    //Salva em orçamentos webs salvos
                    OrcamentoWebHistorico.salva(pedido.getNumeroPedidoERP(), pedido);

                    // Recorded only on success, for onPostExecute to use.
                    mCodigoEmpresa = pedido.getEmpresa().getCodigo();
                    mIsEnviaImagensDepois = true;

                    return intent;
                }
                // Reached when the post fails or the task was cancelled after it.
                logError(getString(R.string.erro_ao_enviar));
            }
        } catch (NullPointerException ex) {
            ex.printStackTrace();
            logError(getString(R.string.erro_objeto_nullo), ex);
        } catch (Exception e) {
            e.printStackTrace();
            logError(getString(R.string.erro_gerar_orcamento_web), e);
        }
        return null;
    }

    /**
     * Envia as imagens dos produtos quando o orçamento foi enviado.
     * @param resultado O intent para enviar via email
     */
    @Override
    public void onPostExecute(Intent resultado) {
        super.onPostExecute(resultado);

        // A failure reading the path leaves it empty; the upload still needs a non-null result and
        // the flag.
        String currentPath = "";
        try {
            currentPath = ProductImagesContainer.get().getCurrentPath();
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (resultado != null && mIsEnviaImagensDepois) {

            sendImages(currentPath);

            // The container is closed only after the worker was started with its path.
            ProductImagesContainer.get().close();
        }
    }

    /**
     * Holds the order and the options; the package-private fields are read directly in
     * doInBackground.
     */
    public static class Param {
        Pedido pedido;
        OrcamentoOpcoes orcamentoOpcoes;

        public Param(Pedido pedido, OrcamentoOpcoes orcamentoOpcoes) {
            this.pedido = pedido;
            this.orcamentoOpcoes = orcamentoOpcoes;
        }
    }
}
