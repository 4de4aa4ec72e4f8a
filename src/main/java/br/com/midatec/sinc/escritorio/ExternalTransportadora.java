package br.com.midatec.sinc.escritorio;

/**
 * A carrier the office does not know yet, sent with the order.
 */
public class ExternalTransportadora {
    private String nome;
    private String telefone;

    public void setNome(String nome) {
        this.nome = nome;
    }

    public void setTelefone(String telefone) {
        this.telefone = telefone;
    }
}
