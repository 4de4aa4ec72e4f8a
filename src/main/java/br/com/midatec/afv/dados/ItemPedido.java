/*
 * Holds one order line on top of BaseItemPedido: tax, commission, margin, return and stock values,
 * which it can also pass between Android components as a Parcelable. Most members only store what
 * callers set. The derived results are the margin colour from getStatusMagem, the return totals,
 * and the immediate stock amounts, which compare the sold quantity with the future stock
 * selections or with the sold history. writeToParcel and the Parcel constructor must handle the
 * fields in the same order, each after the base class has done its part. clone copies the item
 * field by field. Several flags are stored as strings and count as true only when equal to "S".
 */
package br.com.midatec.afv.dados;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import br.com.midatec.afv.pedido.model.Margem;
import br.com.midatec.afv.pedidomultiloja.BaseItemPedido;
import br.com.midatec.util.ArrayUtil;
import br.com.midatec.util.DataUtil;
import br.com.midatec.util.FormatUtil;

import com.google.common.base.Predicate;
import com.google.common.collect.Collections2;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * The list getters return the live field lists, not copies, so a caller that adds to them changes
 * this item; calculaEstoqueImediatoVendido depends on that when it inserts into the history.
 */
public class ItemPedido extends BaseItemPedido {

    private String codigoCliente;
    private String situacaoPedido;
    private String numeroPedidoEmpresa;
    private double quantidadeFaturada;
    private double quantidadeCortada;
    private double valorST;
    private double valorFCP;
    private double valorFCPUnit;
    private double valorSTUnit;
    /**
     * Starts as an empty ArrayList, and the Parcel constructor also builds an ArrayList, because
     * getSegregacoes casts the field to ArrayList.
     */
    private List<ItemPedidoSegregacao> segregacoes = new ArrayList<ItemPedidoSegregacao>();
    private double valorBaseComissao;
    private double percentualComissao;
    private double valorComissao;
    private String mensagem;
    private String observacao;
    private int de;
    private int ate;
    /**
     * Read as a flag string and copied as is by clone and the parcel code; nothing in this class
     * parses it.
     */
    private String comissaoUltimaLinha;
    private double verbaTotal;
    private String utilizaVerba;
    /**
     * Carried alongside the base class's estoqueDebitar value, and clone and the parcel code copy
     * it with the rest.
     */
    private String obsEstoqueDebitar;
    private double percentualPromocao;
    private String digitouSenha;
    private int ultrapassaDescAcreMaximo;
    private double retorno;
    private double retornoMarkup;
    private double totalRetornoCobrado;
    private double totalRetornoPago;
    private double margemMinima;
    private double margemReal;
    private String descricaoPdf;
    private double despesaOperacional;
    private double valorAquisicao;
    private double netSale;
    private double netSale2;
    private boolean comissaoBloqueado = false;
    /**
     * Defaults to an empty array rather than null, so code that reads its length works on a fresh
     * item; clone shares the same array object.
     */
    private double[] fatorPromocao =  new double[0];
    /**
     * Null means getStatusMagem works the colour out from the margins; a set value is returned
     * unless the real margin is below the minimum.
     */
    private Margem.STATUS statusMagem = null;
    private double valorTotal;
    private String consumo;
    private double valorIPI;
    private double aliquotaIPI;
    private double verbaBonificada;
    /**
     * Already zero by default; the three-argument constructor sets it to zero again.
     */
    private double mva = 0;
    private double qtdeProximasEntradas;
    private double precoMinProduto;
    private double margemIdealProd;
    private double margemComissao;
    /**
     * Written by calculaEstoqueImediatoVendido from the sold history, and otherwise only changed
     * by its setter, clone and the parcel code.
     */
    private double estoqueImediatoUtilizado;
    /**
     * Each entry's selected amount feeds calculaEstoqueImediatoAtual; clone copies each entry so
     * the two items can change their selections separately.
     */
    private List<EstoqueEmpresaFuturo> estoquesFuturos = new ArrayList<>();
    /**
     * Sold history per stock source; calculaEstoqueImediatoVendido may put an extra
     * immediate-availability entry at the front of this list.
     */
    private List<HistoricoEstoqueEmpresaFuturo> historicoEstoquesFuturos = new ArrayList<>();

    /**
     * Sums getEstoqueSelecionado over the future stocks and returns the absolute gap from the sold
     * quantity. For example, sold 10 with selections 3 and 4 gives |10 − 7| = 3, while selections
     * adding up to 12 give |10 − 12| = 2, because Math.abs drops the sign.
     */
    public double calculaEstoqueImediatoAtual(){

        double totalEstoquesFuturos = ArrayUtil.sum(Collections2.transform(getEstoquesFuturos(), EstoqueEmpresaFuturo::getEstoqueSelecionado));
        return  Math.abs(getQuantidadeVendida() - totalEstoquesFuturos);
    }

