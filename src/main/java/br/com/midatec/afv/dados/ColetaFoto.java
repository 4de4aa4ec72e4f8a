package br.com.midatec.afv.dados;

import android.os.Parcel;
import android.os.Parcelable;

public class ColetaFoto implements Parcelable {

    private int codigo;
    private String nomeArquivo;
    private Tipo tipo;

    /**
     * Defaults tipo to I, the same value Tipo.get falls back to for unknown ids.
     */
    public ColetaFoto() {
        setTipo(Tipo.I);
    }

    @Override
    public boolean equals(Object o) {
        // The getClass comparison means a subclass instance never equals a plain ColetaFoto.
        if (o == null || getClass() != o.getClass()) return false;

        ColetaFoto that = (ColetaFoto) o;

        return nomeArquivo != null ? nomeArquivo.equals(that.nomeArquivo) : that.nomeArquivo == null;
    }

    public int getCodigo() {
        return codigo;
    }

    public String getNomeArquivo() {
        return nomeArquivo;
    }

    public Tipo getTipo() {
        return tipo;
    }

    @Override
    public int hashCode() {
        return nomeArquivo != null ? nomeArquivo.hashCode() : 0;
    }

    public void setCodigo(int codigo) {
        this.codigo = codigo;
    }

    public ColetaFoto setNomeArquivo(String nomeArquivo) {
        this.nomeArquivo = nomeArquivo;
        return this;
    }

    public void setTipo(Tipo tipo) {
        this.tipo = tipo;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.codigo);
        dest.writeString(this.nomeArquivo);
        // Encodes tipo as its ordinal, with -1 for null; reordering or inserting enum constants
        // would change how parcels written earlier decode.
        dest.writeInt(this.tipo == null ? -1 : this.tipo.ordinal());
    }

    protected ColetaFoto(Parcel in) {
        this.codigo = in.readInt();
        this.nomeArquivo = in.readString();
        int tmpTipo = in.readInt();
        this.tipo = tmpTipo == -1 ? null : Tipo.values()[tmpTipo];
    }

    public static final Parcelable.Creator<ColetaFoto> CREATOR = new Parcelable.Creator<ColetaFoto>() {
        @Override
        public ColetaFoto createFromParcel(Parcel source) {
            return new ColetaFoto(source);
        }

        @Override
        public ColetaFoto[] newArray(int size) {
            return new ColetaFoto[size];
        }
    };

    public enum Tipo {
        I {
            @Override
            public String getId() {
                return "I";
            }
        },
        C {
            @Override
            public String getId() {
                return "C";
            }
        };

        public abstract String getId();

        /**
         * Matches the upper-cased id against constant names, so "c" yields C; any other text falls
         * back to I, while a null id throws NullPointerException from toUpperCase.
         */
        public static Tipo get(String id) {
            for (Tipo tipo : values()) {
                if (tipo.name().equals(id.toUpperCase())) {
                    return tipo;
                }
            }
            return I;
        }
    }
}
