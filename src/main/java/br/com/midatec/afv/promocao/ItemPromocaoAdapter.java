/*
 * Builds a sticky-header list of one promotion's items, split into a section for items counted as
 * added to the order and a section for items not added. The constructor injects the current order
 * and then sorts the items once, so later changes to the items do not move them between sections
 * until a new adapter is built. Each row shows the image, description, quantities, a
 * struck-through original price and the promotional price. Missing prices are computed on first
 * bind and written back onto the item, using the injected order's price table, company, client and
 * payment terms. For bonus promotions the rows show the bonus quantity instead of prices.
 */
package br.com.midatec.afv.promocao;

import android.graphics.Paint;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.Group;
import androidx.core.content.ContextCompat;

import br.com.midatec.afv.R;
import br.com.midatec.afv.app.GuaApp;
import br.com.midatec.afv.dados.ItemPedidoProm;
import br.com.midatec.afv.dados.Pedido;
import br.com.midatec.afv.dados.PrecoProduto;
import br.com.midatec.afv.dados.Promocao;
import br.com.midatec.afv.parametro.Param;
import br.com.midatec.afv.persistence.PrecoProdutoRep;
import br.com.midatec.util.FormatUtil;
import br.com.midatec.util.MathUtil;
import br.com.midatec.util.Utils;
import br.com.midatec.util.ViewUtil;

import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import org.zakariya.stickyheaders.SectioningAdapter;

public class ItemPromocaoAdapter extends SectioningAdapter {

    /**
     * Set by the injection in the constructor; buscaValorSemDesc and calculaPreco read it, so it
     * must be set before any row binds.
     */
    @Inject
    public Pedido pedido;
    private final Promocao mPromocao;
    private final List<SectionPromocao> sections;

    public ItemPromocaoAdapter(Promocao promocao) {
        GuaApp.getInstance().getPedidoComponent().inject(this);
        mPromocao = promocao;
        sections = new ArrayList<>();
        bindSections();
    }

    private SectionPromocao bindNewSection(SectionPromocao.Type type) {
        SectionPromocao sectionPromocao = new SectionPromocao();
        sectionPromocao.setType(type);
        return sectionPromocao;
    }

    private void bindSections() {
        SectionPromocao sectionAdicionado = bindNewSection(SectionPromocao.Type.ADICIONADO);
        SectionPromocao sectionNaoAdicionado = bindNewSection(SectionPromocao.Type.NAO_ADICIONADO);
        // Bonus promotions list their bonus items; every other promotion lists its promotion
        // items.
        List<ItemPedidoProm> itens = mPromocao.isBonificacao() ?
                mPromocao.getItensBonif() : mPromocao.getItensPromocao();
        for (ItemPedidoProm itemPromocao : itens) {
            // When both the promotion and the item carry price tables, an item counts as added
            // only if its quantity is positive and the promotion's table list contains the item's
            // table; otherwise a positive quantity alone is enough. For example, an item with
            // quantity 3 and a table missing from the promotion's list goes to the not-added
            // section, while quantity 0 always goes there.
            if (mPromocao.getTabelasPreco() != null
                    && !mPromocao.getTabelasPreco().isEmpty()
                    && itemPromocao.getTabelaPreco() != null
                    && !itemPromocao.getTabelaPreco().isEmpty()) {
                if (itemPromocao.getQtde() > 0 && mPromocao.getTabelasPreco().contains(itemPromocao.getTabelaPreco())) {
                    sectionAdicionado.addLista(itemPromocao);
                } else {
                    sectionNaoAdicionado.addLista(itemPromocao);
                }
            } else {
                if (itemPromocao.getQtde() > 0) {
                    sectionAdicionado.addLista(itemPromocao);
                } else {
                    sectionNaoAdicionado.addLista(itemPromocao);
                }
            }
        }

        // Empty sections are left out, so there are 0, 1 or 2 sections and index 0 can hold either
        // type; code must read a section's type rather than rely on its index.
        if (!sectionAdicionado.getListaList().isEmpty()) {
            sections.add(sectionAdicionado);
        }
        if (!sectionNaoAdicionado.getListaList().isEmpty()) {
            sections.add(sectionNaoAdicionado);
        }
    }

    @Override
    public int getNumberOfItemsInSection(int section) {
        return sections.get(section).getListaList().size();
    }

    @Override
    public int getNumberOfSections() {
        return sections.size();
    }

    /**
     * Returns the adapter's own list, not a copy, so changing it changes what the adapter reports.
     */
    public List<SectionPromocao> getSections() {
        return sections;
    }

