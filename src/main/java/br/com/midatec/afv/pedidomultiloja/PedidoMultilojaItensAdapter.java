/*
 * Lists the products of a multi-store order as RecyclerView rows. Each row shows the product
 * image, code and description, how many stores carry the product, and the range of merchandise
 * values across those stores. The list lives in the BaseAdapter base class and is sorted in place
 * by a TipoOrdenacao comparator, both when a new list is set and when the ordering changes. Taps
 * on edit, on delete or on the row itself are reported by product code to a
 * PedidoMultilojaAdapterInterface listener, and a delete also removes the row from the list.
 */
package br.com.midatec.afv.pedidomultiloja;

import android.content.Context;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import br.com.midatec.afv.R;
import br.com.midatec.afv.pedido.TipoOrdenacao;
import br.com.midatec.util.BaseAdapter;
import br.com.midatec.util.FormatUtil;
import br.com.midatec.util.Utils;

import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class PedidoMultilojaItensAdapter extends BaseAdapter<ItemPedidoMultiloja> {

    /**
     * Null or INSERCAO keeps the list in the order it was given.
     */
    private TipoOrdenacao mTipoOrdenacao;
    private PedidoMultilojaAdapterInterface mListener;

    public PedidoMultilojaItensAdapter(Context context, List<ItemPedidoMultiloja> list, PedidoMultilojaAdapterInterface listenerPedido) {
        super(context, list);
        this.mListener = listenerPedido;
    }

    /**
     * Sorts the base class's list in place without notifying, so callers must refresh the views
     * themselves.
     */
    private void ordenaItens() {
        if (mTipoOrdenacao != null && !TipoOrdenacao.INSERCAO.equals(mTipoOrdenacao)) {
            Collections.sort(getList(), mTipoOrdenacao.getComparator());
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ViewHolder viewHolder = (ViewHolder) holder;
        viewHolder.bind(getItem(position));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.itempedidomultiloja_item_container, parent, false);
        return new ViewHolder(view);
    }

    /**
     * Stores the list without notifying, sorts it by the current ordering, then refreshes once, so
     * rows are never drawn in unsorted order.
     */
    @Override
    public void setList(List<ItemPedidoMultiloja> list) {
        setListNonNotify(list);
        ordenaItens();
        notifyDataSetChanged();
    }

    /**
     * Only reorders the data; PedidoMultilojaItensListFragment.setOrdenacaoItens decides whether
     * notifyDataSetChanged follows.
     */
    public void setOrdenacao(TipoOrdenacao tipoOrdenacao) {
        this.mTipoOrdenacao = tipoOrdenacao;
        ordenaItens();
    }

    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private final TextView textViewCodigoNome;
        private final TextView textViewQuantidadeLojas;
        private final TextView textViewRangeValores;
        private final ImageButton imageButtonEdit;
        private final ImageButton imageButtonDelete;
        private final ImageView imageViewProduto;

        public ViewHolder(View itemView) {
            super(itemView);
            textViewCodigoNome = itemView.findViewById(R.id.text_view_codigo_nome);
            textViewQuantidadeLojas = itemView.findViewById(R.id.text_view_quantidade_lojas);
            textViewRangeValores = itemView.findViewById(R.id.text_view_range_valores);
            imageButtonEdit = itemView.findViewById(R.id.image_button_edit);
            imageButtonDelete = itemView.findViewById(R.id.image_button_delete);
            imageViewProduto = itemView.findViewById(R.id.image_view_produto);
        }

        /**
         * Orders store entries by getValorMercadoria.
         */
        private final Comparator<ItemCliente> comparatorItemCliente = new Comparator<ItemCliente>() {
            @Override
            public int compare(ItemCliente o1, ItemCliente o2) {
                return Double.compare(o1.getValorMercadoria(), o2.getValorMercadoria());
            }
        };

        public void bind(ItemPedidoMultiloja item) {
            if (item != null) {
                // Uses a local image file built from the product code when it exists, otherwise
                // the placeholder drawable; fit and centerCrop scale either one to the ImageView.
                File file = new File(Utils.retornaNomeImagem(item.getCodigoProduto(), 1, true));
                if (file.exists()) {
                    Picasso.get().load(file).fit().centerCrop().into(imageViewProduto);
                } else {
                    Picasso.get().load(br.com.midatec.util.R.drawable.placeholder).fit().centerCrop().into(imageViewProduto);
                }

                // One entry per store. An item with no entries shows its name, with count and prices cleared.
                Collection<ItemCliente> itensCliente = item.getItens().values();

                if (!itensCliente.isEmpty()) {
                    // Example: stores valued 10.0, 12.5 and 8.0 give a count of 3, a maximum of
                    // 12.5 and a minimum of 8.0; with a single store the minimum reuses the
                    // maximum and skips a second scan.
                    int qtdeLojas = itensCliente.size();
                    double valorMaximo = Collections.max(itensCliente, comparatorItemCliente).getValorMercadoria();
                    double valorMinimo = qtdeLojas == 1 ? valorMaximo
                            : Collections.min(itensCliente, comparatorItemCliente).getValorMercadoria();

                    textViewCodigoNome.setText(itemView.getResources().getString(R.string.title_item_multi_loja_item, item.getCodigoProduto(), item.getDescricaoProduto()));
                    String qtdLojaText = itemView.getResources().getQuantityString(R.plurals.qtd_lojas, qtdeLojas, qtdeLojas);
                    textViewQuantidadeLojas.setText(qtdLojaText);

                    // When the lowest and highest values are equal, only one formatted price is
                    // shown; otherwise both ends are formatted into one string.
                    String range = valorMinimo == valorMaximo ? FormatUtil.toDecimalCifrao(valorMinimo)
                            : itemView.getResources().getString(R.string.title_item_multi_loja_item
                            , FormatUtil.toDecimalCifrao(valorMinimo)
                            , FormatUtil.toDecimalCifrao(valorMaximo));
                    textViewRangeValores.setText(range);

                    // The delete button is tinted with colorAccent, and the three click listeners
                    // below are attached only in this branch, so rows for items with no store
                    // entries get none here.
                    imageButtonDelete.setColorFilter(ContextCompat.getColor(itemView.getContext(), R.color.colorAccent), PorterDuff.Mode.SRC_ATOP);
                    imageButtonEdit.setOnClickListener(this);
                    imageButtonDelete.setOnClickListener(this);
                    itemView.setOnClickListener(this);
                } else {
                    textViewCodigoNome.setText(itemView.getResources().getString(R.string.title_item_multi_loja_item, item.getCodigoProduto(), item.getDescricaoProduto()));
                    textViewQuantidadeLojas.setText("");
                    textViewRangeValores.setText("");
                }
            }
        }

        @Override
        public void onClick(View v) {
            // getBindingAdapterPosition is negative while the row has no bound position, and the
            // upper check keeps getItem inside the list, so stale clicks are dropped.
            if (getBindingAdapterPosition() < 0 || getBindingAdapterPosition() >= getList().size()) {
                return;
            }
            ItemPedidoMultiloja item = getItem(getBindingAdapterPosition());
            if (mListener != null && item != null) {
                switch (v.getId()) {
                    // The listener is told first; then the item is removed from the adapter's list
                    // and only that row is animated out.
                    case R.id.image_button_delete:
                        mListener.onDelete(item.getCodigoProduto());
                        getList().remove(item);
                        notifyItemRemoved(getBindingAdapterPosition());
                        break;
                    case R.id.image_button_edit:
                        mListener.onEdit(item.getCodigoProduto());
                        break;
                    // Any other view using this listener, which is the row itself, opens the
                    // details.
                    default:
                        mListener.onDetails(item.getCodigoProduto());
                        break;
                }
            }
        }
    }

    /**
     * Callbacks are keyed by product code, which the ViewHolder passes for each of the three
     * actions.
     */
    public interface PedidoMultilojaAdapterInterface {
        void onEdit(String codProduto);

        void onDelete(String codProduto);

        void onDetails(String codProduto);
    }
}
