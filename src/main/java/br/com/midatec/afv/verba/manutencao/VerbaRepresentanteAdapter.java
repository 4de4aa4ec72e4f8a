package br.com.midatec.afv.verba.manutencao;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import br.com.midatec.afv.R;
import br.com.midatec.afv.dados.SaldoVerba;
import br.com.midatec.util.BaseAdapter;
import br.com.midatec.util.FormatUtil;

import java.util.List;

/**
 * Representatives' verba balances. In maintenance mode each row offers the transfer and the
 * movements; otherwise a click on the row picks the balance.
 */
public class VerbaRepresentanteAdapter extends BaseAdapter<SaldoVerba> {

    private final boolean mManutencao;
    private VerbaActionListener mListener;

    public VerbaRepresentanteAdapter(Context context, List<SaldoVerba> data, boolean manutencao) {
        super(context, data);
        mManutencao = manutencao;
    }

    public void setListener(VerbaActionListener listener) {
        mListener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_verba_representante, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final SaldoVerba saldoVerba = getItem(position);
        final ViewHolder viewHolder = (ViewHolder) holder;
        viewHolder.textViewNome.setText(saldoVerba.getNome());
        viewHolder.textViewSaldo.setText(FormatUtil.toDecimalCifrao(saldoVerba.getSaldoRepresentante()));
        viewHolder.textViewTolerancia.setText(FormatUtil.toDecimalCifrao(saldoVerba.getTolerancia()));
        viewHolder.viewTagNaoSinc.setVisibility(saldoVerba.hasMovimentacoesNaoSincronizadas() ? View.VISIBLE : View.GONE);
        viewHolder.layoutAcoes.setVisibility(mManutencao ? View.VISIBLE : View.GONE);

        viewHolder.buttonTransferir.setOnClickListener(v -> {
            if (mListener != null) {
                mListener.onTransferirVerba(saldoVerba, getList());
            }
        });
        viewHolder.buttonMovimentacoes.setOnClickListener(v -> {
            if (mListener != null) {
                mListener.onVerMovimentacoes(saldoVerba);
            }
        });
        viewHolder.itemView.setOnClickListener(mManutencao ? null : (View.OnClickListener) v -> {
            if (mListener != null) {
                mListener.onVerbaClick(saldoVerba);
            }
        });
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        private final TextView textViewNome;
        private final TextView textViewSaldo;
        private final TextView textViewTolerancia;
        private final View viewTagNaoSinc;
        private final View layoutAcoes;
        private final Button buttonTransferir;
        private final Button buttonMovimentacoes;

        ViewHolder(View itemView) {
            super(itemView);
            textViewNome = itemView.findViewById(R.id.text_view_nome_representante);
            textViewSaldo = itemView.findViewById(R.id.text_view_saldo);
            textViewTolerancia = itemView.findViewById(R.id.text_view_tolerancia);
            viewTagNaoSinc = itemView.findViewById(R.id.view_tag_nao_sincronizado);
            layoutAcoes = itemView.findViewById(R.id.layout_acoes);
            buttonTransferir = itemView.findViewById(R.id.button_transferir);
            buttonMovimentacoes = itemView.findViewById(R.id.button_movimentacoes);
        }
    }

    public interface VerbaActionListener {
        void onTransferirVerba(SaldoVerba saldoVerba, List<SaldoVerba> listaSaldo);

        void onVerbaClick(SaldoVerba saldoVerba);

        void onVerMovimentacoes(SaldoVerba saldoVerba);
    }
}
