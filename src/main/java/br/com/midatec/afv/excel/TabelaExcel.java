/*
 * Holds the ordered list of column settings for an export, and lets callers add columns and look
 * them up by position. Each add method that builds its own item gives it a posicao equal to the
 * current count, so columns added one by one get 0, 1, 2 and so on. The list is parceled as a
 * typed list of ItemTabelaExcel.
 */
package br.com.midatec.afv.excel;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class TabelaExcel implements Parcelable {
    private List<ItemTabelaExcel> configs;

    public TabelaExcel() {
        this(new ArrayList<>());
    }

    public TabelaExcel(List<ItemTabelaExcel> configs) {
        // Copies the given list, so later changes to the caller's list are not seen here.
        this.configs = new ArrayList<>(configs);
    }


    public void addItemConfig(String chave, String descricao) {
        configs.add(new ItemTabelaExcel(getCount(), chave, descricao));
    }
    /**
     * Keeps the item's own posicao, so positions can repeat or skip when this is mixed with the
     * other add methods.
     */
    public void addItemConfig(ItemTabelaExcel item) {
        configs.add(item);
    }
    public void addItemConfig(String chave, String descricao, String sql) {
        configs.add(new ItemTabelaExcel(getCount(), chave, descricao, sql));
    }

    public void addItemConfigImage(String chave, String descricao) {
        configs.add(ItemTabelaExcel.createItemImage(getCount(), chave, descricao));
    }

    public void addItemConfigCurrency(String chave, String descricao) {
        configs.add(ItemTabelaExcel.createItemCurrency(getCount(), chave, descricao));
    }

    public void addItemConfigPercent(String chave, String descricao, String sql) {
        configs.add(ItemTabelaExcel.createItemPercent(getCount(), chave, descricao, sql));
    }

    public void addItemConfigCurrency(String chave, String descricao, String sql) {
        configs.add(ItemTabelaExcel.createItemCurrency(getCount(), chave, descricao, sql));
    }


    /**
     * A linear scan that returns the first item with that posicao, or null when none matches.
     * findKeyConfigByPosition does the same but returns only the key.
     */
    public ItemTabelaExcel findItemConfigByPosition(int index) {
        for (ItemTabelaExcel c : configs) {
            if (c.getPosicao() == index) {
                return c;
            }
        }

        return null;
    }

    public String findKeyConfigByPosition(int index) {
        for (ItemTabelaExcel c : configs) {
            if (c.getPosicao() == index) {
                return c.getChave();
            }
        }

        return null;
    }

    /**
     * Returns the internal list itself, so changes made through it affect this table.
     */
    public List<ItemTabelaExcel> getConfigs() {
        return configs;
    }

    /**
     * A null list counts as 0; for example, after setConfigs(null), isEmpty returns true.
     */
    public int getCount() {
        return configs != null ? configs.size() : 0;
    }

    public boolean isEmpty() {
        return getCount() <= 0;
    }

    /**
     * Stores the given reference without copying it, unlike the constructor.
     */
    public void setConfigs(List<ItemTabelaExcel> configs) {
        this.configs = configs;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(this.configs);
    }

    protected TabelaExcel(Parcel in) {
        // Reads the list back with ItemTabelaExcel.CREATOR, matching the writeTypedList call in
        // writeToParcel.
        this.configs = in.createTypedArrayList(ItemTabelaExcel.CREATOR);
    }

    public static final Parcelable.Creator<TabelaExcel> CREATOR = new Parcelable.Creator<TabelaExcel>() {
        @Override
        public TabelaExcel createFromParcel(Parcel source) {
            return new TabelaExcel(source);
        }

        @Override
        public TabelaExcel[] newArray(int size) {
            return new TabelaExcel[size];
        }
    };
}
