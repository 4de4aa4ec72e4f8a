/*
 * Carries one tax setup for pricing: ICMS, PIS and COFINS rates as nullable Double, DIFAL and FCP
 * as primitive double, plus string flags about the PIS/COFINS base and the person type. It crosses
 * Android components as a Parcelable. Every field goes through Parcel.writeValue and readValue in
 * one fixed order, which keeps null Double and String values intact across the trip.
 */
package br.com.midatec.afv.dados;

import android.os.Parcel;
import android.os.Parcelable;

public class Tributacao implements Parcelable {

    /**
     * Android rebuilds instances through this CREATOR; it delegates to the protected Parcel
     * constructor.
     */
    public static final Creator<Tributacao> CREATOR = new Creator<Tributacao>() {
        @Override
        public Tributacao createFromParcel(Parcel source) {
            return new Tributacao(source);
        }

        @Override
        public Tributacao[] newArray(int size) {
            return new Tributacao[size];
        }
    };
    private Double icms;

    private Double pis;
    private Double cofins;
    private String retiraICSMSPisCofins;
    private String tipoPessoa;
    /**
     * difal and fcp are primitives, unlike icms, pis and cofins, so they can never hold null.
     */
    private double difal;
    private double fcp;
    private String reduzFcpBasePisCofins;
    private String reduzDifalBasePisCofins;

    /**
     * difal and fcp arrive as Double and are unboxed on assignment, so passing null for either
     * throws NullPointerException, while null is accepted for the three other rates.
     */
    public Tributacao(Double icms, Double pis, Double cofins, String retiraICSMSPisCofins, String tipoPessoa, Double difal, Double fcp, String reduzFCPBasePisCofins, String reduzDIFALBasePisCofins) {

        this.icms = icms;
        this.pis = pis;
        this.cofins = cofins;
        this.retiraICSMSPisCofins = retiraICSMSPisCofins;
        this.tipoPessoa = tipoPessoa;
        this.difal = difal;
        this.fcp = fcp;
        this.reduzFcpBasePisCofins = reduzFCPBasePisCofins;
        this.reduzDifalBasePisCofins = reduzDIFALBasePisCofins;
    }

    public double getDifal() {
        return difal;
    }

    public double getFcp() {
        return fcp;
    }

    public Double getIcms() {
        return icms;
    }

    public String getReduzDifalBasePisCofins() {
        return reduzDifalBasePisCofins;
    }

    public String getReduzFcpBasePisCofins() {
        return reduzFcpBasePisCofins;
    }

    public String getRetiraICSMSPisCofins() {
        return retiraICSMSPisCofins;
    }

    public String getTipoPessoa() {
        return tipoPessoa;
    }

    public void setCofins(Double cofins) {
        this.cofins = cofins;
    }

    public void setDifal(double difal) {
        this.difal = difal;
    }

    public void setFcp(double fcp) {
        this.fcp = fcp;
    }

    public void setIcms(Double icms) {
        this.icms = icms;
    }

    public void setPis(Double pis) {
        this.pis = pis;
    }

    public void setReduzDifalBasePisCofins(String reduzDifalBasePisCofins) {
        this.reduzDifalBasePisCofins = reduzDifalBasePisCofins;
    }

    public void setReduzFcpBasePisCofins(String reduzFcpBasePisCofins) {
        this.reduzFcpBasePisCofins = reduzFcpBasePisCofins;
    }

    public void setRetiraICSMSPisCofins(String retiraICSMSPisCofins) {
        this.retiraICSMSPisCofins = retiraICSMSPisCofins;
    }

    public void setTipoPessoa(String tipoPessoa) {
        this.tipoPessoa = tipoPessoa;
    }

    @Override
    public String toString() {
        // Shows only the three main rates; a null rate prints as "null", e.g. "ICMS :18.0 PIS
        // :null Cofins:7.6".
        return "ICMS :" + this.icms + "" +
                " PIS :" + this.pis + "Cofins:" + this.cofins;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeValue stores a type tag before each value, which lets nulls and the Double/String
        // types round-trip; the order here must match the Parcel constructor field for field.
        dest.writeValue(this.icms);
        dest.writeValue(this.pis);
        dest.writeValue(this.cofins);
        dest.writeValue(this.retiraICSMSPisCofins);
        dest.writeValue(this.tipoPessoa);
        // difal and fcp are boxed to Double here, so they are written with the same tag as the
        // nullable rates.
        dest.writeValue(this.difal);
        dest.writeValue(this.fcp);
        dest.writeValue(this.reduzFcpBasePisCofins);
        dest.writeValue(this.reduzDifalBasePisCofins);
    }

    protected Tributacao(Parcel in) {
        // readValue returns Object, so each value is cast back to the type written at the same
        // position.
        this.icms = (Double) in.readValue(Double.class.getClassLoader());
        this.pis = (Double) in.readValue(Double.class.getClassLoader());
        this.cofins = (Double) in.readValue(Double.class.getClassLoader());
        this.retiraICSMSPisCofins = (String) in.readValue(String.class.getClassLoader());
        this.tipoPessoa = (String) in.readValue(String.class.getClassLoader());
        // The (double) cast unboxes the Double read back; it cannot meet null because
        // writeToParcel always wrote a boxed primitive at this position.
        this.difal = (double) in.readValue(Double.class.getClassLoader());
        this.fcp = (double) in.readValue(Double.class.getClassLoader());
        this.reduzFcpBasePisCofins = (String) in.readValue(String.class.getClassLoader());
        this.reduzDifalBasePisCofins = (String) in.readValue(String.class.getClassLoader());

    }
}
