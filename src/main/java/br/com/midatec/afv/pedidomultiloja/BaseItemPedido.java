/*
 * Holds one order line (product, packaging, price table, payment condition, prices, discounts,
 * weights, tax codes, proposal-approval data and a list of per-instance sub-items) and passes it
 * between Android components as a Parcelable. Most members are plain accessors. The logic sits in
 * a few places: the "S" flag readers, an item flag combined with the global Param setting,
 * equality by product code, and the conversion of sub-items into MultiOrderItem objects. The
 * parcel constructor and writeToParcel must read and write the same fields in the same order. Two
 * setters log their value and the current call stack on every call.
 */
package br.com.midatec.afv.pedidomultiloja;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import br.com.midatec.afv.dados.CondicaoPagamento;
import br.com.midatec.afv.dados.Embalagem;
import br.com.midatec.afv.dados.ItemPedidoMultiInstancia;
import br.com.midatec.afv.dados.TabelaPrecos;
import br.com.midatec.afv.parametro.Param;
import br.com.midatec.afv.pedido.multiplasintancias.MultiOrderItem;
import br.com.midatec.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Being abstract, it is only instantiated through subclasses. A concrete subclass supplies the
 * CREATOR that Parcelable needs and passes the Parcel to the protected constructor below, which
 * fills every field declared here. Two lines with the same product code compare equal even when
 * quantity or price differ, so they collide in sets and map keys.
 */
public abstract class BaseItemPedido implements Parcelable, Cloneable{

    private String codigoEmpresa;
    private String codigoTipoPedido;
    private String codigoProduto;
    private String referenciaProduto;
    private String marca;
    private String descricaoProduto;
    private String descricaoEmbalagem;
    private CondicaoPagamento condPgtoItem;
    private String dataPedido;
    private double quantidadeVendida;
    private double valorOriginal;
    private double valorOriginalSemPromocao;
    private double valorVenda;
    private double valorVendaSemPromocao;
    private String tabelaPreco;
    private Embalagem embalagem;
    private TabelaPrecos tabela;
    private double desconto;
    private double valorDesconto;
    private double frete;
    private double valorBruto;
    private double quantidadeEmbalagem;
    private double custoProduto;
    private double precoCusto;
    /**
     * Display state that starts false; it is still carried through the parcel as a byte.
     */
    private boolean expanded = false;
    private String estoqueDebitar;
    private double peso;
    private double pesoLiquido;
    private double fatorVenda;
    private double valorTabela;
    private String ean13;
    private String classificacaoFiscal;
    /**
     * Raw flag read by desembuteIpi(); only the exact string "S" counts as true, so "s", null or
     * empty mean false.
     */
    private String desembuteIpi;
    private String codigoComissao;
    private double fatorDescontoPromocional;
    private String codigoCest;
    private double volume;
    private boolean acrescimoTabelaPrecoAplicado;
    private boolean cliFinanceiroAplicado;
    /**
     * Item-level switch that isAplicaValorOriginal() reads only together with the global Param
     * setting, so on its own it cannot turn the behavior on.
     */
    private boolean isAplicaValorOriginal;
    private String justificativaPropWeb;
    private String dataHoraAprovacao;
    private String ipMaquinaAprovacao;
    private String cpfResponsavelAprovacao;
    private double limite;
    private String motivoProposta;
    /**
     * Approval and block flags are kept as strings; the readers below treat only "S" as yes.
     */
    private String itemPropAprovado;
    private String itemPropBloqueado;
    private double proposto;
    private double valorMix;
    private String dun14;
    private int sequenciaDigitacao;
    private double margemContribuicao;
    private double valorDescontoFiscal;
    /**
     * Starts as an empty list, but setItensMultiInstancia and the parcel constructor replace the
     * reference, and the constructor can leave it null.
     */
    private List<ItemPedidoMultiInstancia> itensMultiInstancia = new ArrayList<>();

    public BaseItemPedido() {
    }

    /**
     * Sets only order type and company; every other field keeps its Java default (null, 0 or
     * false) until a setter fills it.
     */
    public BaseItemPedido(String codigoTipoPedido, String codigoEmpresa) {
        this.setCodigoTipoPedido(codigoTipoPedido);
        this.setCodigoEmpresa(codigoEmpresa);
    }

