/*
 * Runs the product catalog screen while an order is being entered, for either a single-client
 * order or a multi-store order, depending on which component injects mPedido. attachView stores
 * the view and calls init. init loads the seller's budget balances, adjusts them from the saved
 * order and, only for single orders, builds the VendaRapidaPresenter that handles quantity edits.
 * For multi-store orders, the mix, cut, collection and exclusive-branch searches are rebuilt from
 * all of the order's clients; single orders fall back to the superclass queries. Background loads
 * go through AsyncBuscaTask or SugestaoVendaTask and are collected in asyncConclude. Their results
 * update shared state such as produtosDigitados, mProdutoList and the lazily loaded mix and
 * collection sets.
 */
package br.com.midatec.afv.produto;

import android.content.Context;
import android.content.Intent;

import javax.inject.Inject;

import br.com.midatec.afv.produto.BroadcastHelper;
import br.com.privario.model.ItemProdutoCarrinho;
import br.com.midatec.afv.R;
import br.com.midatec.afv.app.GuaApp;
import br.com.midatec.afv.dados.Cliente;
import br.com.midatec.afv.dados.CondicaoPagamento;
import br.com.midatec.afv.dados.Empresa;
import br.com.midatec.afv.dados.EstoqueEmpresaFuturo;
import br.com.midatec.afv.dados.ItemLista;
import br.com.midatec.afv.dados.ItemSegregacao;
import br.com.midatec.afv.dados.Lista;
import br.com.midatec.afv.dados.Pedido;
import br.com.midatec.afv.dados.Produto;
import br.com.midatec.afv.dados.SaldoVerba;
import br.com.midatec.afv.dados.SaldoVerbaBonificacao;
import br.com.midatec.afv.dados.TabelaPrecos;
import br.com.midatec.afv.dados.TipoPedido;
import br.com.midatec.afv.parametro.Param;
import br.com.midatec.afv.pedido.BasePedido;
import br.com.midatec.afv.pedido.ProdutoCatalogoPedidoView;
import br.com.midatec.afv.pedido.VendaRapidaPresenter;
import br.com.midatec.afv.pedido.multiplasintancias.MultiOrderItem;
import br.com.midatec.afv.pedido.task.SugestaoVendaTask;
import br.com.midatec.afv.pedido.task.VerificaPromocaoTask;
import br.com.midatec.afv.pedidomultiloja.BaseItemPedido;
import br.com.midatec.afv.pedidomultiloja.PedidoMultiloja;
import br.com.midatec.afv.persistence.ColetaItemRep;
import br.com.midatec.afv.persistence.GrupoRep;
import br.com.midatec.afv.persistence.ItemPedidoRep;
import br.com.midatec.afv.persistence.PedidoRep;
import br.com.midatec.afv.persistence.ProdutoRep;
import br.com.midatec.afv.persistence.SaldoRep;
import br.com.midatec.afv.persistence.SaldoVerbaBonificacaoRep;
import br.com.midatec.async.AsyncConclude;
import br.com.midatec.async.Asynchronous;
import br.com.midatec.async.AsynchronousProviders;
import br.com.midatec.async.OnAsynchronousListener;
import br.com.midatec.async.OnCompleteAsynchronousListener;
import br.com.midatec.task.TaskFragment;
import br.com.midatec.util.FormatUtil;

import com.google.common.base.Function;
import com.google.common.collect.Collections2;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Implements VendaRapidaPresenter.Contract so the quick-sale presenter created in init can report
 * totals, deletions and saves back here. Those callbacks then refresh the view, the cart and the
 * order list.
 */
public class ProdutoCatalogoPedidoPresenter extends ProdutoCatalogoPresenter implements VendaRapidaPresenter.Contract {

    /**
     * Fragment tag under which buscaListas adds its BuscaTask to the support fragment manager.
     */
    private static final String TAG_LISTAS_GUARANI = "tag_listas_guarani";
    private static final String TAG_BUSCA_PRODUTOS_ULTIMO_PEDIDO = "tag_busca_produtos_ultimo_pedido";

    /**
     * Lists whose items buscaListas turns into priced products; they must be set through
     * setListasGuarani before that search runs.
     */
    private ArrayList<Lista> listasGuarani;

    /**
     * Products already in the order, as loaded by buscaDigitados. It is null whenever the screen
     * is not showing that subset; clearDigitados and resetTask reset it, and onSuccessDelete and
     * updateDigitados branch on it.
     */
    List<Produto> produtosDigitados;

    /**
     * Set by attachView and cleared by detachView, so view calls are only meaningful between those
     * two calls.
     */
    private ProdutoCatalogoPedidoView mView;
    /**
     * Created in init only when the order is not multi-store; every delegating method checks it
     * for null and returns 0.0, false or does nothing otherwise.
     */
    private VendaRapidaPresenter vendaRapidaPresenter;

    /**
     * Order under edit, supplied by whichever component the constructor chose; its runtime type
     * decides isPedidoMultiloja.
     */
    @Inject
    BasePedido mPedido;

    /**
     * Seller budget balance loaded in init by seller code and adjusted by resetVerba before being
     * shared with the quick-sale presenter and SugestaoVendaTask.
     */
    private SaldoVerba saldoVerba;
    private SaldoVerbaBonificacao saldoVerbaBonificacao;

    /**
     * Product codes collected for the client; filled on the first buscaTodos run and extended by
     * notifyColeta.
     */
    private Set<String> coletaSet;
    private Set<String> mMixClientSet;
    private Set<String> mMixGrupoEconomicoSet;

    /**
     * Segregation data looked up by product code in changeItemVendaRapida; a code with no entry
     * passes null to the quick-sale presenter.
     */
    Map<String, ItemSegregacao> segregacaoMap = new HashMap<>();

    /**
     * The injection component is picked by isMultiloja, so the flag decides whether mPedido is a
     * PedidoMultiloja and every multi-store branch in this class follows from it.
     */
    ProdutoCatalogoPedidoPresenter(Cliente client, Empresa empresaSelected, boolean isMultiloja) {
        super(client, empresaSelected);

        if (isMultiloja) {
            GuaApp.getInstance().getPedidoMultilojaComponent().inject(this);
        } else {
            GuaApp.getInstance().getPedidoComponent().inject(this);
        }
    }

