package br.com.midatec.afv.dados;

/**
 * Segregation (size, colour...) of a budget line, as sent to and read back from the budget web
 * service: the item's segregation code, description and quantity, the product's multiple and its
 * image.
 */
public class SegregacaoOrcamento {
    private String codigo;
    private String descricao;
    private double quantidade;
    private double multiplo;
    private String imagem;

    public SegregacaoOrcamento(ItemPedidoSegregacao segregacao, double multiplo, String imagem) {
        this.codigo = segregacao.getCodigoSegregacao();
        this.descricao = segregacao.getDescricao();
        this.quantidade = segregacao.getQuantidade();
        this.multiplo = multiplo;
        this.imagem = imagem;
    }

    public String getCodigo() {
        return codigo;
    }

    public String getDescricao() {
        return descricao;
    }

    public double getQuantidade() {
        return quantidade;
    }

    public double getMultiplo() {
        return multiplo;
    }

    public String getImagem() {
        return imagem;
    }
}
