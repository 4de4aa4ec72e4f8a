/*
 * Models a multi-store order: one item list where each item maps client codes to per-client
 * entries, plus the list of clients the order serves. atualizaDesconto first checks every item and
 * client pair against price limits and throws on the first breach. Only after every pair passes
 * does it store the header discount, recompute the accumulated discount and reprice each item.
 * Client-dependent values such as the financial factor, term, allowed companies and fidelity check
 * read the first element of clientes, so setClientes must run with a non-empty list before them.
 * The order can be cloned field by field or sent through a Parcel.
 */
package br.com.midatec.afv.pedidomultiloja;

import android.os.Parcel;
import android.os.Parcelable;

import br.com.midatec.afv.dados.Cliente;
import br.com.midatec.afv.dados.CondicaoPagamento;
import br.com.midatec.afv.dados.Limite;
import br.com.midatec.afv.dados.PrecoProduto;
import br.com.midatec.afv.parametro.Param;
import br.com.midatec.afv.pedido.BasePedido;
import br.com.midatec.afv.pedido.FatorFinanceiro;
import br.com.midatec.afv.pedido.exeptions.ItemPedidoException;
import br.com.midatec.util.MathUtil;
import br.com.midatec.util.StringUtils;

import com.google.common.base.Predicate;
import com.google.common.collect.Collections2;
import com.google.common.collect.Iterables;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class PedidoMultiloja extends BasePedido<ItemPedidoMultiloja> {

    /**
     * Null until setClientes; element 0 acts as the main client for getCliente() and
     * retornaFatorFinanceiro.
     */
    private List<Cliente> clientes;
    /**
     * Defaults to true; it is written to the Parcel right after the base fields and read back in
     * that same position.
     */
    private boolean isDigitacaoRede = true;

    public PedidoMultiloja() {
        super();
        setItens(new ArrayList<ItemPedidoMultiloja>());
    }

    /**
     * Removes the equal item and appends the given one through addItem, so an edited item moves to
     * the end of the list.
     */
    public void alteraItem(ItemPedidoMultiloja item) {
        getItens().remove(item);
        addItem(item);
    }

    /**
     * The first loop only validates, so a thrown ItemUltrapassaException leaves the stored
     * discount and every item price untouched. limites is keyed by client code, then by product
     * code or Limite.KEY_LIMITE_CLIENTE; mapPrecos is keyed by product code.
     */
    public void atualizaDesconto(double percentualAtacado, int numCasaDecimais,
                                 final Map<String, Map<String, Limite>> limites,
                                 final Map<String, PrecoProduto> mapPrecos)
            throws ItemPedidoException.ItemUltrapassaException {

        // With no items, nothing is validated and percentualAtacado is not stored either.
        if (getItens() == null || getItens().isEmpty()) {
            return;
        }
        // Inicializa fator com percentuais de cliente e outros
        double fatorDesconto = MathUtil.percentualToFator(percentualAtacado,
                getDescontoFaixaValor(), getDescontoFidelidade(), getDescontoFormaPgto(),
                (Param.getParam().isMargemAlegrete() ? 0 : getDescontoCondPgto()));

        // Items with no entry in mapPrecos, or flagged isNaoAlteraPreco, are skipped here and in
        // the repricing loop.
        for (ItemPedidoMultiloja item : getItens()) {
            PrecoProduto precoProduto = mapPrecos.get(item.getCodigoProduto());
            if (precoProduto == null || precoProduto.isNaoAlteraPreco()) {
                continue;
            }

            // Verifica limites de preços por cliente
            for (String codigoCliente : item.getItens().keySet()) {
                // A client with no limit map gets an empty one, so the bounds fall back to the
                // product's PrecoProduto values.
                Map<String, Limite> limitesPorCliente = limites.get(codigoCliente);
                if (limitesPorCliente == null) {
                    limitesPorCliente = Collections.emptyMap();
                }

                // The item's own discount becomes a multiplier, e.g. desconto 10 gives 0.9, so an
                // original value of 100 yields valorItem = 90 × fatorDesconto; the result is the
                // same for every client of the item.
                final double fatorMargem = 1.0 - item.getDesconto() / 100.0;
                final double valorItem = item.getValorOriginal() * fatorDesconto *
                        fatorMargem;

                // Limite específico por produto ou por cliente
                Limite limite;
                // A limit for this specific product takes precedence over the client-wide limit
                // stored under KEY_LIMITE_CLIENTE.
                if (limitesPorCliente.containsKey(item.getCodigoProduto())) {
                    limite = limitesPorCliente.get(item.getCodigoProduto());
                } else {
                    limite = limitesPorCliente.get(Limite.KEY_LIMITE_CLIENTE);
                }

                Double descMaxPermitido;
                Double acrescimoMax;
                // Without any Limite, the bounds come from the product's normal discount and
                // maximum markup.
                if (limite != null) {
                    descMaxPermitido = limite.getDescontoMaximo();
                    acrescimoMax = limite.getAcrescimoMaximo();
                } else {
                    descMaxPermitido = precoProduto.getDescontoNormal();
                    acrescimoMax = precoProduto.getAcrescimoMax();
                }

                // The reference price depends on the quantity sold, so tiered prices change both
                // bounds.
                final double preco = precoProduto.getPreco(item.getQuantidadeVendida());
                // Discount percentage converted to money, e.g. preco 50 with descMaxPermitido 10
                // gives desconto 5.
                final double desconto = descMaxPermitido / 100 * preco;
                Double precoMinimo;
                // A value-type limit supplies an absolute minimum price; otherwise the floor is
                // the discounted price times the payment factor, e.g. (50 − 5) × fator.
                if (limite != null && limite.isTipoValor()) {
                    precoMinimo = limite.getValorMinimo();
                } else {
                    precoMinimo = (preco - desconto) * retornaFatorFinanceiro(getCondicaoPagto());
                }
                // Ceiling before the payment factor, e.g. preco 50 with acrescimoMax 20 gives 60;
                // percentualPermitido then holds that ceiling times the factor, a price despite
                // its name.
                double precoMaximo = preco + (acrescimoMax / 100 * preco);
                double fator = retornaFatorFinanceiro(getCondicaoPagto());
                double percentualPermitido = precoMaximo * fator;

                // Verifica o acrescimo vendendo
                if (acrescimoMax != -1.0 &&
                        MathUtil.Arre(Math.abs(valorItem), numCasaDecimais) >
                                MathUtil.Arre(percentualPermitido, numCasaDecimais)) {
                    // acrescimoMax of -1 disables this upper check; both sides are rounded to
                    // numCasaDecimais and the absolute item value is compared, so a value equal to
                    // the ceiling passes.
                    throw new ItemPedidoException.ItemUltrapassaException(String.format(
                            "O item %s ultrapassa desconto ou acréscimo máximo para o cliente %s", item.getDescricaoProduto(), codigoCliente));
                }

                // descMaxPermitido of -1 disables this lower check; a rounded value equal to the
                // rounded floor is still accepted.
                if (descMaxPermitido != -1.0 &&
                        MathUtil.Arre(valorItem, numCasaDecimais) <
                                MathUtil.Arre(precoMinimo, numCasaDecimais)) {
                    throw new ItemPedidoException.ItemUltrapassaException(String.format(
                            "O item %s ultrapassa desconto ou acréscimo máximo para o cliente %s", item.getDescricaoProduto(), codigoCliente));
                }
            }
        }

        // Reached only when every pair passed; the header discount must be stored before
        // atualizaDescontoAcumulado, since the loop below reads getDescontoAcumulado.
        setDesconto(percentualAtacado);
        atualizaDescontoAcumulado();

        // Reajusta preço dos itens após acrescimo/desconto na capa
        for (ItemPedidoMultiloja item : getItens()) {
            PrecoProduto precoProduto = mapPrecos.get(item.getCodigoProduto());
            if (precoProduto == null || precoProduto.isNaoAlteraPreco()) {
                continue;
            }

            // Reprices with the accumulated discount instead of the factor built for validation,
            // keeping the item's own discount, then rounds to numCasaDecimais.
            final double fatorMargem = 1.0 - item.getDesconto() / 100.0;
            double precoTemp = (item.getValorOriginal() *
                    MathUtil.percentualToFator(getDescontoAcumulado())) * fatorMargem;
            item.setValorVenda(MathUtil.Arre(precoTemp, numCasaDecimais));
        }
    }

    /**
     * Builds a probe holding only the product code, so the match depends on how
     * ItemPedidoMultiloja defines equals.
     */
    @SuppressWarnings("unused")
    public boolean contains(String codigoProd) {
        ItemPedidoMultiloja item = new ItemPedidoMultiloja();
        item.setCodigoProduto(codigoProd);
        return getItens().contains(item);
    }

    /**
     * Same probe approach as contains; nothing happens when no item matches.
     */
    @SuppressWarnings("unused")
    public void deleteItem(String codigoProduto) {
        ItemPedidoMultiloja item = new ItemPedidoMultiloja();
        item.setCodigoProduto(codigoProduto);
        getItens().remove(item);
    }

    /**
     * Drops the client's entry from every item; items left with no client entries remain in the
     * list.
     */
    public void removeAllByCliente(final String codigoCliente) {
        for (ItemPedidoMultiloja item : getItens()) {
            item.getItens().remove(codigoCliente);
        }
    }

    /**
     * Retorna uma nova lista de itens por cliente informado
     */
    public List<ItemPedidoMultiloja> getAllItensByCliente(final String codigoCliente) {
        // Returns a fresh list, so adding or removing there leaves the order's list as it is,
        // though the item objects are shared.
        return new ArrayList<>(Collections2.filter(getItens(), new Predicate<ItemPedidoMultiloja>() {
            @Override
            public boolean apply(ItemPedidoMultiloja input) {
                return input != null && input.getItens().containsKey(codigoCliente);
            }
        }));
    }

    /**
     * Iterables.find throws when no client matches; any exception, that one included, is turned
     * into null.
     */
    public Cliente getCliente(final String codigoCliente) {
        try {
            return Iterables.find(clientes, new Predicate<Cliente>() {
                @Override
                public boolean apply(Cliente input) {
                    return input != null && input.getCodigoCliente().equals(codigoCliente);
                }
            });
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Quotes and joins the codes, e.g. clients 1 and 2 give "1","2" after the trailing comma is
     * cut by substring.
     */
    @Override
    public String getClienteCodigoFormatado() {
        String codigoCliente = "";
        for (Cliente c : clientes) {
            codigoCliente = codigoCliente
                    .concat("\"").concat(c.getCodigoCliente()).concat("\"")
                    .concat(",");
        }
        return codigoCliente.substring(0, codigoCliente.length() - 1);
    }

    public List<Cliente> getClientes() {
        return clientes;
    }

    @Override
    public String getEmpresasPermitidas() {
        return getCliente().getEmpresas();
    }

    /**
     * Wraps the base list in a new synchronized view on each call; changes made through it reach
     * the stored list.
     */
    @Override
    public List<ItemPedidoMultiloja> getItens() {
        return Collections.synchronizedList(super.getItens());
    }

    /**
     * Fixed marker returned in place of an ERP order number.
     */
    @Override
    public String getNumeroPedidoERP() {
        return "multiloja";
    }

    public int getPrazoMaximo() {
        return getCliente().getPrazoMaximo();
    }

    /**
     * No taxes are separated here, so the full order value is returned.
     */
    @Override
    public double getValorPedidoSemImpostos() {
        return getValorPedido();
    }

    @Override
    public boolean hasItens() {
        return getItens().size() > 0;
    }

    /**
     * Null items or items without a product code are ignored without notice.
     */
    public void insertItem(ItemPedidoMultiloja item) {
        if (item != null && !StringUtils.isNullOrEmpty(item.getCodigoProduto())) {
            addItem(item);
        }
    }

    public boolean isDigitacaoRede() {
        return isDigitacaoRede;
    }

    @Override
    public boolean percentualFidPermitido(double percentualAtacado) {
        return getCliente().percentualFidPermitido(percentualAtacado);
    }

    /**
     * Returns false for a null or empty code; otherwise delegates to removeItem(item) with a probe
     * matched through equals.
     */
    public boolean removeItem(String codigoProduto) {
        if (codigoProduto == null || codigoProduto.isEmpty()) {
            return false;
        }
        ItemPedidoMultiloja item = new ItemPedidoMultiloja();
        item.setCodigoProduto(codigoProduto);
        return removeItem(item);
    }

    public void setClientes(List<Cliente> clientes) {
        this.clientes = clientes;
    }

    public void setDigitacaoRede(boolean digitacaoRede) {
        isDigitacaoRede = digitacaoRede;
    }

    /* Parcelable methods */

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order is base fields, then the flag, then the items; PedidoMultiloja(Parcel) must
        // read in exactly this order.
        super.writeToParcel(dest, flags);
        dest.writeBoolean(isDigitacaoRede());
        dest.writeList(getItens());
    }

    /**
     * The clone shares the clientes list and the empresa and transportadora values, while header
     * objects, when present, are cloned.
     */
    @Override
    public PedidoMultiloja clone() {
        PedidoMultiloja clone = new PedidoMultiloja();
        clone.clientes = clientes;
        clone.setEmpresa(getEmpresa());
        clone.setTransportadora(getTransportadora());
        if (getFaixaValorAtual() != null) {
            clone.setFaixaValorAtual(getFaixaValorAtual().clone());
        }
        if (getTipoPedido() != null) {
            clone.setTipoPedido(getTipoPedido().clone());
        }
        if (getTabelaPreco() != null) {
            clone.setTabelaPreco(getTabelaPreco().clone());
        }
        if (getCondicaoPagto() != null) {
            clone.setCondicaoPagto(getCondicaoPagto().clone());
        }
        if (getFormaPagto() != null) {
            clone.setFormaPagto(getFormaPagto().clone());
        }
        // The clone gets its own list filled with cloned items, so editing its items leaves this
        // order's items unchanged.
        clone.setItens(new ArrayList<ItemPedidoMultiloja>());
        for (ItemPedidoMultiloja i : getItens()) {
            clone.getItens().add(i.clone());
        }
        clone.setValorPedido(getValorPedido());

        clone.setDataDigitacao(getDataDigitacao());
        clone.setFrete(getFrete());
        clone.setDesconto(getDesconto());
        clone.setFidelidade(getFidelidade());
        clone.setRepresentante(getRepresentante());
        clone.setValorBruto(getValorBruto());
        clone.setPesoTotalBruto(getPesoTotalBruto());
        clone.setPesoTotalLiquido(getPesoTotalLiquido());
        clone.setValorDesconto(getValorDesconto());
        clone.setRazaoEmpresa(getRazaoEmpresa());
        clone.setDescricaoTipoPedido(getDescricaoTipoPedido());
        clone.setPercentualDescontoConcedido(getPercentualDescontoConcedido());
        clone.setDescontoFaixaValor(getDescontoFaixaValor());
        clone.setDescontoFormaPgto(getDescontoFormaPgto());
        clone.setDescontoCondPgto(getDescontoCondPgto());
        clone.setDescontoFidelidade(getDescontoFidelidade());
        clone.setDescontoAcumulado(getDescontoAcumulado());
        clone.setPreposto(getPreposto());
        clone.setSenhaCondPgtoDif(getSenhaCondPgtoDif());
        clone.setPrz1(getPrz1());
        clone.setPrz2(getPrz2());
        clone.setPrz3(getPrz3());
        clone.setPrz4(getPrz4());
        clone.setPrz5(getPrz5());
        clone.setPrz6(getPrz6());
        clone.setPrz7(getPrz7());
        clone.setPrz8(getPrz8());
        clone.setPrz9(getPrz9());
        clone.setPrz10(getPrz10());
        clone.setPrz11(getPrz11());
        clone.setPrz12(getPrz12());
        clone.setFreteValor(getFreteValor());
        clone.setPercentualBonificacao(getPercentualBonificacao());
        clone.setPercentualFrete(getPercentualFrete());
        clone.setVrMetroCubicoFrete(getVrMetroCubicoFrete());
        clone.setPagadorFrete(getPagadorFrete());
        clone.setTipoCalculoFrete(getTipoCalculoFrete());
        clone.setSomaFrete(isSomaFrete());
        clone.setOrdemProgramada(getOrdemProgramada());
        clone.setDataBaseFat(getDataBaseFat());
        clone.setPermiteEntregaParcial(getPermiteEntregaParcial());
        clone.setObservacaoInterna(getObservacaoInterna());
        clone.setValorTaxaFinanceira(getValorTaxaFinanceira());
        clone.setValorDescontoFinanceiro(getValorDescontoFinanceiro());
        clone.setPercDescontoFinanceiro(getPercDescontoFinanceiro());
        clone.setB2B(isB2b());
        clone.setDigitacaoRede(isDigitacaoRede());

        return clone;
    }

    @Override
    public Cliente getCliente() {
        return clientes.get(0);
    }

    /**
     * Returns null for an empty order or when no item has the given product code.
     */
    @Override
    public ItemPedidoMultiloja getItem(final String codProd) {
        if (getItens() == null || getItens().isEmpty()) {
            return null;
        }
        try {
            return Iterables.find(getItens(), new Predicate<ItemPedidoMultiloja>() {
                @Override
                public boolean apply(ItemPedidoMultiloja input) {
                    return input != null && input.getCodigoProduto().equals(codProd);
                }
            });
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public double retornaFatorFinanceiro(CondicaoPagamento condPagto) {
        return retornaFatorFinanceiro(condPagto, getPercentualFrete());
    }

    /**
     * The factor combines the first client with the payment condition, price table, average term,
     * freight embedding, freight percentage, company and order type; it multiplies both price
     * bounds in atualizaDesconto.
     */
    @Override
    public double retornaFatorFinanceiro(CondicaoPagamento condPagto, double percFreteItens) {
        return FatorFinanceiro.getFator(this.clientes.get(0),
                condPagto, getTabelaPreco(), getPrazoMedio(), isFreteEmbute(),
                percFreteItens, getEmpresa(), getTipoPedido());
    }

    /**
     * Returns false without touching the list when it is empty or item is null; otherwise reports
     * whether an equal item was removed.
     */
    public boolean removeItem(ItemPedidoMultiloja item) {
        if (getItens() != null && !getItens().isEmpty() && item != null) {
            return getItens().remove(item);
        }
        return false;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    protected PedidoMultiloja(Parcel source) {
        super(source);
        isDigitacaoRede = source.readBoolean();
        // super(source) leaves the item list null, so it is created before the items are appended.
        setItens(new ArrayList<ItemPedidoMultiloja>());
        // readList appends to the list just created, restoring the items in their written order.
        source.readList(getItens(), ItemPedidoMultiloja.class.getClassLoader());
    }

    /**
     * Rebuilds orders through the protected Parcel constructor, which reads fields in the order
     * writeToParcel writes them.
     */
    public static final Parcelable.Creator<PedidoMultiloja> CREATOR = new Parcelable.Creator<PedidoMultiloja>() {
        @Override
        public PedidoMultiloja createFromParcel(Parcel source) {
            return new PedidoMultiloja(source);
        }

        @Override
        public PedidoMultiloja[] newArray(int size) {
            return new PedidoMultiloja[size];
        }
    };
}