    /**
     * With an empty history it returns at once and leaves estoqueImediatoUtilizado unchanged.
     * Otherwise it sums the sold quantities in the history, stores the absolute gap from the
     * quantity sold, and, when that gap is above zero, inserts an immediate-availability entry for
     * the gap at index 0. For example, sold 10 with history 6 stores 4 and adds a 4 entry. That
     * entry stays in the list, so a second call sums to 10, stores 0 and adds nothing.
     */
    public void calculaEstoqueImediatoVendido() {
        if(getHistoricoEstoquesFuturos().isEmpty()){
            return;
        }
        double totalEstoquesFuturos = ArrayUtil.sum(Collections2.transform(getHistoricoEstoquesFuturos(), HistoricoEstoqueEmpresaFuturo::getQtdeVendida));
        setEstoqueImediatoUtilizado(Math.abs(getQuantidadeVendida() - totalEstoquesFuturos));

        if(getEstoqueImediatoUtilizado() > 0) {
            HistoricoEstoqueEmpresaFuturo historicoEstoqueEmpresaFuturo = new HistoricoEstoqueEmpresaFuturo(getNumeroPedidoEmpresa(), "", "Disponibilidade imediata", "", getCodigoEmpresa(), getCodigoTipoPedido(), getCodigoProduto(), null, estoqueImediatoUtilizado);
            getHistoricoEstoquesFuturos().add(0, historicoEstoqueEmpresaFuturo);
        }
    }

    /**
     * Per-unit return times quantity sold times markup; for example, retorno 2.0, quantity 5 and
     * markup 1.1 give 11.0. This reads the current fields and does not update totalRetornoCobrado.
     */
    public double calcultaRetornoCobrado() {
        return getRetorno() * getQuantidadeVendida() * getRetornoMarkup();
    }

    /**
     * The same product without the markup, so retorno 2.0 and quantity 5 give 10.0;
     * totalRetornoPago is not updated here.
     */
    public double calcultaRetornoPago() {
        return getRetorno() * getQuantidadeVendida();
    }

    public double getAliquotaIPI() {
        return aliquotaIPI;
    }

    public int getAte() {
        return ate;
    }

    public String getCodigoCliente() {
        return codigoCliente;
    }

    public String getComissaoUltimaLinha() {
        return comissaoUltimaLinha;
    }

    public String getConsumo() {
        return consumo;
    }

    public int getDe() {
        return de;
    }

    /**
     * When isPdf is false the result is exactly the base class description. For PDF output it puts
     * the quantity sold in front, formatted with 4 places when the packaging is decimal and with 0
     * places when it is not or no packaging is set, followed by a space and the base description.
     */
    public String getDescricaoEmbalagem(boolean isPdf){
        if(!isPdf){
            return super.getDescricaoEmbalagem();
        }
        if(getEmbalagem() != null && getEmbalagem().isDecimal()) {
            return FormatUtil.toDecimal(getQuantidadeVendida(), 4) + " " + super.getDescricaoEmbalagem();

        } else {
            return FormatUtil.toDecimal(getQuantidadeVendida(), 0) + " " + super.getDescricaoEmbalagem();
        }
    }

    public String getDescricaoPdf() {
        return descricaoPdf;
    }

    /**
     * Uses the same format rule as the PDF description, but with the cut quantity; with no
     * packaging set it falls to the 0-place branch.
     */
    public String getDescricaoQuantidadeCortada(){
        if(getEmbalagem() != null && getEmbalagem().isDecimal()) {
            return FormatUtil.toDecimal(quantidadeCortada, 4) + " " + super.getDescricaoEmbalagem();

        } else {
            return FormatUtil.toDecimal(quantidadeCortada, 0) + " " + super.getDescricaoEmbalagem();
        }
    }

    /**
     * The same format rule applied to the invoiced quantity.
     */
    public String getDescricaoQuantidadeFaturada(){
        if(getEmbalagem() != null && getEmbalagem().isDecimal()) {
            return FormatUtil.toDecimal(quantidadeFaturada, 4) + " " + super.getDescricaoEmbalagem();

        } else {
            return FormatUtil.toDecimal(quantidadeFaturada, 0) + " " + super.getDescricaoEmbalagem();
        }
    }

    public double getDespesaOperacional() {
        return despesaOperacional;
    }

    public String getDigitouSenha() {
        return digitouSenha;
    }

    public double getEstoqueImediatoUtilizado() {
        return estoqueImediatoUtilizado;
    }

