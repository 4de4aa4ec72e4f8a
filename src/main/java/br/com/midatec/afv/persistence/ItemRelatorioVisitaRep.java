/*
 * Stores and reads visit-report entries in the GUA_RDVITENS SQLite table through one shared
 * repository instance. Entries are written by mapping them to column values and inserting with
 * replace-on-conflict. They are read back by raw queries that add the client's name from
 * GUA_CLIENTES, and one cursor mapper rebuilds each row. Entries are grouped by their RDI_DATA
 * text, which ties them to a visit report of the same date. Before starting a visit, a caller can
 * ask shouldUpdatePreviousVisit whether the latest entry is today's for the same client, and then
 * extend that row with updateItemRelatorioVisita instead of inserting a new one.
 */
package br.com.midatec.afv.persistence;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Pair;

import br.com.midatec.afv.dados.ItemRelatorioVisita;
import br.com.midatec.afv.dados.RelatorioVisita;
import br.com.midatec.afv.parametro.Param;
import br.com.midatec.db.RelationRepository;
import br.com.midatec.util.log.MyLog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class ItemRelatorioVisitaRep extends RelationRepository<RelatorioVisita, ItemRelatorioVisita>{

    public static final String TABLE = "GUA_RDVITENS";

    private static final String KEY_DATA = "RDI_DATA";
    private static final String KEY_CLIENTE = "RDI_CLIENTE";
    private static final String KEY_HORAINICIAL = "RDI_HORAINICIAL";
    private static final String KEY_HORAFINAL = "RDI_HORAFINAL";
    private static final String KEY_OCORRENCIA = "RDI_OCORRENCIA";
    private static final String KEY_PEDIDO = "RDI_PEDIDO";
    private static final String KEY_PRECLIENTE = "RDI_PRECLIENTE";
    private static final String KEY_OBS = "RDI_OBS";
    private static final String KEY_PEDIDOCODIGO = "RDI_PEDIDOCODIGO";
    private static final String KEY_DATABASEANTESFURO = "RDI_DATABASEANTESFURO";
    private static final String KEY_LATITUDE = "RDI_LATITUDE";
    private static final String KEY_CHECKIN = "RDI_CHECKIN";
    private static final String KEY_HORARIOAGENDA = "RDI_HORARIOAGENDA";
    private static final String KEY_LONGITUDE = "RDI_LONGITUDE";
    private static final String KEY_ENDERECOVENDA = "RDI_ENDERECOVENDA";
    private static final String KEY_CONCORRENTES = "RDI_CONCORRENTES";

    /**
     * Column list shared by every read here; it leaves out RDI_ENVIADO and RDI_REPRESENTANTE,
     * which bindValues writes but no query here reads back.
     */
    public static final String[] COLUMNS = {KEY_DATA, KEY_CLIENTE, KEY_HORAINICIAL, KEY_HORAFINAL,
            KEY_OCORRENCIA, KEY_PEDIDO, KEY_PRECLIENTE, KEY_OBS, KEY_DATABASEANTESFURO, KEY_LATITUDE,
            KEY_LONGITUDE, KEY_ENDERECOVENDA, KEY_CHECKIN, KEY_HORARIOAGENDA, KEY_CONCORRENTES, KEY_PEDIDOCODIGO};

    /**
     * Created lazily by getInstance, which stores the application context rather than the
     * caller's, so a passed-in activity is not kept alive by this long-lived object.
     */
    public static ItemRelatorioVisitaRep sInstance;
    private Context mContext;

    private ItemRelatorioVisitaRep(Context context) {
        mContext = context;
    }

    @Override
    protected Context getContext() {
        return mContext;
    }

    public static synchronized ItemRelatorioVisitaRep getInstance(Context context){
        if (sInstance == null) {
            sInstance = new ItemRelatorioVisitaRep(context.getApplicationContext());
        }
        return sInstance;
    }

    @Override
    public void deleteAll(RelatorioVisita relatorio) {
    }

    /**
     * The report argument is never read, which is why the one-argument overload can pass null.
     * insertWithOnConflict returns -1 on failure, so the transaction is committed only when a row
     * id comes back; on -1 or an exception, endTransaction rolls back and false is returned.
     */
    @Override
    public boolean insert(RelatorioVisita relatorio, ItemRelatorioVisita itemRelatorioVisita) {
        boolean isInsert;
        getWriteDb().beginTransaction();
        try {
            // With CONFLICT_REPLACE, a row that clashes with this one on the table's unique
            // constraints is deleted and this one inserted, so a repeated entry overwrites instead
            // of failing.
            long result = getWriteDb().insertWithOnConflict(TABLE, null, bindValues(itemRelatorioVisita), SQLiteDatabase.CONFLICT_REPLACE);
            isInsert = result != -1;
            if(isInsert)
                getWriteDb().setTransactionSuccessful();

        } catch (Exception e) {
            isInsert = false;
            MyLog.e("insert ItemRelatorioVisitaRep", e);
        } finally {
            getWriteDb().endTransaction();
        }
        return isInsert;
    }

    public boolean insert(ItemRelatorioVisita itens) {
        return insert(null, itens);
    }

    /**
     * Each call marks the row RDI_ENVIADO = 'N', so a replaced row counts as not sent again, and
     * stamps the seller code taken from the global parameters.
     */
    private ContentValues bindValues(ItemRelatorioVisita relatorio){
        ContentValues values = new ContentValues();
        values.put(KEY_DATA, relatorio.getData());
        values.put(KEY_CLIENTE, relatorio.getCliente());
        values.put(KEY_HORAINICIAL, relatorio.getHoraInicial());
        values.put(KEY_HORAFINAL, relatorio.getHoraFinal());
        // With no no-sale reason, RDI_OCORRENCIA is left out, so the inserted row takes the column
        // default instead of dereferencing a null reason.
        if (relatorio.getMotivoNaoVenda() != null) {
            values.put(KEY_OCORRENCIA, relatorio.getMotivoNaoVenda().getCodigo());
        }
        values.put(KEY_PEDIDO, relatorio.getPedido());
        values.put(KEY_PRECLIENTE, relatorio.getPreCliente());
        values.put(KEY_OBS, relatorio.getObservacao());
        values.put(KEY_DATABASEANTESFURO, relatorio.getDataBaseAntesFuro());
        values.put(KEY_LATITUDE, relatorio.getLatitude());
        values.put(KEY_CHECKIN, relatorio.getCheckin());
        values.put(KEY_LONGITUDE, relatorio.getLongitude());
        values.put(KEY_ENDERECOVENDA, relatorio.getEnderecoVenda());
        values.put("RDI_ENVIADO", "N");
        values.put("RDI_REPRESENTANTE", Param.getParam().getCodigoVendedor());
        values.put(KEY_HORARIOAGENDA, relatorio.getHorarioAgenda());
        values.put(KEY_CONCORRENTES, relatorio.getConcorrentes());
        values.put(KEY_PEDIDOCODIGO, relatorio.getPedidoCodigo());

        return values;
    }

    /**
     * NOMECLIENTE is the alias added by the raw queries' subquery. The stored reason code is
     * turned back into a full object through MotivoNaoVendaRep, one lookup per row.
     */
    private ItemRelatorioVisita bind(Cursor cursor) {
        ItemRelatorioVisita r = new ItemRelatorioVisita();
        r.setData(getString(cursor, KEY_DATA));
        r.setCliente(getString(cursor, KEY_CLIENTE));
        r.setNomeCliente(getString(cursor, "NOMECLIENTE"));
        r.setHoraInicial(getString(cursor, KEY_HORAINICIAL));
        r.setHoraFinal(getString(cursor, KEY_HORAFINAL));
        String motivo = getString(cursor, KEY_OCORRENCIA);
        r.setMotivoNaoVenda(MotivoNaoVendaRep.getInstance(mContext).getById(motivo));
        r.setPedido(getString(cursor, KEY_PEDIDO));
        r.setPreCliente(getString(cursor, KEY_PRECLIENTE));
        r.setObservacao(getString(cursor, KEY_OBS));
        r.setCheckin(getString(cursor, KEY_CHECKIN));
        r.setDataBaseAntesFuro(getDate(cursor, KEY_DATABASEANTESFURO));
        r.setHorarioAgenda(getString(cursor, KEY_HORARIOAGENDA));
        r.setConcorrentes(getString(cursor, KEY_CONCORRENTES));
        r.setPedidoCodigo(getString(cursor, KEY_PEDIDOCODIGO));

        return r;
    }

    /**
     * Returns every entry whose RDI_DATA equals the report's date; a null report gives an empty
     * list, not null.
     */
    @Override
    public List<ItemRelatorioVisita> getAllItens(RelatorioVisita relatorioVisita){
        List<ItemRelatorioVisita> ret = new ArrayList<>();
        if (relatorioVisita == null) {
            return ret;
        }
        // The scalar subquery in the select list yields the CLI_RAZAOSOCIAL of the client whose
        // code equals this row's RDI_CLIENTE, named NOMECLIENTE for bind.
        String select = " select " + getSelection(COLUMNS)
                + ", (SELECT CLI_RAZAOSOCIAL FROM GUA_CLIENTES  WHERE RDI_CLIENTE = CLI_CODIGOCLIENTE "
                + " UNION "
                + " SELECT CLI_RAZAOSOCIAL FROM GUA_CLIENTES WHERE RDI_CLIENTE = CLI_CODIGOCLIENTE) AS NOMECLIENTE"
                + " from " + TABLE +" where "+KEY_DATA+" = ?";
        String[] args = {relatorioVisita.getData()};

        Cursor cursor = null;
        try {
            cursor = getReadDb().rawQuery(select, args);
            while (cursor.moveToNext()) {
                ret.add(bind(cursor));
            }
        } finally {
            close(cursor);
        }
        return ret;
    }

    /**
     * Same date filter and mapping as getAllItens: entries sharing the visit's RDI_DATA, or an
     * empty list for a null visit.
     */
    public List<ItemRelatorioVisita> getUltimos(RelatorioVisita visita){
        List<ItemRelatorioVisita> ret = new ArrayList<>();
        if (visita == null) {
            return ret;
        }
        String select = " select " + getSelection(COLUMNS)
                + ", (SELECT CLI_RAZAOSOCIAL FROM GUA_CLIENTES  WHERE RDI_CLIENTE = CLI_CODIGOCLIENTE "
                + " UNION "
                + " SELECT CLI_RAZAOSOCIAL FROM GUA_CLIENTES WHERE RDI_CLIENTE = CLI_CODIGOCLIENTE) AS NOMECLIENTE"
                + " from " + TABLE +" where "+KEY_DATA+" = ? ";
        String[] args = {visita.getData() };

        Cursor cursor = null;
        try {
            cursor = getReadDb().rawQuery(select, args);
            while (cursor.moveToNext()) {
                ret.add(bind(cursor));
            }
        } finally {
            close(cursor);
        }
        return ret;
    }

    /**
     * All four of date, client, start hour and scheduled hour must match. When no row matches, the
     * early return skips setTransactionSuccessful, endTransaction closes without committing, and
     * false comes back; for example, a differing start hour deletes nothing.
     */
    public boolean delete(ItemRelatorioVisita itens) {
        String whereClause = getWhereClause(KEY_DATA, KEY_CLIENTE, KEY_HORAINICIAL, KEY_HORARIOAGENDA);
        String[] whereArgs = {itens.getData(), itens.getCliente(), itens.getHoraInicial(), itens.getHorarioAgenda() };

        getWriteDb().beginTransaction();
        try {
            long deleted = getWriteDb().delete(TABLE, whereClause, whereArgs);
            if (deleted <= 0) {
                return false;
            }
            getWriteDb().setTransactionSuccessful();
        } finally {
            getWriteDb().endTransaction();
        }
        return true;
    }

    /**
     * Returns today's entry for one client, or null when none exists; if several rows match, only
     * the first one is used.
     */
    public ItemRelatorioVisita getPorCliente(String cliente){
        Cursor cursor = null;
        String whereArgs[] = { cliente };
        ItemRelatorioVisita relatorioVisita = null;

        try {
            // SQLite's date('now','localtime') gives the device's local date as yyyy-MM-dd, so a
            // row matches only when RDI_DATA is stored in exactly that text form.
            cursor = getReadDb().query(TABLE, COLUMNS, KEY_CLIENTE + " = ? and "
                    + KEY_DATA + " = date('now', 'localtime')", whereArgs, null, null, null);
            if(!cursor.moveToNext()){
                return relatorioVisita;
            }

            relatorioVisita = bind(cursor);
        } finally {
            close(cursor);
        }
        return relatorioVisita;
    }

    /**
     * Obtém a última visita com base nas colunas RDI_DATA e RDI_HORAINICIAL.
     */
    public ItemRelatorioVisita getLastVisitOverall() {
        // The sort is textual on RDI_DATA, then RDI_HORAINICIAL, which follows time order when
        // dates are yyyy-MM-dd and hours are zero-padded; LIMIT 1 keeps the latest row across all
        // clients.
        String sql = "SELECT " +
                getSelection(COLUMNS) +
                ", (SELECT CLI_RAZAOSOCIAL FROM GUA_CLIENTES WHERE RDI_CLIENTE = CLI_CODIGOCLIENTE " +
                "UNION " +
                "SELECT CLI_RAZAOSOCIAL FROM GUA_CLIENTES WHERE RDI_CLIENTE = CLI_CODIGOCLIENTE) AS NOMECLIENTE " +
                "FROM " + TABLE + " " +
                "ORDER BY " + KEY_DATA + " DESC, " + KEY_HORAINICIAL + " DESC " +
                "LIMIT 1";

        Cursor c = null;
        ItemRelatorioVisita item = null;
        try {
            c = getReadDb().rawQuery(sql, null);
            if (c.moveToFirst()) {
                item = bind(c);
            }
        } finally {
            close(c);
        }
        return item;
    }

    /**
     * Retorna um flag para indicar se a visita anterior deve ser atualizada em vez de criar uma nova,
     * junto com essa visita anterior quando for o caso.
     */
    public Pair<Boolean, ItemRelatorioVisita> shouldUpdatePreviousVisit(String cliente) {
        // Only the one latest entry across all clients is checked. Example: entries today for
        // client 10 at 09:00 and client 20 at 11:00; asking for 10 gives FALSE, because the latest
        // row belongs to 20.
        ItemRelatorioVisita itemRelatorioVisita = getLastVisitOverall();

        if (itemRelatorioVisita == null) {
            // Não existia visita anterior
            return new Pair<>(Boolean.FALSE, null);
        }

        // Comparar se a visita anterior é hoje
        // Formato de DATA é yyyy-MM-dd
        String dataAnt = itemRelatorioVisita.getData();
        String formato = "yyyy-MM-dd";
        SimpleDateFormat dateFormat = new SimpleDateFormat(formato, Locale.getDefault());
        // Today's date is formatted like the stored dates, so a plain string comparison decides
        // whether the latest entry is from today.
        String dataAtual = dateFormat.format(new Date());
        boolean visitaDeHoje = dataAtual.equals(dataAnt);
        boolean clienteMesmo = visitaDeHoje && itemRelatorioVisita.getCliente().equals(cliente);

        if (visitaDeHoje && clienteMesmo) {
            return new Pair<>(Boolean.TRUE, itemRelatorioVisita);
        }
        return new Pair<>(Boolean.FALSE, null);
    }

    /**
     * Sets the end hour to horaAtual, appends pedidoCodigo to the order codes and marks check-in
     * as 'S'. Rows are chosen by client plus pedidoCodigoMenor when it is given, otherwise by
     * client plus horaFinalMenor; every matching row is updated, whatever its date.
     */
    public boolean updateItemRelatorioVisita(String cliente, String pedidoCodigoMenor, String horaFinalMenor, String horaAtual, String pedidoCodigo) {
        getWriteDb().beginTransaction();
        try {
            StringBuilder query = new StringBuilder();
            // The CASE appends after a comma when codes already exist and starts the list
            // otherwise. Example: stored '101' with pedidoCodigo '205' becomes '101,205'; stored
            // NULL becomes '205'.
            query.append("UPDATE ").append(ItemRelatorioVisitaRep.TABLE).append(" SET ")
                    .append(ItemRelatorioVisitaRep.KEY_HORAFINAL).append(" = ?, ")
                    .append(ItemRelatorioVisitaRep.KEY_PEDIDOCODIGO).append(" = CASE WHEN ")
                    .append(ItemRelatorioVisitaRep.KEY_PEDIDOCODIGO).append(" IS NOT NULL THEN ")
                    .append(ItemRelatorioVisitaRep.KEY_PEDIDOCODIGO).append(" || ',' || ? ELSE ? END, ")
                    .append(ItemRelatorioVisitaRep.KEY_CHECKIN).append(" = 'S' ")
                    .append("WHERE ").append(ItemRelatorioVisitaRep.KEY_CLIENTE).append(" = ? ");
            
            Object[] bindArgs = null;
            // Bind values follow placeholder order: end hour, the code once for THEN and again for
            // ELSE, client, then the one filter value chosen here.
            if (pedidoCodigoMenor != null) {
                query.append("AND ").append(ItemRelatorioVisitaRep.KEY_PEDIDOCODIGO).append(" = ? ");
                bindArgs = new Object[]{
                    horaAtual, pedidoCodigo, pedidoCodigo, cliente, pedidoCodigoMenor
                };
            } else {
                query.append("AND ").append(ItemRelatorioVisitaRep.KEY_HORAFINAL).append(" = ? ");
                bindArgs = new Object[]{
                    horaAtual, pedidoCodigo, pedidoCodigo, cliente, horaFinalMenor
                };
            }

            // execSQL reports no row count, so true means only that the statement ran, even if no
            // row matched; an exception is logged, the transaction rolls back and false is
            // returned.
            getWriteDb().execSQL(query.toString(), bindArgs);

            getWriteDb().setTransactionSuccessful();
            return true;
        } catch (Exception e) {
            MyLog.e("updateItemRelatorioVisita", e);
        } finally {
            getWriteDb().endTransaction();
        }
        return false;
    }

}
