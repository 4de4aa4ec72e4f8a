package br.com.midatec.afv.cliente;

import br.com.midatec.afv.dados.GrupoCliente;
import br.com.midatec.afv.persistence.GrupoRep;
import br.com.midatec.async.SingleAsynchronous;

import java.util.List;

/**
 * Task que obtem os grupos de clientes cadastrados
 */
public class BuscaGruposClienteTask extends SingleAsynchronous<Void, List<GrupoCliente>> {

    /**
     * Obtem todos os grupos de clientes
     *
     * @return Lista com os grupos
     */
    @Override
    public List<GrupoCliente> doInBackground(Void aVoid) {
        // Returns only groups of type "C". It runs off the main thread as doInBackground.
        return GrupoRep.getInstance(getContext()).getAllPorTipo("C");
    }
}
