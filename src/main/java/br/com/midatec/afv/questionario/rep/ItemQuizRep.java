/*
 * Stores each answer a sales rep collects for a questionnaire question in GUA_QUIZITEM, and lists
 * the clients assigned to a questionnaire together with their answer row.
 * getClientesByQuestionario joins the assignment, client and answer tables. For each row,
 * bindToShow builds the client, with extra lookups for municipality and overdue and open totals.
 * bind then attaches the answer, or null when the client has none. insert turns an
 * ItemQuestionario into column values through bindValues. isQuestionarioRepsondido checks for an
 * answer dated today. The repositories it calls get their Context from the mContext field, which
 * ItemQuizRep_MembersInjector sets on the shared singleton.
 */
package br.com.midatec.afv.questionario.rep;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import br.com.midatec.afv.dados.Cliente;
import br.com.midatec.afv.parametro.Param;
import br.com.midatec.afv.persistence.ClienteRep;
import br.com.midatec.afv.persistence.MunicipioRep;
import br.com.midatec.afv.persistence.TituloRep;
import br.com.midatec.afv.questionario.model.ClienteQuestionario;
import br.com.midatec.afv.questionario.model.ItemQuestionario;
import br.com.midatec.afv.questionario.model.Pergunta;
import br.com.midatec.afv.questionario.model.Questionario;
import br.com.midatec.db.Repository;
import br.com.midatec.util.log.MyLog;

import java.util.ArrayList;
import java.util.List;

public class ItemQuizRep extends Repository<ItemQuestionario> {

    public static final String TABLE = "GUA_QUIZITEM";

    public static final String KEY_CODIGO = "QZI_CODIGO";
    public static final String KEY_QUIZ = "QZI_QUIZ";
    public static final String KEY_PERGUNTA = "QZI_PERGUNTA";
    public static final String KEY_CLIENTE = "QZI_CLIENTE";
    public static final String KEY_DATACOLETA ="QZI_DATACOLETA";
    public static final String KEY_RESPOSTA ="QZI_RESPOSTA";
    public static final String KEY_BINARIO = "QZI_BINARIO";
    public static final String KEY_TEXT = "QZI_TEXT";
    public static final String KEY_LATITUDE = "QZI_LATITUDE";
    public static final String KEY_LONGITUDE = "QZI_LONGITUDE";
    public static final String KEY_ENVIADO = "QZI_ENVIADO";
    public static final String KEY_REPRESENTANTE = "QZI_REPRESENTANTE";

    /**
     * Every column of GUA_QUIZITEM. getClientesByQuestionario selects all of them, so bind can
     * read them by name from the joined cursor.
     */
    public static final String[] COLUMNS = {
        KEY_CODIGO,
        KEY_QUIZ,
        KEY_PERGUNTA,
        KEY_CLIENTE,
        KEY_DATACOLETA,
        KEY_RESPOSTA,
        KEY_BINARIO,
        KEY_TEXT,
        KEY_LATITUDE,
        KEY_LONGITUDE,
        KEY_ENVIADO,
        KEY_REPRESENTANTE
    };

    private static ItemQuizRep sInstance;

    /**
     * Filled in by ItemQuizRep_MembersInjector. It is returned by getContext and passed to
     * MunicipioRep and TituloRep in bindToShow.
     */
    Context mContext;

    private ItemQuizRep() {
    }

    /**
     * Lazily creates the single shared instance. The method is synchronized, so concurrent first
     * calls cannot create two instances.
     */
    public static synchronized ItemQuizRep getInstance() {
        if (sInstance == null) {
            sInstance = new ItemQuizRep();
        }
        return sInstance;
    }

