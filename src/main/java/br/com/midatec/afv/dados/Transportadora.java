/*
 * Holds a freight carrier's record as plain strings (code, name, address, district, city, state,
 * phone, freight flag text and CNPJ) and lets it travel between Android components as a
 * Parcelable. Identity rests on codigo: equals and hashCode compare and hash only that field when
 * it is set, and fall back to object identity when it is null. writeToParcel and the protected
 * Parcel constructor must handle the nine fields in the same order, because Parcel strings are
 * read back by position only. toString gives the name a list or spinner shows.
 */
package br.com.midatec.afv.dados;

import android.os.Parcel;
import android.os.Parcelable;

import br.com.midatec.util.StringUtils;

public class Transportadora implements Parcelable {
    private String codigo;
    private String nome;
    private String endereco;
    private String bairro;
    private String cidade;
    private String UF;
    private String telefone;
    private String frete;
    private String cnpj;

    @Override
    public boolean equals(Object o) {
        // With codigo null, or with a non-Transportadora argument, the result comes from
        // Object.equals, so two carriers without a code are equal only when they are the same
        // instance.
        if (o == null) return false;
        if (null != codigo && o instanceof Transportadora) {
            return codigo.equals(((Transportadora) o).getCodigo());
        }
        return super.equals(o);
    }

    @Override
    public int hashCode() {
        // Keeps hashCode in step with equals: carriers with the same non-null codigo hash alike,
        // for example "10" and "10" give the same bucket whatever their names.
        return null != codigo ? codigo.hashCode() : super.hashCode();
    }

    public Transportadora() {
    }

    public String getBairro() {
        return bairro;
    }

    public String getCidade() {
        return cidade;
    }

    public String getCnpj() {
        return cnpj;
    }

    public String getCodigo() {
        return codigo;
    }

    public String getEndereco() {
        return endereco;
    }

    public String getFrete() {
        return frete;
    }

    public String getNome() {
        return nome;
    }

    public String getTelefone() {
        return telefone;
    }

    public String getUF() {
        return UF;
    }

    public boolean isFrete() {
        // The content of frete is not read; any value that StringUtils.isNullOrEmpty rejects makes
        // this true.
        return !StringUtils.isNullOrEmpty(frete);
    }

    public void setBairro(String bairro) {
        this.bairro = bairro;
    }

    public void setCidade(String cidade) {
        this.cidade = cidade;
    }

    public void setCnpj(String cnpj) {
        this.cnpj = cnpj;
    }

    public void setCodigo(String codigo) {
        this.codigo = codigo;
    }

    public void setEndereco(String endereco) {
        this.endereco = endereco;
    }

    public void setFrete(String frete) {
        this.frete = frete;
    }

    public void setNome(String nome) {
        this.nome = nome;
    }

    public void setTelefone(String telefone) {
        this.telefone = telefone;
    }

    public void setUF(String UF) {
        this.UF = UF;
    }

    @Override
    public String toString() {
        // Falls back to codigo when there is no name, so a carrier built as ("7", null) prints
        // "7", and one with both fields null prints null.
        return this.nome == null ? this.codigo : this.nome;
    }

    public Transportadora(String codigo, String nome, String endereco, String bairro, String cidade, String UF, String telefone, String frete, String cnpj) {
        this.codigo = codigo;
        this.nome = nome;
        this.endereco = endereco;
        this.bairro = bairro;
        this.cidade = cidade;
        this.UF = UF;
        this.telefone = telefone;
        this.frete = frete;
        this.cnpj = cnpj;
    }

    @Override
    public Transportadora clone() {
        // Only codigo and nome are copied; address, phone, freight and the other fields stay null
        // on the copy, though it still equals the source because codigo matches.
        Transportadora clone = new Transportadora();
        clone.setCodigo(this.codigo);
        clone.setNome(this.nome);

        return clone;
    }

    public Transportadora(String codigo, String nome) {
        this.codigo = codigo;
        this.nome = nome;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Nine strings in a fixed order; adding a field means adding it at the same position here
        // and in the Parcel constructor, or every later field is read into the wrong slot.
        dest.writeString(codigo);
        dest.writeString(nome);
        dest.writeString(endereco);
        dest.writeString(bairro);
        dest.writeString(cidade);
        dest.writeString(UF);
        dest.writeString(telefone);
        dest.writeString(frete);
        dest.writeString(cnpj);
    }

    /**
     * Android uses this static CREATOR to rebuild instances and arrays from a Parcel; it must stay
     * public static final and be named CREATOR.
     */
    public static final Parcelable.Creator<Transportadora> CREATOR = new Parcelable.Creator<Transportadora>() {
        @Override
        public Transportadora createFromParcel(Parcel in) {
            return new Transportadora(in);
        }

        @Override
        public Transportadora[] newArray(int size) {
            return new Transportadora[size];
        }
    };

    /**
     * Reads back in exactly the order writeToParcel wrote, from codigo through cnpj.
     */
    protected Transportadora(Parcel in) {
        this.codigo = in.readString();
        this.nome = in.readString();
        this.endereco = in.readString();
        this.bairro = in.readString();
        this.cidade = in.readString();
        this.UF = in.readString();
        this.telefone = in.readString();
        this.frete = in.readString();
        this.cnpj = in.readString();
    }
}
