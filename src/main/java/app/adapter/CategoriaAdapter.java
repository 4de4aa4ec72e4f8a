/*
 * Lists Categoria rows, each with a title, an expand button and a nested horizontal RecyclerView
 * of its subcategories. onCreateViewHolder sets up the inner layout manager once per row view.
 * bindItem creates a fresh SubCategoriaAdapter for the bound category on each bind and passes it
 * the same click listener. The expand button carries the bound Categoria as its tag, and the
 * holder's onClick forwards that tag to the listener, while subcategory clicks arrive through
 * SubCategoriaAdapter. setCategorias replaces the whole list and redraws every row.
 */
package app.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.listener.CatalogoClickListener;

import br.com.midatec.afv.R;
import br.com.privario.model.Categoria;

import java.util.List;

public class CategoriaAdapter extends RecyclerView.Adapter {

    private List categorias;
    private final CatalogoClickListener listener;

    public CategoriaAdapter(List categorias, CatalogoClickListener listener) {
        this.categorias = categorias;
        this.listener = listener;
    }

    public void bindItem(CategoriaViewHolder holder, int pos){
        holder.titleView.setText(((Categoria) categorias.get(pos)).getName());
        Categoria categoria = (Categoria) categorias.get(pos);
        holder.expandButton.setTag(categoria);
        // A new adapter on every bind, so a recycled row never keeps the previous category's
        // subcategories.
        holder.subCategoriasView.setAdapter(new SubCategoriaAdapter(categoria, categoria.getSubCategorias(), listener));
    }

    @Override
    public CategoriaViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(
            R.layout.item_categoria, parent, false);
        CategoriaViewHolder holder = new CategoriaViewHolder(view);
        holder.subCategoriasView.setHasFixedSize(false);
        holder.subCategoriasView.setHorizontalScrollBarEnabled(true);
        // Configured here rather than in bindItem because each row view keeps the same inner
        // RecyclerView across binds; only its adapter changes.
        LinearLayoutManager layoutManager = new LinearLayoutManager(parent.getContext());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        holder.subCategoriasView.setLayoutManager(layoutManager);
        return holder;
    }

    public void setCategorias(List categorias){
        this.categorias = categorias;
        // No per-item change information is kept, so every visible row is rebound.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return categorias.size();
    }

    @Override
    public long getItemId(int position) {
        // Ids follow the index, not the category, so after setCategorias the same id can name a
        // different category.
        return position;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int pos) {
        bindItem((CategoriaViewHolder) holder, pos);
    }

    class CategoriaViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView titleView;
        Button expandButton;
        RecyclerView subCategoriasView;

        public CategoriaViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.text_titulo_categoria);
            expandButton = itemView.findViewById(R.id.button_expandir_categoria);
            subCategoriasView = itemView.findViewById(R.id.recycler_subcategorias);
            expandButton.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if (listener != null) {
                // Passes the Categoria that bindItem stored on the button, typed as Object.
                listener.onItemClick(view.getTag());
            }
        }
    }
}
