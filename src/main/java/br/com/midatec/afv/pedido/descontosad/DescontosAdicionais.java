/*
 * Holds up to five optional percentage discounts for one order, combines them into a single
 * equivalent percentage, and moves them between components as a Parcelable. Each discount is
 * stored as a nullable Double, and null means "not set". Null values survive both the parcel round
 * trip and the total calculation. The field order written in writeToParcel must match the order
 * read in the Parcel constructor.
 */
package br.com.midatec.afv.pedido.descontosad;

import android.os.Parcel;
import android.os.Parcelable;

public class DescontosAdicionais implements Parcelable {

    private String numeroPedido;
    /**
     * Each discount is a percentage such as 10 for ten percent; null means absent and
     * calcDescontoTotal skips it.
     */
    private Double desconto1;
    private Double desconto2;
    private Double desconto3;
    private Double desconto4;
    private Double desconto5;


    public DescontosAdicionais() {

    }

    /**
     * True only when none of the five discounts has a value, so a caller can tell an empty set
     * apart from one whose total happens to be zero.
     */
    public boolean allDescontosNull() {
        if ((desconto1 == null) && (desconto2 == null) && (desconto3 == null) &&
            (desconto4 == null) && (desconto5 == null)) {
            return true;
        }
        return false;
    }

    public Double getDesconto1() {
        return desconto1;
    }

    public Double getDesconto2() {
        return desconto2;
    }

    public Double getDesconto3() {
        return desconto3;
    }

    public Double getDesconto4() {
        return desconto4;
    }

    public Double getDesconto5() {
        return desconto5;
    }

    public String getNumeroPedido() {
        return numeroPedido;
    }

    public void setDesconto1(Double desconto1) {
        this.desconto1 = desconto1;
    }

    public void setDesconto2(Double desconto2) {
        this.desconto2 = desconto2;
    }

    public void setDesconto3(Double desconto3) {
        this.desconto3 = desconto3;
    }

    public void setDesconto4(Double desconto4) {
        this.desconto4 = desconto4;
    }

    public void setDesconto5(Double desconto5) {
        this.desconto5 = desconto5;
    }

    public void setNumeroPedido(String numeroPedido) {
        this.numeroPedido = numeroPedido;
    }

    /**
     * Applies the discounts one after another rather than adding them, and returns the combined
     * percentage. Example: 10 and 20 give 0.90 × 0.80 = 0.72, so the result is 100 − 72 = 28, not
     * 30. If every discount is null, result stays 1 and the method returns 0.
     */
    public double calcDescontoTotal() {
        try {
            double result = 1;
            if (desconto1 != null)
                result *= (100 - desconto1) / 100;

            if (desconto2 != null)
                result *= (100 - desconto2) / 100;

            if (desconto3 != null)
                result *= (100 - desconto3) / 100;

            if (desconto4 != null)
                result *= (100 - desconto4) / 100;

            if (desconto5 != null)
                result *= (100 - desconto5) / 100;

            // Converts the remaining fraction back into a percentage off; values above 100 in any
            // slot make the factor negative and the total exceed 100.
            return 100 - (result * 100);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    @Override
    public String toString() {
        return "DescontosAdicionais{" +
                "numeroPedido='" + numeroPedido + '\'' +
                ", desconto1=" + desconto1 +
                ", desconto2=" + desconto2 +
                ", desconto3=" + desconto3 +
                ", desconto4=" + desconto4 +
                ", desconto5=" + desconto5 +
                '}';
    }

    //------------------------------------------
    // Parcelable
    //------------------------------------------
    public DescontosAdicionais(String numeroPedido, Double desconto1, Double desconto2,
            Double desconto3, Double desconto4, Double desconto5) {
        this.numeroPedido = numeroPedido;
        this.desconto1 = desconto1;
        this.desconto2 = desconto2;
        this.desconto3 = desconto3;
        this.desconto4 = desconto4;
        this.desconto5 = desconto5;
    }

    public DescontosAdicionais(Parcel in) {
        numeroPedido = in.readString();
        // readValue restores a null written by writeValue, so an unset discount stays null instead
        // of becoming 0.
        desconto1 = (Double)in.readValue(Double.class.getClassLoader());
        desconto2 = (Double)in.readValue(Double.class.getClassLoader());
        desconto3 = (Double)in.readValue(Double.class.getClassLoader());
        desconto4 = (Double)in.readValue(Double.class.getClassLoader());
        desconto5 = (Double)in.readValue(Double.class.getClassLoader());
    }

    /**
     * Required by the Parcelable contract so Android can rebuild instances, and arrays of them,
     * from a Parcel.
     */
    public static final Parcelable.Creator<DescontosAdicionais> CREATOR
            = new Parcelable.Creator<DescontosAdicionais>() {
        public DescontosAdicionais createFromParcel(Parcel in) {
            return new DescontosAdicionais(in);
        }

        public DescontosAdicionais[] newArray(int size) {
            return new DescontosAdicionais[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // Written order must stay the same as the read order in the Parcel constructor, or values
        // land in the wrong fields.
        parcel.writeString(numeroPedido);
        parcel.writeValue(desconto1);
        parcel.writeValue(desconto2);
        parcel.writeValue(desconto3);
        parcel.writeValue(desconto4);
        parcel.writeValue(desconto5);
    }
}
