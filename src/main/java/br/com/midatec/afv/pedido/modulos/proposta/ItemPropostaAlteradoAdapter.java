/*
 * Shows each ItemPropostaHistorico in a RecyclerView list as a card that compares an order item's
 * original state with its current state. onCreateViewHolder inflates item_proposta_alterado. The
 * ViewHolder then looks up its views once, fixes which layout sections are visible and stores the
 * default text colors of the two changed-price fields. onBindViewHolder fills the card with the
 * product image, code, brand, quantities, prices and discount, the signed quantity change with its
 * color and arrow, and the approval badge. Holders are reused, so most views that a bind changes
 * are set in both branches of their condition, leaving no state from an earlier item. The
 * Formatter used for unit prices is injected in the constructor, before any bind.
 */
package br.com.midatec.afv.pedido.modulos.proposta;

import android.content.Context;
import android.content.res.ColorStateList;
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

import androidx.annotation.NonNull;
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

import java.io.File;
import java.util.List;

import javax.inject.Inject;

import androidx.core.content.ContextCompat;

// Classe responsável pela exibição dos dados no adaptador ItemPropostaAlteradoAdapter.
public class ItemPropostaAlteradoAdapter extends BaseAdapter<ItemPropostaHistorico> {
    // Inicialização da classe ItemPropostaAlteradoAdapter.
    public ItemPropostaAlteradoAdapter(Context context, List<ItemPropostaHistorico> items) {
        super(context, items);
        // Asks the app component to fill the @Inject field mFormatter. This must run before the
        // first onBindViewHolder, which calls mFormatter.toDecimalCifrao for the unit prices.
        GuaApp.getInstance().getAppComponent().inject(this);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
        // The cast holds because onCreateViewHolder only ever creates this adapter's ViewHolder,
        // whatever the view type.
        final ViewHolder holder = (ViewHolder) viewHolder;
        final ItemPropostaHistorico item = getItem(i);
        // Nothing is bound for a null item.
        if (item != null) {
            // Imagem do produto
            File file = new File(
                    Utils.retornaNomeImagem(item.getCodigoProduto(), 1, true));
            // The path comes from Utils.retornaNomeImagem with the product code, 1 and true. When
            // no file exists at that path, R.drawable.logotipo is loaded instead. fit plus
            // centerCrop scales either image to the ImageView's bounds.
            if (file.exists()) {
                Picasso.get().load(file).fit().centerCrop().into(holder.img);
            } else {
                Picasso.get().load(R.drawable.logotipo).fit().centerCrop().into(holder.img);
            }

            // Informações do item
            ViewUtil.setValue(item.getCodigoProduto() + " - " + item.getDescricaoProduto(), holder.textCodigoDescricao);
            // Current quantity text comes from getQuantidadeAtualFormatada: the number with 4 or 0
            // decimal places, followed by the package description.
            ViewUtil.setValue(item.getMarca(), holder.textMarca);
            //Quantidade Atual
            ViewUtil.setValue(item.getQuantidadeAtualFormatada(), holder.textQuantidadeEmbalagem);
            //Valor total
            ViewUtil.setValue(FormatUtil.toDecimalCifrao(item.getValorTotal()), holder.textValorTotal);
            //Valor Bruto
            ViewUtil.setValue(FormatUtil.toDecimalCifrao(item.getValorBruto()), holder.textValorBruto);
            //Valor unitario
            ViewUtil.setValue(mFormatter.toDecimalCifrao(item.getValorUnitario()), holder.textValorUnitario);
            //Valor Bruto Atual
            ViewUtil.setValue(mFormatter.toDecimalCifrao(item.getValorBrutoAtual()), holder.textValorBrutoAlterado);
            //Valor unitario Atual
            ViewUtil.setValue(mFormatter.toDecimalCifrao(item.getValorUnitarioAtual()), holder.textValorUnitarioAlterado);

            // Mostra o desconto apenas se existir
            if (MathUtil.Arre(item.getPercDesconto(), 4) > MathUtil.Arre(0.0, 4)) {
                // Both the discount and zero pass through MathUtil.Arre with 4 before the strict
                // comparison, so a zero or negative percentage hides the discount group.
                holder.viewDesconto.setVisibility(View.VISIBLE);
                // OR-ing the flag strikes through the original gross value and keeps the other
                // paint flags; the else branch clears it with AND NOT.
                holder.textValorBruto.setPaintFlags(holder.textValorBruto.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                ViewUtil.setValue(FormatUtil.toPercent(item.getPercDesconto()), holder.textPercentualDesconto);
            } else {
                holder.viewDesconto.setVisibility(View.GONE);
                // Clearing the flag is needed because a recycled holder may still carry the
                // strike-through from an earlier discounted item.
                holder.textValorBruto.setPaintFlags(holder.textValorBruto.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
            }

            //Quantidade Original
            SpannableString spanString = new SpannableString(item.getQuantidadeOriginalFormatada());
            // The whole original quantity, from 0 to its length, is always struck through so it
            // reads as replaced by the current quantity.
            spanString.setSpan(new StrikethroughSpan(), 0, spanString.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            holder.textQuantidadeOriginal.setText(spanString);

            // Quantidade de alteração
            double qtdAlteracao;
            int corTexto;
            int drawable;
            String alteracao;
            // A removed item shows "REMOVIDO" in red with the arrow hidden. drawable stays
            // unassigned on this path and is read only in the else branch.
            if (item.isRemovido()) {
                alteracao = "REMOVIDO";
                holder.iconAlteracoes.setVisibility(View.GONE);
                corTexto = R.color.red_default;
            } else {
                // qtdAlteracao is original minus current, so a positive value means the quantity
                // went down.
                qtdAlteracao = item.getQtdAlteracao();
                ViewUtil.setValue(qtdAlteracao, holder.textViewAlteracao);

                // Sign and magnitude are built separately. With original 10 and current 7,
                // qtdAlteracao is 3 and the text is '-', then 3 with 0 or 4 decimals, then the
                // trimmed package description. With original 5 and current 8 it is -3, and the
                // text gets '+' and Math.abs gives 3.
                alteracao = String.format("%c%s %s",
                        qtdAlteracao > 0 ? '-' : '+',
                        FormatUtil.toDecimal(
                                Math.abs(qtdAlteracao),
                                item.isEmbalagemDecimal() ? 4 : 0
                        ),
                        item.getDescricaoEmbalagem().trim());

                // A reduction (positive qtdAlteracao) is red with the down-arrow icon; an increase
                // is colorAccent with the up-arrow icon.
                corTexto = qtdAlteracao > 0 ? R.color.red_default : R.color.colorAccent;

                // Setar icone de seta para cima quando aumentar a quantidade e de seta para baixo quando reduzir
                drawable = qtdAlteracao > 0 ? R.drawable.ic_arrow_down_negative : R.drawable.ic_arrow_up_positive;
                //Texte com o icone da seta
                Drawable icon = ContextCompat.getDrawable(viewHolder.itemView.getContext(),drawable);

                holder.iconAlteracoes.setImageDrawable(icon);
                holder.iconAlteracoes.setVisibility(View.VISIBLE);
            }

            // Texto e cor da alteração de quantidade
            ViewUtil.setValue(alteracao, holder.textViewAlteracao);
            // The color resource id picked above is resolved to a color int through ContextCompat
            // with the holder's own context.
            holder.textViewAlteracao.setTextColor(ContextCompat.getColor(viewHolder.itemView.getContext(),corTexto));

            // Cor dos valores alterados conforme o valor unitário atual seja menor ou maior que o original.
            if (item.getValorUnitarioAtual() != item.getValorUnitario()){
                if(item.getValorUnitarioAtual() < item.getValorUnitario() ){
                    holder.textValorUnitarioAlterado.setTextColor(ContextCompat.getColor(viewHolder.itemView.getContext(),R.color.red_default));
                    holder.textValorBrutoAlterado.setTextColor(ContextCompat.getColor(viewHolder.itemView.getContext(),R.color.red_default));
                } else {
                    holder.textValorUnitarioAlterado.setTextColor(ContextCompat.getColor(viewHolder.itemView.getContext(),R.color.colorAccent));
                    holder.textValorBrutoAlterado.setTextColor(ContextCompat.getColor(viewHolder.itemView.getContext(),R.color.colorAccent));
                }
            } else {
                holder.textValorUnitarioAlterado.setTextColor(holder.corPadraoValorUnitarioAlterado);
                holder.textValorBrutoAlterado.setTextColor(holder.corPadraoValorBrutoAlterado);
            }

            // Removed items always land in the "REPROVADO" branch, because
            // ItemPropostaHistorico.from sets aprovado to false when there is no altered item.
            if (item.isAprovado()) {
                holder.textAprovadoReprovado.setBackgroundColor(ContextCompat.getColor(viewHolder.itemView.getContext(),R.color.colorAccent));
                holder.textAprovadoReprovado.setText("APROVADO");
            } else {
                holder.textAprovadoReprovado.setBackgroundColor(ContextCompat.getColor(viewHolder.itemView.getContext(),R.color.red_default));
                holder.textAprovadoReprovado.setText("REPROVADO");
            }

        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        //Cria OS ITENS DA LISTA DO ADAPTADOR
        LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
        // Passing false for attachToRoot lets the parent size the view's layout params while the
        // RecyclerView does the attaching itself. The view type i is ignored, since there is a
        // single layout.
        View view = inflater.inflate(R.layout.item_proposta_alterado, viewGroup, false);
        return new ViewHolder(view);
    }

    //Adapitador da View_Holder.
    static class ViewHolder extends RecyclerView.ViewHolder {

        private final TextView textValorUnitario;  //TextVIew(preço) do adaptador...
        private final TextView textValorTotal;     //TextVIew di valor total.
        private final TextView textQuantidadeEmbalagem; //TextVIew de quantidadde da embalagem.
        private final TextView textQuantidadeOriginal; //TextVIew de quantidadde original.
        private final TextView textValorBruto;      //TextVIew do valor bruto.
        private final TextView textCodigoDescricao; //TextVIew do texto/ valor da descrição nos produtos.
        private final TextView textMarca;           //TextVIew de marca
        private final TextView textPercentualDesconto;//TextVIew do percentual de desconto.
        /**
         * Holds the signed quantity change, or "REMOVIDO".
         */
        private final TextView textViewAlteracao;
        private final ImageView img;                //Image da tabela de Produto.
        private final ImageView iconAlteracoes;     //Icone de seta para cima ou seta para baixo
        private final Group viewDesconto;           //Grupo de views do Desconto.
        private final TextView textValorUnitarioAlterado; //TextVIew do valor unitario alterado.
        private final TextView textValorBrutoAlterado; //TextVIew do valor bruto alterado.
        /**
         * Badge whose text and background show approval.
         */
        private final TextView textAprovadoReprovado;
        private final ColorStateList corPadraoValorUnitarioAlterado; //Cor original do valor unitario alterado.
        private final ColorStateList corPadraoValorBrutoAlterado;    //Cor original do valor bruto alterado.

        //Inicialização do ViewHolder.
        public ViewHolder(View itemView) {
            super(itemView);
            textValorUnitario = (TextView) itemView.findViewById(R.id.text_valor_unitario);
            textValorTotal = (TextView) itemView.findViewById(R.id.text_valor_total);
            textQuantidadeEmbalagem = (TextView) itemView.findViewById(R.id.text_quantidade_embalagem);
            textQuantidadeOriginal = (TextView) itemView.findViewById(R.id.text_quantidade_original);
            textValorBruto = (TextView) itemView.findViewById(R.id.text_valor_bruto);
            textCodigoDescricao = (TextView) itemView.findViewById(R.id.text_codigo_descricao);
            textMarca = (TextView) itemView.findViewById(R.id.text_marca);
            textPercentualDesconto = (TextView) itemView.findViewById(R.id.text_percentual_desconto);
            textViewAlteracao = itemView.findViewById(R.id.txt_quantidade_alteracao);
            img = (ImageView) itemView.findViewById(R.id.img_imagem_produto);
            iconAlteracoes = (ImageView) itemView.findViewById(R.id.icon_indicativo_alteracao);
            viewDesconto = itemView.findViewById(R.id.groupDesconto);
            textValorUnitarioAlterado = itemView.findViewById(R.id.text_valor_unitario_alterado);
            textValorBrutoAlterado = itemView.findViewById(R.id.text_valor_bruto_alterado);
            textAprovadoReprovado = itemView.findViewById(R.id.textAprovadoReprovado);
            // Read before any bind recolors these fields, so the equal-price branch can restore
            // the layout's own colors.
            corPadraoValorUnitarioAlterado = textValorUnitarioAlterado.getTextColors();
            corPadraoValorBrutoAlterado = textValorBrutoAlterado.getTextColors();

            // Ajusta a visibilidade das seções do layout
            itemView.findViewById(R.id.view_geral).setVisibility(View.VISIBLE);
            itemView.findViewById(R.id.groupItemLive).setVisibility(View.GONE);
            itemView.findViewById(R.id.groupComboAndPedidoItem).setVisibility(View.GONE);
            itemView.findViewById(R.id.group_percentual_desconto).setVisibility(View.GONE);
            itemView.findViewById(R.id.group_alteracoes).setVisibility(View.GONE);
            itemView.findViewById(R.id.groupItemRemocaoPedido).setVisibility(View.GONE);

        }
    }

    /**
     * Package-visible rather than private, so ItemPropostaAlteradoAdapter_MembersInjector in the
     * same package can assign it directly.
     */
    @Inject
    Formatter mFormatter;
}
