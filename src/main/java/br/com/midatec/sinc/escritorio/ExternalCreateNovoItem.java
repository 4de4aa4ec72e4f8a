/*
 * Holds a new-item payload: the outer class adds one ExternalNovoItem to what it inherits, and
 * that nested holder carries codes, texts, numeric fields, weights, one packaging entry and a list
 * of prices. Each class here is a mutable holder with a getter and setter per field and no
 * validation or derived values, so whatever fills it decides all of its contents.
 */
package br.com.midatec.sinc.escritorio;

import java.math.BigDecimal;
import java.util.List;

public class ExternalCreateNovoItem extends ItemIntegracao {
    /**
     * Null until setNovoItem is called.
     */
    private ExternalNovoItem novoItem;

    public ExternalNovoItem getNovoItem() {
        return novoItem;
    }

    public void setNovoItem(ExternalNovoItem novoItem) {
        this.novoItem = novoItem;
    }

    /**
     * Static nested and package-private, so instances need no outer object and can be created only
     * from this package.
     */
    static class ExternalNovoItem {
        private String claEmb;
        private String codigo;
        private String codigoDeBarras;
        /**
         * comissao and ipi are primitive doubles, so an unset value reads as 0.0 rather than null,
         * unlike the BigDecimal weights.
         */
        private double comissao;
        private String descricao;
        private String dimensao;
        private ExternalEmbalagem embalagem;
        private String info;
        private double ipi;
        private String ncm;
        /**
         * peso and pesoLiquido use BigDecimal, so decimal values keep exact precision and stay
         * null until set.
         */
        private BigDecimal peso;
        private BigDecimal pesoLiquido;
        /**
         * Null until set; the setter stores the caller's list by reference, so later changes to
         * that list show up here.
         */
        private List<ExternalPreco> precos;

        public String getClaEmb() {
            return claEmb;
        }

        public String getCodigo() {
            return codigo;
        }

        public String getCodigoDeBarras() {
            return codigoDeBarras;
        }

        public double getComissao() {
            return comissao;
        }

        public String getDescricao() {
            return descricao;
        }

        public String getDimensao() {
            return dimensao;
        }

        public ExternalEmbalagem getEmbalagem() {
            return embalagem;
        }

        public String getInfo() {
            return info;
        }

        public double getIpi(){
            return ipi;
        }

        public String getNcm() {
            return ncm;
        }

        public BigDecimal getPeso() {
            return peso;
        }

        public BigDecimal getPesoLiquido() {
            return pesoLiquido;
        }

        public List<ExternalPreco> getPrecos() {
            return precos;
        }

        public void setClaEmb(String claEmb) {
            this.claEmb = claEmb;
        }

        public void setCodigo(String codigo) {
            this.codigo = codigo;
        }

        public void setCodigoDeBarras(String codigoDeBarras) {
            this.codigoDeBarras = codigoDeBarras;
        }

        public void setComissao(double comissao) {
            this.comissao = comissao;
        }

        public void setDescricao(String descricao) {
            this.descricao = descricao;
        }

        public void setDimensao(String dimensao) {
            this.dimensao = dimensao;
        }

        public void setEmbalagem(ExternalEmbalagem embalagem) {
            this.embalagem = embalagem;
        }

        public void setInfo(String info) {
            this.info = info;
        }

        public void setIpi(double ipi) {
            this.ipi = ipi;
        }

        public void setNcm(String ncm) {
            this.ncm = ncm;
        }

        public void setPeso(BigDecimal peso) {
            this.peso = peso;
        }

        public void setPesoLiquido(BigDecimal pesoLiquido) {
            this.pesoLiquido = pesoLiquido;
        }

        public void setPrecos(List<ExternalPreco> precos) {
            this.precos = precos;
        }

        /**
         * One packaging entry per item, holding a description and a multiplo kept as a double.
         */
        static class ExternalEmbalagem {
            private String descricao;
            private double multiplo;

            public String getDescricao() {
                return descricao;
            }

            public double getMultiplo() {
                return multiplo;
            }

            public void setDescricao(String descricao) {
                this.descricao = descricao;
            }

            public void setMultiplo(double multiplo) {
                this.multiplo = multiplo;
            }
        }

        /**
         * Each price holds only a BigDecimal value, with no other field to tell prices in the list
         * apart.
         */
        static class ExternalPreco {
            private BigDecimal valor;

            public BigDecimal getValor() {
                return valor;
            }

            public void setValor(BigDecimal valor) {
                this.valor = valor;
            }
        }
    }
}
