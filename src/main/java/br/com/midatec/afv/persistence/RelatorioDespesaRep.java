/*
 * Stores daily expense reports in GUA_RDVDESPESA, one header row per date, and hands the report's
 * line items to ItemDespesaRep. Dates go through Utils.enviaData when written or used as a key and
 * through Utils.recebeData when read, and the date column is the key for lookup, replacement and
 * deletion. insert and delete wrap the header and item changes in one transaction on the write
 * database, and update is a re-insert that relies on conflict replacement. Other methods compute
 * next codes, reset send flags, list pending finalized dates and recompute the header total from
 * its items.
 */
package br.com.midatec.afv.persistence;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import br.com.midatec.afv.dados.ItemDespesa;
import br.com.midatec.afv.dados.RelatorioDespesas;
import br.com.midatec.db.Repository;
import br.com.midatec.util.Utils;
import br.com.midatec.util.log.MyLog;

import java.util.ArrayList;
import java.util.List;

public class RelatorioDespesaRep extends Repository<RelatorioDespesas> {

    // Nome da tabela e descricao das colunas
    public static final String TABLE = "GUA_RDVDESPESA";
    public static final String KEY_DATA = "RDD_DATA";
    public static final String KEY_VALORTOTAL = "RDD_VALORTOTAL";
    public static final String KEY_OBSERVACAO = "RDD_OBSERVACAO";
    public static final String KEY_ENVIADO = "RDD_ENVIADO";
    public static final String KEY_KMINICIAL = "RDD_KMINICIAL";
    public static final String KEY_KMFINAL = "RDD_KMFINAL";
    public static final String KEY_FINALIZADO = "RDD_FINALIZADO";
    public static final String[] COLUMNS = new String[]{KEY_DATA, KEY_VALORTOTAL,
            KEY_OBSERVACAO, KEY_ENVIADO, KEY_KMINICIAL, KEY_KMFINAL,
            KEY_FINALIZADO};

    private static RelatorioDespesaRep sInstance;
    private Context mContext;

    private RelatorioDespesaRep(Context context) {
        mContext = context;
    }

    /**
     * Counterpart of bind for the written columns; the observation passes through getValidString
     * before storage.
     */
    private ContentValues bindValues(final RelatorioDespesas object) {
        ContentValues values = new ContentValues();
        values.put(KEY_DATA, Utils.enviaData(object.getData()));
        values.put(KEY_VALORTOTAL, object.getValorTotal());
        values.put(KEY_OBSERVACAO, getValidString((object.getObservacao())));
        values.put(KEY_ENVIADO, object.getEnviado());
        values.put(KEY_KMINICIAL, object.getKmInicial());
        values.put(KEY_KMFINAL, object.getKmFinal());
        values.put(KEY_FINALIZADO, object.getFinalizado());
        return values;
    }

    @Override
    protected RelatorioDespesas bind(Cursor cursor) {
        // Loads only the header and leaves the item list null, so a caller that later passes this
        // object to insert must first fill the items, as updateStatusPorData does with
        // ItemDespesaRep.getAllItens. The send and finalized flags are read with "N" as the
        // default argument.
        RelatorioDespesas relatorio = new RelatorioDespesas();
        relatorio.setData(Utils.recebeData(getString(cursor, KEY_DATA)));
        relatorio.setValorTotal(getDouble(cursor, KEY_VALORTOTAL));
        relatorio.setObservacao(getString(cursor, KEY_OBSERVACAO));
        relatorio.setEnviado(getString(cursor, KEY_ENVIADO, "N"));
        relatorio.setKmInicial(getInt(cursor, KEY_KMINICIAL));
        relatorio.setKmFinal(getInt(cursor, KEY_KMFINAL));
        relatorio.setFinalizado(getString(cursor, KEY_FINALIZADO, "N"));
        relatorio.setItensDespesa(null);
        return relatorio;
    }

