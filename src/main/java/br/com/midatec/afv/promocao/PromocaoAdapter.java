/*
 * Shows promotions as RecyclerView rows and keeps the set of promotions the user has switched on
 * with each row's toggle. Binding fills a row from its promotion. When an order is set, binding
 * also compares the order's merchandise value with the promotion's minimum; if the order falls
 * short, it draws the minimum in red, greys the toggle and drops the promotion from the set.
 * Toggle changes and row clicks go to the host through OnPromocaoListener, and on landscape
 * tablets one clicked row stays highlighted. The host passes in the order with setPedido and can
 * read, replace, fill or clear the selection.
 */
package br.com.midatec.afv.promocao;

import br.com.midatec.afv.R;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import br.com.midatec.afv.dados.ItemPedidoProm;
import br.com.midatec.afv.dados.Pedido;
import br.com.midatec.afv.dados.Promocao;
import br.com.midatec.util.BaseAdapter;
import br.com.midatec.util.FormatUtil;
import br.com.midatec.util.GuaDialog;
import br.com.midatec.util.Utils;

import com.google.common.base.Predicate;
import com.google.common.collect.Collections2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;

public class PromocaoAdapter extends BaseAdapter<Promocao> {

    /**
     * Host callbacks. When this is null, clicks and changes to the selected count are not
     * reported.
     */
    private final OnPromocaoListener mListener;
    /**
     * Promotions the user has switched on. This stays null until the first toggle or
     * setPromocoesAdicionadas, and removeAll, selectAll and vrMininoPromocoes expect it to exist.
     * Binding can remove entries, so the set can change as rows scroll into view.
     */
    private HashSet<Promocao> mPromocoesAdicionadas;
    private Pedido mPedido;
    /**
     * Adapter position of the highlighted row on landscape tablets. It stays NO_POSITION until a
     * row is clicked.
     */
    private int mSelectedItem = RecyclerView.NO_POSITION;

    public PromocaoAdapter(Context context, List<Promocao> lista, OnPromocaoListener listener) {
        super(context, lista);
        mListener = listener;

    }

    /**
     * Unchecks the row's toggle after a promotion is refused for missing its minimum. Because the
     * callback is already installed, this runs onCheckedChanged again with isChecked false.
     */
    private void setItemChecked(PromocaoViewHolder viewHolder) {
        viewHolder.toggleSelecionado.setChecked(false);
    }

    @Override
    public int getItemCount() {
        return super.getItemCount();
    }

    public Pedido getPedido() {
        return mPedido;
    }

    /**
     * Returns a new list sorted by promotion code, which gives callers an order the HashSet does
     * not. Returns null rather than an empty list while the set has never been created.
     */
    public ArrayList<Promocao> getPromocoesAdicionadas() {
        if (mPromocoesAdicionadas == null) {
            return null;
        }
        ArrayList<Promocao> lista = new ArrayList<>(mPromocoesAdicionadas);
        Collections.sort(lista, new Comparator<Promocao>() {
            @Override
            public int compare(Promocao promocao, Promocao t1) {
                return promocao.getCodigo().compareTo(t1.getCodigo());
            }
        });
        return lista;
    }

    /**
     * True only when the set exists and holds at least one promotion.
     */
    public boolean hasProdutosAdicionados() {
        return (mPromocoesAdicionadas != null && !mPromocoesAdicionadas.isEmpty());
    }