    public List<EstoqueEmpresaFuturo> getEstoquesFuturos() {
        return estoquesFuturos;
    }

    public double[] getFatorPromocao() {
        return fatorPromocao;
    }

    public List<HistoricoEstoqueEmpresaFuturo> getHistoricoEstoquesFuturos() {
        return historicoEstoquesFuturos;
    }

    public double getMargemComissao() {
        return margemComissao;
    }

    public double getMargemIdealProd() {
        return margemIdealProd;
    }

    public double getMargemMinima() {
        return margemMinima;
    }

    public double getMargemReal() {
        return margemReal;
    }

    public String getMensagem() {
        return mensagem;
    }

    public double getMva() {
        return mva;
    }

    public double getNetSale() {
        return netSale;
    }

    public double getNetSale2() {
        return netSale2;
    }

    public String getNumeroPedidoEmpresa() {
        return numeroPedidoEmpresa;
    }

    public String getObsEstoqueDebitar() {
        return obsEstoqueDebitar;
    }

    public String getObservacao() {
        return observacao;
    }

    public double getPercentualComissao() {
        return percentualComissao;
    }

    public double getPercentualPromocao() {
        return percentualPromocao;
    }

    public double getPrecoMinProduto() {
        return precoMinProduto;
    }

    public double getQtdeProximasEntradas() {
        return qtdeProximasEntradas;
    }

    public double getQuantidadeCortada() {
        return quantidadeCortada;
    }

    public double getQuantidadeFaturada() {
        return quantidadeFaturada;
    }

    public double getRetorno() {
        return retorno;
    }

    public double getRetornoMarkup() {
        return retornoMarkup;
    }

    /**
     * The field is declared as a List but returned as an ArrayList, so any list given to
     * setSegregacoes must be an ArrayList or a subclass, or this cast throws ClassCastException.
     */
    public ArrayList<ItemPedidoSegregacao> getSegregacoes() {
        return (ArrayList<ItemPedidoSegregacao>) segregacoes;
    }

    public String getSituacaoPedido() {
        return situacaoPedido;
    }

    /**
     * Keeps only history entries whose local is non-empty and whose delivery date is set and is
     * not the DataUtil.MIN object. The date check uses reference inequality, so only that exact
     * object is dropped, not another date with the same value. getLocal must not return null, or
     * isEmpty throws. The filtered view is copied into a new ArrayList, so changing the result
     * leaves the history alone.
     */
    public List<HistoricoEstoqueEmpresaFuturo> getSomenteHistoricoEstoquesFuturos(){
        // A raw Predicate, hence the casts on each use; Collections2.filter applies it lazily
        // until the copy below is made.
        Predicate filtro = p -> !((HistoricoEstoqueEmpresaFuturo) p).getLocal().isEmpty()
                && ((HistoricoEstoqueEmpresaFuturo) p).getDataEntrega() != null
                && ((HistoricoEstoqueEmpresaFuturo) p).getDataEntrega() != DataUtil.MIN;
        Collection estoqueFuturoCollection = Collections2.filter(this.getHistoricoEstoquesFuturos(), filtro);
        return new ArrayList<>(estoqueFuturoCollection);
    }

    /**
     * A stored status wins unless the real margin is under the minimum, in which case the result
     * is always red. Without a stored status, the result is red when the sale value is zero or the
     * real margin is under the minimum, amber when a positive ideal margin is set and not reached,
     * and green otherwise. For example, with minimum 10 and ideal 20, a real margin of 15 gives
     * amber, 25 gives green and 5 gives red; a stored green with a real margin of 5 still gives
     * red.
     */
    public Margem.STATUS getStatusMagem() {

        if(statusMagem != null){
            if(getMargemReal() < getMargemMinima()){
                return Margem.STATUS.VERMELHO;
            } else {
                return statusMagem;
            }
        }

        if(getValorVenda() == 0 || getMargemReal() < getMargemMinima()){
            return Margem.STATUS.VERMELHO;
        } else if(getMargemIdealProd() > 0 && getMargemReal() < getMargemIdealProd()){
            return Margem.STATUS.AMARELO;
        }
        return Margem.STATUS.VERDE;
    }

    public double getTotalRetornoCobrado() {
        return totalRetornoCobrado;
    }

    public double getTotalRetornoPago() {
        return totalRetornoPago;
    }

    public int getUltrapassaDescAcreMaximo() {
        return ultrapassaDescAcreMaximo;
    }

    public String getUtilizaVerba() {
        return utilizaVerba;
    }

    public double getValorAquisicao() {
        return valorAquisicao;
    }

