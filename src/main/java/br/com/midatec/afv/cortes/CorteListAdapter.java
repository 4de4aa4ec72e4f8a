/*
 * Turns AdapterClienteCorte entries into client rows. Each row's Cliente is looked up by code at
 * bind time and filled with its status color, identity fields, overdue titles total, sales total
 * and days since last purchase. Row clicks and overflow menu choices are passed to the
 * OnMenuOptionListener. The listener also supplies the Context for repository lookups and tells
 * whether the layout is two-pane. In two-pane mode one selected position is tracked and
 * highlighted with the client's status color, and setList clears it.
 */
package br.com.midatec.afv.cortes;

import br.com.midatec.afv.R;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.PopupMenu;
import androidx.constraintlayout.widget.Group;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.midatec.afv.cliente.ClienteBaseAdapter;
import br.com.midatec.afv.dados.AdapterClienteCorte;
import br.com.midatec.afv.dados.Cliente;
import br.com.midatec.afv.parametro.Param;
import br.com.midatec.afv.persistence.ClienteRep;
import br.com.midatec.afv.persistence.PedidoRep;
import br.com.midatec.afv.persistence.TituloRep;
import br.com.midatec.util.DataUtil;
import br.com.midatec.util.FormatUtil;

import java.util.List;

class CorteListAdapter extends ClienteBaseAdapter<AdapterClienteCorte> {

    /**
     * NO_POSITION (-1) means no row is selected; only row clicks in two-pane mode change it.
     */
    private int mSelectedPosition = RecyclerView.NO_POSITION;

    /**
     * After a new list the old index would point at a different entry, so the selection is
     * dropped.
     */
    @Override
    public void setList(List<AdapterClienteCorte> list) {
        super.setList(list);
        mSelectedPosition = RecyclerView.NO_POSITION;
    }

    private final OnMenuOptionListener mListener;

    CorteListAdapter(Context context, List<AdapterClienteCorte> list, OnMenuOptionListener listener) {
        super(context, list);
        this.mListener = listener;
    }

