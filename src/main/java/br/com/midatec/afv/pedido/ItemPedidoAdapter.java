/*
 * Binds each ItemPedido to a row of R.layout.adapter_item_pedido on top of BaseItemPedidoAdapter,
 * whose onBindViewHolder runs first and whose ViewHolder this one extends. Each row shows taxes
 * (ST, FCP, IPI), commission, a margin scaled by the operational adjustment index, and nested
 * lists for future stock and multi-instance lines. With actions disabled, the constructor takes an
 * original budget from OrcamentoWebHistorico, and every bound row compares its sold quantity with
 * that budget. The web budget and proposal flags are set after construction and decide whether the
 * quantity change group and the approval badge appear.
 */
package br.com.midatec.afv.pedido;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StrikethroughSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.constraintlayout.widget.Group;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.RecyclerView;

import br.com.midatec.afv.R;
import br.com.midatec.afv.app.GuaApp;
import br.com.midatec.afv.dados.HistoricoEstoqueEmpresaFuturo;
import br.com.midatec.afv.dados.ItemPedido;
import br.com.midatec.afv.dados.ItemPedidoMultiInstancia;
import br.com.midatec.afv.dados.Pedido;
import br.com.midatec.afv.parametro.Param;
import br.com.midatec.afv.pedido.modulos.orcamento.OrcamentoWebHistorico;
import br.com.midatec.afv.pedido.multiplasintancias.MultiOrderItem;
import br.com.midatec.afv.pedidomultiloja.BaseItemPedido;
import br.com.midatec.util.FormatUtil;
import br.com.midatec.util.StringUtils;
import br.com.midatec.util.Utils;
import br.com.midatec.util.view.CircleStatusView;

import java.util.ArrayList;
import java.util.List;

public class ItemPedidoAdapter extends BaseItemPedidoAdapter {
    /**
     * Null when actions are enabled, otherwise whatever OrcamentoWebHistorico.INSTANCE.getDados()
     * held at construction; a non-null value turns on the quantity comparison in onBindViewHolder.
     */
    private final Pedido pedidoOrcamentoOriginal;
    /**
     * Only when true does a non-zero quantity difference make the change group visible; the setter
     * does not request a rebind, so it must be set before rows are bound.
     */
    private boolean mIsOrcamentoWeb;
    /**
     * When true, items flagged as blocked in the proposal get the APROVADO or REPROVADO badge.
     */
    private boolean mIsPropostaWeb;
    /**
     * Shows the margin group only while the semaforo parameter is off; with the semaforo on, this
     * flag is ignored.
     */
    private final boolean isExibeValorMargem;

    /**
     * Delegates with both isExibeValorMargem and showAlteracoes set to true.
     */
    public ItemPedidoAdapter(BasePedidoAdapterInterface basePedidoAdapterInterface, List<ItemPedido> itemPedidoList, boolean enableActions, int casasDecimais) {
        this(basePedidoAdapterInterface, itemPedidoList, true, enableActions, true, casasDecimais);
    }

    /**
     * Scans the original budget's items linearly using BaseItemPedido.equals and returns the first
     * match's sold quantity. It returns 0.0 when there is no original budget or no match, so an
     * item added after the budget shows its whole quantity as an increase.
     */
    private double getQtdItemOrcamento(ItemPedido itemPedido) {
        if (pedidoOrcamentoOriginal != null) {
            for (BaseItemPedido itemOrcamento : pedidoOrcamentoOriginal.getItens()) {
                if (itemOrcamento.equals(itemPedido)) {
                    return itemOrcamento.getQuantidadeVendida();
                }
            }
        }

        return 0.0;
    }

    /**
     * Read-only mode shows the cut and billed groups and texts; for items with no cut quantity,
     * onBindViewHolder hides both groups again.
     */
    @Override
    protected void actionsDisabled(BaseItemPedidoAdapter.ViewHolder holder) {
        ViewHolder holderItem = (ViewHolder) holder;

        holderItem.viewCorte.setVisibility(View.VISIBLE);
        holderItem.viewFaturado.setVisibility(View.VISIBLE);
        holderItem.textQuantidadeCortada.setVisibility(View.VISIBLE);
        holderItem.textQuantidadeFaturada.setVisibility(View.VISIBLE);
    }

