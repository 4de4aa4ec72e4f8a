/*
 * Loads contacts off the main thread and caches the last result. A positive type loads the
 * upcoming birthdays, and any other type runs a search by the query string. For example, type 5
 * selects birthdays, while -1 or 0 uses the query.
 */
package br.com.midatec.afv.contatos;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.loader.content.AsyncTaskLoader;

import br.com.midatec.afv.dados.Contato;
import br.com.midatec.afv.persistence.ContatoRep;

import java.util.List;

public class ContatoLoader extends AsyncTaskLoader {

    /**
     * Bundle keys under which the caller passes the query text and the search type.
     */
    public static final String KEY = "search";
    public static final String TYPE= "type";

    private List<Contato> mContatoList;
    private int mSearchType;
    private String mQuery;

    public ContatoLoader(@NonNull Context context, String query, int type) {
        super(context);
        mSearchType = type;
        mQuery =query;
    }

    @Override
    protected void onStartLoading() {
        // A cached list is delivered at once. A fresh load runs only when nothing is cached or the
        // content has changed.
        if(mContatoList != null) {
            deliverResult(mContatoList);
        }
        if(takeContentChanged() || mContatoList == null) {
            forceLoad();
        }
    }

    @Override
    public List<Contato> loadInBackground() {
        if(mSearchType > 0){
            mContatoList = ContatoRep.getInstance(getContext()).getProximosAniversariantesContatos();
        }else{
            mContatoList = ContatoRep.getInstance(getContext()).getByParam(mQuery);
        }
        return mContatoList;
    }
}
