/*
 * Presenter behind the suggested-products catalog screen, holding the injected order, an item-less
 * copy of it that suggestions run against, and the suggested list. Loading a ready-made list
 * (buscaListaById) or adjusting packaging (ajusteEmbalagem) both finish by calling buscaProdutos,
 * which asks the suggestion task which products to show and passes them to buscaPrecos to be
 * priced and bound to the view. addSugestaoVenda goes the other way: it turns the items held in
 * the copy into list entries, filters them by the exchange-history and line-of-business rules, and
 * inserts them into the original order. Each background task is obtained through the view's
 * fragment manager and its handle is collected in asyncConclude, so detachView can clear pending
 * work. attachView must run before any launcher, because each one dereferences mView immediately.
 */
package br.com.midatec.afv.pedido.sugestao;

import android.os.Bundle;

import br.com.midatec.afv.R;
import br.com.midatec.afv.app.GuaApp;
import br.com.midatec.afv.dados.ItemLista;
import br.com.midatec.afv.dados.ItemPedido;
import br.com.midatec.afv.dados.Lista;
import br.com.midatec.afv.dados.Pedido;
import br.com.midatec.afv.dados.Produto;
import br.com.midatec.afv.dados.SaldoVerba;
import br.com.midatec.afv.dados.SaldoVerbaBonificacao;
import br.com.midatec.afv.parametro.Param;
import br.com.midatec.afv.pedido.task.SugestaoVendaTask;
import br.com.midatec.afv.persistence.ProdutoRep;
import br.com.midatec.afv.persistence.SaldoRep;
import br.com.midatec.afv.persistence.SaldoVerbaBonificacaoRep;
import br.com.midatec.async.AsyncConclude;
import br.com.midatec.async.Asynchronous;
import br.com.midatec.async.AsynchronousProviders;
import br.com.midatec.async.Conclude;
import br.com.midatec.async.OnAsynchronousListener;
import br.com.midatec.async.OnCompleteAsynchronousListener;
import br.com.midatec.async.Progress;
import br.com.midatec.util.Presenter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.inject.Inject;

public class CatalogoIaraPresenter implements Presenter<CatalogoIaraView> {

    private CatalogoIaraView mView;
    /**
     * Suggested list passed to every suggestion and packaging task. buscaListaById replaces its
     * code and items, and addSugestaoVenda rebuilds its items from the copy.
     */
    private Lista mListaSugerida;

    /**
     * Collects the Conclude handle of every launched task. It is created lazily by whichever
     * launcher runs first and cleared in detachView.
     */
    private AsyncConclude asyncConclude;
    /**
     * Filled by Dagger during the constructor's inject call. It is the order that addSugestaoVenda
     * finally inserts items into, and it supplies the company and context for list loading and
     * packaging.
     */
    @Inject
    public Pedido mPedidoOriginal;

    /**
     * Item-less copy of the original order. Browsing suggestions and pricing run against it, and
     * getPedido returns it.
     */
    private Pedido mPedidoSugestao;

    CatalogoIaraPresenter(Lista lista) {
        // Injection must happen before the clone below, because the clone reads mPedidoOriginal
        // and that field is only set by this call.
        GuaApp.getInstance().getPedidoComponent().inject(this);

        this.mListaSugerida = lista;
        this.mPedidoSugestao = mPedidoOriginal.cloneSemItens();
    }

    /**
     * Prices the given products in the background and binds them to the view. A null result shows
     * the empty placeholder instead. It is reached from buscaProdutos once the suggestion task has
     * returned at least one product.
     */
    private void buscaPrecos(List<Produto> produtoList) {
        BuscaPrecoProdutos buscaPrecoProdutos = AsynchronousProviders.of(BuscaPrecoProdutos.class, mView.getSupportFragmentManager());

        buscaPrecoProdutos.attachListener(new OnAsynchronousListener<List<Produto>>() {
            @Override
            public void onBegin(String tag) {
                mView.showLoad(R.string.pedido_montando_pedido_sugerido);
            }

            @Override
            public void onProgress(String tag, Progress progress) {

            }

            @Override
            public void onError(String tag, Exception e) {
                mView.showError("Error", e.toString());
            }

            @Override
            public void onFinish(Asynchronous asynchronous) {
                mView.hideLoad();
            }

            @Override
            public void onSuccess(String tag, List<Produto> result) {
                mView.hideLoad();
                if (result == null){
                    mView.showPlaceHolderEmpty();
                    return;
                }
                mView.bindListaProdutos(result);
            }
        });

        BuscaPrecoProdutos.Param param;
        // Order types that don't use a price table send an empty table code instead of the copy's
        // table code.
        if (getPedido().getTipoPedido().utilizaTabelaPreco()) {
           param = buscaPrecoProdutos.param(mPedidoSugestao.getEmpresa(), mPedidoSugestao.getTabelaPreco().getCodigo(), produtoList, this.getPedido());
        }else {
            param = buscaPrecoProdutos.param(mPedidoSugestao.getEmpresa(), "", produtoList, this.getPedido());
        }
        // Each launcher repeats this lazy creation so that whichever task starts first still has a
        // collection to add its handle to.
        if (asyncConclude == null) {
            asyncConclude = new AsyncConclude();
        }

        Conclude add = buscaPrecoProdutos.execute(param);

        asyncConclude.add(add);

    }

