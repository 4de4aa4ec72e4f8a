/*
 * Order-wide calculations and item checks for multi-store orders, where each product item holds
 * one ItemCliente entry per client. calculaTotais resets every order total, then rebuilds the
 * totals from the client entries and writes the sums back onto each item and onto the order.
 * atualizaDesconto gathers prices and per-client limits before handing the discount to the order.
 * The validation methods sort client entries into failure sets: if the sets cover every entry they
 * throw; otherwise they drop just the failing clients from the item. One lazily created instance
 * is shared, and its dependencies come from the app component.
 */
package br.com.midatec.afv.pedidomultiloja;

import br.com.midatec.afv.app.GuaApp;
import br.com.midatec.afv.dados.Cliente;
import br.com.midatec.afv.dados.Comissao;
import br.com.midatec.afv.dados.Frete;
import br.com.midatec.afv.dados.Limite;
import br.com.midatec.afv.dados.PrecoProduto;
import br.com.midatec.afv.dados.Produto;
import br.com.midatec.afv.dados.TipoPedido;
import br.com.midatec.afv.parametro.Param;
import br.com.midatec.afv.pedido.exeptions.ItemPedidoException;
import br.com.midatec.afv.pedido.rep.ProdutoFreteRep;
import br.com.midatec.afv.persistence.ComissaoRep;
import br.com.midatec.afv.persistence.LimiteRep;
import br.com.midatec.afv.persistence.PrecoProdutoRep;
import br.com.midatec.afv.persistence.TributacaoIpiRep;
import br.com.midatec.util.MathUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;

/**
 * Uma classe de serviço voltada para serviços no pedido multiloja
 */
public class PedidoMultilojaService {

  private static PedidoMultilojaService sInstance;

  private PedidoMultilojaService() {
    // Injection needs GuaApp and its app component to be ready before the first getInstance call.
    GuaApp.getInstance().getAppComponent().inject(this);
  }

  public static PedidoMultilojaService getInstance() {
    // Locking on the class makes concurrent first calls create only one instance.
    synchronized (PedidoMultilojaService.class) {
      if (sInstance == null) {
        sInstance = new PedidoMultilojaService();
      }
      return sInstance;
    }
  }

  /**
   * Remove os itens do cliente com erro
   *
   * @param itemPedidoMultiloja item de origem
   * @param clientesRemoved     lista de clientes
   */
  private void removeItensComErro(ItemPedidoMultiloja itemPedidoMultiloja,
      HashSet<ItemCliente> clientesRemoved) {
    for (ItemCliente item : clientesRemoved) {
      // Null entries are skipped; the others are removed by client code, so every entry of that
      // client goes.
      if (item != null) {
        itemPedidoMultiloja.removeItemCliente(item.getCodigoCliente());
      }
    }
  }

  /**
   * Atualiza o desconto de todos os itens
   *
   * @param pedido pedido que se esta inserindo os itens
   * @param valor  desconto a ser aplicado
   */
  public void atualizaDesconto(PedidoMultiloja pedido, double valor)
      throws ItemPedidoException.ItemUltrapassaException {
    int empresaDecimais = pedido.getEmpresa().getEmpresaDecimais();
    // Prices for all items are loaded in one query, keyed by product code.
    HashMap<String, PrecoProduto> precoProdutoHashMap =
        PrecoProdutoRep.getInstance(GuaApp.getInstance())
            .getPorPedido(new ArrayList<>(pedido.getItens()));

    // Limits are keyed first by client code; if two clients share a code, the later one replaces
    // the earlier.
    Map<String, Map<String, Limite>> limiteSet = new HashMap<>();
    for (Cliente cliente : pedido.getClientes()) {
      limiteSet.put(cliente.getCodigoCliente(), LimiteRep.getInstance(GuaApp.getInstance())
          .getLimitePedido(cliente, pedido.getEmpresa(), pedido.getItens()));
    }
    pedido.atualizaDesconto(valor, empresaDecimais, limiteSet, precoProdutoHashMap);
  }

