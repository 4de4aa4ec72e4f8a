/*
 * Runs as an AsyncTaskLoader that hands a list of clients back to its caller. The list is held in
 * mClientList. When loading starts, onStartLoading delivers that list at once if it is set. It
 * then starts a background load only if the content changed or no list is held yet, and
 * loadInBackground returns that same field. The constructor stores a query, a search type and a
 * size with the context.
 */
package br.com.midatec.afv.cliente;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.loader.content.AsyncTaskLoader;

import br.com.midatec.afv.dados.Cliente;

import java.util.List;

public class ClienteLoader extends AsyncTaskLoader<List<Cliente>> {

    public static  final String KEY = "search";
    public static final String TYPE = "type";
    public static final String SIZE = "size";

    private List<Cliente> mClientList;

    private String mQuery;
    private int mSearchType;
    private int mSize;

    public ClienteLoader(@NonNull Context context, String query, int type, int size) {
        super(context);
        this.mSearchType = type;
        this.mQuery = query;
        mSize = size;
    }

    public List<Cliente> getClientList() {
        return mClientList;
    }

    @Override
    public List<Cliente> loadInBackground() {
        return mClientList;
    }
    @Override
    protected void onStartLoading() {
        // Handing over the held list first lets the UI show data at once on restart, before any
        // new load finishes.
        if (mClientList != null) {
            deliverResult(mClientList);
        }
        // takeContentChanged also clears the changed flag, so one change notice causes exactly one
        // forced reload.
        if (!takeContentChanged() && mClientList != null)
            return;

        forceLoad();
    }
}
