/*
 * Action that opens SugestaoVendaActivity, ignoring the picked item. It keeps no fields, so
 * parcelling writes and reads nothing.
 */
package br.com.midatec.afv.iara.action;

import android.app.Activity;
import android.os.Parcel;

import br.com.midatec.afv.iara.IaraMenuItem;
import br.com.midatec.afv.pedido.sugestao.SugestaoVendaActivity;

public class OpenSugestaoVendaIaraAction implements IaraAction {
    @Override
    public void execute(Activity activity, IaraMenuItem item) {
        // Neither the item's id nor its submenu is passed on; the activity is started the same way
        // for every item.
        SugestaoVendaActivity.start(activity);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Left empty to match the private parcel constructor, which consumes no bytes.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {

    }

    public static final Creator<OpenSugestaoVendaIaraAction> CREATOR = new Creator<OpenSugestaoVendaIaraAction>() {
        @Override
        public OpenSugestaoVendaIaraAction createFromParcel(Parcel in) {
            return new OpenSugestaoVendaIaraAction(in);
        }

        @Override
        public OpenSugestaoVendaIaraAction[] newArray(int size) {
            return new OpenSugestaoVendaIaraAction[size];
        }
    };

    public OpenSugestaoVendaIaraAction() {
    }

    private OpenSugestaoVendaIaraAction(Parcel in) {
    }
}
