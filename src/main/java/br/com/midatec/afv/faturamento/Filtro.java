/*
 * Holds the criteria for narrowing billing records: an inclusive issue-date period, a text query
 * that can be tied to one searchable field, and a sort order. apply tests one record against the
 * period and the query, while sorting is left to the caller through getSort. The filter can be
 * copied and is passed around as a Parcelable, whose write and read sides handle the fields in the
 * same fixed order. TipoFiltroQuery defines the searchable fields and performs the
 * case-insensitive substring match.
 */
package br.com.midatec.afv.faturamento;

import android.os.Parcel;
import android.os.Parcelable;

import br.com.midatec.afv.dados.Cliente;
import br.com.midatec.afv.dados.Faturamento;
import br.com.midatec.util.DataUtil;
import br.com.midatec.util.StringUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class Filtro implements Parcelable {

    /**
     * Period bounds; the period counts only when both are set.
     */
    private Date de = null;
    private Date ate = null;

    private String query = null;
    private TipoFiltroQuery tipoFiltroQuery = null;
    private SorterFaturamento sorterFaturamento;

    public Filtro() {

    }

    /**
     * Copies the fields by reference, so the Date objects and the sorter are shared with the
     * source filter; a null source gives an empty filter.
     */
    public Filtro(Filtro other) {
        if (other != null) {
            ate = other.getAte();
            de = other.getDe();
            query = other.getQuery();
            tipoFiltroQuery = other.getTipoFiltroQuery();
            sorterFaturamento = other.getSort();
        }
    }

    /**
     * Parses the issue date with DataUtil and accepts it when de <= data <= ate, so a record
     * issued exactly at either bound passes. A blank or unparseable date, or a missing bound,
     * rejects the record.
     */
    private boolean isNoPeriodo(Faturamento faturamento) {

        if (StringUtils.isNullOrEmpty(faturamento.getEmissao())) {
            return false;
        }

        Date data = DataUtil.parse(faturamento.getEmissao());

        if (data == null || de == null || ate == null) {
            return false;
        }

        return data.compareTo(de) >= 0 && data.compareTo(ate) <= 0;
    }

    private void setPeriodo(Date de, Date ate) {
        this.de = de;
        this.ate = ate;
    }

    public void addPeriodo(Date de, Date ate) {
        setPeriodo(de, ate);
    }

    /**
     * A set period is checked first. With a query and a chosen field, that field alone decides;
     * with a query and no field, the record passes if any field type matches. Without a query,
     * every non-null record in the period passes, so a filter holding only a sort keeps all
     * records.
     */
    public final boolean apply(Faturamento faturamento) {

        if (faturamento == null) {
            return false;
        }

        if (hasFitroPorPeriodo() && !isNoPeriodo(faturamento)) {
            return false;
        }

        if (hasFiltroPorQuery()) {

            if (tipoFiltroQuery != null) {
                return tipoFiltroQuery.doFilter(faturamento, query);
            } else {
                for (TipoFiltroQuery tipoFiltroQuery : TipoFiltroQuery.values()) {
                    if (tipoFiltroQuery.doFilter(faturamento, query)) {
                        return true;
                    }
                }

                return false;
            }

        }

        return true;
    }

    public Date getAte() {
        return ate;
    }

    public Date getDe() {
        return de;
    }

    public String getQuery() {
        return query;
    }

    public SorterFaturamento getSort() {
        return sorterFaturamento;
    }

    public TipoFiltroQuery getTipoFiltroQuery() {
        return tipoFiltroQuery;
    }

    public boolean hasFiltroPorQuery() {
        return !StringUtils.isNullOrEmpty(query);
    }

    public boolean hasFitroPorPeriodo() {
        return (de != null && ate != null);
    }

    public boolean hasOrder() {
        return sorterFaturamento != null;
    }

    /**
     * A filter that holds only a sort order is not empty, so the task still runs to sort the list.
     */
    public boolean isEmpty() {
        return !hasFiltroPorQuery() && !hasFitroPorPeriodo() && !hasOrder();
    }

    public void removePeriodo() {
        setPeriodo(null, null);
    }

    public void setAte(Date ate) {
        this.ate = ate;
    }

    public void setDe(Date de) {
        this.de = de;
    }

    public void setQuery(String query) {
        this.query = query;
    }

    public void setSort(SorterFaturamento sort) {
        sorterFaturamento = sort;
    }

    public void setTipoFiltroQuery(TipoFiltroQuery type) {
        tipoFiltroQuery = type;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order must match Filtro(Parcel): de, ate, query, a 0/1 presence byte for the query
     * type followed by its constant name, then the sorter. Changing one side without the other
     * misreads every later field.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {

        dest.writeSerializable(this.de);
        dest.writeSerializable(this.ate);
        dest.writeString(this.query);

        if (tipoFiltroQuery == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeString(tipoFiltroQuery.name());
        }

        dest.writeParcelable(this.sorterFaturamento, flags);
    }

    protected Filtro(Parcel in) {
        this.de = (Date) in.readSerializable();
        this.ate = (Date) in.readSerializable();
        this.query = in.readString();

        // The type is restored by constant name, so renaming a constant breaks restoring a filter
        // saved under the old name.
        if (in.readByte() == 1) {
            this.tipoFiltroQuery = TipoFiltroQuery.valueOf(in.readString());
        }

        this.sorterFaturamento = in.readParcelable(SorterFaturamento.class.getClassLoader());
    }

    public static final Parcelable.Creator<Filtro> CREATOR = new Parcelable.Creator<Filtro>() {
        @Override
        public Filtro createFromParcel(Parcel source) {
            return new Filtro(source);
        }

        @Override
        public Filtro[] newArray(int size) {
            return new Filtro[size];
        }
    };

    /**
     * Each constant lists the record texts its search looks at, and toString gives its label;
     * CODIGO_CLIENTE and CLIENTE both show "Cliente".
     */
    public enum TipoFiltroQuery implements Parcelable {
        CODIGO_PEDIDO {
            @Override
            public String[] getTextsToCompare(Faturamento faturamento) {
                if (faturamento != null) {
                    return toArray(faturamento.getNumeroPedido());
                }
                return null;
            }

            @Override
            public String toString() {
                return "Código do pedido";
            }
        },

        CODIGO_CLIENTE {
            @Override
            public String[] getTextsToCompare(Faturamento faturamento) {
                if (faturamento != null) {
                    return toArray(faturamento.getCodigoCliente());
                }
                return null;
            }

            @Override
            public String toString() {
                return "Cliente";
            }
        },

        /**
         * Collects the client code and, when the record has a client, the razão social, the tax id
         * and, for clients that are not pessoa física, the nome fantasia. Blank values are
         * skipped, so the array can be empty.
         */
        CLIENTE {
            @Override
            public String[] getTextsToCompare(Faturamento faturamento) {

                if (faturamento == null) {
                    return null;
                }

                List<String> array = new ArrayList<>();

                if (!StringUtils.isNullOrEmpty(faturamento.getCodigoCliente())) {
                    array.add(faturamento.getCodigoCliente());
                }


                if (faturamento.getCliente() != null) {

                    Cliente cliente = faturamento.getCliente();

                    if (!StringUtils.isNullOrEmpty(cliente.getRazaoSocial())) {
                        array.add(cliente.getRazaoSocial());
                    }

                    if (!cliente.isPessoaFisica()) {
                        if (!StringUtils.isNullOrEmpty(cliente.getNomeFantasia())) {
                            array.add(cliente.getNomeFantasia());
                        }
                    }

                    if (!StringUtils.isNullOrEmpty(cliente.getCgccpf())) {
                        array.add(cliente.getCgccpf());
                    }
                }

                return array.toArray(new String[]{});
            }

            @Override
            public String toString() {
                return "Cliente";
            }
        },

        NOTA_FISCAL {
            @Override
            public String[] getTextsToCompare(Faturamento faturamento) {
                if (faturamento != null) {
                    return toArray(faturamento.getNotaFiscal());
                }
                return null;
            }

            @Override
            public String toString() {
                return "Nota fiscal";
            }
        };

        public abstract String[] getTextsToCompare(Faturamento faturamento);

        /**
         * Case-insensitive substring test over the texts: the query "ped" matches "PED-10". A
         * blank query, a null or empty text list, or texts that are all blank give false.
         */
        private boolean doFilter(Faturamento faturamento, String query) {

            if (StringUtils.isNullOrEmpty(query)) {
                return false;
            }

            String[] textsToCompare = getTextsToCompare(faturamento);

            if (textsToCompare == null || textsToCompare.length == 0) {
                return false;
            }

            for (String textToCompare : textsToCompare) {
                if (!StringUtils.isNullOrEmpty(textToCompare)) {
                    if (textToCompare.toLowerCase().contains(query.toLowerCase())) {
                        return true;
                    }
                }
            }

            return false;
        }

        /**
         * Wraps one value, which may be null; doFilter skips null entries.
         */
        protected String[] toArray(String value) {
            return new String[]{value};
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Written as the ordinal and read back by indexing values(), so reordering or inserting
         * constants changes what parcelled values decode to.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(this.ordinal());
        }

        public static final Parcelable.Creator<TipoFiltroQuery> CREATOR = new Parcelable.Creator<TipoFiltroQuery>() {
            @Override
            public TipoFiltroQuery createFromParcel(Parcel source) {
                return TipoFiltroQuery.values()[source.readInt()];
            }

            @Override
            public TipoFiltroQuery[] newArray(int size) {
                return new TipoFiltroQuery[size];
            }
        };
    }
}
