/*
 * Drives a product catalog screen: it runs product searches in the background, keeps the latest
 * result in mProdutoList, narrows it with grouped predicates into filteredList, sorts it and
 * pushes each list to a ProdutoCatalogoView. Subclasses supply the order context: the price table,
 * company, order, order type, payment condition and the view itself. Free-text searches go through
 * a BuscaProdutoTask fragment. Preset lists go through buscaTask, and each choosing between
 * price-table queries and suggested-price queries by TipoPedido.utilizaTabelaPreco(). Sorting
 * reads filteredList when it is non-empty and mProdutoList otherwise, so the order of search,
 * filter and sort calls decides what is shown.
 */
package br.com.midatec.afv.produto;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import br.com.privario.model.ItemProdutoCarrinho;
import br.com.midatec.afv.R;
import br.com.midatec.afv.app.ApplicationPath;
import br.com.midatec.afv.app.GuaApp;
import br.com.midatec.afv.dados.AbstractGrupo;
import br.com.midatec.afv.dados.Cliente;
import br.com.midatec.afv.dados.Coleta;
import br.com.midatec.afv.dados.ColetaItem;
import br.com.midatec.afv.dados.CondicaoPagamento;
import br.com.midatec.afv.dados.Empresa;
import br.com.midatec.afv.dados.EntradaProduto;
import br.com.midatec.afv.dados.Filtro;
import br.com.midatec.afv.dados.ItemLista;
import br.com.midatec.afv.dados.ItemPedido;
import br.com.midatec.afv.dados.Produto;
import br.com.midatec.afv.dados.TabelaPrecos;
import br.com.midatec.afv.dados.TipoPedido;
import br.com.midatec.afv.parametro.Param;
import br.com.midatec.afv.pedido.BasePedido;
import br.com.midatec.afv.pedido.view.dialog.DialogEntradasProdutos;
import br.com.midatec.afv.pedido.view.dialog.DialogGuaList;
import br.com.midatec.afv.pedidomultiloja.BaseItemPedido;
import br.com.midatec.afv.persistence.ColetaRep;
import br.com.midatec.afv.persistence.EntradaProdutoRep;
import br.com.midatec.afv.persistence.ProdutoRep;
import br.com.midatec.afv.preco.GeraCatalogoPdfTask;
import br.com.midatec.afv.produto.filtro.LancamentoMatch;
import br.com.midatec.afv.produto.filtro.PromocaoMatch;
import br.com.midatec.afv.produto.filtro.TagMatch;
import br.com.midatec.afv.wizard.ListaWizardActivity;
import br.com.midatec.async.AsyncConclude;
import br.com.midatec.async.Asynchronous;
import br.com.midatec.async.AsynchronousProviders;
import br.com.midatec.async.Conclude;
import br.com.midatec.async.OnCompleteAsynchronousListener;
import br.com.midatec.async.Progress;
import br.com.midatec.sinc.LoadDialog;
import br.com.midatec.task.TaskFragment;
import br.com.midatec.util.Presenter;
import br.com.midatec.util.StringUtils;
import br.com.midatec.util.log.MyLog;

import com.google.common.base.Function;
import com.google.common.base.Predicates;
import com.google.common.collect.Collections2;
import com.itextpdf.text.DocumentException;

import io.fabric.sdk.android.services.concurrency.AsyncTask;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

public abstract class ProdutoCatalogoPresenter implements Presenter<ProdutoCatalogoView> {

	/**
	 * Fragment tag under which buscaPorQuery(String) adds its search TaskFragment.
	 */
	protected static final String TAG_BUSCA_PRODUTOS = "tag_busca_produtos";

	private static final String TAG_BUSCA_PRODUTOS_FILTRO = "produtos_filtro";
	private static final String TAG_ORDER_PRODUTOS = "tag_order_produtos";

	/**
	 * Fragment tag under which geraPdfCatalogo adds the PDF generation task.
	 */
	private static final String TAG_PDF_CATALOGO_TASK = "tag_pdf_catalogo_task";
	public static final int REQUEST_COLETA = 1;
	public static final int REQUEST_COLETA_EDIT = 2;

	protected final Empresa mEmpresa;
	protected final Cliente mClient;
	/**
	 * resetTask cancels this task when it is still running.
	 */
	protected BuscaTask mTask;
	/**
	 * Holds the Conclude handle of each asynchronous task this presenter starts, so that
	 * detachView can clear all of them through the view's fragment manager.
	 */
	protected AsyncConclude asyncConclude;
	/**
	 * Result of the last search, replaced on each successful search. aplicarFiltros reads it, and
	 * SortTask falls back to it when filteredList is empty.
	 */
	protected List<Produto> mProdutoList = new ArrayList<>();
	/**
	 * Products that passed the last aplicarFiltros call, wrapped as AbsProduto. SortTask prefers
	 * this list over mProdutoList whenever it is non-empty.
	 */
	List<AbsProduto> filteredList = new ArrayList<>();

	/**
	 * Discount percentage set through setDesconto and handed to the PDF catalog task.
	 */
	private double mDescontoCatalogo;

	/**
	 * Refreshed from getPedido() just before each search that needs the current order.
	 */
	private BasePedido mPedido;

	/**
	 * buscaPorQuery(SEARCH_TYPE) dispatches on these values. CARRINHO has no branch there, so it
	 * falls to the default case and nothing happens.
	 */
	public enum SEARCH_TYPE {
		DIGITADOS,
		MIX_CLIENTE,
		MIX_IDEAL,
		CARRINHO,
		CORTES,
		PROMOCOES,
		LANCAMENTOS,
		RAMOATIVIDADEEXCLUSIVO
	}

