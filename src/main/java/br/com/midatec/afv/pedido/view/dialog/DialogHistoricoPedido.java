/*
 * Read-only dialog that lists past order lines (order date, quantity, package and unit price) in a
 * RecyclerView. newInstance stores the lines in the arguments, init hands them to the inner
 * adapter, and the adapter fills one ViewHolderHistorico per line.
 */
package br.com.midatec.afv.pedido.view.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.midatec.afv.R;
import br.com.midatec.afv.dados.HistoricoPedidosItem;
import br.com.midatec.util.BaseAdapter;
import br.com.midatec.util.FormatUtil;
import br.com.midatec.util.Utils;

import java.io.Serializable;
import java.util.List;

public class DialogHistoricoPedido extends BaseDialog {

    private static final String TAG = DialogHistoricoPedido.class.getCanonicalName();
    private static final String KEY_HIST = "extra_hist_pedido";

    /**
     * Holds the four text views of one history row, so onBindViewHolder does not look them up
     * again for each bind.
     */
    private class ViewHolderHistorico extends RecyclerView.ViewHolder {

        private final AppCompatTextView mTextViewHistoricoDataDigitacao;
        private final AppCompatTextView mTextViewHistoricoQuantidade;
        private final AppCompatTextView mTextViewHistoricoEmbalagem;
        private final AppCompatTextView mTextViewHistoricoValorUnitario;

        ViewHolderHistorico(View itemView) {
            super(itemView);

            mTextViewHistoricoDataDigitacao = itemView.findViewById(R.id.text_view_historico_data_digitacao);
            mTextViewHistoricoQuantidade = itemView.findViewById(R.id.text_view_historico_quantidade);
            mTextViewHistoricoEmbalagem = itemView.findViewById(R.id.text_view_historico_embalagem);
            mTextViewHistoricoValorUnitario = itemView.findViewById(R.id.text_view_historico_valor_unitario);
        }
    }

    private class HistoricoPedidoAdapter extends BaseAdapter<HistoricoPedidosItem> {

        HistoricoPedidoAdapter(Context context, List<HistoricoPedidosItem> items) {
            super(context, items);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            // attachToRoot is false because the RecyclerView adds the row to itself.
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.guandroid_list_pedido_historico, parent, false);
            return new ViewHolderHistorico(itemView);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

            // The cast holds because onCreateViewHolder creates only ViewHolderHistorico
            // instances.
            ViewHolderHistorico mHolder = (ViewHolderHistorico) holder;
            HistoricoPedidosItem item = getItem(position);

            // The order date goes through Utils.recebeData before it is shown.
            String dataDigitacao = Utils.recebeData(item.getDataPedido());
            mHolder.mTextViewHistoricoDataDigitacao.setText(dataDigitacao);
            // Quantity is printed with 0 decimal places; the unit price goes through
            // toDecimalCifrao.
            mHolder.mTextViewHistoricoQuantidade.setText(FormatUtil.toDecimal(item.getQtdePedido(), 0));
            mHolder.mTextViewHistoricoEmbalagem.setText(item.getEmbalagem());
            mHolder.mTextViewHistoricoValorUnitario.setText(FormatUtil.toDecimalCifrao(item.getValorUnitarioPedido()));
        }
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.guandroid_dialog_pedido_historico, container, false);
    }

    @Override
    public void onResume() {

        // On tablets the width is set to 45 before super.onResume runs.
        if (Utils.isTablet(getContext())) {
            this.changeWidth(45);
        }

        super.onResume();
    }

    @Override
    public void showDialog(FragmentManager fragmentManager) {
        this.show(fragmentManager, TAG);
    }

    public static DialogHistoricoPedido newInstance(List<HistoricoPedidosItem> historicoPedidoList) {

        DialogHistoricoPedido dialog = new DialogHistoricoPedido();
        Bundle mBundle = new Bundle();
        // The cast needs a List implementation that is Serializable, such as ArrayList. Any other
        // implementation throws ClassCastException here.
        mBundle.putSerializable(KEY_HIST, (Serializable) historicoPedidoList);
        dialog.setArguments(mBundle);
        return dialog;
    }

    @Override
    protected void init(View view) {
        bindRecyclerView(view);
    }

    private void bindRecyclerView(View view) {

        RecyclerView mRecyclerView = view.findViewById(R.id.list_gua_list_item);

        // The adapter is built once from the arguments, so the rows do not change after the dialog
        // opens.
        HistoricoPedidoAdapter mAdapter = new HistoricoPedidoAdapter(getContext(), getHistoricoPedidosItems());
        mRecyclerView.setAdapter(mAdapter);
    }

    private List<HistoricoPedidosItem> getHistoricoPedidosItems() {
        // Reads the value newInstance stored under KEY_HIST. getArguments() is set only on
        // instances made through newInstance.
        return getArguments().getParcelableArrayList(KEY_HIST);
    }
}
