/*
 * Binds each Filtro to a row showing its name and a checkbox, and writes checkbox changes straight
 * into that Filtro's selected flag. getSelectedItens then scans the adapter's list and returns, in
 * list order, the items whose flag is set.
 */
package br.com.midatec.afv.comissao.filtro;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import br.com.midatec.afv.R;
import br.com.midatec.util.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

class FiltroAdapter extends BaseAdapter<Filtro> {

    FiltroAdapter(Context context, List<Filtro> filtros) {
        super(context, filtros);
    }

    List<Filtro> getSelectedItens(){
        List<Filtro> itens = new ArrayList<>();
        for(Filtro filtro: getList()){
            if(filtro.isSeleted()){
                itens.add(filtro);
            }
        }
        return itens;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        FiltroViewHolder holder1 = (FiltroViewHolder) holder;
        final Filtro filtro = getItem(position);
        holder1.textViewNome.setText(filtro.getEventName());
        // The old listener is removed first because holders are reused. Otherwise setChecked below
        // would fire the listener of the previous binding and overwrite the flag of a different
        // Filtro.
        holder1.checkBox.setOnCheckedChangeListener(null);
        holder1.checkBox.setChecked(filtro.isSeleted());
        // Tapping anywhere on the row clicks the checkbox, which toggles it and so runs the
        // listener below.
        holder1.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                holder1.checkBox.performClick();
            }
        });
        holder1.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // The Filtro is the only record of the selection, so a row that scrolls away and
                // is rebound shows the same state.
                filtro.setSeleted(b);
                compoundButton.setChecked(b);
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View root = LayoutInflater.from(getContext()).inflate(R.layout.item_filtro, parent, false);
        return new FiltroViewHolder(root);
    }

    private class FiltroViewHolder extends RecyclerView.ViewHolder{

        private final AppCompatTextView textViewNome;
        private final CheckBox checkBox;

        FiltroViewHolder(View itemView) {
            super(itemView);
            textViewNome = itemView.findViewById(R.id.textViewName);
            checkBox = itemView.findViewById(R.id.box);
        }
    }
}
