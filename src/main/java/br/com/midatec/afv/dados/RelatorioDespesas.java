package br.com.midatec.afv.dados;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class RelatorioDespesas implements Parcelable {

    /**
     * Editando o relatório ainda.
     */
    public static final String EDICAO = "I";
    /**
     * Enviado para o servidor.
     */
    public static final String ENVIADO = "S";
    /**
     * Necessário enviar para o servidor.
     */
    public static final String ENVIAR = "N";
    /**
     * enviado holds one of EDICAO, ENVIADO or ENVIAR.
     */
    private String data;
    private double valorTotal;
    private String observacao;
    private List<ItemDespesa> itensDespesa;
    private String enviado;
    private String finalizado;
    private int kmInicial;
    private int kmFinal;

    /**
     * A new report starts in the editing state with an empty, non-null item list.
     */
    public RelatorioDespesas() {
        itensDespesa = new ArrayList<>();
        enviado = RelatorioDespesas.EDICAO;
    }

    /**
     * @return Data em que a despesa foi anexada no relatorio.
     */
    public String getData() {
        return data;
    }

    /**
     * @param data Data em que a despesa foi inserida no relatorio.
     */
    public void setData(String data) {
        this.data = data;
    }

    /**
     * @return Valor total de todas as despesas do relatorio.
     */
    public double getValorTotal() {
        return valorTotal;
    }

    /**
     * @param valorTotal Valor total das despesas.
     */
    public void setValorTotal(double valorTotal) {
        this.valorTotal = valorTotal;
    }

    /**
     * @return Observacao geral de todas as despesas que o vendedor pode colocar de forma opcional.
     */
    public String getObservacao() {
        return observacao;
    }

    /**
     * @param observacao Observacao geral de todas as despesas que o vendedor pode colocar de forma opcional.
     */
    public void setObservacao(String observacao) {
        this.observacao = observacao;
    }

    /**
     * @return Itens de despesa.
     */
    public List<ItemDespesa> getItensDespesa() {
        return itensDespesa;
    }

    /**
     * @param itensDespesa Itens de despesa.
     */
    public void setItensDespesa(List<ItemDespesa> itensDespesa) {
        this.itensDespesa = itensDespesa;
    }

    /**
     * @return S - caso já foi enviado, N - não enviado, I - ainda editando o pedido.
     */
    public String getEnviado() {
        return enviado;
    }

    /**
     * @param enviado S - caso já foi enviado, N - não enviado, I - ainda editando o pedido.
     */
    public void setEnviado(String enviado) {
        this.enviado = enviado;
    }

    /**
     * @param itemDespesa Item despesa a ser inserido na lista.
     */
    public boolean addItemDespesa(ItemDespesa itemDespesa) {
        return itensDespesa.add(itemDespesa);
    }

    /**
     * @param itemDespesa Item despesa a ser removido da posição.
     */
    public boolean removeItemDespesa(ItemDespesa itemDespesa) {
        return itensDespesa.remove(itemDespesa);
    }

    /**
     * Retorna o item de despesa que foi passado.
     *
     * @param itemDespesaComparar Item despesa que contêm as caracteristicas de comparação, tem de ser o mesmo usado. Usado
     *                            o mesmo objeto que foi passado para inserir em relatório.
     * @return Item despesa com as caracteristicas requisitadas.
     */
    public ItemDespesa retornaItemDespesa(ItemDespesa itemDespesaComparar) {
        // Lookup uses ItemDespesa equals. If the item is absent, indexOf returns -1 and get throws
        // IndexOutOfBoundsException.
        return itensDespesa.get(itensDespesa.indexOf(itemDespesaComparar));
    }

    /**
     * Altera o valor da variável de validação.
     *
     * @param finalizado Finalizado.
     */
    public void setFinalizado(String finalizado) {
        this.finalizado = finalizado;
    }

    /**
     * @return Valor da variável de validação.
     */
    public String getFinalizado() {
        return this.finalizado;
    }

    public boolean isEnviado() {
        // The literal "S" is the same value as ENVIADO.
        return "S".equals(enviado);
    }

    public boolean isFinalizado() {
        // finalizado has no constants of its own. Only "S" counts as finalized, and null or any
        // other value gives false.
        return "S".equals(finalizado);
    }

    @Override
    public boolean equals(Object o) {
        // Reports are equal when their data fields are equal, whatever their items. The other
        // report's data must be non-null.
        if (o instanceof RelatorioDespesas) {
            RelatorioDespesas relDespesa = (RelatorioDespesas) o;
            //A data identifica o relatorio.
            return relDespesa.data.equals(data);
        }
        // For an object that is not a RelatorioDespesas, this falls back to identity and always
        // returns false.
        return super.equals(o);
    }

    public int getKmInicial() {
        return kmInicial;
    }

    public void setKmInicial(int kmInicial) {
        this.kmInicial = kmInicial;
    }

    public int getKmFinal() {
        return kmFinal;
    }

    public void setKmFinal(int kmFinal) {
        this.kmFinal = kmFinal;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order is the Parcel format and must match the Parcel constructor field for
        // field. finalizado comes after the km fields, and the item list comes last.
        dest.writeString(this.data);
        dest.writeDouble(this.valorTotal);
        dest.writeString(this.observacao);
        dest.writeString(this.enviado);
        dest.writeInt(this.kmInicial);
        dest.writeInt(this.kmFinal);
        dest.writeString(this.finalizado);
        dest.writeList(this.itensDespesa);
    }

    protected RelatorioDespesas(Parcel in) {
        this.data = in.readString();
        this.valorTotal = in.readDouble();
        this.observacao = in.readString();
        this.enviado = in.readString();
        this.kmInicial = in.readInt();
        this.kmFinal = in.readInt();
        this.finalizado = in.readString();
        // readList fills the list it is given, so a new list is created first.
        this.itensDespesa = new ArrayList<>();
        in.readList(this.itensDespesa, ItemDespesa.class.getClassLoader());
    }

    public static final Parcelable.Creator<RelatorioDespesas> CREATOR = new Parcelable.Creator<RelatorioDespesas>() {
        @Override
        public RelatorioDespesas createFromParcel(Parcel source) {
            return new RelatorioDespesas(source);
        }

        @Override
        public RelatorioDespesas[] newArray(int size) {
            return new RelatorioDespesas[size];
        }
    };
}
