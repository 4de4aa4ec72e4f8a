/*
 * Action that ends the hosting activity with RESULT_FIRST_USER, ignoring the item, so whoever
 * launched that activity sees this distinct code in onActivityResult.
 */
package br.com.midatec.afv.iara.action;

import android.app.Activity;
import android.os.Parcel;

import br.com.midatec.afv.iara.IaraMenuItem;

public class AdicionarTodosAoPedidoIaraAction implements IaraAction {
    @Override
    public void execute(Activity activity, IaraMenuItem item) {
        activity.setResult(Activity.RESULT_FIRST_USER);
        activity.finish();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Holds no state, so nothing is written here and the parcel constructor reads nothing; keep
     * both sides matching if fields are added.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {

    }

    public static final Creator<AdicionarTodosAoPedidoIaraAction> CREATOR = new Creator<AdicionarTodosAoPedidoIaraAction>() {
        @Override
        public AdicionarTodosAoPedidoIaraAction createFromParcel(Parcel in) {
            return new AdicionarTodosAoPedidoIaraAction(in);
        }

        @Override
        public AdicionarTodosAoPedidoIaraAction[] newArray(int size) {
            return new AdicionarTodosAoPedidoIaraAction[size];
        }
    };

    public AdicionarTodosAoPedidoIaraAction() {
    }

    private AdicionarTodosAoPedidoIaraAction(Parcel in) {
    }
}
