/*
 * Stores and queries the visit schedule in GUA_AGENDAVISITAS through the shared Repository base,
 * which supplies the read and write databases and the cursor helpers. Writes build their column
 * values in bindValues, and reads turn each row into an AgendaVisitas through bind. A delete
 * matches either one schedule row by four columns or all rows of a client, while update targets
 * rows by client code alone. getNumeroClientesHoje and isClienteAgendado decide in SQL, not in
 * Java, which rows fall due today, using the same CASE rule, and each cursor opened here is closed
 * in a finally block.
 */
package br.com.midatec.afv.persistence;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import br.com.midatec.afv.dados.AgendaVisitas;
import br.com.midatec.afv.dados.Cliente;
import br.com.midatec.db.Repository;
import br.com.midatec.util.Utils;
import br.com.midatec.util.log.MyLog;

import java.util.ArrayList;
import java.util.List;

public class AgendaVisitaRep extends Repository<AgendaVisitas> {
    public static final String TABLE = "GUA_AGENDAVISITAS";
    public static final String KEY_PERIODICIDADE = "AGV_PERIODICIDADE";
    public static final String KEY_DATABASE = "AGV_DATABASE";
    public static final String KEY_SEQVISITA = "AGV_SEQVISITA";
    public static final String KEY_HORARIO = "AGV_HORARIO";
    public static final String KEY_CODIGOCLIENTE = "AGV_CODIGOCLIENTE";
    public static final String KEY_OBSERVACAO = "AGV_OBSERVACAO";
    public static final String KEY_REPRESENTANTE = "AGV_REPRESENTANTE";
    public static final String KEY_ENVIADO = "AGV_ENVIADO";

    /**
     * Projection used by getAll; bind looks values up by these same keys.
     */
    public static final String[] COLUMNS = {
            KEY_PERIODICIDADE,
            KEY_DATABASE,
            KEY_SEQVISITA,
            KEY_HORARIO,
            KEY_CODIGOCLIENTE,
            KEY_OBSERVACAO,
            KEY_REPRESENTANTE,
            KEY_ENVIADO
    };

    /**
     * Set on the first getInstance call and returned by every later one.
     */
    public static AgendaVisitaRep sInstance;
    private Context mContext;

    private AgendaVisitaRep(Context context) {
        mContext = context;
    }

    /**
     * Builds the column values shared by insert and update; the base date is stored exactly as
     * getDataBase() returns it.
     */
    private ContentValues bindValues(AgendaVisitas agendaVisitas) {
        ContentValues cv = new ContentValues();
        cv.put(KEY_PERIODICIDADE, agendaVisitas.getPeriodicidade());
        cv.put(KEY_DATABASE, agendaVisitas.getDataBase());
        cv.put(KEY_HORARIO, agendaVisitas.getHorario());
        cv.put(KEY_CODIGOCLIENTE, agendaVisitas.getCodigoCliente());
        cv.put(KEY_OBSERVACAO, agendaVisitas.getObservacao());
        cv.put(KEY_REPRESENTANTE, agendaVisitas.getCodigoRepresentante());
        cv.put(KEY_ENVIADO, agendaVisitas.getEnviado());
        // TODO: implementar
        cv.put(KEY_SEQVISITA, "");
        return cv;
    }

    /**
     * Synchronized so that concurrent first calls still build a single instance. It keeps the
     * application context, so passing an Activity does not tie the singleton to that Activity's
     * lifetime.
     */
    public synchronized static AgendaVisitaRep getInstance(Context context) {
        if (sInstance == null) sInstance = new AgendaVisitaRep(context.getApplicationContext());
        return sInstance;
    }

    @Override
    public boolean delete(AgendaVisitas entity) {
        // Identifies one schedule row by periodicity, base date, time and client. The params below
        // must stay in the same order as these four column names.
        String where = getWhereClause(KEY_PERIODICIDADE, KEY_DATABASE, KEY_HORARIO, KEY_CODIGOCLIENTE);
        // The base date is formatted through Utils.enviaData for the comparison. The other three
        // values are passed as the entity returns them.
        String[] params = {entity.getPeriodicidade(), Utils.enviaData(entity.getDataBase()), entity.getHorario(), entity.getCodigoCliente()};

        int result;
        // A database error is logged and reported as false, the same result as when no row
        // matched.
        try {
            result = getWriteDb().delete(TABLE, where, params);
        } catch (Exception e) {
            MyLog.d("error delete AgendaVisitas :", e.getMessage());
            return false;
        }
        return result > 0 ? true : false;
    }

