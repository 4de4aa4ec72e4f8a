/*
 * Presents the product catalog while a collection (Coleta) is being filled in for a client, rather
 * than while an order is being built. Each search captures the view's context on the calling
 * thread and passes a repository query to buscaTask, which runs it in the background. The
 * order-related hooks return null or -1, because no order, price table or payment condition exists
 * here. attachView must come first: it stores the view and calls init, which sends the view the
 * codes of products already collected. addColeta asks the view to open a new or an edit screen,
 * and onAcvitvityResult takes back the edited items and rebuilds those codes.
 */
package br.com.midatec.afv.coleta;

import android.content.Context;
import android.os.Bundle;

import br.com.midatec.afv.dados.Coleta;
import br.com.midatec.afv.dados.ColetaItem;
import br.com.midatec.afv.dados.CondicaoPagamento;
import br.com.midatec.afv.dados.Empresa;
import br.com.midatec.afv.dados.ItemPedido;
import br.com.midatec.afv.dados.Produto;
import br.com.midatec.afv.dados.TabelaPrecos;
import br.com.midatec.afv.dados.TipoPedido;
import br.com.midatec.afv.pedido.BasePedido;
import br.com.midatec.afv.persistence.ColetaRep;
import br.com.midatec.afv.persistence.EmpresaRep;
import br.com.midatec.afv.persistence.ProdutoRep;
import br.com.midatec.afv.produto.AsyncBuscaTask;
import br.com.midatec.afv.produto.ProdutoCatalogoPresenter;
import br.com.midatec.afv.produto.ProdutoCatalogoView;

