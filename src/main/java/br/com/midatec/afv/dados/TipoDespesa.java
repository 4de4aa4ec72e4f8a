package br.com.midatec.afv.dados;

/**
 * Expense type (GUA_TIPODESPESA). Shown by its description; equal by code.
 */
public class TipoDespesa {
    private String codigo;
    private String descricao;

    public TipoDespesa(String codigo, String descricao) {
        this.codigo = codigo;
        this.descricao = descricao;
    }

    public String getCodigo() {
        return codigo;
    }

    public String getDescricao() {
        return descricao;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof TipoDespesa)) {
            return false;
        }
        String outro = ((TipoDespesa) obj).codigo;
        return codigo == null ? outro == null : codigo.equals(outro);
    }

    @Override
    public int hashCode() {
        return codigo == null ? 0 : codigo.hashCode();
    }

    @Override
    public String toString() {
        return descricao;
    }
}
