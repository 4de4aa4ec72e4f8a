/*
 * Read-only repository for sales goals in GUA_META, shared as one instance. getAll returns every
 * goal by goal value, highest first. getAllByRepresentante narrows that list to a set of
 * representative codes by filling a SQL template. bind maps each row to a Meta and keeps the start
 * and end dates as raw strings. insert, update and delete return false without touching the
 * database.
 */
package br.com.midatec.afv.persistence;

import android.content.Context;
import android.database.Cursor;

import br.com.midatec.afv.dados.Meta;
import br.com.midatec.db.Repository;
import br.com.midatec.util.Lists;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MetaRep extends Repository<Meta> {

	public static final String	TABLE					= "GUA_META";

	public static final String	KEY_CODIGO				= "MEV_CODIGO";
	public static final String	KEY_DTINICIAL			= "MEV_DTINICIAL";
	public static final String	KEY_DESCRICAOMETA		= "MEV_DESCRICAOMETA";
	public static final String	KEY_TIPOCONTEUDO		= "MEV_TIPOCONTEUDO";
	public static final String	KEY_VALORMETA			= "MEV_VALORMETA";
	public static final String	KEY_VALORREALIZADO		= "MEV_VALORREALIZADO";
	public static final String	KEY_DTFINAL				= "MEV_DTFINAL";
	public static final String	KEY_PERCENTUALMINIMO	= "MEV_PERCENTUALMINIMO";
	public static final String	KEY_REPRESENTANTE		= "MEV_REPRESENTANTE";

	private static MetaRep		sInstance;
	private Context				mContext;

	public static final String[]	COLUMNS				= { KEY_CODIGO, KEY_DTINICIAL, KEY_DESCRICAOMETA, KEY_TIPOCONTEUDO, KEY_VALORMETA, KEY_VALORREALIZADO, KEY_DTFINAL,
			KEY_PERCENTUALMINIMO, KEY_REPRESENTANTE };

	private MetaRep(Context ctx) {
		mContext = ctx;
	}

	/**
	 * Only the first caller's context is kept, reduced to its application context.
	 */
	public static synchronized MetaRep getInstance(Context ctx) {

		if (sInstance == null) {
			sInstance = new MetaRep(ctx.getApplicationContext());
		}
		return sInstance;
	}

	@Override
	public boolean delete(Meta e) {
		return false;
	}

	@Override
	public List<Meta> getAll() {
		List<Meta> list = new ArrayList<Meta>();
		Cursor cursor = null;
		try {
			cursor = getReadDb().query(TABLE, COLUMNS, null, null, null, null, "MEV_VALORMETA desc");
			while (cursor.moveToNext()) {
				list.add(bind(cursor));
			}
		}
		finally {
			close(cursor);
		}
		return list;
	}

	/**
	 * The list must not be null, because isEmpty is called on it. An empty list means no filter at
	 * all.
	 */
	public List<Meta> getAllByRepresentante(List<String> codigosRepresentante) {
		List<Meta> list = new ArrayList<Meta>();
		Cursor cursor = null;
		try {

			// The placeholders :cols, :where and :order are replaced below. :order sits directly
			// before the fixed sort column, so the optional prefix becomes the first sort key.
			String sql = "SELECT :cols FROM GUA_META :where ORDER BY :orderMEV_VALORMETA DESC;", where = "", orderBy = "";
			String[] args = null;

			if (!codigosRepresentante.isEmpty()) {
				// um parâmetro por código, em vez de concatenar os valores no SQL
				StringBuilder placeholders = new StringBuilder();
				args = new String[codigosRepresentante.size()];
				for (int i = 0; i < codigosRepresentante.size(); i++) {
					if (i > 0) {
						placeholders.append(",");
					}
					placeholders.append("?");
					args[i] = String.valueOf(codigosRepresentante.get(i));
				}
				where = "WHERE MEV_REPRESENTANTE IN (" + placeholders + ")";
				// With codes ["10","20"] the query ends "WHERE MEV_REPRESENTANTE IN (?,?) ORDER BY
				// MEV_REPRESENTANTE, MEV_VALORMETA DESC". With an empty list it ends "ORDER BY
				// MEV_VALORMETA DESC" and args stays null.
				orderBy = "MEV_REPRESENTANTE, ";
			}

			// The column list is built from COLUMNS, so bind finds every column it reads by name.
			sql = sql.replace(":cols", Lists.joinToString(Arrays.asList(MetaRep.COLUMNS), ","));
			sql = sql.replace(":where", where);
			sql = sql.replace(":order", orderBy);

			cursor = getReadDb().rawQuery(sql, args);

			while (cursor.moveToNext()) {
				list.add(bind(cursor));
			}
		}
		finally {
			close(cursor);
		}
		return list;
	}

	@Override
	protected Context getContext() {
		return mContext;
	}

	@Override
	public boolean insert(Meta e) {
		return false;
	}

	@Override
	public boolean update(Meta e) {
		return false;
	}

	@Override
	protected Meta bind(Cursor cursor) {
		Meta m = new Meta();

		// The code column is read as an int, while getById matches it as a string argument.
		m.setCodigo(getInt(cursor, KEY_CODIGO));
		m.setDtInicial(getString(cursor, KEY_DTINICIAL));
		m.setDescricao(getString(cursor, KEY_DESCRICAOMETA));
		m.setValorMeta(getDouble(cursor, KEY_VALORMETA));
		m.setValorRealizado(getDouble(cursor, KEY_VALORREALIZADO));
		m.setDtFinal(getString(cursor, KEY_DTFINAL));
		m.setPercentualMinimo(getDouble(cursor, KEY_PERCENTUALMINIMO));
		m.setRepresentante(getString(cursor, KEY_REPRESENTANTE));

		return m;
	}

	/**
	 * Returns null when no row has that code. Otherwise only the first row is bound, and the
	 * cursor is closed before returning.
	 */
	@Override
	public Meta getById(String id) {
		Meta meta = null;
		String[] args = { id };
		String where = KEY_CODIGO + " = ?";
		Cursor cursor = getReadDb().query(TABLE, COLUMNS, where, args, null, null, null);
		if (cursor.moveToFirst()) {
			meta = bind(cursor);
		}
		close(cursor);
		return meta;
	}

}
