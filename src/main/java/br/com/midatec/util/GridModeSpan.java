/*
 * Enumerates the product list layouts and passes them between components as Parcelables. value()
 * gives a number per mode, and several modes share one: MODE_GRID, MODE_COLUMN_3 and
 * MODE_VENDA_RAPIDA_TABLET all return 3. So only the constant itself identifies a mode. Parceling
 * writes the ordinal, so reordering or inserting constants changes what saved parcels decode to.
 */
package br.com.midatec.util;

import android.os.Parcel;
import android.os.Parcelable;

public enum GridModeSpan implements Parcelable {

    MODE_LIST {public int value() {return 0;}},
    MODE_GRID {public int value() {return 3;}},
    MODE_COLUMN_2 {public int value() {return 2;}},
    MODE_COLUMN_3 {public int value() {return 3;}},
    MODE_VENDA_RAPIDA_PHONE {public int value() {return 1;}},
    MODE_VENDA_RAPIDA_TABLET {public int value() {return 3;}},
    MODE_SUGESTAO_VENDAS {public int value() {return 0;}},
    MODE_VENDA_RAPIDA_1_COLUMN {public int value() {return 1;}},
    MODE_VENDA_RAPIDA_2_COLUMNS {public int value() {return 2;}}
    ;

    public abstract int value();

    /**
     * Comparing names gives the same result as comparing the constants themselves. True for
     * MODE_GRID, MODE_COLUMN_2 and MODE_COLUMN_3.
     */
    public boolean isGrid() {
        return this.name().equals(MODE_GRID.name()) ||
                this.name().equals(MODE_COLUMN_2.name()) ||
                this.name().equals(MODE_COLUMN_3.name());
    }
    public boolean isLista() {
        return this.name().equals(MODE_LIST.name());
    }
    public boolean isSugestaoVenda() {
        return this.name().equals(MODE_SUGESTAO_VENDAS.name());
    }
    /**
     * True for all four quick-sale modes, including both device-specific ones.
     */
    public boolean isVendaRapida() {
        return this.name().equals(MODE_VENDA_RAPIDA_1_COLUMN.name()) || this.name().equals(MODE_VENDA_RAPIDA_2_COLUMNS.name()) ||
                this.name().equals(GridModeSpan.MODE_VENDA_RAPIDA_PHONE.name()) ||
                this.name().equals(GridModeSpan.MODE_VENDA_RAPIDA_TABLET.name());
    }

    @Override
    public int describeContents() {
        return 0;
    }
    @Override
    public void writeToParcel(Parcel destination, int flags) {
        destination.writeInt(this.ordinal());
    }

    public static final Creator<GridModeSpan> CREATOR = new Creator<GridModeSpan>() {
        public GridModeSpan createFromParcel(Parcel in) {
            // Indexes values() with the ordinal written by writeToParcel.
            return GridModeSpan.values()[in.readInt()];
        }

        public GridModeSpan[] newArray(int size) {
            return new GridModeSpan[size];
        }
    };
}
