/*
 * Holds the delivery-address data of an order as fourteen nullable String fields and lets it cross
 * Android component boundaries as a Parcelable. An instance starts empty from the public
 * no-argument constructor and is filled field by field through the setters, while the getters
 * return the stored references unchanged. writeToParcel flattens the fields in a fixed order, and
 * the protected Parcel constructor, reached through CREATOR, reads them back in that same order.
 * Both lists must change together whenever a field is added, removed or moved. No field is
 * validated, converted or defaulted anywhere in the class.
 */
package br.com.midatec.afv.dados;

import android.os.Parcel;
import android.os.Parcelable;

public class EnderecoEntregaPedido implements Parcelable{

    /**
     * Every field is a plain String, so values that look numeric, such as the document, number,
     * municipality code or postal code, keep any leading zeros and formatting exactly as they were
     * set.
     */
    private String numeroPedido;
    private String codigoEmpresa;
    private String codigoTipoPedido;
    private String tipoPessoa;
    private String documento;
    private String razaoSocial;
    private String inscricaoEstadual;
    private String endereco;
    private String numero;
    private String complemento;
    private String bairro;
    private String codigoMunicipio;
    private String cep;
    private String uf;



    public String getBairro() {
        return bairro;
    }

    public String getCep() {
        return cep;
    }

    public String getCodigoEmpresa() {
        return codigoEmpresa;
    }

    public String getCodigoMunicipio() {
        return codigoMunicipio;
    }

    public String getCodigoTipoPedido() {
        return codigoTipoPedido;
    }

    public String getComplemento() {
        return complemento;
    }

    public String getDocumento() {
        return documento;
    }

    public String getEndereco() {
        return endereco;
    }

    public String getInscricaoEstadual() {
        return inscricaoEstadual;
    }

    public String getNumero() {
        return numero;
    }

    public String getNumeroPedido() {
        return numeroPedido;
    }

    public String getRazaoSocial() {
        return razaoSocial;
    }

    public String getTipoPessoa() {
        return tipoPessoa;
    }

    public String getUf() {
        return uf;
    }

    public void setBairro(String bairro) {
        this.bairro = bairro;
    }

    public void setCep(String cep) {
        this.cep = cep;
    }

    public void setCodigoEmpresa(String codigoEmpresa) {
        this.codigoEmpresa = codigoEmpresa;
    }

    public void setCodigoMunicipio(String codigoMunicipio) {
        this.codigoMunicipio = codigoMunicipio;
    }

    public void setCodigoTipoPedido(String codigoTipoPedido) {
        this.codigoTipoPedido = codigoTipoPedido;
    }

    public void setComplemento(String complemento) {
        this.complemento = complemento;
    }

    public void setDocumento(String documento) {
        this.documento = documento;
    }

    public void setEndereco(String endereco) {
        this.endereco = endereco;
    }

    public void setInscricaoEstadual(String inscricaoEstadual) {
        this.inscricaoEstadual = inscricaoEstadual;
    }

    public void setNumero(String numero) {
        this.numero = numero;
    }

    public void setNumeroPedido(String numeroPedido) {
        this.numeroPedido = numeroPedido;
    }

    public void setRazaoSocial(String razaoSocial) {
        this.razaoSocial = razaoSocial;
    }

    public void setTipoPessoa(String tipoPessoa) {
        this.tipoPessoa = tipoPessoa;
    }

    public void setUf(String uf) {
        this.uf = uf;
    }

    /**
     * Leaves all fourteen fields null until the setters are called.
     */
    public EnderecoEntregaPedido() {
    }

    @Override
    public int describeContents() {
        // Returns 0 because only Strings are written and no field holds a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Fields are written in declaration order. Parcel.writeString accepts null, so an unset
        // field is written as null and read back as null.
        dest.writeString(this.numeroPedido);
        dest.writeString(this.codigoEmpresa);
        dest.writeString(this.codigoTipoPedido);
        dest.writeString(this.tipoPessoa);
        dest.writeString(this.documento);
        dest.writeString(this.razaoSocial);
        dest.writeString(this.inscricaoEstadual);
        dest.writeString(this.endereco);
        dest.writeString(this.numero);
        dest.writeString(this.complemento);
        dest.writeString(this.bairro);
        dest.writeString(this.codigoMunicipio);
        dest.writeString(this.cep);
        dest.writeString(this.uf);
    }

    protected EnderecoEntregaPedido(Parcel in) {
        // Reads must mirror writeToParcel one for one. A Parcel carries no field names, so
        // swapping two lines here would silently put, for example, the company code into the order
        // number.
        this.numeroPedido = in.readString();
        this.codigoEmpresa = in.readString();
        this.codigoTipoPedido = in.readString();
        this.tipoPessoa = in.readString();
        this.documento = in.readString();
        this.razaoSocial = in.readString();
        this.inscricaoEstadual = in.readString();
        this.endereco = in.readString();
        this.numero = in.readString();
        this.complemento = in.readString();
        this.bairro = in.readString();
        this.codigoMunicipio = in.readString();
        this.cep = in.readString();
        this.uf = in.readString();
    }

    /**
     * The Parcelable contract requires a public static field named CREATOR. createFromParcel
     * delegates to the protected Parcel constructor, and newArray only allocates an array of
     * nulls.
     */
    public static final Parcelable.Creator<EnderecoEntregaPedido> CREATOR = new Parcelable.Creator<EnderecoEntregaPedido>() {
        @Override
        public EnderecoEntregaPedido createFromParcel(Parcel source) {
            return new EnderecoEntregaPedido(source);
        }

        @Override
        public EnderecoEntregaPedido[] newArray(int size) {
            return new EnderecoEntregaPedido[size];
        }
    };
}
