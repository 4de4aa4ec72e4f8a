/*
 * Changes the product catalog adapter for collection entry: the packaging labels are hidden, every
 * price, next-entry, future-stock and value hook is empty or hidden, and the unit factor is fixed
 * at 1. Stock is read from EstoqueRep through posted runnables and written to the row's stock
 * label. After the normal bind, a product found in the current collection is marked with its
 * collected stock count; setColeta swaps the collection used for that lookup.
 */
package br.com.midatec.afv.coleta.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import br.com.midatec.afv.R;
import br.com.midatec.afv.dados.Coleta;
import br.com.midatec.afv.dados.ColetaItem;
import br.com.midatec.afv.dados.Produto;
import br.com.midatec.afv.dados.TabelaPrecos;
import br.com.midatec.afv.persistence.EstoqueRep;
import br.com.midatec.afv.produto.ProdutoCatalogoAdapter;
import br.com.midatec.util.FormatUtil;

import java.util.List;

public class ProdutoColetaAdapter extends ProdutoCatalogoAdapter {

    /**
     * May be null, and then no row is marked. setColeta replaces it without notifying, so marks
     * change only as rows are bound again.
     */
    private Coleta mColeta;

    public ProdutoColetaAdapter(Context context,
                                List<Produto> list,
                                Coleta coleta,
                                OnClickProductListener itemClickListener) {
        super(context, list, itemClickListener);
        // Packaging labels are hidden once, when the adapter is created.
        super.ocultaLabelsEmbalagens();
        mColeta = coleta;
    }

    @Override
    protected void setEstoqueProduto(Produto produto, TextView item_produto_estoque) {
        // new Handler() uses the current thread's looper, and rows are bound on the main thread,
        // so the stock query is only deferred to a later main-thread message, not moved off that
        // thread.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                final Double estoque = EstoqueRep.getInstance(mContext).getEstoque(produto);
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // The stock is formatted with zero decimals into the
                        // texto_label_estoque_formatado string.
                        item_produto_estoque.setText(mContext.getString(R.string.texto_label_estoque_formatado, FormatUtil.toDecimal(estoque, 0)));
                    }
                });
            }
        });
    }

    @Override
    protected void setPrecoProdutoEmb(double preco, TextView item_produto_preco_emb, double fator, int unidadeMedida, boolean isCortado) {
    }

    @Override
    protected void setPrecoProdutoUnd(double preco, TextView item_produto_preco_und, double fator, int unidadeMedida, TabelaPrecos tabelaPreco, boolean isMix, boolean isCortado) {
        // The unit price view is hidden on every bind, whatever price is passed in.
        item_produto_preco_und.setVisibility(View.GONE);
    }

    @Override
    protected void setPrecoProdutoMix(double preco, TextView item_produto_preco_mix, double fator, int unidadeMedida, boolean isCortado) {

    }

    @Override
    protected double setProximaEntradaProduto(Produto produto, TextView item_produto_proximo_pedido) {
        // Writes nothing and returns 0 for every product.
        return 0;
    }

    @Override
    protected void setEstoqueFuturoProduto(Produto produto, TextView item_produto_estoque_futuro) {
    }

    @Override
    protected boolean isDigitado(Produto produto) {
        return false;
    }

    @Override
    protected void setValorAdicionado(Produto produto, ViewHolder holder) {

    }

    @Override
    protected void setValorUnitario(Produto produto, ViewHolder holder) {

    }

    @Override
    protected void setValorAdicionadoVendaRapida(Produto produto, ViewHolder holder, int valor, double valorUnit) {

    }

    @Override
    protected double getFator(int unidademedida) {
        return 1;
    }

    public void setColeta(Coleta coleta) {
        mColeta = coleta;
    }

    @Override
    public void onBindViewHolder(@NonNull ProdutoCatalogoAdapter.ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        // Rows of view type 0, and all rows when there is no collection or list, keep what the
        // superclass bound.
        if (getItemViewType(position) != 0 && mColeta != null && this.mList != null){
            // Finds the collection item for this row's product; its estoque value is shown as the
            // collected quantity.
            ColetaItem item = mColeta.getItem(getItem(position));
            if (item != null){
                holder.produtoVendido.setVisibility(View.VISIBLE);
                // For example, an item with estoque 12 shows "12 UN".
                holder.setQuantidadeVendida(item.getEstoque() + " UN");

            } else {
                // INVISIBLE keeps the marker's space in the layout, and the null quantity clears
                // text left by a recycled row.
                holder.produtoVendido.setVisibility(View.INVISIBLE);
                holder.setQuantidadeVendida(null);
            }
        }
    }

}
