/*
 * A menu entry that either opens a nested IaraMenu or runs an IaraAction, with an optional
 * drawable icon. It is Parcelable so menu trees can travel in intents and saved state. The parcel
 * constructor must read the fields in exactly the order writeToParcel writes them.
 */
package br.com.midatec.afv.iara;

import android.app.Activity;
import android.os.Parcel;
import android.os.Parcelable;

import br.com.midatec.afv.iara.action.IaraAction;

public class IaraMenuItem extends Menu implements Parcelable {
    public static final Creator<IaraMenuItem> CREATOR = new Creator<IaraMenuItem>() {
        @Override
        public IaraMenuItem createFromParcel(Parcel in) {
            return new IaraMenuItem(in);
        }

        @Override
        public IaraMenuItem[] newArray(int size) {
            return new IaraMenuItem[size];
        }
    };
    /**
     * hasIcon treats exactly this value as no icon.
     */
    public static final int NO_ICON = 0;

    private IaraMenu menu;
    private IaraAction action;
    private int icon;

    public IaraMenuItem(String id, String title, String description, IaraAction action, int icon) {
        super(id, title, description);
        this.action = action;
        this.menu = null;
        this.icon = icon;
    }

    /**
     * Submenu entry: action stays null, so executeAction must not be called unless setAction is
     * used first.
     */
    public IaraMenuItem(String id, String title, IaraMenu menu, int icon) {
        super(id, title);
        this.menu = menu;
        this.icon = icon;
        createDescriptionByList(menu);
    }

    private IaraMenuItem(Parcel in) {
        super(in);
        menu = (IaraMenu) in.readValue(IaraMenu.class.getClassLoader());
        action = in.readParcelable(IaraAction.class.getClassLoader());
        icon = in.readInt();
    }

    public boolean hasIcon() {
        return icon != NO_ICON;
    }

    /**
     * Precondition: action is non-null. It is handed this item so it can read the item's id or
     * submenu.
     */
    public void executeAction(Activity activity) {
        action.execute(activity, this);
    }

    public IaraMenu getMenu() {
        return menu;
    }

    public void setMenu(IaraMenu menu) {
        this.menu = menu;
    }

    public IaraAction getAction() {
        return action;
    }

    public void setAction(IaraAction action) {
        this.action = action;
    }

    public int getIcon() {
        return icon;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Superclass fields come first, then menu, action and icon, matching the parcel
        // constructor. A null action round-trips as null.
        dest.writeValue(menu);
        dest.writeParcelable(action, flags);
        dest.writeInt(icon);
    }
}
