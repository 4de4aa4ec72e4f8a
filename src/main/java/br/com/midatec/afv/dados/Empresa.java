/*
 * Stores 21 values: a code, a name, state and settings fields, five numeric rates and an address
 * block. Each value is set through one positional constructor or through setters, with no checks.
 * Equality and hashing follow codigo when it is set and fall back to object identity when it is
 * null. writeToParcel and the Parcel constructor move every field between Android components in
 * one fixed order.
 */
package br.com.midatec.afv.dados;

import android.os.Parcel;
import android.os.Parcelable;

public class Empresa implements Parcelable {

    private String codigo;
    private String nome;
    private String estado;
    private String emailSincronizador;
    private String empresaPadrao;
    private int    empresaDecimais;
    private String cnpj;
    private double percDesconto;

    /**
     * Four rates are held as plain doubles with no range checks. In the parcel layout they come
     * right after percDesconto.
     */
    private double ir;
    private double csll;
    private double lucroPresumidoIR;
    private double lucroPresumidoCSLL;

    /**
     * This address block is written after the rates in the parcel. uf is a separate field from
     * estado above, and the two are set independently.
     */
    private String razaoSocial;
    private String endereco;
    private String numero;
    private String bairro;
    /**
     * Filled from the constructor parameter named municipio.
     */
    private String codMunicipio;
    private String uf;
    private String cep;
    private String telefone;
    private String email;



    /**
     * Leaves strings null and numbers 0, so equals and hashCode use object identity until
     * setCodigo supplies a code.
     */
    public Empresa(){

    }

    /**
     * All 21 arguments are positional and many share a type, so swapping two strings or two
     * doubles still compiles. Each value is stored as given.
     */
    public Empresa(String codigo, String nome,String estado, String emailSincronizador, String empresaPadrao, int empresaDecimais, String cnpj, double percDesconto, double ir, double csll, double lucropresumidoir, double lucropresumidocsll, String razaoSocial, String endereco, String numero, String bairro, String municipio, String uf, String cep, String telefone, String email) {
        this.codigo = codigo;
        this.nome = nome;
        this.estado = estado;
        this.emailSincronizador = emailSincronizador;
        this.empresaPadrao = empresaPadrao;
        this.empresaDecimais = empresaDecimais;
        this.cnpj    = cnpj;
        this.percDesconto = percDesconto;
        this.ir = ir;
        this.csll = csll;
        this.lucroPresumidoIR = lucropresumidoir;
        this.lucroPresumidoCSLL = lucropresumidocsll;
        this.razaoSocial = razaoSocial;
        this.endereco = endereco;
        this.numero = numero;
        this.bairro = bairro;
        this.codMunicipio = municipio;
        this.uf = uf;
        this.cep = cep;
        this.telefone = telefone;
        this.email = email;
    }


    public String getCodigo() {
        return codigo;
    }

    public String getNome() {

        return nome;
    }

    public String getEstado(){
        return estado;
    }

    public String getEmailSincronizador() {
        return emailSincronizador;
    }

    public String getEmpresaPadrao() {
        return empresaPadrao;
    }

    public int getEmpresaDecimais() {
        return empresaDecimais;
    }

    public String getCnpj() {
        return cnpj;
    }

    public double getPercDesconto() {
        return percDesconto;
    }

    public double getIr() {
        return ir;
    }

    public double getCsll() {
        return csll;
    }

    public double getLucroPresumidoIR() {
        return lucroPresumidoIR;
    }

    public double getLucroPresumidoCSLL() {
        return lucroPresumidoCSLL;
    }

    public String getRazaoSocial() {
        return razaoSocial;
    }

    public String getEndereco() {
        return endereco;
    }

    public String getNumero() {
        return numero;
    }

    public String getBairro() {
        return bairro;
    }

    public String getCodMunicipio() {
        return codMunicipio;
    }

    public String getUf() {
        return uf;
    }

    public String getCep() {
        return cep;
    }

    public String getTelefone() {
        return telefone;
    }

    public String getEmail() {
        return email;
    }

    /**
     * Changing the code also changes hashCode, so an instance stored in a hash-based set, or used
     * as a map key, must keep its code while it is stored.
     */
    public void setCodigo(String codigo) {
        this.codigo = codigo;
    }

    public void setNome(String nome) {
        this.nome = nome;
    }

    public void setEstado(String estado){
        this.estado = estado;
    }

    public void setEmailSincronizador(String emailSincronizador) {
        this.emailSincronizador = emailSincronizador;
    }

    public void setEmpresaPadrao(String empresaPadrao) {
        this.empresaPadrao = empresaPadrao;
    }

