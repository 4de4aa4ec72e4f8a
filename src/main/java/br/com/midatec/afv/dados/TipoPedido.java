/*
 * Holds the settings of an order type, most of them stored as flag strings, and exposes each one
 * both as the raw string and as a boolean view. The boolean views compare against "S", against the
 * debit-location constants, or against the price-policy constants. Instances move between Android
 * components as a Parcelable: writeToParcel and the Parcel constructor must handle the same 26
 * fields in the same order, and the all-field constructor follows that order too. Equality and
 * hashing look only at codigo, so two records with the same code but different settings count as
 * the same key in sets and maps. clone copies all 26 fields into a fresh instance through setters.
 */
package br.com.midatec.afv.dados;

import android.os.Parcel;
import android.os.Parcelable;

import br.com.midatec.util.Objects;

public class TipoPedido implements Parcelable {
    /**
     * The three localDebito codes are matched by isLocalDebitoVerba, isLocalDebitoComissao and
     * isLocalDebitoVerbaBonif, and each of those tests matches only one code; any other value,
     * including null, makes all three return false.
     */
    public final static String LOCAL_DEBITO_VERBA = "V";
    public final static String LOCAL_DEBITO_COMISSAO = "C";
    public final static String LOCAL_DEBITO_VERBABONIF = "B";
    /**
     * These are the politicaPrecos values tested by isPoliticaBloqueia and isPoliticaSemRegras;
     * the field defaults to 0, which matches neither.
     */
    public final static int POLITICA_PRECOS_TRAVA_CAMPOS = 1;
    public final static int POLITICA_PRECOS_SEM_REGRAS = 2;
    private String aprovacaoProposta;
    private String bonificacao;
    private String codigo;
    private String codigoEmpresa;
    private String debitaRCA;
    private String descricao;
    private String exigeVendaBonificada;
    private String geraBonificacao;
    private String geraComissao;
    private String geraFinanceiro;
    private String geraVerba;
    private String fereMargem;
    /**
     * This is the only boolean field; it travels through the parcel as a single byte.
     */
    private boolean isBloqueiaDigitacao;
    private String localDebito;
    private String opTriangular;
    private double percLimite;
    private double percentualDebitar;
    private int politicaPrecos;
    private String formasPagamento;
    private String permiteUnidade;
    private String superaPercLimite;
    private int tipoImpressao;
    private String troca;
    private String utilizaTabelaPreco;
    private String vendaObrigatoria;
    private String venda;

    /**
     * Comparing with the literal first means a null or any value other than "S" yields false, so
     * an unset flag reads as "no".
     */
    public boolean debitaRCA() {
        return "S".equals(debitaRCA);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        TipoPedido that = (TipoPedido) o;
        // Only codigo decides equality, and every other setting is ignored; hashCode hashes the
        // same single field, and the two must stay in step.
        return Objects.equals(codigo, that.codigo);
    }

    public boolean geraComissao() {
        return "S".equals(geraComissao);
    }

    public boolean geraFinanceiro() {
        return "S".equals(geraFinanceiro);
    }

    public boolean geraVerba() {
        return "S".equals(geraVerba);
    }

    public String getAprovacaoProp() {
        return aprovacaoProposta;
    }

    public String getBonificacao() {
        return bonificacao;
    }

    public String getCodigo() {
        return codigo;
    }

    public String getCodigoEmpresa() {
        return codigoEmpresa;
    }

    public String getDebitaRCA() {
        return debitaRCA;
    }

    public String getDescricao() {
        return descricao;
    }

    public String getExigeVendaBonificada() {
        return exigeVendaBonificada;
    }

    public String getFereMargem() {
        return fereMargem;
    }

    public String getFormasPagamento() {
        return formasPagamento;
    }

    public String getGeraBonificacao() {
        return geraBonificacao;
    }

    public String getGeraComissao() {
        return geraComissao;
    }

    public String getGeraFinanceiro() {
        return geraFinanceiro;
    }

    public String getGeraVerba() {
        return geraVerba;
    }

    public String getLocalDebito() {
        return localDebito;
    }

    public String getOpTriangular() {
        return opTriangular;
    }

    public double getPercLimite() {
        return percLimite;
    }

    public double getPercentualDebitar() {
        return percentualDebitar;
    }

    public String getPermiteUnidade() {
        return permiteUnidade;
    }

    public int getPoliticaPrecos() {
        return politicaPrecos;
    }

    public String getSuperaPercLimite() {
        return superaPercLimite;
    }

    public int getTipoImpressao() {
        return tipoImpressao;
    }

    public String getTroca() {
        return troca;
    }

    public String getUtilizaTabelaPreco() {
        return utilizaTabelaPreco;
    }

