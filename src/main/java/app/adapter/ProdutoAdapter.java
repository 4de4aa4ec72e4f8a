/*
 * Lists Produto records with their code, description and a thumbnail read from a local file whose
 * path Utils.retornaNomeImagem builds from the product code. ProdutoClickListener has two jobs: it
 * receives clicks and it supplies the Context for the error placeholder, so it must be non-null
 * before the first bind. The click handler is rebuilt on each bind and captures the bound Produto
 * directly, so no view tag is needed.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import br.com.midatec.afv.R;
import br.com.midatec.afv.dados.Produto;
import br.com.midatec.util.Utils;

import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.List;

public class ProdutoAdapter extends RecyclerView.Adapter {

    private final List produtos;

    private final ProdutoAdapter.ProdutoClickListener listener;

    public ProdutoAdapter(ProdutoAdapter.ProdutoClickListener listener, List produtos) {
        this.listener = listener;
        this.produtos = produtos;
    }

    public void bindItem(ProdutoAdapter.ProdutoViewHolder holder, int pos) {
        final Produto produto = (Produto) produtos.get(pos);
        // The arguments 1 and false are passed as given, and the result is used as a file path.
        final String caminho = Utils.retornaNomeImagem(produto.getCodigo(), 1, false);
        // fit with centerCrop scales the image to the ImageView's measured size, so Picasso waits
        // until the view has been laid out before loading.
        Picasso.get()
            .load(new File(caminho))
            .fit()
            .centerCrop()
            .error(ContextCompat.getDrawable(listener.getContext(), R.mipmap.ic_sem_imagem))
            .into(holder.imageView);
        holder.codigoView.setText(produto.getCodigo());
        holder.descricaoView.setText(produto.getDescricao());
        // Replaced on each bind, so a recycled row always reports the product it currently shows.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onProdutoClick(produto);
            }
        });
    }

    @Override
    public ProdutoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(
            R.layout.item_produto_recomendacao, parent, false);
        return new ProdutoViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return produtos.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int pos) {
        bindItem((ProdutoViewHolder) holder, pos);
    }

    class ProdutoViewHolder extends RecyclerView.ViewHolder {
        private final ImageView imageView;
        private final TextView codigoView;
        private final TextView descricaoView;

        public ProdutoViewHolder(View itemView) {
            super(itemView);
            this.imageView = (ImageView) itemView.findViewById(R.id.image_produto_recomendacao);
            this.codigoView = (TextView) itemView.findViewById(R.id.text_codigo_recomendacao);
            this.descricaoView = (TextView) itemView.findViewById(R.id.text_descricao_recomendacao);
        }
    }

    /**
     * Implemented by the hosting screen; getContext is called on every bind to resolve the
     * placeholder drawable.
     */
    public interface ProdutoClickListener {

        public void onProdutoClick(Produto produto);

        public Context getContext();

    }

}
