/*
 * Binds order items to RecyclerView rows that show the product image, codes, barcodes, packaging,
 * unit and total prices, and a discount or surcharge percentage colored red or green.
 * onBindViewHolder combines the item with lookups of its company, its order and the product price,
 * and the inner ViewHolder handles taps that edit, delete or expand a row. The adapter keeps its
 * own sorted copy of the items, and delete removes from it, tells the listener and renumbers what
 * is left. The order is looked up on the first bind and kept unless setPedido supplies one.
 */
package br.com.midatec.afv.pedido;

import static android.graphics.Paint.STRIKE_THRU_TEXT_FLAG;
import static br.com.midatec.util.FormatUtil.toDecimalCifrao;
import static br.com.midatec.util.FormatUtil.toPercent;
import static br.com.midatec.util.MathUtil.fatorToPercentual;
import static br.com.midatec.util.Utils.retornaNomeImagem;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.Group;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import br.com.midatec.afv.R;
import br.com.midatec.afv.app.GuaApp;
import br.com.midatec.afv.dados.ItemPedido;
import br.com.midatec.afv.dados.Pedido;
import br.com.midatec.afv.dados.PrecoProduto;
import br.com.midatec.afv.pedido.view.dialog.DialogListSegrecacao;
import br.com.midatec.afv.pedidomultiloja.BaseItemPedido;
import br.com.midatec.afv.persistence.EmpresaRep;
import br.com.midatec.afv.persistence.PedidoRep;
import br.com.midatec.afv.persistence.PrecoProdutoRep;
import br.com.midatec.afv.persistence.ProdutoRep;
import br.com.midatec.format.Formatter;
import br.com.midatec.util.MathUtil;

import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import javax.inject.Inject;

public class BaseItemPedidoAdapter extends RecyclerView.Adapter<BaseItemPedidoAdapter.ViewHolder> {

    @Inject
    Formatter mFormatter;

    /**
     * The adapter's own copy of the items, replaced by setList and shrunk by delete; positions in
     * it match adapter positions.
     */
    protected List<ItemPedido> mItemList;
    private TipoOrdenacao mTipoOrdenacao;
    protected final boolean enableActions;
    /**
     * Passed to each nested segregation adapter and controls whether cut quantities are shown.
     */
    private final boolean mIsExibeCorteSegregacao;
    /**
     * Decimal places for unit prices; onBindViewHolder replaces it with each item's company
     * decimals, so the constructor value lasts only until the first bind.
     */
    protected int mCasasDecimais;
    protected BasePedidoAdapterInterface mItemPedidoAdapterInterface;
    /**
     * When false, negative discounts are never treated as surcharges and setPercDescGreen always
     * hides the discount area.
     */
    private boolean mIsExibeAcrescimo;
    /**
     * Order the items belong to, used for the client code and to choose the price source; null
     * until setPedido or the first bind fills it.
     */
    private Pedido mPedido;
    /**
     * One pool shared by every row's nested segregation list so their row views can be reused
     * across rows.
     */
    private RecyclerView.RecycledViewPool mRecycledViewPool;
    /**
     * Sorts in place with the comparator of the chosen ordering; a null ordering or INSERCAO keeps
     * the list in the order it was given.
     */
    private void ordenaItens(){
        if (Objects.nonNull(mTipoOrdenacao) && !TipoOrdenacao.INSERCAO.equals(mTipoOrdenacao))
            Collections.sort(mItemList, mTipoOrdenacao.getComparator());
    }

    /**
     * Enables the edit and delete actions, hides segregation cuts and starts with zero decimal
     * places.
     */
    public BaseItemPedidoAdapter(BasePedidoAdapterInterface listener,
                                 List<ItemPedido> itens) {
        this(listener, itens, true, false, 0);
    }

    /**
     * Copying keeps the caller's list untouched by this sort and by later removals.
     */
    private void setList(List<ItemPedido> list){
        mItemList = new ArrayList<>(list);
        ordenaItens();
    }

    /**
     * The list is set first so getItemCount is valid at once; injection at the end fills
     * mFormatter from the application component.
     */
    public BaseItemPedidoAdapter(BasePedidoAdapterInterface listener, List<ItemPedido> itens, boolean enableActions, boolean showCut, int casasDecimais) {
        setList(itens);
        mItemPedidoAdapterInterface = listener;
        this.enableActions = enableActions;
        mIsExibeCorteSegregacao = showCut;
        mCasasDecimais = casasDecimais;
        mRecycledViewPool = new RecyclerView.RecycledViewPool();
        GuaApp.getInstance().getAppComponent().inject(this);
    }