    /**
     * Written as "S".equals so a null field yields false rather than throwing; the compare is
     * case-sensitive.
     */
    public boolean desembuteIpi() {
        return "S".equals(desembuteIpi);
    }

    /**
     * Copies the current global parameter into the item flag as a snapshot taken at call time;
     * isAplicaValorOriginal still re-reads the parameter on each call.
     */
    public void deveAplicaValorOriginal() {
        this.isAplicaValorOriginal = Param.getParam().isAplicaValorOriginal();
    }

    /**
     * Matches on product code only, using instanceof, so instances of two different subclasses
     * with the same code are equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof BaseItemPedido)) {
            return false;
        }

        BaseItemPedido that = (BaseItemPedido) o;

        // When this item's code is null the result is false for any other object, even another
        // item whose code is also null; only the same reference matches, through the check above.
        return this.getCodigoProduto() != null && this.getCodigoProduto().equals(that.getCodigoProduto());
    }

    /**
     * Consistent with equals: based only on the product code.
     */
    @Override
    public int hashCode() {
        return this.getCodigoProduto() != null ? this.getCodigoProduto().hashCode() : 0;
    }

    //<editor-fold desc="Getters">

    public String getClassificacaoFiscal() {
        return classificacaoFiscal;
    }

    public String getCodigoCest() {
        return codigoCest;
    }

    public String getCodigoComissao() {
        return codigoComissao;
    }

    public String getCodigoEmpresa() {
        return codigoEmpresa;
    }

    public String getCodigoProduto() {
        return codigoProduto;
    }

    public String getCodigoTipoPedido() {
        return codigoTipoPedido;
    }

    public CondicaoPagamento getCondPgtoItem() {
        return condPgtoItem;
    }

    public String getCpfResponsavelAprovacao() {
        return cpfResponsavelAprovacao;
    }

    public double getCustoProduto() {
        return custoProduto;
    }

    public String getDataHoraAprovacao() {
        return dataHoraAprovacao;
    }

    public String getDataPedido() {
        return dataPedido;
    }

    public double getDesconto() {
        return desconto;
    }

    public String getDescricaoEmbalagem() {
        return descricaoEmbalagem;
    }

    public String getDescricaoProduto() {
        return descricaoProduto;
    }

    public String getDesembuteIpi() {
        return desembuteIpi;
    }

    public String getDun14() {
        return dun14;
    }

    public String getEan13() {
        return ean13;
    }

    public Embalagem getEmbalagem() {
        return embalagem;
    }

    public String getEstoqueDebitar() {
        return estoqueDebitar;
    }

    public double getFatorDescontoPromocional() {
        return fatorDescontoPromocional;
    }

    public double getFatorVenda() {
        return fatorVenda;
    }

    public double getFrete() {
        return frete;
    }

    public String getIpMaquinaAprovacao() {
        return ipMaquinaAprovacao;
    }

    public String getItemPropAprovado() {
        return itemPropAprovado;
    }

    public String getItemPropBloqueado() {
        return itemPropBloqueado;
    }

    /**
     * Returns the live list, so a caller's changes alter this item and are later written by
     * writeToParcel.
     */
    public List<ItemPedidoMultiInstancia> getItensMultiInstancia() {
        return itensMultiInstancia;
    }

    public String getJustificativaPropWeb() {
        return justificativaPropWeb;
    }

    public double getLimite() {
        return limite;
    }

    public String getMarca() {
        return marca;
    }

    public double getMargemContribuicao() {
        return margemContribuicao;
    }

    public String getMotivoProposta() {
        return motivoProposta;
    }

    public double getPeso() {
        return peso;
    }

    public double getPesoLiquido() {
        return pesoLiquido;
    }

    public double getPrecoCusto() {
        return precoCusto;
    }

    public double getProposto() {
        return proposto;
    }

    public double getQuantidadeEmbalagem() {
        return quantidadeEmbalagem;
    }

    public double getQuantidadeVendida() {
        return quantidadeVendida;
    }

    public String getReferenciaProduto() {
        return referenciaProduto;
    }

    public int getSequenciaDigitacao() {
        return sequenciaDigitacao;
    }

    public TabelaPrecos getTabela() {
        return tabela;
    }

    public String getTabelaPreco() {
        return tabelaPreco;
    }

    public double getValorBruto() {
        return valorBruto;
    }

    public double getValorDesconto() {
        return valorDesconto;
    }

