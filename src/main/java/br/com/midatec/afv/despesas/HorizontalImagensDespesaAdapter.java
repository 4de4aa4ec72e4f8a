/*
 * Shows image files in a RecyclerView and loads each one into its cell with Picasso, scaled to
 * fit. Tapping an image opens it in another app through an intent built by Utils. The file list is
 * held by BaseAdapter, which the details fragment fills through setList.
 */
package br.com.midatec.afv.despesas;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import br.com.midatec.afv.R;
import br.com.midatec.util.BaseAdapter;
import br.com.midatec.util.Utils;

import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.List;

public class HorizontalImagensDespesaAdapter extends BaseAdapter<File> {
    public HorizontalImagensDespesaAdapter(Context context, List<File> files) {
        super(context, files);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        ImagemViewHolder h = (ImagemViewHolder) holder;
        h.bind(position);
        // The listener captures the position it was bound with. If no app can open the image, a
        // short toast is shown and the exception goes no further.
        h.itemView.setOnClickListener(v -> {
            try {
                getContext().startActivity(Utils.geraIntentParaAbrirImagem(getContext(), getItem(position)));
            } catch (ActivityNotFoundException e) {
                Toast.makeText(getContext(), "Nenhum aplicativo encontrado para abrir a imagem.", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ImagemViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_imagem, parent, false));
    }

    public class ImagemViewHolder extends RecyclerView.ViewHolder{

        private final ImageView imageView;

        public ImagemViewHolder(View view) {
            super(view);
            this.imageView = (ImageView) view.findViewById(R.id.image);
        }

        public void bind(int position){
            // Skips loading when the position is at or past the current list size.
            if(position < getItemCount())
            Picasso.get().load(getList().get(position)).fit().centerInside().into(imageView);
        }
    }
}
