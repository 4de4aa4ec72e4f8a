/*
 * Works out an order item's freight from the order's freight code, the client's rate for that code
 * and company, and an optional per-product rate for the client's municipality. getFrete picks the
 * rate and never returns null. aplicar turns the rate into a money amount: a percentage of a base
 * value from FreteRep, or a per-cubic-metre charge on the item's volume. The Param setting then
 * chooses which of the two amounts is stored. retornaFrete gives the raw rates without computing
 * an amount, and both public methods zero the rates under the same order and client condition.
 */
package br.com.midatec.afv.pedido.item.frete;

import br.com.midatec.afv.app.GuaApp;
import br.com.midatec.afv.dados.Frete;
import br.com.midatec.afv.dados.ItemPedido;
import br.com.midatec.afv.dados.Pedido;
import br.com.midatec.afv.parametro.Param;
import br.com.midatec.afv.pedido.BasePedido;
import br.com.midatec.afv.pedido.rep.ProdutoFreteRep;
import br.com.midatec.afv.persistence.FreteRep;

import java.util.ArrayList;
import java.util.List;

public class CalculaFrete implements AplicaFrete {
    /**
     * A null or blank freight code on the order skips every lookup and yields a zero rate of type
     * C. Otherwise the type is the first character of the code. When the client has no rate for
     * that type, a zero rate of that type is used as the fallback passed to the product lookup.
     */
    private Frete getFrete(Pedido mPedido, String codigoProduto) {
        Frete frete = null;
        String tipoFrete = Frete.TipoFrete.C.getValue();
        if (!(mPedido.getFrete() == null || mPedido.getFrete().trim().isEmpty())) {
            // The client's rate is looked up by the first character of the order's freight code
            // and the company code, or null when the order has no company.
            frete = mPedido.getCliente().getFrete(mPedido.getFrete().charAt(0),
                    mPedido.getEmpresa() != null ?
                            mPedido.getEmpresa().getCodigo() : null);
            tipoFrete = String.valueOf(mPedido.getFrete().charAt(0));
            if (frete == null) {
                frete = new Frete(tipoFrete, 0, 0, "", "", 0);
            }

            // A per-product rate for this client and municipality replaces the client rate
            // when one is found. As in the BasePedido overload below, a product rate with both
            // fields at -1.0 is ignored.
            Frete produtoFrete = ProdutoFreteRep.getInstance()
            .getProdutoFrete(codigoProduto, mPedido.getCliente().getMunicipio().getCodigo(),
                    mPedido.getCliente().getCodigoCliente(),
                    frete);

            if (produtoFrete != null && (produtoFrete.getPercentualFrete() != -1.0
                    || produtoFrete.getValorMetroCubico() != -1.0)) {
                frete = produtoFrete;
            }
        }
        // frete can only be null here when the order has no freight code, so this fallback always
        // carries type C.
        return frete != null ? frete : new Frete(tipoFrete, 0,0, "", "", 0);
    }

    /**
     * When the order is not FOB, the client has automatic freight and the freight payer is 2, both
     * rates become zero. Only a zero percentage paired with a positive volume would still yield a
     * nonzero amount, and here both are zeroed, so the stored freight becomes 0.
     */
    @Override
    public void aplicar(Pedido pedido, ItemPedido itemPedido) {
        Frete frete = getFrete(pedido, itemPedido.getCodigoProduto());
        // getFrete never returns null, so these conditionals always take the rate's own values.
        double percentualFrete = frete != null?frete.getPercentualFrete():0;
        double valorMetroCubico = frete != null?frete.getValorMetroCubico():0;

        if(!pedido.isFreteFob()
                && pedido.getCliente().isFreteAutomatico() && pedido.getPagadorFrete() == 2) {
            percentualFrete = 0;
            valorMetroCubico = 0;
        }

        // The stored percentage is in whole units, so 5 becomes 0.05; with a base of 200 the
        // percentage freight is 10.
        percentualFrete = percentualFrete/100;

        // The base value depends on the rate's base type, which FreteRep resolves for this order
        // and item.
        double baseFrete = FreteRep.getInstance(GuaApp.getInstance()).getValorBaseFrete(pedido, itemPedido,
                    frete.getTipoBaseFrete());

        double freteValor = percentualFrete * baseFrete;

        // Per-cubic-metre freight: a rate of 30 on a volume of 0.5 gives 15.
        double freteValorAlternativo = valorMetroCubico * itemPedido.getVolume();

        // With setting "0" the larger amount wins, so 10 against 15 stores 15. With any other
        // setting the smaller positive one wins, so it stores 10. A volume amount of 0 or less is
        // never chosen, and freteValor is stored instead.
        if (Param.getParam().getCalculoFrete().equals("0")) {
           itemPedido.setFrete(freteValorAlternativo > 0 && freteValorAlternativo > freteValor
                   ? freteValorAlternativo : freteValor);
        } else {
            itemPedido.setFrete(freteValorAlternativo > 0 && freteValorAlternativo < freteValor
                    ? freteValorAlternativo : freteValor);
        }
    }

    /**
     * Returns a two-element list: the percentage in whole units (not divided by 100) at index 0
     * and the per-cubic-metre rate at index 1. Both are zeroed under the same condition as in
     * aplicar.
     */
    @Override
    public List<Double> retornaFrete(BasePedido pedido, String codigoProduto) {
        Frete frete = getFrete(pedido, codigoProduto);
        double percentualFrete = frete != null?frete.getPercentualFrete():0;
        double valorMetroCubico = frete != null?frete.getValorMetroCubico():0;

        if(!pedido.isFreteFob()
                && pedido.getCliente().isFreteAutomatico() && pedido.getPagadorFrete() == 2)
            percentualFrete = 0;

        if(!pedido.isFreteFob()
                && pedido.getCliente().isFreteAutomatico() && pedido.getPagadorFrete() == 2) {
            valorMetroCubico = 0;
        }

        List<Double> freteTipo = new ArrayList<>();
        freteTipo.add(percentualFrete);
        freteTipo.add(valorMetroCubico);

        return freteTipo;
    }

    /**
     * Same selection as the Pedido overload, applied to a BasePedido; retornaFrete uses this one.
     */
    private Frete getFrete(BasePedido mPedido, String codigoProduto) {
        Frete frete = null;
        String tipoFrete = Frete.TipoFrete.C.getValue();
        if (!(mPedido.getFrete() == null || mPedido.getFrete().trim().isEmpty())) {
            frete = mPedido.getCliente().getFrete(mPedido.getFrete().charAt(0),
                    mPedido.getEmpresa() != null ?
                            mPedido.getEmpresa().getCodigo() : null);

            tipoFrete = String.valueOf(mPedido.getFrete().charAt(0));

            if (frete == null) {
                frete = new Frete(tipoFrete, 0, 0, "", "", 0);
            }

            Frete produtoFrete = ProdutoFreteRep.getInstance()
                    .getProdutoFrete(codigoProduto, mPedido.getCliente().getMunicipio().getCodigo(),
                            mPedido.getCliente().getCodigoCliente(),
                            frete);

            if (produtoFrete != null && (produtoFrete.getPercentualFrete() != -1.0
                    || produtoFrete.getValorMetroCubico() != -1.0)) {
                frete = produtoFrete;
            }
        }
        return frete != null ? frete : new Frete(tipoFrete, 0,0, "", "", 0);
    }
}
