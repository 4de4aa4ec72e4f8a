/*
 * Holds a client filter: a list of selectable statuses, an optional inactive option and an
 * optional sort. The dialog and adapter change it in place through the list returned by
 * getStatusList. It travels as a Parcelable written and read in the fixed order status list,
 * inactive option, sort.
 */
package br.com.midatec.afv.cliente.filtro;

import android.os.Parcel;
import android.os.Parcelable;

import br.com.midatec.afv.dados.FiltroSpinner;

import com.google.common.base.Function;
import com.google.common.collect.Collections2;

import java.util.ArrayList;
import java.util.List;

public class Filtro implements Parcelable {
    private List<Status> statusList;
    private FiltroSpinner inativos;
    private SorterCliente sort;

    /**
     * Deep copy: each Status, the inactive option and the sort are copied, so edits leave the
     * source alone; a null source gives the same empty filter as the no-argument constructor.
     */
    public Filtro(Filtro filtro) {
        this();
        if (filtro != null) {
            if (filtro.getStatusList() != null) {
                statusList.addAll(Collections2.transform(filtro.getStatusList(), new Function<Status, Status>() {
                    @Override
                    public Status apply(Status input) {
                        return new Status(input);
                    }
                }));
            }

            if (filtro.inativos != null) {
                inativos = new FiltroSpinner(filtro.inativos);
            }

            if (filtro.sort != null) {
                sort = new SorterCliente(filtro.sort);
            }
        }
    }

    public Filtro() {
        this.setStatusList(new ArrayList<Status>());
    }

    public void addStatus(Status status) {
        this.statusList.add(status);
    }

    /**
     * Counts active criteria, not checked statuses: one for the inactive option, one for a sort,
     * one if any status is selected, so 0 to 3. Example: sort set plus two checked statuses gives
     * 2.
     */
    public int count() {
        int count = 0;
        if (getInativos() != null) {
            ++count;
        }
        if (getSort() != null) {
            ++count;
        }
        for (Status status : statusList) {
            if (status.isSeleted()) {
                ++count;
                break;
            }
        }
        return count;
    }

    public FiltroSpinner getInativos() {
        return inativos;
    }

    public SorterCliente getSort() {
        return sort;
    }

    public List<Status> getStatusList() {
        return statusList;
    }

    /**
     * Sort order does not count as a filter here; hasOrder reports it separately.
     */
    public boolean hasFilter() {
        return this.inativos != null || hasStatusSelected();
    }

    public boolean hasOrder() {
        return this.sort != null;
    }

    public boolean hasStatusSelected() {
        for (Status status : this.statusList) {
            if (status.isSeleted()) {
                return true;
            }
        }

        return false;
    }

    public void resetStatusList() {
        for (Status status : this.statusList) {
            status.setSeleted(false);
        }
    }

    public void setInativos(FiltroSpinner inativos) {
        this.inativos = inativos;
    }

    /**
     * Selects only the first status whose description matches; an unknown description changes
     * nothing.
     */
    public void setSelected(String description) {
        for (Status status : this.statusList) {
            if (status.getDescription().equals(description)) {
                status.setSeleted(true);
                break;
            }
        }
    }

    public void setSort(SorterCliente sort) {
        this.sort = sort;
    }

    public void setStatusList(List<Status> statusList) {
        this.statusList = statusList;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * A null list becomes an empty one before writing, so the reader always recreates a list; the
     * field order must match Filtro(Parcel).
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        if (statusList == null) {
            statusList = new ArrayList<>();
        }
        dest.writeTypedList(statusList);
        dest.writeParcelable(this.inativos, flags);
        dest.writeParcelable(this.sort, flags);
    }

    /**
     * Reads in writeToParcel's order; the inactive option and sort may come back null.
     */
    protected Filtro(Parcel in) {
        this.statusList = in.createTypedArrayList(Status.CREATOR);
        this.inativos = in.readParcelable(FiltroSpinner.class.getClassLoader());
        this.sort = in.readParcelable(SorterCliente.class.getClassLoader());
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
}
