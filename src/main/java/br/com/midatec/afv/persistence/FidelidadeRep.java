/*
 * Reads payment-condition rows from the GUA_FIDELIDADE table and a set of allowed percentages,
 * with GUA_FIDELIDADE_TABELA as a second source of percentages. A single row is found by company
 * code and percentage and turned into a Fidelidade by bind. Distinct percentages are listed either
 * per price table or per company, where the company variant joins both tables. The writes and the
 * generic lookups of the base repository are answered with fixed false or null values, so every
 * real read goes through the named query methods.
 */
package br.com.midatec.afv.persistence;

import android.content.Context;
import android.database.Cursor;

import br.com.midatec.afv.dados.Empresa;
import br.com.midatec.afv.dados.Fidelidade;
import br.com.midatec.db.Repository;

import java.util.ArrayList;
import java.util.List;

public class FidelidadeRep extends Repository<Fidelidade>{

    public static final String TABLE = "GUA_FIDELIDADE";

    public static final String KEY_EMPRESA = "FID_EMPRESA";
    public static final String KEY_PERCFIDELIDADE = "FID_PERCFIDELIDADE";
    public static final String KEY_VRMINIMOPEDIDO = "FID_VRMINIMOPEDIDO";
    public static final String KEY_VRMINIMOPARCELA = "FID_VRMINIMOPARCELA";
    public static final String KEY_DESCONTO = "FID_DESCONTO";
    public static final String KEY_PRAZOMIN = "FID_PRAZOMIN";
    public static final String KEY_COMISSAOADICIONAL = "FID_COMISSAOADICIONAL";
    public static final String KEY_VRMINIMOPEDIDOENTRADAFUTURA = "FID_VRMINIMOPEDIDOENTRADAFUTURA";
    public static final String KEY_VRMINIMOPARCELAENTRADAFUTURA = "FID_VRMINIMOPARCELAENTRADAFUTURA";

    /**
     * Projection passed to query; bind reads each of these columns by name, so a column dropped
     * here would be absent from the cursor that bind reads.
     */
    public static final String[] COLUMNS = new String[]{
            KEY_EMPRESA, KEY_PERCFIDELIDADE, KEY_VRMINIMOPEDIDO, KEY_VRMINIMOPARCELA,
            KEY_DESCONTO, KEY_PRAZOMIN, KEY_COMISSAOADICIONAL, KEY_VRMINIMOPEDIDOENTRADAFUTURA,
            KEY_VRMINIMOPARCELAENTRADAFUTURA
    };

    private static FidelidadeRep sInstance;
    private Context mContext;

