/*
 * Reads per-client discount rows from the price-by-client table, where a row is keyed by product,
 * price table, sales unit and client codes and carries a percentage discount. Callers take the
 * shared instance from getInstance, then use getPrecoCliente or getDesconto for one lookup or
 * getAll for a full scan. The write methods report false and getById returns null without touching
 * the database. PrecoProdutoRep reuses this table and its column names in its join.
 */
package br.com.midatec.afv.persistence;

import android.content.Context;
import android.database.Cursor;

import br.com.midatec.afv.dados.PrecoCliente;
import br.com.midatec.db.Repository;
import br.com.midatec.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class PrecoClienteRep extends Repository<PrecoCliente> {

    public static final String TABLE = "GUA_PRECOSCLIENTES";
    public static final String KEY_PRODUTO = "PCL_PRODUTO";
    public static final String KEY_TABELAPRECO = "PCL_TABELAPRECO";
    public static final String KEY_UNIVENDA = "PCL_UNIVENDA";
    public static final String KEY_CLIENTE = "PCL_CLIENTE";
    public static final String KEY_DESCONTO = "PCL_DESCONTO";

	public static final String[] COLUMNS = new String[] { KEY_PRODUTO, KEY_TABELAPRECO, KEY_UNIVENDA, KEY_CLIENTE, KEY_DESCONTO };
	/**
	 * Lookup key columns; getPrecoCliente binds its four arguments in this same order, so
	 * reordering one without the other mismatches the filter.
	 */
	public static final String[] KEYS = new String[] { KEY_PRODUTO, KEY_TABELAPRECO, KEY_UNIVENDA, KEY_CLIENTE };
	
    private Context mContext;
    private static PrecoClienteRep sInstance;

    private PrecoClienteRep(Context context) {
        mContext = context;
    }
    public static synchronized PrecoClienteRep getInstance(Context context) {
        // Keeps the application context rather than the caller's, so the long-lived instance holds
        // no single screen; being synchronized, only one instance is built, and contexts passed on
        // later calls are ignored.
        if (sInstance == null) sInstance = new PrecoClienteRep(context.getApplicationContext());
        return sInstance;
    }
	@Override
	public List<PrecoCliente> getAll() {
		List<PrecoCliente> itens = new ArrayList<PrecoCliente>();
		Cursor cursor = null;
		try {
			// Unfiltered scan of the whole table; every row is bound and added, and the cursor is
			// closed in finally even if binding throws.
			cursor = getReadDb().query(TABLE, COLUMNS, null, null, null, null, null);
			while(cursor.moveToNext()) {
				PrecoCliente item = bind(cursor);
				itens.add(item);
			}
		} finally {
			close(cursor);
		}
		return itens;
	}

	@Override
	public boolean insert(PrecoCliente entity) {
		return false;
	}

	@Override
	public boolean update(PrecoCliente entity) {
		return false;
	}

	@Override
	public boolean delete(PrecoCliente entity) {
		return false;
	}

	@Override
	protected PrecoCliente bind(Cursor cursor) {
		String produto = getString(cursor, KEY_PRODUTO);
		String tabPreco = getString(cursor, KEY_TABELAPRECO);
		String univenda = getString(cursor, KEY_UNIVENDA);
		String cliente = getString(cursor, KEY_CLIENTE);
		// The helper returns a boxed value, unboxed here for the constructor's primitive
		// parameter.
		double desconto = getDouble(cursor, KEY_DESCONTO).doubleValue();
		return new PrecoCliente(produto, tabPreco, univenda, cliente, desconto);
	}

	@Override
	protected Context getContext() {
		return mContext;
	}

	@Override
	public PrecoCliente getById(String id) {
		return null;
	}
	
	public PrecoCliente getPrecoCliente(String codProduto, String codTabela, String univenda, String codCliente) {
		// Any null or empty code returns null at once, without a query, which getDesconto turns
		// into a discount of 0.
		if (StringUtils.isNullOrEmpty(codProduto) || StringUtils.isNullOrEmpty(codTabela) || 
				StringUtils.isNullOrEmpty(univenda) || StringUtils.isNullOrEmpty(codCliente))
			return null;
		PrecoCliente item = null;
		String clausula = getWhereClause(KEYS);
		String[] args = new String[] { codProduto, codTabela, univenda, codCliente };
		Cursor cursor = null;
		try {
			cursor = getReadDb().query(TABLE, COLUMNS, clausula, args, null, null, null);
			// Only the first matching row is used; further rows with the same key are ignored.
			if (cursor.moveToNext()) {
				item = bind(cursor);
			}
		} finally {
			close(cursor);
		}
		
		return item;
	}

	public double getDesconto(String codProduto, String codTabela, String univenda, String codCliente) {
		// Stays 0 when no row matches or a code is missing, so a client without a special price
		// gets no discount.
		double desconto = 0;
		PrecoCliente precoCliente = getPrecoCliente(codProduto, codTabela, univenda, codCliente);
		if (precoCliente != null) {
			desconto = precoCliente.getDesconto();
		}
		return desconto;
	}
}
