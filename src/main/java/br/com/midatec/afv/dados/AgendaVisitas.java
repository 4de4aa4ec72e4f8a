/*
 * Represents one scheduled visit as plain strings for periodicity, base date, time, client, note,
 * representative and a sent flag. It can be copied with clone or passed between Android components
 * as a Parcel. The sent flag drives two checks: isEnviado is true only for "S" and permiteExcluir
 * is true only for "N", so any other non-null value gives false from both.
 */
package br.com.midatec.afv.dados;

import android.os.Parcel;
import android.os.Parcelable;

public class AgendaVisitas implements Parcelable {

    /**
     * These are the values stored in enviado; isEnviado and permiteExcluir compare against the
     * same literals instead of these constants, so editing a constant here leaves those checks
     * unchanged.
     */
    public static final String ENVIADO = "S";
    public static final String NAO_ENVIADO = "N";

    private String periodicidade;
    private String dataBase;
    private String horario;
    private String codigoCliente;
    private String observacao;

    private String codigoRepresentante;
    private String enviado;

    public AgendaVisitas() {
    }

    public String getCodigoCliente() {
        return codigoCliente;
    }

    public String getCodigoRepresentante() {
        return codigoRepresentante;
    }

    public String getDataBase() {
        return dataBase;
    }

    public String getEnviado() {
        return enviado;
    }

    public String getHorario() {
        return horario;
    }

    public String getObservacao() {
        return observacao;
    }

    public String getPeriodicidade() {
        return periodicidade;
    }

    /**
     * Calls equals on the field itself, so enviado must be set before this runs; a null value
     * throws NullPointerException.
     */
    public boolean isEnviado() {
        return enviado.equals("S");
    }

    /**
     * Puts the literal first, so a null enviado just returns false.
     */
    public boolean permiteExcluir() {
        return "N".equals(enviado);
    }

    public void setCodigoCliente(String codigoCliente) {
        this.codigoCliente = codigoCliente;
    }

    public void setCodigoRepresentante(String codigoRepresentante) {
        this.codigoRepresentante = codigoRepresentante;
    }

    public void setDataBase(String dataBase) {
        this.dataBase = dataBase;
    }

    public void setEnviado(String enviado) {
        this.enviado = enviado;
    }

    public void setHorario(String horario) {
        this.horario = horario;
    }

    public void setObservacao(String observacao) {
        this.observacao = observacao;
    }

    public void setPeriodicidade(String periodicidade) {
        this.periodicidade = periodicidade;
    }

    @Override
    public String toString() {
        // Example: with only codigoCliente set to "10", this prints {periodicidade='null', ...,
        // codigoCliente='10', ...}, because null fields are joined as the text null.
        return
                "{" +
                "periodicidade='" + periodicidade + '\'' +
                ", dataBase='" + dataBase + '\'' +
                ", horario='" + horario + '\'' +
                ", codigoCliente='" + codigoCliente + '\'' +
                ", observacao='" + observacao + '\'' +
                ", codigoRepresentante='" + codigoRepresentante + '\'' +
                ", enviado='" + enviado + '\'' +
                '}'
                ;
    }

    /**
     * The parameter order differs from the field order: enviado comes before codigoRepresentante
     * here, while the Parcel writes codigoRepresentante first.
     */
    public AgendaVisitas(String periodicidade, String dataBase, String horario, String codigoCliente, String observacao, String enviado, String codigoRepresentante) {
        this.periodicidade = periodicidade;
        this.dataBase = dataBase;
        this.horario = horario;
        this.codigoCliente = codigoCliente;
        this.observacao = observacao;
        this.codigoRepresentante = codigoRepresentante;
        setEnviado(enviado);
    }

    @Override
    public AgendaVisitas clone() {
        AgendaVisitas visitas = new AgendaVisitas();
        visitas.setPeriodicidade(this.getPeriodicidade());
        visitas.setDataBase(this.getDataBase());
        visitas.setHorario(this.getHorario());
        visitas.setCodigoCliente(this.getCodigoCliente());
        visitas.setObservacao(this.getObservacao());
        visitas.setCodigoRepresentante(this.getCodigoRepresentante());
        visitas.setEnviado(this.getEnviado());
        return visitas;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes seven strings in a fixed order, and the Parcel constructor below must read them
        // in this same sequence.
        dest.writeString(this.periodicidade);
        dest.writeString(this.dataBase);
        dest.writeString(this.horario);
        dest.writeString(this.codigoCliente);
        dest.writeString(this.observacao);
        dest.writeString(this.codigoRepresentante);
        dest.writeString(this.enviado);
    }

    protected AgendaVisitas(Parcel in) {
        this.periodicidade = in.readString();
        this.dataBase = in.readString();
        this.horario = in.readString();
        this.codigoCliente = in.readString();
        this.observacao = in.readString();
        this.codigoRepresentante = in.readString();
        this.enviado = in.readString();
    }

    /**
     * Android finds this static field by name to rebuild instances from a Parcel.
     */
    public static final Parcelable.Creator<AgendaVisitas> CREATOR = new Parcelable.Creator<AgendaVisitas>() {
        @Override
        public AgendaVisitas createFromParcel(Parcel source) {
            return new AgendaVisitas(source);
        }

        @Override
        public AgendaVisitas[] newArray(int size) {
            return new AgendaVisitas[size];
        }
    };
}
