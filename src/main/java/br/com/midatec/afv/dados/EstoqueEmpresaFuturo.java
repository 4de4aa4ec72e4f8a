/*
 * Models the stock of one item code for a company at a location, with a nested LocaisEstoque and a
 * separately tracked selected amount, and makes it Parcelable. The full constructor starts the
 * selection at 0.0, and the setters can change any field afterwards. equals and hashCode cover all
 * six fields, so editing the selected amount changes the hash. An instance edited while it sits in
 * a hash-based set, or serves as a map key, may then no longer be found. Parcelling nests
 * LocaisEstoque as its own Parcelable, between the location string and the selected amount.
 */
package br.com.midatec.afv.dados;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Objects;

public class EstoqueEmpresaFuturo implements Parcelable {


    private String empresa;

    private String codigo;

    private double estoque;

    private String local;

    private LocaisEstoque locaisEstoque;

    /**
     * Starts at 0.0 in the full constructor and changes only through its setter.
     */
    private double estoqueSelecionado;

    /**
     * Leaves the strings and locaisEstoque null and both doubles at 0.0.
     */
    public EstoqueEmpresaFuturo() {
    }


    public EstoqueEmpresaFuturo(String empresa, String codigo, double estoque, String local, LocaisEstoque locaisEstoque) {
        this.empresa = empresa;
        this.codigo = codigo;
        this.estoque = estoque;
        this.local = local;
        this.locaisEstoque = locaisEstoque;
        this.estoqueSelecionado = 0.0;
    }


    @Override
    public String toString() {
        return "EstoqueEmpresaFuturo{" +
                "empresa='" + empresa + '\'' +
                ", codigo='" + codigo + '\'' +
                ", estoque=" + estoque +
                ", local='" + local + '\'' +
                ", locaisEstoque=" + locaisEstoque +
                ", estoqueSelecionado=" + estoqueSelecionado +
                '}';
    }


    public String getEmpresa() {
        return empresa;
    }

    public String getCodigo() {
        return codigo;
    }

    public double getEstoque() {
        return estoque;
    }

    public String getLocal() {
        return local;
    }

    public LocaisEstoque getLocaisEstoque() {
        return locaisEstoque;
    }

    public double getEstoqueSelecionado() {
        return estoqueSelecionado;
    }

    public void setEmpresa(String empresa) {
        this.empresa = empresa;
    }

    public void setCodigo(String codigo) {
        this.codigo = codigo;
    }

    public void setEstoque(double estoque) {
        this.estoque = estoque;
    }

    public void setLocal(String local) {
        this.local = local;
    }

    public void setLocaisEstoque(LocaisEstoque locaisEstoque) {
        this.locaisEstoque = locaisEstoque;
    }

    public void setEstoqueSelecionado(double estoqueSelecionado) {
        this.estoqueSelecionado = estoqueSelecionado;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.empresa);
        dest.writeString(this.codigo);
        dest.writeDouble(this.estoque);
        dest.writeString(this.local);
        // flags is passed through so the nested object is written under the same parcelling mode.
        // A null locaisEstoque is written as null.
        dest.writeParcelable(this.locaisEstoque, flags);
        dest.writeDouble(this.estoqueSelecionado);

    }

    protected EstoqueEmpresaFuturo(Parcel in) {
        this.empresa = in.readString();
        this.codigo = in.readString();
        this.estoque = in.readDouble();
        this.local = in.readString();
        // The LocaisEstoque class loader lets the Parcel resolve that class when it reads the
        // nested value. This read sits at the same position as the writeParcelable call above.
        this.locaisEstoque = in.readParcelable(LocaisEstoque.class.getClassLoader());
        this.estoqueSelecionado = in.readDouble();
    }

    public static final Creator<EstoqueEmpresaFuturo> CREATOR = new Creator<EstoqueEmpresaFuturo>() {
        @Override
        public EstoqueEmpresaFuturo createFromParcel(Parcel source) {
            return new EstoqueEmpresaFuturo(source);
        }

        @Override
        public EstoqueEmpresaFuturo[] newArray(int size) {
            return new EstoqueEmpresaFuturo[size];
        }
    };

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Comparing getClass, unlike instanceof, rejects subclasses, so equality stays symmetric.
        if (o == null || getClass() != o.getClass()) return false;
        EstoqueEmpresaFuturo that = (EstoqueEmpresaFuturo) o;
        // Double.compare and Double.valueOf(...).equals both treat NaN as equal to NaN and 0.0 as
        // different from -0.0, unlike ==.
        return Double.compare(that.estoque, estoque) == 0 &&
                Objects.equals(empresa, that.empresa) &&
                Objects.equals(codigo, that.codigo) &&
                Objects.equals(local, that.local) &&
                Double.valueOf(estoqueSelecionado).equals(that.estoqueSelecionado) &&
                Objects.equals(locaisEstoque, that.locaisEstoque);
    }

    @Override
    public int hashCode() {
        // Objects.hash boxes the doubles, and Double.hashCode follows the same bit-based rule as
        // the comparisons in equals, so equal instances hash alike.
        return Objects.hash(empresa, codigo, estoque, local, estoqueSelecionado, locaisEstoque);
    }


}
