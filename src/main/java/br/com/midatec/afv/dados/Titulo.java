/*
 * Holds one document entry tied to a Cliente, with its dates kept as strings and its amounts as
 * doubles. It crosses Android components as a Parcelable, nesting the Cliente inside the same
 * parcel. Equality compares the client together with the document number, installment and type.
 * hashCode uses only those three strings, so objects that are equal still share a hash.
 * writeToParcel and the Parcel constructor must keep one field order, and that order also matches
 * the constructor's parameter list.
 */
package br.com.midatec.afv.dados;

import android.os.Parcel;
import android.os.Parcelable;

public class Titulo implements Parcelable {
    /**
     * The client takes part in equals and toString but not in hashCode; toString needs it to be
     * non-null.
     */
    private Cliente cliente;
    private String numeroDocumento;
    private String numeroParcela;
    private String tipoDocumento;
    private String dataEmissao;
    private String dataVencimento;
    private double valorOriginal;
    private String notasFiscais;
    private double taxaJuros;
    private String localCobranca;
    private String observacao;
    private String nomeCliente;
    private String dataProtesto;
    private String dataEncaminhamentoCartorio;
    private double vrDespesaCartorio;
    private String justificativa;
    private String linhaDigitavel;
    private String atualizado;
    private String beneficiarioCnpj;
    private String beneficiarioRazao;


    /**
     * Assigns all 20 fields unchanged in parameter order, which is also the parcel order. Nulls
     * are accepted for every reference field, with no validation.
     */
    public Titulo(Cliente cliente, String numeroDocumento, String numeroParcela, String tipoDocumento,
                  String dataEmissao, String dataVencimento, double valorOriginal, String notasFiscais,
                  double taxaJuros, String localCobranca, String observacao, String nomeCliente,
                  String dataProtesto, String dataEncaminhamentoCartorio, double vrDespesaCartorio, String justificativa,
                  String linhaDigitavel, String atualizado, String beneficiarioCnpj, String beneficiarioRazao) {

        this.cliente = cliente;
        this.numeroDocumento = numeroDocumento;
        this.numeroParcela = numeroParcela;
        this.tipoDocumento = tipoDocumento;
        this.dataEmissao = dataEmissao;
        this.dataVencimento = dataVencimento;
        this.valorOriginal = valorOriginal;
        this.notasFiscais = notasFiscais;
        this.taxaJuros = taxaJuros;
        this.localCobranca = localCobranca;
        this.observacao = observacao;
        this.nomeCliente = nomeCliente;
        this.dataProtesto = dataProtesto;
        this.dataEncaminhamentoCartorio = dataEncaminhamentoCartorio;
        this.vrDespesaCartorio = vrDespesaCartorio;
        this.justificativa = justificativa;
        this.linhaDigitavel = linhaDigitavel;
        this.atualizado = atualizado;
        this.beneficiarioCnpj = beneficiarioCnpj;
        this.beneficiarioRazao = beneficiarioRazao;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // The instanceof test lets a subclass instance compare equal to a Titulo that has the same
        // key fields; it also returns false for null.
        if (!(o instanceof Titulo)) return false;
        Titulo titulo = (Titulo) o;
        // Each key field counts as equal when both references are the same (which covers both
        // being null) or when this side is non-null and equals the other. For example, both
        // numeroParcela null matches, but this side null and the other "1" does not.
        if (!(cliente == titulo.cliente || (cliente != null && cliente.equals(titulo.getCliente())))) {
            return false;
        }
        if (!(numeroDocumento == titulo.getNumeroDocumento() || (numeroDocumento != null && numeroDocumento.equals(titulo.getNumeroDocumento())))) {
            return false;
        }
        if (!(numeroParcela == titulo.getNumeroParcela() || (numeroParcela != null && numeroParcela.equals(titulo.getNumeroParcela())))) {
            return false;
        }
        if (!(tipoDocumento == titulo.getTipoDocumento() || (tipoDocumento != null && tipoDocumento.equals(titulo.getTipoDocumento())))) {
            return false;
        }
        return true;
    }

    /**
     * Built from the same document, installment and type fields that equals compares. The client
     * is left out, so the result does not depend on how Cliente computes its hash.
     */
    @Override
    public int hashCode() {
        // Each null field contributes 0, and the fields are combined as ((h(numeroDocumento) * 31)
        // + h(numeroParcela)) * 31 + h(tipoDocumento). With all three null the result is 0.
        int result = numeroDocumento != null ? numeroDocumento.hashCode() : 0;
        result = 31 * result + (numeroParcela != null ? numeroParcela.hashCode() : 0);
        result = 31 * result + (tipoDocumento != null ? tipoDocumento.hashCode() : 0);
        return result;
    }


    public String getAtualizado() {
        return atualizado;
    }

    public String getBeneficiarioCnpj() {
        return beneficiarioCnpj;
    }

    public String getBeneficiarioRazao() {
        return beneficiarioRazao;
    }

    public Cliente getCliente() {
        return cliente;
    }

    public String getDataEmissao() {
        return dataEmissao;
    }

    public String getDataEncaminhamentoCartorio() {
        return dataEncaminhamentoCartorio;
    }

    public String getDataProtesto() {
        return dataProtesto;
    }

    public String getDataVencimento() {
        return dataVencimento;
    }

    public String getJustificativa() {
        return justificativa;
    }

    public String getLinhaDigitavel() {
        return linhaDigitavel;
    }

    public String getLocalCobranca() {
        return localCobranca;
    }

    public String getNomeCliente() {
        return nomeCliente;
    }

    public String getNotasFiscais() {
        return notasFiscais;
    }

    public String getNumeroDocumento() {
        return numeroDocumento;
    }

