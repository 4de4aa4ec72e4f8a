/*
 * Stores and reads observations in GUA_OBSERVACOES, each tied to an order number and an
 * observation type. Reads go through getAllByPedido, whose join with GUA_TIPOOBSERVACOES supplies
 * the type description that bind needs. Writes turn an Observacao into ContentValues via
 * bindValues before insert. Removal happens by id in delete or by order in deleteAllPorPedido. One
 * shared instance is created lazily by getInstance with the application context.
 */
package br.com.midatec.afv.persistence;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import br.com.midatec.afv.dados.Observacao;
import br.com.midatec.afv.dados.Pedido;
import br.com.midatec.afv.dados.TipoObservacao;
import br.com.midatec.db.Repository;
import br.com.midatec.util.log.MyLog;

import java.util.ArrayList;
import java.util.List;

public class ObservacaoRep extends Repository<Observacao>{

    public static final String     TABLE = "GUA_OBSERVACOES",
                                    KEY_ID = "OBS_ID",
                                    KEY_PEDIDO = "OBS_PEDIDO",
                                    KEY_ENVIADO = "OBS_ENVIADO",
                                    KEY_TIPOOBSERVACAO = "OBS_TIPOOBSERVACAO",
                                    KEY_DESCRICAO = "OBS_DESCRICAO";
    private Context mContext;

    public final String[] COLUMNS = {KEY_ID,
                                        KEY_PEDIDO,
                                        KEY_ENVIADO,
                                        KEY_TIPOOBSERVACAO,
                                        KEY_DESCRICAO};
    private static ObservacaoRep sInstance;


    /**
     * Trata do singleton ensures of only instance
     *
     * @param context
     */
    public static synchronized ObservacaoRep getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new ObservacaoRep(context.getApplicationContext());
        }
        return sInstance;
    }

    private ObservacaoRep(Context context) {
        super();
        mContext = context;
    }

    public List<Observacao> getAllByPedido(String numeroPedido) {
        List<Observacao> retorno = new ArrayList<>();

        // The select list is COLUMNS plus TOS_DESCRICAO because bind reads that joined column;
        // bind therefore expects cursors shaped like this query's.
        String rawQuery = " select " + getSelection(COLUMNS);
        rawQuery += ",TOS_DESCRICAO ";
        // A plain join is an inner join, so an observation whose type code has no row in
        // GUA_TIPOOBSERVACOES is left out of the result.
        rawQuery += " from "+TABLE+" join GUA_TIPOOBSERVACOES ";
        rawQuery += " on (" + KEY_TIPOOBSERVACAO + " = TOS_CODIGO)";
        rawQuery += " where "+KEY_PEDIDO+" = ? ";
        Cursor cursor = null;
        String[] argumentos = {numeroPedido};

        try {
            cursor = getReadDb().rawQuery(rawQuery, argumentos);

            while (cursor.moveToNext()) {
                retorno.add(bind(cursor));
            }
        }
        finally {
            close(cursor);
        }

        return retorno;
    }

    @Override
    protected Context getContext() {
        return mContext;
    }

    @Override
    public boolean insert(Observacao observacao) {
        boolean sucesso;
        long valor;

        try {
            // CONFLICT_REPLACE turns a clash on a unique key, such as an existing id, into a
            // replacement of that row; insertWithOnConflict returns -1 on failure, and exceptions
            // are turned into false.
            valor = getWriteDb().insertWithOnConflict(TABLE,null,bindValues(observacao),SQLiteDatabase.CONFLICT_REPLACE);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        sucesso = (valor != -1);

        return sucesso;
    }

    @Override
    public Observacao getById(String id) {
        return null;
    }

    @Override
    public boolean update(Observacao instance) {
        return false;
    }

    @Override
    public List<Observacao> getAll() {
        return null;
    }

    @Override
    protected Observacao bind(Cursor cursor) {
        // Field order follows the Observacao constructor; the type is rebuilt from the stored code
        // and the joined TOS_DESCRICAO.
        Observacao observacao = new Observacao(getInt(cursor, KEY_ID),
                getString(cursor, KEY_PEDIDO),
                getString(cursor, KEY_ENVIADO),
                new TipoObservacao(getString(cursor, KEY_TIPOOBSERVACAO),
                        getString(cursor, "TOS_DESCRICAO")),
                getString(cursor, KEY_DESCRICAO));

        return observacao;
    }

    @Override
    public boolean delete(Observacao observacao) {

        int valor = 0;
        String where = KEY_ID+" = ?";
        // Deletes by id only; true means at least one row was removed, while false covers both no
        // match and a caught exception.
        String[] argumentos = {observacao.getId().toString()};

        try {
            valor = getWriteDb().delete(TABLE, where, argumentos);
        }
        catch (Exception e){
            e.printStackTrace();
            return false;
        }
        return (valor > 0);
    }



    public void deleteAllPorPedido(Pedido pedido) {
        if (pedido == null) {
            return;
        }
        // Observations are matched on the order's ERP number, so OBS_PEDIDO must hold that value
        // for them to be removed; a null order is a no-op.
        String[] argumentos = {pedido.getNumeroPedidoERP()};
        // On an exception the error is logged and setTransactionSuccessful is skipped, so
        // endTransaction rolls the delete back and nothing is removed.
        getWriteDb().beginTransaction();

        try {


            getWriteDb().delete(TABLE, getWhereClause(KEY_PEDIDO), argumentos);

            getWriteDb().setTransactionSuccessful();
        } catch (Exception e) {
            MyLog.e("deleteAllPorPedido ObservacaoRep", e);
        } finally {
            getWriteDb().endTransaction();
        }
    }

    /**
     * ContentValues
     * @param observacao
     * @return cVA
     */
    private ContentValues bindValues(Observacao observacao) {

        ContentValues cVA = new ContentValues();

        cVA.put(KEY_ID, observacao.getId());
        cVA.put(KEY_PEDIDO, observacao.getCodigoPedido());
        // A missing type is stored as an empty code rather than null.
        cVA.put(KEY_TIPOOBSERVACAO,(observacao.getTipo() == null ? "" : observacao.getTipo().getCodigo()));
        cVA.put(KEY_DESCRICAO, observacao.getDescricao());
        cVA.put(KEY_ENVIADO, observacao.getEnviado());

        return cVA;
    }

}
