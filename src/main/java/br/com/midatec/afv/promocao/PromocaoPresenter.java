/*
 * Drives the promotions step of an order: it finds which promotions the order qualifies for, shows
 * them, and applies the ones the user confirms. aplicaPromocoes filters the started promotions
 * down to the active ones, then either finishes at once or adds a TaskFragment whose listener
 * callbacks (onBegin, onFinish, onError) drive the view. confirmaAplicacao runs on an AsyncTask:
 * it first undoes earlier percentage promotions and drops bonus orders, then applies each chosen
 * promotion as a percentage discount, a fixed price or a bonus order cloned from mPedido. mPedido
 * is never assigned in this class, so attachView, which requests injection, must run before
 * anything else, and every step mutates that same order in place.
 */
package br.com.midatec.afv.promocao;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import androidx.fragment.app.FragmentManager;

import br.com.midatec.afv.R;
import br.com.midatec.afv.app.GuaApp;
import br.com.midatec.afv.dados.DescontoProgressivo;
import br.com.midatec.afv.dados.Embalagem;
import br.com.midatec.afv.dados.Frete;
import br.com.midatec.afv.dados.ItemPedido;
import br.com.midatec.afv.dados.ItemPedidoProm;
import br.com.midatec.afv.dados.Pedido;
import br.com.midatec.afv.dados.PrecoProduto;
import br.com.midatec.afv.dados.Produto;
import br.com.midatec.afv.dados.Promocao;
import br.com.midatec.afv.dados.TabelaPrecos;
import br.com.midatec.afv.dados.TipoPedido;
import br.com.midatec.afv.parametro.Param;
import br.com.midatec.afv.pedido.FatorFinanceiro;
import br.com.midatec.afv.pedido.rep.ProdutoFreteRep;
import br.com.midatec.afv.pedido.service.PedidoService;
import br.com.midatec.afv.pedidomultiloja.BaseItemPedido;
import br.com.midatec.afv.persistence.ClienteProdutoDescontoRep;
import br.com.midatec.afv.persistence.EmbalagemRep;
import br.com.midatec.afv.persistence.FreteRep;
import br.com.midatec.afv.persistence.PrecoProdutoRep;
import br.com.midatec.afv.persistence.ProdutoRep;
import br.com.midatec.afv.persistence.PromocaoRep;
import br.com.midatec.afv.persistence.TabelaPrecoRep;
import br.com.midatec.afv.persistence.TipoPedidoRep;
import br.com.midatec.task.Progress;
import br.com.midatec.task.TaskFragment;
import br.com.midatec.util.MathUtil;
import br.com.midatec.util.Presenter;
import br.com.midatec.util.StringUtils;

import com.google.common.base.Predicate;
import com.google.common.collect.Iterables;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Set;

public class PromocaoPresenter implements Presenter<PromocaoView>, TaskFragment.OnTaskListener {

    /**
     * Tag under which the promotion-checking TaskFragment is added to the view's fragment manager.
     */
    private static final String TAG_CALCULA_TOTAIS = "calcula_totais";
    private static final int REQUEST_ACTIVITY = 1;

    /**
     * Order being edited; package-private and filled by the injection in attachView. All promotion
     * methods change its items in place, and bonus orders are attached to it through
     * setPedidosBonificacao and addPedidoBonificacao.
     */
    Pedido mPedido;

    private PromocaoView mView;
    /**
     * Set in aplicaPromocoes before the check fragment starts and handed to the view in onFinish.
     */
    private List<Promocao> promocoesAtivasList;
    /**
     * Only the latest apply task is kept, so a new confirmation can cancel the one still running.
     */
    private AsyncTask<Void, Void, List<String>> mTask;

    @Override
    public void attachView(PromocaoView view) {
        mView = view;
        // Requests field injection from the order component; mPedido has no assignment in this
        // class and every method below dereferences it.
        GuaApp.getInstance().getPedidoComponent().inject(PromocaoPresenter.this);
    }

    @Override
    public void detachView() {
        // Once cleared, getContext falls back to the application instance and the apply task's
        // onPostExecute skips all view updates.
        mView = null;
    }

    public void aplicaPromocoes() {
        PromocaoRep promoRep = PromocaoRep.getInstance(getContext());
        List<Promocao> promoIniciadas = promoRep.getAllIniciadas(mPedido);
        // Active promotions are computed here, synchronously, so the list is ready when the task
        // fragment's onFinish shows it.
        promocoesAtivasList = getPromocoesAtivas(promoIniciadas);

        // With nothing to offer the view is finished directly and no fragment is started.
        if (promocoesAtivasList.isEmpty()) {
            mView.onFinish();
        } else {
            // The fragment reports back through this presenter's OnTaskListener methods, which
            // show the loading state, the active list or an error.
            TaskFragment taskFragement = new PromoAsyncTask().newInstance(mPedido);
            taskFragement.attachListener(this);
            FragmentManager fm = mView.getSupportFragmentManager();
            fm.beginTransaction().add(taskFragement, TAG_CALCULA_TOTAIS).commit();
        }
    }



