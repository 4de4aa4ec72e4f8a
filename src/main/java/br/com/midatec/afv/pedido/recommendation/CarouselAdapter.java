/*
 * Shows products in a RecyclerView, or a single loading row while loading and no products are
 * present. The loading flag and the product list together decide the item count and view type.
 * Loading with a null or empty list gives one TYPE_LOADING row; otherwise there is one TYPE_ITEM
 * row per product. setProducts replaces the list and ends loading. Each product row loads its
 * image from a local file through Glide and passes clicks to the listener.
 */
package br.com.midatec.afv.pedido.recommendation;

import com.bumptech.glide.load.engine.DiskCacheStrategy;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import br.com.midatec.afv.R;
import br.com.midatec.afv.dados.Produto;
import br.com.midatec.util.Utils;

import com.bumptech.glide.signature.ObjectKey;

import java.io.File;
import java.util.List;

public class CarouselAdapter extends RecyclerView.Adapter {
    private static final int TYPE_ITEM = 0;
    private static final int TYPE_LOADING = 1;
    
    public interface OnProductClickListener {
        void onProductClick(Produto produto);
    }
    
    private final Context context;
    private OnProductClickListener listener;
    private List<Produto> products;
    /**
     * True from setLoading(true) until setProducts or setLoading(false).
     */
    private boolean isLoading = false;

    public CarouselAdapter(Context context, OnProductClickListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public void setProducts(List<Produto> products) {
        this.products = products;
        this.isLoading = false;
        notifyDataSetChanged();
    }
    
    /**
     * A refresh happens only when the flag changes and the visible rows change too. Starting to
     * load while products are shown keeps them on screen, so no refresh is needed. Stopping always
     * refreshes, to drop a loading row that may be present.
     */
    public void setLoading(boolean loading) {
        if (this.isLoading != loading) {
            this.isLoading = loading;
            if (loading && (products == null || products.isEmpty())) {
                notifyDataSetChanged();
            } else if (!loading) {
                notifyDataSetChanged();
            }
        }
    }
    
    /**
     * Clears the same list object that was given to setProducts, so the caller's list is emptied
     * as well. Does nothing when no list was set.
     */
    public void clearProducts() {
        if (products != null) {
            products.clear();
            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemCount() {
        // Example: loading with an empty list gives a count of 1 and the loading type. Loading
        // with 3 products gives 3 product rows and no spinner.
        if (isLoading && (products == null || products.isEmpty())) {
            return 1;
        }
        return products != null ? products.size() : 0;
    }
    
    @Override
    public int getItemViewType(int position) {
        if (isLoading && (products == null || products.isEmpty())) {
            return TYPE_LOADING;
        }
        return TYPE_ITEM;
    }
    
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == TYPE_LOADING) {
            View view = LayoutInflater.from(context)
                    .inflate(R.layout.item_carousel_loading, parent, false);
            return new LoadingViewHolder(view);
        } else {
            View view = LayoutInflater.from(context)
                    .inflate(R.layout.item_carousel_product, parent, false);
            return new ProductViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Only product holders bind. They exist only when the list is non-empty, so products.get
        // is never reached for the loading row.
        if (holder instanceof ProductViewHolder) {
            ((ProductViewHolder) holder).bind(products.get(position));
        }
        // LoadingViewHolder não precisa de binding
    }
    
    class LoadingViewHolder extends RecyclerView.ViewHolder {
        private final ProgressBar progressBar;
        
        public LoadingViewHolder(@NonNull View itemView) {
            super(itemView);
            progressBar = itemView.findViewById(R.id.progress_bar);
        }
    }

    class ProductViewHolder extends RecyclerView.ViewHolder {
        private final ImageView productImage;
        private final TextView productName;
        private final TextView productBrand;

        public ProductViewHolder(@NonNull View itemView) {
            super(itemView);
            productImage = itemView.findViewById(R.id.product_image);
            productName = itemView.findViewById(R.id.product_name);
            productBrand = itemView.findViewById(R.id.product_brand);
        }

        public void bind(Produto produto) {
            // Carregar imagem do produto
            String imagePath = Utils.retornaNomeImagem(produto.getCodigo(), 1, true);
            File imageFile = new File(imagePath);
            
            // The file's last-modified time is the Glide signature, so replacing the image on disk
            // changes the cache key and the new image loads instead of the cached one.
            if (imageFile.exists()) {
                ((RequestBuilder) ((RequestBuilder) ((RequestBuilder) ((RequestBuilder) Glide.with(context)
                        .load(imageFile)
                        .signature(new ObjectKey(imageFile.lastModified())))
                        .diskCacheStrategy(DiskCacheStrategy.DATA))
                        .placeholder(R.drawable.no_photo))
                        .centerCrop())
                        .into(productImage);
            } else {
                // Clearing cancels any pending load on this recycled view, so an earlier product's
                // image cannot land after the placeholder is set.
                Glide.with(context).clear(productImage);
                productImage.setImageResource(R.drawable.no_photo);
            }

            // Nome do produto (Descricao)
            String nomeProduto = produto.getDescricao();
            // A null name becomes empty text, so a recycled row never keeps the previous product's
            // name.
            productName.setText(nomeProduto != null ? nomeProduto : "");

            // Código da marca (CodigoMarca)
            String codigoMarca = produto.getCodigoMarca();
            String textoMarca = codigoMarca != null ? codigoMarca : "";
            productBrand.setText(textoMarca);

            // Click listener
            itemView.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onProductClick(produto);
                }
            });
        }
    }
}
