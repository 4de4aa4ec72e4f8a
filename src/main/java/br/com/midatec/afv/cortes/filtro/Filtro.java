/*
 * Holds the cuts filter: an optional date period and a text query. It is Parcelable so it can
 * travel in fragment argument bundles. It writes the query and then each date as epoch
 * milliseconds, with -1 for null, and the Parcel constructor reads them back in the same order.
 * equals and hashCode use all three fields, and copy returns a new Filtro with the same values for
 * DialogFiltro to edit.
 */
package br.com.midatec.afv.cortes.filtro;

import android.os.Parcel;
import android.os.Parcelable;

import br.com.midatec.util.Objects;

import java.util.Date;

public class Filtro implements Parcelable {
    private Date dataInicial;
    private Date dataFinal;
    private String query;

    public Filtro() {
        // The query starts empty rather than null and the dates stay null, so hasPeriod and
        // hasQuery are both false.
        this.query = "";
    }

    public Filtro(Date inicial, Date finalDate) {
        this.dataInicial = inicial;
        this.dataFinal = finalDate;
        this.query = "";
    }

    /**
     * Reads in exactly the order writeToParcel writes (query, start date, end date); changing the
     * order on one side only would mix up the fields.
     */
    protected Filtro(Parcel in) {
        query = in.readString();
        long tmpDataInicial = in.readLong();
        dataInicial = tmpDataInicial != -1 ? new Date(tmpDataInicial) : null;
        long tmpDataFinal = in.readLong();
        dataFinal = tmpDataFinal != -1 ? new Date(tmpDataFinal) : null;
    }

    public static final Creator<Filtro> CREATOR = new Creator<Filtro>() {
        @Override
        public Filtro createFromParcel(Parcel in) {
            return new Filtro(in);
        }

        @Override
        public Filtro[] newArray(int size) {
            return new Filtro[size];
        }
    };

    public Filtro copy() {
        // The copy shares the same Date instances, so replacing a date on either object leaves the
        // other alone, but mutating a shared Date affects both.
        Filtro copy = new Filtro();
        copy.setDataInicial(getDataInicial());
        copy.setDataFinal(getDataFinal());
        copy.setQuery(getQuery());

        return copy;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Filtro filtro = (Filtro) o;
        return Objects.equals(dataInicial, filtro.dataInicial) &&
                Objects.equals(dataFinal, filtro.dataFinal) &&
                Objects.equals(query, filtro.query);
    }

    public Date getDataFinal() {
        return dataFinal;
    }

    public Date getDataInicial() {
        return dataInicial;
    }

    public String getQuery() {
        return query;
    }

    /**
     * Both dates are required; a Filtro with only one of them has no period.
     */
    public boolean hasPeriod() {
        return dataInicial != null && dataFinal != null;
    }

    public boolean hasQuery() {
        // Whitespace-only text counts as no query; for example, "  " trims to nothing and gives
        // false.
        return query != null && !query.trim().isEmpty();
    }

    @Override
    public int hashCode() {
        return Objects.hash(dataInicial, dataFinal, query);
    }

    public void setDataFinal(Date dataFinal) {
        this.dataFinal = dataFinal;
    }

    public void setDataInicial(Date dataInicial) {
        this.dataInicial = dataInicial;
    }

    public void setQuery(String query) {
        this.query = query;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(query);
        // -1 stands for a null date, and the Parcel constructor turns -1 back into null.
        dest.writeLong(this.dataInicial != null ? this.dataInicial.getTime() : -1);
        dest.writeLong(this.dataFinal != null ? this.dataFinal.getTime() : -1);
    }
}
