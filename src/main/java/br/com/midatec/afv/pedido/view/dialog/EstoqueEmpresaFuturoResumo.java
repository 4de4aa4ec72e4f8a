/*
 * Holds a period date and a total value, and can be passed through a Parcel. The two static
 * builders turn a date-to-value map into a list sorted by period. One keeps an entry per date, and
 * the other sums the values per calendar month. equals and hashCode both use the period and the
 * total.
 */
package br.com.midatec.afv.pedido.view.dialog;

import android.os.Parcel;
import android.os.Parcelable;

import br.com.midatec.util.DataUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;
import java.util.Set;

public class EstoqueEmpresaFuturoResumo implements Parcelable {

    private Date periodo;
    private double valorTotal;

    public EstoqueEmpresaFuturoResumo() {
    }

    /**
     * Makes one entry per map key, sorted in ascending order, and leaves the map unchanged.
     */
    public static List<EstoqueEmpresaFuturoResumo> toList(HashMap<Date, Double> map) {
        List<EstoqueEmpresaFuturoResumo> resumos = new ArrayList<>();
        for (Date date : map.keySet()) {
            resumos.add(new EstoqueEmpresaFuturoResumo(date, map.get(date)));
        }
        Collections.sort(resumos, (o1, o2) -> o1.getPeriodo().compareTo(o2.getPeriodo()));
        return resumos;
    }

    /**
     * Each date is reduced to a year-month text key ending in day 01, and values with the same key
     * are added together. For example, two dates in the same month with values 2 and 3 give one
     * entry of 5. DataUtil.MIN gets day 31 instead, so it stays separate from other dates in its
     * month.
     */
    public static List<EstoqueEmpresaFuturoResumo> toListMonth(HashMap<Date, Double> map) {
        final List<EstoqueEmpresaFuturoResumo> resumos = new ArrayList<>();
        HashMap<String, Double> mapMensal = new HashMap<>();
        for (Date date : map.keySet()) {
            boolean ehAtrasado = date.equals(DataUtil.MIN);
            // Date.toString ends with the year, so the last token is the year. getMonth counts
            // from zero, hence the +1 and the zero padding to two digits.
            String[] p = date.toString().split(" ");
            String ano = String.valueOf(p[p.length - 1]);
            String mes = String.valueOf((date.getMonth() + 1));
            mes = mes.length() > 1 ? mes : "0".concat(mes);
            String key = ano.concat("-").concat(mes).concat(ehAtrasado ? "-31" : "-01");
            if (mapMensal.containsKey(key)) { // Se ja existe um item para o mes
                mapMensal.put(key, mapMensal.get(key) + map.get(date)); // Soma valor
            } else {
                mapMensal.put(key, map.get(date)); // Senao, firma valor normal
            }
        }

        Set<String> keys = mapMensal.keySet();
        for (String key : keys) {
            // This single key is mapped back to DataUtil.MIN instead of being parsed; every other
            // key goes through DataUtil.parse.
            Date d = key.equals("1969-12-31") ? DataUtil.MIN : DataUtil.parse(key);
            resumos.add(new EstoqueEmpresaFuturoResumo(d, mapMensal.get(key)));
        }

        Collections.sort(resumos, (o1, o2) -> o1.getPeriodo().compareTo(o2.getPeriodo()));
        return resumos;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        EstoqueEmpresaFuturoResumo that = (EstoqueEmpresaFuturoResumo) o;
        // Double.compare treats NaN as equal to itself, which is consistent with the boxed Double
        // used by hashCode.
        return Double.compare(that.valorTotal, valorTotal) == 0 &&
                Objects.equals(periodo, that.periodo);
    }

    public Date getPeriodo() {
        return periodo;
    }

    public double getValorTotal() {
        return valorTotal;
    }

    @Override
    public int hashCode() {
        return Objects.hash(periodo, valorTotal);
    }

    public void setPeriodo(Date periodo) {
        this.periodo = periodo;
    }

    public void setValorTotal(double valorTotal) {
        this.valorTotal = valorTotal;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the Parcel constructor: the period text first, then the
        // total. A null period is written as empty text.
        dest.writeString(periodo != null ? DataUtil.toString(periodo) : "");
        dest.writeDouble(this.valorTotal);
    }

    public EstoqueEmpresaFuturoResumo(Date periodo, double valorTotal) {
        this.periodo = periodo;
        this.valorTotal = valorTotal;
    }

    protected EstoqueEmpresaFuturoResumo(Parcel in) {
        // Fields are read in the same order that writeToParcel wrote them.
        this.periodo = DataUtil.parse(in.readString());
        this.valorTotal = in.readDouble();
    }

    public static final Parcelable.Creator<EstoqueEmpresaFuturoResumo> CREATOR = new Parcelable.Creator<EstoqueEmpresaFuturoResumo>() {
        @Override
        public EstoqueEmpresaFuturoResumo createFromParcel(Parcel source) {
            return new EstoqueEmpresaFuturoResumo(source);
        }

        @Override
        public EstoqueEmpresaFuturoResumo[] newArray(int size) {
            return new EstoqueEmpresaFuturoResumo[size];
        }
    };
}
