/*
 * A Parcelable list of representatives whose per-item selected flag determines the filter. count
 * and getCodigoRepresentantesSelected recompute the selection on each call. A parcel round trip
 * rebuilds each item as a RepresentanteFiltro.
 */
package br.com.midatec.afv.objetivos.filtro;

import android.os.Parcel;
import android.os.Parcelable;

import br.com.midatec.sinc.model.Representante;

import com.google.common.collect.Collections2;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class Filtro implements Parcelable {

    private List<RepresentanteFiltro> representantes;

    public Filtro() {
        representantes = new ArrayList<>(0);
    }

    /**
     * Returns a fresh list of the items whose isSelected is true.
     */
    private List<RepresentanteFiltro> getRepresentantesSelected() {
        return new ArrayList<>(Collections2.filter(representantes, Representante::isSelected));
    }

    public int count() {
        return getRepresentantesSelected().size();
    }

    public List<String> getCodigoRepresentantesSelected() {
        // The HashSet drops duplicate codes and does not keep list order; for example, selected
        // codes 1, 1 and 2 give two entries in any order.
        Set<String> set = new HashSet<>(Collections2.transform(getRepresentantesSelected(), Representante::getCodigo));
        return new ArrayList<>(set);
    }

    public List<RepresentanteFiltro> getRepresentantes() {
        return representantes;
    }

    public void setRepresentantes(List<RepresentanteFiltro> representantes) {
        // Copies the list, so later changes to the caller's list do not affect this filter.
        this.representantes = new ArrayList<>(representantes);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(this.representantes);
    }

    protected Filtro(Parcel in) {
        this.representantes = new ArrayList<>();
        // Items are read back as plain Representante records and wrapped again, so the list holds
        // RepresentanteFiltro after unparcelling.
        for (Representante representante : in.createTypedArrayList(Representante.CREATOR)) {
            this.representantes.add(new RepresentanteFiltro(representante));
        }
    }

    public static final Creator<Filtro> CREATOR = new Creator<Filtro>() {
        @Override
        public Filtro createFromParcel(Parcel source) {
            return new Filtro(source);
        }

        @Override
        public Filtro[] newArray(int size) {
            return new Filtro[size];
        }
    };
}
