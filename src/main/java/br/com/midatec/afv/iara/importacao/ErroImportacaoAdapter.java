/*
 * Binds each import error to a row inflated from importacao_error_item, showing the offending line
 * and its message. BaseAdapter holds the list and supplies entries through getItem, and ViewHolder
 * fills its two text views on each bind.
 */
package br.com.midatec.afv.iara.importacao;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import br.com.midatec.afv.R;
import br.com.midatec.util.BaseAdapter;
import br.com.midatec.util.ViewUtil;

import java.util.List;

class ErroImportacaoAdapter extends BaseAdapter<ItemErroImportacao> {

    public ErroImportacaoAdapter(final Context context,List<ItemErroImportacao> data) {
        super(context, data);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder,
                                 final int position) {

        // The cast holds because onCreateViewHolder only ever creates this ViewHolder type.
        final ViewHolder viewHolder = (ViewHolder) holder;
        viewHolder.bind(getItem(position));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent,
                                                      final int viewType) {
        final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // Passing false leaves attaching the row to the RecyclerView, while the parent still
        // supplies layout params.
        final View view  = inflater.inflate(R.layout.importacao_error_item, parent, false);
        return new ViewHolder(view);
    }

    static class ViewHolder extends RecyclerView.ViewHolder {

        public ViewHolder(final View itemView) {
            super(itemView);
        }

        /**
         * A null item leaves the row's views untouched, so a recycled row keeps the text it showed
         * before.
         */
        public void bind(final ItemErroImportacao data) {
            if (data != null) {
                // Looks the text views up on every bind instead of caching them in the holder.
                ViewUtil.setValue(data.getLinha(), itemView.findViewById(R.id.tv_linha));
                ViewUtil.setValue(data.getErro(), itemView.findViewById(R.id.tv_erro));
            }
        }
    }
}
