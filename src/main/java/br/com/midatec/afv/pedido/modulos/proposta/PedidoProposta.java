/*
 * Collects the data of an order proposal into plain fields. The constructor copies client, order,
 * payment, company and representative data from a Pedido and the global Param settings, and takes
 * the company image and item list from the caller. Everything else is ordinary getters and
 * setters. The ip, dataEnvio, token, template, baseCalculoMargem, indiceOperacional and
 * cpfSupervisor fields are not filled by the constructor and keep null or 0 until their setters
 * run.
 */
package br.com.midatec.afv.pedido.modulos.proposta;

import br.com.midatec.afv.dados.ContatoClienteOrcamento;
import br.com.midatec.afv.dados.EnderecoClienteOrcamento;
import br.com.midatec.afv.dados.Frete;
import br.com.midatec.afv.dados.Pedido;
import br.com.midatec.afv.parametro.Param;
import br.com.midatec.util.DataUtil;
import br.com.midatec.util.Objects;
import br.com.midatec.util.StringUtils;

import java.util.List;

public class PedidoProposta {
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
    private String codigoRepresentante;
    private String nomeEmpresa;
    private String cnpjEmpresa;
    private String imagemEmpresa;
    private boolean permiteVenderUnidade;
    /**
     * Holds the caller's list itself, so changes the caller makes to it afterwards show up here.
     */
    private List<ItemProposta> items;
    private String ip;
    private String dataEnvio;
    private String token;
    /**
     * Decimal places taken from the company, 2 when the order has no company.
     */
    private int casasDecimais;
    private String template;
    /**
     * Same source as casasDecimais, but 0 when the order has no company.
     */
    private int empresaDecimais;
    private boolean isSomaFrete;
    private String tipoDescContrato;
    private String baseCalculoContrato;
    private int baseCalculoMargem;
    private double comissaoRepAdicional;
    private boolean isDescontaComissao;
    private double indiceOperacional;
    private String cpfSupervisor;
    private boolean utilizaTabelaPreco;
    /**
     * Value returned by pedido.retornaFatorFinanceiro() when the proposal was built.
     */
    private double retornaFatorFinanceiro;
    private int preposto;