    @SuppressLint("StaticFieldLeak")
    public synchronized void confirmaAplicacao(final List<Promocao> promocoesAdicionadas) {
        // synchronized keeps two confirmations from replacing mTask at the same time.
        mView.showLoad(R.string.aplicando_promos);

        if (mTask != null) {
            // cancel(true) may interrupt the running task, and a cancelled AsyncTask does not get
            // onPostExecute, so only the newest run reports to the view.
            mTask.cancel(true);
            mTask = null;
        }

        mTask = new AsyncTask<Void, Void, List<String>>() {
            @Override
            protected List<String> doInBackground(Void... voids) {
                // Undoing earlier promotions first keeps a second confirmation from compounding
                // discounts on top of the first one's prices.
                resetPromocao();

                // Only discount promotions set this, so the per-item scaling below runs only when
                // at least one discount promotion was chosen.
                boolean calculaTotais = false;
                List<String> mensagensErro = new ArrayList<>();

                // Promotions are applied in list order, and a fixed-value promotion derives its
                // factor from the item's sale price at that moment.
                for (Promocao promocao : promocoesAdicionadas) {

                    Log.i("PedidoServiceProm", "Promoção descrição: " + promocao.getDescricao() +
                            "\nPromoção descrição: " + promocao.getPercDesconto() +
                            "\nPromoção descrição: " + promocao.getValor() +"\n");

                    // Fixed-value and discount promotions never produce errors; only bonus
                    // promotions return a message, which is collected for the view.
                    if (promocao.isDesconto()) {
                        calculaTotais = true;
                        aplicaPromocaoDesconto(promocao);
                    } else if (promocao.isValor()) {
                        aplicaPromocaoValor(promocao);
                    } else {
                        String mensagemErro = aplicaPromocaoBonificada(promocao);
                        if (mensagemErro != null) {
                            mensagensErro.add(mensagemErro);
                        }
                    }
                }

                if (calculaTotais) {
                    // Each item's stacked discount list is collapsed into one factor, rounded to
                    // the company's decimals plus two, stored as a percentage and applied to both
                    // original and sale value, after the values without promotion are saved.
                    for (ItemPedido item: mPedido.getItens()) {
                        item.setValorOriginalSemPromocao(item.getValorOriginal());
                        item.setValorVendaSemPromocao(item.getValorVenda());
                        double fatorFaixaDesconto = MathUtil.Arre(MathUtil.percentualToFator(item.getFatorPromocao()), mPedido.getEmpresa().getEmpresaDecimais() + 2);
                        item.setPercentualPromocao(MathUtil.fatorToPercentual(fatorFaixaDesconto));
                        item.setValorOriginal(MathUtil.Arre(item.getValorOriginal() * fatorFaixaDesconto, mPedido.getEmpresa().getEmpresaDecimais()));
                        item.setValorVenda(MathUtil.Arre(item.getValorVenda() * fatorFaixaDesconto, mPedido.getEmpresa().getEmpresaDecimais()));

                        Log.i("PedidoServiceAplicaItem", item.toString() + "\n Valor Original sem prom: " + String.valueOf(item.getValorOriginalSemPromocao()) + " \n Valor Original: " + String.valueOf(item.getValorOriginal())+
                                " \n Valor Venda sem prom: " + String.valueOf(item.getValorVendaSemPromocao()) + " \n Valor Venda: " + String.valueOf(item.getValorVenda())+
                        " \n Fator Promoção: "+String.valueOf(fatorFaixaDesconto)+" \n Percentual Promoção: "+String.valueOf(item.getPercentualPromocao()));
                    }


                }

                return mensagensErro;
            }

            @Override
            protected void onPostExecute(List<String> mensagemErro) {
                super.onPostExecute(mensagemErro);

                if (mView == null) {
                    return;
                }

                mView.hideLoad();

                // Any bonus error message replaces the normal finish, so the view is not told to
                // finish when a bonus order failed.
                if (mensagemErro!=null && !mensagemErro.isEmpty()){
                    mView.onShowError(mensagemErro);
                }else
                    mView.onFinish();
            }
        };

        mTask.execute();
    }

