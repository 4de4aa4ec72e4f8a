/*
 * Lists order items, each with two checkboxes that show one flag: consumo is ticked for
 * consumption and revenda for resale, so exactly one is ticked after each bind. A click writes the
 * flag into the ItemPedido, redraws the list so the other box flips, and tells the listener which
 * box was used. Changes are made on the list object passed to the constructor.
 */
package br.com.midatec.afv.produto;

import br.com.midatec.afv.R;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import br.com.midatec.afv.dados.ItemPedido;

import java.util.List;

public class ProdutoConsumoAdapter extends BaseAdapter {

    private List<ItemPedido> mItemPedidoList;
    private AdapterListener mListerner;

    public interface AdapterListener {
        void notifyConsumo();
        void notifyRevenda();
    }

    static class ViewHolder {
        TextView textViewCodigo;
        TextView textViewDescricao;
        CheckBox checkBoxRevenda;
        CheckBox checkBoxConsumo;
    }

    public ProdutoConsumoAdapter(AdapterListener adapterListener, List<ItemPedido> itemPedidoList) {
        mListerner = adapterListener;
        mItemPedidoList = itemPedidoList;
    }

    @Override
    public int getCount() {
        return mItemPedidoList.size();
    }

    @Override
    public ItemPedido getItem(int position) {
        return mItemPedidoList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ItemPedido item = getItem(position);

        ViewHolder holder;
        // New rows are inflated and their children looked up once; recycled rows reuse the holder
        // kept in the view's tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.list_item_produto_consumo, null);
            holder = new ViewHolder();
            holder.checkBoxConsumo = (CheckBox) convertView.findViewById(R.id.checkBoxConsumo);
            holder.checkBoxRevenda = (CheckBox) convertView.findViewById(R.id.checkBoxRevenda);
            holder.textViewCodigo = (TextView) convertView.findViewById(R.id.textViewCodigo);
            holder.textViewDescricao = (TextView) convertView.findViewById(R.id.textViewDescricao);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.textViewCodigo.setText(item.getCodigoProduto());
        holder.textViewDescricao.setText(item.getDescricaoProduto());
        holder.checkBoxConsumo.setChecked(item.isConsumo());
        holder.checkBoxRevenda.setChecked(!item.isConsumo());

        // The row position is stored on both boxes and read back at click time, because a recycled
        // row is bound to a new position each time.
        holder.checkBoxConsumo.setTag(position);
        holder.checkBoxRevenda.setTag(position);

        holder.checkBoxConsumo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CheckBox p_checkBox = (CheckBox) v;
                Integer position = (Integer) p_checkBox.getTag();
                // Ticking consumo sets consumo to true. Unticking it makes the item resale, so
                // after the refresh revenda shows ticked.
                getItem(position).setConsumo(p_checkBox.isChecked());
                ProdutoConsumoAdapter.this.notifyDataSetChanged();
                mListerner.notifyConsumo();
            }
        });

        holder.checkBoxRevenda.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CheckBox p_checkBox = (CheckBox) v;
                Integer position = (Integer) p_checkBox.getTag();
                // Sets the opposite value: ticking revenda gives consumo false, and unticking it
                // gives consumo true.
                getItem(position).setConsumo(!p_checkBox.isChecked());
                ProdutoConsumoAdapter.this.notifyDataSetChanged();
                mListerner.notifyRevenda();
            }
        });

        return convertView;
    }
}
