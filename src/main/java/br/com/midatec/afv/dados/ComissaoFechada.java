/*
 * Holds a closed commission summary for one beneficiary over a date range, together with its
 * ItemComissao entries and stored totals: base value, average, total and count. calculaTotal sums
 * the items again on every call and does not read or update the stored totals. The object is
 * Parcelable, and the boxed Double fields are written with writeValue so that null values survive
 * the round trip. writeToParcel and the Parcel constructor must keep the same field order.
 */
package br.com.midatec.afv.dados;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class ComissaoFechada implements Parcelable {

    /**
     * Android calls this to rebuild instances from a Parcel through the protected Parcel
     * constructor.
     */
    public static final Creator<ComissaoFechada> CREATOR = new Creator<ComissaoFechada>() {
        @Override
        public ComissaoFechada createFromParcel(Parcel source) {
            return new ComissaoFechada(source);
        }

        @Override
        public ComissaoFechada[] newArray(int size) {
            return new ComissaoFechada[size];
        }
    };
    private String codigoItem;
    private String descricao;
    private String dataInicial;
    private String dataFinal;
    /**
     * Boxed rather than primitive, so it may be null; the Parcel code preserves null for it and
     * for the other Double fields.
     */
    private Double comissaoTotal;
    private String observacao;
    private String tipoBeneficiario;
    private String codigoBeneficiario;
    private String nomeBeneficiario;
    /**
     * Starts as an empty list in the main constructor; calculaTotal sums it, and setItens may
     * replace it.
     */
    private List<ItemComissao> itens;
    private Double valorBaseComissao;
    private Double mediaComissao;
    private Double valorTotalComissao;
    private int quantidadeComissoes;

    /**
     * The item list is not a parameter: it always starts empty, so callers add through getItens()
     * or replace it with setItens().
     */
    public ComissaoFechada(String codigoItem, String descricao, String dataInicial, String dataFinal, Double comissaoTotal, String observacao, String tipoBeneficiario, String codigoBeneficiario, String nomeBeneficiario, Double valorBaseComissao, Double mediaComissao, Double valorTotalComissao, int quantidadeComissoes) {
        this.codigoItem = codigoItem;
        this.descricao = descricao;
        this.dataInicial = dataInicial;
        this.dataFinal = dataFinal;
        this.comissaoTotal = comissaoTotal;
        this.observacao = observacao;
        this.tipoBeneficiario = tipoBeneficiario;
        this.codigoBeneficiario = codigoBeneficiario;
        this.nomeBeneficiario = nomeBeneficiario;
        this.itens = new ArrayList<>();
        this.valorBaseComissao = valorBaseComissao;
        this.mediaComissao = mediaComissao;
        this.valorTotalComissao = valorTotalComissao;
        this.quantidadeComissoes = quantidadeComissoes;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Adds each item's getValor() to a running Double, so two items of 10.5 and 4.5 give 15.0 and
     * an empty list gives 0.0. It sums again on every call and is independent of comissaoTotal and
     * valorTotalComissao. A list set to null makes the loop throw.
     */
    public Double calculaTotal() {
        Double total = 0.0;
        for (ItemComissao item : this.itens) {
            total = total + item.getValor();
        }
        return total;
    }

    public String getCodigoBeneficiario() {
        return codigoBeneficiario;
    }

    public String getCodigoItem() {
        return codigoItem;
    }

    public Double getComissaoTotal() {
        return comissaoTotal;
    }

    public String getDataFinal() {
        return dataFinal;
    }

    public String getDataInicial() {
        return dataInicial;
    }

    public String getDescricao() {
        return descricao;
    }

    /**
     * Returns the live list, so adding to it changes what calculaTotal sums and what gets
     * parcelled.
     */
    public List<ItemComissao> getItens() {
        return itens;
    }

    public Double getMediaComissao() {
        return mediaComissao;
    }

    public String getNomeBeneficiario() {
        return nomeBeneficiario;
    }

    public String getObservacao() {
        return observacao;
    }

    public int getQuantidadeComissoes() {
        return quantidadeComissoes;
    }

    public String getTipoBeneficiario() {
        return tipoBeneficiario;
    }

    public Double getValorBaseComissao() {
        return valorBaseComissao;
    }

    public Double getValorTotalComissao() {
        return valorTotalComissao;
    }

    public void setCodigoBeneficiario(String codigoBeneficiario) {
        this.codigoBeneficiario = codigoBeneficiario;
    }

    public void setCodigoItem(String codigoItem) {
        this.codigoItem = codigoItem;
    }

    public void setComissaoTotal(Double comissaoTotal) {
        this.comissaoTotal = comissaoTotal;
    }

    public void setDataFinal(String dataFinal) {
        this.dataFinal = dataFinal;
    }

    public void setDataInicial(String dataInicial) {
        this.dataInicial = dataInicial;
    }

    public void setDescricao(String descricao) {
        this.descricao = descricao;
    }

    public void setItens(List<ItemComissao> itens) {
        this.itens = itens;
    }

    public void setMediaComissao(Double mediaComissao) {
        this.mediaComissao = mediaComissao;
    }

    public void setNomeBeneficiario(String nomeBeneficiario) {
        this.nomeBeneficiario = nomeBeneficiario;
    }

    public void setObservacao(String observacao) {
        this.observacao = observacao;
    }

    public void setQuantidadeComissoes(int quantidadeComissoes) {
        this.quantidadeComissoes = quantidadeComissoes;
    }

    public void setTipoBeneficiario(String tipoBeneficiario) {
        this.tipoBeneficiario = tipoBeneficiario;
    }

    public void setValorBaseComissao(Double valorBaseComissao) {
        this.valorBaseComissao = valorBaseComissao;
    }

    public void setValorTotalComissao(Double valorTotalComissao) {
        this.valorTotalComissao = valorTotalComissao;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.codigoItem);
        dest.writeString(this.descricao);
        dest.writeString(this.dataInicial);
        dest.writeString(this.dataFinal);
        // writeValue stores a type tag ahead of the value, so a null Double is written as null and
        // readValue returns null for it.
        dest.writeValue(this.comissaoTotal);
        dest.writeString(this.observacao);
        dest.writeString(this.tipoBeneficiario);
        dest.writeString(this.codigoBeneficiario);
        dest.writeString(this.nomeBeneficiario);
        // Each item is flattened with its own writeToParcel; a null list is written as a marker
        // that createTypedArrayList turns back into null.
        dest.writeTypedList(itens);
        dest.writeValue(this.valorBaseComissao);
        dest.writeValue(this.mediaComissao);
        dest.writeValue(this.valorTotalComissao);
        dest.writeInt(this.quantidadeComissoes);
    }

    protected ComissaoFechada(Parcel in) {
        this.codigoItem = in.readString();
        this.descricao = in.readString();
        this.dataInicial = in.readString();
        this.dataFinal = in.readString();
        // readValue returns Object, hence the cast; the Double class loader resolves the stored
        // type.
        this.comissaoTotal = (Double) in.readValue(Double.class.getClassLoader());
        this.observacao = in.readString();
        this.tipoBeneficiario = in.readString();
        this.codigoBeneficiario = in.readString();
        this.nomeBeneficiario = in.readString();
        // Builds a new ArrayList, using ItemComissao.CREATOR to rebuild each element.
        this.itens = in.createTypedArrayList(ItemComissao.CREATOR);
        this.valorBaseComissao = (Double) in.readValue(Double.class.getClassLoader());
        this.mediaComissao = (Double) in.readValue(Double.class.getClassLoader());
        this.valorTotalComissao = (Double) in.readValue(Double.class.getClassLoader());
        this.quantidadeComissoes = in.readInt();
    }
}