    /**
     * Rebuilds the suggested list from the copy's items whose product is in produtoList. It then
     * drops entries that the exchange-history or line-of-business rule forbids, and runs the
     * suggestion task in insert mode against the original order.
     */
    void addSugestaoVenda(final List<Produto> produtoList) {

        List<ItemLista> itemListas = this.mListaSugerida.getItemListaList();

        itemListas.clear();

        // Null items are skipped. The probe Produto carries only the item's product code, so the
        // contains test depends on how Produto.equals treats that code.
        for (ItemPedido itemPedido : mPedidoSugestao.getItens()) {
            if (itemPedido != null) {
                Produto p = new Produto();
                p.setCodigo(itemPedido.getCodigoProduto());
                if (produtoList.contains(p)) {
                    ItemLista itemLista = new ItemLista(null, itemPedido.getCodigoProduto());
                    // The sold quantity is narrowed to int, so for example 2.7 units becomes 2.
                    itemLista.setQuantidade((int) itemPedido.getQuantidadeVendida());
                    itemLista.setEmbalagem(itemPedido.getEmbalagem());

                    //Ajuste para tabela de preço fixo
                    if (this.getPedido() != null && this.getPedido().getTabelaPreco() != null
                            && this.getPedido().getTabelaPreco().isPrecoFixo()
                            && itemPedido.getValorDesconto() != 0) {
                        // With a fixed-price table and a nonzero discount, the entry keeps the
                        // undiscounted value rather than the sale value, and the view shows the
                        // adjustment notice.
                        itemLista.setPrecoVenda(itemPedido.getValorOriginal());
                        mView.showAjusteTabelaPrecoFixo();
                    } else {
                        itemLista.setPrecoVenda(itemPedido.getValorVenda());
                    }

                    this.mListaSugerida.getItemListaList().add(itemLista);
                }
            }
        }

        // Taken before the filters below. onSuccess compares the final list size against this count.
        int totalItensInicio = this.mListaSugerida.getItemListaList().size();

        //atualiza a lista conforme a regra troca de historico
        if (Param.getParam().isTrocaHistorico() && mPedidoSugestao.getTipoPedido().isTroca()) {
            // For exchange orders with history checking on, only products this client has bought
            // before are kept, compared by product code.
            ArrayList<String> listaCodProdutoHistPedItens = ProdutoRep.getInstance(mView.getContext()).getAllProdutosHisPedItens(this.mPedidoSugestao.getCliente().getCodigoCliente());
            Iterator<ItemLista> iterator = this.mListaSugerida.getItemListaList().iterator();
            while (iterator.hasNext()) {
                ItemLista itemLista = iterator.next();
                if (!listaCodProdutoHistPedItens.contains(itemLista.getCodigoProduto())) {
                    iterator.remove();
                }
            }
        }

        //valida ramo de atividade par nao liberar para vendar produto fora do ramo de atividade
        if (Param.getParam().getValidaRamoAtividade() != null && !Param.getParam().getValidaRamoAtividade().isEmpty()) {
            // Under rule value "0", a product that has exclusive line-of-business codes is removed
            // unless one of them equals the client's. For example, codes {"A","B"} with client
            // line "C" are removed. Products with no codes, or with a null or empty first code,
            // stay.
            if (Param.getParam().getValidaRamoAtividade().equals("0")) {
                Iterator<ItemLista> iterator = this.mListaSugerida.getItemListaList().iterator();
                while (iterator.hasNext()) {
                    ItemLista itemLista = iterator.next();
                    String[] codRamo = ProdutoRep.getInstance(mView.getContext()).getRamoExclusivo(itemLista.getCodigoProduto());
                    if (codRamo != null && codRamo.length > 0) {
                        if (codRamo[0] != null && !codRamo[0].equals("")) {
                            boolean addPedido = false;
                            for (String codigoRamo : codRamo) {
                                if (codigoRamo.equals(this.mPedidoSugestao.getCliente().getRamoAtividade().getCodigo())) {
                                    addPedido = true;
                                    break;
                                }
                            }
                            if (!addPedido){
                                iterator.remove();
                            }
                        }
                    }
                }
            }
        }

        SugestaoVendaTask sugestaoVendaTask = AsynchronousProviders.of(SugestaoVendaTask.class, mView.getSupportFragmentManager());

        sugestaoVendaTask.attachListener(new OnAsynchronousListener<SugestaoVendaTask.Result>() {
            @Override
            public void onBegin(String tag) {
                mView.showLoadAddItensPedido(R.string.pedido_inserir_itens);
            }

            @Override
            public void onProgress(String tag, Progress progress) {
                mView.updateProgressAddItensPedido(progress);
            }

            @Override
            public void onError(String tag, Exception e) {
                mView.showError("Error", e.toString());
            }

            @Override
            public void onFinish(Asynchronous asynchronous) {
                mView.hideProgressAddItensPedido();
            }

            @Override
            public void onSuccess(String tag, SugestaoVendaTask.Result result) {
                mView.hideLoad();
                mView.onFinalizeAndReturn();
                // Each warning fires when its rule is active and the list ended smaller than
                // totalItensInicio or empty. For example, 5 matched and 3 left gives a warning.
                if (Param.getParam().isTrocaHistorico() && mPedidoSugestao.getTipoPedido().isTroca()) {
                    if (mListaSugerida.getItemListaList().size() < totalItensInicio || mListaSugerida.getItemListaList().size() == 0) {
                        mView.showErroAddItensTrocaHistorico();
                    }
                }
                // Both checks compare against the same count taken before either filter ran, so a
                // removal by either filter triggers every warning whose rule is active.
                if (Param.getParam().getValidaRamoAtividade() != null && !Param.getParam().getValidaRamoAtividade().isEmpty()) {
                    if (Param.getParam().getValidaRamoAtividade().equals("0")) {
                        if (mListaSugerida.getItemListaList().size() < totalItensInicio || mListaSugerida.getItemListaList().size() == 0) {
                            mView.showErroAddItensRamoExclusivo();
                        }
                    }
                }
            }
        });
        // Vendor budget and bonus budget balances are read on the calling thread, keyed by the
        // configured vendor code, before the task starts.
        SaldoVerba saldoVerba = SaldoRep.getInstance(GuaApp.getInstance()).getById(Param.getParam().getCodigoVendedor());
        SaldoVerbaBonificacao saldoVerbaBonificacao = SaldoVerbaBonificacaoRep.getInstance().getById(Param.getParam().getCodigoVendedor());

        // Insert mode targets mPedidoOriginal, whereas buscaProdutos runs display mode against the
        // copy.
        SugestaoVendaTask.Param param = sugestaoVendaTask.param( mPedidoOriginal, saldoVerba, saldoVerbaBonificacao, mListaSugerida, SugestaoVendaTask.MODE_SUGESTAO.INSERIR_AO_PEDIDO);

        if (asyncConclude == null) {
            asyncConclude = new AsyncConclude();
        }

        Conclude add = sugestaoVendaTask.execute(param);

        asyncConclude.add(add);
    }

