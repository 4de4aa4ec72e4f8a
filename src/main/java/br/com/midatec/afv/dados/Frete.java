/*
 * Holds an order's freight settings: a freight kind (C, F or S, shown as CIF, FOB and CIF/FOB), a
 * percentage, a cubic-metre value, a company, and defaults for payer and calculation. The
 * constructors turn a loose code string into a kind by searching it for letters, while equals and
 * hashCode consider only kind and company. Parceling stores the kind as its ordinal, or -1 for
 * null, and reads the fields back in the same order.
 */
package br.com.midatec.afv.dados;

import android.os.Parcel;
import android.os.Parcelable;

import br.com.midatec.util.Objects;
import br.com.midatec.util.StringUtils;

public class Frete implements Parcelable {

    private TipoFrete tipoFrete;
    private double percentualFrete;
    private String empresa;
    private double valorMetroCubico;
    private String pagadorFretePadrao;
    private String tipoCalculoFrete;
    private int tipoBaseFrete;

    /**
     * Returns true when some kind's one-letter value starts with valor, so only "C", "F" or "S"
     * pass; "CF" fails because "C" does not start with "CF". Null or empty input skips every
     * iteration and yields false.
     */
    public static boolean isValid(String valor) {
        for (TipoFrete t : TipoFrete.values()) {
            if (StringUtils.isNullOrEmpty(valor)) {
                continue;
            }

            if (t.getValue().startsWith(valor)) {
                return true;
            }
        }

        return false;
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof Frete) {
            Frete that = (Frete) o;

            // Percentage, cubic-metre value and the other settings are ignored, so two freights
            // with the same kind and company are equal.
            return that.getTipoFrete().equals(getTipoFrete()) && Objects.equals(that.getEmpresa(), empresa);
        }

