/*
 * Sends orders to the server as B2B quotes. For each order, enviaTemplates builds a
 * PedidoOrcamento, saves the order on the device as a template whose name goes into the quote, and
 * POSTs the quote as JSON through enviaTemplate. While building, the builder calls back
 * onProdutoAdicionado and onSegregacaoAdicionada, which collect image names in the shared
 * ProductImagesContainer. Successes and failures are tallied in a B2BResult, and the image
 * container is closed after all orders.
 */
package br.com.midatec.afv.pedido.modulos.b2b;

import br.com.midatec.afv.dados.Pedido;
import br.com.midatec.afv.dados.PedidoOrcamento;
import br.com.midatec.afv.log.GeradorLog;
import br.com.midatec.afv.log.GuaLog;
import br.com.midatec.afv.log.LogFile;
import br.com.midatec.afv.parametro.Param;
import br.com.midatec.afv.pedido.modulos.AmazonService;
import br.com.midatec.afv.pedido.modulos.PedidoOrcamentoBuilder;
import br.com.midatec.afv.pedido.modulos.ProductImagesContainer;
import br.com.midatec.afv.pedido.modulos.orcamento.OrcamentoException;
import br.com.midatec.afv.pedidomultiloja.ClienteInvalido;
import br.com.midatec.afv.persistence.ClienteRep;
import br.com.midatec.util.Utils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * B2BService singleton
 */
public final class B2BService extends AmazonService implements PedidoOrcamentoBuilder.ItemPedidoListener {

    /**
     * Created lazily by getInstance; volatile so that the reference written under the lock is seen
     * by other threads.
     */
    private static volatile B2BService sInstance = null;

    /**
     * One Gson for all requests; serializeNulls makes null quote fields go out as JSON null
     * instead of being left out.
     */
    private final Gson gson = new GsonBuilder()
            .setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'")
            .serializeNulls()
            .create();

    private B2BService() {
    }

    /**
     * Obtém a instância do B2BService
     *
     * @return Instância da classe
     */
    public static B2BService getInstance(){
            // Every call takes the class lock, so only one instance is ever created even when
            // threads call at once.
            synchronized (B2BService.class){
                if (sInstance == null) {
                    sInstance = new B2BService();
                }
                return sInstance;
            }
    }

    /**
     * Returns null for a null or empty array; otherwise one failing order does not stop the rest.
     * Example: three orders where the second's POST fails give totalPedidos 3,
     * totalPedidosEnviados 2 and one error entry for the second order's client.
     */
    public final B2BResult enviaTemplates(String dataExpira, Pedido... pedidos){
        if (pedidos == null || pedidos.length == 0) {
            return null;
        }
        // Prepara o resultado de retorno do envio dos templates
        B2BResult resultado = new B2BResult(pedidos.length, ProductImagesContainer.get().getCurrentPath());
        int totalEnviado = 0;
        for (Pedido pedido : pedidos) {
            String templatePedido = null;
            try {
                // Monta orçamento. Salva o template local.
                PedidoOrcamentoBuilder builder = new PedidoOrcamentoBuilder();
                // Values are sent but quantities are not, with high-quality images and links as
                // images; listener(this) routes each added product to the image container during
                // build.
                PedidoOrcamento pedidoOrcamentoB2B = builder
                        .enviaValores(true)
                        .enviaQuantidades(false)
                        .preferenciaImagensAltaQualidade(true)
                        .linksComoImagens(true)
                        .dataExpira(dataExpira)
                        .listener(this)
                        .build(pedido);

                // The template is saved before sending so that its name can travel in the quote;
                // if anything after this fails, the catch below deletes it.
                templatePedido = OrderTemplates.saveTemplate(pedido);
                pedidoOrcamentoB2B.setTemplate(templatePedido);

                // Manda o template para o servidor.
                if (!enviaTemplate(Param.getParam().getCnpj(),
                        Param.getParam().getCodigoVendedor(),
                        String.valueOf(Param.getParam().getPreposto()),
                        pedidoOrcamentoB2B.getClienteCgccpf(),
                        pedidoOrcamentoB2B)) {
                    // Turning a false send into OrcamentoException puts its message in the
                    // client's error entry, while any other exception, such as an IOException from
                    // opening the connection, is reported as Erro inesperado.
                    throw new OrcamentoException("Falha ao enviar o template");
                } else {
                    // Como deu OK incrementa o total de pedidos enviados e
                    // atualiza no cliente a data de expiração do link B2B
                    totalEnviado++;
                    ClienteRep.getInstance(getContext()).atualizaDataExpiracaoB2BCliente(pedido.getCliente().getCgccpf(), dataExpira);
                }
            } catch (Exception e) {
                e.printStackTrace();
                GeradorLog.InsereLog1(LogFile.DEBUG, "B2BService#enviaTemplates", e);
                OrderTemplates.deleteTemplate(templatePedido);
                String msg = e instanceof OrcamentoException ? e.getMessage() : "Erro inesperado";
                resultado.addPedidoComErro(new ClienteInvalido(pedido.getCliente(), msg));
            }
        }
        // Set once after the loop; it counts accepted orders and can never exceed totalPedidos.
        resultado.setTotalPedidosEnviados(totalEnviado);
        // Fecha o ContainerImages
        ProductImagesContainer.get().close();
        return resultado;
    }

