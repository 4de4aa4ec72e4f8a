/*
 * Holds one line of a proposal as a mutable bean built from an ItemPedido. The constructor copies
 * identification, packaging, sale price, barcodes and IPI rate, and derives a per-unit price with
 * taxes from the order line's ST, IPI and FCP amounts. Every other field keeps its Java default
 * (0, false or null) until a caller sets it. Getters and setters read and write single fields with
 * no validation and no cross-field updates, so values set later never change precoComImpostos.
 */
package br.com.midatec.afv.pedido.modulos.proposta;

import br.com.midatec.afv.dados.ComissaoAcrescimoDesconto;
import br.com.midatec.afv.dados.ItemPedido;
import br.com.midatec.afv.dados.SegregacaoOrcamento;

import java.util.List;
import java.util.Map;

/**
 * Many fields come in pairs with the same subject (icms, pis, cofins, iR, cSLL, fidelidade, perc,
 * limite); each is read and written on its own, and no method here combines them.
 */
public class ItemProposta {

    /**
     * multiplo is the packaging's quantity multiple. precoComImpostos is a per-unit amount fixed
     * by the constructor or replaced through its setter.
     */
    private double multiplo, precoComImpostos;
    private boolean embalagemDecimal;
    private double ipi;
    /**
     * After construction ean13 and dun14 hold "" instead of null, but their setters accept any
     * value, including null.
     */
    private String ean13;
    private String dun14;
    private String imagem;
    private double preco;
    private double precoCusto;
    private double difal;
    private double fcp;
    private double quantidadeEmbalagem;
    private double quantidade;
    private String unidade;
    private String descricao;
    private String codigo;
    private boolean isSuframa;
    /**
     * None of these rates is filled by the constructor, so they read as 0 until set.
     */
    private double icms, pis, cofins;
    private String motivo, codigoComissao, baseComissao;
    private boolean isRetiraICMS;
    private double valorTabInicial;
    private String justificativa;
    private double proposto;
    private double fidelidade;
    private double perc, limite;
    private boolean aprovado;
    private boolean bloqueado;
    private double descCliente;
    private double percComissao, comissao, despesaOperacional, acrescimoNaDespesa;
    private double iR, cSLL;
    /**
     * Map and lists are stored as the reference handed to the setter and stay null until one is
     * given.
     */
    private Map<String, String> detalhesProduto;
    private String descontaComissao, tipoDescontoContratoCliente;
    private double perBonificacao;
    private boolean incluiIPIBasePis;
    private boolean incluiIPIBaseCofins;
    private boolean retiraDifalBaseCofins;
    private boolean retiraFcpDifalBasePisCofins;
    private boolean cfopSomaIpiBaseCofins;
    private boolean verificaPessoaSomaBaseIcms;
    private boolean consideraIPI;
    private boolean freteEmbuteOuNaoDestaca;
    private String baseCalculoContratoCliente;
    private String calculoFrete;
    private boolean isFreteEmbute;
    private boolean isFreteManual;
    private boolean isFreteNaoCalcula;
    private List<ComissaoAcrescimoDesconto> comissoesAd;
    private double percAdicionalFormacaoPreco;
    private double comissaoRepAdicional;
    private boolean isFreteM3;
    /**
     * valorFcp and valorSt are not filled from the ItemPedido even though the constructor reads
     * its ST and FCP totals, so they read 0 until their setters run.
     */
    private double valorOriginal;
    private double valorFcp;
    private double valorSt;
    private boolean statusIpi;
    private double volumeProduto;
    private double lucroPresumidoIR;
    private double lucroPresumidoCSLL;
    private double rVrMetroCubico;
    private List<SegregacaoOrcamento> segregacoes;
    /**
     * Starts at 0 and changes only through its setter.
     */
    private int qtdSelecaoSegregacaoMax;

