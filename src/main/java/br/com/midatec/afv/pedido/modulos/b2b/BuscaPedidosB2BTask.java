package br.com.midatec.afv.pedido.modulos.b2b;

import android.util.Pair;

import br.com.midatec.afv.R;
import br.com.midatec.afv.dados.Pedido;
import br.com.midatec.afv.dados.PedidoOrcamento;
import br.com.midatec.afv.log.GeradorLog;
import br.com.midatec.afv.log.GuaLog;
import br.com.midatec.afv.log.LogFile;
import br.com.midatec.afv.pedido.modulos.ModuleWithOrcamentoRequest;
import br.com.midatec.afv.persistence.ClienteRep;
import br.com.midatec.afv.persistence.PedidoRep;
import br.com.midatec.sinc.BaseRequestTask;
import br.com.midatec.sinc.SincActivity;
import br.com.midatec.sinc.model.Parametros;
import br.com.midatec.sinc.persistence.GuaSharedRep;
import br.com.midatec.util.StringUtils;

import com.google.gson.annotations.SerializedName;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Downloads the B2B orders pending on the server and rebuilds each one from its template saved on
 * the device. It then deletes extra templates per client, drops expired links and refreshes the
 * clients' B2B flag.
 */
public class BuscaPedidosB2BTask extends ModuleWithOrcamentoRequest<Void, Void> {

