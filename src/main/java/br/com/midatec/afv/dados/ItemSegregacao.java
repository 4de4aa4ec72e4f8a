/*
 * Bundles a list of segregated order items with a note, a message and a pair of ints, de and ate,
 * and moves the bundle through Android Parcels. The list is parcelled element by element with
 * ItemPedidoSegregacao's own writer and CREATOR. The constructors that take no de or ate set both
 * to -1.
 */
package br.com.midatec.afv.dados;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class ItemSegregacao implements Parcelable {

    /**
     * The list is stored by reference, not copied, so changes the caller makes to it after
     * construction or to the list returned by the getter are visible here.
     */
    private ArrayList<ItemPedidoSegregacao> segregacoes;
    private String observacao;
    private String mensagem;
    private int de;
    private int ate;

    public ItemSegregacao() {
        // Starts with an empty list and an empty note. mensagem stays null, and de and ate are -1.
        this(new ArrayList<ItemPedidoSegregacao>(), "");
    }

    public ItemSegregacao(ArrayList<ItemPedidoSegregacao> segregacoes, String observacao) {
        // Delegating sets mensagem to null and de and ate to -1. The next two lines assign the
        // same list and note again.
        this(segregacoes, observacao, null, -1, -1);
        this.segregacoes = segregacoes;
        this.observacao = observacao;
    }

    public ItemSegregacao(ArrayList<ItemPedidoSegregacao> segregacoes, String observacao, String mensagem, int de, int ate) {
        this.segregacoes = segregacoes;
        this.observacao = observacao;
        this.mensagem = mensagem;
        this.de = de;
        this.ate = ate;
    }

    public int getAte() {
        return ate;
    }

    public int getDe() {
        return de;
    }

    public String getMensagem() {
        return mensagem;
    }

    public String getObservacao() {
        return observacao;
    }

    public ArrayList<ItemPedidoSegregacao> getSegregacoes() {
        return segregacoes;
    }

    public void setAte(int ate) {
        this.ate = ate;
    }

    public void setDe(int de) {
        this.de = de;
    }

    public void setMensagem(String mensagem) {
        this.mensagem = mensagem;
    }

    public void setObservacao(String observacao) {
        this.observacao = observacao;
    }

    public void setSegregacoes(ArrayList<ItemPedidoSegregacao> segregacoes) {
        this.segregacoes = segregacoes;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeTypedList writes the element count and then each element through
        // ItemPedidoSegregacao.writeToParcel. A null list is written as a marker, so it comes back
        // as null.
        dest.writeTypedList(this.segregacoes);
        dest.writeString(this.observacao);
        dest.writeString(this.mensagem);
        dest.writeInt(this.de);
        dest.writeInt(this.ate);
    }

    protected ItemSegregacao(Parcel in) {
        // Uses ItemPedidoSegregacao.CREATOR to rebuild each element into a new ArrayList. The
        // reads then continue in the same order writeToParcel used.
        this.segregacoes = in.createTypedArrayList(ItemPedidoSegregacao.CREATOR);
        this.observacao = in.readString();
        this.mensagem = in.readString();
        this.de = in.readInt();
        this.ate = in.readInt();
    }

    public static final Parcelable.Creator<ItemSegregacao> CREATOR = new Parcelable.Creator<ItemSegregacao>() {
        @Override
        public ItemSegregacao createFromParcel(Parcel source) {
            return new ItemSegregacao(source);
        }

        @Override
        public ItemSegregacao[] newArray(int size) {
            return new ItemSegregacao[size];
        }
    };
}