    /**
     * i and i.getEmbalagem() must be non-null, since both are dereferenced without checks; imagem
     * is stored as given and may be null.
     */
    public ItemProposta (ItemPedido i, String imagem) {
        this.codigo = i.getCodigoProduto();
        this.descricao = i.getDescricaoProduto();
        // The unit, multiple and decimal flag all come from the same packaging object, so they
        // describe one packaging.
        this.unidade = i.getEmbalagem().getCodigo();
        this.quantidade = i.getQuantidadeVendida();
        this.multiplo = i.getEmbalagem().getQuantidadeMultiplo();
        this.embalagemDecimal = i.getEmbalagem().isDecimal();
        // preco starts as the order line's sale value, which the tax calculation below treats as a
        // unit price.
        this.preco = i.getValorVenda();
        this.imagem = imagem;
        // A null barcode becomes "", so callers reading the item right after construction never
        // get null for ean13 or dun14.
        this.ean13 = (i.getEan13() == null) ? "" : i.getEan13();
        this.dun14 = i.getDun14() != null ? i.getDun14() : "";
        // The rate is kept as a percentage, such as 10 for ten percent; the division by 100
        // happens only in the next step.
        this.ipi = i.getAliquotaIPI();
        // Per-unit IPI amount: a sale value of 100 at rate 10 gives 100 * 0.10 = 10.
        double valorIpi = i.getValorVenda() * (i.getAliquotaIPI() / 100.0);
        // ST and FCP arrive as line totals and are divided by the sold quantity to get per-unit
        // shares. With ST 30, FCP 4, quantity 2, sale value 100 and IPI 10, the result is 15 + 10
        // + 2 + 100 = 127. A zero quantity makes the double division give Infinity or NaN instead
        // of throwing.
        this.precoComImpostos = (i.getValorST() / i.getQuantidadeVendida()) + valorIpi + (i.getValorFCP() / i.getQuantidadeVendida()) + i.getValorVenda();
    }

    public double getPreco() {
        return preco;
    }

    public double getPercComissao() {
        return percComissao;
    }

    public double getDescCliente() {
        return descCliente;
    }

    /**
     * Returns the value last passed to setiR, or 0 if it was never set.
     */
    public double getiR() {
        return iR;
    }

    public double getcSLL() {
        return cSLL;
    }

    public double getLucroPresumidoIR() {
        return lucroPresumidoIR;
    }

    public double getLucroPresumidoCSLL() {
        return lucroPresumidoCSLL;
    }

    public double getAcrescimoNaDespesa() {
        return acrescimoNaDespesa;
    }

    public double getComissao() {
        return comissao;
    }

    public double getDespesaOperacional() {
        return despesaOperacional;
    }

    public boolean isCfopSomaIpiBaseCofins() {
        return cfopSomaIpiBaseCofins;
    }

    public boolean isStatusIpi() {
        return statusIpi;
    }

    public String getCalculoFrete() {
        return calculoFrete;
    }

    public boolean isConsideraIPI() {
        return consideraIPI;
    }

    public double getValorSt() {
        return valorSt;
    }

    public double getLimite() {
        return limite;
    }

    public boolean isBloqueado() {
        return bloqueado;
    }

    public boolean isRetiraDifalBaseCofins() {
        return retiraDifalBaseCofins;
    }

    public boolean isRetiraFcpDifalBasePisCofins() {
        return retiraFcpDifalBasePisCofins;
    }

    public String getUnidade() {
        return unidade;
    }

    public double getPerc() {
        return perc;
    }

    public String getCodigo() {
        return codigo;
    }

    public boolean isIncluiIPIBaseCofins() {
        return incluiIPIBaseCofins;
    }

    public boolean isIncluiIPIBasePis() {
        return incluiIPIBasePis;
    }

    /**
     * Starts as the order line's sold quantity; setQuantidade later changes only this field.
     */
    public double getQuantidade() {
        return quantidade;
    }

    /**
     * A multiple taken from the packaging; nothing in this class checks the quantity against it.
     */
    public double getMultiplo() {
        return multiplo;
    }

    public String getDun14() {
        return dun14;
    }

    public double getPis() {
        return pis;
    }

    public double getCofins() {
        return cofins;
    }

    public String getDescricao() {
        return descricao;
    }

    public boolean isEmbalagemDecimal() {
        return embalagemDecimal;
    }

    /**
     * Reads the isSuframa field; the matching setter is setSuframa.
     */
    public boolean isSuframa() {
        return isSuframa;
    }

    public double getIpi() {
        return ipi;
    }

    public String getImagem() {
        return imagem;
    }

    /**
     * Returns "" rather than null unless setEan13 was later called with null.
     */
    public String getEan13() {
        return ean13;
    }

    /**
     * fcp and valorFcp are separate fields with separate setters; this getter returns fcp.
     */
    public double getFcp() {
        return fcp;
    }

