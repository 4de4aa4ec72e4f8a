/*
 * Flattens one order, its client, its company and the global parameters into plain fields for a
 * quote document. The constructor reads everything once, so later edits to the Pedido or to Param
 * do not show up here. The item list and the image are supplied by the caller, and the list is
 * kept by reference, not copied. dataExpira and template are never set by the constructor and stay
 * null until their setters are called. The getters and setters then expose or replace each field
 * on its own.
 */
package br.com.midatec.afv.dados;

import br.com.midatec.afv.parametro.Param;
import br.com.midatec.util.DataUtil;
import br.com.midatec.util.Objects;
import br.com.midatec.util.StringUtils;

import java.util.List;

public class PedidoOrcamento {

    /**
     * Left null by the constructor, like template below; code that fills the document must call
     * setDataExpira and setTemplate itself.
     */
    private String dataExpira;
    private String template;

    private String clienteCodigo;
    private String clienteRazaoSocial;
    private String clienteNomeFantasia;
    private String clienteCgccpf;
    private String clienteEmail;
    private String clienteIeRg;
    private String clienteTelefone;
    private EnderecoClienteOrcamento clienteEndereco;
    private ContatoClienteOrcamento clienteContato;

    private String numeroPedido;
    private String dataDigitacao;
    private String tipoFrete;
    private String observacao;
    private String tipoOrdem;
    private String formaPagamento;
    private String condicaoPagamento;

    private String representanteNome;
    private String representanteEmail;
    private String representanteFone;

    private String nomeEmpresa;
    private String cnpjEmpresa;
    private String imagemEmpresa;

    private boolean permiteVenderUnidade;

    private List<ItemOrcamento> items;

    /**
     * pedido must have non-null cliente, tipoPedido, formaPagto, condicaoPagto and empresa,
     * because each is dereferenced directly and a null throws NullPointerException. The order type
     * is read for tipoOrdem before the null check on it further down.
     */
    public PedidoOrcamento(Pedido pedido, String imagem, List<ItemOrcamento> items) {

        this.clienteCodigo = pedido.getCliente().getCodigoCliente();
        this.clienteRazaoSocial = pedido.getCliente().getRazaoSocial();
        this.clienteNomeFantasia = pedido.getCliente().getNomeFantasia();
        this.clienteCgccpf = pedido.getCliente().getCgccpf();
        this.clienteEmail = pedido.getCliente().getEmail();
        this.clienteIeRg = pedido.getCliente().getInscricaoestadual();
        this.clienteTelefone = pedido.getCliente().getTelefone();

        // The address object is built from the whole client rather than from single fields.
        this.clienteEndereco = new EnderecoClienteOrcamento(pedido.getCliente());
        // Only the first contact is used. With a null or empty contact list, clienteContato stays
        // null, so readers of getClienteContato must handle null.
        if(pedido.getCliente().getContatos() != null &&
                !pedido.getCliente().getContatos().isEmpty()){
            this.clienteContato = new ContatoClienteOrcamento(pedido.getCliente().getContatos().get(0));
        }

        this.numeroPedido = pedido.getNumeroPedidoERP();
        // The date is stored as text in whatever format DataUtil.format produces.
        this.dataDigitacao = DataUtil.format(pedido.getDataDigitacao());
        // The raw freight value is mapped through Frete.TipoFrete.safeValueOf, and the enum
        // constant's text is kept instead of the raw value.
        this.tipoFrete = Frete.TipoFrete.safeValueOf(pedido.getFrete()).toString();
        this.observacao = pedido.getObservacao();
        this.tipoOrdem = pedido.getTipoPedido().getDescricao();
        this.formaPagamento = pedido.getFormaPagto().getDescricao();
        // The open-term text from the order is used when the global flag is on, or when this
        // condition's description is exactly "PRAZO_ABERTO". Otherwise the description is used as
        // is; for example, "30/60" with the flag off stays "30/60".
        if(Param.getParam().isPrazoAberto() || Objects.equals(pedido.getCondicaoPagto().getDescricao(), "PRAZO_ABERTO")){
            this.condicaoPagamento = pedido.getStringCondicaoAberta();
        }else{
            this.condicaoPagamento = pedido.getCondicaoPagto().getDescricao();
        }
        
        // The representative's details come from the global Param settings, not from the order, so
        // they reflect the device settings at construction time.
        this.representanteNome = Param.getParam().getNomeVendedor();
        this.representanteEmail = Param.getParam().getEmailRepresentante();
        this.representanteFone = Param.getParam().getTelefoneRepresentante();

        this.nomeEmpresa = pedido.getEmpresa().getNome();
        this.cnpjEmpresa = pedido.getEmpresa().getCnpj();
        // A null or empty image becomes "", so imagemEmpresa is never null after construction.
        this.imagemEmpresa = StringUtils.isNullOrEmpty(imagem) ? "" : imagem;

        // The && short-circuits, so a missing order type yields false instead of calling
        // permiteUnidade.
        this.permiteVenderUnidade = pedido.getTipoPedido() != null &&
                pedido.getTipoPedido().permiteUnidade();

        // The caller's list is stored by reference, so later changes to that list are seen through
        // getItems.
        this.items = items;
    }

