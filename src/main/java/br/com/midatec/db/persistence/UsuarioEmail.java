package br.com.midatec.db.persistence;

/**
 * An address-book entry of GUA_USUARIOSEMAIL. Its text is the address, which the recipient lists
 * compare with the typed recipients.
 */
public class UsuarioEmail {
    private String nome;
    private String email;

    public String getNome() {
        return nome;
    }

    public void setNome(String nome) {
        this.nome = nome;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    @Override
    public String toString() {
        return email;
    }
}
