/*
 * Carries what the orders PDF needs: header data (company, representative, email), the order rows,
 * the filter description, the record count, the grand total and two total maps. GeraPedidosPdfTask
 * fills it through setters and hands it to PDFMinhasOrdens. Because it is Parcelable,
 * writeToParcel and the Parcel constructor must keep the same field order and types.
 */
package br.com.midatec.afv.pedido.model.relatorio;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.List;

public class RelatorioPedidos implements Parcelable {

    private String empresa;
    private String representante;
    private List<String> filtros;
    private List<PedidoPdfMinhasOrdens> pedidoPdfMinhasOrdensList;
    private int qtdRegistros;
    private double valorTotal;
    private String email;
    private String filtroString;
    private String totalizadoresString;
    /**
     * totalizadoresMap holds totals per order type under labels ending in ": ". totalizadores
     * holds the fixed sums and the average commission, keyed by the GeraPedidosPdfTask constants.
     */
    private HashMap<String, Double> totalizadoresMap;
    private HashMap<String, Double> totalizadores;

    /**
     * Treats null and empty alike, so hasPedidos is false in both cases.
     */
    private boolean has(List<?> list) {
        return list != null && (!list.isEmpty());
    }

    public String getEmpresa() {
        return empresa;
    }

    public void setEmpresa(String empresa) {
        this.empresa = empresa;
    }

    public String getRepresentante() {
        return representante;
    }

    public void setRepresentante(String representante) {
        this.representante = representante;
    }

    public List<String> getFiltros() {
        return filtros;
    }

    public void setFiltros(List<String> filtros) {
        this.filtros = filtros;
    }

    public List<PedidoPdfMinhasOrdens> getPedidoPdfMinhasOrdensList() {
        return pedidoPdfMinhasOrdensList;
    }

    public void setPedidoPdfMinhasOrdensList(List<PedidoPdfMinhasOrdens> pedidoPdfMinhasOrdensList) {
        this.pedidoPdfMinhasOrdensList = pedidoPdfMinhasOrdensList;
    }

    public int getQtdRegistros() {
        return qtdRegistros;
    }

    public void setQtdRegistros(int qtdRegistros) {
        this.qtdRegistros = qtdRegistros;
    }

    public double getValorTotal() {
        return valorTotal;
    }

    public void setValorTotal(double valorTotal) {
        this.valorTotal = valorTotal;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getFiltroString() {
        return filtroString;
    }

    public void setFiltroString(String filtroString) {
        this.filtroString = filtroString;
    }

    public String getTotalizadoresString() {
        return totalizadoresString;
    }

    public void setTotalizadoresString(String totalizadoresString) {
        this.totalizadoresString = totalizadoresString;
    }

    public boolean hasPedidos() {
        return has(pedidoPdfMinhasOrdensList);
    }

    public HashMap<String, Double> getTotalizadoresMap() {
        return totalizadoresMap;
    }

    public void setTotalizadoresMap(HashMap<String, Double> totalizadoresMap) {
        this.totalizadoresMap = totalizadoresMap;
    }

    public HashMap<String, Double> getTotalizadores() {
        return totalizadores;
    }

    public void setTotalizadores(HashMap<String, Double> totalizadores) {
        this.totalizadores = totalizadores;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Lists and maps are written with Parcel helpers. A null row list is written as a null marker,
     * and createTypedArrayList reads it back as null.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.empresa);
        dest.writeString(this.representante);
        dest.writeStringList(this.filtros);
        dest.writeTypedList(this.pedidoPdfMinhasOrdensList);
        dest.writeInt(this.qtdRegistros);
        dest.writeDouble(this.valorTotal);
        dest.writeString(this.email);
        dest.writeString(this.filtroString);
        dest.writeString(this.totalizadoresString);
        // writeMap stores keys and values generically, and String keys and Double values are types
        // that Parcel writes natively.
        dest.writeMap(this.totalizadoresMap);
        dest.writeMap(this.totalizadores);
    }

    public RelatorioPedidos() {
    }

    /**
     * Mirrors writeToParcel field by field, so the two must change together.
     */
    protected RelatorioPedidos(Parcel in) {
        this.empresa = in.readString();
        this.representante = in.readString();
        this.filtros = in.createStringArrayList();
        this.pedidoPdfMinhasOrdensList = in.createTypedArrayList(PedidoPdfMinhasOrdens.CREATOR);
        this.qtdRegistros = in.readInt();
        this.valorTotal = in.readDouble();
        this.email = in.readString();
        this.filtroString = in.readString();
        this.totalizadoresString = in.readString();
        // A null class loader means the default loader is used, which is enough for maps typed as
        // String to Double.
        this.totalizadoresMap = in.readHashMap(null);
        this.totalizadores = in.readHashMap(null);
    }

    /**
     * Rebuilds reports, and arrays of them, when they are read from a Parcel.
     */
    public static final Parcelable.Creator<RelatorioPedidos> CREATOR = new Parcelable.Creator<RelatorioPedidos>() {
        @Override
        public RelatorioPedidos createFromParcel(Parcel source) {
            return new RelatorioPedidos(source);
        }

        @Override
        public RelatorioPedidos[] newArray(int size) {
            return new RelatorioPedidos[size];
        }
    };

}
