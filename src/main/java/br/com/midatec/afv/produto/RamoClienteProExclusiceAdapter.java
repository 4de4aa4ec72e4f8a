/*
 * Recycler adapter showing one row per client with name and line-of-business text, read from two
 * parallel lists at the same position. The row count follows the ramo list, so the name list must
 * be at least as long. A missing ramo shows a fixed "not informed" label.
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

public class RamoClienteProExclusiceAdapter extends RecyclerView.Adapter<RamoClienteProExclusiceAdapter.ViewHolder> {

    private ArrayList<String> mRamoCliente;
    private ArrayList<String> mNomeCliente;


    @Override
    public int getItemCount() {
        // A null ramo list gives no rows, so binding never reaches the lists.
        return mRamoCliente != null ?  mRamoCliente.size() : 0 ;
    }

    public RamoClienteProExclusiceAdapter(ArrayList<String> ramoCliente, ArrayList<String> nomeCliente) {
        this.mRamoCliente = ramoCliente;
        this.mNomeCliente = nomeCliente;
    }

    @NonNull
    @Override
    public RamoClienteProExclusiceAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.layout_tela_cliente, viewGroup, false);
        RamoClienteProExclusiceAdapter.ViewHolder viewHolder = new RamoClienteProExclusiceAdapter.ViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull RamoClienteProExclusiceAdapter.ViewHolder viewHolder, int i) {
        String nomeCli = "Cliente: "+mNomeCliente.get(i);
        // Null entries are allowed in the ramo list; each shows as NÃO INFORMADO instead of the
        // text "null" that concatenation would produce.
        String ramoCli = mRamoCliente.get(i) != null ? "Ramo: "+mRamoCliente.get(i) : "Ramo: NÃO INFORMADO";

        viewHolder.nomeCliente.setText(nomeCli);
        viewHolder.ramoCliente.setText(ramoCli);
    }

    /**
     * Caches the row's two text views so binding avoids repeated lookups.
     */
    public class ViewHolder extends RecyclerView.ViewHolder{
        TextView nomeCliente;
        TextView ramoCliente;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            nomeCliente = (TextView) itemView.findViewById(R.id.textViewNomeCliente);
            ramoCliente = (TextView) itemView.findViewById(R.id.textViewRamoCliente);
        }
    }
}