    /**
     * Runs the packaging adjustment over the current list items for the original order's company.
     * On success it regenerates suggestions through buscaProdutos, so the view reflects the
     * adjusted packaging.
     */
    public void ajusteEmbalagem(){
        AjusteEmbalagemTask ajusteEmbalagemTask = AsynchronousProviders.of(AjusteEmbalagemTask.class, mView.getSupportFragmentManager());

        ajusteEmbalagemTask.attachListener(new OnAsynchronousListener<Void>() {
            @Override
            public void onBegin(String tag) {
                mView.showLoad(R.string.ajustando_embalagem);
            }

            @Override
            public void onSuccess(String tag, Void result) {
                mView.hideLoad();
                buscaProdutos();
            }

            @Override
            public void onProgress(String tag, Progress progress) {

            }

            @Override
            public void onError(String tag, Exception e) {
                mView.showError("Error", e.toString());
            }

            @Override
            public void onFinish(Asynchronous asynchronous) {
                mView.hideLoad();
            }
        });

        AjusteEmbalagemTask.Param param = ajusteEmbalagemTask.param(this.mPedidoOriginal.getEmpresa().getCodigo(), this.mListaSugerida.getItemListaList());


        if (asyncConclude == null) {
            asyncConclude = new AsyncConclude();
        }

        Conclude add = ajusteEmbalagemTask.execute(param);

        asyncConclude.add(add);

    }

