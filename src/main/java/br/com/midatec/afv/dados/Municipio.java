/*
 * Holds one municipality's code, city name, state and freight settings: a percentage and a
 * per-cubic-metre value for each of three freight variants, plus a calculation type and a base
 * type. getTipoCalculoFrete falls back to the global Param setting when the stored type is
 * negative, so callers get a usable calculation type whether or not the municipality defines its
 * own. Instances cross Android component boundaries as a Parcelable, where the fields are written
 * and read back in one fixed order. clone builds an independent copy through the setters.
 */
package br.com.midatec.afv.dados;

import android.os.Parcel;
import android.os.Parcelable;

import br.com.midatec.afv.parametro.Param;

public class Municipio implements Parcelable {

    private String codigo;
    private String cidade;
    private String estado;
    private double percFrete;
    private double percFreteFob;
    private double percFreteCifFob;
    private double vrMetroCubicoFrete;
    private double vrMetroCubicoFreteFob;
    private double vrMetroCubicoFreteCifFob;
    /**
     * A negative value means "use the global setting". The no-argument constructor leaves it at 0,
     * so the fallback happens only when a negative value is set explicitly or arrives through a
     * parcel.
     */
    private int tipoCalculoFrete;
    private int tipoBaseFrete;

    public Municipio() { }

    public String getCidade() {
        return cidade;
    }

    public String getCodigo() {
        return codigo;
    }

    public String getEstado() { return estado; }

    public double getPercFrete() { return percFrete; }

    public double getPercFreteCifFob() { return percFreteCifFob; }

    public double getPercFreteFob() { return percFreteFob; }

    public int getTipoBaseFrete() { return tipoBaseFrete; }

    /**
     * Example: a stored -1 returns Param.getParam().getTipoCalculoFrete(), while a stored 0 or 2
     * is returned unchanged. When the value is negative, Param.getParam() must already return an
     * instance.
     */
    public int getTipoCalculoFrete() {
        if (tipoCalculoFrete >= 0) {
            return tipoCalculoFrete;
        }
        return Param.getParam().getTipoCalculoFrete();
    }

    public double getVrMetroCubicoFrete() { return vrMetroCubicoFrete; }

    public double getVrMetroCubicoFreteCifFob() { return vrMetroCubicoFreteCifFob; }

    public double getVrMetroCubicoFreteFob() { return vrMetroCubicoFreteFob; }

    public void setCidade(String cidade) {
        this.cidade = cidade;
    }

    public void setCodigo(String codigo) {
        this.codigo = codigo;
    }

    public void setEstado(String estado) { this.estado = estado; }

    public void setPercFrete(double percFrete) { this.percFrete = percFrete; }

    public void setPercFreteCifFob(double percFreteCifFob) { this.percFreteCifFob = percFreteCifFob; }

    public void setPercFreteFob(double percFreteFob) { this.percFreteFob = percFreteFob; }

    public void setTipoBaseFrete(int tipoBaseFrete) { this.tipoBaseFrete = tipoBaseFrete; }

    public void setTipoCalculoFrete(int tipoCalculoFrete) { this.tipoCalculoFrete = tipoCalculoFrete; }

    public void setVrMetroCubicoFrete(double vrMetroCubicoFrete) { this.vrMetroCubicoFrete = vrMetroCubicoFrete; }

    public void setVrMetroCubicoFreteCifFob(double vrMetroCubicoFreteCifFob) {
        this.vrMetroCubicoFreteCifFob = vrMetroCubicoFreteCifFob;
    }

    public void setVrMetroCubicoFreteFob(double vrMetroCubicoFreteFob) {
        this.vrMetroCubicoFreteFob = vrMetroCubicoFreteFob;
    }

    @Override
    public String toString() {
        return cidade;
    }

    /* ------------ PARCELABLE ------------ */

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order must match the read order in Municipio(Parcel) exactly. A new field has to
     * be added at the same position in both, or every later field is read from the wrong slot.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(codigo);
        dest.writeString(cidade);
        dest.writeString(estado);
        dest.writeDouble(percFrete);
        dest.writeDouble(percFreteFob);
        dest.writeDouble(percFreteCifFob);
        dest.writeDouble(vrMetroCubicoFrete);
        dest.writeDouble(vrMetroCubicoFreteFob);
        dest.writeDouble(vrMetroCubicoFreteCifFob);
        dest.writeInt(tipoCalculoFrete);
        dest.writeInt(tipoBaseFrete);
    }

    /**
     * Stores every value as given without validation. Passing a negative tipoCalculoFrete here
     * turns on the global fallback in getTipoCalculoFrete.
     */
    public Municipio(String codigo, String cidade, String estado, double percFrete, double percFreteFob,
                     double percFreteCifFob, double vrMetroCubicoFrete, double vrMetroCubicoFreteFob,
                     double vrMetroCubicoFreteCifFob, int tipoCalculoFrete, int tipoBaseFrete) {
        this.codigo = codigo;
        this.cidade = cidade;
        this.estado = estado;
        this.percFrete = percFrete;
        this.percFreteFob = percFreteFob;
        this.percFreteCifFob = percFreteCifFob;
        this.vrMetroCubicoFrete = vrMetroCubicoFrete;
        this.vrMetroCubicoFreteFob = vrMetroCubicoFreteFob;
        this.vrMetroCubicoFreteCifFob = vrMetroCubicoFreteCifFob;
        this.tipoCalculoFrete = tipoCalculoFrete;
        this.tipoBaseFrete = tipoBaseFrete;
    }

    /**
     * Copies the raw tipoCalculoFrete rather than the getter's resolved value, so a negative value
     * in the source stays negative in the copy. Strings are shared references, which is harmless
     * because they are immutable.
     */
    public Municipio clone () {
        Municipio clone = new Municipio();
        clone.setCidade(cidade);
        clone.setCodigo(codigo);
        clone.setEstado(estado);
        clone.setPercFrete(percFrete);
        clone.setPercFreteFob(percFreteFob);
        clone.setPercFreteCifFob(percFreteCifFob);
        clone.setVrMetroCubicoFrete(vrMetroCubicoFrete);
        clone.setVrMetroCubicoFreteFob(vrMetroCubicoFreteFob);
        clone.setVrMetroCubicoFreteCifFob(vrMetroCubicoFreteCifFob);
        clone.setTipoCalculoFrete(tipoCalculoFrete);
        clone.setTipoBaseFrete(tipoBaseFrete);
        return clone;
    }

    /**
     * Reads the fields back in the same order that writeToParcel wrote them.
     */
    protected Municipio(Parcel in) {
        codigo = in.readString();
        cidade = in.readString();
        estado = in.readString();
        percFrete = in.readDouble();
        percFreteFob = in.readDouble();
        percFreteCifFob = in.readDouble();
        vrMetroCubicoFrete = in.readDouble();
        vrMetroCubicoFreteFob = in.readDouble();
        vrMetroCubicoFreteCifFob = in.readDouble();
        tipoCalculoFrete = in.readInt();
        tipoBaseFrete = in.readInt();
    }

    /**
     * Android uses this factory to rebuild instances from a Parcel and to allocate arrays of them.
     */
    public static final Creator<Municipio> CREATOR = new Creator<Municipio>() {
        @Override
        public Municipio createFromParcel(Parcel in) {
            return new Municipio(in);
        }

        @Override
        public Municipio[] newArray(int size) {
            return new Municipio[size];
        }
    };
}
