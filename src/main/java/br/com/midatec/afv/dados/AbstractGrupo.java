package br.com.midatec.afv.dados;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.common.base.Predicate;

import java.io.Serializable;

/**
 * Base of the groups a list can be filtered by (product group, line, supplier, legend, client
 * group, ...): a code and a description, and apply tells whether an object belongs to the group.
 * Two groups are equal when they are of the same class and have the same code.
 */
public abstract class AbstractGrupo<T> implements Predicate<T>, Parcelable, Serializable, Cloneable {
    private String codigo;
    private String descricao;

    public AbstractGrupo(String codigo, String descricao) {
        this.codigo = codigo;
        this.descricao = descricao;
    }

    protected AbstractGrupo(Parcel in) {
        this.codigo = in.readString();
        this.descricao = in.readString();
    }

    public String getCodigo() {
        return codigo;
    }

    public void setCodigo(String codigo) {
        this.codigo = codigo;
    }

    public String getDescricao() {
        return descricao;
    }

    public void setDescricao(String descricao) {
        this.descricao = descricao;
    }

    @Override
    public abstract boolean apply(T input);

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || obj.getClass() != getClass()) {
            return false;
        }
        String outro = ((AbstractGrupo<?>) obj).codigo;
        return codigo == null ? outro == null : codigo.equals(outro);
    }

    @Override
    public int hashCode() {
        return codigo == null ? 0 : codigo.hashCode();
    }

    @Override
    public String toString() {
        return descricao;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(codigo);
        dest.writeString(descricao);
    }
}
