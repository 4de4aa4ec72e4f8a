/*
 * Lists price entries, each labelled with its sale unit and holding a nested list of its
 * progressive-discount tiers. Each bind creates a new DescontoProgressivoAdapter for the entry's
 * tiers. It passes along this adapter's financial factor, quantity and packaging code, plus the
 * entry itself for its promotion discount.
 */
package br.com.midatec.afv.produto.descontoprogressivo;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.midatec.afv.R;
import br.com.midatec.afv.dados.PrecoProduto;
import br.com.midatec.util.BaseAdapter;

import java.util.List;

public class PrecoDescontoAdapter extends BaseAdapter<PrecoProduto> {
  private final double mFatorFinanceiro;
  private final double mQuantidade;
  private final String mEmbalagem;

  /**
   * Short form with quantity 0 and no packaging code, so no tier is highlighted.
   */
  public PrecoDescontoAdapter(Context context, List<PrecoProduto> precoList, double fatorFinanceiro) {
    this(context, precoList, fatorFinanceiro, 0, null);
  }

  public PrecoDescontoAdapter(Context context, List<PrecoProduto> precoList,
                              double fatorFinanceiro, double quantidade, String embalagem) {
    super(context, precoList);
    this.mFatorFinanceiro = fatorFinanceiro;
    this.mQuantidade = quantidade;
    this.mEmbalagem = embalagem;
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    ViewHolder vh = (ViewHolder) holder;
    PrecoProduto precoProduto = getItem(position);

    if (precoProduto != null) {
      // The sale unit follows "Regra emb." with no space; a unit of 12 gives "Regra emb.12".
      String rotuloEmb = "Regra emb.".concat(String.valueOf(precoProduto.getUnidadeVenda()));
      vh.textViewEmbalagem.setText(rotuloEmb);

      // Nested scrolling is off so the inner list scrolls with the outer one. The layout manager
      // and adapter are replaced on every bind, so a recycled row never keeps the previous entry's
      // tiers.
      vh.recyclerViewProgressivo.setNestedScrollingEnabled(false);
      vh.recyclerViewProgressivo.setHasFixedSize(true);
      vh.recyclerViewProgressivo.setLayoutManager(new LinearLayoutManager(getContext()));
      vh.recyclerViewProgressivo.setAdapter(new DescontoProgressivoAdapter(getContext(),
          precoProduto.getDescontoProgressivoList(), mFatorFinanceiro, mQuantidade,
          mEmbalagem, precoProduto));
    }
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_preco_desconto, parent, false);
    return new ViewHolder(view);
  }

  static class ViewHolder extends RecyclerView.ViewHolder {
    private TextView textViewEmbalagem;
    private RecyclerView recyclerViewProgressivo;
    public ViewHolder(View itemView) {
      super(itemView);
      textViewEmbalagem = itemView.findViewById(R.id.tv_embalagem);
      recyclerViewProgressivo = itemView.findViewById(R.id.rv_lista);
    }
  }
}
