/*
 * Binds each closed-commission record to a row of a RecyclerView list and tracks one selected row.
 * onCreateViewHolder inflates the row layout into a ViewHolder that caches its text views.
 * onBindViewHolder fills those views from the item at the position: money values, payment count,
 * period, total and beneficiary. A click on a row moves the selection, redraws the old and new
 * rows, and hands the record to the listener given at construction. The selection highlight only
 * appears when the adapter was built for two-pane mode.
 */
package br.com.midatec.afv.comissao;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import br.com.midatec.afv.R;
import br.com.midatec.afv.dados.ComissaoFechada;
import br.com.midatec.util.BaseAdapter;
import br.com.midatec.util.FormatUtil;
import br.com.midatec.util.StringUtils;
import br.com.midatec.util.Utils;

import java.util.List;

public class ComissaoListAdapter extends BaseAdapter<ComissaoFechada> {

    private final ComissaoListener mListener;
    /**
     * When false, no row is ever highlighted, but clicks still update mSelectedPosition and still
     * reach the listener.
     */
    private final boolean mTwoPane;

    /**
     * Adapter position of the last clicked row. It starts as NO_POSITION, so no row is highlighted
     * before the first click.
     */
    private int mSelectedPosition = RecyclerView.NO_POSITION;

    /**
     * itens may be null; it is passed unchanged to BaseAdapter together with the context used
     * later for resources and colours.
     */
    public ComissaoListAdapter(Context ctx, @Nullable List<ComissaoFechada> itens,
            ComissaoListener listener, boolean twoPane) {
        super(ctx, itens);
        mListener = listener;
        mTwoPane = twoPane;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent,
            int viewType) {

        // Inflated with attachToRoot false because RecyclerView attaches the row itself; passing
        // parent still applies its layout params.
        View view = LayoutInflater
                .from(parent.getContext()).inflate(R.layout.comissao_fechada_list_content, parent,
                        false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder,
            @SuppressLint("RecyclerView") final int position) {

        final ViewHolder holderComissao = (ViewHolder) holder;

        final ComissaoFechada comissao = getItem(position);

        // Monetary fields are converted to double before FormatUtil adds the currency sign.
        holderComissao.textViewComissaoMedia
                .setText(FormatUtil.toDecimalCifrao(comissao.getMediaComissao().doubleValue()));
        holderComissao.textViewBaseComissao
                .setText(FormatUtil.toDecimalCifrao(comissao.getValorBaseComissao().doubleValue()));

        // The count is passed twice: once to pick the plural form and once as the format argument.
        // For example, 1 selects the singular string and prints 1 in it.
        holderComissao.textViewQtdComissao.setText(
                getContext().getResources().getQuantityString(R.plurals.str_qtde_pagamento,
                        comissao.getQuantidadeComissoes(),
                        comissao.getQuantidadeComissoes()));

        holderComissao.textViewComissaoCodigo.setText(comissao.getCodigoItem());
        holderComissao.textViewComissaoDescricao.setText(comissao.getDescricao());

        holderComissao.textViewComissaoPeriodo.setText(getContext()
                .getString(R.string.fmt_periodo,
                        Utils.recebeData(comissao.getDataInicial()),
                        Utils.recebeData(comissao.getDataFinal())));

        String valorTotal = FormatUtil.toDecimalCifrao(comissao.getValorTotalComissao().doubleValue());
        holderComissao.textViewComissaoValorTotal.setText(valorTotal);

        // Evaluated on every bind so a recycled row does not keep the highlight it had at another
        // position.
        holderComissao.viewSelected.setSelected(mSelectedPosition == position && mTwoPane);


        // Defaults used when the record has no complete beneficiary: empty label text and the
        // representative colour.
        String representante = "";
        String tipoRep = "";
        int corBackground = R.color.cor_comissao_representante;

        // The beneficiary type is read only when both code and name are non-empty; otherwise
        // tipoRep stays empty and the switch falls to its default branch.
        if(!StringUtils.isNullOrEmpty(comissao.getCodigoBeneficiario()) &&
                !StringUtils.isNullOrEmpty(comissao.getNomeBeneficiario())){

            tipoRep = comissao.getTipoBeneficiario();

        }

        // A null type is mapped to an empty string so the string switch does not throw. "P"
        // selects the supervisor colour and label, "R" the representative ones, and anything else
        // shows "R" with no beneficiary text.
        switch (tipoRep == null ? "" : tipoRep){
            case "P" :
                tipoRep = "P";
                corBackground = R.color.cor_comissao_supervisor;
                // rep_beneficiario is filled with the translated role label, then the beneficiary
                // code, then the name.
                representante = getContext().getString(R.string.rep_beneficiario,
                        getContext().getString(R.string.str_supervisor),
                        comissao.getCodigoBeneficiario(),
                        comissao.getNomeBeneficiario());
                break;
            case "R" :
                tipoRep = "R";
                corBackground = R.color.cor_comissao_representante;
                representante = getContext().getString(R.string.rep_beneficiario,
                        getContext().getString(R.string.str_representante),
                        comissao.getCodigoBeneficiario(),
                        comissao.getNomeBeneficiario());
                break;
            default:
                // Unknown or missing types are shown as "R" in the default colour, but
                // representante stays empty.
                tipoRep = "R";
                break;
        }

        holderComissao.textViewComissaoTipoRep.setText(tipoRep);
        holderComissao.textViewComissaoTipoRep
                .setBackgroundColor(ContextCompat.getColor(getContext(), corBackground));
        holderComissao.textViewComissaoRepresentante.setText(representante);

        // The listener is replaced on every bind and captures the record bound here, so a click
        // reports the row's current item.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Redraws the previously selected row first so its highlight is cleared before the
                // new one is set.
                notifyItemChanged(mSelectedPosition);
                // Reads the holder's current position at click time rather than the bound
                // position, which may be stale if items moved since binding.
                mSelectedPosition = holderComissao.getBindingAdapterPosition();
                notifyItemChanged(holderComissao.getBindingAdapterPosition());

                mListener.onClick(comissao);
            }
        });

    }

    /**
     * Receives the record of the clicked row after the selection has been updated.
     */
    interface ComissaoListener {
        void onClick(ComissaoFechada comissao);
    }

    /**
     * Looks up the row's views once when the holder is created, so binding does not search the
     * view tree again.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {

        private final View viewSelected;
        private final TextView textViewComissaoMedia;
        private final TextView textViewBaseComissao;
        private final TextView textViewQtdComissao;
        private final TextView textViewComissaoCodigo;
        private final TextView textViewComissaoDescricao;
        private final TextView textViewComissaoPeriodo;
        private final TextView textViewComissaoValorTotal;
        private final TextView textViewComissaoRepresentante;
        private final TextView textViewComissaoTipoRep;

        public ViewHolder(View view) {
            super(view);
            textViewComissaoMedia = view.findViewById(R.id.textViewComissaoMedia);
            textViewComissaoCodigo = view.findViewById(R.id.textViewComissaoCodigo);
            textViewComissaoDescricao = view.findViewById(R.id.textViewComissaoDescricao);
            textViewComissaoPeriodo = view.findViewById(R.id.textViewComissaoPeriodo);
            textViewComissaoValorTotal = view.findViewById(R.id.textViewComissaoValorTotal);
            textViewQtdComissao = view.findViewById(R.id.textViewQtdComissao);
            textViewComissaoRepresentante = view.findViewById(R.id.textViewComissaoRepresentante);
            textViewComissaoTipoRep = view.findViewById(R.id.textViewComissaoTipoRep);
            textViewBaseComissao = view.findViewById(R.id.textViewBaseComissao);
            viewSelected = view.findViewById(R.id.viewSelectedComissao);
        }

    }


}
