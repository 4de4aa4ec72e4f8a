/*
 * Contract the presenter calls: receive the loaded document list, or show the empty placeholder
 * instead.
 */
package br.com.midatec.afv.faturamento.documentos;

import br.com.midatec.afv.dados.FaturamentoDocumento;
import br.com.midatec.sinc.MvpView;

import java.util.List;

public interface DocumentosView extends MvpView {
  void showDocumentos(List<FaturamentoDocumento> faturamentoDocumentos);

  void showPlaceholderEmpty();
}
