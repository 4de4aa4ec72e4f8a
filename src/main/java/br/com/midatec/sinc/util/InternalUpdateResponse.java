/*
 * Holds three version strings and carries them between Android components as a Parcelable.
 * UpdateVersionActivity reads it from an intent extra, using versaoObs as display text and
 * versaoFixed as the download address. writeToParcel and the Parcel constructor must keep the same
 * field order, and CREATOR is what the platform uses to rebuild instances.
 */
package br.com.midatec.sinc.util;

import android.os.Parcel;
import android.os.Parcelable;

public class InternalUpdateResponse implements Parcelable {

    private String versaoBug;
    private String versaoFixed;
    private String versaoObs;

    public InternalUpdateResponse() {
    }

    public String getVersaoBug() {
        return versaoBug;
    }

    public String getVersaoFixed() {
        return versaoFixed;
    }

    public String getVersaoObs() {
        return versaoObs;
    }

    public void setVersaoBug(String versaoBug) {
        this.versaoBug = versaoBug;
    }

    public void setVersaoFixed(String versaoFixed) {
        this.versaoFixed = versaoFixed;
    }

    public void setVersaoObs(String versaoObs) {
        this.versaoObs = versaoObs;
    }

    @Override
    public String toString() {
        return "InternalUpdateResponse{" +
                "versaoBug='" + versaoBug + '\'' +
                ", versaoFixed='" + versaoFixed + '\'' +
                ", versaoObs='" + versaoObs + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Fields are written in the order bug, fixed, obs; the Parcel constructor reads them back
        // in this same order, so reordering one side alone would swap the values.
        dest.writeString(this.versaoBug);
        dest.writeString(this.versaoFixed);
        dest.writeString(this.versaoObs);
    }

    /**
     * Rebuilds an instance from a Parcel filled by writeToParcel; the reads must match its write
     * order exactly.
     */
    protected InternalUpdateResponse(Parcel in) {
        this.versaoBug = in.readString();
        this.versaoFixed = in.readString();
        this.versaoObs = in.readString();
    }


    /**
     * The platform looks up this static field by name when unparcelling, for example in
     * getParcelableExtra in UpdateVersionActivity.
     */
    public static final Parcelable.Creator<InternalUpdateResponse> CREATOR = new Parcelable.Creator<InternalUpdateResponse>() {
        @Override
        public InternalUpdateResponse createFromParcel(Parcel source) {
            return new InternalUpdateResponse(source);
        }

        @Override
        public InternalUpdateResponse[] newArray(int size) {
            return new InternalUpdateResponse[size];
        }
    };
}
