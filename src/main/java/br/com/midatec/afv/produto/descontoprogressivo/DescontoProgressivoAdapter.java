/*
 * Lists the progressive-discount tiers of one price entry as rows. Each row shows the quantity
 * range, the price times the financial factor rounded to two decimals, and a maximum discount: the
 * tier's promotional discount plus the entry's promotion discount. Rows alternate background
 * colours, and a row's range and price turn green when the order's packaging and quantity match
 * the tier.
 */
package br.com.midatec.afv.produto.descontoprogressivo;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import br.com.midatec.afv.R;
import br.com.midatec.afv.dados.DescontoProgressivo;
import br.com.midatec.afv.dados.PrecoProduto;
import br.com.midatec.util.BaseAdapter;
import br.com.midatec.util.FormatUtil;
import br.com.midatec.util.MathUtil;

import java.util.List;
import java.util.Locale;

class DescontoProgressivoAdapter extends BaseAdapter<DescontoProgressivo> {
  private final double mFatorFinanceiro;
  private final double mQuantidade;
  private final String mEmbalagem;
  /**
   * Supplies the promotion discount added in bind; only the second constructor sets it.
   */
  private PrecoProduto mPrecoProduto;

  public DescontoProgressivoAdapter(Context context, List<DescontoProgressivo> list,
                                    double fatorFinanceiro, double quantidade, String cod3d) {
    super(context, list);
    this.mFatorFinanceiro = fatorFinanceiro;
    this.mQuantidade = quantidade;
    this.mEmbalagem = cod3d;
  }

  public DescontoProgressivoAdapter(Context context, List<DescontoProgressivo> list,
                                    double fatorFinanceiro, double quantidade, String cod3d,
                                    PrecoProduto precoProduto) {
    super(context, list);
    this.mFatorFinanceiro = fatorFinanceiro;
    this.mQuantidade = quantidade;
    this.mEmbalagem = cod3d;
    this.mPrecoProduto = precoProduto;
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    ((ViewHolder)holder).bind(getItem(position));
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_ficha_produto_faixa_preco, parent, false);
    return new ViewHolder(view);
  }

  class ViewHolder extends RecyclerView.ViewHolder {
    private TextView textViewEmb;
    private TextView textViewDescMax;
    private TextView textViewFaixa;
    private TextView textViewPreco;
    private ConstraintLayout rootLayout;

    public ViewHolder(View itemView) {
      super(itemView);
      textViewFaixa = itemView.findViewById(R.id.tv_faixa);
      textViewPreco = itemView.findViewById(R.id.tv_preco);
      textViewEmb = itemView.findViewById(R.id.tv_emb);
      textViewDescMax = itemView.findViewById(R.id.tv_desc_max);
      rootLayout = itemView.findViewById(R.id.listitem_root);
    }

    public void bind(DescontoProgressivo faixa) {
      if (faixa != null) {

        // The from/to format is the default. An upper bound of 0 switches to the "above" format,
        // otherwise a lower bound of 0 switches to the "below" one, so a 0-to-0 tier uses "above".
        String qtdFaixa = itemView.getContext().getString(R.string.fmt_faixa_quantidade,
            faixa.getQtdDe(), faixa.getQtdAte());
        if(faixa.getQtdAte() == 0){
          qtdFaixa = itemView.getContext().getString(R.string.fmt_faixa_acima_quantidade, faixa.getQtdDe());
        }else if(faixa.getQtdDe() == 0){
          qtdFaixa = itemView.getContext().getString(R.string.fmt_faixa_abaixo_quantidade, faixa.getQtdAte());
        }
        textViewFaixa.setText(qtdFaixa);
        // For example, a price of 10.00 with factor 1.05 rounds to 10.5 and prints as "R$ 10,50"
        // under the Brazilian locale.
        textViewPreco.setText(String.format(new Locale("pt", "BR"), "R$ %.2f",
                MathUtil.Arre(faixa.getPreco() * mFatorFinanceiro, 2)));

        // Even adapter positions get linha_par and odd ones linha_impar.
        rootLayout.setBackgroundColor(ContextCompat.getColor(itemView.getContext(),
                (getBindingAdapterPosition() % 2) == 0 ? R.color.linha_par : R.color.linha_impar));

        textViewDescMax.setText(FormatUtil.toPercent(faixa.getPercDescontoPromocional() +
                mPrecoProduto.getDescontoPromocao()));

        // Green needs a packaging code, a positive quantity, a matching tier packaging and the
        // tier's own isFaixaQuantidade check. Both text colours are set on every bind, so a
        // recycled row drops an old highlight.
        int textColor = R.color.preto;
        if(mEmbalagem != null && mQuantidade > 0 && mEmbalagem.equals(faixa.getCodigoEmbalagem()) &&
                faixa.isFaixaQuantidade(mQuantidade)){
          textColor = R.color.verde;
        }
        textViewFaixa.setTextColor(ContextCompat.getColor(itemView.getContext(), textColor));
        textViewPreco.setTextColor(ContextCompat.getColor(itemView.getContext(), textColor));
      }
    }
  }
}
