/*
 * Wraps a Representante as a checkable, sortable list item, copying its code, preposto, name and
 * selected flag.
 */
package br.com.midatec.afv.objetivos.filtro;

import androidx.annotation.NonNull;

import br.com.midatec.sinc.model.Representante;
import br.com.midatec.util.SimplesItemCheckable;

public class RepresentanteFiltro extends Representante implements Comparable<RepresentanteFiltro>, SimplesItemCheckable {

    public RepresentanteFiltro(Representante representante) {
        super(representante.getCodigo(), representante.getPreposto(), representante.getNome());
        setSelected(representante.isSelected());
    }

    @Override
    public String toString() {
        // Gives the text used both for display and for ordering, as "codigo-preposto: nome".
        return getCodigo() + "-" + getPreposto() + ": " + getNome();
    }

    @Override
    public int compareTo(@NonNull RepresentanteFiltro o) {
        // Compares the full strings, so two items with equal text compare as equal.
        return toString().compareTo(o.toString());
    }
}
