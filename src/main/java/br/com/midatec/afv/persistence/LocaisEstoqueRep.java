/*
 * Reads stock locations from the GUA_LOCAISESTOQUE table through one shared repository built on
 * the application context. getByCodigo finds one row by its trimmed code, and bind turns it into a
 * LocaisEstoque. bind parses the delivery date with DataUtil and the three transaction limits with
 * parseNullableDouble. A limit stays null when its column is missing, SQL NULL, blank or the text
 * "null".
 */
package br.com.midatec.afv.persistence;

import android.annotation.SuppressLint;
import android.database.Cursor;

import br.com.midatec.afv.app.GuaApp;
import br.com.midatec.afv.dados.LocaisEstoque;
import br.com.midatec.db.Repository2;
import br.com.midatec.util.DataUtil;

public class LocaisEstoqueRep extends Repository2<LocaisEstoque> {

	public static final String	TABLE					= "GUA_LOCAISESTOQUE";

	public static final String	KEY_CODIGO				= "LDE_CODIGO";
	public static final String	KEY_DESCRICAO			= "LDE_DESCRICAO";
	public static final String	KEY_DATAENTREGA			= "LDE_DATAENTREGA";
	public static final String	KEY_REFERENCIA			= "LDE_REFERENCIA";
	public static final String	KEY_TRANSACAO_VR_MIN	= "LDE_TRANSACAO_VR_MIN";
	public static final String	KEY_TRANSACAO_VR_MAX	= "LDE_TRANSACAO_VR_MAX";
	public static final String	KEY_TRANSACAO_VR_PARCELA_MIN	= "LDE_TRANSACAO_VR_PARCELA_MIN";

	/**
	 * The static field holds an instance whose context comes from the application, not from an
	 * activity.
	 */
	@SuppressLint("StaticFieldLeak")
	private static LocaisEstoqueRep instance;

	public static final String[]	COLUMNS				= { 
			KEY_CODIGO,
			KEY_DESCRICAO,
			KEY_DATAENTREGA,
			KEY_REFERENCIA,
			KEY_TRANSACAO_VR_MIN,
			KEY_TRANSACAO_VR_MAX,
			KEY_TRANSACAO_VR_PARCELA_MIN};

	private LocaisEstoqueRep() {
		super(GuaApp.getInstance().getApplicationContext());
	}

	/**
	 * Synchronized so two threads calling at the same moment cannot both see null and build two
	 * repositories.
	 */
	public static synchronized LocaisEstoqueRep getInstance() {
		if (instance == null) {
			instance = new LocaisEstoqueRep();
		}
		return instance;
	}

	public LocaisEstoque getByCodigo(String codigo){
		// Null or blank codes return null without a query, and the query uses the trimmed code, so
		// " 01 " matches "01".
		if (codigo == null || codigo.trim().isEmpty()) {
			return null;
		}

		Cursor cursor = null;
		try {
			String sql = KEY_CODIGO + " = ?";
			cursor = getReadDb().query(TABLE, COLUMNS, sql, new String[]{codigo.trim()}, null, null,
					null);
			// Only the first matching row is bound. Any exception becomes null, and the finally
			// block closes the cursor on every path.
			if (cursor != null && cursor.moveToNext()) {
				return bind(cursor);
			}
		} catch (Exception e) {
			return null;
		} finally {
			close(cursor);
		}
		return null;
	}

	@Override
	protected LocaisEstoque bind(Cursor cursor) {
		LocaisEstoque loca = new LocaisEstoque(
				getString(cursor, KEY_CODIGO),
				getString(cursor, KEY_DESCRICAO),
				DataUtil.parse(getString(cursor, KEY_DATAENTREGA)),
				getString(cursor, KEY_REFERENCIA),
				parseNullableDouble(cursor, KEY_TRANSACAO_VR_MIN),
				parseNullableDouble(cursor, KEY_TRANSACAO_VR_MAX),
				parseNullableDouble(cursor, KEY_TRANSACAO_VR_PARCELA_MIN));
		return loca;
	}

	/**
	 * A comma is taken as the decimal separator, so "12,5" gives 12.5, while "1.234,56" becomes
	 * "1.234.56", fails to parse and gives null.
	 */
	public static Double parseNullableDouble(String value) {
		if (value == null) {
			return null;
		}

		String trimmed = value.trim();
		if (trimmed.isEmpty() || "null".equalsIgnoreCase(trimmed)) {
			return null;
		}

		try {
			return Double.parseDouble(trimmed.replace(",", "."));
		} catch (NumberFormatException e) {
			return null;
		}
	}

	public Double parseNullableDouble(Cursor cursor, String key) {
		int index = cursor.getColumnIndex(key);
		if (index < 0 || cursor.isNull(index)) {
			return null;
		}

		String rawValue = cursor.getString(index);
		Double parsed = parseNullableDouble(rawValue);
		if (parsed != null) {
			return parsed;
		}

		// Non-blank text that is not a number falls back to the cursor's own numeric conversion of
		// the column.
		if (rawValue == null || rawValue.trim().isEmpty() || "null".equalsIgnoreCase(rawValue.trim())) {
			return null;
		}

		return cursor.getDouble(index);
	}

}
