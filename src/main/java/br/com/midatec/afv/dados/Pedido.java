/*
 * Holds one order on top of BasePedido<ItemPedido>: header values, the item list kept by the base
 * class, linked bonus orders, installments and figures such as commission, margin and return
 * totals. Several calcula methods compute a total from the items and store it, so a stored total
 * is only as current as the last call that computed it. The validation methods read the order, the
 * shared Param settings and the product, stock and future-stock repositories. They either pass,
 * returning true or nothing, or throw a typed PedidoException. The Parcel constructor and
 * writeToParcel move the same fields in the same order, and clone and cloneSemItens build a new
 * order field by field; many methods read cliente without a null check, so it must be set first.
 */
package br.com.midatec.afv.dados;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import br.com.midatec.afv.app.GuaApp;
import br.com.midatec.afv.parametro.Param;
import br.com.midatec.afv.pedido.BasePedido;
import br.com.midatec.afv.pedido.FatorFinanceiro;
import br.com.midatec.afv.pedido.Parcela;
import br.com.midatec.afv.pedido.PedidoLimitesLocalEstoqueValidator;
import br.com.midatec.afv.pedido.TipoPedidoEstoquePerm;
import br.com.midatec.afv.pedido.exeptions.PedidoException.PedidoComEstoqueFisicoInvalidoException;
import br.com.midatec.afv.pedido.exeptions.PedidoException.PedidoParcelaMinimaClienteEntradaFuturaException;
import br.com.midatec.afv.pedido.exeptions.PedidoException.PedidoParcelaMinimaClienteException;
import br.com.midatec.afv.pedido.exeptions.PedidoException.PedidoParcelaMinimaClienteProdutoEstoqueFisicoException;
import br.com.midatec.afv.pedido.exeptions.PedidoException.PedidoParcelaMinimaCondicaoEntradaFuturaException;
import br.com.midatec.afv.pedido.exeptions.PedidoException.PedidoParcelaMinimaCondicaoException;
import br.com.midatec.afv.pedido.exeptions.PedidoException.PedidoParcelaMinimaCondicaoProdutoEstoqueFisicoException;
import br.com.midatec.afv.pedido.exeptions.PedidoException.PedidoParcelaMinimaEntradaFuturaException;
import br.com.midatec.afv.pedido.exeptions.PedidoException.PedidoParcelaMinimaException;
import br.com.midatec.afv.pedido.exeptions.PedidoException.PedidoParcelaMinimaFidelidadeEntradaFuturaException;
import br.com.midatec.afv.pedido.exeptions.PedidoException.PedidoParcelaMinimaFidelidadeException;
import br.com.midatec.afv.pedido.exeptions.PedidoException.PedidoParcelaMinimaFidelidadeProdutoEstoqueFisicoException;
import br.com.midatec.afv.pedido.exeptions.PedidoException.PedidoParcelaMinimaFormaEntradaFuturaException;
import br.com.midatec.afv.pedido.exeptions.PedidoException.PedidoParcelaMinimaFormaException;
import br.com.midatec.afv.pedido.exeptions.PedidoException.PedidoParcelaMinimaFormaProdutoEstoqueFisicoException;
import br.com.midatec.afv.pedido.exeptions.PedidoException.PedidoParcelaMinimaProdutoEstoqueFisicoException;
import br.com.midatec.afv.pedido.exeptions.PedidoException.PedidoValorMaximoException;
import br.com.midatec.afv.pedido.exeptions.PedidoException.PedidoValorMaximoPorTabelaException;
import br.com.midatec.afv.pedido.exeptions.PedidoException.PedidoValorMinimoClienteEntradaFuturaException;
import br.com.midatec.afv.pedido.exeptions.PedidoException.PedidoValorMinimoClienteException;
import br.com.midatec.afv.pedido.exeptions.PedidoException.PedidoValorMinimoClienteProdutoEstoqueFisicoException;
import br.com.midatec.afv.pedido.exeptions.PedidoException.PedidoValorMinimoCondicaoEntradaFuturaException;
import br.com.midatec.afv.pedido.exeptions.PedidoException.PedidoValorMinimoCondicaoException;
import br.com.midatec.afv.pedido.exeptions.PedidoException.PedidoValorMinimoCondicaoProdutoEstoqueFisicoException;
import br.com.midatec.afv.pedido.exeptions.PedidoException.PedidoValorMinimoEntradaFuturaException;
import br.com.midatec.afv.pedido.exeptions.PedidoException.PedidoValorMinimoException;
import br.com.midatec.afv.pedido.exeptions.PedidoException.PedidoValorMinimoFidelidadeEntradaFuturaException;
import br.com.midatec.afv.pedido.exeptions.PedidoException.PedidoValorMinimoFidelidadeException;
import br.com.midatec.afv.pedido.exeptions.PedidoException.PedidoValorMinimoFidelidadeProdutoEstoqueFisicoException;
import br.com.midatec.afv.pedido.exeptions.PedidoException.PedidoValorMinimoFormaEntradaFuturaException;
import br.com.midatec.afv.pedido.exeptions.PedidoException.PedidoValorMinimoFormaException;
import br.com.midatec.afv.pedido.exeptions.PedidoException.PedidoValorMinimoFormaProdutoEstoqueFisicoException;
import br.com.midatec.afv.pedido.exeptions.PedidoException.PedidoValorMinimoPorTabelaException;
import br.com.midatec.afv.pedido.exeptions.PedidoException.PedidoValorMinimoProdutoEstoqueFisicoException;
import br.com.midatec.afv.pedido.exeptions.PedidoLimitesLocalEstoqueException;
import br.com.midatec.afv.pedido.model.Margem;
import br.com.midatec.afv.pedido.view.dialog.EstoqueEmpresaFuturoResumo;
import br.com.midatec.afv.persistence.EmbalagemRep;
import br.com.midatec.afv.persistence.EntradaProdutoRep;
import br.com.midatec.afv.persistence.EstoqueEmpresaFuturoRep;
import br.com.midatec.afv.persistence.EstoqueRep;
import br.com.midatec.afv.persistence.ProdutoRep;
import br.com.midatec.sinc.persistence.GuaSharedRep;
import br.com.midatec.util.FormatUtil;
import br.com.midatec.util.Optional;
import br.com.midatec.util.StringUtils;
import br.com.midatec.util.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Pedido extends BasePedido<ItemPedido> {


    /**
     * These texts are compared with getStatus() by the proposal and web-budget checks further
     * down, so a status counts only when it equals one of them exactly, including case and
     * spacing.
     */
    public static final String PROPOSTA_REPROVADA = "PROPOSTA WEB REPROVADA";
    public static final String PROPOSTA_APROVADA = "PROPOSTA WEB APROVADA";
    public static final String PROPOSTA_RETORNO = "PROPOSTA WEB RETORNO";
    public static final String PROPOSTA_ENVIADA = "PROPOSTA WEB ENVIADA";
    public static final String ORCAMENTO_RETORNO = "ORC. WEB RETORNO";
    public static final String ORCAMENTO_ENVIADO = "ORC. WEB ENVIADO";
    public static final String ORCAMENTO_PREPOSTO = "ORC. PREPOSTO";
    public static final String PROPOSTA = "PROPOSTA";
    public static final String ORCAMENTO_B2B = "ORC. B2B";

    public static final int MARGEM_VERDE = 14;
    public static final int MARGEM_AMARELO = 15;
    public static final int MARGEM_VERMELHO = 16;
    public static final int PAGADOR_FRETE_EMITENTE = 0;

    /**
     * Android rebuilds orders from a Parcel through this creator; createFromParcel relies on the
     * protected constructor reading fields in the exact order writeToParcel wrote them.
     */
    public static final Parcelable.Creator<Pedido> CREATOR = new Parcelable.Creator<Pedido>() {
        @Override
        public Pedido createFromParcel(Parcel source) {
            return new Pedido(source);
        }

        @Override
        public Pedido[] newArray(int size) {
            return new Pedido[size];
        }
    };

    private String numeroPedidoERP;
    private String numeroPedidoPocket;
    private String numerosPedidosBonificados;
    private String status;
    private double valorFaturado;
    private String dataPrevistaEntrega;
    private String origem;
    private String numeroPedidoOrigem;
    private String numeroPedidoCliente;
    private String nomeComprador;
    private String notasFiscais;
    private String permiteRecuperar;
    private double valorST;
    private String enviado;
    private String enviadoRepmais;
    private String orcamento;
    private String dtaFaturamento;
    private double valorBaseComissao;
    private double percentualComissao;
    private double valorComissao;
    private boolean cancelado;
    private String dataCancelamento;
    private String motivo;
    private String chaveNFEletronica;
    private double verbaUtilizada;
    private double verbaGerada;
    private double totalAsMais;
    private double latitude;
    private double longitude;
    private String enderecoVenda;
    private String veioDoErp;
    private double totalRetornoPago;
    private double totalRetornoCobrado;
    private String pedidoBonificado;
    private int statusMargemPedido;
    private String tipoComissao;
    private Cliente cliente;
    private boolean valorMinimoAtingido;
    private boolean comissaoMargem;
    /**
     * Public and set from outside; getStatusMargem compares it with the derived minimum and ideal
     * margins to choose the colour status, and it travels through the Parcel.
     */
    public double valorMargem;
    private String statusOrcamento;
    private int codigoEnderecoEntrega;
    private double verbaBonificada;
    /**
     * Replaced by calculaParcelas on each call and handed by reference to copies made by clone and
     * cloneSemItens, so editing the list through one order shows in the other.
     */
    private List<Parcela> parcelas;
    /**
     * The no-argument constructor sets -1, and hasFatorFinanceiroSalvo treats only values above
     * zero as a saved factor.
     */
    private double fatorFinanceiroSalvo;
    private String empresaOriginal;
    private String pedidoOrigemBonificacao;
    private String numeroPedidoRede;
    private double percVerbaAvulsa;
    /**
     * Starts true for a new order; the Parcel constructor restores whatever byte was written for
     * it.
     */
    private boolean bonificacaoLocked = true;
    private String statusProposta;
    private String proposta;
    private String horarioInicio;
    private double impostosPisCofinsIcms;
    private double despesaOperacional;
    private double custoProdutos;
    private double valorFreteTotais;
    private double icmsSuframa;
    private double valorFCP = 0.0;
    /**
     * Starts as an empty list, but the Parcel constructor replaces it with the list
     * createTypedArrayList returns, and the setter stores whatever list it is given.
     */
    private List<EstoqueEmpresaFuturoResumo> estoqueFuturoResumos = new ArrayList<>();

    private double margemContribuicao;
    private ItemRelatorioVisita itemRelatorioVisita;
    private String opTriangClientesId;

    public double getValorFCP() {
        return valorFCP;
    }

    public void setValorFCP(double valorFCP) {
        this.valorFCP = valorFCP;
    }

    public double getMargemContribuicao() {
        return margemContribuicao;
    }

    public void setMargemContribuicao(double margemContribuicao) {
        this.margemContribuicao = margemContribuicao;
    }

    private EnderecoEntregaPedido enderecoEntregaPedido;

    public EnderecoEntregaPedido getEnderecoEntregaPedido() {
        return enderecoEntregaPedido;
    }

    public void setEnderecoEntregaPedido(EnderecoEntregaPedido enderecoEntregaPedido) {
        this.enderecoEntregaPedido = enderecoEntregaPedido;
    }

    public List<EstoqueEmpresaFuturoResumo> getEstoqueFuturoResumos() {
        return estoqueFuturoResumos;
    }

    public void setEstoqueFuturoResumos(List<EstoqueEmpresaFuturoResumo> estoqueFuturoResumos) {
        this.estoqueFuturoResumos = estoqueFuturoResumos;
    }

    /**
     * Package-visible flag; once set through setComissaoInvalida it makes isComissaoValida return
     * false before any percentage check runs.
     */
    boolean comissaoInvalida;
    /**
     * Bonus orders linked to this one; addPedidoBonificacao skips an order equal to one already
     * present, where equality means the same ERP number and order type.
     */
    private List<Pedido> pedidosBonificacao;
    private List<Promocao> promocoesAtivas;
    private List<Double> margemItensIdeal;
    private List<Double> margemITensReal;

    public String getOpTriangClientesId() {
        return opTriangClientesId;
    }

    public void setOpTriangClientesId(String opTriangClientesId) {
        this.opTriangClientesId = opTriangClientesId;
    }

    /**
     * Creates a fresh order with every list empty, so item and bonus loops can run without null
     * checks.
     */
    public Pedido() {
        this.pedidosBonificacao = new ArrayList<>();
        this.promocoesAtivas = new ArrayList<>();
        this.margemItensIdeal = new ArrayList<>();
        this.margemITensReal = new ArrayList<>();
        this.parcelas = new ArrayList<>();
        // Both numbers come from one Utils.getIdData() call, so a new order starts with identical
        // ERP and pocket numbers, and equals then compares that shared value.
        this.numeroPedidoERP = this.numeroPedidoPocket = Utils.getIdData();
        this.permiteRecuperar = "N";
        this.enviado = "N";
        this.codigoEnderecoEntrega = -1;
        this.statusOrcamento = "";
        this.statusProposta = "";
        // -1 keeps hasFatorFinanceiroSalvo false until a positive factor is stored.
        this.fatorFinanceiroSalvo = -1;
    }

    /**
     * Reads the base-class part first through super(in), then this class's fields; each read must
     * keep the position and type of the matching write in writeToParcel, or every later field is
     * read from the wrong bytes.
     */
    protected Pedido(Parcel in) {
        super(in);
        this.numeroPedidoERP = in.readString();
        this.numeroPedidoPocket = in.readString();
        this.numerosPedidosBonificados = in.readString();
        this.status = in.readString();
        this.valorFaturado = in.readDouble();
        this.dataPrevistaEntrega = in.readString();
        this.origem = in.readString();
        this.numeroPedidoOrigem = in.readString();
        this.numeroPedidoCliente = in.readString();
        this.nomeComprador = in.readString();
        this.notasFiscais = in.readString();
        this.permiteRecuperar = in.readString();
        this.valorST = in.readDouble();
        this.enviado = in.readString();
        this.enviadoRepmais = in.readString();
        this.orcamento = in.readString();
        this.dtaFaturamento = in.readString();
        this.valorBaseComissao = in.readDouble();
        this.percentualComissao = in.readDouble();
        this.valorComissao = in.readDouble();
        // Booleans travel as one byte; writeToParcel writes 1 or 0, and any non-zero byte reads
        // back as true.
        this.cancelado = in.readByte() != 0;
        this.dataCancelamento = in.readString();
        this.motivo = in.readString();
        this.chaveNFEletronica = in.readString();
        this.verbaUtilizada = in.readDouble();
        this.verbaGerada = in.readDouble();
        this.totalAsMais = in.readDouble();
        this.latitude = in.readDouble();
        this.longitude = in.readDouble();
        this.enderecoVenda = in.readString();
        this.veioDoErp = in.readString();
        this.totalRetornoPago = in.readDouble();
        this.totalRetornoCobrado = in.readDouble();
        this.pedidoBonificado = in.readString();
        this.statusMargemPedido = in.readInt();
        this.tipoComissao = in.readString();
        // Items go to the base class through setItens, while bonus orders are rebuilt recursively
        // with this same CREATOR.
        this.setItens(in.createTypedArrayList(ItemPedido.CREATOR));
        this.pedidosBonificacao = in.createTypedArrayList(Pedido.CREATOR);
        this.promocoesAtivas = in.createTypedArrayList(Promocao.CREATOR);
        // readList fills an existing list, so each list is created right before its call; Double's
        // class loader is passed for the boxed values.
        this.margemItensIdeal = new ArrayList<>();
        in.readList(this.margemItensIdeal, Double.class.getClassLoader());
        this.margemITensReal = new ArrayList<>();
        in.readList(this.margemITensReal, Double.class.getClassLoader());
        // A null cliente written by writeToParcel comes back as null, and the methods that
        // dereference cliente then need it set again.
        this.cliente = in.readParcelable(Cliente.class.getClassLoader());
        this.valorMinimoAtingido = in.readByte() != 0;
        this.comissaoMargem = in.readByte() != 0;
        this.statusOrcamento = in.readString();
        this.codigoEnderecoEntrega = in.readInt();
        this.valorMargem = in.readDouble();
        this.comissaoInvalida = in.readByte() != 0;
        this.verbaBonificada = in.readDouble();
        this.parcelas = new ArrayList<>();
        this.parcelas = in.createTypedArrayList(Parcela.CREATOR);
        this.fatorFinanceiroSalvo = in.readDouble();
        this.empresaOriginal = in.readString();
        this.pedidoOrigemBonificacao = in.readString();
        this.numeroPedidoRede = in.readString();
        this.percVerbaAvulsa = in.readDouble();
        this.bonificacaoLocked = in.readByte() != 0;
        this.statusProposta = in.readString();
        this.proposta = in.readString();
        this.horarioInicio = in.readString();
        this.impostosPisCofinsIcms = in.readDouble();
        this.despesaOperacional = in.readDouble();
        this.custoProdutos = in.readDouble();
        this.valorFreteTotais = in.readDouble();
        this.icmsSuframa = in.readDouble();
        this.estoqueFuturoResumos = in.createTypedArrayList(EstoqueEmpresaFuturoResumo.CREATOR);
        this.enderecoEntregaPedido = in.readParcelable(EnderecoEntregaPedido.class.getClassLoader());
        this.margemContribuicao = in.readDouble();
        this.opTriangClientesId = in.readString();
    }

    /**
     * Método que realiza a cópia do pedido, sem copiar os itens do pedido
     *
     * @return Instância do pedido que foi clonada
     */
    public Pedido cloneSemItens() {
        // Builds a new order through the no-argument constructor, so its item list starts empty
        // and only header data is carried over; the fresh ERP and pocket numbers the constructor
        // made are then overwritten with this order's.
        Pedido pedido = new Pedido();
        // cliente is assigned directly, so both orders hold the same Cliente; the value range,
        // order type, price table, condition and form are cloned only when present, leaving them
        // null otherwise.
        pedido.cliente = this.cliente;
        pedido.setEmpresa(this.getEmpresa());
        pedido.setTransportadora(this.getTransportadora());

        if (this.getFaixaValorAtual() != null) {
            pedido.setFaixaValorAtual(this.getFaixaValorAtual().clone());
        }
        if (this.getTipoPedido() != null) {
            pedido.setTipoPedido(this.getTipoPedido().clone());
        }
        if (this.getTabelaPreco() != null) {
            pedido.setTabelaPreco(this.getTabelaPreco().clone());
        }
        if (this.getCondicaoPagto() != null) {
            pedido.setCondicaoPagto(this.getCondicaoPagto().clone());
        }
        if (this.getFormaPagto() != null) {
            pedido.setFormaPagto(this.getFormaPagto().clone());
        }

        pedido.numeroPedidoERP = this.numeroPedidoERP;
        pedido.numeroPedidoPocket = this.numeroPedidoPocket;
        pedido.status = this.status;
        pedido.setValorPedido(this.getValorPedido());
        pedido.valorFaturado = this.valorFaturado;
        pedido.setDataDigitacao(this.getDataDigitacao());
        pedido.dataPrevistaEntrega = this.dataPrevistaEntrega;
        pedido.origem = this.origem;
        pedido.setValorTaxaFinanceira(this.getValorTaxaFinanceira());
        pedido.setValorDescontoFinanceiro(this.getValorDescontoFinanceiro());
        pedido.setPercDescontoFinanceiro(this.getPercDescontoFinanceiro());
        // The copy's origin number is this order's ERP number, not this order's own origin number,
        // linking the copy back to it.
        pedido.numeroPedidoOrigem = this.numeroPedidoERP;
        pedido.setFrete(this.getFrete());
        pedido.numeroPedidoCliente = this.numeroPedidoCliente;
        pedido.nomeComprador = this.nomeComprador;
        pedido.setObservacao(this.getObservacao());
        pedido.notasFiscais = this.notasFiscais;
        pedido.setDesconto(this.getDesconto());
        pedido.setFidelidade(this.getFidelidade());
        pedido.permiteRecuperar = this.permiteRecuperar;
        pedido.setRepresentante(this.getRepresentante());
        pedido.setValorBruto(this.getValorBruto());
        pedido.setPesoTotalBruto(this.getPesoTotalBruto());
        pedido.setPesoTotalLiquido(this.getPesoTotalLiquido());
        pedido.valorST = this.valorST;
        pedido.setValorIPI(this.getValorIPI());
        pedido.setValorDesconto(this.getValorDesconto());
        pedido.enviado = this.enviado;
        // Not copied: set from the shared Repmais integration setting, N when integrated and S
        // otherwise.
        pedido.enviadoRepmais = ((GuaSharedRep.getInstance().isIntegradoRepmais()) ? "N" : "S");
        pedido.orcamento = this.orcamento;
        pedido.setRazaoEmpresa(this.getRazaoEmpresa());
        pedido.dtaFaturamento = this.dtaFaturamento;
        pedido.valorBaseComissao = this.valorBaseComissao;
        pedido.percentualComissao = this.percentualComissao;
        pedido.valorComissao = this.valorComissao;
        // The copy starts uncancelled whatever this order's state, though the cancellation date
        // and reason are still copied.
        pedido.cancelado = false;
        pedido.dataCancelamento = this.dataCancelamento;
        pedido.motivo = this.motivo;
        pedido.setDescricaoTipoPedido(this.getDescricaoTipoPedido());
        pedido.chaveNFEletronica = this.chaveNFEletronica;
        pedido.setQuantidadeItens(this.getQuantidadeItens());
        pedido.setQuantidadeVolumes(this.getQuantidadeVolumes());
        pedido.setMetrosCubicos(this.getMetrosCubicos());
        pedido.setPeso(this.getPeso());
        pedido.setPesoLiquido(this.getPesoLiquido());
        pedido.setPercentualDescontoConcedido(this.getPercentualDescontoConcedido());
        pedido.setQuantidadePecas(this.getQuantidadePecas());
        pedido.setDescontoFaixaValor(this.getDescontoFaixaValor());
        pedido.setDescontoFormaPgto(this.getDescontoFormaPgto());
        pedido.setDescontoCondPgto(this.getDescontoCondPgto());
        pedido.setDescontoFidelidade(this.getDescontoFidelidade());
        pedido.setDescontoAcumulado(this.getDescontoAcumulado());
        pedido.setPreposto(this.getPreposto());
        pedido.codigoEnderecoEntrega = this.codigoEnderecoEntrega;
        pedido.verbaUtilizada = this.verbaUtilizada;
        pedido.verbaBonificada = this.verbaBonificada;
        pedido.verbaGerada = this.verbaGerada;
        pedido.setSenhaCondPgtoDif(this.getSenhaCondPgtoDif());
        pedido.setPrz1(this.getPrz1());
        pedido.setPrz2(this.getPrz2());
        pedido.setPrz3(this.getPrz3());
        pedido.setPrz4(this.getPrz4());
        pedido.setPrz5(this.getPrz5());
        pedido.setPrz6(this.getPrz6());
        pedido.setPrz7(this.getPrz7());
        pedido.setPrz8(this.getPrz8());
        pedido.setPrz9(this.getPrz9());
        pedido.setPrz10(this.getPrz10());
        pedido.setPrz11(this.getPrz11());
        pedido.setPrz12(this.getPrz12());
        pedido.totalRetornoPago = this.totalRetornoPago;
        pedido.setFreteValor(this.getFreteValor());
        pedido.totalRetornoCobrado = this.totalRetornoCobrado;
        // These margin lists are assigned, not copied, so both orders read and write the same list
        // objects.
        pedido.margemItensIdeal = this.margemItensIdeal;
        pedido.margemITensReal = this.margemITensReal;
        pedido.pedidoBonificado = this.pedidoBonificado;
        pedido.setPercentualBonificacao(getPercentualBonificacao());
        pedido.tipoComissao = this.tipoComissao;
        pedido.setPercentualFrete(this.getPercentualFrete());
        pedido.setVrMetroCubicoFrete(this.getVrMetroCubicoFrete());
        pedido.setPagadorFrete(this.getPagadorFrete());
        pedido.setTipoCalculoFrete(this.getTipoCalculoFrete());
        pedido.setSomaFrete(this.isSomaFrete());
        pedido.setOrdemProgramada(this.getOrdemProgramada());
        pedido.setDataBaseFat(this.getDataBaseFat());
        pedido.setPermiteEntregaParcial(this.getPermiteEntregaParcial());
        // setParcelas stores the same list instance, so both orders share installments until
        // calculaParcelas on either one replaces its list.
        pedido.setParcelas(this.parcelas);
        pedido.setFatorFinanceiroSalvo(this.getFatorFinanceiroSalvo());
        pedido.setEmpresaOriginal(this.getEmpresaOriginal());
        pedido.setB2B(this.isB2b());
        pedido.setPedidoOrigemBonificacao(this.getPedidoOrigemBonificacao());
        pedido.setNumeroPedidoRede(this.getNumeroPedidoRede());
        pedido.setPercVerbaAvulsa(this.getPercVerbaAvulsa());
        pedido.setBonificacaoLocked(this.isBonificacaoLocked());
        pedido.setStatusProposta(this.getStatusProposta());
        pedido.setProposta(this.getProposta());
        pedido.setmRepresentante(this.getmRepresentante());
        pedido.setHorarioInicio(this.getHorarioInicio());
        pedido.setmDescontoAdicionais(this.getmDescontoAdicionais());
        pedido.setImpostosPisCofinsIcms(this.getImpostosPisCofinsIcms());
        pedido.setDespesaOperacional(this.getDespesaOperacional());
        pedido.setCustoProdutos(this.getCustoProdutos());
        pedido.setValorFreteTotais(this.getValorFreteTotais());
        pedido.setIcmsSuframa(this.getIcmsSuframa());
        pedido.setValorMargemIdealCab(this.getValorMargemIdealCab());
        pedido.setEnderecoEntregaPedido(this.getEnderecoEntregaPedido());
        pedido.setMargemContribuicao(this.getMargemContribuicao());
        pedido.setTipoBaseFrete(getTipoBaseFrete());
        return pedido;
    }

    public String getHorarioInicio() {
        return horarioInicio;
    }

    public void setHorarioInicio(String horarioInicio) {
        this.horarioInicio = horarioInicio;
    }

    public void setBonificacaoLocked(boolean bonificacaoLocked) {
        this.bonificacaoLocked = bonificacaoLocked;
    }

    @Override
    public List<Parcela> calculaParcelas(double valor) {
        // Keeps the base-class result so getParcelas returns the latest calculation; each call
        // replaces the stored list.
        parcelas = super.calculaParcelas(valor);
        return parcelas;
    }

    public String getPedidosBonificadosValue() {
        // Joins the ERP numbers of the linked bonus orders with semicolons and then drops the
        // trailing one: orders 101 and 102 give 101;102. A null or empty list returns the empty
        // string before the substring step.
        String ret = "";
        if (null == pedidosBonificacao || pedidosBonificacao.isEmpty()) {
            return ret;
        }

        for (Pedido pedido : pedidosBonificacao) {
            ret = ret.concat(pedido.getNumeroPedidoERP() + ";");
        }
        return ret.substring(0, ret.length() - 1);
    }

    public List<Pedido> getPedidosBonificacao() {
        return pedidosBonificacao;
    }

    public void setPedidosBonificacao(List<Pedido> pedidosBonificacao) {
        this.pedidosBonificacao = pedidosBonificacao;
    }

    public void addPedidoBonificacao(Pedido pedido) {
        // contains goes through equals, so a second order with the same ERP number and order type
        // is ignored even when it is a different object.
        if (this.pedidosBonificacao.contains(pedido)) {
            return;
        }
        this.pedidosBonificacao.add(pedido);
    }

    public List<Promocao> getPromocoesAtivas() {
        return promocoesAtivas;
    }

    public void setPromocoesAtivas(List<Promocao> promocoesAtivas) {
        this.promocoesAtivas = promocoesAtivas;
    }

    public List<Double> getMargemItensIdeal() {
        return margemItensIdeal;
    }

    public void setMargemItensIdeal(List<Double> margemItensIdeal) {
        this.margemItensIdeal = margemItensIdeal;
    }

    public List<Double> getMargemITensReal() {
        return margemITensReal;
    }

    public void setMargemITensReal(List<Double> margemITensReal) {
        this.margemITensReal = margemITensReal;
    }

    @Override
    public String getNumeroPedidoERP() {
        return numeroPedidoERP;
    }

    public void setNumeroPedidoERP(String numeroPedidoERP) {
        this.numeroPedidoERP = numeroPedidoERP;
    }

    public String getNumeroPedidoPocket() {
        return numeroPedidoPocket;
    }

    public void setNumeroPedidoPocket(String numeroPedidoPocket) {
        this.numeroPedidoPocket = numeroPedidoPocket;
    }

    public String getNumerosPedidosBonificados() {
        return numerosPedidosBonificados;
    }

    public void setNumerosPedidosBonificados(String numerosPedidosBonificados) {
        this.numerosPedidosBonificados = numerosPedidosBonificados;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getDataPrevistaEntrega() {
        return dataPrevistaEntrega;
    }

    public void setDataPrevistaEntrega(String dataPrevistaEntrega) {
        this.dataPrevistaEntrega = dataPrevistaEntrega;
    }

    public String getOrigem() {
        return origem;
    }

    public void setOrigem(String origem) {
        this.origem = origem;
    }

    public String getNumeroPedidoOrigem() {
        return numeroPedidoOrigem;
    }

    public void setNumeroPedidoOrigem(String numeroPedidoOrigem) {
        this.numeroPedidoOrigem = numeroPedidoOrigem;
    }

    public String getNumeroPedidoCliente() {
        return numeroPedidoCliente;
    }

    public void setNumeroPedidoCliente(String numeroPedidoCliente) {
        this.numeroPedidoCliente = numeroPedidoCliente;
    }

    public String getNomeComprador() {
        return nomeComprador;
    }

    public void setNomeComprador(String nomeComprador) {
        this.nomeComprador = nomeComprador;
    }

    public String getNotasFiscais() {
        return notasFiscais;
    }

    public void setNotasFiscais(String notasFiscais) {
        this.notasFiscais = notasFiscais;
    }

    public String getPermiteRecuperar() {
        return permiteRecuperar;
    }

    public void setPermiteRecuperar(String permiteRecuperar) {
        this.permiteRecuperar = permiteRecuperar;
    }

    public double getValorST() {
        return valorST;
    }

    public void setValorST(double valorST) {
        this.valorST = valorST;
    }

    public String getEnviado() {
        return enviado;
    }

    public void setEnviado(String enviado) {
        this.enviado = enviado;
    }

    /**
     * Only the exact text S counts as sent; null, N or a lowercase s give false.
     */
    public boolean isEnviado() {
        return enviado != null && enviado.equals("S");
    }

    public String getEnviadoRepmais() {
        return enviadoRepmais;
    }

    public void setEnviadoRepmais(String enviadoRepmais) {
        this.enviadoRepmais = enviadoRepmais;
    }

    /**
     * Stores the boolean as S or N, the same text form getEnviadoRepmais returns.
     */
    public void setEnviadoRepmais(boolean enviadoRepmais) {
        this.enviadoRepmais = enviadoRepmais ? "S" : "N";
    }

    public String getOrcamento() {
        return orcamento;
    }

    public void setOrcamento(String orcamento) {
        this.orcamento = orcamento;
    }

    public String getDtaFaturamento() {
        return dtaFaturamento;
    }

    public void setDtaFaturamento(String dtaFaturamento) {
        this.dtaFaturamento = dtaFaturamento;
    }

    public boolean getCancelado() {
        return cancelado;
    }

    public void setCancelado(boolean cancelado) {
        this.cancelado = cancelado;
    }

    public String getDataCancelamento() {
        return dataCancelamento;
    }

    public void setDataCancelamento(String dataCancelamento) {
        this.dataCancelamento = dataCancelamento;
    }

    public String getMotivo() {
        return motivo;
    }

    public void setMotivo(String motivo) {
        this.motivo = motivo;
    }

    public String getChaveNFEletronica() {
        return chaveNFEletronica;
    }

    public void setChaveNFEletronica(String chaveNFEletronica) {
        this.chaveNFEletronica = chaveNFEletronica;
    }

    public double getPercentualComissao() {
        return percentualComissao;
    }

    public void setPercentualComissao(double percentualComissao) {
        this.percentualComissao = percentualComissao;
    }

    public double getValorComissao() {
        return valorComissao;
    }

    public void setValorComissao(double valorComissao) {
        this.valorComissao = valorComissao;
    }

    public double getValorBaseComissao() {
        return valorBaseComissao;
    }

    public void setValorBaseComissao(double valorBaseComissao) {
        this.valorBaseComissao = valorBaseComissao;
    }

    public double getComissaoAdicional(Fidelidade fidelidade) {
        // Adds four extra commission percentages, each taken as 0 when its source is absent:
        // condition, payment form, the given fidelidade and the current value range. For 1.0, 0.5,
        // 0 and 0.25 the result is 1.75.
        double comissaoCondicao = getCondicaoPagto() != null && getCondicaoPagto().getComissaoAdicional() != null
                ? getCondicaoPagto().getComissaoAdicional().doubleValue() : 0;
        double comissaoForma = getFormaPagto() != null ? getFormaPagto().getPercentualComissao() : 0;
        double comissaoFidelidade = fidelidade != null ? fidelidade.getComissaoAdicional() : 0;
        // The value range computes its share from getDesconto(), so changing the order discount
        // changes this part of the sum.
        double comissaoFaixa = getFaixaValorAtual() != null
                ? getFaixaValorAtual().calculaComissaoAdicDesc(getDesconto()) : 0;
        return comissaoCondicao + comissaoForma + comissaoFidelidade + comissaoFaixa;
    }

    public double getVerbaUtilizada() {
        return verbaUtilizada;
    }

    public void setVerbaUtilizada(double verbaUtilizada) {
        this.verbaUtilizada = verbaUtilizada;
    }

    public double getVerbaGerada() {
        return verbaGerada;
    }

    public void setVerbaGerada(double verbaGerada) {
        this.verbaGerada = verbaGerada;
    }

    public double getTotalAsMais() {
        return totalAsMais;
    }

    public void setTotalAsMais(double totalAsMais) {
        this.totalAsMais = totalAsMais;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public String getEnderecoVenda() {
        return enderecoVenda;
    }

    public void setEnderecoVenda(String enderecoVenda) {
        this.enderecoVenda = enderecoVenda;
    }

    public String getVeioDoErp() {
        return veioDoErp;
    }

    public void setVeioDoErp(String veioDoErp) {
        this.veioDoErp = veioDoErp;
    }

    public boolean isVeioDoErp() {
        return "S".equals(veioDoErp);
    }

    public double getTotalRetornoPago() {
        return totalRetornoPago;
    }

    public void setTotalRetornoPago(double totalRetornoPago) {
        this.totalRetornoPago = totalRetornoPago;
    }

    public double calculaTotalRetornoPago() {
        // Sums quantity sold times return and stores it in totalRetornoPago: 3 units with return
        // 2.0 plus 1 unit with return 5.0 give 11.0. With no items the stored total becomes 0.
        double totalPago = 0;
        for (ItemPedido model : getItens()) {
            totalPago += model.getQuantidadeVendida() *
                    model.getRetorno();
        }
        this.setTotalRetornoPago(totalPago);

        return totalPago;
    }

    public double getTotalRetornoCobrado() {
        return totalRetornoCobrado;
    }

    public void setTotalRetornoCobrado(double totalRetornoCobrado) {
        this.totalRetornoCobrado = totalRetornoCobrado;
    }

    public double calculaTotalRetornoCobrado() {
        double totalCobrado = 0;
        for (ItemPedido model : getItens()) {
            // Each item is also multiplied by its return markup, so quantity 2, markup 1.5 and
            // return 4.0 add 12.0; the sum replaces totalRetornoCobrado.
            totalCobrado += model.getQuantidadeVendida() *
                    model.getRetornoMarkup() *
                    model.getRetorno();
        }
        this.setTotalRetornoCobrado(totalCobrado);

        return totalCobrado;
    }

    public String getPedidoBonificado() {
        return pedidoBonificado;
    }

    public void setPedidoBonificado(String pedidoBonificado) {
        this.pedidoBonificado = pedidoBonificado;
    }

    /**
     * Chooses the colour status of valorMargem from a minimum and an ideal margin. Both start as
     * averages over the items, then either keep the item values or switch to the client's values,
     * and a positive header ideal can replace the ideal. Item minima 10 and 20 with ideals 30 and
     * 40 give 15 and 35; with a client ideal of 50 and no header ideal the item values stay, and a
     * valorMargem of 20 returns AMARELO.
     */
    public Margem.STATUS getStatusMargem() {

        double margemMinima, valorMargemMinima = 0;
        double margemIdeal, valorMargemIdeal = 0;
        boolean consideraIdealZeroContribuicao = false;

        for (ItemPedido itemPedido : this.getItens()) {
            valorMargemMinima += itemPedido.getMargemMinima();
            valorMargemIdeal += itemPedido.getMargemIdealProd();
        }

        // Plain averages with no weighting by quantity or value: an item sold once counts as much
        // as one sold a hundred times.
        margemMinima = valorMargemMinima / this.getItens().size();
        margemIdeal = valorMargemIdeal / this.getItens().size();

        // True only when the client asks to treat a zero ideal as valid and its ideal is exactly
        // 0.
        boolean consideraIdealZeoCliente = cliente.isConsideraValorIdealZero() && cliente.getMargemIdeal() == 0.0;

        // When the item ideals average to 0, the zero is accepted as a real ideal only if every
        // product found in the repository has its consider-zero flag; products not found are
        // skipped, and the first product without the flag ends the loop with false.
        if (margemIdeal == 0 && !this.getItens().isEmpty()) {
            consideraIdealZeroContribuicao = true;
            for (ItemPedido item : this.getItens()) {
                Produto produto = ProdutoRep.getInstance(GuaApp.getInstance()).getPorCodigo(item.getCodigoEmpresa(), item.getCodigoProduto());
                if(produto == null) continue;
                if (!produto.isConsideraValorIdealContribuicaoZero()) {
                    consideraIdealZeroContribuicao = false;
                    break;
                }
            }
        }

        // By Java precedence this reads as (A && B) || (C && D). The first pair keeps item values
        // when the client ideal is 0 and the client does not honour a zero ideal; the second keeps
        // them when the item ideal is non-zero, or accepted as zero, and not above the client
        // ideal. Otherwise the client values apply.
        if (!consideraIdealZeoCliente && 0 == cliente.getMargemIdeal() || (consideraIdealZeroContribuicao || 0 != margemIdeal) && Math.min(margemIdeal, cliente.getMargemIdeal()) == margemIdeal) {
            // A positive header ideal replaces the item average after division by the operational
            // adjustment index when that index is positive, but it is raised to at least the
            // minimum: header 30, index 1.5 and minimum 25 give max(20, 25) = 25.
            if (getValorMargemIdealCab() > 0.0) {
                margemIdeal = Math.max(Param.getParam().getIndiceAjusteOperacional() > 0 ? getValorMargemIdealCab() / Param.getParam().getIndiceAjusteOperacional() : getValorMargemIdealCab(), margemMinima);
            }
        } else {
            // Client branch: the minimum becomes the client's contribution minimum, and the ideal
            // is the header-based value when the header ideal is positive, else the client's own
            // ideal.
            margemMinima = cliente.getMargemContribuicaoMinima();
            margemIdeal = getValorMargemIdealCab() > 0.0 ? Math.max(Param.getParam().getIndiceAjusteOperacional() > 0 ? getValorMargemIdealCab() / Param.getParam().getIndiceAjusteOperacional() : getValorMargemIdealCab(), margemMinima) : cliente.getMargemIdeal();
        }

        // Below the minimum is VERMELHO, from the minimum up to but not including the ideal is
        // AMARELO, and the ideal or above is VERDE. With a minimum of 30 and an ideal of 20 no
        // value can be AMARELO.
        if (valorMargem >= margemMinima && valorMargem < margemIdeal) {
            return Margem.STATUS.AMARELO;
        } else if (valorMargem < margemMinima) {
            return Margem.STATUS.VERMELHO;
        } else {
            return Margem.STATUS.VERDE;
        }
    }

    /**
     * Margin commission is marked by tipoComissao equal to M; deleteItem clears that mark when the
     * last item is removed.
     */
    public boolean isComissaoMargem() {
        return "M".equals(this.tipoComissao);
    }

    public String getTipoComissao() {
        // Returns an empty string for an unset type, so callers can compare the result without a
        // null check.
        return null != this.tipoComissao ? this.tipoComissao : "";
    }

    public void setTipoComissao(String tipoComissao) {
        this.tipoComissao = tipoComissao;
    }

    public void setStatusMargemPedido(int statusMargemPedido) {
        this.statusMargemPedido = statusMargemPedido;
    }

    @Override
    public Cliente getCliente() {
        return cliente;
    }

    public void setCliente(Cliente cliente) {
        this.cliente = cliente;
    }

    @Override
    public String getEmpresasPermitidas() {
        // Delegates to the client, so cliente must be set before this is called.
        return cliente.getEmpresas();
    }

    @Deprecated
    public String getStatusOrcamento() {
        return statusOrcamento;
    }

    @Deprecated
    public void setStatusOrcamento(String statusOrcamento) {
        this.statusOrcamento = statusOrcamento;
    }

    public int getCodigoEnderecoEntrega() {
        return codigoEnderecoEntrega;
    }

    public void setCodigoEnderecoEntrega(int codigoEnderecoEntrega) {
        this.codigoEnderecoEntrega = codigoEnderecoEntrega;
    }

    public ItemRelatorioVisita getItemRelatorioVisita() {
        return itemRelatorioVisita;
    }

    public void setItemRelatorioVisita(ItemRelatorioVisita itemRelatorioVisita) {
        this.itemRelatorioVisita = itemRelatorioVisita;
    }

    public double getValorFreteTotais() {
        return valorFreteTotais;
    }

    public void setValorFreteTotais(double valorFreteTotais) {
        this.valorFreteTotais = valorFreteTotais;
    }

    @Override
    public String getClienteCodigoFormatado() {
        // Wraps the client code in double quotes, so code 123 becomes "123" with the quote
        // characters included in the text.
        return "\"".concat(getCliente().getCodigoCliente()).concat("\"");
    }

    @Override
    public boolean percentualFidPermitido(double percentualFidelidade) {
        // Defers to the client's own rule for the given fidelity percentage.
        return cliente.percentualFidPermitido(percentualFidelidade);
    }

    /**
     * The explicit invalid flag is checked first; otherwise a negative commission percentage fails
     * only when the Param setting isPcvNegativa is on and the order type's price policy is not 2.
     * Every other case is valid.
     */
    public boolean isComissaoValida() {
        if (this.comissaoInvalida) {
            return false;
        }
        if (this.percentualComissao < 0 && Param.getParam().isPcvNegativa() && getTipoPedido().getPoliticaPrecos() != 2) {
            return false;
        }
        return true;
    }

    public void setComissaoInvalida(boolean comissaoInvalida) {
        this.comissaoInvalida = comissaoInvalida;
    }

    public double getVerbaBonificada() {
        return verbaBonificada;
    }

    public void setVerbaBonificada(double verbaBonificada) {
        this.verbaBonificada = verbaBonificada;
    }

    public List<Parcela> getParcelas() {
        return parcelas;
    }

    public void setParcelas(List<Parcela> parcelas) {
        this.parcelas = parcelas;
    }

    public double getFatorFinanceiroSalvo() {
        return fatorFinanceiroSalvo;
    }

    public void setFatorFinanceiroSalvo(double fatorFinanceiroSalvo) {
        this.fatorFinanceiroSalvo = fatorFinanceiroSalvo;
    }

    public boolean hasFatorFinanceiroSalvo() {
        // Only positive factors count as saved, so both the starting -1 and a stored 0 report
        // false.
        return fatorFinanceiroSalvo > 0;
    }

    public String getEmpresaOriginal() {
        return empresaOriginal;
    }

    public void setEmpresaOriginal(String empresaOriginal) {
        this.empresaOriginal = empresaOriginal;
    }

    public String getPedidoOrigemBonificacao() {
        return pedidoOrigemBonificacao;
    }

    public void setPedidoOrigemBonificacao(String pedidoOrigemBonificacao) {
        this.pedidoOrigemBonificacao = pedidoOrigemBonificacao;
    }

    public String getNumeroPedidoRede() {
        return numeroPedidoRede;
    }

    public void setNumeroPedidoRede(String numeroPedidoRede) {
        this.numeroPedidoRede = numeroPedidoRede;
    }

    public boolean isDigitacaoRede() {
        // Network entry is detected only from numeroPedidoRede being non-null and non-empty.
        return !StringUtils.isNullOrEmpty(numeroPedidoRede);
    }

    public double getPercVerbaAvulsa() {
        return percVerbaAvulsa;
    }

    public void setPercVerbaAvulsa(double percVerbaAvulsa) {
        this.percVerbaAvulsa = percVerbaAvulsa;
    }

    public boolean isBonificacaoLocked() {
        return bonificacaoLocked;
    }

    public String getStatusProposta() {
        return statusProposta;
    }

    public void setStatusProposta(String statusProposta) {
        this.statusProposta = statusProposta;
    }

    public boolean isPropostaWeb() {
        // A budget counts as a web proposal as soon as statusProposta has any text; otherwise its
        // status must equal one of the five proposal texts. An order that is not a budget gives
        // false on both paths.
        if (this.isOrcamento() && !StringUtils.isNullOrEmpty(this.getStatusProposta()))
            return true;
        return this.isOrcamento() && (PROPOSTA_RETORNO.equals(this.getStatus()) ||
                PROPOSTA_ENVIADA.equals(this.getStatus()) ||
                PROPOSTA_REPROVADA.equals(this.getStatus()) ||
                PROPOSTA_APROVADA.equals(this.getStatus()) ||
                PROPOSTA.equals(this.getStatus()));
    }

    public boolean isPropostaWebRetorno() {
        // Returned proposals are budgets whose status is the RETORNO, APROVADA or REPROVADA text;
        // ENVIADA and plain PROPOSTA do not count.
        return this.isOrcamento() && (PROPOSTA_RETORNO.equals(this.getStatus()) || PROPOSTA_APROVADA.equals(this.getStatus()) || PROPOSTA_REPROVADA.equals(this.getStatus()));
    }

    public boolean isOrcamentoWeb() {
        // Web budgets are budgets whose status equals ORCAMENTO_RETORNO or ORCAMENTO_ENVIADO;
        // isOrcamentoWebRetorno below accepts only the first.
        return this.isOrcamento() && (
                ORCAMENTO_RETORNO.equals(this.getStatus()) ||
                        ORCAMENTO_ENVIADO.equals(this.getStatus()));
    }

    public boolean isOrcamentoWebRetorno(){
        return this.isOrcamento() && ORCAMENTO_RETORNO.equals(this.getStatus());
    }

    public boolean isOrcamento() {
        // Only the text S marks a budget; setOrcamento(boolean) writes S or N so this check
        // matches what it stores.
        return "S".equals(orcamento);
    }

    public void setOrcamento(boolean orcamento) {
        setOrcamento(orcamento ? "S" : "N");
    }

    public void setValorFaturado(double valorFaturado) {
        this.valorFaturado = valorFaturado;
    }

    public double getValorFaturado() {
        return valorFaturado;
    }

    public boolean hasItensAprovados() {
        // Returns true at the first item approved in a proposal; a null or empty item list gives
        // false.
        if (getItens() == null || getItens().isEmpty())
            return false;
        for (ItemPedido item : getItens()) {
            if (item.isItemPropAprovado())
                return true;
        }
        return false;
    }

    @Override
    public boolean hasItensBloqueados() {
        // Same scan as hasItensAprovados, stopping at the first item blocked in a proposal.
        if (getItens() == null || getItens().isEmpty())
            return false;
        for (ItemPedido item : getItens()) {
            if (item.isItemPropostaBloqueado())
                return true;
        }
        return false;
    }

    public String getProposta() {
        return proposta;
    }

    public void setProposta(String proposta) {
        this.proposta = proposta;
    }

    public double getImpostosPisCofinsIcms() {
        return impostosPisCofinsIcms;
    }

    public void setImpostosPisCofinsIcms(double impostosPisCofinsIcms) {
        this.impostosPisCofinsIcms = impostosPisCofinsIcms;
    }

    public double getDespesaOperacional() {
        return despesaOperacional;
    }

    public void setDespesaOperacional(double despesaOperacional) {
        this.despesaOperacional = despesaOperacional;
    }

    public double getCustoProdutos() {
        return custoProdutos;
    }

    public void setCustoProdutos(double custoProdutos) {
        this.custoProdutos = custoProdutos;
    }

    public int getTipoValorMinimoEntradaFutura(Fidelidade fidelidade) {
        // These wrappers pass this order's cliente to the base-class versions, so callers supply
        // only the fidelidade; the integer type codes they return choose which exception
        // isValorMinimoAtingidoMultijoja throws.
        return super.getTipoValorMinimoEntradaFutura(cliente, fidelidade);
    }

    public int getTipoValorMinimoParcelaEntradaFutura(Fidelidade fidelidade) {
        return super.getTipoValorMinimoParcelaEntradaFutura(cliente, fidelidade);
    }

    public int getTipoValorMinino(Fidelidade fidelidade) {
        return super.getTipoValorMinimo(cliente, fidelidade);
    }

    public int getTipoValorMininoParcela(Fidelidade fidelidade) {
        return super.getTipoValorMinimoParcela(cliente, fidelidade);
    }

    public double getValorMinimoParcela(Fidelidade fidelidade) {
        return super.getValorMinimoParcela(cliente, fidelidade);
    }

    public double getValorMinimoParcelaEntradaFutura(Fidelidade fidelidade) {
        return super.getValorMinimoParcelaEntradaFutura(cliente, fidelidade);
    }

    public double getValorMinimoPedido(Fidelidade fidelidade) {
        return super.getValorMinimoPedido(cliente, fidelidade);
    }

    public double getValorMinimoPedidoEntradaFutura(Fidelidade fidelidade) {
        return super.getValorMinimoPedidoEntradaFutura(cliente, fidelidade);
    }

    public double getValorLiquido() {
        // Gross minus discount, plus IPI, ST and FCP, plus freight only when isSomaFrete is on,
        // minus the tax discount: gross 1000, discount 100, IPI 50, ST 30, FCP 0, added freight 20
        // and tax discount 10 give 990.
        return getValorBruto() - getValorDesconto() + getValorIPI() + getValorST() + getValorFCP() + (isSomaFrete() ? getFreteValor() : 0) - getValorDescontoFiscal();
    }

    @Override
    public double getValorPedidoSemImpostos() {
        // Subtracts IPI and ST from getValorPedido(); FCP and freight stay in. The minimum and
        // maximum value checks compare against this figure.
        return getValorPedido() - getValorIPI() - valorST;
    }

    /**
     * Soma o valor dos itens limitado ao estoque físico disponível de cada produto.
     */
    public double getValorPedidoProdutosComEstoque() {
        // No items gives 0 without any repository lookups.
        if (getItens() == null || getItens().isEmpty()) {
            return 0;
        }

        double valor = 0;
        for (ItemPedido item : getItens()) {
            Produto produto = ProdutoRep.getInstance(GuaApp.getInstance()).getPorCodigo(item.getCodigoEmpresa(), item.getCodigoProduto());
            double estoque = EstoqueRep.getInstance(GuaApp.getInstance()).getEstoque(produto);
            // Items whose product has no positive physical stock add nothing, so an order whose
            // products all lack stock sums to 0.
            if (estoque > 0) {
                double quantidade = estoque;
                // Quantity is taken in base units, sold quantity times package size, and capped at
                // stock: 3 packages of 12 are 36 units, and with 20 in stock only 20 count.
                if (item.getQuantidadeVendida() * item.getQuantidadeEmbalagem() <= estoque) {
                    quantidade = item.getQuantidadeVendida() * item.getQuantidadeEmbalagem();
                }
                // The unit price divides the original value by the package size when the package
                // holds more than one: 60 for a package of 12 gives 5, so the 20 units above add
                // 100.
                double valorUnitario = item.getQuantidadeEmbalagem() > 1
                        ? item.getValorOriginal() / item.getQuantidadeEmbalagem()
                        : item.getValorOriginal();
                valor += quantidade * valorUnitario;
            }
        }
        return valor;
    }

    public double getQuantidadeEstoqueFisico(double quantidade, List<Embalagem> embalagens, Embalagem embalagem) {
        // Converts a quantity into packages only when the product has more than one sale package
        // and the chosen one holds more than one unit: 24 with a package of 12 gives 2. Otherwise,
        // including null inputs, the quantity is returned unchanged.
        return embalagens != null && embalagem != null && embalagens.size() > 1 && embalagem.getQuantidade() > 1
                ? quantidade / embalagem.getQuantidade() : quantidade;
    }

    public double getQuantidadeEstoqueFuturo(Embalagem embalagem, double quantidade) {
        // Converts a package count into units when the package has a positive size: 3 with a
        // package of 6 gives 18. A null package or a size of 0 leaves the quantity as it is.
        return embalagem != null && embalagem.getQuantidade() > 0 ? quantidade * embalagem.getQuantidade() : quantidade;
    }

    /**
     * Soma o valor dos itens atendidos por entradas futuras de estoque.
     */
    public double getValorTotalEntradas(Context context) {
        // Adds, per item, the value that relies on future stock. The stock places the order type
        // allows decide the path: when they are not blocked, future stock comes from
        // EstoqueEmpresaFuturoRep; when blocked, the excess over physical stock counts only if
        // upcoming product entries exist.
        double total = 0;
        for (ItemPedido item : getItens()) {
            Produto produto = ProdutoRep.sInstance.getProduto(item.getCodigoProduto(), getEmpresa().getCodigo());
            // Sale packages for the product, used only in the blocked branch to decide whether the
            // sold quantity is converted into packages.
            List<Embalagem> embalagens = EmbalagemRep.getInstance(context.getApplicationContext())
                    .getListaEmbalagensVenda(item.getCodigoProduto(), item.getNumeroPedidoEmpresa());
            // The allowed places depend on the order, not on the item, yet they are fetched again
            // on each pass of the loop.
            TipoPedidoEstoquePerm locaisPermitidos = EstoqueRep.getInstance(context.getApplicationContext())
                    .getLocaisEstoquePermitidos(this);

            if (!locaisPermitidos.isBloquear()) {
                double estoqueImediato = EstoqueRep.getInstance(context.getApplicationContext())
                        .getEstoque(getEmpresa(), produto, getTipoPedido(), getFidelidade(), getNumeroPedidoERP())
                        .doubleValue();
                double estoqueImediatoEmbalagem = item.getQuantidadeEmbalagem() > 1
                        ? estoqueImediato / item.getQuantidadeEmbalagem()
                        : estoqueImediato * item.getQuantidadeEmbalagem();

                double estoqueFuturo;
                // All places allowed sums future stock across every place; a non-empty list of
                // allowed places sums only those places; anything else, including an empty list,
                // means no future stock.
                if (locaisPermitidos.isPermiteTodos()) {
                    estoqueFuturo = EstoqueEmpresaFuturoRep.getInstance()
                            .getTotalEstoque(item.getCodigoEmpresa(), getNumeroPedidoERP(), item.getCodigoProduto());
                } else if (locaisPermitidos.isVerificarLista() && !locaisPermitidos.getTipoPedidoEstoques().isEmpty()) {
                    estoqueFuturo = EstoqueEmpresaFuturoRep.getInstance()
                            .getTotalEstoqueByPermitidos(item.getCodigoEmpresa(), getNumeroPedidoERP(),
                                    item.getCodigoProduto(), locaisPermitidos.getTipoPedidoEstoques());
                } else {
                    estoqueFuturo = 0;
                }

                // The future quantity is what is sold beyond the immediate stock the item already
                // used.
                double quantidadeFutura = item.getQuantidadeVendida() - item.getEstoqueImediatoUtilizado();
                if (estoqueFuturo > 0) {
                    // Package size times future quantity times sale price: package 6, 4 beyond
                    // immediate stock and price 2.5 add 60. Any positive future stock lets the
                    // whole future quantity count.
                    total += item.getEmbalagem().getQuantidade() * quantidadeFutura * item.getValorVenda();
                }
            } else {
                double estoque = EstoqueRep.getInstance(context.getApplicationContext()).getEstoque(produto);
                // Physical stock in package terms: divided by the package size when it is above
                // one, otherwise multiplied by it, so a size of 1 leaves the stock unchanged.
                double estoqueEmbalagem = item.getQuantidadeEmbalagem() > 1
                        ? estoque / item.getQuantidadeEmbalagem()
                        : estoque * item.getQuantidadeEmbalagem();
                // Upcoming entries for the order type, company and product; converted to units
                // below and used only to test whether any are expected.
                double somaProximaEntradas = EntradaProdutoRep.getInstance(context.getApplicationContext())
                        .getSomaProximaEntradas(getTipoPedido().getCodigo(), item.getCodigoEmpresa(),
                                item.getCodigoProduto());
                double quantidadeEstoqueFuturo = getQuantidadeEstoqueFuturo(item.getEmbalagem(), somaProximaEntradas);
                double quantidadeEstoqueFisico = getQuantidadeEstoqueFisico(item.getQuantidadeVendida(),
                        embalagens, item.getEmbalagem());
                // Only the excess of sold quantity over physical stock counts, priced at the sale
                // value: 10 sold against 6 in stock at 5.0 adds 20, provided upcoming entries are
                // above zero.
                if (quantidadeEstoqueFisico > estoqueEmbalagem && quantidadeEstoqueFuturo > 0) {
                    total += (quantidadeEstoqueFisico - estoqueEmbalagem) * item.getValorVenda();
                }
            }
        }
        return total;
    }

    public void setIcmsSuframa(double icmsSuframa) {
        this.icmsSuframa = icmsSuframa;
    }

    public double getIcmsSuframa() {
        return icmsSuframa;
    }

    @Override
    public boolean hasItens() {
        return this.getItens() != null && !this.getItens().isEmpty();
    }

    @Override
    public boolean equals(Object o) {
        // Two orders are equal when they are the same class, have the same ERP number, with null
        // matching null, and equal order types. hashCode uses the same two fields, so the pair
        // stays consistent for lists and hash sets.
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        Pedido pedido = (Pedido) o;
        if (numeroPedidoERP != null ? !numeroPedidoERP.equals(pedido.numeroPedidoERP) : pedido.numeroPedidoERP != null) {
            return false;
        }
        return getTipoPedido() != null ? getTipoPedido().equals(pedido.getTipoPedido()) : pedido.getTipoPedido() == null;
    }

    @Override
    public int hashCode() {
        // Standard 31-based combination of the two fields equals compares, with null counting as
        // 0.
        int result = numeroPedidoERP != null ? numeroPedidoERP.hashCode() : 0;
        result = 31 * result + (getTipoPedido() != null ? getTipoPedido().hashCode() : 0);
        return result;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The base class writes first, matching super(in) in the Parcel constructor; a new field
        // must go at the same position in both places.
        super.writeToParcel(dest, flags);
        dest.writeString(this.numeroPedidoERP);
        dest.writeString(this.numeroPedidoPocket);
        dest.writeString(this.numerosPedidosBonificados);
        dest.writeString(this.status);
        dest.writeDouble(this.valorFaturado);
        dest.writeString(this.dataPrevistaEntrega);
        dest.writeString(this.origem);
        dest.writeString(this.numeroPedidoOrigem);
        dest.writeString(this.numeroPedidoCliente);
        dest.writeString(this.nomeComprador);
        dest.writeString(this.notasFiscais);
        dest.writeString(this.permiteRecuperar);
        dest.writeDouble(this.valorST);
        dest.writeString(this.enviado);
        dest.writeString(this.enviadoRepmais);
        dest.writeString(this.orcamento);
        dest.writeString(this.dtaFaturamento);
        dest.writeDouble(this.valorBaseComissao);
        dest.writeDouble(this.percentualComissao);
        dest.writeDouble(this.valorComissao);
        dest.writeByte(this.cancelado ? (byte) 1 : (byte) 0);
        dest.writeString(this.dataCancelamento);
        dest.writeString(this.motivo);
        dest.writeString(this.chaveNFEletronica);
        dest.writeDouble(this.verbaUtilizada);
        dest.writeDouble(this.verbaGerada);
        dest.writeDouble(this.totalAsMais);
        dest.writeDouble(this.latitude);
        dest.writeDouble(this.longitude);
        dest.writeString(this.enderecoVenda);
        dest.writeString(this.veioDoErp);
        dest.writeDouble(this.totalRetornoPago);
        dest.writeDouble(this.totalRetornoCobrado);
        dest.writeString(this.pedidoBonificado);
        dest.writeInt(this.statusMargemPedido);
        dest.writeString(this.tipoComissao);
        // Lists go out with writeTypedList and writeList; the constructor reads them back with
        // createTypedArrayList and readList in this same order.
        dest.writeTypedList(this.getItens());
        dest.writeTypedList(this.pedidosBonificacao);
        dest.writeTypedList(this.promocoesAtivas);
        dest.writeList(this.margemItensIdeal);
        dest.writeList(this.margemITensReal);
        dest.writeParcelable(this.cliente, flags);
        dest.writeByte(this.valorMinimoAtingido ? (byte) 1 : (byte) 0);
        dest.writeByte(this.comissaoMargem ? (byte) 1 : (byte) 0);
        dest.writeString(this.statusOrcamento);
        dest.writeInt(this.codigoEnderecoEntrega);
        dest.writeDouble(this.valorMargem);
        dest.writeByte(this.comissaoInvalida ? (byte) 1 : (byte) 0);
        dest.writeDouble(this.verbaBonificada);
        dest.writeTypedList(this.parcelas);
        dest.writeDouble(this.fatorFinanceiroSalvo);
        dest.writeString(this.empresaOriginal);
        dest.writeString(this.pedidoOrigemBonificacao);
        dest.writeString(this.numeroPedidoRede);
        dest.writeDouble(this.percVerbaAvulsa);
        dest.writeByte(this.bonificacaoLocked ? (byte) 1 : (byte) 0);
        dest.writeString(this.statusProposta);
        dest.writeString(this.proposta);
        dest.writeString(this.horarioInicio);
        dest.writeDouble(this.impostosPisCofinsIcms);
        dest.writeDouble(this.despesaOperacional);
        dest.writeDouble(this.custoProdutos);
        dest.writeDouble(this.valorFreteTotais);
        dest.writeDouble(this.icmsSuframa);
        dest.writeTypedList(this.estoqueFuturoResumos);
        dest.writeParcelable(this.enderecoEntregaPedido, flags);
        dest.writeDouble(this.margemContribuicao);
        dest.writeString(this.opTriangClientesId);
    }

    public double calculaVolume() {
        double volume = 0;
        for (ItemPedido item : getItens()) {
            volume += item.getVolume();
        }
        // Sums item volumes and stores the result through setMetrosCubicos, replacing any earlier
        // value; no items give 0.
        setMetrosCubicos(volume);
        return volume;
    }

    /*
     *   Método utilizado para clonar o objeto Pedido
     * */
    @Override
    public Pedido clone() {
        // Copies the order together with its items, starting from the no-argument constructor and
        // filling fields one by one; the pricing and payment objects are cloned when present, and
        // items are cloned individually.
        Pedido pedido = new Pedido();
        // Direct assignment: the copy holds the same Cliente object as this order.
        pedido.cliente = this.cliente;
        pedido.setEmpresa(this.getEmpresa());
        pedido.setTransportadora(this.getTransportadora());

        if (this.getFaixaValorAtual() != null) {
            pedido.setFaixaValorAtual(this.getFaixaValorAtual().clone());
        }
        if (this.getTipoPedido() != null) {
            pedido.setTipoPedido(this.getTipoPedido().clone());
        }
        if (this.getTabelaPreco() != null) {
            pedido.setTabelaPreco(this.getTabelaPreco().clone());
        }
        if (this.getCondicaoPagto() != null) {
            pedido.setCondicaoPagto(this.getCondicaoPagto().clone());
        }
        if (this.getFormaPagto() != null) {
            pedido.setFormaPagto(this.getFormaPagto().clone());
        }
        // A fresh list is handed to the copy before items are added to it.
        pedido.setItens(new ArrayList<ItemPedido>());

        for (ItemPedido item : this.getItens()) {
            // Items with zero or negative quantity are left out of the copy.
            if (item.getQuantidadeVendida() > 0) {
                // A negative sequence is replaced by the item's 1-based position in this order's
                // list as found by indexOf: the third item with sequence -1 gets 3. The setter is
                // called on the clone, not on the source item.
                if (item.getSequenciaDigitacao() < 0) {
                    ItemPedido i = item.clone();
                    i.setSequenciaDigitacao(this.getItens().indexOf(item) + 1);
                    pedido.addItem(i);
                } else {
                    pedido.addItem(item.clone());
                }
            }
        }

        pedido.numeroPedidoERP = this.numeroPedidoERP;
        pedido.numeroPedidoPocket = this.numeroPedidoPocket;
        pedido.status = this.status;
        pedido.setValorPedido(this.getValorPedido());
        pedido.valorFaturado = this.valorFaturado;
        pedido.setDataDigitacao(this.getDataDigitacao());
        pedido.dataPrevistaEntrega = this.dataPrevistaEntrega;
        pedido.origem = this.origem;
        pedido.setValorTaxaFinanceira(this.getValorTaxaFinanceira());
        pedido.setValorDescontoFinanceiro(this.getValorDescontoFinanceiro());
        pedido.setPercDescontoFinanceiro(this.getPercDescontoFinanceiro());
        // The copy's origin number is this order's ERP number, linking the copy back to it.
        pedido.numeroPedidoOrigem = this.numeroPedidoERP;
        pedido.setFrete(this.getFrete());
        pedido.numeroPedidoCliente = this.numeroPedidoCliente;
        pedido.nomeComprador = this.nomeComprador;
        pedido.setObservacao(this.getObservacao());
        pedido.notasFiscais = this.notasFiscais;
        pedido.setDesconto(this.getDesconto());
        pedido.setFidelidade(this.getFidelidade());
        pedido.permiteRecuperar = this.permiteRecuperar;
        pedido.setRepresentante(this.getRepresentante());
        pedido.setValorBruto(this.getValorBruto());
        pedido.setPesoTotalBruto(this.getPesoTotalBruto());
        pedido.setPesoTotalLiquido(this.getPesoTotalLiquido());
        pedido.valorST = this.valorST;
        pedido.setValorIPI(this.getValorIPI());
        pedido.setValorDesconto(this.getValorDesconto());
        pedido.enviado = this.enviado;
        // Taken from the shared Repmais integration setting instead of copied, N when integrated
        // and S otherwise.
        pedido.enviadoRepmais = ((GuaSharedRep.getInstance().isIntegradoRepmais()) ? "N" : "S");
        pedido.orcamento = this.orcamento;
        pedido.setRazaoEmpresa(this.getRazaoEmpresa());
        pedido.dtaFaturamento = this.dtaFaturamento;
        pedido.valorBaseComissao = this.valorBaseComissao;
        pedido.percentualComissao = this.percentualComissao;
        pedido.valorComissao = this.valorComissao;
        // The copy starts uncancelled whatever this order's state.
        pedido.cancelado = false;
        pedido.dataCancelamento = this.dataCancelamento;
        pedido.motivo = this.motivo;
        pedido.setDescricaoTipoPedido(this.getDescricaoTipoPedido());
        pedido.chaveNFEletronica = this.chaveNFEletronica;
        pedido.setQuantidadeItens(this.getQuantidadeItens());
        pedido.setQuantidadeVolumes(this.getQuantidadeVolumes());
        pedido.setMetrosCubicos(this.getMetrosCubicos());
        pedido.setPeso(this.getPeso());
        pedido.setPesoLiquido(this.getPesoLiquido());
        pedido.setPercentualDescontoConcedido(this.getPercentualDescontoConcedido());
        pedido.setQuantidadePecas(this.getQuantidadePecas());
        pedido.setDescontoFaixaValor(this.getDescontoFaixaValor());
        pedido.setDescontoFormaPgto(this.getDescontoFormaPgto());
        pedido.setDescontoCondPgto(this.getDescontoCondPgto());
        pedido.setDescontoFidelidade(this.getDescontoFidelidade());
        pedido.setDescontoAcumulado(this.getDescontoAcumulado());
        pedido.setPreposto(this.getPreposto());
        pedido.codigoEnderecoEntrega = this.codigoEnderecoEntrega;
        pedido.verbaUtilizada = this.verbaUtilizada;
        pedido.verbaBonificada = this.verbaBonificada;
        pedido.verbaGerada = this.verbaGerada;
        pedido.setSenhaCondPgtoDif(this.getSenhaCondPgtoDif());
        pedido.setPrz1(this.getPrz1());
        pedido.setPrz2(this.getPrz2());
        pedido.setPrz3(this.getPrz3());
        pedido.setPrz4(this.getPrz4());
        pedido.setPrz5(this.getPrz5());
        pedido.setPrz6(this.getPrz6());
        pedido.setPrz7(this.getPrz7());
        pedido.setPrz8(this.getPrz8());
        pedido.setPrz9(this.getPrz9());
        pedido.setPrz10(this.getPrz10());
        pedido.setPrz11(this.getPrz11());
        pedido.setPrz12(this.getPrz12());
        pedido.totalRetornoPago = this.totalRetornoPago;
        pedido.setFreteValor(this.getFreteValor());
        pedido.totalRetornoCobrado = this.totalRetornoCobrado;
        // Margin lists here, and installments below, are handed over by reference, so both orders
        // share those list objects.
        pedido.margemItensIdeal = this.margemItensIdeal;
        pedido.margemITensReal = this.margemITensReal;
        pedido.pedidoBonificado = this.pedidoBonificado;
        pedido.setPercentualBonificacao(this.getPercentualBonificacao());
        pedido.tipoComissao = this.tipoComissao;
        pedido.setPercentualFrete(this.getPercentualFrete());
        pedido.setVrMetroCubicoFrete(this.getVrMetroCubicoFrete());
        pedido.setPagadorFrete(this.getPagadorFrete());
        pedido.setTipoCalculoFrete(this.getTipoCalculoFrete());
        pedido.setSomaFrete(this.isSomaFrete());
        pedido.setOrdemProgramada(this.getOrdemProgramada());
        pedido.setDataBaseFat(this.getDataBaseFat());
        pedido.setPermiteEntregaParcial(this.getPermiteEntregaParcial());
        pedido.setObservacaoInterna(this.getObservacaoInterna());
        pedido.setParcelas(this.parcelas);
        pedido.setFatorFinanceiroSalvo(this.getFatorFinanceiroSalvo());
        pedido.setEmpresaOriginal(this.getEmpresaOriginal());
        pedido.setB2B(this.isB2b());
        pedido.setPedidoOrigemBonificacao(this.getPedidoOrigemBonificacao());
        pedido.setNumeroPedidoRede(this.getNumeroPedidoRede());
        pedido.setPercVerbaAvulsa(this.getPercVerbaAvulsa());
        pedido.setBonificacaoLocked(this.isBonificacaoLocked());
        pedido.setStatusProposta(this.getStatusProposta());
        pedido.setProposta(this.getProposta());
        pedido.setmRepresentante(this.getmRepresentante());
        pedido.setmDescontoAdicionais(this.getmDescontoAdicionais());
        pedido.setImpostosPisCofinsIcms(this.getImpostosPisCofinsIcms());
        pedido.setDespesaOperacional(this.getDespesaOperacional());
        pedido.setCustoProdutos(this.getCustoProdutos());
        pedido.setValorFreteTotais(this.getValorFreteTotais());
        pedido.setValorMargemIdealCab(this.getValorMargemIdealCab());
        pedido.setEnderecoEntregaPedido(this.getEnderecoEntregaPedido());
        pedido.setMargemContribuicao(this.getMargemContribuicao());
        pedido.setOpTriangClientesId(this.getOpTriangClientesId());
        pedido.setTipoBaseFrete(getTipoBaseFrete());


        return pedido;
    }

    /**
     * Soma o valor original dos itens aplicando o fator informado e a relação
     * entre o desconto acumulado e o desconto da faixa de valor.
     */
    public double calculaValorItensDesconto(double fator) {
        // Each item's original value is scaled by the accumulated discount relative to the
        // value-range discount, then by the factor and quantity. With accumulated 10 and range 5
        // the ratio is 0.9 / 0.95 ≈ 0.947; an item at 100 with factor 1.02 and quantity 2 adds
        // about 193.26.
        double itens = 0;
        for (ItemPedido item : getItens()) {
            itens += item.getValorOriginal() * ((1 - getDescontoAcumulado() / 100) / (1 - getDescontoFaixaValor() / 100)) * fator * item.getQuantidadeVendida();
        }
        return itens;
    }

    public void alteraItem(ItemPedido item, int index) {
        // Removing first and inserting at the same index keeps the other items in place; the index
        // must lie inside the list, or List.remove throws IndexOutOfBoundsException.
        getItens().remove(index);
        getItens().add(index, item);
    }


    @Override
    public double retornaFatorFinanceiro(CondicaoPagamento condPgto, double percentualFrete) {

        double fatorFinanceiro;

        // A null condition goes to the plain factor; only a condition whose aplicaAFVMargem is
        // true uses the margin factor. Both calls receive the same client, table, average term,
        // embedded-freight flag, freight percentage, company and order type.
        if (condPgto != null && condPgto.aplicaAFVMargem()) {
            fatorFinanceiro = FatorFinanceiro.getFatorMargem(this.cliente
                    , condPgto
                    , this.getTabelaPreco()
                    , this.getPrazoMedio()
                    , this.isFreteEmbute()
                    , percentualFrete
                    , this.getEmpresa()
                    , this.getTipoPedido()
            );
        } else {

            fatorFinanceiro = FatorFinanceiro.getFator(this.cliente
                    , condPgto
                    , this.getTabelaPreco()
                    , this.getPrazoMedio()
                    , this.isFreteEmbute()
                    , percentualFrete
                    , this.getEmpresa()
                    , this.getTipoPedido()
            );
        }

        return fatorFinanceiro;
    }

    @Override
    public double retornaFatorFinanceiro(CondicaoPagamento condPgto) {

        // Uses the order's own freight percentage.
        return retornaFatorFinanceiro(condPgto, this.getPercentualFrete());
    }


    public double calculaTotalAsMais(List<AsMaisFornecedor> listaFornecedor, Map<String, String> mapProdutoFornecedor) {
        // An empty supplier list returns 0 at once, leaving the stored totalAsMais untouched.
        if (listaFornecedor.isEmpty()) {
            return 0;
        }
        double asMais = 0;

        for (ItemPedido item : getItens()) {
            // A product missing from the map looks up a null code; matching against the list goes
            // through AsMaisFornecedor's equals.
            String codFornecedor = mapProdutoFornecedor.get(item.getCodigoProduto());
            if (listaFornecedor.contains(new AsMaisFornecedor(codFornecedor))) {
                // Adds the discounted value: original 50, discount 10 and quantity 4 give 50 × 0.9
                // × 4 = 180.
                asMais += item.getValorOriginal() * (1 - item.getDesconto() / 100) * item.getQuantidadeVendida();
            }
        }

        // Stored for later reads through getTotalAsMais, even when no item matched and the total
        // is 0.
        setTotalAsMais(asMais);
        return asMais;
    }

    public void deleteItem(int index) {

        // An index outside the list is ignored instead of throwing.
        if (index >= 0 && index < this.getItens().size()) {
            deleteItem(this.getItens().get(index));
        }
    }

    public void deleteItem(ItemPedido item) {
        if (item != null) {
            this.getItens().remove(item);
            // When the last item leaves a margin-commission order, its commission type is cleared
            // to an empty string, so isComissaoMargem turns false for the next item added.
            if (this.getItens().isEmpty() && this.isComissaoMargem()) {
                this.setTipoComissao("");
            }
        }
    }

    public boolean validaLimiteCredito(double vlrPedido) {

        double result = vlrPedido - this.getValorPedido();
        // False only when all four hold: the given value is below the order value, the payment
        // condition validates credit, the type is a sale and the order is not a budget. Given 500
        // against an order of 800 the difference is -300, and with those flags the result is
        // false. getCondicaoPagto is read only when the difference is negative.
        return result < 0 && this.getCondicaoPagto().isValidaLC() && getTipoPedido().isVenda() && !this.isOrcamento() ? false : true;
    }

    public boolean validaLimiteCreditoBonificacao(double vlrPedido) {

        // For a non-budget bonus order the given value must be strictly greater than the order
        // value, so 800 against 800 gives false. Every other order passes.
        if (!this.isOrcamento() && this.getTipoPedido().isBonificacao()) {
            return vlrPedido > this.getValorPedido() ? true : false;
        }

        return true;
    }

    public boolean verificaDescontoAcrescimoMaximo() {
        // Orders whose type has no pricing rules return false; otherwise any item with a non-zero
        // excess flag gives true.
        if (getTipoPedido().isPoliticaSemRegras()) {
            return false;
        }

        for (ItemPedido itemPedido : getItens()) {
            if (itemPedido.getUltrapassaDescAcreMaximo() != 0) {
                return true;
            }
        }

        return false;
    }

    public double mediaPonderadaItens() {
        double media = 0;

        // A null or empty item list gives 0.
        if (getItens() == null || getItens().size() <= 0) {
            return media;
        }

        double somaPreco = 0;
        double somaQtd = 0;
        for (ItemPedido item : getItens()) {
            somaPreco += item.getValorVenda() * item.getQuantidadeVendida();
            somaQtd += item.getQuantidadeVendida() * item.getQuantidadeEmbalagem();
        }
        // The numerator sums sale price times quantity, the divisor sums quantity times package
        // size: one item at 10 with quantity 2 and package 6 gives 20 / 12 ≈ 1.67.
        media = somaPreco / somaQtd;

        return media;

    }

    public double mediaPonderadaItensComImposto() {
        double media = 0;
        // Divides the net value by the piece count, using 1 when the count is 0 or less: net 990
        // and 0 pieces give 990.
        media = getValorLiquido() / (calculaQuantidadePecas() > 0 ? calculaQuantidadePecas() : 1);
        return media;

    }

    public boolean isEstoquePositivoValido() throws PedidoComEstoqueFisicoInvalidoException {

        // With the positive-stock setting off, the check passes at once without looking at items.
        if (!Param.getParam().isConsidApenasProdEtqPositivoValorMin()) {
            return true;
        }

        boolean valido = false;
        // Valid as soon as one item's product has positive physical stock; the loop still visits
        // every item.
        if (Param.getParam().isConsidApenasProdEtqPositivoValorMin() && getItens() != null && !getItens().isEmpty()) {
            for (ItemPedido item : getItens()) {
                Produto produto = ProdutoRep.getInstance(GuaApp.getInstance()).getPorCodigo(item.getCodigoEmpresa(), item.getCodigoProduto());
                double estoquePositivo = EstoqueRep.getInstance(GuaApp.getInstance()).getEstoque(produto);
                if (estoquePositivo > 0d) {
                    valido = true;
                }
            }
        }

        // No item with stock, including a null or empty item list, throws
        // PedidoComEstoqueFisicoInvalidoException, so the method returns true or throws.
        if (!valido) {
            throw new PedidoComEstoqueFisicoInvalidoException();
        }

        return true;
    }

    public void isLimitesLocalEstoqueValidos()
            throws PedidoLimitesLocalEstoqueException {
        // Delegates to PedidoLimitesLocalEstoqueValidator without a provider; the overloads below
        // pass a places provider and optionally a string provider.
        PedidoLimitesLocalEstoqueValidator.validate(this);
    }

    public boolean isValorMinimoAtingido(Fidelidade fidelidade) throws PedidoParcelaMinimaEntradaFuturaException, PedidoParcelaMinimaException
            , PedidoParcelaMinimaProdutoEstoqueFisicoException
            , PedidoValorMinimoEntradaFuturaException
            , PedidoValorMinimoException
            , PedidoValorMinimoProdutoEstoqueFisicoException {

        // Checks the order minimum first and then the installment minimum, throwing on the first
        // failure; true means both passed. Each getValorTotalEntradas call repeats its repository
        // queries for every item, so the value is recomputed several times in one run.
        Context context = GuaApp.getInstance();

        // The future-entry path applies only when some value relies on future stock and a
        // future-entry minimum exists; the rest of the order is then checked alone against the
        // normal minimum. Value 1000 without taxes, entries 300 and a minimum of 800 leave 700 and
        // throw PedidoValorMinimoException.
        if (getValorTotalEntradas(context) > 0 && getValorMinimoPedidoEntradaFutura(fidelidade) > 0) {
            if (getValorTotalEntradas(context) < getValorMinimoPedidoEntradaFutura(fidelidade)) {
                throw new PedidoValorMinimoEntradaFuturaException();
            }

            if ((getValorPedidoSemImpostos() - getValorTotalEntradas(context)) < getValorMinimoPedido(fidelidade)) {
                throw new PedidoValorMinimoException();
            }
        } else {

            // Without future entries, the positive-stock setting compares only the value of items
            // in stock and skips the check when that value is 0.
            if (Param.getParam().isConsidApenasProdEtqPositivoValorMin()) {

                if(getValorPedidoProdutosComEstoque() > 0 && getValorPedidoProdutosComEstoque() < getValorMinimoPedido(fidelidade)){
                    throw new PedidoValorMinimoProdutoEstoqueFisicoException();
                }

            } else {
                // Otherwise the whole value without taxes is compared with the minimum.
                if (getValorPedidoSemImpostos() < getValorMinimoPedido(fidelidade)) {
                    throw new PedidoValorMinimoException();
                }
            }
        }

        // Installment checks mirror the value checks, dividing by getNumeroParcelas(): entries of
        // 300 over 3 installments give 100 each, which must reach the future-entry installment
        // minimum.
        if(getValorTotalEntradas(context) > 0 && getValorMinimoParcelaEntradaFutura(fidelidade) > 0) {
            if ((getValorTotalEntradas(context)/getNumeroParcelas()) < getValorMinimoParcelaEntradaFutura(fidelidade)) {
                throw new PedidoParcelaMinimaEntradaFuturaException();
            }

            if(((getValorPedidoSemImpostos() - getValorTotalEntradas(context))/getNumeroParcelas()) < getValorMinimoParcela(fidelidade)){
                throw new PedidoParcelaMinimaException();
            }

        } else {

            if(Param.getParam().isConsidApenasProdEtqPositivoValorMin()){

                // A stocked value of 0 skips the installment check, just as it skips the value
                // check.
                if(getValorPedidoProdutosComEstoque() > 0) {

                    if ((getValorPedidoProdutosComEstoque() / getNumeroParcelas()) < getValorMinimoParcela(fidelidade)) {
                        throw new PedidoParcelaMinimaProdutoEstoqueFisicoException();
                    }
                }
            } else {

                if(getValorPedidoSemImpostos()/getNumeroParcelas() < getValorMinimoParcela(fidelidade)){
                    throw new PedidoParcelaMinimaException();
                }
            }
        }

        // Reached only when no check above threw.
        return true;
    }

    public boolean isValorMinimoAtingidoMultijoja(Fidelidade fidelidade) throws PedidoParcelaMinimaClienteEntradaFuturaException
            , PedidoParcelaMinimaClienteException
            , PedidoParcelaMinimaClienteProdutoEstoqueFisicoException
            , PedidoParcelaMinimaCondicaoEntradaFuturaException
            , PedidoParcelaMinimaCondicaoException
            , PedidoParcelaMinimaCondicaoProdutoEstoqueFisicoException
            , PedidoParcelaMinimaFidelidadeEntradaFuturaException
            , PedidoParcelaMinimaFidelidadeException
            , PedidoParcelaMinimaFidelidadeProdutoEstoqueFisicoException
            , PedidoParcelaMinimaFormaEntradaFuturaException
            , PedidoParcelaMinimaFormaException
            , PedidoParcelaMinimaFormaProdutoEstoqueFisicoException
            , PedidoValorMinimoClienteEntradaFuturaException
            , PedidoValorMinimoClienteException
            , PedidoValorMinimoClienteProdutoEstoqueFisicoException
            , PedidoValorMinimoCondicaoEntradaFuturaException
            , PedidoValorMinimoCondicaoException
            , PedidoValorMinimoCondicaoProdutoEstoqueFisicoException
            , PedidoValorMinimoFidelidadeEntradaFuturaException
            , PedidoValorMinimoFidelidadeException
            , PedidoValorMinimoFidelidadeProdutoEstoqueFisicoException
            , PedidoValorMinimoFormaEntradaFuturaException
            , PedidoValorMinimoFormaException
            , PedidoValorMinimoFormaProdutoEstoqueFisicoException {

        // Runs the same order and installment checks as isValorMinimoAtingido, but each failure
        // throws an exception named after its source: code 1 the Cliente variant, 2 Forma, 3
        // Condicao, 4 Fidelidade. A code outside 1 to 4 throws nothing and the remaining checks go
        // on.
        Context context = GuaApp.getInstance();

        if (getValorTotalEntradas(context) > 0 && getValorMinimoPedidoEntradaFutura(fidelidade) > 0) {
            if (getValorTotalEntradas(context) < getValorMinimoPedidoEntradaFutura(fidelidade)) {

                // The future-entry minimum takes its type from getTipoValorMinimoEntradaFutura and
                // the rest from getTipoValorMinino. The installment checks likewise use separate
                // types for future entries and for the rest.
                switch (getTipoValorMinimoEntradaFutura(fidelidade)) {
                    case 1:
                        throw new PedidoValorMinimoClienteEntradaFuturaException();
                    case 2:
                        throw new PedidoValorMinimoFormaEntradaFuturaException();
                    case 3:
                        throw new PedidoValorMinimoCondicaoEntradaFuturaException();
                    case 4:
                        throw new PedidoValorMinimoFidelidadeEntradaFuturaException();
                }
            }

            // The part of the order without future entries is compared with the normal minimum,
            // and the exception follows the normal value type code.
            if ((getValorPedidoSemImpostos() - getValorTotalEntradas(context)) < getValorMinimoPedido(fidelidade)) {
                switch (getTipoValorMinino(fidelidade)) {
                    case 1:
                        throw new PedidoValorMinimoClienteException();
                    case 2:
                        throw new PedidoValorMinimoFormaException();
                    case 3:
                        throw new PedidoValorMinimoCondicaoException();
                    case 4:
                        throw new PedidoValorMinimoFidelidadeException();
                }
            }
        } else {

            // With the positive-stock setting on, only the value of items with positive stock is
            // compared, and the ProdutoEstoqueFisico variants are thrown.
            if (Param.getParam().isConsidApenasProdEtqPositivoValorMin()) {

                if(getValorPedidoProdutosComEstoque() > 0 && getValorPedidoProdutosComEstoque() < getValorMinimoPedido(fidelidade)){
                    switch (getTipoValorMinino(fidelidade)) {
                        case 1:
                            throw new PedidoValorMinimoClienteProdutoEstoqueFisicoException();
                        case 2:
                            throw new PedidoValorMinimoFormaProdutoEstoqueFisicoException();
                        case 3:
                            throw new PedidoValorMinimoCondicaoProdutoEstoqueFisicoException();
                        case 4:
                            throw new PedidoValorMinimoFidelidadeProdutoEstoqueFisicoException();
                    }
                }

            } else {
                if (getValorPedidoSemImpostos() < getValorMinimoPedido(fidelidade)) {
                    switch (getTipoValorMinino(fidelidade)) {
                        case 1:
                            throw new PedidoValorMinimoClienteException();
                        case 2:
                            throw new PedidoValorMinimoFormaException();
                        case 3:
                            throw new PedidoValorMinimoCondicaoException();
                        case 4:
                            throw new PedidoValorMinimoFidelidadeException();
                    }
                }
            }
        }

        // Installment failures read the installment type codes, which may differ from the value
        // type codes above, so the named source can change between the value and installment
        // failures.
        if(getValorTotalEntradas(context) > 0 && getValorMinimoParcelaEntradaFutura(fidelidade) > 0) {
            if ((getValorTotalEntradas(context)/getNumeroParcelas()) < getValorMinimoParcelaEntradaFutura(fidelidade)) {
                switch (getTipoValorMinimoParcelaEntradaFutura(fidelidade)) {
                    case 1:
                        throw new PedidoParcelaMinimaClienteEntradaFuturaException();
                    case 2:
                        throw new PedidoParcelaMinimaFormaEntradaFuturaException();
                    case 3:
                        throw new PedidoParcelaMinimaCondicaoEntradaFuturaException();
                    case 4:
                        throw new PedidoParcelaMinimaFidelidadeEntradaFuturaException();
                }
            }

            if(((getValorPedidoSemImpostos() - getValorTotalEntradas(context))/getNumeroParcelas()) < getValorMinimoParcela(fidelidade)){
                switch (getTipoValorMininoParcela(fidelidade)) {
                    case 1:
                        throw new PedidoParcelaMinimaClienteException();
                    case 2:
                        throw new PedidoParcelaMinimaFormaException();
                    case 3:
                        throw new PedidoParcelaMinimaCondicaoException();
                    case 4:
                        throw new PedidoParcelaMinimaFidelidadeException();
                }
            }

        } else {

            if(Param.getParam().isConsidApenasProdEtqPositivoValorMin()){

                if(getValorPedidoProdutosComEstoque() > 0) {

                    if ((getValorPedidoProdutosComEstoque() / getNumeroParcelas()) < getValorMinimoParcela(fidelidade)) {
                        switch (getTipoValorMininoParcela(fidelidade)) {
                            case 1:
                                throw new PedidoParcelaMinimaClienteProdutoEstoqueFisicoException();
                            case 2:
                                throw new PedidoParcelaMinimaFormaProdutoEstoqueFisicoException();
                            case 3:
                                throw new PedidoParcelaMinimaCondicaoProdutoEstoqueFisicoException();
                            case 4:
                                throw new PedidoParcelaMinimaFidelidadeProdutoEstoqueFisicoException();
                        }
                    }
                }
            } else {

                if((getValorPedidoSemImpostos()/getNumeroParcelas()) < getValorMinimoParcela(fidelidade)){
                    switch (getTipoValorMininoParcela(fidelidade)) {
                        case 1:
                            throw new PedidoParcelaMinimaClienteException();
                        case 2:
                            throw new PedidoParcelaMinimaFormaException();
                        case 3:
                            throw new PedidoParcelaMinimaCondicaoException();
                        case 4:
                            throw new PedidoParcelaMinimaFidelidadeException();
                    }
                }
            }
        }

        return true;
    }

    public boolean isValorMaximoAtingido() throws PedidoValorMaximoException {
        // The maximum comes from the order's price table; 0 or less turns the check off. A maximum
        // of 5000 with 5200 without taxes throws PedidoValorMaximoException.
        double vrMax = Optional.of(getTabelaPreco()).orElse(new TabelaPrecos()).getValorMaximo();
        if(vrMax > 0 && getValorPedidoSemImpostos() > vrMax){
            throw new PedidoValorMaximoException();
        }

        return true;
    }

    public void isLimitesLocalEstoqueValidos(PedidoLimitesLocalEstoqueValidator.LocaisEstoqueProvider provider) throws PedidoLimitesLocalEstoqueException {
        PedidoLimitesLocalEstoqueValidator.validate(this, provider);
    }

    public void isLimitesLocalEstoqueValidos(PedidoLimitesLocalEstoqueValidator.LocaisEstoqueProvider provider, PedidoLimitesLocalEstoqueValidator.StringProvider stringProvider) throws PedidoLimitesLocalEstoqueException {
        PedidoLimitesLocalEstoqueValidator.validate(this, provider, stringProvider);
    }

    public void isValorMinimoPorTabelaAtingido() throws PedidoValorMinimoPorTabelaException {
        // Collects one line per failed minimum for every price table and throws once at the end
        // with all lines, so every failing table is reported together rather than only the first.
        StringBuilder msgsMinimoNaoAtingidas = new StringBuilder();

        List<TabelaPrecos> tabs = getTabelasPreco();

        Context context = GuaApp.getInstance();

        // The installment count is read once and reused for every table.
        int numeroParcelas = getNumeroParcelas();

        for(TabelaPrecos tab : tabs){

            Double vrt = 0.0d;

            if(getValoresPorTabela() != null){
                if(getValoresPorTabela().containsKey(tab.getCodigo())){
                    // The table's value is the first element of its list in getValoresPorTabela; a
                    // table missing from the map, or a null map, keeps 0.
                    vrt = getValoresPorTabela().get(tab.getCodigo()).get(0);
                }
            }

            // The future-entry value and the in-stock value below are computed for the whole
            // order, not per table, so every table compares against the same order-wide amounts.
            double vrEntradas = getValorTotalEntradas(context);

            // Table value minus future entries, or 0 when the stored element is null: table 600
            // and entries 200 give 400.
            double vrDesconsEntradas = vrt != null ? vrt - vrEntradas : 0;

            double vrSemEstoque = getValorPedidoProdutosComEstoque();

            // A table with a future-entry minimum splits its value when there are entries; without
            // entries, or without that minimum, only the normal minimum applies, on the in-stock
            // value when the positive-stock setting is on and on the table value otherwise.
            if(tab.hasValorMinimoEntradaFutura()) {

                // With entries, both outcomes are computed first and the table's behaviour setting
                // decides how they combine.
                if(vrEntradas > 0){
                    boolean vrMinEntradasOk = tab.isAtingiuValorMinimoEntradaFutura(vrEntradas);
                    boolean vrMinOk = tab.isAtingiuValorMinimo(vrDesconsEntradas);
                    //Caso o comportamento seja 1, a tabela não passa se não atender o valor minimo normal E valor minimo de entradas,
                    //Do contrário, cada um deve estar de acordo
                    if(tab.getComportamentoValorPedidoFuturo() == 1) {
                        if (!vrMinEntradasOk && !vrMinOk) {
                            msgsMinimoNaoAtingidas
                                    .append("Vr total de entradas futuras: ").append(tab.getDescricao()).append("(")
                                    .append(FormatUtil.toDecimalCifrao(tab.getValorMinimoEntradaFutura())).append(")").append("\n");

                            msgsMinimoNaoAtingidas
                                    .append("Vr total: ").append(tab.getDescricao()).append("(")
                                    .append(FormatUtil.toDecimalCifrao(tab.getValorMinimo())).append(")").append("\n");
                        }
                    } else {
                        // Outside behaviour 1, a future-entry failure is reported only when the
                        // entry value is non-zero, and the normal failure only when some value
                        // remains after entries.
                        if(!vrMinEntradasOk && vrEntradas != 0){
                            msgsMinimoNaoAtingidas
                                    .append("Vr total de entradas futuras: ").append(tab.getDescricao()).append("(")
                                    .append(FormatUtil.toDecimalCifrao(tab.getValorMinimoEntradaFutura())).append(")").append("\n");

                        }

                        if(!vrMinOk && vrDesconsEntradas != 0){
                            msgsMinimoNaoAtingidas
                                    .append("Vr total: ").append(tab.getDescricao()).append("(")
                                    .append(FormatUtil.toDecimalCifrao(tab.getValorMinimo())).append(")").append("\n");
                        }
                    }
                } else {
                    if(Param.getParam().isConsidApenasProdEtqPositivoValorMin()){
                        // Clamped to 0 before being compared with the table minimum.
                        vrSemEstoque = vrSemEstoque > 0 ? vrSemEstoque : 0;
                        if(!tab.isAtingiuValorMinimo(vrSemEstoque)){
                            msgsMinimoNaoAtingidas
                                    .append("Vr total: ").append(tab.getDescricao()).append("(")
                                    .append(FormatUtil.toDecimalCifrao(tab.getValorMinimo())).append(")").append("\n");
                        }
                    } else {
                        if(!tab.isAtingiuValorMinimo(vrt != null ? vrt : 0)){
                            msgsMinimoNaoAtingidas
                                    .append("Vr total: ").append(tab.getDescricao()).append("(")
                                    .append(FormatUtil.toDecimalCifrao(tab.getValorMinimo())).append(")").append("\n");
                        }
                    }
                }
            } else {
                if(Param.getParam().isConsidApenasProdEtqPositivoValorMin()){
                    vrSemEstoque = vrSemEstoque > 0 ? vrSemEstoque : 0;
                    if(!tab.isAtingiuValorMinimo(vrSemEstoque)){
                        msgsMinimoNaoAtingidas
                                .append("Vr total: ").append(tab.getDescricao()).append("(")
                                .append(FormatUtil.toDecimalCifrao(tab.getValorMinimo())).append(")").append("\n");
                    }
                } else {
                    if(!tab.isAtingiuValorMinimo(vrt != null ? vrt : 0)){
                        msgsMinimoNaoAtingidas
                                .append("Vr total: ").append(tab.getDescricao()).append("(")
                                .append(FormatUtil.toDecimalCifrao(tab.getValorMinimo())).append(")").append("\n");
                    }
                }
            }

            // Installment checks follow the same layout as the value checks, passing
            // numeroParcelas to the table along with the value.
            if(tab.hasValorParcelaMinimaEntradaFutura()){

                if(vrEntradas > 0){
                    boolean vrParcMinEntradasOk = tab.isAtingiuValorParcelaMinimaEntradaFutura(vrEntradas, numeroParcelas);
                    // Unlike the value check, the installment check on the remainder counts as
                    // failed whenever nothing remains after entries, because a zero remainder
                    // forces false.
                    boolean vrParcMinOk = tab.isAtingiuValorParcelaMinima(vrDesconsEntradas, numeroParcelas) && vrDesconsEntradas != 0;
                    //Caso o comportamento seja 1, a tabela não passa se não atender o valor minimo normal E valor minimo de entradas,
                    //Do contrário, cada um deve estar de acordo
                    if(tab.getComportamentoValorPedidoFuturo() == 1){
                        if(!vrParcMinEntradasOk && !vrParcMinOk){
                            msgsMinimoNaoAtingidas
                                    .append("Parcela de entradas futuras: ").append(tab.getDescricao()).append("(")
                                    .append(FormatUtil.toDecimalCifrao(tab.getValorParcelaMinimaEntradaFutura())).append(")").append("\n");

                            msgsMinimoNaoAtingidas
                                    .append("Parcela: ").append(tab.getDescricao()).append("(")
                                    .append(FormatUtil.toDecimalCifrao(tab.getValorParcelaMinima())).append(")").append("\n");
                        }
                    } else {
                        // The future-entry installment failure needs no non-zero guard here,
                        // because this branch runs only when the entry value is positive.
                        if(!vrParcMinEntradasOk){
                            msgsMinimoNaoAtingidas
                                    .append("Parcela de entradas futuras: ").append(tab.getDescricao()).append("(")
                                    .append(FormatUtil.toDecimalCifrao(tab.getValorParcelaMinimaEntradaFutura())).append(")").append("\n");
                        }

                        if(!vrParcMinOk && vrDesconsEntradas != 0){
                            msgsMinimoNaoAtingidas
                                    .append("Parcela: ").append(tab.getDescricao()).append("(")
                                    .append(FormatUtil.toDecimalCifrao(tab.getValorParcelaMinima())).append(")").append("\n");
                        }
                    }
                } else {
                    if(Param.getParam().isConsidApenasProdEtqPositivoValorMin()){
                        vrSemEstoque = vrSemEstoque > 0 ? vrSemEstoque : 0;
                        if(!tab.isAtingiuValorParcelaMinima(vrSemEstoque, numeroParcelas)){
                            msgsMinimoNaoAtingidas
                                    .append("Parcela: ").append(tab.getDescricao()).append("(")
                                    .append(FormatUtil.toDecimalCifrao(tab.getValorParcelaMinima())).append(")").append("\n");
                        }
                    } else {
                        if(!tab.isAtingiuValorParcelaMinima(vrt != null ? vrt : 0, numeroParcelas)){
                            msgsMinimoNaoAtingidas
                                    .append("Parcela: ").append(tab.getDescricao()).append("(")
                                    .append(FormatUtil.toDecimalCifrao(tab.getValorParcelaMinima())).append(")").append("\n");
                        }
                    }
                }
            } else {
                if(Param.getParam().isConsidApenasProdEtqPositivoValorMin()){
                    vrSemEstoque = vrSemEstoque > 0 ? vrSemEstoque : 0;
                    if(!tab.isAtingiuValorParcelaMinima(vrSemEstoque, numeroParcelas)){
                        msgsMinimoNaoAtingidas
                                .append("Parcela: ").append(tab.getDescricao()).append("(")
                                .append(FormatUtil.toDecimalCifrao(tab.getValorParcelaMinima())).append(")").append("\n");
                    }
                } else {
                    if(!tab.isAtingiuValorParcelaMinima(vrt != null ? vrt : 0, numeroParcelas)){
                        msgsMinimoNaoAtingidas
                                .append("Parcela: ").append(tab.getDescricao()).append("(")
                                .append(FormatUtil.toDecimalCifrao(tab.getValorParcelaMinima())).append(")").append("\n");
                    }
                }
            }
        }

        // Any collected text means at least one table failed; the exception carries all lines,
        // each ending in a newline.
        if(!msgsMinimoNaoAtingidas.toString().isEmpty()){
            throw new PedidoValorMinimoPorTabelaException(msgsMinimoNaoAtingidas.toString());
        }

    }

    /**
     * Same per-table collection for maximums: each table's value, 0 when absent, is checked with
     * isUltrapassouValorMaximo, and all failing tables are reported in one
     * PedidoValorMaximoPorTabelaException.
     */
    public void isValorMaximoPorTabelaUltrapassado() throws PedidoValorMaximoPorTabelaException {
        StringBuilder msgsMaximoUltrapassadas = new StringBuilder();

        for(TabelaPrecos tab : getTabelasPreco()){
            Double vrt = 0.0d;
            if(getValoresPorTabela() != null){
                if(getValoresPorTabela().containsKey(tab.getCodigo())){
                    vrt = getValoresPorTabela().get(tab.getCodigo()).get(0);
                }
            }

            // Each line names the table and shows its maximum formatted as currency in parentheses
            // after the Vr total label.
            if(tab.isUltrapassouValorMaximo(vrt != null ? vrt : 0)){
                msgsMaximoUltrapassadas
                        .append("Vr total: ").append(tab.getDescricao()).append("(")
                        .append(FormatUtil.toDecimalCifrao(tab.getValorMaximo())).append(")").append("\n");
            }
        }

        if(!msgsMaximoUltrapassadas.toString().isEmpty()){
            throw new PedidoValorMaximoPorTabelaException(msgsMaximoUltrapassadas.toString());
        }
    }

}
