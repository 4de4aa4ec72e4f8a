/*
 * Binds ItemPedido records to RecyclerView rows built from listview_cortes, with BaseAdapter
 * holding the data set and giving item lookup. For each row it loads a product photo from a local
 * file through Picasso, with a placeholder, and fills in code and description, brand, unit price,
 * cut quantity with packaging, and total value. The ViewHolder caches the row's views and
 * remembers the bound item in mItem.
 */
package br.com.midatec.afv.cortes;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import br.com.midatec.afv.R;
import br.com.midatec.afv.dados.ItemPedido;
import br.com.midatec.util.BaseAdapter;
import br.com.midatec.util.FormatUtil;
import br.com.midatec.util.Utils;

import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.List;

public class ItemPedidoAdapter extends BaseAdapter<ItemPedido> {

    public ItemPedidoAdapter(Context mContext, List<ItemPedido> mDataset) {
        super(mContext, mDataset);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // getItem may return null; such a row is not bound at all, so a recycled view keeps the
        // previous item's content.
        ItemPedido item = getItem(position);
        ViewHolder mHolder = ((ViewHolder) holder);
        if (item != null) {
            // Keeps the bound item on the holder so code that has the holder can reach the item it
            // shows.
            mHolder.mItem = item;

            // The image path is built from the product code, and the placeholder is shown while
            // Picasso loads the file.
            File file = new File(Utils.retornaNomeImagem(item.getCodigoProduto(), 1, false));

            Picasso.get()
                    .load(file)
                    .placeholder(R.drawable.ic_sem_foto)
                    .into(mHolder.img);

            // Example: code 123 with description Arroz shows as "123 - Arroz".
            mHolder.textCodigoDescricao.setText(item.getCodigoProduto() + " - " + item.getDescricaoProduto());

            mHolder.textMarca.setText(item.getMarca());

            mHolder.textValorUnitario.setText(FormatUtil.toDecimalCifrao(item.getValorVenda()));

            // The cut quantity is passed to FormatUtil.toDecimal with the argument 0, and the
            // packaging description is appended after a space.
            mHolder.textViewQuantidadeCortes.setText(FormatUtil.toDecimal(item.getQuantidadeCortada(), 0) + " " + item.getDescricaoEmbalagem());

            // The total is taken from the item itself rather than computed here from price and
            // quantity.
            mHolder.textValorTotal.setText(FormatUtil.toDecimalCifrao(item.getValorTotal()));
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // The cast requires the layout's root to be a CardView; any other root makes this line
        // throw ClassCastException.
        CardView view = (CardView) inflater.inflate(R.layout.listview_cortes, parent, false);
        return new ViewHolder(view);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        View mView;
        ImageView img;
        TextView textCodigoDescricao;
        TextView textMarca;
        TextView textValorUnitario;
        TextView textViewQuantidadeCortes;
        TextView textValorTotal;
        ItemPedido mItem;

        public ViewHolder(View mView) {
            super(mView);
            this.mView = mView;
            // The lookups go through itemView, which the superclass constructor has just set to
            // the same view as mView.
            textCodigoDescricao = (TextView) itemView.findViewById(R.id.listaItemPedidoTextCodigoDescicao);
            textMarca = (TextView) itemView.findViewById(R.id.listaItemPedidoTextMarca);
            textValorUnitario = (TextView) itemView.findViewById(R.id.listaItemPedidoValorUnitario);
            textValorTotal = (TextView) itemView.findViewById(R.id.listaItemPedidoValorTotal);
            img = (ImageView) itemView.findViewById(R.id.listaItemPedidoImageViewProduto);
        }
    }
}
