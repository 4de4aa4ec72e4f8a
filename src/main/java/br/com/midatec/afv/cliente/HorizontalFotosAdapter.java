/*
 * Shows client photo files as small thumbnails and opens a tapped photo full screen, passing its
 * file path to FullScreenImageActivity under the "imagem" extra.
 */
package br.com.midatec.afv.cliente;

import br.com.midatec.afv.R;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import br.com.privario.ui.activities.FullScreenImageActivity;
import br.com.midatec.util.BaseAdapter;

import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.List;

class HorizontalFotosAdapter extends BaseAdapter<File> {

    public HorizontalFotosAdapter(Context context, List<File> itens) {
        super(context, itens);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        final FotoViewHolder fotoViewHolder= (FotoViewHolder) holder;
        final File foto=getItem(position);

        // Picasso loads each file scaled to 150 by 150 and center-crops it to fill the square;
        // centerCrop needs the resize target set first.
        Picasso.get().load(foto).resize(150, 150).centerCrop().into(fotoViewHolder.imageView);

        // The listener captures this position's file, so each rebind replaces it with the photo
        // now shown.
        fotoViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(getContext(), FullScreenImageActivity.class);
                intent.putExtra("imagem", foto.getPath());
                getContext().startActivity(intent);
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Inflated with attachToRoot false, because the RecyclerView attaches the row itself.
        return new FotoViewHolder(LayoutInflater.from(getContext()).inflate(R.layout.item_foto_cliente,parent,false));
    }

    static class FotoViewHolder extends RecyclerView.ViewHolder{

        private final ImageView imageView;

        public FotoViewHolder(View itemView) {
            super(itemView);
            imageView=itemView.findViewById(R.id.item_cliente_foto);
        }
    }
}