    /**
     * Editable mode hides the cut and billed information and the quantity change group, since no
     * original budget is loaded for comparison.
     */
    @Override
    protected void actionsEnabled(BaseItemPedidoAdapter.ViewHolder holder) {
        ViewHolder holderItem = (ViewHolder) holder;

        holderItem.viewCorte.setVisibility(View.GONE);
        holderItem.viewFaturado.setVisibility(View.GONE);
        holderItem.textQuantidadeCortada.setVisibility(View.GONE);
        holderItem.textQuantidadeFaturada.setVisibility(View.GONE);

        holderItem.groupAlteracao.setVisibility(View.GONE);
    }

    public boolean isIsOrcamentoWeb() {
        return mIsOrcamentoWeb;
    }

    public boolean ismIsPropostaWeb() {
        return mIsPropostaWeb;
    }

    public void setIsOrcamentoWeb(boolean isOrcamento) {
        this.mIsOrcamentoWeb = isOrcamento;
    }

    public void setmIsPropostaWeb(boolean mIsPropostaWeb) {
        this.mIsPropostaWeb = mIsPropostaWeb;
    }


    /**
     * Keeps isExibeValorMargem true and lets the caller choose showAlteracoes.
     */
    public ItemPedidoAdapter(BasePedidoAdapterInterface basePedidoAdapterInterface, List<ItemPedido> itemPedidoList, boolean enableActions, boolean showAlteracoes, int casasDecimais) {
        this(basePedidoAdapterInterface, itemPedidoList, true, enableActions, showAlteracoes, casasDecimais);
    }

