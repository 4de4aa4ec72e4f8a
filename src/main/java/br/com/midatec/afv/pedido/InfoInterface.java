/*
 * Declares what an order-info screen must offer on top of BaseInfoInterface: delivery address
 * handling, delivery date and deadline errors, carrier display and the customer number and buyer
 * name fields, each with a setter and a provider the caller reads back.
 */
package br.com.midatec.afv.pedido;

import android.util.Pair;

import br.com.midatec.afv.dados.EnderecoAdicional;
import br.com.midatec.afv.dados.EnderecoEntregaPedido;
import br.com.midatec.afv.dados.Transportadora;

import java.util.List;

public interface InfoInterface extends BaseInfoInterface{

    void enableEnderecoAdicional(boolean enabled);
    void OnChangeEnderecoList(List<EnderecoAdicional> enderecoList);
    /**
     * Returns the delivery address together with a Boolean flag; implementations decide what the
     * flag means.
     */
    Pair<EnderecoEntregaPedido, Boolean> provideEnderecoEntrega();
    void setEnderecoEntregaPedido(EnderecoAdicional enderecoEntrega);
    /**
     * Overloaded with the previous method, so an address can be set either from an
     * EnderecoAdicional or from an already built EnderecoEntregaPedido.
     */
    void setEnderecoEntregaPedido(EnderecoEntregaPedido enderecoEntregaPedido);
    void showErrorPrazoEntregaPassado();
    void showErrorPrazoEntregaCliente(int qtdDias);
    void showPedido(Transportadora transportadora, int prazoEntrega);
    String provideDataEntrega();
    void setDataPrevistaEntrega(String data);
    void setNumeroCliente(String numeroCliente);
    String provideNumeroCliente();
    String provideNomeComprador();
    void setNomeComprador(String nomeComprador);
    boolean isEnderecoMunicioValid();
}