import com.google.common.base.Function;
import com.google.common.collect.Collections2;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ProdutoCatalogoColetaPresenter extends ProdutoCatalogoPresenter {
    /**
     * Set by the constructor; addColeta also looks up the client's stored collection, or creates a
     * new one, when this is null. onAcvitvityResult replaces its item list.
     */
    private Coleta mColeta;
    /**
     * Set by attachView and cleared by detachView; init, getEmpresa and every search dereference
     * it, so they need an attached view.
     */
    private ProdutoCatalogoView mView;
    /**
     * Product codes of the collected items, used by the view to mark products already collected.
     * Items with no product add an empty string, and because it is a set each code appears once.
     */
    private Set<String> coletaSet = new HashSet<>();

    /**
     * The collection's client and the company go to the superclass, so the coleta argument must
     * not be null.
     */
    public ProdutoCatalogoColetaPresenter(Coleta coleta, Empresa empresa) {
        super(coleta.getCliente(), empresa);
        mColeta = coleta;
    }

    @Override
    public void buscaMixIdeal() {
        // The ideal mix is chosen by the client's ramoAtividade, not by the client itself.
        final Context context = getView().getContext();
        buscaTask(new AsyncBuscaTask.OnAsyncBuscaTask() {
            @Override
            public Object doInBackground(Object object) {
                // This runs in the background and uses the context taken when the search started,
                // so the view may be detached while the task runs.
                return ProdutoRep.getInstance(context).getMixIdeal(mClient.getRamoAtividade());
            }
        });
    }

    @Override
    public void buscaDigitados () {
    }

    @Override
    public void buscaMixCliente() {
        // Unlike buscaMixIdeal, the mix query receives the whole client object.
        final Context context = getView().getContext();
        buscaTask(new AsyncBuscaTask.OnAsyncBuscaTask() {
            @Override
            public Object doInBackground(Object object) {
                return ProdutoRep.getInstance(context).getMixCliente(mClient);
            }
        });
    }

    @Override
    public TabelaPrecos getTabela() {
        return null;
    }

    @Override
    public void buscaCortes() {
        // Loads the products cut for this client, in the same background pattern as the other
        // searches.
        final Context context = getView().getContext();
        buscaTask(new AsyncBuscaTask.OnAsyncBuscaTask() {
            @Override
            public Object doInBackground(Object object) {
                return ProdutoRep.getInstance(context).getAllCortados(mClient);
            }
        });
    }

    @Override
    public BasePedido getPedido() {
        return null;
    }

    @Override
    public CondicaoPagamento getCondicaoPagamento() {
        return null;
    }

    @Override
    protected String getNumeroPedidoERP() {
        return null;
    }

    @Override
    protected TipoPedido getTipoPedido() {
        return null;
    }

    @Override
    public Empresa getEmpresa() {
        return EmpresaRep.getInstance(mView.getContext()).getEmpresaPadrao();
    }

    @Override
    public ItemPedido getItemInPedido(String codItem) {
        return null;
    }

    @Override
    protected double getFidelidade() {
        return -1;
    }

    @Override
    public void addColeta(Produto produto) {

        if (mColeta == null){
            mColeta = ColetaRep.getInstance().getByClient(mClient);
            if (mColeta == null){
                mColeta = new Coleta();
                mColeta.setCliente(mClient);
            }
        }

        // A probe item holding only the product is built for the contains/indexOf lookup, so a
        // match depends on how ColetaItem defines equality.
        ColetaItem coletaItem = new ColetaItem();
        coletaItem.setProduto(produto);
        if (mColeta.getItensColetaList().contains(coletaItem)) {
            ColetaItem item = mColeta.getItensColetaList().get(mColeta.getItensColetaList().indexOf(coletaItem));
            // A match sends the stored item, with its current values, to the edit screen.
            getView().requestEditColeta(item);
        } else {
            // Otherwise the whole collection and the product go to the view so a new item can be
            // created.
            getView().requestColeta(mColeta, produto);
        }
    }

    /**
     * Not an override; lists products that have a price for the client, queried by the client's
     * code.
     */
    public void buscaTodos() {
        final Context context = getView().getContext();
        buscaTask(new AsyncBuscaTask.OnAsyncBuscaTask() {
            @Override
            public Object doInBackground(Object object) {
                return ProdutoRep.getInstance(context).getAllComPreco(mClient.getCodigoCliente());
            }
        });
    }

    @Override
    public void detachView() {
        mView = null;
    }

    @Override
    public void init() {
        // addAll does not clear the set first, so the codes from each call pile up;
        // onAcvitvityResult clears it before calling this again.
        coletaSet.addAll(Collections2.transform(mColeta.getItensColetaList(), new Function<ColetaItem, String>() {
            @Override
            public String apply(ColetaItem coletaItem) {
                if (coletaItem != null && coletaItem.getProduto() != null){
                    return coletaItem.getProduto().getCodigo();
                }
                return "";
            }
        }));
        // The view receives this same set instance, not a copy made here.
        mView.setColetaSet(coletaSet);
    }

    @Override
    public void onAcvitvityResult(int requestCode, Bundle bundle) {
        if (bundle != null){
            List<ColetaItem> coletaList = new ArrayList<>();
            if (requestCode == REQUEST_COLETA) {
                // A new item comes back inside a whole Coleta parcelable, and that collection's
                // item list is taken.
                Coleta coleta = (Coleta) bundle.getParcelable("result_coleta");
                coletaList = coleta.getItensColetaList();
            }else if (requestCode == REQUEST_COLETA_EDIT) {
                // An edit returns the item list directly as a parcelable ArrayList.
                coletaList = bundle.getParcelableArrayList("result_coleta");
            }
            // For any other request code, coletaList is still the empty list created above, so the
            // collection's items are replaced by an empty list.
            mColeta.setItensColetaList(coletaList);
            // coletaSet is rebuilt from the new items by init, which passes it to the view.
            coletaSet.clear();
            init();
        }
    }

    @Override
    public void attachView(ProdutoCatalogoView view) {
        // The view is stored before init runs, because init hands the set to it.
        mView = view;
        init();
    }

    @Override
    public ProdutoCatalogoView getView() {
        return mView;
    }
}
