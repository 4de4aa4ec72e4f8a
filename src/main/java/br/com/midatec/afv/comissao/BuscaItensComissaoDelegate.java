/*
 * Callback contract for AsyncBuscaItensComissao: it receives the items or an error, and supplies
 * the Activity.
 */
package br.com.midatec.afv.comissao;

import android.app.Activity;

import br.com.midatec.afv.dados.ItemComissao;

import java.util.List;

public interface BuscaItensComissaoDelegate {

    void lidaComRetorno(List<ItemComissao> list);

    void lidaComErro(Exception error);

    Activity getActivity();
}
