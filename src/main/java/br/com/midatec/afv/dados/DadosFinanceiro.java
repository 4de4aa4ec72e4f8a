/*
 * Holds a client's credit, receivables and order-history figures as one Java-serializable snapshot
 * with plain getters and setters and no computation. Values are only stored: nothing here derives
 * available credit from the limit and balance, or sums the receivable amounts, so whoever fills
 * the object must keep related figures consistent. Unset numbers stay at zero and unset strings at
 * null. The date fields are kept as text with no parsing or checks.
 */
package br.com.midatec.afv.dados;

import java.io.Serializable;

public class DadosFinanceiro implements Serializable {

    /**
     * The stream version is fixed. Adding a field keeps old serialized data readable, with the new
     * field at its default. Renaming a field loses its stored value, and changing a field's type
     * makes reading old data fail, so change this only for deliberately incompatible changes.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Package-private fields like these can be written directly by any class in this package
     * without going through the setters, so a setter is not the only place a value can change.
     */
    double creditoDisponivel;
    double limiteCredito;
    double clienteSaldo;

    /**
     * The count of overdue items is an int while the amounts are doubles; the count and the
     * overdue amount are set separately and are never checked against each other.
     */
    int    numeroTitulosAtrasados;
    double valorTitulosAtraso;
    double valorTitulosVencer;
    double valorTitulosAbertos;

    double mixMedio;
    double limiteCreditoBonif;

    /**
     * mixPositivados is an int while the other mix figures are doubles, so do not assume one
     * numeric type when copying them.
     */
    int    mixPositivados;
    String ocorrencia;
    /**
     * This date and the ones below are plain strings whose format is whatever the caller supplied,
     * so comparing or sorting them needs parsing elsewhere.
     */
    String dataUltimaVisita;

    double valorUltimoPedido;
    String dataUltimoPedido;

    double valorMaiorPedido;
    String dataMaiorPedido;

    /**
     * Order totals and the average across all orders are independent fields; mediaTodosPedidos is
     * not recomputed when totalPedidos or volumePedido change.
     */
    int totalPedidos;
    double volumePedido;
    int totalItens;

    double mediaTodosPedidos;

    /**
     * The quantity and the order type text are stored separately; setting tipoPedido neither
     * resets nor recounts quantidadePedidosTipoVenda.
     */
    int quantidadePedidosTipoVenda;
    String tipoPedido;

    double comissaoUltimoPedido;
    double mediaComissao;

    /**
     * Unlike the fields above, these are private and reachable only through their accessors, which
     * are grouped first in the class.
     */
    private double vrVencido;
    private double vrAVencer;
    private double vrFinComprometido;
    private double vrOrdensAFaturar;
    private double vrChequesACompensar;
    private double mixClientes;
    private double mixOrdens;

    /**
     * The accessors below are pure pass-throughs with no validation: negative, NaN or infinite
     * values are accepted and returned unchanged.
     */
    public double getMixOrdens() {
        return mixOrdens;
    }

    public double getMixClientes() {
        return mixClientes;
    }

    public double getVrChequesACompensar() {
        return vrChequesACompensar;
    }

    public double getVrOrdensAFaturar() {
        return vrOrdensAFaturar;
    }

    public double getVrFinComprometido() {
        return vrFinComprometido;
    }

    public double getVrAVencer() {
        return vrAVencer;
    }

    public double getVrVencido() {
        return vrVencido;
    }

    public void setVrVencido(double vrVencido) {
        this.vrVencido = vrVencido;
    }

    public void setVrAVencer(double vrAVencer) {
        this.vrAVencer = vrAVencer;
    }

    public void setVrFinComprometido(double vrFinComprometido) {
        this.vrFinComprometido = vrFinComprometido;
    }

    public void setVrOrdensAFaturar(double vrOrdensAFaturar) {
        this.vrOrdensAFaturar = vrOrdensAFaturar;
    }

    public void setVrChequesACompensar(double vrChequesACompensar) {
        this.vrChequesACompensar = vrChequesACompensar;
    }

    public void setMixClientes(double mixClientes) {
        this.mixClientes = mixClientes;
    }

    public void setMixOrdens(double mixOrdens) {
        this.mixOrdens = mixOrdens;
    }

    public double getClienteSaldo() {
        return clienteSaldo;
    }

    public double getComissaoUltimoPedido() {
        return comissaoUltimoPedido;
    }

    public double getCreditoDisponivel() {
        return creditoDisponivel;
    }

    public String getDataMaiorPedido() {
        return dataMaiorPedido;
    }

    public String getDataUltimaVisita() {
        return dataUltimaVisita;
    }

