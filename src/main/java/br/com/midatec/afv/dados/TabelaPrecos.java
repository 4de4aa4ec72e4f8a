/*
 * Models a price table as a data holder that also answers order-validation questions. It checks
 * whether a total reaches the minimum, whether the average installment reaches the floor, and
 * whether a total exceeds the maximum, and it reads the single-letter flags. A threshold of zero
 * or less switches its check off. Identity rests on codigo together with codigoEmpresa. Instances
 * cross Android component boundaries through Parcelable, where writeToParcel and the Parcel
 * constructor must keep the same field order, and clone gives a field-by-field copy.
 */
package br.com.midatec.afv.dados;

import android.os.Parcel;
import android.os.Parcelable;

import br.com.midatec.util.Objects;
import br.com.midatec.util.StringUtils;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

@SuppressWarnings("WeakerAccess")
public class TabelaPrecos implements Parcelable {

    private String codigo;
    private String descricao;
    private String praca;
    /**
     * Price-change flag read by isPrecoFixo ("N") and isPrecoFixoDescontoCab ("X"); any other
     * value, null included, makes both false.
     */
    private String alteraPreco;
    /**
     * Semicolon-separated list parsed by relacaoUFToList, where characters other than letters and
     * semicolons are dropped.
     */
    private String relacaoUF;
    private String prazosPermitidos;
    private String cobrancasPermitidas;
    /**
     * tabelaExclusiva, tabelaIsenta and exibeRetorno are flags where only an exact "S" reads as
     * true.
     */
    private String tabelaExclusiva;
    private String tabelaIsenta;
    private String codigoEmpresa;
    private String exibeRetorno;
    /**
     * Monetary thresholds: a value of zero or less disables the related check, as decided by the
     * has* methods.
     */
    private double valorMinimo;
    private double valorParcelaMinima;
    private double valorMaximo;
    private String relacaoregiao;
    private String tiposFrete;
    private double valorMinimoEntradaFutura;
    private double valorParcelaMinimaEntradaFutura;
    private int comportamentoValorPedidoFuturo;

    /**
     * Leaves every String null and every number zero, so all threshold checks pass, and equals
     * returns false against anything but this same object until codigo is set.
     */
    public TabelaPrecos() {

    }

    /**
     * Key-only instance; codigoEmpresa stays null, so it equals only tables with the same codigo
     * whose codigoEmpresa is also null.
     */
    public TabelaPrecos(String codigo) {
        this.codigo = codigo;
    }

    /**
     * Assigns every field; exibeRetorno goes through its setter, which only stores it.
     */
    public TabelaPrecos(String codigo,
                        String descricao,
                        String praca,
                        String alteraPreco,
                        String relacaoUF,
                        String prazosPermitidos,
                        String cobrancasPermitidas,
                        String tabelaExclusiva,
                        String tabelaIsenta,
                        String codigoEmpresa,
                        String exibeRetorno,
                        double valorMinimo,
                        double valorParcelaMinima,
                        double valorMaximo,
                        String relacaoregiao,
                        String tiposFrete,
                        double valorMinimoEntradaFutura,
                        double valorParcelaMinimaEntradaFutura,
                        int comportamentoValorPedidoFuturo) {
        this.codigo = codigo;
        this.descricao = descricao;
        this.praca = praca;
        this.alteraPreco = alteraPreco;
        this.relacaoUF = relacaoUF;
        this.prazosPermitidos = prazosPermitidos;
        this.cobrancasPermitidas = cobrancasPermitidas;
        this.tabelaExclusiva = tabelaExclusiva;
        this.tabelaIsenta = tabelaIsenta;
        this.codigoEmpresa = codigoEmpresa;
        this.valorMinimo = valorMinimo;
        this.valorParcelaMinima = valorParcelaMinima;
        this.valorMaximo = valorMaximo;
        this.relacaoregiao = relacaoregiao;
        this.tiposFrete = tiposFrete;
        setExibeRetorno(exibeRetorno);
        this.valorMinimoEntradaFutura = valorMinimoEntradaFutura;
        this.valorParcelaMinimaEntradaFutura = valorParcelaMinimaEntradaFutura;
        this.comportamentoValorPedidoFuturo = comportamentoValorPedidoFuturo;
    }