    /**
     * Drops every bonus order and reverses any percentage promotion by dividing by one minus the
     * percentage; for example a sale value of 90 with 10 percent becomes 90 / 0.9 = 100, rounded
     * to the company's decimals.
     */
    private void resetPromocao(){
        mPedido.setPedidosBonificacao(new ArrayList<Pedido>());

        for (ItemPedido item : mPedido.getItens()) {
            // Items with no percentage keep their values and discount list untouched.
            if (item.getPercentualPromocao() > 0) {
                item.setValorVenda(MathUtil.Arre((item.getValorVenda() / (1 - (item.getPercentualPromocao() / 100))), mPedido.getEmpresa().getEmpresaDecimais()));
                item.setValorOriginal(MathUtil.Arre((item.getValorOriginal() / (1 - (item.getPercentualPromocao() / 100))), mPedido.getEmpresa().getEmpresaDecimais()));
                item.setPercentualPromocao(0.0);
                // An empty discount list lets aplicaPromocaoDesconto append factors from scratch.
                item.setFatorPromocao(new double[0]);
            }
        }
    }

    /**
     * For each order item, finds the first promotion entry with the same product code and appends
     * one discount to that item's list, so several discount promotions stack; the actual price
     * change happens later in confirmaAplicacao.
     */
    private void aplicaPromocaoDesconto(Promocao promocao) {
        for (ItemPedido itemPedido : mPedido.getItens()) {
            for (ItemPedidoProm itemProm : promocao.getItensPromocao()) {
                if (itemProm.getCodigoProduto().equals(itemPedido.getCodigoProduto())) {
                    // A null or empty price-table list means the promotion applies to any table;
                    // otherwise the item's table must be listed.
                    if (promocao.getTabelasPreco() == null || promocao.getTabelasPreco().isEmpty() || promocao.getTabelasPreco().contains(itemPedido.getTabelaPreco())) {
                        // When the maximum-quantity check fails this promotion adds nothing to the
                        // item.
                        if (!itemProm.isValidaQuantidadeMaxPromocao())
                            break;

                        itemPedido.setFatorPromocao(Arrays.copyOf(itemPedido.getFatorPromocao(), itemPedido.getFatorPromocao().length + 1));
                        // An entry's own discount wins when positive; otherwise the promotion-wide
                        // discount is used.
                        itemPedido.getFatorPromocao()[itemPedido.getFatorPromocao().length - 1] = itemProm.getPercDesconto() > 0 ? itemProm.getPercDesconto() : promocao.getPercDesconto();
                    }
                    // Stops after the first matching entry so one promotion adds at most one
                    // discount per item.
                    break;
                }
            }
        }

        Log.i("PedidoServiceDesconto", "Passou aqui");
        PedidoService.getInstance(getContext()).calculaTotais(mPedido, true);
    }

    /**
     * Sets the sale price of each matching item to the promotion's fixed value and scales the
     * original value by the same ratio, after undoing any percentage already on the item.
     */
    private void aplicaPromocaoValor(Promocao promocao) {
        for (ItemPedido itemPedido : mPedido.getItens()) {
            for (ItemPedidoProm itemProm : promocao.getItensPromocao()) {
                if (itemProm.getCodigoProduto().equals(itemPedido.getCodigoProduto())) {
                    // Same table rule as the discount promotion: a non-empty table list that does
                    // not contain the item's table skips it.
                    if (promocao.getTabelasPreco() != null && !promocao.getTabelasPreco().isEmpty() && !promocao.getTabelasPreco().contains(itemPedido.getTabelaPreco())) {
                        break;
                    }

                    itemPedido.setValorOriginalSemPromocao(itemPedido.getValorOriginal());
                    itemPedido.setValorVendaSemPromocao(itemPedido.getValorVenda());

                    if (itemPedido.getPercentualPromocao() > 0.0) {
                        // The percentage is reversed here without rounding, so the ratio below is
                        // computed against the full price.
                        itemPedido.setValorVenda(itemPedido.getValorVenda() / (1 - (itemPedido.getPercentualPromocao() / 100)));
                        itemPedido.setValorOriginal(itemPedido.getValorOriginal() / (1 - (itemPedido.getPercentualPromocao() / 100)));
                        itemPedido.setPercentualPromocao(0.0);
                    }

                    // Ratio of the fixed price to the current price; with a value of 80 and a sale
                    // price of 100 the factor is 0.8, the sale price becomes 80 and the original
                    // value is multiplied by 0.8.
                    double fatorFaixaDesconto = promocao.getValor() / itemPedido.getValorVenda();

                    itemPedido.setValorVenda(promocao.getValor());
                    itemPedido.setPercentualPromocao(MathUtil.fatorToPercentual(fatorFaixaDesconto));
                    itemPedido.setValorOriginal(itemPedido.getValorOriginal() * fatorFaixaDesconto);
                }
            }
        }
        Log.i("PedidoServiceAplicaProm", "Aplica promoção");
        PedidoService.getInstance(getContext()).calculaTotais(mPedido, true);
    }

