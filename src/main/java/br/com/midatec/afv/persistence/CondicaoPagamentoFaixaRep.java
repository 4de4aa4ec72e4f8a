/*
 * Finds the payment range tied to an order's payment condition. It joins GUA_FAIXAPAGTOCONDPAGTO
 * to GUA_FAIXAPAGTO and binds the condition code with the range bounds FGT_DE and FGT_ATE into a
 * CondicaoPagamentoFaixa. getByPedido is the lookup here that reads rows, and bind relies on the
 * columns its query selects rather than on COLUMNS.
 */
package br.com.midatec.afv.persistence;

import android.content.Context;
import android.database.Cursor;

import br.com.midatec.afv.dados.CondicaoPagamentoFaixa;
import br.com.midatec.afv.dados.Pedido;
import br.com.midatec.db.Repository;

import java.util.List;

public class CondicaoPagamentoFaixaRep extends Repository<CondicaoPagamentoFaixa> {

    public static final String TABLE = "GUA_FAIXAPAGTOCONDPAGTO";

    public static final String KEY_CONDPGTO = "CPF_CONDPGTO";
    public static final String KEY_FAIXA = "CPF_FAIXA";

    public static final String[] COLUMNS = new String[] {
            KEY_CONDPGTO,
            KEY_FAIXA
    };

    private static CondicaoPagamentoFaixaRep sInstance;
    private Context mContext;

    public static synchronized CondicaoPagamentoFaixaRep getInstance(Context context) {

        if (sInstance == null) {
            sInstance = new CondicaoPagamentoFaixaRep(context.getApplicationContext());
        }

        return sInstance;
    }

    private CondicaoPagamentoFaixaRep(Context context) {
        this.mContext = context;
    }

    @Override
    public boolean insert(CondicaoPagamentoFaixa obj) {
        return false;
    }

    @Override
    public boolean update(CondicaoPagamentoFaixa obj) {
        return false;
    }

    @Override
    public boolean delete(CondicaoPagamentoFaixa obj) {
        return false;
    }

    @Override
    protected Context getContext() {
        return mContext;
    }

    @Override
    protected CondicaoPagamentoFaixa bind(Cursor cursor) {

        // FGT_DE and FGT_ATE are not part of COLUMNS; they come from the joined GUA_FAIXAPAGTO
        // table in getByPedido. The value 0.0 is passed as the default argument for each bound.
        return new CondicaoPagamentoFaixa(
                getString(cursor, KEY_CONDPGTO),
                getDouble(cursor, "FGT_DE", 0.0),
                getDouble(cursor, "FGT_ATE", 0.0)
        );
    }

    @Override
    public CondicaoPagamentoFaixa getById(String id) {
        return null;
    }

    @Override
    public List<CondicaoPagamentoFaixa> getAll() {
        return null;
    }

    /**
     * Returns null when the order or its payment condition is null, or when no range is linked to
     * that condition. If several ranges are linked, only the first row the query yields is bound.
     */
    public CondicaoPagamentoFaixa getByPedido(Pedido pedido) {

        if (pedido == null || pedido.getCondicaoPagto() == null) {
            return null;
        }

        // The inner join pairs each link row with its range through CPF_FAIXA = FGT_CODIGO. A
        // condition whose range code has no GUA_FAIXAPAGTO row therefore yields no row and the
        // method returns null.
        String query =
                "   SELECT CPF_CONDPGTO, FGT_DE, FGT_ATE " +
                "   FROM GUA_FAIXAPAGTOCONDPAGTO " +
                "   JOIN GUA_FAIXAPAGTO ON ( FGT_CODIGO = CPF_FAIXA) " +
                "   WHERE CPF_CONDPGTO = ? ";

        String[] args = new String[] {
                pedido.getCondicaoPagto().getCodigo()
        };

        Cursor cursor = null;
        try {

            cursor = getReadDb().rawQuery(query, args);
            if (cursor.moveToFirst()) {
                return bind(cursor);
            }

        } finally {
            close(cursor);
        }

        return null;
    }
}
