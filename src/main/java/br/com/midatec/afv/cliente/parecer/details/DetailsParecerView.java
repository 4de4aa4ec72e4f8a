/*
 * Screen contract that the presenter uses to hand over the found document files.
 */
package br.com.midatec.afv.cliente.parecer.details;

import br.com.midatec.sinc.MvpView;

import java.io.File;
import java.util.List;

public interface DetailsParecerView extends MvpView {

    void setDocumentos(List<File> documentos);
}