    public double getValorBaseComissao() {
        return valorBaseComissao;
    }

    public double getValorComissao() {
        return valorComissao;
    }

    public double getValorFCP() {
        return valorFCP;
    }

    public double getValorFCPUnit() {
        return valorFCPUnit;
    }

    public double getValorIPI() {
        return valorIPI;
    }

    public double getValorST() {
        return valorST;
    }

    public double getValorSTUnit() {
        return valorSTUnit;
    }

    public double getValorTotal() {
        return valorTotal;
    }

    public double getVerbaBonificada() {
        return verbaBonificada;
    }

    public double getVerbaTotal() {
        return verbaTotal;
    }

    public boolean isComissaoBloqueado() {
        return comissaoBloqueado;
    }

    /**
     * Null or any value other than "S" counts as false.
     */
    public boolean isConsumo() {
        return getConsumo() != null && getConsumo().equals("S");
    }

    public boolean isDigitouSenha() {
        return "S".equals(digitouSenha);
    }

    public void setAliquotaIPI(double aliquotaIPI) {
        // Each call writes a debug log entry with the current stack trace under the tag
        // ItemPedidoIPI, so clone also writes one when it copies the rate.
        Log.d("ItemPedidoIPI", android.util.Log.getStackTraceString(new Exception("AliquotaIPI"+aliquotaIPI)));
        this.aliquotaIPI = aliquotaIPI;
    }

    public void setAte(int ate) {
        this.ate = ate;
    }

    public void setCodigoCliente(String codigoCliente) {
        this.codigoCliente = codigoCliente;
    }

    public void setComissaoBloqueado(boolean comissaoBloqueado) {
        this.comissaoBloqueado = comissaoBloqueado;
    }

    public void setComissaoUltimaLinha(String comissaoUltimaLinha) {
        this.comissaoUltimaLinha = comissaoUltimaLinha;
    }

    /**
     * Stores whatever string FormatUtil.getBool returns for the flag; isConsumo later compares
     * that string to "S".
     */
    public void setConsumo(boolean consumo) {
        setConsumo(FormatUtil.getBool(consumo));
    }

    public void setConsumo(String consumo) {
        this.consumo = consumo;
    }

    public void setDe(int de) {
        this.de = de;
    }

    public void setDescricaoPdf(String descricaoPdf) {
        this.descricaoPdf = descricaoPdf;
    }

    public void setDespesaOperacional(double despesaOperacional) {
        this.despesaOperacional = despesaOperacional;
    }

    /**
     * Same conversion as setConsumo(boolean); isDigitouSenha treats only "S" as true.
     */
    public void setDigitouSenha(boolean digitial) {
        this.digitouSenha = FormatUtil.getBool(digitial);
    }
    public void setDigitouSenha(String digitouSenha) {
        this.digitouSenha = digitouSenha;
    }

    public void setEstoqueImediatoUtilizado(double estoqueImediatoUtilizado) {
        this.estoqueImediatoUtilizado = estoqueImediatoUtilizado;
    }

    /**
     * Replaces the list reference without copying it, so later changes to the caller's list show
     * up in this item.
     */
    public void setEstoquesFuturos(List<EstoqueEmpresaFuturo> estoquesFuturos) {
        this.estoquesFuturos = estoquesFuturos;
    }

    public void setFatorPromocao(double[] fatorPromocao) {
        this.fatorPromocao = fatorPromocao;
    }

    /**
     * Also keeps the caller's list object; calculaEstoqueImediatoVendido may insert into it.
     */
    public void setHistoricoEstoquesFuturos(List<HistoricoEstoqueEmpresaFuturo> historicoEstoquesFuturos) {
        this.historicoEstoquesFuturos = historicoEstoquesFuturos;
    }

    public void setMargemComissao(double margemComissao) {
        this.margemComissao = margemComissao;
    }

    public void setMargemIdealProd(double margemIdealProd) {
        this.margemIdealProd = margemIdealProd;
    }

    public void setMargemMinima(double margemMinima) {
        this.margemMinima = margemMinima;
    }

    public void setMargemReal(double margemReal) {
        this.margemReal = margemReal;
    }

    public void setMensagem(String mensagem) {
        this.mensagem = mensagem;
    }

    public void setMva(double mva) {
        this.mva = mva;
    }

    public void setNetSale(double netSale) {
        this.netSale = netSale;
    }

    public void setNetSale2(double netSale2) {
        this.netSale2 = netSale2;
    }

    public void setNumeroPedidoEmpresa(String numeroPedidoEmpresa) {
        this.numeroPedidoEmpresa = numeroPedidoEmpresa;
    }