	/**
	 * asyncConclude is created here so that buscaTask and startAdicionarTodosALista can add
	 * handles to it right away.
	 */
	public ProdutoCatalogoPresenter(Cliente client, Empresa empresa) {
		this.mClient = client;
		this.mEmpresa = empresa;
		asyncConclude = new AsyncConclude();
	}

	public abstract void init();

	public abstract void buscaDigitados();

	public abstract TabelaPrecos getTabela();

	public abstract Empresa getEmpresa();

	public abstract BasePedido getPedido();

	public abstract BaseItemPedido getItemInPedido(String codigoProduto);

	public abstract CondicaoPagamento getCondicaoPagamento();

	public abstract ProdutoCatalogoView getView();

	/**
	 * Tries the matchers in a fixed order and the first match wins: a launch match gives 1, a
	 * promotion match 2 and a tag match 3. A query that matches none gives -1. A query that
	 * matches both LancamentoMatch and TagMatch therefore yields 1.
	 */
	private int buildFiltro(String query) {
		int filtro = -1;
		if (new LancamentoMatch().isMatch(query)) {
			filtro = 1;
		} else if (new PromocaoMatch().isMatch(query)) {
			filtro = 2;
		} else if (new TagMatch().isMatch(query)) {
			filtro = 3;
		}
		return filtro;
	}

	/**
	 * Used only when at least one filtro holds several groups. A product is kept when it passes
	 * one group from one OR key, one group from a different OR key and every AND group. With keys
	 * A(a1,a2) and B(b1), a product passing a2, b1 and all AND groups is kept. A product passing
	 * only a1 is dropped. Returns an empty collection when there are no OR keys.
	 */
	private Collection<AbsProduto> getFiltereditemsOr(HashMap<String, List<AbstractGrupo<AbsProduto>>>
										  orGroupedCollections, List<AbsProduto> collection, List<AbstractGrupo<AbsProduto>> listNoOrGrupo) {

		Collection<AbsProduto> filteredCollection = new ArrayList<>();
		if (orGroupedCollections.isEmpty() ) {
			return filteredCollection;
		}
		// Each key is removed from this shallow copy before its groups run, so a group pairs only
		// with groups of keys not yet visited and no pair is tried twice. With keys A and B of two
		// groups each, A gives 2×2 = 4 filter passes and B, having nothing left, adds none; only a
		// single OR key is matched against the AND groups alone.
		HashMap<String, List<AbstractGrupo<AbsProduto>>> clone = (HashMap<String, List<AbstractGrupo<AbsProduto>>>) orGroupedCollections.clone();
		// The loop runs over the original map while entries are removed from the clone. Removing
		// from the map being iterated would throw ConcurrentModificationException.
		for (Map.Entry<String, List<AbstractGrupo<AbsProduto>>> orCollection: orGroupedCollections.entrySet()) {
			clone.remove(orCollection.getKey());
			for (AbstractGrupo<AbsProduto> group : orCollection.getValue()) {
				if (!clone.isEmpty()) {
					for (Map.Entry<String, List<AbstractGrupo<AbsProduto>>> otherCollection : clone.entrySet()) {
						for (AbstractGrupo<AbsProduto> andgroup : otherCollection.getValue()) {
							// Guava's Predicates.and over an empty list always returns true, so
							// with no AND groups only the two OR groups decide.
							filteredCollection.addAll(Collections2.filter(collection,
									Predicates.and(group, andgroup, Predicates.and(listNoOrGrupo))));
						}
					}
				} else if (orGroupedCollections.size() == 1) {
					filteredCollection.addAll(Collections2.filter(collection, Predicates.and(group, Predicates.and(listNoOrGrupo))));
				}
			}
		}

		// The same wrapper instance is added once for each pair of groups it satisfies. For
		// example, passing both a1&b1 and a2&b1 adds it twice. The LinkedHashSet keeps only its
		// first occurrence and preserves the order in which items first appeared.
		LinkedHashSet<AbsProduto> noDupes = new LinkedHashSet<>(filteredCollection);
		filteredCollection.clear();
		filteredCollection.addAll(noDupes);

		return filteredCollection;
	}

	private int parseQuery(String query) {
		return buildFiltro(query);
	}

	/**
	 * Only DIGITADOS calls resetTask first to cancel a running mTask. PROMOCOES and LANCAMENTOS
	 * reuse the free-text search with a fixed query string, so buildFiltro turns it into its
	 * filter code.
	 */
	public void buscaPorQuery(SEARCH_TYPE type) {
		switch (type) {
			case DIGITADOS:
				resetTask();
				buscaDigitados();
				break;
			case MIX_CLIENTE:
				buscaMixCliente();
				break;
			case MIX_IDEAL:
				buscaMixIdeal();
				break;
			case CORTES:
				buscaCortes();
				break;
			case PROMOCOES:
				buscaPorQuery("#promo");
				break;
			case LANCAMENTOS:
				buscaPorQuery("#lancamento");
				break;
			case RAMOATIVIDADEEXCLUSIVO:
				buscaRamosAtividadeExclusivo();
				break;
			default:
		}
	}

