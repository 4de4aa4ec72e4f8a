package br.com.midatec.afv.dados;

import android.os.Parcel;
import android.os.Parcelable;

import br.com.midatec.afv.parametro.Param;

import java.util.ArrayList;
import java.util.List;

/**
 * Visit report for a day: header fields plus its items. enviado and finalizado hold the flags
 * ENVIADO ("S") or ENVIAR ("N").
 */
public class RelatorioVisita implements Parcelable {

    public static final String ENVIADO = "S";
    public static final String ENVIAR = "N";


    private String data;
    private String observacao;
    private String enviado;
    private String finalizado;

    private List<ItemRelatorioVisita> itensRelatorioVisita;

    /**
     * Starts with an empty, mutable item list, so add and remove work without calling the setter
     * first.
     */
    public RelatorioVisita() {
        this.itensRelatorioVisita = new ArrayList<>();
    }

    public void addItemRelatorioVisita(ItemRelatorioVisita itemRelatorioVisita) {
        itensRelatorioVisita.add(itemRelatorioVisita);
    }

    public String getData() {
        return data;
    }

    public String getEnviado() {
        return enviado;
    }

    public String getFinalizado() {
        return finalizado;
    }

    /**
     * Retorna o item de relatório de visita vinculado a um cliente
     *
     * @param cliente objeto cliente
     * @return ItemRelatorioVisita se encontrou ou null caso contrário.
     */
    public ItemRelatorioVisita getItemCliente(Cliente cliente) {
        // Returns the first item whose client code and scheduled time both match. Items with a
        // null horarioAgenda, and any item of a client with no schedule, never match.
        for (ItemRelatorioVisita itemRelatorioVisita : itensRelatorioVisita) {
            if (itemRelatorioVisita.getCliente().equals(cliente.getCodigoCliente())) {
                if (itemRelatorioVisita.getHorarioAgenda() != null
                        && cliente.getAgendaVisitas() != null
                        && itemRelatorioVisita.getHorarioAgenda()
                        .equals(cliente.getAgendaVisitas().getHorario())) {
                    return itemRelatorioVisita;
                }
            }
        }
        return null;
    }

    public List<ItemRelatorioVisita> getItensRelatorioVisita() {
        return itensRelatorioVisita;
    }

    /**
     * Counts items whose motivoNaoVenda has tipo 3. A null list, or an item with a null reason,
     * adds nothing.
     */
    public int getNumeroFurosRoteiro() {
        int count = 0;
        if (itensRelatorioVisita != null && !itensRelatorioVisita.isEmpty()) {

            for (ItemRelatorioVisita item : itensRelatorioVisita) {
                if (item.getMotivoNaoVenda() != null) {
                    if (item.getMotivoNaoVenda().getTipo() == MotivoNaoVenda.VENDA_FORA_ROTEIRO) {
                        count++;
                    }
                }
            }
        }
        return count;
    }

    public String getObservacao() {
        return observacao;
    }

    public boolean isEnviado() {
        // enviado must be set, because a null value throws here. The comparison is case-sensitive.
        return getEnviado().equals(ENVIADO);
    }

    public boolean isFinalizado() {
        // Case-insensitive and null-tolerant: finalizado "s" or "S" counts as finalized, and null
        // does not.
        return RelatorioVisita.ENVIADO.equalsIgnoreCase(this.finalizado);
    }

    /**
     * Verifica o número de de furos permitidos no relatorio de visitas.
     *
     * @param visitasDiarias número de visitas diárias
     * @return o número de furos permitidos
     */
    public int maximoFurosPermitidos(int visitasDiarias) {
        // The Param percentage is applied to the visits left after the furos already counted.
        // Example: 20%, 12 visits, 2 furos gives (int)(0.2 × 10) = 2. The cast truncates.
        final double percentual = (double) Param.getParam().getPercAlteracaoPlanoVisita() / 100;
        return (int) (percentual * (visitasDiarias - getNumeroFurosRoteiro()));
    }

    public boolean permiteEditar() {
        return getEnviado().equals(ENVIAR);
    }

    public boolean permiteExcluir() {
        return getEnviado().equals(ENVIAR);
    }

    /**
     * Aplica o percentual de alteração do plano de visita sobre as visitas diárias restantes
     * para determinar se ainda é possível incluir mais um furo de roteiro.
     *
     * @param visitasDiarias número de visita no dia
     * @return true caso permita.
     */
    public boolean permiteIncluirFuroRoteiro(int visitasDiarias) {
        final double percentual = (double) Param.getParam().getPercAlteracaoPlanoVisita() / 100;
        final int countFurosRoteiro =  getNumeroFurosRoteiro();
        // Same limit as maximoFurosPermitidos, compared strictly. In the example above, 2 furos
        // against a limit of 2 returns false.
        return countFurosRoteiro < (int) (percentual * (visitasDiarias - countFurosRoteiro));
    }

    public void removeItem(ItemRelatorioVisita item) {
        itensRelatorioVisita.remove(item);
    }

    public void setData(String data) {
        this.data = data;
    }

    public void setEnviado(String enviado) {
        this.enviado = enviado;
    }

    public void setFinalizado(String finalizado) {
        this.finalizado = finalizado;
    }

    public void setItensRelatorioVisita(List<ItemRelatorioVisita> itensRelatorioVisita) {
        this.itensRelatorioVisita = itensRelatorioVisita;
    }

    public void setObservacao(String observacao) {
        this.observacao = observacao;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order must match the Parcel constructor exactly.
        dest.writeString(this.data);
        dest.writeString(this.observacao);
        dest.writeString(this.enviado);
        dest.writeString(this.finalizado);
        dest.writeTypedList(this.itensRelatorioVisita);
    }

    public RelatorioVisita(String data, String observacao, String enviado, String finalizado, List<ItemRelatorioVisita> itensRelatorioVisita) {
        this.data = data;
        this.observacao = observacao;
        this.enviado = enviado;
        this.finalizado = finalizado;
        this.itensRelatorioVisita = itensRelatorioVisita;
    }

    protected RelatorioVisita(Parcel in) {
        this.data = in.readString();
        this.observacao = in.readString();
        this.enviado = in.readString();
        this.finalizado = in.readString();
        // Reads items with ItemRelatorioVisita.CREATOR, in the order writeTypedList wrote them.
        this.itensRelatorioVisita = in.createTypedArrayList(ItemRelatorioVisita.CREATOR);
    }

    public static final Creator<RelatorioVisita> CREATOR = new Creator<RelatorioVisita>() {
        @Override
        public RelatorioVisita createFromParcel(Parcel source) {
            return new RelatorioVisita(source);
        }

        @Override
        public RelatorioVisita[] newArray(int size) {
            return new RelatorioVisita[size];
        }
    };
}
