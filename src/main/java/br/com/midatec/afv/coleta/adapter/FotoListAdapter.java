/*
 * Shows a collection's photos as 100 by 100 thumbnails read from files in the app's collection
 * directory. Tapping a thumbnail opens FullScreenImageActivity with the same file path.
 */
package br.com.midatec.afv.coleta.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import br.com.privario.ui.activities.FullScreenImageActivity;
import br.com.midatec.afv.R;
import br.com.midatec.afv.app.ApplicationPath;
import br.com.midatec.afv.dados.ColetaFoto;
import br.com.midatec.util.BaseAdapter;

import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.List;

public class FotoListAdapter extends BaseAdapter<ColetaFoto> {

    public FotoListAdapter(Context context, List<ColetaFoto> list) {
        super(context, list);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.item_list_foto, parent,false);
        return new FotoViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        FotoViewHolder views = (FotoViewHolder) holder;
        ColetaFoto coletaFoto = getItem(position);
        String nomeArquivo = coletaFoto.getNomeArquivo();
        // The stored name has ".jpg" appended and is joined to the directory string with no
        // separator, so that string must end with one; a directory "/d/coleta/" and name "f1" give
        // "/d/coleta/f1.jpg".
        String pathFile = ApplicationPath.getInstance().getPathColeta() + nomeArquivo + ".jpg";
        // Picasso decodes the file scaled and center-cropped to 100 by 100, and shows the
        // ic_sem_imagem drawable while loading.
        Picasso.get().load(new File(pathFile)).resize(100, 100).centerCrop()
                .placeholder(ContextCompat.getDrawable(getContext(), R.mipmap.ic_sem_imagem))
                .into(views.imageView);

        views.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), FullScreenImageActivity.class);
                // The full path, not the bare name, is passed under the "imagem" extra.
                intent.putExtra("imagem", pathFile);
                getContext().startActivity( intent );
            }
        });
    }

    class FotoViewHolder extends RecyclerView.ViewHolder{

        private final ImageView imageView;

        public FotoViewHolder(@NonNull View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.imageView);
        }

    }

}
