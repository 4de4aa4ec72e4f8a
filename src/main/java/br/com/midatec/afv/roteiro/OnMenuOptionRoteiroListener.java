/*
 * Callbacks for per-client actions on the route list. Each takes the chosen Cliente except
 * onVisualizarCadastro, which takes a String. getListenerContext supplies a Context, and extending
 * Serializable lets an implementation be stored as a Serializable extra.
 */
package br.com.midatec.afv.roteiro;

import android.content.Context;

import br.com.midatec.afv.dados.Cliente;

import java.io.Serializable;

public interface OnMenuOptionRoteiroListener extends Serializable {

    void onNovoPedido(Cliente cliente);
    void onIrParaCliente(Cliente cliente);
    void onMarcarNaoVenda(Cliente cliente);
    void onMarcarNaoVisita(Cliente cliente);
    void onInformarConcorrente(Cliente cliente);
    void onDesfazerMotivos(Cliente cliente);
    void onVisualizarCadastro(String cliente);
    void onEnviarEmail(Cliente cliente);
    void onLigar(Cliente cliente);
    void onExcluir(Cliente cliente);
    Context getListenerContext();
}
