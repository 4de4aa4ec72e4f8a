/*
 * Base for repositories that keep their own Context and hand it to RepositoryHelper for database
 * access; insert, update, delete and bindValues throw IllegalStateException unless a subclass
 * overrides them.
 */
package br.com.midatec.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.util.Arrays;

@SuppressWarnings("unused")
public abstract class Repository2<Model> extends RepositoryHelper {

    private final Context context;

    protected Repository2(Context context) {
        this.context = context;
    }

    protected ContentValues bindValues(Model _model){
        throw new IllegalStateException("method not implemented!");
    }

    protected abstract Model bind(Cursor c);

    public boolean insert(Model _model){
        throw new IllegalStateException("method not implemented!");
    }

    public boolean update(Model _model){
        throw new IllegalStateException("method not implemented!");
    }

    public boolean delete(Model _model){
        throw new IllegalStateException("method not implemented!");
    }

    @Override
    public Context getContext() {
        return context.getApplicationContext();
    }

    protected String normalize(String[]... args) {
        if(args==null)
            return "";

        // Prints the arrays nested and deletes every bracket, so {"a","b"},{"c"} becomes "a, b,
        // c"; a null varargs array gives the empty string.
        return Arrays.deepToString(args).replaceAll("[\\[\\]]","");
    }
}