    /**
     * Dereferences the order's client, order type, payment form, payment condition and company, so
     * each must be set. Values are read once, so later edits to the order's fields do not reach
     * this object.
     */
    public PedidoProposta(Pedido pedido, String imagemEmpresa, List<ItemProposta> items) {
        this.clienteCodigo = pedido.getCliente().getCodigoCliente();
        this.clienteRazaoSocial = pedido.getCliente().getRazaoSocial();
        this.clienteNomeFantasia = pedido.getCliente().getNomeFantasia();
        this.clienteCgccpf = pedido.getCliente().getCgccpf();
        this.clienteEmail = pedido.getCliente().getEmail();
        this.clienteIeRg = pedido.getCliente().getInscricaoestadual();
        this.clienteTelefone = pedido.getCliente().getTelefone();
        this.clienteEndereco = new EnderecoClienteOrcamento(pedido.getCliente());
        // Only the first contact is used; with a null or empty contact list clienteContato stays
        // null.
        if ( pedido.getCliente().getContatos() != null && !pedido.getCliente().getContatos().isEmpty() ) {
            this.clienteContato = new ContatoClienteOrcamento(pedido.getCliente().getContatos().get(0));
        }
        this.numeroPedido = pedido.getNumeroPedidoERP();
        // Stored as text formatted by DataUtil.format, not as a date.
        this.dataDigitacao = DataUtil.format(pedido.getDataDigitacao());
        // TipoFrete.safeValueOf maps the order's frete value to a freight type, and only its
        // toString is kept.
        this.tipoFrete = Frete.TipoFrete.safeValueOf(pedido.getFrete()).toString();
        this.observacao = pedido.getObservacao();
        this.tipoOrdem = pedido.getTipoPedido().getDescricao();
        this.formaPagamento = pedido.getFormaPagto().getDescricao();

        // Open-term payment applies when the global setting is on or the condition's description
        // equals PRAZO_ABERTO, and the order's own open-term text is then used. For example, with
        // the setting off and description 30/60, condicaoPagamento is 30/60.
        if ( Param.getParam().isPrazoAberto() || Objects.equals(pedido.getCondicaoPagto().getDescricao(), "PRAZO_ABERTO")) {
            this.condicaoPagamento = pedido.getStringCondicaoAberta();
        } else {
            this.condicaoPagamento = pedido.getCondicaoPagto().getDescricao();
        }
        // Representative data comes from the global Param settings, not from the order.
        this.representanteNome = Param.getParam().getNomeVendedor();
        this.representanteEmail = Param.getParam().getEmailRepresentante();
        this.representanteFone = Param.getParam().getTelefoneRepresentante();
        this.codigoRepresentante = Param.getParam().getCodigoVendedor();
        this.nomeEmpresa = pedido.getEmpresa().getNome();
        this.cnpjEmpresa = pedido.getEmpresa().getCnpj();
        // A null or empty image becomes an empty string, so the field is never null right after
        // construction.
        this.imagemEmpresa = ( StringUtils.isNullOrEmpty(imagemEmpresa) ) ? "" : imagemEmpresa;
        // False when the order has no type or the type does not allow selling by unit.
        this.permiteVenderUnidade = pedido.getTipoPedido() != null && pedido.getTipoPedido().permiteUnidade();
        this.items = items;
        // Both decimal fields read getEmpresaDecimais and differ only without a company, 2 versus
        // 0.
        this.casasDecimais =  pedido.getEmpresa() != null ? pedido.getEmpresa().getEmpresaDecimais() : 2;
        this.empresaDecimais =  pedido.getEmpresa() != null ? pedido.getEmpresa().getEmpresaDecimais() : 0;
        this.isSomaFrete = pedido.isSomaFrete();
        // Contract discount, calculation base and commission data come from the client.
        this.tipoDescContrato = pedido.getCliente().getTipoDescontroContrato();
        this.baseCalculoContrato = pedido.getCliente().getBaseCalculoContrato();
        this.comissaoRepAdicional = pedido.getCliente().getComissaoRepAdicional();
        this.isDescontaComissao = pedido.getCliente().isDescontaComissao();
        this.retornaFatorFinanceiro = pedido.retornaFatorFinanceiro();
        // Relies on the order type being set.
        this.utilizaTabelaPreco = pedido.getTipoPedido().utilizaTabelaPreco();
        this.preposto = pedido.getPreposto();
    }

    public String getClienteCodigo() {
        return clienteCodigo;
    }

    public String getClienteRazaoSocial() {
        return clienteRazaoSocial;
    }

    public String getClienteNomeFantasia() {
        return clienteNomeFantasia;
    }

    public String getClienteCgccpf() {
        return clienteCgccpf;
    }

    public String getClienteEmail() {
        return clienteEmail;
    }

    public String getClienteIeRg() {
        return clienteIeRg;
    }

    public String getClienteTelefone() {
        return clienteTelefone;
    }

    public EnderecoClienteOrcamento getClienteEndereco() {
        return clienteEndereco;
    }

    /**
     * Null when the client had no contacts at construction.
     */
    public ContatoClienteOrcamento getClienteContato() {
        return clienteContato;
    }

    public String getNumeroPedido() {
        return numeroPedido;
    }

    /**
     * Already formatted text, as produced by DataUtil.format.
     */
    public String getDataDigitacao() {
        return dataDigitacao;
    }

    /**
     * String form of the freight type, not the enum.
     */
    public String getTipoFrete() {
        return tipoFrete;
    }

    public String getObservacao() {
        return observacao;
    }

    public String getTipoOrdem() {
        return tipoOrdem;
    }

    public String getFormaPagamento() {
        return formaPagamento;
    }

