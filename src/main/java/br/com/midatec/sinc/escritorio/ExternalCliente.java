/*
 * Holds the data of a client as plain text fields that can only be set, with one nested address
 * and a list of contacts. The nested address and contact types follow the same pattern: private
 * fields with setters only. All values are stored exactly as given, with no checks or formatting.
 */
package br.com.midatec.sinc.escritorio;

import java.util.List;

/**
 * A client the office does not know yet, sent with the order, with its address and contacts.
 */
public class ExternalCliente {
    private String cnpj;
    /**
     * The client's CEP and the address's CEP are separate fields, and nothing keeps them equal.
     */
    private String cep;
    /**
     * companyName and nome are set separately, and neither one fills in the other.
     */
    private String companyName;
    private String email;
    private String nome;
    private String inscricaoEstadual;
    private String telefone;
    /**
     * The address stays null until setEndereco is called.
     */
    private ExternalEndereco endereco;
    /**
     * The contact list is stored as passed, without a copy, and it stays null until set.
     */
    private List<ExternalContato> contatos;

    public void setCnpj(String cnpj) {
        this.cnpj = cnpj;
    }

    public void setCep(String cep) {
        this.cep = cep;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setNome(String nome) {
        this.nome = nome;
    }

    public void setInscricaoEstadual(String inscricaoEstadual) {
        this.inscricaoEstadual = inscricaoEstadual;
    }

    public void setTelefone(String telefone) {
        this.telefone = telefone;
    }

    public void setEndereco(ExternalEndereco endereco) {
        this.endereco = endereco;
    }

    public void setContatos(List<ExternalContato> contatos) {
        this.contatos = contatos;
    }

    /**
     * A static nested class, so an address can be built before the client that will hold it.
     */
    public static class ExternalEndereco {
        private String bairro;
        private String cep;
        private String complemento;
        private String estado;
        private String rua;
        private String numero;
        private String cidade;

        public void setBairro(String bairro) {
            this.bairro = bairro;
        }

        public void setCep(String cep) {
            this.cep = cep;
        }

        public void setComplemento(String complemento) {
            this.complemento = complemento;
        }

        public void setEstado(String estado) {
            this.estado = estado;
        }

        public void setRua(String rua) {
            this.rua = rua;
        }

        public void setNumero(String numero) {
            this.numero = numero;
        }

        public void setCidade(String cidade) {
            this.cidade = cidade;
        }
    }

    /**
     * A static nested class, like the address. Every field is text, so phone numbers keep whatever
     * formatting the caller gives them.
     */
    public static class ExternalContato {
        private String cargo;
        private String nome;
        private String email;
        private String telefone;

        public void setCargo(String cargo) {
            this.cargo = cargo;
        }

        public void setNome(String nome) {
            this.nome = nome;
        }

        public void setEmail(String email) {
            this.email = email;
        }

        public void setTelefone(String telefone) {
            this.telefone = telefone;
        }
    }
}
