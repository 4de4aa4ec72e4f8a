/*
 * Serializable value holder for figures tied to a client, a company and a product. Markup levels,
 * average and original prices and client quantities are kept as text, and shelf prices for the
 * client and for minimum, medium and maximum are kept as doubles. It has only plain getters and
 * setters, with no checks or derived values.
 */
package br.com.midatec.afv.dados;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so Java computes one from the class shape, and adding or
 * changing members makes previously serialized instances unreadable.
 */
public class Genius implements Serializable {

    /**
     * The numeric codes default to 0 until set.
     */
    private int codCliente;
    private int codEmpresa;
    private int codProduto;
    /**
     * These markup values are strings, so callers must parse them before doing arithmetic and must
     * handle null when they are unset.
     */
    private String marckupMax;
    private String marckupMed;
    private String marckupMin;
    /**
     * Shelf prices are doubles and read 0.0 when never set, which cannot be told apart from a real
     * zero price.
     */
    private double precoGondolaCliente;
    private double precoGondolaMax;
    private double precoGondolaMed;
    private double precoGondolaMin;
    /**
     * Average prices, original price and client quantities are also strings and are null until
     * set.
     */
    private String precoMedio1;
    private String precoMedio2;
    private String precoOriginal;
    private String quantidaClientes;
    private String quantidadeMediaCliente;

    public int getCodCliente() {
        return codCliente;
    }

    public int getCodEmpresa() {
        return codEmpresa;
    }

    public int getCodProduto() {
        return codProduto;
    }

    public String getMarckupMax() {
        return marckupMax;
    }

    public String getMarckupMed() {
        return marckupMed;
    }

    public String getMarckupMin() {
        return marckupMin;
    }

    public double getPrecoGondolaCliente() {
        return precoGondolaCliente;
    }

    public double getPrecoGondolaMax() {
        return precoGondolaMax;
    }

    public double getPrecoGondolaMed() {
        return precoGondolaMed;
    }

    public double getPrecoGondolaMin() {
        return precoGondolaMin;
    }

    public String getPrecoMedio1() {
        return precoMedio1;
    }

    public String getPrecoMedio2() {
        return precoMedio2;
    }

    public String getPrecoOriginal() {
        return precoOriginal;
    }

    public String getQuantidaClientes() {
        return quantidaClientes;
    }

    public String getQuantidadeMediaCliente() {
        return quantidadeMediaCliente;
    }

    public void setCodCliente(int codCliente) {
        this.codCliente = codCliente;
    }

    public void setCodEmpresa(int codEmpresa) {
        this.codEmpresa = codEmpresa;
    }

    public void setCodProduto(int codProduto) {
        this.codProduto = codProduto;
    }

    public void setMarckupMax(String marckupMax) {
        this.marckupMax = marckupMax;
    }

    public void setMarckupMed(String marckupMed) {
        this.marckupMed = marckupMed;
    }

    public void setMarckupMin(String marckupMin) {
        this.marckupMin = marckupMin;
    }

    public void setPrecoGondolaCliente(double precoGondolaCliente) {
        this.precoGondolaCliente = precoGondolaCliente;
    }

    public void setPrecoGondolaMax(double precoGondolaMax) {
        this.precoGondolaMax = precoGondolaMax;
    }

    public void setPrecoGondolaMed(double precoGondolaMed) {
        this.precoGondolaMed = precoGondolaMed;
    }

    public void setPrecoGondolaMin(double precoGondolaMin) {
        this.precoGondolaMin = precoGondolaMin;
    }

    public void setPrecoMedio1(String precoMedio1) {
        this.precoMedio1 = precoMedio1;
    }

    public void setPrecoMedio2(String precoMedio2) {
        this.precoMedio2 = precoMedio2;
    }

    public void setPrecoOriginal(String precoOriginal) {
        this.precoOriginal = precoOriginal;
    }

    public void setQuantidaClientes(String quantidaClientes) {
        this.quantidaClientes = quantidaClientes;
    }

    public void setQuantidadeMediaCliente(String quantidadeMediaCliente) {
        this.quantidadeMediaCliente = quantidadeMediaCliente;
    }

}
