/*
 * Lists cuts as one card per Corte, each with a nested RecyclerView that shows its items through
 * ItemCorteAdapter. onBindViewHolder fills in the order number, the formatted dates, the reason,
 * and the quantity and value totals that Corte computes from its item list. The list is given at
 * construction and read by position.
 */
package br.com.midatec.afv.cortes;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.midatec.afv.R;
import br.com.midatec.util.DataUtil;
import br.com.midatec.util.FormatUtil;

import com.google.common.base.Strings;

import java.util.List;

public class CorteAdapter extends RecyclerView.Adapter<CorteAdapter.ViewHolder> {

    private List<Corte>   corteList;

    public class ViewHolder extends RecyclerView.ViewHolder {

        RecyclerView recyclerView;

        TextView pedidoNumero;
        TextView pedidoDataDigitado;
        TextView pedidoDataCancelado;
        TextView corteMotivo;
        TextView corteQtdeTotal;
        TextView corteValorTotal;

    	public ViewHolder(View view) {
    		super(view);
            pedidoNumero = view.findViewById(R.id.corte_list_pedido_numero);
            pedidoDataDigitado = view.findViewById(R.id.corte_list_pedido_data_digitado);
            pedidoDataCancelado = view.findViewById(R.id.corte_list_pedido_data_cancelado);
            corteMotivo = view.findViewById(R.id.corte_list_marca_motivo);
            corteQtdeTotal = view.findViewById(R.id.corte_item_total_qtde);
            corteValorTotal = view.findViewById(R.id.corte_item_total_valor);
            recyclerView = view.findViewById(R.id.list_corte_item);

    		// Added once, when the holder is built, so recycled holders do not stack extra
    		// dividers on each rebind.
    		DividerItemDecoration divider = new DividerItemDecoration(view.getContext(), LinearLayoutManager.VERTICAL);
    		recyclerView.addItemDecoration(divider);
    	}
    }

    CorteAdapter(List<Corte> corteList) {
        this.corteList = corteList;
    }

	@Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View listItem = inflater.inflate(R.layout.corte_list_item, parent, false);
        return new ViewHolder(listItem);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {

        Corte corte = corteList.get(position);

        holder.pedidoNumero.setText(corte.numeroPedido);
        holder.pedidoDataDigitado.setText(DataUtil.format(corte.dataPedido));
        holder.pedidoDataCancelado.setText(DataUtil.format(corte.dataCancelado));
        // A null or empty reason clears the field, so a recycled row never keeps the previous
        // cut's reason.
        if (!Strings.isNullOrEmpty(corte.motivo)) {
            holder.corteMotivo.setText(corte.motivo);
        } else {
            holder.corteMotivo.setText("");
        }
        holder.pedidoNumero.setText(corte.numeroPedido);

        // A new item adapter is built on every bind, pointing at this Corte's item list.
        ItemCorteAdapter itemCorteAdapter = new ItemCorteAdapter(corte.itemCorteList);
    	holder.recyclerView.setAdapter(itemCorteAdapter);

        holder.corteValorTotal.setText(FormatUtil.toDecimal(corte.valorCortador()));
        // The quantity is shown with zero decimal places; the value uses toDecimal's default
        // format.
        holder.corteQtdeTotal.setText(FormatUtil.toDecimal(corte.quantidadeCortada(), 0));
    }

    @Override
    public int getItemCount() {
        return corteList.size();
    }
}
