/*
 * Holds the catalog items placed on one page together with how much of its 100 units of capacity
 * remain, and can be passed between components as a Parcelable. addItem takes each item's quantity
 * off the capacity, canFit compares a quantity against what is left, and removeItemBySize takes
 * out the first item of a given quantity. The parcel methods write and read items, capacity and
 * pageLayout in the same order.
 */
package br.com.privario.ui.view.layout;

import android.os.Parcel;
import android.os.Parcelable;

import br.com.privario.model.ItemProductCatalog;

import java.util.ArrayList;
import java.util.List;

public class Page implements Parcelable {

    /**
     * Raw list holding ItemProductCatalog objects; the casts in the methods below depend on that.
     */
    private List items = new ArrayList<>();

    /**
     * Capacidade restante da página
     */
    private int capacity = 100;

    /**
     * Controle do Layout
     */
    private int pageLayout;

    public Page() {
    }

    public void addItem(ItemProductCatalog item) {
        items.add(item);
        // There is no canFit check here, so capacity can go below zero: capacity 30 and an item of
        // quantity 40 leave -10.
        capacity -= item.getQuantity();
    }

    @Override
    public Page clone() {
        // The copy gets a new list holding the same item references, so adding to or removing from
        // one page's list leaves the other's unchanged.
        Page clone = new Page();
        clone.setCapacity(this.getCapacity());
        clone.getItems().addAll(this.getItems());
        return clone;
    }

    public int getCapacity() {
        return capacity;
    }

    public List getItems() {
        return items;
    }

    public int getAverageItemSize() {
       int qtdTotal = 0;
        for (ItemProductCatalog item : (List<ItemProductCatalog>) items) {
            qtdTotal += item.getQuantity();
        }
        // Integer average; Math.max keeps an empty page at 0 / 1 = 0 instead of dividing by zero.
        // Example: quantities 30, 20 and 25 give 75 / 3 = 25.
        return qtdTotal / Math.max(items.size(), 1);
    }

    /**
     * Returns the first item whose quantity equals size, or null if none matches; capacity is left
     * as it is.
     */
    public ItemProductCatalog removeItemBySize(int size) {
        int position = -1;

        ItemProductCatalog foundItem = null;
        for (int i = 0; i < items.size(); i++) {
            ItemProductCatalog item = (ItemProductCatalog) items.get(i);
            if (item.getQuantity() == size) {
                foundItem = item;
                position = i;
                break;
            }
        }

        if (foundItem != null) {
           return (ItemProductCatalog) items.remove(position);
        }

        return null;
    }

    public boolean canFit(ItemProductCatalog item) {
        return capacity >= item.getQuantity();
    }

    public void setCapacity(int capacity) {
        this.capacity = capacity;
    }

    @Override
    public String toString() {
        return "Page{" +
                "itemProductCatalogList=" + items +
                ", capacity=" + capacity +
                ", pageLayout=" + pageLayout +
                '}';
    }


    public static final Creator<Page> CREATOR = new Creator<Page>() {
        @Override
        public Page createFromParcel(Parcel in) {
            return new Page(in);
        }

        @Override
        public Page[] newArray(int size) {
            return new Page[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order items, capacity, pageLayout must match the reads in Page(Parcel).
        dest.writeList(items);
        dest.writeInt(capacity);
        dest.writeInt(pageLayout);
    }

    protected Page(Parcel in) {
        // items is already an empty list from its field initializer, which runs before this body,
        // so readList fills it.
        in.readList(items, ItemProductCatalog.class.getClassLoader());
        capacity = in.readInt();
        pageLayout = in.readInt();
    }
}
