/*
 * Holds a record with a code, a Cliente, a date string, a sent flag and a list of ColetaItem
 * entries, parcelable for Android. The no-argument constructor guarantees a non-null mutable list
 * that addColetaItem and getItem rely on, and cloneSemItens copies the other fields onto a fresh
 * empty list. Parcel writing and reading follow the same field order, with the boolean packed into
 * one byte and the items rebuilt through ColetaItem.CREATOR.
 */
package br.com.midatec.afv.dados;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.common.base.Predicate;
import com.google.common.collect.Iterables;

import java.util.ArrayList;
import java.util.List;

public class Coleta implements Parcelable {

    private int codigo;
    private Cliente cliente;
    private String data;
    private List<ColetaItem> itensColetaList;
    private boolean enviado;

    public Coleta() {
        this.enviado = false;
        setItensColetaList(new ArrayList<ColetaItem>());
    }

    public void addColetaItem(ColetaItem coletaItem) {
        this.itensColetaList.add(coletaItem);
    }

    /**
     * Shallow copy: cliente is shared by reference with the original, while the new instance gets
     * its own empty list from the constructor, so adding items to the copy leaves the original
     * untouched.
     */
    public Coleta cloneSemItens() {
        Coleta coleta = new Coleta();
        coleta.codigo = codigo;
        coleta.cliente = cliente;
        coleta.data = data;
        coleta.enviado = enviado;
        return coleta;
    }

    public Cliente getCliente() {
        return cliente;
    }

    public int getCodigo() {
        return codigo;
    }

    public String getData() {
        return data;
    }

    /**
     * Linear search by product code through Iterables.find, which throws when nothing matches; the
     * catch turns that, and any exception from a null produto or a null code, into a null return.
     */
    public ColetaItem getItem(final Produto produto) {
        try {
            return Iterables.find(this.itensColetaList, new Predicate<ColetaItem>() {
                @Override
                public boolean apply(ColetaItem item) {
                    return item != null && item.getProduto().getCodigo().equals(produto.getCodigo());
                }
            });
        } catch (Exception e) {
            return null;
        }
    }

    public List<ColetaItem> getItensColetaList() {
        return itensColetaList;
    }

    public boolean isEnviado() {
        return enviado;
    }

    public void setCliente(Cliente cliente) {
        this.cliente = cliente;
    }

    public void setCodigo(int codigo) {
        this.codigo = codigo;
    }

    public void setData(String data) {
        this.data = data;
    }

    public void setEnviado(boolean enviado) {
        this.enviado = enviado;
    }

    public void setItensColetaList(List<ColetaItem> itensColetaList) {
        this.itensColetaList = itensColetaList;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.codigo);
        dest.writeParcelable(this.cliente, flags);
        dest.writeString(this.data);
        dest.writeByte(this.enviado ? (byte) 1 : (byte) 0);
        dest.writeTypedList(this.itensColetaList);
    }

    protected Coleta(Parcel in) {
        this.codigo = in.readInt();
        this.cliente = in.readParcelable(Cliente.class.getClassLoader());
        this.data = in.readString();
        // Any nonzero byte reads as true, matching the 1 or 0 written by writeToParcel.
        this.enviado = in.readByte() != 0;
        this.itensColetaList = in.createTypedArrayList(ColetaItem.CREATOR);
    }

    public static final Parcelable.Creator<Coleta> CREATOR = new Parcelable.Creator<Coleta>() {
        @Override
        public Coleta createFromParcel(Parcel source) {
            return new Coleta(source);
        }

        @Override
        public Coleta[] newArray(int size) {
            return new Coleta[size];
        }
    };
}
