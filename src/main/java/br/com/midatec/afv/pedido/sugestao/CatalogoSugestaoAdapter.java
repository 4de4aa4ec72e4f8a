/*
 * Adapts the product catalog list for choosing suggested products to add to an order, reusing
 * ProdutoCatalogoAdapter and overriding its hooks. Prices, the stock label and the sold quantity
 * are all computed against the held Pedido. Each bind first runs the base binding and then sets
 * the row's checkbox and clickability from isAdicionar. Several display hooks have empty bodies,
 * so those values are not written on these rows. The "item checked" flag on each Produto is
 * cleared by the constructor and may be set during a bind, which changes how later binds of that
 * product choose the checkbox state.
 */
package br.com.midatec.afv.pedido.sugestao;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import br.com.midatec.afv.R;
import br.com.midatec.afv.dados.Comissao;
import br.com.midatec.afv.dados.Frete;
import br.com.midatec.afv.dados.ItemPedido;
import br.com.midatec.afv.dados.Pedido;
import br.com.midatec.afv.dados.Produto;
import br.com.midatec.afv.dados.TabelaPrecos;
import br.com.midatec.afv.parametro.Param;
import br.com.midatec.afv.persistence.ComissaoRep;
import br.com.midatec.afv.persistence.EntradaProdutoRep;
import br.com.midatec.afv.persistence.EstoqueRep;
import br.com.midatec.afv.produto.ProdutoCatalogoAdapter;
import br.com.midatec.util.FormatUtil;
import br.com.midatec.util.MathUtil;

import java.util.HashSet;
import java.util.List;

class CatalogoSugestaoAdapter extends ProdutoCatalogoAdapter {

    private boolean opended = false;

    private final Pedido mPedido;
    /**
     * Held by reference, not copied, so products the caller adds to or removes from this list are
     * reflected the next time a row is bound.
     */
    private final List<Produto> mProdutosAdicionados;

    public CatalogoSugestaoAdapter(Context context, List<Produto> produtos, List<Produto> produtosAdicionados, OnCheckedProductChange onCheckedChange, Pedido pedido) {
        super(context, produtos, null, new HashSet<>(), new HashSet<>(), null, onCheckedChange);
        mPedido = pedido;
        mProdutosAdicionados = produtosAdicionados;
        // Both lists start with the flag cleared, so the first bind of every product takes the
        // unflagged branch in onBindViewHolder.
        for (Produto produto : produtos) {
            produto.setItemGuaraniChecked(false);
        }
        for (Produto produto : mProdutosAdicionados) {
            produto.setItemGuaraniChecked(false);
        }
    }

    /**
     * Decides whether a product may be selected. Outside a price-table order, a product whose
     * commission exists and is not a margin commission is always refused. With stock blocking on,
     * stock at or below zero with no entries refuses it. Otherwise, if future-entry selection is
     * allowed and entries exist, upcoming entries are added before the final check. For example,
     * stock -3 plus entries of 5 gives 2, which allows it, while entries of 2 give -1 and refuse
     * it. With blocking off, the answer is true.
     */
    private boolean isAdicionar(Produto produto) {
        Comissao comissao = ComissaoRep.getInstance(mContext).getById(produto.getCodComissao());
        if (mPedido.getTipoPedido().utilizaTabelaPreco() || comissao == null || comissao.isMargem()) {
            double qtdEstoque = produto.getQtdEstoque();
            if (Param.getParam().isBloqueiaSemEstoque()) {
                if (qtdEstoque <= 0 && !EntradaProdutoRep.getInstance(mContext).hasEntradas(produto.getCodigo())) {
                    return false;
                }
                if (Param.getParam().isPermiteSelecaoEntradaFutura()) {
                    if (EntradaProdutoRep.getInstance(mContext).hasEntradas(produto.getCodigo())) {
                        qtdEstoque = qtdEstoque + EntradaProdutoRep.getInstance(mContext).getSomaProximaEntradas("P", Param.getParam().getCodigoEmpresa(), produto.getCodigo());
                    }
                }
                return qtdEstoque > 0;
            }
            return true;
        }
        return false;
    }

