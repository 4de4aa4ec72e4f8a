/*
 * Groups compared products under a header and a Type. addProd copies a template ProdutoComparacao
 * and fills in its name and value by reading fields of a Produto through reflection.
 */
package br.com.midatec.afv.produto.comparacao.model;

import br.com.midatec.afv.dados.Produto;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class Section {
    private List<ProdutoComparacao> prodList = new ArrayList<>();
    private Type type;
    private String header;

    /**
     * Looks up a field declared on parser's runtime class itself, so inherited fields are not
     * found, opens it with setAccessible and returns its toString; an unknown name throws
     * NoSuchFieldException.
     */
    private String getValor(String nomeCampo, Produto parser) throws IllegalAccessException, NoSuchFieldException {
        Field field = parser.getClass().getDeclaredField(nomeCampo);
        field.setAccessible(true);
        return field.get(parser).toString();
    }

    /**
     * The template is cloned so one prod can be added for many products; if either field read
     * fails, the exception propagates and nothing is added.
     */
    public void addProd(ProdutoComparacao prod, Produto produto) throws IllegalAccessException, NoSuchFieldException {

        ProdutoComparacao clone = prod.clone();
        clone.setNome(getValor("descricao", produto));
        clone.setValor(getValor(prod.getCampo(), produto));

        getProdList().add(clone);
    }

    public String getHeader() {
        return header;
    }

    public List<ProdutoComparacao> getProdList() {
        return prodList;
    }

    public Type getType() {
        return type;
    }

    public void setHeader(String header) {
        this.header = header;
    }

    public void setProdList(List<ProdutoComparacao> prodList) {
        this.prodList = prodList;
    }

    public void setType(Type type) {
        this.type = type;
    }
}
