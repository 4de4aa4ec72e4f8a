package br.com.midatec.afv.dados;

/**
 * Client contact carried in a budget sent to the web service (the client's first contact).
 */
public class ContatoClienteOrcamento {
    private String nome;
    private String cargo;
    private String email;
    private String telefone;

    public ContatoClienteOrcamento(Contato contato) {
        this.nome = contato.getNome();
        this.cargo = contato.getCargo();
        this.email = contato.getEmail();
        this.telefone = contato.getTelefone();
    }

    public String getNome() {
        return nome;
    }

    public String getCargo() {
        return cargo;
    }

    public String getEmail() {
        return email;
    }

    public String getTelefone() {
        return telefone;
    }
}