    /**
     * Either the open-term text or the condition description, as chosen in the constructor.
     */
    public String getCondicaoPagamento() {
        return condicaoPagamento;
    }

    public String getRepresentanteNome() {
        return representanteNome;
    }

    public String getRepresentanteEmail() {
        return representanteEmail;
    }

    public String getRepresentanteFone() {
        return representanteFone;
    }

    public String getCodigoRepresentante() {
        return codigoRepresentante;
    }

    public String getNomeEmpresa() {
        return nomeEmpresa;
    }

    public String getCnpjEmpresa() {
        return cnpjEmpresa;
    }

    /**
     * An empty string rather than null unless setImagemEmpresa stored null.
     */
    public String getImagemEmpresa() {
        return imagemEmpresa;
    }

    public boolean isPermiteVenderUnidade() {
        return permiteVenderUnidade;
    }

    public List<ItemProposta> getItems() {
        return items;
    }

    public void setClienteCodigo(String clienteCodigo) {
        this.clienteCodigo = clienteCodigo;
    }

    public void setClienteRazaoSocial(String clienteRazaoSocial) {
        this.clienteRazaoSocial = clienteRazaoSocial;
    }

    public void setClienteNomeFantasia(String clienteNomeFantasia) {
        this.clienteNomeFantasia = clienteNomeFantasia;
    }

    public void setClienteCgccpf(String clienteCgccpf) {
        this.clienteCgccpf = clienteCgccpf;
    }

    public void setClienteEmail(String clienteEmail) {
        this.clienteEmail = clienteEmail;
    }

    public void setClienteIeRg(String clienteIeRg) {
        this.clienteIeRg = clienteIeRg;
    }

    public void setClienteTelefone(String clienteTelefone) {
        this.clienteTelefone = clienteTelefone;
    }

    public void setClienteEndereco(EnderecoClienteOrcamento clienteEndereco) {
        this.clienteEndereco = clienteEndereco;
    }

    public void setClienteContato(ContatoClienteOrcamento clienteContato) {
        this.clienteContato = clienteContato;
    }

    public void setNumeroPedido(String numeroPedido) {
        this.numeroPedido = numeroPedido;
    }

    public void setDataDigitacao(String dataDigitacao) {
        this.dataDigitacao = dataDigitacao;
    }

    public void setTipoFrete(String tipoFrete) {
        this.tipoFrete = tipoFrete;
    }

    public void setObservacao(String observacao) {
        this.observacao = observacao;
    }

    public void setTipoOrdem(String tipoOrdem) {
        this.tipoOrdem = tipoOrdem;
    }

    public void setFormaPagamento(String formaPagamento) {
        this.formaPagamento = formaPagamento;
    }

    /**
     * Overwrites the value chosen by the open-term rule in the constructor.
     */
    public void setCondicaoPagamento(String condicaoPagamento) {
        this.condicaoPagamento = condicaoPagamento;
    }

    public void setRepresentanteNome(String representanteNome) {
        this.representanteNome = representanteNome;
    }

    public void setRepresentanteEmail(String representanteEmail) {
        this.representanteEmail = representanteEmail;
    }

    public void setRepresentanteFone(String representanteFone) {
        this.representanteFone = representanteFone;
    }

    public void setCodigoRepresentante(String codigoRepresentante) {
        this.codigoRepresentante = codigoRepresentante;
    }

    public void setNomeEmpresa(String nomeEmpresa) {
        this.nomeEmpresa = nomeEmpresa;
    }

    public void setCnpjEmpresa(String cnpjEmpresa) {
        this.cnpjEmpresa = cnpjEmpresa;
    }

    /**
     * Stores the value as given, without the constructor's null-to-empty step.
     */
    public void setImagemEmpresa(String imagemEmpresa) {
        this.imagemEmpresa = imagemEmpresa;
    }

