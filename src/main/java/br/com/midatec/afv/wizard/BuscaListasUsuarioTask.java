package br.com.midatec.afv.wizard;

import br.com.midatec.afv.dados.Lista;
import br.com.midatec.afv.persistence.ListaRep;
import br.com.midatec.async.SingleAsynchronous;

import java.util.List;

/**
 * Returns whatever ListaRep.getAllUsuario gives; no filtering happens here.
 */
public class BuscaListasUsuarioTask extends SingleAsynchronous<Void, List<Lista>> {

    @Override
    public List<Lista> doInBackground(Void param) {
        return ListaRep.getInstance(getContext())
                .getAllUsuario();
    }

}