    /**
     * Lazily creates one shared instance per process; storing the application context keeps the
     * singleton from holding on to a short-lived Activity.
     */
    public static synchronized FidelidadeRep getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new FidelidadeRep(context.getApplicationContext());
        }
        return sInstance;
    }

    private FidelidadeRep(Context context) {
        mContext = context;
    }

    /**
     * Writes are not carried out here: each write method returns false without touching the
     * database.
     */
    @Override
    public boolean insert(Fidelidade dados) {
        return false;
    }

    @Override
    public boolean update(Fidelidade dados) {
        return false;
    }

    @Override
    public boolean delete(Fidelidade dados) {
        return false;
    }

    @Override
    public Fidelidade getById(String id) {
        return null;
    }

    @Override
    public List<Fidelidade> getAll() {
        return null;
    }

    /**
     * A null company yields null without querying; otherwise only the company code is used for the
     * lookup.
     */
    public Fidelidade getFidelidade(Empresa empresa, double percentual) {
        if (empresa == null) return null;
        return getFidelidade(empresa.getCodigo(), percentual);
    }

    private Fidelidade getFidelidade(String codigoEmpresa, double percentual) {
        // The percentage is bound as text through Double.toString, so 5.0 is sent as "5.0" and
        // 12.5 as "12.5".
        String[] whereArgs = new String[] { codigoEmpresa, Double.toString(percentual)};
        String whereClause = KEY_EMPRESA + " = ? and " + KEY_PERCFIDELIDADE + " =  ? ";
        Cursor cursor = null;
        try {
            cursor = getReadDb().query(TABLE, COLUMNS, whereClause, whereArgs, null, null, null);
            // Only the first matching row is used; with no match the finally block closes the
            // cursor and null is returned.
            if (cursor.moveToNext()) {
                return bind(cursor);
            }
        } finally {
            close(cursor);
        }
        return null;
    }

    public List<Double> getPercentuaisPermitidos() {
        return getPercentuaisPermitidos(null);
    }

    /**
     * Returns an empty list, never null, when nothing matches; a null table code drops the WHERE
     * and lists the distinct percentages of every table.
     */
    public List<Double> getPercentuaisFidelidadeTabela(String codigoTabela) {
        ArrayList<Double> retorno = new ArrayList<>();
        String sql;
        String[] whereArgs ;
        sql = " SELECT DISTINCT FTP_PERCFIDELIDADE FROM GUA_FIDELIDADE_TABELA  ";
        whereArgs = null;
        if (codigoTabela != null) {
            sql = sql + " WHERE FTB_CODIGOTABELA = ? ";
            whereArgs = new String[] { codigoTabela };
        }

        Cursor cursor = null;
        try{
            cursor = getReadDb().rawQuery(sql, whereArgs);
            while(cursor.moveToNext()) {
                Double perc = getDouble(cursor, "FTP_PERCFIDELIDADE");
                retorno.add(perc);
            }
        }
        finally {
            close(cursor);
        }
        return retorno;
    }

    /**
     * Without a company this lists every distinct percentage in GUA_FIDELIDADE; with one, the
     * inner join keeps a percentage only if GUA_FIDELIDADE_TABELA has the same company and
     * percentage, e.g. 5 and 10 in GUA_FIDELIDADE but only 10 in the table list gives [10].
     */
    public List<Double> getPercentuaisPermitidos(String codigoEmpresa) {
        ArrayList<Double> retorno = new ArrayList<>();
        String sql;
        String[] whereArgs ;
        sql = " SELECT DISTINCT " + KEY_PERCFIDELIDADE + " FROM " + TABLE + "  ";
        whereArgs = null;
        if (codigoEmpresa != null) {
            sql = sql +
                    " INNER JOIN GUA_FIDELIDADE_TABELA" +
                    " ON (FTB_EMPRESA = " + KEY_EMPRESA +
                    " AND FTP_PERCFIDELIDADE" +
                    " = " + KEY_PERCFIDELIDADE + ")  " +
                    " WHERE " + KEY_EMPRESA + " = ? ";
            whereArgs = new String[] { codigoEmpresa };
        }

        Cursor cursor = null;
        try{
            cursor = getReadDb().rawQuery(sql, whereArgs);
            while(cursor.moveToNext()) {
                Double perc = getDouble(cursor, KEY_PERCFIDELIDADE);
                retorno.add(perc);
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
    protected Fidelidade bind(Cursor cursor) {
        Fidelidade fidelidade = new Fidelidade();
        fidelidade.setCodigoEmpresa(getString(cursor, KEY_EMPRESA));
        fidelidade.setPercentual(getDouble(cursor, KEY_PERCFIDELIDADE));
        fidelidade.setValorMinimoPedido(getDouble(cursor, KEY_VRMINIMOPEDIDO));
        fidelidade.setValorMinimoParcela(getDouble(cursor, KEY_VRMINIMOPARCELA));
        fidelidade.setDesconto(getDouble(cursor, KEY_DESCONTO));
        fidelidade.setPrazoMinimo(getInt(cursor, KEY_PRAZOMIN));
        fidelidade.setComissaoAdicional(getDouble(cursor, KEY_COMISSAOADICIONAL));
        fidelidade.setValorMinimoPedidoEntradaFutura(getDouble(cursor, KEY_VRMINIMOPEDIDOENTRADAFUTURA));
        fidelidade.setValorMinimoParcelaEntradaFutura(getDouble(cursor, KEY_VRMINIMOPARCELAENTRADAFUTURA));
        return fidelidade;
    }
}
