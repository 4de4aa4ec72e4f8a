/*
 * Shows a count of budgets and a caption that explains what was counted. When the budget-validity
 * parameter is on, it counts budgets about to expire within the configured number of days;
 * otherwise it counts all budgets. The count runs in a message posted to the binding thread's
 * looper, and the text is set in a second message on the main looper. Tapping the card opens the
 * order list with the all-types filter.
 */
package br.com.midatec.afv.dashboard;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import br.com.midatec.afv.R;
import br.com.midatec.afv.parametro.Param;
import br.com.midatec.afv.pedido.PedidoListActivity1;
import br.com.midatec.afv.persistence.PedidoRep;
import br.com.midatec.util.ViewUtil;

public class CardOrcamentos extends BaseViewHolder {

    public CardOrcamentos(View view, Context ctx) {
        super(view, ctx);
    }

    @Override
    protected void onBindView(CardItem cardItem) {
        // The Handler is tied to the looper of the thread that calls onBindView, so the query runs
        // later on that same thread, not right away.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                int value = 0;
                int descriptionId = 0;
                // The parameter chooses both the query and the caption, so the number and its
                // caption always describe the same count.
                if (Param.getParam().isOrcamentoTemValidade()) {
                    value = PedidoRep.getInstance(getContext())
                            .countOrcamentosAvencer(Param.getParam().getDiasExcluirGerenciais());
                    descriptionId = R.string.card_orcamentos_avencer;
                } else {
                    value = PedidoRep.getInstance(getContext()).countOrcamentos();
                    descriptionId = R.string.card_orcamentos;
                }

                // These copies are final so the anonymous Runnable below can capture them.
                final int finalValue = value;
                final int finalDescriptionId = descriptionId;
                // The view update is posted to the main looper, so views are only touched on the
                // main thread.
                final Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        ViewUtil.setValue(finalValue, itemView.findViewById(R.id.txt_card_orcamentos));
                        ((TextView) itemView.findViewById(R.id.txt_card_orcamentos_descricao)).setText(finalDescriptionId);
                    }
                });

            }
        });

        // The click listener is set right away, before the posted count has run.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getContext(), PedidoListActivity1.class);
                intent.putExtra("extra_filter", PedidoRep.TIPO_TODOS);
                getContext().startActivity(intent);
            }
        });
    }
}