    @Override
    public Void doInBackground(Void etc) {
        // Busca pedidos SE e somente SE B2B true
        if (GuaSharedRep.getInstance().hasB2BModule()) {
            progress(R.string.requesting_orders);
            try {
                // Verifica se tem pedidos pendentes no servidor
                ContainerPedidosB2B containerPedidos = buscaPedidosDisponiveis();
                if (containerPedidos != null) {
                    int totalPedidos = containerPedidos.getTotalPedidos();
                    GeradorLog.InsereLog(LogFile.DEBUG, String.format(Locale.getDefault(),
                            "BuscaPedidosB2BTask: %d orçamentos disponíveis", totalPedidos));
                    // Salvará a lista de templates utilizados para uma rotina de unificação posterior
                    Set<String> templates = new HashSet<>();
                    // i counts every order handled across all rounds, failed ones included.
                    int i = 0;
                    boolean processing = true;
                    boolean hasError = false;
                    while (processing) {
                        // Busca novamente os pedidos pendentes no servidor
                        ContainerPedidosB2B paginaPedidos = buscaPedidosDisponiveis();
                        if (paginaPedidos != null && paginaPedidos.getPedidosB2B() != null && !paginaPedidos.getPedidosB2B().isEmpty()) {
                            for (PedidoB2B pedidoB2B : paginaPedidos.getPedidosB2B()) {
                                i++;
                                try {
                                    GeradorLog.InsereLog(LogFile.DEBUG, String.format(Locale.getDefault(),
                                            "BuscaPedidosB2BTask: Pedido %s: Iniciando processamento", pedidoB2B.id));

                                    // Recupera o PedidoOrcamento do PedidoB2B
                                    PedidoOrcamento orcamento = pedidoB2B.getOrder();

                                    // Valida o PedidoOrcamento (Este é o orçamento que VEIO DO SERVIDOR)
                                    Pair<Boolean, String> validacaoPedido = this.ensurePedidoOrcamentoValido(orcamento);
                                    // A validation failure is only logged, and the loop continues
                                    // with the next order.
                                    if (!validacaoPedido.first) {
                                        // Erro na validação do PedidoOrcamento
                                        // Não conseguimos nem validar o PedidoOrcamento. Ele está com problemas, portanto, não podemos processa-lo.
                                        GuaLog.getInstance().e("Erro de validação do PedidoOrcamento", new Exception(validacaoPedido.second));
                                        GeradorLog.InsereLog(LogFile.DEBUG, String.format(Locale.getDefault(),
                                                "BuscaPedidosB2BTask: Pedido %s: Erro na validação do PedidoOrcamento: %s", pedidoB2B.id, validacaoPedido.second));
                                        hasError = true;
                                    } else {
                                        // Adiciona no controle de templates utilizados para manipulação posterior
                                        templates.add(orcamento.getTemplate());

                                        // Recupera o Pedido (Este é o template que FOI SALVO no aparelho)
                                        Pedido pedido = OrderTemplates.loadTemplate(orcamento.getTemplate());

                                        // Valida o Pedido (Os ItensPedido do Pedido verdadeiros (itens do template))
                                        Pair<Boolean, String> validacaoTemplatePedido = this.ensureTemplatePedidoValido(pedido);
                                        if (!validacaoTemplatePedido.first) {
                                            // Erro na validação do Pedido
                                            // Não conseguimos nem validar o Pedido (Template Pedido). Ele está com problemas, portanto, não podemos processa-lo.
                                            GuaLog.getInstance().e("Erro na validação do Template", new Exception(validacaoTemplatePedido.second));
                                            GeradorLog.InsereLog(LogFile.DEBUG, String.format(Locale.getDefault(),
                                                    "BuscaPedidosB2BTask: Pedido %s: Erro na validação do Template: %s", pedidoB2B.id, validacaoTemplatePedido.second));
                                            hasError = true;
                                        } else {
                                            // Tudo validado, então vai!
                                            // Processa os ItensPedido
                                            this.processaItensPedido(pedido, orcamento);
                                            // Salva o pedido
                                            PedidoRep.getInstance().insertOrUpdate(pedido, pedido.getEmpresa().getEmpresaDecimais());
                                            // Seta o status como ORC. B2B
                                            pedido.setStatus("ORC. B2B");
                                            PedidoRep.getInstance().updateSetOrcamentoCliente(pedido);
                                            GeradorLog.InsereLog(LogFile.DEBUG, String.format(Locale.getDefault(),
                                                    "BuscaPedidosB2BTask: Pedido %s: Salvo com sucesso", pedidoB2B.id));
                                            // Atualiza o status do pedido no servidor. Se falhar (um erro do servidor
                                            // lança IOException), o pedido continua pendente e volta na próxima busca,
                                            // então o pedido salvo é removido para não ser gravado duas vezes.
                                            boolean sincronizado = false;
                                            try {
                                                sincronizado = this.updateStatusPedidoSincronizado(pedidoB2B);
                                            } finally {
                                                if (!sincronizado) {
                                                    PedidoRep.getInstance().delete(pedido);
                                                    GeradorLog.InsereLog(LogFile.DEBUG, String.format(Locale.getDefault(),
                                                            "BuscaPedidosB2BTask: Pedido %s: Falha ao atualizar status no servidor", pedidoB2B.id));
                                                    hasError = true;
                                                }
                                            }
                                            progress(getString(R.string.receive_order_from, orcamento.getClienteCgccpf()));

                                            // The client gets "S" only while templates still exist
                                            // for it. Otherwise the flag is cleared to null.
                                            if (GuaSharedRep.getInstance().hasB2BModule() && OrderTemplates.hasTemplates(pedido.getCliente().getCgccpf())) {
                                                ClienteRep.getInstance(getContext()).atualizaCampoB2B(pedido.getCliente(), "S");
                                            } else {
                                                ClienteRep.getInstance(getContext()).atualizaCampoB2B(pedido.getCliente(), null);
                                            }
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    GeradorLog.InsereLog1(LogFile.DEBUG, "BuscaPedidosB2BTask#doInBackground", e);
                                    GeradorLog.InsereLog(LogFile.DEBUG, String.format(Locale.getDefault(),
                                            "BuscaPedidosB2BTask#doInBackground: Erro ao sincronizar Pedido B2B %s  . Tente novamente. ", pedidoB2B.id));
                                    hasError = true;
                                } finally {
                                    // hasError is shared by the whole run and never reset. This
                                    // line is therefore logged only until the first failure.
                                    if (!hasError) {
                                        GeradorLog.InsereLog(LogFile.DEBUG, String.format(Locale.getDefault(),
                                                "BuscaPedidosB2BTask: Pedido %s: Status no servidor atualizado", pedidoB2B.id));
                                    }
                                }
                            }
                            // With a total of 25 and 10 orders per round, i goes 10, 20, 30 and
                            // the loop stops after the third round.
                            processing = totalPedidos > i;
                        } else {
                            processing = false;
                        }
                    }
                    // Verifica se existem templates antigos "repetidos", isto é, deveria ter apenas 1 template de cada cliente em posse do representante.
                    if (!templates.isEmpty()) {
                        for (String nomeTemplate : templates) {
                            // Template names must contain "_". Without it, indexOf returns -1 and
                            // subSequence throws, which the catch below does not handle.
                            List<String> arquivos = OrderTemplates.findTemplateFiles(nomeTemplate.subSequence(0, nomeTemplate.indexOf("_")).toString());
                            if (arquivos != null && arquivos.size() > 1) {
                                // Ordena os arquivos
                                Collections.sort(arquivos, (o1, o2) -> {
                                    String timeStamp1 = o1.substring(0, o1.indexOf("_"));
                                    Long instante1 = Long.parseLong(timeStamp1);
                                    String timeStamp2 = o2.substring(0, o2.indexOf("_"));
                                    Long instante2 = Long.parseLong(timeStamp2);
                                    return instante1.compareTo(instante2);
                                });
                                // Preserva o primeiro elemento que é o mais antigo. Apaga os demais.
                                for (int j = 1; j < arquivos.size(); j++) {
                                    OrderTemplates.deleteTemplate(arquivos.get(j));
                                }
                            }
                        }
                    }
                }
                // Verifica os templates com link expirados
                verificaLinksB2BExpirados();

                 // Starts a background thread and does not wait for it.
                 atualizaTagB2BClientes();
            } catch (BaseRequestTask.ConnectionNullPointerException | IOException e) {
                logError(getString(R.string.error_receive_pedido), e);
                progress(R.string.error_receive_pedido);
            } finally {
                progress(R.string.process_end);
            }
        }
        return null;
    }

    private void atualizaTagB2BClientes() {
        // The list is read on the calling thread. The thread then clears every flag before setting
        // them again, so readers in between see all flags cleared.
        List<String> clientesComTemplates = OrderTemplates.listTemplateCgccpfs();

        new Thread(new Runnable() {
            @Override
            public void run() {
                ClienteRep.getInstance(getContext()).limpaTemB2BClientes();

                for (String cgccpf : clientesComTemplates) {
                    ClienteRep.getInstance(getContext()).atualizaCampoB2BCliente(cgccpf);
                }
            }
        }).start();
    }

    /**
     * Requisição PUT
     * Atualiza o status do {@link PedidoB2B} no servidor para definir como sincronizado.
     *
     * @return true se o status foi atualizado com sucesso
     */
    private boolean updateStatusPedidoSincronizado(PedidoB2B pedidoB2B) throws BaseRequestTask.ConnectionNullPointerException, IOException {
        // Obtem a url do pedido no servidor
        String orderUrlStr = OrderUrls.companyOrderUrl(pedidoB2B.id);
        URL url = new URL(orderUrlStr);
        // Obtem uma conexão para o servidor e define as propriedades de header
        HttpURLConnection connection = put(url);
        // Executa a requisição
        BaseRequestTask.ResultRequest resultRequest = executeRequest(connection);

        return resultRequest.isSuccess;
    }

    /**
     * Requisição GET
     * Verifica se existe pedidos B2B para serem baixados do servidor para o aparelho do vendedor.
     *
     * @return {@link ContainerPedidosB2B}, com o total e a lista de pedidos aguardando;
     * null: se a requisição falhar.
     */
    private ContainerPedidosB2B buscaPedidosDisponiveis() throws BaseRequestTask.ConnectionNullPointerException, IOException {
        Parametros param = SincActivity.PARAMS_GUARANI_PROSYNC;
        String endpoint = OrderUrls.companyOrderLookupUrl(param.cnpjEmpresa, param.codigoRepresentante, String.valueOf(param.preposto));
        URL baseUrl = new URL(endpoint);
        HttpURLConnection connection = get(baseUrl);
        // Faz a conexão com a requisição GET
        BaseRequestTask.ResultRequest resultRequest = executeRequest(connection);
        if (resultRequest.isSuccess) {
            return gson.fromJson(resultRequest.body, ContainerPedidosB2B.class);
        }
        return null;
    }

    /**
     * Checks run in order: deserialisation result, template name present, template file present on
     * the device.
     */
    private Pair<Boolean, String> ensurePedidoOrcamentoValido(PedidoOrcamento orcamento) {
        if (orcamento == null) {
            return new Pair<>(false, "PedidoOrcamento == null. Falha ao deserializar.");
        }

        if (StringUtils.isNullOrEmpty(orcamento.getTemplate())) {
            return new Pair<>(false, "Template não encontrado no JSON");
        }

        if (!OrderTemplates.templateExists(orcamento.getTemplate())) {
            return new Pair<>(false, "Template não encontrado no aparelho");
        }

        return new Pair<>(true, null);
    }

    private Pair<Boolean, String> ensureTemplatePedidoValido(Pedido pedido) {
        if (pedido == null) {
            return new Pair<>(false, "pedido == null. Falha ao recuperar template.");
        }

        // Only a null item list is rejected; an empty list passes.
        if (pedido.getItens() == null) {
            return new Pair<>(false, "Template do pedido (aparelho) não possui itens");
        }

        return new Pair<>(true, null);
    }


    /**
     * Método auxiliar de inicialização de uma requisição GET
     *
     * @param url {@link URL}
     * @return Objeto {@link HttpURLConnection} com o método GET e conexão configurada. Note que a conexão é
     * estabelecida em executeRequest().
     */
    private HttpURLConnection get(URL url) throws IOException {
        // Only the connect timeout is set here, with no read timeout.
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setRequestMethod("GET");
        connection.setConnectTimeout(11000);
        return connection;
    }

    /**
     * Método auxiliar de inicialização de uma requisição PUT. Note que o header 'Content-Type' está com o valor
     * 'application/json'
     *
     * @param url {@link URL}
     * @return Objeto {@link HttpURLConnection} com o método PUT e conexão configurada. Note que a conexão é
     * estabelecida em executeRequest().
     */
    protected final HttpURLConnection put(URL url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setRequestProperty("Content-Type", "application/json");
        connection.disconnect();
        connection.setRequestMethod("PUT");
        connection.setDoOutput(true);
        // A length of 0 uses the default chunk size, so the body is streamed without a
        // Content-Length.
        connection.setChunkedStreamingMode(0);
        connection.setConnectTimeout(11000);
        return connection;
    }

    static class ContainerPedidosB2B {
        /**
         * Maps the server page fields "totalElements" and "content".
         */
        @SerializedName("totalElements")
        private int totalPedidos;
        @SerializedName("content")
        private List<PedidoB2B> pedidosB2B;

        public ContainerPedidosB2B(int totalPedidos, List<PedidoB2B> pedidosB2B) {
            this.totalPedidos = totalPedidos;
            this.pedidosB2B = pedidosB2B;
        }

        public ContainerPedidosB2B() {
        }


        public List<PedidoB2B> getPedidosB2B() {
            return pedidosB2B;
        }

        public int getTotalPedidos() {
            return totalPedidos;
        }

        public void setPedidosB2B(List<PedidoB2B> pedidosB2B) {
            this.pedidosB2B = pedidosB2B;
        }

        public void setTotalPedidos(int totalPedidos) {
            this.totalPedidos = totalPedidos;
        }
    }

    static class PedidoB2B {
        private String id;
        private PedidoOrcamento order;

        public PedidoB2B(String id, PedidoOrcamento order) {
            this.id = id;
            this.order = order;
        }

        public PedidoB2B() {
        }

        public String getId() {
            return id;
        }

        public PedidoOrcamento getOrder() {
            return order;
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setOrder(PedidoOrcamento order) {
            this.order = order;
        }
    }

    /**
     * Verifica se existe algum template com o link vencido e realiza a remoção do template e também
     * a limpeza da data de expiração B2B.
     */
    private void verificaLinksB2BExpirados() {
        // The templates are deleted first. The expiration dates are then cleared for the same list
        // of clients.
        List<String> cgccpfsLinksExpirados = ClienteRep.getInstance(getContext()).getAllClientesLinkB2BExpirado();
        for (String cgccpf : cgccpfsLinksExpirados) {
            OrderTemplates.deleteTemplatesByCgccpf(cgccpf);
        }

        ClienteRep.getInstance(getContext()).limparDataExpiraB2B(cgccpfsLinksExpirados);
    }
}
