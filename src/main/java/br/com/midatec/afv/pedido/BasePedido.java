/*
 * Holds the header of a sales order that concrete order types extend: company, payment form and
 * condition, freight settings, price table, a set of discount percentages, twelve payment-term day
 * slots, cached totals and the list of items. Totals such as weight, piece count and the combined
 * discount are not kept current on their own; the calcula* and atualiza* methods read the items or
 * discount fields and write the result back into the matching field. Payment schedules come from
 * the terms: getNumeroParcelas reads either the open-term slots or the payment condition,
 * depending on the global Param, and calculaParcelas splits an order value across that many
 * parcels. Minimum-value lookups take the largest limit among client, payment form, payment
 * condition and loyalty. Most header fields, but not the items, are written to and read back from
 * an Android Parcel in one fixed order.
 */
package br.com.midatec.afv.pedido;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import br.com.midatec.afv.dados.Cliente;
import br.com.midatec.afv.dados.CondicaoPagamento;
import br.com.midatec.afv.dados.Empresa;
import br.com.midatec.afv.dados.Fidelidade;
import br.com.midatec.afv.dados.FormaPagamento;
import br.com.midatec.afv.dados.IFrete;
import br.com.midatec.afv.dados.Observacao;
import br.com.midatec.afv.dados.ParametrosFaixaValor;
import br.com.midatec.afv.dados.TabelaPrecos;
import br.com.midatec.afv.dados.TipoPedido;
import br.com.midatec.afv.dados.Transportadora;
import br.com.midatec.afv.parametro.Param;
import br.com.midatec.afv.pedido.descontosad.DescontosAdicionais;
import br.com.midatec.afv.pedidomultiloja.BaseItemPedido;
import br.com.midatec.sinc.model.Representante;
import br.com.midatec.util.FormatUtil;
import br.com.midatec.util.MathUtil;
import br.com.midatec.util.log.MyLog;

import com.google.common.base.Predicate;
import com.google.common.collect.Iterables;
import com.google.common.primitives.Ints;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Item is the concrete item type held in itens; subclasses supply the client, ERP number, allowed
 * companies, loyalty check and financial factors through the abstract methods, which the concrete
 * methods here call.
 */
public abstract class BasePedido<Item extends BaseItemPedido> implements Parcelable,IFrete {

    /**
     * Codes for pagadorFrete; this class only stores and parcels that field and never branches on
     * these values.
     */
    public static final int PAGADOR_FRETE_DESTINATARIO = 1;
    public static final int PAGADOR_FRETE_EMBUTE = 2;

    private Empresa empresa;

    /**
     * Created empty by the no-arg constructor but not written to or read from a Parcel, so after
     * the Parcel constructor it stays null until setItens is called; getItem(String) and
     * hasItensBloqueados handle a null list, while the summing methods and getItem(int) do not.
     */
    private List<Item> itens;
    private Transportadora transportadora;
    private TipoPedido tipoPedido;
    private FormaPagamento formaPagto;
    private CondicaoPagamento condicaoPagto;
    /**
     * representante starts as an empty string and fidelidade at 100; atualizaFidelidade replaces
     * fidelidade with the loyalty factor it is given.
     */
    private String representante = "";
    /**
     * Header discount percentages; desconto, descontoFaixaValor, descontoFidelidade and
     * descontoCondPgto feed atualizaDescontoAcumulado, which stores the combined percentage in
     * descontoAcumulado.
     */
    private double desconto;
    private double fidelidade = 100d;
    private String frete;
    private String dataDigitacao;
    private double descontoFaixaValor;
    private double descontoFormaPgto;
    private double descontoCondPgto;
    private double descontoFidelidade;
    private double descontoAcumulado;
    private double totalDescontoCliente;
    private int preposto = -1;
    private String senhaCondPgtoDif;
    private int diasCondPgtoDif;
    private double percVbCondPgtoDif;
    /**
     * Twelve day-count slots for open payment terms, read together through getListaPrazoAberto;
     * getPrazos, getStringCondicaoAberta, getNumeroParcelas and getPrazoMedio each treat zero
     * slots differently, as noted at those methods.
     */
    private int prz1;
    private int prz2;
    private int prz3;
    private int prz4;
    private int prz5;
    private int prz6;
    private int prz7;
    private int prz8;
    private int prz9;
    private int prz10;
    private int prz11;
    private int prz12;
    /**
     * Yes/no flags kept as strings: isOrdemProgramada is true only for "S", so the default "N"
     * reads as false.
     */
    private String ordemProgramada ="N";
    private double freteValor;
    private double descontoCab;
    private double fatorCab;
    private int pagadorFrete; //1-Destinatario 2-Embute
    private double percentualFrete;
    /**
     * Defaults to 0, which getTipoCalculoFrete returns unchanged because it is not negative; only
     * a negative stored value makes that getter fall back to the client or to Param.
     */
    private int tipoCalculoFrete;
    private boolean somaFrete;
    /**
     * Null means no value band applies; descValidoFaixaVrAtual and faixaAtualPermiteDesconto then
     * both return true.
     */
    private ParametrosFaixaValor faixaValorAtual;
    private TabelaPrecos tabelaPreco;
    private double pesoTotalBruto;
    private double pesoTotalLiquido;
    private String razaoEmpresa;
    private double percentualBonificacao;
    private double valorBruto;
    private double valorDesconto;
    private double valorPedido;
    private String descricaoTipoPedido;
    /**
     * Only set and parceled; getPercentualDescontoConcedido derives its result from valorDesconto
     * and valorBruto instead of reading this field.
     */
    private double percentualDescontoConcedido;
    private String observacao;
    /**
     * Starts as an empty list so getIdObservacao and writeTypedList have a list to read on a new
     * order.
     */
    private List<Observacao> observacoes = new ArrayList<>();
    /**
     * Next observation number is one past the list size, so two stored observations give 3; a null
     * list gives 1.
     */
    public Integer getIdObservacao(){return observacoes == null ? 1 : observacoes.size() + 1;}
    private double peso;
    private double quantidadeItens;
    private double quantidadeVolumes;
    private double metrosCubicos;
    private double quantidadePecas;
    private double valorIPI;
    private String dataBaseFat;
    /**
     * Same "S"/"N" convention as ordemProgramada; isPermiteEntregaParcial is true only for "S".
     */
    private String permiteEntregaParcial = "N";
    private String observacaoInterna;
    private double valorTaxaFinanceira;
    private double valorDescontoFinanceiro;
    private double percDescontoFinanceiro;
    private HashMap<String,ArrayList<Double>> valoresPorTabela;
    private double vrMetroCubicoFrete;
    private double valorDescontoCondicaoPagamento;
    private boolean b2b;
    private boolean acrescimoTabelaPrecoAplicado;
    private double valorTotalMinProdutos;
    private Representante mRepresentante;
    private double valorTotalProximasEntradas;
    private DescontosAdicionais mDescontoAdicionais;
    private double valorMargemIdealCab;
    private double pesoLiquido;
    private double valorDescontoFiscal;
    private int tipoBaseFrete;
    private Map<String,String> metadata;

    /**
     * Appends without checking for an existing product code; getItem(String) returns only the
     * first match if the same code is added twice.
     */
    public void addItem(Item item){
        itens.add(item);
    }

