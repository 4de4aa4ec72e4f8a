/*
 * The screen contract the destination-balance presenter updates: show the found balances or an
 * empty placeholder.
 */
package br.com.midatec.afv.verba.destino;

import br.com.midatec.afv.dados.SaldoVerba;
import br.com.midatec.sinc.MvpView;

import java.util.List;

public interface DestinoVerbaView extends MvpView {
    void showPlaceholderEmpty();
    void showSaldosDestino(List<SaldoVerba> result);
}
