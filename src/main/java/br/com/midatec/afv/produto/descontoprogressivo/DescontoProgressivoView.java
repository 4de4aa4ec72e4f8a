/*
 * Callbacks the presenter uses to show price entries or the no-discount placeholder.
 */
package br.com.midatec.afv.produto.descontoprogressivo;

import br.com.midatec.afv.dados.PrecoProduto;
import br.com.midatec.sinc.MvpView;

import java.util.List;

interface DescontoProgressivoView extends MvpView {
  void setList(List<PrecoProduto> precoList);


  void showPlaceHolderNaoHaPrecos();
}
