/*
 * Plain holder for one client row: four strings (razaoSocial, nomeFantasia, cgcCpf,
 * codigoCliente), three ints, and valorCredito as a double, each with a getter and setter. It is
 * not Parcelable and does no formatting or validation, so callers convert values themselves.
 */
package br.com.midatec.afv.dados;

public class ClienteListAdapter {
    private String razaoSocial;
    private String nomeFantasia;
    private String cgcCpf;
    private String codigoCliente;
    /**
     * Held as an int; this class implies no unit or format for it, so conversion is up to whoever
     * fills it.
     */
    private int ultimaCompra;
    private int numeroPedidos;
    /**
     * The only fractional value, kept as a double.
     */
    private double valorCredito;
    private int numeroTitulos;

    /**
     * Takes all eight values by position; the three int arguments sit next to each other, so
     * swapping ultimaCompra and numeroPedidos would still compile.
     */
    public ClienteListAdapter(String razaoSocial, String nomeFantasia, String cgcCpf, String codigoCliente, int ultimaCompra, int numeroPedidos, double valorCredito, int numeroTitulos) {
        this.razaoSocial = razaoSocial;
        this.nomeFantasia = nomeFantasia;
        this.cgcCpf = cgcCpf;
        this.codigoCliente = codigoCliente;
        this.ultimaCompra = ultimaCompra;
        this.numeroPedidos = numeroPedidos;
        this.valorCredito = valorCredito;
        this.numeroTitulos = numeroTitulos;
    }

    public String getCgcCpf() {
        return cgcCpf;
    }

    public String getCodigoCliente() {
        return codigoCliente;
    }

    public String getNomeFantasia() {
        return nomeFantasia;
    }

    public int getNumeroPedidos() {
        return numeroPedidos;
    }

    public int getNumeroTitulos() {
        return numeroTitulos;
    }

    public String getRazaoSocial() {
        return razaoSocial;
    }

    public int getUltimaCompra() {
        return ultimaCompra;
    }

    public double getValorCredito() {
        return valorCredito;
    }

    public void setCgcCpf(String cgcCpf) {
        this.cgcCpf = cgcCpf;
    }

    public void setCodigoCliente(String codigoCliente) {
        this.codigoCliente = codigoCliente;
    }

    public void setNomeFantasia(String nomeFantasia) {
        this.nomeFantasia = nomeFantasia;
    }

    public void setNumeroPedidos(int numeroPedidos) {
        this.numeroPedidos = numeroPedidos;
    }

    public void setNumeroTitulos(int numeroTitulos) {
        this.numeroTitulos = numeroTitulos;
    }

    public void setRazaoSocial(String razaoSocial) {
        this.razaoSocial = razaoSocial;
    }

    public void setUltimaCompra(int ultimaCompra) {
        this.ultimaCompra = ultimaCompra;
    }

    public void setValorCredito(double valorCredito) {
        this.valorCredito = valorCredito;
    }
}
