/*
 * Lists the questionnaires stored in GUA_QUIZ as Questionario objects carrying only their id and
 * name. getAll reads every row of the table, and bind maps each one. The single shared instance
 * reads the database through the Context that QuestionarioRep_MembersInjector sets in mContext.
 */
package br.com.midatec.afv.questionario.rep;

import android.content.Context;
import android.database.Cursor;

import br.com.midatec.afv.questionario.model.Questionario;
import br.com.midatec.db.Repository;

import java.util.ArrayList;
import java.util.List;

public class QuestionarioRep extends Repository<Questionario> {

    public static final String TABLE = "GUA_QUIZ";
    public static final String KEY_CODIGO = "QUI_CODIGO";
    public static final String KEY_DESCRICAO = "QUI_DESCRICAO";
    public static final String KEY_DATAINICIO = "QUI_DATAINICIO";
    public static final String KEY_DATAFIM = "QUI_DATAFIM";

    /**
     * bind reads columns 0 and 1 by position, so the code and description must stay first. The two
     * date columns are selected but never read.
     */
    public static final String[] COLUMNS = new String[]{KEY_CODIGO, KEY_DESCRICAO, KEY_DATAINICIO, KEY_DATAFIM};

    private static QuestionarioRep sInstance;

    Context mContext ;

    private QuestionarioRep() {
    }

    public static synchronized QuestionarioRep getInstance() {

        if (sInstance == null) {
            sInstance = new QuestionarioRep();
        }

        return sInstance;
    }

    @Override
    protected Questionario bind(Cursor cursor) {

        Questionario item = new Questionario();
        item.setId(cursor.getString(0));
        item.setNome(cursor.getString(1));

        return item;
    }

    @Override
    public boolean insert(Questionario questionario) {
        return false;
    }

    @Override
    public boolean update(Questionario questionario) {
        return false;
    }

    @Override
    public boolean delete(Questionario questionario) {
        return false;
    }

    @Override
    public Questionario getById(String id) {
        return null;
    }

    @Override
    public List<Questionario> getAll() {

        List<Questionario> result = new ArrayList<>();
        Cursor cursor = null;

        try {
            cursor = getReadDb().query(TABLE, COLUMNS, null, null, null, null, null);
            while (cursor.moveToNext()) {
                result.add(bind(cursor));
            }
        } finally {
            close(cursor);
        }

        return result;
    }

    @Override
    protected Context getContext() {
        return mContext;
    }

}