  /**
   * Calcula todo o total do pedido multiloja
   *
   * @param pedido Pedido para ser calculado
   * @return Se os totais de fato foram calculados
   */
  public boolean calculaTotais(PedidoMultiloja pedido) {
    int decimais;

    if (pedido.getEmpresa() != null) {
      decimais = pedido.getEmpresa().getEmpresaDecimais();
    } else {
      // Without a company, values are rounded to 2 decimals.
      decimais = 2;
    }

    try {
      // Totals are zeroed before any step that can throw, so on failure the order keeps zeros and
      // the method returns false.
      pedido.setValorBruto(0.0);
      pedido.setPesoTotalBruto(0);
      pedido.setPesoTotalLiquido(0);
      pedido.setValorDesconto(0.0);
      pedido.setValorPedido(0.0);
      // The manual freight is read before being cleared, because it is restored at the end for
      // clients with manual freight.
      double freteManual = pedido.getFreteValor();
      pedido.setFreteValor(0.0);
      pedido.setPeso(0.0);
      pedido.setValorIPI(0.0);
      pedido.setQuantidadeVolumes(0.0);
      pedido.setQuantidadeItens(0.0);
      pedido.setQuantidadePecas(0.0);
      pedido.setMetrosCubicos(0.0);
      pedido.setValorTaxaFinanceira(0);
      pedido.setValoresPorTabela(new HashMap<>());
      pedido.setValorDescontoFinanceiro(0.0);

      if (!pedido.hasItens()) {
        // An order with no items counts as calculated, with every total left at zero.
        return true;
      }

      HashMap<String, PrecoProduto> precoHash = PrecoProdutoRep.getInstance(GuaApp.getInstance())
          .getPorPedido(new ArrayList<>(pedido.getItens()));

      boolean verificaSupervisor = Param.getParam().isUtilizaFaixaValor();
      boolean ipiNaTabela = TributacaoIpiRep.getInstance(GuaApp.getInstance()).isIPIdaTabela();
      Param.getParam().isCalculaStPrecoCusto();

      //Calculando os totais dos itens
      Iterator<ItemPedidoMultiloja> iterator = pedido.getItens().iterator();
      double freteTotal = 0.0;
      double valorIpiTotal = 0.0;
      double descontoTotal = 0.0;
      double brutoTotal = 0.0;
      double volumes = 0.0;
      double itens = 0.0;
      double pecas = 0.0;
      double peso = 0.0;
      double totalMetroCubico = 0.0;

      while (iterator.hasNext()) {
        ItemPedidoMultiloja item = iterator.next();

        double fidelidade = pedido.getFidelidade() / 100.0;
        MathUtil.Arre(item.getValorVenda(), decimais);

        PrecoProduto precoProduto = precoHash.get(item.getCodigoProduto());
        //preco bruto
        double vAux = item.getValorOriginal()
            * MathUtil.percentualToFator(pedido.getDescontoAcumulado());
        // For products whose price must not change, the order's own discount is divided back out
        // of the accumulated one.
        if (precoProduto != null && precoProduto.isNaoAlteraPreco()) {
          vAux = item.getValorOriginal() * MathUtil.percentualToFator(pedido.getDescontoAcumulado())
              / MathUtil.percentualToFator(pedido.getDesconto());
        }
        // With value bands on, the computed price replaces the item's own sale price; either way
        // it is rounded to the company's decimals.
        double vVenda = MathUtil.Arre(verificaSupervisor ? vAux : item.getValorVenda(), decimais);
        double procInicial = item.getValorOriginal();
        double descontoAux = MathUtil.Arre(vAux - vVenda, decimais);
        MathUtil.Arre(procInicial - vVenda, decimais);

        double freteItem = 0.0;
        double brutoItem = 0.0;
        double descontoItem = 0.0;
        double quantidadeItem = 0.0;
        double pesoItem = 0.0;
        double volumeItem = 0.0;

        //percorrendo os itens de cada cliente
        Iterator<ItemCliente> loja = item.getItensList().iterator();
        while (loja.hasNext()) {
          ItemCliente itemloja = loja.next();
          double quantidade = itemloja.getQuantidadeVendida();
          // A client entry's own prices win when above zero; otherwise the item-level prices
          // apply.
          double precoOriginal =
              itemloja.getValorOriginal() > 0.0 ? itemloja.getValorOriginal() : procInicial;
          double precoVenda = itemloja.getValorVenda() > 0.0 ? itemloja.getValorVenda() : vVenda;
          // Unit discount times quantity: original 10, sale 9 and quantity 3 give a gross of 30
          // and a discount of 3.
          double brutoUnit = MathUtil.Arre(precoOriginal - precoVenda, decimais);
          double valorBruto = precoOriginal * quantidade;
          double valorDesconto = brutoUnit * quantidade;

          brutoTotal += valorBruto;
          descontoTotal += valorDesconto;

          //Frete
          Produto produto = new Produto();
          produto.setCodigo(item.getCodigoProduto());
          Frete prodFrete = ProdutoFreteRep.getInstance().getProdutoFrete(produto,
              pedido.getCliente(),
              pedido.getCliente().getFrete(pedido.getFrete().charAt(0), pedido.getEmpresa().getCodigo()));
          double perFrete = prodFrete.getPercentualFrete();
          double pvFrete = prodFrete.getValorMetroCubico();
          // A negative product rate means none is set, so the order's percentage or cubic-metre
          // value is used.
          perFrete = perFrete < 0 ? pedido.getPercentualFrete() : perFrete;
          pvFrete = pvFrete < 0 ? pedido.getVrMetroCubicoFrete() : pvFrete;

          // Clients with manual or uncalculated freight get no per-product freight; their order
          // freight is set after the loop.
          if (pedido.getCliente().isFreteManual() || pedido.getCliente().isFreteNaoCalcula()) {
            perFrete = 0.0;
            pvFrete = 0.0;
          }

          double valorIpi;
          // Outside the table rule, IPI is zero when fidelity is zero or the item unbundles IPI;
          // with a 10% rate, a sale price of 9 and quantity 3, the entry's IPI is 2.7.
          if (!ipiNaTabela) {
            if (fidelidade == 0.0) {
              valorIpi = 0.0;
            } else {
              valorIpi = (item.desembuteIpi() ? 0.0 : precoVenda) * (itemloja.getAliquotaIPI() / 100.0);
            }
          } else {
            valorIpi = itemloja.getAliquotaIPI() / 100.0 * precoVenda;
          }
          itemloja.setValorIPI(valorIpi * quantidade);
          valorIpiTotal = valorIpiTotal + itemloja.getValorIPI();

          //preco do item
          double vTotal = valorBruto - valorDesconto + itemloja.getValorIPI()
              + (pedido.isSomaFrete() ? itemloja.getFrete() : 0.0);
          itemloja.setValorBruto(MathUtil.Arre(valorBruto, decimais));
          itemloja.setValorDesconto(MathUtil.Arre(valorDesconto, decimais));
          itemloja.setValorTotal(MathUtil.Arre(vTotal, decimais));

          double valorFrete = perFrete / 100.0 * quantidade * precoVenda;
          double freteVolume = pvFrete * itemloja.getVolume();
          // Mode "0" keeps the larger of percentage and volume freight, any other mode the
          // smaller, and only when the volume freight is positive. With 5% on 3 units at 9 (1.35)
          // against a volume freight of 2, mode "0" gives 2 and other modes give 1.35.
          if (Param.getParam().getCalculoFrete().equals("0")) {
            if (freteVolume > 0.0 && freteVolume > valorFrete) {
              valorFrete = freteVolume;
            }
          } else {
            if (freteVolume > 0.0 && freteVolume < valorFrete) {
              valorFrete = freteVolume;
            }
          }
          itemloja.setFrete(valorFrete);

          freteTotal = freteTotal + itemloja.getFrete();
          quantidadeItem += itemloja.getQuantidadeVendida();
          descontoItem += itemloja.getValorDesconto();
          brutoItem += itemloja.getValorBruto();
          freteItem += itemloja.getFrete();
          pesoItem += itemloja.getPeso();
          volumeItem += itemloja.getVolume();

          // Each client entry counts as one item line, so one product sold to three clients adds
          // 3.
          itens = itens + 1;
          pecas = pecas + (itemloja.getQuantidadeVendida() * item.getQuantidadeEmbalagem());
          peso = peso + itemloja.getPeso();
          //calculando os volumes dos itens
          double embalagens = item.getEmbalagem().getQuantidadeVolume() < 1 ? 1 : item.getEmbalagem().getQuantidadeVolume();
          volumes = volumes + (itemloja.getQuantidadeVendida() / item.getEmbalagem().getQuantidadeMultiplo() * embalagens);
          totalMetroCubico = totalMetroCubico + itemloja.getVolume();
        }

        // The item keeps the sums of its client entries, which the order totals below repeat.
        item.setValorVenda(vVenda);
        item.setFrete(freteItem);
        item.setValorBruto(brutoItem);
        item.setValorDesconto(descontoItem);
        item.setQuantidadeVendida(quantidadeItem);
        item.setPeso(pesoItem);
        item.setVolume(volumeItem);
        // The item's discount percentage compares the rounded unit discount with the computed
        // gross price, rounded to 2 places.
        item.setDesconto(MathUtil.Arre(descontoAux / vAux * 100.0, 2));
      }

      //frete
      if (pedido.getCliente().isFreteManual()) {
        freteTotal = freteManual;
      } else if (pedido.getCliente().isFreteNaoCalcula()) {
        freteTotal = 0.0;
      }

      //Frete Embute
      if (pedido.isFreteEmbute()) {
        // Embedded freight is stored only when it is set to be shown, otherwise it is zeroed;
        // without embedding, the sum is always stored.
        if (Param.getParam().isExibeFreteEmbute()) {
          pedido.setFreteValor(freteTotal); //Pega o Frete Total calculado pelo produto
        } else {
          pedido.setFreteValor(0.0); //Zera o Frete
        }
      } else {
        pedido.setFreteValor(freteTotal);
      }

      //Totalizando o Pedido
      double valorLiquido = brutoTotal - descontoTotal;
      // The order total adds the order freight only when freight is summed; the financial rate
      // applies to this total, and the financial discount only to the net value.
      double vTotal = valorLiquido + valorIpiTotal + (pedido.isSomaFrete() ? pedido.getFreteValor() : 0.0);
      double valorTaxaFinanceira = pedido.getFormaPagto().getTaxaFinanceiraFormatado() * vTotal;

      double descontoFinanceiro = pedido.getPercDescontoFinanceiro() / 100 * valorLiquido;

      // Rounding happens after the derived values, so the rate and financial discount use
      // unrounded totals.
      descontoTotal = MathUtil.Arre(descontoTotal, decimais);
      brutoTotal = MathUtil.Arre(brutoTotal, decimais);
      vTotal = MathUtil.Arre(vTotal, decimais);
      valorIpiTotal = MathUtil.Arre(valorIpiTotal, decimais);
      valorTaxaFinanceira = MathUtil.Arre(valorTaxaFinanceira, decimais);
      descontoFinanceiro = MathUtil.Arre(descontoFinanceiro, decimais);

      pedido.setValorPedido(vTotal);
      pedido.setValorIPI(valorIpiTotal);
      pedido.setValorDesconto(descontoTotal);
      pedido.setValorBruto(brutoTotal);
      // Guarded against a zero gross, where the granted discount is 0.
      pedido.setPercentualDescontoConcedido(brutoTotal > 0 ? (descontoTotal / brutoTotal) * 100 : 0);
      // Volumes round up: 4.5 becomes 5.
      pedido.setQuantidadeVolumes((int) Math.ceil(volumes));
      pedido.setQuantidadeItens(itens);
      pedido.setQuantidadePecas(pecas);
      pedido.setPeso(peso);
      pedido.setMetrosCubicos(totalMetroCubico);
      pedido.setValorTaxaFinanceira(valorTaxaFinanceira);
      pedido.setValorDescontoFinanceiro(descontoFinanceiro);

      pedido.setPesoTotalLiquido(0);
      pedido.setPesoTotalBruto(0);
    } catch (Exception e) {
      return false;
    }

    return true;
  }

