/*
 * One collected answer: the question with its chosen value, the questionnaire and client codes,
 * the collection date, coordinates and the answer text. It is Parcelable so it can travel inside
 * Intents and bundles. The no-arg constructor generates its own codigo, while the full constructor
 * takes one from the caller.
 */
package br.com.midatec.afv.questionario.model;

import android.os.Parcel;
import android.os.Parcelable;

import br.com.midatec.util.Utils;

public class ItemQuestionario implements Parcelable {

    private Pergunta pergunta;
    private String codigo;
    private String codigoQuestionario;
    /**
     * Kept as a string; no date parsing or format check happens in this class.
     */
    private String dataColeta;
    private double latitude;
    private double longitude;
    private String resposta;
    private String codigoCliente;

    public ItemQuestionario(){
        // New answers get their code from Utils.getIdData() instead of staying null.
        this.codigo = Utils.getIdData();
    }

    public String getCodigo() {
        return codigo;
    }

    public String getCodigoCliente() {
        return codigoCliente;
    }

    public String getCodigoQuestionario() {
        return codigoQuestionario;
    }

    public String getDataColeta() {
        return dataColeta;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public Pergunta getPergunta() {
        return pergunta;
    }

    public String getResposta() {
        return resposta;
    }

    public void setCodigo(String codigo) {
        this.codigo = codigo;
    }

    public void setCodigoCliente(String codigoCliente) {
        this.codigoCliente = codigoCliente;
    }

    public void setCodigoQuestionario(String codigoQuestionario) {
        this.codigoQuestionario = codigoQuestionario;
    }

    public void setDataColeta(String dataColeta) {
        this.dataColeta = dataColeta;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setPergunta(Pergunta pergunta) {
        this.pergunta = pergunta;
    }

    public void setResposta(String resposta) {
        this.resposta = resposta;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Field order here must match the Parcel constructor exactly; writeParcelable also records
        // the question's concrete class, so the matching subclass CREATOR rebuilds it.
        dest.writeParcelable(this.pergunta, flags);
        dest.writeString(this.codigo);
        dest.writeString(this.codigoQuestionario);
        dest.writeString(this.dataColeta);
        // Coordinates are primitives, so an unset location is written and read back as 0.0.
        dest.writeDouble(this.latitude);
        dest.writeDouble(this.longitude);
        dest.writeString(this.resposta);
        dest.writeString(this.codigoCliente);
    }

    /**
     * Latitude and longitude are not parameters; they stay 0.0 until their setters are called.
     */
    public ItemQuestionario(Pergunta pergunta, String codigoCliente, String resposta, String codigo, String codigoQuestionario, String dataColeta) {
        this.pergunta = pergunta;
        this.codigoCliente = codigoCliente;
        this.resposta = resposta;
        this.codigo = codigo;
        this.codigoQuestionario = codigoQuestionario;
        this.dataColeta = dataColeta;
    }

    protected ItemQuestionario(Parcel in) {
        // Pergunta's class loader is used to resolve whichever Pergunta subclass was written.
        this.pergunta = in.readParcelable(Pergunta.class.getClassLoader());
        this.codigo = in.readString();
        this.codigoQuestionario = in.readString();
        this.dataColeta = in.readString();
        this.latitude = in.readDouble();
        this.longitude = in.readDouble();
        this.resposta = in.readString();
        this.codigoCliente = in.readString();
    }

    /**
     * Used by Android to rebuild instances from a Parcel, for example when read back from an
     * Intent extra.
     */
    public static final Parcelable.Creator<ItemQuestionario> CREATOR = new Parcelable.Creator<ItemQuestionario>() {
        @Override
        public ItemQuestionario createFromParcel(Parcel source) {
            return new ItemQuestionario(source);
        }

        @Override
        public ItemQuestionario[] newArray(int size) {
            return new ItemQuestionario[size];
        }
    };
}
