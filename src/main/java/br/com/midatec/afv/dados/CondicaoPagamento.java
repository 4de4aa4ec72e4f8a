/*
 * Holds one payment condition (code, description, average term, financial factor, installments,
 * minimum values and single-letter flag strings) and turns a term in days into a financial factor
 * by interpolating between przMedioInicial and przMedioFinal. The factor methods read only fields
 * filled beforehand through the setters or constructors, so the bounds and factors must be set
 * before calling them. Identity is the codigo alone, shared by equals and hashCode. The object
 * moves between Android components as a Parcelable whose write and read sequences must keep the
 * same field order, and clone returns a copy that shares the two collection fields.
 */
package br.com.midatec.afv.dados;

import android.os.Parcel;
import android.os.Parcelable;

import br.com.midatec.afv.parametro.Param;
import br.com.midatec.afv.pedido.DataPrazoPedido;
import br.com.midatec.util.MathUtil;
import br.com.midatec.util.log.MyLog;

import java.util.ArrayList;
import java.util.List;

public class CondicaoPagamento implements Parcelable {

    private String codigo;
    private String descricao;
    private int prazoMedio;
    private double fatorFinanceiro;
    private int parcelas;
    private String condicaoVenda;
    private Double valorMinimoPedido;
    private Double valorMinimoParcela;
    private Double comissaoAdicional;
    private String aplicaAFV;
    private String diferenciada;
    private int przMedioInicial;
    private int przMedioFinal;
    private String obrigaCondSenha;
    private String isProporcional;
    private int prazoMedioReal;
    /**
     * Twelve slots, all -1 until replaced through setPrazoList or a parcel; the full constructor
     * leaves this default in place.
     */
    private int[] prazoList = new int[]{-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1};
    private double indiceFinal;
    private String validaLC;
    private double valorMinimoPedidoEntradaFutura;
    private double valorMinimoParcelaEntradaFutura;
    /**
     * Starts empty; the full constructor leaves it so, while the parcel constructor replaces it
     * with whatever list was written.
     */
    private List<DataPrazoPedido> datasPrazoList = new ArrayList<DataPrazoPedido>();

    public boolean aplicaAFV() {
        return "S".equals(this.aplicaAFV);
    }

    /**
     * Wider than aplicaAFV: "S" or "X" both pass, so a condition marked "X" counts here while
     * aplicaAFV reports false; null gives false.
     */
    public boolean aplicaAFVMargem() {
        return "S".equals(this.aplicaAFV) || "X".equals(this.aplicaAFV);
    }


    /**
     * Interpolates a factor for the given term: with indiceFinal above zero it runs linearly from
     * fatorFinanceiro at przMedioInicial to indiceFinal at przMedioFinal, otherwise it scales the
     * percentage part of fatorFinanceiro. prazo must not be null since it is unboxed, and
     * przMedioFinal must differ from przMedioInicial, as both branches divide by their difference
     * in double arithmetic and equal bounds give an infinite or NaN result. Terms outside the
     * range are not clamped.
     */
    public Double calculaFatorFinanceiro(Integer prazo){
       if (indiceFinal>0.0) {
           // (((VL1 - VL2) / (pB - pA)) * (pC - pA)) + VL2
           double fator = ((prazo - przMedioInicial) * (indiceFinal - fatorFinanceiro) / (przMedioFinal - przMedioInicial)) + fatorFinanceiro;
           // Scaling to a percentage and back leaves the value unchanged apart from floating
           // rounding; the result goes through MathUtil.roundDown4 as in the other branch.
           return MathUtil.roundDown4(((((fator * 100.0) - 100) + 100.0) / 100.0));
       } else {
           // Percentage above or below 100: a factor of 1.04 gives about 4, 0.96 about -4.
           double percFator = (((this.fatorFinanceiro * 100.0) - 100));
           // Position of prazo in the range as a fraction, 0 at przMedioInicial and 1 at
           // przMedioFinal; the cast keeps the division from truncating.
           Double div = (prazo - przMedioInicial) / (double) (przMedioFinal - przMedioInicial);
           // A negative percentage reverses the fraction, so a factor below 1 applies fully at
           // przMedioInicial and fades to 1.0 at przMedioFinal, while a factor above 1 starts at
           // 1.0 and reaches its full value at przMedioFinal. Example with range 30 to 60 and
           // prazo 40: 1.04 gives (4 * 1/3 + 100) / 100, about 1.0133; 0.96 gives (-4 * 2/3 + 100)
           // / 100, about 0.9733.
           Double div2 = percFator < 0 ? Math.abs(div - 1) : div;
           double f1 = ((percFator * div2) + 100.0) / 100.0;
           MyLog.d("calculaFatorFinanceiro prazo ? = ? ", prazo, f1);
           return MathUtil.roundDown4(f1);
       }
    }