    public String getDataUltimoPedido() {
        return dataUltimoPedido;
    }

    public double getLimiteCredito() {
        return limiteCredito;
    }

    public double getLimiteCreditoBonif() {
        return limiteCreditoBonif;
    }

    public double getMediaComissao() {
        return mediaComissao;
    }

    public double getMediaTodosPedidos() {
        return mediaTodosPedidos;
    }

    public double getMixMedio() {
        return mixMedio;
    }

    public int getMixPositivados() {
        return mixPositivados;
    }

    public int getNumeroTitulosAtrasados() {
        return numeroTitulosAtrasados;
    }

    public String getOcorrencia() {
        return ocorrencia;
    }

    public int getQuantidadePedidosTipoVenda() {
        return quantidadePedidosTipoVenda;
    }

    public String getTipoPedido() {
        return tipoPedido;
    }

    public int getTotalItens() {
        return totalItens;
    }

    public int getTotalPedidos() {
        return totalPedidos;
    }

    public double getValorMaiorPedido() {
        return valorMaiorPedido;
    }

    public double getValorTitulosAbertos() {
        return valorTitulosAbertos;
    }

    public double getValorTitulosAtraso() {
        return valorTitulosAtraso;
    }

    public double getValorTitulosVencer() {
        return valorTitulosVencer;
    }

    public double getValorUltimoPedido() {
        return valorUltimoPedido;
    }

    public double getVolumePedido() {
        return volumePedido;
    }

    /**
     * Each setter overwrites only its own field and returns nothing; no related figure is updated
     * with it.
     */
    public void setClienteSaldo(double clienteSaldo) {
        this.clienteSaldo = clienteSaldo;
    }

    public void setComissaoUltimoPedido(double comissaoUltimoPedido) {
        this.comissaoUltimoPedido = comissaoUltimoPedido;
    }

    public void setCreditoDisponivel(double creditoDisponivel) {
        this.creditoDisponivel = creditoDisponivel;
    }

    public void setDataMaiorPedido(String dataMaiorPedido) {
        this.dataMaiorPedido = dataMaiorPedido;
    }

    public void setDataUltimaVisita(String dataUltimaVisita) {
        this.dataUltimaVisita = dataUltimaVisita;
    }

    public void setDataUltimoPedido(String dataUltimoPedido) {
        this.dataUltimoPedido = dataUltimoPedido;
    }

    public void setLimiteCredito(double limiteCredito) {
        this.limiteCredito = limiteCredito;
    }

    public void setLimiteCreditoBonif(double limiteCreditoBonif) {
        this.limiteCreditoBonif = limiteCreditoBonif;
    }

    public void setMediaComissao(double mediaComissao) {
        this.mediaComissao = mediaComissao;
    }

    public void setMediaTodosPedidos(double mediaTodosPedidos) {
        this.mediaTodosPedidos = mediaTodosPedidos;
    }

    public void setMixMedio(double mixMedio) {
        this.mixMedio = mixMedio;
    }

    public void setMixPositivados(int mixPositivados) {
        this.mixPositivados = mixPositivados;
    }

    public void setNumeroTitulosAtrasados(int numeroTitulosAtrasados) {
        this.numeroTitulosAtrasados = numeroTitulosAtrasados;
    }

    public void setOcorrencia(String ocorrencia) {
        this.ocorrencia = ocorrencia;
    }

    public void setQuantidadePedidosTipoVenda(int quantidadePedidosTipoVenda) {
        this.quantidadePedidosTipoVenda = quantidadePedidosTipoVenda;
    }

    public void setTipoPedido(String tipoPedido) {
        this.tipoPedido = tipoPedido;
    }

    public void setTotalItens(int totalItens) {
        this.totalItens = totalItens;
    }

    public void setTotalPedidos(int totalPedidos) {
        this.totalPedidos = totalPedidos;
    }

    public void setValorMaiorPedido(double valorMaiorPedido) {
        this.valorMaiorPedido = valorMaiorPedido;
    }

    public void setValorTitulosAbertos(double valorTitulosAbertos) {
        this.valorTitulosAbertos = valorTitulosAbertos;
    }

    public void setValorTitulosAtraso(double valorTitulosAtraso) {
        this.valorTitulosAtraso = valorTitulosAtraso;
    }

    public void setValorTitulosVencer(double valorTitulosVencer) {
        this.valorTitulosVencer = valorTitulosVencer;
    }

    public void setValorUltimoPedido(double valorUltimoPedido) {
        this.valorUltimoPedido = valorUltimoPedido;
    }

    public void setVolumePedido(double volumePedido) {
        this.volumePedido = volumePedido;
    }
}