    /**
     * Two tables are equal when both codigo values are non-null and equal and their codigoEmpresa
     * values match, with null matching only null. Example: ("01", "E1") equals ("01", "E1") but
     * not ("01", null). A null codigo on either side gives false even when every other field
     * agrees; only the identity check on the same object gets past that.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // Runs before the class test so that a null codigo returns early; without it,
        // codigo.equals at the end would throw.
        if (this.codigo == null) {
            return false;
        }
        if (getClass() != obj.getClass())
            return false;
        TabelaPrecos other = (TabelaPrecos) obj;
        if (other.codigo == null) {
            return false;
        }
        if (codigoEmpresa == null) {
            if (other.codigoEmpresa != null)
                return false;
        } else if (!codigoEmpresa.equals(other.codigoEmpresa))
            return false;
        return codigo.equals(other.codigo);
    }

    public String getAlteraPreco() {
        return alteraPreco;
    }

    public String getCobrancasPermitidas() {
        return cobrancasPermitidas;
    }

    public String getCodigo() {
        return codigo;
    }

    public String getCodigoEmpresa() {
        return codigoEmpresa;
    }

    public int getComportamentoValorPedidoFuturo() {
        return comportamentoValorPedidoFuturo;
    }

    public String getDescricao() {
        return descricao;
    }

    public String getExibeRetorno() {
        return exibeRetorno;
    }

    public String getPraca() {
        return praca;
    }

    public String getPrazosPermitidos() {
        return prazosPermitidos;
    }

    public String getRelacaoUF() {
        return relacaoUF;
    }

    public String getRelacaoregiao() {
        return relacaoregiao;
    }

    public String getTabelaExclusiva() {
        return tabelaExclusiva;
    }

    public String getTabelaIsenta() {
        return tabelaIsenta;
    }

    public String getTiposFrete() {
        return tiposFrete;
    }

    public double getValorMaximo() {
        return valorMaximo;
    }

    public double getValorMinimo() {
        return valorMinimo;
    }

    public double getValorMinimoEntradaFutura() {
        return valorMinimoEntradaFutura;
    }

    public double getValorParcelaMinima() {
        return valorParcelaMinima;
    }

    public double getValorParcelaMinimaEntradaFutura() {
        return valorParcelaMinimaEntradaFutura;
    }

    /**
     * Each has* method treats only a strictly positive threshold as configured; zero or a negative
     * value means no limit.
     */
    public boolean hasValorMaximo() {
        return valorMaximo > 0;
    }

    public boolean hasValorMinimo() {
        return valorMinimo > 0;
    }

    public boolean hasValorMinimoEntradaFutura() {
        return valorMinimoEntradaFutura > 0;
    }

    public boolean hasValorParcelaMinima() {
        return valorParcelaMinima > 0;
    }

    public boolean hasValorParcelaMinimaEntradaFutura() {
        return valorParcelaMinimaEntradaFutura > 0;
    }

    /**
     * Hashes the same two fields that equals compares, so equal tables produce equal hashes.
     */
    @Override
    public int hashCode() {
        return Objects.hash(codigo, codigoEmpresa);
    }

    /**
     * Passes when no minimum is set or the total reaches it inclusively: with valorMinimo 100, a
     * total of 100 passes and 99.99 fails.
     */
    public boolean isAtingiuValorMinimo(final double valorTotalPedido) {
        return !hasValorMinimo() || valorTotalPedido >= valorMinimo;
    }

    /**
     * Same inclusive rule as isAtingiuValorMinimo, against the future-entry minimum.
     */
    public boolean isAtingiuValorMinimoEntradaFutura(final double valorTotalPedido) {
        return !hasValorMinimoEntradaFutura() || valorTotalPedido >= valorMinimoEntradaFutura;
    }

    /**
     * Compares the average installment valorPedido / qtdParcelas with the floor: 300 over 3
     * installments gives 100, which passes a floor of 100. The division is in double, so a
     * qtdParcelas of zero does not throw. It yields Infinity for a positive total, which passes,
     * and NaN for a zero total, which fails.
     */
    public boolean isAtingiuValorParcelaMinima(final double valorPedido, final int qtdParcelas) {
        return !hasValorParcelaMinima() || (valorPedido / qtdParcelas) >= valorParcelaMinima;
    }

    /**
     * Same installment rule as isAtingiuValorParcelaMinima, using the future-entry floor.
     */
    public boolean isAtingiuValorParcelaMinimaEntradaFutura(final double valorPedido, final int qtdParcelas) {
        return !hasValorParcelaMinimaEntradaFutura() ||
                (valorPedido / qtdParcelas) >= valorParcelaMinimaEntradaFutura;
    }

