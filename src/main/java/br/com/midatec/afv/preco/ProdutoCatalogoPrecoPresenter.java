/*
 * Drives a price-lookup screen on top of the catalog presenter. attachView stores the view and
 * init loads every company, price table and payment condition, giving the view the companies, a
 * copy of the conditions and an empty table list. filterAndShowTabelasEmpresa narrows the tables
 * to one company and shows them. requestSearchTabelaPrecos and requestSearchCondicao open
 * selection screens. The onSelect methods keep the chosen company, table and condition, which
 * onDesconto and aplicarDesconto read. The view given to attachView must also be a PrecoView,
 * since init and filterAndShowTabelasEmpresa cast it.
 */
package br.com.midatec.afv.preco;

import android.os.Bundle;
import android.os.Parcelable;

import br.com.midatec.afv.R;
import br.com.midatec.afv.dados.CondicaoPagamento;
import br.com.midatec.afv.dados.Empresa;
import br.com.midatec.afv.dados.ItemPedido;
import br.com.midatec.afv.dados.PrecoProduto;
import br.com.midatec.afv.dados.Produto;
import br.com.midatec.afv.dados.TabelaPrecos;
import br.com.midatec.afv.dados.TipoPedido;
import br.com.midatec.afv.pedido.BasePedido;
import br.com.midatec.afv.pedido.PrazosActivity;
import br.com.midatec.afv.pedido.TabelasPrecosActivity;
import br.com.midatec.afv.persistence.CondicaoPagamentoRep;
import br.com.midatec.afv.persistence.EmpresaRep;
import br.com.midatec.afv.persistence.PrecoProdutoRep;
import br.com.midatec.afv.persistence.TabelaPrecoRep;
import br.com.midatec.afv.produto.DialogDesconto;
import br.com.midatec.afv.produto.ProdutoCatalogoPresenter;
import br.com.midatec.afv.produto.ProdutoCatalogoView;

