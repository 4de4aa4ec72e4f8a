/*
 * Describes one additional field: an int code plus six strings for table, required flag,
 * description, type, hint and status, all kept as raw text with no checking. It has a full
 * constructor and an empty one, and implements Parcelable so it can travel between Android
 * components.
 */
package br.com.midatec.afv.dados;

import android.os.Parcel;
import android.os.Parcelable;

public class CamposAdicionais implements Parcelable {

    private int codigoCampo;
    private String tabela;
    /**
     * Stored as a String rather than a boolean, so callers decide which text marks a required
     * field.
     */
    private String obrigatorio;
    private String descricao;
    private String tipo;
    private String hint;
    private String status;

    public CamposAdicionais(int codigoCampo, String tabela, String obrigatorio, String descricao, String tipo, String hint, String status) {
        this.codigoCampo = codigoCampo;
        this.tabela = tabela;
        this.obrigatorio = obrigatorio;
        this.descricao = descricao;
        this.tipo = tipo;
        this.hint = hint;
        this.status = status;
    }

    public int getCodigoCampo() {
        return codigoCampo;
    }

    public String getDescricao() {
        return descricao;
    }

    public String getHint() {
        return hint;
    }

    public String getObrigatorio() {
        return obrigatorio;
    }

    public String getStatus() {
        return status;
    }

    public String getTabela() {
        return tabela;
    }

    public String getTipo() {
        return tipo;
    }

    public void setCodigoCampo(int codigoCampo) {
        this.codigoCampo = codigoCampo;
    }

    public void setDescricao(String descricao) {
        this.descricao = descricao;
    }

    public void setHint(String hint) {
        this.hint = hint;
    }

    public void setObrigatorio(String obrigatorio) {
        this.obrigatorio = obrigatorio;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setTabela(String tabela) {
        this.tabela = tabela;
    }

    public void setTipo(String tipo) {
        this.tipo = tipo;
    }

    @Override
    public int describeContents() {
        // Zero means no file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order is the wire format, the int first and then the six strings, and the Parcel
        // constructor must read them in exactly this sequence.
        dest.writeInt(this.codigoCampo);
        dest.writeString(this.tabela);
        dest.writeString(this.obrigatorio);
        dest.writeString(this.descricao);
        dest.writeString(this.tipo);
        dest.writeString(this.hint);
        dest.writeString(this.status);
    }

    /**
     * Leaves codigoCampo at 0 and every string null until the setters run.
     */
    public CamposAdicionais() {
    }

    protected CamposAdicionais(Parcel in) {
        this.codigoCampo = in.readInt();
        this.tabela = in.readString();
        this.obrigatorio = in.readString();
        this.descricao = in.readString();
        this.tipo = in.readString();
        this.hint = in.readString();
        this.status = in.readString();
    }

    /**
     * Android looks up this static field by name when rebuilding instances.
     */
    public static final Parcelable.Creator<CamposAdicionais> CREATOR = new Parcelable.Creator<CamposAdicionais>() {
        @Override
        public CamposAdicionais createFromParcel(Parcel source) {
            return new CamposAdicionais(source);
        }

        @Override
        public CamposAdicionais[] newArray(int size) {
            return new CamposAdicionais[size];
        }
    };
}