    public double getValorDescontoFiscal() {
        return valorDescontoFiscal;
    }

    public double getValorMix() {
        return valorMix;
    }

    public double getValorOriginal() {
        return valorOriginal;
    }

    public double getValorOriginalSemPromocao() {
        return valorOriginalSemPromocao;
    }

    public double getValorTabela() {
        return valorTabela;
    }

    public double getValorVenda() {
        return valorVenda;
    }

    public double getValorVendaSemPromocao() {
        return valorVendaSemPromocao;
    }

    public double getVolume() {
        return volume;
    }

    public boolean isAcrescimoTabelaPrecoAplicado() {
        return acrescimoTabelaPrecoAplicado;
    }

    /**
     * True only when both the global parameter and this item's flag are on; after
     * setAplicaValorOriginal(true) the result is still false while Param reports false.
     */
    public boolean isAplicaValorOriginal() {
        return Param.getParam().isAplicaValorOriginal() && isAplicaValorOriginal;
    }

    public boolean isCliFinanceiroAplicado() {
        return cliFinanceiroAplicado;
    }

    public boolean isExpanded() {
        return expanded;
    }

    /**
     * Null or empty counts as not approved; only the exact value "S" returns true.
     */
    public boolean isItemPropAprovado() {
        if (StringUtils.isNullOrEmpty(itemPropAprovado)) {
            return false;
        }

        return itemPropAprovado.equals("S");
    }

    /**
     * Reading has a side effect: a null or empty flag is replaced with "N" first, so afterwards
     * getItemPropBloqueado returns "N" and writeToParcel writes "N" instead of null.
     */
    public boolean isItemPropostaBloqueado() {
        if(StringUtils.isNullOrEmpty(itemPropBloqueado)){
            itemPropBloqueado = "N";
        }
        return itemPropBloqueado.equals("S");
    }

    //</editor-fold>

    //<editor-fold desc="Setters">

    public void setAcrescimoTabelaPrecoAplicado(boolean acrescimoTabelaPrecoAplicado) {
        this.acrescimoTabelaPrecoAplicado = acrescimoTabelaPrecoAplicado;
    }

    public void setAplicaValorOriginal(boolean aplicaValorOriginal) {
        isAplicaValorOriginal = aplicaValorOriginal;
    }

    public void setClassificacaoFiscal(String classificacaoFiscal) {
        this.classificacaoFiscal = classificacaoFiscal;
    }

    public void setCliFinanceiroAplicado(boolean cliFinanceiroAplicado) {
        this.cliFinanceiroAplicado = cliFinanceiroAplicado;
    }

    public void setCodigoCest(String codigoCest) {
        this.codigoCest = codigoCest;
    }

    public void setCodigoComissao(String codigoComissao) {
        this.codigoComissao = codigoComissao;
    }

    public void setCodigoEmpresa(String codigoEmpresa) {
        this.codigoEmpresa = codigoEmpresa;
    }

    public void setCodigoProduto(String codigoProduto) {
        this.codigoProduto = codigoProduto;
    }

    public void setCodigoTipoPedido(String codigoTipoPedido) {
        this.codigoTipoPedido = codigoTipoPedido;
    }

    public void setCondPgtoItem(CondicaoPagamento condPgtoItem) {
        this.condPgtoItem = condPgtoItem;
    }

    public void setCpfResponsavelAprovacao(String cpfResponsavelAprovacao) {
        this.cpfResponsavelAprovacao = cpfResponsavelAprovacao;
    }

    public void setCustoProduto(double custoProduto) {
        this.custoProduto = custoProduto;
    }

    public void setDataHoraAprovacao(String dataHoraAprovacao) {
        this.dataHoraAprovacao = dataHoraAprovacao;
    }

    public void setDataPedido(String dataPedido) {
        this.dataPedido = dataPedido;
    }

    public void setDesconto(double desconto) {
        this.desconto = desconto;
    }

    public void setDescricaoEmbalagem(String descricaoEmbalagem) {
        this.descricaoEmbalagem = descricaoEmbalagem;
    }

    public void setDescricaoProduto(String descricaoProduto) {
        this.descricaoProduto = descricaoProduto;
    }

    public void setDesembuteIpi(String desembuteIpi) {
        this.desembuteIpi = desembuteIpi;
    }

