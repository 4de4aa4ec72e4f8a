/*
 * Holds one product's catalog entry: codes, description, technical sheet, EAN, list, mix and
 * packaging prices, packaging, stock and future stock entries. It is a plain bean with getters and
 * setters that Android can pass between components as a Parcelable. writeToParcel and the Parcel
 * constructor must handle the fields in exactly the same order and with the same types. CREATOR
 * rebuilds instances from that stream.
 */
package br.com.midatec.afv.preco;

import android.os.Parcel;
import android.os.Parcelable;

import br.com.privario.model.EstoqueFuturoPdf;
import br.com.midatec.afv.dados.Embalagem;
import br.com.midatec.afv.dados.EntradaProduto;
import br.com.midatec.afv.dados.Estoque;
import br.com.midatec.afv.dados.PrecoProduto;

import java.util.ArrayList;
import java.util.List;

public class ProdutoPdfCatalogo implements Parcelable {

    /**
     * The doubles stay 0 until a setter runs or the object is read from a Parcel.
     */
    private double precoMix, quantidadeEstoqueUniVenda, precoEmbalagem, precoLista;
    private String codigoProduto, referenciaSku, descricao, fichaTecnica, proEAN13;
    private Embalagem embalagem;
    private PrecoProduto precoProduto;
    private Estoque estoque;
    private List<EstoqueFuturoPdf> entradaProdutoList;
    private List<Embalagem> listaEmbalagens;

    /**
     * Leaves every reference field null and every double 0.
     */
    public ProdutoPdfCatalogo() {
    }

    public String getCodigoProduto() {
        return codigoProduto;
    }

    public String getDescricao() {
        return descricao;
    }

    public Embalagem getEmbalagem() {
        return embalagem;
    }

    public List<EstoqueFuturoPdf> getEntradaProdutoList() {
        return entradaProdutoList;
    }

    public Estoque getEstoque() {
        return estoque;
    }

    public String getFichaTecnica() {
        return fichaTecnica;
    }

    public List<Embalagem> getListaEmbalagens() {
        return listaEmbalagens;
    }

    public double getPrecoEmbalagem() {
        return precoEmbalagem;
    }

    public double getPrecoLista() {
        return precoLista;
    }

    public double getPrecoMix() {
        return precoMix;
    }

    public PrecoProduto getPrecoProduto() {
        return precoProduto;
    }

    public String getProEAN13() {
        return proEAN13;
    }

    public double getQuantidadeEstoqueUniVenda() {
        return quantidadeEstoqueUniVenda;
    }

    public String getReferenciaSku() {
        return referenciaSku;
    }

    public void setCodigoProduto(String codigoProduto) {
        this.codigoProduto = codigoProduto;
    }

    public void setDescricao(String descricao) {
        this.descricao = descricao;
    }

    public void setEmbalagem(Embalagem embalagem) {
        this.embalagem = embalagem;
    }

    public void setEntradaProdutoList(List<EstoqueFuturoPdf> entradaProdutoList) {
        this.entradaProdutoList = entradaProdutoList;
    }

    public void setEstoque(Estoque estoque) {
        this.estoque = estoque;
    }

    public void setFichaTecnica(String fichaTecnica) {
        this.fichaTecnica = fichaTecnica;
    }

    public void setListaEmbalagens(List<Embalagem> listaEmbalagens) {
        this.listaEmbalagens = listaEmbalagens;
    }

    public void setPrecoEmbalagem(double precoEmbalagem) {
        this.precoEmbalagem = precoEmbalagem;
    }

    public void setPrecoLista(double precoLista) {
        this.precoLista = precoLista;
    }

    public void setPrecoMix(double precoMix) {
        this.precoMix = precoMix;
    }

    public void setPrecoProduto(PrecoProduto precoProduto) {
        this.precoProduto = precoProduto;
    }

    public void setProEAN13(String proEAN13) {
        this.proEAN13 = proEAN13;
    }

    public void setQuantidadeEstoqueUniVenda(double quantidadeEstoqueUniVenda) {
        this.quantidadeEstoqueUniVenda = quantidadeEstoqueUniVenda;
    }

    public void setReferenciaSku(String referenciaSku) {
        this.referenciaSku = referenciaSku;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so there are no special contents to flag.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        dest.writeString(this.codigoProduto);
        dest.writeString(this.referenciaSku);
        // writeParcelable records the class name before the object, and a null reference is read
        // back as null.
        dest.writeParcelable(this.precoProduto, flags);
        dest.writeParcelable(this.embalagem, flags);
        dest.writeString(this.descricao);
        dest.writeParcelable(this.estoque, flags);
        // writeList writes each element with its type tag, so the elements must be types a Parcel
        // can write. A null list is read back as an empty list, because the constructor always
        // makes a new one.
        dest.writeList(this.entradaProdutoList);
        dest.writeString(this.fichaTecnica);
        dest.writeList(this.listaEmbalagens);
        dest.writeDouble(this.quantidadeEstoqueUniVenda);
        dest.writeDouble(this.precoEmbalagem);
        dest.writeString(this.proEAN13);
        dest.writeDouble(this.precoLista);
        dest.writeDouble(this.precoMix);
    }

    /**
     * Used by CREATOR to rebuild an instance from what writeToParcel wrote.
     */
    protected ProdutoPdfCatalogo(Parcel in) {

        this.codigoProduto = in.readString();
        this.referenciaSku = in.readString();
        this.precoProduto = in.readParcelable(PrecoProduto.class.getClassLoader());
        this.embalagem = in.readParcelable(Embalagem.class.getClassLoader());
        this.descricao = in.readString();
        this.estoque = in.readParcelable(Estoque.class.getClassLoader());
        // readList adds into the list it is given, so a fresh list is made first; the entries are
        // read with EntradaProduto's class loader.
        this.entradaProdutoList = new ArrayList();
        in.readList(this.entradaProdutoList, EntradaProduto.class.getClassLoader());
        this.fichaTecnica = in.readString();
        // Same pattern as the future stock list, using Embalagem's class loader for the packaging
        // entries.
        this.listaEmbalagens = new ArrayList();
        in.readList(this.listaEmbalagens, Embalagem.class.getClassLoader());
        this.quantidadeEstoqueUniVenda = in.readDouble();
        this.precoEmbalagem = in.readDouble();
        this.proEAN13 = in.readString();
        this.precoLista = in.readDouble();
        this.precoMix = in.readDouble();
    }

    /**
     * Android finds this public static field by reflection to unmarshal instances; newArray gives
     * typed arrays for parcelled collections.
     */
    public static final Creator<ProdutoPdfCatalogo> CREATOR = new Creator<ProdutoPdfCatalogo>() {
        @Override
        public ProdutoPdfCatalogo createFromParcel(Parcel source) {
            return new ProdutoPdfCatalogo(source);
        }

        @Override
        public ProdutoPdfCatalogo[] newArray(int size) {
            return new ProdutoPdfCatalogo[size];
        }
    };
}
