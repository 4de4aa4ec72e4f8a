/*
 * Client record extended with one questionnaire answer, passed between Android components as a
 * Parcelable.
 */
package br.com.midatec.afv.questionario.model;

import android.os.Parcel;
import android.os.Parcelable;

import br.com.midatec.afv.dados.Cliente;

public class ClienteQuestionario extends Cliente implements Parcelable {

    private ItemQuestionario itemQuestionario;

    /**
     * Only the answer is set here; inherited fields keep whatever Cliente's no-arg constructor
     * gives them.
     */
    public ClienteQuestionario(ItemQuestionario itemQuestionario) {
        this.itemQuestionario = itemQuestionario;
    }

    public ItemQuestionario getItemQuestionario() {
        return itemQuestionario;
    }

    public void setItemQuestionario(ItemQuestionario itemQuestionario) {
        this.itemQuestionario = itemQuestionario;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The parent's fields are written first and the answer last; the Parcel constructor reads
        // in the same order, so the two must change together.
        super.writeToParcel(dest, flags);
        dest.writeParcelable(this.itemQuestionario, flags);
    }

    protected ClienteQuestionario(Parcel in) {
        super(in);
        // Reads the answer with ItemQuestionario's class loader so its class and CREATOR can be
        // resolved.
        this.itemQuestionario = in.readParcelable(ItemQuestionario.class.getClassLoader());
    }

    public static final Parcelable.Creator<ClienteQuestionario> CREATOR = new Parcelable.Creator<ClienteQuestionario>() {
        @Override
        public ClienteQuestionario createFromParcel(Parcel source) {
            return new ClienteQuestionario(source);
        }

        @Override
        public ClienteQuestionario[] newArray(int size) {
            return new ClienteQuestionario[size];
        }
    };
}
