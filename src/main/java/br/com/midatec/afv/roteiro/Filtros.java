/*
 * Holds the route-list filter state (an optional date, four category flags and a sort choice) and
 * lets all three travel through Android Parcels. Filtros writes the date as epoch milliseconds,
 * then hands the two nested objects to writeParcelable. Reading goes through the Parcel
 * constructor, which must consume fields in exactly the order they were written. The nested
 * Categorias and Ordenacao classes follow the same pattern and store each boolean as one byte.
 */
package br.com.midatec.afv.roteiro;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

public class Filtros implements Parcelable {

    /**
     * The platform uses this to rebuild instances; createFromParcel delegates to the protected
     * Parcel constructor.
     */
    public static final Parcelable.Creator<Filtros> CREATOR = new Parcelable.Creator<Filtros>() {
        @Override
        public Filtros createFromParcel(Parcel source) {
            return new Filtros(source);
        }

        @Override
        public Filtros[] newArray(int size) {
            return new Filtros[size];
        }
    };
    /**
     * Null means no date is set. The no-argument constructor leaves it null but creates empty
     * Categorias and Ordenacao objects, so those two start non-null.
     */
    private Date data;
    private Categorias categorias;
    private Ordenacao ordenacao;

    public Filtros() {
        categorias = new Categorias();
        ordenacao = new Ordenacao();
    }

    protected Filtros(Parcel in) {
        long tmpData = in.readLong();
        // -1 is the marker writeToParcel writes for a null date, so it is turned back into null
        // here.
        this.data = tmpData == -1 ? null : new Date(tmpData);
        // The read order must mirror writeToParcel: date, then categories, then sort. The class
        // loaders let readParcelable locate each nested CREATOR.
        this.categorias = in.readParcelable(Categorias.class.getClassLoader());
        this.ordenacao = in.readParcelable(Ordenacao.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public Categorias getCategorias() {
        return categorias;
    }

    public Date getData() {
        return data;
    }

    public Ordenacao getOrdenacao() {
        return ordenacao;
    }

    public void setCategorias(Categorias categorias) {
        this.categorias = categorias;
    }

    public void setData(Date data) {
        this.data = data;
    }

    public void setOrdenacao(Ordenacao ordenacao) {
        this.ordenacao = ordenacao;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.data != null ? this.data.getTime() : -1);
        dest.writeParcelable(this.categorias, flags);
        dest.writeParcelable(this.ordenacao, flags);
    }

    /**
     * Four independent category flags.
     */
    static class Categorias implements Parcelable {
        boolean naoVisitados;
        boolean semVenda;
        boolean positivados;
        boolean furoAgenda;

        public static final Parcelable.Creator<Categorias> CREATOR = new Parcelable.Creator<Categorias>() {
            @Override
            public Categorias createFromParcel(Parcel source) {
                return new Categorias(source);
            }

            @Override
            public Categorias[] newArray(int size) {
                return new Categorias[size];
            }
        };

        public Categorias() {

        }

        protected Categorias(Parcel in) {
            // Each flag is one byte, with non-zero meaning true, read in the same order
            // writeToParcel emits them.
            this.naoVisitados = in.readByte() != 0;
            this.semVenda = in.readByte() != 0;
            this.positivados = in.readByte() != 0;
            this.furoAgenda = in.readByte() != 0;
        }

        /**
         * Returns false only when all four flags are false.
         */
        public boolean hasFiltroSelecionado(){
            return naoVisitados || semVenda || positivados || furoAgenda;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeByte(this.naoVisitados ? (byte) 1 : (byte) 0);
            dest.writeByte(this.semVenda ? (byte) 1 : (byte) 0);
            dest.writeByte(this.positivados ? (byte) 1 : (byte) 0);
            dest.writeByte(this.furoAgenda ? (byte) 1 : (byte) 0);
        }
    }

    static class Ordenacao implements Parcelable {
        boolean horario;
        boolean fantasia;
        boolean razaoSocial;
        char tipo;
        public static final Parcelable.Creator<Ordenacao> CREATOR = new Parcelable.Creator<Ordenacao>() {
            @Override
            public Ordenacao createFromParcel(Parcel source) {
                return new Ordenacao(source);
            }

            @Override
            public Ordenacao[] newArray(int size) {
                return new Ordenacao[size];
            }
        };

        public Ordenacao() {

        }

        protected Ordenacao(Parcel in) {
            this.horario = in.readByte() != 0;
            this.fantasia = in.readByte() != 0;
            this.razaoSocial = in.readByte() != 0;
            // tipo travels as an int because writeToParcel widens the char with writeInt; the cast
            // narrows it back.
            this.tipo = (char) in.readInt();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeByte(this.horario ? (byte) 1 : (byte) 0);
            dest.writeByte(this.fantasia ? (byte) 1 : (byte) 0);
            dest.writeByte(this.razaoSocial ? (byte) 1 : (byte) 0);
            dest.writeInt(this.tipo);
        }
    }
}
