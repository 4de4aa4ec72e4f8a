/*
 * Carries one client line of the sync report: the action performed plus code, company name, city
 * and state. It is Parcelable, so writeToParcel and the protected Parcel constructor used by
 * CREATOR must stay in step field by field. The enum travels as its constant name rather than its
 * display label.
 */
package br.com.midatec.sinc.model.relatorio;

import android.os.Parcel;
import android.os.Parcelable;

public class ItemRelatorioSincCliente implements Parcelable {

    private ItemRelatorioAcao acao;
    private String codigo;
    private String razaoSocial;
    private String cidade;
    private String uf;

    public ItemRelatorioSincCliente(ItemRelatorioAcao acao, String codigo, String razaoSocial, String cidade, String uf) {
        this.acao = acao;
        this.codigo = codigo;
        this.razaoSocial = razaoSocial;
        this.cidade = cidade;
        this.uf = uf;
    }

    public ItemRelatorioAcao getAcao() {
        return acao;
    }

    public String getCidade() {
        return cidade;
    }

    public String getCodigo() {
        return codigo;
    }

    public String getRazaoSocial() {
        return razaoSocial;
    }

    public String getUf() {
        return uf;
    }

    public void setAcao(ItemRelatorioAcao acao) {
        this.acao = acao;
    }

    public void setCidade(String cidade) {
        this.cidade = cidade;
    }

    public void setCodigo(String codigo) {
        this.codigo = codigo;
    }

    public void setRazaoSocial(String razaoSocial) {
        this.razaoSocial = razaoSocial;
    }

    public void setUf(String uf) {
        this.uf = uf;
    }


    public static final Creator<ItemRelatorioSincCliente> CREATOR = new Creator<ItemRelatorioSincCliente>() {
        @Override
        public ItemRelatorioSincCliente createFromParcel(Parcel in) {
            return new ItemRelatorioSincCliente(in);
        }

        @Override
        public ItemRelatorioSincCliente[] newArray(int size) {
            return new ItemRelatorioSincCliente[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // acao must be non-null here because name() is called on it. name() is used instead of
        // toString() so the accented label never reaches the parcel.
        dest.writeString(this.acao.name());
        dest.writeString(this.codigo);
        dest.writeString(this.razaoSocial);
        dest.writeString(this.cidade);
        dest.writeString(this.uf);
    }

    protected ItemRelatorioSincCliente(Parcel in) {
        // valueOf accepts only a constant name such as ALTERACAO, which matches what writeToParcel
        // wrote. A display label like Alteração would throw IllegalArgumentException.
        this.acao = ItemRelatorioAcao.valueOf(in.readString());
        this.codigo = in.readString();
        this.razaoSocial = in.readString();
        this.cidade = in.readString();
        this.uf = in.readString();
    }
}
