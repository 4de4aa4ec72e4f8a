/*
 * Stores and reads per-location future stock lines for order items in GUA_HISTPEDITENSESTOQUEFUT,
 * identified by company, order number, order type and product. insert writes one row and replaces
 * any conflicting one. deleteAll removes every row of an order. getAll loads one item's rows and
 * joins each location code to its description. bindValues and bind convert between
 * HistoricoEstoqueEmpresaFuturo and columns, storing the delivery date as text through DataUtil.
 */
package br.com.midatec.afv.persistence;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import br.com.midatec.afv.app.GuaApp;
import br.com.midatec.afv.dados.HistoricoEstoqueEmpresaFuturo;
import br.com.midatec.afv.dados.ItemPedido;
import br.com.midatec.afv.dados.Pedido;
import br.com.midatec.db.Repository2;
import br.com.midatec.util.DataUtil;
import br.com.midatec.util.log.MyLog;

import java.util.ArrayList;
import java.util.List;

public class HistoricoEstoqueEmpresaFuturoRep extends Repository2<HistoricoEstoqueEmpresaFuturo> {

    public static final String TABLE = "GUA_HISTPEDITENSESTOQUEFUT";

    public static final String KEY_NUMPEDIDOEMP = "HPF_NUMPEDIDOEMP";
    public static final String KEY_LOCAL = "HPF_LOCAL";
    public static final String KEY_LOCAL_REFERENCIA = "HPF_LOCAL_REFERENCIA";
    public static final String KEY_EMPRESA = "HPF_EMPRESA";
    public static final String KEY_CODIGOTIPOPEDIDO = "HPF_CODIGOTIPOPEDIDO";
    public static final String KEY_CODIGOPRODUTO = "HPF_CODIGOPRODUTO";
    public static final String KEY_LOCAL_DATAENTREGA = "HPF_LOCAL_DATAENTREGA";
    public static final String KEY_QTDEVENDIDA = "HPF_QTDEVENDIDA";

    /**
     * Column list for the select in getAll; the location description is added there by a subquery
     * and is not listed here.
     */
    public static final String[] COLUMNS = {
            KEY_NUMPEDIDOEMP,
            KEY_LOCAL,
            KEY_LOCAL_REFERENCIA,
            KEY_EMPRESA,
            KEY_CODIGOTIPOPEDIDO,
            KEY_CODIGOPRODUTO,
            KEY_LOCAL_DATAENTREGA,
            KEY_QTDEVENDIDA
    };

    /**
     * The singleton holds the application context from GuaApp, which the private constructor
     * passes to Repository2.
     */
    @SuppressLint("StaticFieldLeak")
    private static HistoricoEstoqueEmpresaFuturoRep instance;

    private HistoricoEstoqueEmpresaFuturoRep() {
        super(GuaApp.getInstance().getApplicationContext());
    }

    public static synchronized HistoricoEstoqueEmpresaFuturoRep getInstance() {
        if(instance == null)
            instance = new HistoricoEstoqueEmpresaFuturoRep();

        return instance;
    }

    /**
     * Removes the order's rows across all products and locations. The args must follow the key
     * order given to getWhereClause: company, order number, order type. A failure is logged and
     * not rethrown; setTransactionSuccessful is then skipped, so endTransaction rolls the delete
     * back.
     */
    public void deleteAll(Pedido pedido) {
        String where = getWhereClause(KEY_EMPRESA, KEY_NUMPEDIDOEMP, KEY_CODIGOTIPOPEDIDO);
        String[] args = {
                pedido.getEmpresa().getCodigo(),
                pedido.getNumeroPedidoERP(),
                pedido.getTipoPedido().getCodigo()};

        try{
            getWriteDb().beginTransaction();
            getWriteDb().delete(TABLE, where, args);
            getWriteDb().setTransactionSuccessful();
        }catch (Exception e) {
            MyLog.e(e);
        }finally {
            getWriteDb().endTransaction();
        }
    }

