/*
 * A parcelable pair of one folder string and a list of client strings, so the pair can travel
 * between Android components in an Intent or Bundle. Equality and hashing look only at the folder.
 * The client list is carried along but does not affect identity.
 */
package br.com.midatec.afv.pedido;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class ItemRascunhoMultiloja implements Parcelable {

    private String folder;
    private List<String> clientes;

    public ItemRascunhoMultiloja(String folder, List<String> clientes) {
        this.folder = folder;
        this.clientes = clientes;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof ItemRascunhoMultiloja)) {
            return false;
        }

        ItemRascunhoMultiloja item = (ItemRascunhoMultiloja) obj;
        // Only the folder is compared. Two items with the same folder but different client lists
        // are equal, so a set keeps one of them and a list removal drops either.
        return folder.equals(item.folder);
    }

    @Override
    public int hashCode() {
        return folder == null ? 0 : folder.hashCode();
    }

    public List<String> getClientes() {
        return clientes;
    }

    public String getFolder() {
        return folder;
    }

    public void setClientes(List<String> clientes) {
        this.clientes = clientes;
    }

    public void setFolder(String folder) {
        this.folder = folder;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.folder);
        dest.writeStringList(this.clientes);
    }

    protected ItemRascunhoMultiloja(Parcel in) {
        this.folder = in.readString();
        // createStringArrayList builds a fresh ArrayList from the parcel, so the restored item
        // does not share its list with the sender.
        this.clientes = in.createStringArrayList();
    }

    public static final Creator<ItemRascunhoMultiloja> CREATOR = new Creator<ItemRascunhoMultiloja>() {
        @Override
        public ItemRascunhoMultiloja createFromParcel(Parcel source) {
            return new ItemRascunhoMultiloja(source);
        }

        @Override
        public ItemRascunhoMultiloja[] newArray(int size) {
            return new ItemRascunhoMultiloja[size];
        }
    };
}