    /**
     * Receives the position of a deleted row after the adapter has already removed that item from
     * its own list.
     */
    public interface BasePedidoAdapterInterface {
        void removeItem(int position);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row view itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_item_lista_pedido, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
        ItemPedido itemPedido = mItemList.get(position);
        // Decimal places are read from the item's company on every bind, so rows of different
        // companies format prices with their own precision.
        mCasasDecimais = EmpresaRep.getInstance(GuaApp.getInstance())
                .getById(itemPedido.getCodigoEmpresa())
                .getEmpresaDecimais();

        Context context = holder.img.getContext();
        // Looks for a locally stored product image; fit and centerCrop scale it to the ImageView,
        // and a placeholder drawable is used when the file is absent.
        File file = new File(retornaNomeImagem(itemPedido.getCodigoProduto(), 1,
                true));
        if (file.exists()) {
            Picasso.get().load(file).fit().centerCrop().into(holder.img);
        } else {
            Picasso.get().load(R.drawable.ic_no_image).fit()
                    .centerCrop().into(holder.img);
        }
        holder.textCodigoDescricao.setText(itemPedido.getCodigoProduto() + " - " + itemPedido.getDescricaoProduto());

        // A negative sequence leaves the label blank; for example sequence 3 shows "#3".
        if (itemPedido.getSequenciaDigitacao() >= 0){
            holder.textPosicaoItem.setText("#".concat(String.valueOf(itemPedido.getSequenciaDigitacao())));
        } else {
            holder.textPosicaoItem.setText(" ");
        }

        holder.textMarca.setText((itemPedido.getMarca()));

        // Null or empty barcodes display as "-" so the label always shows both fields.
        String ean13 = "-", dun14 = "-";
        if (Objects.nonNull(itemPedido.getEan13()) && !itemPedido.getEan13().equals("")) {
            ean13 = itemPedido.getEan13().trim();
        }
        if (Objects.nonNull(itemPedido.getDun14()) && !itemPedido.getDun14().equals("")) {
            dun14 = itemPedido.getDun14().trim();
        }
        holder.textCodigoBarras.setText("GTIN: " + ean13 + " | DUN14: " + dun14);

        holder.textQuantidadeEmbalagem.setText(itemPedido.getDescricaoEmbalagem(true));
        holder.textValorUnitario.setText(toDecimalCifrao(itemPedido.getValorVenda(), mCasasDecimais));
        // Uses the invoiced quantity when it is positive, otherwise the sold quantity; for example
        // a sale price of 2.50 with invoiced 0 and sold 4 gives 10.00.
        holder.textValorTotal.setText(toDecimalCifrao(itemPedido.getValorVenda() * (itemPedido.getQuantidadeFaturada() > 0 ? itemPedido.getQuantidadeFaturada() : itemPedido.getQuantidadeVendida())));
        holder.textValorBruto.setText(toDecimalCifrao(itemPedido.getValorBruto()));

        boolean isAcrescimo = false;
        boolean isDesconto = false;

        // A surcharge is a discount that rounds, at 4 places, below zero and counts only when
        // surcharges are enabled; a positive discount counts regardless of that flag.
        if (mIsExibeAcrescimo && MathUtil.Arre(itemPedido.getDesconto(),4) < MathUtil.Arre(0,4)) {
            isAcrescimo = true;
        }

        if (MathUtil.Arre(itemPedido.getDesconto(), 4) > MathUtil.Arre(0,4)) {
            isDesconto = true;
        }

        // Fetched once from the first bound item's order keys and reused for every later row until
        // setPedido replaces it.
        if(mPedido == null){
            mPedido = PedidoRep.getInstance().getPedido(itemPedido.getNumeroPedidoEmpresa(), itemPedido.getCodigoTipoPedido(), itemPedido.getCodigoEmpresa());
        }

        // Fills a missing client code from the order before the price lookup, which receives the
        // item.
        if(itemPedido.getCodigoCliente() == null && mPedido != null && mPedido.getCliente() != null){
            itemPedido.setCodigoCliente(mPedido.getCliente().getCodigoCliente());
        }

