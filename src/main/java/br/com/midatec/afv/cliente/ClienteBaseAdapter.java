package br.com.midatec.afv.cliente;

import android.content.Context;

import androidx.annotation.ColorRes;
import androidx.recyclerview.widget.RecyclerView;

import br.com.midatec.afv.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the client lists: holds the context and the rows, and gives each client status its
 * badge colour by Cliente status code (A, I, S as on the map; N new, P pre-registered).
 */
public abstract class ClienteBaseAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final Context mContext;
    private List<T> mList;

    public ClienteBaseAdapter(Context context, List<T> list) {
        this.mContext = context;
        this.mList = list != null ? list : new ArrayList<T>();
    }

    public Context getContext() {
        return mContext;
    }

    public List<T> getList() {
        return mList;
    }

    public void setList(List<T> list) {
        this.mList = list != null ? list : new ArrayList<T>();
        notifyDataSetChanged();
    }

    public T getItem(int position) {
        return mList.get(position);
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    @ColorRes
    protected int getBadgeColor(String status) {
        if (status == null) {
            return R.color.lightgray;
        }
        switch (status) {
            case "A": return R.color.green;
            case "I": return R.color.yellow;
            case "S": return R.color.red;
            case "N": return R.color.primary;
            case "P": return R.color.aplication_color_accent;
            default: return R.color.lightgray;
        }
    }
}
