/*
 * Builds a sales-suggestion Lista for an order on a background task, drawing items from sources
 * switched on by flags in Param. The prediction source projects each product's daily consumption
 * from recent order data and the client's coleta stock up to the delivery date. When that data or
 * the delivery date is missing, it falls back to the client's order items. The business-area,
 * proximity, launch and promotion sources add repository items after converting them to packages.
 * All items collect in one HashSet, which is copied into the returned list. mPedido is assigned at
 * the start of doInBackground and read by the helpers, so they only work after it.
 */
package br.com.midatec.afv.pedido.sugestao;

import android.util.Log;

import br.com.midatec.afv.app.GuaApp;
import br.com.midatec.afv.customerx.CustomerXTrackable;
import br.com.midatec.afv.customerx.IdentifierTracker;
import br.com.midatec.afv.dados.Cliente;
import br.com.midatec.afv.dados.Coleta;
import br.com.midatec.afv.dados.ColetaItem;
import br.com.midatec.afv.dados.ItemLista;
import br.com.midatec.afv.dados.Lista;
import br.com.midatec.afv.dados.Pedido;
import br.com.midatec.afv.dados.Produto;
import br.com.midatec.afv.persistence.ColetaRep;
import br.com.midatec.afv.persistence.ItemPedidoRep;
import br.com.midatec.afv.persistence.PedidoRep;
import br.com.midatec.afv.persistence.ProdutoRep;
import br.com.midatec.async.SingleAsynchronous;
import br.com.midatec.util.DataUtil;

