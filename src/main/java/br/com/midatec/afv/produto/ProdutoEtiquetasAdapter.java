/*
 * Shows each string of the given list as one text row in a RecyclerView. A null list counts as
 * empty.
 */
package br.com.midatec.afv.produto;

import br.com.midatec.afv.R;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

public class ProdutoEtiquetasAdapter extends RecyclerView.Adapter<ProdutoEtiquetasAdapter.ViewHolder> {

    private ArrayList<String> mEtiquetas;

    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView etiqueta;

        public ViewHolder(View v) {
            super(v);
            etiqueta = (TextView) v.findViewById(R.id.textViewItem);
        }
    }

    public ProdutoEtiquetasAdapter(ArrayList<String> etiquetas) {
        this.mEtiquetas = etiquetas;
    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows, so the adapter can be created before the labels are known.
        return mEtiquetas != null ? mEtiquetas.size() : 0;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int i) {
        holder.etiqueta.setText(mEtiquetas.get(i));
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // attachToRoot is false so the RecyclerView adds the row itself, while the parent's layout
        // params still apply.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.list_item_etiqueta, viewGroup, false);
        return new ViewHolder(view);
    }
}