    /**
     * Same calculation applied to the condition's own prazoMedio.
     */
    public Double calculaFatorFincanceiro(){
          return calculaFatorFinanceiro(this.prazoMedio);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof CondicaoPagamento)) return false;
        CondicaoPagamento cp = (CondicaoPagamento) obj;
        // Only codigo decides equality, matching hashCode; the receiver's codigo must be set,
        // since a null codigo here throws NullPointerException.
        return this.codigo.equals(cp.codigo);
    }

    public String getAplicaAFV() {
        return aplicaAFV;
    }

    public String getCodigo() {
        return codigo;
    }

    public Double getComissaoAdicional() {
        return comissaoAdicional;
    }

    public String getCondicaoVenda() {
        return condicaoVenda;
    }

    public List<DataPrazoPedido> getDatasPrazoList() {
        return datasPrazoList;
    }

    public String getDescricao() {
        return descricao;
    }

    public String getDiferenciada() {
        return diferenciada;
    }

    public double getFatorFinanceiro() {
        return fatorFinanceiro;
    }

    public double getIndiceFinal() {
        return indiceFinal;
    }

    public String getObrigaCondSenha() {
        return obrigaCondSenha;
    }

    public int getParcelas() {
        return parcelas;
    }

    /**
     * Percentage form of the factor: 1.05 gives about 5 and 0.97 about -3, while a factor of
     * exactly 0 returns 0 instead of -100.
     */
    public double getPercFatorFinancdeiro(){
      return fatorFinanceiro != 0 ? (this.fatorFinanceiro*100) - 100 : fatorFinanceiro;
    }

    public int[] getPrazoList() {
        return prazoList;
    }

    public int getPrazoMedio() {
        return prazoMedio;
    }

    public int getPrazoMedioReal() {
        return prazoMedioReal;
    }

    public String getProporcional() {
        return isProporcional;
    }

    public int getPrzMedioFinal() {
        return przMedioFinal;
    }

    public int getPrzMedioInicial() {
        return przMedioInicial;
    }

    public String getValidaLC() {
        return validaLC;
    }

    public Double getValorMinimoParcela() {
        return valorMinimoParcela;
    }

    public double getValorMinimoParcelaEntradaFutura() {
        return valorMinimoParcelaEntradaFutura;
    }

    public Double getValorMinimoPedido() {
        return valorMinimoPedido;
    }

    public double getValorMinimoPedidoEntradaFutura() {
        return valorMinimoPedidoEntradaFutura;
    }

    @Override
    public int hashCode() {
        // A null codigo hashes to 0; equal codigo values give equal hashes, as equals requires.
        return codigo != null ? codigo.hashCode() : 0;
    }

    public boolean isDeferenciada() {
        return "S".equals(this.diferenciada);
    }

    public boolean isObrigaSenha() {
        return "S".equals(obrigaCondSenha);
    }

    /**
     * True only when the given term is strictly greater than prazoMedio; an equal term gives
     * false.
     */
    public boolean isPrazoMaximo(int pMedio){
        return pMedio > prazoMedio;
    }

    public boolean isProporcional() {
        return "S".equals(this.isProporcional);
    }

    public boolean isValidaLC() {
        return "S".equals(this.validaLC);
    }

    public void setAplicaAFV(String aplicaAFV) {
        this.aplicaAFV = aplicaAFV;
    }

    public void setCodigo(String codigo) {
        this.codigo = codigo;
    }

    public void setComissaoAdicional(Double comissaoAdicional) {
        this.comissaoAdicional = comissaoAdicional;
    }

    public void setCondicaoVenda(String condicaoVenda) {
        this.condicaoVenda = condicaoVenda;
    }

    public void setDatasPrazoList(List<DataPrazoPedido> datasPrazoList) {
        this.datasPrazoList = datasPrazoList;
    }

    public void setDescricao(String descricao) {
        this.descricao = descricao;
    }

    public void setDiferenciada(String diferenciada) {
        this.diferenciada = diferenciada;
    }

    public void setFatorFinanceiro(double fatorFinanceiro) {
        this.fatorFinanceiro = fatorFinanceiro;
    }

    public void setIndiceFinal(double indiceFinal) {
        this.indiceFinal = indiceFinal;
    }

    public void setObrigaCondSenha(String obrigaCondSenha) {
        this.obrigaCondSenha = obrigaCondSenha;
    }

    public void setParcelas(int parcelas) {
        this.parcelas = parcelas;
    }

    public void setPrazoList(int[] prazoList) {
        this.prazoList = prazoList;
    }

    public void setPrazoMedio(int prazoMedio) {
        this.prazoMedio = prazoMedio;
    }

    public void setPrazoMedioReal(int prazoMedioReal) {
        this.prazoMedioReal = prazoMedioReal;
    }

    public void setProporcional(String isProporcional) {
        this.isProporcional = isProporcional;
    }

    public void setPrzMedioFinal(int przMedioFinal) {
        this.przMedioFinal = przMedioFinal;
    }

    public void setPrzMedioInicial(int przMedioInicial) {
        this.przMedioInicial = przMedioInicial;
    }

    public void setValidaLC(String validaLC) {
        this.validaLC = validaLC;
    }

    public void setValorMinimoParcela(Double valorMinimoParcela) {
        this.valorMinimoParcela = valorMinimoParcela;
    }

    public void setValorMinimoParcelaEntradaFutura(double valorMinimoParcelaEntradaFutura) {
        this.valorMinimoParcelaEntradaFutura = valorMinimoParcelaEntradaFutura;
    }

    public void setValorMinimoPedido(Double valorMinimoPedido) {
        this.valorMinimoPedido = valorMinimoPedido;
    }

    public void setValorMinimoPedidoEntradaFutura(double valorMinimoPedidoEntradaFutura) {
        this.valorMinimoPedidoEntradaFutura = valorMinimoPedidoEntradaFutura;
    }

    @Override
    public String toString() {
        // The label depends on the global Param setting: with open terms off it is the
        // description, with it on the range and factor, e.g. "30 a 60 Dias - Fator 1.02".
        if (!Param.getParam().isPrazoAberto()) {
            return descricao;
        } else {
            return przMedioInicial+" a "+przMedioFinal + " Dias - Fator "+ fatorFinanceiro;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order must be the read order of the Parcel constructor; adding, removing or moving
        // a field here needs the same change there, or later fields are read from the wrong
        // positions.
        dest.writeString(this.codigo);
        dest.writeString(this.descricao);
        dest.writeInt(this.prazoMedio);
        dest.writeDouble(this.fatorFinanceiro);
        dest.writeInt(this.parcelas);
        dest.writeString(this.condicaoVenda);
        // writeValue carries the nullable Double fields including null, which unboxing into
        // writeDouble could not.
        dest.writeValue(this.valorMinimoPedido);
        dest.writeValue(this.valorMinimoParcela);
        dest.writeValue(this.comissaoAdicional);
        dest.writeString(this.aplicaAFV);
        dest.writeString(this.diferenciada);
        dest.writeInt(this.przMedioInicial);
        dest.writeInt(this.przMedioFinal);
        dest.writeString(this.obrigaCondSenha);
        dest.writeString(this.isProporcional);
        dest.writeInt(this.prazoMedioReal);
        dest.writeIntArray(this.prazoList);
        dest.writeDouble(this.indiceFinal);
        dest.writeString(this.validaLC);
        dest.writeDouble(this.valorMinimoPedidoEntradaFutura);
        dest.writeDouble(this.valorMinimoParcelaEntradaFutura);
        // Elements are written by DataPrazoPedido's own parcel code and rebuilt with
        // DataPrazoPedido.CREATOR; a null list comes back as null.
        dest.writeTypedList(this.datasPrazoList);
    }

    @Override
    public CondicaoPagamento clone(){
       // The copy is shallow: prazoList and datasPrazoList are the same array and list instances
       // as here, so changing their contents through either object affects the other.
       CondicaoPagamento condicaoPagamento = new CondicaoPagamento();
       condicaoPagamento.setCodigo(getCodigo());
       condicaoPagamento.setDescricao(getDescricao());
       condicaoPagamento.setPrazoMedio(getPrazoMedio());
       condicaoPagamento.setPrazoMedioReal(getPrazoMedioReal());
       condicaoPagamento.setFatorFinanceiro(getFatorFinanceiro());
       condicaoPagamento.setParcelas(getParcelas());
       condicaoPagamento.setCondicaoVenda(getCondicaoVenda());
       condicaoPagamento.setValorMinimoPedido(getValorMinimoPedido());
       condicaoPagamento.setValorMinimoParcela(getValorMinimoParcela());
       condicaoPagamento.setComissaoAdicional(getComissaoAdicional());
       condicaoPagamento.setAplicaAFV(getAplicaAFV());
       condicaoPagamento.setDiferenciada(getDiferenciada());
       condicaoPagamento.setObrigaCondSenha(getObrigaCondSenha());
       condicaoPagamento.setProporcional(getProporcional());
       condicaoPagamento.setPrzMedioFinal(getPrzMedioFinal());
       condicaoPagamento.setPrzMedioInicial(getPrzMedioInicial());
       condicaoPagamento.setIndiceFinal(getIndiceFinal());
       condicaoPagamento.setValidaLC(getValidaLC());
       condicaoPagamento.setPrazoList(getPrazoList());
       condicaoPagamento.setValorMinimoPedidoEntradaFutura(getValorMinimoPedidoEntradaFutura());
       condicaoPagamento.setValorMinimoParcelaEntradaFutura(getValorMinimoParcelaEntradaFutura());
       condicaoPagamento.setDatasPrazoList(getDatasPrazoList());
       return condicaoPagamento;
    }

    /**
     * Android looks up this static CREATOR by name to rebuild instances; it delegates to the
     * Parcel constructor.
     */
    public static final Parcelable.Creator<CondicaoPagamento> CREATOR = new Parcelable.Creator<CondicaoPagamento>() {
        @Override
        public CondicaoPagamento createFromParcel(Parcel source) {
            return new CondicaoPagamento(source);
        }

        @Override
        public CondicaoPagamento[] newArray(int size) {
            return new CondicaoPagamento[size];
        }
    };

    /**
     * Sets the scalar fields only: prazoMedioReal stays 0, prazoList keeps its twelve -1 entries
     * and datasPrazoList stays empty. The primitive doubles are boxed, so the three Double fields
     * are never null after this constructor.
     */
    public CondicaoPagamento(String codigo, String descricao, int prazoMedio, double fatorFinanceiro, int parcelas, String condicaoVenda, double valorMinimoPedido, double valorMinimoParcela, double comissaoAdicional, String aplicaAFV, String diferenciada, int przMedioInicial, int przMedioFinal, String obrigaCondSenha, String isProporcional, double indiceFinal, String validaLC, double valorMinimoPedidoEntradaFutura, double valorMinimoParcelaEntradaFutura) {
        this.codigo = codigo;
        this.descricao = descricao;
        this.prazoMedio = prazoMedio;
        this.fatorFinanceiro = fatorFinanceiro;
        this.parcelas = parcelas;
        this.condicaoVenda = condicaoVenda;
        this.valorMinimoPedido = valorMinimoPedido;
        this.valorMinimoParcela = valorMinimoParcela;
        this.comissaoAdicional = comissaoAdicional;
        this.aplicaAFV = aplicaAFV;
        this.diferenciada = diferenciada;
        this.przMedioInicial = przMedioInicial;
        this.przMedioFinal = przMedioFinal;
        this.obrigaCondSenha = obrigaCondSenha;
        this.isProporcional = isProporcional;
        this.indiceFinal = indiceFinal;
        this.validaLC = validaLC;
        this.valorMinimoPedidoEntradaFutura = valorMinimoPedidoEntradaFutura;
        this.valorMinimoParcelaEntradaFutura = valorMinimoParcelaEntradaFutura;
    }

    /**
     * Leaves every reference field null apart from the two collection defaults; codigo must be set
     * before equals is used.
     */
    public CondicaoPagamento() {
    }

    protected CondicaoPagamento(Parcel in) {
        this.codigo = in.readString();
        this.descricao = in.readString();
        this.prazoMedio = in.readInt();
        this.fatorFinanceiro = in.readDouble();
        this.parcelas = in.readInt();
        this.condicaoVenda = in.readString();
        this.valorMinimoPedido = (Double) in.readValue(Double.class.getClassLoader());
        this.valorMinimoParcela = (Double) in.readValue(Double.class.getClassLoader());
        this.comissaoAdicional = (Double) in.readValue(Double.class.getClassLoader());
        this.aplicaAFV = in.readString();
        this.diferenciada = in.readString();
        this.przMedioInicial = in.readInt();
        this.przMedioFinal = in.readInt();
        this.obrigaCondSenha = in.readString();
        this.isProporcional = in.readString();
        this.prazoMedioReal = in.readInt();
        this.prazoList = in.createIntArray();
        this.indiceFinal = in.readDouble();
        this.validaLC = in.readString();
        this.valorMinimoPedidoEntradaFutura = in.readDouble();
        this.valorMinimoParcelaEntradaFutura = in.readDouble();
        datasPrazoList = new ArrayList<>();
        // datasPrazoList ends up as the list read from the parcel, null if a null list was
        // written.
        this.datasPrazoList = in.createTypedArrayList(DataPrazoPedido.CREATOR);
    }
}
