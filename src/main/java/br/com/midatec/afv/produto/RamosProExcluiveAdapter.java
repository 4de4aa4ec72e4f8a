/*
 * Recycler adapter that lists line-of-business names, one per row, each prefixed with a dash. A
 * null list shows no rows, and a null entry shows a fixed "not found" message.
 */
package br.com.midatec.afv.produto;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import br.com.midatec.afv.R;

import java.util.ArrayList;

public class RamosProExcluiveAdapter extends RecyclerView.Adapter<RamosProExcluiveAdapter.ViewHolder> {

    private ArrayList<String> mRamo;

    @Override
    public int getItemCount() {
        // onBindViewHolder is only called when the count is positive, so it never reads a null
        // list.
        return mRamo != null ? mRamo.size() : 0;
    }

    public RamosProExcluiveAdapter(ArrayList<String> ramo){
        this.mRamo = ramo;
    }

    /**
     * Static holder keeping the row's single text view.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder{
        private TextView ramo;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            ramo = (TextView) itemView.findViewById(R.id.textRamo);
        }
    }

    @NonNull
    @Override
    public RamosProExcluiveAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.layout_tela_ramos, viewGroup, false);
        return new RamosProExcluiveAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, int i) {
        // Without this check a null entry would print as "- null".
        if(mRamo.get(i) == null){
             viewHolder.ramo.setText("- RAMO DE ATIVIDADE NÃO ENCONTRADO");
        }else {
            String ramo = "- "+mRamo.get(i);
            viewHolder.ramo.setText(ramo);
        }
    }
}
