/*
 * Wraps a supplier code and bases equality and hashing on that code alone, so instances can act as
 * keys or set members.
 */
package br.com.midatec.afv.dados;

public class AsMaisFornecedor {
    private String codigoFornecedor;

    public AsMaisFornecedor(String codigoFornecedor) {
        this.codigoFornecedor = codigoFornecedor;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;

        AsMaisFornecedor that = (AsMaisFornecedor) obj;

        // Null-safe: two instances with null codes are equal, and hashCode returns 0 for both.
        return codigoFornecedor != null ? codigoFornecedor.equals(that.codigoFornecedor) : that.codigoFornecedor == null;

    }

    public String getCodigoFornecedor() {
        return codigoFornecedor;
    }

    @Override
    public int hashCode() {
        return codigoFornecedor != null ? codigoFornecedor.hashCode() : 0;
    }

    /**
     * Changes equality and hash, so don't call it while the instance is in a hash-based
     * collection.
     */
    public void setCodigoFornecedor(String codigoFornecedor) {
        this.codigoFornecedor = codigoFornecedor;
    }
}
