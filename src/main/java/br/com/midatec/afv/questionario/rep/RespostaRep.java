/*
 * Reads the answer options of a question from GUA_QUIZRESPOSTA. PerguntaRep calls getAllByPergunta
 * for its choice-type questions, and each row becomes a Resposta holding a letter and a
 * description. The single shared instance gets its Context through RespostaRep_MembersInjector
 * setting mContext.
 */
package br.com.midatec.afv.questionario.rep;

import android.content.Context;
import android.database.Cursor;

import br.com.midatec.afv.questionario.model.Pergunta;
import br.com.midatec.afv.questionario.model.Resposta;
import br.com.midatec.db.Repository;

import java.util.ArrayList;
import java.util.List;

public class RespostaRep extends Repository<Resposta> {

    public static final String TABLE = "GUA_QUIZRESPOSTA";

    public static final String KEY_PERGUNTA = "QIR_PERGUNTA";
    public static final String KEY_LETRA = "QIR_LETRA";
    public static final String KEY_DESCRICAO = "QIR_DESCRICAO";

    /**
     * The order matters because bind reads by position: 1 is the letter and 2 the description. The
     * question code at 0 is only used to filter.
     */
    public static final String[] COLUNS = new String[]{KEY_PERGUNTA, KEY_LETRA, KEY_DESCRICAO};

    private static RespostaRep sInstance;

    Context mContext ;

    private RespostaRep() {
    }

    public static synchronized RespostaRep getInstance() {

        if (sInstance == null) {
            sInstance = new RespostaRep();
        }

        return sInstance;
    }

    /**
     * A null question gives an empty list without a query. Otherwise the method returns every
     * option whose QIR_PERGUNTA equals the question's code. So the code must already be set, as
     * PerguntaRep.bind does before calling here.
     */
    public List<Resposta> getAllByPergunta(Pergunta pergunta) {

        List<Resposta> result = new ArrayList<>();
        if (pergunta == null) return result;

        String codigoPergunta = pergunta.getCodigo();

        Cursor cursor = null;
        try {
            cursor = getReadDb()
                    .query(TABLE,
                            COLUNS,
                            KEY_PERGUNTA + " = ?",
                            new String[]{codigoPergunta},
                            null,
                            null,
                            null
                    );

            while (cursor.moveToNext()) {
                result.add(bind(cursor));
            }

        } finally {
            close(cursor);
        }
        return result;
    }

    @Override
    protected Resposta bind(Cursor cursor) {
        return new Resposta(cursor.getString(1), cursor.getString(2));
    }

    @Override
    public boolean insert(Resposta resposta) {
        return false;
    }

    @Override
    public boolean update(Resposta resposta) {
        return false;
    }

    @Override
    public boolean delete(Resposta resposta) {
        return false;
    }

    @Override
    public Resposta getById(String id) {
        return null;
    }

    @Override
    public List<Resposta> getAll() {
        return null;
    }

    @Override
    protected Context getContext() {
        return mContext;
    }
}
