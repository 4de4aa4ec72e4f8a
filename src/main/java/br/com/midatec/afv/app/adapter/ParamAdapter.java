/*
 * Lists Parametros entries in a RecyclerView with the same list_item_banco row and
 * BancoAdapter.ViewHolder as the bank list. Each row shows the entry's nomeEmpresa as text and as
 * initials, and a click passes that row's Parametros to the listener given to the constructor.
 */
package br.com.midatec.afv.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import br.com.midatec.afv.R;
import br.com.midatec.sinc.model.Parametros;
import br.com.midatec.util.BaseAdapter;

import java.util.List;

public class ParamAdapter extends BaseAdapter<Parametros> {

    OnSelectedListener mListener;
    public interface OnSelectedListener {
        void OnSelected(Parametros parametro);
    }

    public ParamAdapter(@NonNull Context context, @NonNull List<Parametros> items, OnSelectedListener listener) {
        super(context, items);
        this.mListener = listener;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_banco, parent, false);
        return new BancoAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // This cast depends on onCreateViewHolder returning BancoAdapter.ViewHolder.
        BancoAdapter.ViewHolder viewHolder = (BancoAdapter.ViewHolder)holder;

        final Parametros item = getItem(position);

        viewHolder.textView.setText(item.nomeEmpresa);

        // Unlike BancoAdapter, this adapter sets the highlightv2 color resource id on the initials
        // view before setting its text.
        viewHolder.roundNameImageView.setColor(R.color.highlightv2);
        viewHolder.roundNameImageView.setText(item.nomeEmpresa);
        // Each bind replaces the listener, so a recycled row reports its current item.
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.OnSelected(item);
            }
        });
    }
}