        return false;
    }

    @Override
    public int hashCode() {
        // Combines the same two fields as equals with the usual 31 multiplier; a null field adds
        // 0.
        int result = tipoFrete != null ? tipoFrete.hashCode() : 0;
        result = 31 * result + (empresa != null ? empresa.hashCode() : 0);
        return result;
    }

    public String getEmpresa() {
        return empresa;
    }

    public String getPagadorFretePadrao() {
        return pagadorFretePadrao;
    }

    public double getPercentualFrete() {
        return percentualFrete;
    }

    public int getTipoBaseFrete() {
        return tipoBaseFrete;
    }

    public String getTipoCalculoFrete() {
        return tipoCalculoFrete;
    }

    public TipoFrete getTipoFrete() {
        return tipoFrete;
    }

    public double getValorMetroCubico() {
        return valorMetroCubico;
    }

    public void setEmpresa(String empresa) {
        this.empresa = empresa;
    }

    public void setPagadorFretePadrao(String pagadorFretePadrao) {
        this.pagadorFretePadrao = pagadorFretePadrao;
    }

    public void setPercentualFrete(double percentualFrete) {
        this.percentualFrete = percentualFrete;
    }

    public void setTipoBaseFrete(int tipoBaseFrete) {
        this.tipoBaseFrete = tipoBaseFrete;
    }

    public void setTipoCalculoFrete(String tipoCalculoFrete) {
        this.tipoCalculoFrete = tipoCalculoFrete;
    }

    public void setTipoFrete(TipoFrete tipoFrete) {
        this.tipoFrete = tipoFrete;
    }

    public void setValorMetroCubico(double valorMetroCubico) {
        this.valorMetroCubico = valorMetroCubico;
    }

    @Override
    public String toString() {
        // Shows the label of the kind, e.g. "FOB", or an empty string when no kind is set.
        return tipoFrete != null ? tipoFrete.toString() : "";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writing the ordinal ties the parcel to the constant order C, F, S, so reordering the
        // enum would change what the reader restores. -1 marks a null kind.
        dest.writeInt(this.tipoFrete == null ? -1 : this.tipoFrete.ordinal());
        dest.writeDouble(this.percentualFrete);
        dest.writeString(this.empresa);
        dest.writeDouble(this.valorMetroCubico);
        dest.writeString(this.pagadorFretePadrao);
        dest.writeString(this.tipoCalculoFrete);
        dest.writeInt(this.tipoBaseFrete);
    }

    public Frete(String codigoTipoFrete, double percentualFrete, double valorMetroCubico, String pagadorFretePadrao, String tipoCalculoFrete, int tipoBaseFrete) {

        // The order of checks decides mixed codes: null gives C, any code containing "C" gives C
        // first, then "F" gives F and "S" gives S, and anything else, such as "" or "X", falls
        // back to C. For example "SF" has no C, so it becomes F.
        if (codigoTipoFrete == null) {
            this.tipoFrete = TipoFrete.C;
        } else if (codigoTipoFrete.contains("C")) {
            if (codigoTipoFrete.contains("C")) {
                this.tipoFrete = TipoFrete.C;
            }
        } else if (codigoTipoFrete.contains("F")) {
            this.tipoFrete = TipoFrete.F;
        } else if (codigoTipoFrete.contains("S")) {
            this.tipoFrete = TipoFrete.S;
        } else {
            this.tipoFrete = TipoFrete.C;
        }

        this.percentualFrete = percentualFrete;
        this.valorMetroCubico = valorMetroCubico;
        this.pagadorFretePadrao = pagadorFretePadrao;
        this.tipoCalculoFrete = tipoCalculoFrete;
        this.tipoBaseFrete = tipoBaseFrete;
    }

    /**
     * Only this constructor sets empresa; the other leaves it null, which equals and hashCode then
     * treat as a value.
     */
    public Frete(String codigoTipoFrete, double percentualFrete, String empresa, double valorMetroCubico, String pagadorFretePadrao, String tipoCalculoFrete, int tipoBaseFrete) {
        this(codigoTipoFrete, percentualFrete, valorMetroCubico, pagadorFretePadrao, tipoCalculoFrete, tipoBaseFrete);
        this.empresa = empresa;
    }

    protected Frete(Parcel in) {
        int tmpTipoFrete = in.readInt();
        // Maps the stored ordinal back to a constant; -1 restores null.
        this.tipoFrete = tmpTipoFrete == -1 ? null : TipoFrete.values()[tmpTipoFrete];
        this.percentualFrete = in.readDouble();
        this.empresa = in.readString();
        this.valorMetroCubico = in.readDouble();
        this.pagadorFretePadrao = in.readString();
        this.tipoCalculoFrete = in.readString();
        this.tipoBaseFrete = in.readInt();
    }

    public static final Creator<Frete> CREATOR = new Creator<Frete>() {
        @Override
        public Frete createFromParcel(Parcel source) {
            return new Frete(source);
        }

        @Override
        public Frete[] newArray(int size) {
            return new Frete[size];
        }
    };

    public enum TipoFrete {
        C {
            @Override
            public String getValue() {
                return "C";
            }

            @Override
            public String toString() {
                return "CIF";
            }
        },
        F {
            @Override
            public String getValue() {
                return "F";
            }

            @Override
            public String toString() {
                return "FOB";
            }
        },
        S {
            @Override
            public String getValue() {
                return "S";
            }

            @Override
            public String toString() {
                return "CIF/FOB";
            }
        };

        /**
         * Looks up by constant name ("C", "F", "S"), not by label, so "CIF" throws inside valueOf
         * and falls back to C, as do null and empty input.
         */
        public static TipoFrete safeValueOf(String tipoFrete) {
            if (StringUtils.isNullOrEmpty(tipoFrete)) {
                return C;
            }

            try {
                return valueOf(tipoFrete);
            } catch (IllegalArgumentException e) {
                return C;
            }
        }

        /**
         * Each constant returns its one-letter code here, which isValid matches against; toString
         * gives the display label instead.
         */
        public abstract String getValue();

        @Override
        public abstract String toString();
    }
}