    /**
     * Reads client columns by name, so the cursor must include the CLI_ columns that
     * getClientesByQuestionario selects through ClienteRep.COLUMNS_SHOW. Each call also runs a
     * municipality lookup and two title-total queries for that client, so the cost grows with the
     * number of rows.
     */
    public ClienteQuestionario bindToShow(Cursor cursor) {

        ClienteQuestionario row = new ClienteQuestionario(null);
        row.setCodigoCliente(getString(cursor, "CLI_CODIGOCLIENTE"));
        row.setRazaoSocial(getString(cursor, "CLI_RAZAOSOCIAL"));
        row.setCgccpf(getString(cursor, "CLI_CGCCPF"));
        row.setNomeFantasia(getString(cursor, "CLI_NOMEFANTASIA"));
        row.setStatus(getString(cursor, "CLI_STATUS"));
        row.setLatitude(getDouble(cursor, "CLI_LATITUDE"));
        row.setLongitude(getDouble(cursor, "CLI_LONGITUDE"));
        row.setEndereco(getString(cursor, "CLI_ENDERECO"));
        row.setNumero(getString(cursor, "CLI_NUMERO"));
        row.setTelefone(getString(cursor, "CLI_TELEFONE"));
        row.setTipoPessoa(getString(cursor, "CLI_TIPOPESSOA"));
        row.setInscricaoestadual(getString(cursor, "CLI_INSCRESTADUAL"));
        row.setEmail(getString(cursor, "CLI_EMAIL"));
        row.setMunicipio(MunicipioRep
            .getInstance(mContext)
            .getById(cursor.getString(cursor.getColumnIndex("CLI_CODIGOMUNICIPIO")))
        );

        // The overdue total uses the grace-day count from the global Param, so titles still inside
        // that grace period are left out of the result.
        double valorTitulosVencidos = TituloRep
            .getInstance(mContext)
            .getTotalTitulosAtrasadosCliente(row, Param.getParam().getDiasCarencia());

        double valorTitulosAvencer = TituloRep
            .getInstance(mContext)
            .getTotalTitulosAbertoPorCliente(row);

        row.setValorTitulosVencidos(valorTitulosVencidos);
        row.setValorTitulosAvencer(valorTitulosAvencer);

        return row;
    }

    /**
     * Builds the values for one answer row. Which column holds the answer depends on the
     * question's subtype: a yes/no value goes to QZI_BINARIO and free text goes to QZI_TEXT. A
     * multiple-choice question stores the item's own getResposta. Every other type stores the
     * question's value in QZI_RESPOSTA, and the other answer columns are left out.
     */
    private ContentValues bindValues(ItemQuestionario questionario) {

        ContentValues cv = new ContentValues();
        cv.put(KEY_CODIGO, questionario.getCodigo());
        cv.put(KEY_DATACOLETA, questionario.getDataColeta());
        cv.put(KEY_CLIENTE, questionario.getCodigoCliente());
        // new answers are stored as not sent yet
        cv.put(KEY_ENVIADO, "N");
        cv.put(KEY_LATITUDE, questionario.getLatitude());
        cv.put(KEY_LONGITUDE, questionario.getLongitude());
        cv.put(KEY_QUIZ, questionario.getCodigoQuestionario());
        // The item must carry its question, since its code is read here and its type chooses the
        // answer column below.
        cv.put(KEY_PERGUNTA, questionario.getPergunta().getCodigo());
        // The rep code comes from the global Param, not from the item being saved.
        cv.put(KEY_REPRESENTANTE, Param.getParam().getCodigoVendedor());

        if (questionario.getPergunta() instanceof Pergunta.EscolhaBinaria) {
            cv.put(KEY_BINARIO, questionario.getPergunta().getValue());
        } else if (questionario.getPergunta() instanceof Pergunta.AlternativaLivre) {
            cv.put(KEY_TEXT, questionario.getPergunta().getValue());
        } else if (questionario.getPergunta() instanceof Pergunta.MultiplaEscolha) {
            cv.put(KEY_RESPOSTA, questionario.getResposta());
        } else {
            cv.put(KEY_RESPOSTA, questionario.getPergunta().getValue());
        }

        return cv;
    }

    @Override
    protected ItemQuestionario bind(Cursor cursor) {

        String codigo = getString(cursor, KEY_CODIGO);
        if (codigo == null) return null;

        ItemQuestionario row = new ItemQuestionario();

        row.setCodigo(codigo);
        row.setCodigoQuestionario(getString(cursor, KEY_QUIZ));
        row.setPergunta(PerguntaRep.getInstance().getById(getString(cursor, KEY_PERGUNTA)));
        row.setDataColeta(getString(cursor, KEY_DATACOLETA));

        return row;
    }