    /**
     * Builds or extends a separate bonus order holding the promotion's gift items and returns null
     * on success or a formatted error message.
     */
    private String aplicaPromocaoBonificada(Promocao promocao) {
        // Requires a numeric ERP number; every new bonus order is numbered mPedido's number plus
        // one, whatever its type.
        long nrPedidoMaisUm = Long.parseLong(mPedido.getNumeroPedidoERP()) + 1;
        Set<String> mensagensErro = new HashSet<>();

        TipoPedido tipoPedido = TipoPedidoRep.getInstance(getContext()).getBonificacao(promocao.getTipoOrdemBonificacao());
        Double valorOriginal = 0.0;

        // Without a bonus order type nothing is created and the promotion is reported as failed.
        if (tipoPedido == null) {
            return createMessageErrorPromBonif(promocao, "Tipo de ordem bonificação não encontrado");
        }

        Pedido pedido = null;
        // Promotions that share a bonus order type add to the same bonus order; pedidoNovo decides
        // whether it must still be attached to mPedido at the end.
        for (Pedido p : mPedido.getPedidosBonificacao()) {
            if (p.getTipoPedido().getCodigo().equals(tipoPedido.getCodigo())) {
                pedido = p;
                break;
            }
        }

        boolean pedidoNovo = pedido == null;
        if (pedido == null) {
            pedido = mPedido.cloneSemItens();

            //remuda o numero do pedido do pedido clonado
            String numeroPedido = Long.toString(nrPedidoMaisUm);
            pedido.setNumeroPedidoERP(numeroPedido);
            pedido.setNumeroPedidoPocket(numeroPedido);

            pedido.setTipoPedido(tipoPedido);
        }

        double valorTabela = valorOriginal;

        // Each gift item is resolved against the main order's company, order type and fidelity; a
        // product that is not found is skipped without an error entry.
        for (ItemPedidoProm itemPromocao : promocao.getItensBonif()) {
            Produto produto = ProdutoRep.getInstance(getContext()).getProduto(itemPromocao.getCodigoProduto(), mPedido.getEmpresa().getCodigo(), mPedido.getTipoPedido().getCodigo(),
                    mPedido.getFidelidade());
            if (produto == null) {
                continue;
            }

            List<PrecoProduto> precosProduto = PrecoProdutoRep.getInstance(getContext()).getAllPorProduto(
                    mPedido.getEmpresa().getCodigo(), produto.getCodigo(), null,
                    mPedido.getCliente() != null ? mPedido.getCliente().getCodigoCliente() : null);

            List<Embalagem> embalagens = EmbalagemRep.getInstance(getContext()).getAllVenda(produto);
            List<TabelaPrecos> tabelasPrecos = TabelaPrecoRep.getInstance(getContext()).getTabelasPrecosProduto(produto, mPedido);

            // Missing prices, sale packagings or price tables mark the product code as a problem;
            // the set keeps each code once.
            if (precosProduto.size() == 0 || embalagens.size() == 0 || tabelasPrecos.size() == 0) {
                mensagensErro.add(itemPromocao.getCodigoProduto());
                continue;
            }

            // Gift items are always priced with the main order's price table.
            TabelaPrecos tabelaPreco = mPedido.getTabelaPreco();

            Embalagem embalagem = null;
            // The packaging matching the promotion's unit is used, the last match if several;
            // otherwise the first sale packaging.
            for (Embalagem e : embalagens) {
                if (e.getCodigo().equals(itemPromocao.getUnidadeVenda())) {
                    embalagem = e;
                }
            }

            if (embalagem == null) {
                embalagem = embalagens.get(0);
            }

            // An item already present in the bonus order comes from an earlier promotion of the
            // same type and has the new quantity added to it.
            ItemPedido item = pedido.getItem(itemPromocao.getCodigoProduto());
            Double valorVenda;
            Embalagem embalagemItem;
            if (item != null) {
                double qtdeVendidaAnterior;

                embalagemItem = item.getEmbalagem();
                valorVenda = item.getValorTabela();
                valorOriginal = item.getValorOriginal();
                valorTabela = item.getValorTabela();

                if (itemPromocao.getUnidadeVenda() != null && itemPromocao.getUnidadeVenda().length() != 0 && !itemPromocao.getUnidadeVenda().equals(embalagemItem.getCodigo())) {

                    if (embalagem != null) {

                        // When the item's packaging is no larger, the gift is converted to item
                        // units: 2 gifts of a 12-unit packaging on a 1-unit item with 3
                        // accumulations add 2 * 12 / 1 * 3 = 72.
                        if (embalagemItem.getQuantidade() <= embalagem.getQuantidade()) {
                            qtdeVendidaAnterior = item.getQuantidadeVendida();
                            item.setQuantidadeVendida(item.getQuantidadeVendida() + (itemPromocao.getQtdeBonificada() * embalagem.getQuantidade() / embalagemItem.getQuantidade() * promocao.getBonificacoesAcumuladas()));
                        } else {
                            // Otherwise the existing quantity is converted down to the promotion's
                            // smaller packaging first: 2 packs of 12 become 24 units, then 1 gift
                            // with 2 accumulations makes 26, and the item is switched to that
                            // packaging and repriced.
                            item.setQuantidadeVendida(item.getQuantidadeVendida() * embalagemItem.getQuantidade() / embalagem.getQuantidade());
                            qtdeVendidaAnterior = item.getQuantidadeVendida();

                            item.setQuantidadeVendida(item.getQuantidadeVendida() + (itemPromocao.getQtdeBonificada() * promocao.getBonificacoesAcumuladas()));
                            item.setEmbalagem(embalagem);
                            embalagemItem = embalagem;

                            valorVenda = getPreco(precosProduto, embalagem, tabelaPreco, item.getQuantidadeVendida(), item.getCodigoProduto());
                        }
                    } else {
                        qtdeVendidaAnterior = item.getQuantidadeVendida();
                        item.setQuantidadeVendida(item.getQuantidadeVendida() + itemPromocao.getQtdeBonificada() * promocao.getBonificacoesAcumuladas());

                    }
                } else {
                    qtdeVendidaAnterior = item.getQuantidadeVendida();
                    item.setQuantidadeVendida(item.getQuantidadeVendida() + itemPromocao.getQtdeBonificada() * promocao.getBonificacoesAcumuladas());

                }

                if (trocouDeFaixaDescontoProgressivo(precosProduto, tabelaPreco, embalagemItem, qtdeVendidaAnterior, item.getQuantidadeVendida())) { // Faz essa validação para caso ter trocado de faixa progressiva pega o preço válido
                    valorVenda = getPreco(precosProduto, embalagemItem, tabelaPreco, item.getQuantidadeVendida(), item.getCodigoProduto());
                }

                // A zero price removes the item from the bonus order and reports its product code.
                if (valorVenda == 0) {
                    pedido.deleteItem(item);
                    mensagensErro.add(item.getCodigoProduto());
                    continue;
                }
            } else {
                embalagemItem = embalagem;
                item = new ItemPedido(pedido.getNumeroPedidoERP(), promocao.getTipoOrdemBonificacao(), mPedido.getEmpresa().getCodigo());

                // The chosen packaging differs from a named unit only when that unit was not among
                // the sale packagings, so such a gift is rejected before the new item is added.
                if (itemPromocao.getUnidadeVenda() != null && itemPromocao.getUnidadeVenda().length() > 0
                        && !itemPromocao.getUnidadeVenda().equals(embalagem.getCodigo())) {

                    mensagensErro.add(produto.getCodigo());
                    continue;

                }

                // New items take the promotion's plain quantity times the accumulated bonus count,
                // while existing items above add the bonus quantity.
                item.setQuantidadeVendida(itemPromocao.getQtde() * promocao.getBonificacoesAcumuladas());
                item.setDesconto(0.0);
                item.setTabelaPreco(tabelaPreco.getCodigo());
                item.setValorDesconto(0.0);

                item.setEan13(produto.getEan13());
                item.setDun14(produto.getDun14());
                item.setCodigoProduto(produto.getCodigo());
                item.setDescricaoProduto(produto.getDescricao());
                item.setReferenciaProduto(produto.getReferencia());
                item.setAliquotaIPI(produto.getIpi());
                item.setCustoProduto(produto.getPrecoCusto());
                item.setClassificacaoFiscal(produto.getNcm());
                item.setCodigoCest(produto.getCodigoCest());
                item.setDesembuteIpi(produto.getDesembuteIpi());

                Double preco = getPreco(precosProduto, embalagem, tabelaPreco, item.getQuantidadeVendida(), item.getCodigoProduto());

                if (preco == 0) {
                    mensagensErro.add(produto.getCodigo());
                    continue;
                } else {
                    // When the main order has the same product and packaging in the same price
                    // band, its original and table values are copied; otherwise both values are
                    // derived from the table price times the financial factor.
                    BaseItemPedido itemAux = getItem(precosProduto, embalagem, tabelaPreco, item.getQuantidadeVendida(), item.getCodigoProduto());
                    if (itemAux != null) {
                        valorOriginal = itemAux.getValorOriginal();
                        valorTabela = itemAux.getValorTabela();
                        valorVenda = preco;
                    } else {
                        valorOriginal = preco * getFator(pedido, tabelaPreco, produto.getCodigo());
                        valorVenda = preco * getFator(pedido, tabelaPreco, produto.getCodigo());
                        valorTabela = preco;
                    }
                }

                pedido.addItem(item);
            }

            // Packaging fields are written for new and existing items alike, covering a packaging
            // switch made above.
            item.setDescricaoEmbalagem(embalagemItem.getCodigo());
            item.setQuantidadeEmbalagem(embalagemItem.getQuantidade());
            item.setEmbalagem(embalagemItem);

            // Product volume is stored as text and must parse as a number; the item volume is unit
            // volume times packaging quantity times quantity sold.
            double volume = Double.parseDouble(produto.getVolume());

            item.setVolume(volume * embalagemItem.getQuantidade() * item.getQuantidadeVendida());

            // The order's freight mode is passed as its first character; negative values from the
            // product freight mean the order's own rate is used instead.
            Frete frete = ProdutoFreteRep.getInstance().getProdutoFrete(produto, pedido.getCliente(), pedido.getCliente().getFrete(pedido.getFrete().charAt(0), pedido.getEmpresa().getCodigo()));
            double percentualFrete = frete.getPercentualFrete();
            double valorMetroCubico = frete.getValorMetroCubico();

            if (percentualFrete < 0) {
                percentualFrete = pedido.getPercentualFrete();
            }

            if (valorMetroCubico < 0) {
                valorMetroCubico = pedido.getVrMetroCubicoFrete();
            }

            // Clients with manual freight or freight not calculated get no freight on gift items.
            if (pedido.getCliente().isFreteManual() || pedido.getCliente().isFreteNaoCalcula()) {
                percentualFrete = 0.0;
                valorMetroCubico = 0.0;
            }

            double valorFinal = valorVenda * getFator(pedido, tabelaPreco, produto.getCodigo());
            double valorFrete = (percentualFrete / 100) * FreteRep.getInstance(GuaApp.getInstance())
                    .getValorBaseFrete(mPedido, item, frete.getTipoBaseFrete(), valorFinal);

            // Cubic freight is product volume times the cubic rate times packaging quantity, not
            // times the quantity sold.
            double valorMetroCubicoTotal = Double.parseDouble(produto.getVolume()) * valorMetroCubico * embalagemItem.getQuantidade();

            // Mode "0" keeps the larger of percentage and cubic freight, any other mode the
            // smaller, and both only when a cubic rate is set; with 5 and 8, mode "0" gives 8 and
            // the others give 5.
            if (Param.getParam().getCalculoFrete().equals("0")) {
                if (valorMetroCubico > 0 && valorMetroCubicoTotal > valorFrete) {
                    valorFrete = valorMetroCubicoTotal;
                }

                item.setFrete(valorFrete);
            } else {
                if (valorMetroCubico > 0 && valorMetroCubicoTotal < valorFrete) {
                    valorFrete = valorMetroCubicoTotal;
                }

                item.setFrete(valorFrete);
            }

            // When freight is embedded in the price and not split per item, the cubic rate itself
            // is added to the final unit value.
            if (valorMetroCubico > 0 && !Param.getParam().isDesembuteFreteItem() && pedido.isFreteEmbute()) {
                valorFinal += valorMetroCubico;
            }

            item.setValorVenda(valorVenda);
            item.setValorOriginal(valorOriginal);
            item.setValorTabela(valorTabela);

            // Gross value depends on this promotion's quantity times its accumulations, not on the
            // item's total quantity.
            item.setValorBruto(promocao.getBonificacoesAcumuladas() * (valorFinal * itemPromocao.getQtde()));

            item.setPeso(produto.getPesoBruto() * embalagemItem.getQuantidade() * item.getQuantidadeVendida());
            item.setPesoLiquido(produto.getPesoLiquido() * embalagemItem.getQuantidade() * item.getQuantidadeVendida());
            // IPI is the sale value times the product's IPI percentage.
            item.setValorIPI(item.getValorVenda() * (produto.getIpi() / 100));
        }

        // Totals are recomputed only for a bonus order with items; an empty one turns the
        // collected problem codes into the error message.
        if (pedido.getItens() != null && !pedido.getItens().isEmpty()) {
            Log.i("PromocaoBonificacao", "Passou aqui");
            PedidoService.getInstance(getContext()).calculaTotais(pedido, true);
            if (pedidoNovo) {
                mPedido.addPedidoBonificacao(pedido);
            }
        } else{
            return createMessageErrorPromBonif(promocao, "Os itens do pedido bonificado são inválidos com as regras da empresa.\nItens com problemas: " + StringUtils.join(", ", mensagensErro.toArray(new String[0])));
        }
        return null;
    }

