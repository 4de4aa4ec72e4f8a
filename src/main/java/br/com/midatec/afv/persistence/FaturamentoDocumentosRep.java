/*
 * Reads document records (file names) tied to invoices from GUA_FATURAMENTODOCUMENTOS. It returns
 * either all of them or those of one Faturamento, matched on invoice number, order, company and
 * client. Both list queries catch any exception, log it and return the rows bound before the
 * failure, so callers always get a non-null list. The write methods and getById do no work and
 * return false or null.
 */
package br.com.midatec.afv.persistence;

import android.content.Context;
import android.database.Cursor;

import br.com.midatec.afv.app.GuaApp;
import br.com.midatec.afv.dados.Faturamento;
import br.com.midatec.afv.dados.FaturamentoDocumento;
import br.com.midatec.afv.log.GeradorLog;
import br.com.midatec.db.Repository;

import java.util.ArrayList;
import java.util.List;

public class FaturamentoDocumentosRep extends Repository<FaturamentoDocumento> {

    public static final String TABLE = "GUA_FATURAMENTODOCUMENTOS";

    // Columns
    public static final String KEY_NOTAFISCAL = "FDO_NOTAFISCAL";
    public static final String KEY_PEDIDO = "FDO_PEDIDO";
    public static final String KEY_EMPRESA = "FDO_EMPRESA";
    public static final String KEY_CLIENTE = "FDO_CLIENTE";
    public static final String KEY_NOMEARQUIVO = "FDO_NOMEARQUIVO";

    /**
     * bind reads each column by name, so this order does not have to match the constructor
     * argument order used there.
     */
    public static final String[] COLUMNS = new String[] { KEY_NOTAFISCAL, KEY_PEDIDO, KEY_EMPRESA,
            KEY_CLIENTE, KEY_NOMEARQUIVO };

    // Singleton
    private volatile static FaturamentoDocumentosRep sInstance;

    private FaturamentoDocumentosRep() {
        // Exists only to defeat instantiation.
    }

    /**
     * The lock is taken on FaturamentosRep.class, so this method shares its lock with
     * FaturamentosRep.getInstance.
     */
    public static FaturamentoDocumentosRep getInstance() {
        synchronized (FaturamentosRep.class) {
            if (sInstance == null) {
                sInstance = new FaturamentoDocumentosRep();
            }
        }

        return sInstance;
    }

    @Override
    public boolean insert(FaturamentoDocumento data) {
        return false;
    }

    @Override
    public boolean delete(FaturamentoDocumento data) {
        return false;
    }

    @Override
    public boolean update(FaturamentoDocumento data) {
        return false;
    }

    @Override
    public FaturamentoDocumento getById(String id) {
        return null;
    }

    @Override
    public List<FaturamentoDocumento> getAll() {
        Cursor cursor = null;
        List<FaturamentoDocumento> list = new ArrayList<>();

        try {
            cursor = getReadDb().query(TABLE, COLUMNS, null, null, null, null, null);

            while (cursor.moveToNext()) {
                list.add(bind(cursor));
            }
        } catch (Exception e) {
            GeradorLog.InsereLog1("FaturamentoDocumentosRep#getAll", e);
        } finally {
            close(cursor);
        }

        return list;
    }

    public List<FaturamentoDocumento> getAllByFaturamento(Faturamento data) {
        List<FaturamentoDocumento> list = new ArrayList<>();

        // A null Faturamento returns an empty list without touching the database.
        if (data == null) {
            return list;
        }

        String selection = getWhereClause(KEY_NOTAFISCAL, KEY_PEDIDO, KEY_EMPRESA, KEY_CLIENTE);
        // These values bind by position, so they must stay in the same order as the four keys
        // given to getWhereClause: invoice, order, company, client.
        String[] selectionArgs = new String[] { data.getNotaFiscal(), data.getNumeroPedido(),
                data.getCodigoEmpresa(), data.getCodigoCliente()};

        Cursor cursor = null;
        try {
            cursor = getReadDb().query(TABLE, COLUMNS, selection, selectionArgs, null, null, null);

            while (cursor.moveToNext()) {
                list.add(bind(cursor));
            }
        } catch (Exception e) {
            GeradorLog.InsereLog1("FaturamentoDocumentosRep#getAllByFaturamento", e);
        } finally {
            close(cursor);
        }

        return list;
    }

    @Override
    protected FaturamentoDocumento bind(Cursor cursor) {
        // The constructor takes order, client, company, invoice number and file name in that
        // order, which differs from COLUMNS. All five are strings, so swapping two of them would
        // still compile.
        return new FaturamentoDocumento(getString(cursor, KEY_PEDIDO), getString(cursor, KEY_CLIENTE),
                getString(cursor, KEY_EMPRESA), getString(cursor, KEY_NOTAFISCAL),
                getString(cursor, KEY_NOMEARQUIVO));
    }

    @Override
    protected Context getContext() {
        return GuaApp.getInstance();
    }
}
