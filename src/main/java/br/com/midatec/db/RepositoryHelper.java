/*
 * Base for the data-access classes. It reads typed values out of cursor columns by name with fixed
 * defaults, builds simple SQL fragments, and reaches the database through the shared DbHelper,
 * using the Context a subclass returns. Flags are stored as the strings "S" and "N", and every
 * reader works on the cursor's current row.
 */
package br.com.midatec.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressWarnings("unused")
public abstract class RepositoryHelper {
	
	public static final String SIM = "S";
	public static final String NAO = "N";
	
	public static final int MAX_INT = 999;
	
	public static final int REPLACE = 5;
	
	/**
	 * Returns true only for exactly "S"; null, "N" and lowercase "s" all give false.
	 */
	protected boolean getBoolean(Cursor c, String coluna){
		String s = getString(c,coluna);
		return s!=null && s.equals(SIM);
	}
	
	protected String getDefaultBoolean(String value){
		return getDefaultBoolean(value, NAO);
	}
	
	/**
	 * "s" counts as yes, but "n" does not count as no: with default "S", the value "n" yields "S",
	 * and null yields the default.
	 */
	protected String getDefaultBoolean(String value, String defaultValue){
		return value!=null ? 
				(value.equalsIgnoreCase(SIM) ? SIM : value.equals(NAO) ? NAO: defaultValue)
			   : defaultValue;
	}
	
	protected String getDefaultBoolean(Cursor c, String coluna,String defaultValue){
		String s = getString(c,coluna);
		return s == null ? defaultValue : s;
	}
	
	/**
	 * Tries each pattern strictly, in order, and rewrites the first match as dd/MM/yyyy, so
	 * "03/04/2020" is read as day 3 of April; null, empty or unparseable text gives null.
	 */
	protected String getDate(Cursor c, String coluna) {
		String s = getString(c,coluna);
		if(s!=null && !s.isEmpty()) {
			s=s.trim();
			String[] parsers = new String[] {"dd/MM/yyyy","dd-MM-yyyy","MM/dd/yyyy","MM-dd-yyyy","yyyy/MM/dd","yyyy-MM-dd"};
			for(String p: parsers)
				try {
					SimpleDateFormat f = new SimpleDateFormat(p);
					f.setLenient(false);
					Date d = f.parse(s);
					return new SimpleDateFormat("dd/MM/yyyy").format(d);
				} catch(Exception e) {
					continue;
				}
		}
		return null;
	}
	
	protected Double getDouble(Cursor c, String coluna){
		return c.isNull(c.getColumnIndex(coluna)) ? 0 : c.getDouble(c.getColumnIndex(coluna));
	}
	
	protected Double getNullableDouble(Cursor c, String coluna){
		return c.isNull(c.getColumnIndex(coluna)) ? null : c.getDouble(c.getColumnIndex(coluna));
	}
	
	/**
	 * Also treats a column holding an empty string as missing and returns null for it.
	 */
	protected Double getNullableDouble(Cursor c, String coluna, boolean test){
		return (c.isNull(c.getColumnIndex(coluna)) || c.getString(c.getColumnIndex(coluna)).isEmpty()) ? null : c.getDouble(c.getColumnIndex(coluna));
	}
	
	protected double getDouble(Cursor c, String coluna, double defaultValue){
		return c.isNull(c.getColumnIndex(coluna)) ? defaultValue : getDouble(c,coluna);
	}
	
	/**
	 * Maps the column's storage type to an Integer, String or Double; NULL, and any other type
	 * such as a blob, gives null.
	 */
	protected Object get(Cursor c, String coluna){
		int type = c.getType(c.getColumnIndex(coluna));
		switch(type){
		case Cursor.FIELD_TYPE_INTEGER: 
			return getInt(c,coluna);
		case Cursor.FIELD_TYPE_STRING: 
			return getString(c,coluna);
		case Cursor.FIELD_TYPE_FLOAT: 
			return getDouble(c,coluna);
		case Cursor.FIELD_TYPE_NULL: 
			return null;
		}
		return null;
	}
	
	protected String getString(Cursor c, String coluna, String defaultValue){
		String s = getString(c, coluna);
		return s == null || s.equals("") ? defaultValue : s;
	}
	
	protected String getString(Cursor c, String coluna){
		return c.isNull(c.getColumnIndex(coluna)) ? null : c.getString(c.getColumnIndex(coluna));
	}
	
	protected Integer getInt(Cursor c, String coluna){
		return c.isNull(c.getColumnIndex(coluna)) ? 0 : c.getInt(c.getColumnIndex(coluna));
	}
	
	protected Integer getInt(Cursor c, String coluna, int defaultValue){
		String s = getString(c, coluna);
		return s == null || s.equals("") ? defaultValue : c.getInt(c.getColumnIndex(coluna));
	}
	