    public double getVolumeProduto() {
        return volumeProduto;
    }

    public double getQuantidadeEmbalagem() {
        return quantidadeEmbalagem;
    }

    public double getValorOriginal() {
        return valorOriginal;
    }

    /**
     * Returns valorFcp, which is written through setValorFcp despite the different capitalization
     * of this getter's name.
     */
    public double getValorFCP() {
        return valorFcp;
    }

    public double getIcms() {
        return icms;
    }

    public String getTipoDescontoContratoCliente() {
        return tipoDescontoContratoCliente;
    }

    public String getMotivo() {
        return motivo;
    }

    public boolean isFreteEmbute() {
        return isFreteEmbute;
    }

    public String getCodigoComissao() {
        return codigoComissao;
    }

    public String getBaseComissao() {
        return baseComissao;
    }

    public boolean isRetiraICMS() {
        return isRetiraICMS;
    }

    public boolean isFreteNaoCalcula() {
        return isFreteNaoCalcula;
    }

    public double getValorTabInicial() {
        return valorTabInicial;
    }

    public String getJustificativa() {
        return justificativa;
    }

    public double getProposto() {
        return proposto;
    }

    /**
     * Returns the stored list itself, so changes made by the caller show up in this item; null
     * until setComissoesAd is called.
     */
    public List<ComissaoAcrescimoDesconto> getComissoesAd() {
        return comissoesAd;
    }

    public double getFidelidade() {
        return fidelidade;
    }

    public boolean isAprovado() {
        return aprovado;
    }

    public String getDescontaComissao() {
        return descontaComissao;
    }

    /**
     * Returns the stored map reference, or null if none was set.
     */
    public Map<String, String> getDetalhesProduto() {
        return detalhesProduto;
    }

    public double getPerBonificacao() {
        return perBonificacao;
    }

    public boolean isVerificaPessoaSomaBaseIcms() {
        return verificaPessoaSomaBaseIcms;
    }

    public boolean isFreteEmbuteOuNaoDestaca() {
        return freteEmbuteOuNaoDestaca;
    }

    public String getBaseCalculoContratoCliente() {
        return baseCalculoContratoCliente;
    }

    public double getPercAdicionalFormacaoPreco() {
        return percAdicionalFormacaoPreco;
    }

    public double getComissaoRepAdicional() {
        return comissaoRepAdicional;
    }

    public boolean isFreteM3() {
        return isFreteM3;
    }

    public double getDifal() {
        return difal;
    }

    public boolean isFreteManual() {
        return isFreteManual;
    }

    public double getrVrMetroCubico() {
        return rVrMetroCubico;
    }

    /**
     * Returns the amount computed in the constructor or the last setPrecoComImpostos value; later
     * changes to preco, quantidade, ipi, valorSt or valorFcp are not reflected.
     */
    public double getPrecoComImpostos() {
        return precoComImpostos;
    }

    /**
     * Overwrites motivo without checks; null is accepted.
     */
    public void setMotivo(String motivo) {
        this.motivo = motivo;
    }

    public double getPrecoCusto() {
        return precoCusto;
    }

    /**
     * precoCusto is not taken from the ItemPedido, so it reads 0 until this setter is called.
     */
    public void setPrecoCusto(double precoCusto) {
        this.precoCusto = precoCusto;
    }

    /**
     * Returns the stored list reference or null; no count is checked against
     * qtdSelecaoSegregacaoMax here.
     */
    public List<SegregacaoOrcamento> getSegregacoes() {
        return segregacoes;
    }

    public int getQtdSelecaoSegregacaoMax() {
        return qtdSelecaoSegregacaoMax;
    }

    public void setAcrescimoNaDespesa(double acrescimoNaDespesa) {
        this.acrescimoNaDespesa = acrescimoNaDespesa;
    }

    public void setAprovado(boolean aprovado) {
        this.aprovado = aprovado;
    }

    public void setBaseCalculoContratoCliente(String baseCalculoContratoCliente) {
        this.baseCalculoContratoCliente = baseCalculoContratoCliente;
    }

    public void setBaseComissao(String baseComissao) {
        this.baseComissao = baseComissao;
    }

    public void setBloqueado(boolean bloqueado) {
        this.bloqueado = bloqueado;
    }