    /**
     * Envia o template informado para o servidor
     *
     * @return true: Template enviado com sucesso; false: Falha ao enviar o template
     */
    private boolean enviaTemplate(String emp,
                                  String guaCod,
                                  String preposto,
                                  String cgccpf,
                                  PedidoOrcamento pedidoOrcamentoB2B) throws IOException {

        // Obtem a url usada para enviar os pedidos
        String orderUrlStr = OrderUrls.customerOrderUrl(emp, guaCod, preposto, cgccpf);

        // Obtem uma conexão para o servidor e define as propriedades de header
        URL orderUrl = new URL(orderUrlStr);
        // Building the URL, opening and connecting happen before the try, so failures there reach
        // the caller as IOException instead of returning false.
        HttpURLConnection orderConnection = (HttpURLConnection) orderUrl.openConnection();
        orderConnection.setRequestMethod("POST");
        orderConnection.setRequestProperty("Content-Type", "application/json");
        orderConnection.setDoOutput(true);
        orderConnection.setConnectTimeout(11000);
        orderConnection.setReadTimeout(11000);
        orderConnection.connect();

        // Faz a conexão. Escreve o conteudo (Body) da requisição POST no formato json
        try {
            // Escrita do corpo da requisição post
            try (BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(orderConnection.getOutputStream(), "UTF-8"))) {
                writer.write(gson.toJson(pedidoOrcamentoB2B, pedidoOrcamentoB2B.getClass()));
                writer.flush();
                writer.close();
            }

            // Only 200 OK and 201 Created count as success; any other status, and any exception
            // while writing or reading, gives false.
            return (orderConnection.getResponseCode() == HttpURLConnection.HTTP_OK || orderConnection.getResponseCode() == HttpURLConnection.HTTP_CREATED);
        } catch (Exception e) {
            e.printStackTrace();
            GuaLog.getInstance().e("Erro ao enviar template", e);
            return false;
        } finally {
            orderConnection.disconnect();
        }
    }

    /**
     * Tally returned by enviaTemplates: the order count, how many the server accepted, the clients
     * that failed and the image container path.
     */
    public static class B2BResult {
        private final int totalPedidos;
        private int totalPedidosEnviados;
        /**
         * A HashSet, so an entry equal to one already added is stored once.
         */
        private final Set<ClienteInvalido> pedidosComErro;
        private final String containerImages;

        public B2BResult(int totalPedidos, String containerImages) {
            this.totalPedidos = totalPedidos;
            this.pedidosComErro = new HashSet<>();
            this.containerImages = containerImages;
        }

        public void addPedidoComErro(ClienteInvalido cliente) {
            pedidosComErro.add(cliente);
        }

        public String getContainerImages() {
            return containerImages;
        }

        /**
         * Returns a new list on every call; its order follows the set's iteration, not the order
         * in which failures happened.
         */
        public List<ClienteInvalido> getPedidosComErro() {
            return new ArrayList<>(pedidosComErro);
        }

        public int getTotalPedidos() {
            return totalPedidos;
        }

        public int getTotalPedidosEnviados() {
            return totalPedidosEnviados;
        }

        public void setTotalPedidosEnviados(int totalPedidosEnviados) {
            this.totalPedidosEnviados = totalPedidosEnviados;
        }
    }

    public interface EndPointB2B {
        String BASE_URL_FRONT = System.getProperty("afv.url.quotes", "http://127.0.0.1") + "/#";
        String BASE_URL_BACK = System.getProperty("afv.url.quotes", "http://127.0.0.1") + ":7000/b2b";
    }

    public interface B2BTemplate {
        String EXTENSION = ".template";
    }

    @Override
    public void onProdutoAdicionado(String idProduto) {
        // Called by the builder for each product added to the quote; the image name is derived
        // from the product id and added to the open container.
        ProductImagesContainer.get().addImage(Utils.retornaNomeImagem(idProduto, 2, true));
    }

    @Override
    public void onSegregacaoAdicionada(String idProdutoPai, String idProdutoFilho) {
        ProductImagesContainer.get().addImage(Utils.retornaNomeImagem(idProdutoPai, idProdutoFilho, 2, true));
    }
}
