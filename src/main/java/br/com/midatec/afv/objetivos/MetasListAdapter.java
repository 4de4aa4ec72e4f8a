/*
 * Binds each Meta to a list row that shows its description and a gauge. The gauge's end value is
 * the goal rounded to an int, its value is the realized amount cast to an int, and its percent is
 * realized times 100 divided by the goal. For example, realized 750 against a goal of 1000 gives a
 * percent of 75. Any fraction is dropped by the int cast.
 */
package br.com.midatec.afv.objetivos;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import br.com.midatec.afv.R;
import br.com.midatec.afv.dados.Meta;
import br.com.midatec.util.BaseAdapter;
import br.com.midatec.util.ViewUtil;
import br.com.midatec.view.CustomGauge;

import java.util.List;

public class MetasListAdapter extends BaseAdapter<Meta> {

    public MetasListAdapter(Context context, List<Meta> list) {
        super(context, list);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        MetaViewHolder metaHolder = (MetaViewHolder) holder;
        Meta item = getItem(position);
        ViewUtil.setValue(item.getDescricao(), metaHolder.nomeMeta);
        CustomGauge customGauge = metaHolder.gauge2;
        customGauge.setEndValue((int) Math.round(item.getValorMeta()));
        customGauge.setValue((int) item.getValorRealizado());
        customGauge.setPercent((int) ((item.getValorRealizado() * 100) / item.getValorMeta()));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates against the parent without attaching, because RecyclerView attaches the row
        // itself.
        return new MetaViewHolder(LayoutInflater.from(getContext()).inflate(R.layout.iten_meta, parent, false));
    }

    private class MetaViewHolder extends RecyclerView.ViewHolder {

        private final View nomeMeta;
        private final CustomGauge gauge2;

        public MetaViewHolder(View itemView) {
            super(itemView);
            nomeMeta = itemView.findViewById(R.id.textViewNomeMeta);
            gauge2 = itemView.findViewById(R.id.gauge2);
        }

    }

}