    public ItemPedidoAdapter(BasePedidoAdapterInterface basePedidoAdapterInterface,
                             List<ItemPedido> itemPedidoList,
                             boolean enableActions,
                             boolean isExibeValorMargem,
                             boolean showAlteracoes,
                             int casasDecimais) {
        // The base constructor runs first and receives every argument except isExibeValorMargem.
        super(basePedidoAdapterInterface, itemPedidoList, enableActions, showAlteracoes, casasDecimais);

        this.isExibeValorMargem = isExibeValorMargem;
        // Fills this adapter's injected dependencies through the application component before any
        // row is bound.
        GuaApp.getInstance().getAppComponent().inject(this);
        // Binds to enableActions: only a read-only list compares against the stored web budget.
        pedidoOrcamentoOriginal = enableActions ? null : OrcamentoWebHistorico.INSTANCE.getDados();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflates without attaching to the parent, because RecyclerView attaches the row itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_item_pedido, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(BaseItemPedidoAdapter.ViewHolder holder, int position) {
        // The base class binds the common fields first; the rest of this method adjusts values and
        // visibility for this layout.
        super.onBindViewHolder(holder, position);

        ItemPedido itemPedido = mItemList.get(position);

        // A null entry leaves the row as the base bind left it.
        if (itemPedido == null) {
            return;
        }
        ViewHolder holderItem = (ViewHolder) holder;

        // In read-only mode, the cut and billed groups are shown only when some quantity was cut,
        // using the item's own descriptions; otherwise both are hidden.
        if (!enableActions){
            if(itemPedido.getQuantidadeCortada() > 0) {
                holderItem.viewCorte.setVisibility(View.VISIBLE);
                holderItem.viewFaturado.setVisibility(View.VISIBLE);

                String textQuantidadeCortada = itemPedido.getDescricaoQuantidadeCortada();
                String textQuantidadeFaturada = itemPedido.getDescricaoQuantidadeFaturada();
                holderItem.textQuantidadeCortada.setText(textQuantidadeCortada);
                holderItem.textQuantidadeFaturada.setText(textQuantidadeFaturada);
            }else{
                holderItem.viewCorte.setVisibility(View.GONE);
                holderItem.viewFaturado.setVisibility(View.GONE);
            }
        }

        // The FCP value goes into the view held as textValorFCT.
        holderItem.textValorST.setText(FormatUtil.toDecimalCifrao(itemPedido.getValorST()));
        holderItem.textValorFCT.setText(FormatUtil.toDecimalCifrao(itemPedido.getValorFCP()));
        holderItem.textValorIPI.setText(FormatUtil.toDecimalCifrao(itemPedido.getValorIPI()));
        // With commission turned off, the percentage and the value show an em dash, while the
        // commission base is still shown.
        holderItem.textPercentualComissao.setText(!Param.getParam().isComissao() ? "—" : FormatUtil.toPercent(itemPedido.getPercentualComissao()));
        holderItem.textValorComissao.setText(Param.getParam().isComissao() ? FormatUtil.toDecimalCifrao(itemPedido.getValorComissao()) : "—");
        holderItem.textBaseComissao.setText(FormatUtil.toDecimalCifrao(itemPedido.getValorBaseComissao()));

        // The index scales the margin only when it is positive. For example, a real margin of 20
        // with an index of 1.1 shows 22, and an index of 0 leaves it at 20.
        double indiceAjusteOperacional = Param.getParam().getIndiceAjusteOperacional();
        double percentualMargem = itemPedido.getMargemReal();
        if (indiceAjusteOperacional > 0)
            percentualMargem = percentualMargem * indiceAjusteOperacional;

        holderItem.textPercentualMargem.setText(FormatUtil.toPercent(percentualMargem));
        // Writes the displayed margin back into the model, so binding a row changes the item's
        // contribution margin.
        itemPedido.setMargemContribuicao(percentualMargem);

        // Quantities for non-decimal packaging get 0 decimal places. A null packaging also gets
        // 0 decimal places.
        holderItem.bindEstoquesFuturos(itemPedido, itemPedido.getEmbalagem() != null && itemPedido.getEmbalagem().isDecimal() ? mCasasDecimais : 0);
        // Filled on every bind, so a recycled row never keeps another item's lines.
        holderItem.bindMultiOrderItems(itemPedido);

        // The mix value appears with 2 decimal places only when positive; zero or a negative value
        // hides both the label and the value.
        if(itemPedido.getValorMix() > 0){
            holderItem.textLabelValorMix.setVisibility(View.VISIBLE);
            holderItem.textValorMix.setVisibility(View.VISIBLE);
            holderItem.textValorMix.setText(FormatUtil.toDecimalCifrao(itemPedido.getValorMix(), 2));
        }else{
            holderItem.textLabelValorMix.setVisibility(View.GONE);
            holderItem.textValorMix.setVisibility(View.GONE);
        }

        // A null status hides the circle; VERDE, AMARELO and VERMELHO map to the green, orange and
        // red status colors.
        if (itemPedido.getStatusMagem() != null) {
            holderItem.statusMargem.setVisibility(View.VISIBLE);
            switch (itemPedido.getStatusMagem()) {
                case VERDE:
                    holderItem.statusMargem.setCircleColor(ContextCompat.getColor(holderItem.itemView.getContext(), R.color.verde_status));
                    break;
                case AMARELO:
                    holderItem.statusMargem.setCircleColor(ContextCompat.getColor(holderItem.itemView.getContext(), R.color.laranja_status));
                    break;
                case VERMELHO:
                    holderItem.statusMargem.setCircleColor(ContextCompat.getColor(holderItem.itemView.getContext(), R.color.vermelho_status));
                    break;
            }
        } else {
            holderItem.statusMargem.setVisibility(View.GONE);
        }

        // The ST and FCP percentages are relative to unit price times quantity. For example, a
        // price of 10 and a quantity of 3 give 30, and an ST of 3 gives 10%. A zero price or
        // quantity makes these double divisions give Infinity or NaN instead of throwing.
        double valorTotalVenda = itemPedido.getValorVenda() * itemPedido.getQuantidadeVendida();
        double percentualST = itemPedido.getValorST() / valorTotalVenda * 100;
        double percentualFCP = itemPedido.getValorFCP() / valorTotalVenda * 100;

        holderItem.textPercentualST.setText(FormatUtil.toPercent(percentualST));
        holderItem.textPercentualFCP.setText(FormatUtil.toPercent(percentualFCP));

        holderItem.textValorUnitarioST.setText(FormatUtil.toDecimalCifrao(itemPedido.getValorSTUnit()));
        holderItem.textValorUnitarioFcp.setText(FormatUtil.toDecimalCifrao(itemPedido.getValorFCPUnit()));


        // Verificar se orcamento original não tem item ou foi alterada a quantidade
        if (pedidoOrcamentoOriginal != null) {
            // The difference is original minus sold, so a positive value means the quantity went
            // down.
            double qtdOriginal = getQtdItemOrcamento(itemPedido);
            double alteracoes = qtdOriginal - itemPedido.getQuantidadeVendida();

            String simbolo;
            int cor;
            // The group is shown only for a non-zero difference in web budget mode; otherwise the
            // symbol is a space and the color is gray, but the texts below are still filled.
            if (alteracoes != 0 && mIsOrcamentoWeb) {
                holderItem.groupAlteracao.setVisibility(View.VISIBLE);

                // For example, original 10 and sold 7 give 3, shown as '-', red and trending down;
                // original 4 and sold 6 give -2, shown as '+', green and trending up.
                char simboloInt = alteracoes > 0 ? '-' : '+';
                simbolo = String.valueOf(simboloInt);
                cor = alteracoes > 0 ? R.color.vermelho : R.color.green_dark;

                int recurso = alteracoes > 0 ? R.drawable.ic_trending_down_24dp : R.drawable.ic_trending_up_24dp;
                Drawable imageRes = AppCompatResources.getDrawable(holderItem.itemView.getContext(), recurso);
                holderItem.iconAlteracoes.setImageDrawable(imageRes);
            } else {
                holderItem.groupAlteracao.setVisibility(View.GONE);
                simbolo = " ";
                cor = R.color.gray;
            }

            // Diferenca
            String textAlteracao = String.format("%c%s %s",
                    simbolo.charAt(0),
                    FormatUtil.toDecimal(Math.abs(alteracoes), itemPedido.getEmbalagem() != null && itemPedido.getEmbalagem().isDecimal() ? 4 : 0),
                    itemPedido.getDescricaoEmbalagem().trim());
            // The text is the symbol, then the absolute difference with 4 decimals for decimal
            // packaging (0 otherwise), then the trimmed packaging description, such as "-3"
            // followed by that description.
            holderItem.textViewAlteracao.setText(textAlteracao);

            // Qtd Original
            String textQtdOriginal = String.format("%s %s", FormatUtil.toDecimal(qtdOriginal, itemPedido.getEmbalagem() != null && itemPedido.getEmbalagem().isDecimal() ? 4 : 0),
                    itemPedido.getDescricaoEmbalagem().trim());
            // The whole original-quantity text is struck through, from index 0 to its length.
            SpannableString spanText = new SpannableString(textQtdOriginal);
            spanText.setSpan(new StrikethroughSpan(), 0, spanText.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            holderItem.textViewQtdOriginal.setText(spanText);

            // cor holds a color resource id, resolved here to a color and applied to both the text
            // and the icon tint (SRC_IN), including the gray neutral case.
            int cor2 = ContextCompat.getColor(holderItem.itemView.getContext(), cor);
            holderItem.textViewAlteracao.setTextColor(cor2);
            holderItem.iconAlteracoes.setColorFilter(cor2, PorterDuff.Mode.SRC_IN);
        } else {
            holderItem.groupAlteracao.setVisibility(View.GONE);
        }


        // Proposta web
        if (mIsPropostaWeb && itemPedido.isItemPropostaBloqueado()) {
            holderItem.textViewItemBloqueado.setVisibility(View.VISIBLE);

            // The badge appears only for blocked items in proposal mode: green with APROVADO when
            // approved, red with REPROVADO otherwise.
            if (itemPedido.isItemPropAprovado()) {
                holderItem.textViewItemBloqueado.setBackgroundColor(ContextCompat.getColor(holderItem.itemView.getContext(), R.color.green_dark));
                holderItem.textViewItemBloqueado.setText("APROVADO");
            } else {
                holderItem.textViewItemBloqueado.setBackgroundColor(ContextCompat.getColor(holderItem.itemView.getContext(), R.color.vermelho));
                holderItem.textViewItemBloqueado.setText("REPROVADO");
            }
        } else {
            holderItem.textViewItemBloqueado.setVisibility(View.GONE);
        }

        // The justification is shown whenever it is non-empty, whatever the proposal flag.
        if (!StringUtils.isNullOrEmpty(itemPedido.getJustificativaPropWeb())) {
            holderItem.justicativaLayout.setVisibility(View.VISIBLE);
            holderItem.justificativa.setText(itemPedido.getJustificativaPropWeb());
        } else {
            holderItem.justicativaLayout.setVisibility(View.GONE);
        }

        // The semaforo parameter wins. With it on, the margin group and percentage text are hidden
        // and the semaforo group is shown. With it off, the margin group follows
        // isExibeValorMargem, and when that is false both groups are hidden.
        if (isExibeValorMargem && !Param.getParam().isExibeSemaforo()) {
            holderItem.margemView.setVisibility(View.VISIBLE);
        } else  if (Param.getParam().isExibeSemaforo()) {
            holderItem.margemView.setVisibility(View.GONE);
            holderItem.margemViewSemaforo.setVisibility(View.VISIBLE);
            holderItem.textPercentualMargem.setVisibility(View.GONE);
        }else {
            holderItem.margemView.setVisibility(View.GONE);
            holderItem.margemViewSemaforo.setVisibility(View.GONE);
        }

    }

    /**
     * Looks up every view once per holder and gives each holder its own nested adapters for future
     * stock and multi-instance lines.
     */
    public class ViewHolder extends BaseItemPedidoAdapter.ViewHolder {
        private final TextView textQuantidadeCortada;
        private final TextView textQuantidadeFaturada;
        private final TextView textValorST;
        private final TextView textValorFCT;
        private final TextView textValorIPI;
        private final TextView textPercentualComissao;
        private final TextView textValorComissao;
        private final TextView textBaseComissao;
        private final TextView textPercentualST;
        private final TextView textPercentualFCP;
        private final TextView textValorUnitarioST;
        private final TextView textValorUnitarioFcp;
        private final TextView textPercentualMargem;

        private final Group viewCorte;
        private final Group viewFaturado;
        private final Group viewComissao;

        private final Group margemView;
        private final CircleStatusView statusMargem;

        private final Group groupAlteracao;
        private final ImageView iconAlteracoes;
        private final TextView textViewAlteracao;
        private final TextView textViewQtdOriginal;
        private final TextView textViewItemBloqueado;
        private final LinearLayout justicativaLayout;
        private final TextView justificativa;

        private final TextView textViewPercMargem;
        private final Group margemViewSemaforo;
        private final Group estoqueFuturoView;
        private final RecyclerView recyclerViewEstoqueFuturo;
        private final HistoricoEstoqueFuturoAdapter historicoEstoqueFuturoAdapter;
        private final Group multiOrderItemsView;
        private final RecyclerView recyclerViewMultiOrderItems;
        private final OnlyViewOrderItemAdapter multiOrderItemsAdapter;

        public ViewHolder(View itemView) {
            super(itemView);
            textQuantidadeCortada = itemView.findViewById(R.id.textValorCorte);
            textQuantidadeFaturada = itemView.findViewById(R.id.textValorFaturada);
            textValorST = itemView.findViewById(R.id.text_valor_st);
            textValorFCT = itemView.findViewById(R.id.textValorFcp);
            textValorIPI = itemView.findViewById(R.id.textValorIpi);
            textPercentualComissao = itemView.findViewById(R.id.textPercentualComissao);
            textValorComissao = itemView.findViewById(R.id.textBaseComissao);
            textBaseComissao = itemView.findViewById(R.id.textValorBaseComissao);
            textPercentualST = itemView.findViewById(R.id.textPercentualSt);
            textPercentualFCP = itemView.findViewById(R.id.textPercentualFcp);
            textValorUnitarioST = itemView.findViewById(R.id.textValorUnitarioSt);
            textValorUnitarioFcp = itemView.findViewById(R.id.textValorUnitarioFcp);
            textPercentualMargem = itemView.findViewById(R.id.text_percentual_margem);

            viewCorte = itemView.findViewById(R.id.groupCorte);
            viewFaturado = itemView.findViewById(R.id.groupFaturado);
            viewComissao =itemView.findViewById(R.id.groupValorComissao);

            margemView = itemView.findViewById(R.id.groupMargemView);
            textViewPercMargem = itemView.findViewById(R.id.text_view_perc_margem);

            statusMargem = itemView.findViewById(R.id.status_margem);
            margemViewSemaforo = itemView.findViewById(R.id.groupMargemViewSemaforo);

            groupAlteracao = itemView.findViewById(R.id.group_alteracoes);
            iconAlteracoes = itemView.findViewById(R.id.icon_alterado);
            textViewAlteracao = itemView.findViewById(R.id.text_view_alteracao);
            textViewQtdOriginal = itemView.findViewById(R.id.text_view_qtd_original);
            textViewItemBloqueado = itemView.findViewById(R.id.text_view_item_bloqueado);
            justicativaLayout = itemView.findViewById(R.id.justicativaLayout);
            justificativa = itemView.findViewById(R.id.justificativa);
            estoqueFuturoView = itemView.findViewById(R.id.estoque_futuro_view);
            recyclerViewEstoqueFuturo = itemView.findViewById(R.id.recycler_view_historico_estoque_futuro);
            // The vertical dividers in the nested lists are added only on phones, not on tablets.
            if (!Utils.isTablet(itemView.getContext())) {
                recyclerViewEstoqueFuturo.addItemDecoration(new DividerItemDecoration(itemView.getContext(), DividerItemDecoration.VERTICAL));
            }
            historicoEstoqueFuturoAdapter = new HistoricoEstoqueFuturoAdapter();
            recyclerViewEstoqueFuturo.setAdapter(historicoEstoqueFuturoAdapter);

            multiOrderItemsView = itemView.findViewById(R.id.multi_order_items_view);
            recyclerViewMultiOrderItems = itemView.findViewById(R.id.recycler_view_multi_order_items);
            if (!Utils.isTablet(itemView.getContext())) {
                recyclerViewMultiOrderItems.addItemDecoration(new DividerItemDecoration(itemView.getContext(), DividerItemDecoration.VERTICAL));
            }
            multiOrderItemsAdapter = new OnlyViewOrderItemAdapter();
            recyclerViewMultiOrderItems.setAdapter(multiOrderItemsAdapter);
            // The justification starts hidden; onBindViewHolder shows it per item.
            this.justicativaLayout.setVisibility(View.GONE);

            // The commission group's visibility is read from Param once, when the holder is
            // created, so a later parameter change affects only holders created afterward.
            viewComissao.setVisibility(Param.getParam().isGuaraniAFVPreposto() ? View.GONE : View.VISIBLE);

            // The base holder's expand view is always hidden in this layout.
            mExpandView.setVisibility(View.GONE);
        }

        /**
         * Copies the item's history into a new list before use. When the list is empty, it hides
         * the group and returns without submitting, so the nested adapter keeps the previous
         * item's data while hidden.
         */
        void bindEstoquesFuturos(ItemPedido itemPedido, int casasDecimais) {
            List<HistoricoEstoqueEmpresaFuturo> items = new ArrayList<>(itemPedido.getHistoricoEstoquesFuturos());

            if (items.isEmpty()) {
                this.estoqueFuturoView.setVisibility(View.GONE);
                return;
            }

            estoqueFuturoView.setVisibility(View.VISIBLE);
            // casasDecimais arrives from onBindViewHolder as mCasasDecimais for decimal packaging
            // and 0 otherwise.
            this.historicoEstoqueFuturoAdapter.setCasasDecimais(casasDecimais);
            this.historicoEstoqueFuturoAdapter.submitList(items);
        }

        /**
         * Converts each multi-instance entry into a MultiOrderItem, replacing a null purchase
         * order number, delivery date or note with "" and turning the sequence and quantity into
         * strings. It always submits the list, even when empty, and hides the group when there are
         * no entries.
         */
        void bindMultiOrderItems(ItemPedido itemPedido) {
            final List<MultiOrderItem> items = new ArrayList<>();

            if (itemPedido.getItensMultiInstancia() != null && !itemPedido.getItensMultiInstancia().isEmpty()) {
                for (ItemPedidoMultiInstancia orderItem : itemPedido.getItensMultiInstancia()) {
                    items.add(new MultiOrderItem(
                            orderItem.getNumOrdemCompra() != null? orderItem.getNumOrdemCompra(): "",
                            String.valueOf(orderItem.getNumOrdemCompraSequencia()),
                            String.valueOf(orderItem.getQuantidade()),
                            orderItem.getDataEntrega() != null? orderItem.getDataEntrega(): "",
                            orderItem.getObservacao() != null? orderItem.getObservacao(): "",
                            orderItem.getId()
                    ));
                }
            }

            multiOrderItemsAdapter.submitList(items);
            multiOrderItemsView.setVisibility(items.isEmpty() ? View.GONE : View.VISIBLE);
        }
    }
}
