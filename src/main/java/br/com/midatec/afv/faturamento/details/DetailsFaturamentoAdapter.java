/*
 * Binds the items of an invoice into RecyclerView rows. Each row shows the code and description,
 * the quantity, unit and total merchandise values, IPI, ST, the total, and the commission value
 * and percentage. A Picasso-loaded product picture comes either from a local file or from a
 * placeholder drawable. The row's commission group is hidden when the Param flag
 * isGuaraniAFVPreposto is set. The item list and getItem come from BaseAdapter.
 */
package br.com.midatec.afv.faturamento.details;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.Group;
import androidx.recyclerview.widget.RecyclerView;

import br.com.midatec.afv.R;
import br.com.midatec.afv.dados.ItemFaturamento;
import br.com.midatec.afv.parametro.Param;
import br.com.midatec.util.BaseAdapter;
import br.com.midatec.util.FormatUtil;
import br.com.midatec.util.Utils;

import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.List;

public class DetailsFaturamentoAdapter extends BaseAdapter<ItemFaturamento> {

    public DetailsFaturamentoAdapter(Context ctx, List<ItemFaturamento> itens) {
        super(ctx, itens);
    }

    /**
     * Every money cell shares this currency formatting from FormatUtil.toDecimalCifrao.
     */
    private String format(double valor){
        return FormatUtil.toDecimalCifrao(valor);
    }

    /**
     * Used for quantities: when the formatted text ends with ",00" that fraction is dropped, for
     * example "3,00" becomes "3" while "2,50" stays. replace removes every ",00" in the text, not
     * only the trailing one.
     */
    private String formatSemZerosADireita(double valor){
        String on = format(valor);
        if(on.endsWith(",00")){
            on = on.replace(",00", "");
        }
        return on;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final ViewHolder h = (ViewHolder) holder;
        final ItemFaturamento item = getItem(position);

        // When getItem yields null nothing is bound, so a recycled holder keeps the previous row's
        // texts and image.
        if (item != null) {
            h.textViewCodigoNome.setText(item.getCodigoDescricaoFormatado());
            h.textViewQuantidade.setText(formatSemZerosADireita(item.getQuantidadeVendida()));
            h.textViewVrMercUnit.setText(format(item.getVrMercUnit()));
            h.textViewVrMercTotal.setText(format(item.getVrMercTotal()));
            h.textViewVrIpi.setText(format(item.getVrIpi()));
            h.textViewVrSt.setText(format(item.getVrSt()));
            h.textViewVrTotal.setText(format(item.getVrTotal()));
            h.textViewVrComissao.setText(format(item.getVrComissao()));
            h.textViewPercComissao.setText(FormatUtil.toPercent(item.getPercComissao()));

            // The parameter is read on each bind, so a change takes effect as rows are rebound.
            h.comissaoView.setVisibility(Param.getParam().isGuaraniAFVPreposto() ? View.GONE : View.VISIBLE);

            // The path comes from Utils.retornaNomeImagem with the product code. An existing file
            // is shown; otherwise the produto_sem_foto drawable is used. fit() scales the image to
            // the measured ImageView, and centerCrop fills it.
            File imagem = new File(Utils.retornaNomeImagem(item.getCodigoProduto(), 1, true));
            if (imagem.exists()) {
                Picasso.get()
                    .load(imagem)
                    .fit()
                    .centerCrop()
                    .into(h.imagem);
            }else {
                // The placeholder also goes through Picasso, so a recycled ImageView's earlier
                // request is replaced rather than finishing later over this row.
                Picasso.get()
                    .load(R.drawable.produto_sem_foto)
                    .fit()
                    .centerCrop()
                    .into(h.imagem);
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself; the parent is passed
        // only for layout params.
        final View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_details_faturamento, parent, false);
        return new ViewHolder(view);
    }

    /**
     * Looks up each row's views once at inflation so binding avoids repeated findViewById calls.
     */
    static class ViewHolder extends RecyclerView.ViewHolder{

        private final TextView textViewQuantidade;
        private final TextView textViewVrMercUnit;
        private final TextView textViewVrMercTotal;
        private final TextView textViewVrIpi;
        private final TextView textViewVrSt;
        private final TextView textViewVrTotal;
        private final TextView textViewPercComissao;
        private final TextView textViewVrComissao;
        private final TextView textViewCodigoNome;
        private final ImageView imagem;
        /**
         * A ConstraintLayout Group, so one visibility call hides or shows all commission views
         * together.
         */
        private final Group comissaoView;

        public ViewHolder(View itemView) {
            super(itemView);

            textViewQuantidade = (TextView) itemView.findViewById(R.id.item_faturamento_qtd);
            textViewVrMercUnit = (TextView) itemView.findViewById(R.id.item_faturamento_vr_merc_unit);
            textViewVrMercTotal = (TextView) itemView.findViewById(R.id.item_faturamento_vr_merc_total);
            textViewVrIpi = (TextView) itemView.findViewById(R.id.item_faturamento_vr_ipi);
            textViewVrSt = (TextView) itemView.findViewById(R.id.item_faturamento_vr_st);
            textViewVrTotal = (TextView) itemView.findViewById(R.id.item_faturamento_vr_total);
            textViewPercComissao = (TextView) itemView.findViewById(R.id.item_faturamento_perc_comissao);
            textViewVrComissao = (TextView) itemView.findViewById(R.id.item_faturamento_vr_comissao);
            textViewCodigoNome = (TextView) itemView.findViewById(R.id.item_faturamento_codigo_descricao);
            imagem = (ImageView) itemView.findViewById(R.id.item_faturamento_imagem);
            comissaoView = (Group) itemView.findViewById(R.id.item_faturamento_comissao);
        }
    }
}
