/*
 * Shows one category's subcategories as cards with a trimmed title, a trimmed description and an
 * image from MediaStorage, scaled to fit and center-cropped, with a placeholder on error. Each
 * card's tag holds its SubCategoria. The holder's click handler reports that tag together with the
 * parent Categoria given to the constructor, so the listener learns both levels from one click.
 * CategoriaAdapter creates one of these for each bound category row.
 */
package app.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import app.listener.CatalogoClickListener;
import app.storage.MediaStorage;

import br.com.midatec.afv.R;
import br.com.privario.model.Categoria;
import br.com.privario.model.SubCategoria;

import com.squareup.picasso.Picasso;

import java.util.List;

public class SubCategoriaAdapter extends RecyclerView.Adapter {

    /**
     * Fixed for this adapter's lifetime; every click reports this same category.
     */
    private final Categoria categoria;

    private List subCategorias;

    private final CatalogoClickListener listener;

    public SubCategoriaAdapter(Categoria categoria, List subCategorias, CatalogoClickListener listener) {
        this.categoria = categoria;
        this.subCategorias = subCategorias;
        this.listener = listener;
    }

    public void bindItem(SubCategoriaViewHolder holder, int pos) {
        // trim is called on the title and the description, so a null value fails the bind instead
        // of showing empty text.
        holder.nameView.setText(((SubCategoria) subCategorias.get(pos)).getTitle().trim());
        holder.descriptionView.setText(((SubCategoria) subCategorias.get(pos)).getDescription().trim());
        // The tag goes on the card, not on itemView, because the click listener is attached to the
        // card.
        holder.cardView.setTag(subCategorias.get(pos));
        // The Context comes from the image view because this adapter holds none.
        Picasso.get()
            .load(MediaStorage.getInstance(holder.imageView.getContext()).getFile(((SubCategoria) subCategorias.get(pos)).getImage()))
            .error(R.mipmap.ic_sem_imagem)
            .fit()
            .centerCrop()
            .into(holder.imageView);
    }

    @Override
    public SubCategoriaViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(
            R.layout.item_subcategoria, parent, false);
        return new SubCategoriaViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return this.subCategorias.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int pos) {
        bindItem((SubCategoriaViewHolder) holder, pos);
    }

    public class SubCategoriaViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

        CardView cardView;
        TextView nameView;
        TextView descriptionView;
        ImageView imageView;

        public SubCategoriaViewHolder(View itemView) {
            super(itemView);
            cardView = itemView.findViewById(R.id.card_subcategoria);
            nameView = itemView.findViewById(R.id.text_titulo_subcategoria);
            descriptionView = itemView.findViewById(R.id.text_descricao_subcategoria);
            imageView = itemView.findViewById(R.id.image_subcategoria);
            // Registered once per created holder; the tag that bindItem sets selects the item at
            // click time.
            cardView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if (listener != null) {
                // The tag is passed as Object, and the listener receives the SubCategoria that
                // bindItem stored.
                listener.onSubCategoriaClick(categoria, view.getTag());
            }
        }
    }
}
