/*
 * Groups promotion order items under one of two section kinds, added or not added, and can be
 * passed in a Parcel. Two sections compare equal when their kinds match, whatever items they hold.
 * The parcel form writes the kind's ordinal, or -1 for no kind, followed by the item list. The
 * private constructor reads them back in that same order.
 */
package br.com.midatec.afv.promocao;

import android.os.Parcel;
import android.os.Parcelable;

import br.com.midatec.afv.dados.ItemPedidoProm;

import java.util.ArrayList;
import java.util.List;

public class SectionPromocao implements Parcelable {
    private Type type;
    private List<ItemPedidoProm> list;

    public SectionPromocao() {
        setListaList(new ArrayList<ItemPedidoProm>());
    }

    public List<ItemPedidoProm> getListaList() {
        return list;
    }

    public void setListaList(List<ItemPedidoProm> list) {
        this.list = list;
    }

    public void addLista(ItemPedidoProm itemPedido) {
        // Ignores the item when the list is null or already holds an equal item.
        if (list != null && !list.contains(itemPedido)) {
            list.add(itemPedido);
        }
    }

    public void setType(Type type) {
        this.type = type;
    }

    public Type getType() {
        return type;
    }

    @Override
    public boolean equals(Object obj) {
        // Only the section kind is compared; the items play no part.
        if (type.equals(((SectionPromocao) obj).getType())) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * ADICIONADO's label holds a %s placeholder for the caller to fill. getValue returns 0 and 1,
     * matching the declaration order.
     */
    public enum Type {
        ADICIONADO("%s desta promoção") {
            @Override
            public int getValue() {
                return 0;
            }
        },
        NAO_ADICIONADO("Outros produtos desta promoção") {
            @Override
            public int getValue() {
                return 1;
            }
        };

        private final String mName;

        Type(String name) {
            this.mName = name;
        }

        public String getName() {
            return mName;
        }

        public abstract int getValue();
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The kind is stored by ordinal, so reordering the constants changes how existing parcels
        // are read.
        dest.writeInt(this.type == null ? -1 : this.type.ordinal());
        dest.writeList(this.list);
    }

    private SectionPromocao(Parcel in) {
        int tmpType = in.readInt();
        // The -1 marker restores a missing kind as null.
        this.type = tmpType == -1 ? null : Type.values()[tmpType];
        this.list = new ArrayList<>();
        // The list is created first because readList fills a given list. The item class's loader
        // is used to rebuild the elements.
        in.readList(this.list, ItemPedidoProm.class.getClassLoader());
    }

    public static final Parcelable.Creator<SectionPromocao> CREATOR = new Parcelable.Creator<SectionPromocao>() {
        @Override
        public SectionPromocao createFromParcel(Parcel source) {
            return new SectionPromocao(source);
        }

        @Override
        public SectionPromocao[] newArray(int size) {
            return new SectionPromocao[size];
        }
    };
}