    public String getNumeroParcela() {
        return numeroParcela;
    }

    public String getObservacao() {
        return observacao;
    }

    public double getTaxaJuros() {
        return taxaJuros;
    }

    public String getTipoDocumento() {
        return tipoDocumento;
    }

    public double getValorOriginal() {
        return valorOriginal;
    }

    public double getVrDespesaCartorio() {
        return vrDespesaCartorio;
    }

    public void setAtualizado(String atualizado) {
        this.atualizado = atualizado;
    }

    public void setBeneficiarioCnpj(String beneficiarioCnpj) {
        this.beneficiarioCnpj = beneficiarioCnpj;
    }

    public void setBeneficiarioRazao(String beneficiarioRazao) {
        this.beneficiarioRazao = beneficiarioRazao;
    }

    public void setCliente(Cliente cliente) {
        this.cliente = cliente;
    }

    public void setDataEmissao(String dataEmissao) {
        this.dataEmissao = dataEmissao;
    }

    public void setDataEncaminhamentoCartorio(String dataEncaminhamentoCartorio) {
        this.dataEncaminhamentoCartorio = dataEncaminhamentoCartorio;
    }

    public void setDataProtesto(String dataProtesto) {
        this.dataProtesto = dataProtesto;
    }

    public void setDataVencimento(String dataVencimento) {
        this.dataVencimento = dataVencimento;
    }

    public void setJustificativa(String justificativa) {
        this.justificativa = justificativa;
    }

    public void setLinhaDigitavel(String linhaDigitavel) {
        this.linhaDigitavel = linhaDigitavel;
    }

    public void setLocalCobranca(String localCobranca) {
        this.localCobranca = localCobranca;
    }

    public void setNomeCliente(String nomeCliente) {
        this.nomeCliente = nomeCliente;
    }

    public void setNotasFiscais(String notasFiscais) {
        this.notasFiscais = notasFiscais;
    }

    public void setNumeroDocumento(String numeroDocumento) {
        this.numeroDocumento = numeroDocumento;
    }

    public void setNumeroParcela(String numeroParcela) {
        this.numeroParcela = numeroParcela;
    }

    public void setObservacao(String observacao) {
        this.observacao = observacao;
    }

    public void setTaxaJuros(double taxaJuros) {
        this.taxaJuros = taxaJuros;
    }

    public void setTipoDocumento(String tipoDocumento) {
        this.tipoDocumento = tipoDocumento;
    }

    public void setValorOriginal(double valorOriginal) {
        this.valorOriginal = valorOriginal;
    }

    public void setVrDespesaCartorio(double vrDespesaCartorio) {
        this.vrDespesaCartorio = vrDespesaCartorio;
    }

    @Override
    public String toString() {
        // Produces the client code, a dot and the document number; for example, a client code of
        // 12 and document "A1" give "12.A1". This dereferences cliente, so a Titulo without a
        // client throws a NullPointerException here.
        return cliente.getCodigoCliente() + "." + getNumeroDocumento();
    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeParcelable records the Cliente's class and content, or a null marker, so a missing
        // client survives the round trip as null. The flags are passed through to the nested
        // object.
        dest.writeParcelable(this.cliente, flags);
        dest.writeString(this.numeroDocumento);
        dest.writeString(this.numeroParcela);
        dest.writeString(this.tipoDocumento);
        dest.writeString(this.dataEmissao);
        dest.writeString(this.dataVencimento);
        dest.writeDouble(this.valorOriginal);
        dest.writeString(this.notasFiscais);
        dest.writeDouble(this.taxaJuros);
        dest.writeString(this.localCobranca);
        dest.writeString(this.observacao);
        dest.writeString(this.nomeCliente);
        dest.writeString(this.dataProtesto);
        dest.writeString(this.dataEncaminhamentoCartorio);
        dest.writeDouble(this.vrDespesaCartorio);
        dest.writeString(this.justificativa);
        dest.writeString(this.linhaDigitavel);
        dest.writeString(this.atualizado);
        dest.writeString(this.beneficiarioCnpj);
        dest.writeString(this.beneficiarioRazao);
    }

    /**
     * Reads the fields in the same order writeToParcel writes them; the three doubles sit at fixed
     * positions, and any reorder misreads everything after it.
     */
    protected Titulo(Parcel in) {
        // Passing the class loader of Cliente lets Android locate that class's CREATOR when it
        // rebuilds the nested object.
        this.cliente = in.readParcelable(Cliente.class.getClassLoader());
        this.numeroDocumento = in.readString();
        this.numeroParcela = in.readString();
        this.tipoDocumento = in.readString();
        this.dataEmissao = in.readString();
        this.dataVencimento = in.readString();
        this.valorOriginal = in.readDouble();
        this.notasFiscais = in.readString();
        this.taxaJuros = in.readDouble();
        this.localCobranca = in.readString();
        this.observacao = in.readString();
        this.nomeCliente = in.readString();
        this.dataProtesto = in.readString();
        this.dataEncaminhamentoCartorio = in.readString();
        this.vrDespesaCartorio = in.readDouble();
        this.justificativa = in.readString();
        this.linhaDigitavel = in.readString();
        this.atualizado = in.readString();
        this.beneficiarioCnpj = in.readString();
        this.beneficiarioRazao = in.readString();
    }

    /**
     * Android reads this static field by name to rebuild Titulo objects and arrays;
     * createFromParcel delegates to the protected constructor.
     */
    public static final Parcelable.Creator<Titulo> CREATOR = new Parcelable.Creator<Titulo>() {
        @Override
        public Titulo createFromParcel(Parcel source) {
            return new Titulo(source);
        }

        @Override
        public Titulo[] newArray(int size) {
            return new Titulo[size];
        }
    };
}
