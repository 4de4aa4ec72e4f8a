/*
 * Drives the quick-sale list of an order, turning on-screen quantity changes into item adds,
 * updates and removals on the Pedido. Each change or add stores the touched item and list position
 * in shared fields, then hands the work to ItemAdicionar or ItemValidar, which report back through
 * the ItemAdicionarValidator.Callback methods. Those callbacks read the stored fields to drop the
 * item from the order on error and to refresh that row in the view or the Contract host. The
 * presenter also works out the next quantity for the plus and minus buttons, using minimum and
 * maximum quantities, package, segregation and progressive-discount multiples, and it picks the
 * price and package a product shows in the list.
 */
package br.com.midatec.afv.pedido;

import android.content.Context;

import br.com.midatec.afv.app.GuaApp;
import br.com.midatec.afv.dados.DescontoProgressivo;
import br.com.midatec.afv.dados.Embalagem;
import br.com.midatec.afv.dados.EstoqueEmpresaFuturo;
import br.com.midatec.afv.dados.ItemPedido;
import br.com.midatec.afv.dados.ItemPedidoMultiInstancia;
import br.com.midatec.afv.dados.ItemSegregacao;
import br.com.midatec.afv.dados.Pedido;
import br.com.midatec.afv.dados.PrecoProduto;
import br.com.midatec.afv.dados.Produto;
import br.com.midatec.afv.dados.SaldoVerba;
import br.com.midatec.afv.dados.SaldoVerbaBonificacao;
import br.com.midatec.afv.dados.Segregacao;
import br.com.midatec.afv.dados.TabelaPrecos;
import br.com.midatec.afv.parametro.Param;
import br.com.midatec.afv.pedido.item.ItemAdicionar;
import br.com.midatec.afv.pedido.item.ItemAdicionarValidator;
import br.com.midatec.afv.pedido.item.ItemValidar;
import br.com.midatec.afv.pedido.item.VendaRapidaView;
import br.com.midatec.afv.pedido.multiplasintancias.MultiOrderItem;
import br.com.midatec.afv.persistence.EstoqueEmpresaFuturoRep;
import br.com.midatec.afv.persistence.EstoqueRep;
import br.com.midatec.afv.persistence.PrecoProdutoRep;
import br.com.midatec.afv.persistence.ProdutoRep;
import br.com.midatec.afv.persistence.SegregacaoRep;
import br.com.midatec.afv.persistence.TabelaPrecoRep;
import br.com.midatec.sinc.persistence.GuaSharedRep;
import br.com.midatec.util.FormatUtil;
import br.com.midatec.util.MathUtil;

