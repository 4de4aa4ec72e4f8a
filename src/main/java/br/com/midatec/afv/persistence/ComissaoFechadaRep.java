/*
 * Reads commission closing records from GUA_COMISSAOFECHAMENTO together with their item rows in
 * GUA_ITEMCOMISSAOFECHAMENTO. Both queries compute the same aggregates. The base total counts only
 * items with a positive commission. The average percentage is weighted by base over 'P' items. The
 * total is the sum of the item commissions. getAll groups these per closing and feeds bind, while
 * getValorTotais works them out once over all closings. The singleton keeps the application
 * context for getContext.
 */
package br.com.midatec.afv.persistence;

import android.content.Context;
import android.database.Cursor;

import br.com.midatec.afv.dados.ComissaoFechada;
import br.com.midatec.db.Repository;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ComissaoFechadaRep extends Repository<ComissaoFechada> {

    public static final String TABLE = "GUA_COMISSAOFECHAMENTO";

    public static final String KEY_CODIGO = "GCF_CODIGO";
    public static final String KEY_DESCRICAO = "GCF_DESCRICAO";
    public static final String KEY_DATAINICIAL = "GCF_DATAINICIAL";
    public static final String KEY_DATAFINAL = "GCF_DATAFINAL";
    public static final String KEY_COMISSAOVALOR = "GCF_COMISSAOVALOR";
    public static final String KEY_OBSERVACAO = "GCF_OBSERVACAO";
    public static final String KEY_TIPOBENEFICIARIO = "GCF_TIPOBENEFICIARIO";
    public static final String KEY_CODIGOBENEFICIARIO = "GCF_CODIGOBENEFICIARIO";
    public static final String KEY_NOMEBENEFICIARIO = "GCF_NOMEBENEFICIARIO";

    public static final String[] COLUMNS = new String[]{
            KEY_CODIGO,
            KEY_DESCRICAO,
            KEY_DATAINICIAL,
            KEY_DATAFINAL,
            KEY_COMISSAOVALOR,
            KEY_OBSERVACAO,
            KEY_TIPOBENEFICIARIO,
            KEY_CODIGOBENEFICIARIO,
            KEY_NOMEBENEFICIARIO
    };

    private Context mContext;

    private static ComissaoFechadaRep sInstance;

    private ComissaoFechadaRep(Context context) {
        mContext = context;
    }

    public static synchronized ComissaoFechadaRep getInstance(Context context) {
        if (null == sInstance) {
            sInstance = new ComissaoFechadaRep(context.getApplicationContext());
        }

        return sInstance;
    }


    @Override
    protected Context getContext() {
        return mContext;
    }

    /**
     * Each map key is the alias without its GCF_ prefix. Example with 'P' items of base 100 at 5
     * and base 300 at 10: the average is (500 + 3000) / 400 = 8.75. If no cursor row comes back,
     * the map stays empty.
     */
    public Map<String, Double> getValorTotais() {
        Map<String, Double> map = new HashMap<>();

        String sql = "select  " +
                "sum ((case when ICF_VALORCOMISSAO > 0 then ICF_BASECOMISSAO else 0 end)) AS 'GCF_VALORBASECOMISSAO', " +
                " (sum ((case when ICF_VALORCOMISSAO > 0 and ICF_TIPO = 'P' then ICF_BASECOMISSAO*ICF_PERCENTUALCOMISSAO else 0 end)) / " +
                " sum ((case when ICF_VALORCOMISSAO > 0 and ICF_TIPO = 'P' then ICF_BASECOMISSAO else 0 end))) AS 'GCF_MEDIACOMISSAO', " +
                " sum ((case when ICF_VALORCOMISSAO > 0 and ICF_TIPO = 'P' then ICF_BASECOMISSAO else 0 end)) AS 'GCF_BASETOTAL',  " +
                " SUM(ICF_VALORCOMISSAO) AS 'GCF_VALORTOTAL' " +
                " FROM GUA_COMISSAOFECHAMENTO " +
                "LEFT JOIN " +
                "GUA_ITEMCOMISSAOFECHAMENTO ON ICF_CODIGO = GCF_CODIGO";

        Cursor c = null;

        try {
            c = getReadDb().rawQuery(sql, null);

            if (c.moveToFirst()) {

                // Read only to guard the average: SQLite gives NULL when it divides by a zero sum.
                double baseTotal = getDouble(c, "GCF_BASETOTAL", 0.0);

                map.put("VALORBASECOMISSAO", getDouble(c, "GCF_VALORBASECOMISSAO"));
                // With no qualifying 'P' base, the average is reported as 0 instead of reading the
                // NULL quotient.
                map.put("MEDIACOMISSAO", baseTotal > 0 ? getDouble(c, "GCF_MEDIACOMISSAO") : 0);
                map.put("VALORTOTAL", getDouble(c, "GCF_VALORTOTAL"));
            }
        } finally {
            close(c);
        }

        return map;
    }

    @Override
    public boolean insert(ComissaoFechada item) {
        return false;
    }

    /**
     * True when the closing table holds any row; all codes are loaded just to count them.
     */
    public boolean hasComissaoFechamento() {
        String[] columns = new String[]{
                KEY_CODIGO
        };

        Cursor c = null;

        try {
            c = getWriteDb().query(TABLE, columns, null, null, null, null, null, null);
            return c.getCount() > 0;
        } finally {
            close(c);
        }
    }

    @Override
    public boolean update(ComissaoFechada item) {
        return false;
    }

    /**
     * Reads the aggregate aliases, including GCF_QUANTIDADE, that only getAll's query produces, so
     * it expects a cursor from that query.
     */
    @Override
    protected ComissaoFechada bind(Cursor c) {
        return new ComissaoFechada(
                getString(c, KEY_CODIGO),
                getString(c, KEY_DESCRICAO),
                getString(c, KEY_DATAINICIAL),
                getString(c, KEY_DATAFINAL),
                getDouble(c, KEY_COMISSAOVALOR),
                getString(c, KEY_OBSERVACAO),
                getString(c, KEY_TIPOBENEFICIARIO),
                getString(c, KEY_CODIGOBENEFICIARIO),
                getString(c, KEY_NOMEBENEFICIARIO),
                getDouble(c, "GCF_VALORBASECOMISSAO"),
                getDouble(c, "GCF_MEDIACOMISSAO"),
                getDouble(c, "GCF_VALORTOTAL"),
                getInt(c, "GCF_QUANTIDADE")
        );
    }

    @Override
    public boolean delete(ComissaoFechada item) {
        return false;
    }

    /**
     * The LEFT JOIN keeps closings that have no items. For those, COUNT(ICF_CODIGO) is 0 because
     * NULLs are not counted, and the sums are NULL. Grouping by code gives one row per closing,
     * and ordering by rowid follows the closing table's row order.
     */
    @Override
    public List<ComissaoFechada> getAll() {
        List<ComissaoFechada> items = new ArrayList<>();

        String sql = " SELECT " + getSelection(COLUMNS) +
                ", " +
                "COUNT(ICF_CODIGO) AS 'GCF_QUANTIDADE', " +
                " sum ((case when ICF_VALORCOMISSAO > 0 then ICF_BASECOMISSAO else 0 end)) AS 'GCF_VALORBASECOMISSAO', " +
                "(sum ((case when ICF_VALORCOMISSAO > 0 and ICF_TIPO = 'P' then ICF_BASECOMISSAO*ICF_PERCENTUALCOMISSAO else 0 end)) / " +
                "           sum ((case when ICF_VALORCOMISSAO > 0 and ICF_TIPO = 'P' then ICF_BASECOMISSAO else 0 end))) AS 'GCF_MEDIACOMISSAO', " +
                "SUM(ICF_VALORCOMISSAO) AS 'GCF_VALORTOTAL' " +
                " FROM " + TABLE + " LEFT JOIN GUA_ITEMCOMISSAOFECHAMENTO ON GCF_CODIGO = ICF_CODIGO GROUP BY GCF_CODIGO ORDER BY " + TABLE + ".rowId;";

        Cursor c = null;

        try {
            c = getReadDb().rawQuery(sql, null);
            while (c.moveToNext()) {
                items.add(bind(c));
            }

        } finally {
            close(c);
        }

        return items;
    }

    @Override
    public ComissaoFechada getById(String codigo) {
        return null;
    }
}
