package br.com.midatec.util;

import android.content.Context;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView adapter over a list of items: subclasses create and bind the rows.
 */
public abstract class BaseAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    protected Context mContext;
    protected List<T> mDataList;

    public BaseAdapter(Context context, List<T> dataList) {
        this.mContext = context;
        this.mDataList = dataList != null ? dataList : new ArrayList<T>();
    }

    public Context getContext() {
        return mContext;
    }

    public List<T> getList() {
        return mDataList;
    }

    /**
     * Shows the given items instead of the current ones.
     */
    public void setList(List<T> dataList) {
        this.mDataList = dataList != null ? dataList : new ArrayList<T>();
        notifyDataSetChanged();
    }

    /**
     * Replaces the items without refreshing the rows; the caller notifies when it is ready.
     */
    public void setListNonNotify(List<T> dataList) {
        this.mDataList = dataList != null ? dataList : new ArrayList<T>();
    }

    public T getItem(int position) {
        return mDataList.get(position);
    }

    @Override
    public int getItemCount() {
        return mDataList.size();
    }
}
