/*
 * View callbacks for an expense's documents and images; a null or empty list hides that section.
 */
package br.com.midatec.afv.despesas;

import br.com.midatec.sinc.MvpView;

import java.io.File;
import java.util.List;

public interface DetailsDespesaView extends MvpView {

    void setDocumentos(List<File> documentos);
    void setImagens(List<File> imagens);
}