    public String getVenda() {
        return venda;
    }

    public String getVendaObrigatoria() {
        return vendaObrigatoria;
    }

    @Override
    public int hashCode() {
        // Only codigo is hashed, which matches equals; changing codigo while the object sits in a
        // HashSet or as a HashMap key strands it under the old hash.
        return Objects.hash(codigo);
    }

    public boolean isAprovacaoProposta() {
        // Unlike most flag tests here, this calls equals on the field itself, so aprovacaoProposta
        // must be set before this is called or a NullPointerException is thrown.
        return aprovacaoProposta.equals("S");
    }

    public boolean isBloqueiaDigitacao() {
        return isBloqueiaDigitacao;
    }

    public boolean isBonificacao() {
        // This calls equals on the field, so bonificacao must be non-null here, whereas isTroca
        // and isVenda tolerate null.
        return bonificacao.equals("S");
    }

    public boolean isExigeVendaBonificada() {
        return "S".equals(exigeVendaBonificada);
    }

    public boolean isGeraBonificacao() {
        return "S".equals(geraBonificacao);
    }

    public boolean isLocalDebitoComissao() {
        return LOCAL_DEBITO_COMISSAO.equals(localDebito);
    }

    public boolean isLocalDebitoVerba() {
        return LOCAL_DEBITO_VERBA.equals(localDebito);
    }

    public boolean isLocalDebitoVerbaBonif() {
        return LOCAL_DEBITO_VERBABONIF.equals(localDebito);
    }

    public boolean isOpTriangular() {
        return "S".equals(opTriangular);
    }

    /**
     * Returns true only when politicaPrecos is exactly 1; for example, a value of 2 makes
     * isPoliticaSemRegras true instead, and 0 makes both false.
     */
    public boolean isPoliticaBloqueia() {
        return politicaPrecos == POLITICA_PRECOS_TRAVA_CAMPOS;
    }

    public boolean isPoliticaSemRegras() {
        return politicaPrecos == POLITICA_PRECOS_SEM_REGRAS;
    }

    public boolean isTipoImpressao() {
        // Any positive print type counts as enabled; 0 (the default) and negative values count as
        // disabled.
        return tipoImpressao > 0;
    }

    public boolean isTroca() {
        return "S".equals(troca);
    }

    public boolean isVenda() {
        return "S".equals(venda);
    }

    public boolean isVendaObrigatoria() {
        return "S".equals(vendaObrigatoria);
    }

    public boolean permiteUnidade() {
        return "S".equals(permiteUnidade);
    }

    public void setAprovacaoProposta(String aprovacaoProposta) {
        this.aprovacaoProposta = aprovacaoProposta;
    }

    public void setBloqueiaDigitacao(boolean bloqueiaDigitacao) {
        isBloqueiaDigitacao = bloqueiaDigitacao;
    }

    public void setBonificacao(String bonificacao) {
        this.bonificacao = bonificacao;
    }

    public void setCodigo(String codigo) {
        this.codigo = codigo;
    }

    public void setCodigoEmpresa(String codigoEmpresa) {
        this.codigoEmpresa = codigoEmpresa;
    }

    public void setDebitaRCA(String debitaRCA) {
        this.debitaRCA = debitaRCA;
    }

    public void setDescricao(String descricao) {
        this.descricao = descricao;
    }

    public void setExigeVendaBonificada(String exigeVendaBonificada) {
        this.exigeVendaBonificada = exigeVendaBonificada;
    }

    public void setFereMargem(String fereMargem) {
        this.fereMargem = fereMargem;
    }

    public void setFormasPagamento(String formasPagamento) {
        this.formasPagamento = formasPagamento;
    }

    public void setGeraBonificacao(String geraBonificacao) {
        this.geraBonificacao = geraBonificacao;
    }

    public void setGeraComissao(String geraComissao) {
        this.geraComissao = geraComissao;
    }

    public void setGeraFinanceiro(String geraFinanceiro) {
        this.geraFinanceiro = geraFinanceiro;
    }


    public void setLocalDebito(String localDebito) {
        this.localDebito = localDebito;
    }

    public void setOpTriangular(String opTriangular) {
        this.opTriangular = opTriangular;
    }

    public void setPercLimite(double percLimite) {
        this.percLimite = percLimite;
    }

    public void setPercentualDebitar(double percentualDebitar) {
        this.percentualDebitar = percentualDebitar;
    }

    public void setPermiteUnidade(String permiteUnidade) {
        this.permiteUnidade = permiteUnidade;
    }

    public void setPoliticaPrecos(int politicaPrecos) {
        this.politicaPrecos = politicaPrecos;
    }

