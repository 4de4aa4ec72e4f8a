package br.com.midatec.afv.wizard;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import br.com.midatec.afv.R;
import br.com.midatec.afv.iara.IaraMenuItem;

import java.util.List;

/**
 * Shows each suggestion's title and icon. Clicks are reported by position to the attached
 * listener.
 */
public class SuggestionListIaraAdapter extends RecyclerView.Adapter {

    private List<IaraMenuItem> mSuggestions;
    private OnSuggestionListener mOnSuggestionListener;

    @Override
    public int getItemCount() {
        // Before any suggestions are attached, the adapter counts as empty.
        return mSuggestions != null ? mSuggestions.size() : 0;
    }

    public void onAttachSuggestionListener(OnSuggestionListener listener) {
        mOnSuggestionListener = listener;
    }

    public void onAttachSuggestions(List<IaraMenuItem> suggestions) {
        // The passed list itself is kept, not a copy, and every row is redrawn.
        mSuggestions = suggestions;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The raw-typed override forwards to the typed one. Holders always come from
        // onCreateViewHolder, so the cast holds.
        onBindViewHolder((ViewHolder) holder, position);
    }

    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.textViewTitle.setText(mSuggestions.get(position).getTitle());
        holder.imageViewIconLista.setImageDrawable(androidx.appcompat.content.res.AppCompatResources.getDrawable(holder.itemView.getContext(), mSuggestions.get(position).getIcon()));
        holder.bindClick(position);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_list, parent, false));
    }

    public interface OnSuggestionListener {
        void onSuggestionClick(View view, int position);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private final TextView textViewTitle;
        private final ImageView imageViewIconLista;

        public ViewHolder(View itemView) {
            super(itemView);
            textViewTitle = itemView.findViewById(R.id.text_view_list_title);
            imageViewIconLista = itemView.findViewById(R.id.image_view_icon_lista);
        }

        void bindClick(int position) {
            // The listener is read at click time, so one attached after binding still gets clicks.
            // The position is the one captured when the row was bound.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnSuggestionListener != null) {
                        mOnSuggestionListener.onSuggestionClick(v, position);
                    }
                }
            });
        }
    }
}