    /**
     * A new PopupMenu is built on every bind, with drag-to-open on touch and show on click.
     * Contacts and view-more route to the listener; any other item returns false.
     */
    private void bindOverflow(ClienteViewHolder holder, Cliente cliente) {
        final PopupMenu popup = new PopupMenu(mListener.getListenerContext(), holder.overflow);
        popup.inflate(R.menu.menu_clientes_list);
        holder.overflow.setOnTouchListener(popup.getDragToOpenListener());
        holder.overflow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popup.show();
            }
        });

        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.action_contatos: {
                        mListener.onContatos(cliente);
                        return true;
                    }
                    case R.id.action_ver_mais: {
                        mListener.onVisualizarClientes(cliente.getCodigoCliente());
                        return true;
                    }
                }
                return false;
            }
        });
    }

    /**
     * The old selected row is notified before mSelectedPosition changes, so both rows rebind: the
     * old one in white and the new one highlighted. Positions are read from the holder at click
     * time rather than captured at bind, so they follow later moves.
     */
    private void bindViewClick(final ClienteViewHolder holder, final Cliente cliente) {
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mListener.isTwoPanel()) {
                    notifyItemChanged(mSelectedPosition);
                    mSelectedPosition = holder.getBindingAdapterPosition();
                    notifyItemChanged(holder.getBindingAdapterPosition());
                }
                mListener.onShowDetailClienteCortes(cliente, getItem(holder.getBindingAdapterPosition()));
            }
        });
    }

    /**
     * Overdue titles are totalled using the grace days from Param.
     */
    private double titulosVencidos(Cliente cliente) {
        return TituloRep.getInstance(mListener.getListenerContext()).getTotalTitulosAtrasadosCliente(cliente, Param.getParam().getDiasCarencia());
    }

    private double totalPedidos(Cliente cliente) {
        return PedidoRep.getInstance(mListener.getListenerContext()).getTotalVenda(cliente);
    }

    private class ClienteViewHolder extends RecyclerView.ViewHolder {

        TextView cnpj;
        TextView codigo;
        TextView fantasia;
        TextView razaoSocial;
        TextView ultimaCompra;
        TextView totalPedidos;
        TextView titulosVencidos;
        ImageView overflow;
        View statusView;
        View viewSelected;
        Group groupVencido;
        LinearLayout rootLayout;

        ClienteViewHolder(View itemView) {
            super(itemView);
            rootLayout = itemView.findViewById(R.id.root_layout);
            cnpj = (TextView) itemView.findViewById(R.id.tv_cnpj);
            codigo = (TextView) itemView.findViewById(R.id.tv_codigo);
            fantasia = (TextView) itemView.findViewById(R.id.tv_fantasia);
            razaoSocial = (TextView) itemView.findViewById(R.id.tv_razao_social);
            ultimaCompra = (TextView) itemView.findViewById(R.id.tv_ultimo_compra);
            totalPedidos = (TextView) itemView.findViewById(R.id.tv_total_pedidos);
            titulosVencidos = (TextView) itemView.findViewById(R.id.tv_titulos_vencidos);
            overflow = (ImageView) itemView.findViewById(R.id.iv_options);
            statusView = itemView.findViewById(R.id.status);
            viewSelected = itemView.findViewById(R.id.view_selected);
            groupVencido = itemView.findViewById(R.id.group_vencido);

            // The visited group is always hidden in this list.
            itemView.findViewById(R.id.group_visitado).setVisibility(View.GONE);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        final ClienteViewHolder holder1 = (ClienteViewHolder) holder;
        AdapterClienteCorte adapterClienteCorte = getItem(position);

        // When no client matches the code, the row's text and click listeners are cleared.
        Cliente cliente = ClienteRep.getInstance(getContext()).getById(adapterClienteCorte.getCodigoCliente());

        if (cliente != null) {
            int corBloqueio = getBadgeColor(cliente.getStatus());

            // Backgrounds are set only in two-pane mode. The selected row takes the client's
            // status color and every other row is painted white.
            if (mListener.isTwoPanel()) {
                if (mSelectedPosition == position) {
                    holder1.rootLayout.setBackgroundColor(holder1.itemView.getResources().getColor(corBloqueio));
                } else {
                    holder1.rootLayout.setBackgroundColor(holder1.itemView.getResources().getColor(R.color.white));
                }
            }

            // corBloqueio is a color resource id, used both as the status strip background and for
            // the row highlight.
            holder1.statusView.setBackgroundResource(corBloqueio);
            holder1.cnpj.setText(cliente.getCgccpf());
            holder1.codigo.setText(cliente.getCodigoCliente());
            holder1.fantasia.setText(cliente.getNomeFantasia());
            holder1.razaoSocial.setText(cliente.getRazaoSocial());
            final double titulosAtrasados = titulosVencidos(cliente);
            // The overdue group shows only for a positive total; for example, 0.0 hides it.
            if (titulosAtrasados > 0) {
                holder1.titulosVencidos.setText(FormatUtil.toDecimalCifrao(titulosAtrasados));
                holder1.groupVencido.setVisibility(View.VISIBLE);
            } else {
                holder1.groupVencido.setVisibility(View.GONE);
            }
            holder1.titulosVencidos.setText(FormatUtil.toDecimalCifrao(titulosAtrasados));
            holder1.totalPedidos.setText(FormatUtil.toDecimalCifrao(
                    totalPedidos(cliente)));
            holder1.ultimaCompra.setText(ultimaCompra(cliente.getUltimaCompra()));

            bindOverflow(holder1, cliente);
            bindViewClick(holder1, cliente);
        } else {
            holder1.cnpj.setText(null);
            holder1.codigo.setText(null);
            holder1.fantasia.setText(null);
            holder1.razaoSocial.setText(null);
            holder1.titulosVencidos.setText(null);
            holder1.totalPedidos.setText(null);
            holder1.ultimaCompra.setText(null);
            holder1.groupVencido.setVisibility(View.GONE);
            holder1.overflow.setOnTouchListener(null);
            holder1.overflow.setOnClickListener(null);
            holder1.itemView.setOnClickListener(null);
        }
    }

    /**
     * Turns the stored last-purchase date into text from the day count. A negative count gives the
     * cash-purchase placeholder and 0 gives "today". Otherwise a plural is used; a count of 3
     * selects the quantity string for 3 with 3 as its argument. The long count is cast to int
     * first.
     */
    private String ultimaCompra(String ultimaCompraSQLite) {
        final int dias = (int) DataUtil.contaDiasAteHoje(ultimaCompraSQLite);
        if (dias < 0) {
            return getContext().getString(R.string.placeholder_ultima_compra_avista);
        } else if (dias == 0) {
            return getContext().getResources().getString(R.string.hoje);
        }
        return getContext().getResources().getQuantityString(R.plurals.dias,
                Math.abs(dias),
                Math.abs(dias));
    }

    @Override
    public @NonNull
    RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // The row is inflated without attaching it to the parent; the view type argument is
        // ignored.
        final View root = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_cliente_list, viewGroup, false);
        return new ClienteViewHolder(root);
    }

    /**
     * Implemented by the host screen; it supplies the Context, the fragment manager and the pane
     * mode, and handles the row actions.
     */
    interface OnMenuOptionListener {
        FragmentManager getFragManager();
        Context getListenerContext();
        boolean isTwoPanel();
        void onContatos(Cliente cliente);
        void onShowDetailClienteCortes(Cliente cliente, AdapterClienteCorte adapterClienteCorte);
        void onVisualizarClientes(String codigo);
    }
}
