/*
 * Holds a questionnaire's id, name and list of questions, and carries them between Android
 * components as a Parcel. writeToParcel writes the id, then the name, then the list. The Parcel
 * constructor, reached through CREATOR, reads them back in that same order. toString returns the
 * name, so any widget that prints the object shows the questionnaire's name.
 */
package br.com.midatec.afv.questionario.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class Questionario implements Parcelable{

    String id;
    String nome;
    List<Pergunta> perguntaList;

    public Questionario() {
    }

    public String getId() {
        return id;
    }

    public String getNome() {
        return nome;
    }

    public List<Pergunta> getPerguntaList() {
        return perguntaList;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setNome(String nome) {
        this.nome = nome;
    }

    public void setPerguntaList(List<Pergunta> perguntaList) {
        this.perguntaList = perguntaList;
    }

    @Override
    public String toString() {
        return nome;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.nome);
        // The list must stay last here and in the reading constructor, because a parcel is read
        // back strictly in write order.
        dest.writeList(this.perguntaList);
    }

    protected Questionario(Parcel in) {
        this.id = in.readString();
        this.nome = in.readString();
        // The list is created first because readList fills an existing list instead of returning
        // one. The Pergunta class loader lets the parcel rebuild the question objects.
        this.perguntaList = new ArrayList<Pergunta>();
        in.readList(this.perguntaList, Pergunta.class.getClassLoader());
    }

    public static final Creator<Questionario> CREATOR = new Creator<Questionario>() {
        @Override
        public Questionario createFromParcel(Parcel source) {
            return new Questionario(source);
        }

        @Override
        public Questionario[] newArray(int size) {
            return new Questionario[size];
        }
    };
}