    public String getClienteCgccpf() {
        return clienteCgccpf;
    }

    public String getClienteCodigo() {
        return clienteCodigo;
    }

    public ContatoClienteOrcamento getClienteContato() {
        return clienteContato;
    }

    public String getClienteEmail() {
        return clienteEmail;
    }

    public EnderecoClienteOrcamento getClienteEndereco() {
        return clienteEndereco;
    }

    public String getClienteIeRg() {
        return clienteIeRg;
    }

    public String getClienteNomeFantasia() {
        return clienteNomeFantasia;
    }

    public String getClienteRazaoSocial() {
        return clienteRazaoSocial;
    }

    public String getClienteTelefone() {
        return clienteTelefone;
    }

    public String getCnpjEmpresa() {
        return cnpjEmpresa;
    }

    public String getCondicaoPagamento() {
        return condicaoPagamento;
    }

    public String getDataDigitacao() {
        return dataDigitacao;
    }

    public String getDataExpira() {
        return dataExpira;
    }

    public String getFormaPagamento() {
        return formaPagamento;
    }

    public String getImagemEmpresa() {
        return imagemEmpresa;
    }

    public List<ItemOrcamento> getItems() {
        return items;
    }

    public String getNomeEmpresa() {
        return nomeEmpresa;
    }

    public String getNumeroPedido() {
        return numeroPedido;
    }

    public String getObservacao() {
        return observacao;
    }

    public String getRepresentanteEmail() {
        return representanteEmail;
    }

    public String getRepresentanteFone() {
        return representanteFone;
    }

    public String getRepresentanteNome() {
        return representanteNome;
    }

    public String getTemplate() {
        return template;
    }

    public String getTipoFrete() {
        return tipoFrete;
    }

    public String getTipoOrdem() {
        return tipoOrdem;
    }

    public boolean isPermiteVenderUnidade() {
        return permiteVenderUnidade;
    }

    public void setClienteCgccpf(String clienteCgccpf) {
        this.clienteCgccpf = clienteCgccpf;
    }

    public void setClienteCodigo(String clienteCodigo) {
        this.clienteCodigo = clienteCodigo;
    }

    public void setClienteContato(ContatoClienteOrcamento clienteContato) {
        this.clienteContato = clienteContato;
    }

    public void setClienteEmail(String clienteEmail) {
        this.clienteEmail = clienteEmail;
    }

    public void setClienteEndereco(EnderecoClienteOrcamento clienteEndereco) {
        this.clienteEndereco = clienteEndereco;
    }

    public void setClienteIeRg(String clienteIeRg) {
        this.clienteIeRg = clienteIeRg;
    }

    public void setClienteNomeFantasia(String clienteNomeFantasia) {
        this.clienteNomeFantasia = clienteNomeFantasia;
    }

    public void setClienteRazaoSocial(String clienteRazaoSocial) {
        this.clienteRazaoSocial = clienteRazaoSocial;
    }

    public void setClienteTelefone(String clienteTelefone) {
        this.clienteTelefone = clienteTelefone;
    }

    public void setCnpjEmpresa(String cnpjEmpresa) {
        this.cnpjEmpresa = cnpjEmpresa;
    }

    public void setCondicaoPagamento(String condicaoPagamento) {
        this.condicaoPagamento = condicaoPagamento;
    }

    public void setDataDigitacao(String dataDigitacao) {
        this.dataDigitacao = dataDigitacao;
    }

    public void setDataExpira(String dataExpira) {
        this.dataExpira = dataExpira;
    }

    public void setFormaPagamento(String formaPagamento) {
        this.formaPagamento = formaPagamento;
    }

    public void setImagemEmpresa(String imagemEmpresa) {
        this.imagemEmpresa = imagemEmpresa;
    }

    public void setItems(List<ItemOrcamento> items) {
        this.items = items;
    }

    public void setNomeEmpresa(String nomeEmpresa) {
        this.nomeEmpresa = nomeEmpresa;
    }

    public void setNumeroPedido(String numeroPedido) {
        this.numeroPedido = numeroPedido;
    }

    public void setObservacao(String observacao) {
        this.observacao = observacao;
    }

    public void setPermiteVenderUnidade(boolean permiteVenderUnidade) {
        this.permiteVenderUnidade = permiteVenderUnidade;
    }

    public void setRepresentanteEmail(String representanteEmail) {
        this.representanteEmail = representanteEmail;
    }

    public void setRepresentanteFone(String representanteFone) {
        this.representanteFone = representanteFone;
    }

    public void setRepresentanteNome(String representanteNome) {
        this.representanteNome = representanteNome;
    }

    public void setTemplate(String template) {
        this.template = template;
    }

    public void setTipoFrete(String tipoFrete) {
        this.tipoFrete = tipoFrete;
    }

    public void setTipoOrdem(String tipoOrdem) {
        this.tipoOrdem = tipoOrdem;
    }
}
