/*
 * Pairs a customer's old code with its replacement code.
 */
package br.com.midatec.sinc.model;

public class ClienteAtualizacao  {

    public String codigoClienteAntigo;
    public String codigoClienteNovo;
}