    /**
     * @param allIniciadas promoções iniciadas para o pedido
     * @return as promoções cujos itens do pedido atingem a quantidade de ativação
     */
    public List<Promocao> getPromocoesAtivas(List<Promocao> allIniciadas) {
        // Besides filtering, this stores each promotion entry's packaging quantity and the order
        // item's unit, and sets the bonus count on qualifying bonus promotions.
        List<Promocao> promocoesAtivas = new ArrayList<Promocao>();
        double qtdItensAtivar;
        double qtdItens;

        for (Promocao promocao : allIniciadas) {
            qtdItens = 0;

            for (ItemPedidoProm itemPromocao : promocao.getItensPromocao()) {
                BaseItemPedido baseItem = mPedido.getItem(itemPromocao.getCodigoProduto());

                if (promocao.getTabelasPreco() != null && !promocao.getTabelasPreco().isEmpty()) {
                    // Trabalha apenas com produtos da mesma tabela de preço do pedido
                    if (baseItem != null && !promocao.getTabelasPreco().contains(baseItem.getTabelaPreco())) {
                        // When an order item's price table is outside the promotion's tables,
                        // that item is skipped and counting goes on with the remaining items.
                        continue;
                    }
                }

                // An entry whose packaging cannot be resolved or has no positive quantity counts
                // nothing.
                Embalagem embalagem = getEmbalagem(itemPromocao);
                if (embalagem == null || embalagem.getQuantidade() <= 0) {
                    continue;
                }

                itemPromocao.setQtdeEmbalagemPromo(embalagem.getQuantidade());

                // The packaging quantity is stored before this check, so entries for products not
                // in the order still get it.
                if (baseItem == null) {
                    continue;
                }

                // The cast requires that the order's items are ItemPedido instances.
                itemPromocao.setUnidadeVendida(((ItemPedido) baseItem).getEmbalagem().getCodigo());
                qtdItens += itemPromocao.calculaQtdeEmbalagem();

            }

            qtdItensAtivar = promocao.getQtdItensAtivar();
            if (qtdItens >= qtdItensAtivar) {
                if (promocao.isBonificacao()){
                    // The number of bonuses is the whole number of times the threshold fits: 25
                    // counted against a threshold of 10 gives 2.
                    promocao.setBonificacoesAcumuladas((int) (qtdItens / qtdItensAtivar));
                }

                promocoesAtivas.add(promocao);
            }
        }

        return promocoesAtivas;
    }