    public void setEmpresaDecimais(int empresaDecimais) {
        this.empresaDecimais = empresaDecimais;
    }

    public void setCnpj(String cnpj) {
        this.cnpj = cnpj;
    }

    public void setPercDesconto(double percDesconto) {
        this.percDesconto = percDesconto;
    }

    public void setIr(double ir) {
        this.ir = ir;
    }

    public void setCsll(double csll) {
        this.csll = csll;
    }

    public void setLucroPresumidoIR(double lucroPresumidoIR) {
        this.lucroPresumidoIR = lucroPresumidoIR;
    }

    public void setLucroPresumidoCSLL(double lucroPresumidoCSLL) {
        this.lucroPresumidoCSLL = lucroPresumidoCSLL;
    }

    public void setRazaoSocial(String razaoSocial) {
        this.razaoSocial = razaoSocial;
    }

    public void setEndereco(String endereco) {
        this.endereco = endereco;
    }

    public void setNumero(String numero) {
        this.numero = numero;
    }

    public void setBairro(String bairro) {
        this.bairro = bairro;
    }

    public void setCodMunicipio(String codMunicipio) {
        this.codMunicipio = codMunicipio;
    }

    public void setUf(String uf) {
        this.uf = uf;
    }

    public void setCep(String cep) {
        this.cep = cep;
    }

    public void setTelefone(String telefone) {
        this.telefone = telefone;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    /**
     * When this object has a code, it equals any Empresa with the same code, whatever the name or
     * other fields. An Empresa whose code is null never matches, since String.equals(null) is
     * false. Without a code of its own, or against a non-Empresa object, it falls back to
     * identity. Example: codes "1" and "1" with names "A" and "B" are equal.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == null)
            return false;
        if (this.codigo == null)
            return super.equals(obj);
        else {
            if (obj instanceof  Empresa)
                return this.codigo.equals(((Empresa) obj).getCodigo());
            else
                return super.equals(obj);
        }
    }

    /**
     * Matches equals: it returns the code's hash when the code is set and the identity hash when
     * it is null.
     */
    @Override
    public int hashCode() {
        if (this.codigo == null)
            return super.hashCode();
        return this.codigo.hashCode();
    }

    /**
     * Joins nome, codigo and the argument in that order, with no separator; a null part appears as
     * the text "null". Example: nome "A", codigo "1" and "x" give "A1x".
     */
    public String hash(String senha){
        return nome + codigo + senha;
    }

    /**
     * Example: code "1" and name "Loja" give "1 - Loja". Null values print as "null".
     */
    @Override
    public String toString() {
        return codigo + " - " + nome;
    }

    public static final Parcelable.Creator<Empresa> CREATOR
            = new Parcelable.Creator<Empresa>() {
        public Empresa createFromParcel(Parcel in) {
            return new Empresa(in);
        }

        public Empresa[] newArray(int size) {
            return new Empresa[size];
        }
    };

    /**
     * Reads the fields in the order writeToParcel writes them: empresaDecimais as an int, the five
     * rates as doubles and everything else as strings. The two methods must change together.
     */
    protected Empresa(Parcel in) {
        codigo = in.readString();
        nome = in.readString();
        estado = in.readString();
        emailSincronizador = in.readString();
        empresaPadrao = in.readString();
        empresaDecimais = in.readInt();
        cnpj = in.readString();
        percDesconto = in.readDouble();
        ir = in.readDouble();
        csll = in.readDouble();

        lucroPresumidoIR = in.readDouble();
        lucroPresumidoCSLL = in.readDouble();

        razaoSocial = in.readString();
        endereco = in.readString();
        numero = in.readString();
        bairro = in.readString();
        codMunicipio = in.readString();
        uf = in.readString();
        cep = in.readString();
        telefone = in.readString();
        email = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(codigo);
        dest.writeString(nome);
        dest.writeString(estado);
        dest.writeString(emailSincronizador);
        dest.writeString(empresaPadrao);
        dest.writeInt(empresaDecimais);
        dest.writeString(cnpj);
        dest.writeDouble(percDesconto);
        dest.writeDouble(ir);
        dest.writeDouble(csll);
        dest.writeDouble(lucroPresumidoIR);
        dest.writeDouble(lucroPresumidoCSLL);
        dest.writeString(razaoSocial);
        dest.writeString(endereco);
        dest.writeString(numero);
        dest.writeString(bairro);
        dest.writeString(codMunicipio);
        dest.writeString(uf);
        dest.writeString(cep);
        dest.writeString(telefone);
        dest.writeString(email);
    }
}