    /**
     * Numbers each parcel by its position at the time it is added, so the first parcel is 1 and
     * the third is 3; calculaParcelas adds parcels in order to get consecutive numbers.
     */
    public void adicionarParcela(List<Parcela> parcelaList, double valor) {
        if(parcelaList==null) parcelaList = new ArrayList<Parcela>();
        parcelaList.add(new Parcela(parcelaList.size()+1, valor));
    }

    /**
     * Combines the header discount percentages into one factor and back to a single percentage
     * through MathUtil, stores it in descontoAcumulado and returns it; the log lines only trace
     * the inputs.
     */
    public double atualizaDescontoAcumulado(){
        MyLog.d("w: ");
        MyLog.d("desconto: ? ",desconto);
        MyLog.d("descontoFaixaValor: ? ",descontoFaixaValor);
        MyLog.d("descontoFidelidade: ? ",descontoFidelidade);
        MyLog.d("descontoFormaPgto: ? ",descontoFormaPgto);
        MyLog.d("descontoCondPgto: ? ", Param.getParam().isMargemAlegrete() ? 0.0 : descontoCondPgto);
        // When Param.isMargemAlegrete is set the payment-condition term is zeroed; the
        // payment-form term comes from the current FormaPagamento (0 when none is set), not from
        // the descontoFormaPgto field, which is only logged above.
        return descontoAcumulado = MathUtil.fatorToPercentual(MathUtil.percentualToFator(
                desconto,
                descontoFaixaValor,
                descontoFidelidade, getFormaPagto() != null ? getFormaPagto().getPercentualDesconto() : 0.0,
                Param.getParam().isMargemAlegrete() ? 0.0 : descontoCondPgto
                ));
    }

    /**
     * Sets the loyalty factor and its discount together; descontoAcumulado is not refreshed here,
     * so atualizaDescontoAcumulado has to run afterwards for the combined discount to include the
     * new loyalty discount.
     */
    public void atualizaFidelidade(double fatorFidelidade, double descontoFidelidade) {
        this.descontoFidelidade = descontoFidelidade;
        this.fidelidade     = fatorFidelidade;
    }

    /**
     * Splits the order value plus the financial fee, as returned by getValorComTaxaFinanceira,
     * into parcels.
     */
    public List<Parcela> calculaParcelas(){
        return calculaParcelas(getValorComTaxaFinanceira());
    }

    /**
     * Sums each item's getPeso into the cached peso field and returns it; an empty item list gives
     * 0.
     */
    public double calculaPeso(){
        double peso = 0.0;
        for (Item i : getItens()) {
            double pesoItem = i.getPeso();
            peso += pesoItem;
        }
        setPeso(peso);
        return peso;
    }

    /**
     * Counts item lines, not units: three lines of ten units each give 3.
     */
    public double calculaQuantidadeItens(){
        setQuantidadeItens(getItens().size());
        return getQuantidadeItens();
    }

    /**
     * Adds quantity sold times units per package for each item, so 2 packs of 12 plus 5 packs of 1
     * give 29, and caches the total in quantidadePecas.
     */
    public double calculaQuantidadePecas(){
        double qtd = 0;
        for (Item i : getItens()) {
            qtd += i.getQuantidadeVendida() * i.getQuantidadeEmbalagem();
        }
        setQuantidadePecas(qtd);
        return qtd;
    }

    public abstract Cliente getCliente();

    public abstract String getClienteCodigoFormatado();

    /**
     * Delegates to the current value band; with no band set any discount is accepted.
     */
    public boolean descValidoFaixaVrAtual(double descontoAtual) {
        if(faixaValorAtual != null)
            return faixaValorAtual.descontoValido(descontoAtual);
        else
            return true;
    }

    /**
     * With a band set, an extra discount is allowed only while the band's final additional
     * discount is positive and no band discount has been applied yet: a band allowing 5 with
     * descontoFaixaValor at 0 gives true, and once descontoFaixaValor is 5 it gives false.
     */
    public boolean faixaAtualPermiteDesconto(){
        if(faixaValorAtual == null){
            return true;
        }

        return faixaValorAtual.getDescAdicionalFinal() > 0.0 && !( descontoFaixaValor > 0.0 );
    }

    public CondicaoPagamento getCondicaoPagto() {
        return condicaoPagto;
    }

    /**
     * Needs a payment condition to be set; with none it throws NullPointerException.
     */
    public String getCondicaoPagtoCodigo(){
        return condicaoPagto.getCodigo();
    }

    public String getDataBaseFat() {
        return dataBaseFat;
    }

    public String getDataDigitacao() {
        return dataDigitacao;
    }

    public double getDesconto() {
        return desconto;
    }

    public double getDescontoAcumulado() {
        return descontoAcumulado;
    }

    public double getDescontoCab() {
        return descontoCab;
    }

    public double getDescontoCondPgto() {
        return descontoCondPgto;
    }

    public double getDescontoFaixaValor() {
        return descontoFaixaValor;
    }

    public double getDescontoFidelidade() {
        return descontoFidelidade;
    }

    public double getDescontoFormaPgto() {
        return descontoFormaPgto;
    }

    public String getDescricaoTipoPedido() {
        return descricaoTipoPedido;
    }

    public int getDiasCondPgtoDif() {
        return diasCondPgtoDif;
    }

    public Empresa getEmpresa() {
        return empresa;
    }

    public ParametrosFaixaValor getFaixaValorAtual() {
        return faixaValorAtual;
    }

    public double getFatorCab() {
        return fatorCab;
    }

    public double getFidelidade() {
        return fidelidade;
    }

    public FormaPagamento getFormaPagto() {
        return formaPagto;
    }

    public String getFrete() {
        return frete;
    }

    public double getFreteValor() {
        return freteValor;
    }

    /**
     * Linear search by product code over the items, returning the first match, or null when the
     * list is null or empty or nothing matches.
     */
    public Item getItem(final String codProduto) {

        if(itens != null && !itens.isEmpty()){
            try{
                // Iterables.find throws NoSuchElementException when no item matches; the catch
                // turns that, and a NullPointerException from an item whose product code is null,
                // into a null result.
                return Iterables.find(itens, new Predicate<BaseItemPedido>() {
                    @Override
                    public boolean apply(BaseItemPedido baseItemPedido) {
                        return baseItemPedido != null
                                && baseItemPedido.getCodigoProduto().equals(codProduto);
                    }
                });
            }catch (Exception e){
                return null;
            }

        }else{
            return null;
        }
    }

    /**
     * An index outside 0..size-1 gives null instead of an exception; the item list itself must not
     * be null.
     */
    public Item getItem(int posicao) {
        if (posicao >= 0 && posicao < itens.size()) {
            return itens.get(posicao);
        }
        return null;
    }

    public List<Item> getItens() {
        return itens;
    }

    /**
     * Builds a new list on each call with all twelve slots in order, zeros included, so changing
     * the list does not change the fields.
     */
    public ArrayList<Integer> getListaPrazoAberto() {
        ArrayList<Integer> lst = new ArrayList<Integer>();
        lst.add(prz1);
        lst.add(prz2);
        lst.add(prz3);
        lst.add(prz4);
        lst.add(prz5);
        lst.add(prz6);
        lst.add(prz7);
        lst.add(prz8);
        lst.add(prz9);
        lst.add(prz10);
        lst.add(prz11);
        lst.add(prz12);

        return lst;
    }


