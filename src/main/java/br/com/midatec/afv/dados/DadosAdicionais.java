/*
 * Carries one client code paired with one field value, and lets Android pass the pair between
 * components as a Parcelable. writeToParcel and the Parcel constructor must handle the two strings
 * in the same order, and CREATOR rebuilds instances through that constructor.
 */
package br.com.midatec.afv.dados;

import android.os.Parcel;
import android.os.Parcelable;

public class DadosAdicionais implements Parcelable{

    private String clienteCodigo;
    private String campoConteudo;

    public DadosAdicionais(String clienteCodigo, String campoConteudo){
        this.clienteCodigo = clienteCodigo;
        this.campoConteudo = campoConteudo;
    }

    public String getCampoConteudo() {
        return campoConteudo;
    }

    public String getClienteCodigo() {
        return clienteCodigo;
    }

    public void setCampoConteudo(String campoConteudo) {
        this.campoConteudo = campoConteudo;
    }

    public void setClienteCodigo(String clienteCodigo) {
        this.clienteCodigo = clienteCodigo;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // The client code is written first and the content second, which is the order the Parcel
        // constructor reads them in; reordering one side swaps the values on the receiving end.
        parcel.writeString(clienteCodigo);
        parcel.writeString(campoConteudo);
    }

    /**
     * The no-argument constructor leaves both fields null until the setters are called.
     */
    public DadosAdicionais(){

    }
    public DadosAdicionais(Parcel parcel){
        clienteCodigo = parcel.readString();
        campoConteudo = parcel.readString();
    }
    public static final Parcelable.Creator<DadosAdicionais> CREATOR = new Parcelable.Creator<DadosAdicionais>() {

        @Override
        public DadosAdicionais createFromParcel(Parcel parcel) {
            return new DadosAdicionais(parcel);// reutilizar o construtor do parcel
        }

        @Override
        public DadosAdicionais[] newArray(int i) {
            return new DadosAdicionais[i];
        }


    };
}
