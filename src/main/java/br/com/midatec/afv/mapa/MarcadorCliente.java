package br.com.midatec.afv.mapa;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A client as a map marker: identity, status (marker colour), contact, position, last purchase,
 * visit time and address (used to geocode a client without coordinates).
 */
public class MarcadorCliente implements Parcelable {
    private final String codigo;
    private final String status;
    private final String razao;
    private final String fantasia;
    private final String cnpj;
    private final String telefone;
    private Double latitude;
    private Double longitude;
    private final String ultimaCompra;
    private Double valorUltimaCompra;
    private final String horarioVisita;
    private final String endereco;
    private final String numero;
    private final String cidade;

    public MarcadorCliente(String codigo, String status, String razao, String fantasia, String cnpj,
                           String telefone, Double latitude, Double longitude, String ultimaCompra,
                           Double valorUltimaCompra, String horarioVisita, String endereco,
                           String numero, String cidade) {
        this.codigo = codigo;
        this.status = status;
        this.razao = razao;
        this.fantasia = fantasia;
        this.cnpj = cnpj;
        this.telefone = telefone;
        this.latitude = latitude;
        this.longitude = longitude;
        this.ultimaCompra = ultimaCompra;
        this.valorUltimaCompra = valorUltimaCompra;
        this.horarioVisita = horarioVisita;
        this.endereco = endereco;
        this.numero = numero;
        this.cidade = cidade;
    }

    protected MarcadorCliente(Parcel in) {
        codigo = in.readString();
        status = in.readString();
        razao = in.readString();
        fantasia = in.readString();
        cnpj = in.readString();
        telefone = in.readString();
        latitude = (Double) in.readValue(Double.class.getClassLoader());
        longitude = (Double) in.readValue(Double.class.getClassLoader());
        ultimaCompra = in.readString();
        valorUltimaCompra = (Double) in.readValue(Double.class.getClassLoader());
        horarioVisita = in.readString();
        endereco = in.readString();
        numero = in.readString();
        cidade = in.readString();
    }

    public static final Creator<MarcadorCliente> CREATOR = new Creator<MarcadorCliente>() {
        @Override
        public MarcadorCliente createFromParcel(Parcel in) {
            return new MarcadorCliente(in);
        }

        @Override
        public MarcadorCliente[] newArray(int size) {
            return new MarcadorCliente[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(codigo);
        dest.writeString(status);
        dest.writeString(razao);
        dest.writeString(fantasia);
        dest.writeString(cnpj);
        dest.writeString(telefone);
        dest.writeValue(latitude);
        dest.writeValue(longitude);
        dest.writeString(ultimaCompra);
        dest.writeValue(valorUltimaCompra);
        dest.writeString(horarioVisita);
        dest.writeString(endereco);
        dest.writeString(numero);
        dest.writeString(cidade);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getCodigo() {
        return codigo;
    }

    public String getStatus() {
        return status;
    }

    public String getRazao() {
        return razao;
    }

    public String getFantasia() {
        return fantasia;
    }

    public String getCnpj() {
        return cnpj;
    }

    public String getTelefone() {
        return telefone;
    }

    public Double getLatitude() {
        return latitude;
    }

    public void setLatitude(Double latitude) {
        this.latitude = latitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    public void setLongitude(Double longitude) {
        this.longitude = longitude;
    }

    public String getUltimaCompra() {
        return ultimaCompra;
    }

    public Double getValorUltimaCompra() {
        return valorUltimaCompra;
    }

    public void setValorUltimaCompra(Double valorUltimaCompra) {
        this.valorUltimaCompra = valorUltimaCompra;
    }

    public String getHorarioVisita() {
        return horarioVisita;
    }

    public String getEndereco() {
        return endereco;
    }

    public String getNumero() {
        return numero;
    }

    public String getCidade() {
        return cidade;
    }
}