  /**
   * Verifica se o desconto informado no item é permitido
   * <p>
   * Verifica se o desconto informado para o produto é superior ao desconto flex máximo
   *
   * @param pedido              pedido que os itens estão sendo inseridos
   * @param precoProduto        dados adicionais do produto
   * @param itemPedidoMultiloja item do pedido para ser comparado os dados
   */
  public void validaDescontoFlex(PedidoMultiloja pedido,
      ItemPedidoMultiloja itemPedidoMultiloja,
      PrecoProduto precoProduto)
      throws ItemPedidoMultilojaException.ItemUltrapassaException.ItemUltrapassaDescontoFlexException {

    double descontoFlex;
    double valorMinVenda = 0.0d;
    Comissao comissaoId = ComissaoRep.getInstance(GuaApp.getInstance())
        .getById(precoProduto.getCodigoComissao());
    TipoPedido tipoPedido = pedido.getTipoPedido();

    // Only commissions flagged as verba are checked; a missing commission skips the check.
    if (comissaoId != null && comissaoId.isVerba()) {
      descontoFlex = precoProduto.getDescontoFlex() +
          precoProduto.getDescontoPromocao(itemPedidoMultiloja.getQuantidadeVendida());

      descontoFlex = MathUtil.percentualToFator(descontoFlex);
      // A factor of exactly 1 means no allowed discount and leaves the minimum at 0, so nothing
      // fails; a factor of 0.85 on an original price of 100 makes 85 the minimum.
      if (descontoFlex != 1d) {
        valorMinVenda = (itemPedidoMultiloja.getValorOriginal() * descontoFlex);
      }
      // Orders whose type has no policy rules are never rejected.
      if (!tipoPedido.isPoliticaSemRegras() && (itemPedidoMultiloja.getValorVenda() < valorMinVenda)) {
        throw new ItemPedidoMultilojaException.ItemUltrapassaException.ItemUltrapassaDescontoFlexException();
      }
    }
  }

