/*
 * Holds one compared field for a product: a header and field name fixed at construction, plus a
 * value, a display name, a decimal flag and a suffix. Instances come from the nested Builder,
 * reached through with or new Builder, which turns a missing suffix into an empty one. The setters
 * let a copy be filled in afterwards, so one template can be copied and given values for each
 * product.
 */
package br.com.midatec.afv.produto.comparacao.model;

public class ProdutoComparacao {
    private String header;
    private String campo;
    private String valor;
    private String nome;
    private boolean decimal;
    private String sufix;

    /**
     * Returns a Builder that has not been built yet, so callers must still call build.
     */
    public static Builder with(String header, String campo) {
        return new Builder(header, campo);
    }

    public String getCampo() {
        return campo;
    }

    public String getHeader() {
        return header;
    }

    public String getNome() {
        return nome;
    }

    public String getSufix() {
        return sufix;
    }

    public String getValor() {
        return valor;
    }

    public boolean isDecimal() {
        return decimal;
    }

    public void setCampo(String campo) {
        this.campo = campo;
    }

    public void setDecimal(boolean decimal) {
        this.decimal = decimal;
    }

    public void setHeader(String header) {
        this.header = header;
    }

    public void setNome(String nome) {
        this.nome = nome;
    }

    public void setSufix(String sufix) {
        this.sufix = sufix;
    }

    public void setValor(String valor) {
        this.valor = valor;
    }

    /**
     * Private, so every instance passes through Builder.build and its suffix defaulting.
     */
    private ProdutoComparacao(Builder builder) {
        this.header = builder.header;
        this.campo = builder.campo;
        this.valor = builder.valor;
        this.nome = builder.nome;
        this.decimal = builder.decimal;
        this.sufix = builder.sufix;
    }

    public static class Builder {
        private boolean decimal;
        private String nome;
        private String sufix;
        private String valor;
        private String campo;
        private String header;

        public Builder(String header, String campo) {
            this.header = header;
            this.campo = campo;
        }

        public Builder decimal(boolean decimal) {
            this.decimal = decimal;
            return this;
        }

        public Builder nome(String nome) {
            this.nome = nome;
            return this;
        }

        public Builder sufix(String sufix) {
            this.sufix = sufix;
            return this;
        }

        public Builder valor(String valor) {
            this.valor = valor;
            return this;
        }

        /**
         * Replaces a null suffix with an empty string, so getSufix on a built instance never
         * returns null; other null fields stay null.
         */
        private void validateData() {
            if (sufix == null) sufix = "";
        }

        public ProdutoComparacao build() {
            validateData();
            return new ProdutoComparacao(this);
        }
    }

    @Override
    protected ProdutoComparacao clone() {
        // Rebuilds through the Builder instead of Object.clone, so the copy gets the same suffix
        // defaulting; a suffix later set to null through setSufix comes back as empty in the copy.
        return new Builder(header, campo)
                .valor(valor)
                .nome(nome)
                .decimal(decimal)
                .sufix(sufix).build();
    }
}
