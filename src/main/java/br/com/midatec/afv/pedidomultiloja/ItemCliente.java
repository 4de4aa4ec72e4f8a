/*
 * Holds one client's share of a multi-store order item: client identity and location, quantity
 * sold, unit prices and derived totals, freight, weights, volume, IPI, segregations, a message and
 * a de/ate pair. Items come from of(Cliente) or the two-argument constructor, and atualizaTotais
 * derives total, discount and gross value from the quantity and two unit prices. equals and
 * hashCode use only the client code, so list lookups and comparisons treat items for the same
 * client as one. writeToParcel and the Parcel constructor copy every field in a fixed order, and
 * clone copies every field but keeps only segregations with a positive quantity.
 */
package br.com.midatec.afv.pedidomultiloja;

import android.os.Parcel;
import android.os.Parcelable;

import br.com.midatec.afv.dados.Cliente;
import br.com.midatec.afv.dados.ItemPedidoSegregacao;

import java.util.ArrayList;
import java.util.List;

public class ItemCliente implements Parcelable, Cloneable {

    private String codigoCliente;
    private String nomeCliente;
    private String observacao;
    private double valorTotal;
    private double valorBruto;
    private double quantidadeVendida;
    private double valorDesconto;
    private double qtdeProximasEntradas;
    private double valorOriginal;
    private double valorVenda;
    private String cidadeCliente;
    private String estadoCliente;
    private String bairroCliente;
    /**
     * Starts as an empty list so new items can take segregations without a null check; the Parcel
     * constructor and setSegregacoes can still replace it with null.
     */
    private List<ItemPedidoSegregacao> segregacoes = new ArrayList<>();
    private double frete;
    private double peso;
    private double pesoLiquido;
    private double volume;
    private double valorIPI;
    private double aliquotaIPI;
    private String mensagem;
    /**
     * de and ate start at -1 through the private constructor, which the public constructor and
     * clone both run.
     */
    private int de;
    private int ate;
    private String numeroSivisa;

    /**
     * The Parcel constructor does not call this one; it reads de and ate from the parcel instead.
     */
    private ItemCliente(){
        this.de = -1;
        this.ate = -1;
    }

    public ItemCliente(String mCodigo, String mNome) {
        this();
        this.codigoCliente = mCodigo;
        this.nomeCliente = mNome;
    }

    /**
     * The display name is the razão social for a pessoa física and the nome fantasia otherwise;
     * getMunicipio must not return null, since its city is read directly.
     */
    public static ItemCliente of(Cliente cliente){
        ItemCliente item = new ItemCliente(cliente.getCodigoCliente(), cliente.isPessoaFisica() ? cliente.getRazaoSocial() : cliente.getNomeFantasia());
        item.setNumeroSivisa(cliente.getNumeroSivisa());
        item.setEstadoCliente(cliente.getEstado());
        item.setBairroCliente(cliente.getBairro());
        item.setCidadeCliente(cliente.getMunicipio().getCidade());

        return item;
    }

    /**
     * Needs quantidadeVendida to be set first. For quantity 10, original price 5.0 and sale price
     * 4.5: gross 50, discount 50 − 45 = 5, total 50 − 5 = 45. The total therefore always equals
     * quantity times the sale price.
     */
    public void atualizaTotais(double orig, double venda){
        setValorOriginal(orig);
        setValorVenda(venda);
        double valor = getQuantidadeVendida() * orig;
        double desconto = valor - (getQuantidadeVendida() * venda);
        setValorTotal(valor - desconto);
        setValorDesconto(desconto);
        setValorBruto(valor);

    }

    /**
     * Dois itens são considerados iguais se possuirem o mesmo código de cliente
     */
    @Override
    public boolean equals(Object o) {
        if(!(o instanceof  ItemCliente)){
            return false;
        }

        if(o == this){
            return true;
        }

        ItemCliente itemCompare = (ItemCliente)o;
        if(this.getCodigoCliente().equals(itemCompare.getCodigoCliente())){
            return true;
        }

        return false;

    }

    @Override
    public int hashCode() {
        // Hashes the same single field equals compares, so equal items land in the same bucket; a
        // null code hashes to 0.
        return codigoCliente == null ? 0 : codigoCliente.hashCode();
    }