    public void setSuperaPercLimite(String superaPercLimite) {
        this.superaPercLimite = superaPercLimite;
    }

    public void setTipoImpressao(int tipoImpressao) {
        this.tipoImpressao = tipoImpressao;
    }

    public void setTroca(String troca) {
        this.troca = troca;
    }

    public void setUtilizaTabelaPreco(String utilizaTabelaPreco) {
        this.utilizaTabelaPreco = utilizaTabelaPreco;
    }

    public void setVenda(String venda) {
        this.venda = venda;
    }

    public void setVendaObrigatoria(String vendaObrigatoria) {
        this.vendaObrigatoria = vendaObrigatoria;
    }

    /**
     * Although it is named setVerba, this sets geraVerba, which geraVerba() and getGeraVerba()
     * read; clone relies on it to copy that field.
     */
    public void setVerba(String geraVerba) {
        this.geraVerba = geraVerba;
    }

    @Override
    public String toString() {
        // Returns the description alone, which may be null on an instance built with the
        // no-argument constructor.
        return descricao;
    }

    public boolean utilizaTabelaPreco() {
        return "S".equals(utilizaTabelaPreco);
    }

    @Override
    public int describeContents() {
        // Returns 0 because nothing written to the parcel is a file descriptor.
        return 0;
    }

    /**
     * Leaves every String null, every number 0 and the flag false; clone starts from this and
     * fills each field in.
     */
    public TipoPedido() {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order is a contract with the Parcel constructor: for example,
        // percentualDebitar is the tenth value and politicaPrecos the fourteenth. Inserting or
        // moving a write here without the same change in the reader shifts every later field.
        dest.writeString(this.codigo);
        dest.writeString(this.descricao);
        dest.writeString(this.venda);
        dest.writeString(this.bonificacao);
        dest.writeString(this.geraComissao);
        dest.writeString(this.geraVerba);
        dest.writeString(this.geraFinanceiro);
        dest.writeString(this.debitaRCA);
        dest.writeString(this.localDebito);
        dest.writeDouble(this.percentualDebitar);
        dest.writeString(this.formasPagamento);
        dest.writeString(this.vendaObrigatoria);
        dest.writeString(this.troca);
        dest.writeInt(this.politicaPrecos);
        dest.writeString(this.permiteUnidade);
        dest.writeString(this.geraBonificacao);
        dest.writeString(this.exigeVendaBonificada);
        dest.writeString(this.codigoEmpresa);
        dest.writeInt(this.tipoImpressao);
        // Parcel has no boolean write here, so the flag is stored as 1 or 0 and read back as
        // non-zero.
        dest.writeByte((byte) (this.isBloqueiaDigitacao ? 1 : 0));
        dest.writeDouble(this.percLimite);
        dest.writeString(this.superaPercLimite);
        dest.writeString(this.utilizaTabelaPreco);
        dest.writeString(this.fereMargem);
        dest.writeString(this.aprovacaoProposta);
        dest.writeString(this.opTriangular);
    }

    /**
     * Android finds this static field by name to rebuild instances; it hands the parcel to the
     * protected constructor, which reads the fields in write order.
     */
    public static final Creator<TipoPedido> CREATOR = new Creator<TipoPedido>() {
        @Override
        public TipoPedido createFromParcel(Parcel source) {
            return new TipoPedido(source);
        }

        @Override
        public TipoPedido[] newArray(int size) {
            return new TipoPedido[size];
        }
    };

    @Override
    public TipoPedido clone() {
        // This builds a new object through the no-argument constructor and setters instead of
        // super.clone, so no Cloneable support is needed. String fields share their immutable
        // values, and the numeric and flag fields are copied by value.
        TipoPedido tipoPedido = new TipoPedido();
        tipoPedido.setCodigo(this.getCodigo());
        tipoPedido.setDescricao(this.getDescricao());
        tipoPedido.setVenda(this.getVenda());
        tipoPedido.setTroca(this.getTroca());
        tipoPedido.setPoliticaPrecos(this.getPoliticaPrecos());
        tipoPedido.setBonificacao(this.getBonificacao());
        tipoPedido.setGeraComissao(this.getGeraComissao());
        // geraVerba has no setter named after it, so it is copied through setVerba.
        tipoPedido.setVerba(this.getGeraVerba());
        tipoPedido.setGeraFinanceiro(this.getGeraFinanceiro());
        tipoPedido.setDebitaRCA(this.getDebitaRCA());
        tipoPedido.setLocalDebito(this.getLocalDebito());
        tipoPedido.setPercentualDebitar(this.getPercentualDebitar());
        tipoPedido.setFormasPagamento(this.getFormasPagamento());
        tipoPedido.setVendaObrigatoria(this.getVendaObrigatoria());
        tipoPedido.setPermiteUnidade(this.getPermiteUnidade());
        tipoPedido.setGeraBonificacao(this.getGeraBonificacao());
        tipoPedido.setExigeVendaBonificada(this.getExigeVendaBonificada());
        tipoPedido.setCodigoEmpresa(this.getCodigoEmpresa());
        // From here on, fields are read directly instead of through getters; the values copied are
        // the same.
        tipoPedido.setTipoImpressao(this.tipoImpressao);
        tipoPedido.setBloqueiaDigitacao(this.isBloqueiaDigitacao);
        tipoPedido.setPercLimite(this.percLimite);
        tipoPedido.setSuperaPercLimite(this.superaPercLimite);
        tipoPedido.setUtilizaTabelaPreco(this.utilizaTabelaPreco);
        tipoPedido.setFereMargem(this.fereMargem);
        tipoPedido.setAprovacaoProposta(this.aprovacaoProposta);
        tipoPedido.setOpTriangular(this.opTriangular);
        return tipoPedido;
    }


