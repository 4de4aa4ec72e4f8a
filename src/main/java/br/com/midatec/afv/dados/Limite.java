/*
 * Holds a set of pricing limits: promotional, maximum and additional discounts, a maximum increase
 * and a minimum value. A type code tells whether the limit is expressed as a value or as a
 * discount, and callers read it through isTipoValor or isTipoDesconto instead of comparing the raw
 * code. The object is mutable and is passed between Android components as a Parcelable, where any
 * numeric limit may be null.
 */
package br.com.midatec.afv.dados;

import android.os.Parcel;
import android.os.Parcelable;

public class Limite implements Parcelable {

    /**
     * The two type codes recognised by isTipoValor and isTipoDesconto; any other code, or null,
     * makes both return false.
     */
    public static final String VALOR = "V";
    public static final String DESCONTO = "D";

    /**
     * Shared key string named for a client limit; unlike the type codes it is not final, so any
     * code can reassign it.
     */
    public static String KEY_LIMITE_CLIENTE = "limite_cliente";

    private String tipoLimite;
    private Double descontoPromocional;
    private Double descontoMaximo;
    private Double descontoAdicional;
    private Double acrescimoMaximo;
    private Double valorMinimo;

    /**
     * Arguments come in a different order from the parcel layout: the type code is first here but
     * is written fifth in writeToParcel.
     */
    public Limite(String tipoLimite, Double descontoPromocional, Double descontoMaximo, Double descontoAdicional, Double acrescimoMaximo, Double valorMinimo) {
        this.descontoPromocional = descontoPromocional;
        this.descontoMaximo = descontoMaximo;
        this.descontoAdicional = descontoAdicional;
        this.acrescimoMaximo = acrescimoMaximo;
        this.valorMinimo = valorMinimo;
        this.tipoLimite = tipoLimite;
    }

    public Double getAcrescimoMaximo() {
        return acrescimoMaximo;
    }

    public Double getDescontoAdicional() {
        return descontoAdicional;
    }

    public Double getDescontoMaximo() {
        return descontoMaximo;
    }

    public Double getDescontoPromocional() {
        return descontoPromocional;
    }

    public String getTipoLimite() {
        return tipoLimite;
    }

    public Double getValorMinimo() {
        return valorMinimo;
    }

    /**
     * Calling equals on the constant means a null type code does not throw; it yields false.
     */
    public boolean isTipoDesconto(){
        return Limite.DESCONTO.equals(getTipoLimite());
    }

    public boolean isTipoValor(){
        return Limite.VALOR.equals(getTipoLimite());
    }

    public void setAcrescimoMaximo(Double acrescimoMaximo) {
        this.acrescimoMaximo = acrescimoMaximo;
    }

    public void setDescontoAdicional(Double descontoAdicional) {
        this.descontoAdicional = descontoAdicional;
    }

    public void setDescontoMaximo(Double descontoMaximo) {
        this.descontoMaximo = descontoMaximo;
    }

    public void setDescontoPromocional(Double descontoPromocional) {
        this.descontoPromocional = descontoPromocional;
    }

    public void setTipoLimite(String tipoLimite) {
        this.tipoLimite = tipoLimite;
    }

    public void setValorMinimo(Double valorMinimo) {
        this.valorMinimo = valorMinimo;
    }

    /**
     * Only the four discount and increase limits appear in the text; the type code and minimum
     * value are left out.
     */
    @Override public String toString() {
        return "Limite{" +
                "descontoPromocional=" + descontoPromocional +
                ", descontoMaximo=" + descontoMaximo +
                ", descontoAdicional=" + descontoAdicional +
                ", acrescimoMaximo=" + acrescimoMaximo +
                '}';
    }

    @Override public int describeContents() {
        return 0;
    }

    /**
     * writeValue keeps null limits as null, unlike writeDouble. The Parcel constructor must read
     * these six in this same order.
     */
    @Override public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(this.descontoPromocional);
        dest.writeValue(this.descontoMaximo);
        dest.writeValue(this.descontoAdicional);
        dest.writeValue(this.acrescimoMaximo);
        dest.writeString(this.tipoLimite);
        dest.writeValue(this.valorMinimo);
    }

    /**
     * Mirrors writeToParcel: four readValue calls, then the type string, then the minimum value.
     * Each readValue result is cast to Double, so a null written for any limit comes back as null.
     */
    protected Limite(Parcel in) {
        this.descontoPromocional = (Double) in.readValue(Double.class.getClassLoader());
        this.descontoMaximo = (Double) in.readValue(Double.class.getClassLoader());
        this.descontoAdicional = (Double) in.readValue(Double.class.getClassLoader());
        this.acrescimoMaximo = (Double) in.readValue(Double.class.getClassLoader());
        this.tipoLimite = in.readString();
        this.valorMinimo = (Double) in.readValue(Double.class.getClassLoader());
    }

    public static final Parcelable.Creator<Limite> CREATOR = new Parcelable.Creator<Limite>() {
        @Override public Limite createFromParcel(Parcel source) {
            return new Limite(source);
        }

        @Override public Limite[] newArray(int size) {
            return new Limite[size];
        }
    };
}