        // The price comes from the price table when the order type uses one, otherwise from the
        // product record; with no order or order type the discount area is hidden.
        PrecoProduto precoProduto = null;
        if(mPedido == null || mPedido.getTipoPedido() == null){
            precoProduto = null;
        } else if(mPedido.getTipoPedido().utilizaTabelaPreco()){
            precoProduto = PrecoProdutoRep
                    .getInstance(context.getApplicationContext())
                    .getPrecoItem(itemPedido);
        } else{
            precoProduto = ProdutoRep
                    .getInstance(context.getApplicationContext())
                    .getPorItem(itemPedido, mPedido);
        }

        // Rebuilds the price before discount by adding back the discount percent of the original
        // price; for example original 10.00, discount 10 and sale 8.50 give 8.50 + 1.00 = 9.50,
        // which differs from 10.00 and so enters the price-changed branch.
        double valorUnitarioAtual = MathUtil.Arre((itemPedido.getValorVenda() + ((itemPedido.getValorOriginal() * (itemPedido.getDesconto() / 100)))), mCasasDecimais);
        double valorUnitarioPadrao = MathUtil.Arre(itemPedido.getValorOriginal(), mCasasDecimais);
        double percentualDeDescontoPadrao = MathUtil.Arre(itemPedido.getDesconto(), mCasasDecimais);

        if (Objects.nonNull(precoProduto)){
            // The price-changed branch runs only when the product allows price changes; otherwise
            // the stored discount percent is shown further down.
            if (valorUnitarioPadrao != valorUnitarioAtual && !precoProduto.isNaoAlteraPreco()) {
                holder.viewDesconto.setVisibility(View.VISIBLE);
                // Strike-through marks the gross value as replaced; the check after this block
                // sets or clears it again from the totals.
                holder.textValorBruto.setPaintFlags(holder.textValorBruto.getPaintFlags()| STRIKE_THRU_TEXT_FLAG);

                // The rebuilt price is above the original: a surcharge shows green, and otherwise
                // the table percentage compared with the discount decides between red and green.
                if (valorUnitarioPadrao < valorUnitarioAtual){
                    if(isAcrescimo){
                        setPercDescGreen(holder, itemPedido, valorUnitarioAtual, mIsExibeAcrescimo);
                    } else{
                        double percentualAtualTabela = MathUtil.Arre(fatorToPercentual(valorUnitarioAtual / (valorUnitarioPadrao)), 2);
                        if (-1 * percentualAtualTabela < percentualDeDescontoPadrao){
                            setPercDescRed(holder, itemPedido, valorUnitarioAtual);
                        } else {
                            setPercDescGreen(holder, itemPedido, valorUnitarioAtual, mIsExibeAcrescimo);
                        }
                    }
                } else {
                    // The rebuilt price is at or below the original: any positive discount forces
                    // red, and without one the table percentage decides between green and red.
                    if(isDesconto){
                        setPercDescRed(holder, itemPedido, valorUnitarioAtual);
                    }else{
                        double percentualAtualTabela = MathUtil.Arre(fatorToPercentual(valorUnitarioAtual / (valorUnitarioPadrao)), 2);
                        if (percentualAtualTabela < (-1 * percentualDeDescontoPadrao)){
                            setPercDescGreen(holder, itemPedido, valorUnitarioAtual, mIsExibeAcrescimo);
                        } else {
                            setPercDescRed(holder, itemPedido, valorUnitarioAtual);
                        }
                    }
                }
            } else {
                // Price unchanged or locked: shows the stored discount percent, red for a discount
                // and green for a surcharge, and hides the area when there is neither.
                if (isAcrescimo || isDesconto){
                    holder.viewDesconto.setVisibility(View.VISIBLE);
                    holder.textValorBruto.setPaintFlags(holder.textValorBruto.getPaintFlags()| STRIKE_THRU_TEXT_FLAG);
                    holder.textPercentualDesconto.setText(toPercent(percentualDeDescontoPadrao));
                    holder.textPercentualDesconto.setTextColor(ContextCompat.getColor(holder.itemView.getContext(),
                            isDesconto ? R.color.red_light : R.color.green));
                } else {
                    holder.viewDesconto.setVisibility(View.GONE);
                }
            }
        } else {
            holder.viewDesconto.setVisibility(View.GONE);
        }