	/**
	 * Shows the query in the view and refreshes mPedido. It then adds a BuscaProdutoTask fragment
	 * that carries the whole order context and the filter code built from the query. When there is
	 * no client, the client code is sent as a single space.
	 */
	public void buscaPorQuery(final String query) {
		final int filtro = parseQuery(query);

		getView().setSearch(query);

		mPedido = getPedido();

		TaskFragment fragment = BuscaProdutoTask.newInstance(getEmpresa(), getTabela(), getTipoPedido(),
				getFidelidade(), query, filtro, getNumeroPedidoERP(),
				mClient == null ? " " : mClient.getCodigoCliente(),
				mClient, mPedido);
		fragment.attachListener(new TaskFragment.OnTaskListener<BuscaProdutoTask.Result>() {

			@Override
			public Context getmContext() {
				return null;
			}

			@Override
			public void onBegin(int taskId) {
				getView().showLoad(taskId);
			}

			@Override
			public void onError(int taskId, Exception ex) {
				getView().hideLoad();
			}

			@Override
			public void onUpdate(br.com.midatec.task.Progress last, br.com.midatec.task.Progress current) {}

			@Override
			public void onFinish(TaskFragment task) {
				// Removes the finished task fragment through the view's fragment manager.
				task.finish(getView().getSupportFragmentManager());
			}

			@SuppressWarnings("SingleStatementInBlock")
			@Override
			public void onSuccess(int taskId, BuscaProdutoTask.Result value) {
				// The result is stored even when the view is gone, so later filters and sorts work
				// on it.
				mProdutoList = value.produtoList;
				if (getView() != null) {
					getView().hideLoad();
					// update produto list
					getView().filterProdutoList(value.produtoList, value.bestMach);
				}
			}
		});

		getView().getSupportFragmentManager().beginTransaction()
				.add(fragment, TAG_BUSCA_PRODUTOS)
				.commit();
	}

	protected abstract TipoPedido getTipoPedido();

	protected abstract String getNumeroPedidoERP();

	protected abstract double getFidelidade();

	public void buscaCortes() {
		// Both branches dereference mClient, so this search needs a client. The suggested-price
		// branch also passes the current order.
		buscaTask(new AsyncBuscaTask.OnAsyncBuscaTask() {
			@Override
			public Object doInBackground(Object param) {
				List<Produto> result;
				if (getTipoPedido().utilizaTabelaPreco()) {
					result = ProdutoRep.getInstance(getView().getContext())
							.getAllCortados(mClient, getTabela(), getEmpresa(), getTipoPedido(),
									getFidelidade(), getNumeroPedidoERP(), mClient.getCodigoCliente());
				} else {
					mPedido = getPedido();

					result = ProdutoRep.getInstance(getView().getContext()).getAllCortadosPrecoSugerido
							(mClient, getEmpresa(), getTipoPedido(),
									getFidelidade(), getNumeroPedidoERP(), mClient.getCodigoCliente(), mPedido);
				}

				return result;
			}
		});
	}

	public void buscaColeta() {
		// Unlike the other preset searches, the price-table branch tolerates a null client by
		// passing a null client code. The suggested-price branch passes mClient as it stands.
		buscaTask(new AsyncBuscaTask.OnAsyncBuscaTask() {
			@Override
			public Object doInBackground(Object param) {
				List<Produto> result;
				if (getTipoPedido().utilizaTabelaPreco()) {
					result = ProdutoRep.getInstance(getView().getContext())
							.getAllColeta(mClient, getTabela(), getEmpresa(), getTipoPedido(),
									getFidelidade(), getNumeroPedidoERP(), mClient == null? null : mClient.getCodigoCliente());
				} else {
					mPedido = getPedido();

					result = ProdutoRep.getInstance(getView().getContext()).getAllColetaPrecoSugerido(mClient,
							getEmpresa(), getTipoPedido(),
							getFidelidade(), getNumeroPedidoERP(), mPedido);
				}
				return result;
			}
		});
	}

	public void buscaMixCliente() {
		// In the suggested-price branch, the order type, loyalty value, ERP number and client code
		// come from the order itself rather than from the presenter's getters. getPedido() must
		// therefore return an order with a client.
		buscaTask(new AsyncBuscaTask.OnAsyncBuscaTask() {
			@Override
			public Object doInBackground(Object param) {
				List<Produto> result;
				if (getTipoPedido().utilizaTabelaPreco()) {
					result = ProdutoRep.getInstance(getView().getContext())
							.getMixCliente(getEmpresa(), getTabela(), mClient, getTipoPedido(),
									getFidelidade(), getNumeroPedidoERP(), mClient.getCodigoCliente());
				} else {
					mPedido = getPedido();

					result = ProdutoRep.getInstance(getView().getContext()).getMixClientePrecoSugerido(getEmpresa(),
							getTabela(), mClient.getCodigoCliente(), mPedido.getTipoPedido(),
							mPedido.getFidelidade(), mPedido.getNumeroPedidoERP(),
							mPedido.getCliente().getCodigoCliente(), mPedido, mPedido.getCliente());
				}

				return result;
			}
		});
	}

	public void buscaMixGrupoEconomico() {
		// Has no branch on utilizaTabelaPreco: it always runs the price-table query for the
		// client's economic group.
		buscaTask(new AsyncBuscaTask.OnAsyncBuscaTask() {
			@Override
			public Object doInBackground(Object param) {

				List<Produto> result = ProdutoRep.getInstance(getView().getContext()).getMixGrupoEconomico
						(getEmpresa(), getTabela(), mClient.getGrupoEconomico(), getTipoPedido(),
								getFidelidade(), getNumeroPedidoERP(), mClient.getCodigoCliente());
				return result;
			}
		});
	}