    @Override
    protected boolean isDigitado(Produto produto) {
        // A product counts as typed once the order already holds an item with its code.
        return mPedido.getItem(produto.getCodigo()) != null;
    }

    @Override
    protected double getFator(int listPosition) {
        // The freight found for this row's position wins over the order's own freight percentage
        // when computing the financial factor.
        Frete frete = buscaFrete(listPosition, mPedido);
        double fator = mPedido.retornaFatorFinanceiro(mPedido.getCondicaoPagto(),
                frete != null ? frete.getPercentualFrete() : mPedido.getPercentualFrete())
                * MathUtil.percentualToFator(mPedido.getDesconto());
        // The table percentage is multiplied in only when aplicaPercentualTabela is false. For
        // example, a factor of 0.95 and a percentage of 10 gives 0.95 × 1.10 = 1.045.
        return !mPedido.getCliente().aplicaPercentualTabela()
                ? fator * (mPedido.getCliente().getPercentualTabela() / 100.0 + 1.0) : fator;
    }

    @Override
    protected double setProximaEntradaProduto(Produto produto, TextView produtoProximaEntrada) {
        // Returns 0 and writes nothing into the next-entry view.
        return 0;
    }

    @Override
    protected void setEstoqueProduto(final Produto produto, final TextView item_produto_estoque) {
        // mEstoqueMap caches the formatted stock per product code, so rows bound again show the
        // cached text without another repository lookup.
        if (mEstoqueMap.get(produto.toCode()) != null) {
            item_produto_estoque.setText(mContext.getString(R.string.label_estoque_produto, mEstoqueMap.get(produto.toCode())));
            return;
        }
        // A Handler built with no Looper posts to the current thread's Looper, so the lookup is
        // only deferred until after this bind returns and still runs on that same thread.
        Handler handler = new Handler();
        handler.post(new Runnable() {
            @Override
            public void run() {
                Double observedEstoque = EstoqueRep.getInstance(mContext).getEstoque(mPedido.getEmpresa(), produto, mPedido.getTipoPedido(), mPedido.getFidelidade(), mPedido.getNumeroPedidoERP());
                // Two decimal places are used only when the stock has a fractional part. For
                // example, 12.5 shows two places and 12.0 shows none.
                int casas = Math.abs(observedEstoque - observedEstoque.intValue()) > 0 ? 2 : 0;
                mEstoqueMap.put((produto.toCode()), FormatUtil.toDecimal(observedEstoque, casas));
                item_produto_estoque.setText(mContext.getString(R.string.label_estoque_produto, FormatUtil.toDecimal(observedEstoque, casas)));
            }
        });
    }

    @Override
    protected void setPrecoProdutoEmb(double precoUnd, TextView item_produto_preco, double qtdEmb, int listPosition, boolean permiteSugestao) {
        item_produto_preco.setText(FormatUtil.toDecimalCifrao(getPrecoCalculado(mPedido, precoUnd, qtdEmb, listPosition, permiteSugestao), mPedido.getEmpresa().getEmpresaDecimais()));
    }

    @Override
    protected void setPrecoProdutoMix(double precoUnd, TextView item_produto_preco, double qtdMix, int listPosition, boolean permiteSugestao) {
        item_produto_preco.setText(FormatUtil.toDecimalCifrao(getPrecoCalculado(mPedido, precoUnd, qtdMix, listPosition, permiteSugestao), mPedido.getEmpresa().getEmpresaDecimais()));
    }

    @Override
    protected void setPrecoProdutoUnd(double precoUnd, TextView item_produto_preco, double qtdUnd, int listPosition, TabelaPrecos tabelaPrecos, boolean produtoFracionado, boolean permiteSugestao) {
        // Fractional products show the raw unit price. Every other case goes through
        // getPrecoCalculado with the order, quantity and row position.
        item_produto_preco.setText(FormatUtil.toDecimalCifrao(produtoFracionado ? precoUnd : getPrecoCalculado(mPedido, precoUnd, qtdUnd, listPosition, permiteSugestao), mPedido.getEmpresa().getEmpresaDecimais()));
    }