        double valorIpi = MathUtil.Arre(itemPedido.getValorIPI(), 2);
        double valorSt = MathUtil.Arre(itemPedido.getValorST(), 2);
        double valorFcp = MathUtil.Arre(itemPedido.getValorFCP(), 2);

        // Decides the gross value strike-through last: it is cleared only when rounded gross
        // equals total minus IPI, ST and FCP and the discount rounds to zero, which also resets
        // flags left on a recycled row.
        if ((MathUtil.Arre(itemPedido.getValorBruto(), 2) == MathUtil.Arre(itemPedido.getValorTotal() - valorIpi - valorSt - valorFcp, 2))
                && !(MathUtil.Arre(itemPedido.getDesconto(), 4) < MathUtil.Arre(0,4))
                && !isDesconto) {
            holder.textValorBruto.setPaintFlags(holder.textValorBruto.getPaintFlags()  & (~ STRIKE_THRU_TEXT_FLAG));
        } else {
            holder.textValorBruto.setPaintFlags(holder.textValorBruto.getPaintFlags()| STRIKE_THRU_TEXT_FLAG);
        }

        // Subclasses hook in here to set up the action buttons on each bind.
        if (enableActions)
            actionsEnabled(holder);
        else
            actionsDisabled(holder);

        holder.textValorDesconto.setText(toDecimalCifrao(itemPedido.getValorDesconto()));
        // The consumption and blocked-commission markers follow the item's flags.
        holder.textConsumo.setVisibility(itemPedido.isConsumo() ? View.VISIBLE : View.GONE);
        holder.viewBloqueado.setVisibility(itemPedido.isComissaoBloqueado() ? View.VISIBLE : View.GONE);

        // Each bind builds a new segregation adapter for the nested list; nested scrolling is off
        // so the outer list does the scrolling.
        if (itemPedido.getSegregacoes().size() > 0) {
            holder.segregacaoView.setVisibility(View.VISIBLE);
            holder.recyclerViewSegregacao.setNestedScrollingEnabled(false);
            holder.recyclerViewSegregacao.setRecycledViewPool(mRecycledViewPool);
            holder.recyclerViewSegregacao.setAdapter(new DialogListSegrecacao.SegregacaoListAdapter(context, itemPedido.getSegregacoes(), mIsExibeCorteSegregacao));
        } else {
            holder.segregacaoView.setVisibility(View.GONE);
        }
        // Expansion is stored on the item, not the holder, so a recycled holder gets the right
        // panel state and icon rotation on bind.
        if (itemPedido.isExpanded()) {
            holder.mExpandView.setVisibility(View.VISIBLE);
            holder.rotateIcon(180f);
            holder.mExpandView.setEnabled(true);
        } else {
            holder.mExpandView.setVisibility(View.GONE);
            holder.rotateIcon(0f);
            holder.mExpandView.requestLayout();
        }
    }