	public void buscaMixIdeal() {
		// Both branches filter by the client's line of business (getRamoAtividade). The
		// suggested-price variant also receives the order and the client.
		buscaTask(new AsyncBuscaTask.OnAsyncBuscaTask() {
			@Override
			public Object doInBackground(Object param) {
				List<Produto> result;
				if (getTipoPedido().utilizaTabelaPreco()) {
					result = ProdutoRep.getInstance(getView().getContext())
							.getMixIdeal(getEmpresa(), getTabela(), mClient.getRamoAtividade(),
									getTipoPedido(), getFidelidade(), getNumeroPedidoERP(), mClient.getCodigoCliente());
				} else {
					mPedido = getPedido();

					result = ProdutoRep.getInstance(getView().getContext()).getMixIdealPrecoSugerido
							(getEmpresa(), mClient.getRamoAtividade(), getTipoPedido(),
									getFidelidade(), getNumeroPedidoERP(), mClient.getCodigoCliente(), mPedido, mClient);
				}
				return result;
			}
		});
	}

	public void buscaMixRamoAtividade() {
		// Same shape as buscaMixIdeal, but it runs the line-of-business mix queries.
		buscaTask(new AsyncBuscaTask.OnAsyncBuscaTask() {
			@Override
			public Object doInBackground(Object param) {
				List<Produto> result;
				if (getTipoPedido().utilizaTabelaPreco()) {
					result = ProdutoRep.getInstance(getView().getContext())
							.getMixRamoAtividade(getEmpresa(), getTabela(), mClient.getRamoAtividade(),
									getTipoPedido(), getFidelidade(), getNumeroPedidoERP(), mClient.getCodigoCliente());
				} else {
					mPedido = getPedido();

					result = ProdutoRep.getInstance(getView().getContext()).getMixRamoAtividadePrecoSugerido(getEmpresa(),
							mClient.getRamoAtividade(), getTipoPedido(),
							getFidelidade(), getNumeroPedidoERP(), mClient.getCodigoCliente(), mClient, mPedido);
				}

				return result;
			}
		});
	}

	public void buscaRamosAtividadeExclusivo() {
		// Runs the exclusive line-of-business queries, choosing the table or suggested-price
		// variant the same way as the other preset searches.
		buscaTask(new AsyncBuscaTask.OnAsyncBuscaTask() {
			@Override
			public Object doInBackground(Object param) {
				List<Produto> result;

				if (getTipoPedido().utilizaTabelaPreco()) {
					result = ProdutoRep.getInstance(getView().getContext())
							.getRamoAtividadesExclusivo(getEmpresa(), getTabela(),
									mClient.getRamoAtividade(), getTipoPedido(), getFidelidade(),
									getNumeroPedidoERP(), mClient.getCodigoCliente());
				} else {
					mPedido = getPedido();
					result = ProdutoRep.getInstance(getView().getContext())
							.getRamoAtividadesExclusivoPrecoSugerido(getEmpresa(), mClient.getRamoAtividade(),
									getTipoPedido(), getFidelidade(), getNumeroPedidoERP(),
									mClient.getCodigoCliente(), mClient, mPedido);
				}
				return result;
			}
		});
	}

	/**
	 * Shared runner for the preset searches. It obtains an AsyncBuscaTask bound to the view's
	 * fragment manager and attaches the listener. It then installs the supplied background
	 * callback, executes the task and records its Conclude handle. On begin it calls the
	 * clearDigitados hook, empties the visible list and shows the loader.
	 */
	protected void buscaTask(AsyncBuscaTask.OnAsyncBuscaTask task) {
		AsyncBuscaTask asyncBuscaTask = AsynchronousProviders.of(AsyncBuscaTask.class, getView().getSupportFragmentManager());
		asyncBuscaTask.attachListener(new OnCompleteAsynchronousListener<Object>() {
			@Override
			public void onBegin(String tag) {
				clearDigitados();
				getView().updateProdutoList(new ArrayList<Produto>());
				getView().showLoad(R.string.msg_aguarde);
			}

			@Override
			public void onFinish(Asynchronous task) {
				getView().hideLoad();
			}

			@Override
			public void onProgress(String tag, Progress progress) {

			}

			@Override
			public void onCancelled(String tag, Object value) {

			}

			@Override
			public void onError(String tag, Exception ex) {

			}

			@SuppressWarnings("SingleStatementInBlock")
			@Override
			public void onSuccess(String tag, Object value) {
				getView().hideLoad();
				// The callback's doInBackground must return a List<Produto>. Any other value fails
				// at this cast.
				mProdutoList = (List<Produto>) value;
				getView().filterProdutoList(mProdutoList);
			}
		});

		asyncBuscaTask.setOnAsyncBuscaTask(task);
		// Recreates the holder if it was left null, so the handle below always has somewhere to
		// go.
		if (asyncConclude == null) {
			asyncConclude = new AsyncConclude();
		}
		Conclude execute = asyncBuscaTask.execute();
		asyncConclude.add(execute);
	}

	/**
	 * Needs a live view to reach the fragment manager. If the view is already null, the pending
	 * tasks are not cleared.
	 */
	@Override
	public void detachView() {
		if (asyncConclude != null && getView() != null) {
			asyncConclude.clear(getView().getSupportFragmentManager());
		}
	}

	/**
	 * Empty hook that buscaTask calls at the start of every preset search. Subclasses can override
	 * it to reset typed-in state.
	 */
	protected void clearDigitados() {

	}

