package br.com.midatec.sinc.escritorio;

/**
 * Body of the office-integration request: the device name.
 */
public class ExternalIntegracao {
    private String nome;

    public void setNome(String nome) {
        this.nome = nome;
    }
}
