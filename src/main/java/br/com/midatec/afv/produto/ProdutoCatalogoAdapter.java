/*
 * Binds a list of Produto records to RecyclerView rows for a product catalog and leaves price
 * printing, quantities and the price factor to subclasses through abstract hooks. An optional
 * best-match product sits at index 0 of mList and is followed by a header row at adapter position
 * 1, so getItemCount, getItem, getItemViewType and findItemPosition all shift positions past it by
 * one. onBindViewHolder drives each row: it sets stock, legend, mix, coleta and next-entry
 * markers, loads the photo, asks the subclass to print prices, and for orders that use a price
 * table shows a promotion tag with discounted values built by getPrecoCalculado. Client factors,
 * freight and next-entry flags are memoised per product code in maps shared by all rows. The row
 * layout depends on mModeSpan at the moment a holder is created, so setModeSpan has to come before
 * the RecyclerView creates holders.
 */
package br.com.midatec.afv.produto;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.signature.ObjectKey;

import android.app.Activity;
import android.content.Context;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.constraintlayout.widget.Group;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.midatec.afv.R;
import br.com.midatec.afv.dados.Embalagem;
import br.com.midatec.afv.dados.Frete;
import br.com.midatec.afv.dados.Legenda;
import br.com.midatec.afv.dados.Lista;
import br.com.midatec.afv.dados.Pedido;
import br.com.midatec.afv.dados.PrecoProduto;
import br.com.midatec.afv.dados.Produto;
import br.com.midatec.afv.dados.TabelaPrecos;
import br.com.midatec.afv.parametro.Param;
import br.com.midatec.afv.pedido.BasePedido;
import br.com.midatec.afv.pedido.rep.ProdutoFreteRep;
import br.com.midatec.afv.persistence.ClienteProdutoDescontoRep;
import br.com.midatec.afv.persistence.EntradaProdutoRep;
import br.com.midatec.afv.persistence.PrecoProdutoRep;
import br.com.midatec.afv.persistence.ProdutoRep;
import br.com.midatec.afv.produto.filtro.ProdutoFilter;
import br.com.midatec.afv.produto.filtro.ProdutoFilterPosition;
import br.com.midatec.afv.produto.view.GridInsetDecoration;
import br.com.midatec.comunicator.util.EmailUtil;
import br.com.midatec.sinc.persistence.GuaSharedRep;
import br.com.midatec.util.FormatUtil;
import br.com.midatec.util.GridModeSpan;
import br.com.midatec.util.MathUtil;
import br.com.midatec.util.StringUtils;
import br.com.midatec.util.Utils;
import br.com.midatec.util.tourguide.Overlay;
import br.com.midatec.util.view.HelperGuide;
import br.com.midatec.util.view.ScreenShotUtil;
import br.com.midatec.util.view.TouchView;
import br.com.midatec.util.view.TriangleShapeView;

import io.reactivex.rxjava3.core.SingleObserver;
import io.reactivex.rxjava3.observers.DisposableSingleObserver;

import com.bumptech.glide.Glide;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import androidx.collection.ArraySet;

public abstract class ProdutoCatalogoAdapter extends RecyclerView.Adapter<ProdutoCatalogoAdapter.ViewHolder> implements ProdutoFilter.Filterable, Filterable {

	/**
	 * View type of the row between the best-match product and the rest; it can only occur at
	 * position 1 while mBestMatch is set.
	 */
	protected static final int TYPE_HEADER = 0;
	/**
	 * View type of every product row; onCreateViewHolder tests the literal value 1 rather than
	 * this constant.
	 */
	protected static final int TYPE_ITEM = 1;

	/**
	 * Rows currently shown; with a best match its element 0 is that product. The callback of
	 * getProdutoFilter replaces it with filtered results.
	 */
	protected List<Produto> mList;
	/**
	 * Copy taken by setListNonNotify before the best match is moved to the front; getProdutoFilter
	 * always filters from this copy, so successive filters do not narrow each other.
	 */
	private List<Produto> listProdutosNotFiltered;
	private TabelaPrecos mTabelaPrecos;
	/**
	 * Built lazily by getFilter and set back to null by setListNonNotify, so a new list or a new
	 * position listener reaches the filter only on the next getFilter call after that reset.
	 */
	private ProdutoFilterPosition mFilter;
	private ProdutoFilterPosition.OnFilterPositionListener mPositionListener;
	private OnClickProductListener mProdutoListener;
	private OnCheckedProductChange mOnCheckedProductChange;
	/**
	 * When non-null this product is kept at index 0 of mList and a header row is placed right
	 * after it.
	 */
	private Produto mBestMatch;
	/**
	 * Read by onCreateViewHolder to pick the row layout and by onBindViewHolder to choose between
	 * the overflow menu and checkbox selection.
	 */
	GridModeSpan mModeSpan = GridModeSpan.MODE_LIST;
	/**
	 * Once ocultaLabelsEmbalagens sets it, it stays true for the adapter's lifetime; nothing in
	 * this class sets it back to false.
	 */
	private boolean mIsOcultaLabelsEmbalagens;
	private Set<String> mMixClienteList;
	private Set<String> mMixGrupoEconomicoList;
	/**
	 * Codes of products marked for coleta; starts as an empty ArraySet and is replaced as a whole
	 * by updateColetaSet.
	 */
	private Set<String> mColetaSet;
	/**
	 * Order whose price table, client and company feed the price lookups in onBindViewHolder; only
	 * the constructor that takes a BasePedido assigns it here, so with the other constructors the
	 * order-dependent bind steps are skipped unless a subclass sets it.
	 */
	protected BasePedido mPedido;
	private ArrayList<Lista> listasGuarani;
	protected Context mContext;
	protected Map<String, String> mEstoqueMap = new HashMap<>();
	/**
	 * Client discount factor per product code, filled by buscaFatorClienteProduto; nothing in this
	 * class clears it.
	 */
	protected Map<String, Double> mFatoresProdutosCliente = new HashMap<>();
	/**
	 * Freight per product code, filled by buscaFrete; when the product has no usable freight the
	 * order freight is stored instead, so the repository is queried once per code.
	 */
	protected Map<String, Frete> mFretesProdutos = new HashMap<>();

	/**
	 * Whether a product code has upcoming entries, filled by setProximasEntradas so each code
	 * queries EntradaProdutoRep once.
	 */
	protected Map<String, Boolean> mProximasEntradasMap = new HashMap<>();

	/**
	 * Setting only ANTI_ALIAS_FLAG clears the strike-through that showNovosValoresComDesconto
	 * adds, and the four price views go back to 14sp; unlike resetPaintFlagsSizeAndColors this
	 * leaves text colours as they are.
	 */
	private void resetPaintFlagsAndSize(ViewHolder holder) {
		holder.produtoValorMixEmb1.setPaintFlags(Paint.ANTI_ALIAS_FLAG);
		holder.produtoValorMixEmb1.setTextSize(14);
		holder.produtoValorUnd.setPaintFlags(Paint.ANTI_ALIAS_FLAG);
		holder.produtoValorEmb.setPaintFlags(Paint.ANTI_ALIAS_FLAG);
		holder.produtoValorMixEmb2.setPaintFlags(Paint.ANTI_ALIAS_FLAG);
		holder.produtoValorEmb.setTextSize(14);
		holder.produtoValorUnd.setTextSize(14);
		holder.produtoValorMixEmb2.setTextSize(14);
	}

	protected void ocultaLabelsEmbalagens() {
		mIsOcultaLabelsEmbalagens = true;
	}

	/**
	 * Subclass decides whether the product already has a quantity typed in the order.
	 */
	protected abstract boolean isDigitado(Produto item);

