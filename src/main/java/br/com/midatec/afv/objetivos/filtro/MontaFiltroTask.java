/*
 * A background job that builds a Filtro from every stored representative. Each representative is
 * wrapped as a RepresentanteFiltro, and the list is sorted by its text form.
 */
package br.com.midatec.afv.objetivos.filtro;

import br.com.midatec.afv.representante.repo.RepresentanteRep;
import br.com.midatec.async.SingleAsynchronous;
import br.com.midatec.sinc.model.Representante;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MontaFiltroTask extends SingleAsynchronous<Void, Filtro> {

    private List<RepresentanteFiltro> getRepresentantes() {
        List<Representante> list = RepresentanteRep.getInstance().getAll();

        List<RepresentanteFiltro> result = new ArrayList<>(list.size());

        for (Representante representante : list)
            result.add(new RepresentanteFiltro(representante));

        // The sort uses compareTo on the "codigo-preposto: nome" string, so it is lexicographic;
        // code "10" sorts before code "2".
        Collections.sort(result);

        return result;
    }

    @Override
    public Filtro doInBackground(Void input) {

        Filtro result = new Filtro();
        // setRepresentantes copies this already sorted list, and the copy keeps the order.
        result.setRepresentantes(getRepresentantes());

        return result;
    }
}
