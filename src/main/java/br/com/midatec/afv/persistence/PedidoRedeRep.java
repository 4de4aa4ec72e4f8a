/*
 * Stores and reads grouped orders (PedidoRede) in GUA_HISTPEDREDE, keyed by company code plus
 * group number, alongside the member Pedido rows kept by PedidoRep. insertAll writes the members
 * first, stamping each with the group number, then the header row, all in one transaction. delete
 * removes members through PedidoRep before the header, and bind reloads members through
 * PedidoRep.getPedidoRedeAll. Every public method catches and logs exceptions and reports through
 * its return value instead of throwing.
 */
package br.com.midatec.afv.persistence;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import br.com.midatec.afv.app.GuaApp;
import br.com.midatec.afv.dados.Pedido;
import br.com.midatec.afv.dados.PedidoRede;
import br.com.midatec.db.RepositoryHelper;
import br.com.midatec.util.log.MyLog;

public class PedidoRedeRep extends RepositoryHelper {
    public static final String TABLE = "GUA_HISTPEDREDE";

    public static final String KEY_EMPRESA = "HPR_EMPRESA";
    public static final String KEY_NUMPEDIDO = "HPR_NUMPEDIDO";
    public static final String KEY_ENVIADO = "HPR_ENVIADO";
    public static final String KEY_DTPEDIDO = "HPR_DTPEDIDO";
    public static final String KEY_QTDEITENS = "HPR_QTDEITENS";
    public static final String KEY_QTDECLIENTES = "HPR_QTDECLIENTES";
    public static final String KEY_NUMEROPARCELAS = "HPR_NUMEROPARCELAS";
    public static final String KEY_VALORMINIMO = "HPR_VALORMINIMO";
    public static final String KEY_VALORTOTAL = "HPR_VALORTOTAL";

    public static final String[] COLUMNS = new String[]{
            KEY_EMPRESA,
            KEY_NUMPEDIDO,
            KEY_ENVIADO,
            KEY_DTPEDIDO,
            KEY_QTDEITENS,
            KEY_QTDECLIENTES,
            KEY_NUMEROPARCELAS,
            KEY_VALORMINIMO,
            KEY_VALORTOTAL
    };

    private static PedidoRedeRep sInstance;


    /**
     * Lazily creates the single instance inside a synchronized block; it needs no context argument
     * because getContext returns the application singleton.
     */
    public static PedidoRedeRep getInstance(){
        synchronized (ParecerRep.class){
            if (sInstance == null){
                sInstance = new PedidoRedeRep();
            }

            return sInstance;
        }
    }

    @Override
    protected Context getContext() {
        return GuaApp.getInstance();
    }

    /**
     * The nested PedidoRep call loads the member orders for this row's company and group number,
     * so the returned PedidoRede carries its Pedido list and not just the header columns.
     */
    private PedidoRede bind(Cursor cursor){
        return new PedidoRede(
                getString(cursor, KEY_EMPRESA),
                getString(cursor, KEY_NUMPEDIDO),
                getString(cursor, KEY_ENVIADO),
                getString(cursor, KEY_DTPEDIDO),
                getInt(cursor, KEY_QTDEITENS),
                getInt(cursor, KEY_QTDECLIENTES),
                getInt(cursor, KEY_NUMEROPARCELAS),
                getDouble(cursor, KEY_VALORMINIMO),
                getDouble(cursor, KEY_VALORTOTAL),
                PedidoRep.getInstance().getPedidoRedeAll(getString(cursor, KEY_EMPRESA), getString(cursor, KEY_NUMPEDIDO))
        );
    }

    /**
     * Maps only the header fields; the Pedido list is not written here, insertAll saves the
     * members separately.
     */
    private ContentValues bindValues(PedidoRede pedidoRede){
        ContentValues values = new ContentValues();
        values.put(KEY_EMPRESA, pedidoRede.getCodigoEmpresa());
        values.put(KEY_NUMPEDIDO, pedidoRede.getNumeroPedidoRede());
        values.put(KEY_ENVIADO, pedidoRede.getEnviado());
        values.put(KEY_DTPEDIDO, pedidoRede.getDataPedido());
        values.put(KEY_QTDEITENS, pedidoRede.getQtdeItens());
        values.put(KEY_QTDECLIENTES, pedidoRede.getQtdeClientes());
        values.put(KEY_NUMEROPARCELAS, pedidoRede.getNumeroParcelas());
        values.put(KEY_VALORMINIMO, pedidoRede.getValorMinimo());
        values.put(KEY_VALORTOTAL, pedidoRede.getValorTotal());
        return values;
    }