    public void setObsEstoqueDebitar(String obsEstoqueDebitar) {
        this.obsEstoqueDebitar = obsEstoqueDebitar;
    }

    public void setObservacao(String observacao) {
        this.observacao = observacao;
    }

    public void setPercentualComissao(double percentualComissao) {
        this.percentualComissao = percentualComissao;
    }

    public void setPercentualPromocao(double percentualPromocao) {
        this.percentualPromocao = percentualPromocao;
    }

    public void setPrecoMinProduto(double precoMinProduto) {
        this.precoMinProduto = precoMinProduto;
    }

    public void setQtdeProximasEntradas(double qtdeProximasEntradas) {
        this.qtdeProximasEntradas = qtdeProximasEntradas;
    }

    public void setQuanidadeFaturada(double quanidadeFaturada) {
        this.quantidadeFaturada = quanidadeFaturada;
    }

    public void setQuantidadeCortada(double quanidadeCortada) {
        this.quantidadeCortada = quanidadeCortada;
    }

    public void setRetorno(double retorno) {
        this.retorno = retorno;
    }

    public void setRetornoMarkup(double retornoMarkup) {
        this.retornoMarkup = retornoMarkup;
    }

    public void setSegregacoes(List<ItemPedidoSegregacao> segregacoes) {
        this.segregacoes = segregacoes;
    }

    public void setSituacaoPedido(String situacaoPedido) {
        this.situacaoPedido = situacaoPedido;
    }

    /**
     * Passing null goes back to working the colour out from the margins in getStatusMagem.
     */
    public void setStatusMagem(Margem.STATUS status) {
        this.statusMagem = status;
    }

    public void setTotalRetornoCobrado(double totalRetornoCobrado) {
        this.totalRetornoCobrado = totalRetornoCobrado;
    }

    public void setTotalRetornoPago(double totalRetornoPago) {
        this.totalRetornoPago = totalRetornoPago;
    }

    public void setUltrapassaDescAcreMaximo(int ultrapassaDescAcreMaximo) {
        this.ultrapassaDescAcreMaximo = ultrapassaDescAcreMaximo;
    }

    public void setUtilizaVerba(String utilizaVerba) {
        this.utilizaVerba = utilizaVerba;
    }

    public void setValorAquisicao(double valorAquisicao) {
        this.valorAquisicao = valorAquisicao;
    }

    public void setValorBaseComissao(double valorBaseComissao) {
        this.valorBaseComissao = valorBaseComissao;
    }

    public void setValorComissao(double valorComissao) {
        this.valorComissao = valorComissao;
    }

    public void setValorFCP(double valorFCP) {
        this.valorFCP = valorFCP;
    }

    public void setValorFCPUnit(double valorFCPUnit) {
        this.valorFCPUnit = valorFCPUnit;
    }

    public void setValorIPI(double valorIPI) {
        this.valorIPI = valorIPI;
    }

    public void setValorST(double valorST) {
        this.valorST = valorST;
    }

    public void setValorSTUnit(double valorSTUnit) {
        this.valorSTUnit = valorSTUnit;
    }

    public void setValorTotal(double valorTotal) {
        this.valorTotal = valorTotal;
    }

    public void setVerbaBonificada(double verbaBonificada) {
        this.verbaBonificada = verbaBonificada;
    }

    public void setVerbaTotal(double verbaTotal) {
        this.verbaTotal = verbaTotal;
    }

    /**
     * True only for the exact string "S"; null gives false.
     */
    public boolean utilizaVerba() {
        return "S".equals(utilizaVerba);
    }

