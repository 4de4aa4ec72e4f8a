/*
 * Extends the product catalog adapter so that each row reflects one open order. A row shows the
 * client's last sale of the product, or the last cut when the product carries an order number,
 * along with stock, upcoming entries, future stock and prices scaled by the order's terms. In
 * quick-sale mode, setVendaRapida gives each row one control set: a future-stock button, a
 * segregation button, a multi-item button, or plus/minus buttons. Plus/minus clicks and long-press
 * auto-repeat change a per-row Debounce holder, redraw the quantity at once and push the holder
 * into a subject, so the callback gets only the last quantity after 250 ms of quiet. setModeSpan
 * must enter quick-sale mode before any button is pressed, because it creates that subject;
 * dispose ends the subscription.
 */
package br.com.midatec.afv.produto;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import io.reactivex.rxjava3.subjects.PublishSubject;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;

import br.com.midatec.afv.R;
import br.com.midatec.afv.app.GuaApp;
import br.com.midatec.afv.cortes.CorteRep;
import br.com.midatec.afv.dados.Embalagem;
import br.com.midatec.afv.dados.EntradaProduto;
import br.com.midatec.afv.dados.Frete;
import br.com.midatec.afv.dados.HistoricoPedidosItem;
import br.com.midatec.afv.dados.ItemPedido;
import br.com.midatec.afv.dados.Pedido;
import br.com.midatec.afv.dados.Produto;
import br.com.midatec.afv.dados.TabelaPrecos;
import br.com.midatec.afv.parametro.Param;
import br.com.midatec.afv.pedido.BasePedido;
import br.com.midatec.afv.pedido.FatorFinanceiro;
import br.com.midatec.afv.pedido.TipoPedidoEstoquePerm;
import br.com.midatec.afv.pedidomultiloja.BaseItemPedido;
import br.com.midatec.afv.persistence.EmbalagemRep;
import br.com.midatec.afv.persistence.EntradaProdutoRep;
import br.com.midatec.afv.persistence.EstoqueEmpresaFuturoRep;
import br.com.midatec.afv.persistence.EstoqueRep;
import br.com.midatec.afv.persistence.ItemPedidoRep;
import br.com.midatec.sinc.persistence.GuaSharedRep;
import br.com.midatec.util.DataUtil;
import br.com.midatec.util.FormatUtil;
import br.com.midatec.util.GridModeSpan;
import br.com.midatec.util.MathUtil;
import br.com.midatec.util.StringUtils;
import br.com.midatec.util.log.MyLog;

import io.reactivex.rxjava3.core.Single;

import io.reactivex.rxjava3.disposables.CompositeDisposable;

import io.reactivex.rxjava3.functions.Consumer;

import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

public class ProdutoPedidoCatalogoAdapter extends ProdutoCatalogoAdapter {

    /**
     * The order behind every lookup in this adapter: the client, company, items and payment terms
     * used for each row's history, stock, price and quantity. The same object is also passed to
     * the superclass.
     */
    private final BasePedido pedido;
    private final OnProdutoCallback onProdutoCallback;
    /**
     * Built with no arguments, so it runs auto-repeat steps on the Looper of the thread that
     * creates the adapter. It is shared by every row.
     */
    private final Handler repeatUpdateHandler = new Handler();
    /**
     * Set by a long press and cleared by the touch listener when the finger lifts or the gesture
     * is cancelled. Each RepeatRunnableUpdater checks it before stepping, so clearing it ends the
     * chain at the next tick. It is one flag for all rows.
     */
    private boolean isAutoRepeat = false;
    /**
     * Milliseconds before the next auto-repeat step. Each step lowers it by 10 with a floor of 50,
     * and release resets it to 100. So the waits between steps run 90, 80, 70, 60, 50, 50 and so
     * on.
     */
    private int repeatDelay = 100;

    /**
     * Holds the debounce subscription. Both setModeSpan and dispose clear it.
     */
    private CompositeDisposable compositeDisposable = new CompositeDisposable();

    /**
     * Raw-typed subject that stays null until setModeSpan enters quick-sale mode. It emits the
     * same Debounce object many times, so the subscriber reads whatever quantity and position the
     * holder has when the debounce fires.
     */
    private PublishSubject debounceSubject;

    ProdutoPedidoCatalogoAdapter(final Context context, List<Produto> produtoList, Set<String> favoritos, Set<String> mais_vendidos, OnProdutoCallback onProdutoCallback, BasePedido basePedido) {
        super(context, produtoList, null, favoritos, mais_vendidos, onProdutoCallback, null, basePedido);
        this.onProdutoCallback = onProdutoCallback;
        this.pedido = basePedido;
    }

