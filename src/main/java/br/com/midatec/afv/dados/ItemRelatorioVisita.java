/*
 * Describes one entry of a visit report: the date, client, start and end time, optional no-sale
 * reason, location, check-in and related order data. The pedido field holds one of the three
 * status constants. Two entries count as equal when their date, client and start time match, and
 * equals and hashCode follow the same rule so entries can be used in hash collections. The whole
 * entry, including its nested MotivoNaoVenda, travels through Android Parcels.
 */
package br.com.midatec.afv.dados;

import android.os.Parcel;
import android.os.Parcelable;

import br.com.midatec.util.DataUtil;

import java.text.SimpleDateFormat;
import java.util.Date;

public class ItemRelatorioVisita implements Parcelable {

    /**
     * ENVIADO, ENVIAR and EDICAO are the values stored in pedido. The default constructor starts
     * every entry at ENVIAR.
     */
    public static final String ENVIADO = "S";
    public static final String ENVIAR = "N";
    public static final String EDICAO = "I";

    private String data;
    private String cliente;
    private String nomeCliente;
    private String horaInicial;
    private String horaFinal;
    private MotivoNaoVenda motivoNaoVenda;
    private String pedido;
    private String preCliente;
    private String observacao;
    private String dataBaseAntesFuro;
    private double latitude;
    private double longitude;
    private String enderecoVenda;
    private String checkin;
    private String horarioAgenda;
    private String concorrentes;
    private String pedidoCodigo;

    /**
     * The only constructor that sets pedido, here to ENVIAR. All other fields stay null or 0.0.
     */
    public ItemRelatorioVisita() {
        this.pedido = ENVIAR;
    }

    /**
     * Takes pedido as given and leaves nomeCliente null, since it has no parameter for it.
     */
    public ItemRelatorioVisita(String data, String cliente, String horaInicial, String horaFinal,
                               MotivoNaoVenda motivoNaoVenda, String pedido, String preCliente,
                               String observacao, String dataBaseAntesFuro, double latitude,
                               double longitude, String enderecoVenda, String checkin,
                               String horarioAgenda, String concorrentes, String pedidoCodigo) {
        this.data = data;
        this.cliente = cliente;
        this.horaInicial = horaInicial;
        this.horaFinal = horaFinal;
        this.motivoNaoVenda = motivoNaoVenda;
        this.pedido = pedido;
        this.preCliente = preCliente;
        this.observacao = observacao;
        this.dataBaseAntesFuro = dataBaseAntesFuro;
        this.latitude = latitude;
        this.longitude = longitude;
        this.enderecoVenda = enderecoVenda;
        this.checkin = checkin;
        this.horarioAgenda = horarioAgenda;
        this.concorrentes = concorrentes;
        this.pedidoCodigo = pedidoCodigo;
    }

    /**
     * Stamps the entry with the current date and time. It does not call this(), so pedido stays
     * null, unlike an entry from the default constructor. The nomeCliente argument is stored in
     * cliente, leaving the nomeCliente field null.
     */
    public ItemRelatorioVisita(String nomeCliente, MotivoNaoVenda motivoNaoVenda, String checkin) {
        // One Date instance feeds both time fields, so the start and end times always come out
        // identical.
        final Date dataAtual = new Date();
        setData(DataUtil.getHoje());
        setCliente(nomeCliente);
        // "HH:mm" is a 24-hour clock, so 2:05 pm becomes "14:05". Seconds are dropped, so two
        // entries for the same client created within the same minute on the same date are equal.
        setHoraInicial(new SimpleDateFormat("HH:mm").format(dataAtual));
        setHoraFinal(new SimpleDateFormat("HH:mm").format(dataAtual));
        setMotivoNaoVenda(motivoNaoVenda);
        setPreCliente("C");
        setObservacao("");
        setCheckin(checkin);
        setPedidoCodigo("");
    }

    @Override
    public boolean equals(Object obj) {
        // The identity rule applies only when this entry has date, client and start time all set.
        // The other entry's fields may be null, because they are only passed as arguments to
        // equals. If any key field here is null, the method falls back to reference equality.
        if (obj instanceof ItemRelatorioVisita){
            if(data != null && cliente != null && horaInicial != null) {
                ItemRelatorioVisita relatorio = (ItemRelatorioVisita) obj;
                return data.equals(relatorio.data) && cliente.equals(relatorio.cliente) && horaInicial.equals(relatorio.horaInicial);
            }
        }
        return super.equals(obj);
    }

    @Override
    public int hashCode() {
        // Combines the same three fields that equals compares, using the usual multiply-by-31
        // mixing, so equal entries share a hash. Changing data, cliente or horaInicial after an
        // entry is placed in a hash set or map changes its hash, and it can no longer be found
        // there.
        if (data != null && cliente != null && horaInicial != null) {
            int result = data.hashCode();
            result = 31 * result + cliente.hashCode();
            result = 31 * result + horaInicial.hashCode();
            return result;
        }
        return super.hashCode();
    }

