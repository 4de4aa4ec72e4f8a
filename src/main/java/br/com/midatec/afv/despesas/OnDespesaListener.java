/*
 * Callbacks to edit or delete an expense; the details fragment calls onDeletar.
 */
package br.com.midatec.afv.despesas;

import br.com.midatec.afv.dados.ItemDespesa;

public interface OnDespesaListener {
    void onEditar(ItemDespesa despesa);

    void onDeletar(ItemDespesa despesa);
}