    /**
     * CONFLICT_REPLACE removes any row that clashes on a unique constraint and inserts this one,
     * so saving the same group twice overwrites it instead of failing. The transaction is marked
     * successful only when a row id (not -1) came back. When called from insertAll this
     * transaction is nested, and on Android a nested transaction ending unmarked makes the outer
     * one roll back too.
     */
    public boolean insert(PedidoRede pedidoRede){
        boolean executed = false;
        try{
            getWriteDb().beginTransaction();

            long result = getWriteDb().insertWithOnConflict(TABLE, null,
                    bindValues(pedidoRede), SQLiteDatabase.CONFLICT_REPLACE);

            if (result != -1L){
                executed = true;
            }

            if (executed){
                getWriteDb().setTransactionSuccessful();
            }
        }catch (Exception ex){
            MyLog.e("PedidoRedeRep#insert", ex);
        }finally {
            getWriteDb().endTransaction();
        }
        return executed;
    }

    /**
     * Starts true and is cleared by the first member that insertOrUpdate rejects; the loop stops
     * there and the header insert is skipped. Without setTransactionSuccessful, endTransaction
     * rolls back what was written on this connection. Example: three orders where the second fails
     * returns false and leaves nothing of the group committed.
     */
    public boolean insertAll(PedidoRede pedidoRede){
        boolean executed = true;
        try{
            getWriteDb().beginTransaction();

            PedidoRep pedidoRep = PedidoRep.getInstance();
            //insere os pedidos
            for (Pedido pedido : pedidoRede.getPedidos()){
                pedido.setNumeroPedidoRede(pedidoRede.getNumeroPedidoRede());
                // A Pedido with no empresa throws here; the catch turns that into false, and the
                // transaction is not marked successful.
                if (!pedidoRep.insertOrUpdate(pedido, pedido.getEmpresa().getEmpresaDecimais())){
                    executed = false;
                    break;
                }
            }

            //insere o pedido de rede
            if (executed) {
                executed = insert(pedidoRede);
            }

            if (executed){
                getWriteDb().setTransactionSuccessful();
            }
        }catch (Exception ex){
            MyLog.e("PedidoRedeRep#insertAll", ex);
            executed = false;
        }finally {
            getWriteDb().endTransaction();
        }
        return executed;
    }

    /**
     * Members go first through PedidoRep, and the header delete runs only if that reported
     * success. The header delete must remove at least one row for the transaction to commit. So a
     * group with no header row returns false and its member deletions are rolled back.
     */
    public boolean delete(String codigoEmpresa, String numeroPedido){
        boolean executed = false;
        try{
            getWriteDb().beginTransaction();
            executed = PedidoRep.getInstance().deletePedidoRedeAll(codigoEmpresa, numeroPedido);

            if (executed){
                int result =  getWriteDb().delete(TABLE, KEY_EMPRESA + " = ? AND " +
                                KEY_NUMPEDIDO + "= ?",new String[]{codigoEmpresa, numeroPedido}
                );

                executed = result > 0;
            }

            if (executed){
                getWriteDb().setTransactionSuccessful();
            }
        }catch (Exception ex){
            MyLog.e("PedidoRedeRep#delete", ex);
        }finally {
            getWriteDb().endTransaction();
        }
        return executed;
    }

    /**
     * Returns the first row matching company and group number, or null when none matches or the
     * query fails.
     */
    public PedidoRede getPedidoRede(String codigoEmpresa, String numeroPedido){
        Cursor cursor = null;
        try{
            cursor = getReadDb().query(TABLE, COLUMNS, KEY_EMPRESA + " = ? AND " + KEY_NUMPEDIDO + "= ?",
                    new String[]{codigoEmpresa, numeroPedido}, null, null, null);

            while(cursor.moveToNext()){
                return bind(cursor);
            }
        }catch (Exception ex){
            MyLog.e("PedidoRedeRep#getPedidoRede", ex);
        }finally {
            close(cursor);
        }
        return null;
    }

    /**
     * SELECT EXISTS always yields one row whose CONTAINS column is 1 or 0. A query error is logged
     * and reported as false, the same as not found.
     */
    public boolean existsPedidoRede(String codigoEmpresa, String numeroPedido){
        Cursor cursor = null;
        try{
            String sql = "SELECT EXISTS(SELECT 1 FROM " + TABLE + " WHERE " + KEY_EMPRESA + " = ? AND " +
                    KEY_NUMPEDIDO + " = ?) AS CONTAINS";

            cursor = getReadDb().rawQuery(sql, new String[] {codigoEmpresa, numeroPedido});

            while(cursor.moveToNext()){
                return getInt(cursor, "CONTAINS", 0) > 0;
            }

        }catch (Exception ex){
            MyLog.e("PedidoRedeRep#existsPedidoRede", ex);
        }finally {
            close(cursor);
        }
        return false;
    }

}
