/*
 * Read-only RecyclerView list of promotions, one text line each showing the description and
 * minimum value.
 */
package br.com.midatec.afv.promocao;

import br.com.midatec.afv.R;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import br.com.midatec.afv.dados.Pedido;
import br.com.midatec.afv.dados.Promocao;

import java.util.ArrayList;

public class PromocoesAdapter extends RecyclerView.Adapter<PromocoesAdapter.ViewHolder> {

    /**
     * May be null, in which case the list shows no rows.
     */
    private ArrayList<Promocao> mPromocao;
    private Pedido mPedido;

    public PromocoesAdapter(ArrayList<Promocao> promocao) {
        this.mPromocao = promocao;
    }

    @Override
    public int getItemCount() {
        return mPromocao != null ? mPromocao.size() : 0;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private TextView promocao;

        public ViewHolder(View itemView) {
            super(itemView);
            promocao = (TextView) itemView.findViewById(R.id.show_promocoes_pedido);
        }
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // The minimum is concatenated using Java's default string conversion, not the currency
        // formatting PromocaoAdapter uses.
        holder.promocao.setText(mPromocao.get(position).getDescricao() + ": Mín. " + mPromocao.get(position).getValorMinimoPromo());
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with the parent's context but not attached, since RecyclerView attaches it
        // itself.
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_show_promocao_pedido, parent, false);
        ViewHolder holder = new ViewHolder(v);

        return holder;
    }
}
