/*
 * Pairs a description with a list of product groups, used as a named filter, and can be parceled.
 * Equality and hashing use the description alone, so two filters with the same name but different
 * groups are equal. The list is written with writeList and rebuilt with AbstractGrupo's class
 * loader, so its elements must be types the Parcel can write.
 */
package br.com.midatec.afv.dados;

import android.os.Parcel;
import android.os.Parcelable;

import br.com.midatec.afv.produto.AbsProduto;

import java.util.ArrayList;
import java.util.List;

public class Filtro implements Parcelable {
    private String mDescricao;
    private List<AbstractGrupo<AbsProduto>> mItensFiltro;

    public Filtro() {

    }

    public Filtro(String descricao, List<AbstractGrupo<AbsProduto>> itensFiltro) {
        mDescricao = descricao;
        mItensFiltro = itensFiltro;
    }

    @Override
    public Object clone() {
        // Shallow copy: the new Filtro shares the same list instance, so changes to the groups
        // through either object show in both.
        return new Filtro(this.mDescricao, this.mItensFiltro);
    }

    @Override
    public boolean equals(Object object) {
        // instanceof is used here rather than getClass(), so a subclass instance can equal a
        // Filtro; a null argument also returns false.
        if (!(object instanceof Filtro)) {
            return false;
        }

        Filtro filtro = (Filtro) object;
        return mDescricao == null ? filtro.getDescricao() == null : mDescricao.equals(filtro.getDescricao());
    }

    public String getDescricao() {
        return mDescricao;
    }

    public List<AbstractGrupo<AbsProduto>> getItensFiltro() {
        return mItensFiltro;
    }

    @Override
    public int hashCode() {
        return mDescricao == null ? 0 : mDescricao.hashCode();
    }

    public void setDescricao(String descricao) {
        mDescricao = descricao;
    }

    public void setItensFiltro(List<AbstractGrupo<AbsProduto>> itensFiltro) {
        mItensFiltro = itensFiltro;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.mDescricao);
        dest.writeList(this.mItensFiltro);
    }

    protected Filtro(Parcel in) {
        this.mDescricao = in.readString();
        // The list is created before reading, so after unparceling the list is never null, even if
        // a null list was written.
        mItensFiltro = new ArrayList<>();
        in.readList(this.mItensFiltro, AbstractGrupo.class.getClassLoader());
    }

    public static final Parcelable.Creator<Filtro> CREATOR = new Parcelable.Creator<Filtro>() {
        @Override
        public Filtro createFromParcel(Parcel source) {
            return new Filtro(source);
        }

        @Override
        public Filtro[] newArray(int size) {
            return new Filtro[size];
        }
    };
}
