/*
 * Carries one commission entry made of a TipoLancamento and twelve more values, such as ordemErp,
 * ordemAfv, notaFiscal, parcela, valorBase, valorPercentual and valor. It is built with all
 * thirteen values at once or rebuilt from a Parcel, and setters let callers change any field
 * afterwards. parcela and the three money values are boxed, so each may be null, and the Parcel
 * code keeps that null across the round trip.
 */
package br.com.midatec.afv.dados;

import android.os.Parcel;
import android.os.Parcelable;

public class ItemComissao implements Parcelable {

    private TipoLancamento tipoLancamento;
    private String evento;
    private String ordemErp;
    private String ordemAfv;
    private String notaFiscal;
    private Integer parcela;
    private String cliente;
    private String data;
    private Double valorBase;
    private Double valorPercentual;
    private Double valor;
    private String observacao;
    private String nomeFantasia;

    public ItemComissao(TipoLancamento tipoLancamento, String evento, String ordemErp, String ordemAfv, String notaFiscal, Integer parcela, String cliente, String data, Double valorBase, Double valorPercentual, Double valor, String observacao, String nomeFantasia) {
        // tipoLancamento is assigned through its public setter, while the other fields are set
        // directly. A subclass that overrides setTipoLancamento therefore runs during
        // construction, before the remaining fields hold their values.
        this.setTipoLancamento(tipoLancamento);
        this.ordemErp = ordemErp;
        this.ordemAfv = ordemAfv;
        this.evento = evento;
        this.notaFiscal = notaFiscal;
        this.parcela = parcela;
        this.cliente = cliente;
        this.data = data;
        this.valorBase = valorBase;
        this.valorPercentual = valorPercentual;
        this.valor = valor;
        this.observacao = observacao;
        this.nomeFantasia = nomeFantasia;
    }


    public String getCliente() {
        return cliente;
    }

    public String getData() {
        return data;
    }

    public String getEvento() {
        return evento;
    }

    public String getNomeFantasia() {
        return nomeFantasia;
    }

    public String getNotaFiscal() {
        return notaFiscal;
    }

    public String getObservacao() {
        return observacao;
    }

    public String getOrdemAfv() {
        return ordemAfv;
    }

    public String getOrdemErp() {
        return ordemErp;
    }

    public Integer getParcela() {
        return parcela;
    }

    public TipoLancamento getTipoLancamento() {
        return tipoLancamento;
    }

    /**
     * valor, valorBase and valorPercentual can be null when built or read that way, so a caller
     * that unboxes them to double gets a NullPointerException.
     */
    public Double getValor() {
        return valor;
    }

    public Double getValorBase() {
        return valorBase;
    }

    public Double getValorPercentual() {
        return valorPercentual;
    }

    public void setCliente(String cliente) {
        this.cliente = cliente;
    }

    public void setData(String data) {
        this.data = data;
    }

    public void setEvento(String evento) {
        this.evento = evento;
    }

    public void setNomeFantasia(String nomeFantasia) {
        this.nomeFantasia = nomeFantasia;
    }

    public void setNotaFiscal(String notaFiscal) {
        this.notaFiscal = notaFiscal;
    }

    public void setObservacao(String observacao) {
        this.observacao = observacao;
    }

    public void setOrdemAfv(String ordemAfv) {
        this.ordemAfv = ordemAfv;
    }

    public void setOrdemErp(String ordemErp) {
        this.ordemErp = ordemErp;
    }

    public void setParcela(Integer parcela) {
        this.parcela = parcela;
    }

    public void setTipoLancamento(TipoLancamento tipoLancamento) {
        this.tipoLancamento = tipoLancamento;
    }

    public void setValor(Double valor) {
        this.valor = valor;
    }

    public void setValorBase(Double valorBase) {
        this.valorBase = valorBase;
    }

    public void setValorPercentual(Double valorPercentual) {
        this.valorPercentual = valorPercentual;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeParcelable records the class name together with the object and requires
        // TipoLancamento to be Parcelable. A null tipoLancamento is written as null and read back
        // as null.
        dest.writeParcelable(this.tipoLancamento, flags);
        dest.writeString(this.evento);
        dest.writeString(this.ordemErp);
        dest.writeString(this.ordemAfv);
        dest.writeString(this.notaFiscal);
        // writeValue puts a type tag before each boxed number. That lets a null parcela or money
        // value survive the round trip, where writeInt or writeDouble would have to unbox it.
        dest.writeValue(this.parcela);
        dest.writeString(this.cliente);
        dest.writeString(this.data);
        dest.writeValue(this.valorBase);
        dest.writeValue(this.valorPercentual);
        dest.writeValue(this.valor);
        dest.writeString(this.observacao);
        dest.writeString(this.nomeFantasia);
    }

    protected ItemComissao(Parcel in) {
        // Reads the thirteen values in the exact order writeToParcel wrote them. The class loader
        // lets the Parcel create TipoLancamento from its recorded class name.
        this.tipoLancamento = in.readParcelable(TipoLancamento.class.getClassLoader());
        this.evento = in.readString();
        this.ordemErp = in.readString();
        this.ordemAfv = in.readString();
        this.notaFiscal = in.readString();
        // readValue returns Object, so each result is cast back. Any change in the written or read
        // order could show up here as a ClassCastException or as values landing in the wrong
        // fields.
        this.parcela = (Integer) in.readValue(Integer.class.getClassLoader());
        this.cliente = in.readString();
        this.data = in.readString();
        this.valorBase = (Double) in.readValue(Double.class.getClassLoader());
        this.valorPercentual = (Double) in.readValue(Double.class.getClassLoader());
        this.valor = (Double) in.readValue(Double.class.getClassLoader());
        this.observacao = in.readString();
        this.nomeFantasia = in.readString();
    }

    public static final Creator<ItemComissao> CREATOR = new Creator<ItemComissao>() {
        @Override
        public ItemComissao createFromParcel(Parcel source) {
            return new ItemComissao(source);
        }

        @Override
        public ItemComissao[] newArray(int size) {
            return new ItemComissao[size];
        }
    };
}