    public double getAliquotaIPI() {
        return aliquotaIPI;
    }

    public int getAte() {
        return ate;
    }

    public String getBairroCliente() {
        return bairroCliente;
    }

    public String getCidadeCliente() {
        return cidadeCliente;
    }

    public String getCodigoCliente() {
        return codigoCliente;
    }

    public int getDe() {
        return de;
    }

    public String getEstadoCliente() {
        return estadoCliente;
    }

    public double getFrete() {
        return frete;
    }

    public String getMensagem() {
        return mensagem;
    }

    public String getNomeCliente() {
        return nomeCliente;
    }

    public String getNumeroSivisa() {
        return numeroSivisa;
    }

    public String getObservacao() {
        return observacao;
    }

    public double getPeso() {
        return peso;
    }

    public double getPesoLiquido() {
        return pesoLiquido;
    }

    public double getQtdeProximasEntradas() {
        return qtdeProximasEntradas;
    }

    public double getQuantidadeVendida() {
        return quantidadeVendida;
    }

    /**
     * A list emptied to null by the setter or by unparcelling is replaced with a new empty list on
     * read, so callers can always add to the result.
     */
    public List<ItemPedidoSegregacao> getSegregacoes() {
        if (segregacoes == null){
            segregacoes = new ArrayList<>();
        }
        return segregacoes;
    }

    public double getValorBruto() {
        return valorBruto;
    }

    public double getValorDesconto() {
        return valorDesconto;
    }

    public double getValorIPI() {
        return valorIPI;
    }

    /**
     * The total with IPI removed; for example a total of 45 with 4.5 of IPI gives 40.5.
     */
    public double getValorMercadoria(){
        return valorTotal - valorIPI;
    }

    public double getValorOriginal() {
        return valorOriginal;
    }

    public double getValorTotal() {
        return valorTotal;
    }


    public double getValorVenda() {
        return valorVenda;
    }

    public double getVolume() {
        return volume;
    }

    public void setAliquotaIPI(double aliquotaIPI) {
        this.aliquotaIPI = aliquotaIPI;
    }

    public void setAte(int ate) {
        this.ate = ate;
    }

    public void setBairroCliente(String bairroCliente) {
        this.bairroCliente = bairroCliente;
    }

    public void setCidadeCliente(String cidadeCliente) {
        this.cidadeCliente = cidadeCliente;
    }

    public void setCodigoCliente(String codigoCliente) {
        this.codigoCliente = codigoCliente;
    }

    public void setDe(int de) {
        this.de = de;
    }

    public void setEstadoCliente(String estadoCliente) {
        this.estadoCliente = estadoCliente;
    }

    public void setFrete(double frete) {
        this.frete = frete;
    }

    public void setMensagem(String mensagem) {
        this.mensagem = mensagem;
    }

    public void setNomeCliente(String nomeCliente) {
        this.nomeCliente = nomeCliente;
    }

    public void setNumeroSivisa(String numeroSivisa) {
        this.numeroSivisa = numeroSivisa;
    }

    public void setObservacao(String observacao) {
        this.observacao = observacao;
    }

    public void setPeso(double peso) {
        this.peso = peso;
    }

    public void setPesoLiquido(double pesoLiquido) {
        this.pesoLiquido = pesoLiquido;
    }

    public void setQtdeProximasEntradas(double qtdeProximasEntradas) {
        this.qtdeProximasEntradas = qtdeProximasEntradas;
    }

    public void setQuantidadeVendida(double quantidadeVendida) {
        this.quantidadeVendida = quantidadeVendida;
    }

    public void setSegregacoes(List<ItemPedidoSegregacao> segregacoes) {
        this.segregacoes = segregacoes;
    }

    public void setValorBruto(double valorBruto) {
        this.valorBruto = valorBruto;
    }

    public void setValorDesconto(double valorDesconto) {
        this.valorDesconto = valorDesconto;
    }

    public void setValorIPI(double valorIPI) {
        this.valorIPI = valorIPI;
    }

    public void setValorOriginal(double valorOriginal) {
        this.valorOriginal = valorOriginal;
    }

    public void setValorTotal(double valorTotal) {
        this.valorTotal = valorTotal;
    }

    public void setValorVenda(double valorVenda) {
        this.valorVenda = valorVenda;
    }

