/*
 * One display row of the group sales history. It holds client identity fields and preformatted
 * sale texts, all as strings, plus a semVenda flag for clients with no recorded sale. The service
 * fills it through setters and the adapter reads it through getters; Parcelable lets rows be
 * placed in Bundles or Intents.
 */
package br.com.midatec.afv.pedido.historico;

import android.os.Parcel;
import android.os.Parcelable;

public class ItemHistoricoGrupo implements Parcelable {

    /**
     * data, valor and quantidadeComEmbalagem stay null for clients without a sale; in that case
     * ultimaVenda holds the no-history message.
     */
    private String data;
    private String valor;
    private String quantidadeComEmbalagem;
    private String nomeFantasia;
    private String razaoSocial;
    private String codigoCliente;
    private String codigoGrupo;
    private String ultimaVenda;
    private String cgccpf;
    /**
     * Set to true only when no last sale was found for the client.
     */
    private boolean semVenda;

    /**
     * Empty constructor used by the service, which then fills the fields one by one through the
     * setters.
     */
    public ItemHistoricoGrupo() {
    }

    public String getCgccpf() {
        return cgccpf;
    }

    public String getCodigoCliente() {
        return codigoCliente;
    }

    public String getCodigoGrupo() {
        return codigoGrupo;
    }

    public String getData() {
        return data;
    }

    public String getNomeFantasia() {
        return nomeFantasia;
    }

    public String getQuantidadeComEmbalagem() {
        return quantidadeComEmbalagem;
    }

    public String getRazaoSocial() {
        return razaoSocial;
    }

    public String getUltimaVenda() {
        return ultimaVenda;
    }

    public String getValor() {
        return valor;
    }

    public boolean isSemVenda() {
        return semVenda;
    }

    public void setCgccpf(String cgccpf) {
        this.cgccpf = cgccpf;
    }

    public void setCodigoCliente(String codigoCliente) {
        this.codigoCliente = codigoCliente;
    }

    public void setCodigoGrupo(String codigoGrupo) {
        this.codigoGrupo = codigoGrupo;
    }

    public void setData(String data) {
        this.data = data;
    }

    public void setNomeFantasia(String nomeFantasia) {
        this.nomeFantasia = nomeFantasia;
    }

    public void setQuantidadeComEmbalagem(String quantidadeComEmbalagem) {
        this.quantidadeComEmbalagem = quantidadeComEmbalagem;
    }

    public void setRazaoSocial(String razaoSocial) {
        this.razaoSocial = razaoSocial;
    }

    public void setSemVenda(boolean semVenda) {
        this.semVenda = semVenda;
    }

    public void setUltimaVenda(String ultimaVenda) {
        this.ultimaVenda = ultimaVenda;
    }

    public void setValor(String valor) {
        this.valor = valor;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order differs from the field declaration order. The Parcel constructor must read
     * in exactly this order, or strings land in the wrong fields, so a new field must go at the
     * same position in both.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.nomeFantasia);
        dest.writeString(this.razaoSocial);
        dest.writeString(this.ultimaVenda);
        dest.writeString(this.codigoCliente);
        dest.writeString(this.codigoGrupo);
        dest.writeString(this.cgccpf);
        dest.writeString(this.valor);
        dest.writeString(this.data);
        dest.writeString(this.quantidadeComEmbalagem);
        // The flag is written as one byte, 1 or 0, after all the strings.
        dest.writeByte((byte) (this.semVenda ? 1 : 0));
    }

    /**
     * Mirrors the writeToParcel order: nomeFantasia through quantidadeComEmbalagem, then the flag
     * byte.
     */
    protected ItemHistoricoGrupo(Parcel in) {
        this.nomeFantasia = in.readString();
        this.razaoSocial = in.readString();
        this.ultimaVenda = in.readString();
        this.codigoCliente = in.readString();
        this.codigoGrupo = in.readString();
        this.cgccpf = in.readString();
        this.valor = in.readString();
        this.data = in.readString();
        this.quantidadeComEmbalagem = in.readString();
        this.semVenda = in.readByte() != 0;
    }

    /**
     * Android uses CREATOR to rebuild single rows and arrays of rows from a Parcel.
     */
    public static final Creator<ItemHistoricoGrupo> CREATOR = new Creator<ItemHistoricoGrupo>() {
        @Override
        public ItemHistoricoGrupo createFromParcel(Parcel source) {
            return new ItemHistoricoGrupo(source);
        }

        @Override
        public ItemHistoricoGrupo[] newArray(int size) {
            return new ItemHistoricoGrupo[size];
        }
    };
}
