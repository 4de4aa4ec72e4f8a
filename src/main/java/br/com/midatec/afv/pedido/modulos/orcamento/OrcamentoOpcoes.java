/*
 * Holds three yes/no choices for sending a quote: high-quality images, whether values are sent,
 * and sending images later. The flags are set through the constructor or the setters and read back
 * through the getters. They can be passed through a Parcel, each flag stored as one byte in a
 * fixed order.
 */
package br.com.midatec.afv.pedido.modulos.orcamento;

import android.os.Parcel;
import android.os.Parcelable;

public class OrcamentoOpcoes implements Parcelable {

    public static final Parcelable.Creator<OrcamentoOpcoes> CREATOR = new Parcelable.Creator<OrcamentoOpcoes>() {
        @Override
        public OrcamentoOpcoes createFromParcel(Parcel source) {
            return new OrcamentoOpcoes(source);
        }
        @Override
        public OrcamentoOpcoes[] newArray(int size) {
            return new OrcamentoOpcoes[size];
        }
    };

    /**
     * No default other than false; the public constructor sets all three flags at once.
     */
    private boolean enviaImagensAltaQualidade;
    private boolean enviaValores;
    private boolean enviarImagensDepois;

    public OrcamentoOpcoes(boolean enviaImagensAltaQualidade, boolean enviaValores, boolean enviarImagensDepois) {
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
        return 0;
    }

    /**
     * The three bytes must be written in the same order the Parcel constructor reads them, or the
     * flags would be swapped.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte(this.enviaImagensAltaQualidade ? (byte) 1 : (byte) 0);
        dest.writeByte(this.enviaValores ? (byte) 1 : (byte) 0);
        dest.writeByte(this.enviarImagensDepois ? (byte) 1 : (byte) 0);
    }

    /**
     * Any non-zero byte reads as true, matching the 1 or 0 written above.
     */
    protected OrcamentoOpcoes(Parcel in) {
        this.enviaImagensAltaQualidade = in.readByte() != 0;
        this.enviaValores = in.readByte() != 0;
        this.enviarImagensDepois = in.readByte() != 0;
    }
}
