/*
 * Represents an entry type with a string code, a description and an optional total, and maps the
 * code to a numeric rank at construction for sorting. compareTo uses only that rank, while equals
 * and hashCode use only the code. Two different codes in one rank group therefore compare as 0 yet
 * are unequal. Parceling writes the rank out rather than recomputing it.
 */
package br.com.midatec.afv.dados;

import android.os.Parcel;
import android.os.Parcelable;

import br.com.midatec.util.FormatUtil;

public class TipoLancamento implements Comparable<TipoLancamento>, Parcelable {

    /**
     * Code tested by isTodos; the constructors give it rank CODIGO_M, since it matches no letter
     * rule.
     */
    public static final String CODIGO_TODOS = "-1";
    /**
     * Sort ranks; several letters share a value (R and X share 4; D, E, Q and F share 5), so they
     * sort together.
     */
    public static final int CODIGO_G = 1;
    public static final int CODIGO_M = 2;
    public static final int CODIGO_T = 3;
    public static final int CODIGO_R = 4;
    public static final int CODIGO_X = 4;
    public static final int CODIGO_D = 5;
    public static final int CODIGO_E = 5;
    public static final int CODIGO_Q = 5;
    public static final int CODIGO_F = 5;
    public static final int CODIGO_P = 6;
    private String codigo;
    private int nCodigo;
    private String descricao;
    private Double valorTotal;

    /**
     * The rank comes from the first rule that matches, so the order of tests matters. Exact P
     * gives 6, any D/E/Q/F in the code gives 5, any R/X gives 4, exact T gives 3, exact G gives 1
     * and anything else gives 2. Example: "DR" gets 5 because the D test runs first, and "GT" gets
     * 2 because neither exact test applies. A null codigo throws NullPointerException.
     */
    public TipoLancamento(String codigo, String descricao, Double valorTotal) {
        this.codigo = codigo;
        if (codigo.equals("P")) {
            nCodigo = CODIGO_P;
        } else if (codigo.contains("D") || codigo.contains("E") || codigo.contains("Q") || codigo.contains("F")) {
            nCodigo = CODIGO_D;
        } else if (codigo.contains("R") || codigo.contains("X")) {
            nCodigo = CODIGO_R;
        } else if (codigo.equals("T")) {
            nCodigo = CODIGO_T;
        } else if (codigo.equals("G")) {
            nCodigo = CODIGO_G;
        } else {
            nCodigo = CODIGO_M;
        }
        this.descricao = descricao;
        setValorTotal(valorTotal);
    }

    /**
     * Same ranking as the three-argument constructor, leaving valorTotal null.
     */
    public TipoLancamento(String codigo, String descricao) {
        this.codigo = codigo;
        this.descricao = descricao;
        if (codigo.equals("P")) {
            nCodigo = CODIGO_P;
        } else if (codigo.contains("D") || codigo.contains("E") || codigo.contains("Q") || codigo.contains("F")) {
            nCodigo = CODIGO_D;
        } else if (codigo.contains("R") || codigo.contains("X")) {
            nCodigo = CODIGO_R;
        } else if (codigo.equals("T")) {
            nCodigo = CODIGO_T;
        } else if (codigo.equals("G")) {
            nCodigo = CODIGO_G;
        } else {
            nCodigo = CODIGO_M;
        }
    }

    /**
     * Compares only codigo. A null argument fails the instanceof test and returns false, but an
     * argument whose codigo is null throws.
     */
    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof TipoLancamento)) {
            return false;
        }
        TipoLancamento valueO = (TipoLancamento) obj;
        return valueO.getCodigo().equals(getCodigo());
    }

    @Override
    public int hashCode() {
        return codigo == null ? 0 : codigo.hashCode();
    }

    public String getCodigo() {
        return codigo;
    }

    public String getDescricao() {
        return descricao;
    }

    public Double getValorTotal() {
        return valorTotal;
    }

    public int getnCodigo() {
        return nCodigo;
    }

    public boolean isTodos() {
        return getCodigo().equals(CODIGO_TODOS);
    }

    /**
     * Does not recompute nCodigo, so the sort rank stays the one set at construction unless
     * setnCodigo is also called.
     */
    public void setCodigo(String codigo) {
        this.codigo = codigo;
    }

    public void setDescricao(String descricao) {
        this.descricao = descricao;
    }

    public void setValorTotal(Double valorTotal) {
        this.valorTotal = valorTotal;
    }

    public void setnCodigo(int nCodigo) {
        this.nCodigo = nCodigo;
    }

    @Override
    public String toString() {
        return FormatUtil.capitalizeLine(descricao);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * valorTotal goes through writeValue so a null total survives the round trip; the Parcel
     * constructor must read in this same order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.codigo);
        dest.writeInt(this.nCodigo);
        dest.writeString(this.descricao);
        dest.writeValue(this.valorTotal);
    }

    protected TipoLancamento(Parcel in) {
        this.codigo = in.readString();
        this.nCodigo = in.readInt();
        this.descricao = in.readString();
        this.valorTotal = (Double) in.readValue(Double.class.getClassLoader());
    }

    /**
     * Orders by rank only, ascending G, M, T, R/X, D/E/Q/F, P; ties return 0 even when the codes
     * differ.
     */
    @Override
    public int compareTo(TipoLancamento obj) {
        if (nCodigo > obj.getnCodigo()) {
            return 1;
        } else if (nCodigo < obj.getnCodigo()) {
            return -1;
        } else {
            return 0;
        }
    }

    public static final Parcelable.Creator<TipoLancamento> CREATOR = new Parcelable.Creator<TipoLancamento>() {
        @Override
        public TipoLancamento createFromParcel(Parcel source) {
            return new TipoLancamento(source);
        }

        @Override
        public TipoLancamento[] newArray(int size) {
            return new TipoLancamento[size];
        }
    };
}