    /**
     * Synchronized lazy singleton keeping the application context, which is also what this class
     * passes to ItemDespesaRep.getInstance.
     */
    public static synchronized RelatorioDespesaRep getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new RelatorioDespesaRep(context.getApplicationContext());
        }
        return sInstance;
    }

    @Override
    public boolean insert(RelatorioDespesas object) {
        if (object == null) {
            return false;
        }
        try {
            // Header and items commit together: if any item insert throws,
            // setTransactionSuccessful is skipped and endTransaction in finally rolls the whole
            // report back. The REPLACE conflict mode makes a second insert for the same key
            // overwrite the existing header instead of failing. A null item list throws in the
            // for-each and so also returns false.
            getWriteDb().beginTransaction();

            ContentValues values = bindValues(object);

            // Insere o cabecalho
            getWriteDb().insertWithOnConflict(TABLE, null, values,
                    SQLiteDatabase.CONFLICT_REPLACE);

            for (ItemDespesa item : object.getItensDespesa()) {
                ItemDespesaRep.getInstance(this.mContext).insert(object,
                        item);
            }

            getWriteDb().setTransactionSuccessful();
        } catch (Exception e) {
            MyLog.d("erro insert RelatorioDespesas ? ", e.getMessage());
            // Returning from the catch still runs finally, so the transaction is always ended.
            return false;
        } finally {
            getWriteDb().endTransaction();
        }

        return true;
    }

    @Override
    public boolean update(RelatorioDespesas object) {
        if (object == null) {
            return false;
        }

        // Goes through the same path as insert; the replace conflict mode overwrites the stored
        // header rather than failing on the existing key.
        return insert(object);
    }

    @Override
    public boolean delete(RelatorioDespesas object) {
        // Cria os parametros
        String[] parms = new String[1];
        // The date, converted as in bindValues, is the only key for both the header and its items.
        parms[0] = Utils.enviaData(object.getData());

        try {
            // The header delete and ItemDespesaRep.delete share one transaction; a failure in
            // either rolls back both and the method returns false.
            getWriteDb().beginTransaction();

            // Remove o cabecalho
            getWriteDb().delete(TABLE, KEY_DATA + " = ?", parms);
            // Remove todos os itens
            ItemDespesaRep.getInstance(this.mContext).delete(object);

            getWriteDb().setTransactionSuccessful();
        } catch (Exception e) {
            MyLog.d("erro delete RelatorioDespesas ? ", e.getMessage());
            return false;
        } finally {
            getWriteDb().endTransaction();
        }

        return true;
    }

    @Override
    public RelatorioDespesas getById(String id) {
        return null;
    }

    public int getCodigoRelatorioDespesa() {
        String query = null;
        Cursor cursor = null;

        // coalesce turns the max of an empty table into 0, so the first value is 1; -1 is returned
        // only when the query throws or yields no row.
        query = " SELECT " + " (coalesce(max(" + KEY_DATA
                + "), 0) + 1) AS NOVOCODIGO " + "   FROM " + TABLE
                + "                                   ";
        try {
            cursor = getReadDb().rawQuery(query, null);
            if (cursor.moveToNext()) {
                return cursor.getInt(cursor.getColumnIndex("NOVOCODIGO"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            close(cursor);
        }
        return -1;
    }

    public int getCodigoItemRelatorioDespesa(RelatorioDespesas relatorio) {
        if (relatorio != null) {
            // Converts the report's date with Utils.enviaData before delegating, whereas the
            // String overload binds its argument unchanged.
            return getCodigoItemRelatorioDespesa(Utils.enviaData(relatorio.getData()));
        }

        return -1;
    }

    /**
     * Next item number within one day: the highest RDI_CODIGO for that RDI_DATA plus one. Example:
     * items numbered 1, 2 and 5 give 6, and a day without items gives 1 through coalesce; -1 only
     * when the query throws. The argument must already be in stored date form.
     */
    public int getCodigoItemRelatorioDespesa(String data) {
        String query = null;
        Cursor cursor = null;

        query = " SELECT " + " (coalesce(max(" + "RDI_CODIGO"
                + "), 0) + 1) AS NOVOCODIGO " + "   FROM "
                + "GUA_RDVDESPESASITENS" + "                                "
                + " WHERE " + "RDI_DATA" + " = ?"
                + "                     ";
        try {
            cursor = getReadDb().rawQuery(query, new String[]{data});
            if (cursor.moveToNext()) {
                return cursor.getInt(cursor.getColumnIndex("NOVOCODIGO"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            close(cursor);
        }
        return -1;
    }

    /**
     * Marks every report of the date and each of its items as not sent, then rewrites them through
     * insert. result &= keeps looping after a failure but returns false if any insert failed; with
     * no reports for the date it returns true.
     */
    public boolean updateStatusPorData(String data) {
        boolean result = true;

        for (RelatorioDespesas relatorio : getAllPorData(data)) {
            relatorio.setEnviado("N");
            // Items are loaded here because bind leaves the list null and insert iterates over it.
            relatorio.setItensDespesa(ItemDespesaRep.getInstance(mContext).getAllItens(relatorio));
            for (ItemDespesa item : relatorio.getItensDespesa()) {
                item.setEnviado("N");
            }
            result &= insert(relatorio);
        }

        return result;
    }

    @Override
    public List<RelatorioDespesas> getAll() {
        List<RelatorioDespesas> result = new ArrayList<>();
        Cursor cursor = null;

        try {
            cursor = getReadDb().query(TABLE, COLUMNS,
                    null, null, null, null, null);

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

    /**
     * Converts data with Utils.enviaData and returns only the first matching row, or null when
     * none matches.
     */
    public RelatorioDespesas getPorData(String data) {
        // Cria os parametros
        String where = KEY_DATA + " = ?";
        String[] parms = new String[1];
        parms[0] = Utils.enviaData(data);
        RelatorioDespesas relatorio = null;
        Cursor cursor = null;

        try {
            cursor = getReadDb().query(TABLE, COLUMNS, where,
                    parms, null, null, null, null);
            if (cursor.moveToNext()) {
                relatorio = this.bind(cursor);
            }
        } finally {
            close(cursor);
        }

        return relatorio;
    }

    /**
     * Same filter as getPorData but collects every matching row; an empty list when none match.
     */
    public List<RelatorioDespesas> getAllPorData(String data) {
        // Cria os parametros
        List<RelatorioDespesas> relatorios = new ArrayList<>();
        String where = KEY_DATA + " = ?";
        String[] parms = new String[1];
        parms[0] = Utils.enviaData(data);
        RelatorioDespesas relatorio = null;
        Cursor cursor = null;

        try {
            cursor = getReadDb().query(TABLE, COLUMNS, where,
                    parms, null, null, null, null);

            while (cursor.moveToNext()) {
                relatorio = this.bind(cursor);
                relatorios.add(relatorio);
            }
        } finally {
            close(cursor);
        }

        return relatorios;
    }

    public List<RelatorioDespesas> getAllDespesasNaoEnviados() {
        // Cria os parametros
        List<RelatorioDespesas> relatorios = new ArrayList<>();
        // The single placeholder from getWhereClause is bound to "N", selecting reports not yet
        // sent.
        String where = getWhereClause(KEY_ENVIADO);
        String[] parms = new String[1];
        parms[0] = "N";
        RelatorioDespesas relatorio = null;
        Cursor cursor = null;

        try {
            cursor = getReadDb().query(TABLE, COLUMNS, where,
                    parms, null, null, null);

            while (cursor.moveToNext()) {
                relatorio = this.bind(cursor);
                relatorios.add(relatorio);
            }
        } finally {
            close(cursor);
        }

        return relatorios;
    }

    public List<String> getAllDespesasDateNaoEnviado() {

        List<String> result = new ArrayList<>();

        List<RelatorioDespesas> despesas = getAllDespesasNaoEnviados();

        // Keeps only finalized reports and removes each '/' from the date string, so callers
        // receive dates without separators.
        for(RelatorioDespesas desp: despesas){
            if(desp.isFinalizado()){
                result.add(desp.getData().replace("/", ""));
            }
        }

        return result;
    }

    /**
     * Recalcula o valor total do relatorio a partir da soma dos itens do dia
     */
    public boolean updateValorTotal(RelatorioDespesas objeto) {
        if (objeto == null) {
            return false;
        }

        // Cria os parametros
        String sqlSet = " UPDATE " + TABLE + " SET" + " " + KEY_VALORTOTAL
                + " = (SELECT coalesce(sum(" + "RDI_VALOR" + "), 0) " + "   FROM "
                + "GUA_RDVDESPESASITENS" + " " + " WHERE " + "RDI_DATA" + " = ?) WHERE "
                + KEY_DATA + " = ? " + " ";
        String[] args = new String[2];
        args[0] = Utils.enviaData(objeto.getData());
        args[1] = Utils.enviaData(objeto.getData());
        try {

            getWriteDb().execSQL(sqlSet, args);

        } catch (Exception e) {
            MyLog.d("error update RelatorioDespesas  ? ", e.getMessage());
            return false;
        }

        return true;

    }

    /**
     * Retorna o ultimo kilometro digitado pelo vendedor
     */
    public int getUltimoKM() {
        Cursor cursor = null;
        // Compares RDD_DATA with SQLite's date('now','-1 day'), which is yesterday in UTC as
        // YYYY-MM-DD, so only a report stored in that form for yesterday matches. The first
        // matching row's final km is returned; with no match or on error the method returns 1.
        String query = "SELECT * FROM " + TABLE + " WHERE " + KEY_DATA + " = date('now','-1 day')";

        try {
            cursor = getReadDb().rawQuery(query, null);
            if (cursor.moveToNext()) {
                return cursor.getInt(cursor.getColumnIndex(KEY_KMFINAL));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            close(cursor);
        }
        return 1;
    }
}