    public double getMetrosCubicos() {
        return metrosCubicos;
    }

    /**
     * With open terms enabled the count comes from the slots; otherwise it is the payment
     * condition's parcel count.
     */
    public int getNumeroParcelas(){
        if (Param.getParam().isPrazoAberto()) {
            // Conta o numero de dias com valor maior que 0 somando 1 pelo primeiro
            ArrayList<Integer> prazos = getListaPrazoAberto();
            // The first slot always counts as one parcel whatever its value; each later positive
            // slot adds one and zeros in between are skipped, not treated as an end, so 30/60/0/90
            // gives 3.
            int parcelas = 1;
            for(int i=1; i < prazos.size(); i++){
                parcelas += prazos.get(i) != null && prazos.get(i) > 0 ? 1 : 0;
            }
            return parcelas;
        }
        // Any exception here, such as no payment condition being set, falls back to a single
        // parcel.
        try {
            return getCondicaoPagto().getParcelas();
        } catch (Exception e) {
            return 1;
        }
    }

    public String getObservacao() {
        return observacao;
    }

    public String getObservacaoInterna() {
        return observacaoInterna;
    }

    public List<Observacao> getObservacoes() {
        return observacoes;
    }

    public String getOrdemProgramada() {
        return ordemProgramada;
    }

    public int getPagadorFrete() {
        return pagadorFrete;
    }

    public double getPercDescontoFinanceiro() {
        return percDescontoFinanceiro;
    }

    public double getPercVbCondPgtoDif() {
        return percVbCondPgtoDif;
    }

    public double getPercentualBonificacao() {
        return percentualBonificacao;
    }

    /**
     * Derived on each call from the stored values: bruto 200 and desconto 30 give 15; a
     * non-positive bruto gives 0 rather than dividing.
     */
    public double getPercentualDescontoConcedido() {
        return valorBruto > 0.0 ? valorDesconto / valorBruto * 100 : 0.0;
    }


    public double getPercentualFrete() {
        return percentualFrete;
    }

    public abstract String getNumeroPedidoERP();

    public String getPermiteEntregaParcial() {
        return permiteEntregaParcial;
    }

    public double getPeso() {
        return peso;
    }

    public double getPesoLiquido() {
        return pesoLiquido;
    }

    public double getPesoTotalBruto() {
        return pesoTotalBruto;
    }

    public double getPesoTotalLiquido() {
        return pesoTotalLiquido;
    }

    /**
     * Averages the twelve open-term slots through getPrazoMedio(List), which stops at the first
     * zero slot.
     */
    public int getPrazoMedio() {
        return getPrazoMedio(getListaPrazoAberto());
    }

