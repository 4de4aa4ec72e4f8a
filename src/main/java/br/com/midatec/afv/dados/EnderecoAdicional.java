/*
 * Stores an extra address for a client code. Street, number, complement and district are plain
 * fields, while city, state and municipality code live in a Municipio object that the getters and
 * setters reach into. The delegating getters turn null into "", and toString joins the parts into
 * one line. A parcel carries the Municipio as a nested Parcelable.
 */
package br.com.midatec.afv.dados;

import android.os.Parcel;
import android.os.Parcelable;

public class EnderecoAdicional implements Parcelable {

    private int codigo;
    private String codigoCliente;
    private String endereco;
    private String numero;
    private String complemento;
    private String bairro;
    private Municipio municipio;

    /**
     * Creating a Municipio here lets setCidade, setEstado and setCodigoMunicipio write into it
     * right away; without it they would throw NullPointerException.
     */
    public EnderecoAdicional (){
        municipio = new Municipio();
    }

    public String getBairro() {
        return bairro;
    }

    /**
     * Returning "" for a null city keeps "null" out of toString.
     */
    public String getCidade(){
        return municipio.getCidade() != null ? municipio.getCidade() : "";
    }

    /**
     * The clone gets its own copy of the Municipio object. setCidade, setEstado or
     * setCodigoMunicipio on one copy does not change the other.
     */
    @Override
    protected EnderecoAdicional clone() {
        // The fresh Municipio that this constructor makes is replaced below. A null municipio
        // stays null in the clone.
        EnderecoAdicional clone = new EnderecoAdicional();

        clone.setCodigo(this.getCodigo());
        clone.setCodigoCliente(this.getCodigoCliente());
        clone.setEndereco(this.getEndereco());
        clone.setNumero(this.getNumero());
        clone.setComplemento(this.getComplemento());
        clone.setBairro(this.getBairro());
        clone.setMunicipio(this.getMunicipio() != null ? this.getMunicipio().clone() : null);

        return clone;
    }

    public int getCodigo() {
        return codigo;
    }

    public String getCodigoCliente() {
        return codigoCliente;
    }

    public String getCodigoMunicipio(){
        return municipio.getCodigo() != null ? municipio.getCodigo() : "";
    }

    public String getComplemento() {
        return complemento;
    }

    public String getEndereco() {
        return endereco;
    }

    public String getEstado(){
        return municipio.getEstado() != null ? municipio.getEstado() : "";
    }

    /**
     * Returns the held object itself, so changes made through it show up in this address.
     */
    public Municipio getMunicipio(){
        return municipio;
    }

    public String getNumero() {
        return numero;
    }

    public void setBairro(String bairro) {
        this.bairro = bairro;
    }

    public void setCidade(String cidade){
        municipio.setCidade(cidade);
    }

    public void setCodigo(int codigo) {
        this.codigo = codigo;
    }

    public void setCodigoCliente(String codigoCliente) {
        this.codigoCliente = codigoCliente;
    }

    public void setCodigoMunicipio(String codigoMunicipio){
        municipio.setCodigo(codigoMunicipio);
    }

    public void setComplemento(String complemento) {
        this.complemento = complemento;
    }

    public void setEndereco(String endereco) {
        this.endereco = endereco;
    }

    public void setEstado(String estado){
        municipio.setEstado(estado);
    }

    /**
     * Stores the given object without copying it. The delegating setters then write into that same
     * instance.
     */
    public void setMunicipio(Municipio value){
        this.municipio = value;
    }

    public void setNumero(String numero) {
        this.numero = numero;
    }

    public static final Creator<EnderecoAdicional> CREATOR
            = new Creator<EnderecoAdicional>() {
        public EnderecoAdicional createFromParcel(Parcel in) {
            return new EnderecoAdicional(in);
        }

        public EnderecoAdicional[] newArray(int size) {
            return new EnderecoAdicional[size];
        }
    };

    protected EnderecoAdicional(Parcel in) {
        codigo = in.readInt();
        codigoCliente = in.readString();
        endereco = in.readString();
        numero = in.readString();
        complemento = in.readString();
        bairro = in.readString();
        // The Municipio here is whatever the parcel holds, not a fresh one, so a null that
        // writeToParcel wrote comes back as null.
        municipio = in.readParcelable(Municipio.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(codigo);
        dest.writeString(codigoCliente);
        dest.writeString(endereco);
        dest.writeString(numero);
        dest.writeString(complemento);
        dest.writeString(bairro);
        dest.writeParcelable(municipio, flags);
    }

    /**
     * Example: "Rua A", "10", city "X" and state "Y" give "Rua A, 10 - X, Y". A null street or
     * number prints as "null", while a null city or state prints as "".
     */
    @Override
    public String toString() {
        return getEndereco() + ", " +
                getNumero() +
                " - " + getCidade() +
                ", " + getEstado();
    }
}