    private String createMessageErrorPromBonif(Promocao promocao, String message) {
        // Produces the single message returned by aplicaPromocaoBonificada for a promotion that
        // failed.
        return String.format("Erro ao gerar pedido bonificado para a promoção %s: %s.", promocao.getCodigo(), message);
    }

    /**
     * Finds the main order's item with the same product and an equal packaging; Iterables.find
     * throws when none matches, which is caught and turned into null, and a price-band change
     * between that item's quantity and qtdeVendida also gives null.
     */
    private ItemPedido getItem(final List<PrecoProduto> precosProduto, final Embalagem embalagem, final TabelaPrecos tabela, double qtdeVendida, final String codigoProduto) {
        try {
            ItemPedido item = Iterables.find(mPedido.getItens(), new Predicate<ItemPedido>() {
                @Override
                public boolean apply(ItemPedido input) {
                    return input != null && input.getCodigoProduto().equals(codigoProduto) && input.getEmbalagem() != null && input.getEmbalagem().equals(embalagem);
                }
            });

            if (item != null && (trocouDeFaixaDescontoProgressivo(precosProduto, tabela, embalagem, item.getQuantidadeVendida(), qtdeVendida))) {
                throw new NoSuchElementException();
            }

            return item;
        } catch (NoSuchElementException ex) {
            return null;
        }
    }

