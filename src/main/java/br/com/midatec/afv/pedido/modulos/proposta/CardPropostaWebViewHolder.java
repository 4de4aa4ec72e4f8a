/*
 * Dashboard card that shows how many web proposals are sent, approved and rejected, plus their
 * total. Tapping a count opens the order list filtered to that status. bindElements reads the
 * counts from PedidoRep and registers the card as the click listener. onClick turns the tapped
 * button into a status array passed to PedidoListActivity1.
 */
package br.com.midatec.afv.pedido.modulos.proposta;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import br.com.midatec.afv.R;
import br.com.midatec.afv.dashboard.BaseViewHolder;
import br.com.midatec.afv.dashboard.CardItem;
import br.com.midatec.afv.pedido.PedidoListActivity1;
import br.com.midatec.afv.persistence.PedidoRep;

import java.util.HashMap;

public class CardPropostaWebViewHolder extends BaseViewHolder implements View.OnClickListener {

  public CardPropostaWebViewHolder(View itemView, Context context) {
    super(itemView, context);
  }

  private void bindElements() {

    HashMap<String, Integer> countByStatus = PedidoRep.getInstance(getContext()).countPropostasWeb();
    HashMap<String, Integer> countByStatusAprovada = PedidoRep.getInstance().countPropostasAprovadas();

    // The sent count comes from countPropostasWeb, while approved and rejected come from
    // countPropostasAprovadas. A status missing from its map counts as 0 instead of unboxing a
    // null Integer.
    int enviada = countByStatus.containsKey("PROPOSTA WEB ENVIADA")? countByStatus.get("PROPOSTA WEB ENVIADA") : 0;

    int aprovada = 0;
    if (countByStatusAprovada.containsKey("PROPOSTA WEB APROVADA")){
      aprovada = countByStatusAprovada.get("PROPOSTA WEB APROVADA");
    }
    int reprovada = 0;
    if (countByStatusAprovada.containsKey("PROPOSTA WEB REPROVADA")){
      reprovada = countByStatusAprovada.get("PROPOSTA WEB REPROVADA");
    }

    setText(itemView.findViewById(R.id.txt_enviadas), enviada);
    setText(itemView.findViewById(R.id.txt_aprovadas), aprovada);
    setText(itemView.findViewById(R.id.txt_reprovadas), reprovada);
    // The total is the sum of the three shown values, so 4 sent, 2 approved and 1 rejected show 7.
    setText(itemView.findViewById(R.id.txt_total), enviada + aprovada + reprovada);

    itemView.findViewById(R.id.btn_enviadas).setOnClickListener(this);
    itemView.findViewById(R.id.btn_aprovadas).setOnClickListener(this);
    itemView.findViewById(R.id.btn_reprovadas).setOnClickListener(this);
    itemView.findViewById(R.id.btn_total).setOnClickListener(this);

  }

  @Override
  public void onBindView(CardItem item) {
    setTitle(item.getTitle());
    bindElements();

  }

  @Override
  public void onClick(View view) {
    // bindElements attaches this listener only to the four buttons, so one case sets status. The
    // total button passes all three statuses.
    String[] status = null;
    switch (view.getId()){
      case R.id.btn_enviadas:
        status = new String[]{"PROPOSTA WEB ENVIADA"};
        break;
      case R.id.btn_aprovadas:
        status = new String[]{"PROPOSTA WEB APROVADA"};
        break;
      case R.id.btn_reprovadas:
        status = new String[]{"PROPOSTA WEB REPROVADA"};
        break;
      case R.id.btn_total:
        status = new String[]{"PROPOSTA WEB ENVIADA", "PROPOSTA WEB REPROVADA", "PROPOSTA WEB APROVADA"};
        break;
    }

    Intent it =  new Intent(getContext(), PedidoListActivity1.class);
    // The list opens with the budget filter type, and the chosen statuses go in as its parameters.
    it.putExtra("extra_filter", PedidoRep.TIPO_ORCAMENTOS);
    it.putExtra("extra_params", status);

    getContext().startActivity(it);
  }
}
