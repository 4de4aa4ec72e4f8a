/*
 * Defines the client sort options: each SorterCliente pairs a numeric value and a display text
 * with one ComparatorCliente constant, whose Comparator over Cliente getComparator hands out.
 * buildDefaultSorterByClientes builds the six offered options. Equality ignores the comparator,
 * and parceling stores it by enum name, so a restored option equals the freshly built one with the
 * same value and text.
 */
package br.com.midatec.afv.cliente.filtro;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import br.com.midatec.afv.R;
import br.com.midatec.afv.dados.Cliente;
import br.com.midatec.util.DataUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.List;

public class SorterCliente implements Parcelable {

    /**
     * In the default list this runs 0 to 5 in list order.
     */
    private int value;
    private String text;
    /**
     * An enum constant rather than a Comparator, so it can be parceled by name.
     */
    private ComparatorCliente comparator;

    public SorterCliente(int value, String text, ComparatorCliente comparator) {
        this.value = value;
        this.text = text;
        this.comparator = comparator;
    }

    public int getValue() {
        return value;
    }

    public String getText() {
        return text;
    }

    public Comparator<Cliente> getComparator() {
        return comparator.getComparator();
    }

    public void setValue(int value) {
        this.value = value;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setComparator(ComparatorCliente comparatorCliente) {
        this.comparator = comparatorCliente;
    }

    /**
     * Anything that renders the option through toString shows its label.
     */
    @Override
    public String toString() {
        return this.text;
    }

    /**
     * Compares only value and text; options differing only in comparator are equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        SorterCliente cliente = (SorterCliente) o;

        if (value != cliente.value) {
            return false;
        }
        return text != null ? text.equals(cliente.text) : cliente.text == null;
    }

    @Override
    public int hashCode() {
        // Uses the same two fields as equals, so equal options share a hash code.
        int result = value;
        result = 31 * result + (text != null ? text.hashCode() : 0);
        return result;
    }

    /**
     * The comparator is an enum constant, so the copy refers to the same one.
     */
    public SorterCliente(SorterCliente sorter) {
        this(sorter.value, sorter.text, sorter.comparator);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The read constructor relies on this exact order: value, text, comparator name.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.value);
        dest.writeString(this.text);
        dest.writeString(this.comparator.name());
    }

    protected SorterCliente(Parcel in) {
        this.value = in.readInt();
        this.text = in.readString();
        // valueOf throws IllegalArgumentException if no constant has the stored name.
        this.comparator = ComparatorCliente.valueOf(in.readString());
    }

    public static final Creator<SorterCliente> CREATOR = new Creator<SorterCliente>() {
        @Override
        public SorterCliente createFromParcel(Parcel source) {
            return new SorterCliente(source);
        }

        @Override
        public SorterCliente[] newArray(int size) {
            return new SorterCliente[size];
        }
    };