    /**
     * Parameters follow the parcel order, with isBloqueiaDigitacao right after tipoImpressao.
     * Several neighbouring String parameters are easy to swap unnoticed.
     */
    public TipoPedido(String codigo, String descricao, String venda, String bonificacao, String geraComissao, String geraVerba,
                      String geraFinanceiro, String debitaRCA, String localDebito, double percentualDebitar,
                      String formasPagamento, String vendaObrigatoria, String troca, int politicaPrecos,
                      String permiteUnidade, String geraBonificacao, String exigeVendaBonificada, String codigoEmpresa,
                      int tipoImpressao, boolean isBloqueiaDigitacao, double percLimite, String superaPercLimite,
                      String utilizaTabelaPreco, String fereMargem, String aprovacaoProposta, String opTriangular) {
        this.codigo = codigo;
        this.descricao = descricao;
        this.venda = venda;
        this.bonificacao = bonificacao;
        this.geraComissao = geraComissao;
        this.geraVerba = geraVerba;
        this.geraFinanceiro = geraFinanceiro;
        this.debitaRCA = debitaRCA;
        this.localDebito = localDebito;
        this.percentualDebitar = percentualDebitar;
        this.formasPagamento = formasPagamento;
        this.vendaObrigatoria = vendaObrigatoria;
        this.troca = troca;
        this.politicaPrecos = politicaPrecos;
        this.permiteUnidade = permiteUnidade;
        // percLimite is assigned earlier than its parameter position. Assignment order does not
        // matter here, because no field depends on another.
        this.percLimite = percLimite;
        // These setters only assign, so they have the same effect as the direct assignments around
        // them.
        setGeraBonificacao(geraBonificacao);
        setExigeVendaBonificada(exigeVendaBonificada);
        setCodigoEmpresa(codigoEmpresa);
        setTipoImpressao(tipoImpressao);
        this.isBloqueiaDigitacao = isBloqueiaDigitacao;
        this.superaPercLimite = superaPercLimite;
        this.utilizaTabelaPreco = utilizaTabelaPreco;
        this.fereMargem = fereMargem;
        this.aprovacaoProposta = aprovacaoProposta;
        this.opTriangular = opTriangular;
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them. A mismatch would, for
     * example, read a double where a String was written and shift every later field.
     */
    protected TipoPedido(Parcel in) {
        this.codigo = in.readString();
        this.descricao = in.readString();
        this.venda = in.readString();
        this.bonificacao = in.readString();
        this.geraComissao = in.readString();
        this.geraVerba = in.readString();
        this.geraFinanceiro = in.readString();
        this.debitaRCA = in.readString();
        this.localDebito = in.readString();
        this.percentualDebitar = in.readDouble();
        this.formasPagamento = in.readString();
        this.vendaObrigatoria = in.readString();
        this.troca = in.readString();
        this.politicaPrecos = in.readInt();
        this.permiteUnidade = in.readString();
        this.geraBonificacao = in.readString();
        this.exigeVendaBonificada = in.readString();
        this.codigoEmpresa = in.readString();
        this.tipoImpressao = in.readInt();
        // Any non-zero byte becomes true, matching the 1/0 written by writeToParcel.
        this.isBloqueiaDigitacao = in.readByte() != 0;
        this.percLimite = in.readDouble();
        this.superaPercLimite = in.readString();
        this.utilizaTabelaPreco = in.readString();
        this.fereMargem = in.readString();
        this.aprovacaoProposta = in.readString();
        this.opTriangular = in.readString();
    }


}