    /**
     * Loads a ready-made list by its code for the original order. On success the suggested list
     * takes over that list's code and items, and suggestions are regenerated.
     */
    public void buscaListaById(String codListaPronta){
        BuscaListasProntasIaraTask buscaListaept = AsynchronousProviders.of(BuscaListasProntasIaraTask.class, mView.getSupportFragmentManager());

        buscaListaept.attachListener(new OnCompleteAsynchronousListener<Lista>() {
            @Override
            public void onBegin(String tag) {
                mView.showLoad(R.string.atualizando_produtos);
            }
            @Override
            public void onProgress(String tag, Progress progress) {

            }
            @Override
            public void onCancelled(String tag, Lista result) {
            }
            @Override
            public void onError(String tag, Exception e) {
                mView.showError("Error", e.toString());
            }
            @Override
            public void onFinish(Asynchronous asynchronous) {
                mView.hideLoad();
            }
            @Override
            public void onSuccess(String tag, Lista result) {
                mView.hideLoad();
                mListaSugerida.setCodigo(result.getCodigo());
                mListaSugerida.setItemListaList(result.getItemListaList());
                buscaProdutos();
            }
        });
        BuscaListasProntasIaraTask.Param param;

        param = buscaListaept.param(mPedidoOriginal, codListaPronta);

        if (asyncConclude == null) {
            asyncConclude = new AsyncConclude();
        }
        Conclude add = buscaListaept.execute(param);

        asyncConclude.add(add);

    }

    /**
     * Asks the suggestion task, in display mode against the copy, which products to show. An empty
     * result shows the placeholder, while a non-empty one goes on to buscaPrecos, chaining the
     * loading dialogs of the two tasks.
     */
    void buscaProdutos() {
        SugestaoVendaTask sugestaoVendaTask = AsynchronousProviders.of(SugestaoVendaTask.class, mView.getSupportFragmentManager());

        sugestaoVendaTask.attachListener(new OnAsynchronousListener<SugestaoVendaTask.Result>() {
            @Override
            public void onBegin(String tag) {
                mView.showLoad(R.string.gerando_sugestao);
            }

            @Override
            public void onProgress(String tag, Progress progress) {

            }

            @Override
            public void onError(String tag, Exception e) {
                mView.showError("Error", e.toString());
            }

            @Override
            public void onFinish(Asynchronous asynchronous) {
                mView.hideLoad();
            }

            @Override
            public void onSuccess(String tag, SugestaoVendaTask.Result result) {

                if (result.getProdutosAdicionados().isEmpty()){
                    mView.showPlaceHolderEmpty();
                }else {
                    mView.hideLoad();
                    buscaPrecos(result.getProdutosAdicionados());
                }
            }
        });
        SaldoVerba saldoVerba = SaldoRep.getInstance(GuaApp.getInstance()).getById(Param.getParam().getCodigoVendedor());
        SaldoVerbaBonificacao saldoVerbaBonificacao = SaldoVerbaBonificacaoRep.getInstance().getById(Param.getParam().getCodigoVendedor());

        SugestaoVendaTask.Param param = sugestaoVendaTask.param( mPedidoSugestao, saldoVerba, saldoVerbaBonificacao, mListaSugerida, SugestaoVendaTask.MODE_SUGESTAO.EXIBIR_PRODUTOS);

        if (asyncConclude == null) {
            asyncConclude = new AsyncConclude();
        }

        Conclude add = sugestaoVendaTask.execute(param);

        asyncConclude.add(add);

    }

    @Override
    public void onAcvitvityResult(int requestCode, Bundle data) {

    }

    @Override
    public void detachView() {
        // Pending tasks are cleared only while a view is attached, because clearing needs its
        // fragment manager. The view reference is dropped in either case.
        if (asyncConclude != null && mView != null) {
            asyncConclude.clear(mView.getSupportFragmentManager());
        }
        this.mView = null;
    }

    public Pedido getPedido(){
        return mPedidoSugestao;
    }

    /**
     * Line total for this product in the copy: sale value times quantity sold, for example 2.50 ×
     * 4 = 10.0.
     */
    double getValorTotalItem(String codigoProduto){
        ItemPedido itemPedido = mPedidoSugestao.getItem(codigoProduto);
        return (itemPedido.getValorVenda() * itemPedido.getQuantidadeVendida());
    }

    /**
     * With an empty list, the footer is set to zeros directly. Otherwise it sums each product's
     * line total, for example 10.0 and 5.5 give 15.5 with count 2, and writes the footer only if a
     * view is attached.
     */
    void setTotal(List<Produto> produtos) {
        if (produtos.isEmpty()) {
            mView.setFooterTotal(0.0);
            mView.setFooterQuantidadeSelecionada(0);
            return;
        }
        double total = 0.0;

        Iterator<Produto> it = produtos.iterator();

        while (it.hasNext()) {
            total += getValorTotalItem(it.next().getCodigo());
        }

        if (mView != null) {
            mView.setFooterTotal(total);
            mView.setFooterQuantidadeSelecionada(produtos.size());
        }

    }

    @Override
    public void attachView(CatalogoIaraView view) {
        this.mView = view;
    }
}