    public void setVolume(double volume) {
        this.volume = volume;
    }

    /**
     * Read order has to match writeToParcel exactly: code, six money and quantity doubles,
     * observation, name, segregations, then freight through pesoLiquido.
     */
    protected ItemCliente(Parcel in) {
        codigoCliente = in.readString();
        valorTotal = in.readDouble();
        valorBruto = in.readDouble();
        quantidadeVendida = in.readDouble();
        valorDesconto = in.readDouble();
        valorOriginal = in.readDouble();
        valorVenda = in.readDouble();
        observacao = in.readString();
        nomeCliente = in.readString();
        // createTypedArrayList gives null when a null list was written, which getSegregacoes later
        // turns back into an empty list.
        segregacoes = in.createTypedArrayList(ItemPedidoSegregacao.CREATOR);
        frete = in.readDouble();
        peso = in.readDouble();
        volume = in.readDouble();
        valorIPI = in.readDouble();
        aliquotaIPI = in.readDouble();
        cidadeCliente = in.readString();
        estadoCliente = in.readString();
        bairroCliente = in.readString();
        mensagem = in.readString();
        qtdeProximasEntradas = in.readDouble();
        de = in.readInt();
        ate = in.readInt();
        numeroSivisa = in.readString();
        pesoLiquido = in.readDouble();
    }

    public static final Creator<ItemCliente> CREATOR = new Creator<ItemCliente>() {
        @Override
        public ItemCliente createFromParcel(Parcel in) {
            return new ItemCliente(in);
        }

        @Override
        public ItemCliente[] newArray(int size) {
            return new ItemCliente[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(codigoCliente);
        dest.writeDouble(valorTotal);
        dest.writeDouble(valorBruto);
        dest.writeDouble(quantidadeVendida);
        dest.writeDouble(valorDesconto);
        dest.writeDouble(valorOriginal);
        dest.writeDouble(valorVenda);
        dest.writeString(observacao);
        dest.writeString(nomeCliente);
        dest.writeTypedList(segregacoes);
        dest.writeDouble(frete);
        dest.writeDouble(peso);
        dest.writeDouble(volume);
        dest.writeDouble(valorIPI);
        dest.writeDouble(aliquotaIPI);
        dest.writeString(cidadeCliente);
        dest.writeString(estadoCliente);
        dest.writeString(bairroCliente);
        dest.writeString(mensagem);
        dest.writeDouble(qtdeProximasEntradas);
        dest.writeInt(de);
        dest.writeInt(ate);
        dest.writeString(numeroSivisa);
        dest.writeDouble(pesoLiquido);
    }

    @Override
    public ItemCliente clone(){
        ItemCliente cloned = new ItemCliente();
        cloned.codigoCliente = this.codigoCliente;
        cloned.valorTotal = this.valorTotal;
        cloned.valorBruto = this.valorBruto;
        cloned.quantidadeVendida = this.quantidadeVendida;
        cloned.valorDesconto = this.valorDesconto;
        cloned.valorOriginal = this.valorOriginal;
        cloned.valorVenda = this.valorVenda;
        cloned.observacao = this.observacao;
        cloned.nomeCliente = this.nomeCliente;
        cloned.frete = this.frete;
        cloned.peso = this.peso;
        cloned.pesoLiquido = this.pesoLiquido;
        cloned.volume = this.volume;
        cloned.valorIPI = this.valorIPI;
        cloned.aliquotaIPI = this.aliquotaIPI;
        cloned.cidadeCliente = this.cidadeCliente;
        cloned.bairroCliente = this.bairroCliente;
        cloned.estadoCliente = this.estadoCliente;
        cloned.de = this.de;
        cloned.ate = this.ate;
        cloned.mensagem = this.mensagem;
        cloned.qtdeProximasEntradas = this.qtdeProximasEntradas;
        cloned.numeroSivisa = this.numeroSivisa;
        if(this.segregacoes != null){
            cloned.segregacoes = new ArrayList<>();
            for (ItemPedidoSegregacao segregacao : this.segregacoes) {
                if(segregacao.getQuantidade() > 0){
                    ItemPedidoSegregacao clonedSegregacao = segregacao.clone();
                    cloned.segregacoes.add(clonedSegregacao);
                }
            }
        }

        return cloned;
    }
}
