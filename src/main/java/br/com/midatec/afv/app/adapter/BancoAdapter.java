/*
 * Shows Banco items in a RecyclerView, one inflated list_item_banco row per item, and reports a
 * tapped row to the OnSelectedListener given to the constructor. onCreateViewHolder inflates the
 * row and wraps it in the nested ViewHolder, which looks up the name text and the round initials
 * view once. onBindViewHolder then fills both views with the item's name and attaches the click
 * handler.
 */
package br.com.midatec.afv.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import br.com.midatec.afv.R;
import br.com.midatec.afv.app.model.Banco;
import br.com.midatec.util.BaseAdapter;
import br.com.midatec.view.RoundNameImageView;

import java.util.List;

public class BancoAdapter extends BaseAdapter<Banco> {

    /**
     * Receives the item of whichever row is clicked; it is set once, in the constructor.
     */
    OnSelectedListener mListener;

    public interface OnSelectedListener {
        void OnSelected(Banco banco);
    }

    public BancoAdapter(@NonNull Context context, @NonNull List<Banco> items, OnSelectedListener listener) {
        super(context, items);
        mListener = listener;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_banco, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever returns this ViewHolder type.
        ViewHolder viewHolder = (ViewHolder)holder;

        final Banco item = getItem(position);

        viewHolder.textView.setText(item.getName());

        viewHolder.roundNameImageView.setText(item.getName());
        // A new click listener is set on every bind, so a recycled row reports the item it
        // currently shows, captured as the final item above.
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.OnSelected(item);
            }
        });
    }

    /**
     * Static and package-visible, and ParamAdapter creates and casts it as well.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {

        TextView textView;
        RoundNameImageView roundNameImageView;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            textView = itemView.findViewById(R.id.list_item_banco_name);
            roundNameImageView = itemView.findViewById(R.id.rounded_init);
        }
    }
}
