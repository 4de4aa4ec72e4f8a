/*
 * Contract the group picker implements, adding list display to MvpView.
 */
package br.com.midatec.afv.cliente;

import br.com.midatec.afv.dados.GrupoCliente;
import br.com.midatec.sinc.MvpView;

import java.util.List;

public interface GruposClienteView extends MvpView {

    void showItens(List<GrupoCliente> list);
}