import com.google.common.base.Predicate;
import com.google.common.collect.Iterables;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class SugestaoIaraTask extends SingleAsynchronous<SugestaoIaraTask.Param, Lista> implements CustomerXTrackable {
    /**
     * Set from the Param in doInBackground before any helper runs, and read by those helpers.
     */
    private Pedido mPedido;

    @Override
    public IdentifierTracker getIdentifier() {
        return IdentifierTracker.SUGESTAO_VENDA;
    }

    /**
     * Param is a non-static inner class, so callers build it through this instance method.
     */
    public Param param(Pedido pedido, String dataEntregaPrevista, boolean usaPromocoes, boolean usaRamoAtividade, boolean usaProximidades, boolean usaLancamentos, boolean usaPredicaoVendas) {
        return new Param(pedido, dataEntregaPrevista, usaPromocoes, usaRamoAtividade, usaProximidades, usaLancamentos, usaPredicaoVendas);
    }

    private ItemLista bindItemLista(int quantidadeDiaria, String codigoProduto) {
        ItemLista itemLista = new ItemLista();
        itemLista.setQuantidade(quantidadeDiaria);
        itemLista.setCodigoProduto(codigoProduto);
        // Uses the same list code as the Lista created in doInBackground.
        itemLista.setCodigoLista("2");
        return itemLista;
    }

    private void doSugestaoSimples(HashSet<ItemLista> itensLista) {
        itensLista.addAll(PedidoRep.getInstance(GuaApp.getInstance()).getItensListaPedido(mPedido.getCliente().getCodigoCliente(), 1));
    }

    /**
     * The incoming Lista's code is used as the last-order date. For each item, consumption is the
     * listed quantity minus the client's current coleta stock, divided by the days since that date
     * (at least 1). It is then multiplied by the days until delivery and by the suggestion
     * percentage factor, and rounded up. For example, 30 consumed, stock 10 and 10 days give 2 per
     * day. With 5 days to delivery and 20%, that is ceil(2 × 5 × 1.2) = 12. Only positive results
     * are added.
     */
    protected void doSugestaoVendaInteligente(final HashSet<ItemLista> itensLista, Lista listaSugestao, String dataEntregaPrevista) {
        String dataUltimoPedido = listaSugestao.getCodigo();
        Coleta coleta = ColetaRep.getInstance().getByClient(this.mPedido.getCliente());
        listaSugestao.setItemListaList(bindEmbalagem(listaSugestao.getItemListaList(), mPedido.getEmpresa().getCodigo()));

        for (final ItemLista itemLista : listaSugestao.getItemListaList()) {

            double qtdAtualEst = 0;
            double qtdConsumido = itemLista.getQuantidade();
            double consumoMedioPorUnidadeDiaria = 0;

            // No coleta, no matching product (Iterables.find throws NoSuchElementException) or an
            // unparsable stock value are all caught, leaving stock at 0.
            try {
                ColetaItem coletaItem = Iterables.find(coleta.getItensColetaList(), new Predicate<ColetaItem>() {
                    @Override
                    public boolean apply(ColetaItem input) {
                        if (input == null) {
                            return false;
                        }
                        return itemLista.getCodigoProduto().equals(input.getProduto().getCodigo());
                    }
                });
                qtdAtualEst = Double.parseDouble(coletaItem.getEstoque());
            } catch (Exception e) {
                Log.d("TAG", "SugestaoIaraTask: Erro ao encontrar estoque do produto -> " + e.getMessage() );
            }

            long diasEntreDatas = DataUtil.contaDiasAteHoje(dataUltimoPedido);
            // A result of -1 from the day count skips the item entirely.
            if (diasEntreDatas != -1) {
                // consumo médio diário desde o último pedido, projetado até a data de entrega
                consumoMedioPorUnidadeDiaria = (qtdConsumido - qtdAtualEst) / Math.max(diasEntreDatas, 1);

                long qtdDiasAteDataEntrega = DataUtil.contaDiasHojeAteData(dataEntregaPrevista);
                // Items are suggested only when delivery is after today.
                if (qtdDiasAteDataEntrega > 0) {
                    double fator = (br.com.midatec.afv.parametro.Param.getParam().getPercSugestao() + 100.0) / 100.0;
                    double qtdSugestao = Math.ceil(consumoMedioPorUnidadeDiaria * qtdDiasAteDataEntrega * fator);
                    if (qtdSugestao > 0) {
                        itensLista.add(bindItemLista((int) qtdSugestao, itemLista.getCodigoProduto()));
                    }
                }
            }
        }
    }

    /**
     * Changes the items in place and returns the same list. Only products with exactly one
     * packaging are converted, by dividing the quantity by the packaging quantity and truncating.
     * For example, 25 units with a packaging of 12 becomes 2.
     */
    private List<ItemLista> bindEmbalagem(final List<ItemLista> itensLista, final String codigoEmpresa) {

        for (ItemLista item : itensLista) {
            Produto produto = ProdutoRep.getInstance(getContext()).getProduto(item.getCodigoProduto(), codigoEmpresa);
            if (produto != null && produto.getListaEmbalagens() != null && produto.getListaEmbalagens().size() == 1) {
                item.setQuantidade((int) (item.getQuantidade() / produto.getListaEmbalagens().get(0).getQuantidade()));
            }
        }
        return itensLista;
    }

    @Override
    public Lista doInBackground(Param params) {
        mPedido = params.pedido;
        progress.setMessage("Obtendo sugestão de venda");
        Lista listaSugestao = new Lista("2", "Sugestão de venda");

        final HashSet<ItemLista> itensLista = new HashSet<>();
        Cliente cliente = mPedido.getCliente();
        String codigoEmpresa = mPedido.getEmpresa().getCodigo();

        if (params.usaPredicaoVendas) {
            // With prediction off, neither the predictive nor the simple suggestion runs.
            final Lista listaSugestaoPedido = PedidoRep.getInstance().getIaraSugestaoDadosTresUltimosPedidos(cliente.getCodigoCliente(), codigoEmpresa);
            String dataEntregaPrevista = params.dataEntregaPrevista;
            // The predictive path needs non-empty items, a non-empty code to serve as the date and
            // a non-empty delivery date; anything less falls back to the simple suggestion.
            if (listaSugestaoPedido != null
                    && !listaSugestaoPedido.getItemListaList().isEmpty() && listaSugestaoPedido.getCodigo() != null
                    && dataEntregaPrevista != null && !listaSugestaoPedido.getCodigo().isEmpty() && !dataEntregaPrevista.isEmpty()) {

                doSugestaoVendaInteligente(itensLista, listaSugestaoPedido, dataEntregaPrevista);

            } else {
                doSugestaoSimples(itensLista);
            }
        }

        if (params.usaRamoAtividade) {
            List<ItemLista> ultimosPedidosPorRamoAtividade = ItemPedidoRep.getInstance().getItensUltimosPedidosPorRamoAtividade(cliente.getRamoAtividade().getCodigo(), codigoEmpresa);
            itensLista.addAll(bindEmbalagem(ultimosPedidosPorRamoAtividade, codigoEmpresa));
        }
        if (params.usaProximidades) {
            List<ItemLista> ultimosPedidosPorProximidade = ItemPedidoRep.getInstance().getItensUltimosPedidosPorProximidade(cliente, codigoEmpresa);
            itensLista.addAll(bindEmbalagem(ultimosPedidosPorProximidade, codigoEmpresa));
        }
        if (params.usaLancamentos) {
            List<ItemLista> ultimosTopLancamentosVendidosUltimosPedidos = ItemPedidoRep.getInstance().getTopLancamentoVendidosUltimosPedidos(codigoEmpresa);
            itensLista.addAll(bindEmbalagem(ultimosTopLancamentosVendidosUltimosPedidos, codigoEmpresa));
        }
        if (params.usaPromocoes) {
            List<ItemLista> ultimosTopPromocoesVendidosUltimosPedidos = ItemPedidoRep.getInstance().getTopPromocaoVendidosUltimosPedidos(codigoEmpresa);
            itensLista.addAll(bindEmbalagem(ultimosTopPromocoesVendidosUltimosPedidos, codigoEmpresa));
        }
        // The order of the returned items follows HashSet iteration, so it is not guaranteed.
        listaSugestao.setItemListaList(new ArrayList<>(itensLista));
        return listaSugestao;
    }

    /**
     * Holds the task's inputs in final fields, built through param().
     */
    public class Param {
        final Pedido pedido;
        final String dataEntregaPrevista;
        final boolean usaPromocoes;
        final boolean usaLancamentos;
        final boolean usaProximidades;
        final boolean usaRamoAtividade;
        final boolean usaPredicaoVendas;

        Param(Pedido pedido, String dataEntregaPrevista, boolean usaPromocoes, boolean usaRamoAtividade, boolean usaProximidades, boolean usaLancamentos, boolean usaPredicaoVendas) {
            this.dataEntregaPrevista = dataEntregaPrevista;
            this.pedido = pedido;
            this.usaPromocoes = usaPromocoes;
            this.usaLancamentos = usaLancamentos;
            this.usaProximidades = usaProximidades;
            this.usaRamoAtividade = usaRamoAtividade;
            this.usaPredicaoVendas = usaPredicaoVendas;
        }
    }
}
