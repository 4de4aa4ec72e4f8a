/*
 * Shows Catalogo records as cards in a RecyclerView, each with two text lines and an image that
 * Picasso loads from a MediaStorage file, with a placeholder mipmap on error. onCreateViewHolder
 * attaches one click handler to each inflated view. bindItem stores the bound Catalogo in that
 * view's tag, so a click reports whichever item the recycled view shows at that moment.
 */
package app.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.listener.CatalogoClickListener;
import app.storage.MediaStorage;

import br.com.midatec.afv.R;
import br.com.privario.model.Catalogo;
import br.com.midatec.afv.app.GuaApp;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class CatalogoAdapter extends RecyclerView.Adapter {

    /**
     * Raw list whose elements are cast to Catalogo on each bind; getItemCount reads its size, so
     * it must not be null.
     */
    private List items;
    /**
     * Application object used as the Context for the MediaStorage lookup and the placeholder
     * drawable.
     */
    private GuaApp app;
    /**
     * May be null, in which case clicks are ignored.
     */
    private CatalogoClickListener listener;

    public CatalogoAdapter(GuaApp app, ArrayList items, CatalogoClickListener listener) {
        this.items = items;
        this.app = app;
        this.listener = listener;
    }

    public void bindItem(CatalogoViewHolder holder, int pos){
        Catalogo item = (Catalogo) items.get(pos);
        holder.nameView.setText(item.getDescription());
        holder.codeView.setText(item.getLongDescription());
        // Refreshed on every bind because the shared click handler reads this tag; without it a
        // recycled view would report the item it showed before.
        holder.itemView.setTag(item);
        Picasso.get()
                .load(MediaStorage.getInstance(app).getFile(item.getImage()))
                .error(ContextCompat.getDrawable(app, R.mipmap.ic_sem_imagem))
                .into(holder.imageView);
    }

    @Override
    public CatalogoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(
            R.layout.item_catalogo, parent, false);
        // Created once per view, not per bind; the item is resolved through the tag at click time.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onItemClick((Catalogo) view.getTag());
                }
            }
        });
        return new CatalogoViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int pos) {
        bindItem((CatalogoViewHolder) holder, pos);
    }

    public class CatalogoViewHolder extends RecyclerView.ViewHolder {
        CardView cardView;
        TextView nameView;
        TextView codeView;
        ImageView imageView;

        public CatalogoViewHolder(View itemView) {
            super(itemView);
            cardView = itemView.findViewById(R.id.card_catalogo);
            nameView = itemView.findViewById(R.id.text_nome_catalogo);
            codeView = itemView.findViewById(R.id.text_descricao_catalogo);
            imageView = itemView.findViewById(R.id.image_catalogo);
        }
    }
}