	/**
	 * Converts the products into ItemLista entries in a background task behind a blocking progress
	 * screen. On success it opens a DialogGuaList with a copy of the result. onFinish removes the
	 * task and lifts the blocking screen. Execution is split into startAdicionarTodosALista so
	 * subclasses can change how the task is started.
	 */
	public void adicionarTodosALista(List<Produto> produtos) {
		TransformProdEmItemListaTask task = AsynchronousProviders.of(
				TransformProdEmItemListaTask.class, getView().getSupportFragmentManager());

		task.attachListener(new OnCompleteAsynchronousListener<ArrayList<ItemLista>>() {
			@Override
			public void onBegin(String tag) {
				getView().showLoadBlockScreen(R.string.msg_transformando_em_itens_lista, R.string.msg_aguarde);
			}

			@Override
			public void onProgress(String tag, Progress progress) {
				getView().updateProgressBlockScreen(progress);
			}

			@Override
			public void onCancelled(String tag, ArrayList<ItemLista> value) {

			}

			@Override
			public void onError(String tag, Exception ex) {
				getView().showErrorAdicionarTudoALista();
			}

			@Override
			public void onSuccess(String tag, ArrayList<ItemLista> value) {
				DialogGuaList.newInstance(new ArrayList<>(value))
						.showDialog(getView().getSupportFragmentManager());
			}

			@Override
			public void onFinish(Asynchronous task) {
				task.finish(getView().getSupportFragmentManager());
				getView().hideLoadBlockScreen();
			}
		});

		startAdicionarTodosALista(task, produtos);

	}

	protected void startAdicionarTodosALista(TransformProdEmItemListaTask task, List<Produto> produtos) {
		// The returned handle is kept in asyncConclude so that detachView can clear this task as
		// well.
		asyncConclude.add(task.execute(task.param(null, produtos)));
	}

	/**
	 * Returns one ItemLista per product, in input order, and an empty list for empty input. A null
	 * list throws at the isEmpty call.
	 */
	public ArrayList<ItemLista> transformsProductsInItemList(List<Produto> productList) {
		ArrayList<ItemLista> itens = new ArrayList<>();
		if (!productList.isEmpty()) {
			for (Produto produto : productList) {
				itens.add(transformsProductInItemLista(produto.getCodigo()));
			}
		}
		return itens;
	}

	/**
	 * Copies quantity, package and sale price only when the product sits in the order as an
	 * ItemPedido. For a quantity sold of 3.0, the quantity becomes 3; the cast drops any fraction.
	 * When there is no such item, or the item is of another BaseItemPedido type, the quantity is 1
	 * and the package and price are null.
	 */
	public ItemLista transformsProductInItemLista(String codigoProduto) {

		BaseItemPedido itemPedido = getItemInPedido(codigoProduto);
		ItemLista itemLista = new ItemLista(null, codigoProduto);
		itemLista.setQuantidade(itemPedido instanceof ItemPedido? (int)itemPedido.getQuantidadeVendida() : 1);
		itemLista.setEmbalagem(itemPedido instanceof ItemPedido? itemPedido.getEmbalagem() : null);
		itemLista.setPrecoVenda(itemPedido instanceof ItemPedido? itemPedido.getValorVenda() : null);

		return itemLista;
	}

	/**
	 * Changes each product's list price in place by a percentage. A price of 100 with desconto 10
	 * becomes 90. Calling it twice compounds, giving 81, not 80.
	 */
	public void aplicarDesconto(List<Produto> itens, double desconto) {

		for (Produto item : itens) {
			item.setPrecoLista(item.getPrecoLista() * (1 - desconto / 100));
		}
	}

	public void order(int filtro) {
		order(filtro, null);
	}

	/**
	 * Maps each type code to a comparator and sorts off the main thread. The codes are: 0
	 * description, 1 code, 2 list price ascending, 3 to 6 quantity sold (overall, by line of
	 * business, by city, by district) descending, and 7 and 8 the getPrecoMixEmb2 price. For an
	 * unknown code the comparator stays null, so Collections.sort falls back to the elements'
	 * natural order.
	 */
	public void order(int type, final Produto match) {
		Comparator<Produto> comparator = null;
		switch (type) {
			case 0:
				comparator = new Comparator<Produto>() {
					@Override
					public int compare(Produto P1, Produto P2) {
						return P1.getDescricao().compareTo(P2.getDescricao());
					}
				};
				break;
			case 1:
				comparator = new Comparator<Produto>() {
					@Override
					public int compare(Produto P1, Produto P2) {
						return P1.getCodigo().compareTo(P2.getCodigo());
					}
				};
				break;
			case 2:
				comparator = new Comparator<Produto>() {
					@Override
					public int compare(Produto P1, Produto P2) {
						return Double.compare(P1.getPrecoLista(), P2.getPrecoLista());
					}
				};
				break;
			case 3:
				comparator = new Comparator<Produto>() {
					@Override
					public int compare(Produto P1, Produto P2) {
						// P2 is compared against P1 so that the largest quantity comes first. Each
						// comparison runs two repository lookups, which is one reason sorting runs
						// in SortTask.
						return ProdutoRep.getInstance(getView().getContext()).getQuantidadeVendida(P2)
								.compareTo(ProdutoRep.getInstance(getView().getContext()).getQuantidadeVendida(P1));
					}
				};
				break;
			case 4:
				comparator = new Comparator<Produto>() {
					@Override
					public int compare(Produto P1, Produto P2) {
						return ProdutoRep.getInstance(getView().getContext()).getQuantidadeVendidaRamo(mClient, P2)
								.compareTo(ProdutoRep.getInstance(getView().getContext()).getQuantidadeVendidaRamo(mClient, P1));
					}
				};
				break;
			case 5:
				comparator = new Comparator<Produto>() {
					@Override
					public int compare(Produto P1, Produto P2) {
						return ProdutoRep.getInstance(getView().getContext()).getQuantidadeVendidaCidade(mClient, P2)
								.compareTo(ProdutoRep.getInstance(getView().getContext()).getQuantidadeVendidaCidade(mClient, P1));
					}
				};
				break;
			case 6:
				comparator = new Comparator<Produto>() {
					@Override
					public int compare(Produto P1, Produto P2) {
						return ProdutoRep.getInstance(getView().getContext()).getQuantidadeVendidaBairro(mClient, P2)
								.compareTo(ProdutoRep.getInstance(getView().getContext()).getQuantidadeVendidaBairro(mClient, P1));
					}
				};
				break;
			case 7:
				comparator = new Comparator<Produto>() {
					@Override
					public int compare(Produto P1, Produto P2) {
						// Sorts ascending but pushes zero prices to the end. For the values 0, 5
						// and 3 the result is 3, 5, 0. Two zero prices compare as equal.
						if (P1.getPrecoMixEmb2() != 0 || P2.getPrecoMixEmb2() != 0) {
							if (P1.getPrecoMixEmb2() == 0 && P2.getPrecoMixEmb2() > 0) {
								return 1;
							} else if (P1.getPrecoMixEmb2() > 0 && P2.getPrecoMixEmb2() == 0) {
								return -1;
							} else {
								return Double.compare(P1.getPrecoMixEmb2(), P2.getPrecoMixEmb2());
							}

						}

						return 0;
					}
				};
				break;
			case 8:
				comparator = new Comparator<Produto>() {
					@Override
					public int compare(Produto P1, Produto P2) {
						// Descending by the same price. For non-negative prices, zeros end up last
						// without special handling.
						return Double.compare(P2.getPrecoMixEmb2(), P1.getPrecoMixEmb2());
					}
				};
				break;
			default:
		}

		sortTask(comparator, match);
	}