    public void setDun14(String dun14) {
        this.dun14 = dun14;
    }

    public void setEan13(String ean13) {
        this.ean13 = ean13;
    }

    public void setEmbalagem(Embalagem embalagem) {
        this.embalagem = embalagem;
    }

    public void setEstoqueDebitar(String estoqueDebitar) {
        this.estoqueDebitar = estoqueDebitar;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    public void setFatorDescontoPromocional(double fatorDescontoPromocional) {
        this.fatorDescontoPromocional = fatorDescontoPromocional;
    }

    public void setFatorVenda(double fatorVenda) {
        this.fatorVenda = fatorVenda;
    }

    public void setFrete(double frete) {
        this.frete = frete;
    }

    public void setIpMaquinaAprovacao(String ipMaquinaAprovacao) {
        this.ipMaquinaAprovacao = ipMaquinaAprovacao;
    }

    public void setItemPropAprovado(String itemPropAprovado) {
        this.itemPropAprovado = itemPropAprovado;
    }

    public void setItemPropBloqueado(String itemPropBloqueado) {
        // Each call logs the incoming value (empty text for null or empty) and then the full call
        // stack, captured by building a Throwable, at debug level under the same tag.
        Log.d("itemPropBloqueado", StringUtils.isNullOrEmpty(itemPropBloqueado) ? "" : itemPropBloqueado);
        Log.d("itemPropBloqueado", android.util.Log.getStackTraceString(new Throwable()));
        this.itemPropBloqueado = itemPropBloqueado;
    }

    /**
     * Stores the given reference, not a copy; with null,
     * toMultiOrderItems(getItensMultiInstancia()) returns an empty list and the parcel records a
     * null list.
     */
    public void setItensMultiInstancia(List<ItemPedidoMultiInstancia> itensMultiInstancia) {
        this.itensMultiInstancia = itensMultiInstancia;
    }

    public void setJustificativaPropWeb(String justificativaPropWeb) {
        this.justificativaPropWeb = justificativaPropWeb;
    }

    public void setLimite(double limite) {
        this.limite = limite;
    }

    public void setMarca(String marca) {
        this.marca = marca;
    }

    public void setMargemContribuicao(double margemContribuicao) {
        this.margemContribuicao = margemContribuicao;
    }

    public void setMotivoProposta(String motivoProposta) {
        this.motivoProposta = motivoProposta;
    }

    public void setPeso(double peso) {
        this.peso = peso;
    }

    public void setPesoLiquido(double pesoLiquido) {
        this.pesoLiquido = pesoLiquido;
    }

    public void setPrecoCusto(double precoCusto) {
        this.precoCusto = precoCusto;
    }

    public void setProposto(double proposto) {
        this.proposto = proposto;
    }

    public void setQuantidadeEmbalagem(double quantidadeEmbalagem) {
        this.quantidadeEmbalagem = quantidadeEmbalagem;
    }

    public void setQuantidadeVendida(double quantidadeVendida) {
        this.quantidadeVendida = quantidadeVendida;
    }

    public void setReferenciaProduto(String referenciaProduto) {
        this.referenciaProduto = referenciaProduto;
    }

    public void setSequenciaDigitacao(int sequenciaDigitacao) {
        this.sequenciaDigitacao = sequenciaDigitacao;
    }

    public void setTabela(TabelaPrecos tabela) {
        this.tabela = tabela;
    }

    public void setTabelaPreco(String tabelaPreco) {
        this.tabelaPreco = tabelaPreco;
    }

    public void setValorBruto(double valorBruto) {
        this.valorBruto = valorBruto;
    }

    public void setValorDesconto(double valorDesconto) {
        this.valorDesconto = valorDesconto;
    }

    public void setValorDescontoFiscal(double valorDescontoFiscal) {
        this.valorDescontoFiscal = valorDescontoFiscal;
    }

    public void setValorMix(double valorMix) {
        this.valorMix = valorMix;
    }

    public void setValorOriginal(double valorOriginal) {
        this.valorOriginal = valorOriginal;
    }

    public void setValorOriginalSemPromocao(double valorOriginalSemPromocao) {
        this.valorOriginalSemPromocao = valorOriginalSemPromocao;
    }

    public void setValorTabela(double valorTabela) {
        this.valorTabela = valorTabela;
    }

    public void setValorVenda(double valorVenda) {
        this.valorVenda = valorVenda;
    }

    public void setValorVendaSemPromocao(double valorVendaSemPromocao) {
        this.valorVendaSemPromocao = valorVendaSemPromocao;
    }

    public void setVolume(double volume) {
        // Logs the product code, the new value and the call stack at info level on every call; the
        // parcel constructor assigns volume directly, so unparceling does not log.
        String mensagem = "Volume item" + this.getCodigoProduto() + " = " + volume;
        android.util.Log.i("BaseItemProduto", android.util.Log.getStackTraceString(new Throwable(mensagem)));
        this.volume = volume;
    }

    //</editor-fold>

    public List<MultiOrderItem> toMultiOrderItems(List<ItemPedidoMultiInstancia> itensMultiInstancia) {
        // Converts the list passed in, not the field, keeping its order; a null argument gives an
        // empty list. Sequence and quantity are turned into text with String.valueOf, while the
        // other four values pass through unchanged.
        List<MultiOrderItem> multiOrderItems = new ArrayList<>();
        if (itensMultiInstancia != null) {
            for (ItemPedidoMultiInstancia i: itensMultiInstancia) {
                multiOrderItems.add(new MultiOrderItem(i.getNumOrdemCompra(), String.valueOf(i.getNumOrdemCompraSequencia()), String.valueOf(i.getQuantidade()), i.getDataEntrega(), i.getObservacao(), i.getId()));
            }
        }
        return multiOrderItems;
    }

    /**
     * Returns the product description, which is null when it was never set.
     */
    @Override
    public String toString() {
        return getDescricaoProduto();
    }

    //<editor-fold desc="Parcelable">

    @Override
    public int describeContents() {
        // Zero because no file descriptors are written into the parcel.
        return 0;
    }

    /**
     * Parcel stores no field names, so this must read in exactly the order writeToParcel writes;
     * adding, removing or moving one field on only one side shifts every later read. The early
     * fields go through setters and the rest are assigned directly, so the logging in setVolume
     * and setItemPropBloqueado never runs here.
     */
    protected BaseItemPedido(Parcel in) {
        setCodigoProduto(in.readString());
        setCodigoTipoPedido(in.readString());
        // Nested Parcelables are read with their own type's class loader so they can be
        // instantiated; a null written by writeParcelable reads back as null.
        setTabela(in.<TabelaPrecos>readParcelable(TabelaPrecos.class.getClassLoader()));
        setCodigoEmpresa(in.readString());
        setCondPgtoItem(in.<CondicaoPagamento>readParcelable(CondicaoPagamento.class.getClassLoader()));
        setReferenciaProduto(in.readString());
        setDescricaoProduto(in.readString());
        setDesconto(in.readDouble());
        setDataPedido(in.readString());
        setEmbalagem(in.<Embalagem>readParcelable(Embalagem.class.getClassLoader()));
        setQuantidadeEmbalagem(in.readDouble());
        setDescricaoEmbalagem(in.readString());
        setTabelaPreco(in.readString());
        setCustoProduto(in.readDouble());
        setPrecoCusto(in.readDouble());
        setValorOriginal(in.readDouble());
        setValorOriginalSemPromocao(in.readDouble());
        setValorVenda(in.readDouble());
        setValorVendaSemPromocao(in.readDouble());
        // Booleans are stored as one byte, 1 for true and 0 for false, and any nonzero byte reads
        // as true.
        setExpanded(in.readByte() != 0);
        setMarca(in.readString());
        setEstoqueDebitar(in.readString());
        setQuantidadeVendida(in.readDouble());
        setValorBruto(in.readDouble());
        setFrete(in.readDouble());
        setValorDesconto(in.readDouble());
        peso = in.readDouble();
        pesoLiquido = in.readDouble();
        fatorVenda = in.readDouble();
        valorTabela = in.readDouble();
        ean13 = in.readString();
        classificacaoFiscal = in.readString();
        desembuteIpi = in.readString();
        codigoComissao = in.readString();
        fatorDescontoPromocional = in.readDouble();
        codigoCest = in.readString();
        volume = in.readDouble();
        acrescimoTabelaPrecoAplicado = in.readByte() != 0;
        cliFinanceiroAplicado = in.readByte() != 0;
        isAplicaValorOriginal = in.readByte() != 0;
        justificativaPropWeb = in.readString();
        dataHoraAprovacao = in.readString();
        ipMaquinaAprovacao = in.readString();
        cpfResponsavelAprovacao = in.readString();
        limite = in.readDouble();
        motivoProposta = in.readString();
        itemPropAprovado = in.readString();
        itemPropBloqueado = in.readString();
        proposto = in.readDouble();
        valorMix = in.readDouble();
        dun14 = in.readString();
        sequenciaDigitacao = in.readInt();
        margemContribuicao = in.readDouble();
        valorDescontoFiscal = in.readDouble();
        // Rebuilds the sub-items with the ItemPedidoMultiInstancia CREATOR; a list written as null
        // comes back null, not empty.
        itensMultiInstancia = in.createTypedArrayList(ItemPedidoMultiInstancia.CREATOR);
    }

    /**
     * Mirror of the parcel constructor; each write must keep the same position as its read there.
     * Some values go through getters and others read fields directly, so itemPropBloqueado is
     * written raw and stays null unless isItemPropostaBloqueado replaced it earlier.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.getCodigoProduto());
        dest.writeString(this.getCodigoTipoPedido());
        dest.writeParcelable(this.getTabela(), flags);
        dest.writeString(this.getCodigoEmpresa());
        dest.writeParcelable(this.getCondPgtoItem(), flags);
        dest.writeString(this.getReferenciaProduto());
        dest.writeString(this.getDescricaoProduto());
        dest.writeDouble(this.getDesconto());
        dest.writeString(this.getDataPedido());
        dest.writeParcelable(this.getEmbalagem(), flags);
        dest.writeDouble(this.getQuantidadeEmbalagem());
        dest.writeString(this.getDescricaoEmbalagem());
        dest.writeString(this.getTabelaPreco());
        dest.writeDouble(this.getCustoProduto());
        dest.writeDouble(this.getPrecoCusto());
        dest.writeDouble(this.getValorOriginal());
        dest.writeDouble(this.valorOriginalSemPromocao);
        dest.writeDouble(this.getValorVenda());
        dest.writeDouble(this.valorVendaSemPromocao);
        dest.writeByte((byte) (isExpanded() ? 1 : 0));
        dest.writeString(this.getMarca());
        dest.writeString(this.getEstoqueDebitar());
        dest.writeDouble(this.getQuantidadeVendida());
        dest.writeDouble(this.getValorBruto());
        dest.writeDouble(this.getFrete());
        dest.writeDouble(this.getValorDesconto());
        dest.writeDouble(this.peso);
        dest.writeDouble(this.pesoLiquido);
        dest.writeDouble(this.fatorVenda);
        dest.writeDouble(this.valorTabela);
        dest.writeString(this.ean13);
        dest.writeString(this.classificacaoFiscal);
        dest.writeString(this.desembuteIpi);
        dest.writeString(this.codigoComissao);
        dest.writeDouble(this.fatorDescontoPromocional);
        dest.writeString(this.codigoCest);
        dest.writeDouble(this.volume);
        dest.writeByte((byte) (acrescimoTabelaPrecoAplicado ? 1 : 0));
        dest.writeByte((byte) (cliFinanceiroAplicado ? 1 : 0));
        // Writes the raw item flag, not isAplicaValorOriginal(), so the global parameter is not
        // stored in the parcel and is consulted again after unparceling.
        dest.writeByte((byte) (isAplicaValorOriginal ? 1 : 0));
        dest.writeString(this.justificativaPropWeb);
        dest.writeString(this.dataHoraAprovacao);
        dest.writeString(this.ipMaquinaAprovacao);
        dest.writeString(this.cpfResponsavelAprovacao);
        dest.writeDouble(this.limite);
        dest.writeString(this.motivoProposta);
        dest.writeString(this.itemPropAprovado);
        dest.writeString(this.itemPropBloqueado);
        dest.writeDouble(this.proposto);
        dest.writeDouble(this.valorMix);
        dest.writeString(this.dun14);
        dest.writeInt(this.sequenciaDigitacao);
        dest.writeDouble(this.margemContribuicao);
        dest.writeDouble(this.valorDescontoFiscal);
        // Each sub-item is written with its own writeToParcel and no class name, which is why the
        // reader must supply ItemPedidoMultiInstancia.CREATOR.
        dest.writeTypedList(itensMultiInstancia);
    }

    //</editor-fold>
}
