/*
 * Gives read-only access to GUA_DESCONTOPROGRESSIVO, whose rows hold a quantity range (PPG_QTDDE
 * to PPG_QTDATE), a price, a promotional discount percent, a change flag and a multiple for one
 * product, price table, sale unit and company. getPrecosProgressivos returns all rows for a
 * PrecoProduto's four keys, sorted by the lower quantity bound. getPrecosDescProgressivos narrows
 * the rows to a given price and a PPG_ALTERAPRECO of 'N', and tests a quantity against bounds
 * taken from subqueries. Both methods build objects through bind. The write methods return false,
 * and getById and getAll return null.
 */
package br.com.midatec.afv.persistence;

import android.content.Context;
import android.database.Cursor;

import br.com.midatec.afv.app.GuaApp;
import br.com.midatec.afv.dados.DescontoProgressivo;
import br.com.midatec.afv.dados.PrecoProduto;
import br.com.midatec.db.Repository;
import br.com.midatec.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class DescontoProgressivoRep extends Repository<DescontoProgressivo> {

    public static final String TABLE = "GUA_DESCONTOPROGRESSIVO";
    public static final String KEY_ALTERAPRECO = "PPG_ALTERAPRECO";
    public static final String KEY_CODIGO = "PPG_CODIGO";
    public static final String KEY_EMPRESA = "PPG_EMPRESA";
    public static final String KEY_MULTIPLO = "PPG_MULTIPLO";
    public static final String KEY_PERCDESCPROMOCIONAL = "PPG_PERCDESCPROMOCIONAL";
    public static final String KEY_PRECO = "PPG_PRECO";
    public static final String KEY_QTDATE = "PPG_QTDATE";
    public static final String KEY_QTDDE = "PPG_QTDDE";
    public static final String KEY_TABELAPRECO = "PPG_TABELAPRECO";
    public static final String KEY_UNIVENDA = "PPG_UNIVENDA";

    public static final String[] COLUMNS = {KEY_CODIGO, KEY_TABELAPRECO, KEY_UNIVENDA, KEY_EMPRESA, KEY_QTDDE, KEY_QTDATE, KEY_PRECO, KEY_PERCDESCPROMOCIONAL, KEY_ALTERAPRECO, KEY_MULTIPLO};
    public static final String[] PRECO_KEYS = {KEY_CODIGO, KEY_TABELAPRECO, KEY_UNIVENDA, KEY_EMPRESA};

    /**
     * Set once by getInstance; this class stores no Context, because getContext reads it from
     * GuaApp.getInstance() on each call.
     */
    private static volatile DescontoProgressivoRep sInstance = null;

    private DescontoProgressivoRep() {
    }

    public static DescontoProgressivoRep getInstance() {

        // The lock is taken on every call, not only the first, so concurrent first callers still
        // create a single instance.
        synchronized (DescontoProgressivoRep.class) {
            if (sInstance == null) {
                sInstance = new DescontoProgressivoRep();
            }
        }

        return sInstance;
    }

    @Override
    protected Context getContext() {
        return GuaApp.getInstance();
    }

    @Override
    public DescontoProgressivo getById(String id) {
        return null;
    }

    @Override
    public List<DescontoProgressivo> getAll() {
        return null;
    }

    public List<DescontoProgressivo> getPrecosDescProgressivos(String codproduto, String codtabela, String univenda, String codempresa, double dtotal, double preco ) {
        List<DescontoProgressivo> itens = new ArrayList<>();

        // The outer filter matches the five keys and a PPG_ALTERAPRECO of 'N'. dtotal is compared
        // with BETWEEN against two scalar subqueries on the same five keys. Each subquery yields
        // the PPG_QTDDE or PPG_QTDATE of the first row SQLite finds, or NULL when none matches, in
        // which case BETWEEN is not true and no rows come back.
        final String query= "SELECT * FROM " + TABLE
                + " WHERE " + KEY_CODIGO + " = ? "
                + "AND " + KEY_TABELAPRECO + " = ? "
                + "AND " + KEY_UNIVENDA + " = ? "
                + "AND " + KEY_EMPRESA + " = ? "
                + "AND " + KEY_PRECO + " = ? "
                + "AND " + KEY_ALTERAPRECO + " = 'N' "
                + "AND ? BETWEEN (SELECT " + KEY_QTDDE + " FROM " + TABLE + " WHERE "
                + KEY_CODIGO + " = ? "
                + "AND " + KEY_TABELAPRECO + " = ? "
                + "AND " + KEY_UNIVENDA + " = ? "
                + "AND " + KEY_EMPRESA + " = ? "
                + "AND " + KEY_PRECO + " = ? "
                + "AND " + KEY_ALTERAPRECO + " = 'N') "
                + "AND (SELECT " + KEY_QTDATE + " FROM " + TABLE + " WHERE "
                + KEY_CODIGO + " = ? "
                + "AND " + KEY_TABELAPRECO + " = ? "
                + "AND " + KEY_UNIVENDA + " = ? "
                + "AND " + KEY_EMPRESA + " = ? "
                + "AND " + KEY_PRECO + " = ? "
                + "AND " + KEY_ALTERAPRECO + " = 'N'); ";

        // Sixteen values in placeholder order: five keys for the outer row, then dtotal for the
        // BETWEEN operand, then the five keys again for each subquery. The doubles are bound as
        // String.valueOf text, so a price of 12.5 goes in as "12.5" and 10 goes in as "10.0".
        String[] paramentros= {codproduto,codtabela,univenda,codempresa,String.valueOf(preco),String.valueOf(dtotal),codproduto,codtabela,univenda,codempresa,String.valueOf(preco),codproduto,codtabela,univenda,codempresa,String.valueOf(preco)};

        Cursor cursor = null;

        try {
            cursor = getReadDb().rawQuery(query,paramentros);
            while (cursor.moveToNext()) {
                DescontoProgressivo i = bind(cursor);
                itens.add(i);
            }
        } finally {
            // There is no catch here: a query error reaches the caller once the cursor has been
            // closed.
            close(cursor);
        }

        return itens;
    }

    public List<DescontoProgressivo> getPrecosProgressivos(PrecoProduto preco) {
        List<DescontoProgressivo> items = new ArrayList<>();

        // A null price or one without a product code returns an empty list and runs no query.
        if(preco == null || StringUtils.isNullOrEmpty(preco.getCodigo())) {
            return items;
        }

        // The values must follow PRECO_KEYS order (product code, price table, sale unit, company),
        // because the where clause is built from that array.
        String[] params = {preco.getCodigo(), preco.getTabela(), preco.getUnidadeVenda(), preco.getCodigoEmpresa()};

        Cursor cursor = null;
        try {
            // Sorted by PPG_QTDDE so the rows come back from the lowest starting quantity upward.
            cursor = getReadDb().query(TABLE, COLUMNS, getWhereClause(PRECO_KEYS), params, null, null, KEY_QTDDE);
            while (cursor.moveToNext()) {
                DescontoProgressivo p = bind(cursor);
                items.add(p);
            }
        } finally {
            close(cursor);
        }

        return items;
    }

    @Override
    public boolean insert(DescontoProgressivo object) {
        return false;
    }

    @Override
    public boolean update(DescontoProgressivo object) {
        return false;
    }

    @Override
    public boolean delete(DescontoProgressivo object) {
        return false;
    }

    @Override
    protected DescontoProgressivo bind(Cursor cursor) {
        // Arguments must follow the DescontoProgressivo constructor order. "S" and 0 are passed as
        // the read defaults for PPG_ALTERAPRECO and PPG_MULTIPLO, and the two quantity bounds are
        // read as int.
        return new DescontoProgressivo(getString(cursor, KEY_CODIGO),
                getString(cursor, KEY_EMPRESA),
                getString(cursor, KEY_UNIVENDA),
                getString(cursor, KEY_TABELAPRECO),
                getInt(cursor, KEY_QTDDE),
                getInt(cursor, KEY_QTDATE),
                getDouble(cursor, KEY_PRECO),
                getDouble(cursor, KEY_PERCDESCPROMOCIONAL),
                getString(cursor, KEY_ALTERAPRECO, "S"),
                getDouble(cursor, KEY_MULTIPLO , 0));
    }
}
