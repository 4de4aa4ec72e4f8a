package br.com.midatec.afv.dados;

/**
 * Client address carried in a budget sent to the web service.
 */
public class EnderecoClienteOrcamento {
    private String endereco;
    private String numero;
    private String complemento;
    private String bairro;
    private String cep;
    private String cidade;
    private String estado;

    public EnderecoClienteOrcamento(Cliente cliente) {
        this.endereco = cliente.getEndereco();
        this.numero = cliente.getNumero();
        this.complemento = cliente.getComplemento();
        this.bairro = cliente.getBairro();
        this.cep = cliente.getCep();
        this.cidade = cliente.getMunicipio() != null ? cliente.getMunicipio().getCidade() : null;
        this.estado = cliente.getEstado();
    }

    public String getEndereco() {
        return endereco;
    }

    public String getNumero() {
        return numero;
    }

    public String getComplemento() {
        return complemento;
    }

    public String getBairro() {
        return bairro;
    }

    public String getCep() {
        return cep;
    }

    public String getCidade() {
        return cidade;
    }

    public String getEstado() {
        return estado;
    }
}
