/*
 * Shows a list of quote items whose quantity changed, one row per ItemOrcamentoHistorico, each
 * with its product image, code and description, brand, current and struck-through original
 * quantity, prices and discount. The constructor pulls the Formatter from the application
 * component before any row can be bound. onBindViewHolder loads the product's image file if it
 * exists on disk and otherwise a placeholder. It strikes through the gross value only when there
 * is a discount and builds a signed, coloured label with an arrow icon for the quantity change.
 * ViewHolder finds every view once and hides the shared layout's sections that this list does not
 * use.
 */
package br.com.midatec.afv.pedido.modulos.orcamento;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.StrikethroughSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.Group;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import br.com.midatec.afv.R;
import br.com.midatec.afv.app.GuaApp;
import br.com.midatec.format.Formatter;
import br.com.midatec.util.BaseAdapter;
import br.com.midatec.util.FormatUtil;
import br.com.midatec.util.MathUtil;
import br.com.midatec.util.Utils;
import br.com.midatec.util.ViewUtil;

import com.squareup.picasso.Picasso;

import androidx.core.content.ContextCompat;

import java.io.File;
import java.util.List;

import javax.inject.Inject;

public class ItemAlteradoAdapter extends BaseAdapter<ItemOrcamentoHistorico> {

    /**
     * Set by the injection call in the constructor; onBindViewHolder uses it for the unit price,
     * so it must be filled before the first bind.
     */
    @Inject
    Formatter mFormatter;

    public ItemAlteradoAdapter(Context context, List<ItemOrcamentoHistorico> items) {
        super(context, items);

        // Runs after super so the base adapter already holds the items, and before RecyclerView
        // can call onBindViewHolder.
        GuaApp.getInstance().getAppComponent().inject(this);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());

        // attachToRoot is false because RecyclerView attaches the row itself; passing parent still
        // lets the root's layout params apply.
        View view = layoutInflater.inflate(R.layout.item_venda_historico_list, parent, false);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        final ViewHolder holder = (ViewHolder)viewHolder;
        final ItemOrcamentoHistorico item = getItem(position);

        // A null item leaves a recycled holder showing the previous row's content.
        if (item != null) {
            // The path is built from the product code; the image is read from local storage, not
            // from the network.
            File file = new File(Utils.retornaNomeImagem(item.getCodigoProduto(), 1, true));

            if (file.exists()) {
                Picasso.get()
                        .load(file)
                        .fit()
                        .centerCrop()
                        .into(holder.img);
            } else {
                Picasso.get()
                        .load(R.drawable.sem_imagem)
                        .fit()
                        .centerCrop()
                        .into(holder.img);
            }

            ViewUtil.setValue(item.getCodigoProduto() + " - " + item.getDescricaoProduto(), holder.textCodigoDescricao);
            ViewUtil.setValue(item.getMarca(), holder.textMarca);
            ViewUtil.setValue(item.getQuantidadeAtualFormatada(), holder.textQuantidadeEmbalagem);
            ViewUtil.setValue(FormatUtil.toDecimalCifrao(item.getValorTotal()), holder.textValorTotal);
            ViewUtil.setValue(FormatUtil.toDecimalCifrao(item.getValorBruto()), holder.textValorBruto);
            ViewUtil.setValue(mFormatter.toDecimalCifrao(item.getValorUnitario()), holder.textValorUnitario);

            // Both sides pass through the same four-place rounding, so the discount must stay
            // positive after rounding for the discount group to show.
            if (MathUtil.Arre(item.getPercDesconto(), 4) > MathUtil.Arre(0.0, 4)) {
                holder.viewDesconto.setVisibility(View.VISIBLE);

                // OR adds only the strike-through bit and keeps the other paint flags.
                int paintFlags = holder.textValorBruto.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG;
                holder.textValorBruto.setPaintFlags(paintFlags);

                ViewUtil.setValue(FormatUtil.toPercent(item.getPercDesconto()), holder.textPercentualDesconto);
            } else {
                holder.viewDesconto.setVisibility(View.GONE);

                // The holder may be recycled from a discounted row, so the strike-through bit is
                // cleared with AND NOT while every other flag is kept.
                int paintFlags = holder.textValorBruto.getPaintFlags() & (~ Paint.STRIKE_THRU_TEXT_FLAG);
                holder.textValorBruto.setPaintFlags(paintFlags);
            }

            SpannableString spannableString = new SpannableString(item.getQuantidadeOriginalFormatada());
            // The span covers the whole text, from 0 to its length, so the original quantity is
            // always fully struck through.
            spannableString.setSpan(new StrikethroughSpan(), 0, spannableString.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

            holder.textQuantidadeOriginal.setText(spannableString);

            String alteracao;
            // Kept for removed items; the other branch picks the colour from the sign of the
            // change.
            int color = R.color.black_33;

            if (item.isRemovido()) {
                alteracao = "REMOVIDO";
                // A removed item shows only the label, so the arrow icon is hidden.
                holder.iconAlteracoes.setVisibility(View.GONE);
            } else {
                double qtdAlteracao = item.getQtdAlteracao();

                ViewUtil.setValue(qtdAlteracao, holder.textViewAlteracao);

                // The change is original minus current, so a positive value means the quantity
                // went down and gets '-'. Example: original 10, current 7 gives 3, shown as "-3"
                // plus the trimmed package text with 0 decimals, or 4 decimals when the package is
                // decimal.
                alteracao = String.format("%c%s %s", (qtdAlteracao > 0.0) ? '-' : '+',
                        FormatUtil.toDecimal(Math.abs(qtdAlteracao), item.isEmbalagemDecimal() ? 4 : 0),
                        item.getDescricaoEmbalagem().trim());

                // A decrease keeps the default dark colour, while an increase or a zero change
                // uses green.
                color = (qtdAlteracao > 0.0) ? R.color.black_33 : R.color.green_2f;

                // The descending arrow marks a decrease and the ascending arrow everything else,
                // matching the sign chosen above.
                int icon = (qtdAlteracao > 0.0) ? R.drawable.ic_flecha_decrescente : R.drawable.ic_flecha_crescente;
                Drawable drawable = ContextCompat.getDrawable(viewHolder.itemView.getContext(), icon);

                holder.iconAlteracoes.setImageDrawable(drawable);
                holder.iconAlteracoes.setVisibility(View.VISIBLE);
            }

            ViewUtil.setValue(alteracao, holder.textViewAlteracao);
            // The colour is a resource id, so it is resolved to an actual colour with the row's
            // context.
            holder.textViewAlteracao.setTextColor(ContextCompat.getColor(viewHolder.itemView.getContext(), color));
        }
    }