    public String getCheckin() {
        return checkin;
    }

    public String getCliente() {
        return cliente;
    }

    public String getConcorrentes() {
        return concorrentes;
    }

    public String getData() {
        return data;
    }

    public String getDataBaseAntesFuro() {
        return dataBaseAntesFuro;
    }

    public String getEnderecoVenda() {
        return enderecoVenda;
    }

    public String getHoraFinal() {
        return horaFinal;
    }

    public String getHoraInicial() {
        return horaInicial;
    }

    public String getHorarioAgenda() {
        return horarioAgenda;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public MotivoNaoVenda getMotivoNaoVenda() {
        return motivoNaoVenda;
    }

    public String getNomeCliente() {
        return nomeCliente;
    }

    public String getObservacao() {
        return observacao;
    }

    public String getPedido() {
        return pedido;
    }

    public String getPedidoCodigo() {
        return pedidoCodigo;
    }

    public String getPreCliente() {
        return preCliente;
    }

    public void setCheckin(String checkin) {
        this.checkin = checkin;
    }

    public void setCliente(String cliente) {
        this.cliente = cliente;
    }

    public void setConcorrentes(String concorrentes) {
        this.concorrentes = concorrentes;
    }

    public void setData(String data) {
        this.data = data;
    }

    public void setDataBaseAntesFuro(String dataBaseAntesFuro) {
        this.dataBaseAntesFuro = dataBaseAntesFuro;
    }

    public void setEnderecoVenda(String enderecoVenda) {
        this.enderecoVenda = enderecoVenda;
    }

    public void setHoraFinal(String horaFinal) {
        this.horaFinal = horaFinal;
    }

    public void setHoraInicial(String horaInicial) {
        this.horaInicial = horaInicial;
    }

    public void setHorarioAgenda(String horarioAgenda) {
        this.horarioAgenda = horarioAgenda;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setMotivoNaoVenda(MotivoNaoVenda motivoNaoVenda) {
        this.motivoNaoVenda = motivoNaoVenda;
    }

    public void setNomeCliente(String nomeCliente) {
        this.nomeCliente = nomeCliente;
    }

    public void setObservacao(String observacao) {
        this.observacao = observacao;
    }

    public void setPedido(String pedido) {
        this.pedido = pedido;
    }

    public void setPedidoCodigo(String pedidoCodigo) {
        this.pedidoCodigo = pedidoCodigo;
    }

    public void setPreCliente(String preCliente) {
        this.preCliente = preCliente;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.data);
        dest.writeString(this.cliente);
        dest.writeString(this.nomeCliente);
        dest.writeString(this.horaInicial);
        dest.writeString(this.horaFinal);
        // writeParcelable also records the class, so a null motivoNaoVenda is written and read
        // back as null.
        dest.writeParcelable(this.motivoNaoVenda, flags);
        dest.writeString(this.pedido);
        dest.writeString(this.preCliente);
        dest.writeString(this.observacao);
        dest.writeString(this.dataBaseAntesFuro);
        dest.writeDouble(this.latitude);
        dest.writeDouble(this.longitude);
        dest.writeString(this.enderecoVenda);
        dest.writeString(this.checkin);
        dest.writeString(this.horarioAgenda);
        dest.writeString(this.concorrentes);
        dest.writeString(this.pedidoCodigo);
    }

    /**
     * Reads every field in the order writeToParcel wrote it. A new field must go at the same
     * position in both methods.
     */
    protected ItemRelatorioVisita(Parcel in) {
        this.data = in.readString();
        this.cliente = in.readString();
        this.nomeCliente = in.readString();
        this.horaInicial = in.readString();
        this.horaFinal = in.readString();
        // Rebuilds the nested reason with MotivoNaoVenda's class loader, so the parcelled class
        // name can be resolved.
        this.motivoNaoVenda = in.readParcelable(MotivoNaoVenda.class.getClassLoader());
        this.pedido = in.readString();
        this.preCliente = in.readString();
        this.observacao = in.readString();
        this.dataBaseAntesFuro = in.readString();
        this.latitude = in.readDouble();
        this.longitude = in.readDouble();
        this.enderecoVenda = in.readString();
        this.checkin = in.readString();
        this.horarioAgenda = in.readString();
        this.concorrentes = in.readString();
        this.pedidoCodigo = in.readString();
    }

    public static final Parcelable.Creator<ItemRelatorioVisita> CREATOR = new Parcelable.Creator<ItemRelatorioVisita>() {
        @Override
        public ItemRelatorioVisita createFromParcel(Parcel source) {
            return new ItemRelatorioVisita(source);
        }

        @Override
        public ItemRelatorioVisita[] newArray(int size) {
            return new ItemRelatorioVisita[size];
        }
    };
}
