/*
 * Builds a quote line from an ItemPedido, copying product, packaging and price data and working
 * out per-unit tax figures once, at construction. After that the derived fields are plain stored
 * values. Each setter changes only its own field, so setPreco does not update precoComIpi or
 * precoComImpostos. The constructor does not fill in product details, segregations or the maximum
 * segregation selection count, which stay null or zero until their setters run.
 */
package br.com.midatec.afv.dados;

import java.util.List;
import java.util.Map;

public class ItemOrcamento {
    private String codigo;
    private String descricao;
    private String unidade;
    private double quantidade;
    /**
     * multiplo and embalagemDecimal are copied from the item's packaging when the object is built.
     */
    private double multiplo;
    private boolean embalagemDecimal;
    private double preco;
    private String imagem;
    private String ean13;
    private String dun14;
    private Map<String, String> detalhesProduto;
    private double valorIpi;
    private double precoComIpi;
    private double valorST;
    private double valorFCP;
    private double precoComImpostos;
    private List<SegregacaoOrcamento> segregacoes;
    private int qtdSelecaoSegregacaoMax;


    /**
     * Both item and item.getEmbalagem() are dereferenced, so neither may be null. imagem is stored
     * as passed.
     */
    public ItemOrcamento(ItemPedido item, String imagem) {
        this.codigo = item.getCodigoProduto();
        this.descricao = item.getDescricaoProduto();
        this.unidade = item.getEmbalagem().getCodigo();
        this.quantidade = item.getQuantidadeVendida();
        this.multiplo = item.getEmbalagem().getQuantidadeMultiplo();
        this.embalagemDecimal = item.getEmbalagem().isDecimal();
        this.preco = item.getValorVenda();
        this.imagem = imagem;
        // Missing EAN-13 and DUN-14 codes become empty strings, so the getters return text instead
        // of null.
        this.ean13 =  item.getEan13()==null?"":item.getEan13();
        this.dun14 =  item.getDun14()!=null?item.getDun14():"";
        // Per-unit IPI is the sale price times the rate as a percentage. For example, price 50.00
        // at rate 10 gives 5.00, so precoComIpi becomes 55.00.
        this.valorIpi = item.getValorVenda() * (item.getAliquotaIPI() / 100);
        this.precoComIpi = item.getValorVenda() + valorIpi;
        // ST and FCP arrive as line totals and are divided by the sold quantity to get per-unit
        // values; for example, ST 12.00 over quantity 4 gives 3.00. Because this is double
        // division, a quantity of zero yields infinity or NaN instead of throwing.
        this.valorST = item.getValorST() / item.getQuantidadeVendida();
        this.valorFCP = (item.getValorFCP() / item.getQuantidadeVendida());
        // Adds the per-unit taxes to the sale price. Continuing the example with FCP 0.50: 3.00 +
        // 0.50 + 5.00 + 50.00 = 58.50.
        this.precoComImpostos = valorST + valorFCP + valorIpi + item.getValorVenda();
    }

    public String getCodigo() {
        return codigo;
    }

    public String getDescricao() {
        return descricao;
    }

    public Map<String, String> getDetalhesProduto() {
        return detalhesProduto;
    }

    public String getDun14() {
        return dun14;
    }

    public String getEan13() {
        return ean13;
    }

    public String getImagem() {
        return imagem;
    }

    public double getMultiplo() {
        return multiplo;
    }

    public double getPreco() {
        return preco;
    }

    public double getPrecoComImpostos() {
        return precoComImpostos;
    }

    public double getPrecoComIpi() {
        return precoComIpi;
    }

    public int getQtdSelecaoSegregacaoMax() {
        return qtdSelecaoSegregacaoMax;
    }

    public double getQuantidade() {
        return quantidade;
    }

    public List<SegregacaoOrcamento> getSegregacoes() {
        return segregacoes;
    }

    public String getUnidade() {
        return unidade;
    }

    public double getValorFCP() {
        return valorFCP;
    }

    public double getValorIpi() {
        return valorIpi;
    }

    public double getValorST() {
        return valorST;
    }

    public boolean isEmbalagemDecimal() {
        return embalagemDecimal;
    }

    public void setCodigo(String codigo) {
        this.codigo = codigo;
    }

    public void setDescricao(String descricao) {
        this.descricao = descricao;
    }

    public void setDetalhesProduto(Map<String, String> detalhesProduto) {
        this.detalhesProduto = detalhesProduto;
    }

    public void setDun14(String dun14) {
        this.dun14 = dun14;
    }

    public void setEan13(String ean13) {
        this.ean13 = ean13;
    }

    public void setEmbalagemDecimal(boolean embalagemDecimal) {
        this.embalagemDecimal = embalagemDecimal;
    }

    public void setImagem(String imagem) {
        this.imagem = imagem;
    }

    public void setMultiplo(double multiplo) {
        this.multiplo = multiplo;
    }

    public void setPreco(double preco) {
        this.preco = preco;
    }

    public void setPrecoComImpostos(double precoComImpostos) {
        this.precoComImpostos = precoComImpostos;
    }

    public void setPrecoComIpi(double precoComIpi) {
        this.precoComIpi = precoComIpi;
    }

    public void setQtdSelecaoSegregacaoMax(int qtdSelecaoSegregacaoMax) {
        this.qtdSelecaoSegregacaoMax = qtdSelecaoSegregacaoMax;
    }

    public void setQuantidade(double quantidade) {
        this.quantidade = quantidade;
    }

    public void setSegregacoes(List<SegregacaoOrcamento> segregacoes) {
        this.segregacoes = segregacoes;
    }

    public void setUnidade(String unidade) {
        this.unidade = unidade;
    }

    public void setValorFCP(double valorFCP) {
        this.valorFCP = valorFCP;
    }

    public void setValorIpi(double valorIpi) {
        this.valorIpi = valorIpi;
    }

    public void setValorST(double valorST) {
        this.valorST = valorST;
    }
}
