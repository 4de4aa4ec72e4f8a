/*
 * Shows IaraMenuItem cards in a RecyclerView and reports a tapped card to
 * OnIaraSelectMenuListener. setData swaps the whole list and redraws every row; each row binds
 * title, description and optional icon in ViewHolder.bind.
 */
package br.com.midatec.afv.iara;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.recyclerview.widget.RecyclerView;

import br.com.midatec.afv.R;

import java.util.List;

class IaraMenuAdapter extends RecyclerView.Adapter<IaraMenuAdapter.ViewHolder> {
    private List<IaraMenuItem> items;
    private OnIaraSelectMenuListener listener;

    IaraMenuAdapter(List<IaraMenuItem> menus, OnIaraSelectMenuListener listener) {
        this.listener = listener;
        this.items = menus;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater
                .from(parent.getContext())
                .inflate(R.layout.iara_menu_item, parent, false);
        return new ViewHolder(view);
    }

    void setData(List<IaraMenuItem> itens) {
        items = itens;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        IaraMenuItem iaraMenuItem = items.get(position);
        holder.bind(iaraMenuItem, listener);
    }

    @Override
    public int getItemCount() {
        // No null check, so the list given to the constructor or setData must not be null.
        return items.size();
    }

    interface OnIaraSelectMenuListener {
        void onIaraMenuSelected(IaraMenuItem item);
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private final TextView tvTitleMenu;
        private final TextView tvDescriptionMenu;
        private final ImageView ivIcon;

        ViewHolder(View itemView) {
            super(itemView);
            this.tvDescriptionMenu = (TextView) itemView.findViewById(R.id.iara_menu_item_description);
            this.tvTitleMenu = (TextView) itemView.findViewById(R.id.iara_menu_item_tittle);
            ivIcon = itemView.findViewById(R.id.image_icon);
        }

        void bind(final IaraMenuItem item, final OnIaraSelectMenuListener listener) {
            tvTitleMenu.setText(item.getTitle());
            tvDescriptionMenu.setText(item.getDescription());

            if (item.hasIcon()) {
                // Loads the icon through AppCompatResources so vector drawables work on older API
                // levels.
                Drawable drawable = AppCompatResources.getDrawable(itemView.getContext(), item.getIcon());
                ivIcon.setImageDrawable(drawable);
            } else {
                // Clears the image so a recycled row does not keep the previous item's icon.
                ivIcon.setImageDrawable(null);
            }

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the position at tap time and looks the item up again, so after setData
                    // the tap yields the item now at that row; NO_POSITION, seen during removal or
                    // a pending layout update, is ignored.
                    int position = getBindingAdapterPosition();
                    if (listener != null && position != RecyclerView.NO_POSITION) {
                        listener.onIaraMenuSelected(items.get(position));
                    }
                }
            });
        }
    }
}
