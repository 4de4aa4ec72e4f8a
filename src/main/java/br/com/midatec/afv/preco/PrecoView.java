/*
 * The price-lookup screen's view: a catalog view that also accepts the company, price-table and
 * payment-condition lists that the price presenter hands it.
 */
package br.com.midatec.afv.preco;

import br.com.midatec.afv.dados.CondicaoPagamento;
import br.com.midatec.afv.dados.Empresa;
import br.com.midatec.afv.dados.TabelaPrecos;
import br.com.midatec.afv.produto.ProdutoCatalogoView;

import java.util.List;

public interface PrecoView extends ProdutoCatalogoView {

    void setEmpresaList(List<Empresa> list);
    void setTabelaPrecoList(List<TabelaPrecos> list);
    void setCondicaoPagamentoList(List<CondicaoPagamento> list);
}