    @Override
    public void onBindHeaderViewHolder(SectioningAdapter.HeaderViewHolder headerViewHolder, int sectionIndex, int headerType) {
        ((HeaderViewHolder) headerViewHolder).bind(sections.get(sectionIndex));
    }

    @Override
    public void onBindItemViewHolder(SectioningAdapter.ItemViewHolder itemViewHolder, int sectionIndex
            , int itemPosition, int itemType) {
        ((ItemPromocaoViewHolder) itemViewHolder).bind(sections.get(sectionIndex).getListaList().get(itemPosition));
    }

    @NonNull
    @Override
    public GhostHeaderViewHolder onCreateGhostHeaderViewHolder(ViewGroup viewGroup) {
        // The ghost header is an empty view with full width and wrapping height.
        View view = new View(viewGroup.getContext());
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new GhostHeaderViewHolder(view);
    }

    @Override
    public ItemPromocaoViewHolder onCreateItemViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.list_item_promocao, viewGroup, false);
        return new ItemPromocaoViewHolder(view);
    }

    @Override
    public HeaderViewHolder onCreateHeaderViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.layout_item_pedido_header, viewGroup, false);
        return new HeaderViewHolder(view);
    }

    @Override
    public boolean doesSectionHaveHeader(int section) {
        // Every section gets a header, even when it is the only section.
        return true;
    }

    class HeaderViewHolder
            extends SectioningAdapter.HeaderViewHolder {

        HeaderViewHolder(View itemView) {
            super(itemView);
        }

        /**
         * Only the added section uses its name as a format pattern, filled with the plural
         * resource for its item count: bonus plurals for bonus promotions, product plurals
         * otherwise. With 3 items, the quantity string for 3 is built with 3 as its argument and
         * put into the pattern. The not-added section shows its name unchanged.
         */
        void bind(SectionPromocao sectionPromocao) {
            String title = sectionPromocao.getType().getName();
            if (sectionPromocao.getType().equals(SectionPromocao.Type.ADICIONADO)) {
                title = String.format(sectionPromocao.getType().getName(), itemView.getResources()
                        .getQuantityString(mPromocao.isBonificacao() ? R.plurals.bonif :
                                        R.plurals.produto,
                                Math.abs(sectionPromocao.getListaList().size()),
                                Math.abs(sectionPromocao.getListaList().size())));

            }

            ViewUtil.setValue(title, itemView.findViewById(R.id.tv_label_sticky_header));
        }
    }

    class ItemPromocaoViewHolder
            extends SectioningAdapter.ItemViewHolder {

        private final ImageView imagem;
        private final TextView textViewProduto;
        private final TextView textViewQtdeVendida;
        private final TextView textViewDesconto;
        private final TextView textViewValorDe;
        private final TextView textViewLabelPor;
        private final TextView textViewValorPor;
        private final TextView textViewQtdeBonificada;
        private final Group groupValorDesconto;
        private final Group groupBonificado;

        public ItemPromocaoViewHolder(View itemView) {
            super(itemView);

            imagem = itemView.findViewById(R.id.image_produto);
            textViewProduto = itemView.findViewById(R.id.text_view_product_description);
            textViewQtdeVendida = itemView.findViewById(R.id.text_view_quantidade_vendida);
            textViewDesconto = itemView.findViewById(R.id.text_view_desconto);
            textViewValorDe = itemView.findViewById(R.id.text_view_valor_de);
            textViewLabelPor = itemView.findViewById(R.id.text_view_label_valor_por);
            textViewValorPor = itemView.findViewById(R.id.text_view_valor_por);
            textViewQtdeBonificada = itemView.findViewById(R.id.text_view_qtde_bonificada);
            groupValorDesconto = itemView.findViewById(R.id.group_valor_desconto);
            groupBonificado = itemView.findViewById(R.id.group_bonificado);
        }

        private void bind(ItemPedidoProm itemPromocao) {
            carregaImagem(itemPromocao.getCodigoProduto());
            setProdutoDescricao(itemPromocao);
            setQtdeVendida(itemPromocao);
            setDesconto(itemPromocao);
            setValorDe(itemPromocao);
            setValorPor(itemPromocao);
            setQtdeBonificada(itemPromocao);

            // Bonus promotions show the bonus group and hide the price and discount group; every
            // other promotion does the opposite.
            groupBonificado.setVisibility(mPromocao.isBonificacao() ? View.VISIBLE : View.GONE);
            groupValorDesconto.setVisibility(mPromocao.isBonificacao() ? View.GONE : View.VISIBLE);
        }

        /**
         * Fills the discounted price only while none is stored (zero or less). Discount promotions
         * delegate to aplicaDesconto, fixed-value promotions copy the promotion's value, and any
         * other kind leaves the price unset.
         */
        private void buscaValorComDesc(ItemPedidoProm itemPromocao) {
            if(itemPromocao.getValorComDescProm() <= 0.0d) {
                if (mPromocao.isDesconto()) {
                    itemPromocao.aplicaDesconto(mPromocao);
                } else if (mPromocao.isValor()) {
                    itemPromocao.setValorComDescProm(mPromocao.getValor());
                }
            }
        }

        private void buscaValorSemDesc(ItemPedidoProm itemPromocao) {
            // Skipped for bonus promotions and for items that already have a positive original
            // price, so the database lookup does not repeat on each rebind once a price is stored.
            if (!mPromocao.isBonificacao() && itemPromocao.getValorSemDescProm() <= 0.0d) {
                double preco = 0.0d;

                final PrecoProdutoRep precoRep = PrecoProdutoRep.getInstance(itemView.getContext());
                // Looks the price up by product, the order's price table, the sale unit, the
                // company and the client, passing a null client code when the order has no client.
                PrecoProduto precoProduto = precoRep.getPrecoItem(itemPromocao.getCodigoProduto()
                        , pedido.getTabelaPreco().getCodigo()
                        , itemPromocao.getUnidadeVenda()
                        , pedido.getEmpresa().getCodigo()
                        , pedido.getCliente() != null ?
                                pedido.getCliente().getCodigoCliente() : null);
                // With no price found, 0 goes through calculaPreco and comes out as 0. Storing 0
                // keeps the condition above true, so the lookup runs again on the next bind.
                if (precoProduto != null) {
                    preco = precoProduto.getPreco(itemPromocao.getQtde());
                }

                preco = calculaPreco(pedido, preco);
                itemPromocao.setValorSemDescProm(preco);
            }
        }

        /**
         * Multiplies the table price by the order's payment-term factor and its header discount
         * factor. It then adds the client's table percentage when aplicaPercentualTabela is false,
         * divides out the header bonus percentage when the parameter enables it, and rounds to the
         * company's decimals. Example: a price of 10 with a combined factor of 0.9 gives 9; with a
         * bonus percentage of 10 it becomes 9 / 0.9 = 10.
         */
        private double calculaPreco(Pedido pedido, double preco) {
            preco *= pedido.retornaFatorFinanceiro(pedido.getCondicaoPagto())
                    * MathUtil.percentualToFator(pedido.getDesconto());
            if (pedido.getCliente() != null && !pedido.getCliente().aplicaPercentualTabela()) {
                preco += preco * MathUtil.toPercentual(pedido.getCliente().getPercentualTabela());
            }
            if (Param.getParam().isConsPercBoniCabFatorFormPreco()) {
                double percentualBonifCab = pedido.getPercentualBonificacao();
                if (percentualBonifCab != 0) {
                    preco = (preco / ((100 - (percentualBonifCab)) / 100));
                }
            }
            preco = MathUtil.Arre(preco, pedido.getEmpresa().getEmpresaDecimais());
            return preco;
        }

        private void carregaImagem(String codigoProduto) {
            // The image file path comes from Utils.retornaNomeImagem for the product code. Picasso
            // shows the same icon while loading and when loading fails, and resizes the image to a
            // square of produto_imagem_picasso_target_size, center-cropped.
            final File file = new File(Utils.retornaNomeImagem(codigoProduto, 1, true));
            if (imagem != null) {
                Picasso.get()
                        .load(file)
                        .error(R.drawable.ic_photo_black_24dp)
                        .placeholder(R.drawable.ic_photo_black_24dp)
                        .resizeDimen(R.dimen.produto_imagem_picasso_target_size,
                                R.dimen.produto_imagem_picasso_target_size)
                        .centerCrop()
                        .into(imagem);
            }
        }

        private int getColor(int color) {
            return ContextCompat.getColor(itemView.getContext(), color);
        }

        private String getString(int id, Object... params) {
            return itemView.getResources().getString(id, params);
        }

        /**
         * INVISIBLE rather than GONE keeps the discount view's space in the layout when no
         * discount is shown.
         */
        private void setDesconto(ItemPedidoProm itemPromocao) {
            if (mPromocao.isDesconto() && itemPromocao.getPercDesconto() > 0.0d) {
                textViewDesconto.setText(FormatUtil.toPercent(itemPromocao.getPercDesconto()));
                textViewDesconto.setVisibility(View.VISIBLE);
            } else {
                textViewDesconto.setVisibility(View.INVISIBLE);
            }
        }

        private void setProdutoDescricao(ItemPedidoProm itemPromocao) {
            textViewProduto.setText(itemView.getContext()
                    .getString(R.string.produto_item_pedido
                            , itemPromocao.getCodigoProduto()
                            , itemPromocao.getDescricao()));
        }

        private void setQtdeBonificada(ItemPedidoProm itemPromocao) {
            ViewUtil.setValue(itemPromocao.getQtde(), textViewQtdeBonificada);
        }

        /**
         * Must run after setQtdeVendida has set the text, because it appends " | " and the maximum
         * quantity, then colours only the appended value. The span runs from the text length minus
         * the value's length to the end, so the separator keeps its normal colour. The colour is
         * R.color.vermelho when isValidaQuantidadeMaxPromocao is true and R.color.teal_500
         * otherwise.
         */
        private void setQtdeMaxima(ItemPedidoProm itemPromocao) {
            if(mPromocao.isDesconto()
                    && itemPromocao.getQtdeMaxima() > 0) {
                String value = getString(R.string.qtde_max, itemPromocao.calculaQtdeMaximaUnidade());
                textViewQtdeVendida.append(" | ".concat(value));
                SpannableString spannableString = new SpannableString(textViewQtdeVendida.getText());
                int color = itemPromocao.isValidaQuantidadeMaxPromocao() ?
                        R.color.vermelho : R.color.teal_500;
                spannableString.setSpan(new ForegroundColorSpan(getColor(color))
                        , textViewQtdeVendida.getText().length() - value.length()
                        , textViewQtdeVendida.getText().length()
                        , Spanned.SPAN_INCLUSIVE_INCLUSIVE);

                textViewQtdeVendida.setText(spannableString);
            }
        }

        /**
         * For non-bonus promotions the item quantity follows the sold quantity after " | ".
         * setQtdeMaxima is called last because it appends to this text.
         */
        private void setQtdeVendida(ItemPedidoProm itemPromocao) {
            String quantidadeVendida = getString(R.string.qtd_vendida, itemPromocao.getUnidadeVendida());
            String qtdeItem = getString(R.string.qtde_item, itemPromocao.getQtde());

            textViewQtdeVendida.setText(quantidadeVendida
                    .concat(!mPromocao.isBonificacao() ? " | ".concat(qtdeItem) : ""));

            setQtdeMaxima(itemPromocao);
        }

        /**
         * buscaValorSemDesc runs first so the original price is filled before it is shown. The
         * strike-through flag is ORed into the existing paint flags so the other flags are kept.
         */
        private void setValorDe(ItemPedidoProm itemPromocao) {
            buscaValorSemDesc(itemPromocao);
            textViewValorDe.setPaintFlags(textViewValorDe.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            textViewValorDe.setText(FormatUtil.toDecimalCifrao(itemPromocao.getValorSemDescProm()));
        }

        /**
         * Discount promotions show the item's discounted price, computing it if needed; every
         * other promotion shows the promotion's own value. The colour follows the same added rule
         * as bindSections: R.color.teal_700 for added items and R.color.vermelho otherwise, so the
         * price colour matches the item's section.
         */
        private void setValorPor(ItemPedidoProm itempedidoprom) {
            double valor;
            if (mPromocao.isDesconto()) {
                buscaValorComDesc(itempedidoprom);
                valor = itempedidoprom.getValorComDescProm();
            } else {
                valor = mPromocao.getValor();
            }

            int color;
            if (mPromocao.getTabelasPreco() != null
                    && !mPromocao.getTabelasPreco().isEmpty()
                    && itempedidoprom.getTabelaPreco() != null
                    && !itempedidoprom.getTabelaPreco().isEmpty()) {
                if (itempedidoprom.getQtde() > 0 && mPromocao.getTabelasPreco().contains(itempedidoprom.getTabelaPreco())) {
                    color = getColor(R.color.teal_700);
                } else {
                    color = getColor(R.color.vermelho);
                }
            } else {
                if (itempedidoprom.getQtde() > 0) {
                    color = getColor(R.color.teal_700);
                } else {
                    color = getColor(R.color.vermelho);
                }
            }
            textViewLabelPor.setTextColor(color);
            textViewValorPor.setTextColor(color);
            textViewValorPor.setText(FormatUtil.toDecimalCifrao(valor));
        }
    }
}