	/**
	 * Takes its source list on the calling thread when it is built: filteredList when non-empty,
	 * else mProdutoList. It then sorts a copy in the background. The view is held through a
	 * WeakReference, so a task that outlives its screen only skips the update. Being an inner
	 * class, it reads the presenter's lists directly.
	 */
	class SortTask extends AsyncTask<Void, Void, List<Produto>> {

		private final WeakReference<ProdutoCatalogoView> viewRef;
		private final Comparator<Produto> comparator;
		private final List<Produto> sourceList;
		private final Produto match;

		SortTask(ProdutoCatalogoView view, Produto mach, Comparator<Produto> comparator) {
			this.viewRef = new WeakReference<>(view);
			this.match = mach;
			this.comparator = comparator;
			this.sourceList = new ArrayList<>();
			// A filter that matched nothing leaves filteredList empty, so the sort falls back to
			// the whole search result.
			if (!filteredList.isEmpty()) {
				for (AbsProduto item : filteredList) {
					sourceList.add(item.getProduto());
				}
			} else {
				sourceList.addAll(mProdutoList);
			}

		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			ProdutoCatalogoView view = viewRef.get();
			if (view != null) {
				view.showLoad(R.string.msg_aguarde);
			}

		}

		@Override
		protected List<Produto> doInBackground(Void... params) {
			// Sorts a fresh copy so sourceList stays in its captured order. Any exception during
			// sorting is caught, and the copy is still returned.
			List<Produto> list = new ArrayList<>(sourceList);
			try {
				Collections.sort(list, comparator);

			} catch (Exception e) {
				e.printStackTrace();
			}
			return list;
		}

		@Override
		protected void onPostExecute(List<Produto> list) {
			ProdutoCatalogoView view = viewRef.get();
			if (view != null) {
				view.hideLoad();
				view.updateProdutoList(list, match);
			}
		}
	}

	/**
	 * Hides the loader before cancelling, so the view is not left with a spinner for a cancelled
	 * task.
	 */
	protected void resetTask() {
		getView().hideLoad();
		if (mTask != null && mTask.isRunning()) {
			mTask.cancel();
		}
	}

	/**
	 * Cancels a running search first so that its result cannot overwrite the sorted list
	 * afterwards.
	 */
	protected void sortTask(Comparator<Produto> comparator, Produto match) {
		resetTask();
		new SortTask(getView(), match, comparator).execute();
	}

	/**
	 * Reloads each product in the app-wide cart with its price for the current table, company and
	 * client. getTabela() must therefore be non-null. The list is shown in the view but not stored
	 * in mProdutoList.
	 */
	public void getWishList() {
		List<Produto> itens = GuaApp.getInstance().getProdutosCarrinho();
		List<Produto> outList = new ArrayList<>();
		for (Produto produto : itens) {
			outList.add(
					ProdutoRep.getInstance(getView().getContext())
					.getProdutoComPreco(
							getTabela().getCodigo(),
							produto.getCodigoEmpresa(),
							produto.getCodigo(),
							mClient != null? mClient.getCodigoCliente() : null));
		}
		getView().updateProdutoList(outList);
		updateViewWishCount();
	}

	/**
	 * Looks up the client's existing collection, or starts an unsaved one. A probe item that holds
	 * only the product is then used for the contains/indexOf lookup, so matching depends on
	 * ColetaItem's equality. A product already collected opens the edit request for its item;
	 * otherwise a new entry is requested.
	 */
	public void addColeta(Produto produto) {
		Coleta coleta = ColetaRep.getInstance().getByClient(mClient);
		if (null == coleta) {
			coleta = new Coleta();
			coleta.setCliente(mClient);
		}

		ColetaItem item = new ColetaItem();
		item.setProduto(produto);
		if (coleta.getItensColetaList().contains(item)) {
			int index = coleta.getItensColetaList().indexOf(item);
			ColetaItem itemColeta = coleta.getItensColetaList().get(index);
			getView().requestEditColeta(itemColeta);
		} else {
			getView().requestColeta(coleta, produto);
		}
	}

