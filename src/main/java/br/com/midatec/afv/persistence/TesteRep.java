/*
 * Runs nested SQLite transactions and a LIKE query against scratch tables. insert opens an outer
 * transaction and, for each of its 50 rows in teste, calls doStuff, which opens a nested
 * transaction and, for each of its 50 rows in teste1, calls doOtherStuff, which nests a third and
 * writes 50 rows to teste2. getAll reads the field column of table test.
 */
package br.com.midatec.afv.persistence;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import br.com.midatec.db.Repository;

import java.util.ArrayList;
import java.util.List;

public class TesteRep extends Repository<String> {

    private static TesteRep sInstance;

    private Context mContext;

    public static synchronized TesteRep getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new TesteRep(context.getApplicationContext());
        }

        return sInstance;
    }

    private TesteRep(Context context) {
        mContext = context;
    }

    @Override
    protected Context getContext() {
        return mContext;
    }

    /**
     * Writes 50 rows to teste, 50 × 50 = 2,500 to teste1 and 50 × 50 × 50 = 125,000 to teste2, all
     * committed together when the outer transaction ends. On Android, if any nested level ends
     * without being marked successful, the whole outer transaction rolls back. Exceptions are
     * swallowed and true is returned in every case.
     */
    @Override
    public boolean insert(String chave) {
        getWriteDb().beginTransaction();

        try {

            ContentValues conteudo = new ContentValues();
            // One ContentValues is reused across the loop, so all 50 rows of this level carry the
            // same value: current millis, a random double, a dot and the level's index.
            conteudo.put("a", "" +System.currentTimeMillis() + Math.random() + "." + 1);

            for (int i = 0; i < 50; i++) {
                getWriteDb().insert("teste", null, conteudo);
                doStuff(i);
            }

            getWriteDb().setTransactionSuccessful();
        } catch (Exception e) {

        } finally {
            getWriteDb().endTransaction();
        }
        return true;
    }

    private void doStuff(int num) {

        getWriteDb().beginTransaction();

        try {

            ContentValues conteudo = new ContentValues();
            conteudo.put("b", "" +System.currentTimeMillis() + Math.random() + "." + num);

            for (int i = 0; i < 50; i++) {
                getWriteDb().insert("teste1", null, conteudo);
                doOtherStuff(i);
            }

            getWriteDb().setTransactionSuccessful();
        } catch (Exception e) {

        } finally {
            getWriteDb().endTransaction();
        }

    }


    private void doOtherStuff(int num) {

        getWriteDb().beginTransaction();

        try {

            ContentValues conteudo = new ContentValues();
            conteudo.put("c", "" +System.currentTimeMillis() + Math.random() + "." + num);

            for (int i = 0; i < 50; i++) {
                getWriteDb().insert("teste2", null, conteudo);
            }

            getWriteDb().setTransactionSuccessful();
        } catch (Exception e) {

        } finally {
            getWriteDb().endTransaction();
        }

    }

    @Override
    public boolean update(String chave) {
        return false;
    }

    @Override
    public boolean delete(String chave) {
        return false;
    }

    @Override
    protected String bind(Cursor c) {
        return null;
    }

    @Override
    public String getById(String chave) {
        return null;
    }

    @Override
    public List<String> getAll() {

        List<String> all = new ArrayList<>();

        Cursor c = null;


        try {

            String test = "value";

            // A row matches when field is empty or contains the bound text, here '%value%'.
            String sql = " select * from test where (1 = 1)  and ((field = '') or (field like ?))";

            String[] whereArgs = {"%" + test + "%"};
            c = getReadDb().rawQuery(sql, whereArgs);

            while (c.moveToNext()) {
                all.add(getString(c, "field"));
            }
        } finally {
            close(c);
        }


        return all;
    }
}
