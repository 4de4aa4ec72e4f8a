/*
 * Holds the criteria for a cube query: grouping step, an optional date range, order types, period
 * kind, which value to total, order statuses and a flag that defaults to true. It is passed
 * between components as a Parcelable, so writeToParcel and the Parcel constructor must stay in
 * step field by field. Nullable enum and date fields are encoded with -1 as the null marker.
 */
package br.com.midatec.afv.cubo.model;

import android.os.Parcel;
import android.os.Parcelable;

import br.com.midatec.afv.dados.PedidoPeriodoTipo;
import br.com.midatec.afv.dados.TipoPedido;
import br.com.midatec.afv.persistence.CuboRep;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class Filtro implements Parcelable {

    public enum TipoValor {
        VALOR_LIQUIDO,
        VALOR_VENDA
    }

    private CuboRep.STEP            agrupador;
    private Date                    dataFinal;
    private Date                    dataInicial;
    private List<TipoPedido>        tipoPedido;
    private PedidoPeriodoTipo       tipoPeriodo;
    /**
     * Defaults to VALOR_VENDA; writeToParcel stores it with name(), so it has to be non-null when
     * the object is parceled.
     */
    private TipoValor               tipoValor                   = TipoValor.VALOR_VENDA;
    private List<String>            situacoesPedido;
    private boolean                 consideraOrcamento          = true;

    public Filtro() {
        // Starts with an empty status list; the setter can replace it with any list, including
        // null, which writeStringList and createStringArrayList carry through as null.
        this.situacoesPedido = new ArrayList<>();
    }

    public CuboRep.STEP getAgrupador() {
        return agrupador;
    }

    public Date getDataFinal() {
        return dataFinal;
    }

    public Date getDataInicial() {
        return dataInicial;
    }

    public List<String> getSituacoesPedido() {
        return situacoesPedido;
    }

    public List<TipoPedido> getTipoPedido() {
        return tipoPedido;
    }

    public PedidoPeriodoTipo getTipoPeriodo() {
        return tipoPeriodo;
    }

    public TipoValor getTipoValor() {
        return tipoValor;
    }

    /**
     * True only when both ends of the range are set; a single date does not count as a period.
     */
    public boolean hasPeriodo() {
        return this.dataInicial != null && this.dataFinal != null;
    }

    public boolean isConsideraOrcamento() {
        return consideraOrcamento;
    }

    public void setAgrupador(CuboRep.STEP agrupador) {
        this.agrupador = agrupador;
    }

    public void setConsideraOrcamento(boolean consideraOrcamento) {
        this.consideraOrcamento = consideraOrcamento;
    }

    public void setDataFinal(Date dataFinal) {
        this.dataFinal = dataFinal;
    }

    public void setDataInicial(Date dataInicial) {
        this.dataInicial = dataInicial;
    }

    public void setSituacoesPedido(List<String> situacoesPedido) {
        this.situacoesPedido = situacoesPedido;
    }

    public void setTipoPedido(List<TipoPedido> tipoPedido) {
        this.tipoPedido = tipoPedido;
    }

    public void setTipoPeriodo(PedidoPeriodoTipo tipoPeriodo) {
        this.tipoPeriodo = tipoPeriodo;
    }

    public void setTipoValor(TipoValor tipoValor) {
        this.tipoValor = tipoValor;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The step is stored as its ordinal, so the reader's values() array must have the same
        // declaration order; -1 stands for no grouping.
        dest.writeInt(this.agrupador == null ? -1 : this.agrupador.ordinal());
        dest.writeTypedList(this.tipoPedido);
        // Dates travel as epoch milliseconds with -1 meaning absent, and are rebuilt as new Date
        // objects on read.
        dest.writeLong(this.dataInicial != null ? this.dataInicial.getTime() : -1);
        dest.writeLong(this.dataFinal != null ? this.dataFinal.getTime() : -1);
        dest.writeString(this.tipoValor.name());
        dest.writeStringList(this.situacoesPedido);
        dest.writeByte(this.consideraOrcamento ? (byte) 1 : (byte) 0);
    }

    /**
     * Reads fields in exactly the order writeToParcel wrote them: int, typed list, two longs,
     * string, string list, byte. Adding a field means appending it at the same position on both
     * sides.
     */
    protected Filtro(Parcel in) {
        int tmpAgrupador = in.readInt();
        this.agrupador = tmpAgrupador == -1 ? null : CuboRep.STEP.values()[tmpAgrupador];
        this.tipoPedido = in.createTypedArrayList(TipoPedido.CREATOR);
        long tmpDataInicial = in.readLong();
        this.dataInicial = tmpDataInicial == -1 ? null : new Date(tmpDataInicial);
        long tmpDataFinal = in.readLong();
        this.dataFinal = tmpDataFinal == -1 ? null : new Date(tmpDataFinal);
        this.tipoValor = TipoValor.valueOf(in.readString());
        this.situacoesPedido = in.createStringArrayList();
        this.consideraOrcamento = in.readByte() != 0;
    }

    public static final Creator<Filtro> CREATOR = new Creator<Filtro>() {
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
