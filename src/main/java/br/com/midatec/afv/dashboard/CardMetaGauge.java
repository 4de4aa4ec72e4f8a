/*
 * Fills a gauge card from one goal record, looked up by its numeric id. It sets the card title
 * from the goal description, and sets the gauge's end value, current value and percent from the
 * target and achieved amounts. A missing record shows the no-records state and sets the gauge to
 * zero.
 */
package br.com.midatec.afv.dashboard;

import android.content.Context;
import android.view.View;

import br.com.midatec.afv.R;
import br.com.midatec.afv.dados.Meta;
import br.com.midatec.afv.persistence.MetaRep;
import br.com.midatec.util.FormatUtil;
import br.com.midatec.view.CustomGauge;

public class CardMetaGauge extends BaseViewHolder {
    public CardMetaGauge(View itemView, Context ctx) {
        super(itemView, ctx);
    }

    public void bindMeta(int idMeta) {
        // The repository looks the goal up by its id written as text.
        Meta meta = MetaRep.getInstance(getContext()).getById(String.valueOf(idMeta));
        CustomGauge gauge = itemView.findViewById(R.id.gauge);
        if (meta == null) {
            showSemRegistros();
            if (gauge != null) {
                gauge.setEndValue(0);
                gauge.setValue(0);
                gauge.setPercent(0);
            }
        }
        else {
            setTitle(FormatUtil.capitalize(meta.getDescricao()));
            if (gauge != null) {
                // Both amounts are truncated to int before they reach the gauge, and negative
                // amounts are shown as 0.
                int metaValue = (int) meta.getValorMeta();
                int realizadoValue = (int) meta.getValorRealizado();
                gauge.setEndValue(Math.max(metaValue, 0));
                gauge.setValue(Math.max(realizadoValue, 0));
                // The check uses the truncated target, so a target below 1 also gives 0 percent.
                // The percent itself uses the unrounded doubles; for example 750 achieved of a
                // 1000 target gives 75.
                if (metaValue > 0) {
                    gauge.setPercent((int)((meta.getValorRealizado() * 100)/ meta.getValorMeta()));
                }
                else {
                    gauge.setPercent(0);
                }
            }
        }
    }

    @Override
    protected void onBindView(CardItem cardItem) {
        setTitle(cardItem.getTitle());
    }
}
