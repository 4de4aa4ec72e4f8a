/*
 * Describes one discount tier for a company, package and price table, valid over a quantity band,
 * and can be sent between Android components as a Parcelable. isFaixaQuantidade decides whether a
 * quantity falls in the band and treats a zero bound as open. Identity for equals and hashCode
 * rests on the four codes plus the two bounds, so price, discount percentage, the price-change
 * flag and the multiple do not affect equality.
 */
package br.com.midatec.afv.dados;

import android.os.Parcel;
import android.os.Parcelable;

import br.com.midatec.util.Objects;

public class DescontoProgressivo implements Parcelable {

    private String codigo;
    private String codigoEmpresa;
    private String codigoEmbalagem;
    private String codigoTabPreco;
    private int qtdDe;
    private int qtdAte;
    private double preco;
    private double percDescontoPromocional;
    private String alteraPreco;
    private double multiplo;

    public DescontoProgressivo(String codigo, String codigoEmpresa, String codigoEmbalagem, String codigoTabPreco,
                               int qtdDe, int qtdAte, double preco, double percDescontoPromocional,
                               String alteraPreco, double multiplo) {
        this.codigo = codigo;
        this.codigoEmpresa = codigoEmpresa;
        this.codigoEmbalagem = codigoEmbalagem;
        this.codigoTabPreco = codigoTabPreco;
        this.qtdDe = qtdDe;
        this.qtdAte = qtdAte;
        this.preco = preco;
        this.percDescontoPromocional = percDescontoPromocional;
        this.alteraPreco = alteraPreco;
        this.multiplo = multiplo;
    }

    /**
     * Bounds are inclusive and a zero bound means no limit on that side. With de=0 and ate=10, 10
     * is accepted but 10.5 is not. With de=5 and ate=0, both 5 and 1000 are accepted. With de=5
     * and ate=10, 4 and 11 are rejected. When both bounds are zero, any quantity of zero or more
     * matches. The double quantity is compared with int bounds, so 9.5 counts as inside 5..10.
     */
    public boolean isFaixaQuantidade(double quantidade) {
        boolean isFaixa = (getQtdDe() == 0 && getQtdAte() >= quantidade)
                || (getQtdDe() <= quantidade && getQtdAte() == 0)
                || (getQtdDe() <= quantidade && getQtdAte() >= quantidade);
        return isFaixa;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof DescontoProgressivo)) {
            return false;
        }

        DescontoProgressivo descontoProgressivo = (DescontoProgressivo) obj;

        // The fields compared here must stay in step with hashCode; adding a field to only one of
        // the two breaks hashed collections.
        boolean iguais = this.codigo.equals(descontoProgressivo.codigo)
                && this.codigoEmpresa.equals(descontoProgressivo.codigoEmpresa)
                && this.codigoEmbalagem.equals(descontoProgressivo.codigoEmbalagem)
                && this.codigoTabPreco.equals(descontoProgressivo.codigoTabPreco)
                && this.qtdDe == descontoProgressivo.qtdDe
                && this.qtdAte == descontoProgressivo.qtdAte;

        return iguais;
    }

    @Override
    public int hashCode() {
        // Uses the same six fields that equals compares, in the same order.
        return Objects.hash(codigo, codigoEmpresa, codigoEmbalagem, codigoTabPreco, qtdDe, qtdAte);
    }

    /**
     * True only for the exact uppercase string "N"; any other value returns false, lowercase
     * included.
     */
    public boolean isNaoAlteraPreco() {
        return alteraPreco.equals("N");
    }

    public String getAlteraPreco() {
        return alteraPreco;
    }

    public String getCodigo() {
        return codigo;
    }

    public String getCodigoEmbalagem() {
        return codigoEmbalagem;
    }

    public String getCodigoEmpresa() {
        return codigoEmpresa;
    }

    public String getCodigoTabPreco() {
        return codigoTabPreco;
    }

    public double getMultiplo() {
        return multiplo;
    }

    public double getPercDescontoPromocional() {
        return percDescontoPromocional;
    }

    public double getPreco() {
        return preco;
    }

    public int getQtdAte() {
        return qtdAte;
    }

    public int getQtdDe() {
        return qtdDe;
    }

    public void setAlteraPreco(String alteraPreco) {
        this.alteraPreco = alteraPreco;
    }

    public void setCodigo(String codigo) {
        this.codigo = codigo;
    }

    public void setCodigoEmbalagem(String codigoEmbalagem) {
        this.codigoEmbalagem = codigoEmbalagem;
    }

    public void setCodigoEmpresa(String codigoEmpresa) {
        this.codigoEmpresa = codigoEmpresa;
    }

    public void setCodigoTabPreco(String codigoTabPreco) {
        this.codigoTabPreco = codigoTabPreco;
    }

    public void setMultiplo(double multiplo) {
        this.multiplo = multiplo;
    }

    public void setPercDescontoPromocional(double percDescontoPromocional) {
        this.percDescontoPromocional = percDescontoPromocional;
    }

    public void setPreco(double preco) {
        this.preco = preco;
    }

    public void setQtdAte(int qtdAte) {
        this.qtdAte = qtdAte;
    }

    public void setQtdDe(int qtdDe) {
        this.qtdDe = qtdDe;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // The write order must match the read order in the Parcel constructor field by field,
        // including the type of each call; a mismatch shifts every later value.
        parcel.writeString(codigo);
        parcel.writeString(codigoEmpresa);
        parcel.writeString(codigoEmbalagem);
        parcel.writeString(codigoTabPreco);
        parcel.writeInt(qtdDe);
        parcel.writeInt(qtdAte);
        parcel.writeDouble(preco);
        parcel.writeDouble(percDescontoPromocional);
        parcel.writeString(alteraPreco);
        parcel.writeDouble(multiplo);
    }

    /**
     * Reads the fields in the exact sequence writeToParcel wrote them; CREATOR calls this
     * constructor to rebuild the tier on the receiving side.
     */
    protected DescontoProgressivo(Parcel parcel) {
        codigo = parcel.readString();
        codigoEmpresa = parcel.readString();
        codigoEmbalagem = parcel.readString();
        codigoTabPreco = parcel.readString();
        qtdDe = parcel.readInt();
        qtdAte = parcel.readInt();
        preco = parcel.readDouble();
        percDescontoPromocional = parcel.readDouble();
        alteraPreco = parcel.readString();
        multiplo = parcel.readDouble();
    }

    public static final Parcelable.Creator<DescontoProgressivo> CREATOR = new Parcelable.Creator<DescontoProgressivo>() {

        @Override
        public DescontoProgressivo createFromParcel(Parcel parcel) {
            return new DescontoProgressivo(parcel);
        }

        @Override
        public DescontoProgressivo[] newArray(int i) {
            return new DescontoProgressivo[i];
        }
    };
}
