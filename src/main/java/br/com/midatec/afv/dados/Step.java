package br.com.midatec.afv.dados;

import android.os.Parcel;
import android.os.Parcelable;

import br.com.midatec.afv.persistence.CuboRep;

/**
 * One level of the cube drill-down: the grouping (CuboRep.STEP) and the code picked at it (null
 * while the level is the open one).
 */
public class Step implements Parcelable {
    private String value;
    private CuboRep.STEP step;

    public Step(String value, CuboRep.STEP step) {
        this.value = value;
        this.step = step;
    }

    protected Step(Parcel in) {
        value = in.readString();
        step = CuboRep.STEP.valueOf(in.readString());
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public CuboRep.STEP getStep() {
        return step;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(value);
        dest.writeString(step.name());
    }

    public static final Parcelable.Creator<Step> CREATOR = new Parcelable.Creator<Step>() {
        @Override
        public Step createFromParcel(Parcel source) {
            return new Step(source);
        }

        @Override
        public Step[] newArray(int size) {
            return new Step[size];
        }
    };
}
