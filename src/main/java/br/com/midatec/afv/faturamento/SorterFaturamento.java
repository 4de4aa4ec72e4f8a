/*
 * Pairs a numeric id and a display label with one of four fixed orderings for Faturamento lists,
 * and lets that pairing travel inside a Parcel. buildDefaultSorterByFaturamento builds the
 * standard options from string resources. The ordering is held as an enum constant rather than a
 * raw Comparator, so writeToParcel can store its name and the Parcel constructor can restore it
 * with valueOf. Callers sort by taking getComparator(), which unwraps the enum's Comparator.
 * Equality and hash use only the id and the label, so two sorters that differ only in ordering are
 * equal.
 */
package br.com.midatec.afv.faturamento;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import br.com.midatec.afv.R;
import br.com.midatec.afv.dados.Faturamento;
import br.com.midatec.util.DataUtil;
import br.com.midatec.util.Objects;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.List;

public class SorterFaturamento implements Parcelable {

    private int value;
    private String text;

    /**
     * May be null: writeToParcel records that case with a 0 flag byte, and getComparator requires
     * it to be set.
     */
    private ComparatorFaturamento comparator;

    public SorterFaturamento(int value, String text, ComparatorFaturamento comparator) {
        this.value = value;
        this.text = text;
        this.comparator = comparator;
    }

    /**
     * Returns four options in this order: emission oldest first (0), emission newest first (1),
     * invoice number ascending (2), invoice number descending (3). Labels come from ctx.getString,
     * so they follow the app's current resources.
     */
    public static List<SorterFaturamento> buildDefaultSorterByFaturamento(Context ctx){
        List<SorterFaturamento> sorters = new ArrayList<>();

        sorters.add(new SorterFaturamento(0, ctx.getString(R.string.ordenar_emissao_antigo_recente), ComparatorFaturamento
                .COMPARATOR_BY_EMISSAO_ANTIGO_RECENTE));
        sorters.add(new SorterFaturamento(1, ctx.getString(R.string.ordenar_emissao_recente_antigo), ComparatorFaturamento
                .COMPARATOR_BY_EMISSAO_RECENTE_ANTIGO));
        sorters.add(new SorterFaturamento(2, ctx.getString(R.string.ordenar_nota_fiscal_crescente),
                ComparatorFaturamento.COMPARATOR_BY_NOTAFISCAL_CRESC));
        sorters.add(new SorterFaturamento(3, ctx.getString(R.string.ordenar_nota_fiscal_decrescente),
                ComparatorFaturamento.COMPARATOR_BY_NOTAFISCAL_DECRE));

        return sorters;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        SorterFaturamento that = (SorterFaturamento) o;

        // The comparator is deliberately not compared, matching hashCode.
        if (value != that.value) return false;
        return Objects.equals(text, that.text);
    }

    public Comparator<Faturamento> getComparator() {
        return comparator.getComparator();
    }

    public String getText() {
        return text;
    }

    public int getValue() {
        return value;
    }

    @Override
    public int hashCode() {
        int result = value;
        // Uses the usual 31-multiplier combine with a null label counted as 0, and stays
        // consistent with equals.
        result = 31 * result + (text != null ? text.hashCode() : 0);
        return result;
    }

    public void setComparator(ComparatorFaturamento comparator) {
        this.comparator = comparator;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setValue(int value) {
        this.value = value;
    }

    @Override
    public String toString() {
        // The label is returned, so any widget that renders items through toString shows the
        // sorter's text.
        return text;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order is int, string, flag byte, then an optional enum name; the Parcel
        // constructor must read in exactly this order.
        dest.writeInt(this.value);
        dest.writeString(this.text);
        if (comparator != null) {
            dest.writeByte((byte) 1);
            // Stored by constant name, so restoring depends on the name and not on the constant's
            // position in the enum.
            dest.writeString(this.comparator.name());
        } else {
            dest.writeByte((byte) 0);
        }
    }

    protected SorterFaturamento(Parcel in) {
        this.value = in.readInt();
        this.text = in.readString();
        // A 0 flag leaves comparator null, mirroring a null comparator on write.
        if (in.readByte() == 1) {
            this.comparator = ComparatorFaturamento.valueOf(in.readString());
        }
    }

    public static final Creator<SorterFaturamento> CREATOR = new Creator<SorterFaturamento>() {
        @Override
        public SorterFaturamento createFromParcel(Parcel source) {
            return new SorterFaturamento(source);
        }

        @Override
        public SorterFaturamento[] newArray(int size) {
            return new SorterFaturamento[size];
        }
    };

    /**
     * Each constant wraps one stateless Comparator; the enum form is what makes the ordering
     * parcelable by name.
     */
    public enum ComparatorFaturamento {
        COMPARATOR_BY_EMISSAO_RECENTE_ANTIGO(new Comparator<Faturamento>() {
            @Override
            public int compare(Faturamento o1, Faturamento o2) {
                // Both emission values are parsed into Calendars on every comparison; comparing c2
                // to c1 puts the newest first.
                final Calendar c1 = DataUtil.retornaDataTimeCalendar(o1.getEmissao());
                final Calendar c2 = DataUtil.retornaDataTimeCalendar(o2.getEmissao());
                return c2.compareTo(c1);
            }
        }),

        COMPARATOR_BY_EMISSAO_ANTIGO_RECENTE(new Comparator<Faturamento>() {
            @Override
            public int compare(Faturamento o1, Faturamento o2) {
                final Calendar c1 = DataUtil.retornaDataTimeCalendar(o1.getEmissao());
                final Calendar c2 = DataUtil.retornaDataTimeCalendar(o2.getEmissao());
                return c1.compareTo(c2);
            }
        }),

        COMPARATOR_BY_NOTAFISCAL_CRESC(new Comparator<Faturamento>() {
            @Override
            public int compare(Faturamento o1, Faturamento o2) {
                // Invoice numbers are compared as trimmed, case-insensitive text, so ordering is
                // lexicographic, for example "10" sorts before "9".
                return o1.getNotaFiscal().trim().compareToIgnoreCase(o2.getNotaFiscal().trim());
            }
        }),

        COMPARATOR_BY_NOTAFISCAL_DECRE(new Comparator<Faturamento>() {
            @Override
            public int compare(Faturamento o1, Faturamento o2) {
                // Same rule as the ascending case with the arguments swapped, giving descending
                // order.
                return o2.getNotaFiscal().trim().compareToIgnoreCase(o1.getNotaFiscal().trim());
            }
        });

        private Comparator<Faturamento> comparator;

        ComparatorFaturamento(Comparator<Faturamento> comparator) {
            this.comparator = comparator;
        }

        public Comparator<Faturamento> getComparator() {
            return comparator;
        }
    }
}
