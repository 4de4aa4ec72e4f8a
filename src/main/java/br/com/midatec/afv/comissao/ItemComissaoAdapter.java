/*
 * Shows the entries of one commission in a RecyclerView, one row per ItemComissao.
 * onCreateViewHolder inflates the row layout into a ViewHolderItem that caches its text views.
 * onBindViewHolder fills those views with the name, value, event, invoice details, base,
 * percentage, note and due date. Negative values are coloured so that deductions stand out from
 * credits.
 */
package br.com.midatec.afv.comissao;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import br.com.midatec.afv.R;
import br.com.midatec.afv.dados.ItemComissao;
import br.com.midatec.util.BaseAdapter;
import br.com.midatec.util.FormatUtil;
import br.com.midatec.util.Utils;

import java.util.List;

public class ItemComissaoAdapter extends BaseAdapter<ItemComissao> {

    public ItemComissaoAdapter(Context ctx, @Nullable List<ItemComissao> itens) {
        super(ctx, itens);
    }

    /**
     * Both views are coloured in each branch because rows are recycled; a row reused after a
     * negative value would otherwise stay red. For example, -10.5 gives red value text and the
     * divergence colour for the event, while 0 counts as non-negative. valor is unboxed for the
     * comparison.
     */
    private void setColorValor(TextView textViewValor, TextView textViewEvento, Double valor) {

        if (valor < 0) {
            textViewValor.setTextColor(Color.RED);
            textViewEvento
                    .setTextColor(ContextCompat.getColor(getContext(), R.color.colorDivergencia));
        } else {
            textViewEvento
                    .setTextColor(ContextCompat.getColor(getContext(), R.color.colorSemIcreader));
            textViewValor.setTextColor(Color.BLACK);
        }

    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent,
            int viewType) {

        View view = LayoutInflater
                .from(parent.getContext())
                .inflate(R.layout.itens_comissao_list_content, parent, false);

        return new ViewHolderItem(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        ViewHolderItem viewHolderItem = (ViewHolderItem) holder;

        ItemComissao item = getItem(position);

        viewHolderItem.textViewComissaoNome.setText(item.getNomeFantasia());

        // The value and event views are coloured together from the same value, so the two always
        // agree for a row.
        setColorValor(viewHolderItem.textViewComissaoValor, viewHolderItem.textViewComissaoEvento,
                item.getValor());

        viewHolderItem.textViewComissaoValor
                .setText(FormatUtil.toDecimalCifrao(item.getValor()));

        viewHolderItem.textViewComissaoEvento.setText(item.getEvento());

        // The note, installment and AFV order fill the three placeholders of
        // observacao_item_comissao in that order.
        viewHolderItem.textViewComissaoNumeroNotaFiscal.setText(getContext()
                .getString(R.string.observacao_item_comissao, item.getNotaFiscal(),
                        item.getParcela(), item.getOrdemAfv()));

        viewHolderItem.textViewComissaoBase
                .setText(FormatUtil.toDecimalCifrao(item.getValorBase()));

        // The percentage is formatted as a plain decimal with two places and no currency sign,
        // unlike the money fields.
        String percentual = FormatUtil.toDecimal(item.getValorPercentual(), 2);

        viewHolderItem.textViewComissaoPercentual.setText(percentual);

        viewHolderItem.textViewObservacao.setText(item.getObservacao());

        // The due date goes through the same Utils.recebeData conversion used for commission
        // periods.
        viewHolderItem.textViewComissaoDataVencimento
                .setText(Utils.recebeData(item.getData()));
    }

    /**
     * Holds the view references found once per inflated row so each bind only sets text and
     * colours.
     */
    private class ViewHolderItem extends RecyclerView.ViewHolder {

        private final TextView textViewComissaoNome;
        private final TextView textViewComissaoValor;
        private final TextView textViewComissaoNumeroNotaFiscal;
        private final TextView textViewComissaoPercentual;
        private final TextView textViewComissaoBase;
        private final TextView textViewComissaoEvento;
        private final TextView textViewComissaoDataVencimento;
        private final TextView textViewObservacao;

        ViewHolderItem(View view) {
            super(view);
            textViewComissaoDataVencimento = view.findViewById(R.id.textViewComissaoDataVencimento);
            textViewComissaoNome = view.findViewById(R.id.textViewComissaoNome);
            textViewComissaoValor = view.findViewById(R.id.textViewComissaoValor);
            textViewComissaoEvento = view.findViewById(R.id.textViewComissaoEvento);
            textViewComissaoNumeroNotaFiscal = view
                    .findViewById(R.id.textViewComissaoNumeroNotaFiscal);
            textViewComissaoBase = view.findViewById(R.id.textViewComissaoBase);
            textViewComissaoPercentual = view.findViewById(R.id.textViewComissaoPercentual);
            textViewObservacao = view.findViewById(R.id.textViewObservacao);

        }

    }


}
