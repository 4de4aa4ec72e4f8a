/*
 * Mutable holder for one order: cliente, repres, tabela and feira as text, plus a list of
 * ItemFeira lines. The list is stored by reference as given, so later changes the caller makes to
 * that list show up here. A separate transient list of ItemPedido travels alongside it.
 */
package br.com.midatec.afv.pedido.feira;

import br.com.midatec.afv.dados.ItemPedido;

import java.util.ArrayList;
import java.util.List;

public class PedidoFeira {

    /**
     * Marked transient, so Java serialization and libraries that skip transient fields leave it
     * out. It starts empty and is reached only through direct field access, with no getter or
     * setter.
     */
    public transient List<ItemPedido> itemPedidoList = new ArrayList<>();
    private String cliente;
    private String repres;
    private String tabela;
    private String feira;
    private List<ItemFeira> item;

    public PedidoFeira(String cliente, String repres, String tabela, String feira, List<ItemFeira> item) {
        this.cliente = cliente;
        this.repres = repres;
        this.tabela = tabela;
        this.feira = feira;
        this.item = item;
    }

    public String getCliente() {
        return cliente;
    }

    public String getFeira() {
        return feira;
    }

    public List<ItemFeira> getItem() {
        return item;
    }

    public String getRepres() {
        return repres;
    }

    public String getTabela() {
        return tabela;
    }

    public void setCliente(String cliente) {
        this.cliente = cliente;
    }

    public void setFeira(String feira) {
        this.feira = feira;
    }

    public void setItem(List<ItemFeira> item) {
        this.item = item;
    }

    public void setRepres(String repres) {
        this.repres = repres;
    }

    public void setTabela(String tabela) {
        this.tabela = tabela;
    }

    @Override
    public String toString() {
        // The item list prints through its own toString, which lists every field of each ItemFeira
        // element.
        return "PedidoFeira{" + "cliente='" + cliente + '\'' + ", repres='" + repres + '\'' + ", tabela='" + tabela + '\'' + ", feira='" + feira + '\'' + ", item=" + item + '}';
    }
}