	/**
	 * INVISIBLE keeps the sold-quantity view's space in the layout, so neighbouring views do not
	 * move between typed and untyped products.
	 */
	private void isDigitado(ViewHolder holder, Produto produto) {
		if (isDigitado(produto)) {
			holder.produtoVendido.setVisibility(View.VISIBLE);
		} else {
			holder.produtoVendido.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Returns the client discount factor for the product at an adapter position, or 0 for any
	 * order that is not a Pedido, for a position outside 0..getItemCount()-1, or when the factor
	 * found is null. The first lookup per product code is stored in mFatoresProdutosCliente, and
	 * the key holds only the product code, so later calls return the stored value for that code.
	 * The order's client must be non-null, as getCliente() is dereferenced directly.
	 */
	protected double buscaFatorClienteProduto(int position, BasePedido pedido) {
		Double resultado = 0.;
		if (!(pedido instanceof Pedido)) {
			return 0.0;
		}
		if (position >= 0 && position < getItemCount()) {
			Produto item = getItem(position);
			if (item != null) {
				String codProduto = item.getCodigo();
				String codCliente = pedido.getCliente().getCodigoCliente();


				if (mFatoresProdutosCliente.containsKey(codProduto)) {
					resultado = mFatoresProdutosCliente.get(codProduto);
				}else{
					// A fetched value is stored even when it is null, so the repository is not
					// asked again for that code.
					resultado = ClienteProdutoDescontoRep.getInstance().getFatorDesconto(codCliente,codProduto);
					mFatoresProdutosCliente.put(codProduto, resultado);
				}
			}
		}

		// A null from the cache or the repository ends here as 0, so callers can multiply by the
		// result directly.
		if (resultado == null) {
			return 0.0;
		}

		return resultado;
	}

	/**
	 * Chooses the freight for a row: it always builds a Frete from the order's own freight fields,
	 * and for a Pedido with a valid position replaces it with the product freight from
	 * ProdutoFreteRep. A product freight whose percentage and cubic-metre value are both negative,
	 * or whose freight type is null, is swapped for the order freight before being cached, and any
	 * other order type gets the order freight.
	 */
	protected Frete buscaFrete(int position, BasePedido pedido) {
		Frete pedidoFrete = new Frete(pedido.getFrete(), pedido.getPercentualFrete(), pedido.getVrMetroCubicoFrete(), Integer.toString(pedido.getPagadorFrete()), Integer.toString(pedido.getTipoCalculoFrete()), pedido.getTipoBaseFrete());

		if (pedido instanceof Pedido) {
			Frete produtoFrete = null;
			if (position >= 0 && position < getItemCount()) {
				Produto item = getItem(position);
				if (item != null) {
					String codProduto = item.getCodigo();
					if (mFretesProdutos.containsKey(codProduto)) {
						produtoFrete = mFretesProdutos.get(codProduto);
					} else {
						produtoFrete = ProdutoFreteRep.getInstance().getProdutoFrete(item, pedido.getCliente(), pedidoFrete);
						if ((produtoFrete.getPercentualFrete() < 0 && produtoFrete.getValorMetroCubico() < 0) || produtoFrete.getTipoFrete() == null) {
							produtoFrete = pedidoFrete;
						}
						mFretesProdutos.put(codProduto, produtoFrete);
					}
				}
			}
			if (produtoFrete != null) {
				return produtoFrete;
			}
		}
		return pedidoFrete;
	}

	/**
	 * Freight added to a price only when the order embeds freight and isDesembuteFreteItem is
	 * false: value per cubic metre times quantity times the product volume, which is stored as
	 * text and parsed here. For example 2.0 per cubic metre, quantity 12 and volume "0.05" give
	 * 1.2; a non-positive cubic-metre value or any other case gives 0.
	 */
	private double getValorMetroCubicoFrete(BasePedido pedido, double quantidade, int position) {

		if (pedido != null && pedido.isFreteEmbute() && !Param.getParam().isDesembuteFreteItem()) {

			Frete frete = buscaFrete(position, pedido);
			if (frete == null) {
				return 0;
			}

			if (frete.getValorMetroCubico() > 0) {
				// Double.parseDouble throws NumberFormatException when the volume text is not a
				// number, and getItem must yield a product at this position.
				return frete.getValorMetroCubico() * quantidade * Double.parseDouble(getItem(position).getVolume());
			} else {
				return 0;
			}
		} else {
			return 0;
		}
	}

	/**
	 * Builds the displayed price from a base price in a fixed order: multiply by the subclass
	 * factor and the client factor, optionally divide out the order discount, apply the table
	 * surcharge parameter, add embedded cubic-metre freight for price-table orders, divide by the
	 * share left after the order bonus when that parameter is on, and finally round with
	 * MathUtil.Arre to the company's decimal places.
	 */
	protected double getPrecoCalculado(BasePedido pedido, double preco, double quantidade, int position, boolean desconsiderarBoniCabeca) {
		double fator = getFator(position);
		// Equals preco × fator × (1 + client factor); for example preco 10, fator 1 and client
		// factor 0.05 give 10.5.
		double precoCalculado = preco * (fator + buscaFatorClienteProduto(position, pedido) * fator);
		// onBindViewHolder passes true here when the price record has isNaoAlteraPreco set; the
		// division only happens when the order discount is also non-zero.
		if (desconsiderarBoniCabeca && pedido.getDesconto() != 0) {
			precoCalculado /= MathUtil.percentualToFator(pedido.getDesconto());
		}
		if (Param.getParam().getAcrescimoTabelaPreco() > 0) {
			precoCalculado *= Param.getParam().getAcrescimoTabelaPreco() / 100 + 1;
		}
		if (pedido.getTipoPedido().utilizaTabelaPreco()) {
			precoCalculado += getValorMetroCubicoFrete(pedido, quantidade, position);
		}
		if (Param.getParam().isConsPercBoniCabFatorFormPreco()) {
			double percentualBonificacao = pedido.getPercentualBonificacao();
			if (percentualBonificacao != 0) {
				// With a 20 percent bonus the divisor is (100 - 20) / 100 = 0.8, so 10.5 becomes
				// 13.125 before rounding.
				precoCalculado /= (100 - percentualBonificacao) / 100;
			}
		}
		return MathUtil.Arre(precoCalculado, pedido.getEmpresa().getEmpresaDecimais());
	}

	/**
	 * Returns the first adapter position whose product code followed directly by its description
	 * contains the search text, or -1 for null text or no match; blank text returns 0. For example
	 * code 123 and description Arroz form "123Arroz", which a search for "3ar" matches. Position 1
	 * is skipped while a best match exists because it is the header row, where getItem would
	 * return the best match a second time.
	 */
	public int findItemPosition(String find) {
		if (find != null) {
			if (find.trim().isEmpty()) {
				return 0;
			}
			// LITERAL stops the text from being read as a regular expression, and CASE_INSENSITIVE
			// without UNICODE_CASE folds case for ASCII letters only.
			Pattern p = Pattern.compile(find, Pattern.LITERAL|Pattern.CASE_INSENSITIVE);
			Matcher m;
			for (int i = 0; i < getItemCount(); i++) {
				if (i == 1) {
					if (!hasBestMatch()) {
						Produto prod = getItem(i);
						String descCod = prod.getCodigo() + prod.getDescricao();
						m = p.matcher(descCod);
						if (m.find()) {
							return i;
						}
					}
				} else {
					Produto prod = getItem(i);
					String descCod = prod.getCodigo() + prod.getDescricao();

					m = p.matcher(descCod);
					if (m.find()) {
						return i;
					}
				} // end-if
			} //end-for
		}

		return -1;

	}

	/**
	 * Click-driven variant: no best match, empty mix sets and no checkbox listener; mPedido stays
	 * null.
	 */
	public ProdutoCatalogoAdapter(Context context, List<Produto> productList, OnClickProductListener listener) {
		this(context, productList, null, new HashSet<>(), new HashSet<>(), listener, null);
	}

	/**
	 * Checkbox-driven variant with no click listener and no best match; mPedido stays null.
	 */
	public ProdutoCatalogoAdapter(Context context, List<Produto> productList, OnCheckedProductChange onCheckedProductChange) {
		this(context, productList, null, new HashSet<>(), new HashSet<>(), null, onCheckedProductChange);
	}

	/**
	 * Stores the listeners and mix sets as given, starts with an empty coleta set and an empty
	 * listasGuarani, then installs the list without notifying observers.
	 */
	public ProdutoCatalogoAdapter(Context context, List<Produto> productList, Produto bestMatch, Set<String> mixCliente,
	                              Set<String> mixGrupoEconomico, OnClickProductListener listener, OnCheckedProductChange onCheckedProductChange) {
		mContext = context;
		mProdutoListener = listener;
		mOnCheckedProductChange = onCheckedProductChange;
		this.mMixClienteList = mixCliente;
		this.mMixGrupoEconomicoList = mixGrupoEconomico;
		this.mColetaSet = new ArraySet<String>();
		listasGuarani = new ArrayList<Lista>();
		setListNonNotify(productList, bestMatch);
	}

	/**
	 * Same as the seven-argument constructor, but also keeps the order that onBindViewHolder uses
	 * for price lookups and the promotion tag; mPedido is assigned after the list is installed.
	 */
	public ProdutoCatalogoAdapter(Context context, List<Produto> productList, Produto bestMatch, Set<String> mixCliente,
	                              Set<String> mixGrupoEconomico,
	                              OnClickProductListener listener, OnCheckedProductChange onCheckedProductChange,
	                              BasePedido pedido) {
		mContext = context;
		mProdutoListener = listener;
		mOnCheckedProductChange = onCheckedProductChange;
		this.mMixClienteList = mixCliente;
		this.mMixGrupoEconomicoList = mixGrupoEconomico;
		this.mColetaSet = new ArraySet<String>();
		listasGuarani = new ArrayList<Lista>();

		setListNonNotify(productList, bestMatch);
		mPedido = pedido;
	}

	/**
	 * Creates the position filter over the current mList on first use and reuses it until
	 * setListNonNotify drops it; a listener set later through setPositionListener only reaches a
	 * filter built after that.
	 */
	@Override
	public Filter getFilter() {
		if (mFilter == null) {
			mFilter = new ProdutoFilterPosition(mList, mPositionListener);
		}
		return mFilter;
	}

	/**
	 * Each call builds a new ProdutoFilter over the unfiltered copy; its callback swaps mList for
	 * the result and refreshes every row. mBestMatch is not changed, so the best-match position
	 * offset still applies to the filtered list.
	 */
	@Override
	public ProdutoFilter getProdutoFilter() {
		return new ProdutoFilter(listProdutosNotFiltered, prods -> {
			mList = prods;
			notifyDataSetChanged();
		});
	}

	/**
	 * Returns the live list itself, so changes made through it are seen by the adapter after a
	 * notify.
	 */
	public List<Produto> getProdutos() {
		return mList;
	}

	/**
	 * Adds one for the header only when a best match exists and at least one other product follows
	 * it; for [B, X, Y] with best match B the count is 4, for [B] alone it is 1.
	 */
	@Override
	public int getItemCount() {
		int bestMatch = (hasBestMatch() && mList.size() > 1) ? 1 : 0;
		return mList.size() + bestMatch;
	}

	/**
	 * Position 0 reads mList[0], and with a best match every later position reads one index back,
	 * so for [B, X, Y] positions 2 and 3 give X and Y; position 1 also gives B, which is why
	 * binding and searching skip the header position.
	 */
	public Produto getItem(int i) {
		int bestMatch = 0;
		if (hasBestMatch() && i > 0) {
			bestMatch = 1;
		}
		return mList.get(i - bestMatch);
	}

	/**
	 * Only position 1 can be a header, and getItemCount makes that position exist only when
	 * another product follows the best match.
	 */
	@Override
	public int getItemViewType(int position) {
		if (position == 1 && hasBestMatch()) {
			return TYPE_HEADER;
		} else {
			return TYPE_ITEM;
		}
	}

	/**
	 * Fills one product row and leaves header rows as inflated. Click, long-click and checkbox
	 * listeners are set again on every bind because a holder is reused for other products, and
	 * most markers are switched both on and off here so a recycled row does not keep the previous
	 * product's state.
	 */
	@Override
	public void onBindViewHolder(final ViewHolder holder, final int position) {
		if (getItemViewType(position) != TYPE_HEADER) {
			final Produto produto = getItem(position);

			setEstoque(holder.circleEstoque, produto);
			setLegenda(holder.imageLegenda, produto);
			// The tag list is rebuilt only when there are tags; otherwise it is hidden, and
			// setEtiquetas makes it visible again.
			if (produto.getTags() != null && produto.getTags().size() > 0) {
				setEtiquetas(holder.recyclerViewEtiquetas, produto);
			} else {
				holder.recyclerViewEtiquetas.setVisibility(View.GONE);
			}

			isMix(holder.circleMixCliente, produto);
			isMixEconomico(holder.circleMixClienteGrupoEconomico, produto);
			isColeta(holder.imageColeta, produto);
			setProximasEntradas(holder.imageProximaEntrada, produto);
			setProdutoExclusivo(holder.imageProdutoExclusivo, produto);
			escondeEstoque(holder);
			inCart(holder, produto);

			carregaFoto(holder, produto);

			String textProdutoPadronizado = produto.getCodigo() + " - " + produto.getDescricao();
			holder.item_descricao_produto_padrao.setText(textProdutoPadronizado);

			holder.item_produto_marca.setText(produto.getCodigoMarca());

			// The order label is only made visible here; ultimaVendaObserver hides it when a
			// last-sale lookup starts.
			String codigoPedido = produto.getBelongsToOrder();
			if (!StringUtils.isNullOrEmpty(codigoPedido)) {
				holder.item_produto_pedido.setText(holder.itemView.getContext().getString(R.string.textview_item_belongs_to_order, codigoPedido));
				holder.item_produto_pedido.setVisibility(View.VISIBLE);
			}

				// The packing quantity keeps its fraction only when the first packing allows
				// decimals; otherwise it is cast to int, which truncates, so 12.0 prints as 12 and
				// 2.5 as 2. An empty packing list also takes the integer branch.
				if(!produto.getListaEmbalagens().isEmpty() && produto.getListaEmbalagens().get(0).isDecimal()){
					String quantEmbalagem =  mContext.getString(R.string.textView_item_embalagem
							, String.valueOf(produto.getQtdEmbalagem()));

					holder.item_produto_textView_label_embalagens.setText(quantEmbalagem);

				}else{
					String quantEmbalagem =  mContext.getString(R.string.textView_item_embalagem
							, String.valueOf((int) produto.getQtdEmbalagem()));

					holder.item_produto_textView_label_embalagens.setText(quantEmbalagem);
				}


				// With labels hidden the packing-count text becomes INVISIBLE and keeps its space,
				// while the two label views are removed from the layout with GONE.
				if (!mIsOcultaLabelsEmbalagens) {
					setLabelUnidade(holder, produto);
				} else {
					holder.produtoLabelEmb.setVisibility(View.GONE);
					holder.produtoLabelUnd.setVisibility(View.GONE);
					holder.item_produto_textView_label_embalagens.setVisibility(View.INVISIBLE);

				}

			// Unit figures come from the first packing and packing figures from the second; with a
			// single packing the second quantity stays 0, and with none the packing code for the
			// lookup below stays empty.
			List<Embalagem> embsPreco = produto.getListaEmbalagens();
			String codEmb = "";
			double qtdEmb1 = 0d;
			double qtdEmb2 = 0d;

			if (embsPreco != null && !embsPreco.isEmpty()) {
				qtdEmb1 = embsPreco.get(0).getQuantidade();
				codEmb = embsPreco.get(0).getCodigo();
				if (embsPreco.size() > 1) {
					qtdEmb2 = embsPreco.get(1).getQuantidade();
				}
			}

			double precoEmb2 = produto.getPrecoEmbalagem();
			double precoMix2 = produto.getPrecoLista();

			PrecoProduto preco = null;
            // This lookup only serves to learn whether the price record is marked
            // isNaoAlteraPreco; without an order, price table or table code every row uses false.
            if (mPedido != null && mPedido.getTabelaPreco() != null && mPedido.getTabelaPreco().getCodigo() != null) {
				preco = PrecoProdutoRep.getInstance(mContext).getPrecoItem(
						produto.getCodigo(),
						mPedido.getTabelaPreco().getCodigo(),
						codEmb,
						produto.getCodigoEmpresa(),
                        mPedido.getCliente() != null ? mPedido.getCliente().getCodigoCliente() : null);
			}

			// A missing price record also counts as false.
			boolean desconsideraBoniCabeca = preco != null && preco.isNaoAlteraPreco();

			// List price against the first packing's quantity and the table from setTabelaPrecos,
			// which may still be null.
			setPrecoProdutoUnd(precoMix2, holder.produtoValorUnd, qtdEmb1, position, mTabelaPrecos, produto.isGuaList(), desconsideraBoniCabeca);

			setPrecoProdutoEmb(precoEmb2, holder.produtoValorEmb, qtdEmb2, position, desconsideraBoniCabeca);

			setValorMixEmb1(produto, holder.produtoValorMixEmb1, position, desconsideraBoniCabeca);

			setValorMixEmb2(produto, holder.produtoValorMixEmb2, position, desconsideraBoniCabeca);

			setEstoqueProduto(produto, holder.item_estoque_produto);

			// Both methods write into the same view, so the future-stock text appears only when
			// the next-entry quantity is exactly 0.
			if (setProximaEntradaProduto(produto, holder.item_proxima_entrada_produto) == 0d) {
				setEstoqueFuturoProduto(produto, holder.item_proxima_entrada_produto);
			}

			// Colours the divider from the product's legend colour code.
			verificaCor(holder.viewDivider, produto);

			// The position captured here is the one from this bind and is passed to the listener
			// unchanged.
			holder.itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mProdutoListener != null) {
						mProdutoListener.onClickProduto(produto, position);
					}
				}
			});