	/**
	 * The same empty-catalog toast is shown when the list is null or empty and also when
	 * isIncluirDescontoDatabela is false. The task gets a copy of the list, the current catalog
	 * discount and the outgoing folder.
	 */
	public void geraPdfCatalogo(boolean isIncluirDescontoDatabela, List<Produto> produtoList, CatalogoOpcoes option) {

		if ((produtoList == null || produtoList.isEmpty()) || !isIncluirDescontoDatabela) {
			getView().showToast(R.string.msg_catalogo_vazio);
			return;
		}

		TaskFragment taskCatalogo = GeraCatalogoPdfTask
				.newInstance(new ArrayList<>(produtoList), getEmpresa(),
						getTabela(), getCondicaoPagamento(), mDescontoCatalogo,
						ApplicationPath.getInstance().envioFolder(), option);

		taskCatalogo.attachListener(new TaskFragment.OnTaskListener() {

			@Override
			public void onUpdate(br.com.midatec.task.Progress last, br.com.midatec.task.Progress current) {
			}

			@Override
			public void onBegin(int taskId) {
				LoadDialog.newInstance(R.string.msg_gerando_catalogo).show(getView().getSupportFragmentManager());
			}

			@Override
			public void onError(int taskId, Exception ex) {
				// The dialog is dismissed allowing state loss, because this callback can arrive
				// after the activity has saved its state. A plain dismiss would then throw
				// IllegalStateException.
				DialogFragment loadDialog = (DialogFragment) getView().getSupportFragmentManager()
						.findFragmentByTag("LOAD_DIALOG");
				if (loadDialog != null) {
					loadDialog.dismissAllowingStateLoss();
				}
				MyLog.e(ex);
				showErrorEnviarPdf(ex);
			}

			@Override
			public void onFinish(TaskFragment task) {
				task.finish(getView().getSupportFragmentManager());
			}

			@Override
			public void onSuccess(int taskId, Object value) {
				DialogFragment loadDialog = (DialogFragment) getView().getSupportFragmentManager()
						.findFragmentByTag("LOAD_DIALOG");
				if (loadDialog != null) {
					loadDialog.dismissAllowingStateLoss();
				}
				// The task's result is handed unchanged to the view to start the next screen.
				getView().startActivity(value);
			}

			@Override
			public Context getmContext() {
				return null;
			}

		});

		getView().getSupportFragmentManager().beginTransaction()
				.add(taskCatalogo, TAG_PDF_CATALOGO_TASK)
				.commit();
	}

	/**
	 * Picks the alert text by exception type. IOException is checked before DocumentException, and
	 * anything else gets the generic message.
	 */
	private void showErrorEnviarPdf(Exception ex) {
		int msg;
		if (ex instanceof IOException) {
			msg = R.string.msg_erro_gerar_catalogo_file_output;
		} else if (ex instanceof DocumentException) {
			msg = R.string.msg_erro_gerar_catalogo_document;
		} else {
			msg = R.string.msg_erro_gerar_catalogo;
		}
		getView().showAlertOk(R.string.label_atencao, msg);
	}

	/**
	 * Stored value only; it takes effect on the next geraPdfCatalogo call.
	 */
	public void setDesconto(double descontoConceder) {
		mDescontoCatalogo = descontoConceder;
	}

	public double getDescontoCatalogo() {
		return mDescontoCatalogo;
	}

	/**
	 * The cart lives in the application singleton, so it outlives this presenter. The entry
	 * records the product's current list price, so a later aplicarDesconto does not change entries
	 * already added.
	 */
	public void addCarrinho(Produto produto) {
		GuaApp.getInstance().addToCart(
				new ItemProdutoCarrinho(produto, produto.getPrecoLista(), 0));
		updateViewWishCount();
	}

	/**
	 * Builds the same kind of entry as addCarrinho to identify what to remove, then refreshes the
	 * badge count.
	 */
	public void subCarrinho(Produto produto) {
		GuaApp.getInstance().subFromCart(
				new ItemProdutoCarrinho(produto, produto.getPrecoLista(), 0));
		updateViewWishCount();
	}

	/**
	 * Skips the update when no view is attached.
	 */
	public void updateViewWishCount() {
		if (getView() != null) {
			getView().updateWishCount(GuaApp.getInstance().getProdutosCarrinho().size());
		}
	}

	/**
	 * Passes only product codes plus the client, company, order type and table code to
	 * ListaWizardActivity under request code 99. The table code is sent as an empty string when
	 * there is no table. The order itself is added only for order types that do not use a price
	 * table.
	 */
	public void showListaWizard(List<Produto> itens) {

		// transform produto in list codigos produto
		ArrayList<String> codigosProdutos = new ArrayList<>();
		for (Produto produto : itens) {
			codigosProdutos.add(produto.getCodigo());
		}
		// add codigos to bundle
		Bundle b = new Bundle();
		b.putStringArrayList("codigos_produtos", codigosProdutos);
		b.putParcelable("cliente", mClient);
		b.putParcelable("empresa", getEmpresa());
		b.putParcelable("tipo_pedido", getTipoPedido());
		b.putString("key_codigotabela", getTabela() != null && !StringUtils
				.isNullOrEmpty(getTabela().getCodigo()) ? getTabela().getCodigo() : "");

		if(getPedido()!=null &&
				getPedido().getTipoPedido()!=null &&
				!getPedido().getTipoPedido().utilizaTabelaPreco()){
			b.putParcelable("pedido",getPedido());
		}

		getView().requestForAction(ListaWizardActivity.class, b, 99);
	}