  /**
   * Verifica se o desconto ou acréscimo informado no item é permitido
   * <p>
   * Verifica se o desconto informado para o produto é superior ao desconto máximo
   * <p>
   * Verifica se o acréscimo informado no produto é superior ao acréscimo máximo
   *
   * @param pedido          pedido que os itens estão sendo inseridos
   * @param comissaoCliente código da comissão do cliente
   * @param precoProduto    dados adicionais do produto
   * @param itemPedido      item do pedido para ser comparado os dados
   * @param maxDecimais     param informando o número de casas decimais disponíveis
   */
  public void validaLimites(PedidoMultiloja pedido, String comissaoCliente,
      PrecoProduto precoProduto, ItemPedidoMultiloja itemPedido, int maxDecimais)
      throws ItemPedidoMultilojaException.ItemUltrapassaException.ItemUltrapassaAcrescDesc,
      ItemPedidoMultilojaException.ItemUltrapassaException.ItemUltrapassaAcrescimoMaximoException,
      ItemPedidoMultilojaException.ItemUltrapassaException.ItemUltrapassaDescontoMaximoException {

    Double percDescontoMax;
    Double percAcrescimoMax;
    Double valorMin;
    Double valorMax;

    HashSet<ItemCliente> descontosErrados = new HashSet<>();
    HashSet<ItemCliente> acrescimosErrados = new HashSet<>();

    // Every check reads the item-level sale price and the order's client, so each client entry
    // gets the same result.
    for (ItemCliente item : itemPedido.getItens().values()) {

      percDescontoMax = precoProduto.getDescontoNormal();
      percAcrescimoMax = precoProduto.getAcrescimoMax();
      Limite limite = LimiteRep.getInstance(GuaApp.getInstance()).getLimite(
          pedido.getCliente().getCodigoCliente(),
          pedido.getEmpresa().getCodigo(),
          comissaoCliente);

      // A client limit, when found, replaces the product's maximum discount and maximum increase
      // percentages.
      if (limite != null) {
        percDescontoMax = limite.getDescontoMaximo();
        percAcrescimoMax = limite.getAcrescimoMaximo();
      }

      if (limite != null && limite.isTipoValor()) {
        valorMin = limite.getValorMinimo();
        valorMax = itemPedido.getValorVenda();
      } else {
        // For a price of 100, a 10% discount and a 5% increase give a minimum of 90 and a maximum
        // of 105, so a sale at 88 fails the discount check.
        valorMin = precoProduto.getPreco() - (precoProduto.getPreco() * (percDescontoMax / 100D));
        valorMax = precoProduto.getPreco() + (precoProduto.getPreco() * (percAcrescimoMax / 100D));
      }

      if (!pedido.getTipoPedido().isPoliticaSemRegras()) {
        // A percentage of -1 turns that check off; both sides are rounded to maxDecimais before
        // comparing.
        if (percAcrescimoMax != -1 && (MathUtil.Arre(Math.abs(itemPedido.getValorVenda()), maxDecimais)
            > MathUtil.Arre(valorMax, maxDecimais))) {
          acrescimosErrados.add(item);
        }

        if (percDescontoMax != -1 && (MathUtil.Arre(itemPedido.getValorVenda(), maxDecimais)
            < MathUtil.Arre(valorMin, maxDecimais))) {
          descontosErrados.add(item);
        }
      }
    }

    // With no entries, both sizes are zero and the maximum-increase exception is thrown. If the
    // entries fail on both limits in full, the increase exception wins.
    if (acrescimosErrados.size() == itemPedido.getItens().size()) {
      throw new ItemPedidoMultilojaException.ItemUltrapassaException.ItemUltrapassaAcrescimoMaximoException();
    } else if (descontosErrados.size() == itemPedido.getItens().size()) {
      throw new ItemPedidoMultilojaException.ItemUltrapassaException.ItemUltrapassaDescontoMaximoException();
    } else if (acrescimosErrados.size() + descontosErrados.size() == itemPedido.getItens().size()) {
      throw new ItemPedidoMultilojaException.ItemUltrapassaException.ItemUltrapassaAcrescDesc();
    } else {
      // Partial failure removes only the failing clients and throws nothing.
      descontosErrados.addAll(acrescimosErrados);
      removeItensComErro(itemPedido, descontosErrados);
    }
  }

