/*
 * Binds a list of MovimentacaoVerba records to RecyclerView rows showing the origin and
 * destination representative names, date, transferred value and optional history. Each row's look
 * and clicks depend on whether the record was already sent. Sent rows are read-only, while unsent
 * rows carry a not-synced tag and forward taps to a MovimentacaoActionListener as edit or delete
 * requests. The owner sets that listener and calls removeItem once a delete has gone through, so
 * later rows rebind with their new positions.
 */
package br.com.midatec.afv.verba.movimentacao;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import br.com.midatec.afv.R;
import br.com.midatec.afv.dados.MovimentacaoVerba;
import br.com.midatec.util.BaseAdapter;
import br.com.midatec.util.FormatUtil;
import br.com.midatec.util.StringUtils;
import br.com.midatec.util.Utils;

import java.util.List;

public class MovimentacaoVerbaAdapter extends BaseAdapter<MovimentacaoVerba> {

    /**
     * Optional; while it is null, taps on unsent rows do nothing.
     */
    private MovimentacaoActionListener mListener;

    public MovimentacaoVerbaAdapter(Context context, List<MovimentacaoVerba> dataset) {
        super(context, dataset);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        final MovimentacaoVerba movimentacao = getItem(position);
        final ViewHolder viewHolder = ((ViewHolder) holder);
        viewHolder.textViewNomeVendedorOrigem.setText(movimentacao.getNomeRepresentanteOrigem());
        viewHolder.textViewNomeVendedorDestino.setText(movimentacao.getNomeRepresentanteDestino());
        viewHolder.textViewData.setText(Utils.recebeData(movimentacao.getData()));
        viewHolder.textViewValorTransferido.setText(getContext().getString(R.string.movimentacao_verba_label_valor_transferencia, FormatUtil.toDecimalCifrao(movimentacao.getValor())));
        viewHolder.textViewHistorico.setText(viewHolder.itemView.getContext().getString(R.string.movimentacao_verba_label_historico ,movimentacao.getHistorico()));
        // The not-synced tag and the delete state below both follow isEnviado, so a row is either
        // sent and locked or pending and editable.
        viewHolder.viewTagNaoSinc.setVisibility(movimentacao.isEnviado() ? View.GONE : View.VISIBLE);
        // Rows with null or empty history hide the history view entirely.
        viewHolder.textViewHistorico.setVisibility(!StringUtils.isNullOrEmpty(movimentacao.getHistorico()) ? View.VISIBLE : View.GONE);
        if (movimentacao.isEnviado()) {
            viewHolder.imageButtonDelete.setEnabled(false);
            viewHolder.imageButtonDelete.setColorFilter(ContextCompat.getColor(getContext(), R.color.light_gray));
            // Holders are recycled, so listeners left by an earlier unsent row must be cleared
            // here or a sent row would still open edit or delete.
            viewHolder.imageButtonDelete.setOnClickListener(null);
            viewHolder.itemView.setOnClickListener(null);
        } else {
            viewHolder.imageButtonDelete.setEnabled(true);
            viewHolder.imageButtonDelete.setColorFilter(ContextCompat.getColor(getContext(), R.color.gray));
            viewHolder.imageButtonDelete.setOnClickListener((s) -> {
                if(mListener != null) {
                    // The position is the one captured at bind time; removeItem's range
                    // notification rebinds later rows so their captured positions stay current.
                    mListener.onDelete(position, movimentacao);
                }
            });
            viewHolder.itemView.setOnClickListener((v) -> {
                if(mListener != null) {
                    mListener.onEdit(position, movimentacao);
                }
            });
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row to the parent itself.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.movimentacao_verba_item, parent, false);
        return new ViewHolder(view);
    }

    /**
     * Looks up each row's views once per inflated layout so binding only has to set values.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        private final TextView textViewNomeVendedorOrigem;
        private final TextView textViewNomeVendedorDestino;
        private final TextView textViewData;
        private final TextView textViewValorTransferido;
        private final TextView textViewHistorico;
        private final View viewTagNaoSinc;
        private final ImageButton imageButtonDelete;

        public ViewHolder(View itemView) {
            super(itemView);
            textViewNomeVendedorOrigem = itemView.findViewById(R.id.text_view_nome_vendedor_origem);
            textViewNomeVendedorDestino = itemView.findViewById(R.id.text_view_nome_vendedor_destino);
            textViewData = itemView.findViewById(R.id.text_view_data);
            textViewValorTransferido = itemView.findViewById(R.id.text_view_valor_transferido);
            textViewHistorico = itemView.findViewById(R.id.text_view_historico);
            viewTagNaoSinc = itemView.findViewById(R.id.view_tag_nao_sincronizado);
            imageButtonDelete = itemView.findViewById(R.id.image_button_delete);
        }
    }

    public void removeItem(int position) {
        // Example: removing position 2 from five rows drops that item, animates its removal, then
        // marks rows from 2 on as changed so they rebind and their click lambdas capture the
        // shifted positions.
        getList().remove(position);
        notifyItemRemoved(position);
        notifyItemRangeChanged(position, getItemCount());
    }

    public void setListener(MovimentacaoActionListener listener) {
        mListener = listener;
    }

    public interface MovimentacaoActionListener {
        void onEdit(int position, MovimentacaoVerba movimentacao);
        void onDelete(int position, MovimentacaoVerba movimentacao);
    }

}
