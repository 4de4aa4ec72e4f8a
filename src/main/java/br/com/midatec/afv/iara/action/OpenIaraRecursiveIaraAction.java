/*
 * Action that opens a new IaraMenuRecursiveActivity level, for result, showing the picked item's
 * submenu; it carries no state of its own.
 */
package br.com.midatec.afv.iara.action;

import android.app.Activity;
import android.os.Parcel;

import br.com.midatec.afv.iara.IaraMenuItem;
import br.com.midatec.afv.iara.IaraMenuRecursiveActivity;

public class OpenIaraRecursiveIaraAction implements IaraAction {

    @Override
    public void execute(Activity activity, IaraMenuItem item) {
        // The item's submenu must be non-null, since the new level binds its items in onCreate.
        IaraMenuRecursiveActivity.start(activity, item.getMenu());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Empty, paired with the empty parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {

    }

    public static final Creator<OpenIaraRecursiveIaraAction> CREATOR = new Creator<OpenIaraRecursiveIaraAction>() {
        @Override
        public OpenIaraRecursiveIaraAction createFromParcel(Parcel in) {
            return new OpenIaraRecursiveIaraAction(in);
        }

        @Override
        public OpenIaraRecursiveIaraAction[] newArray(int size) {
            return new OpenIaraRecursiveIaraAction[size];
        }
    };

    public OpenIaraRecursiveIaraAction() {
    }

    private OpenIaraRecursiveIaraAction(Parcel in) {
    }
}
