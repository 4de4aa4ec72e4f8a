/*
 * Carries three yes/no options for sending a proposal and implements Parcelable so they can travel
 * in a Bundle or Intent. writeToParcel stores each flag as one byte, and the Parcel constructor
 * reads them back in the same order.
 */
package br.com.midatec.afv.pedido.modulos.proposta;

import android.os.Parcel;
import android.os.Parcelable;

public class PropostaOpcoes implements Parcelable {

    private boolean enviaImagensAltaQualidade;
    private boolean enviaValores;
    private boolean enviarImagensDepois;

    public PropostaOpcoes(boolean enviaImagensAltaQualidade, boolean enviaValores, boolean enviarImagensDepois) {
        this.enviaImagensAltaQualidade = enviaImagensAltaQualidade;
        this.enviaValores = enviaValores;
        this.enviarImagensDepois = enviarImagensDepois;
    }

    public boolean isEnviaImagensAltaQualidade() {
        return enviaImagensAltaQualidade;
    }

    public boolean isEnviaValores() {
        return enviaValores;
    }

    public boolean isEnviarImagensDepois() {
        return enviarImagensDepois;
    }

    public void setEnviaImagensAltaQualidade(boolean enviaImagensAltaQualidade) {
        this.enviaImagensAltaQualidade = enviaImagensAltaQualidade;
    }

    public void setEnviaValores(boolean enviaValores) {
        this.enviaValores = enviaValores;
    }

    public void setEnviarImagensDepois(boolean enviarImagensDepois) {
        this.enviarImagensDepois = enviarImagensDepois;
    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here must match the read order in the Parcel constructor; swapping lines
        // would swap the options.
        dest.writeByte(this.enviaImagensAltaQualidade ? (byte) 1 : (byte) 0);
        dest.writeByte(this.enviaValores ? (byte) 1 : (byte) 0);
        dest.writeByte(this.enviarImagensDepois ? (byte) 1 : (byte) 0);
    }

    protected PropostaOpcoes(Parcel in) {
        // Any non-zero byte reads as true, for example the 1 written by writeToParcel.
        this.enviaImagensAltaQualidade = in.readByte() != 0;
        this.enviaValores = in.readByte() != 0;
        this.enviarImagensDepois = in.readByte() != 0;
    }

    /**
     * Used by Android to rebuild instances from a Parcel and to create typed arrays.
     */
    public static final Creator<PropostaOpcoes> CREATOR = new Creator<PropostaOpcoes>() {
        @Override
        public PropostaOpcoes createFromParcel(Parcel source) {
            return new PropostaOpcoes(source);
        }

        @Override
        public PropostaOpcoes[] newArray(int size) {
            return new PropostaOpcoes[size];
        }
    };
}
