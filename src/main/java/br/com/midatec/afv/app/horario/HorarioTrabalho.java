/*
 * Parcelable value object for one working-hours row: an int code, a weekday and four time strings
 * for start, interval start, interval end and end. writeToParcel and the Parcel constructor must
 * use the same order, the five strings first and the code last, or the fields are read into the
 * wrong slots. CREATOR goes through the protected Parcel constructor to rebuild instances and
 * arrays.
 */
package br.com.midatec.afv.app.horario;

import android.os.Parcel;
import android.os.Parcelable;

public class HorarioTrabalho implements Parcelable {

    private int codigo;
    private String diaSemana;
    private String horarioInicial;
    private String incioIntervalo;
    private String fimIntervalo;
    private String horarioFinal;

    public HorarioTrabalho() {
    }

    public int getCodigo() {
        return codigo;
    }

    public String getDiaSemana() {
        return diaSemana;
    }

    public String getFimIntervalo() {
        return fimIntervalo;
    }

    public String getHorarioFinal() {
        return horarioFinal;
    }

    public String getHorarioInicial() {
        return horarioInicial;
    }

    public String getIncioIntervalo() {
        return incioIntervalo;
    }

    public void setCodigo(int codigo) {
        this.codigo = codigo;
    }

    public void setDiaSemana(String diaSemana) {
        this.diaSemana = diaSemana;
    }

    public void setFimIntervalo(String fimIntervalo) {
        this.fimIntervalo = fimIntervalo;
    }

    public void setHorarioFinal(String horarioFinal) {
        this.horarioFinal = horarioFinal;
    }

    public void setHorarioInicial(String horarioInicial) {
        this.horarioInicial = horarioInicial;
    }

    public void setIncioIntervalo(String incioIntervalo) {
        this.incioIntervalo = incioIntervalo;
    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written to the parcel.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        // Writes the strings in declaration order and the int last; the Parcel constructor reads
        // in exactly this order.
        dest.writeString(diaSemana);
        dest.writeString(horarioInicial);
        dest.writeString(incioIntervalo);
        dest.writeString(fimIntervalo);
        dest.writeString(horarioFinal);
        dest.writeInt(codigo);
    }

    /**
     * Android finds this public static CREATOR field by name when unmarshalling a HorarioTrabalho.
     */
    public static final Parcelable.Creator<HorarioTrabalho> CREATOR = new Parcelable.Creator<HorarioTrabalho>() {

        @Override
        public HorarioTrabalho createFromParcel(Parcel source) {
            return new HorarioTrabalho(source);
        }

        @Override
        public HorarioTrabalho[] newArray(int size) {
            return new HorarioTrabalho[size];
        }

    };

    /**
     * Any change to the read order here must be mirrored in writeToParcel, since Parcel data
     * carries no field names.
     */
    protected HorarioTrabalho(Parcel in) {

        diaSemana = in.readString();
        horarioInicial = in.readString();
        incioIntervalo = in.readString();
        fimIntervalo = in.readString();
        horarioFinal = in.readString();
        codigo = in.readInt();

    }
}