    /**
     * Shows a toast when the product has no future entries. Otherwise it shows them in a dialog.
     * When the parameter allows choosing a future entry, the entry that the order item already
     * debits from is preselected.
     */
    public void showProximasEntradas(Produto produto, Context baseContext) {
        List<EntradaProduto> list = EntradaProdutoRep.getInstance(getView().getContext())
            .getAllPorProduto(produto.getCodigo(), "P");
        if (list.size() > 0) {
            DialogEntradasProdutos dialog;
            if (Param.getParam().isPermiteSelecaoEntradaFutura()) {
                BaseItemPedido itemPedido = getItemInPedido(produto.getCodigo());
                EntradaProduto entradaProdutoSelecionado = null;
                if (itemPedido != null && !StringUtils.isNullOrEmpty(itemPedido.getEstoqueDebitar())) {
                    entradaProdutoSelecionado = EntradaProdutoRep.getInstance(getView().getContext())
                        .getEntrada(produto.getCodigo(),itemPedido.getEstoqueDebitar());
                }
                dialog = DialogEntradasProdutos.newInstance(list, entradaProdutoSelecionado);
                dialog.setShowMsgErrorClickEntrada(false);
            } else {
                dialog = DialogEntradasProdutos.newInstance(list);
            }
            dialog.showDialog(getView().getSupportFragmentManager());
        } else {
            getView().showToast(R.string.msg_produto_nao_possui_entrada_futura);
        }
    }

    @Override
	public void onAcvitvityResult(int requestCode, Bundle result) {
    	
    }

    /**
     * Each filtro is sorted into a bucket. A filtro with two or more selected groups becomes an OR
     * key under its description, or "unnamed" when that is null. A filtro with one selected group
     * adds that group to the AND list. A filtro with none adds all of its own groups to the AND
     * list. Filtros sharing a description share one key, so the later entry replaces the earlier
     * one.
     */
    public List<Produto> aplicarFiltros(Map<Filtro, List<AbstractGrupo<AbsProduto>>> filtrosComItens, Produto produto) {
		filteredList.clear();

		// wrap each produto so it can be matched by the grupos
		List<AbsProduto> produtos = new ArrayList<>();
		// AbsProduto has a single method, so each product is wrapped by a lambda that returns it.
		// Every call builds new wrappers.
		Function<Produto, AbsProduto> toAbsProduto = item -> () -> item;
		produtos.addAll(Collections2.transform(mProdutoList == null ? new ArrayList<Produto>() : mProdutoList,
				toAbsProduto));

		// filtros with a single item are combined with AND, filtros with several items with OR
		List<AbstractGrupo<AbsProduto>> andGrupos = new ArrayList<>();
		HashMap<String, List<AbstractGrupo<AbsProduto>>> orGrupos = new HashMap<>();
		if (filtrosComItens != null) {
			for (Map.Entry<Filtro, List<AbstractGrupo<AbsProduto>>> entry : filtrosComItens.entrySet()) {
				Filtro filtro = entry.getKey();
				List<AbstractGrupo<AbsProduto>> itens = entry.getValue();
				if (filtro == null) {
					continue;
				}
				if (itens != null && !itens.isEmpty()) {
					if (itens.size() > 1) {
						orGrupos.put(filtro.getDescricao() != null ? filtro.getDescricao() : "unnamed", itens);
						continue;
					}
					if (itens.get(0) != null) {
						andGrupos.add(itens.get(0));
					}
					continue;
				}
				List<AbstractGrupo<AbsProduto>> itensFiltro = filtro.getItensFiltro();
				if (itensFiltro != null) {
					for (AbstractGrupo<AbsProduto> grupo : itensFiltro) {
						if (grupo != null) {
							andGrupos.add(grupo);
						}
					}
				}
			}
		}

		Collection<AbsProduto> filtrados = new ArrayList<>();
		if (!orGrupos.isEmpty()) {
			filtrados = getFiltereditemsOr(orGrupos, produtos, andGrupos);
		} else if (!andGrupos.isEmpty()) {
			// Collections2.filter returns a live view, which is copied into filteredList right
			// below.
			filtrados = Collections2.filter(produtos, Predicates.and(andGrupos));
		}
		if (filtrados != null) {
			filteredList.addAll(filtrados);
		}
		// With no filtros at all, every product passes. A map whose filtros are all null yields an
		// empty result instead.
		if (filtrosComItens == null || filtrosComItens.isEmpty()) {
			filteredList.addAll(produtos);
		}

		// The view receives the filtered products with nulls removed, plus the optional product
		// passed in as the match.
		if (getView() != null) {
			Function<AbsProduto, Produto> toProduto = item -> {
				if (item != null) {
					return item.getProduto();
				}
				return null;
			};
			List<Produto> ordenar = new ArrayList<>(Collections2.transform(filteredList, toProduto));
			Iterator<Produto> iterator = ordenar.iterator();
			while (iterator.hasNext()) {
				if (iterator.next() == null) {
					iterator.remove();
				}
			}
			getView().orderProdutoList(ordenar, produto);
		}

		List<Produto> resultado = new ArrayList<>();
		for (AbsProduto item : filteredList) {
			Produto produtoItem = item.getProduto();
			if (produtoItem != null) {
				resultado.add(produtoItem);
			}
		}
		return resultado;
    }

    /**
     * Same filtering, with no product to match.
     */
    public void aplicarFiltros(Map<Filtro, List<AbstractGrupo<AbsProduto>>> agrupado) {
		aplicarFiltros(agrupado,null);
    }

	/**
	 * Shows the unfiltered search result again. filteredList is left as it is, so a later order()
	 * still sorts the last filtered set when that set is non-empty.
	 */
	public void aplicarFiltros() {
		getView().updateProdutoList(mProdutoList);
	}
}