    static class ViewHolder extends RecyclerView.ViewHolder {

        private final TextView textValorUnitario;
        private final TextView textValorTotal;
        private final TextView textQuantidadeEmbalagem;
        private final TextView textQuantidadeOriginal;
        private final TextView textValorBruto;
        private final TextView textCodigoDescricao;
        private final TextView textMarca;
        private final ImageView img;
        private final Group viewDesconto;
        private final TextView textPercentualDesconto;
        private final TextView textViewAlteracao;
        private final ImageView iconAlteracoes;

        /**
         * The layout is shared, so the constructor also fixes which sections are visible; this
         * happens once per holder, not on each bind.
         */
        public ViewHolder(View view) {
            super(view);

            this.textValorUnitario = (TextView)view.findViewById(R.id.textValorUnitario);
            this.textValorTotal = (TextView)view.findViewById(R.id.textValorTotal);
            this.textQuantidadeEmbalagem = (TextView)view.findViewById(R.id.textQuantidadeEmbalagem);
            this.textQuantidadeOriginal = (TextView)view.findViewById(R.id.textQuantidadeOriginal);
            this.textValorBruto = (TextView)view.findViewById(R.id.textValorBruto);
            this.textCodigoDescricao = (TextView)view.findViewById(R.id.textCodigoDescricao);
            this.textMarca = (TextView)view.findViewById(R.id.textMarca);
            this.textPercentualDesconto = (TextView)view.findViewById(R.id.desconto);
            this.textViewAlteracao = (TextView)view.findViewById(R.id.textViewAlteracao);
            this.img = (ImageView)view.findViewById(R.id.img);
            this.iconAlteracoes = (ImageView)view.findViewById(R.id.iconAlteracoes);
            this.viewDesconto = (Group)view.findViewById(R.id.viewDesconto);

            // Only the quantity section is forced visible; the price, image, product and
            // price-search sections are hidden for this list.
            view.findViewById(R.id.viewQuantidade).setVisibility(View.VISIBLE);
            view.findViewById(R.id.viewValorTabela).setVisibility(View.GONE);
            view.findViewById(R.id.viewValor).setVisibility(View.GONE);
            view.findViewById(R.id.viewImagem).setVisibility(View.GONE);
            view.findViewById(R.id.icPesquisaPreco).setVisibility(View.GONE);
            view.findViewById(R.id.viewProduto).setVisibility(View.GONE);
        }
    }
}