    public List<HistoricoEstoqueEmpresaFuturo> getAll(ItemPedido itemPedido) {
        List<HistoricoEstoqueEmpresaFuturo> list = new ArrayList<>();

        String[] args = {
                itemPedido.getCodigoEmpresa(),
                itemPedido.getNumeroPedidoEmpresa(),
                itemPedido.getCodigoTipoPedido(),
                itemPedido.getCodigoProduto()
        };

        // The correlated subquery supplies the LDE_DESCRICAO column that bind reads, or NULL when
        // no location matches HPF_LOCAL. The args follow placeholder order: company, order number,
        // order type, product.
        String sql = "" +
        "SELECT " + normalize(COLUMNS) +
        ",(" +
        "    SELECT LDE_DESCRICAO " +
        "    FROM GUA_LOCAISESTOQUE " +
        "    WHERE LDE_CODIGO = HPF_LOCAL  " +
        "    ) AS LDE_DESCRICAO  " +
        "   FROM " + TABLE +
        "   WHERE " +
        "   HPF_EMPRESA = ? AND " +
        "   HPF_NUMPEDIDOEMP = ? AND " +
        "   HPF_CODIGOTIPOPEDIDO = ? AND " +
        "   HPF_CODIGOPRODUTO = ?; " +
        "";

        Cursor c = null;
        try {
            c = getReadDb().rawQuery(sql, args);
            while(c.moveToNext()) {
                list.add(bind(c));
            }
        }catch (Exception e) {
            MyLog.e(e);
        }
        finally {
            close(c);
        }
        return list;
    }

    @Override
    protected HistoricoEstoqueEmpresaFuturo bind(Cursor cursor) {
        return new HistoricoEstoqueEmpresaFuturo(
                getString(cursor, KEY_NUMPEDIDOEMP),
                getString(cursor, KEY_LOCAL),
                getString(cursor, "LDE_DESCRICAO"),
                getString(cursor, KEY_LOCAL_REFERENCIA),
                getString(cursor, KEY_EMPRESA),
                getString(cursor, KEY_CODIGOTIPOPEDIDO),
                getString(cursor, KEY_CODIGOPRODUTO),
                DataUtil.parse(getString(cursor, KEY_LOCAL_DATAENTREGA)),
                getDouble(cursor, KEY_QTDEVENDIDA)
        );
    }

    @Override
    protected ContentValues bindValues(HistoricoEstoqueEmpresaFuturo historicoEstoqueEmpresaFuturo) {
        ContentValues values = new ContentValues();

        values.put(KEY_NUMPEDIDOEMP, historicoEstoqueEmpresaFuturo.getPedido());
        values.put(KEY_LOCAL, historicoEstoqueEmpresaFuturo.getLocal());
        values.put(KEY_LOCAL_REFERENCIA, historicoEstoqueEmpresaFuturo.getLocalReferencia());
        values.put(KEY_EMPRESA, historicoEstoqueEmpresaFuturo.getEmpresa());
        values.put(KEY_CODIGOTIPOPEDIDO, historicoEstoqueEmpresaFuturo.getTipoPedido());
        values.put(KEY_CODIGOPRODUTO, historicoEstoqueEmpresaFuturo.getProduto());
        values.put(KEY_LOCAL_DATAENTREGA, DataUtil.toString(historicoEstoqueEmpresaFuturo.getDataEntrega()));
        values.put(KEY_QTDEVENDIDA, historicoEstoqueEmpresaFuturo.getQtdeVendida());

        return values;
    }

    @Override
    public boolean insert(HistoricoEstoqueEmpresaFuturo obj) {
        getWriteDb().beginTransaction();
        try {
            // CONFLICT_REPLACE deletes any row that clashes on a unique or primary key and writes
            // this one instead. A result of -1 returns false before setTransactionSuccessful, so
            // endTransaction rolls back.
            if (getWriteDb().insertWithOnConflict(TABLE, null, bindValues(obj), SQLiteDatabase.CONFLICT_REPLACE) == -1) {
                return false;
            }

            getWriteDb().setTransactionSuccessful();
        } catch (Exception e) {
            MyLog.e(e);
            return false;

        } finally {
            getWriteDb().endTransaction();
        }

        return true;
    }
}