	protected Integer getMaxInt(Cursor c, String coluna){
		String s = getString(c, coluna);
		return s == null || s.equals("") ? MAX_INT : c.getInt(c.getColumnIndex(coluna));
	}
	
	/**
	 * Each call goes through DbHelper.getsInstance, so all repositories share one helper, and it
	 * throws a RuntimeException when the subclass has no context.
	 */
	protected SQLiteDatabase getReadDb(){
		assureContext();
		return DbHelper.getsInstance(getContext()).getReadableDatabase();
	}
	
	protected SQLiteDatabase getWriteDb(){
		assureContext();
		return DbHelper.getsInstance(getContext()).getWritableDatabase();
	}
	
	protected abstract Context getContext();

	/**
	 * Turns keys into placeholders: ("id","tipo") gives "id = ?  and tipo = ? ", and no keys gives
	 * an empty string.
	 */
	protected String getWhereClause(String... keys){
		StringBuilder where = new StringBuilder();
		for(int i=0;i<keys.length;i++){
			where.append(keys[i] +" = ? " + (i==keys.length -1 ? "" : " and "));
		}
		
		return where.toString();
	}
	
	protected String getSelection(String... values){
		StringBuilder select = new StringBuilder();
		for(int i=0;i<values.length;i++){
			String value = values[i];
			select.append(value + (i==values.length-1 ? "" : ","));
		}
		
		return select.toString();
	}
	
	/**
	 * Wraps each element's toString in single quotes and joins them with commas, so a list of 1
	 * and 2 gives "'1','2'".
	 */
	protected String getSelection1(List<?> tipos){
		StringBuilder select = new StringBuilder();
		for(int i=0;i<tipos.size();i++){
			select.append("'"+tipos.get(i).toString()+"'" + (i==tipos.size()-1 ? "" : ","));
		}
		
		return select.toString();
	}
	
	/**
	 * Wraps any failure of the raw query in a RuntimeException; the caller gets the open cursor
	 * and must close it.
	 */
	protected Cursor teste(String x,String[] param){
		try {
			return getReadDb().rawQuery(x,param);
		} catch(Exception e) {
			e.printStackTrace();
			throw new RuntimeException("SQL ERROR",e);
		}
	}
	
	protected void close(Cursor c) {
		if(c!=null&&!c.isClosed())
			c.close();
	}
	
	private void assureContext(){
		if(getContext()==null) throw new RuntimeException ("Should assing a context");
	}
	
	/**
	 * Rounds by scaling: arre(1.2367, 2) rounds 123.67 to 124 and divides by 100, giving 1.24.
	 */
	protected double arre(double d, int places){
		return Math.round(d * (Math.pow(10,places)))/ Math.pow(10,places);
	}
	
	protected boolean isNullOrEmpty(String v){
		return v == null || "".equals(v.trim());
	}
	
	/**
	 * Null or blank input is returned as it is; any other input must parse as a number or
	 * BigDecimal throws, and "1E+3" becomes "1000".
	 */
	protected String doubleFormat(String df) {
		return isNullOrEmpty(df) ? df : new BigDecimal(df).toPlainString();
	}
	

	/**
	 * Default nao pode ser nulo!! true pra qualquer default diferente de nao(N)
	 * @param c
	 * @param coluna
	 * @param defaultBoolean
	 * @return 
	 */
	protected String getDefaultBooleanForEmptyField(Cursor c, String coluna, String defaultBoolean){
		// Gives the default when the column is null or empty, and the opposite of the default
		// otherwise, whatever the text: with default "N", a stored "N" gives "S".
		String s = c.getString(c.getColumnIndex(coluna));
		return s==null||s.isEmpty() ? defaultBoolean : neg(defaultBoolean);
	}
	
	private String neg(String defaultBoolean){
		return defaultBoolean.equals(SIM) ? NAO : SIM;
	}

	protected String getValidString(String s){
		return s != null && !s.isEmpty() ? s.replaceAll("[\n\t|]"," ") : new String("");
	}
	
	protected boolean checkNullParams(Object...params){
		for(Object s : params)
			if(s == null)
				return false;
		return true;
	}
	
	protected Map<String, Object> getAllValues(Cursor c) {
		Map<String, Object> values = new HashMap<String, Object>();
		if (c != null) {
			String [] columns = c.getColumnNames(); 
			if (columns != null && columns.length > 0){
				for(String column: columns){
					values.put(column, get(c, column));
				}
			}
		}
		return values;
	}
	
	/**
	 * Null is treated as 0. The exact binary value is printed and cut to 15 characters, so 0.1
	 * gives "0.1000000000000".
	 */
	protected String getSafeDouble(Double d){
		d = d==null?0.0:d;
		String s = new BigDecimal(d).toPlainString();
		return s.length()>15?s.substring(0,15):s;
	}
}
