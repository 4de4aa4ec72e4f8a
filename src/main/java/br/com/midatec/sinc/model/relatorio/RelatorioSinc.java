/*
 * Accumulates the summary of one sync run: identifying strings for company, representative, their
 * email and device, fourteen lists of report lines, and six counters of images and documents.
 * Callers build it with the four-argument constructor, which starts every list empty. They then
 * append lines through the add methods, set the counters, and finally ask hasDataToShow whether
 * anything is worth presenting. The whole report is Parcelable. It flattens the strings, lists and
 * counters in a fixed sequence that the Parcel constructor replays, and the nested items supply
 * their own CREATORs.
 */
package br.com.midatec.sinc.model.relatorio;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class RelatorioSinc implements Parcelable {

    /**
     * These header fields identify the owner and device of the report. They are parceled first, in
     * this field order, which differs from the constructor's parameter order.
     */
    private String emailRepresentante;
    private String empresa;
    private String representante;
    private String aparelho;

    /**
     * pedidos and clientes use dedicated item types, while the remaining twelve lists share the
     * two-string ItemRelatorioSincBasico shape.
     */
    private List<ItemRelatorioSincPedido> pedidos;
    private List<ItemRelatorioSincCliente> clientes;
    private List<ItemRelatorioSincBasico> pareceres;
    private List<ItemRelatorioSincBasico> contatos;
    private List<ItemRelatorioSincBasico> agendaVisitas;
    private List<ItemRelatorioSincBasico> rdvs;
    private List<ItemRelatorioSincBasico> titulos;
    private List<ItemRelatorioSincBasico> coletas;
    private List<ItemRelatorioSincBasico> quizes;
    private List<ItemRelatorioSincBasico> inventarios;
    private List<ItemRelatorioSincBasico> movimentacoes;
    private List<ItemRelatorioSincBasico> estoquesClientes;
    private List<ItemRelatorioSincBasico> despesas;
    private List<ItemRelatorioSincBasico> dadosAdicionais;

    /**
     * These hold counts only, not items. They start at zero and have setters but no increment
     * helpers, and any value above zero makes hasDataToShow return true.
     */
    private int qtdDocumentosParecer;
    private int qtdImagensDespesas;
    private int qtdDocumentosDespesas;
    private int qtdImagensClientes;
    private int qtdImagensCheckin;
    private int qtdImagensColeta;

    /**
     * Note the parameter order: empresa, representante, emailRepresentante, aparelho. Every list
     * is created empty here so the add methods and getters can use them without null checks. The
     * counters keep their default of zero.
     */
    public RelatorioSinc(String empresa, String representante, String emailRepresentante, String aparelho) {

        this.empresa = empresa;
        this.representante = representante;
        this.emailRepresentante = emailRepresentante;
        this.aparelho = aparelho;

        this.pedidos = new ArrayList<>();
        this.clientes = new ArrayList<>();
        this.pareceres = new ArrayList<>();
        this.contatos = new ArrayList<>();
        this.agendaVisitas = new ArrayList<>();
        this.rdvs = new ArrayList<>();
        this.titulos = new ArrayList<>();
        this.coletas = new ArrayList<>();
        this.quizes = new ArrayList<>();
        this.inventarios = new ArrayList<>();
        this.movimentacoes = new ArrayList<>();
        this.estoquesClientes = new ArrayList<>();
        this.despesas = new ArrayList<>();
        this.dadosAdicionais = new ArrayList<>();
    }

    /**
     * Returns true for a non-null list with at least one element. A null list, which
     * createTypedArrayList returns for a list parceled as null, is treated as empty.
     */
    private boolean has(List<?> list) {
        return list != null && !list.isEmpty();
    }

    /**
     * Each add appends to the end of its list without checking for duplicates, so repeated calls
     * with the same item produce repeated report lines.
     */
    public void addAgendaVisita(ItemRelatorioSincBasico agendaVisita) {
        this.agendaVisitas.add(agendaVisita);
    }

    public void addCliente(ItemRelatorioSincCliente cliente) {
        this.clientes.add(cliente);
    }

    public void addColeta(ItemRelatorioSincBasico coleta) {
        this.coletas.add(coleta);
    }

    public void addContato(ItemRelatorioSincBasico contato) {
        this.contatos.add(contato);
    }

    public void addDadosAdicionais(ItemRelatorioSincBasico item) {
        this.dadosAdicionais.add(item);
    }

    public void addDespesa(ItemRelatorioSincBasico despesa) {
        this.despesas.add(despesa);
    }

    public void addEstoqueCliente(ItemRelatorioSincBasico estoque) {
        this.estoquesClientes.add(estoque);
    }

    public void addInventario(ItemRelatorioSincBasico inventario) {
        this.inventarios.add(inventario);
    }

    public void addMovimentacao(ItemRelatorioSincBasico movimentacao) {
        this.movimentacoes.add(movimentacao);
    }

    public void addParecer(ItemRelatorioSincBasico parecer) {
        this.pareceres.add(parecer);
    }

    public void addPedido(ItemRelatorioSincPedido pedido) {
        this.pedidos.add(pedido);
    }

    public void addQuiz(ItemRelatorioSincBasico quiz) {
        this.quizes.add(quiz);
    }

    public void addRDV(ItemRelatorioSincBasico rdv) {
        this.rdvs.add(rdv);
    }

    public void addTitulo(ItemRelatorioSincBasico titulo) {
        this.titulos.add(titulo);
    }

    /**
     * Getters return the internal list itself rather than a copy, so a caller adding to or
     * clearing it through a getter changes hasDataToShow and what writeToParcel emits.
     */
    public List<ItemRelatorioSincBasico> getAgendaVisitas() {
        return agendaVisitas;
    }

    public String getAparelho() {
        return aparelho;
    }

    public List<ItemRelatorioSincCliente> getClientes() {
        return clientes;
    }

    public List<ItemRelatorioSincBasico> getColetas() {
        return coletas;
    }

    public List<ItemRelatorioSincBasico> getContatos() {
        return contatos;
    }

    public List<ItemRelatorioSincBasico> getDespesas() {
        return despesas;
    }

    public String getEmailRepresentante() {
        return emailRepresentante;
    }

    public String getEmpresa() {
        return empresa;
    }

    public List<ItemRelatorioSincBasico> getEstoquesClientes() {
        return estoquesClientes;
    }

    public List<ItemRelatorioSincBasico> getInventarios() {
        return inventarios;
    }

    public List<ItemRelatorioSincBasico> getMovimentacoes() {
        return movimentacoes;
    }

    public List<ItemRelatorioSincBasico> getPareceres() {
        return pareceres;
    }

    public List<ItemRelatorioSincPedido> getPedidos() {
        return pedidos;
    }

    public int getQtdDocumentosDespesas() {
        return qtdDocumentosDespesas;
    }

    public int getQtdDocumentosParecer() {
        return qtdDocumentosParecer;
    }

    public int getQtdImagensCheckin() {
        return qtdImagensCheckin;
    }

    public int getQtdImagensClientes() {
        return qtdImagensClientes;
    }

    public int getQtdImagensColeta() {
        return qtdImagensColeta;
    }

    public int getQtdImagensDespesas() {
        return qtdImagensDespesas;
    }

    public List<ItemRelatorioSincBasico> getQuizes() {
        return quizes;
    }

    public List<ItemRelatorioSincBasico> getRdvs() {
        return rdvs;
    }

    public String getRepresentante() {
        return representante;
    }

    public List<ItemRelatorioSincBasico> getTitulos() {
        return titulos;
    }

    /**
     * Each hasX method delegates to has() on one list, so it answers whether that section holds at
     * least one line.
     */
    public boolean hasAgendaVisitas() {
        return has(agendaVisitas);
    }

    public boolean hasClientes() {
        return has(clientes);
    }

    public boolean hasColetas() {
        return has(coletas);
    }

    public boolean hasContatos() {
        return has(contatos);
    }

    public boolean hasDadosAdicionais() {
        return has(dadosAdicionais);
    }

    /**
     * Uses the non-short-circuit |, so every check is evaluated, but the result equals the ||
     * form: true when any checked collection is non-empty or any counter is positive. For example,
     * with all lists empty and qtdImagensCheckin set to 2 the result is true. With everything
     * empty and every counter at zero it is false. A negative counter counts as none.
     */
    public boolean hasDataToShow() {
        return (hasClientes()
                | hasPedidos()
                | hasPareceres()
                | hasContatos()
                | hasAgendaVisitas()
                | hasTitulos()
                | hasColetas()
                | hasQuizes()
                | hasInventarios()
                | hasMovimentacoes()
                | hasEstoquesClientes()
                | hasDespesa()
                | (qtdDocumentosParecer > 0)
                | (qtdImagensCheckin > 0)
                | (qtdImagensClientes > 0)
                | (qtdImagensColeta > 0)
                | (qtdImagensDespesas > 0)
                | (qtdDocumentosDespesas > 0)
                | hasDadosAdicionais());
    }

    public boolean hasDespesa() {
        return has(despesas);
    }

    public boolean hasEstoquesClientes() {
        return has(estoquesClientes);
    }

    public boolean hasInventarios() {
        return has(inventarios);
    }

    public boolean hasMovimentacoes() {
        return has(movimentacoes);
    }

    public boolean hasPareceres() {
        return has(pareceres);
    }

    public boolean hasPedidos() {
        return has(pedidos);
    }

    public boolean hasQuizes() {
        return has(quizes);
    }

    public boolean hasTitulos() {
        return has(titulos);
    }

    public void setEmailRepresentante(String emailRepresentante) {
        this.emailRepresentante = emailRepresentante;
    }

    public void setEmpresa(String empresa) {
        this.empresa = empresa;
    }

    public void setQtdDocumentosDespesas(int qtdDocumentosDespesas) {
        this.qtdDocumentosDespesas = qtdDocumentosDespesas;
    }

    public void setQtdDocumentosParecer(int qtdDocumentosParecer) {
        this.qtdDocumentosParecer = qtdDocumentosParecer;
    }

    public void setQtdImagensCheckin(int qtdImagensCheckin) {
        this.qtdImagensCheckin = qtdImagensCheckin;
    }

    public void setQtdImagensClientes(int qtdImagensClientes) {
        this.qtdImagensClientes = qtdImagensClientes;
    }

    public void setQtdImagensColeta(int qtdImagensColeta) {
        this.qtdImagensColeta = qtdImagensColeta;
    }

    public void setQtdImagensDespesas(int qtdImagensDespesas) {
        this.qtdImagensDespesas = qtdImagensDespesas;
    }

    public void setRepresentante(String representante) {
        this.representante = representante;
    }

    /**
     * Android uses CREATOR to rebuild a report from a Parcel, and it delegates to the protected
     * constructor below. newArray only allocates an empty array of the given size.
     */
    public static final Creator<RelatorioSinc> CREATOR = new Creator<RelatorioSinc>() {
        @Override
        public RelatorioSinc createFromParcel(Parcel in) {
            return new RelatorioSinc(in);
        }

        @Override
        public RelatorioSinc[] newArray(int size) {
            return new RelatorioSinc[size];
        }
    };

    /**
     * No file descriptors are written, so no special content flags are reported.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order is fixed: four strings, thirteen lists, four counters, dadosAdicionais,
        // then the last two counters. The Parcel constructor reads by position with no tags.
        // Moving, adding or removing any single write without the matching read shifts every later
        // value.
        dest.writeString(this.emailRepresentante);
        dest.writeString(this.empresa);
        dest.writeString(this.representante);
        dest.writeString(this.aparelho);
        // writeTypedList writes the element count followed by each item's own writeToParcel
        // output, or -1 for a null list.
        dest.writeTypedList(this.pedidos);
        dest.writeTypedList(this.clientes);
        dest.writeTypedList(this.pareceres);
        dest.writeTypedList(this.contatos);
        dest.writeTypedList(this.agendaVisitas);
        dest.writeTypedList(this.rdvs);
        dest.writeTypedList(this.titulos);
        dest.writeTypedList(this.coletas);
        dest.writeTypedList(this.quizes);
        dest.writeTypedList(this.inventarios);
        dest.writeTypedList(this.movimentacoes);
        dest.writeTypedList(this.estoquesClientes);
        dest.writeTypedList(this.despesas);
        // The counters follow parcel order, not declaration order. The two despesas counters are
        // declared second and third but written last, after dadosAdicionais, and the reader must
        // keep that placement.
        dest.writeInt(this.qtdDocumentosParecer);
        dest.writeInt(this.qtdImagensClientes);
        dest.writeInt(this.qtdImagensCheckin);
        dest.writeInt(this.qtdImagensColeta);
        dest.writeTypedList(this.dadosAdicionais);
        dest.writeInt(this.qtdImagensDespesas);
        dest.writeInt(this.qtdDocumentosDespesas);
    }

    /**
     * Mirrors writeToParcel step for step. createTypedArrayList builds each list with the given
     * CREATOR and yields null where -1 was written, a case has() tolerates.
     */
    protected RelatorioSinc(Parcel in) {
        this.emailRepresentante = in.readString();
        this.empresa = in.readString();
        this.representante = in.readString();
        this.aparelho = in.readString();
        // Each list must be read with the CREATOR of its own item type. Pairing pedidos with the
        // basic CREATOR would consume two strings per item instead of five and misalign everything
        // after it.
        this.pedidos = in.createTypedArrayList(ItemRelatorioSincPedido.CREATOR);
        this.clientes = in.createTypedArrayList(ItemRelatorioSincCliente.CREATOR);
        this.pareceres = in.createTypedArrayList(ItemRelatorioSincBasico.CREATOR);
        this.contatos = in.createTypedArrayList(ItemRelatorioSincBasico.CREATOR);
        this.agendaVisitas = in.createTypedArrayList(ItemRelatorioSincBasico.CREATOR);
        this.rdvs = in.createTypedArrayList(ItemRelatorioSincBasico.CREATOR);
        this.titulos = in.createTypedArrayList(ItemRelatorioSincBasico.CREATOR);
        this.coletas = in.createTypedArrayList(ItemRelatorioSincBasico.CREATOR);
        this.quizes = in.createTypedArrayList(ItemRelatorioSincBasico.CREATOR);
        this.inventarios = in.createTypedArrayList(ItemRelatorioSincBasico.CREATOR);
        this.movimentacoes = in.createTypedArrayList(ItemRelatorioSincBasico.CREATOR);
        this.estoquesClientes = in.createTypedArrayList(ItemRelatorioSincBasico.CREATOR);
        this.despesas = in.createTypedArrayList(ItemRelatorioSincBasico.CREATOR);
        // The counter order here is the same as the writer's, with dadosAdicionais read between
        // qtdImagensColeta and qtdImagensDespesas.
        this.qtdDocumentosParecer = in.readInt();
        this.qtdImagensClientes = in.readInt();
        this.qtdImagensCheckin = in.readInt();
        this.qtdImagensColeta = in.readInt();
        this.dadosAdicionais = in.createTypedArrayList(ItemRelatorioSincBasico.CREATOR);
        this.qtdImagensDespesas = in.readInt();
        this.qtdDocumentosDespesas = in.readInt();
    }

}