    public void setCalculoFrete(String calculoFrete) {
        this.calculoFrete = calculoFrete;
    }

    public void setCfopSomaIpiBaseCofins(boolean cfopSomaIpiBaseCofins) {
        this.cfopSomaIpiBaseCofins = cfopSomaIpiBaseCofins;
    }

    public void setCodigo(String codigo) {
        this.codigo = codigo;
    }

    public void setCodigoComissao(String codigoComissao) {
        this.codigoComissao = codigoComissao;
    }

    public void setCofins(double cofins) {
        this.cofins = cofins;
    }

    public void setComissao(double comissao) {
        this.comissao = comissao;
    }

    public void setComissaoRepAdicional(double comissaoRepAdicional) {
        this.comissaoRepAdicional = comissaoRepAdicional;
    }

    /**
     * Keeps the caller's list reference, so later changes to that list show up through
     * getComissoesAd.
     */
    public void setComissoesAd(List<ComissaoAcrescimoDesconto> comissoesAd) {
        this.comissoesAd = comissoesAd;
    }

    public void setConsideraIPI(boolean consideraIPI) {
        this.consideraIPI = consideraIPI;
    }

    public void setDescCliente(double descCliente) {
        this.descCliente = descCliente;
    }

    public void setDescontaComissao(String descontaComissao) {
        this.descontaComissao = descontaComissao;
    }

    public void setDescricao(String descricao) {
        this.descricao = descricao;
    }

    public void setDespesaOperacional(double despesaOperacional) {
        this.despesaOperacional = despesaOperacional;
    }

    /**
     * Stores the map reference as given; null is accepted.
     */
    public void setDetalhesProduto(Map<String, String> detalhesProduto) {
        this.detalhesProduto = detalhesProduto;
    }

    public void setDifal(double difal) {
        this.difal = difal;
    }

    /**
     * Same as setEan13: null is stored as is.
     */
    public void setDun14(String dun14) {
        this.dun14 = dun14;
    }

    /**
     * Bypasses the constructor's null-to-"" rule, so a null here makes getEan13 return null.
     */
    public void setEan13(String ean13) {
        this.ean13 = ean13;
    }

    public void setEmbalagemDecimal(boolean embalagemDecimal) {
        this.embalagemDecimal = embalagemDecimal;
    }

    public void setFcp(double fcp) {
        this.fcp = fcp;
    }

    public void setFidelidade(double fidelidade) {
        this.fidelidade = fidelidade;
    }

    public void setFreteEmbute(boolean isFreteEmbute) {
        this.isFreteEmbute = isFreteEmbute;
    }

    public void setFreteEmbuteOuNaoDestaca(boolean freteEmbuteOuNaoDestaca) {
        this.freteEmbuteOuNaoDestaca = freteEmbuteOuNaoDestaca;
    }

    public void setFreteM3(boolean isFreteM3) {
        this.isFreteM3 = isFreteM3;
    }

    public void setFreteManual(boolean isFreteManual) {
        this.isFreteManual = isFreteManual;
    }

    public void setFreteNaoCalcula(boolean isFreteNaoCalcula) {
        this.isFreteNaoCalcula = isFreteNaoCalcula;
    }

    public void setIcms(double icms) {
        this.icms = icms;
    }

    public void setImagem(String imagem) {
        this.imagem = imagem;
    }

    public void setIncluiIPIBaseCofins(boolean incluiIPIBaseCofins) {
        this.incluiIPIBaseCofins = incluiIPIBaseCofins;
    }

    public void setIncluiIPIBasePis(boolean incluiIPIBasePis) {
        this.incluiIPIBasePis = incluiIPIBasePis;
    }

    /**
     * Changes only the stored rate; precoComImpostos keeps the IPI share computed in the
     * constructor.
     */
    public void setIpi(double ipi) {
        this.ipi = ipi;
    }

    public void setJustificativa(String justificativa) {
        this.justificativa = justificativa;
    }

    public void setLimite(double limite) {
        this.limite = limite;
    }

    public void setLucroPresumidoCSLL(double lucroPresumidoCSLL) {
        this.lucroPresumidoCSLL = lucroPresumidoCSLL;
    }

    public void setLucroPresumidoIR(double lucroPresumidoIR) {
        this.lucroPresumidoIR = lucroPresumidoIR;
    }