    /**
     * The empty bodies here and in the next three hooks leave those views as the layout or base
     * binding left them.
     */
    @Override
    protected void setEstoqueFuturoProduto(Produto produto, TextView item_produto_estoque) {
    }

    @Override
    protected void setValorUnitario(Produto produto, ViewHolder holder) {
    }

    @Override
    protected void setValorAdicionado(Produto produto, final ViewHolder holder) {

    }

    @Override
    protected void setValorAdicionadoVendaRapida(Produto produto, final ViewHolder holder, int position, double estoqueFuturo) {

    }

    @Override
    protected void setQuantidadeVendida(final Produto produto, final ViewHolder viewHolder, boolean enabled) {
        viewHolder.produtoVendido.setVisibility(View.VISIBLE);
        // The item is dereferenced without a null check, so this relies on the order already
        // containing an item for the product's code.
        ItemPedido item = mPedido.getItem(produto.getCodigo());
        String quantidadeVendida = "";
        if (item.getEmbalagem() != null) {
            quantidadeVendida = quantidadeToString(item.getQuantidadeVendida(), item.getEmbalagem().isDecimal(), item.getEmbalagem().getCodigo());
        }
        // Covers quantidadeToString returning null. If the item has no packaging, the value stays
        // an empty string.
        if (quantidadeVendida == null) {
            quantidadeVendida = "0";
        }
        viewHolder.setQuantidadeVendida(quantidadeVendida);
    }

    public void onBindViewHolder(final ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);

        // Rows of view type 0 keep only the base binding.
        if (getItemViewType(position) == 0) return;
        final Produto produto = getItem(position);
        boolean produtoComEstoque = isAdicionar(produto);
        // Once flagged, a product's checkbox is checked only when it is addable and present in the
        // added list.
        if (produto.isItemGuaraniChecked()) {
            holder.cbAdicionarItem.setChecked(produtoComEstoque && mProdutosAdicionados.contains(mList.get(position)));
        } else {
            // Only when the parameter is "S", the product has entries, its stock is negative and
            // it is addable does the checkbox get forced off and the product flagged. Later binds
            // of that product then fall into the flagged branch above.
            if (Param.getParam().getPermiteSelecaoEntradaFutura() != null) {
                if (Param.getParam().getPermiteSelecaoEntradaFutura().equals("S")) {
                    if (EntradaProdutoRep.getInstance(mContext).hasEntradas(produto.getCodigo()) && produto.getQtdEstoque() < 0) {
                        if (isAdicionar(produto)) {
                            //Visualiza e marca CheckBox do item que não tem estoque, porém coloca em false pois não pode ser selecionado
                            holder.cbAdicionarItem.setChecked(false);
                            produto.setItemGuaraniChecked(true);
                        } else {
                            holder.cbAdicionarItem.setChecked(produtoComEstoque && mProdutosAdicionados.contains(mList.get(position)));
                        }
                    } else {
                        holder.cbAdicionarItem.setChecked(produtoComEstoque && mProdutosAdicionados.contains(mList.get(position)));
                    }
                } else {
                    holder.cbAdicionarItem.setChecked(produtoComEstoque && mProdutosAdicionados.contains(mList.get(position)));
                }
            } else {
                holder.cbAdicionarItem.setChecked(produtoComEstoque && mProdutosAdicionados.contains(mList.get(position)));
            }
        }
        // The enabled, selected, clickable and long-clickable states all follow addability, so
        // rows that cannot be added take no clicks.
        holder.cbAdicionarItem.setEnabled(produtoComEstoque);
        holder.cbAdicionarItem.setSelected(produtoComEstoque);

        holder.itemView.setEnabled(produtoComEstoque);
        holder.itemView.setClickable(produtoComEstoque);
        holder.itemView.setLongClickable(produtoComEstoque);
        holder.itemView.setSelected(produtoComEstoque);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return super.onCreateViewHolder(parent, viewType);
    }
}