    /**
     * Looks up the client's last sale of this product for the order's company on the io scheduler.
     * The map runs there too, because subscribeOn sets the upstream thread, and the formatted text
     * is delivered to the holder's observer on the main thread. When there is no sale, an empty
     * string is emitted.
     */
    private void bindUltimaVenda(final ViewHolder holder, final Produto produto) {
        Single.fromCallable(() -> ItemPedidoRep.getInstance().getUltimaVenda(pedido.getEmpresa().getCodigo(), pedido.getCliente().getCodigoCliente(), produto.getCodigo())).map(result -> {
            if (result == null) return "";

            HistoricoPedidosItem historico = result;
            // A count of zero or less shows the "today" text instead of a plural day count.
            int dias = (int) DataUtil.contaDiasAteHoje(historico.getDataPedido());
            int casas = pedido.getEmpresa().getEmpresaDecimais();

            // Four decimal places when the sale's packaging allows fractions, otherwise none.
            String quantidade = FormatUtil.toDecimal(historico.getQtdePedido(), historico.isEmbDecimal() ? 4 : 0);

            String diasFormat;
            if (dias > 0) {
                diasFormat = holder.itemView.getContext().getResources().getQuantityString(R.plurals.msg_dias, dias, dias);
            } else {
                diasFormat = holder.itemView.getContext().getResources().getString(R.string.msg_hoje);
            }

            return holder.itemView.getContext().getString(R.string.catalogo_produto_template_ultima_venda, quantidade, historico.getEmbalagem(), FormatUtil.toDecimalCifrao(historico.getValorUnitarioPedido(), casas), diasFormat);
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(holder.ultimaVendaObserver());
    }

    /**
     * Uses the product's order number as the key for the last cut. The shown total is the quantity
     * times the unit value, widened to double before multiplying; for example, 3 at 10.5 gives
     * 31.5. No cut found emits an empty string.
     */
    private void bindUltimoCorte(final ViewHolder holder, final Produto produto) {
        Single.fromCallable(() -> CorteRep.getInstance().getLastCorte(produto.getBelongsToOrder(), produto.getCodigo())).map(result -> {
            if (result == null) {
                return "";
            }
            return holder.itemView.getContext().getString(R.string.catalogo_produto_template_ultimo_corte,
                    result.getQuantidade(),
                    result.getEmbalagem(),
                    (double)result.getQuantidade() * result.getValorUnitario(),
                    DataUtil.format(result.getDataPedido()));
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(holder.ultimoCorteObserver());
    }

    /**
     * Wires the add and remove buttons to three listeners that share one Debounce. A click steps
     * the quantity once, a long press starts auto-repeat, and the touch listener stops it on
     * release. It also shows the plus/minus group and hides the segregation and future-stock
     * buttons.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void bindVendaRapida(ViewHolder holder, final Debounce debounce) {
        View.OnClickListener clickListener = new View.OnClickListener() {
            public void onClick(View view) {
                if ( debounce.produto != null ) {
                    // In every listener here, bindProdutoVendaRapida runs before isAdicionarItem
                    // on each press.
                    onProdutoCallback.bindProdutoVendaRapida(debounce.produto);
                    if ( onProdutoCallback.isAdicionarItem(debounce.produto ) ) {
                            switch (view.getId()) {
                                case R.id.button_item_adicionar:
                                    // SIVISA gate. It applies only when the parameter is on, the
                                    // product is a medicine, its quantity is zero or less, it is
                                    // not SIVISA-unlocked and the client has no SIVISA number. If
                                    // the dialog returns false and the product is not unlocked
                                    // either, the click ends with no change.
                                    if (Param.getParam().isValidaSIVISA()
                                            && debounce.produto.isMedicamento()
                                            && debounce.quantidade <= 0
                                            && !debounce.produto.isMedSivisaUnlocked()
                                            && StringUtils.isNullOrEmpty(pedido.getCliente().getNumeroSivisa())) {
                                        if (!onProdutoCallback.showDialogMedicamentoSivisa(
                                                String.valueOf(Param.getParam().getValidaSIVISA()),
                                                debounce.produto,
                                                debounce.position)) {
                                            if (!debounce.produto.isMedicamentoUnlocked()) {
                                                return;
                                            }
                                        }
                                    }
                                    // Exchange orders with history checking. When onVerificaHisPed
                                    // returns false, the add callback runs and then the subtract
                                    // callback. When it returns true, only the subtract runs.
                                    if (Param.getParam().isTrocaHistorico() && pedido.getTipoPedido().isTroca()) {
                                        if (!onProdutoCallback.onVerificaHisPed(debounce.produto)) {
                                            debounce.quantidade = onProdutoCallback.onAddVendaRapidaQuantidade(debounce.produto, debounce.quantidade);
                                        }
                                        debounce.quantidade = onProdutoCallback.onSubVendaRapidaQuantidade(debounce.produto, debounce.quantidade);
                                    } else {

                                        // Activity-branch check, skipped when the parameter is
                                        // null, empty or "2" or the product has no exclusive
                                        // branches. With "1", the check runs but its result is
                                        // ignored and the quantity is added. With "0", a failed
                                        // check ends the click. With any other value, the quantity
                                        // is left as it was before the row is redrawn.
                                        if (Param.getParam().getValidaRamoAtividade() != null && !Param.getParam().getValidaRamoAtividade().isEmpty() && !Param.getParam().getValidaRamoAtividade().equals("2")) {
                                            if (debounce.produto.getRamosAtividadeExclusivo() != null && !debounce.produto.getRamosAtividadeExclusivo().isEmpty()) {
                                                if (Param.getParam().getValidaRamoAtividade().equals("1")) {
                                                    onProdutoCallback.onVerificaRamoExclusivo(debounce.produto);
                                                    debounce.quantidade = onProdutoCallback.onAddVendaRapidaQuantidade(debounce.produto, debounce.quantidade);
                                                } else if (Param.getParam().getValidaRamoAtividade().equals("0")) {
                                                    if (!onProdutoCallback.onVerificaRamoExclusivo(debounce.produto)) {
                                                        return;
                                                    }
                                                    debounce.quantidade = onProdutoCallback.onAddVendaRapidaQuantidade(debounce.produto, debounce.quantidade);
                                                }
                                            } else {
                                                debounce.quantidade = onProdutoCallback.onAddVendaRapidaQuantidade(debounce.produto, debounce.quantidade);
                                            }
                                        } else {
                                            debounce.quantidade = onProdutoCallback.onAddVendaRapidaQuantidade(debounce.produto, debounce.quantidade);
                                        }
                                    }
                                    break;
                                // Removing runs none of the checks applied to adding.
                                case R.id.button_item_remover:
                                    debounce.quantidade = onProdutoCallback.onSubVendaRapidaQuantidade(debounce.produto, debounce.quantidade);
                                    break;

                            }
                            // A negative quantity from the callbacks skips the redraw and the
                            // emission. Zero is still drawn and sent.
                            if ( debounce.quantidade >= 0 ) {
                                setQuantidade(holder, debounce);
                                setValorAdicionadoVendaRapida(debounce.produto, holder, debounce.position, debounce.quantidade);
                                // The position is re-read here because rows can move after
                                // binding. It can be RecyclerView.NO_POSITION when the holder is
                                // no longer bound.
                                debounce.position = holder.getBindingAdapterPosition();
                                debounceSubject.onNext(debounce);
                            }
                    }
                }
            }
        };
        // Returns false, so the button still receives its normal click and long-click handling.
        View.OnTouchListener touchListener = new View.OnTouchListener() {
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // The delay is reset only if a repeat was running, so ordinary taps leave the
                // state untouched.
                if ((motionEvent.getAction() == MotionEvent.ACTION_UP || motionEvent.getAction() == MotionEvent.ACTION_CANCEL)
                    && isAutoRepeat ) {
                    isAutoRepeat = false;
                    repeatDelay = 100;
                }
                return false;
            }
        };
        View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
            public boolean onLongClick(View buttonView) {
                // Same SIVISA gate as the click path. Returning false when it blocks leaves the
                // long press unconsumed.
                onProdutoCallback.bindProdutoVendaRapida(debounce.produto);
                if (Param.getParam().isValidaSIVISA()
                        && debounce.produto.isMedicamento()
                        && debounce.quantidade <= 0
                        && !debounce.produto.isMedSivisaUnlocked()
                        && StringUtils.isNullOrEmpty(pedido.getCliente().getNumeroSivisa())) {
                    if (!onProdutoCallback.showDialogMedicamentoSivisa(
                            String.valueOf(Param.getParam().getValidaSIVISA()),
                            debounce.produto,
                            debounce.position)) {
                        if (!debounce.produto.isMedicamentoUnlocked()) {
                            return false;
                        }
                    }
                }
                // If isAdicionarItem refuses, no repeat starts, but the press is still consumed
                // below.
                if ( onProdutoCallback.isAdicionarItem(debounce.produto)) {
                    isAutoRepeat = true;
                    debounce.position = holder.getBindingAdapterPosition();
                    // The first step runs as soon as the handler gets to it. Each step then posts
                    // the next one.
                    repeatUpdateHandler.post(new RepeatRunnableUpdater(buttonView, holder, debounce));
                }
                // Returning true consumes the long press, so no click is delivered when the finger
                // lifts after auto-repeat ends.
                return true;
            }
        };
        // Add and remove share the same listeners; the view id inside each listener chooses the
        // direction.
        holder.buttonAdicionar.setOnLongClickListener(longClickListener);
        holder.buttonAdicionar.setOnTouchListener(touchListener);
        holder.buttonAdicionar.setOnClickListener(clickListener);
        vendaRapidaVisibity(holder, View.VISIBLE);
        holder.buttonRemover.setOnLongClickListener(longClickListener);
        holder.buttonRemover.setOnTouchListener(touchListener);
        holder.buttonRemover.setOnClickListener(clickListener);
        holder.buttonSegregacao.setVisibility(View.GONE);
        holder.buttonEstoqueFuturo.setVisibility(View.GONE);
        // The multi-item button gets the same listener, but its id is neither the add nor the remove button's,
        // so the switch does nothing. It only redraws the row and sends the current quantity
        // again. When setVendaRapida later calls bindVendaRapidaMultiItem, that listener replaces
        // this one.
        holder.buttonMultiItem.setOnClickListener(clickListener);
}

    /**
     * Null or empty text hides the view; any other text is shown.
     */
    private void setMsgEstoqueFuturo(final TextView view, final String msg) {
        if (StringUtils.isNullOrEmpty(msg)) {
            view.setVisibility(View.GONE);
        } else {
            view.setText(msg);
            view.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Creates a fresh subject and subscribes through a 250 ms debounce, which uses RxJava's
     * default computation scheduler, then hops to the main thread. For example, taps at 0, 100 and
     * 200 ms give one callback at about 450 ms with the last quantity. Errors notify the callback
     * and are logged.
     */
    private void bindVendaRapidaDebounce() {
        debounceSubject = PublishSubject.create();
        Consumer<Throwable> errorConsumer = new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) {
                onProdutoCallback.onErrorVendaRapida();
                MyLog.e("Venda rapida", throwable);
            }
        };
        compositeDisposable.add(debounceSubject
                .debounce(250, TimeUnit.MILLISECONDS)
                .doOnError(errorConsumer)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Debounce>() {
                    @Override
                    public void accept(Debounce debounce) {
                        // Only this debounced call reports the new quantity to the callback. The
                        // redraw in the listeners happens before it.
                        onProdutoCallback.onChangeVendaRapidaQuantidade(debounce.produto, debounce.quantidade, debounce.position);
                    }
                }));
    }
    /**
     * Replaces the plus/minus group with the future-stock button. A click opens the future-stock
     * choice only when isAdicionarItem allows it.
     */
    private void bindVendaRapidaEstoqueFuturo(ViewHolder holder, final Produto produto, final int position) {
        View.OnClickListener clickListener = v -> {
            onProdutoCallback.bindProdutoVendaRapida(produto);
            if ( onProdutoCallback.isAdicionarItem(produto)) {
                showEstoqueFuturo(produto, position);
            }
        };
        
        holder.buttonEstoqueFuturo.setOnClickListener(clickListener);
        holder.buttonEstoqueFuturo.setVisibility(View.VISIBLE);
        vendaRapidaVisibity(holder, View.GONE);
    }

    /**
     * Shows the multi-item button. A click opens the add-item dialog and then hides the plus/minus
     * group. Hiding it at bind time is left to the caller.
     */
    private void bindVendaRapidaMultiItem(ViewHolder holder, final Produto produto, final int position) {
        View.OnClickListener clickListener = v -> {
            onProdutoCallback.bindProdutoVendaRapida(produto);
            if ( onProdutoCallback.isAdicionarItem(produto)) {
                openAddItemDialog(produto, position);
                vendaRapidaVisibity(holder, View.GONE);
            }
        };

        holder.buttonMultiItem.setOnClickListener(clickListener);
        holder.buttonMultiItem.setVisibility(View.VISIBLE);
    }

    /**
     * Replaces the plus/minus group with the segregation button. A click opens the segregation
     * choice when isAdicionarItem allows it.
     */
    private void bindVendaRapidaSegregacao(ViewHolder holder, final Produto produto, final int position) {
        View.OnClickListener clickListener = new View.OnClickListener() {
            public void onClick(View view) {
                onProdutoCallback.bindProdutoVendaRapida(produto);
                if ( onProdutoCallback.isAdicionarItem(produto) ) {
                    showSegregacao(produto, position);
                }
            }
        };
        holder.buttonSegregacao.setOnClickListener(clickListener);
        holder.buttonSegregacao.setVisibility(View.VISIBLE);
        vendaRapidaVisibity(holder, View.GONE);
    }

    /**
     * Picks a packaging. With no order item, the shared default setting picks the first entry when
     * its ordinal is 0, otherwise the second when there are at least two. An item without
     * packaging gets the first entry, or the last when the first is not the default. An item with
     * packaging gets the entry with the same code. Any other case returns null.
     */
    protected Embalagem getEmbalagemItem(List<Embalagem> embalagens, BaseItemPedido itempedido, List<EntradaProduto> proximasentradas) {
        // A copy, so the reverse below does not reorder the caller's list.
        List<Embalagem> embs = new ArrayList<>(embalagens);
        if (itempedido == null) {
            if(GuaSharedRep.getInstance().getEmbalagemPadrao().ordinal() == 0) {
                if (!embalagens.isEmpty()) {
                    return embalagens.get(0);
                }
            } else {
                if (embs.size() > 1) {
                    return embalagens.get(1);
                }
            }
        } else if (null == itempedido.getEmbalagem()) {
            if(!GuaSharedRep.getInstance().isPrimeiraEmbalagemPadrao()) {
                Collections.reverse(embs);
            }
            return embs.get(0);
        } else {
            for (Embalagem embalagem : embs) {
                if (itempedido.getEmbalagem().getCodigo().equals(embalagem.getCodigo())) {
                    return embalagem;
                }
            }
        }
        return null;
    }

    @Override
    protected double getFator(final int position) {
        final Frete frete = buscaFrete(position, pedido);
        double fator = 1.0;
        fator *= FatorFinanceiro.getFator(pedido.getCliente(), pedido.getCondicaoPagto(), pedido.getTabelaPreco(), pedido.getPrazoMedio(), pedido.isFreteEmbute(), frete.getPercentualFrete(), pedido.getEmpresa(), pedido.getTipoPedido());
        fator *= MathUtil.percentualToFator(pedido.getDesconto());

        if (!pedido.getCliente().aplicaPercentualTabela()) {
            fator *= (pedido.getCliente().getPercentualTabela() / 100) + 1;
        }
        if (pedido.getTipoPedido().utilizaTabelaPreco()) {
            return fator;
        } else {
            return 1.0;
        }
    }

    /**
     * Sums upcoming entries in base units. Each entry's stock is multiplied by the quantity of the
     * packaging with the same code, or by 1 when there is no code or no match. If codes repeat,
     * the last match wins. For example, "10" in a packaging of 12 plus "5" with no packaging gives
     * 125. Double.parseDouble throws on non-numeric text or null.
     */
    public double getQuantidadeTotalProximasEntradas(List<Embalagem> lista_embalagens, List<EntradaProduto> entradas) {
        double estoque_proximo = 0.0;
        for (EntradaProduto ep : entradas) {
            String codigo_embalagem_ep = "";
            if (ep.getEmbalagem() != null && !ep.getEmbalagem().isEmpty()) {
                codigo_embalagem_ep = ep.getEmbalagem();
            }
            double quantidade_embalagem_ep = 1.0;
            if (!codigo_embalagem_ep.isEmpty() && lista_embalagens != null && !lista_embalagens.isEmpty()) {
                for (Embalagem emb : lista_embalagens) {
                    if (emb.getCodigo() != null && codigo_embalagem_ep.equals(emb.getCodigo())) {
                        quantidade_embalagem_ep = emb.getQuantidade();
                    }
                }
            }
            estoque_proximo += Double.parseDouble(ep.getQtdEstoque()) * quantidade_embalagem_ep;
        }
        return estoque_proximo;
    }

    @Override
    protected boolean isDigitado(Produto item) {
        return pedido.getItem(item.getCodigo()) != null;
    }

    @Override
    public void onBindViewHolder(ProdutoCatalogoAdapter.ViewHolder holder, final int position) {
        super.onBindViewHolder(holder, position);
        final int viewType = getItemViewType(position);
        if (1 == viewType) {

            if ( pedido instanceof Pedido &&
                    ( mModeSpan.isVendaRapida() || mModeSpan.isLista() || mModeSpan.isGrid() )) {
                Produto produto = getItem(position);
                String nsuTitulo = produto.getBelongsToOrder();
                // A non-empty order number on the product picks the last-cut line; otherwise the
                // last-sale line is used.
                boolean isCorte = nsuTitulo != null && !nsuTitulo.isEmpty();
                if(isCorte) {
                    bindUltimoCorte(holder, produto);
                } else {
                    bindUltimaVenda(holder, produto);
                }
                if ( mModeSpan.isVendaRapida() ) {
                    // The cast is safe here because the outer check confirmed the order is a
                    // Pedido. A product not yet in the order starts at quantity 0.
                    ItemPedido item = (ItemPedido) pedido.getItem(produto.getCodigo());
                    double qtd = 0d;
                    if ( item != null )
                        qtd = item.getQuantidadeVendida();
                    setVendaRapida(holder, new Debounce(produto, qtd, position));
                }
            } else {
                if (holder.textUltimaVenda != null) {
                    holder.textUltimaVenda.setText("");
                    holder.textUltimaVenda.setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    /**
     * Passes straight to the callback. The multi-item button and other callers use this.
     */
    public void openAddItemDialog(Produto produto, int position) {
        onProdutoCallback.onShowAddItemDialog(produto, position);
    }

    @Override
    protected void setEstoqueFuturoProduto(Produto produto, final TextView view) {
        if (produto.hasSegregacao() || Param.getParam().isEscondeEstoque()) {
            setMsgEstoqueFuturo(view, "");
            return;
        }
        TipoPedidoEstoquePerm estoquesPermitidos = EstoqueRep.getInstance(mContext).getLocaisEstoquePermitidos(pedido);
        // 1 - Bloquear venda
        if (estoquesPermitidos.isBloquear()) {
            setMsgEstoqueFuturo(view, "");
            return;
        }
        // 2 - Permite todos os locais de estoque
        double quantidadeFutura;
        if (estoquesPermitidos.isPermiteTodos()) {
            quantidadeFutura = EstoqueEmpresaFuturoRep.getInstance().getTotalEstoque(produto.getCodigoEmpresa(), pedido.getNumeroPedidoERP(), produto.getCodigo());
        } else {
            // 3 - Permite apenas alguns tipos de estoques
            if (estoquesPermitidos.isVerificarLista() && !estoquesPermitidos.getTipoPedidoEstoques().isEmpty()) {
                quantidadeFutura = EstoqueEmpresaFuturoRep
                        .getInstance()
                        .getTotalEstoqueByPermitidos(
                                produto.getCodigoEmpresa(),
                                pedido.getNumeroPedidoERP(),
                                produto.getCodigo(),
                                estoquesPermitidos.getTipoPedidoEstoques());
            } else {
                setMsgEstoqueFuturo(view, "");
                return;
            }
        }
        List<Embalagem> embalagens = EmbalagemRep.getInstance(mContext).getAllItens(produto);
        // Passes an empty entries list, since getEmbalagemItem does not read that argument.
        Embalagem embalagem = getEmbalagemItem(embalagens, pedido.getItem(produto.getCodigo()), new ArrayList<>());
        if (embalagem == null) {
            setMsgEstoqueFuturo(view, "");
            return;
        }
        double quantidadeEmb = embalagem.getQuantidade();
        if (quantidadeEmb == 0.0) {
            setMsgEstoqueFuturo(view, "");
            return;
        }
        double estoque_futuro;
        if (quantidadeEmb > 1) {
            estoque_futuro = quantidadeFutura / quantidadeEmb;
        } else {
            estoque_futuro = quantidadeFutura * quantidadeEmb;
        }
        if (estoque_futuro == 0.0) {
            setMsgEstoqueFuturo(view, "");
            return;
        }
        // Decimal places follow the company setting only for fractional packagings.
        int casas = embalagem.isDecimal() ? pedido.getEmpresa().getEmpresaDecimais() : 0;
        setMsgEstoqueFuturo(view, String.format("Estoque futuro: %s", FormatUtil.toDecimal(estoque_futuro, casas)));
    }

    @Override
    protected void setEstoqueProduto(Produto produto, final TextView view) {
        double estoqueDecimal = EstoqueRep.getInstance(GuaApp.getInstance()).getEstoque(pedido.getEmpresa(), produto, pedido.getTipoPedido(), pedido.getFidelidade(), pedido.getNumeroPedidoERP());
        int casasDecimais = 0;
        if (Math.abs(estoqueDecimal - ((int) estoqueDecimal)) > 0) casasDecimais = 2;

        view.setText(mContext.getString(R.string.vendarealizada_estoque, FormatUtil.toDecimal(estoqueDecimal, casasDecimais)));
    }

    @Override
    public void setModeSpan(GridModeSpan modeSpan) {
        super.setModeSpan(modeSpan);
        // Each switch into quick-sale mode creates a new subject and subscription. Leaving the
        // mode disposes the subscriptions; clear() keeps the group usable for the next switch.
        if ( modeSpan.isVendaRapida() ) {
            // Clearing first drops any subscription left from an earlier quick-sale switch, so
            // only the new subject reaches the callback.
            compositeDisposable.clear();
            bindVendaRapidaDebounce();
        } else {
            compositeDisposable.clear();
        }
    }

    @Override
    protected void setPrecoProdutoEmb(double preco, TextView view, double quantidade, int embalagemPadrao, boolean naoAlteraPreco) {
        view.setText(
                FormatUtil.toDecimalCifrao(getPrecoCalculado(pedido, preco, quantidade, embalagemPadrao, naoAlteraPreco),
                pedido.getEmpresa().getEmpresaDecimais()));
    }

    @Override
    protected void setPrecoProdutoMix(double preco, TextView view, double quantidade, int embalagemPadrao, boolean naoAlteraPreco) {
        view.setText(
                FormatUtil.toDecimalCifrao(getPrecoCalculado(pedido, preco, quantidade, embalagemPadrao, naoAlteraPreco),
                pedido.getEmpresa().getEmpresaDecimais()));
    }

    @Override
    protected void setPrecoProdutoUnd(double preco, TextView view, double quantidade, int embalagemPadrao, TabelaPrecos tabelaPrecos, boolean b, boolean naoAlteraPreco) {
        view.setText(
                FormatUtil.toDecimalCifrao(getPrecoCalculado(pedido, preco, quantidade, embalagemPadrao, naoAlteraPreco),
                pedido.getEmpresa().getEmpresaDecimais()));
    }

    @Override
    protected void setValorUnitario(Produto produto, ViewHolder holder) {
        // Valor unitário não é exibido neste adapter
    }

    @Override
    protected void setValorAdicionado(Produto produto, ViewHolder holder) {
        boolean added = isDigitado(produto);
        if (added) {
            BaseItemPedido item = pedido.getItem(produto.getCodigo());
            // The floor of 1 stops the per-unit value from being divided by zero or by a fraction.
            double quantidadeEmb = Math.max(item.getQuantidadeEmbalagem(), 1);
            double valor_embalagem = item.getValorVenda() / quantidadeEmb ;
            String _valor_embalagem = "0.0";
            if ( valor_embalagem > 0 && quantidadeEmb > 1 ) {
                _valor_embalagem = FormatUtil.toDecimalCifrao(valor_embalagem, pedido.getEmpresa().getEmpresaDecimais());
            }
            holder.setResult(
                    item.getEmbalagem() != null ? item.getEmbalagem().getCodigo() : "",
                    FormatUtil.toDecimalCifrao(item.getValorVenda(), pedido.getEmpresa().getEmpresaDecimais()),
                    _valor_embalagem
            );
        } else {
            holder.showValorUnEmb("");
        }
    }

    @Override
    protected void setQuantidadeVendida(Produto produto, ViewHolder holder, boolean hasSegregacao) {
        boolean added = isDigitado(produto);
        if (added) {
            holder.produtoVendido.setVisibility(View.VISIBLE);
            holder.produtoValorDescontoEmbUn.setVisibility(View.INVISIBLE);
            holder.produtoValorDescontoMixEmbUn.setVisibility(View.INVISIBLE);
            BaseItemPedido item = pedido.getItem(produto.getCodigo());
            holder.setQuantidadeVendida(quantidadeToString(item.getQuantidadeVendida(),
                    (item.getEmbalagem() != null && item.getEmbalagem().isDecimal()),
                    (item.getEmbalagem() != null ? item.getEmbalagem().getCodigo() : "")));

        } else {
            // GONE removes the view from the layout, while INVISIBLE keeps its space.
            holder.produtoVendido.setVisibility(hasSegregacao ? View.GONE : View.INVISIBLE);
            holder.setQuantidadeVendida(null);
        }
    }

    @Override
    protected double setProximaEntradaProduto(Produto produto, final TextView view) {
        List<Embalagem> embalagens;
        embalagens = EmbalagemRep.getInstance(mContext).getAllItens(produto);
        // Falls back to the product's own packaging list when the repository has none for it.
        if ( embalagens.isEmpty()
                && produto != null
                && produto.getListaEmbalagens() != null
                && !produto.getListaEmbalagens().isEmpty() )
            embalagens = produto.getListaEmbalagens();
        List<EntradaProduto> proximoEstoqueLista = EntradaProdutoRep.getInstance(mContext).getAllPorProduto(produto.getCodigo(), "P");
        BaseItemPedido item = pedido.getItem(produto.getCodigo());
        // No entries or hidden stock hides the line and reports 0.
        if ( proximoEstoqueLista.isEmpty() || Param.getParam().isEscondeEstoque() ) {
            view.setVisibility(View.GONE);
            return 0.0;
        }
        view.setVisibility(View.VISIBLE);
        double estoque_proximo;
        // A packaging that cannot be resolved leaves the value at 0 while the line stays visible.
        if (getEmbalagemItem(embalagens, item, proximoEstoqueLista) != null && getEmbalagemItem(embalagens, item, proximoEstoqueLista).getQuantidade() > 1.0) {
            estoque_proximo = 0.0;
            if (getEmbalagemItem(embalagens, item, proximoEstoqueLista) != null) {
                estoque_proximo = getQuantidadeTotalProximasEntradas(embalagens, proximoEstoqueLista) / getEmbalagemItem(embalagens, item, proximoEstoqueLista).getQuantidade();
            }
        } else {
            estoque_proximo = 0.0;
            if (getEmbalagemItem(embalagens, item, proximoEstoqueLista) != null) {
                estoque_proximo = getQuantidadeTotalProximasEntradas(embalagens, proximoEstoqueLista) * getEmbalagemItem(embalagens, item, proximoEstoqueLista).getQuantidade();
            }
        }
        view.setText("Próximas entradas: " + FormatUtil.toDecimal(estoque_proximo));
        return estoque_proximo;
    }

    @Override
    protected void setValorAdicionadoVendaRapida(Produto produto, ViewHolder holder, int pos, double quantidade) {
        boolean nao_altera_preco = produto.getPreco() != null && produto.getPreco().isNaoAlteraPreco();
        if (quantidade > 0 && !isDigitado(produto)) {
            double qtd_mix = 1.0D;
            Embalagem embalagem = produto.getEmbalagem();

            if(embalagem != null) {
                // Uses the mix quantity when it is above 1, otherwise the packaging quantity,
                // never below 1.
                qtd_mix = embalagem.getQuantidadeMix() > 1.0D ? embalagem.getQuantidadeMix() : embalagem.getQuantidade();
                qtd_mix = Math.max(qtd_mix, 1.0D);
            }

            String _valor_embalagem="0.0";
            double valor_embalagem;
            // Multi-unit packagings price from the product's price and also show the price per
            // unit; for example, 48 over 12 shows 4. Single units price from the list price and
            // leave the per-unit field as "0.0".
            if ( qtd_mix > 1 ) {
                valor_embalagem = getPrecoCalculado(pedido, produto.getPreco().getPreco(), produto.getQtdEmbalagem(), pos, nao_altera_preco);
                _valor_embalagem = FormatUtil.toDecimalCifrao(valor_embalagem / qtd_mix, pedido.getEmpresa().getEmpresaDecimais());
            } else {
                valor_embalagem = getPrecoCalculado(pedido, produto.getPrecoLista(), produto.getQtdEmbalagem(), pos, nao_altera_preco);
            }

            holder.setResult(
                    produto.getEmbalagem() != null ? produto.getEmbalagem().getCodigo() : "UN",
                    FormatUtil.toDecimalCifrao(valor_embalagem, pedido.getEmpresa().getEmpresaDecimais()),
                    _valor_embalagem
            );

        } else if (!isDigitado(produto)) {
            holder.showValorUnEmb("");
        }
    }

    private void showEstoqueFuturo(Produto produto, int position) {
        this.onProdutoCallback.onShowVendaRapidaEstoqueFuturo(produto, position);
    }

    private void showSegregacao(Produto produto, int position) {
        this.onProdutoCallback.onShowVendaRapidaSegregacao(produto, position);
    }

    /**
     * Formats the quick-sale quantity with the product's packaging, not the order item's. Without
     * a packaging, it uses an empty code and whole numbers.
     */
    private void setQuantidade(final ViewHolder holder, Debounce d) {
        boolean is_decimal = false;
        String embcode = "";

        if ( d.produto.getEmbalagem() != null ) {
            is_decimal = d.produto.getEmbalagem().isDecimal();
            embcode = d.produto.getEmbalagem().getCodigo();
        }

        holder.setQuantidadeVendida(quantidadeToString(d.quantidade, is_decimal, embcode));
    }

    /**
     * Always toggles the quantity group and both buttons together.
     */
    private static void vendaRapidaVisibity(ViewHolder holder, int visibility) {
        holder.groupQuantidade.setVisibility(visibility);
        holder.buttonAdicionar.setVisibility(visibility);
        holder.buttonRemover.setVisibility(visibility);
    }

    /**
     * Chooses one control set per row, checked in this order. Future stock comes first when it is
     * permitted and the product has it without segregation. Then comes required segregation. Then
     * comes the multi-item button alone when the item already holds multi-instances and future
     * stock is not involved. Otherwise the row gets plus/minus, plus the multi-item button when
     * multi-instances are on and future stock is not involved.
     */
    private void setVendaRapida(ViewHolder holder, Debounce debounce) {
        boolean vendaRapidaEstoqueFuturo = Param.getParam().isPermiteSelecaoEstoqueFuturo() && debounce.produto.hasEstoqueFuturo();
        if (!debounce.produto.hasSegregacao() && vendaRapidaEstoqueFuturo) {
            bindVendaRapidaEstoqueFuturo(holder, debounce.produto, debounce.position);
            return;
        }
        if ( debounce.produto.isObrigaSegregacao() && debounce.produto.hasSegregacao() ) {
            bindVendaRapidaSegregacao(holder, debounce.produto, debounce.position);
        } else {
            BaseItemPedido itemPedido = pedido.getItem(debounce.produto.getCodigo());
            if (Param.getParam().isItemMultiInstancias()
                    && itemPedido != null
                    && !itemPedido.getItensMultiInstancia().isEmpty()
                    && !Param.getParam().isPermiteSelecaoEstoqueFuturo()
                    && !debounce.produto.hasEstoqueFuturo()) {
                bindVendaRapidaMultiItem(holder, debounce.produto, debounce.position);
                vendaRapidaVisibity(holder, View.GONE);
            } else {
                bindVendaRapida(holder, debounce);
                // bindVendaRapida has just set the multi-item button's listener, and this call
                // replaces it with the dialog listener.
                if(Param.getParam().isItemMultiInstancias() && !Param.getParam().isPermiteSelecaoEstoqueFuturo() && !debounce.produto.hasEstoqueFuturo()) {
                    bindVendaRapidaMultiItem(holder, debounce.produto, debounce.position);
                }
            }
        }
    }

    /**
     * Clears the subscription but keeps the subject, so later presses still emit, but nothing
     * reaches the callback until setModeSpan enters quick-sale mode again.
     */
    void dispose() {
        compositeDisposable.clear();
    }

    interface OnProdutoCallback extends OnClickProductListener {
        void onShowAddItemDialog(Produto produto, int position);
        void onShowVendaRapidaEstoqueFuturo(Produto produto, int position);

        /**
         * Receives the debounced quantity and the position last stored in the holder.
         */
        void onChangeVendaRapidaQuantidade(Produto produto, double quantidade, int position);

        void onErrorVendaRapida();

        void bindProdutoVendaRapida(Produto produto);

        /**
         * Returning false makes the exchange path add before it subtracts.
         */
        boolean onVerificaHisPed(Produto produto);

        /**
         * Returns the new quantity. A negative result makes the adapter skip the redraw and the
         * emission.
         */
        double onAddVendaRapidaQuantidade(Produto produto, double quantidade);

        double onSubVendaRapidaQuantidade(Produto produto, double quantidade);

        /**
         * Its result is acted on only when the activity-branch parameter is "0".
         */
        boolean onVerificaRamoExclusivo(final Produto produto);

        void onShowVendaRapidaSegregacao(Produto produto, int position);

        boolean isAdicionarItem(Produto produto);

        /**
         * Returning false blocks the press unless the product is already unlocked as a medicine.
         */
        boolean showDialogMedicamentoSivisa(String sivisa, Produto produto, int position);
    }

    /**
     * One auto-repeat step. Each run steps the quantity in the button's direction, redraws it,
     * emits the holder and posts a new runner. This continues while isAutoRepeat stays true and
     * the quantity is not negative. It runs none of the click path's checks and does not refresh
     * the price or the position.
     */
    private class RepeatRunnableUpdater implements Runnable {
        private final Debounce debounce;
        private final View button;
        private final ViewHolder holder;

        @Override
        public void run() {
            // Lowers the shared delay before the step, so the first repost waits 90 ms.
            repeatDelay = Math.max( repeatDelay -= 10, 50 );
            if (isAutoRepeat) {
                switch (button.getId()) {
                    case R.id.button_item_adicionar:
                        debounce.quantidade = onProdutoCallback.onAddVendaRapidaQuantidade(debounce.produto, debounce.quantidade);
                        break;
                    case R.id.button_item_remover:
                        debounce.quantidade = onProdutoCallback.onSubVendaRapidaQuantidade(debounce.produto, debounce.quantidade);
                        break;

                }
                // A negative quantity ends the chain without a redraw, even while the button is
                // still held.
                if ( debounce.quantidade >= 0 ) {
                    setQuantidade(holder, debounce);
                    debounceSubject.onNext(debounce);
                    repeatUpdateHandler.postDelayed(new RepeatRunnableUpdater(button, holder, debounce), repeatDelay);
                }
            }
        }

        private RepeatRunnableUpdater(View button, ViewHolder holder, Debounce debounce) {
            this.debounce = debounce;
            this.button = button;
            this.holder = holder;
        }
    }

    /**
     * Per-bind holder shared by a row's listeners. The product is fixed, while the position and
     * quantity are updated in place and emitted many times.
     */
    private class Debounce {
        private final Produto produto;
        private int position;
        private double quantidade;

        private Debounce(Produto produto, double quantidade, int position) {
            this.produto = produto;
            this.position = position;
            this.quantidade = quantidade;
        }
    }

}