import com.google.common.base.Predicate;
import com.google.common.collect.Collections2;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class ProdutoCatalogoPrecoPresenter extends ProdutoCatalogoPresenter {

    private ProdutoCatalogoView mView;

    private CondicaoPagamento mCondicao;
    private Empresa mEmpresa;
    private TabelaPrecos mTabela;

    private List<CondicaoPagamento> mCondicoesList;
    private List<TabelaPrecos> mTabelaPrecosList;
    private List<TabelaPrecos> mFilteredTabelaPrecosList;

    /**
     * Passes no view to the superclass; the view arrives through attachView, which then runs init.
     */
    ProdutoCatalogoPrecoPresenter() {
        super(null, null);
    }

    @Override
    public void attachView(ProdutoCatalogoView view) {
        this.mView = view;
        init();
    }

    @Override
    public void detachView() {
        mView = null;
    }

    @Override
    public ProdutoCatalogoView getView() {
        return mView;
    }

    @Override
    public void init() {
        List<Empresa> empresas = EmpresaRep.getInstance(mView.getContext()).getAll();
        mTabelaPrecosList = TabelaPrecoRep.getInstance(mView.getContext()).getAll();
        mCondicoesList = CondicaoPagamentoRep.getInstance(mView.getContext()).getAll();
        // Starts empty, so requestSearchTabelaPrecos shows the no-tables toast until a company has
        // been filtered; the view's table list is likewise empty at first.
        mFilteredTabelaPrecosList = new ArrayList<>(0);

        ((PrecoView)mView).setEmpresaList(empresas);
        ((PrecoView)mView).setTabelaPrecoList(new ArrayList<TabelaPrecos>(0));
        ((PrecoView)mView).setCondicaoPagamentoList(new ArrayList<>(mCondicoesList));
    }

    @Override
    protected String getNumeroPedidoERP() {
        return null;
    }

    @Override
    public ItemPedido getItemInPedido(String codigoProduto) {
        return null;
    }

    @Override
    public void buscaDigitados() {

    }

    /**
     * Rescales each product's list price in place by (1 - percent/100) times the chosen
     * condition's financial factor, or times 1 with no condition. For example, 10% with a factor
     * of 1.05 gives 0.9 * 1.05 = 0.945, so 100 becomes 94.5. Calling it again multiplies the
     * already changed price.
     */
    @Override
    public void aplicarDesconto(List<Produto> selectedItemsList, double percentDesconto) {

        double fatorFinanceiro = (mCondicao != null ? mCondicao.getFatorFinanceiro() : 1);
        double fatorDesconto = ( 1 - (percentDesconto / 100) ) *  fatorFinanceiro;

        for (Produto produto : selectedItemsList) {

            produto.setPrecoLista(produto.getPrecoLista() * fatorDesconto);
        }
    }

    @Override
    protected double getFidelidade() {
        return -1d;
    }

    @Override
    protected TipoPedido getTipoPedido() {
        return null;
    }

    public void onSelectEmpresa(Empresa empresa) {
        mEmpresa = empresa;
    }

    public void onSelectTabela(TabelaPrecos tabela) {
        mTabela = tabela;
    }

    public void onSelectCondicaoPagamento(CondicaoPagamento condicao) {
        mCondicao = condicao;
    }

    @Override
    public Empresa getEmpresa() {
        return mEmpresa;
    }

    @Override
    public TabelaPrecos getTabela() {
        return mTabela;
    }

    @Override
    public CondicaoPagamento getCondicaoPagamento() {
        return mCondicao;
    }

    @Override
    public BasePedido getPedido() {
        return null;
    }

    /**
     * Needs onSelectEmpresa and onSelectTabela to have run first, since both codes are read here,
     * and produto must be a Produto. It shows the discount dialog only when the repository has
     * prices for that product in that company and table, and an error otherwise.
     */
    public void onDesconto(Parcelable produto) {

        List<PrecoProduto> listPrecoProduto = PrecoProdutoRep.getInstance(mView.getContext())
                .getAllPorProduto(mEmpresa.getCodigo(), ((Produto)produto).getCodigo(), mTabela.getCodigo());

        if ( !listPrecoProduto.isEmpty() ) {
            DialogDesconto.newInstance(listPrecoProduto, ((Produto)produto).getCodigo(), mEmpresa.getEmpresaDecimais())
                    .showDialog(mView.getSupportFragmentManager());
        } else {

            mView.showErrorSemPreco();
        }
    }

    public void requestSearchTabelaPrecos() {

        if (mFilteredTabelaPrecosList.isEmpty()) {
            getView().showToast(R.string.preco_sem_tabelas);
            return;
        }

        Bundle bdTabela = new Bundle();
        // The cast holds because mFilteredTabelaPrecosList is only ever assigned a new ArrayList,
        // in init and in filterAndShowTabelasEmpresa.
        bdTabela.putParcelableArrayList("extra_tabelas", (ArrayList<? extends Parcelable>) mFilteredTabelaPrecosList);
        bdTabela.putParcelable("extra_tabela_selecionada", mTabela);
        // Request code 1001 marks the table picker; requestSearchCondicao uses 1000 for the
        // condition picker.
        getView().requestForAction(TabelasPrecosActivity.class, bdTabela, 1001);
    }

    /**
     * Replaces the filtered list that requestSearchTabelaPrecos sends, and gives the view its own
     * copy of it.
     */
    public void filterAndShowTabelasEmpresa(Empresa empresa) {
        mFilteredTabelaPrecosList = filterTabelasEmpresa(empresa);
        ((PrecoView)mView).setTabelaPrecoList(new ArrayList<>(mFilteredTabelaPrecosList));
    }

    public void requestSearchCondicao() {

        if ( mCondicoesList == null || mCondicoesList.isEmpty()) {
            getView().showToast(R.string.preco_sem_condicoes);
            return;
        }

        Bundle ex = new Bundle();
        // The cast needs the list loaded by init to be an ArrayList.
        ex.putParcelableArrayList("extra_condicoes", (ArrayList<? extends Parcelable>) mCondicoesList);
        ex.putParcelable("extra_condicao_selecionada", mCondicao);
        getView().requestForAction(PrazosActivity.class, ex, 1000);
    }

    /**
     * Returns an empty list for a null company. Collections2.filter gives a live filtered view, so
     * it is copied into a new ArrayList that no longer follows mTabelaPrecosList.
     */
    private List<TabelaPrecos> filterTabelasEmpresa(final Empresa empresa) {

        Collection<TabelaPrecos> tabelas = new ArrayList<>();

        if (empresa != null) {
            tabelas = Collections2.filter(this.mTabelaPrecosList, new Predicate<TabelaPrecos>() {
                @Override
                public boolean apply(TabelaPrecos input) {
                    // Skips null entries and keeps tables whose company code equals the chosen
                    // company's code.
                    return input != null && input.getCodigoEmpresa().equals(empresa.getCodigo());
                }
            });
        }

        return new ArrayList<>(tabelas);
    }
}
