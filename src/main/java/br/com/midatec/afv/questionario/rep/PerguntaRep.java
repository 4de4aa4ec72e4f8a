/*
 * Reads a questionnaire's questions from GUA_QUIZPERGUNTA and builds the matching Pergunta subtype
 * for each row. bind chooses the subtype from the type column. For the two choice types, it loads
 * the answer options through RespostaRep using the question code. getAllItens returns every
 * question of a questionnaire, and getById returns one question, which ItemQuizRep uses when it
 * binds answers. The Context returned by getContext is set through PerguntaRep_MembersInjector.
 */
package br.com.midatec.afv.questionario.rep;

import android.content.Context;
import android.database.Cursor;

import br.com.midatec.afv.questionario.model.Pergunta;
import br.com.midatec.afv.questionario.model.Questionario;
import br.com.midatec.db.RelationRepository;

import java.util.ArrayList;
import java.util.List;

public class PerguntaRep extends RelationRepository<Questionario, Pergunta> {

    public static final String TABLE = "GUA_QUIZPERGUNTA";

    public static final String KEY_CODIGO = "QIP_CODIGO";
    public static final String KEY_QUIZ = "QIP_QUIZ";
    public static final String KEY_DESCRICAO = "QIP_DESCRICAO";
    public static final String KEY_TIPO = "QIP_TIPO";

    /**
     * bind reads by position, so this order must hold: 0 is the code, 2 the description and 3 the
     * type.
     */
    public String[] COLUMNS = new String[]{
            KEY_CODIGO,
            KEY_QUIZ,
            KEY_DESCRICAO,
            KEY_TIPO
    };

    /**
     * Values of the QIP_TYPE column. Each one selects the Pergunta subtype built in bind.
     */
    private static final int MULTIPLA_ESCOLHA = 1;
    private static final int SELECAO = 2;
    private static final int BINARIO = 3;
    private static final int TEXTO_LIVRE = 4;

    private static PerguntaRep sInstance;

    Context mContext;

    private PerguntaRep() {
    }

    /**
     * Lazily creates the single shared instance, guarded by synchronized.
     */
    public static synchronized PerguntaRep getInstance() {
        if (sInstance == null) {
            sInstance = new PerguntaRep();
        }
        return sInstance;
    }

    /**
     * Example: a row with type 2 becomes a UnicaEscolha, whose options are every GUA_QUIZRESPOSTA
     * row with that question's code. Types 3 and 4 carry no option list. Every subtype then gets
     * its code and description from columns 0 and 2.
     */
    private Pergunta bind(Cursor cursor) {

        Pergunta p = null;

        switch (cursor.getInt(3)) {
            case MULTIPLA_ESCOLHA:
                p = new Pergunta.MultiplaEscolha(null);
                // The code has to be set before the options query, because getAllByPergunta
                // filters on it.
                p.setCodigo(cursor.getString(0));
                ((Pergunta.MultiplaEscolha) p).setOpcoesList(RespostaRep.getInstance().getAllByPergunta(p));
                break;
            case SELECAO:
                p = new Pergunta.UnicaEscolha(null);
                p.setCodigo(cursor.getString(0));
                ((Pergunta.UnicaEscolha) p).setOpcoesList(RespostaRep.getInstance().getAllByPergunta(p));
                break;
            case BINARIO:
                p = new Pergunta.EscolhaBinaria();
                break;
            case TEXTO_LIVRE:
                p = new Pergunta.AlternativaLivre();
                break;
        }

        p.setCodigo(cursor.getString(0));
        p.setDescricao(cursor.getString(2));

        return p;
    }

    @Override
    public boolean insert(Questionario item, Pergunta child) {
        return false;
    }

    @Override
    public void deleteAll(Questionario item) {

    }

    @Override
    public List<Pergunta> getAllItens(Questionario item) {

        List<Pergunta> result = new ArrayList<>();

        if (item == null) return result;

        String codigoQuestionario = item.getId();

        Cursor cursor = null;
        try {
            cursor = getReadDb()
                    .query(TABLE,
                            COLUMNS,
                            KEY_QUIZ + " = ?",
                            new String[]{codigoQuestionario},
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

    /**
     * Returns null for a null id or when no row matches. It binds only the first matching row.
     */
    public Pergunta getById(String id) {

        if (id == null) return null;

        Cursor cursor = null;
        try {
            cursor = getReadDb()
                    .query(TABLE,
                            COLUMNS,
                            KEY_CODIGO + " = ? ",
                            new String[]{id},
                            null,
                            null,
                            null
                    );

            if (!cursor.moveToNext()) return null;

            return bind(cursor);
        } finally {
            close(cursor);
        }
    }

    @Override
    protected Context getContext() {
        return mContext;
    }
}
