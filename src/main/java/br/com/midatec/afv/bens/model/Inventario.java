/*
 * Parcelable record of one client's inventory on a given date, holding a list of InventarioItem, a
 * status and a sent flag. writeToParcel and the Parcel constructor handle the fields in the same
 * order (codigoCliente, data, item list, status, enviado), so any new field must be added at the
 * same position in both. CREATOR lets Android rebuild it from an Intent or Bundle.
 */
package br.com.midatec.afv.bens.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class Inventario implements Parcelable {

    String codigoCliente;
    String data;
    List<InventarioItem> inventarioItemList;
    String status;
    /**
     * The public constructor sets it to "N"; the setter accepts any string.
     */
    String enviado;

    public Inventario(String codigoCliente, String data) {
        this.codigoCliente = codigoCliente;
        this.data = data;
        // The list starts empty, and the getter returns this same list, so callers add items to it
        // directly.
        this.inventarioItemList = new ArrayList<>();
        this.enviado = "N";
    }

    public String getCodigoCliente() {
        return codigoCliente;
    }

    public String getData() {
        return data;
    }

    public String getEnviado() {
        return enviado;
    }

    public List<InventarioItem> getInventarioItemList() {
        return inventarioItemList;
    }

    public String getStatus() {
        return status;
    }

    public void setCodigoCliente(String codigoCliente) {
        this.codigoCliente = codigoCliente;
    }

    public void setData(String data) {
        this.data = data;
    }

    public void setEnviado(String enviado) {
        this.enviado = enviado;
    }

    public void setInventarioItemList(List<InventarioItem> inventarioItemList) {
        this.inventarioItemList = inventarioItemList;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.codigoCliente);
        dest.writeString(this.data);
        // Items are written through InventarioItem's own writeToParcel.
        dest.writeList(this.inventarioItemList);
        dest.writeString(this.status);
        dest.writeString(this.enviado);
    }

    protected Inventario(Parcel in) {
        this.codigoCliente = in.readString();
        this.data = in.readString();
        this.inventarioItemList = new ArrayList<InventarioItem>();
        // The class loader lets readList find InventarioItem's CREATOR when it rebuilds each item.
        in.readList(this.inventarioItemList, InventarioItem.class.getClassLoader());
        this.status = in.readString();
        this.enviado = in.readString();
    }

    public static final Parcelable.Creator<Inventario> CREATOR = new Parcelable.Creator<Inventario>() {
        @Override
        public Inventario createFromParcel(Parcel source) {
            return new Inventario(source);
        }

        @Override
        public Inventario[] newArray(int size) {
            return new Inventario[size];
        }
    };
}