    /**
     * Removes all schedule rows of the given client. A null client removes nothing and gives
     * false.
     */
    public boolean deletePorCliente(Cliente cliente) {
        if (cliente == null) {
            return false;
        }
        return delete(cliente.getCodigoCliente());
    }

    @Override
    public List<AgendaVisitas> getAll() {
        List<AgendaVisitas> list = new ArrayList<AgendaVisitas>();
        // No filter, grouping or ordering, so every row comes back in no defined order; an empty
        // table gives an empty list.
        Cursor cursor = getReadDb().query(TABLE, COLUMNS, null, null, null, null, null);
        try {
            while (cursor.moveToNext()) {
                AgendaVisitas agendaVisitas = bind(cursor);
                list.add(agendaVisitas);
            }
        } finally {
            close(cursor);
        }
        return list;
    }

    @Override
    public AgendaVisitas getById(String id) {
        // Always null; schedule rows are not looked up by a single id here.
        return null;
    }

    @Override
    protected Context getContext() {
        return mContext;
    }

    @Override
    protected AgendaVisitas bind(Cursor cursor) {
        AgendaVisitas agenda =  new AgendaVisitas();
        agenda.setPeriodicidade(getString(cursor, KEY_PERIODICIDADE));
        // The base date is read through getDate, while the other six fields are read as strings.
        agenda.setDataBase(getDate(cursor, KEY_DATABASE));
        agenda.setHorario(getString(cursor, KEY_HORARIO));
        agenda.setCodigoCliente(getString(cursor, KEY_CODIGOCLIENTE));
        agenda.setObservacao(getString(cursor, KEY_OBSERVACAO));
        agenda.setCodigoRepresentante(getString(cursor, KEY_REPRESENTANTE));
        agenda.setEnviado(getString(cursor, KEY_ENVIADO));

        return agenda;
    }

