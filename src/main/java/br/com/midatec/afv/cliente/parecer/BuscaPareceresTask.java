/*
 * A background task that loads every Parecer stored for one client code through the ParecerRep
 * singleton and returns that list as its result.
 */
package br.com.midatec.afv.cliente.parecer;

import br.com.midatec.afv.dados.Parecer;
import br.com.midatec.afv.persistence.ParecerRep;
import br.com.midatec.async.SingleAsynchronous;

import java.util.List;

public class BuscaPareceresTask extends SingleAsynchronous<String, List<Parecer>> {

    @Override
    public List<Parecer> doInBackground(String codigoCliente) {
        return ParecerRep.getInstance().getAllByCliente(codigoCliente);
    }
}
