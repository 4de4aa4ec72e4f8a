/*
 * Host callbacks for deleting or editing the parecer being shown.
 */
package br.com.midatec.afv.cliente.parecer.details;

import br.com.midatec.afv.dados.Parecer;

public interface OnParecerListener {

    void onDeletar(Parecer parecer);
    void onEditar(Parecer parecer);
}
