/*
 * Represents an item sold under a promotion and does the promotion arithmetic on it.
 * aplicaDesconto turns the undiscounted unit value into the discounted one, using either the
 * item's own percentage or the promotion's. calculaQtdeEmbalagem and calculaQtdeMaximaUnidade
 * convert between sale packaging and promotion packaging, and isValidaQuantidadeMaxPromocao uses
 * the first to check the promotion's maximum. The type is Serializable, so its field set forms its
 * serialized form.
 */
package br.com.midatec.afv.dados;

import java.io.Serializable;

public class ItemPedidoProm implements Serializable {

    /**
     * The serialized form is fixed at version 1. Adding or removing fields keeps old streams
     * readable only while this value stays unchanged.
     */
    private static final long serialVersionUID = 1L;

    private String codPromocao;
    private String codigoProduto;
    private String descricao;
    private int qtde;                                    // Quantidade vendida
    private int qtdeBonificada;                          // Quantidade Bonificada
    private int qtdeMaxima;                                // Quantidade Máxima de Itens p promoção
    private int qtdeEmbalagemVenda;
    private double qtdeEmbalagemPromo;                    // Quantidade de embalagem da promoção
    private double valorSemDescProm;                    // Valor Unitário sem o desconto da promoção
    private double valorComDescProm;                    // Valor Unitário com o desconto da promoção
    private double percDesconto;
    private String tabelaPreco;
    private String unidadeVenda;
    private String unidadeVendida;

    public ItemPedidoProm() {
    }

    /**
     * Sets only identification, quantities and sale unit. Packaging sizes, prices and percentages
     * stay at zero until their setters run, and the calculation methods divide by those packaging
     * sizes.
     */
    public ItemPedidoProm(String codPromocao, String codigoProduto, String descricao, int qtde, int qtdeBonificada, String unidadeVenda) {
        this.codPromocao = codPromocao;
        this.codigoProduto = codigoProduto;
        this.descricao = descricao;
        this.qtde = qtde;
        this.qtdeBonificada = qtdeBonificada;
        this.unidadeVenda = unidadeVenda;
    }

    /**
     * Uses the item's own percDesconto only when the promotion is a discount promotion and that
     * percentage is non-zero; otherwise it uses the promotion's percentage. With valorSemDescProm
     * 50.0 and a 10% discount, the result is 50.0 × 0.90 = 45.0. valorSemDescProm must be set
     * before this call, or the result is 0.
     */
    public void aplicaDesconto(Promocao promocao) {
        double desconto;
        if (promocao.isDesconto() && getPercDesconto() != 0.0) {
            desconto = getPercDesconto();
        }else {
            desconto = promocao.getPercDesconto();
        }
        double valorCalculado = getValorSemDescProm() * ((100.0 - desconto) / 100.0);
        setValorComDescProm(valorCalculado);
    }

    /**
     * Calcula a quantidade de embalagem digitada
     *
     * @return Quantidade de embalagens
     */
    public double calculaQtdeEmbalagem() {
        // The int product qtde × qtdeEmbalagemVenda is computed before the cast, then divided as a
        // double. With qtde 3, sale packaging 12 and promotion packaging 6, the result is 36 / 6 =
        // 6.0. A zero promotion packaging yields Infinity or NaN, not an exception.
        return (double) (getQtde() * getQtdeEmbalagemVenda()) / getQtdeEmbalagemPromo();
    }

    public int calculaQtdeMaximaUnidade() {
        // Inverse of calculaQtdeEmbalagem, truncated toward zero by the int cast. With max 6,
        // promotion packaging 6 and sale packaging 12, the result is 36 / 12 = 3 units.
        return (int) (getQtdeMaxima() * getQtdeEmbalagemPromo() / getQtdeEmbalagemVenda());
    }

    public String getCodPromocao() {
        return codPromocao;
    }

    public String getCodigoProduto() {
        return codigoProduto;
    }

    public String getDescricao() {
        return descricao;
    }

    public double getPercDesconto() {
        return percDesconto;
    }

    public int getQtde() {
        return qtde;
    }

    public int getQtdeBonificada() {
        return qtdeBonificada;
    }

    public double getQtdeEmbalagemPromo() {
        return qtdeEmbalagemPromo;
    }

    public int getQtdeEmbalagemVenda() {
        return qtdeEmbalagemVenda;
    }

    public int getQtdeMaxima() {
        return qtdeMaxima;
    }

    public String getTabelaPreco() {
        return tabelaPreco;
    }

    public String getUnidadeVenda() {
        return unidadeVenda;
    }

    /**
     * Falls back to unidadeVenda while no sold unit has been set, so callers always get a unit
     * when a sale unit exists.
     */
    public String getUnidadeVendida() {
        if (unidadeVendida == null) {
            return unidadeVenda;
        }
        return unidadeVendida;
    }

    public double getValorComDescProm() {
        return valorComDescProm;
    }

    public double getValorSemDescProm() {
        return valorSemDescProm;
    }

    /**
     * A maximum of 0 means no limit. Otherwise the quantity is compared in promotion packages: 6.0
     * packages against a maximum of 5 returns false.
     */
    public boolean isValidaQuantidadeMaxPromocao() {
        double qtdeEmb = calculaQtdeEmbalagem();
        return (getQtdeMaxima() == 0 || (qtdeEmb <= getQtdeMaxima()));
    }

    public void setCodPromocao(String codPromocao) {
        this.codPromocao = codPromocao;
    }

    public void setCodigoProduto(String codigoProduto) {
        this.codigoProduto = codigoProduto;
    }

    public void setDescricao(String descricao) {
        this.descricao = descricao;
    }

    public void setPercDesconto(double percDesconto) {
        this.percDesconto = percDesconto;
    }

    public void setQtde(int qtde) {
        this.qtde = qtde;
    }

    public void setQtdeBonificada(int qtdeBonificada) {
        this.qtdeBonificada = qtdeBonificada;
    }

    public void setQtdeEmbalagemPromo(double qtdeEmbalagemPromo) {
        this.qtdeEmbalagemPromo = qtdeEmbalagemPromo;
    }

    public void setQtdeEmbalagemVenda(int qtdeEmbalagemVenda) {
        this.qtdeEmbalagemVenda = qtdeEmbalagemVenda;
    }

    public void setQtdeMaxima(int qtdeMaxima) {
        this.qtdeMaxima = qtdeMaxima;
    }

    public void setTabelaPreco(String tabelaPreco) {
        this.tabelaPreco = tabelaPreco;
    }

    public void setUnidadeVenda(String unidadeVenda) {
        this.unidadeVenda = unidadeVenda;
    }

    public void setUnidadeVendida(String unidadeVendida) {
        this.unidadeVendida = unidadeVendida;
    }

    public void setValorComDescProm(double valorComDescProm) {
        this.valorComDescProm = valorComDescProm;
    }

    public void setValorSemDescProm(double valorSemDescProm) {
        this.valorSemDescProm = valorSemDescProm;
    }
}
