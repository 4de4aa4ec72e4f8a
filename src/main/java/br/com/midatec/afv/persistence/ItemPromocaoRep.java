/*
 * Links orders to the promotions applied to them in GUA_HISTPEDCABPROMOCOES, storing the order
 * number, order type and promotion code in each row. The singleton over the application context
 * writes one link per insert call and clears an order's links with deleteAll. Each of these writes
 * runs in its own transaction and logs failures instead of throwing.
 */
package br.com.midatec.afv.persistence;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import br.com.midatec.afv.dados.Pedido;
import br.com.midatec.afv.dados.Promocao;
import br.com.midatec.db.RelationRepository;
import br.com.midatec.util.log.MyLog;

import java.util.List;

public class ItemPromocaoRep extends RelationRepository<Pedido, Promocao> {

    public static final String TABLE = "GUA_HISTPEDCABPROMOCOES";

    public static final String KEY_NUMEROPEDIDOEMP = "HPP_NUMEROPEDIDOEMP",
            KEY_CODIGOTIPOPEDIDO = "HPP_CODIGOTIPOPEDIDO",
            KEY_CODPROMOCAO = "HPP_CODPROMOCAO";

    private static ItemPromocaoRep sInstance;
    private Context mContext;

    private ItemPromocaoRep(Context context) {
        mContext = context;
    }

    public static synchronized ItemPromocaoRep getInstance(Context pContext) {
        if (sInstance == null) {
            sInstance = new ItemPromocaoRep(pContext.getApplicationContext());
        }
        return sInstance;
    }

    @Override
    protected Context getContext() {
        return mContext;
    }

    @Override
    public void deleteAll(Pedido pedido) {
        // Only the ERP order number is matched, so links of every order type with that number are
        // removed. A null pedido is caught, logged and rolled back.
        getWriteDb().beginTransaction();
        try {
            String numeroPedido = pedido.getNumeroPedidoERP();
            String whereClause = KEY_NUMEROPEDIDOEMP + " = ?";
            String[] whereArgs = {numeroPedido};
            getWriteDb().delete(TABLE, whereClause, whereArgs);
            getWriteDb().setTransactionSuccessful();
        } catch (Exception e) {
            MyLog.e("deleteAll ItemPromocaoRep", e);
        } finally {
            getWriteDb().endTransaction();
        }
    }

    @Override
    public List<Promocao> getAllItens(Pedido pedido) {
        return null;
    }

    @Override
    public boolean insert(Pedido pedido, Promocao promocao) {
        boolean retorno = false;
        // bindValues runs inside the try, so a null order type or promotion becomes a logged
        // exception and a false result rather than a crash. CONFLICT_REPLACE overwrites a row that
        // clashes on a unique key, and -1 marks failure.
        getWriteDb().beginTransaction();
        try {
            ContentValues values = bindValues(pedido, promocao);
            long ret = getWriteDb().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
            retorno = ret != -1;
            getWriteDb().setTransactionSuccessful();
        } catch (Exception e) {
            MyLog.e("insert ImtePromocaoRep", e);
        } finally {
            getWriteDb().endTransaction();
        }
        return retorno;
    }

    private ContentValues bindValues(Pedido pedido, Promocao promocao) {
        ContentValues values;
        values = new ContentValues();
        // The order column is filled from the ERP order number. getTipoPedido() must be
        // non-null.
        values.put(KEY_NUMEROPEDIDOEMP, pedido.getNumeroPedidoERP());
        values.put(KEY_CODIGOTIPOPEDIDO, pedido.getTipoPedido().getCodigo());
        values.put(KEY_CODPROMOCAO, promocao.getCodigo());
        return values;
    }
}