    /**
     * The order of writes here is the wire format: it must match the Parcel constructor read for
     * read, after the base class writes its own fields first. Adding, removing or reordering one
     * side without the other shifts every later read.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(numeroPedidoEmpresa);
        dest.writeDouble(quantidadeFaturada);
        dest.writeDouble(quantidadeCortada);
        dest.writeString(codigoCliente);
        dest.writeString(situacaoPedido);
        dest.writeDouble(valorST);
        // A typed list of segregations; each element writes itself, and the constructor rebuilds
        // them with ItemPedidoSegregacao.CREATOR.
        dest.writeTypedList(segregacoes);
        dest.writeDouble(valorBaseComissao);
        dest.writeDouble(percentualComissao);
        dest.writeDouble(valorComissao);
        dest.writeString(mensagem);
        dest.writeInt(de);
        dest.writeInt(ate);
        dest.writeString(comissaoUltimaLinha);
        dest.writeDouble(valorSTUnit);
        dest.writeDouble(valorFCP);
        dest.writeDouble(valorFCPUnit);
        dest.writeDouble(verbaTotal);
        dest.writeString(utilizaVerba);
        dest.writeString(obsEstoqueDebitar);
        dest.writeDouble(percentualPromocao);
        dest.writeString(digitouSenha);
        dest.writeInt(ultrapassaDescAcreMaximo);
        dest.writeDouble(retorno);
        dest.writeDouble(retornoMarkup);
        dest.writeDouble(totalRetornoCobrado);
        dest.writeDouble(totalRetornoPago);
        dest.writeDouble(margemMinima);
        dest.writeDouble(margemReal);
        dest.writeDouble(despesaOperacional);
        dest.writeString(descricaoPdf);
        dest.writeDouble(valorAquisicao);
        dest.writeDouble(netSale);
        dest.writeDouble(netSale2);
        // Parcel in this form has no boolean write, so the flag goes out as one byte, 1 or 0, and
        // is read back as non-zero.
        dest.writeByte(comissaoBloqueado ? (byte) 1 : (byte) 0);
        dest.writeDoubleArray(fatorPromocao);
        // A null status is written as an empty string, because the constructor turns an empty or
        // null string back into null; a non-null status is written by its enum name.
        dest.writeString((statusMagem != null)? statusMagem.name(): "");
        dest.writeDouble(valorTotal);
        dest.writeString(observacao);
        // Writes the same stored string that the constructor reads straight into the consumo
        // field.
        dest.writeString(getConsumo());

        dest.writeDouble(valorIPI);
        dest.writeDouble(aliquotaIPI);

        dest.writeDouble(verbaBonificada);
        dest.writeDouble(mva);
        dest.writeDouble(qtdeProximasEntradas);
        dest.writeDouble(precoMinProduto);
        dest.writeDouble(margemIdealProd);
        dest.writeDouble(margemComissao);
        dest.writeDouble(estoqueImediatoUtilizado);
        // Both stock lists are written last, in the same order the constructor reads them with
        // their CREATORs.
        dest.writeTypedList(estoquesFuturos);
        dest.writeTypedList(historicoEstoquesFuturos);
    }

    /**
     * Parcelable needs this static creator to rebuild items; it hands the parcel to the protected
     * constructor.
     */
    public static final Parcelable.Creator<ItemPedido> CREATOR = new Parcelable.Creator<ItemPedido>() {

        @Override
        public ItemPedido createFromParcel(Parcel source) {
            return new ItemPedido(source);
        }

        @Override
        public ItemPedido[] newArray(int size) {
            return new ItemPedido[size];
        }
    };

    /**
     * Fixed int codes of the same type as the ultrapassaDescAcreMaximo field.
     */
    public static final int ULTRAPASSA_DESCONTO = 1;

    public static final int ULTRAPASSA_ACRESCIMO = 2;