    /**
     * Reuses the sale value of the matching main-order item when the price band is unchanged;
     * otherwise, or with no match, takes the table price for qtdeVendida, and 0 when no price row
     * exists, which callers treat as failure.
     */
    private Double getPreco(final List<PrecoProduto> precosProduto, final Embalagem embalagem, final TabelaPrecos tabela, double qtdeVendida, final String codigoProduto) {
        try {
            ItemPedido item = Iterables.find(mPedido.getItens(), new Predicate<ItemPedido>() {
                @Override
                public boolean apply(ItemPedido input) {
                    return input != null && input.getCodigoProduto().equals(codigoProduto) && input.getEmbalagem() != null && input.getEmbalagem().equals(embalagem);
                }
            });

            if (item != null) {
                if (!(trocouDeFaixaDescontoProgressivo(precosProduto, tabela, embalagem, item.getQuantidadeVendida(), qtdeVendida))) {
                    return item.getValorVenda();
                }

                throw new NoSuchElementException();
            } else {
                throw new NoSuchElementException();
            }
        } catch (NoSuchElementException ex) {
            PrecoProduto preco = getPrecoProduto(precosProduto, tabela, embalagem);

            if (preco != null){
                return preco.getPreco(qtdeVendida);
            }
        }

        return 0d;
    }