    @Override
    public boolean insert(ItemQuestionario questionario) {

        getWriteDb().beginTransaction();

        try {
            // CONFLICT_FAIL makes a constraint violation throw. That path is logged and returns
            // false. Because setTransactionSuccessful was then never called, endTransaction in
            // finally rolls the insert back.
            getWriteDb().insertWithOnConflict(TABLE, null, bindValues(questionario), SQLiteDatabase.CONFLICT_FAIL);
            getWriteDb().setTransactionSuccessful();
        } catch (Exception e) {
            MyLog.e("insert ImtePromocaoRep", e);
            return false;
        } finally {
            getWriteDb().endTransaction();
        }
        return true;
    }

    @Override
    protected Context getContext() {
        return mContext;
    }

    @Override
    public boolean update(ItemQuestionario questionario) {
        return false;
    }

    @Override
    public boolean delete(ItemQuestionario questionario) {
        return false;
    }

    @Override
    public ItemQuestionario getById(String id) {
        return null;
    }

    @Override
    public List<ItemQuestionario> getAll() {
        return null;
    }

    /**
     * Returns one entry per client assigned in GUA_QUIZCLIENTE to the given questionnaire. Left
     * joins keep clients with no answer, and those entries get a null ItemQuestionario. Grouping
     * by client and quiz gives one row per client. A null questionnaire yields an empty list
     * without a query.
     */
    public List<ClienteQuestionario> getClientesByQuestionario(Questionario questionario) {

        List<ClienteQuestionario> result = new ArrayList<>();
        if (questionario == null) return result;

        String codigoQuestionario = questionario.getId();

        Cursor cursor = null;

        StringBuilder sql = new StringBuilder();
        sql.append("select ");
        sql.append(getSelection(ClienteRep.COLUMNS_SHOW));
        sql.append(",");
        sql.append(getSelection(COLUMNS));
        sql.append(" from ");
        sql.append("GUA_QUIZCLIENTE");
        sql.append(" ");
        sql.append("left join ");
        sql.append("GUA_CLIENTES");
        sql.append(" ");
        sql.append("on ");
        sql.append("QUC_CLIENTE");
        sql.append(" = ");
        sql.append("CLI_CODIGOCLIENTE");
        sql.append(" ");
        sql.append("left join ");
        sql.append(ItemQuizRep.TABLE);
        sql.append(" ");
        sql.append("on ");
        sql.append(ItemQuizRep.KEY_CLIENTE);
        sql.append(" = ");
        sql.append("CLI_CODIGOCLIENTE");
        sql.append(" ");
        sql.append(" and ");
        sql.append(ItemQuizRep.KEY_QUIZ);
        sql.append(" = ");
        sql.append("QUC_QUIZ");
        sql.append(" ");
        sql.append("where ");
        sql.append("QUC_QUIZ");
        sql.append(" = ?");
        sql.append(" ");
        sql.append("group by ");
        sql.append("QUC_CLIENTE");
        sql.append(",");
        sql.append(ItemQuizRep.KEY_QUIZ);
        sql.append(" ");

        try {
            // The questionnaire id is passed as a bound argument for the single "?" placeholder,
            // not spliced into the SQL text.
            cursor = getReadDb().rawQuery(sql.toString(), new String[]{codigoQuestionario});
            while (cursor.moveToNext()) {
                ClienteQuestionario questionario2 = bindToShow(cursor);
                questionario2.setItemQuestionario(bind(cursor));
                result.add(questionario2);
            }
        } finally {
            close(cursor);
        }

        return result;
    }

    /**
     * True only when a row exists for this questionnaire and client whose QZI_DATACOLETA equals
     * SQLite's date('now'), a "YYYY-MM-DD" string in UTC. So the collection date must be stored in
     * that exact format. Example: an answer stored with yesterday's date gives false. Either
     * argument being null also gives false.
     */
    public boolean isQuestionarioRepsondido(Questionario questionario, Cliente cliente) {

        if (questionario == null || cliente == null) return false;

        String codigoQuestionario = questionario.getId();
        String codigoCliente = cliente.getCodigoCliente();

        Cursor cursor = null;

        try {
            cursor = getReadDb().query(TABLE,
                    new String[]{KEY_CODIGO},
                    "QZI_QUIZ = ? and QZI_CLIENTE = ? and " + "date('now') = QZI_DATACOLETA ",
                    new String[]{codigoQuestionario, codigoCliente},
                    null,
                    null,
                    null
            );

            // An empty cursor means there is no answer for today.
            if (!cursor.moveToNext()) return false;

            return cursor.getCount() > 0 ? true : false;
        } finally {
            close(cursor);
        }
    }
}