import io.reactivex.rxjava3.disposables.CompositeDisposable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class VendaRapidaPresenter implements ItemAdicionarValidator.Callback {
    private final VendaRapidaView view;
    private final Contract contract;
    private final Pedido pedido;
    /**
     * Company decimal places, read once from the order; used to format quantities in error
     * messages and to round segregation multiples.
     */
    private final int casasDecimais;
    private final BasePedido basePedido;
    /**
     * Shared with the callbacks: set just before each ItemAdicionar call, so errorItem and
     * onSuccessSaveOrUpdate act on the item and row of the request that ran last; position -1
     * means no list row to refresh.
     */
    private ItemPedido item;
    private int position;
    private final CompositeDisposable compositeDisposable;
    /**
     * Assigned only by the callback constructor, so the validarItem overloads need a presenter
     * built that way.
     */
    private ItemValidar itemValidar;

    /**
     * Not final because the callback constructor replaces the instance built by the main
     * constructor.
     */
    private ItemAdicionar itemAdicionar;

    public VendaRapidaPresenter(VendaRapidaView view, Contract contract, Pedido pedido, SaldoVerba saldoVerba, SaldoVerbaBonificacao saldoVerbaBonificacao, BasePedido basePedido) {
        // Built with this presenter as callback, so results come back to the error and success
        // methods below.
        this.itemAdicionar = new ItemAdicionar(this, pedido, saldoVerba, saldoVerbaBonificacao);

        this.casasDecimais = pedido.getEmpresa().getEmpresaDecimais();
        this.pedido = pedido;
        this.basePedido = basePedido;

        compositeDisposable = new CompositeDisposable();
        this.contract = contract;
        this.view = view;
    }

    // Sem view e sem contrato: os retornos de adicionar/validar vão direto para o callback informado
    public VendaRapidaPresenter(ItemAdicionarValidator.Callback callback, Pedido pedido, SaldoVerba saldoVerba, SaldoVerbaBonificacao saldoVerbaBonificacao) {
        // Chains with no view, contract or basePedido, then rebuilds itemAdicionar and creates
        // itemValidar around the given callback, so this presenter's own callback methods are not
        // the ones reached.
        this(null, null, pedido, saldoVerba, saldoVerbaBonificacao, null);
        this.itemAdicionar = new ItemAdicionar(callback, pedido, saldoVerba, saldoVerbaBonificacao);
        this.itemValidar = new ItemValidar(callback, pedido, saldoVerba, saldoVerbaBonificacao);
    }

    public void alterarItem(final Produto produto, final List<EstoqueEmpresaFuturo> estoqueFuturo, final double estoqueImediato, final double qtde,
                            final int position) {

        // Looks up the existing order item by product code; null means the product is not yet in
        // the order and a new item is added with the future stocks.
        item = pedido.getItem(produto.getCodigo());
        this.position = position;

        // Any quantity of zero or below, including negatives, removes the product instead of
        // updating it.
        if (qtde > 0) {

            if (item != null) {
                // The chosen future stocks and immediate stock are written onto the existing item
                // before the update, so ItemAdicionar validates against them.
                item.setEstoquesFuturos(estoqueFuturo);
                item.setEstoqueImediatoUtilizado(estoqueImediato);
                itemAdicionar.adicionar(item, produto, qtde, null, null, false);
            } else {
                itemAdicionar.adicionar(produto, qtde, estoqueFuturo, null);
            }

        } else {
            itemAdicionar.remover(produto);
        }
    }

    public void alterarItem(final Produto produto, final ItemSegregacao itemSegregacao, final double qtde,
                            final int position) {
        this.alterarItem(produto, itemSegregacao, qtde, position, null);
    }

    /**
     * Shared by the public segregation overload, which passes a null discount.
     */
    private void alterarItem(final Produto produto, final ItemSegregacao itemSegregacao, final double qtde,
                            final int position, final Double desconto) {

        item = pedido.getItem(produto.getCodigo());
        this.position = position;

        if (qtde > 0) {

            if (item != null) {
                itemAdicionar.adicionar(item, produto, qtde, itemSegregacao, desconto, false);
            } else {
                itemAdicionar.adicionar(produto, qtde, itemSegregacao, desconto);
            }

        } else {
            itemAdicionar.remover(produto);
        }
    }

    public void alterarItem(final Produto produto, final List<MultiOrderItem> multiOrderItems, final int position) {

        item = pedido.getItem(produto.getCodigo());
        this.position = position;

        // One ItemPedidoMultiInstancia is built per purchase-order entry; their quantities are
        // summed to give the item total.
        List<ItemPedidoMultiInstancia> itens = new ArrayList<>();

        int totalQtde = 0;

        for (MultiOrderItem i : multiOrderItems) {
            ItemPedidoMultiInstancia itemPedidoMultiInstancia = new ItemPedidoMultiInstancia();
            itemPedidoMultiInstancia.setId(i.getUuid());
            itemPedidoMultiInstancia.setNumOrdemCompra(i.getOrderNumber());
            String sequenciaOrdemCompraStr = i.getSequenciaOrdemCompra();
            int sequenciaOrdemCompra = 0;
            // A null or empty sequence becomes 0; any other text must parse as an integer or
            // Integer.parseInt throws NumberFormatException.
            if (sequenciaOrdemCompraStr != null && !sequenciaOrdemCompraStr.isEmpty()) {
                sequenciaOrdemCompra = Integer.parseInt(sequenciaOrdemCompraStr);
            }
            itemPedidoMultiInstancia.setNumOrdemCompraSequencia(sequenciaOrdemCompra);
            itemPedidoMultiInstancia.setNumPedido(pedido.getNumeroPedidoERP());
            itemPedidoMultiInstancia.setCodigoProduto(produto.getCodigo());
            // Quantity text is parsed as a double and truncated toward zero, e.g. "2.7" counts as
            // 2 and "0.5" as 0.
            final int qtde = (int) Double.parseDouble(i.getQuantity());
            totalQtde += qtde;
            itemPedidoMultiInstancia.setQuantidade(qtde);
            itemPedidoMultiInstancia.setObservacao(i.getObservations());
            // Company and order type come from the existing item when there is one, otherwise from
            // the order.
            itemPedidoMultiInstancia.setCodigoEmpresa(item != null ? item.getCodigoEmpresa() : pedido.getEmpresa().getCodigo());
            itemPedidoMultiInstancia.setCodigoTipoPedido(item != null ? item.getCodigoTipoPedido() : pedido.getTipoPedido().getCodigo());
            itemPedidoMultiInstancia.setDataEntrega(i.getDeliveryDate());
            itens.add(itemPedidoMultiInstancia);
        }

        // If every entry truncates to 0, the total is 0 and the product is removed even though
        // entries were given.
        if (totalQtde > 0) {

            if (item != null) {
                item.setItensMultiInstancia(itens);
                itemAdicionar.adicionar(item, produto, totalQtde, null, null, false);
            } else {
                itemAdicionar.adicionar(produto, itens, totalQtde);
            }

        } else {
            itemAdicionar.remover(produto);
        }
    }

    public void adicionarItem(final Produto produto, final ItemSegregacao itemSegregacao, final double qtde) {
        this.adicionarItem(produto, itemSegregacao, qtde, null);
    }

    public void adicionarItem(final Produto produto, final ItemSegregacao itemSegregacao,
                              final double qtde, final Double desconto) {
        item = pedido.getItem(produto.getCodigo());
        // Adds come from outside the list, so position -1 keeps errorItem and
        // onSuccessSaveOrUpdate from touching a row.
        position = -1;

        if (item != null) {
            itemAdicionar.adicionar(item, produto, qtde, itemSegregacao, desconto, true);
        } else {
            itemAdicionar.adicionar(produto, qtde, itemSegregacao, desconto);
        }
    }

    public void validarItem(final Produto produto, final ItemSegregacao itemSegregacao, final double qtde) {
        this.validarItem(produto, itemSegregacao, qtde, null);
    }

    public void validarItem(final Produto produto, final ItemSegregacao itemSegregacao,
                            final double qtde, final Double desconto) {

        // Only checks the item through ItemValidar; item and position are not stored, so callbacks
        // reflect the last add or change.
        itemValidar.adicionar(produto, qtde, itemSegregacao, desconto);
    }

    public void validarItem(final Produto produto, final ItemSegregacao itemSegregacao,
                            final double qtde, final Double desconto, boolean editar, Context contextShared) {

        itemValidar.adicionar(produto, qtde, itemSegregacao, desconto, editar, contextShared);
    }

    public void adicionarItem(final Produto produto, final ItemSegregacao itemSegregacao,
                              final double qtde, final Double desconto, boolean editar, Context contextShared) {
        item = pedido.getItem(produto.getCodigo());
        position = -1;

        if (item != null) {
            // The editar flag and Context are passed unchanged to ItemAdicionar; the boolean true
            // marks this as an add rather than a list change.
            itemAdicionar.adicionar(item, produto, qtde, itemSegregacao, desconto, true, editar, contextShared);
        } else {
            itemAdicionar.adicionar(produto, qtde, itemSegregacao, desconto, editar, contextShared);
        }
    }


    /**
     * With fator the value is formatted with the given decimals; without it the value is truncated
     * to an int, e.g. 2.9 becomes "2".
     */
    private String toString(double d, int casasDecimais, boolean fator) {
        if (fator)
            return FormatUtil.toDecimal(d, casasDecimais);
        else
            return String.valueOf((int) d);
    }

    public void detachView() {
        // Disposing is one-way: a disposed CompositeDisposable also disposes anything added to it
        // afterward.
        if (!compositeDisposable.isDisposed()) {
            compositeDisposable.dispose();
        }
    }

    public void showVendaRapidaEstoqueFuturo(final Produto produto, final int position) {
        ItemPedido itemPedido = pedido.getItem(produto.getCodigo());
        // Total stock for the product in this company, order type and loyalty setting; it is
        // queried before the branches and shown in both.
        Double estoque = EstoqueRep.getInstance(GuaApp.getInstance()).getEstoque(pedido.getEmpresa(), produto, pedido.getTipoPedido(), pedido.getFidelidade(), pedido.getNumeroPedidoERP());

        if (itemPedido != null) {
            // For an item already in the order, the view gets the item's own immediate stock and
            // the future stocks saved on it.
            double estoqueImediato = itemPedido.calculaEstoqueImediatoAtual();
            List<EstoqueEmpresaFuturo> estoqueEmpresaFuturos = itemPedido.getEstoquesFuturos();
            view.showEstoqueFuturo(produto, produto.getEmbalagem(), estoque, estoqueImediato, estoqueEmpresaFuturos, position);

        } else if (itemAdicionar.isAdicionar(produto, pedido)) {
            EstoqueRep estoqueRep = EstoqueRep.getInstance(GuaApp.getInstance());
            TipoPedidoEstoquePerm tipoPedidoEstoquePerm = estoqueRep.getLocaisEstoquePermitidos(pedido);

            // A blocked order type shows nothing.
            if (tipoPedidoEstoquePerm.isBloquear()) {
                return;
            }

            List<EstoqueEmpresaFuturo> estoques;

            if (tipoPedidoEstoquePerm.isPermiteTodos()) {

                estoques = EstoqueEmpresaFuturoRep.getInstance().getEstoques(pedido.getEmpresa().getCodigo(), pedido.getNumeroPedidoERP(), produto.getCodigo());

            } else if (tipoPedidoEstoquePerm.isVerificarLista()) {

                // A check-list permission with an empty list allows no location, so nothing is
                // shown.
                if (tipoPedidoEstoquePerm.getTipoPedidoEstoques().isEmpty()) {
                    return;
                }

                estoques = EstoqueEmpresaFuturoRep.getInstance().getEstoquesByPermitido(pedido.getEmpresa().getCodigo(), pedido.getNumeroPedidoERP(), produto.getCodigo(), tipoPedidoEstoquePerm.getTipoPedidoEstoques());
            } else {
                // Any other permission state also shows nothing.
                return;
            }

            // A new item has used no immediate stock yet, so 0.0 is passed.
            view.showEstoqueFuturo(produto, produto.getEmbalagem(), estoque, 0.0, estoques, position);
        }
    }

    /**
     * Visualiza entrada de dados para vender o produto selecionado
     *
     * @param produto Objeto produto que sera usado para construir a tela
     */
    public void showVendaRapidaSegregacao(final Produto produto, final int position) {

        // Opens the segregation entry for a product, prefilled from its order item when it exists.
        ItemPedido itemPedido = pedido.getItem(produto.getCodigo());
        double quantidade;

        ItemSegregacao itemSegregacao = new ItemSegregacao();

        // Existing item: current sold quantity, observation and segregations are carried into the
        // dialog.
        if (itemPedido != null) {
            quantidade = itemPedido.getQuantidadeVendida();
            itemSegregacao.setObservacao(itemPedido.getObservacao());
            itemSegregacao.setSegregacoes(itemPedido.getSegregacoes());
        } else if (itemAdicionar.isAdicionar(produto, pedido)) {

            // A product that requires segregation but has none cannot be sold, so an error is
            // shown and the dialog stays closed.
            if (produto.getSegregacoes().isEmpty() && produto.isObrigaSegregacao()) {
                view.onErrorSemSegregacao();
                return;
            }

            // Validação multipla por embalagem
            if (pedido.getCliente().isObrigarMultploEmb() && produto.getQtdEmbalagem() != produto.getEmbalagem().getQuantidade()) {
                quantidade = produto.getQtdEmbalagem();
            } else quantidade = 0;

            // Validação multipla por embalagem
            if (pedido.getCliente().isObrigarMultploEmb()) {
                quantidade = produto.getQtdEmbalagem();
            }
        } else {
            // Products that may not be added open no dialog.
            return;
        }

        view.showVendaRapidaSegregacao(produto, quantidade, itemSegregacao, position);
    }

    /**
     * Sets the product's displayed package and price for this order; it changes only the Produto
     * and returns early once a match is found.
     */
    public void bindProdutoVendaRapida(Produto produto) {
        if (pedido.getTabelaPreco() != null) {
            // Prices are loaded only once per product; segregations are loaded with them when the
            // product requires and has them.
            if (produto.getPreco() == null) {
                if (produto.isObrigaSegregacao() && produto.hasSegregacao()) {
                    produto.setSegregacoes(SegregacaoRep.getInstance(GuaApp.getInstance()).getAllItens(produto));
                }
                produto.setPrecos(PrecoProdutoRep.getInstance(GuaApp.getInstance())
                        .getAllPorProduto(produto, pedido.getCliente().getCodigoCliente()));
            }

            ItemPedido itemPedido = pedido.getItem(produto.getCodigo());

            // For an item already in the order, the product is realigned to the item's package and
            // price table if either differs.
            if (itemPedido != null && produto.getEmbalagem() != null && produto.getPreco() != null) {
                if (!itemPedido.getEmbalagem().equals(produto.getEmbalagem())
                        || !itemPedido.getTabelaPreco().equals(produto.getPreco().getTabela())) {
                    produto.setPreco(produto.getPrecoObjeto(itemPedido.getTabelaPreco(), itemPedido.getEmbalagem().getCodigo()));
                    produto.setEmbalagem(itemPedido.getEmbalagem());
                }
            } else {
                List<TabelaPrecos> tabelasPrecosProduto = TabelaPrecoRep.getInstance(GuaApp.getInstance())
                        .getTabelasPrecosProduto(produto, pedido);

                if (!tabelasPrecosProduto.isEmpty()) {
                    // Uses the order's table when the product is priced in it, otherwise the first
                    // table found for the product.
                    TabelaPrecos tabelaPrecos = tabelasPrecosProduto.contains(pedido.getTabelaPreco())
                            ? pedido.getTabelaPreco() : tabelasPrecosProduto.get(0);

                    List<Embalagem> embalagens = new ArrayList<>(produto.getListaEmbalagens());
                    // Packages are tried in list order when the first package is the default,
                    // otherwise from the last one backward.
                    if (!GuaSharedRep.getInstance().isPrimeiraEmbalagemPadrao()) {
                        Collections.reverse(embalagens);
                    }

                    // Takes the first package with a price in the chosen table; for an existing
                    // item only that item's package can match.
                    for (Embalagem embalagem : embalagens) {
                        PrecoProduto precoProduto = produto.getPrecoObjeto(tabelaPrecos.getCodigo(), embalagem.getCodigo());
                        if (precoProduto != null
                                && (itemPedido == null || itemPedido.getEmbalagem().getCodigo().equals(embalagem.getCodigo()))) {
                            produto.setEmbalagem(embalagem);
                            produto.setPreco(precoProduto);
                            return;
                        }
                    }
                }
            }
        } else if (!pedido.getTipoPedido().utilizaTabelaPreco()) {
            if (produto.isObrigaSegregacao() && produto.hasSegregacao()) {
                produto.setSegregacoes(SegregacaoRep.getInstance(GuaApp.getInstance()).getAllItens(produto));
            }

            ItemPedido itemPedido = pedido.getItem(produto.getCodigo());

            // Segregations above are reloaded on each call here; packages are reselected only when
            // there is no item or the product lacks a package or price.
            if (itemPedido == null || produto.getEmbalagem() == null || produto.getPreco() == null) {
                List<Embalagem> embalagens = new ArrayList<>(produto.getListaEmbalagens());
                if (!GuaSharedRep.getInstance().isPrimeiraEmbalagemPadrao()) {
                    Collections.reverse(embalagens);
                }

                for (Embalagem embalagem : embalagens) {
                    // This price lookup takes no package argument, so the choice rests on the
                    // package order and, for an existing item, on matching its package.
                    PrecoProduto precoProduto = ProdutoRep.sInstance.getPorProduto(produto, pedido);
                    if (precoProduto != null && (itemPedido == null || itemPedido.getEmbalagem().equals(embalagem))) {
                        produto.setEmbalagem(embalagem);
                        produto.setPreco(precoProduto);
                        return;
                    }
                }
            } else if (!itemPedido.getEmbalagem().equals(produto.getEmbalagem())) {
                produto.setPreco(ProdutoRep.sInstance.getPorProduto(produto, pedido));
                produto.setEmbalagem(itemPedido.getEmbalagem());
            }
        }
    }

    /**
     * Returns the next quantity for the plus button, starting from qtdAtual + 1 and adjusting it
     * by the price, segregation and package rules below.
     */
    public double addQtdeItemVenda(Produto produto, double qtdAtual) {
        final boolean isInicio = qtdAtual == 0;
        double qtdade = 0;
        boolean permiteUnidade = pedido.getTipoPedido().permiteUnidade();
        qtdade = qtdAtual + 1;

        // Only when the item starts from zero is the price's minimum quantity applied.
        if (isInicio) {
            PrecoProduto precoProduto;
            if (pedido.getTipoPedido().utilizaTabelaPreco()) {
                precoProduto = produto.getPrecoObjeto(
                        pedido.getTabelaPreco().getCodigo(),
                        produto.getEmbalagem().getCodigo());
            } else {
                precoProduto = ProdutoRep.sInstance.getPorProduto(produto, this.pedido);
            }

            // If the minimum is above 1 the quantity jumps straight to it.
            if (precoProduto != null && precoProduto.getQtdeMinima() > qtdAtual + 1) {
                double qtdeMinima = precoProduto.getQtdeMinima();
                qtdade = qtdeMinima;

                if (permiteUnidade) {
                    double multiplo = produto.getEmbalagem().getQuantidadeMultiplo();

                    // When unit sales are allowed the minimum is rounded up to the package
                    // multiple, e.g. minimum 5 with multiple 2 gives ceil(2.5) * 2 = 6.
                    qtdade = Math.ceil(qtdade / multiplo) * multiplo;
                    qtdade = MathUtil.Arre(qtdade, pedido.getEmpresa().getEmpresaDecimais());

                    // Rounding to the company decimals can land below the minimum, in which case
                    // one more multiple is added.
                    if (qtdade < qtdeMinima) {
                        qtdade += multiplo;
                    }
                }
            }
        }

        // The rules below apply only to order types that do not allow selling single units.
        if (!pedido.getTipoPedido().permiteUnidade()) {
            PrecoProduto precoProduto;
            if (pedido.getTipoPedido().utilizaTabelaPreco()) {
                precoProduto = produto.getPrecoObjeto(
                        pedido.getTabelaPreco().getCodigo(),
                        produto.getEmbalagem().getCodigo());
            } else {
                precoProduto = ProdutoRep.sInstance.getPorProduto(produto, this.pedido);
            }

            // A maximum of 0, including when there is no price, means no upper limit is checked.
            double qtdeMaxima = 0;
            if (precoProduto != null) {
                qtdeMaxima = precoProduto.getQtdeMaxima();
            }

            DescontoProgressivo descProgressivo;
            if (precoProduto != null) {
                // The progressive-discount tier is looked up for the proposed quantity; its
                // multiple, when above 0, takes precedence over segregation and package multiples.
                descProgressivo = precoProduto.getDescontoProgressivo(qtdade);
            } else {
                descProgressivo = null;
            }

            double qtdeDescProgressivo = 0;
            if (descProgressivo != null) {
                qtdeDescProgressivo = descProgressivo.getMultiplo();
            }

            double qtdeSegregacao;
            // The parameter decides whether the segregation requirement is read from the price or
            // from the product; both paths need exactly one segregation.
            if (Param.getParam().isUtilizaSegTabPreco()) {
                if (produto.isSegregacao() && precoProduto != null && precoProduto.getTipoSegregacao() == PrecoProduto.SEGREGACAO_OBRIGA_SEGREGACAO && produto.getSegregacoes() != null && produto.getSegregacoes().size() == 1) {

                    Segregacao segregacao = produto.getSegregacoes().get(0);

                    if (qtdeDescProgressivo > 0)
                        qtdeSegregacao = segregacao.retornaQtdMultiplaDescProguessivo(qtdade, casasDecimais, qtdeDescProgressivo);
                    else qtdeSegregacao = segregacao.retornaQtdMultipla(qtdade, casasDecimais);

                    double qtdMultiplo = qtdeDescProgressivo > 0 ? qtdeDescProgressivo : segregacao.getQtdMultiplo();
                    // A zero multiple skips the segregation rule and falls through to the package
                    // rules.
                    if (qtdMultiplo > 0) {
                        if (qtdeMaxima > 0 && qtdeSegregacao > qtdeMaxima) {
                            onErrorQtdeTabelaMaximo(produto, qtdeMaxima);
                            // Over the maximum the error is shown and qtdade - 1 is returned,
                            // which is qtdAtual unless the minimum-quantity jump changed qtdade.
                            return qtdade - 1;
                        }
                        return qtdeSegregacao;
                    }
                }
            } else {

                if (produto.isSegregacao() && produto.getTipoSegregacao() == Produto.SEGREGACAO_OBRIGA_SEGREGACAO && produto.getSegregacoes() != null && produto.getSegregacoes().size() == 1) {

                    Segregacao segregacao = produto.getSegregacoes().get(0);

                    if (qtdeDescProgressivo > 0)
                        qtdeSegregacao = segregacao.retornaQtdMultiplaDescProguessivo(qtdade, casasDecimais, qtdeDescProgressivo);
                    else qtdeSegregacao = segregacao.retornaQtdMultipla(qtdade, casasDecimais);

                    double qtdMultiplo = qtdeDescProgressivo > 0 ? qtdeDescProgressivo : segregacao.getQtdMultiplo();
                    if (qtdMultiplo > 0) {
                        if (qtdeMaxima > 0 && qtdeSegregacao > qtdeMaxima) {
                            onErrorQtdeTabelaMaximo(produto, qtdeMaxima);
                            return qtdade - 1;
                        }
                        return qtdeSegregacao;
                    }
                }
            }

            double multiplo;
            double qtdDecimais;
            // Client rule first: the quantity moves to a multiple of the tier multiple or, without
            // one, of the product's package quantity.
            if (pedido.getCliente().isObrigarMultploEmb()) {
                multiplo = qtdeDescProgressivo > 0 ? qtdeDescProgressivo : produto.getQtdEmbalagem();
                qtdDecimais = MathUtil.nextMultiple(qtdade, multiplo);

                if (qtdeMaxima > 0 && qtdDecimais > qtdeMaxima) {
                    onErrorQtdeTabelaMaximo(produto, qtdeMaxima);
                    return qtdade - 1;
                }
                return qtdDecimais;

            } else if (null != produto.getEmbalagem() && produto.getEmbalagem().getQuantidadeMultiplo() > 1) {
                if (qtdeDescProgressivo > 0)
                    qtdDecimais = produto.getEmbalagem()
                            .retornaQtdMultiplaDescProguessivo(qtdade, pedido.getEmpresa().getEmpresaDecimais(), qtdeDescProgressivo);
                else
                    qtdDecimais = produto.getEmbalagem().retornaQtdMultipla(qtdade, pedido.getEmpresa().getEmpresaDecimais());

                if (qtdeMaxima > 0 && qtdDecimais > qtdeMaxima) {
                    onErrorQtdeTabelaMaximo(produto, qtdeMaxima);
                    return qtdade - 1;
                }
                return qtdDecimais;
            } else if (qtdeDescProgressivo > 0) {
                qtdDecimais = MathUtil.nextMultiple(qtdade, qtdeDescProgressivo);

                if (qtdeMaxima > 0 && qtdDecimais > qtdeMaxima) {
                    onErrorQtdeTabelaMaximo(produto, qtdeMaxima);
                    return qtdade - 1;
                }
                return qtdDecimais;
            }
        }
        // Reached when unit sales are allowed or no multiple rule applied; qtdade is qtdAtual + 1
        // or the minimum-based value.
        return qtdade;
    }

    /**
     * Returns the quantity for the minus button; the step mirrors addQtdeItemVenda but uses the
     * tier reached after stepping down.
     */
    public double subQtdeItemVenda(Produto produto, double qtdAtual) {
        double qtdeModdescProgressivo = 0;
        // Tier lookups run only when single units are not allowed; otherwise the step is always 1.
        if (!pedido.getTipoPedido().permiteUnidade()) {

            // Unlike addQtdeItemVenda, a null table or package does not stop the price lookup
            // here.
            PrecoProduto precoProduto = produto.getPrecoObjeto(
                    pedido.getTabelaPreco() != null ? pedido.getTabelaPreco().getCodigo() : "",
                    produto.getEmbalagem() != null ? produto.getEmbalagem().getCodigo() : "");
            double qtdeDescProgressivo = 0;
            double qtdeDescProgressivoMod = 0;
            if (precoProduto != null && precoProduto.getDescontoProgressivo(qtdAtual) != null) {
                qtdeDescProgressivo = precoProduto.getDescontoProgressivo(qtdAtual).getMultiplo();
            }
            // The quantity one tier step below the current one; when that is exactly 0 the current
            // quantity is used for the second lookup instead.
            double qtdaModificadaProd = qtdAtual - qtdeDescProgressivo;
            if (precoProduto != null && precoProduto.getDescontoProgressivo(qtdaModificadaProd == 0 ? qtdAtual : qtdaModificadaProd) != null) {
                qtdeDescProgressivoMod = precoProduto.getDescontoProgressivo(qtdaModificadaProd != 0 ? qtdaModificadaProd : qtdAtual).getMultiplo();
            }

            // The step is the lower tier's multiple, e.g. if the tier for 24 has multiple 12 and
            // the tier for 12 has multiple 6, the step is 6 and the result 18.
            if (qtdeDescProgressivoMod > 0) {
                qtdeModdescProgressivo = qtdeDescProgressivoMod;
            } else if (qtdeDescProgressivo > 0 && qtdaModificadaProd == 0) {
                qtdeModdescProgressivo = qtdeDescProgressivoMod;
            } else {
                qtdeModdescProgressivo = 0;
            }
        }


        // Unit sales: plain decrement by one, with no multiple applied.
        if (pedido.getTipoPedido().permiteUnidade()) {
            return qtdAtual - 1d;
        }

        // Same segregation choice as in addQtdeItemVenda: requirement read from the price or from
        // the product, with exactly one segregation.
        if (Param.getParam().isUtilizaSegTabPreco()) {
                PrecoProduto precoProduto = produto.getPrecoObjeto(
                        pedido.getTabelaPreco() != null ? pedido.getTabelaPreco().getCodigo() : "",
                        produto.getEmbalagem() != null ? produto.getEmbalagem().getCodigo() : "");
            if (produto.isSegregacao() && precoProduto != null && precoProduto.getTipoSegregacao() == PrecoProduto.SEGREGACAO_OBRIGA_SEGREGACAO && produto.getSegregacoes() != null && produto.getSegregacoes().size() == 1) {

                Segregacao segregacao = produto.getSegregacoes().get(0);

                // A tier step, when present, overrides the segregation's own multiple; a zero
                // multiple falls through to the package rules.
                double qtdMultiplo = qtdeModdescProgressivo > 0 ? qtdeModdescProgressivo : segregacao.getQtdMultiplo();
                if (qtdMultiplo > 0) {
                    return qtdAtual - (qtdeModdescProgressivo > 0 ? qtdeModdescProgressivo : segregacao.getQtdMultiplo());
                }
            }
        } else {
            if (produto.isSegregacao() && produto.getTipoSegregacao() == Produto.SEGREGACAO_OBRIGA_SEGREGACAO && produto.getSegregacoes() != null && produto.getSegregacoes().size() == 1) {

                Segregacao segregacao = produto.getSegregacoes().get(0);

                double qtdMultiplo = qtdeModdescProgressivo > 0 ? qtdeModdescProgressivo : segregacao.getQtdMultiplo();
                if (qtdMultiplo > 0) {
                    return qtdAtual - (qtdeModdescProgressivo > 0 ? qtdeModdescProgressivo : segregacao.getQtdMultiplo());
                }
            }
        }

        double multiplo;
        // Validação multipla por embalagem
        if (pedido.getCliente().isObrigarMultploEmb()) {
            multiplo = qtdeModdescProgressivo > 0 ? qtdeModdescProgressivo : produto.getQtdEmbalagem();
            return qtdAtual - multiplo;
        }

        // Otherwise the tier multiple, else the package multiple when above 1, else 1; the package
        // must be set here, as it is dereferenced.
        if (qtdeModdescProgressivo > 0) {
            multiplo = qtdeModdescProgressivo;
        } else {
            multiplo = produto.getEmbalagem().getQuantidadeMultiplo() > 1 ? produto.getEmbalagem().getQuantidadeMultiplo() : 1;
        }
        return qtdAtual - multiplo;
    }

    public void setVendaRapidaTotal() {

    }

    /**
     * Checks against basePedido rather than pedido; basePedido is null when built by the callback
     * constructor.
     */
    public boolean isAdicionar(Produto produto) {
        return itemAdicionar.isAdicionar(produto, basePedido);
    }

    private boolean hasContract() {
        return contract != null;
    }

    /**
     * Implemented by a list host that mirrors saves and deletes using the row position the
     * presenter stored.
     */
    public interface Contract {
        void onSuccessSaveOrUpdate(Produto produto, boolean isSave, int position);

        void onSuccessDelete(Produto produto, int position);

        void onSetVendaRapidaTotal(int position, double qtdeEmb, double qtdeUn);
    }

    @Override
    public void onErrorQtdeMinimaEmbalagem(final Produto produto, final double qtdeEmbMinima) {
        // Every error callback follows this pattern unless noted: drop the pending item through
        // errorItem, then let the view show the message.
        errorItem(item, position);
        view.onErrorQtdeMinimaEmbalagem(toString(qtdeEmbMinima, casasDecimais, produto.getEmbalagem().isDecimal()));
    }

    @Override
    public void onErrorTabelaFator() {
        errorItem(item, position);
        view.onErrorTabelaFator();
    }

    @Override
    public void onErrorQuantidadeInvalida() {
        errorItem(item, position);
        view.onErrorQuantidadeInvalida();
    }

    @Override
    public void onErrorSegregacaoQuantidade(double segregacaoQuantidade, double itemQuantidade) {
        errorItem(item, position);
        view.onErrorSegregacaoQuantidade(segregacaoQuantidade, itemQuantidade);
    }

    @Override
    public void onErrorSegregacaoObservacao(final int segregacaoPosition) {
        errorItem(item, position);
        view.onErrorSegregacaoObservacao(segregacaoPosition);
    }

    @Override
    public void onErrorSegregacaoNaoInformada(final int segregacaoPosition) {
        errorItem(item, position);
        view.onErrorSegregacaoNaoInformada(segregacaoPosition);
    }

    @Override
    public void onErrorVendaNaoAutorizadaValidade() {
        errorItem(item, position);
        view.onErrorVendaNaoAutorizadaValidade();
    }

    @Override
    public void onErrorVendaNaoAutorizadaComissaoValidade() {
        errorItem(item, position);
        view.onErrorVendaNaoAutorizadaComissaoValidade();
    }

    @Override
    public void onErrorSaldoVerbaBonifUltrapassado(double percentual) {
        errorItem(item, position);
        // The percentage goes through MathUtil.Arre with 2 before the view gets it, as do the
        // three values of onErrorSaldoNegativo below.
        view.onErrorSaldoVerbaBonifUltrapassado(MathUtil.Arre(percentual, 2));
    }

    @Override
    public void onErrorSaldoNegativo(double porcentagem, double porcentagemAtual, double porcPermitido) {
        errorItem(item, position);
        view.onErrorSaldoNegativo(MathUtil.Arre(porcentagem, 2),
                MathUtil.Arre(porcentagemAtual, 2),
                MathUtil.Arre(porcPermitido, 2));
    }

    @Override
    public void onErrorSaldoVerbaNaoEncontrado() {
        errorItem(item, position);
        view.onErrorSaldoVerbaNaoEncontrado();
    }

    @Override
    public void onErrorRetorno() {
        errorItem(item, position);
        view.onErrorRetorno();
    }

    @Override
    public void onErrorComissaoInvalida(final double prcComissao, final double prcComissaoMax) {
        errorItem(item, position);
        view.onErrorComissaoInvalida(MathUtil.Arre(prcComissao, 2), MathUtil.Arre(prcComissaoMax, 2));
    }

    /**
     * Null-checks the view and shows the invalid unit value message; the minimum price itself is
     * not passed on.
     */
    @Override
    public void onErrorPrecoMinimo(final Produto produto, final double precoMinimo) {
        errorItem(item, position);
        if (view != null) {
            view.onErrorValorUnitarioInvalido();
        }
    }

    @Override
    public void onErrorValorUnitarioInvalido() {
        errorItem(item, position);
        view.onErrorValorUnitarioInvalido();
    }

    @Override
    public void onErrorItemMargem() {
        errorItem(item, position);
        view.onErrorItemMargem();
    }

    @Override
    public void onErrorLimitesInvalido(Produto produto, PrecoProduto precoProduto, double vlUnitario) {
        errorItem(item, position);
        view.onErrorLimite(produto, precoProduto, vlUnitario);
    }

    @Override
    public void onErrorLimitesInvalidoPermiteSenha(Produto produto, PrecoProduto precoProduto, double vlUnitario) {
        errorItem(item, position);
        view.onErrorLimitePermiteSenha(produto, precoProduto, vlUnitario);
    }

    /**
     * Unlike the other errors, the item is kept in the order; only the view is told.
     */
    @Override
    public void onErrorLimitesUltrapassadosProposta(Produto produto) {
        view.onErrorLimiteProposta(produto);
    }

    @Override
    public void onErrorEmbalagemSemCadastro() {
        errorItem(item, position);
        view.onErrorEmbalagemSemCadastro();
    }

    /**
     * Despois de salvo a venda/produto e verifica se tem contrato e atualiza a tela com as novas informações
     *
     * @param produto Objeto do produto selecionado
     * @param isSave  Se é um produto novo ou antigo
     */
    @Override
    public void onSuccessSaveOrUpdate(Produto produto, ItemPedido item, boolean isSave) {
        // The contract host learns of the save first, then the list row is refreshed when the
        // change came from a row.
        if (hasContract())
            contract.onSuccessSaveOrUpdate(produto, isSave, position);

        if (position >= 0) {
            view.onNotifyItemChanged(position);
        }
    }

    @Override
    public void onChangeDescontoProgressivo(int position, int qtdeDecimais, double novaQtd, int multiplo) {
        view.onChangeDescontoProgressivo(position, qtdeDecimais, novaQtd, multiplo);
    }

    @Override
    public void onSuccessDelete(Produto produto, ItemPedido item) {
        // Clears the product's package so the product carries none until one is set again, e.g. by
        // bindProdutoVendaRapida.
        produto.setEmbalagem(null);

        if (hasContract()) {
            contract.onSuccessDelete(produto, position);
        }
    }

    @Override
    public void onErrorQtdeTabelaMaximo(Produto produto, double qtdeMaxima) {
        view.onErrorQuantidadeTabelaMaximo(toString(qtdeMaxima, casasDecimais, produto.getEmbalagem().isDecimal()));
    }

    @Override
    public void onErrorSemSegregacao() {
        errorItem(item, position);
        view.onErrorSemSegregacao();
    }

    @Override
    public void onErrorDescontoFlex(double i) {
        errorItem(item, position);
        view.onErrorDescontoFlex(toString(i, 2, true));
    }

    @Override
    public void onErrorSemEstoque(String codigoProduto) {
        errorItem(item, position);
        view.onErrorSemEstoque(codigoProduto);
    }

    @Override
    public void onErrorQtdeTabelaMinimo(final Produto produto, final double qtdeMinima) {
        errorItem(item, position);
        view.onErrorQuantidadeTabelaMinimo(toString(qtdeMinima, casasDecimais, produto.getEmbalagem().isDecimal()));
    }

    @Override
    public void onErrorSemPreco() {
        errorItem(item, position);
        view.onErrorSemPreco();
    }

    @Override
    public void onErrorPrazoNaoPermitido() {
        errorItem(item, position);
        view.onErrorPrazoNaoPermitido();
    }

    @Override
    public void onErrorNoPeriodoDeSuspensao(String msg) {
        errorItem(item, position);
        view.onErrorNoPeriodoDeSuspensao(msg);
    }

    @Override
    public void onErrorRamoAtividadeInvalido(Produto produto, Pedido pedido) {
        errorItem(item, position);
        view.onErrorRamoAtividadeInvalido(produto, pedido);
    }

    /**
     * Removes the item of the failed request from the order; when the request came from a list
     * row, the row is refreshed and the view is told of the deletion.
     */
    private void errorItem(ItemPedido item, int position) {
        pedido.deleteItem(item);

        if (position >= 0) {
            view.onNotifyItemChanged(position);
            view.onSuccessDelete();
        }

    }
}