    @Override
    public boolean insert(AgendaVisitas entity) {
        long result;
        try {
            ContentValues values = bindValues(entity);
            // CONFLICT_FAIL keeps an existing row when a constraint clashes instead of replacing
            // it. Whether the clash surfaces as -1 or as a caught exception, the method returns
            // false.
            result = getWriteDb().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_FAIL);
        } catch (Exception e) {
            MyLog.d("error insert AgendaVisitas :", e.getMessage());
            return false;
        }
        return result != -1;
    }

    @Override
    public boolean update(AgendaVisitas entity) {
        // Matches on client code only. Every schedule row of that client is therefore overwritten
        // with the same values, periodicity and base date included.
        String where = "AGV_CODIGOCLIENTE = ?";
        String[] params = {entity.getCodigoCliente()};
        int result;

        try {
            ContentValues values = bindValues(entity);
            result = getWriteDb().update(TABLE, values, where, params);
        } catch (Exception e) {
            MyLog.d("error update AgendaVisitas :", e.getMessage());
            return false;
        }
        // True when at least one row changed; a client with no rows gives false.
        return result > 0 ? true : false;
    }

    /**
     * Counts today's due rows. 'A' is due on the base date and on each of its anniversaries, and 'M'
     * on the base date or exactly one month after it. Any other value is read as a number of
     * weeks: with 2, a base date 14 days ago gives -14 % 14 = 0 and is due, while one 10 days ago
     * is not. Value 0 is always due; x % 0 is NULL in SQLite, and the OR branch still matches.
     */
    public int getNumeroClientesHoje() {
        Cursor c = null;
        int result = 0;
        // The CASE relies on AGV_DATABASE holding YYYY-MM-DD text. The 'A' branch compares it with
        // date('now') as a string and extracts month and day, and julianday and date() need a
        // recognised date format. date('now') is the UTC date in SQLite.
        try {
            // pegar o cliente que esta dentro da ultima visita do ano, tambem os clientes da ultima visita do mes, da ultima visita da semana
            // tambem pegar o cliente que tem intervalo em dias das semanas
            String clientesdiaCorrente = "CASE WHEN AGV_PERIODICIDADE = 'A' THEN" +
                    "                                                     (AGV_DATABASE <= date('now') AND strftime('%m-%d', AGV_DATABASE) = strftime('%m-%d', 'now'))  OR (AGV_DATABASE == date('now'))" +

                    "    ELSE CASE WHEN AGV_PERIODICIDADE = 'M' THEN" +
                    "                                                (date(AGV_DATABASE, '+1 month') = date('now')) OR (AGV_DATABASE == date('now'))" +

                    "    ELSE" +
                    "                                                                                      ((julianday(AGV_DATABASE) - julianday(date('now'))) % (AGV_PERIODICIDADE * 7)) == 0" +
                    "    OR (AGV_PERIODICIDADE == 0)" +
                    "                                                         END" +
                    "                                                                                    END" +
                    "                                                                                    ";

            // The CASE yields a truth value for each row and forms the whole WHERE clause. count()
            // therefore counts due schedule rows, not distinct clients. Exceptions are not caught
            // here and reach the caller.
            c = getReadDb().query(TABLE, new String[] {"count()"}, clientesdiaCorrente, null, null, null, null);
            // An aggregate without GROUP BY returns one row even on an empty table, giving a count
            // of 0.
            if (c.moveToNext()) {
                result = c.getInt(0);
            }
        } finally {
            close(c);
        }
        return result;
    }

    /**
     * A null client is never reported as scheduled.
     */
    public boolean isClienteAgendado(Cliente cliente) {
        if (cliente != null) {
            return isClienteAgendado(cliente.getCodigoCliente());
        }
        return false;
    }

    /**
     * Counts this client's rows that fall due today, using the same rule as getNumeroClientesHoje.
     * Both copies of the CASE text must be changed together.
     */
    private boolean isClienteAgendado(String codigoCliente) {
        boolean result = false;
        Cursor c = null;
        try {
            // pegar o cliente que esta dentro da ultima visita do ano, tambem os clientes da ultima visita do mes, da ultima visita da semana
            // tambem pegar o cliente que tem intervalo em dias das semanas
            String clientesdiaCorrente = "CASE WHEN AGV_PERIODICIDADE = 'A' THEN" +
                    "                                                     (AGV_DATABASE <= date('now') AND strftime('%m-%d', AGV_DATABASE) = strftime('%m-%d', 'now'))  OR (AGV_DATABASE == date('now'))" +
                    "      ELSE CASE WHEN AGV_PERIODICIDADE = 'M' THEN" +
                    "                                                (date(AGV_DATABASE, '+1 month') = date('now')) OR (AGV_DATABASE == date('now'))" +
                    "      ELSE" +
                    "                                                                                      ((julianday(AGV_DATABASE) - julianday(date('now'))) % (AGV_PERIODICIDADE * 7)) == 0" +
                    "     OR (AGV_PERIODICIDADE == 0)" +
                    "                                                           END" +
                    "                                                                                     END" +
                    "                                                                                    ";

            String[] columns = {" count() "};
            // CASE ... END is one expression, so AND applies to all of it. A bare OR chain in its
            // place would bind as (client AND x) OR y and let other clients' rows through.
            String where = " AGV_CODIGOCLIENTE = ? AND  " + clientesdiaCorrente;
            String[] params = {codigoCliente};

            c = getReadDb().query(TABLE, columns, where, params, null, null, null);
            if (c.moveToNext()) {
                // Any count above zero means at least one of the client's rows is due. For
                // example, with periodicity 1 and a base date 7 days ahead, the difference is 7
                // and 7 % 7 = 0, so a future base date also matches.
                result = c.getDouble(0) > 0;
            }
        } finally {
            close(c);
        }
        return result;
    }

    /**
     * Deletes every row with this client code. The result is true when at least one row was
     * removed, and false when none matched or the delete threw.
     */
    private boolean delete(String key) {
        String where = getWhereClause(KEY_CODIGOCLIENTE);
        String[] params = {key};

        int result;
        try {
            result = getWriteDb().delete(TABLE, where, params);
        } catch (Exception e) {
            MyLog.d("error delete AgendaVisitas :", e.getMessage());
            return false;
        }
        return result > 0 ? true : false;
    }
}
