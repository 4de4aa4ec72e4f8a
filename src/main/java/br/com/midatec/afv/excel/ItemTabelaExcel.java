/*
 * Describes one column of a spreadsheet export: its position, a key, the header text, an optional
 * SQL snippet, and flags marking it as currency, percent or image. The factory methods preset one
 * flag each, and TabelaExcel assigns positions in the order columns are added. Equality and
 * hashing use only the key, so two items with the same key but different positions or flags are
 * equal in collections. Instances are passed between Android components as Parcelables.
 */
package br.com.midatec.afv.excel;

import android.os.Parcel;
import android.os.Parcelable;

import br.com.midatec.util.Objects;

public class ItemTabelaExcel implements Parcelable {
    private int posicao;
    private String chave;
    private String descricao;
    private String sql;
    private boolean isCurrency;
    private boolean isPercent;
    private boolean isArredonda;
    private int casasDecimais;
    private boolean isImage;

    public ItemTabelaExcel(int posicao, String chave, String descricao) {
        this.posicao = posicao;
        this.chave = chave;
        this.descricao = descricao;
        this.casasDecimais = -1;
    }

    public ItemTabelaExcel(int posicao, String chave, String descricao, String sql) {
        this(posicao, chave, descricao);
        this.sql = sql;
    }



    /**
     * Each factory sets exactly one flag. The currency variant exists with and without SQL, and
     * the percent variant only with it.
     */
    public static ItemTabelaExcel createItemCurrency(int posicao, String chave, String descricao) {
        ItemTabelaExcel item = new ItemTabelaExcel(posicao, chave, descricao);
        item.setCurrency(true);
        return item;
    }

    public static ItemTabelaExcel createItemImage(int posicao, String chave, String descricao) {
        ItemTabelaExcel item = new ItemTabelaExcel(posicao, chave, descricao);
        item.setImage(true);
        return item;
    }

    public static ItemTabelaExcel createItemPercent(int posicao, String chave, String descricao, String sql) {
        ItemTabelaExcel item = new ItemTabelaExcel(posicao, chave, descricao, sql);
        item.setPercent(true);
        return item;
    }

    public static ItemTabelaExcel createItemCurrency(int posicao, String chave, String descricao, String sql) {
        ItemTabelaExcel item = new ItemTabelaExcel(posicao, chave, descricao, sql);
        item.setCurrency(true);
        return item;
    }

    /**
     * Only chave is compared, so items differing in position, description, SQL or flags still
     * match here.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ItemTabelaExcel that = (ItemTabelaExcel) o;
        return chave.equals(that.chave);
    }

    public String getChave() {
        return chave;
    }

    public String getDescricao() {
        return descricao;
    }

    public int getPosicao() {
        return posicao;
    }

    public String getSql() {
        return sql;
    }

    /**
     * Whitespace-only SQL counts as absent; for example, "  " gives false.
     */
    public boolean hasSql() {
        return sql != null && !sql.trim().isEmpty();
    }

    @Override
    public int hashCode() {
        // Hashes the same single field that equals compares, so equal items land in the same hash
        // bucket.
        return Objects.hash(chave);
    }

    public boolean isCurrency() {
        return isCurrency;
    }

    public boolean isImage() {
        return isImage;
    }

    public boolean isPercent() {
        return isPercent;
    }

    public void setChave(String chave) {
        this.chave = chave;
    }

    public void setCurrency(boolean currency) {
        isCurrency = currency;
    }

    public void setDescricao(String descricao) {
        this.descricao = descricao;
    }

    public void setImage(boolean image) {
        isImage = image;
    }

    public void setPercent(boolean percent) {
        isPercent = percent;
    }

    public void setPosicao(int posicao) {
        this.posicao = posicao;
    }

    public void setSql(String sql) {
        this.sql = sql;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Flags are written as single bytes, 1 for true. The Parcel constructor must read the
        // fields in this same order: one int, three strings, three bytes.
        dest.writeInt(this.posicao);
        dest.writeString(this.chave);
        dest.writeString(this.descricao);
        dest.writeString(this.sql);
        dest.writeByte(this.isCurrency ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isPercent ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isImage ? (byte) 1 : (byte) 0);
    }

    protected ItemTabelaExcel(Parcel in) {
        this.posicao = in.readInt();
        this.chave = in.readString();
        this.descricao = in.readString();
        this.sql = in.readString();
        this.isCurrency = in.readByte() != 0;
        this.isPercent = in.readByte() != 0;
        this.isImage = in.readByte() != 0;
    }

    /**
     * Required by the Parcelable contract. TabelaExcel uses it to rebuild its typed list.
     */
    public static final Parcelable.Creator<ItemTabelaExcel> CREATOR = new Parcelable.Creator<ItemTabelaExcel>() {
        @Override
        public ItemTabelaExcel createFromParcel(Parcel source) {
            return new ItemTabelaExcel(source);
        }

        @Override
        public ItemTabelaExcel[] newArray(int size) {
            return new ItemTabelaExcel[size];
        }
    };
}
