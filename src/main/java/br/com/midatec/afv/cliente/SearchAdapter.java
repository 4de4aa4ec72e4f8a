/*
 * Binds each TypeSearchItem to a row that shows its text, an optional icon and the current key,
 * and passes each row click to every registered listener with the row's current position. The key
 * and the icon tint are shared by all rows, so setDatabaseKey and setColorDefaultIcon rebind the
 * whole list.
 */
package br.com.midatec.afv.cliente;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import br.com.midatec.afv.R;
import br.com.midatec.afv.cliente.model.TypeSearchItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Suggestions under a {@link SearchViewCustom}: one row per search type. The row's title view
 * (R.id.text_item_type_title) carries the type's code as its tag, which the screens read back on
 * click. The text typed so far (the "database key") is shown under each title.
 */
public class SearchAdapter extends RecyclerView.Adapter<SearchAdapter.ViewHolder> {

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    private final Context mContext;
    private final List<TypeSearchItem> mItems;
    /**
     * Called in the order they were added; a listener added twice is called twice.
     */
    private final List<OnItemClickListener> mListeners = new ArrayList<>();
    /**
     * Never null, because setDatabaseKey maps null to an empty string; this keeps the isEmpty call
     * in onBindViewHolder valid.
     */
    private String mKey = "";
    /**
     * While this is null, bound icons get no tint.
     */
    private Integer mColorDefaultIcon;

    public SearchAdapter(Context context, List<TypeSearchItem> items) {
        this.mContext = context;
        this.mItems = items != null ? items : new ArrayList<TypeSearchItem>();
    }

    public void setDatabaseKey(String key) {
        mKey = key != null ? key : "";
        notifyDataSetChanged();
    }

    public void setColorDefaultIcon(int color) {
        mColorDefaultIcon = color;
        notifyDataSetChanged();
    }

    public void addOnItemClickListener(OnItemClickListener listener) {
        mListeners.add(listener);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_search_type, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
        TypeSearchItem item = mItems.get(position);
        holder.title.setText(item.getText());
        holder.title.setTag(item.getCode());
        holder.key.setText(mKey);
        // The key line is hidden while nothing has been typed, so each row then shows only its
        // title.
        holder.key.setVisibility(mKey.isEmpty() ? View.GONE : View.VISIBLE);
        // An icon id of 0 means the type has no icon, and the image is hidden.
        if (item.getIcon() != 0) {
            holder.icon.setImageResource(item.getIcon());
            if (mColorDefaultIcon != null) {
                holder.icon.setColorFilter(mColorDefaultIcon);
            }
            holder.icon.setVisibility(View.VISIBLE);
        } else {
            holder.icon.setVisibility(View.GONE);
        }
        // Each bind sets a new click listener, which replaces the one from the holder's previous
        // binding.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                for (OnItemClickListener listener : mListeners) {
                    // The position is read at click time rather than at bind time, so a row that
                    // has moved since binding reports its current index. It can be
                    // RecyclerView.NO_POSITION (-1) while the adapter is updating.
                    listener.onItemClick(v, holder.getBindingAdapterPosition());
                }
            }
        });
    }

    @Override
    public long getItemId(int position) {
        // The id equals the position, so an item's id changes whenever items before it change.
        return position;
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final TextView title;
        final TextView key;

        ViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.icon_item_type);
            title = itemView.findViewById(R.id.text_item_type_title);
            key = itemView.findViewById(R.id.text_item_type_key);
        }
    }
}
