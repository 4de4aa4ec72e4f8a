/*
 * Shows one row per client of the group in a RecyclerView, using the row_historico_venda_grupo
 * layout. onCreateViewHolder inflates a row, and onBindViewHolder passes the item at that position
 * to ViewHolder.bind, which fills the texts. When a client has no trade name, the company name
 * moves into the trade-name slot and the separate company line is hidden.
 */
package br.com.midatec.afv.pedido.historico;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import br.com.midatec.afv.R;
import br.com.midatec.util.BaseAdapter;
import br.com.midatec.util.StringUtils;

import java.util.List;

public class HistoricoGrupoAdapter extends BaseAdapter<ItemHistoricoGrupo> {

    public HistoricoGrupoAdapter(Context context, List<ItemHistoricoGrupo> list) {
        super(context, list);
    }

    /**
     * Keeps the row's five TextViews so bind does not look them up again each time a row is
     * recycled.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {

        private TextView textViewCgccpf, textViewRazao, textViewUltimaVendaProduto, textViewFantasia, textViewCodigoCliente;

        public ViewHolder(View itemView) {

            super(itemView);
            textViewCgccpf = (TextView) itemView.findViewById(R.id.cgccpf);
            textViewRazao = (TextView) itemView.findViewById(R.id.razao);
            textViewUltimaVendaProduto = (TextView) itemView.findViewById(R.id.textViewUltimaVendaProduto);
            textViewFantasia = (TextView)itemView.findViewById(R.id.fantasia);
            textViewCodigoCliente = (TextView) itemView.findViewById(R.id.textview_codigo_cliente);
        }

        public void bind(ItemHistoricoGrupo itemPedido) {

            // A null item leaves the recycled row showing whatever it showed before.
            if (null != itemPedido) {
                textViewCgccpf.setText(itemPedido.getCgccpf());
                textViewCodigoCliente.setText(itemPedido.getCodigoCliente());

                // ultimaVenda is the ready-made sentence from the service: either the last-sale
                // summary or the no-history message.
                textViewUltimaVendaProduto.setText(itemPedido.getUltimaVenda());
                textViewFantasia.setText(itemPedido.getNomeFantasia());
                textViewRazao.setText(itemPedido.getRazaoSocial());

                // An empty or null trade name puts the company name in its place and hides the
                // company line, so the same name is not shown twice. Both branches set visibility
                // and text, because a recycled row keeps its previous state.
                if(StringUtils.isNullOrEmpty(itemPedido.getNomeFantasia())){
                    textViewRazao.setVisibility(View.GONE);
                    textViewFantasia.setText(itemPedido.getRazaoSocial());
                    textViewRazao.setText("");
                }else {
                    textViewRazao.setVisibility(View.VISIBLE);
                    textViewFantasia.setText(itemPedido.getNomeFantasia());
                    textViewRazao.setText(itemPedido.getRazaoSocial());
                }
            }
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        ((ViewHolder)holder).bind(getItem(position));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {

        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // attachToRoot is false because RecyclerView adds the row itself; the parent only supplies
        // the layout params.
        View view = inflater.inflate(R.layout.row_historico_venda_grupo, parent, false);

        return new ViewHolder(view);
    }
}
