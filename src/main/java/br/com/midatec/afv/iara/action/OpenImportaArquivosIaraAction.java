/*
 * Action that opens ImportaArquivosActivity without using the picked item. It holds no state, so
 * parcelling writes and reads nothing.
 */
package br.com.midatec.afv.iara.action;

import android.app.Activity;
import android.os.Parcel;

import br.com.midatec.afv.iara.IaraMenuItem;
import br.com.midatec.afv.iara.importacao.ImportaArquivosActivity;

public class OpenImportaArquivosIaraAction implements IaraAction {
    
    public OpenImportaArquivosIaraAction() {
        // Nothing
    }

    @Override
    public void execute(Activity activity, IaraMenuItem item) {
        // Only the main Iara menu (IaraApresentacaoActivity) holds this item; it closes on any RESULT_OK.
        ImportaArquivosActivity.start(activity);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Nothing is written; the Parcel constructor below reads nothing, and the two must stay in
     * step.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {

    }

    public static final Creator<OpenImportaArquivosIaraAction> CREATOR = new Creator<OpenImportaArquivosIaraAction>() {
        @Override
        public OpenImportaArquivosIaraAction createFromParcel(Parcel source) {
            return new OpenImportaArquivosIaraAction(source);
        }

        @Override
        public OpenImportaArquivosIaraAction[] newArray(int size) {
            return new OpenImportaArquivosIaraAction[size];
        }
    };

    /**
     * Reads nothing; a fresh stateless instance is equivalent to the one parcelled.
     */
    public OpenImportaArquivosIaraAction(Parcel source) {
        //nothing
    }

}
