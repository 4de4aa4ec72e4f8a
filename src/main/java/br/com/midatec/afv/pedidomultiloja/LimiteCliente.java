/*
 * Holds a customer's four limits (maximum surcharge value, normal discount value, maximum
 * surcharge and normal discount) as mutable doubles. -1 in any of them marks the whole limit as
 * invalid. It implements Parcelable so it can travel in a Parcel: writeToParcel writes the four
 * doubles and the protected constructor reads them back in the same order through CREATOR.
 */
package br.com.midatec.afv.pedidomultiloja;

import android.os.Parcel;
import android.os.Parcelable;

public class LimiteCliente implements Parcelable {
    private double valorAcrescimoMaximo;
    private double valorDescontoNormal;
    private double acrescimoMaximo;
    private double descontoNormal;



    /**
     * The arguments follow the field order, with the two value fields first and the two plain
     * fields after.
     */
    public LimiteCliente(double valorAcrescimoMaximo, double valorDescontoNormal, double acrescimoMaximo, double descontoNormal) {
        this.valorAcrescimoMaximo = valorAcrescimoMaximo;
        this.valorDescontoNormal = valorDescontoNormal;
        this.acrescimoMaximo = acrescimoMaximo;
        this.descontoNormal = descontoNormal;
    }



    public double getAcrescimoMaximo() {
        return acrescimoMaximo;
    }



    public double getDescontoNormal() {
        return descontoNormal;
    }



    public double getValorAcrescimoMaximo() {
        return valorAcrescimoMaximo;
    }



    public double getValorDescontoNormal() {
        return valorDescontoNormal;
    }


    /**
     * Limite zerado é considerado válido; apenas o valor -1 marca um limite inválido.
     * @return true se todos os valores forem diferentes de -1
     */
    public boolean isLimiteValido() {
        return valorAcrescimoMaximo != -1 &&
               valorDescontoNormal != -1 &&
               acrescimoMaximo != -1 &&
               descontoNormal != -1;
    }


    public void setAcrescimoMaximo(double acrescimoMaximo) {
        this.acrescimoMaximo = acrescimoMaximo;
    }

    public void setDescontoNormal(double descontoNormal) {
        this.descontoNormal = descontoNormal;
    }

    public void setValorAcrescimoMaximo(double valorAcrescimoMaximo) {
        this.valorAcrescimoMaximo = valorAcrescimoMaximo;
    }

    public void setValorDescontoNormal(double valorDescontoNormal) {
        this.valorDescontoNormal = valorDescontoNormal;
    }

    /**
     * Returns 0 because only doubles are written, with no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order must match the reads in the Parcel constructor exactly, since a Parcel
     * stores values by position only. Swapping two writes would silently swap those limits.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeDouble(this.valorAcrescimoMaximo);
        dest.writeDouble(this.valorDescontoNormal);
        dest.writeDouble(this.acrescimoMaximo);
        dest.writeDouble(this.descontoNormal);
    }



    protected LimiteCliente(Parcel in) {
        this.valorAcrescimoMaximo = in.readDouble();
        this.valorDescontoNormal = in.readDouble();
        this.acrescimoMaximo = in.readDouble();
        this.descontoNormal = in.readDouble();
    }

    /**
     * Android uses this to rebuild instances and typed arrays from a Parcel. Parcelable requires
     * it to be a public static final field named CREATOR.
     */
    public static final Parcelable.Creator<LimiteCliente> CREATOR = new Parcelable.Creator<LimiteCliente>() {
        @Override
        public LimiteCliente createFromParcel(Parcel source) {
            return new LimiteCliente(source);
        }



        @Override
        public LimiteCliente[] newArray(int size) {
            return new LimiteCliente[size];
        }
    };
}
