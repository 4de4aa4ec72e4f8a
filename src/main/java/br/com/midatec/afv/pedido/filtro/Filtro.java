/*
 * Holds the order-list filter state and carries it between components as a Parcelable. That state
 * is selectable Status and Representante lists, a period spinner choice, a period type, a date
 * range and a set of Situacao values. DialogFiltro writes into it, and the get...Selected methods
 * turn the selections into string lists. The parcel constructor and writeToParcel must keep the
 * same field order. count and hasFilter give two different summaries of what is set.
 */
package br.com.midatec.afv.pedido.filtro;

import android.os.Parcel;
import android.os.Parcelable;

import br.com.midatec.afv.dados.FiltroSpinner;
import br.com.midatec.afv.dados.PedidoPeriodoTipo;
import br.com.midatec.sinc.model.Representante;
import br.com.midatec.util.DataUtil;

import com.google.common.collect.Collections2;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class Filtro implements Parcelable {
    private List<Status> statusList;
    private List<Representante> representanteList;
    private List<String> tipoPedidoList;
    private FiltroSpinner periodo;
    private PedidoPeriodoTipo tipoPeriodo;
    private Date dataInicial;
    private Date dataFinal;
    private HashSet<Situacao> situacoes;

    /**
     * Stores the status list and dates as given and leaves representanteList, tipoPedidoList and
     * situacoes null.
     */
    public Filtro(List<Status> statusList, FiltroSpinner period, Date dataInicial, Date dataFinal) {
        this.statusList = statusList;
        this.periodo = period;
        this.dataInicial = dataInicial;
        this.dataFinal = dataFinal;
    }

    /**
     * Starts with empty status, tipoPedido and situation collections, while representanteList
     * stays null until setRepresentanteList is called.
     */
    public Filtro() {
        this.statusList = new ArrayList<>();
        this.tipoPedidoList = new ArrayList<>();
        this.situacoes = new HashSet<>();
    }

    /**
     * Counts filter categories in use, at most one point each: a period, a period type, a
     * non-empty situation set, and any selected Status (the loop stops at the first). For example,
     * a set period, no type, situations {CANCELADO, ORCAMENTO} and two selected statuses give 1 +
     * 0 + 1 + 1 = 3.
     */
    public int count() {
        int result = 0;
        result += getPeriodo() != null ? 1 : 0;
        result += getTipoPeriodo() != null ? 1 : 0;
        result += getSituacoes() != null && !getSituacoes().isEmpty() ? 1 : 0;
        for (Status status : statusList) {
            if (status.isSeleted()) {
                result += 1;
                break;
            }
        }
        return result;
    }

    /**
     * Collects the preposto value of each selected representative as a string, in list order.
     */
    public List<String> getCodPrepostoSelected() {
        List<String> result = new ArrayList<>();
        for (Representante representante : representanteList) {
            if (representante.isSelected()) {
                result.add(representante.getPreposto().toString());
            }
        }
        return result;
    }

    /**
     * Collects the codigo of each selected representative, in list order.
     */
    public List<String> getCodRepresentantesSelected() {
        List<String> result = new ArrayList<>();
        for (Representante representante : representanteList) {
            if (representante.isSelected()) {
                result.add(representante.getCodigo());
            }
        }
        return result;
    }

    public Date getDataFinal() {
        return dataFinal;
    }

    public Date getDataInicial() {
        return dataInicial;
    }

    public List<String> getDescriptionsSelected() {
        List<String> result = new ArrayList<>();
        for (Status status : statusList) {
            if (status.isSeleted()) {
                result.add(status.getDescription());
            }
        }
        return result;
    }

    public FiltroSpinner getPeriodo() {
        return periodo;
    }

    public List<Representante> getRepresentanteList() {
        return representanteList;
    }

    public Set<Situacao> getSituacoes() {
        return situacoes;
    }

    public List<Status> getStatusList() {
        return statusList;
    }

    public List<String> getTipoPedidoList() {
        return tipoPedidoList;
    }

    public PedidoPeriodoTipo getTipoPeriodo() {
        return tipoPeriodo;
    }

    /**
     * Unlike count, only the period and the status selections matter here; period type, dates,
     * situations and representatives are ignored.
     */
    public boolean hasFilter() {
        return periodo != null || hasStatusSelected();
    }

    public boolean hasStatusSelected() {
        for (Status status : statusList) {
            if (status.isSeleted()) {
                return true;
            }
        }
        return false;
    }

    /**
     * A null or empty list is a no-op; otherwise every representative is unselected.
     */
    public void resetRepresentantesSelecionados() {
        if (representanteList != null && !representanteList.isEmpty()) {
            for (Representante representante : representanteList) {
                representante.setSelected(false);
            }
        }
    }

    public void setDataFinal(Date dataFinal) {
        this.dataFinal = dataFinal;
    }

    public void setDataInicial(Date dataInicial) {
        this.dataInicial = dataInicial;
    }

    public void setPeriodo(FiltroSpinner periodo) {
        this.periodo = periodo;
    }

    public void setRepresentanteList(List<Representante> representantes) {
        List<Representante> representantes1 = new ArrayList<>(representantes.size());

        this.representanteList = representantes;
    }

    /**
     * Marks each named status through setSelected(String). Names with no matching status are
     * ignored, and nothing is ever unselected.
     */
    public void setSelected(String... descriptions) {
        for (String description : descriptions) {
            setSelected(description);
        }
    }

    /**
     * Adds to the set, so repeating a Situacao changes nothing, and earlier situations are never
     * removed here.
     */
    public void setSituacao(Situacao situacao) {
        situacoes.add(situacao);
    }

    /**
     * Copies each Status into a new object with the same description and selected flag, so
     * toggling this filter's statuses leaves the caller's list untouched.
     */
    public void setStatusList(List<Status> statusList) {
        this.statusList = new ArrayList<>(statusList.size());
        for (Status status : statusList) {
            Status status1 = new Status(status.getDescription());
            status1.setSeleted(status.isSeleted());
            this.statusList.add(status1);
        }
    }

    public void setTipoPedidoList(List<String> tipoPedidoList) {
        this.tipoPedidoList = tipoPedidoList;
    }

    public void setTipoPeriodo(PedidoPeriodoTipo tipoPeriodo) {
        this.tipoPeriodo = tipoPeriodo;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. Any change must update both.
     */
    protected Filtro(Parcel in) {
        // Created first so the flag-guarded read below has a set to fill, and so the set is empty
        // rather than null when no situations were written.
        this.situacoes = new HashSet<>();
        this.statusList = in.createTypedArrayList(Status.CREATOR);
        this.tipoPedidoList = in.createStringArrayList();
        this.representanteList = in.createTypedArrayList(Representante.CREATOR);
        this.periodo = in.readParcelable(FiltroSpinner.class.getClassLoader());
        this.tipoPeriodo = in.readParcelable(PedidoPeriodoTipo.class.getClassLoader());
        this.dataInicial = DataUtil.parse(in.readString());
        this.dataFinal = DataUtil.parse(in.readString());
        // This is the flag written by writeToParcel: 1 means a string list of Situacao names
        // follows, and any other value means none does.
        byte readInt = in.readByte();
        if (readInt == 1) {
            List<String> situacoesString = new ArrayList<>();
            in.readStringList(situacoesString);
            if (!situacoesString.isEmpty()) {
                for (String situacao : situacoesString) {
                    // valueOf matches the constant name, which is why the writer uses name()
                    // rather than the overridden toString.
                    situacoes.add(Situacao.valueOf(situacao));
                }
            }
        }
    }

    public static final Creator<Filtro> CREATOR = new Creator<Filtro>() {
        @Override
        public Filtro createFromParcel(Parcel in) {
            return new Filtro(in);
        }

        @Override
        public Filtro[] newArray(int size) {
            return new Filtro[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Marks only the first status whose description equals name; with no match, every status is
     * left unchanged.
     */
    public void setSelected(String name) {
        for (Status status : statusList) {
            if (status.getDescription().equals(name)) {
                status.setSeleted(true);
                break;
            }
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(statusList);
        dest.writeStringList(tipoPedidoList);
        dest.writeTypedList(representanteList);
        dest.writeParcelable(periodo, flags);
        dest.writeParcelable(tipoPeriodo, flags);
        // A missing date is still written as an empty string, so the reader always finds a string
        // in this slot.
        dest.writeString(dataInicial != null ? DataUtil.toString(dataInicial) : "");
        dest.writeString(dataFinal != null ? DataUtil.toString(dataFinal) : "");

        // Presence flag: the list follows only when there is at least one situation, and the
        // constructor reads the list only when the flag is 1.
        dest.writeByte((byte) (situacoes != null && !situacoes.isEmpty() ? 1 : 0));

        if (situacoes != null && !situacoes.isEmpty()) {
            dest.writeStringList(new ArrayList<>(Collections2.transform(situacoes, situacao -> {
                if (situacao != null) {
                    return situacao.name();
                }
                return "";
            })));
        }

    }

    /**
     * Each constant's toString returns its own label, while parceling stores and parses name()
     * instead.
     */
    public enum Situacao {
        CANCELADO {
            @Override
            public String toString() {
                return "HPC_CANCELADO";
            }
        },
        ORCAMENTO {
            @Override
            public String toString() {
                return "HPC_ORCAMENTO";
            }
        }
    }
}
