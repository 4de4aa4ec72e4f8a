/*
 * Presenter callbacks for the parecer list screen: show the list, an empty placeholder, or an
 * error placeholder.
 */
package br.com.midatec.afv.cliente.parecer;

import br.com.midatec.afv.dados.Parecer;
import br.com.midatec.sinc.MvpView;

import java.util.List;

public interface ParecerListView extends MvpView {

    void showPlaceHolderError();

    void showPlaceHolderEmpty();

    void showPareceres(List<Parecer> pareceres);
}