			// A null or empty EAN-13 removes the GTIN view from the layout.
			if (!StringUtils.isNullOrEmpty(produto.getEan13())) {
				holder.produtoGtin.setVisibility(View.VISIBLE);
				holder.produtoGtin.setText(produto.getEan13());
			} else {
				holder.produtoGtin.setVisibility(View.GONE);
			}

			// Outside isSugestaoVenda mode the row gets the overflow menu; in that mode a tap on
			// the row clicks the checkbox instead, replacing the click listener set above.
			if (!mModeSpan.isSugestaoVenda()) {
				bindOverflow(holder, produto, position);
			} else {
				holder.itemView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						holder.cbAdicionarItem.performClick();
					}
				});

				// Changes are reported only while itemView is enabled, so disabling the row lets
				// code change the box without callbacks; the position is read when the event fires
				// and can be RecyclerView.NO_POSITION for a holder being detached.
				holder.cbAdicionarItem.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
						if (mOnCheckedProductChange != null && holder.itemView.isEnabled()) {
							if (isChecked) {
								mOnCheckedProductChange.onChecked(produto, holder.getBindingAdapterPosition());
							} else {
								mOnCheckedProductChange.onUnchecked(produto, holder.getBindingAdapterPosition());
							}
						}
					}
				});
			}

			// Only the three-column grid counts as span 3 for the subclass.
			boolean isGridSpan3 = mModeSpan.equals(GridModeSpan.MODE_COLUMN_3);
			setQuantidadeVendida(produto, holder, isGridSpan3);
            setValorAdicionado(produto, holder);

            // o preco carregado serve apenas para a etiqueta e e zerado em seguida
            if (mPedido != null) {
                // For price-table orders the price record is loaded onto the product so
                // mostrarEtiquetaEAlteraValor can read the tag percentage. This lookup takes the
                // packing from the first entry of getEmbalagens and the company from the order,
                // unlike the lookup near the top of this method, and it dereferences
                // getTabelaPreco() without the null check made there.
                if (mPedido.getTipoPedido().utilizaTabelaPreco()) {
                    produto.setPreco(PrecoProdutoRep.getInstance(mContext)
                            .getPrecoItem(produto.getCodigo(),
                                    mPedido.getTabelaPreco().getCodigo(),
                                    getEmbalagemFromProduto(produto),
                                    mPedido.getEmpresa().getCodigo(),
                                    mPedido.getCliente() != null ? mPedido.getCliente().getCodigoCliente() : null));
                    mostrarEtiquetaEAlteraValor(holder, produto, qtdEmb1, qtdEmb2, mPedido, position);

                } else {
                    produto.setPreco(ProdutoRep.getInstance(mContext).getPorProduto(produto, mPedido));
                }

                produto.setPreco(null);
                // A status other than promotion hides the tag view; a null status leaves its
                // visibility as mostrarEtiquetaEAlteraValor or an earlier bind set it.
                if (produto.getStatus() != null && !produto.getStatus().equals(Legenda.LegendaPadrao.PROMOCAO.legenda.getCodigo())) {
                    holder.produtoEtiquetaPromView.setVisibility(View.INVISIBLE);
				}
			}
		}
	}

	/**
	 * Returns the first code of the semicolon-separated packing string, so "UN;CX" gives "UN"; a
	 * null string gives "" and an empty string also gives "", since split returns a single empty
	 * element.
	 */
	private String getEmbalagemFromProduto(Produto produto) {
		if (produto.getEmbalagens() != null) {
			String[] cods = produto.getEmbalagens().split(";");
			return cods[0];
		} else {
			return "";
		}

	}

	/**
	 * Hook with no body here; onBindViewHolder passes whether the three-column grid is active.
	 */
	protected void setQuantidadeVendida(Produto item, ViewHolder holder, boolean isSpan3) {
		// implementado na subclasse
	}

	/**
	 * Called right after setQuantidadeVendida on every product row.
	 */
	protected abstract void setValorAdicionado(Produto item, ViewHolder holder);

	protected abstract void setValorAdicionadoVendaRapida(Produto item, ViewHolder holder, int position, double valorUndEmb);

	protected abstract void setValorUnitario(Produto item, ViewHolder holder);

	protected abstract void setEstoqueProduto(Produto item, TextView estoque);

	protected abstract void setEstoqueFuturoProduto(Produto item, TextView proxima_entrada);

	protected abstract double setProximaEntradaProduto(Produto item, TextView proxima_entrada);

	/**
	 * Receives the packing price and the second packing's quantity, which is 0 when the product
	 * has fewer than two packings.
	 */
	protected abstract void setPrecoProdutoEmb(double preco, TextView valor, double quantidade, int position, boolean desconsiderarBoniCabeca);

	/**
	 * Receives the list price, the first packing's quantity, which is 0 without packings, and the
	 * table set through setTabelaPrecos.
	 */
	protected abstract void setPrecoProdutoUnd(double preco, TextView valor, double quantidade, int position, TabelaPrecos tabelaPrecos, boolean isGuaList, boolean desconsiderarBoniCabeca);

	/**
	 * Used for both mix prices, always with quantity 1.
	 */
	protected abstract void setPrecoProdutoMix(double preco, TextView valor, double quantidade, int position, boolean desconsiderarBoniCabeca);

	/**
	 * Price factor for the product at an adapter position; getPrecoCalculado multiplies by it and
	 * the overflow menu hands it to onShowDescontoProgressivo.
	 */
	protected abstract double getFator(int position);

	/**
	 * Visibility is set first and the subclass is called either way, so a hidden mix price is
	 * still formatted.
	 */
	private void setValorMixEmb1(Produto item, TextView valor, int position, boolean desconsiderarBoniCabeca) {
		valor.setVisibility(item.hasPrecoMixEmb1() ? View.VISIBLE : View.GONE);
		setPrecoProdutoMix(item.getPrecoMixEmb1(), valor, 1, position, desconsiderarBoniCabeca);
	}

	private void setValorMixEmb2(Produto item, TextView valor, int position, boolean desconsiderarBoniCabeca) {
		valor.setVisibility(item.hasPrecoMixEmb2() ? View.VISIBLE : View.GONE);
		setPrecoProdutoMix(item.getPrecoMixEmb2(), valor, 1, position, desconsiderarBoniCabeca);
	}

	/**
	 * Maps a two-letter legend colour code to a colour resource, with cor_padrao for any other
	 * code; the code must not be null, because a switch on a null String throws
	 * NullPointerException.
	 */
	private void verificaCor(View viewDivider, Produto produto) {
		int cor;
		switch (produto.getCorLegendaNormal()) {
			case "LA":
				cor = R.color.cor_laranja;
				break;
			case "AZ":
				cor = R.color.cor_azul;
				break;
			case "AC":
				cor = R.color.cor_acinzentada;
				break;
			case "VE":
				cor = R.color.cor_verde;
				break;
			case "VD":
				cor = R.color.cor_verde_escuro;
				break;
			case "RX":
				cor = R.color.cor_vermelho;
				break;
			case "AM":
				cor = R.color.cor_amarelo;
				break;
			default:
				cor = R.color.cor_padrao;
				break;
		}

		viewDivider.setBackgroundColor(ContextCompat.getColor(mContext, cor));
	}

	/**
	 * Indica se ha um produto de melhor correspondencia no inicio da lista
	 */
	boolean hasBestMatch() {
		return mBestMatch != null;
	}

	/**
	 * Marker shown when the product code is in the set given to the constructor or to
	 * updateMixClientSet.
	 */
	private void isMix(ImageView imageView, Produto produto) {
		if (mMixClienteList.contains(produto.getCodigo())) {
			imageView.setVisibility(View.VISIBLE);
		} else {
			imageView.setVisibility(View.GONE);
		}
	}

	/**
	 * Same check against the set given to the constructor or to updateMixGrupoEconomicoSet.
	 */
	private void isMixEconomico(ImageView imageView, Produto produto) {
		if (mMixGrupoEconomicoList.contains(produto.getCodigo())) {
			imageView.setVisibility(View.VISIBLE);
		} else {
			imageView.setVisibility(View.GONE);
		}
	}

	/**
	 * Marker shown for codes in the coleta set, which stays empty until updateColetaSet replaces
	 * it.
	 */
	private void isColeta(ImageView imageView, Produto produto) {
		if (mColetaSet.contains(produto.getCodigo())) {
			imageView.setVisibility(View.VISIBLE);
		} else {
			imageView.setVisibility(View.GONE);
		}
	}

	/**
	 * A null set yields a new empty set that is not stored, so anything added to it is not kept by
	 * the adapter.
	 */
	public Set<String> getMixClienteList(){
		return mMixClienteList != null ? mMixClienteList : new HashSet<String>();
	}

	public Set<String> getMixGrupoEconomicoList(){
		return mMixGrupoEconomicoList != null ? mMixGrupoEconomicoList : new HashSet<String>();
	}

	public Set<String> getColetaSet() {
		return mColetaSet != null ? mColetaSet : new HashSet<String>();
	}
	public ArrayList<Lista> getListasGuarani() {
		return listasGuarani;
	}

	private void isPromo(ViewHolder holder, Produto produto) {}

	/**
	 * Labels come from the packing codes with a colon appended, so packings UN and CX give "UN:"
	 * and "CX:"; without a second packing the packing label uses a string resource, and without
	 * any packing both labels do.
	 */
	private void setLabelUnidade(ViewHolder holder, Produto produto) {
		holder.produtoLabelEmb.setVisibility(View.VISIBLE);
		holder.produtoLabelUnd.setVisibility(View.VISIBLE);

		holder.item_produto_textView_label_embalagens.setVisibility(View.VISIBLE);
		List<Embalagem> embalagemList = produto.getListaEmbalagens();
		if (embalagemList.size() > 0) {
			holder.produtoLabelUnd.setText(embalagemList.get(0).getCodigo().concat(":"));
			if (embalagemList.size() > 1) {
				holder.produtoLabelEmb.setText(embalagemList.get(1).getCodigo().concat(":"));
			} else {
				holder.produtoLabelEmb.setText(R.string.l_embalagem);
			}
		} else {
			holder.produtoLabelUnd.setText(R.string.lb_unidade);
			holder.produtoLabelEmb.setText(R.string.l_embalagem);
		}
	}

	/**
	 * Builds a new tag adapter over a copy of the tags in a single-row horizontal grid. The inset
	 * decoration is added only when the RecyclerView has none, since the same RecyclerView is
	 * rebound with every recycled holder and would otherwise gain one decoration per bind.
	 */
	private void setEtiquetas(RecyclerView recyclerViewEtiquetas, Produto produto) {
		if(recyclerViewEtiquetas != null &&
				produto.getTags() != null &&
				!produto.getTags().isEmpty()) {

			ArrayList<String> listas = new ArrayList<>(produto.getTags());
			ProdutoEtiquetasAdapter produtoEtiquetasAdapter = new ProdutoEtiquetasAdapter(listas);
			recyclerViewEtiquetas.setLayoutManager(new GridLayoutManager(mContext, 1,RecyclerView.HORIZONTAL,false));
			if (recyclerViewEtiquetas.getItemDecorationCount() == 0) {
				recyclerViewEtiquetas.addItemDecoration(new GridInsetDecoration(mContext, 1,0,0));
			}
			recyclerViewEtiquetas.setAdapter(produtoEtiquetasAdapter);
			recyclerViewEtiquetas.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * A null product leaves the icon untouched; otherwise it is shown when
	 * getRamosAtividadeExclusivo is non-null and non-empty.
	 */
	private void setProdutoExclusivo(ImageView imageView, Produto produto) {
		if(produto != null){
			if(produto.getRamosAtividadeExclusivo() != null
					&& !produto.getRamosAtividadeExclusivo().isEmpty()){
				imageView.setVisibility(View.VISIBLE);
			}else{
				imageView.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Uses the cached flag when present. Otherwise it posts the query through a Handler built
	 * without arguments, which uses the calling thread's looper, so the query still runs on that
	 * thread after the current bind returns; the answer is cached and applied to the ImageView
	 * captured at bind time.
	 */
	private void setProximasEntradas(final ImageView imageView, final Produto produto) {
		if(produto != null){
			if(mProximasEntradasMap.get(produto.getCodigo()) != null){
				handleIconProximasEntradas(imageView, mProximasEntradasMap.get(produto.getCodigo()));
				return;
			}

			new Handler().post(new Runnable() {
				@Override
				public void run() {

					boolean tem = EntradaProdutoRep.getInstance(mContext).hasProximasEntradas(produto.getCodigo());
					mProximasEntradasMap.put(produto.getCodigo(), tem);
					handleIconProximasEntradas(imageView, tem);

				}
			});
		}
	}

	private void handleIconProximasEntradas(ImageView imageView, boolean tem) {
		imageView.setVisibility(tem ? View.VISIBLE : View.GONE);
	}

	/**
	 * Value 1 selects the estoque drawable and 2 the estoque_futuro drawable; any other value, 0
	 * included, selects no_estoque.
	 */
	private void setEstoque(ImageView circleEstoque, Produto produto) {
		int sitEstoque = produto.getSitEstoque();

		switch (sitEstoque) {
			case 1:
				circleEstoque.setImageResource(R.drawable.estoque);
				break;
			case 2:
				circleEstoque.setImageResource(R.drawable.estoque_futuro);
				break;
			default:
				circleEstoque.setImageResource(R.drawable.no_estoque);
				break;
		}
	}

	/**
	 * Replaces the set without notifying; rows update on their next bind.
	 */
	public void updateMixClientSet(Set<String> mixClientesList) {
		this.mMixClienteList = mixClientesList;
	}

	/**
	 * Replaces the set without notifying; rows update on their next bind.
	 */
	public void updateMixGrupoEconomicoSet(Set<String> mixGrupoEconList) {
		this.mMixGrupoEconomicoList = mixGrupoEconList;
	}

	/**
	 * Unlike the other update methods, this one refreshes every row.
	 */
	public void updateListasGuarani(ArrayList<Lista> listas) {
		this.listasGuarani = listas;
		notifyDataSetChanged();
	}

	/**
	 * Replaces the set without notifying; rows update on their next bind.
	 */
	public void updateColetaSet(Set<String> produtosRetorno) {
		this.mColetaSet = produtosRetorno;
	}

	/**
	 * Picks an icon for four standard legend codes; any other code clears the background and
	 * removes the view with GONE. A null status returns before touching the view, which keeps what
	 * an earlier bind set.
	 */
	private void setLegenda(ImageView imageLegenda, Produto produto) {
		String legenda = produto.getStatus();
		if(legenda == null) {
			return;
		}

		Drawable dra = null;

		if (legenda.equals(Legenda.LegendaPadrao.PONTA_DE_ESTOQUE.legenda.getCodigo())) {
			dra = ContextCompat.getDrawable(mContext, R.drawable.ponta_estoque);
		} else if (legenda.equals(Legenda.LegendaPadrao.PROMOCAO.legenda.getCodigo())) {
			dra = ContextCompat.getDrawable(mContext, R.drawable.legenda_promocao);
		} else if (legenda.equals(Legenda.LegendaPadrao.DESCONTO_PROGRESSIVO.legenda.getCodigo())) {
			dra = ContextCompat.getDrawable(mContext, R.drawable.leg_desconto_progressivo);
		} else if (legenda.equals(Legenda.LegendaPadrao.LANCAMENTO.legenda.getCodigo())) {
			dra = ContextCompat.getDrawable(mContext, R.drawable.ic_lancamento);
		}

		if(dra != null) {
			imageLegenda.setImageDrawable(dra);
			imageLegenda.setVisibility(View.VISIBLE);
		} else {
			imageLegenda.setBackground(null);
			imageLegenda.setVisibility(View.GONE);
		}

	}

	/**
	 * INVISIBLE keeps the stock text's space, so the layout does not shift when the parameter
	 * hides stock.
	 */
	private void escondeEstoque(ViewHolder holder) {
		if (Param.getParam().isEscondeEstoque()) {
			holder.item_estoque_produto.setVisibility(View.INVISIBLE);
		} else {
			holder.item_estoque_produto.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Always hides the cart icon, whatever the product.
	 */
	private void inCart(ViewHolder holder, Produto item) {
		holder.imageCarrinho.setVisibility(View.GONE);
	}

	/**
	 * An existing local photo file is shown through Glide, with DiskCacheStrategy.DATA caching
	 * only the source data on disk; without the file Picasso loads the no-photo drawable resized
	 * to the photo dimension and centre-cropped. It also sets the long-press that opens the
	 * product images and, while the shared flag says the tour was not shown, starts it on the row
	 * at adapter position 0.
	 */
	private void carregaFoto(final ViewHolder holder, final Produto produto) {
		File arquivoFoto = new File(Utils.retornaNomeImagem(produto.getCodigo(), 1, true));
		if (arquivoFoto.exists()) {
			// a data de modificacao do arquivo serve de assinatura para o cache
			Glide.with(mContext).load(arquivoFoto)
					.signature(new ObjectKey(arquivoFoto.lastModified()))
					.diskCacheStrategy(DiskCacheStrategy.DATA)
					.placeholder(R.drawable.produto_sem_foto)
					.centerCrop()
					.into(holder.foto);
		} else {
			Picasso.get().load(R.drawable.produto_sem_foto).resizeDimen(R.dimen.produto_foto_tamanho, R.dimen.produto_foto_tamanho).centerCrop().into(holder.foto);
		}

		holder.itemView.setOnLongClickListener(view -> {
			if (mProdutoListener != null) {
				mProdutoListener.onShowImagensProdutos(produto);
			}
			return true;
		});

		if (!GuaSharedRep.getInstance().isHelperImagensProdJaExibido() && holder.getBindingAdapterPosition() == 0) {
			exibeTourImagensProdutos(holder);
		}
	}

	/**
	 * Runs after 100 ms on the current thread's looper, anchors the overlay to the row and then
	 * records the tour as shown. The item view's context is cast to Activity, so the list must be
	 * inflated from an Activity context or the cast throws ClassCastException.
	 */
	private void exibeTourImagensProdutos(final ViewHolder holder) {
		new Handler().postDelayed(() -> {
			HelperGuide.getInstance()
					.personOverlay(new Overlay().setStyle(Overlay.Style.RECTANGLE)
							.setBackgroundColor(ContextCompat.getColor(holder.itemView.getContext(), R.color.overlay_tour_catalogo))
							.setOnClickListener(null).disableClick(true))
					.buildTourGuide((Activity) holder.itemView.getContext(),
							"Mantenha o produto pressionado para ver as imagens", holder.itemView)
					.setOnFinishListener(null);
			GuaSharedRep.getInstance().putHelperImagensProdExibido(true);
		}, 100L);
	}

	/**
	 * View holder para referenciar as views
	 */
	public class ViewHolder extends RecyclerView.ViewHolder {
		/**
		 * Views resolved once per holder. The layouts chosen in onCreateViewHolder do not all have
		 * to contain every id; findViewById then leaves the field null, which is why some bind
		 * code checks for null.
		 */
		private final ImageView foto;
		private TextView item_descricao_produto_padrao;
		private TextView item_produto_pedido;
		private TextView item_produto_marca;
		private TextView item_produto_textView_label_embalagens;
		private TextView item_estoque_produto;
		private TextView item_proxima_entrada_produto;
		private TextView produtoLabelUnd;
		private TextView produtoLabelEmb;
		final TextView produtoValorUnd;
		final TextView produtoValorEmb;
		final TextView produtoValorMixEmb1;
		final TextView produtoValorMixEmb2;
		private TextView produtoLabelUndEmb;
		final TextView produtoValorUndEmb;
		final TextView produtoValorMixEmbUn;
		private final View viewDivider;
		private final ImageButton overflow;
		public final TextView produtoVendido;
		private final ImageView circleEstoque;
		private final ImageView circleMixCliente;
		private final ImageView circleMixClienteGrupoEconomico;
		private final ImageView imagePromocao;
		final LinearLayout produtoPromocaoDesconto;
		private TextView textProdutoDesconto;
		private final ImageView imageCarrinho;
		private final ImageView imageLegenda;
		private final ImageView imageColeta;
		public TriangleShapeView triangleView;
		private final ImageView imageViewCheck;
		private final ImageView imageProximaEntrada;
		private final ImageView imageProdutoExclusivo;
		final TextView textUltimaVenda;
		final ImageButton buttonAdicionar;
		final ImageButton buttonRemover;
		final Button buttonSegregacao;
		final Button buttonEstoqueFuturo;
		final Group groupQuantidade;
		public final CheckBox cbAdicionarItem;
		final TextView produtoGtin;
		final TextView produtoValorDescontoEmbUn;
		final TextView produtoValorDescontoMixEmbUn;
		private RecyclerView recyclerViewEtiquetas;
		/**
		 * Bound to the same view id as produtoPromocaoDesconto, so both fields refer to one view.
		 */
		private View produtoEtiquetaPromView;
		final Button buttonMultiItem;
		private TextView produtoLabelEmbDesconto;

		/**
		 * Resolves every view once, so later binds do not search the view hierarchy again.
		 */
		public ViewHolder(View itemView) {
			super(itemView);
			foto = itemView.findViewById(R.id.imageView_item_produto_atualizado_foto);
			item_descricao_produto_padrao = itemView.findViewById(R.id.textview_item_descricao_produto);
			item_produto_pedido = itemView.findViewById(R.id.textview_item_pedido);
			item_produto_marca = itemView.findViewById(R.id.textview_item_marca);
			item_produto_textView_label_embalagens = itemView.findViewById(R.id.item_produto_textView_label_embalagens);
			item_estoque_produto = itemView.findViewById(R.id.item_estoque_produto);
			item_proxima_entrada_produto = itemView.findViewById(R.id.item_proxima_entrada_produto);
			produtoLabelUnd = itemView.findViewById(R.id.produto_atualizado_label_unidade);
			produtoLabelEmb = itemView.findViewById(R.id.produto_atualizado_label_embalagem);
			produtoValorUnd = itemView.findViewById(R.id.produto_valor_unidade);
			produtoValorEmb = itemView.findViewById(R.id.produto_valor_embalagem);
			produtoValorMixEmb1 = itemView.findViewById(R.id.produto_valor_mix_unidade);
			produtoValorMixEmb2 = itemView.findViewById(R.id.produto_valor_mix_embalagem);
			produtoLabelUndEmb = itemView.findViewById(R.id.produto_atualizado_label_unidade_embalagem);
			produtoValorUndEmb = itemView.findViewById(R.id.produto_valor_unidade_embalagem);
			produtoValorMixEmbUn = itemView.findViewById(R.id.produto_valor_mix_unidade_embalagem);
			viewDivider = itemView.findViewById(R.id.div);
			overflow = itemView.findViewById(R.id.textViewOverflow);
			produtoVendido = itemView.findViewById(R.id.produto_vendido);
			circleEstoque = itemView.findViewById(R.id.circle_estoque);
			circleMixCliente = itemView.findViewById(R.id.mix_cliente);
			circleMixClienteGrupoEconomico = itemView.findViewById(R.id.mix_cliente_grupo_economico);
			imagePromocao = itemView.findViewById(R.id.imageView_promocao);
			produtoPromocaoDesconto = itemView.findViewById(R.id.item_produto_promocao_desconto);
			textProdutoDesconto = itemView.findViewById(R.id.textView_item_produto_desconto);
			imageCarrinho = itemView.findViewById(R.id.imageCarrinho);
			imageLegenda = itemView.findViewById(R.id.imageLegenda);
			imageColeta = itemView.findViewById(R.id.imageColeta);
			triangleView = itemView.findViewById(R.id.triangle_q_q);
			imageViewCheck = itemView.findViewById(R.id.imageCheck);
			imageProximaEntrada = itemView.findViewById(R.id.imageProximaEntrada);
			imageProdutoExclusivo = itemView.findViewById(R.id.imageProdutoExclusivo);
			textUltimaVenda = itemView.findViewById(R.id.textUltimaVenda);
			buttonAdicionar = itemView.findViewById(R.id.button_item_adicionar);
			buttonRemover = itemView.findViewById(R.id.button_item_remover);
			buttonSegregacao = itemView.findViewById(R.id.buttonSegregacao);
			buttonEstoqueFuturo = itemView.findViewById(R.id.button_item_estoque_futuro);
			groupQuantidade = itemView.findViewById(R.id.group_item_quantidade_venda_rapida);
			cbAdicionarItem = itemView.findViewById(R.id.cb_item_product_add);
			produtoGtin = itemView.findViewById(R.id.textview_item_gtin);
			produtoValorDescontoEmbUn =  itemView.findViewById(R.id.produto_valor_desconto_embalagem_unidade);
			produtoValorDescontoMixEmbUn =  itemView.findViewById(R.id.produto_valor_desconto_mix_embalagem_unidade);
			recyclerViewEtiquetas = itemView.findViewById(R.id.activity_vendas_recycler_view_produtos_etiquetas);
			produtoEtiquetaPromView = itemView.findViewById(R.id.item_produto_promocao_desconto);
			buttonMultiItem = itemView.findViewById(R.id.buttonMultiItem);
		}

		/**
		 * On success shows the ultimoCorte text, centred in isVendaRapida modes and start-aligned
		 * otherwise; an error leaves the view as it is.
		 */
		SingleObserver<String> ultimoCorteObserver() {
			return new DisposableSingleObserver<String>() {
				@Override
				public void onSuccess(String ultimoCorte) {
					textUltimaVenda.setText(ultimoCorte);
					textUltimaVenda.setVisibility(View.VISIBLE);
					if (mModeSpan.isVendaRapida()) {
						textUltimaVenda.setGravity(Gravity.CENTER_HORIZONTAL);
					} else {
						textUltimaVenda.setGravity(Gravity.START);
					}
				}

				@Override
				public void onError(Throwable e) {

				}
			};
		}

		/**
		 * Hides the order label as soon as the observer is created, before any result. An empty
		 * result or an error shows the default last-sale string; the empty branch does not change
		 * visibility, so it stays as setQuantidadeVendida or the layout left it.
		 */
		SingleObserver<String> ultimaVendaObserver() {
			if (item_produto_pedido != null) {
				item_produto_pedido.setVisibility(View.GONE);
			}
			return new DisposableSingleObserver<String>() {
				@Override
				public void onSuccess(String dataUltimaVenda) {
					if (StringUtils.isNullOrEmpty(dataUltimaVenda)) {
						textUltimaVenda.setGravity(Gravity.START);
						textUltimaVenda.setText(R.string.textview_ultima_venda_product);
					} else {
						textUltimaVenda.setText(dataUltimaVenda);
						textUltimaVenda.setVisibility(View.VISIBLE);
						if (mModeSpan.isVendaRapida()) {
							textUltimaVenda.setGravity(Gravity.CENTER_HORIZONTAL);
						} else {
							textUltimaVenda.setGravity(Gravity.START);
						}
					}
				}

				@Override
				public void onError(Throwable e) {
					textUltimaVenda.setText(R.string.textview_ultima_venda_product);
				}
			};
		}

		/**
		 * Always sets the text. In isVendaRapida modes an empty quantity hides it and disables the
		 * remove button at half alpha, while a non-empty one shows it, re-enables the button and
		 * hides both discount price views. The last-sale view is made visible in every mode when
		 * the layout has it.
		 */
		public void setQuantidadeVendida(String quantidade) {
			this.produtoVendido.setText(quantidade);
			if (mModeSpan.isVendaRapida()) {
				if (StringUtils.isNullOrEmpty(quantidade)) {
					produtoVendido.setVisibility(View.INVISIBLE);
					buttonRemover.setClickable(false);
					buttonRemover.setEnabled(false);
					buttonRemover.setAlpha(.5f);
				} else {
					produtoVendido.setVisibility(View.VISIBLE);
					buttonRemover.setClickable(true);
					buttonRemover.setEnabled(true);
					buttonRemover.setAlpha(1f);

					this.produtoValorDescontoEmbUn.setVisibility(View.INVISIBLE);
					this.produtoValorDescontoMixEmbUn.setVisibility(View.INVISIBLE);
				}
			}
			if (textUltimaVenda != null) {
				textUltimaVenda.setVisibility(View.VISIBLE);
			}
		}

		/**
		 * Switches from separate unit and packing prices to the combined view, labelled with the
		 * packing code plus a colon. The mix value is shown only when textMix differs from the
		 * exact text "0.0"; the comparison is on text, not on the number.
		 */
		public void setResult(String codigoEmb, String textEmb, String textMix) {
			this.produtoLabelUnd.setVisibility(View.INVISIBLE);
			this.produtoValorUnd.setVisibility(View.INVISIBLE);
			this.produtoValorMixEmb1.setVisibility(View.INVISIBLE);

			this.produtoLabelEmb.setVisibility(View.INVISIBLE);
			this.produtoValorEmb.setVisibility(View.INVISIBLE);
			this.produtoValorMixEmb2.setVisibility(View.INVISIBLE);

			this.produtoLabelUndEmb.setVisibility(View.VISIBLE);
			this.produtoValorUndEmb.setVisibility(View.VISIBLE);
			if(!textMix.equals("0.0")){
				this.produtoValorMixEmbUn.setVisibility(View.VISIBLE);
			}else{
				this.produtoValorMixEmbUn.setVisibility(View.INVISIBLE);
			}

			this.produtoLabelUndEmb.setText(codigoEmb.concat(":"));
			this.produtoValorUndEmb.setText(textEmb);
			if(!textMix.equals("0.0")){
				this.produtoValorMixEmbUn.setText(textMix);
			}else{
				this.produtoValorMixEmbUn.setVisibility(View.INVISIBLE);
			}
		}

		/**
		 * Reverses setResult: the separate unit and packing views are shown again and the combined
		 * ones are removed with GONE.
		 */
		public void showValorUnEmb(String codigo){
			this.produtoLabelUnd.setVisibility(View.VISIBLE);
			this.produtoValorUnd.setVisibility(View.VISIBLE);
			this.produtoLabelEmb.setVisibility(View.VISIBLE);
			this.produtoValorEmb.setVisibility(View.VISIBLE);

			this.produtoLabelUndEmb.setVisibility(View.GONE);
			this.produtoValorUndEmb.setVisibility(View.GONE);
			this.produtoValorMixEmbUn.setVisibility(View.GONE);
		}

	}

	/**
	 * Selection callbacks used in isSugestaoVenda mode, where the row checkbox adds or removes a
	 * product.
	 */
	public interface OnCheckedProductChange {
		void onChecked(Produto produto, int position);

		void onUnchecked(Produto produto, int position);

		void onShowPermiteSelecionarProximasEntradasMessage(String message);
	}

	/**
	 * Row actions; onShare, onAdicionarLista, onDesconto, the other handlers and the enable checks
	 * called from bindOverflow and screenshot come from OnProdutoBaseListener.
	 */
	public interface OnClickProductListener extends OnProdutoBaseListener {
		void onClickProduto(Produto produto, int position);

		void onAdicionarColeta(Produto produto);

		void onShowProximasEntradas(Produto produto, Context context);

		void onShowImagensProdutos(Produto produto);
	}

	// substitui a lista de produtos, sem produto de melhor correspondencia
	public void setList(List<Produto> list) {
		setList(list, null);
	}

	/**
	 * Stored for setPrecoProdutoUnd on the next bind; no refresh is triggered.
	 */
	public void setTabelaPrecos(TabelaPrecos tabela) {
		mTabelaPrecos = tabela;
	}

	/**
	 * Installs the list with an optional best match and refreshes every row.
	 */
	public void setList(List<Produto> list, Produto lastDigit) {
		setListNonNotify(list, lastDigit);
		notifyDataSetChanged();
	}

	/**
	 * Keeps the caller's list object as mList and changes it: with a best match that product is
	 * removed, matched by equals, and reinserted at index 0, so [X, B, Y] becomes [B, X, Y]. The
	 * unfiltered copy is taken first and keeps the original order, and the position filter is
	 * dropped so getFilter rebuilds it over the new list. A null list throws NullPointerException
	 * from the ArrayList copy.
	 */
	public void setListNonNotify(List<Produto> list, Produto lastDigit) {
		listProdutosNotFiltered = new ArrayList<>(list);
		mBestMatch = lastDigit;
		mList = list;
		if (lastDigit != null) {
			mList.remove(mBestMatch);
			mList.add(0, mBestMatch);
		}
		mFilter = null;

	}

	/**
	 * Reaches only filters created after this call, because getFilter hands the listener over when
	 * it builds the filter.
	 */
	public void setPositionListener(ProdutoFilterPosition.OnFilterPositionListener listener) {
		mPositionListener = listener;
	}

	public void setOnCheckedProductChange(OnCheckedProductChange onCheckedProductChange) {
		mOnCheckedProductChange = onCheckedProductChange;
	}

	public void setmProdutoListener(OnClickProductListener listener) {
		mProdutoListener = listener;
	}

	private void screenshot(ViewHolder holder) {
		screenshot(holder, null);
	}

	private void screenshot(ViewHolder holder, Produto item) {
		// Hide overflow before the screenshot and show it again
		// after, this way it will not appear on the final image
		holder.overflow.setVisibility(View.GONE);
		// The listener receives the captured file together with the product, which is null from
		// the one-argument overload.
		File nomeArquivo = ScreenShotUtil.takeScreenshot(holder.itemView, mContext);
		if (mProdutoListener != null) {
			mProdutoListener.onShare(nomeArquivo, item);
		}
		holder.overflow.setVisibility(View.VISIBLE);
	}

	/**
	 * Configura menu de contexto para executar acoes nos produtos
	 */
	private void bindOverflow(final ViewHolder holder, final Produto item, final int position) {
		// A new PopupMenu is built on every bind and tied to this holder's overflow button, so its
		// actions always use the product and position of the latest bind.
		final View viewOverflow = holder.overflow;
		final PopupMenu popup = new PopupMenu(mContext, viewOverflow);
		popup.inflate(R.menu.menu_produto_catalogo);

		// Aumenta a area de toque do menu de contexto
		TouchView.extend(viewOverflow, 20);

		// AOC para disparar popup
		viewOverflow.setOnClickListener(it -> popup.show());

		// Each action calls the product listener only when one is set; returning false tells
		// PopupMenu the click was not consumed.
		popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem menuitem) {
				switch (menuitem.getItemId()) {
					case R.id.item_product_amostras:
						screenshot(holder, item);
						break;
					case R.id.item_produto_lista:
						if (mProdutoListener != null) {
							mProdutoListener.onAdicionarLista(item.getCodigo());
						}
						break;
					case R.id.item_produto_desconto:
						if (mProdutoListener != null) {
							mProdutoListener.onDesconto(item);
						}
						break;
					case R.id.item_produto_desconto_progressivo:
						if (mProdutoListener != null) {
							mProdutoListener.onShowDescontoProgressivo(item, getFator(position));
						}
						break;
					case R.id.item_produto_informacao:
						if (mProdutoListener != null) {
							mProdutoListener.onShowInformacoes(item);
						}
						break;
					case R.id.item_produto_comparar:
						if (mProdutoListener != null) {
							mProdutoListener.onAdicionarComparacao(item);
						}
						break;
					case R.id.item_produto_coleta:
						if (mProdutoListener != null) {
							mProdutoListener.onAdicionarColeta(item);
						}
						break;
					case R.id.item_produto_proximas_entradas:
						if (mProdutoListener != null) {
							// This action passes EmailUtil.context rather than the adapter's
							// context.
							mProdutoListener.onShowProximasEntradas(item, EmailUtil.context);
						}
						break;
					default:
						break;
				}
				return false;
			}
		});

		// Optional actions are visible only when a listener exists and enables them; the
		// comparison entry is always hidden.
		MenuItem itemColeta = popup.getMenu().findItem(R.id.item_produto_coleta);
		itemColeta.setVisible(mProdutoListener != null && mProdutoListener.enableColeta());

		MenuItem itemDesconto = popup.getMenu().findItem(R.id.item_produto_desconto);
		itemDesconto.setVisible(mProdutoListener != null && mProdutoListener.enableDesconto());

		MenuItem itemDescontoProgressivo = popup.getMenu().findItem(R.id.item_produto_desconto_progressivo);
		itemDescontoProgressivo.setVisible(mProdutoListener != null  && mProdutoListener.enableDescontoProgressivo());

        MenuItem itemComparacao = popup.getMenu().findItem(R.id.item_produto_comparar);
        itemComparacao.setVisible(false);

	}

	/**
	 * Picks the row layout from mModeSpan when the view type is 1, TYPE_ITEM, and the search
	 * header layout otherwise. The view type does not depend on the mode, so holders created
	 * before a setModeSpan call keep their old layout when RecyclerView reuses them.
	 */
	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		int layout;
		if (viewType == 1) {
			switch (mModeSpan) {
				case MODE_GRID:
					layout = R.layout.item_product_grid;
					break;
				case MODE_COLUMN_3:
					layout = R.layout.item_product_grid_3col;
					break;
				case MODE_SUGESTAO_VENDAS:
					layout = R.layout.item_produto_sugestao_venda;
					break;
				case MODE_VENDA_RAPIDA_1_COLUMN:
				case MODE_VENDA_RAPIDA_2_COLUMNS:
					layout = R.layout.item_produto_venda_rapida;
					break;
				case MODE_VENDA_RAPIDA_PHONE:
				case MODE_VENDA_RAPIDA_TABLET:
					layout = R.layout.item_produto_venda_rapida_phone;
					break;
				default:
					// MODE_LIST and any other mode not named above use item_product_2.
					layout = R.layout.item_product_2;
			}
		} else {
			layout = R.layout.item_produto_busca_header;
		}
		View cardView = LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
		return new ViewHolder(cardView);
	}

	/**
	 * Affects only holders created after this call; see onCreateViewHolder.
	 */
	public void setModeSpan(GridModeSpan mode) {
		mModeSpan = mode;
	}

	/**
	 * Formats a positive quantity with four decimals for decimal units and none otherwise,
	 * followed by a space and the unit; zero or negative quantities give null.
	 */
	protected String quantidadeToString(double quantidade, boolean decimal, String unidade) {
		if (quantidade > 0) {
			int decimalNumber = decimal ? 4 : 0;
			return String.format("%s %s", FormatUtil.toDecimal(quantidade, decimalNumber), unidade);
		}
		return null;
	}

	/**
	 * Shows the promotion tag only when the product status is the promotion code and its price
	 * record has a positive tag percentage; then the list prices are struck through and discounted
	 * ones written. Every other case hides the tag and restores plain price styling, and a holder
	 * whose layout lacks the promotion view is left untouched.
	 */
	private void mostrarEtiquetaEAlteraValor(ViewHolder holder, Produto item, double qtdUnid, double qtdEmb, BasePedido pedido, int position) {

		if(holder != null && item != null && holder.produtoPromocaoDesconto != null){
			if(Legenda.LegendaPadrao.PROMOCAO.legenda.getCodigo().equals(item.getStatus())) {
				if (item.getPreco() != null && item.getPreco().getPercDescontoEtiqueta() > 0) {
					holder.produtoEtiquetaPromView.setVisibility(View.VISIBLE);
					showEtiquetaECamposAlterados(holder);
					boolean desconsiderarBoniCabeca = item.getPreco() != null && item.getPreco().isNaoAlteraPreco();
					showNovosValoresComDesconto(item, holder, qtdUnid, qtdEmb, pedido, position, item.getPreco() != null ? item.getPreco().getPercDescontoEtiqueta() : 0, desconsiderarBoniCabeca);
					holder.textProdutoDesconto.setText(String.valueOf(item.getPreco().getPercDescontoEtiqueta() + "%"));

				} else {
					holder.produtoEtiquetaPromView.setVisibility(View.INVISIBLE);
					unShowEtiquetaECamposAlterados(holder);
					resetPaintFlagsSizeAndColors(holder);

				}
			}else{
				holder.produtoEtiquetaPromView.setVisibility(View.INVISIBLE);
				unShowEtiquetaECamposAlterados(holder);
				resetPaintFlagsSizeAndColors(holder);
			}
		}
	}

	/**
	 * The null checks cover layouts without the discount views; the mix discount view is only
	 * checked here, its visibility is set in showNovosValoresComDesconto.
	 */
	private void showEtiquetaECamposAlterados(ViewHolder holder) {
		if (holder.produtoValorUnd != null && holder.produtoValorDescontoMixEmbUn != null && holder.produtoValorDescontoEmbUn != null){
			holder.produtoPromocaoDesconto.setVisibility(View.VISIBLE);
			holder.produtoValorDescontoEmbUn.setVisibility(View.VISIBLE);

		}
	}

	private void unShowEtiquetaECamposAlterados(ViewHolder holder) {
		if (holder.produtoValorUnd != null && holder.produtoValorDescontoMixEmbUn != null && holder.produtoValorDescontoEmbUn != null){
			holder.produtoPromocaoDesconto.setVisibility(View.INVISIBLE);
			holder.produtoValorDescontoEmbUn.setVisibility(View.INVISIBLE);

		}
	}

	/**
	 * Full reset for rows without a tag: paint flags and 14sp sizes as in resetPaintFlagsAndSize,
	 * plus the default primary text colour on the unit and packing prices, which
	 * showNovosValoresComDesconto may have turned to the error colour.
	 */
	private void resetPaintFlagsSizeAndColors(ViewHolder holder) {
		holder.produtoValorMixEmb1.setPaintFlags(Paint.ANTI_ALIAS_FLAG);
		holder.produtoValorMixEmb1.setTextSize(14);
		holder.produtoValorUnd.setPaintFlags(Paint.ANTI_ALIAS_FLAG);
		holder.produtoValorEmb.setPaintFlags(Paint.ANTI_ALIAS_FLAG);
		holder.produtoValorMixEmb2.setPaintFlags(Paint.ANTI_ALIAS_FLAG);
		holder.produtoValorEmb.setTextSize(14);
		holder.produtoValorUnd.setTextSize(14);
		holder.produtoValorMixEmb2.setTextSize(14);
		holder.produtoValorEmb.setTextColor(mContext.getResources().getColor(android.R.color.primary_text_light));
		holder.produtoValorUnd.setTextColor(mContext.getResources().getColor(android.R.color.primary_text_light));
	}

	/**
	 * Computes all four prices with getPrecoCalculado but shows only two, chosen by the default
	 * packing setting: ordinal 0 works on the unit and first mix prices, any other value on the
	 * packing and second mix prices. The other pair of views is removed with GONE, the kept list
	 * prices shrink to 12sp and are struck through with the main one in the error colour, and the
	 * discounted values are written at 16sp using the company's decimal places.
	 */
	private void showNovosValoresComDesconto(Produto item, ViewHolder holder, double qtdUnid, double qtdEmb, BasePedido pedido, int position, double percentualDescontoEtiqueta, boolean desconsiderarBoniCabeca){
		// The unit price uses the first packing's quantity for the freight term and the packing
		// price the second packing's quantity; both mix prices use 1.
		double precoCalculadoUnd = getPrecoCalculado(pedido, item.getPrecoLista(), qtdUnid, position, desconsiderarBoniCabeca);
		double precoCalculadoUndMix1 = getPrecoCalculado(pedido, item.getPrecoMixEmb1(), 1, position, desconsiderarBoniCabeca);
		double precoCalculadoEmb = getPrecoCalculado(pedido, item.getPrecoEmbalagem(), qtdEmb, position, desconsiderarBoniCabeca);
		double precoCalculadoEmbMix2 = getPrecoCalculado(pedido, item.getPrecoMixEmb2(), 1, position, desconsiderarBoniCabeca);

		if(GuaSharedRep.getInstance().getEmbalagemPadrao().ordinal() == 0){
			//unidade

			resetPaintFlagsAndSize(holder);
			holder.produtoValorEmb.setVisibility(View.GONE);
			holder.produtoValorMixEmb2.setVisibility(View.GONE);
			holder.produtoLabelEmb.setVisibility(View.GONE);
			holder.produtoValorUnd.setTextSize(12);
			holder.produtoValorMixEmb1.setTextSize(12);
			holder.produtoValorUnd.setTextColor(ContextCompat.getColor(mContext, R.color.errorColor));
			holder.produtoValorUnd.setPaintFlags(holder.produtoValorUnd.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
			holder.produtoValorMixEmb1.setPaintFlags(holder.produtoValorMixEmb1.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

			holder.produtoValorDescontoEmbUn.setTextSize(16);
			holder.produtoValorDescontoMixEmbUn.setTextSize(16);

			// The discounted mix value appears only when the product has a first mix price.
			if (item.hasPrecoMixEmb1()) {
				holder.produtoValorDescontoMixEmbUn.setVisibility(View.VISIBLE);
			} else {
				holder.produtoValorDescontoMixEmbUn.setVisibility(View.GONE);
			}

			int decimals = pedido.getEmpresa().getEmpresaDecimais();
			holder.produtoValorDescontoEmbUn.setText(String.valueOf(calculaNovosValoresAposDescontoEtiqueta(percentualDescontoEtiqueta, precoCalculadoUnd, decimals)));
			holder.produtoValorDescontoMixEmbUn.setText(String.valueOf(calculaNovosValoresAposDescontoEtiqueta(percentualDescontoEtiqueta, precoCalculadoUndMix1, decimals)));
		}else{

			//emb
			resetPaintFlagsAndSize(holder);
			holder.produtoValorUnd.setVisibility(View.GONE);
			holder.produtoLabelUnd.setVisibility(View.GONE);
			holder.produtoValorMixEmb1.setVisibility(View.GONE);
			holder.produtoValorEmb.setTextSize(12);
			holder.produtoValorMixEmb2.setTextSize(12);
			holder.produtoValorEmb.setTextColor(ContextCompat.getColor(mContext, R.color.errorColor));
			holder.produtoValorEmb.setPaintFlags(holder.produtoValorEmb.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
			holder.produtoValorMixEmb2.setPaintFlags(holder.produtoValorMixEmb2.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
			holder.produtoValorDescontoEmbUn.setTextSize(16);
			holder.produtoValorDescontoMixEmbUn.setTextSize(16);

			// The discounted mix value appears only when the product has a second mix price.
			if (item.hasPrecoMixEmb2()) {
				holder.produtoValorDescontoMixEmbUn.setVisibility(View.VISIBLE);
			} else {
				holder.produtoValorDescontoMixEmbUn.setVisibility(View.GONE);
			}

			int decimals = pedido.getEmpresa().getEmpresaDecimais();
			holder.produtoValorDescontoEmbUn.setText(String.valueOf(calculaNovosValoresAposDescontoEtiqueta(percentualDescontoEtiqueta, precoCalculadoEmb, decimals)));
			holder.produtoValorDescontoMixEmbUn.setText(String.valueOf(calculaNovosValoresAposDescontoEtiqueta(percentualDescontoEtiqueta, precoCalculadoEmbMix2, decimals)));
		}
	}

	/**
	 * Takes the tag percentage off an already calculated price and rounds to the company's
	 * decimals: 10 percent of 25.00 is 2.5, leaving 22.5.
	 */
	private double calculaNovosValoresAposDescontoEtiqueta(double percentualDescontoEtiqueta, double precoCalculadoUnd, int decimals) {
		double valorDesconto = (percentualDescontoEtiqueta * precoCalculadoUnd)/100;

		//retira o valor da promocao do atual
		double novoPreco = precoCalculadoUnd - valorDesconto;
		double arredondando = MathUtil.Arre(novoPreco, decimals);
		return arredondando;

	}

}