    public void setPermiteVenderUnidade(boolean permiteVenderUnidade) {
        this.permiteVenderUnidade = permiteVenderUnidade;
    }

    /**
     * Replaces the list reference and leaves the old list unchanged.
     */
    public void setItems(List<ItemProposta> items) {
        this.items = items;
    }

    /**
     * Null until setIp is called, because the constructor does not fill it.
     */
    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    /**
     * Null until setDataEnvio is called; template and token below behave the same way.
     */
    public String getDataEnvio() {
        return dataEnvio;
    }

    public void setDataEnvio(String dataEnvio) {
        this.dataEnvio = dataEnvio;
    }

    public String getTemplate() {
        return template;
    }

    public void setTemplate(String template) {
        this.template = template;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    /**
     * Starts at 2 when there is no company; through the setters it can diverge from
     * empresaDecimais.
     */
    public int getCasasDecimais() {
        return casasDecimais;
    }

    public void setCasasDecimais(int casasDecimais) {
        this.casasDecimais = casasDecimais;
    }

    public int getEmpresaDecimais() {
        return empresaDecimais;
    }

    public void setEmpresaDecimais(int empresaDecimais) {
        this.empresaDecimais = empresaDecimais;
    }

    public boolean isSomaFrete() {
        return isSomaFrete;
    }

    /**
     * Writes the isSomaFrete field; the setter name drops the is prefix.
     */
    public void setSomaFrete(boolean somaFrete) {
        isSomaFrete = somaFrete;
    }

    public String getTipoDescContrato() {
        return tipoDescContrato;
    }

    public void setTipoDescContrato(String tipoDescContrato) {
        this.tipoDescContrato = tipoDescContrato;
    }

    public String getBaseCalculoContrato() {
        return baseCalculoContrato;
    }

    public void setBaseCalculoContrato(String baseCalculoContrato) {
        this.baseCalculoContrato = baseCalculoContrato;
    }

    /**
     * 0 unless set, because the constructor leaves it untouched.
     */
    public int getBaseCalculoMargem() {
        return baseCalculoMargem;
    }

    public void setBaseCalculoMargem(int baseCalculoMargem) {
        this.baseCalculoMargem = baseCalculoMargem;
    }

    public double getComissaoRepAdicional() {
        return comissaoRepAdicional;
    }

    public void setComissaoRepAdicional(double comissaoRepAdicional) {
        this.comissaoRepAdicional = comissaoRepAdicional;
    }

    public boolean isDescontaComissao() {
        return isDescontaComissao;
    }

    public void setDescontaComissao(boolean descontaComissao) {
        isDescontaComissao = descontaComissao;
    }

    /**
     * 0 unless setIndiceOperacional is called.
     */
    public double getIndiceOperacional() {
        return indiceOperacional;
    }

    public void setIndiceOperacional(double indiceOperacional) {
        this.indiceOperacional = indiceOperacional;
    }

    /**
     * Null unless setCpfSupervisor is called.
     */
    public String getCpfSupervisor() {
        return cpfSupervisor;
    }

    public void setCpfSupervisor(String cpfSupervisor) {
        this.cpfSupervisor = cpfSupervisor;
    }

    public boolean isUtilizaTabelaPreco() {
        return utilizaTabelaPreco;
    }

    public void setUtilizaTabelaPreco(boolean utilizaTabelaPreco) {
        this.utilizaTabelaPreco = utilizaTabelaPreco;
    }

    /**
     * Holds the factor read from the order at construction until a setter replaces it.
     */
    public double getRetornaFatorFinanceiro() {
        return retornaFatorFinanceiro;
    }

    public void setRetornaFatorFinanceiro(double retornaFatorFinanceiro) {
        this.retornaFatorFinanceiro = retornaFatorFinanceiro;
    }

    /**
     * Read from pedido.getPreposto() at construction.
     */
    public int getPreposto() {
        return preposto;
    }

    public void setPreposto(int preposto) {
        this.preposto = preposto;
    }
}