    /**
     * Flag checks compare against an exact uppercase literal, so a lowercase or padded value, or
     * null, reads as false.
     */
    public boolean isExclusiva() {
        return "S".equals(tabelaExclusiva);
    }

    public boolean isExibeRetorno() {
        return "S".equals(exibeRetorno);
    }

    public boolean isIsenta() {
        return "S".equals(tabelaIsenta);
    }

    /**
     * "N" means fixed price; "X" is the separate mode tested by isPrecoFixoDescontoCab, so at most
     * one of the two is true.
     */
    public boolean isPrecoFixo() {
        return "N".equals(alteraPreco);
    }

    public boolean isPrecoFixoDescontoCab() {
        return "X".equals(alteraPreco);
    }

    /**
     * Strict comparison: a total equal to valorMaximo is not over it, and with no maximum set this
     * is always false.
     */
    public boolean isUltrapassouValorMaximo(final double valorPedido) {
        return hasValorMaximo() && valorPedido > valorMaximo;
    }

    /**
     * Builds a new set on each call; a null relacaoUF gives an empty set, and otherwise the
     * trimmed text is checked with StringUtils first. Parsing strips every character except ASCII
     * letters and semicolons, then splits on ';'. Example: " SP; rj ;MG;" becomes "SP;rj;MG;" and
     * yields {SP, rj, MG}. split drops the trailing empty piece, but an inner ";;" adds an empty
     * string. Case is kept and duplicates collapse in the set.
     */
    public Set<String> relacaoUFToList() {
        Set<String> relacaoUfList = new HashSet<>();
        if (this.relacaoUF != null && !StringUtils.isNullOrEmpty(this.relacaoUF.trim())) {
            String relacaoUF = this.relacaoUF.replaceAll("[^A-Za-z;]", "");
            relacaoUfList.addAll(Arrays.asList(relacaoUF.split("[;]")));
        }

        return relacaoUfList;
    }

    public void setAlteraPreco(String alteraPreco) {
        this.alteraPreco = alteraPreco;
    }

    public void setCobrancasPermitidas(String cobrancasPermitidas) {
        this.cobrancasPermitidas = cobrancasPermitidas;
    }

    public void setCodigo(String codigo) {
        this.codigo = codigo;
    }

    public void setCodigoEmpresa(String codigoEmpresa) {
        this.codigoEmpresa = codigoEmpresa;
    }

    public void setComportamentoValorPedidoFuturo(int comportamentoValorPedidoFuturo) {
        this.comportamentoValorPedidoFuturo = comportamentoValorPedidoFuturo;
    }

    public void setDescricao(String descricao) {
        this.descricao = descricao;
    }

    public void setExibeRetorno(String exibeRetorno) {
        this.exibeRetorno = exibeRetorno;
    }

    public void setPraca(String praca) {
        this.praca = praca;
    }

    public void setPrazosPermitidos(String prazosPermitidos) {
        this.prazosPermitidos = prazosPermitidos;
    }

    public void setRelacaoUF(String relacaoUF) {
        this.relacaoUF = relacaoUF;
    }

    public void setRelacaoregiao(String relacaoregiao) {
        this.relacaoregiao = relacaoregiao;
    }

    public void setTabelaExclusiva(String tabelaExclusiva) {
        this.tabelaExclusiva = tabelaExclusiva;
    }

    public void setTabelaIsenta(String tabelaIsenta) {
        this.tabelaIsenta = tabelaIsenta;
    }

    public void setTiposFrete(String tiposFrete) {
        this.tiposFrete = tiposFrete;
    }

    public void setValorMaximo(double valorMaximo) {
        this.valorMaximo = valorMaximo;
    }

    public void setValorMinimo(double valorMinimo) {
        this.valorMinimo = valorMinimo;
    }

    public void setValorMinimoEntradaFutura(double valorMinimoEntradaFutura) {
        this.valorMinimoEntradaFutura = valorMinimoEntradaFutura;
    }

    public void setValorParcelaMinima(double valorParcelaMinima) {
        this.valorParcelaMinima = valorParcelaMinima;
    }

    public void setValorParcelaMinimaEntradaFutura(double valorParcelaMinimaEntradaFutura) {
        this.valorParcelaMinimaEntradaFutura = valorParcelaMinimaEntradaFutura;
    }

    /**
     * Returns only descricao, which may be null.
     */
    @Override
    public String toString() {
        return descricao;
    }