    /**
     * Matches by product code rather than by equals, so two distinct Produto instances with the
     * same code count as present. A null product, a null or empty list, or a product whose code is
     * null always yields false.
     */
    private boolean containsProdutoComMesmoCodigo(List<Produto> produtoList, Produto produto) {
        if (produto == null || produtoList == null || produtoList.isEmpty()) return false;
        String codigoProduto = produto.getCodigo();
        for (Produto p : produtoList) {
            if (p != null && codigoProduto != null && codigoProduto.equals(p.getCodigo())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Casts mPedido to PedidoMultiloja, so it is only valid for multi-store orders and is only
     * called from the multi-store mix query. Quoted group codes go into a HashSet so repeats
     * collapse. For example, clients in groups 10, 20 and 10 yield "10" and "20" joined as
     * "\"10\",\"20\"" (order not fixed). With no groups the result is the empty string.
     */
    private String getGruposEconomicosClientesMultilojaFormatado() {
        Set<String> codigosGrupoEconomico = new HashSet<>();
        for (Cliente cliente : ((PedidoMultiloja) mPedido).getClientes()) {
            if (cliente != null && cliente.getGrupoEconomico() != null) {
                codigosGrupoEconomico.add("\"" + cliente.getGrupoEconomico().getCodigo() + "\"");
            }
        }

        String stringCodigosGrupoEconomico = "";
        for (String codigo : codigosGrupoEconomico) {
            stringCodigosGrupoEconomico = stringCodigosGrupoEconomico.concat(codigo).concat(",");
        }
//  Remove último caractere ','
        if (!stringCodigosGrupoEconomico.isEmpty())
            stringCodigosGrupoEconomico = stringCodigosGrupoEconomico.substring(0, stringCodigosGrupoEconomico.length() - 1);

        return stringCodigosGrupoEconomico;
    }

    /**
     * Updates the view's counter with the number of items currently in the order; this is all
     * setVendaRapidaTotal does.
     */
    private void getItemAddOrRemove() {
        getView().updateDigitadosCount(mPedido.getItens().size());
    }

    /**
     * Same construction as the economic-group string but over activity-branch codes: clients with
     * branch A, B and A give "\"A\",\"B\"" in some order, and clients with no branch are skipped.
     */
    private String getRamosAtividadesClientesMultilojaFormatado() {
        Set<String> codigosRamoAtividade = new HashSet<>();
        for (Cliente cliente : ((PedidoMultiloja) mPedido).getClientes()) {
            if (cliente != null && cliente.getRamoAtividade() != null) {
                codigosRamoAtividade.add("\"" + cliente.getRamoAtividade().getCodigo() + "\"");
            }
        }

        String stringCodigosRamoAtivividade = "";
        for (String codigo : codigosRamoAtividade) {
            stringCodigosRamoAtivividade = stringCodigosRamoAtivividade.concat(codigo).concat(",");
        }
//  Remove último caractere ','
        if (!stringCodigosRamoAtivividade.isEmpty())
            stringCodigosRamoAtivividade = stringCodigosRamoAtivividade.substring(0,
                    stringCodigosRamoAtivividade.length() - 1);

        return stringCodigosRamoAtivividade;
    }

    /**
     * Runs the exclusive-branch product query for the order's own client branch and reports
     * whether the given product is among the results, comparing by code.
     */
    private boolean isProdutoRamoAtividadesExclusivo(Produto produto) {
        List<Produto> produtoList = ProdutoRep.getInstance(GuaApp.getInstance()).
                getRamoAtividadesExclusivo(
                        mPedido.getEmpresa(),
                        mPedido.getTabelaPreco(),
                        mPedido.getCliente().getRamoAtividade(),
                        mPedido.getTipoPedido(),
                        mPedido.getFidelidade(),
                        mPedido.getNumeroPedidoERP(), "");

        return containsProdutoComMesmoCodigo(produtoList, produto);
    }

    /**
     * Sends a local broadcast with the REFRESH_ORDER_LIST action after an item is saved or
     * deleted, so order list screens registered for it can reload.
     */
    private void notifyPedidoRefresh() {
        Intent intent = new Intent("br.com.midatec.afv.REFRESH_ORDER_LIST");
        BroadcastHelper.getLocalBroadcastManager(GuaApp.getInstance()).sendBroadcast(intent);
    }

    /**
     * Does nothing when neither balance exists. Otherwise it reads the stored copy of this order
     * by ERP number, type and company. If one exists, it credits the order's used budget back to
     * saldoVerba and passes the negated bonus budget to saldoVerbaBonificacao.atualizaSaldo, so
     * the stored amounts of the order being edited are returned to the balances.
     */
    private void resetVerba() {
        if (saldoVerba == null && saldoVerbaBonificacao == null) return;

        Pedido pedidoBanco = PedidoRep.getInstance().getPedido(mPedido.getNumeroPedidoERP(),
                mPedido.getTipoPedido().getCodigo(), mPedido.getEmpresa().getCodigo());
        if (pedidoBanco != null) {
            if (saldoVerba != null)
                saldoVerba.creditaSaldo(pedidoBanco.getVerbaUtilizada());

            if (saldoVerbaBonificacao != null)
                saldoVerbaBonificacao.atualizaSaldo(-pedidoBanco.getVerbaBonificada());
        }
    }

    /**
     * Matches cart entries by product code. Matches are gathered first and removed with removeAll
     * afterwards, because removing from the ArrayList inside the for-each loop would throw
     * ConcurrentModificationException.
     */
    private void retiraProdutoCarrinho(Produto produto) {
        ArrayList<ItemProdutoCarrinho> carrinho = GuaApp.getInstance().getCarrinho();

        List<ItemProdutoCarrinho> itensToRemover = new ArrayList<>();

        for (ItemProdutoCarrinho itemCarrinho : carrinho) {
            if (itemCarrinho.getProduto2().getCodigo().equals(produto.getCodigo())) {
                itensToRemover.add(itemCarrinho);
            }
        }

        if (!itensToRemover.isEmpty())
            carrinho.removeAll(itensToRemover);
    }

    /**
     * Skipped for multi-store orders because VerificaPromocaoTask needs a Pedido. The task's
     * result is shown as a toast via String.valueOf, and the fragment finishes itself on the
     * view's fragment manager when done.
     */
    private void verificaPromocao(Produto produto) {
        if (isPedidoMultiloja())
            return;

        VerificaPromocaoTask task = VerificaPromocaoTask.newInstance((Pedido) mPedido, produto);
        task.attachListener(new TaskFragment.OnTaskListener() {
            @Override
            public void onBegin(int taskCode) {
            }

            @Override
            public void onUpdate(br.com.midatec.task.Progress current,
                                 br.com.midatec.task.Progress before) {
            }

            @Override
            public void onSuccess(int taskCode, Object object) {
                mView.showToast(String.valueOf(object));
            }

            @Override
            public void onError(int taskCode, Exception e) {
            }

            @Override
            public void onFinish(TaskFragment pTaskFragment) {
                pTaskFragment.finish(getView().getSupportFragmentManager());
            }

            @Override
            public Context getmContext() {
                return null;
            }
        });
        task.start(getView().getSupportFragmentManager());
    }

    /**
     * Delegates the increment to the quick-sale presenter; without one (multi-store orders) it
     * returns 0.0.
     */
    double addQtdeItemVenda(Produto produto, double qtde) {
        return vendaRapidaPresenter != null ? vendaRapidaPresenter.addQtdeItemVenda(produto, qtde) : 0.0;
    }

    /**
     * Only for single orders. The caller's list is filtered in place, so it shrinks when products
     * fail the checks. totalItensInicio keeps the original size so onSuccess can tell whether
     * anything was dropped. The survivors are wrapped in one Lista and inserted through
     * SugestaoVendaTask in INSERIR_AO_PEDIDO mode.
     */
    public void adicionarTudoAoPedido(final List<Produto> produtoList) {
        if (isPedidoMultiloja())
            return;

        final int totalItensInicio = produtoList.size();

        // Valida troca historico
        if (Param.getParam().isTrocaHistorico() && mPedido.getTipoPedido().isTroca()) {
            // Codes of every product in the client's order history; for exchange orders only
            // products found here may stay.
            ArrayList<String> list = ProdutoRep.getInstance(mView.getContext()).getAllProdutosHisPedItens(
                    mPedido.getCliente().getCodigoCliente());

            // itera os produtos
            Iterator<Produto> integerIterator = produtoList.iterator();
            // Removal goes through the iterator because removing from the list directly while
            // iterating would fail.
            while (integerIterator.hasNext()) {
                Produto produto = integerIterator.next();

                // Remove os produtos invalidos
                if (!list.contains(produto.getCodigo()))
                    integerIterator.remove();
            }
        }
//  Valida remove produto com ramo de atividade
        if (Param.getParam().getValidaRamoAtividade() != null &&
                !Param.getParam().getValidaRamoAtividade().isEmpty() &&
                Param.getParam().getValidaRamoAtividade().equals("0")) {   // Valida ramos atividades de grupos
            // Runs only when the branch validation parameter equals "0". A product stays if it has
            // no exclusive branches, if the first entry is empty, or if the client or its branch
            // is null; otherwise it must list the client's branch code.
            Iterator<Produto> produtoIterator = produtoList.iterator();
            while (produtoIterator.hasNext()) {
                Produto produto = produtoIterator.next();
                //Consulta ramos ativos por grupo
                String[] ramoAtividadeGrupo = ProdutoRep.getInstance(mView.getContext()).
                        getRamoExclusivo(produto.getCodigo());
                //Se tem ramo atividade exclusivo e o ramo de atividade do cliente seja diferente de null, entre no if
                if (ramoAtividadeGrupo != null && ramoAtividadeGrupo.length > 0 && (
                        !ramoAtividadeGrupo[0].isEmpty() && (mPedido.getCliente() != null &&
                                mPedido.getCliente().getRamoAtividade() != null))) {
                    String codigoRamo = mPedido.getCliente().getRamoAtividade().getCodigo();
                    //Se o ramo de atividade do cliente for diferente de null, entre do if
                    if (codigoRamo != null) {
                        // Starts as removal and flips only on a match. For example, exclusive
                        // branches {"A","B"} with client branch "B" keeps the product, while
                        // client branch "C" removes it.
                        boolean removeu = true;             //Remove produto
                        for (String ramo : ramoAtividadeGrupo) {
//  Se os ramos de atividade do cliente existirem no grupo de ramos atividades,
// entre do if e mantenha o produto na lista.
                            if (ramo != null && ramo.equals(codigoRamo)) {
                                removeu = false;
                                break;
                            }
                        }

                        if (removeu) {

                            produtoIterator.remove();
                        }
                    }
                }
            }
        }

        // The task is created and its listener attached before the empty-list check below, so an
        // empty selection returns before execute and the task is never run.
        SugestaoVendaTask task =
                AsynchronousProviders.of(SugestaoVendaTask.class, mView.getSupportFragmentManager());
        task.attachListener(new OnAsynchronousListener<SugestaoVendaTask.Result>() {
            @Override
            public void onBegin(String code) {
                mView.showLoadBlockScreen(R.string.adicionando_itens, R.string.wait_message);
            }

            @Override
            public void onProgress(String code, br.com.midatec.async.Progress current) {
                mView.updateProgressBlockScreen(current);
            }

            @Override
            public void onSuccess(String code, SugestaoVendaTask.Result result) {
                mView.hideLoad();

                // A null result or no added products shows the zero-items toast and skips every
                // refresh below.
                if (result == null || result.getProdutosAdicionados() == null || result.getProdutosAdicionados().isEmpty()) {
                    mView.showToast(R.string.msg_produtos_adicionados_zero);
                    return;
                }

                mView.showToast(R.string.msg_produtos_adicionados);
                // Reloads the order's products, clears view restrictions and refreshes the item
                // count before telling the view the suggestion succeeded.
                buscaDigitados();
                mView.resetRestricoes();
                setVendaRapidaTotal();
                mView.onSuccessSugestaoVenda();

                if (!result.getProdutosNaoAdicionados().isEmpty()) {
                    mView.showToast(R.string.error_add_to_pedido);
                }

                // totalItensInicio larger than the current size means the history filter above
                // removed products. For example, 5 selected and 2 outside the history leave 3, so
                // the error is shown.
                if (Param.getParam().isTrocaHistorico() && mPedido.getTipoPedido().isTroca() && (
                        totalItensInicio > produtoList.size() || produtoList.isEmpty())) {
                    mView.showErroAddItensTrocaHistorico();
                }

//  Erro ramo atividade
                if (Param.getParam().getValidaRamoAtividade() != null
                        && !Param.getParam().getValidaRamoAtividade().isEmpty()
                        && Param.getParam().getValidaRamoAtividade().equals("0")
                        && (totalItensInicio > produtoList.size() || produtoList.isEmpty())) {
                    mView.showErroAddItensRamoExclusivo();

                }
            }

            @Override
            public void onError(String code, Exception exception) {
                mView.showError("Error", exception.toString());
            }

            @Override
            public void onFinish(Asynchronous asynchronous) {
                mView.hideLoadBlockScreen();
            }

        });

        // Pseudo-list named "action_adicionar_todos" that carries all selected products as list
        // items, so SugestaoVendaTask can treat them like a saved list.
        Lista grupoVazio = new Lista("action_adicionar_todos",
                mView.getContext().getString(R.string.todos));
        grupoVazio.setItemListaList(transformsProductsInItemList(produtoList));

        // Proibe adicionar lista vazia
        if (grupoVazio.getItemListaList().isEmpty()) {
            mView.showToast(R.string.error_lista_TodosVazia);
            return;
        }

        SugestaoVendaTask.Param param = task.param((Pedido) mPedido,
                saldoVerba, saldoVerbaBonificacao, grupoVazio, SugestaoVendaTask.MODE_SUGESTAO.INSERIR_AO_PEDIDO);

        // asyncConclude is created on first use and collects each started task.
        if (asyncConclude == null)
            asyncConclude = new AsyncConclude();
        asyncConclude.add(task.execute(param));
    }

    void bindProdutoVendaRapida(Produto produto) {
        if (vendaRapidaPresenter != null)
            vendaRapidaPresenter.bindProdutoVendaRapida(produto);
    }

    @Override
    public void buscaColeta() {
        // Multi-store orders query collections by the combined client code string from the order;
        // single orders use the superclass query.
        if (isPedidoMultiloja()) {
            buscaTask(new AsyncBuscaTask.OnAsyncBuscaTask() {
                @Override
                public Object doInBackground(Object object) {
                    return ProdutoRep.getInstance(GuaApp.getInstance()).getAllColeta(
                            mPedido.getClienteCodigoFormatado(), getTabela(), getEmpresa(),
                            mPedido.getTipoPedido(), mPedido.getFidelidade(), getNumeroPedidoERP(),
                            mPedido.getCliente() != null ? mPedido.getCliente().getCodigoCliente() : null);
                }
            });
        } else {
            super.buscaColeta();
        }
    }

    @Override
    public void buscaCortes() {
        // For multi-store orders, cut products are fetched using the combined client code string
        // and an empty final argument.
        if (isPedidoMultiloja()) {
            buscaTask(new AsyncBuscaTask.OnAsyncBuscaTask() {
                @Override
                public Object doInBackground(Object object) {
                    return ProdutoRep.getInstance(GuaApp.getInstance()).getAllCortados(
                            mPedido.getClienteCodigoFormatado(), getTabela(), getEmpresa(),
                            mPedido.getTipoPedido(), mPedido.getFidelidade(), getNumeroPedidoERP(), "");
                }
            });
        } else {
            super.buscaCortes();
        }
    }

    /**
     * Loads the products already in the order. onBegin empties the displayed list and shows a
     * loader. onSuccess stores the result in produtosDigitados and switches the view into
     * digitados mode, which later onSuccessDelete and updateDigitados calls depend on.
     */
    @Override
    public void buscaDigitados() {
        AsyncBuscaTask task =
                AsynchronousProviders.of(AsyncBuscaTask.class, getView().getSupportFragmentManager());

        task.attachListener(new OnAsynchronousListener<Object>() {
            @Override
            public void onSuccess(String code, Object object) {

                produtosDigitados = (List<Produto>) object;

                mView.updateProdutoList(produtosDigitados);
                mView.setIsShowingDigitados(true);
            }

            @Override
            public void onError(String code, Exception exception) {
                mView.showError("Error", exception.toString());
            }

            @Override
            public void onBegin(String code) {

                getView().updateProdutoList(new ArrayList<Produto>());
                getView().showLoad(R.string.msg_filtro);

            }

            @Override
            public void onProgress(String code, br.com.midatec.async.Progress current) {

            }

            @Override
            public void onFinish(Asynchronous asynchronous) {
                getView().hideLoad();
            }
        });

        task.setOnAsyncBuscaTask(new AsyncBuscaTask.OnAsyncBuscaTask() {
            @Override
            public Object doInBackground(Object object) {

                return ProdutoRep.getInstance(mView.getContext()).getAllPorPedido(mPedido);
            }
        });

        if (asyncConclude == null)
            asyncConclude = new AsyncConclude();

        asyncConclude.add(task.execute());
    }

    /**
     * Older fragment-based search. resetTask clears any previous task before a new BuscaTask is
     * added under TAG_LISTAS_GUARANI. In the background each list item's product is priced with
     * the current table and company. Null products are skipped and duplicates by equals are added
     * only once.
     */
    @Deprecated
    void buscaListas() {

        resetTask();

        mTask = new BuscaTask(new BuscaTask.BuscaTaskListener(new TaskFragment.OnTaskListener() {
            @Override
            public void onBegin(int taskCode) {
                getView().showLoad(taskCode);
            }

            @Override
            public void onUpdate(br.com.midatec.task.Progress current,
                                 br.com.midatec.task.Progress before) {

            }

            @Override
            public void onSuccess(int taskCode, Object object) {
                getView().hideLoad();
                getView().setListGuarani((List<Produto>) object);
            }

            @Override
            public void onError(int taskCode, Exception e) {
                getView().hideLoad();
            }

            @Override
            public void onFinish(TaskFragment pTaskFragment) {
                pTaskFragment.finish(getView().getSupportFragmentManager());
            }

            @Override
            public Context getmContext() {
                return getView().getContext();
            }

        }) {

            @Override
            protected Object doInBackground(Object[] params) {

                List<Produto> listProdutos = new ArrayList<>();


                for (Lista lista : listasGuarani) {
                    for (ItemLista itemLista : lista.getItemListaList()) {

                        Produto produto = ProdutoRep.getInstance(mView.getContext()).
                                getProdutoComPreco(getTabela().getCodigo(),
                                        getEmpresa().getCodigo(),
                                        itemLista.getCodigoProduto(),
                                        mPedido != null && mPedido.getCliente() != null ?
                                                mPedido.getCliente().getCodigoCliente() : null);

                        if (produto != null && !listProdutos.contains(produto))
                            listProdutos.add(produto);
                    }
                }

                return listProdutos;
            }
        });

        getView().getSupportFragmentManager().beginTransaction().add(mTask, TAG_LISTAS_GUARANI).commit();
    }

    @Override
    public void buscaMixCliente() {
        // For multi-store orders, the client mix is queried with the combined client codes, while
        // the last argument still uses the order's main client code.
        if (isPedidoMultiloja()) {
            buscaTask(new AsyncBuscaTask.OnAsyncBuscaTask() {
                @Override
                public Object doInBackground(Object object) {
                    return ProdutoRep.getInstance(GuaApp.getInstance()).getMixCliente(getEmpresa(), getTabela(),
                            mPedido.getClienteCodigoFormatado(), mPedido.getTipoPedido(),
                            mPedido.getFidelidade(), mPedido.getNumeroPedidoERP(),
                            mPedido.getCliente().getCodigoCliente());
                }
            });
        } else {
            super.buscaMixCliente();
        }
    }

    @Override
    public void buscaMixGrupoEconomico() {
        // For multi-store orders, the group mix uses the quoted, comma-joined economic group codes
        // of all clients.
        if (isPedidoMultiloja()) {
            buscaTask(new AsyncBuscaTask.OnAsyncBuscaTask() {
                @Override
                public Object doInBackground(Object object) {
                    return ProdutoRep.getInstance(GuaApp.getInstance()).getMixGrupoEconomico(getEmpresa(), getTabela(),
                            getGruposEconomicosClientesMultilojaFormatado(), mPedido.getTipoPedido(),
                            mPedido.getFidelidade(), getNumeroPedidoERP(),
                            mPedido.getCliente().getCodigoCliente());
                }
            });
        } else {
            super.buscaMixGrupoEconomico();
        }
    }

    @Override
    public void buscaMixIdeal() {
        // For multi-store orders, each client maps to its branch code, or "" when the client or
        // branch is null. A HashSet then removes repeats, so clients with A, A and none produce
        // ["A", ""].
        if (isPedidoMultiloja()) {
            buscaTask(new AsyncBuscaTask.OnAsyncBuscaTask() {
                @Override
                public Object doInBackground(Object object) {
                    Collection<String> codigoRamoAtividadeClientes =
                            Collections2.transform(((PedidoMultiloja) mPedido).getClientes(),
                                    new Function<Cliente, String>() {
                                        @Override
                                        public String apply(Cliente cliente) {
                                            return cliente != null && cliente.getRamoAtividade() != null ?
                                                    cliente.getRamoAtividade().getCodigo() : "";
                                        }
                                    });

                    return ProdutoRep.getInstance(GuaApp.getInstance()).getMixIdeal(
                            getEmpresa(),
                            getTabela(),
                            new ArrayList<>(new HashSet<>(codigoRamoAtividadeClientes)),
                            mPedido.getTipoPedido(),
                            mPedido.getFidelidade(),
                            getNumeroPedidoERP(), "");
                }
            });
        } else {
            super.buscaMixIdeal();
        }
    }

    @Override
    public void buscaMixRamoAtividade() {
        // For multi-store orders, the branch mix query receives the quoted, comma-joined branch
        // codes of all clients.
        if (isPedidoMultiloja()) {
            buscaTask(new AsyncBuscaTask.OnAsyncBuscaTask() {
                @Override
                public Object doInBackground(Object object) {
                    return ProdutoRep.getInstance(GuaApp.getInstance()).getMixRamoAtividade(getEmpresa(), getTabela(),
                            getRamosAtividadesClientesMultilojaFormatado(), mPedido.getTipoPedido(),
                            mPedido.getFidelidade(), getNumeroPedidoERP(),
                            mPedido.getCliente().getCodigoCliente());
                }
            });
        } else {
            super.buscaMixRamoAtividade();
        }
    }

    /**
     * Same query for both order kinds; it uses the order's main client code.
     */
    public void buscaProximasEntradas() {
        buscaTask(new AsyncBuscaTask.OnAsyncBuscaTask() {
            @Override
            public Object doInBackground(Object object) {
                return ProdutoRep.getInstance(getView().getContext()).getProximasEntradas(getEmpresa(),
                        getTabela(), mPedido.getTipoPedido(), mPedido.getFidelidade(),
                        mPedido.getCliente().getCodigoCliente(), mPedido.getNumeroPedidoERP());
            }
        });
    }

    @Override
    public void buscaRamosAtividadeExclusivo() {
        // Builds the same deduplicated branch-code list as buscaMixIdeal and passes it, with the
        // main client's code, to the exclusive-branch query.
        if (isPedidoMultiloja()) {
            buscaTask(new AsyncBuscaTask.OnAsyncBuscaTask() {
                @Override
                public Object doInBackground(Object object) {
                    Collection<String> codigoRamoAtividadeClientes =
                            Collections2.transform(((PedidoMultiloja) mPedido).getClientes(),
                                    new Function<Cliente, String>() {
                                        @Override
                                        public String apply(Cliente cliente) {
                                            return cliente != null && cliente.getRamoAtividade() != null ?
                                                    cliente.getRamoAtividade().getCodigo() : "";
                                        }
                                    });

                    return ProdutoRep.getInstance(GuaApp.getInstance()).getRamoAtividadesExclusivo(
                            getEmpresa(),
                            getTabela(),
                            new ArrayList<>(new HashSet<>(codigoRamoAtividadeClientes)),
                            mPedido.getTipoPedido(),
                            mPedido.getFidelidade(),
                            getNumeroPedidoERP(),
                            mPedido.getCliente().getCodigoCliente());
                }
            });
        } else {
            super.buscaRamosAtividadeExclusivo();
        }
    }

    /**
     * Loads the full catalog. onBegin clears the digitados mode first so the view leaves the
     * order-only subset. onSuccess stores the result in mProdutoList, which updateCacheProduto
     * later reads, then refreshes the item count.
     */
    void buscaTodos() {

        AsyncBuscaTask task =
                AsynchronousProviders.of(AsyncBuscaTask.class, getView().getSupportFragmentManager());

        task.attachListener(new OnCompleteAsynchronousListener<Object>() {

            @Override
            public void onBegin(String code) {
                clearDigitados();
                getView().updateProdutoList(new ArrayList<Produto>());
                getView().showLoad(R.string.msg_filtro);
            }

            @Override
            public void onFinish(Asynchronous asynchronous) {
                getView().hideLoad();
            }

            @Override
            public void onSuccess(String code, Object object) {
                getView().hideLoad();
                mProdutoList = (List<Produto>) object;
                getView().filterProdutoList(mProdutoList);
                setVendaRapidaTotal();
            }

            @Override
            public void onCancelled(String code, Object object) {

            }

            @Override
            public void onError(String code, Exception exception) {

            }

            @Override
            public void onProgress(String code, br.com.midatec.async.Progress current) {

            }
        });

        task.setOnAsyncBuscaTask(new AsyncBuscaTask.OnAsyncBuscaTask() {
            @Override
            public Object doInBackground(Object object) {
                // The mix and collection sets are loaded only on the first run, while all three
                // are still null. Later calls reuse them. A client without an economic group gets
                // an empty group mix set.
                if (mMixClientSet == null && coletaSet == null && mMixGrupoEconomicoSet == null) {
                    mMixClientSet = ProdutoRep.getInstance(mView.getContext()).getSetMixCliente(
                            mPedido.getEmpresa(),
                            mPedido.getClienteCodigoFormatado());
                    mMixGrupoEconomicoSet = mPedido.getCliente().getGrupoEconomico() == null ?
                            new HashSet<String>() :
                            ProdutoRep.getInstance(mView.getContext()).
                            getSetMixGrupoEconomico(mPedido.getEmpresa(),
                                    mPedido.getCliente().getGrupoEconomico().getCodigo());
                    coletaSet = ColetaItemRep.getInstance(mView.getContext()).
                            getAllByCliente(mPedido.getClienteCodigoFormatado());

                    mView.setMixSet(mMixClientSet);
                    mView.setMixGrupoEconomicoSet(mMixGrupoEconomicoSet);
                    mView.setColetaSet(coletaSet);
                }

                List<Produto> list = new ArrayList<>();

                // Price-table order types read from the app cache first, keyed by the company hash
                // of the table code. A miss queries the database and caches only a non-null
                // result, and a null result becomes an empty list.
                if (mPedido.getTipoPedido().utilizaTabelaPreco()) {
                    list = GuaApp.getInstance().getFromCache(
                            mPedido.getEmpresa().hash(mPedido.getTabelaPreco().getCodigo()));

                    if (list == null) {
                        list = ProdutoRep.getInstance(getView().getContext()).getAllComPreco(
                                mPedido.getEmpresa(),
                                mPedido.getTabelaPreco(),
                                mPedido.getTipoPedido(),
                                mPedido.getFidelidade(),
                                getNumeroPedidoERP(),
                                mPedido.getCliente().getCodigoCliente());

                        // Sucesso
                        if (list != null)
                            GuaApp.getInstance().addToCache(
                                    mPedido.getEmpresa().hash(mPedido.getTabelaPreco().getCodigo()), list);
                        else list = new ArrayList<>();
                    }
                } else {
                    // Suggested-price order types always query the database and do not read the
                    // cache here; a non-null result is stored under the company hash of the order
                    // number.
                    List<Produto> listProdutosPrecoSugestao =
                            ProdutoRep.getInstance(getView().getContext()).
                                    getAllComPrecoSugerido(
                                            mPedido.getEmpresa(),
                                            mPedido.getTabelaPreco(),
                                            mPedido.getTipoPedido(),
                                            mPedido.getFidelidade(),
                                            getNumeroPedidoERP(),
                                            mPedido.getCliente(),
                                            mPedido);

                    if (listProdutosPrecoSugestao != null) {
                        list = listProdutosPrecoSugestao;
                        GuaApp.getInstance().addToCache(mPedido.getEmpresa().
                                hash(mPedido.getNumeroPedidoERP()), list);
                    } else list = new ArrayList<>();
                }
                return list;
            }
        });

        if (asyncConclude == null)
            asyncConclude = new AsyncConclude();

        asyncConclude.add(task.execute());
    }

    public void buscaUltimasEntradas() {

        buscaTask(new AsyncBuscaTask.OnAsyncBuscaTask() {
            @Override
            public Object doInBackground(Object object) {

                // Chooses the table-priced query or the suggested-price query by order type; the
                // latter also receives the order and mClient instead of a table.
                if (getTipoPedido().utilizaTabelaPreco()) {
                    return ProdutoRep.getInstance(getView().getContext()).getUltimasEntradas(
                            getEmpresa(),
                            getTabela(),
                            mPedido.getTipoPedido(),
                            mPedido.getFidelidade(),
                            getNumeroPedidoERP(),
                            mPedido.getCliente().getCodigoCliente());
                } else {
                    return ProdutoRep.getInstance(getView().getContext()).getUltimasEntradasPrecoSugestao(
                            getEmpresa(),
                            mPedido.getTipoPedido(),
                            mPedido.getFidelidade(),
                            getNumeroPedidoERP(),
                            mPedido.getCliente().getCodigoCliente(),
                            mPedido,
                            mClient);
                }
            }
        });
    }

    /**
     * Multi-store orders collect products from the last orders of all clients with the current
     * table. A single order loads mClient's last order and returns an empty list if there is none.
     * Otherwise it attaches the order's items and replaces its table with the current one, so
     * products are looked up with today's table.
     */
    void buscaUltimoPedido() {

        buscaTask(new AsyncBuscaTask.OnAsyncBuscaTask() {
            @Override
            public Object doInBackground(Object object) {

                if (isPedidoMultiloja()) {
                    PedidoMultiloja pedido = (PedidoMultiloja) mPedido;
                    return ProdutoRep.getInstance(GuaApp.getInstance()).getAllUltimoPedidoClientesMultiloja(
                            pedido.getClientes(), getTabela());
                } else {
                    Pedido prevOrder = PedidoRep.getInstance(GuaApp.getInstance())
                            .getUltimoPedido(mClient, null);

                    if (prevOrder == null)
                        return new ArrayList<Produto>();

                    prevOrder.setItens(ItemPedidoRep.getInstance().getAllPorPedido(prevOrder));
                    prevOrder.setTabelaPreco(getTabela());

                    if (getTipoPedido().utilizaTabelaPreco()) {
                        return ProdutoRep.getInstance(GuaApp.getInstance()).getAllPorPedido(
                                prevOrder);
                    } else {
                        return ProdutoRep.getInstance(GuaApp.getInstance()).
                                getAllPorPedidoPrecoSugerido(prevOrder);
                    }
                }
            }
        });
    }

    /**
     * The segregation entry for the product's code is passed along; a code without an entry passes
     * null.
     */
    void changeItemVendaRapida(Produto produto, double newQtde, int position) {
        if (vendaRapidaPresenter != null)
            vendaRapidaPresenter.alterarItem(produto, segregacaoMap.get(produto.getCodigo()), newQtde, position);
    }

    /**
     * Beyond the superclass reset, drops the order-only product list and tells the view it is no
     * longer showing it.
     */
    @Override
    protected void clearDigitados() {
        super.clearDigitados();
        produtosDigitados = null;
        mView.setIsShowingDigitados(false);
    }

    /**
     * The return value means blocked: true, with the history error shown, when the client never
     * ordered this product; false when history exists.
     */
    boolean consultaHistPedItens(Produto produto) {
        List<Produto> produtoList = new ArrayList<>();
        produtoList = ProdutoRep.getInstance(GuaApp.getInstance()).getProdutosHisPedItens(produto.getCodigo(),
                mPedido.getCliente().getCodigoCliente());
        if (produtoList.size() == 0) {
            mView.onErroTrocaHistorico();
            return true;
        } else
            return false;

    }

    /**
     * Returns true when the product is among the client's exclusive-branch products. Otherwise the
     * product's ";"-separated exclusive codes, such as "01;05", are resolved to names one by one.
     * The view receives those names with the client's branch description and trade name and
     * decides the result.
     */
    boolean consultaRamoExclusivo(Produto produto) {
        // Valida se e ramo de atividade exclusivo
        if (!isProdutoRamoAtividadesExclusivo(produto)) {
            String ramoAtividadeCliente = mPedido.getCliente().getRamoAtividade().getDescricao();

            ArrayList<String> ramoExclusivoList = new ArrayList<>(),
                    ramoAtividadeClienteList = new ArrayList<>(),
                    nomeFantasiaList = new ArrayList<>();

            //Pode conter mais de um ramo de atividade
            String[] ramoExclusivo = produto.getRamosAtividadeExclusivo().split(";");

            ramoAtividadeClienteList.add(ramoAtividadeCliente);
            nomeFantasiaList.add(mPedido.getCliente().getNomeFantasia().trim());

            for (String ramo : ramoExclusivo) {

                GrupoRep grupoRep = GrupoRep.getInstance(GuaApp.getInstance());
                String ramoExclusivoNome = grupoRep.getRamoExclusivo(ramo);
                ramoExclusivoList.add(ramoExclusivoNome);
            }
            return mView.onRamoExclusivo(ramoExclusivoList, ramoAtividadeClienteList, nomeFantasiaList);
        } else
            return true;
    }

    /**
     * Clearing mView here means view callbacks arriving later would find it null; the quick-sale
     * presenter is detached too.
     */
    @Override
    public void detachView() {
        super.detachView();
        mView = null;
        if (vendaRapidaPresenter != null)
            vendaRapidaPresenter.detachView();
    }

    /**
     * These overrides read everything from the injected order, so superclass queries use the
     * order's payment condition, company, table, type, loyalty value and ERP number.
     */
    @Override
    public CondicaoPagamento getCondicaoPagamento() {
        return mPedido.getCondicaoPagto();
    }

    @Override
    public Empresa getEmpresa() {
        return mPedido.getEmpresa();
    }

    @Override
    protected double getFidelidade() {
        return mPedido.getFidelidade();
    }

    @Override
    public BaseItemPedido getItemInPedido(String codigoProduto) {
        return mPedido.getItem(codigoProduto);
    }

    ArrayList<Lista> getListasGuarani() {
        return listasGuarani;
    }

    @Override
    protected String getNumeroPedidoERP() {

        return mPedido.getNumeroPedidoERP();
    }

    @Override
    public BasePedido getPedido() {
        return mPedido;
    }

    @Override
    public TabelaPrecos getTabela() {
        return mPedido.getTabelaPreco();
    }

    @Override
    protected TipoPedido getTipoPedido() {
        return mPedido.getTipoPedido();
    }

    @Override
    public ProdutoCatalogoView getView() {
        return mView;
    }

    /**
     * Order matters: balances are loaded by seller code, resetVerba adjusts them from the stored
     * order, and only then are they handed to VendaRapidaPresenter. mView must already be set,
     * which attachView guarantees.
     */
    @Override
    public void init() {
        this.saldoVerba = SaldoRep.getInstance(GuaApp.getInstance()).getById(Param.getParam().getCodigoVendedor());
        this.saldoVerbaBonificacao =
                SaldoVerbaBonificacaoRep.getInstance().getById(Param.getParam().getCodigoVendedor());

        resetVerba();

        if (!isPedidoMultiloja())
            this.vendaRapidaPresenter = new VendaRapidaPresenter(mView, this,
                    (Pedido) mPedido, saldoVerba, saldoVerbaBonificacao, mPedido);
    }

    /**
     * False whenever there is no quick-sale presenter, so multi-store orders never report a
     * product as addable here.
     */
    boolean isAdicionarItem(Produto produto) {
        return vendaRapidaPresenter != null && vendaRapidaPresenter.isAdicionar(produto);
    }

    public boolean isPedidoMultiloja() {
        return mPedido instanceof PedidoMultiloja;
    }

    /**
     * Adds the code to the set loaded by the first buscaTodos run; a null product is ignored.
     */
    void notifyColeta(Produto produto) {
        if (produto != null)
            coletaSet.add(produto.getCodigo());
    }

    /**
     * Formats both totals as currency with the company's decimal count before passing them to the
     * view.
     */
    @Override
    public void onSetVendaRapidaTotal(int qtdeTotalItens, double valorTotal, double valorTotalbruto) {
        mView.setVendaRapidaTotal(qtdeTotalItens,
                FormatUtil.toDecimalCifrao(valorTotal, getEmpresa().getEmpresaDecimais()),
                FormatUtil.toDecimalCifrao(valorTotalbruto, getEmpresa().getEmpresaDecimais()));
    }

    /**
     * When no order-only list is shown, only the row is redrawn. When one is shown, the product
     * leaves that list and its row is removed. In both cases the order list is notified and the
     * count refreshed.
     */
    @Override
    public void onSuccessDelete(Produto produto, int pos) {
        if (produtosDigitados == null || produtosDigitados.isEmpty()) {
            mView.onNotifyItemChanged(pos);
        } else {
            produtosDigitados.remove(produto);
            mView.onProdutoRemove(pos);
        }

        mView.onSuccessDelete();
        notifyPedidoRefresh();
        setVendaRapidaTotal();
    }

    @Override
    public void onSuccessSaveOrUpdate(Produto produto, boolean multiSelect, int position) {
        // Once saved in the order, the product is removed from the app cart so it is not kept in
        // both places.
        retiraProdutoCarrinho(produto);
        mView.onSuccessSaveOrUpdate(multiSelect);
        notifyPedidoRefresh();
        setVendaRapidaTotal();

        // Products that require segregation and have it get their row redrawn. The promotion check
        // runs last, after the save has been reflected.
        if (produto.isObrigaSegregacao() && produto.hasSegregacao())
            mView.onNotifyItemChanged(position);

        verificaPromocao(produto);
    }

    /**
     * Also drops the order-only list, so later updateDigitados calls return -1.
     */
    @Override
    protected void resetTask() {
        super.resetTask();
        produtosDigitados = null;
    }

    void setListasGuarani(ArrayList<Lista> listasGuarani) {
        this.listasGuarani = listasGuarani;
    }

    public void setMultiItems(List<MultiOrderItem> multiItems, Produto produto, int position) {
        if (vendaRapidaPresenter != null)
            vendaRapidaPresenter.alterarItem(produto, multiItems, position);
    }

    /**
     * Only refreshes the item count; currency totals arrive separately through
     * onSetVendaRapidaTotal.
     */
    void setVendaRapidaTotal() {
        getItemAddOrRemove();
    }

    public boolean showDialogMedicamentoBloqueadoSivisa(String mensagemBloqueio, Produto produto,
                                                        int posicaoProduto) {
        return mView.showErroMedicamentoSivisa(mensagemBloqueio, produto, posicaoProduto);
    }

    void showVendaRapidaEstoqueFuturo(Produto produto, final int position) {
        if (vendaRapidaPresenter != null)
            vendaRapidaPresenter.showVendaRapidaEstoqueFuturo(produto, position);
    }

    void showVendaRapidaSegregacao(Produto produto, int position) {
        if (vendaRapidaPresenter != null)
            vendaRapidaPresenter.showVendaRapidaSegregacao(produto, position);
    }

    /**
     * Runs the list-building task with the order as parameter, so items come from the order's
     * context.
     */
    @Override
    protected void startAdicionarTodosALista(TransformProdEmItemListaTask task, List<Produto> produtoList) {
        asyncConclude.add(task.execute(task.param(mPedido, produtoList)));
    }

    double subQtdeItemVenda(Produto produto, double qtde) {
        return vendaRapidaPresenter != null ? vendaRapidaPresenter.subQtdeItemVenda(produto, qtde) : 0.0;
    }

    /**
     * Copies mProdutoList and keeps only products that the order's item collection reports as
     * contained. Their cached sold-quantity figures (total, branch, neighbourhood, city) are then
     * cleared.
     */
    void updateCacheProduto() {
        List<Produto> produtosAtualizar = new ArrayList<>(mProdutoList);
        produtosAtualizar.retainAll(mPedido.getItens());

        for (Produto p : produtosAtualizar) {
            p.setQuantidadeVendida(null);
            p.setQuantidadeVendidaRamo(null);
            p.setQuantidadeVendidaBairro(null);
            p.setQuantidadeVendidaCidade(null);
        }
    }

    /**
     * Returns the product's position in the order-only list as it was before any removal, or -1
     * when that list is null or lacks the product. The product is dropped from the list once the
     * order no longer has an item with its code, and the caller can use the returned position to
     * update that row.
     */
    int updateDigitados(Produto produto) {
        int position = -1;

        if (produtosDigitados != null) {
            position = produtosDigitados.indexOf(produto);
            if (mPedido.getItem(produto.getCodigo()) == null)
                produtosDigitados.remove(produto);
        }

        return position;
    }

    @Override
    public void attachView(ProdutoCatalogoView v) {
        // The view must be a ProdutoCatalogoPedidoView; init runs right away so balances and the
        // quick-sale presenter exist before other calls.
        this.mView = (ProdutoCatalogoPedidoView) v;
        init();
    }

    void changeItemVendaRapida(Produto produto, List<EstoqueEmpresaFuturo> estoqueFuturo, double newQtde, double qtdeAnterior,
                               int position) {
        // Forwards the future-stock change, carrying both the new and the previous quantity, to
        // the quick-sale presenter when one exists.
        if (vendaRapidaPresenter != null)
            vendaRapidaPresenter.alterarItem(produto, estoqueFuturo, newQtde, qtdeAnterior, position);
    }
}
