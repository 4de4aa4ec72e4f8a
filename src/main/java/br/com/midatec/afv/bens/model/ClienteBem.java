/*
 * Plain holder for one asset row, with a getter and setter per column and no logic of its own. The
 * inventory and asset screens read the patrimônio tag to match scans, and read the description and
 * detail to build list lines.
 */
package br.com.midatec.afv.bens.model;

/**
 * An asset (bem) placed at a client, row of GUA_CLIENTEBEM: its code, asset tag (patrimônio),
 * description, details and state.
 */
public class ClienteBem {
    private String codigo;
    private String patrimonio;
    private String descricao;
    private String detalhe;
    private int estado;

    public String getCodigo() {
        return codigo;
    }

    public void setCodigo(String codigo) {
        this.codigo = codigo;
    }

    public String getPatrimonio() {
        return patrimonio;
    }

    public void setPatrimonio(String patrimonio) {
        this.patrimonio = patrimonio;
    }

    public String getDescricao() {
        return descricao;
    }

    public void setDescricao(String descricao) {
        this.descricao = descricao;
    }

    public String getDetalhe() {
        return detalhe;
    }

    public void setDetalhe(String detalhe) {
        this.detalhe = detalhe;
    }

    public int getEstado() {
        return estado;
    }

    public void setEstado(int estado) {
        this.estado = estado;
    }
}
