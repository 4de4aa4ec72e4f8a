/*
 * Action that opens CatalogoIaraSugestaoActivity for the picked item, passing that item's id; it
 * holds no state.
 */
package br.com.midatec.afv.iara.action;

import android.app.Activity;
import android.os.Parcel;

import br.com.midatec.afv.iara.IaraMenuItem;
import br.com.midatec.afv.pedido.sugestao.CatalogoIaraSugestaoActivity;

public class OpenCatalogoIaraAction implements IaraAction {
    public OpenCatalogoIaraAction() {
        // Nothing
    }

    @Override
    public void execute(Activity activity, IaraMenuItem item) {
        // Only the item's id is used; its submenu and icon play no part.
        CatalogoIaraSugestaoActivity.start(activity, item.getId());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Nothing to write, matching the parcel constructor that reads nothing; the creator rebuilds
     * an equivalent stateless instance.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {

    }

    public static final Creator<OpenCatalogoIaraAction> CREATOR = new Creator<OpenCatalogoIaraAction>() {
        @Override
        public OpenCatalogoIaraAction createFromParcel(Parcel source) {
            return new OpenCatalogoIaraAction(source);
        }

        @Override
        public OpenCatalogoIaraAction[] newArray(int size) {
            return new OpenCatalogoIaraAction[size];
        }
    };

    private OpenCatalogoIaraAction(Parcel source) {
        //nothing
    }
}