    /**
     * Replaces the packaging multiple; the unit and decimal flag copied from the same packaging
     * are left unchanged.
     */
    public void setMultiplo(double multiplo) {
        this.multiplo = multiplo;
    }

    public void setPerBonificacao(double perBonificacao) {
        this.perBonificacao = perBonificacao;
    }

    public void setPerc(double perc) {
        this.perc = perc;
    }

    public void setPercAdicionalFormacaoPreco(double percAdicionalFormacaoPreco) {
        this.percAdicionalFormacaoPreco = percAdicionalFormacaoPreco;
    }

    public void setPercComissao(double percComissao) {
        this.percComissao = percComissao;
    }

    public void setPis(double pis) {
        this.pis = pis;
    }

    /**
     * Only preco changes; precoComImpostos is not recalculated from the new value.
     */
    public void setPreco(double preco) {
        this.preco = preco;
    }

    /**
     * Replaces the derived per-unit amount outright; callers that change price or taxes must
     * supply the new total here themselves.
     */
    public void setPrecoComImpostos(double precoComImpostos) {
        this.precoComImpostos = precoComImpostos;
    }

    public void setProposto(double proposto) {
        this.proposto = proposto;
    }

    /**
     * No bounds check; any int, including 0 or a negative value, is stored.
     */
    public void setQtdSelecaoSegregacaoMax(int qtdSelecaoSegregacaoMax) {
        this.qtdSelecaoSegregacaoMax = qtdSelecaoSegregacaoMax;
    }

    /**
     * The constructor used the original quantity to split ST and FCP per unit; changing it here
     * does not redo that split.
     */
    public void setQuantidade(double quantidade) {
        this.quantidade = quantidade;
    }

    public void setQuantidadeEmbalagem(double quantidadeEmbalagem) {
        this.quantidadeEmbalagem = quantidadeEmbalagem;
    }

    public void setRetiraDifalBaseCofins(boolean retiraDifalBaseCofins) {
        this.retiraDifalBaseCofins = retiraDifalBaseCofins;
    }

    public void setRetiraFcpDifalBasePisCofins(boolean retiraFcpDifalBasePisCofins) {
        this.retiraFcpDifalBasePisCofins = retiraFcpDifalBasePisCofins;
    }

    public void setRetiraICMS(boolean isRetiraICMS) {
        this.isRetiraICMS = isRetiraICMS;
    }

    /**
     * Stores the list reference as given; null is accepted.
     */
    public void setSegregacoes(List<SegregacaoOrcamento> segregacoes) {
        this.segregacoes = segregacoes;
    }

    public void setStatusIpi(boolean statusIpi) {
        this.statusIpi = statusIpi;
    }

    public void setSuframa(boolean isSuframa) {
        this.isSuframa = isSuframa;
    }

    public void setTipoDescontoContratoCliente(String tipoDescontoContratoCliente) {
        this.tipoDescontoContratoCliente = tipoDescontoContratoCliente;
    }

    public void setUnidade(String unidade) {
        this.unidade = unidade;
    }

    /**
     * Writes the field read by getValorFCP; it does not feed precoComImpostos.
     */
    public void setValorFcp(double valorFcp) {
        this.valorFcp = valorFcp;
    }

    public void setValorOriginal(double valorOriginal) {
        this.valorOriginal = valorOriginal;
    }

    /**
     * Stored alone; the ST share inside precoComImpostos still comes from the constructor's
     * ItemPedido values.
     */
    public void setValorSt(double valorSt) {
        this.valorSt = valorSt;
    }

    public void setValorTabInicial(double valorTabInicial) {
        this.valorTabInicial = valorTabInicial;
    }

    public void setVerificaPessoaSomaBaseIcms(boolean verificaPessoaSomaBaseIcms) {
        this.verificaPessoaSomaBaseIcms = verificaPessoaSomaBaseIcms;
    }

    public void setVolumeProduto(double volumeProduto) {
        this.volumeProduto = volumeProduto;
    }

    public void setcSLL(double cSLL) {
        this.cSLL = cSLL;
    }

    public void setiR(double iR) {
        this.iR = iR;
    }

    /**
     * Stores the value as given and touches no other field.
     */
    public void setrVrMetroCubico(double rVrMetroCubico) {
        this.rVrMetroCubico = rVrMetroCubico;
    }
}
