/*
 * Lists group history entries, each with a store name and one summary line, with background
 * colours alternating by row position.
 */
package br.com.midatec.afv.pedido;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import br.com.midatec.afv.R;
import br.com.midatec.afv.pedido.historico.ItemHistoricoGrupo;
import br.com.midatec.util.BaseAdapter;
import br.com.midatec.util.StringUtils;

import java.util.List;

public class HistoricoGrupoSimplesAdapter extends BaseAdapter<ItemHistoricoGrupo> {

    public HistoricoGrupoSimplesAdapter(Context context, List<ItemHistoricoGrupo> list) {
        super(context, list);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ViewHolder vh = (ViewHolder) holder;
        ItemHistoricoGrupo item = getItem(position);
        // A null item skips binding, so the recycled row keeps its previous content.
        if(item == null)
            return;

        String campos;
        if(!item.isSemVenda()){
            // The line joins the date, or "Sem data" when it is empty, with the quantity and the
            // value; each of those two gets a " | " prefix and is left out when empty, so no date
            // with quantity "3 CX" and no value gives "Sem data | 3 CX".
            String data = StringUtils.isNullOrEmpty(item.getData()) ? "Sem data" : item.getData();
            String quantidade = StringUtils.isNullOrEmpty(item.getQuantidadeComEmbalagem()) ? "" : " | " + item.getQuantidadeComEmbalagem();
            String valor = StringUtils.isNullOrEmpty(item.getValor()) ? "" : " | " + item.getValor();
            campos = data + quantidade + valor;
        } else {
            // Items flagged as having no sale show only this text, ignoring date, quantity and
            // value.
            campos = "Sem venda";
        }

        vh.textViewLoja.setText(item.getRazaoSocial());
        vh.textViewCampos.setText(campos);
        // Even positions use historicoLinhaPar and odd ones historicoLinhaImpar, so the stripes
        // follow adapter position rather than the item.
        vh.root.setBackgroundColor(ContextCompat.getColor(getContext(), position % 2 == 0 ? R.color.historicoLinhaPar : R.color.historicoLinhaImpar));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.item_historico_grupo, parent, false);
        return new ViewHolder(view);
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        private final View root;
        private final TextView textViewLoja;
        private final TextView textViewCampos;

        public ViewHolder(View itemView) {
            super(itemView);
            root = itemView.findViewById(R.id.root);
            textViewLoja = itemView.findViewById(R.id.text_view_loja);
            textViewCampos = itemView.findViewById(R.id.text_view_campos);
        }
    }
}