  /**
   * Verifica se as quantidades informadas nos itens são as permitidas
   * <p>
   * Retorna erro se as quantidades informadas para o produto são superiores ao máximo ou inferior
   * ao minimo da tabela de preço
   *
   * @param precoProduto dados adicionais do produto
   * @param itemPedido   item do pedido para ser comparado os dados
   */
  public void validaQuantidadesMinMaxTab(ItemPedidoMultiloja itemPedido, PrecoProduto precoProduto)
      throws ItemPedidoMultilojaException.ItemUltrapassaException.ItemUltrapassaQuantidadeMax,
      ItemPedidoMultilojaException.ItemUltrapassaException.ItemUltrapassaQuantidadeMaxMin,
      ItemPedidoMultilojaException.ItemUltrapassaException.ItemUltrapassaQuantidadeMin {


    HashSet<ItemCliente> maximoErrado = new HashSet<>();
    HashSet<ItemCliente> minimoErrado = new HashSet<>();



    for (ItemCliente item : itemPedido.getItens().values()) {

      // The else-if puts each entry into at most one set; a limit of zero or less is not enforced.
      if (precoProduto.getQtdeMinima() > 0 && precoProduto.getQtdeMinima() > item.getQuantidadeVendida()) {
        minimoErrado.add(item);
      } else if (precoProduto.getQtdeMaxima() > 0 && precoProduto.getQtdeMaxima() < item.getQuantidadeVendida()) {
        maximoErrado.add(item);
      }
    }

    // With a minimum of 10 and a maximum of 50, quantities 5, 20 and 60 remove the clients of 5
    // and 60 and keep 20, while just 5 and 60 throw the mixed exception.
    if (maximoErrado.size() == itemPedido.getItens().size()) {
      throw new ItemPedidoMultilojaException.ItemUltrapassaException.ItemUltrapassaQuantidadeMax();
    } else if (minimoErrado.size() == itemPedido.getItens().size()) {
      throw new ItemPedidoMultilojaException.ItemUltrapassaException.ItemUltrapassaQuantidadeMin();
    } else if (minimoErrado.size() + maximoErrado.size() == itemPedido.getItens().size()) {
      throw new ItemPedidoMultilojaException.ItemUltrapassaException.ItemUltrapassaQuantidadeMaxMin();
    } else {
      maximoErrado.addAll(minimoErrado);
      removeItensComErro(itemPedido, maximoErrado);
    }
  }
}