    /**
     * True as soon as any selected discount promotion has an added item that fails its
     * maximum-quantity check. Unlike the count shown on each row, this checks every added item,
     * not only those on the promotion's price tables.
     */
    public boolean hasProdutosQtdeMaximaUltrapassada() {
        if (hasProdutosAdicionados()) {
            for (Promocao promocao : mPromocoesAdicionadas) {
                if (promocao.isDesconto()) {
                    for (ItemPedidoProm itemPromocao : promocao.getItensAdicionados()) {
                        if (!itemPromocao.isValidaQuantidadeMaxPromocao()) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    @SuppressLint("RecyclerView")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final PromocaoViewHolder holder2 = (PromocaoViewHolder) holder;
        final Promocao promocao = getItem(position);

        // The highlight is drawn only on landscape tablets, the only place mSelectedItem is
        // updated.
        if (Utils.isLandScapeTablet(holder2.itemView.getContext())) {
            holder2.rootLayout.setBackgroundResource(mSelectedItem == position ? R.color.gray : R.color.white_trasparent);
        }

        holder2.textViewCodigo.setText(promocao.getCodigo());
        holder2.textViewNome.setText(promocao.getDescricao());
        // setText replaces whatever a recycled row showed before. It must come before
        // setQtdeProdutos, which appends to this text.
        holder2.textViewTipoQunatidade.setText(holder2.itemView.getResources().getString(R.string.label_tipo_quantidade,
                promocao.getTipo().getNome(), String.valueOf(promocao.getQtdItensAtivar())));

        holder2.setQtdeProdutos(holder2.itemView.getContext(), promocao);

        holder2.textViewData.setText(promocao.getValidade());
        holder2.textViewDesconto.setVisibility(View.VISIBLE);

        // A recycled row starts again from the layout's look, so it keeps no other promotion's
        // minimum, red text or greyed toggle.
        holder2.textViewVrTotalMercadoria.setText("");
        holder2.textViewVrMinMercadoria.setText("");
        holder2.textViewVrMinMercadoria.setTextColor(holder2.corVrMinMercadoria);
        holder2.toggleSelecionado.setTextColor(holder2.corToggle);
        holder2.toggleSelecionado.setBackgroundDrawable(holder2.fundoToggle);

        // A minimum of zero means there is none, and without an order nothing can be compared, so
        // in both cases the two fields stay blank.
        if (promocao.getValorMinimoPromo() != 0 && mPedido != null) {
            holder2.textViewVrTotalMercadoria.setText("Vr. Total Mercadoria do pedido: R$ " + FormatUtil.toDecimalCifrao(mPedido.getValorMercadoria(), 2));
            holder2.textViewVrMinMercadoria.setText("( Min.: R$ " + FormatUtil.toDecimalCifrao(promocao.getValorMinimoPromo(), 2) + " )");
            // The test is strictly below: an order of R$ 100,00 against a minimum of R$ 100,00
            // qualifies and keeps its normal look. Falling short also takes the promotion out of
            // the selection during binding, so the toggle below is set unchecked.
            if (mPedido.getValorMercadoria() < promocao.getValorMinimoPromo()) {
                holder2.textViewVrMinMercadoria.setTextColor(ContextCompat.getColor(getContext(), R.color.red));
                if (mPromocoesAdicionadas != null) {
                    mPromocoesAdicionadas.remove(promocao);
                }
                holder2.toggleSelecionado.setTextColor(ContextCompat.getColor(getContext(), R.color.gray_dark));
                holder2.toggleSelecionado.setBackgroundDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_shadow_border_lilac));
            }
        }

        // Fixed-value promotions show a currency amount, bonus promotions hide the field, and
        // every other kind shows its discount percentage.
        if (promocao.isValor()) {
            holder2.textViewDesconto.setText(FormatUtil.toDecimalCifrao(promocao.getValor(), 2));
        } else if (promocao.isBonificacao()) {
            holder2.textViewDesconto.setVisibility(View.GONE);
        } else {
            holder2.textViewDesconto.setText(FormatUtil.toPercent(promocao.getPercDesconto()));
        }
        holder2.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Redraws the previously highlighted row and the new one, so only one row shows
                // the grey background.
                if (Utils.isLandScapeTablet(holder2.itemView.getContext()) && mSelectedItem != position) {
                    notifyItemChanged(mSelectedItem);
                    mSelectedItem = position;
                    notifyItemChanged(position);
                }

                if (mListener != null) {
                    mListener.onClick(promocao);
                }
            }

        });
        // Clears the previous bind's listener first. Otherwise setChecked would run the callback
        // that belongs to the promotion this view showed before.
        holder2.toggleSelecionado.setOnCheckedChangeListener(null);
        holder2.toggleSelecionado.setChecked(mPromocoesAdicionadas != null && mPromocoesAdicionadas.contains(promocao));
        // Installed after the setChecked above, so restoring a recycled toggle does not fire the
        // callback, which acts on this row's promotion.
        holder2.toggleSelecionado.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // The first toggle creates the selection set.
                if (mPromocoesAdicionadas == null) {
                    mPromocoesAdicionadas = new HashSet<>();
                }
                // This runs whether the user turns the toggle on or off. With no minimum the value
                // is zero, so the order never falls below it. An order that falls short shows the
                // restriction dialog, forces the promotion out of the set and turns the toggle
                // off.
                if (mPedido != null && mPedido.getValorMercadoria() < promocao.getValorMinimoPromo()) {

                    GuaDialog.restricaoVrMinimoPromo(getContext(), R.string.label_vr_minimo_promo,
                            getContext().getString(R.string.label_vr_total_mercadoria), getContext().getString(R.string.label_atingir_vr_minimo_promo), FormatUtil.toDecimalCifrao(promocao.getValorMinimoPromo(), 2),
                            FormatUtil.toDecimalCifrao(mPedido.getValorMercadoria(), 2), null);
                    mPromocoesAdicionadas.remove(promocao);
                    setItemChecked(holder2);
                } else {
                    if (isChecked) {
                        mPromocoesAdicionadas.add(promocao);
                    } else {
                        mPromocoesAdicionadas.remove(promocao);
                    }
                }
                if (mListener != null) {
                    // Reports the selection size and the list size. The selection is not limited
                    // to promotions in the current list, for example after
                    // setPromocoesAdicionadas.
                    mListener.onChangeCheckItem(mPromocoesAdicionadas.size(), PromocaoAdapter.this.getList().size());
                }
            }
        });

        // Whenever the set exists but is empty, each bind reports zero selected. This lets the
        // host see a cleared selection, including one emptied by binding itself.
        if (mListener != null && mPromocoesAdicionadas != null && mPromocoesAdicionadas.isEmpty()) {
            mListener.onChangeCheckItem(0, PromocaoAdapter.this.getList().size());
        }


    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(getContext()).inflate(R.layout.item_promocao, parent, false);
        return new PromocaoViewHolder(v);
    }

    /**
     * Empties the selection and redraws every row; each bind then reports zero to the listener.
     */
    public void removeAll() {
        mPromocoesAdicionadas.clear();
        notifyDataSetChanged();
    }

    /**
     * Adds every listed promotion. The redraw then removes any promotion whose minimum the order
     * does not reach.
     */
    public void selectAll() {
        mPromocoesAdicionadas.addAll(getList());
        notifyDataSetChanged();
    }

    /**
     * Stores the order without redrawing, so rows pick up its value on their next bind.
     */
    public void setPedido(Pedido pedido) {
        this.mPedido = pedido;
    }

    /**
     * A null list is ignored and the current selection is kept. Otherwise the selection is
     * replaced, not merged, and notify decides whether the rows are redrawn now.
     */
    public void setPromocoesAdicionadas(List<Promocao> listaAux, boolean notify) {
        if (listaAux == null) {
            return;
        }

        if (mPromocoesAdicionadas == null) {
            mPromocoesAdicionadas = new HashSet<>();
        }

        mPromocoesAdicionadas.clear();
        mPromocoesAdicionadas.addAll(listaAux);
        if (notify) {
            notifyDataSetChanged();
        }
    }

    /**
     * Holds a row's views, plus the colors and toggle background read from the inflated layout
     * before any bind changes them.
     */
    static class PromocaoViewHolder extends RecyclerView.ViewHolder {
        private final TextView textViewCodigo;
        private final TextView textViewNome;
        private final TextView textViewData;
        private final TextView textViewTipoQunatidade;
        private final TextView textViewDesconto;
        private final TextView textViewVrMinMercadoria;
        private final TextView textViewVrTotalMercadoria;
        private final ToggleButton toggleSelecionado;
        private LinearLayout rootLayout;
        // The layout's own look, restored on each bind.
        private final ColorStateList corVrMinMercadoria;
        private final ColorStateList corToggle;
        private final Drawable fundoToggle;

        public PromocaoViewHolder(View itemView) {
            super(itemView);
            rootLayout =  itemView.findViewById(R.id.root_layout);
            textViewCodigo = itemView.findViewById(R.id.tv_codigo);
            textViewNome = itemView.findViewById(R.id.tv_nome);
            textViewData = itemView.findViewById(R.id.tv_data);
            textViewTipoQunatidade = itemView.findViewById(R.id.tv_tipo_q);
            textViewDesconto = itemView.findViewById(R.id.tv_desconto);
            textViewVrTotalMercadoria = itemView.findViewById(R.id.tv_vr_total_mercadoria);
            textViewVrMinMercadoria = itemView.findViewById(R.id.tv_vr_min_mercadoria);
            toggleSelecionado = itemView.findViewById(R.id.ft_selecionado);
            corVrMinMercadoria = textViewVrMinMercadoria.getTextColors();
            corToggle = toggleSelecionado.getTextColors();
            fundoToggle = toggleSelecionado.getBackground();
        }

        /**
         * Counts the items that fail the maximum-quantity check. It copies a Guava filtered view
         * into a list to get its size.
         */
        private int countProdutosQtdeMaximaUltrapassada(List<ItemPedidoProm> lista) {
            return new ArrayList<>(Collections2.filter(lista, new Predicate<ItemPedidoProm>() {
                @Override
                public boolean apply(ItemPedidoProm input) {
                    return !input.isValidaQuantidadeMaxPromocao();
                }
            })).size();
        }

        /**
         * For discount promotions only, appends the count of added items to the type line. An item
         * counts only if its price table is among the promotion's; with no tables, every added
         * item counts. Example: tables {A} and items on A, B, A give a count of 2.
         */
        private void setQtdeProdutos(Context context, Promocao promocao) {
            if (promocao.isDesconto()) {
                List<ItemPedidoProm> listaAdicionados = promocao.getItensAdicionados();

                // Lista de produtos adicionados com a mesma tabela de preço da promoção.
                List<ItemPedidoProm> lista = new ArrayList<>();

                if (promocao.getTabelasPreco() == null || promocao.getTabelasPreco().isEmpty()) {
                    lista.addAll(listaAdicionados);
                } else {
                    for (ItemPedidoProm itemPedidoProm : listaAdicionados) {
                        if (promocao.getTabelasPreco().contains(itemPedidoProm.getTabelaPreco())) {
                            lista.add(itemPedidoProm);
                        }
                    }
                }

                String label = context.getString(R.string.label_qtde_produtos, lista.size());
                // Tablets put the count on its own line with 1.2 line spacing; phones keep it on
                // the same line after a space.
                if (Utils.isTablet(context)) {
                    textViewTipoQunatidade.setLineSpacing(0, 1.2f);
                    textViewTipoQunatidade.append("\n" + label);
                } else {
                    textViewTipoQunatidade.append(" " + label);
                }

                setQtdeProdutosUltrapassados(context, promocao, lista);
            }
        }

        /**
         * Appends how many of the counted items exceed the maximum quantity and paints only that
         * label yellow.
         */
        private void setQtdeProdutosUltrapassados(Context context, Promocao promocao, List<ItemPedidoProm> lista) {
            if (promocao.isDesconto()) {
                int numProdutosQtdeMaxUltrapassada = countProdutosQtdeMaximaUltrapassada(lista);
                if (numProdutosQtdeMaxUltrapassada > 0) {
                    String label = context.getString(R.string.label_qtde_produtos_ultrapassados, numProdutosQtdeMaxUltrapassada);
                    textViewTipoQunatidade.append(" " + label);

                    SpannableString spannable = new SpannableString(textViewTipoQunatidade.getText());
                    int colorRes = ContextCompat.getColor(context, R.color.yellow_1);
                    // The span covers the last label.length characters, so the separating space
                    // stays uncolored. The span is applied to a copy of the text, which is then
                    // set back on the view.
                    spannable.setSpan(new ForegroundColorSpan(colorRes), textViewTipoQunatidade.getText().length() - label.length(), textViewTipoQunatidade.getText().length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                    textViewTipoQunatidade.setText(spannable);
                }
            }
        }
    }

    /**
     * Returns the selected promotions still in the current list whose minimum is above zero and
     * not exceeded by the order. Here an equal value counts, so R$ 50,00 against a minimum of R$
     * 50,00 is listed. Returns null when nothing is selected and an empty list when none qualify.
     * Needs both the set and the order to exist.
     */
    public ArrayList<Promocao> vrMininoPromocoes() {
        if (mPromocoesAdicionadas.size() > 0) {
            ArrayList<Promocao> lista = new ArrayList<>(mPromocoesAdicionadas);
            lista.retainAll(getList());
            ArrayList<Promocao> listaAux = new ArrayList<>();
            for (int i = 0; i < lista.size(); i++) {
                if (lista.get(i).getValorMinimoPromo() > 0) {
                    if (mPedido.getValorMercadoria() <= lista.get(i).getValorMinimoPromo()) {
                        listaAux.add(lista.get(i));
                    }

                }
            }
            return listaAux;
        }
        return null;
    }

    /**
     * Implemented by the host screen. onChangeCheckItem receives the selected count and the list
     * size; onClick receives the tapped promotion.
     */
    public interface OnPromocaoListener {
        void onChangeCheckItem(int checkedItens, int size);

        void onClick(Promocao promocao);
    }
}
