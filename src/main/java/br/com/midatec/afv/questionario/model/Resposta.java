/*
 * Holds one answer option of a question: a letter and its description text. getId derives an int
 * from the letter's hash, so it needs a non-null letter. Options that share a letter get the same
 * id. The parcel form writes the letter before the description, and reads them back in that order.
 */
package br.com.midatec.afv.questionario.model;

import android.os.Parcel;
import android.os.Parcelable;

public class Resposta implements Parcelable{

    String descricao;
    String letra;

    /**
     * The letter comes first and the text second, matching RespostaRep.bind, which passes column 1
     * and then column 2.
     */
    public Resposta(String letra, String resposta) {
        this.letra = letra;
        descricao = resposta;
    }

    public String getDescricao() {
        return descricao;
    }

    public int getId() {
        // Example: the letter "A" gives "A".hashCode(), which is 65.
        return letra.hashCode();
    }

    public String getLetra() {
        return letra;
    }

    public void setDescricao(String descricao) {
        this.descricao = descricao;
    }

    public void setLetra(String letra) {
        this.letra = letra;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.letra);
        dest.writeString(this.descricao);
    }

    protected Resposta(Parcel in) {
        this.letra = in.readString();
        this.descricao = in.readString();
    }

    public static final Creator<Resposta> CREATOR = new Creator<Resposta>() {
        @Override
        public Resposta createFromParcel(Parcel source) {
            return new Resposta(source);
        }

        @Override
        public Resposta[] newArray(int size) {
            return new Resposta[size];
        }
    };
}
