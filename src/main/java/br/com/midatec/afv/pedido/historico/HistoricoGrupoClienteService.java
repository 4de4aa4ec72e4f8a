/*
 * Builds the history rows for a group. It loads all clients of codigoGrupo, looks up each client's
 * last sale of codigoProduto in codigoEmpresa, and turns that sale into Portuguese (Brazil)
 * display strings. The six-argument constructor can drop clients without a sale and stop after
 * limit rows; the four-argument one keeps everyone and sets no limit. busca reads the repositories
 * on each call and keeps no state between calls.
 */
package br.com.midatec.afv.pedido.historico;

import br.com.midatec.afv.app.GuaApp;
import br.com.midatec.afv.dados.Cliente;
import br.com.midatec.afv.dados.HistoricoPedidosItem;
import br.com.midatec.afv.persistence.ClienteRep;
import br.com.midatec.afv.persistence.ItemPedidoRep;
import br.com.midatec.util.DataUtil;
import br.com.midatec.util.FormatUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class HistoricoGrupoClienteService {

    private final String codigoProduto;
    private final String codigoGrupo;
    private final String codigoEmpresa;
    private final int casasDecimais;
    private final boolean apenasComVendas;
    /**
     * Zero or a negative value means no row limit.
     */
    private final int limit;

    public HistoricoGrupoClienteService(String codigoProduto,
                                        String codigoGrupo,
                                        String codigoEmpresa,
                                        int casasDecimais) {

        this(codigoProduto,
                codigoGrupo,
                codigoEmpresa,
                casasDecimais,
                false,
                0);
    }

    public HistoricoGrupoClienteService(String codigoProduto,
                                        String codigoGrupo,
                                        String codigoEmpresa,
                                        int casasDecimais,
                                        boolean apenasComVendas,
                                        int limit) {

        this.codigoProduto = codigoProduto;
        this.codigoGrupo = codigoGrupo;
        this.codigoEmpresa = codigoEmpresa;
        this.casasDecimais = casasDecimais;
        this.apenasComVendas = apenasComVendas;
        this.limit = limit;

    }

    /**
     * Returns an empty list, not null, when the group has no clients or getAllByGrupo returns
     * null.
     */
    public List<ItemHistoricoGrupo> busca() {

        ItemHistoricoGrupo itemHistoricoGrupo;
        HistoricoPedidosItem ultValorPagoItem;
        ClienteRep clienteRep = ClienteRep.getInstance(GuaApp.getInstance());
        List<Cliente> clientes = clienteRep.getAllByGrupo(codigoGrupo);
        List<ItemHistoricoGrupo> hstrLst = new ArrayList<>();
        // The pt-BR locale formats the day count and the purchase sentence below.
        Locale localeBR = new Locale("pt", "BR");

        if (null != clientes && !clientes.isEmpty()) {
            // Processa os clientes do grupo

            for (Cliente cliente : clientes) {
                itemHistoricoGrupo = new ItemHistoricoGrupo();
                itemHistoricoGrupo.setCodigoCliente(cliente.getCodigoCliente());
                itemHistoricoGrupo.setCodigoGrupo(codigoGrupo);
                itemHistoricoGrupo.setNomeFantasia(cliente.getNomeFantasia());
                itemHistoricoGrupo.setRazaoSocial(cliente.getRazaoSocial());
                itemHistoricoGrupo.setCgccpf(cliente.getCgccpf());
                ultValorPagoItem = ItemPedidoRep.getInstance()
                        .getUltimaVenda(codigoEmpresa, cliente.getCodigoCliente(), codigoProduto);

                if (null != ultValorPagoItem) {

                    // Days from the order date to today, cast to int. For example, 3 gives "há 3
                    // dias", 1 gives "há 1 dia", and 0 or less gives "hoje".
                    int diasAte = (int) DataUtil.contaDiasAteHoje(ultValorPagoItem.getDataPedido());
                    // Packaging that allows fractional quantities shows 4 decimals; any other
                    // packaging shows none.
                    int casasDecimaisQuantidade = ultValorPagoItem.isEmbDecimal() ? 4 : 0;
                    String quantidade = FormatUtil.toDecimal(ultValorPagoItem.getQtdePedido(), casasDecimaisQuantidade);
                    String parteDiaParaString = diasAte > 0 ? String.format(localeBR, "há %d %s", diasAte, diasAte > 1 ? "dias" : "dia") : "hoje";

                    itemHistoricoGrupo.setQuantidadeComEmbalagem(String.format("%s %s", quantidade, ultValorPagoItem.getEmbalagem()));
                    // Formats the unit price with the decimal places passed in from the Intent;
                    // the same string is reused in the sentence below.
                    itemHistoricoGrupo.setValor(FormatUtil.toDecimalCifrao(ultValorPagoItem.getValorUnitarioPedido(), casasDecimais));
                    itemHistoricoGrupo.setData(DataUtil.formataDataBR(ultValorPagoItem.getDataPedido()));
                    // With quantity Q, packaging E, price string V and a sale 3 days ago, this
                    // yields "Comprou Q (E) por R$V há 3 dias".
                    itemHistoricoGrupo.setUltimaVenda(String.format(localeBR, "Comprou %1$s (%2$s) por R$%3$s %4$s",
                            quantidade,
                            ultValorPagoItem.getEmbalagem(),
                            itemHistoricoGrupo.getValor(),
                            parteDiaParaString));
                } else {
                    // Clients without a sale keep null price, date and quantity fields and are
                    // marked semVenda, so the filter below can drop them.
                    itemHistoricoGrupo.setUltimaVenda("Não há histórico de venda");
                    itemHistoricoGrupo.setSemVenda(true);
                }

                // A row is kept when no sale filter is set, or when the client has a sale.
                if (!apenasComVendas || !itemHistoricoGrupo.isSemVenda()) {
                    hstrLst.add(itemHistoricoGrupo);
                }

                // Checked after each row is handled, so with limit 3 the loop ends as soon as the
                // third row is kept; skipped clients do not count toward the limit.
                if (this.limit > 0 && hstrLst.size() >= this.limit)
                    break;
            }
        }

        return hstrLst;
    }
}