    /**
     * Builds a new instance through the no-arg constructor, not Object.clone, and copies all
     * nineteen fields through setters. The String fields are immutable, so sharing them keeps the
     * copy independent. A new field must be added here as well as in both Parcel methods.
     */
    @Override
    public TabelaPrecos clone() {
        TabelaPrecos clone = new TabelaPrecos();
        clone.setCodigo(this.getCodigo());
        clone.setDescricao(this.getDescricao());
        clone.setPraca(this.getPraca());
        clone.setAlteraPreco(this.getAlteraPreco());
        clone.setRelacaoUF(this.getRelacaoUF());
        clone.setPrazosPermitidos(this.getPrazosPermitidos());
        clone.setCobrancasPermitidas(this.getCobrancasPermitidas());
        clone.setTabelaExclusiva(this.getTabelaExclusiva());
        clone.setTabelaIsenta(this.getTabelaIsenta());
        clone.setCodigoEmpresa(this.getCodigoEmpresa());
        clone.setExibeRetorno(this.getExibeRetorno());
        clone.setValorMinimo(this.getValorMinimo());
        clone.setValorParcelaMinima(this.getValorParcelaMinima());
        clone.setValorMaximo(this.getValorMaximo());
        clone.setRelacaoregiao(this.getRelacaoregiao());
        clone.setTiposFrete(this.getTiposFrete());
        clone.setValorMinimoEntradaFutura(this.getValorMinimoEntradaFutura());
        clone.setValorParcelaMinimaEntradaFutura(this.getValorParcelaMinimaEntradaFutura());
        clone.setComportamentoValorPedidoFuturo(this.getComportamentoValorPedidoFuturo());

        return clone;
    }

    /**
     * No file descriptors are written, so no special content flags are reported.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes fields in a fixed order that the Parcel constructor reads back one for one.
     * Reordering, adding or removing a field on one side only shifts every later read. Strings may
     * be null; the doubles and the int are written as primitives.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.codigo);
        dest.writeString(this.descricao);
        dest.writeString(this.praca);
        dest.writeString(this.alteraPreco);
        dest.writeString(this.relacaoUF);
        dest.writeString(this.prazosPermitidos);
        dest.writeString(this.cobrancasPermitidas);
        dest.writeString(this.tabelaExclusiva);
        dest.writeString(this.tabelaIsenta);
        dest.writeString(this.codigoEmpresa);
        dest.writeString(this.exibeRetorno);
        dest.writeDouble(this.valorMinimo);
        dest.writeDouble(this.valorParcelaMinima);
        dest.writeDouble(this.valorMaximo);
        dest.writeString(this.relacaoregiao);
        dest.writeString(this.tiposFrete);
        dest.writeDouble(this.valorMinimoEntradaFutura);
        dest.writeDouble(this.valorParcelaMinimaEntradaFutura);
        dest.writeInt(this.comportamentoValorPedidoFuturo);
    }

    /**
     * Reads fields in exactly the order writeToParcel wrote them.
     */
    protected TabelaPrecos(Parcel in) {
        this.codigo = in.readString();
        this.descricao = in.readString();
        this.praca = in.readString();
        this.alteraPreco = in.readString();
        this.relacaoUF = in.readString();
        this.prazosPermitidos = in.readString();
        this.cobrancasPermitidas = in.readString();
        this.tabelaExclusiva = in.readString();
        this.tabelaIsenta = in.readString();
        this.codigoEmpresa = in.readString();
        this.exibeRetorno = in.readString();
        this.valorMinimo = in.readDouble();
        this.valorParcelaMinima = in.readDouble();
        this.valorMaximo = in.readDouble();
        this.relacaoregiao = in.readString();
        this.tiposFrete = in.readString();
        this.valorMinimoEntradaFutura = in.readDouble();
        this.valorParcelaMinimaEntradaFutura = in.readDouble();
        this.comportamentoValorPedidoFuturo = in.readInt();
    }

    /**
     * Android finds this static field by name to rebuild instances and arrays from a Parcel.
     */
    public static final Parcelable.Creator<TabelaPrecos> CREATOR = new Parcelable.Creator<TabelaPrecos>() {
        @Override
        public TabelaPrecos createFromParcel(Parcel source) {
            return new TabelaPrecos(source);
        }

        @Override
        public TabelaPrecos[] newArray(int size) {
            return new TabelaPrecos[size];
        }
    };
}
