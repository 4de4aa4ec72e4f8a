/*
 * Shows the entries of an ABC curve as RecyclerView rows, each with a code, a description, a round
 * coloured letter badge for the item's class, a quantity line and a formatted total value. The
 * items and the context are handed to BaseAdapter, which onBindViewHolder reads through getItem
 * and getContext. onCreateViewHolder inflates one row layout per holder, and CurvaViewHolder.bind
 * fills it from the item at the bound position. The type passed to the constructor only decides
 * which label the quantity line uses.
 */
package br.com.midatec.afv.dashboard.abc.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import br.com.midatec.afv.R;
import br.com.midatec.afv.dashboard.abc.model.ItemAbc;
import br.com.midatec.util.BaseAdapter;
import br.com.midatec.util.FormatUtil;
import br.com.midatec.util.ViewUtil;

import java.util.ArrayList;

public class CurvaAbcAdapter extends BaseAdapter<ItemAbc> {

    /**
     * Only PRODUTO switches the quantity label to the unit wording. Null, CLIENTE and
     * REPRESENTANTE all keep the orders wording.
     */
    private final ItemAbc.Tipo mTipo;

    public CurvaAbcAdapter(Context context, ArrayList<ItemAbc> itens, ItemAbc.Tipo tipo) {
        super(context, itens);
        this.mTipo = tipo;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever creates CurvaViewHolder instances.
        CurvaViewHolder m = (CurvaViewHolder) holder;
        m.bind(getItem(position));
    }

    /**
     * Retorna um {@link RecyclerView.ViewHolder} criado a partir de um <code>xml</code>
     *
     * @param parent   {@link ViewGroup}
     * @param viewType <code>int</code>
     * @return um novo ViewHolder
     */
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new CurvaViewHolder(LayoutInflater.from(getContext())
                .inflate(R.layout.item_dialog_grafico_abc, parent, false));
    }

    /**
     * Classe para gerênciar o ViewHolder "item_dialog_grafico_abc" {@link R.layout#item_dialog_grafico_abc}
     */
    private class CurvaViewHolder extends RecyclerView.ViewHolder {

        /**
         * Gerencia o item da curva ABC {@link R.layout#item_dialog_grafico_abc}
         *
         * @param itemView {@link View}
         */
        CurvaViewHolder(View itemView) {
            super(itemView);
        }

        /**
         * Exibe um item
         *
         * @param item {@link ItemAbc}
         */
        void bind(ItemAbc item) {
            ViewUtil.setValue(item.getCodigo(), itemView.findViewById(R.id.text_codigo));
            ViewUtil.setValue(item.getDescricao(), itemView.findViewById(R.id.text_descricao));

            ImageView imageView = itemView.findViewById(R.id.image_classe);
            int w;
            // The range must not be null here, since a switch on a null String throws
            // NullPointerException. Matching is exact and case-sensitive, so "A" gets letraA and
            // "B" gets letraB. Any other value, such as "C" or a lowercase "a", falls to letraC.
            switch (item.getRange()) {
                case "A":
                    w = ContextCompat.getColor(getContext(), R.color.letraA);
                    break;
                case "B":
                    w = ContextCompat.getColor(getContext(), R.color.letraB);
                    break;
                //C
                default:
                    w = ContextCompat.getColor(getContext(), R.color.letraC);
                    break;
            }
            // TextDrawable builds a round badge that shows the range text in bold and upper-cased,
            // filled with the colour chosen above.
            imageView.setImageDrawable(com.amulyakhare.textdrawable.TextDrawable.builder().beginConfig().bold().toUpperCase().endConfig().buildRound(item.getRange(), w));

            String texto = "Qtd. pedidos: %s";
            // The label is picked before formatting. For a PRODUTO adapter and a quantity of 5,
            // the line becomes the unit label with the formatted 5 put in place of %s.
            if (mTipo != null && mTipo.equals(ItemAbc.Tipo.PRODUTO)) {
                texto = "Qtd. unitária: %s";
            }
            ViewUtil.setValue(String.format(texto, FormatUtil.toDecimalCifrao(item.getQuantidade(), 0))
                    , itemView.findViewById(R.id.text_quantidade));
            ViewUtil.setValue(FormatUtil.toDecimalCifrao(item.getValor())
                    , itemView.findViewById(R.id.text_total));
        }
    }

}
