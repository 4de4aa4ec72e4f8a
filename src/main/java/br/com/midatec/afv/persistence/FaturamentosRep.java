/*
 * Reads invoice headers from GUA_FATURAMENTOS joined with the client table, and checks whether an
 * order has tracking links. getAll and getAllToShow run the same join and differ only in the
 * binder. bind also calls ItemFaturamentoRep for each row, which adds one query per invoice, while
 * bindToShow leaves the items unset. Both binders pass the same cursor to
 * ClienteRep.bindBasicToShow, so any query that feeds them must include the client columns. Query
 * errors are not caught here and reach the caller, but the cursor is still closed.
 */
package br.com.midatec.afv.persistence;

import android.content.Context;
import android.database.Cursor;

import br.com.midatec.afv.app.GuaApp;
import br.com.midatec.afv.dados.Faturamento;
import br.com.midatec.db.Repository;

import java.util.ArrayList;
import java.util.List;

public class FaturamentosRep extends Repository<Faturamento> {

    public static final String TABLE = "GUA_FATURAMENTOS";

    // Columns
    public static final String KEY_NOTAFISCAL = "FAT_NOTAFISCAL";
    public static final String KEY_PEDIDO = "FAT_PEDIDO";
    public static final String KEY_EMPRESA = "FAT_EMPRESA";
    public static final String KEY_CLIENTE = "FAT_CLIENTE";
    public static final String KEY_EMISSAO = "FAT_EMISSAO";
    public static final String KEY_VRTOTAL = "FAT_VRTOTAL";
    public static final String KEY_LINKFATURAMENTO = "FAT_LINKRASTREAMENTO";

    /**
     * This projection covers the plain table only. The list queries use SELECT F.* plus the joined
     * client columns instead.
     */
    public static final String[] COLUMNS = new String[] { KEY_NOTAFISCAL, KEY_PEDIDO, KEY_EMPRESA,
            KEY_CLIENTE, KEY_EMISSAO, KEY_VRTOTAL, KEY_LINKFATURAMENTO };

    // Singleton
    private volatile static FaturamentosRep sInstance;

    private FaturamentosRep() {
        // Exists only to defeat instantiation.
    }

    /**
     * Locks on the class on every call before returning the single shared instance.
     * FaturamentoDocumentosRep.getInstance takes the same lock.
     */
    public static FaturamentosRep getInstance() {
        synchronized (FaturamentosRep.class) {
            if (sInstance == null) {
                sInstance = new FaturamentosRep();
            }
        }

        return sInstance;
    }

    /**
     * The write methods and getById return false or null without touching the table.
     */
    @Override
    public boolean insert(Faturamento data) {
        return false;
    }

    @Override
    public boolean delete(Faturamento data) {
        return false;
    }

    @Override
    public boolean update(Faturamento data) {
        return false;
    }

    @Override
    public Faturamento getById(String id) {
        return null;
    }

    @Override
    public List<Faturamento> getAll() {
        List<Faturamento> faturamentos = new ArrayList<>();
        Cursor cursor = null;

        // LEFT JOIN keeps invoices whose client code has no row in GUA_CLIENTES. Their client
        // columns come back null to bindBasicToShow.
        String sql = "SELECT F.*, C.CLI_RAZAOSOCIAL, C.CLI_CODIGOCLIENTE, C.CLI_CGCCPF, C.CLI_TIPOPESSOA, " +
                "C.CLI_NOMEFANTASIA  FROM GUA_FATURAMENTOS F LEFT JOIN GUA_CLIENTES C ON CLI_CODIGOCLIENTE " +
                "= FAT_CLIENTE";

        try {
            cursor = getReadDb().rawQuery(sql, null);

            while (cursor.moveToNext()) {
                faturamentos.add(bind(cursor));
            }
        } finally {
            close(cursor);
        }

        return faturamentos;
    }

    public List<Faturamento> getAllToShow() {
        List<Faturamento> faturamentos = new ArrayList<>();
        Cursor cursor = null;

        String sql = "SELECT F.*, C.CLI_RAZAOSOCIAL, C.CLI_CODIGOCLIENTE, C.CLI_CGCCPF, C.CLI_TIPOPESSOA, " +
                "C.CLI_NOMEFANTASIA  FROM GUA_FATURAMENTOS F LEFT JOIN GUA_CLIENTES C ON CLI_CODIGOCLIENTE " +
                "= FAT_CLIENTE";

        try {
            cursor = getReadDb().rawQuery(sql, null);

            while (cursor.moveToNext()) {
                // Uses the lighter binder, so the invoices returned here carry no item list.
                faturamentos.add(bindToShow(cursor));
            }
        } finally {
            close(cursor);
        }

        return faturamentos;
    }

    protected Faturamento bindToShow(Cursor cursor) {
        Faturamento faturamento = new Faturamento();

        faturamento.setCodigoCliente(getString(cursor, KEY_CLIENTE));
        faturamento.setCodigoEmpresa(getString(cursor, KEY_EMPRESA));
        faturamento.setNumeroPedido(getString(cursor, KEY_PEDIDO));
        faturamento.setEmissao(getString(cursor, KEY_EMISSAO));
        faturamento.setNotaFiscal(getString(cursor, KEY_NOTAFISCAL));
        faturamento.setVrTotal(getDouble(cursor, KEY_VRTOTAL));
        faturamento.setLinkRastreamento(getString(cursor, KEY_LINKFATURAMENTO));
        // getContext supplies the application instance, which ClienteRep.getInstance takes as its
        // context.
        faturamento.setCliente(ClienteRep.getInstance(getContext()).bindBasicToShow(cursor));

        return faturamento;
    }

    @Override
    protected Faturamento bind(Cursor cursor) {
        Faturamento faturamento = new Faturamento();

        faturamento.setCodigoCliente(getString(cursor, KEY_CLIENTE));
        faturamento.setCodigoEmpresa(getString(cursor, KEY_EMPRESA));
        faturamento.setNumeroPedido(getString(cursor, KEY_PEDIDO));
        faturamento.setEmissao(getString(cursor, KEY_EMISSAO));
        faturamento.setNotaFiscal(getString(cursor, KEY_NOTAFISCAL));
        faturamento.setVrTotal(getDouble(cursor, KEY_VRTOTAL));
        faturamento.setLinkRastreamento(getString(cursor, KEY_LINKFATURAMENTO));
        faturamento.setCliente(ClienteRep.getInstance(getContext()).bindBasicToShow(cursor));
        // getByFaturamento receives the partly built Faturamento with its key fields already set.
        // Items are fetched once for each bound row.
        faturamento.setItens(ItemFaturamentoRep.getInstance().getByFaturamento(faturamento));

        return faturamento;
    }

    /**
     * The argument is matched against FAT_PEDIDO, so it takes an order number. COUNT always yields
     * one row. The result is true when at least one of that order's rows has a link that is not
     * empty after trimming.
     */
    public boolean hasFaturamentosComRastreio(String faturamento){
        Cursor cursor = null;
        try{
            String query = "SELECT COALESCE(COUNT(*), 0) AS QTD FROM GUA_FATURAMENTOS WHERE FAT_PEDIDO = ? AND " +
                    " (FAT_LINKRASTREAMENTO != NULL OR TRIM(FAT_LINKRASTREAMENTO) != '' ) ";

            String[] args = new String[] {faturamento};
            cursor = getReadDb().rawQuery(query, args);
            if (!cursor.moveToFirst()) {
                return false;
            }
            return getInt(cursor, "QTD") > 0;
        }finally {
            close(cursor);
        }
    }

    @Override
    protected Context getContext() {
        return GuaApp.getInstance();
    }
}