    /**
     * Shows a green percentage only when the flag passed in is set and the discount plus the table
     * percentage is negative; in every other case it hides the whole discount area.
     */
    private void setPercDescGreen(@NonNull BaseItemPedidoAdapter.ViewHolder holder, ItemPedido itemPedido, double valorUnitarioAtual, boolean mIsExibeAcrescimo) {
        if(mIsExibeAcrescimo){
            double percentualAtualTabela = MathUtil.Arre(fatorToPercentual(valorUnitarioAtual / (itemPedido.getValorOriginal())), 2);
            if(itemPedido.getDesconto() + percentualAtualTabela < MathUtil.Arre(0,4)){
                holder.textPercentualDesconto.setText(toPercent(MathUtil.Arre(fatorToPercentual(valorUnitarioAtual / (itemPedido.getValorOriginal())), 2) + itemPedido.getDesconto()));
                holder.textPercentualDesconto.setTextColor(ContextCompat.getColor(holder.itemView.getContext(), R.color.green));
            }else{
                holder.viewDesconto.setVisibility(View.GONE);
            }
        } else {
            holder.viewDesconto.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the table percentage plus the discount in red and leaves the area visible.
     */
    private void setPercDescRed(@NonNull BaseItemPedidoAdapter.ViewHolder holder, ItemPedido itemPedido, double valorUnitarioAtual) {
        holder.textPercentualDesconto.setText(toPercent(MathUtil.Arre(fatorToPercentual(valorUnitarioAtual / (itemPedido.getValorOriginal())), 2) + itemPedido.getDesconto()));
        holder.textPercentualDesconto.setTextColor(ContextCompat.getColor(holder.itemView.getContext(), R.color.red_light));
    }

    /**
     * Empty hooks for subclasses, one of which is called on every bind depending on enableActions.
     */
    protected void actionsEnabled(@NonNull final ViewHolder holder) {
    }

    protected void actionsDisabled(@NonNull final ViewHolder holder) {
    }

    /**
     * Caches the row's views and handles clicks on the row and its two buttons; being an inner
     * class, it reads and changes the adapter's item list.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        protected final View mView;
        protected final TextView textCodigoDescricao;
        protected final TextView textPosicaoItem;
        protected final TextView textMarca;
        protected final TextView textValorUnitario;
        protected final TextView textValorTotal;
        protected final TextView textQuantidadeEmbalagem;
        protected final TextView textValorBruto;
        protected final TextView textLabelValorMix;
        protected final TextView textValorMix;
        protected final TextView textValorDesconto;
        protected final TextView textConsumo;
        protected final TextView textPercentualDesconto;
        protected final TextView textCodigoBarras;
        protected final ImageView img;
        protected final ImageView icon_expand;
        protected final View viewBloqueado;
        protected final Group viewDesconto;
        protected final Group segregacaoView;
        protected final Group viewActions;
        protected final LinearLayout mExpandView;
        protected final Button buttonEditar;
        protected final Button buttonExcluir;
        protected final androidx.recyclerview.widget.RecyclerView recyclerViewSegregacao;

        public ViewHolder(View view) {
            super(view);
            mView = view;
            mExpandView = itemView.findViewById(R.id.expand_item);
            icon_expand = itemView.findViewById(R.id.icon_expand);
            segregacaoView = itemView.findViewById(R.id.view_segregacao);
            recyclerViewSegregacao = itemView.findViewById(R.id.recycler_view);
            textCodigoDescricao = itemView.findViewById(R.id.text_codigo_descricao);
            textPosicaoItem = itemView.findViewById(R.id.text_numero_item);
            textMarca = itemView.findViewById(R.id.text_marca);
            textValorUnitario = itemView.findViewById(R.id.text_valor_unitario);
            textValorTotal = itemView.findViewById(R.id.text_valor_total);
            textQuantidadeEmbalagem = itemView.findViewById(R.id.text_quantidade_embalagem);
            textValorBruto = itemView.findViewById(R.id.text_valor_bruto);
            textLabelValorMix = itemView.findViewById(R.id.text_label_valor_mix);
            textValorMix = itemView.findViewById(R.id.text_valor_mix);
            textValorDesconto = itemView.findViewById(R.id.text_valor_desconto);
            textConsumo = itemView.findViewById(R.id.text_consumo);
            textPercentualDesconto = itemView.findViewById(R.id.textViewPercentualDesconto);
            img = itemView.findViewById(R.id.imageview_item_lista);
            viewBloqueado = itemView.findViewById(R.id.view_voucher_bloqueado);
            viewDesconto = itemView.findViewById(R.id.view_desconto);
            viewActions = itemView.findViewById(R.id.view_actions);
            buttonEditar = itemView.findViewById(R.id.button_editar);
            buttonExcluir = itemView.findViewById(R.id.button_excluir);
            textCodigoBarras = itemView.findViewById(R.id.text_codigo_barras);

            // The discount group and the expanded panel set here are set again on each bind.
            viewActions.setVisibility(View.VISIBLE);
            icon_expand.setVisibility(View.VISIBLE);

            view.setOnClickListener(this);
            viewDesconto.setVisibility(View.GONE);

            // Without actions the button listeners are cleared, so only row taps reach onClick.
            if (BaseItemPedidoAdapter.this.enableActions) {
                viewActions.setVisibility(View.VISIBLE);
                viewDesconto.setVisibility(View.GONE);
                buttonEditar.setOnClickListener(this);
                buttonExcluir.setOnClickListener(this);
            } else {
                viewActions.setVisibility(View.GONE);
                viewDesconto.setVisibility(View.VISIBLE);
                buttonEditar.setOnClickListener(null);
                buttonExcluir.setOnClickListener(null);
            }

            mExpandView.setVisibility(View.GONE);
        }

        /**
         * Toggles the panel from its current visibility and records the new state on the item so
         * later binds keep it; it does nothing while the holder has no bound position.
         */
        protected void expand(View v) {
            if (Objects.equals(getBindingAdapterPosition() , RecyclerView.NO_POSITION)) {
                return;
            }
            if (getBindingAdapterPosition() < getItemCount()) {
                int position = getBindingAdapterPosition();

                if (mExpandView.getVisibility() == View.GONE) {
                    mItemList.get(position).setExpanded(true);

                    rotateIcon(180f);
                    mExpandView.setVisibility(View.VISIBLE);
                    mExpandView.setEnabled(true);

                } else {
                    mExpandView.setVisibility(View.GONE);

                    mItemList.get(position).setExpanded(false);

                    rotateIcon(0f);
                    mExpandView.setEnabled(false);
                }
            }
        }

        @Override
        public void onClick(View v) {
            // Stale or out-of-range positions are ignored, such as a tap arriving while the row is
            // being removed.
            int position = getBindingAdapterPosition();
            if (Objects.isNull(mItemList) || Objects.equals(position, RecyclerView.NO_POSITION) ||
                    mItemList.size() <= position) {
                return;
            }
            switch (v.getId()) {
                // Opens the item editor with the product code under "extra_produto".
                case R.id.button_editar:
                    Intent intent = new Intent(v.getContext(), ItemPedidoActivity.class);
                    intent.putExtra("extra_produto", mItemList.get(getBindingAdapterPosition()).getCodigoProduto());
                    v.getContext().startActivity(intent);
                    break;
                case R.id.button_excluir:
                    delete(position);
                    break;
                // Any other click, which is a tap on the row itself, toggles expansion.
                default:
                    expand(v);
                    break;
            }
        }

        protected void rotateIcon(float rotation) {
            // Animates to an absolute angle: 180 when expanded, 0 when collapsed.
            if (!Objects.isNull(icon_expand))
                icon_expand.animate().rotation(rotation);
        }
    }

    /**
     * Out-of-range positions do nothing; the item leaves the list only when a listener is set, and
     * the range change plus renumbering refresh the rows after it.
     */
    public void delete(int position) {
        if (Objects.nonNull(mItemList) && mItemList.size() > position) {
            if (!Objects.isNull(mItemPedidoAdapterInterface)) {
                mItemList.remove(position);
                mItemPedidoAdapterInterface.removeItem(position);
            }
            notifyItemRemoved(position);
            notifyItemRangeChanged(position, getItemCount());
            updateItemsPosition();
        }
    }

    /**
     * Renumbers entries 1 to n in list order, the prefix increment making the first item 1; after
     * deleting the second of three items the others become 1 and 2. Each entry must be a
     * BaseItemPedido for the cast.
     */
    private void updateItemsPosition() {
        int i = 0;
        while (i < mItemList.size()) {
            ((BaseItemPedido) mItemList.get(i)).setSequenciaDigitacao(++i);
        }
    }

    @Override
    public int getItemCount() {
        if (!Objects.isNull(mItemList))
            return mItemList.size();
        return 0;
    }

    /**
     * The item's hashCode serves as the row id.
     */
    @Override
    public long getItemId(int position) {
        return this.mItemList.get(position).hashCode();
    }

    /**
     * Returns the adapter's own copy; changes made to it appear only after a notify.
     */
    public List<ItemPedido> getmItemList() {
        return mItemList;
    }

    /**
     * Copies and sorts the new list, then redraws every row.
     */
    public void newList(List<ItemPedido> lista){
        setList(lista);
        notifyDataSetChanged();
    }

    /**
     * Applies only to rows bound after the call.
     */
    public void setExibeAcrescimos(boolean acrescimo){
        mIsExibeAcrescimo = acrescimo;
    }

    /**
     * Sorts in place like ordenaItens; rows change on screen only when they are next bound or
     * notified.
     */
    public void setOrdenacao(TipoOrdenacao ordem){
        mTipoOrdenacao = ordem;
        if (Objects.nonNull(mTipoOrdenacao) && !TipoOrdenacao.INSERCAO.equals(mTipoOrdenacao))
            Collections.sort(mItemList, mTipoOrdenacao.getComparator());
    }

    /**
     * Replaces the cached order so later binds skip the lookup; passing null makes the next bind
     * fetch it again.
     */
    public void setPedido(Pedido pedido){
        this.mPedido = pedido;
    }
}
