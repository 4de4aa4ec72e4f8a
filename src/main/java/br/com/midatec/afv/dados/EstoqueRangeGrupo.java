/*
 * Filters products by stock quantity. The quantity, after MathUtil.Arre with the configured
 * decimal places, must fall between a minimum and a maximum, and -1 on either bound leaves that
 * side open. The bounds and decimal places are fixed at construction. They are appended to the
 * Parcel after AbstractGrupo writes its own data.
 */
package br.com.midatec.afv.dados;

import android.os.Parcel;
import android.os.Parcelable;

import br.com.midatec.afv.produto.AbsProduto;
import br.com.midatec.util.MathUtil;

public class EstoqueRangeGrupo extends AbstractGrupo<AbsProduto> {

    public static String KEY = "estoque_range";

    private final double maximo;
    private final double minimo;
    private final int casasDecimais;

    public double getMaximo() {
        return maximo;
    }

    public double getMinimo() {
        return minimo;
    }

    public EstoqueRangeGrupo(double min, double max,int casasdecimais) {
        super(KEY, "Quantidade em estoque");
        this.maximo = max;
        this.minimo = min;
        this.casasDecimais = casasdecimais;
    }

    /**
     * Reads maximo before minimo, matching writeToParcel. Swapping only one side would exchange
     * the bounds.
     */
    private EstoqueRangeGrupo(Parcel in) {
        super(in);
        maximo = in.readDouble();
        minimo = in.readDouble();
        casasDecimais = in.readInt();
    }

    @Override
    public boolean apply(AbsProduto objeto) {
        if (objeto != null && objeto.getProduto() != null) {
            double qtd = MathUtil.Arre(objeto.getProduto().getQtdEstoque(), casasDecimais);
            // -1 marks an open end of the range
            if (minimo != -1 && maximo != -1) {
                // Both bounds are inclusive. With 5 and 10, quantities of 5 and 10 pass and 10.5
                // fails.
                return qtd >= minimo && qtd <= maximo;
            }

            // With a minimum of -1 and a maximum of 10, a quantity of 3 passes here. With both
            // bounds at -1, every quantity passes either this branch (qtd <= -1) or the next one
            // (qtd >= -1).
            if (minimo == -1 && qtd <= maximo) {
                return true;
            }

            if (maximo == -1 && qtd >= minimo) {
                return true;
            }

            return false;
        }
        return false;
    }

    public static final Parcelable.Creator<EstoqueRangeGrupo> CREATOR = new Parcelable.Creator<EstoqueRangeGrupo>() {
        @Override
        public EstoqueRangeGrupo createFromParcel(Parcel source) {
            return new EstoqueRangeGrupo(source);
        }

        @Override
        public EstoqueRangeGrupo[] newArray(int size) {
            return new EstoqueRangeGrupo[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The superclass data goes first so that super(in) in the Parcel constructor consumes it
        // before the three fields read here.
        super.writeToParcel(dest, flags);
        dest.writeDouble(maximo);
        dest.writeDouble(minimo);
        dest.writeInt(casasDecimais);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