    @Override
    public ItemPedido clone() {
        // The copy is built field by field, so a field added to this class or the base class is
        // not copied until it is added here.
        ItemPedido item = new ItemPedido();

        // listas
        if (segregacoes != null) {
            // Only segregations with a quantity above zero are cloned into the copy; a null list
            // here leaves the copy with its default empty list.
            item.segregacoes = new ArrayList<ItemPedidoSegregacao>();
            for (ItemPedidoSegregacao segregacao : segregacoes) {
                if (segregacao.getQuantidade() > 0) {
                    item.segregacoes.add(segregacao.clone());
                }

            }
        }

        // objetos - base item pedido
        if (getTabela() != null) {
            // The nested table, packaging and payment condition are cloned rather than shared, so
            // editing them on the copy does not touch this item.
            item.setTabela(getTabela().clone());
        }
        if (getEmbalagem() != null) {
            item.setEmbalagem(getEmbalagem().clone());
        }
        if (getCondPgtoItem() != null) {
            item.setCondPgtoItem(getCondPgtoItem().clone());
        }

        // base item pedido
        item.numeroPedidoEmpresa = numeroPedidoEmpresa;
        item.setCodigoProduto(getCodigoProduto());
        item.setCodigoTipoPedido(getCodigoTipoPedido());
        item.setCodigoEmpresa(getCodigoEmpresa());
        item.setReferenciaProduto(getReferenciaProduto());
        item.setDescricaoProduto(getDescricaoProduto());
        item.setQuantidadeVendida(getQuantidadeVendida());
        item.quantidadeFaturada = quantidadeFaturada;
        item.quantidadeCortada = quantidadeCortada;
        item.setDesconto(getDesconto());
        item.setValorVenda(getValorVenda());
        item.codigoCliente = codigoCliente;
        item.setDataPedido(getDataPedido());
        item.situacaoPedido = situacaoPedido;
        item.setQuantidadeEmbalagem(getQuantidadeEmbalagem());
        // Calls the base description directly, so the PDF quantity prefix never ends up stored as
        // the packaging text.
        item.setDescricaoEmbalagem(super.getDescricaoEmbalagem());
        item.setTabelaPreco(getTabelaPreco());
        // Goes through the setter, so cloning also writes the debug log from setAliquotaIPI.
        item.setAliquotaIPI(getAliquotaIPI());
        item.setValorIPI(getValorIPI());
        item.valorST = valorST;
        item.valorFCP = valorFCP;
        item.valorFCPUnit = valorFCPUnit;
        item.setValorOriginal(getValorOriginal());
        item.setClassificacaoFiscal(getClassificacaoFiscal());
        item.setCodigoCest(getCodigoCest());
        item.valorTotal = valorTotal;
        item.valorBaseComissao = valorBaseComissao;
        item.percentualComissao = percentualComissao;
        item.valorComissao = valorComissao;
        item.setEan13(getEan13());
        item.setMarca(getMarca());
        item.mensagem = mensagem;
        item.de = de;
        item.ate = ate;
        item.setCodigoComissao(getCodigoComissao());
        item.comissaoUltimaLinha = comissaoUltimaLinha;
        item.observacao = observacao;
        item.setValorTabela(getValorTabela());
        item.valorSTUnit = valorSTUnit;
        item.setCustoProduto(getCustoProduto());
        item.setDesembuteIpi(getDesembuteIpi());
        item.verbaTotal = verbaTotal;
        item.verbaBonificada = verbaBonificada;
        item.utilizaVerba = utilizaVerba;
        item.setEstoqueDebitar(getEstoqueDebitar());
        item.obsEstoqueDebitar = obsEstoqueDebitar;
        item.setVolume(getVolume());
        item.setPeso(getPeso());
        item.setPesoLiquido(getPesoLiquido());
        item.percentualPromocao = percentualPromocao;
        item.setFatorVenda(getFatorVenda());
        item.setFatorDescontoPromocional(getFatorDescontoPromocional());
        item.retorno = retorno;
        item.retornoMarkup = retornoMarkup;
        item.totalRetornoPago = totalRetornoPago;
        item.totalRetornoCobrado = totalRetornoCobrado;
        item.setConsumo(getConsumo());
        item.setFrete(getFrete());
        item.margemMinima = margemMinima;
        item.margemReal = margemReal;
        // Copies the stored status, so a status set by hand still applies to the copy.
        item.statusMagem = statusMagem;
        item.margemIdealProd = margemIdealProd;
        item.setPrecoCusto(getPrecoCusto());
        item.despesaOperacional = despesaOperacional;
        item.descricaoPdf = descricaoPdf;
        item.valorAquisicao = valorAquisicao;
        item.netSale = netSale;
        item.netSale2 = netSale2;
        item.comissaoBloqueado = comissaoBloqueado;
        // The array object is shared, not copied: writing an element through one item changes it
        // for the other.
        item.fatorPromocao = fatorPromocao;
        item.setFrete(getFrete());
        item.setValorDesconto(getValorDesconto());
        item.setValorBruto(getValorBruto());

        item.digitouSenha = digitouSenha;
        item.ultrapassaDescAcreMaximo = ultrapassaDescAcreMaximo;

        item.mva = mva;
        item.qtdeProximasEntradas = qtdeProximasEntradas;
        item.setAplicaValorOriginal(isAplicaValorOriginal());
        item.setMotivoProposta(getMotivoProposta());
        item.setProposto(getProposto());
        item.setItemPropBloqueado(getItemPropBloqueado());
        item.setItemPropAprovado(getItemPropAprovado());
        item.setLimite(getLimite());
        item.setJustificativaPropWeb(getJustificativaPropWeb());
        item.setCpfResponsavelAprovacao(getCpfResponsavelAprovacao());
        item.setIpMaquinaAprovacao(getIpMaquinaAprovacao());
        item.setDataHoraAprovacao(getDataHoraAprovacao());
        item.setPrecoMinProduto(precoMinProduto);
        item.setValorMix(getValorMix());
        item.setDun14(getDun14());
        item.setMargemComissao(getMargemComissao());
        item.setEstoqueImediatoUtilizado(estoqueImediatoUtilizado);
        // Both stock lists are copied, and so is each future stock, whose selected amount the
        // editor changes, so changing either item's stock leaves the other's as it was.
        item.setEstoquesFuturos(new ArrayList<>());
        for (EstoqueEmpresaFuturo estoque : estoquesFuturos) {
            EstoqueEmpresaFuturo copia = new EstoqueEmpresaFuturo(estoque.getEmpresa(), estoque.getCodigo(), estoque.getEstoque(), estoque.getLocal(), estoque.getLocaisEstoque());
            copia.setEstoqueSelecionado(estoque.getEstoqueSelecionado());
            item.getEstoquesFuturos().add(copia);
        }
        // A new list holding the same history entry objects, so adding or removing entries stays
        // separate between items, but changes to an entry show in both.
        item.setHistoricoEstoquesFuturos(new ArrayList<>(historicoEstoquesFuturos));
        item.setSequenciaDigitacao(getSequenciaDigitacao());
        item.setMargemContribuicao(getMargemContribuicao());
        item.setValorDescontoFiscal(getValorDescontoFiscal());

        // Each multi-instance item is cloned into a new list; when the source has none, the copy
        // keeps whatever its constructor gave it.
        if(getItensMultiInstancia() != null) {
            item.setItensMultiInstancia(new ArrayList<>());
            for (ItemPedidoMultiInstancia instancia : getItensMultiInstancia()) {
                item.getItensMultiInstancia().add(instancia.clone());
            }
        }
        return item;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public ItemPedido() {
        super();
    }

    /**
     * Without the PDF flag this is the base class description; the quantity prefix appears only
     * when getDescricaoEmbalagem(true) is called.
     */
    @Override
    public String getDescricaoEmbalagem() {
        return getDescricaoEmbalagem(false);
    }

    /**
     * The base class takes the company and order type; the company order number is kept here and
     * read back by calculaEstoqueImediatoVendido for the entry it adds.
     */
    public ItemPedido(String numeroPedidoEmpresa, String codigoEmpresa, String codigoTipoPedido) {
        super(codigoEmpresa, codigoTipoPedido);
        this.numeroPedidoEmpresa = numeroPedidoEmpresa;
        this.mva = 0;
    }

    /**
     * Reads fields back in the exact order writeToParcel wrote them, after the base class reads
     * its own. A typed list written as null comes back null here instead of an empty list.
     */
    protected ItemPedido(Parcel in) {
        super(in);
        numeroPedidoEmpresa = in.readString();
        quantidadeFaturada = in.readDouble();
        quantidadeCortada = in.readDouble();
        codigoCliente = in.readString();
        situacaoPedido = in.readString();
        valorST = in.readDouble();
        segregacoes = in.createTypedArrayList(ItemPedidoSegregacao.CREATOR);
        valorBaseComissao = in.readDouble();
        percentualComissao = in.readDouble();
        valorComissao = in.readDouble();
        mensagem = in.readString();
        de = in.readInt();
        ate = in.readInt();
        comissaoUltimaLinha = in.readString();
        valorSTUnit = in.readDouble();
        valorFCP = in.readDouble();
        valorFCPUnit = in.readDouble();
        verbaTotal = in.readDouble();
        utilizaVerba = in.readString();
        obsEstoqueDebitar = in.readString();
        percentualPromocao = in.readDouble();
        digitouSenha = in.readString();
        ultrapassaDescAcreMaximo = in.readInt();
        retorno = in.readDouble();
        retornoMarkup = in.readDouble();
        totalRetornoCobrado = in.readDouble();
        totalRetornoPago = in.readDouble();
        margemMinima = in.readDouble();
        margemReal = in.readDouble();
        despesaOperacional = in.readDouble();
        descricaoPdf = in.readString();
        valorAquisicao = in.readDouble();
        netSale = in.readDouble();
        netSale2 = in.readDouble();
        comissaoBloqueado = in.readByte() != 0;
        fatorPromocao = in.createDoubleArray();
        String status = in.readString();
        // An empty or null string restores the null status; any other text must be an exact
        // Margem.STATUS name, or valueOf throws IllegalArgumentException.
        statusMagem = status!= null && !status.isEmpty() ? Margem.STATUS.valueOf(status) : null;
        valorTotal = in.readDouble();
        observacao = in.readString();
        consumo = in.readString();

        valorIPI = in.readDouble();
        aliquotaIPI = in.readDouble();

        verbaBonificada = in.readDouble();
        mva = in.readDouble();
        qtdeProximasEntradas = in.readDouble();
        precoMinProduto = in.readDouble();
        margemIdealProd = in.readDouble();
        margemComissao = in.readDouble();
        estoqueImediatoUtilizado = in.readDouble();
        // Rebuilt with each type's CREATOR; these two reads must stay last to match the two typed
        // lists written last.
        estoquesFuturos = in.createTypedArrayList(EstoqueEmpresaFuturo.CREATOR);
        historicoEstoquesFuturos = in.createTypedArrayList(HistoricoEstoqueEmpresaFuturo.CREATOR);
    }

}
