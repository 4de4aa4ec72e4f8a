/*
 * Binds client groups to list rows that show code, description and the number of clients in the
 * group, and passes row taps to an OnGrupoListener. Counts come from ClienteRep and are cached by
 * group code in mQuantidades, so each code is queried at most once per adapter instance. A row
 * bound before its count is cached gets the number from a task posted during bind.
 */
package br.com.midatec.afv.cliente;

import br.com.midatec.afv.R;
import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import br.com.midatec.afv.dados.GrupoCliente;
import br.com.midatec.afv.persistence.ClienteRep;
import br.com.midatec.util.BaseAdapter;

import java.util.HashMap;
import java.util.List;

public class GruposClienteAdapter extends BaseAdapter<GrupoCliente>{

    private OnGrupoListener mListener;
    /**
     * Client count cached by group code; groups that share a code share one entry.
     */
    private HashMap<String,Integer> mQuantidades=new HashMap<>();
    public GruposClienteAdapter(Context context, List<GrupoCliente> itens) {
        super(context, itens);
    }

    public void setOnGrupoListener(OnGrupoListener listener){
        this.mListener=listener;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        ViewHolder viewHolder= (ViewHolder) holder;
        viewHolder.bind(getItem(position));

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {

        return new ViewHolder(LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.item_grupo_cliente,viewGroup,false));
    }

    public interface OnGrupoListener{

        void onGrupoSelected(GrupoCliente grupoCliente);
    }

    class ViewHolder extends RecyclerView.ViewHolder{

        private final TextView textViewCodigo;
        private final TextView textViewNomeGrupo;
        private final TextView textViewQtdClientes;
        /**
         * The group last bound to this holder, used to tell whether a finished count still belongs
         * to this row after the row has been recycled.
         */
        private GrupoCliente grupoAtual;

        public ViewHolder(View itemView) {
            super(itemView);

            textViewCodigo=itemView.findViewById(R.id.itemgrupo_codigo);
            textViewNomeGrupo=itemView.findViewById(R.id.itemgrupo_nome);
            textViewQtdClientes=itemView.findViewById(R.id.itemgrupo_qtd_clientes);
        }

        public void bind(final GrupoCliente grupoCliente){


            // A null item leaves the row's views unchanged.
            if(grupoCliente!=null){

                grupoAtual=grupoCliente;
                textViewCodigo.setText(grupoCliente.getCodigo());
                textViewNomeGrupo.setText(grupoCliente.getDescricao());

                // With no cached count, the query is posted to a handler on the binding thread, so
                // it runs after this bind returns rather than inside it, then caches and shows the
                // count.
                if(mQuantidades.get(grupoCliente.getCodigo())==null) {

                    Handler handler = new Handler();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {

                            int count = ClienteRep.getInstance(itemView.getContext()).getCountClientesByGrupo(grupoCliente.getCodigo());

                            mQuantidades.put(grupoCliente.getCodigo(), count);

                            // If the holder was recycled for another group before the task ran,
                            // the row text is left alone; the count is still cached for when this
                            // group is bound again.
                            if(grupoAtual==grupoCliente) {
                                textViewQtdClientes.setText(String.valueOf(count));
                            }
                        }
                    });
                }else{
                    textViewQtdClientes.setText(String.valueOf(mQuantidades.get(grupoCliente.getCodigo())));
                }

                // The listener is replaced on every bind so it captures the group now shown, not
                // one from an earlier binding.
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        if(mListener!=null){
                            mListener.onGrupoSelected(grupoCliente);
                        }
                    }
                });

            }
        }
    }
}
