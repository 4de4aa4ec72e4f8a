/*
 * Describes one commission band: an order-value range, a discount range, a commission range, and
 * additional discount and commission ranges. calculaComissaoAdicDesc interpolates linearly between
 * the additional commission bounds according to where a discount falls in the additional discount
 * range. descontoValido tests whether a discount lies inside that range. Bands are equal when
 * their codigo matches, and clone copies every field.
 */
package br.com.midatec.afv.dados;

import java.io.Serializable;

public class ParametrosFaixaValor implements Serializable {
    /**
     * Changing this value stops previously serialized instances from deserializing.
     */
    private static final long serialVersionUID = 1L;

    private int codigo;
    private int fornecedor;
    private double vrInicial;
    private double vrFinal;
    private double descInicial;
    private double descFinal;
    private double comissaoInicial;
    private double comissaoFinal;
    private double descAdicionalInicial;
    private double descAdicionalFinal;
    private double comissaoAdicionalInicial;
    private double comissaoAdicionalFinal;
    private String aplicaOrdem;

    public ParametrosFaixaValor() {
    }

    /**
     * Linear interpolation. Example: with the additional discount range 2 to 6, the commission
     * range 1 to 3 and a discount of 4, the result is 1 + (3-1)*((4-2)/(6-2)) = 2. A zero-width
     * discount range returns the final commission, which avoids dividing by zero. No clamping is
     * applied, so a discount of 8 gives 4. Call descontoValido first to stay inside the band.
     */
    public double calculaComissaoAdicDesc(double desconto) {
        if (getDescAdicionalFinal() == getDescAdicionalInicial()) {
            return getComissaoAdicionalFinal();
        }
        return getComissaoAdicionalInicial() +
                (getComissaoAdicionalFinal() - getComissaoAdicionalInicial()) *
                ((desconto - getDescAdicionalInicial()) / (getDescAdicionalFinal() - getDescAdicionalInicial()));
    }

    /**
     * Both bounds are inclusive. With the range 2 to 6, a discount of 6 is valid and 6.01 is not.
     * Only the additional discount bounds are checked, not descInicial or descFinal.
     */
    public boolean descontoValido(double desconto) {
        return desconto >= descAdicionalInicial &&
                desconto <= descAdicionalFinal;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof ParametrosFaixaValor) {
            return getCodigo() == ((ParametrosFaixaValor) obj).getCodigo();
        }
        return super.equals(obj);
    }

    public String getAplicaOrdem() {
        return aplicaOrdem;
    }

    public int getCodigo() {
        return codigo;
    }

    public double getComissaoAdicionalFinal() {
        return comissaoAdicionalFinal;
    }

    public double getComissaoAdicionalInicial() {
        return comissaoAdicionalInicial;
    }

    public double getComissaoFinal() {
        return comissaoFinal;
    }

    public double getComissaoInicial() {
        return comissaoInicial;
    }

    public double getDescAdicionalFinal() {
        return descAdicionalFinal;
    }

    public double getDescAdicionalInicial() {
        return descAdicionalInicial;
    }

    public double getDescFinal() {
        return descFinal;
    }

    public double getDescInicial() {
        return descInicial;
    }

    public int getFornecedor() {
        return fornecedor;
    }

    public double getVrFinal() {
        return vrFinal;
    }

    public double getVrInicial() {
        return vrInicial;
    }

    public void setAplicaOrdem(String aplicaOrdem) {
        this.aplicaOrdem = aplicaOrdem;
    }

    public void setCodigo(int codigo) {
        this.codigo = codigo;
    }

    public void setComissaoAdicionalFinal(double comissaoAdicionalFinal) {
        this.comissaoAdicionalFinal = comissaoAdicionalFinal;
    }

    public void setComissaoAdicionalInicial(double comissaoAdicionalInicial) {
        this.comissaoAdicionalInicial = comissaoAdicionalInicial;
    }

    public void setComissaoFinal(double comissaoFinal) {
        this.comissaoFinal = comissaoFinal;
    }

    public void setComissaoInicial(double comissaoInicial) {
        this.comissaoInicial = comissaoInicial;
    }

    public void setDescAdicionalFinal(double descAdicionalFinal) {
        this.descAdicionalFinal = descAdicionalFinal;
    }

    public void setDescAdicionalInicial(double descAdicionalInicial) {
        this.descAdicionalInicial = descAdicionalInicial;
    }

    public void setDescFinal(double descFinal) {
        this.descFinal = descFinal;
    }

    public void setDescInicial(double descInicial) {
        this.descInicial = descInicial;
    }

    public void setFornecedor(int fornecedor) {
        this.fornecedor = fornecedor;
    }

    public void setVrFinal(double vrFinal) {
        this.vrFinal = vrFinal;
    }

    public void setVrInicial(double vrInicial) {
        this.vrInicial = vrInicial;
    }

    /**
     * Stores every bound as given. Nothing checks that an initial value is at most its final
     * value.
     */
    public ParametrosFaixaValor(int codigo, int fornecedor, double vrInicial, double vrFinal,
                                double descInicial, double descFinal, double comissaoInicial, double comissaoFinal,
                                double descAdicionalInicial, double descAdicionalFinal, double comissaoAdicionalInicial,
                                double comissaoAdicionalFinal, String aplicaOrdem) {
        this.codigo = codigo;
        this.fornecedor = fornecedor;
        this.vrInicial = vrInicial;
        this.vrFinal = vrFinal;
        this.descInicial = descInicial;
        this.descFinal = descFinal;
        this.comissaoInicial = comissaoInicial;
        this.comissaoFinal = comissaoFinal;
        this.descAdicionalInicial = descAdicionalInicial;
        this.descAdicionalFinal = descAdicionalFinal;
        this.comissaoAdicionalInicial = comissaoAdicionalInicial;
        this.comissaoAdicionalFinal = comissaoAdicionalFinal;
        this.aplicaOrdem = aplicaOrdem;
    }

    /**
     * Builds the copy through getters and setters. Every field is a primitive or an immutable
     * String, so the copy shares no mutable state with the source.
     */
    public ParametrosFaixaValor clone() {
        ParametrosFaixaValor item = new ParametrosFaixaValor();
        item.setCodigo(getCodigo());
        item.setFornecedor(getFornecedor());
        item.setVrInicial(getVrInicial());
        item.setVrFinal(getVrFinal());
        item.setDescInicial(getDescInicial());
        item.setDescFinal(getDescFinal());
        item.setComissaoInicial(getComissaoInicial());
        item.setComissaoFinal(getComissaoFinal());
        item.setDescAdicionalInicial(getDescAdicionalInicial());
        item.setDescAdicionalFinal(getDescAdicionalFinal());
        item.setComissaoAdicionalInicial(getComissaoAdicionalInicial());
        item.setComissaoAdicionalFinal(getComissaoAdicionalFinal());
        item.setAplicaOrdem(getAplicaOrdem());
        return item;
    }
}
