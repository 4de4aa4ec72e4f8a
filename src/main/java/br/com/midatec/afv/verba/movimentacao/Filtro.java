/*
 * Immutable criteria for the movement query: set once in the constructor, read through getters,
 * and passed whole to MovimentacaoVerbaRep.getAllByFiltro by BuscaMovimentacoesTask.
 */
package br.com.midatec.afv.verba.movimentacao;

import br.com.midatec.afv.dados.SaldoVerba;

import java.util.Date;

/**
 * Criteria of the movement list: status, period and the representative on either side.
 */
public class Filtro {

    private final SaldoVerba mSaldoVerbaRep;
    private final MovimentacaoStatus mStatus;
    /**
     * Either date may be null; MovimentacaoVerbaActivity builds its filter with both left null.
     */
    private final Date mDataInicial;
    private final Date mDataFinal;

    public Filtro(SaldoVerba saldoVerbaRep, MovimentacaoStatus status, Date dataInicial, Date dataFinal) {
        mSaldoVerbaRep = saldoVerbaRep;
        mStatus = status;
        mDataInicial = dataInicial;
        mDataFinal = dataFinal;
    }

    public SaldoVerba getSaldoVerbaRep() {
        return mSaldoVerbaRep;
    }

    public MovimentacaoStatus getStatus() {
        return mStatus;
    }

    public Date getDataInicial() {
        return mDataInicial;
    }

    public Date getDataFinal() {
        return mDataFinal;
    }
}