    /**
     * Returns the first price row for the table code and packaging unit, or null; a null packaging
     * never matches, while the table must not be null.
     */
    private PrecoProduto getPrecoProduto(List<PrecoProduto> precosProduto, TabelaPrecos tabela, Embalagem embalagem) {
        for (PrecoProduto precoProduto : precosProduto) {
            if (precoProduto.getTabela() != null && precoProduto.getTabela().equals(tabela.getCodigo()) && embalagem != null && precoProduto.getUnidadeVenda().equals(embalagem.getCodigo())) {
                return precoProduto;
            }
        }

        return null;
    }

    /**
     * Resolves the packaging a promotion entry is counted in: the one matching its named unit
     * (last match, or null if none), the first sale packaging when no unit is named, and null when
     * the product has no sale packagings.
     */
    private Embalagem getEmbalagem(ItemPedidoProm itemCondicao) {
        List<Embalagem> listaEmbalagensVenda = EmbalagemRep.getInstance(getContext()).getListaEmbalagensVenda(itemCondicao.getCodigoProduto(),
                mPedido.getEmpresa().getCodigo());

        if (!listaEmbalagensVenda.isEmpty()) {
            if (itemCondicao.getUnidadeVenda() != null && itemCondicao.getUnidadeVenda().length() != 0) {
                Embalagem embalagem = null;

                for (Embalagem e : listaEmbalagensVenda) {
                    if (e.getCodigo().equals(itemCondicao.getUnidadeVenda())) {
                        embalagem = e;
                    }
                }

                return embalagem;
            }

            return listaEmbalagensVenda.get(0);
        }

        return null;
    }

    /**
     * True when two quantities fall in different progressive-discount bands of the matching price
     * row, including moving from no band into one; false without a price row or when neither
     * quantity has a band.
     */
    private boolean trocouDeFaixaDescontoProgressivo(List<PrecoProduto> precosProduto, TabelaPrecos tabela, Embalagem embalagem, double quantidadeAnterior, double quantidadeAtual) {
        PrecoProduto precoProduto = getPrecoProduto(precosProduto, tabela, embalagem);

        if (precoProduto == null) {
            return false;
        }

        DescontoProgressivo faixaDescontoAnterior = precoProduto.getDescontoProgressivo(quantidadeAnterior);
        DescontoProgressivo faixaDescontoAtual = precoProduto.getDescontoProgressivo(quantidadeAtual);

        if (faixaDescontoAnterior == null && faixaDescontoAtual == null)
            return false;

        if (faixaDescontoAnterior != null)
            return !faixaDescontoAnterior.equals(faixaDescontoAtual);

        return true;
    }

    /**
     * Financial factor raised by the client's product discount: a factor of 1.05 with a discount
     * of 0.1 gives 1.05 + 0.105 = 1.155.
     */
    private double getFator(Pedido pedido, TabelaPrecos tabela, String codigoProduto) {
        double fatorCondPagto = FatorFinanceiro.getFator(pedido.getCliente(), pedido.getCondicaoPagto(), tabela, pedido.getPrazoMedio(), pedido.isFreteEmbute(), pedido.getPercentualFrete(), pedido.getEmpresa(), mPedido.getTipoPedido());
        double percentualDescontoCliente = ClienteProdutoDescontoRep.getInstance().getFatorDesconto(pedido.getCliente().getCodigoCliente(), codigoProduto);

        return fatorCondPagto + (fatorCondPagto * percentualDescontoCliente);
    }

    /**
     * This uses the attached view's context. After detachView the application context is used.
     */
    private Context getContext() {
        return mView != null ? mView.getContext() : GuaApp.getInstance();
    }

    private void preparaConsultaPromocoes(List<Promocao> allIniciadas) {
    }

    @Override
    public void onAcvitvityResult(int requestCode, Bundle data) {

    }

    @Override
    public void onBegin(int id) {
        mView.showLoad(R.string.verificando_promos);
    }

    @Override
    public void onUpdate(Progress progress, Progress total) {

    }

    @Override
    public void onError(int id, Exception e) {
        mView.hideLoad();
        mView.showError(R.string.erro, R.string.erro_verificar_promocao);
    }

    @Override
    public void onFinish(TaskFragment task) {
        // Finishes the fragment through the view's fragment manager, then shows the list computed
        // in aplicaPromocoes and hands the order back to the view.
        mView.hideLoad();
        task.finish(mView.getSupportFragmentManager());
        mView.showPromocoes(promocoesAtivasList);
        mView.setPedido(mPedido);

        Log.i("PedidoProm", "Valor Pedido: " + String.valueOf(mPedido.getValorPedido()));
    }

    @Override
    public Context getmContext() {
        // Comes from the view, so it needs an attached view.
        return mView.getContext();
    }

    @Override
    public void onSuccess(int id, Object result) {
        // Only hides the loading state; the promotions are shown from onFinish.
        mView.hideLoad();
    }
}
