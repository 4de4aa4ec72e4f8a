package br.com.midatec.afv.verba.movimentacao;

/**
 * Sync state of a verba movement; toString gives the MOV_ENVIADO value it stands for.
 */
public enum MovimentacaoStatus {
    TODAS(""),
    ENVIADAS("S"),
    NAO_ENVIADAS("N");

    private final String mValor;

    MovimentacaoStatus(String valor) {
        mValor = valor;
    }

    @Override
    public String toString() {
        return mValor;
    }
}