    /**
     * Each constant wraps one Comparator over Cliente; the Z-A and descending variants swap the
     * arguments rather than negating a result.
     */
    public enum ComparatorCliente {
        /**
         * Trims the company name and ignores case, so leading spaces or letter case do not change
         * the order.
         */
        COMPARATOR_BY_RAZAO_SOCIAL_AZ(new Comparator<Cliente>() {
            @Override
            public int compare(Cliente cliente0, Cliente cliente1) {
                return cliente0.getRazaoSocial().trim().compareToIgnoreCase(cliente1.getRazaoSocial().trim());
            }
        }), COMPARATOR_BY_RAZAO_SOCIAL_ZA(new Comparator<Cliente>() {
            @Override
            public int compare(Cliente cliente0, Cliente cliente1) {
                return cliente1.getRazaoSocial().trim().compareToIgnoreCase(cliente0.getRazaoSocial().trim());
            }
        }), COMPARATOR_BY_NOME_FANTASIA_AZ(new Comparator<Cliente>() {
            @Override
            public int compare(Cliente cliente0, Cliente cliente1) {

                String nomeFantasia0 = !cliente0.isPessoaFisica() ? cliente0.getNomeFantasia() : cliente0.getRazaoSocial();
                String nomeFantasia1 = !cliente1.isPessoaFisica() ? cliente1.getNomeFantasia() : cliente1.getRazaoSocial();

                return nomeFantasia0.trim().compareToIgnoreCase(nomeFantasia1.trim());
            }
        }), COMPARATOR_BY_NOME_FANTASIA_ZA(new Comparator<Cliente>() {
            @Override
            public int compare(Cliente cliente0, Cliente cliente1) {

                String nomeFantasia0 = !cliente0.isPessoaFisica() ? cliente0.getNomeFantasia() : cliente0.getRazaoSocial();
                String nomeFantasia1 = !cliente1.isPessoaFisica() ? cliente1.getNomeFantasia() : cliente1.getRazaoSocial();

                return nomeFantasia1.trim().compareToIgnoreCase(nomeFantasia0.trim());

            }
        }), COMPARATOR_BY_ULTIMA_COMPRA_CRESC(new Comparator<Cliente>() {
            @Override
            public int compare(Cliente cliente0, Cliente cliente1) {
                // The same reference, including both null, is equal; otherwise a missing or empty
                // date sorts before any dated client.
                if (cliente0.getUltimaCompra() == cliente1.getUltimaCompra()) {
                    return 0;
                } else {
                    if (cliente0.getUltimaCompra() == null || cliente0.getUltimaCompra().isEmpty()) {
                        // clients without a last purchase are equal to each other
                        return cliente1.getUltimaCompra() == null || cliente1.getUltimaCompra().isEmpty() ? 0 : -1;
                    } else if (cliente1.getUltimaCompra() == null || cliente1.getUltimaCompra().isEmpty()) {
                        return 1;
                    }
                }

                // Both dates are present here; they are converted with DataUtil and compared as
                // Calendar values, earliest first.
                Calendar calendarSorting0 = DataUtil.retornaDataTimeCalendar(cliente0.getUltimaCompra());
                Calendar calendarSorting1 = DataUtil.retornaDataTimeCalendar(cliente1.getUltimaCompra());

                return calendarSorting0.compareTo(calendarSorting1);
            }
        }), COMPARATOR_BY_ULTIMA_COMPRA_DECR(new Comparator<Cliente>() {
            @Override
            public int compare(Cliente cliente0, Cliente cliente1) {
                // Mirror of the ascending case: a missing or empty date compares greater, so
                // undated clients go last. Example: cliente0 dated and cliente1 empty gives -1,
                // putting cliente0 first.
                if (cliente0.getUltimaCompra() == cliente1.getUltimaCompra()) {
                    return 0;
                } else {
                    if (cliente1.getUltimaCompra() == null || cliente1.getUltimaCompra().isEmpty()) {
                        // clients without a last purchase are equal to each other
                        return cliente0.getUltimaCompra() == null || cliente0.getUltimaCompra().isEmpty() ? 0 : -1;
                    } else if (cliente0.getUltimaCompra() == null || cliente0.getUltimaCompra().isEmpty()) {
                        return 1;
                    }
                }

                Calendar calendarSorting0 = DataUtil.retornaDataTimeCalendar(cliente0.getUltimaCompra());
                Calendar calendarSorting1 = DataUtil.retornaDataTimeCalendar(cliente1.getUltimaCompra());

                // Arguments reversed, so the latest purchase comes first.
                return calendarSorting1.compareTo(calendarSorting0);
            }
        });

        private Comparator<Cliente> comparator;

        ComparatorCliente(Comparator<Cliente> comparator) {
            this.comparator = comparator;
        }

        public Comparator<Cliente> getComparator() {
            return comparator;
        }
    }

    /**
     * Builds a fresh list on each call, with values 0 to 5 matching list positions and labels read
     * from string resources.
     */
    public static List<SorterCliente> buildDefaultSorterByClientes(Context context) {
        List<SorterCliente> list = new ArrayList<>();
        list.add(new SorterCliente(0, context.getString(R.string.ordenar_cliente_razao_social_az), ComparatorCliente.COMPARATOR_BY_RAZAO_SOCIAL_AZ));
        list.add(new SorterCliente(1, context.getString(R.string.ordenar_cliente_razao_social_za), ComparatorCliente.COMPARATOR_BY_RAZAO_SOCIAL_ZA));
        list.add(new SorterCliente(2, context.getString(R.string.ordenar_cliente_nome_fantasia_az), ComparatorCliente.COMPARATOR_BY_NOME_FANTASIA_AZ));
        list.add(new SorterCliente(3, context.getString(R.string.ordenar_cliente_nome_fantasia_za), ComparatorCliente.COMPARATOR_BY_NOME_FANTASIA_ZA));
        list.add(new SorterCliente(4, context.getString(R.string.ordenar_cliente_ultima_compra_cresc), ComparatorCliente.COMPARATOR_BY_ULTIMA_COMPRA_CRESC));
        list.add(new SorterCliente(5, context.getString(R.string.ordenar_cliente_ultima_compra_decres), ComparatorCliente.COMPARATOR_BY_ULTIMA_COMPRA_DECR));
        return list;
    }
}
