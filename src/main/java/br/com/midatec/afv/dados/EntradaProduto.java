/*
 * Holds one stock entry for a product, with text fields, a promotion flag and an integer stock
 * situation, and makes it Parcelable. Identity rests on two fields only: equals and hashCode both
 * use the product code and the entry date. Two entries for the same product on different dates
 * therefore stay distinct in hash-based collections. writeToParcel and the protected Parcel
 * constructor, used by CREATOR, move the eleven fields in one shared order.
 */
package br.com.midatec.afv.dados;

import android.os.Parcel;
import android.os.Parcelable;

public class EntradaProduto implements Parcelable {
    private String codigoProduto;
    private String descricaoProduto;
    private String embalagem;
    private String qtdEstoque;
    private String dtEntrada;
    private String observacao;
    private String legenda;
    private String marca;
    private String dtUltimaCompra;
    /**
     * Parcelled as a single byte, because writeToParcel has no boolean write.
     */
    private boolean promocao;
    private int sitEstoque;
    public static final String TIPO_ENTRADA_NOTA = "E";
    public static final String TIPO_PEDIDO_COMPRA = "P";

    public String getCodigoProduto() {
        return codigoProduto;
    }

    public String getDescricaoProduto() {
        return descricaoProduto;
    }

    public String getDtEntrada() {
        return dtEntrada;
    }

    public String getDtUltimaCompra() {
        return dtUltimaCompra;
    }

    public String getEmbalagem() {
        return embalagem;
    }

    public String getLegenda() {
        return legenda;
    }

    public String getMarca() {
        return marca;
    }

    public String getObservacao() {
        return observacao;
    }

    public String getQtdEstoque() {
        return qtdEstoque;
    }

    public int getSitEstoque() {
        return sitEstoque;
    }

    public boolean isPromocao() {
        return promocao;
    }

    public void setCodigoProduto(String codigoProduto) {
        this.codigoProduto = codigoProduto;
    }

    public void setDescricaoProduto(String descricaoProduto) {
        this.descricaoProduto = descricaoProduto;
    }

    public void setDtEntrada(String dtEntrada) {
        this.dtEntrada = dtEntrada;
    }

    public void setDtUltimaCompra(String dtUltimaCompra) {
        this.dtUltimaCompra = dtUltimaCompra;
    }

    public void setEmbalagem(String embalagem) {
        this.embalagem = embalagem;
    }

    public void setLegenda(String legenda) {
        this.legenda = legenda;
    }

    public void setMarca(String marca) {
        this.marca = marca;
    }

    public void setObservacao(String observacao) {
        this.observacao = observacao;
    }

    public void setPromocao(boolean promocao) {
        this.promocao = promocao;
    }

    public void setQtdEstoque(String qtdEstoque) {
        this.qtdEstoque = qtdEstoque;
    }

    public void setSitEstoque(int sitEstoque) {
        this.sitEstoque = sitEstoque;
    }

    /**
     * Prints only descricaoProduto, so two entries with the same description look identical in
     * logs even when equals tells them apart.
     */
    @Override
    public String toString() {
        return "EntradaProduto{" +
                "descricaoProduto='" + descricaoProduto + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.codigoProduto);
        dest.writeString(this.descricaoProduto);
        dest.writeString(this.embalagem);
        dest.writeString(this.qtdEstoque);
        dest.writeString(this.dtEntrada);
        dest.writeString(this.observacao);
        dest.writeString(this.legenda);
        dest.writeString(this.marca);
        dest.writeString(this.dtUltimaCompra);
        // Encodes true as 1 and false as 0. The reader treats any non-zero byte as true.
        dest.writeByte(this.promocao ? (byte) 1 : (byte) 0);
        // sitEstoque is written last because the Parcel constructor reads it last, after the flag
        // byte.
        dest.writeInt(this.sitEstoque);
    }

    /**
     * All fields start null, promocao starts false and sitEstoque starts 0.
     */
    public EntradaProduto() {
    }

    /**
     * Sets only the entry date and the observation. With codigoProduto left null, equals matches
     * this instance to any other entry whose code is null and whose date is equal.
     */
    public EntradaProduto(String dtEntrada, String observacao) {
        this.dtEntrada = dtEntrada;
        this.observacao = observacao;
    }

    /**
     * The read order must match writeToParcel exactly, including the byte-then-int tail. A
     * mismatch shifts every later read.
     */
    protected EntradaProduto(Parcel in) {
        this.codigoProduto = in.readString();
        this.descricaoProduto = in.readString();
        this.embalagem = in.readString();
        this.qtdEstoque = in.readString();
        this.dtEntrada = in.readString();
        this.observacao = in.readString();
        this.legenda = in.readString();
        this.marca = in.readString();
        this.dtUltimaCompra = in.readString();
        this.promocao = in.readByte() != 0;
        this.sitEstoque = in.readInt();
    }

    /**
     * Rebuilds instances through the protected Parcel constructor; newArray returns an array of
     * nulls.
     */
    public static final Creator<EntradaProduto> CREATOR = new Creator<EntradaProduto>() {
        @Override
        public EntradaProduto createFromParcel(Parcel source) {
            return new EntradaProduto(source);
        }

        @Override
        public EntradaProduto[] newArray(int size) {
            return new EntradaProduto[size];
        }
    };

    /**
     * Two entries are equal when product code and entry date match. Description, quantity and all
     * other fields are ignored. A null argument fails the instanceof check and returns false. A
     * null product code equals only a null code; the entry date of this instance is dereferenced,
     * so it must be set before comparing.
     */
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof EntradaProduto)) return false;
        if (this == o) return true;
        EntradaProduto entradaProduto = (EntradaProduto) o;
        return (codigoProduto != null ? codigoProduto.equals(entradaProduto.getCodigoProduto()) : entradaProduto.getCodigoProduto() == null) && getDtEntrada().equals(entradaProduto.getDtEntrada());
    }

    @Override
    public int hashCode() {
        // Uses the same two fields as equals, with 0 for null, so equal entries hash alike. For
        // example, code "A" with a null date hashes to 31 * "A".hashCode().
        int result = codigoProduto != null ? codigoProduto.hashCode() : 0;
        result = 31 * result + (dtEntrada != null ? dtEntrada.hashCode() : 0);
        return result;
    }
}