    /**
     * Picks the open-term average or the payment condition's own average according to Param; any
     * exception, such as a missing condition, yields null, so callers must handle a null result.
     */
    public Integer getPrazoMedioResultante() {
        try {
            if (Param.getParam().isPrazoAberto()) {
                return getPrazoMedio();
            } else {
                return getCondicaoPagto().getPrazoMedio();
            }
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Joins the positive slots with "/" and appends " dias"; zero or negative slots are left out
     * wherever they fall.
     */
    public String getPrazos() {
        String sPrazos = "";
        if (getPrz1() > 0) {
            sPrazos += String.valueOf(getPrz1());
        }
        if (getPrz2() > 0) {
            sPrazos += "/" + getPrz2();
        }
        if (getPrz3() > 0) {
            sPrazos += "/" + getPrz3();
        }
        if (getPrz4() > 0) {
            sPrazos += "/" + getPrz4();
        }
        if (getPrz5() > 0) {
            sPrazos += "/" + getPrz5();
        }
        if (getPrz6() > 0) {
            sPrazos += "/" + getPrz6();
        }
        if (getPrz7() > 0) {
            sPrazos += "/" + getPrz7();
        }
        if (getPrz8() > 0) {
            sPrazos += "/" + getPrz8();
        }
        if (getPrz9() > 0) {
            sPrazos += "/" + getPrz9();
        }
        if (getPrz10() > 0) {
            sPrazos += "/" + getPrz10();
        }
        if (getPrz11() > 0) {
            sPrazos += "/" + getPrz11();
        }
        if (getPrz12() > 0) {
            sPrazos += "/" + getPrz12();
        }

        // Strips the leading slash left when prz1 is not positive: slots 0, 30, 60 build "/30/60"
        // and end as "30/60 dias"; when no slot is positive the result is just " dias".
        if (sPrazos.startsWith("/")) {
            sPrazos = sPrazos.substring(1);
        }
        sPrazos += " dias";

        return sPrazos;
    }

    public abstract boolean hasItens();

    public int getPreposto() {
        return preposto;
    }

    public int getPrz1() {
        return prz1;
    }

    public int getPrz10() {
        return prz10;
    }

    public int getPrz11() {
        return prz11;
    }

    public int getPrz12() {
        return prz12;
    }

    public int getPrz2() {
        return prz2;
    }

    public int getPrz3() {
        return prz3;
    }

    public int getPrz4() {
        return prz4;
    }

    public int getPrz5() {
        return prz5;
    }

    public int getPrz6() {
        return prz6;
    }

    public int getPrz7() {
        return prz7;
    }

    public int getPrz8() {
        return prz8;
    }

    public int getPrz9() {
        return prz9;
    }

    public double getQuantidadeItens() {
        return quantidadeItens;
    }

    public double getQuantidadePecas() {
        return quantidadePecas;
    }

    public double getQuantidadeVolumes() {
        return quantidadeVolumes;
    }

    public String getRazaoEmpresa() {
        return razaoEmpresa;
    }

    public String getRepresentante() {
        return representante;
    }

    public String getSenhaCondPgtoDif() {
        return senhaCondPgtoDif;
    }

    /**
     * Unlike getPrazos, the first slot is always written even when it is zero, and later slots
     * only when positive, so 0, 30, 0, 60 gives "0/30/60" with no suffix.
     */
    public String getStringCondicaoAberta() {
        ArrayList<Integer> lst = getListaPrazoAberto();
        String retorno;
        retorno = Integer.toString(lst.get(0));

        for (int i = 1; i < lst.size(); i++) {
            if (lst.get(i) > 0) {
                retorno += "/" + lst.get(i);
            }
        }

        return retorno;
    }

    public TabelaPrecos getTabelaPreco() {
        return tabelaPreco;
    }

    /**
     * Retorna a lista de tabelas preco selecionadas nos itens do pedido.
     */
    public List<TabelaPrecos> getTabelasPreco() {
        // A HashSet removes duplicate tables by their equality, so each table appears once and the
        // list order does not follow item order; items without a table contribute one null entry.
        Set<TabelaPrecos> tabelas = new HashSet<>();
        for (Item item : getItens()) {
            tabelas.add(item.getTabela());
        }
        return new ArrayList<>(tabelas);
    }

    public int getTipoBaseFrete() {
        return tipoBaseFrete;
    }

    public abstract String getEmpresasPermitidas();

    /**
     * Precedence is the order's own stored type, then the client's type, then the global Param
     * value; only a negative stored value moves past the first step.
     */
    public int getTipoCalculoFrete() {
        if(tipoCalculoFrete >= 0){
            return tipoCalculoFrete;
        }
        else if(getCliente() != null){
            return getCliente().getTipoCalculoFrete();
        }
        else{
            return Param.getParam().getTipoCalculoFrete();
        }
    }

    public TipoPedido getTipoPedido() {
        return tipoPedido;
    }

    /**
     * Returns which source sets the minimum order value: 0 for none, 1 client, 2 payment form, 3
     * payment condition, 4 loyalty, following the order of the array below.
     */
    public int getTipoValorMinimo(Cliente cliente, Fidelidade fidelidade) {

        double max = 0;
        int vlMin = 0;

        // A positive client minimum returns 1 at once without reading formaPagto or condicaoPagto;
        // on the other path both must be set or a NullPointerException follows, while a null
        // loyalty counts as 0.
        if (cliente.getValorMinimoPedido() > 0) {
            vlMin = 1;
        } else {
            // Cliente -> forma de pagamento -> condição de pagamento -> fidelidade
            double[] arValores = {
                    getCliente().getValorMinimoPedido(),
                    formaPagto.getValorMinimoPedido(),
                    condicaoPagto.getValorMinimoPedido(),
                    fidelidade == null ? 0 : fidelidade.getValorMinimoPedido()
            };

            // The strict comparison keeps the earlier source on ties and leaves 0 when every value
            // is 0 or negative: values {0, 50, 80, 80} give 3.
            for (int i = 0; i < 4; i++) {
                if (arValores[i] > max) {
                    max = arValores[i];
                    vlMin = i + 1;
                }
            }
        }

        return vlMin;
    }

    /**
     * Same source code scheme as getTipoValorMinimo (0 none, 1 client, 2 form, 3 condition, 4
     * loyalty), applied to the minimum for future-entry orders.
     */
    public int getTipoValorMinimoEntradaFutura(Cliente cliente, Fidelidade fidelidade) {

        double max = 0;
        int vlMin = 0;

        if (cliente.getValorMinimoEntradaFutura() > 0) {
            vlMin = 1;
        } else {
            // Cliente -> forma de pagamento -> condição de pagamento -> fidelidade
            double[] arValores = {
                    getCliente().getValorMinimoEntradaFutura(),
                    formaPagto.getValorMinimoPedidoEntradaFutura(),
                    condicaoPagto.getValorMinimoPedidoEntradaFutura(),
                    fidelidade == null ? 0 : fidelidade.getValorMinimoPedidoEntradaFutura()
            };

            for (int i = 0; i < 4; i++) {
                if (arValores[i] > max) {
                    max = arValores[i];
                    vlMin = i + 1;
                }
            }
        }

        return vlMin;
    }

    /**
     * Same source code scheme applied to the minimum parcel value; ties keep the earlier source.
     */
    public int getTipoValorMinimoParcela(Cliente cliente, Fidelidade fidelidade) {

        double max = 0;
        int vlMin = 0;

        if (cliente.getValorMinimoParcela() > 0) {
            vlMin = 1;
        } else {
            // Cliente -> forma de pagamento -> condição de pagamento -> fidelidade
            double[] arValores = {
                    getCliente().getValorMinimoParcela(),
                    formaPagto.getValorMinimoParcela(),
                    condicaoPagto.getValorMinimoParcela(),
                    fidelidade == null ? 0 : fidelidade.getValorMinimoParcela()
            };

            for (int i = 0; i < 4; i++) {
                if (arValores[i] > max) {
                    max = arValores[i];
                    vlMin = i + 1;
                }
            }
        }

        return vlMin;
    }

    /**
     * Same source code scheme applied to the minimum parcel value for future-entry orders.
     */
    public int getTipoValorMinimoParcelaEntradaFutura(Cliente cliente, Fidelidade fidelidade) {

        double max = 0;
        int vlMin = 0;

        if (cliente.getValorMinimoParcelaEntradaFutura() > 0) {
            vlMin = 1;
        } else {
            // Cliente -> forma de pagamento -> condição de pagamento -> fidelidade
            double[] arValores = {
                    getCliente().getValorMinimoParcelaEntradaFutura(),
                    formaPagto.getValorMinimoParcelaEntradaFufura(),
                    condicaoPagto.getValorMinimoParcelaEntradaFutura(),
                    fidelidade == null ? 0 : fidelidade.getValorMinimoParcelaEntradaFutura()
            };

            for (int i = 0; i < 4; i++) {
                if (arValores[i] > max) {
                    max = arValores[i];
                    vlMin = i + 1;
                }
            }
        }

        return vlMin;
    }

    public double getTotalDescontoCliente() {
        return totalDescontoCliente;
    }

    public Transportadora getTransportadora() {
        return transportadora;
    }

    public double getValorBruto() {
        return valorBruto;
    }

    /**
     * Order value plus financial fee, which is the amount the no-argument calculaParcelas splits.
     */
    public double getValorComTaxaFinanceira() {
       return getValorPedido() + getValorTaxaFinanceira();
    }

    public double getValorDesconto() {
        return valorDesconto;
    }

    public double getValorDescontoCondicaoPagamento() {
        return valorDescontoCondicaoPagamento;
    }

    public double getValorDescontoFinanceiro() {
        return valorDescontoFinanceiro;
    }

    public double getValorDescontoFiscal(){
        return valorDescontoFiscal;
    }

    public double getValorIPI() {
        return valorIPI;
    }

    public double getValorMargemIdealCab() {
        return valorMargemIdealCab;
    }

    /**
     * Without a price table there is no limit value and 0 is returned; callers comparing against
     * this need to treat 0 accordingly.
     */
    public double getValorMaximoPedido() {
        if (tabelaPreco != null) {
            return tabelaPreco.getValorMaximo();
        } else {
            return 0d;
        }
    }

    /**
     * Gross value minus discount value, e.g. 200 - 30 = 170; it reads the stored fields, so they
     * must have been set first.
     */
    public double getValorMercadoria() {
        return this.valorBruto - this.valorDesconto;
    }

    /**
     * Value counterpart of getTipoValorMinimoParcela: a positive client limit is returned
     * directly, otherwise the largest of the four values, so {0, 50, 80, 20} gives 80 and all
     * non-positive values give 0.
     */
    public double getValorMinimoParcela(Cliente cliente, Fidelidade fidelidade) {

        double max = 0;

        if (cliente.getValorMinimoParcela() > 0) {
            return cliente.getValorMinimoParcela();
        } else {
            // Cliente -> forma de pagamento -> condição de pagamento -> fidelidade
            double[] arValores = {
                    getCliente().getValorMinimoParcela(),
                    formaPagto.getValorMinimoParcela(),
                    condicaoPagto.getValorMinimoParcela(),
                    fidelidade == null ? 0 : fidelidade.getValorMinimoParcela()
            };

            for (int i = 0; i < arValores.length; i++) {
                if (arValores[i] > max) {
                    max = arValores[i];
                }
            }

            // Logs the chosen value alongside all four candidates so the deciding source can be
            // traced.
            MyLog.i(" ValorMinimoParcela : " + max + " > " + Arrays.toString(arValores));

            return max;
        }
    }

    /**
     * Same largest-of-four rule for the minimum parcel value on future-entry orders, with a
     * positive client value returned directly.
     */
    public double getValorMinimoParcelaEntradaFutura(Cliente cliente, Fidelidade fidelidade) {

        double max = 0;

        if (cliente.getValorMinimoParcelaEntradaFutura() > 0) {
            return cliente.getValorMinimoParcelaEntradaFutura();
        } else {
            // Cliente -> forma de pagamento -> condição de pagamento -> fidelidade
            double[] arValores = {
                    getCliente().getValorMinimoParcelaEntradaFutura(),
                    formaPagto.getValorMinimoParcelaEntradaFufura(),
                    condicaoPagto.getValorMinimoParcelaEntradaFutura(),
                    fidelidade == null ? 0 : fidelidade.getValorMinimoParcelaEntradaFutura()
            };

            for (int i = 0; i < arValores.length; i++) {
                if (arValores[i] > max) {
                    max = arValores[i];
                }
            }

            MyLog.i(" ValorMinimoParcelaEntradaFutura : " + max + " > " + Arrays.toString(arValores));

            return max;
        }
    }

    /**
     * Same largest-of-four rule for the minimum order value; formaPagto and condicaoPagto must be
     * set unless the client value is positive.
     */
    public double getValorMinimoPedido(Cliente cliente, Fidelidade fidelidade) {
        double max = 0;

        if (cliente.getValorMinimoPedido() > 0) {
            return cliente.getValorMinimoPedido();
        } else {
            // Cliente -> forma de pagamento -> condição de pagamento -> fidelidade
            double[] arValores = {
                    getCliente().getValorMinimoPedido(),
                    formaPagto.getValorMinimoPedido(),
                    condicaoPagto.getValorMinimoPedido(),
                    fidelidade == null ? 0 : fidelidade.getValorMinimoPedido()
            };

            for (int i = 0; i < arValores.length; i++) {
                if (arValores[i] > max) {
                    max = arValores[i];
                }
            }

            MyLog.i(" ValorMinimoPedido : " + max + " > " + Arrays.toString(arValores));

            return max;
        }
    }

    /**
     * Same largest-of-four rule for the minimum future-entry order value.
     */
    public double getValorMinimoPedidoEntradaFutura(Cliente cliente, Fidelidade fidelidade) {
        double max = 0;

        if (cliente.getValorMinimoEntradaFutura() > 0) {
            return cliente.getValorMinimoEntradaFutura();
        } else {
            // Cliente -> forma de pagamento -> condição de pagamento -> fidelidade
            double[] arValores = {
                    getCliente().getValorMinimoEntradaFutura(),
                    formaPagto.getValorMinimoPedidoEntradaFutura(),
                    condicaoPagto.getValorMinimoPedidoEntradaFutura(),
                    fidelidade == null ? 0 : fidelidade.getValorMinimoPedidoEntradaFutura()
            };

            for (int i = 0; i < arValores.length; i++) {
                if (arValores[i] > max) {
                    max = arValores[i];
                }
            }

            MyLog.i(" ValorMinimoPedidoEntradaFutura : " + max + " > " + Arrays.toString(arValores));


            return max;
        }
    }

    public double getValorPedido() {
        return valorPedido;
    }

    public abstract double getValorPedidoSemImpostos();

    public double getValorTaxaFinanceira() {
        return valorTaxaFinanceira;
    }

    public double getValorTotalMinProdutos() {
        return valorTotalMinProdutos;
    }

    public double getValorTotalProximasEntradas() {
        return valorTotalProximasEntradas;
    }

    public HashMap<String, ArrayList<Double>> getValoresPorTabela() {
        return valoresPorTabela;
    }

    public double getVrMetroCubicoFrete () {
        return vrMetroCubicoFrete;
    }

    public DescontosAdicionais getmDescontoAdicionais() {
        return mDescontoAdicionais;
    }

    public Representante getmRepresentante() {
        return mRepresentante;
    }

    /**
     * Returns true on the first non-null item flagged as a blocked proposal item; a null list or
     * null entries count as not blocked.
     */
    public boolean hasItensBloqueados(){
        if(getItens() == null){
            return false;
        }

        for(Item item : getItens()){
            if(item != null && item.isItemPropostaBloqueado()){
                return true;
            }
        }

        return false;
    }

    public boolean isAcrescimoTabelaPrecoAplicado() {
        return acrescimoTabelaPrecoAplicado;
    }

    public boolean isB2b() {
        return b2b;
    }


    /**
     * The isFrete* type checks compare the stored field directly, not the value with the client or
     * Param fallback that getTipoCalculoFrete applies.
     */
    @Override
    public boolean isFreteAutomatico() {
        return tipoCalculoFrete == IFrete.TIPOFRETE_AUTOMATICO.intValue();
    }

    /**
     * setFrete keeps only the first character, so a stored value set from "CIF" still matches "C"
     * here.
     */
    public boolean isFreteCif() {
        return "C".equals(frete);
    }

    @Override
    public boolean isFreteEmbute() {
        return tipoCalculoFrete == IFrete.TIPOFRETE_EMBUTE.intValue();
    }

    public boolean isFreteFob() {
        return "F".equals(frete);
    }

    @Override
    public boolean isFreteManual() {
        return tipoCalculoFrete == IFrete.TIPOFRETE_MANUAL.intValue();
    }

    @Override
    public boolean isFreteNaoCalcula() {
        return tipoCalculoFrete == IFrete.TIPOFRETE_NAO_CALCULA.intValue();
    }

    public boolean isOrdemProgramada() {
        return "S".equals(ordemProgramada);
    }

    public boolean isPermiteEntregaParcial() {
        return "S".equals(permiteEntregaParcial);
    }

    public boolean isSomaFrete() {
        return somaFrete;
    }

    /**
     * Builds a quoted, comma-separated list of product codes such as 'A','B'; it needs at least
     * one item, because the trailing comma is removed by shortening the text by one character.
     */
    public String itensToString() {
        StringBuilder itensList = new StringBuilder();
        for (Item i : itens) {
            itensList.append("'" + i.getCodigoProduto() + "',");
        }

        return itensList.substring(0, (itensList.length() - 1));
    }

    public abstract boolean percentualFidPermitido(double theFidelidade);

    /**
     * Uses the payment condition currently set on the order; the subclass computes the factor.
     */
    public double retornaFatorFinanceiro() {
        return retornaFatorFinanceiro(condicaoPagto);
    }

    public abstract double retornaFatorFinanceiro(CondicaoPagamento cp);

    public abstract double retornaFatorFinanceiro(CondicaoPagamento condicaoPagamento,
                                                  double percentual);

    public void setAcrescimoTabelaPrecoAplicado(boolean acrescimoTabelaPrecoAplicado) {
        this.acrescimoTabelaPrecoAplicado = acrescimoTabelaPrecoAplicado;
    }

    public void setB2B(boolean b2b) {
        this.b2b = b2b;
    }

    public void setCondicaoPagto(CondicaoPagamento condicaoPagto) {
        this.condicaoPagto = condicaoPagto;
    }

    public void setDataBaseFat(String dataBaseFat) {
        this.dataBaseFat = dataBaseFat;
    }

    public void setDataDigitacao(String dataDigitacao) {
        this.dataDigitacao = dataDigitacao;
    }

    public void setDesconto(double desconto) {
        this.desconto = desconto;
    }

    public void setDescontoAcumulado(double descontoAcumulado) {
        this.descontoAcumulado = descontoAcumulado;
    }

    public void setDescontoCab(double descontoCab) {
        this.descontoCab = descontoCab;
    }

    public void setDescontoCondPgto(double descontoCondPgto) {
        this.descontoCondPgto = descontoCondPgto;
    }

    public void setDescontoFaixaValor(double descontoFaixaValor) {
        this.descontoFaixaValor = descontoFaixaValor;
    }

    public void setDescontoFidelidade(double descontoFidelidade) {
        this.descontoFidelidade = descontoFidelidade;
    }

    public void setDescontoFormaPgto(double descontoFormaPgto) {
        this.descontoFormaPgto = descontoFormaPgto;
    }

    public void setDescricaoTipoPedido(String descricaoTipoPedido) {
        this.descricaoTipoPedido = descricaoTipoPedido;
    }

    public void setDiasCondPgtoDif(int diasCondPgtoDif) {
        this.diasCondPgtoDif = diasCondPgtoDif;
    }

    public void setEmpresa(Empresa empresa) {
        this.empresa = empresa;
    }

    public void setFaixaValorAtual(ParametrosFaixaValor faixaValorAtual) {
        this.faixaValorAtual = faixaValorAtual;
    }

    public void setFatorCab(double fatorCab) {
        this.fatorCab = fatorCab;
    }

    public void setFidelidade(double fidelidade) {
        this.fidelidade = fidelidade;
    }

    public void setFormaPagto(FormaPagamento formaPagto) {
        this.formaPagto = formaPagto;
    }

    /**
     * Stores only the first character of a non-empty value, so freight type strings reduce to the
     * one-letter codes that isFreteCif and isFreteFob test; null and empty strings are stored
     * unchanged.
     */
    public void setFrete(String frete) {

        // Logs the full call stack at info level on each call, tagged with the new value.
        Log.i("Frete",Log.getStackTraceString(new Throwable(frete)));

        if(frete != null && !frete.isEmpty()){
            this.frete = frete.substring(0,1);
        }else{
            this.frete = frete;
        }

    }

    public void setFreteValor(double freteValor) {
        this.freteValor = freteValor;
    }

    public void setItens(List<Item> itens) {
        this.itens = itens;
    }

    public void setMetrosCubicos(double metrosCubicos) {
        this.metrosCubicos = metrosCubicos;
    }

    public void setObservacao(String observacao) {
        this.observacao = observacao;
    }

    public void setObservacaoInterna(String observacaoInterna) {
        this.observacaoInterna = observacaoInterna;
    }

    public void setObservacoes(List<Observacao> observacoes) {this.observacoes = observacoes;}

    public void setOrdemProgramada(String ordemProgramada) {
        this.ordemProgramada = ordemProgramada;
    }

    /**
     * Stores the string FormatUtil.getBool gives for the flag; isOrdemProgramada reads true only
     * when that string is "S".
     */
    public void setOrdemProgramada(boolean b) {
        this.ordemProgramada = FormatUtil.getBool(b);
    }

    public void setPagadorFrete(int pagadorFrete) {
        this.pagadorFrete = pagadorFrete;
    }

    public void setPercDescontoFinanceiro(double percDescontoFinanceiro) {
        this.percDescontoFinanceiro = percDescontoFinanceiro;
    }

    public void setPercVbCondPgtoDif(double percVbCondPgtoDif) {
        this.percVbCondPgtoDif = percVbCondPgtoDif;
    }

    public void setPercentualBonificacao(double percentualBonificacao) {
        this.percentualBonificacao = percentualBonificacao;
    }

    public void setPercentualDescontoConcedido(double percentualDescontoConcedido) {
        this.percentualDescontoConcedido = percentualDescontoConcedido;
    }

    public void setPercentualFrete(double percentualFrete) {
        this.percentualFrete = percentualFrete;
    }

    public void setPermiteEntregaParcial(String permiteEntregaParcial) {
        this.permiteEntregaParcial = permiteEntregaParcial;
    }

    /**
     * Stores the string FormatUtil.getBool gives for the flag; isPermiteEntregaParcial reads true
     * only when that string is "S".
     */
    public void setPermiteEntregaParcial(boolean b) {
        permiteEntregaParcial = FormatUtil.getBool(b);
    }

    public void setPeso(double peso) {
        this.peso = peso;
    }

    public void setPesoLiquido(double pesoLiquido) {
        this.pesoLiquido = pesoLiquido;
    }

    public void setPesoTotalBruto(double pesoTotalBruto) {
        this.pesoTotalBruto = pesoTotalBruto;
    }

    public void setPesoTotalLiquido(double pesoTotalLiquido) {
        this.pesoTotalLiquido = pesoTotalLiquido;
    }

    /**
     * Reads exactly the first twelve elements into prz1..prz12; a shorter array throws
     * ArrayIndexOutOfBoundsException and extra elements are ignored.
     */
    public void setPrazos(int[] newPrz) {
        prz1 = newPrz[0];
        prz2 = newPrz[1];
        prz3 = newPrz[2];
        prz4 = newPrz[3];
        prz5 = newPrz[4];
        prz6 = newPrz[5];
        prz7 = newPrz[6];
        prz8 = newPrz[7];
        prz9 = newPrz[8];
        prz10 = newPrz[9];
        prz11 = newPrz[10];
        prz12 = newPrz[11];
    }

    /**
     * Overwrites all twelve slots in one call; pass 0 for unused slots so the term and parcel
     * methods skip them.
     */
    public void setPrazos(
            int p1,
            int p2,
            int p3,
            int p4,
            int p5,
            int p6,
            int p7,
            int p8,
            int p9,
            int p10,
            int p11,
            int p12)
    {
        prz1 = p1;
        prz2 = p2;
        prz3 = p3;
        prz4 = p4;
        prz5 = p5;
        prz6 = p6;
        prz7 = p7;
        prz8 = p8;
        prz9 = p9;
        prz10 = p10;
        prz11 = p11;
        prz12 = p12;
    }

    public void setPreposto(int preposto) {
        this.preposto = preposto;
    }

    public void setPrz1(int prz1) {
        this.prz1 = prz1;
    }

    public void setPrz10(int prz10) {
        this.prz10 = prz10;
    }

    public void setPrz11(int prz11) {
        this.prz11 = prz11;
    }

    public void setPrz12(int prz12) {
        this.prz12 = prz12;
    }

    public void setPrz2(int prz2) {
        this.prz2 = prz2;
    }

    public void setPrz3(int prz3) {
        this.prz3 = prz3;
    }

    public void setPrz4(int prz4) {
        this.prz4 = prz4;
    }

    public void setPrz5(int prz5) {
        this.prz5 = prz5;
    }

    public void setPrz6(int prz6) {
        this.prz6 = prz6;
    }

    public void setPrz7(int prz7) {
        this.prz7 = prz7;
    }

    public void setPrz8(int prz8) {
        this.prz8 = prz8;
    }

    public void setPrz9(int prz9) {
        this.prz9 = prz9;
    }

    public void setQuantidadeItens(double quantidadeItens) {
        this.quantidadeItens = quantidadeItens;
    }

    public void setQuantidadePecas(double quantidadePecas) {
        this.quantidadePecas = quantidadePecas;
    }

    public void setQuantidadeVolumes(double quantidadeVolumes) {
        this.quantidadeVolumes = quantidadeVolumes;
    }

    public void setRazaoEmpresa(String razaoEmpresa) {
        this.razaoEmpresa = razaoEmpresa;
    }

    public void setRepresentante(String representante) {
        this.representante = representante;
    }

    public void setSenhaCondPgtoDif(String senhaCondPgtoDif) {
        this.senhaCondPgtoDif = senhaCondPgtoDif;
    }

    public void setSomaFrete(boolean somaFrete) {
        this.somaFrete = somaFrete;
    }

    public void setTabelaPreco(TabelaPrecos tablePrecos) {
        this.tabelaPreco = tablePrecos;
    }

    public void setTipoBaseFrete(int tipoBaseFrete) {
        this.tipoBaseFrete = tipoBaseFrete;
    }

    /**
     * Logs the full call stack at info level on each call, with the new type as the message.
     */
    public void setTipoCalculoFrete(int tipoCalculoFrete) {
        Log.i("TipoCalcFrete",Log.getStackTraceString(new Throwable(String.valueOf(tipoCalculoFrete))));
        this.tipoCalculoFrete = tipoCalculoFrete;
    }

    public void setTipoPedido(TipoPedido tipoPedido) {
        this.tipoPedido = tipoPedido;
    }

    public void setTotalDescontoCliente(double totalDescontoCliente) {
        this.totalDescontoCliente = totalDescontoCliente;
    }

    public void setTransportadora(Transportadora transportadora) {
        this.transportadora = transportadora;
    }

    public void setValorBruto(double valorBruto) {
        this.valorBruto = valorBruto;
    }

    public void setValorDesconto(double valorDesconto) {
        this.valorDesconto = valorDesconto;
    }

    public void setValorDescontoCondicaoPagamento(double valorDescontoCondicaoPagamento) {
        this.valorDescontoCondicaoPagamento = valorDescontoCondicaoPagamento;
    }

    public void setValorDescontoFinanceiro(double valorDescontoFinanceiro) {
        this.valorDescontoFinanceiro = valorDescontoFinanceiro;
    }

    public void setValorDescontoFiscal(double valorDescontoFiscal){
        this.valorDescontoFiscal = valorDescontoFiscal;
    }

    public void setValorIPI(double valorIPI) {
        this.valorIPI = valorIPI;
    }

    public void setValorMargemIdealCab(double valorMargemIdealCab) {
        this.valorMargemIdealCab = valorMargemIdealCab;
    }

    public void setValorPedido(double valorPedido) {
        this.valorPedido = valorPedido;
    }

    public void setValorTaxaFinanceira(double valorTaxaFinanceira) {
        this.valorTaxaFinanceira = valorTaxaFinanceira;
    }

    public void setValorTotalMinProdutos(double valorTotalMinProdutos) {
        this.valorTotalMinProdutos = valorTotalMinProdutos;
    }

    public void setValorTotalProximasEntradas(double valorEntradas) {
        this.valorTotalProximasEntradas = valorEntradas;
    }

    public void setValoresPorTabela(HashMap<String, ArrayList<Double>> valoresPorTabela) {
        this.valoresPorTabela = valoresPorTabela;
    }

    public void setVrMetroCubicoFrete(double vrMetroCubicoFrete) {
        this.vrMetroCubicoFrete = vrMetroCubicoFrete;
    }

    public void setmDescontoAdicionais(DescontosAdicionais mDescontoAdicionais) {
        this.mDescontoAdicionais = mDescontoAdicionais;
    }

    public void setmRepresentante(Representante mRepresentante) {
        this.mRepresentante = mRepresentante;
    }

    /**
     * Starts with an empty, modifiable item list so addItem and the summing methods work on a new
     * order.
     */
    public BasePedido() {
        itens = new ArrayList<Item>();
    }


    /**
     * Reads fields in exactly the order writeToParcel writes them; any change to one method needs
     * the same change at the same position in the other. Fields not written there, including
     * itens, pesoTotalBruto, pesoTotalLiquido and valorDescontoCondicaoPagamento, come back with
     * their initial values.
     */
    protected BasePedido(Parcel in) {
        empresa = in.readParcelable(Empresa.class.getClassLoader());
        representante = in.readString();
        desconto = in.readDouble();
        fidelidade = in.readDouble();
        frete = in.readString();
        dataDigitacao = in.readString();
        descontoFaixaValor = in.readDouble();
        descontoFormaPgto = in.readDouble();
        descontoCondPgto = in.readDouble();
        descontoFidelidade = in.readDouble();
        descontoAcumulado = in.readDouble();
        totalDescontoCliente = in.readDouble();
        preposto = in.readInt();
        senhaCondPgtoDif = in.readString();
        diasCondPgtoDif = in.readInt();
        percVbCondPgtoDif = in.readDouble();
        prz1 = in.readInt();
        prz2 = in.readInt();
        prz3 = in.readInt();
        prz4 = in.readInt();
        prz5 = in.readInt();
        prz6 = in.readInt();
        prz7 = in.readInt();
        prz8 = in.readInt();
        prz9 = in.readInt();
        prz10 = in.readInt();
        prz11 = in.readInt();
        prz12 = in.readInt();
        freteValor = in.readDouble();
        descontoCab = in.readDouble();
        fatorCab = in.readDouble();
        pagadorFrete = in.readInt();
        percentualFrete = in.readDouble();
        tipoCalculoFrete = in.readInt();
        // Booleans travel as one byte, 1 for true and 0 for false, matching writeByte below.
        somaFrete = in.readByte() != 0;
        transportadora = in.readParcelable(Transportadora.class.getClassLoader());
        tipoPedido = in.readParcelable(TipoPedido.class.getClassLoader());
        formaPagto = in.readParcelable(FormaPagamento.class.getClassLoader());
        condicaoPagto = in.readParcelable(CondicaoPagamento.class.getClassLoader());
        // The value band is carried through Java serialization rather than Parcelable, so it is
        // read with readSerializable and cast back.
        faixaValorAtual = (ParametrosFaixaValor) in.readSerializable();
        tabelaPreco = in.readParcelable(TabelaPrecos.class.getClassLoader());
        razaoEmpresa = in.readString();
        percentualBonificacao = in.readDouble();
        valorBruto = in.readDouble();
        valorDesconto = in.readDouble();
        valorPedido = in.readDouble();
        descricaoTipoPedido = in.readString();
        percentualDescontoConcedido = in.readDouble();
        observacao = in.readString();
        peso = in.readDouble();
        quantidadeItens = in.readDouble();
        quantidadeVolumes = in.readDouble();
        metrosCubicos = in.readDouble();
        quantidadePecas = in.readDouble();
        valorIPI = in.readDouble();
        ordemProgramada = in.readString();
        dataBaseFat = in.readString();
        permiteEntregaParcial = in.readString();
        observacaoInterna = in.readString();
        // Rebuilt with Observacao.CREATOR to match writeTypedList in writeToParcel.
        observacoes = in.createTypedArrayList(Observacao.CREATOR);
        // The map is created first because readMap fills an existing map instead of returning one.
        valoresPorTabela = new HashMap<>();
        in.readMap(valoresPorTabela, Double.class.getClassLoader());
        valorTaxaFinanceira = in.readDouble();
        valorDescontoFinanceiro = in.readDouble();
        percDescontoFinanceiro = in.readDouble();
        vrMetroCubicoFrete = in.readDouble();
        b2b = in.readByte() != 0;
        acrescimoTabelaPrecoAplicado = in.readByte() != 0;
        valorTotalMinProdutos = in.readDouble();
        mRepresentante = in.readParcelable(Representante.class.getClassLoader());
        valorTotalProximasEntradas = in.readDouble();
        mDescontoAdicionais = in.readParcelable(DescontosAdicionais.class.getClassLoader());
        valorMargemIdealCab = in.readDouble();
        pesoLiquido = in.readDouble();
        valorDescontoFiscal = in.readDouble();
        tipoBaseFrete = in.readInt();
    }

    /**
     * Returns 0 because the order carries no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(empresa, flags);
        dest.writeString(representante);
        dest.writeDouble(desconto);
        dest.writeDouble(fidelidade);
        dest.writeString(frete);
        dest.writeString(dataDigitacao);
        dest.writeDouble(descontoFaixaValor);
        dest.writeDouble(descontoFormaPgto);
        dest.writeDouble(descontoCondPgto);
        dest.writeDouble(descontoFidelidade);
        dest.writeDouble(descontoAcumulado);
        dest.writeDouble(totalDescontoCliente);
        dest.writeInt(preposto);
        dest.writeString(senhaCondPgtoDif);
        dest.writeInt(diasCondPgtoDif);
        dest.writeDouble(percVbCondPgtoDif);
        dest.writeInt(prz1);
        dest.writeInt(prz2);
        dest.writeInt(prz3);
        dest.writeInt(prz4);
        dest.writeInt(prz5);
        dest.writeInt(prz6);
        dest.writeInt(prz7);
        dest.writeInt(prz8);
        dest.writeInt(prz9);
        dest.writeInt(prz10);
        dest.writeInt(prz11);
        dest.writeInt(prz12);
        dest.writeDouble(freteValor);
        dest.writeDouble(descontoCab);
        dest.writeDouble(fatorCab);
        dest.writeInt(pagadorFrete);
        dest.writeDouble(percentualFrete);
        dest.writeInt(tipoCalculoFrete);
        dest.writeByte((byte) (somaFrete ? 1 : 0));
        dest.writeParcelable(transportadora, flags);
        dest.writeParcelable(tipoPedido, flags);
        dest.writeParcelable(formaPagto, flags);
        dest.writeParcelable(condicaoPagto, flags);
        dest.writeSerializable(faixaValorAtual);
        dest.writeParcelable(tabelaPreco, flags);
        dest.writeString(razaoEmpresa);
        dest.writeDouble(percentualBonificacao);
        dest.writeDouble(valorBruto);
        dest.writeDouble(valorDesconto);
        dest.writeDouble(valorPedido);
        dest.writeString(descricaoTipoPedido);
        dest.writeDouble(percentualDescontoConcedido);
        dest.writeString(observacao);
        dest.writeDouble(peso);
        dest.writeDouble(quantidadeItens);
        dest.writeDouble(quantidadeVolumes);
        dest.writeDouble(metrosCubicos);
        dest.writeDouble(quantidadePecas);
        dest.writeDouble(valorIPI);
        dest.writeString(ordemProgramada);
        dest.writeString(dataBaseFat);
        dest.writeString(permiteEntregaParcial);
        dest.writeString(observacaoInterna);
        dest.writeTypedList(observacoes);
        dest.writeMap(valoresPorTabela);
        dest.writeDouble(valorTaxaFinanceira);
        dest.writeDouble(valorDescontoFinanceiro);
        dest.writeDouble(percDescontoFinanceiro);
        dest.writeDouble(vrMetroCubicoFrete);
        dest.writeByte((byte) (b2b ? 1 : 0));
        dest.writeByte((byte) (acrescimoTabelaPrecoAplicado ? 1 : 0));
        dest.writeDouble(valorTotalMinProdutos);
        dest.writeParcelable(mRepresentante, flags);
        dest.writeDouble(valorTotalProximasEntradas);
        dest.writeParcelable(mDescontoAdicionais, flags);
        dest.writeDouble(valorMargemIdealCab);
        dest.writeDouble(pesoLiquido);
        dest.writeDouble(valorDescontoFiscal);
        dest.writeInt(tipoBaseFrete);
    }

    /**
     * Se for cartão usa o numero de parcelas máx
     */
    public List<Parcela> calculaParcelas(double totalPedido) {
        // Card payments use the card's maximum parcel count; any other form, or no form at all,
        // uses getNumeroParcelas.
        int numeroParcelas;
        if (getFormaPagto() != null) {
            numeroParcelas = getFormaPagto().isCartao() ? getFormaPagto().getQtdeParcelasMax() : getNumeroParcelas();
        } else {
            numeroParcelas = getNumeroParcelas();
        }
        List<Parcela> listParcelas = new ArrayList<Parcela>();

        // A zero total returns an empty list, even when the parcel count is above zero.
        if (totalPedido == 0.0) {
            return listParcelas;
        }

        double valorTotal = 0.0;

        // Each of the first n-1 parcels gets the total divided by n, rounded by MathUtil.ArreDown
        // at two decimals; with a count of 1 or less this loop does not run and a single parcel
        // holds the whole total.
        for (int i = 1; i < numeroParcelas; i++) {
            double valor = MathUtil.ArreDown(totalPedido / numeroParcelas, 2);
            valorTotal += valor;

            adicionarParcela(listParcelas, valor);
        }

        // The last parcel takes whatever the earlier ones left, so the parcels add back to the
        // total: if each share of 100 over 3 comes out as 33.33, the last parcel is 100 - 66.66 =
        // 33.34.
        double valor = totalPedido - valorTotal;
        adicionarParcela(listParcelas, MathUtil.Arre(valor, 2));

        return listParcelas;
    }

    /**
     * Wraps the array as a list through Ints.asList; the array needs at least one element because
     * the list version reads index 0.
     */
    public int getPrazoMedio(int[] prazos) {
       return getPrazoMedio(Ints.asList(prazos));
    }

    /**
     * Averages the first slot with the consecutive positive slots that follow it, stopping at the
     * first null or zero; later slots are ignored even if positive.
     */
    public int getPrazoMedio(List<Integer> prazos){
        int media = 0;

        if (prazos.get(0) != null) {
            media = prazos.get(0);
        }

        int j;
        // The loop ends at the first null or non-positive entry, leaving j as the number of slots
        // counted, including the first.
        for (j = 1; j < prazos.size() && prazos.get(j) != null && prazos.get(j) > 0; j++) {
            media += prazos.get(j);
        }

        // Integer division that drops the fraction: 30, 60, 90, 0 give 180 / 3 = 60, and 0, 30, 0
        // give 30 / 2 = 15 because a zero first slot still counts; j is at least 1, so it never
        // divides by zero.
        media /= j;

        return media;
    }

}
