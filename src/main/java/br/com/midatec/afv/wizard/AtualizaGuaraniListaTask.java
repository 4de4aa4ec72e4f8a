package br.com.midatec.afv.wizard;

import br.com.midatec.afv.dados.ItemLista;
import br.com.midatec.afv.dados.Lista;
import br.com.midatec.afv.log.GeradorLog;
import br.com.midatec.afv.persistence.ListaRep;
import br.com.midatec.async.SingleAsynchronous;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Adds the given items to an existing list and saves it. Failures are stored in error and logged,
 * not thrown, so the caller must check error.
 */
public class AtualizaGuaraniListaTask extends SingleAsynchronous<AtualizaGuaraniListaTask.Param, List<Lista>> {

    @Override
    public List<Lista> doInBackground(Param param) {
        Lista lista = ListaRep.getInstance(getContext())
                .getById(param.codigoLista);

        try {
            if (lista == null) {
                throw new Exception("Lista não encontrada");
            }

            if (param.itensLista == null || param.itensLista.isEmpty()) {
                throw new Exception("Nenhum item a ser adicionado");
            }

            // The loop walks a copy, so adding to the list's own items cannot disturb the
            // iteration, even if both are the same list.
            final ArrayList<ItemLista> itens = new ArrayList<>(param.itensLista);
            for (ItemLista itemLista : itens) {
                final List<ItemLista> itensLista = lista.getItemListaList();

                // Items the list already contains, by ItemLista.equals, are skipped, so repeats
                // are not added. Only new items get this list's code.
                if (!itensLista.contains(itemLista)) {
                    itemLista.setCodigoLista(lista.getCodigo());
                    lista.getItemListaList()
                            .add(itemLista);
                }
            }
            ListaRep.getInstance(getContext())
                    .update(lista);
        } catch (Exception e) {
            error = e;
            GeradorLog.InsereLog1("Erro ao atualizar uma Guarani Lista", e);
        }

        // This runs even after an error. If the list was not found, the result is a one-element
        // list holding null.
        return Collections.singletonList(lista);
    }

    public Param param(String codigoLista, List<ItemLista> itensLista) {
        return new Param(codigoLista, itensLista);
    }

    public static class Param {
        final String codigoLista;
        final List<ItemLista> itensLista;

        public Param(String codigoLista, List<ItemLista> itensLista) {
            this.codigoLista = codigoLista;
            this.itensLista = itensLista;
        }
    }
}
