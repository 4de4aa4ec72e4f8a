/*
 * Reads product entry records from the GUA_ENTRADASPROD table, joined with product data, through
 * one shared repository instance. Each list or lookup method builds a raw SQL query, binds its
 * filter values as arguments, walks the cursor, turns each row into an EntradaProduto through
 * bind, and closes the cursor in a finally block. Most queries keep only entries of the
 * purchase-order type or the 'T' type, and collapse the rows to one per product code and entry
 * date. The count and sum methods return a single value read from the first row, and the write
 * methods inherited from Repository do nothing here.
 */
package br.com.midatec.afv.persistence;

import android.content.Context;
import android.database.Cursor;

import br.com.midatec.afv.dados.EntradaProduto;
import br.com.midatec.db.Repository;
import br.com.midatec.util.log.MyLog;

import java.util.ArrayList;
import java.util.List;

/**
 * Classe para acessar o banco de dados e obter as informações das entradas dos produtos
 */
public class EntradaProdutoRep extends Repository<EntradaProduto> {

    /**
     * Table and column names used to build the queries below; bind reads the same names, so
     * renaming one means changing the queries and bind together.
     */
    public static final String TABLE = "GUA_ENTRADASPROD";
    public static final String KEY_CODIGO = "PRE_CODIGO";
    public static final String KEY_EMBALAGEM = "PRE_EMBALAGEM";
    public static final String KEY_ESTOQUE = "PRE_ESTOQUE";
    public static final String KEY_DATAENTRADA = "PRE_DATAENTRADA";
    public static final String KEY_TIPO = "PRE_TIPO";
    public static final String KEY_OBSERVACAO = "PRE_OBSERVACAO";

    /**
     * Entry type codes: most queries accept rows whose type equals the requested one or
     * TIPO_TODOS, so a 'T' row matches every type filter.
     */
    public static final String TIPO_PEDIDO_COMPRA = "P";
    public static final String TIPO_TODOS = "T";

    public static final String[] COLUMNS = new String[] { KEY_CODIGO,
    																	    KEY_EMBALAGEM,
    																	    KEY_ESTOQUE,
    																	    KEY_DATAENTRADA,
    																	    KEY_TIPO,
    																	    KEY_OBSERVACAO};
    
    /**
     * Single instance shared by all callers, created lazily in getInstance; mContext holds the
     * context it was created with.
     */
    private static EntradaProdutoRep sInstance;
    private Context mContext;
    
    private EntradaProdutoRep(Context context){
    	mContext = context;
    }
    
    /**
     * método para obter a instância única do objeto
     * @param context
     * @return
     */
    public static synchronized EntradaProdutoRep getInstance(Context context){
    	if(sInstance == null){
    		// The application context is stored instead of the caller's context, so the singleton
    		// does not keep an activity alive; the context passed on later calls is ignored.
    		sInstance = new EntradaProdutoRep(context.getApplicationContext());
    	}
    	return sInstance;
    }
    
    @Override
    protected Context getContext() {
        return mContext;
    }
    
    @Override
    protected EntradaProduto bind(Cursor cursor) {
        // Maps one row by column name, so every query passed through bind must select
        // PRO_DESCRICAO, PRO_STATUS, PRO_SITESTOQUE, PRO_CODIGOMARCA and DATAULTIMOPEDIDO besides
        // the entry columns.
        EntradaProduto entradaProduto = new EntradaProduto();
        entradaProduto.setCodigoProduto(getString(cursor, KEY_CODIGO));
        entradaProduto.setDescricaoProduto(getString(cursor, "PRO_DESCRICAO"));
        entradaProduto.setEmbalagem(getString(cursor, KEY_EMBALAGEM));
        entradaProduto.setQtdEstoque(getString(cursor, KEY_ESTOQUE));
        entradaProduto.setDtEntrada(getDate(cursor, KEY_DATAENTRADA));
        entradaProduto.setObservacao(getString(cursor, KEY_OBSERVACAO));

        entradaProduto.setLegenda(getString(cursor, "PRO_STATUS"));
        entradaProduto.setSitEstoque(getInt(cursor, "PRO_SITESTOQUE"));
        entradaProduto.setMarca(getString(cursor, "PRO_CODIGOMARCA"));
        // DATAULTIMOPEDIDO is the computed date of the product's latest order; it is NULL for a
        // product with no order history.
        entradaProduto.setDtUltimaCompra(getDate(cursor, "DATAULTIMOPEDIDO"));
        return entradaProduto;
    }

    /**
     * metódo para obter todas as entradas de produtos
     * @return
     */
    @Override
    public List<EntradaProduto> getAll() {
        List<EntradaProduto> entradas = new ArrayList<EntradaProduto>();
        Cursor cursor = null;
        try {
            // The correlated subquery takes the latest HPI_DTPEDIDO for the same product and
            // company, and date() cuts it to the day. Grouping by code and entry date returns one
            // row per pair, and in SQLite the other columns come from one row of that group.
            cursor = getReadDb().rawQuery(
            		"SELECT " + KEY_CODIGO + ", " +
            						"PRO_DESCRICAO" + ", " +
            						KEY_EMBALAGEM + ", " +
            						KEY_ESTOQUE + ", " +
            						KEY_DATAENTRADA + ", " +
            						"date( ( " +
                                    "            SELECT max(HPI_DTPEDIDO) " +
                                    "               FROM GUA_HISTPEDITENS I " +
                                    "             WHERE HPI_CODIGOPRODUTO = PRO_CODIGO AND " +
                                    "                    HPI_CODIGOEMPRESA = PRO_CODIGOEMPRESA " +
                                    "        ) " +
                                    ") AS DATAULTIMOPEDIDO, " +
            						KEY_OBSERVACAO + ", " +
            						"PRO_STATUS" + ", " +
            						"PRO_CODIGOMARCA" + ", " +
            						"PRO_SITESTOQUE" + ", " +
            						"PRO_UNIDPRODUTO" +
            			" FROM " + TABLE +
            					" INNER JOIN " +
            					"GUA_PRODUTOS" + " ON "+ "PRO_CODIGO" + " = " + KEY_CODIGO +
                                " GROUP BY " + KEY_CODIGO + ", \n" +
                                "         " + KEY_DATAENTRADA + " \n" +
                                " ORDER BY " + KEY_DATAENTRADA + ", \n" +
                                "         " + "PRO_DESCRICAO" ,
            		null);
            while (cursor.moveToNext()) {
                entradas.add(bind(cursor));
            }
        } catch (Exception e) {
            // Unlike the other queries, errors here are logged and swallowed, so a failed query
            // returns the entries read so far, or an empty list.
            MyLog.e("TAG", e);
        } finally {
            close(cursor);
        }
        return entradas;
    }

    /**
     * metódo para obter todas as entradas de produtos
     * @param codigoProduto do produto
     * @return
     */
    public List<EntradaProduto> getAllPorProduto(String codigoProduto, String codigoEmpresa) {
        List<EntradaProduto> entradas = new ArrayList<EntradaProduto>();
        Cursor cursor = null;
        // Only the product code is bound, since the query has a single placeholder.
        String[] args = new String[] { codigoProduto};

        try {
            // The LEFT JOIN keeps entries whose code has no product row, with the product columns
            // NULL. Results run from the oldest entry date to the newest, with one row per date.
            cursor = getReadDb().rawQuery(
            		" SELECT " + KEY_CODIGO + ", " +
            				      "PRO_DESCRICAO" + ", " +
            		              KEY_EMBALAGEM + ", " +
                                  KEY_ESTOQUE + ", " +
                                  KEY_DATAENTRADA + ", " +
                                  "date( ( " +
                                  "            SELECT max(HPI_DTPEDIDO) " +
                                  "               FROM GUA_HISTPEDITENS I " +
                                  "             WHERE HPI_CODIGOPRODUTO = PRO_CODIGO AND " +
                                  "                    HPI_CODIGOEMPRESA = PRO_CODIGOEMPRESA " +
                                  "        ) " +
                                  ") AS DATAULTIMOPEDIDO, " +
            		              KEY_OBSERVACAO + "," +
                                  "PRO_STATUS" +"," +
                                  "PRO_CODIGOMARCA" +"," +
                                  "PRO_SITESTOQUE" +
            		  		" FROM " + TABLE + " LEFT JOIN " + "GUA_PRODUTOS" + " ON " + "PRO_CODIGO" + " = " + KEY_CODIGO +
                            "      WHERE " + KEY_CODIGO + " = ? AND ("  + KEY_TIPO + " = '" + TIPO_PEDIDO_COMPRA + "' OR "  + KEY_TIPO + " = '" + TIPO_TODOS + "') \n" +
            		  		"      GROUP BY " + KEY_CODIGO + ", " + KEY_DATAENTRADA +" \n"+
            		  		"                                           ORDER BY  "+ KEY_DATAENTRADA + " ASC " +
                            "                                                     ",
            		args);
            while (cursor.moveToNext()) {
            	entradas.add(bind(cursor));
            }
        } finally {
            close(cursor);
        }
        return entradas;
    }

    /**
     * metodo para obter a primeira data de entrada do produto
     * @param codigoProduto
     * @return
     */
    public String getPrimeiraDataEntradas(String codigoProduto) {
        List<String> datasEntradas = new ArrayList<String>();
        String primeiraDataEntrada = "";
        Cursor cursor = null;
        String[] args = new String[] { codigoProduto};

        try {
            // Fetches every matching date in ascending order, but only the first is used.
            cursor = getReadDb().rawQuery(
                    "SELECT " + KEY_DATAENTRADA + " " +
                            "FROM " + TABLE +
                            " WHERE " + KEY_CODIGO + " = ? AND (" + KEY_TIPO + " = '" + TIPO_PEDIDO_COMPRA + "' OR " + KEY_TIPO + " = '" + TIPO_TODOS + "') " +
                            "ORDER BY " + KEY_DATAENTRADA + " ASC;",
                    args);
            while (cursor.moveToNext()) {
                datasEntradas.add(getString(cursor, KEY_DATAENTRADA));
            }
        } finally {
            close(cursor);
        }

        // With no matching entries the empty string is returned, so callers must test for it
        // rather than for null.
        if(datasEntradas.isEmpty()){
            return primeiraDataEntrada;
        }

        // The first row holds the earliest date under the ascending ORDER BY, compared as the
        // values are stored in PRE_DATAENTRADA.
        primeiraDataEntrada = datasEntradas.get(0);

        return primeiraDataEntrada;
    }

    /**
     * metodo para verificar as proximas entradas de um produto
     * @param codigoProduto
     * @return
     */
    public boolean hasProximasEntradas(String codigoProduto){
        boolean has = false;

        Cursor cursor = null;

        String[] args = new String[]{codigoProduto};

        try{
            // An aggregate without GROUP BY yields exactly one row, holding the number of the
            // product's entries of type 'P' or 'T'; for example, two such rows give QTD 2 and a
            // result of true.
            cursor = getReadDb().rawQuery(
                    "SELECT COALESCE(COUNT(*), 0) AS QTD FROM " + TABLE +
                            " WHERE " +
                            KEY_CODIGO + " = ? AND " +
                            "(" +
                            KEY_TIPO + " = '" + TIPO_PEDIDO_COMPRA + "' OR " +
                            KEY_TIPO + " = '" + TIPO_TODOS + "'" +
                            ")",
                    args);
            if(!cursor.moveToFirst()){
                return has;
            }else{
                has = getInt(cursor, "QTD") > 0;
            }
        } finally {
            close(cursor);
        }
        return has;
    }

    /**
     * metodo para verificar as entradas de um produto
     * @param codigoProduto
     * @return
     */
    public boolean hasEntradas(String codigoProduto){
        boolean has = false;

        Cursor cursor = null;

        String[] args = new String[]{codigoProduto};

        try{
            // Same count as in hasProximasEntradas: the result is true when at least one entry of
            // type 'P' or 'T' exists for the code.
            cursor = getReadDb().rawQuery(
                    "SELECT COALESCE(COUNT(*), 0) AS QTD FROM " + TABLE +
                            " WHERE " +
                            KEY_CODIGO + " = ? AND " +
                            "(" +
                            KEY_TIPO + " = '" + TIPO_PEDIDO_COMPRA + "' OR " +
                            KEY_TIPO + " = '" + TIPO_TODOS + "'" +
                            ")",
                    args);
            if(!cursor.moveToFirst()){
                return has;
            }else{
                has = getInt(cursor, "QTD") > 0;
            }
        } finally {
            close(cursor);
        }
        return has;
    }


    /**
     * metodo para obter todas as entradas do produto
     * @param tipo
     * @param dias
     * @return
     */
    public List<EntradaProduto> getAllUltimasEntradas(String tipo, int dias) {
        List<EntradaProduto> entradas = new ArrayList<EntradaProduto>();
        Cursor cursor = null;

        // The query text and its argument list are built side by side, so each ? added to the text
        // gets its value appended in the same order.
        StringBuilder query = new StringBuilder();
        List<String> args = new ArrayList<String>();

        // Product data and last-order data come through LEFT JOINs, so an entry with no product or
        // no order history is still listed, with NULLs. The derived table h groups the order
        // history by product code only and keeps the latest order date for each code.
        query.append("SELECT ")
                .append("e.").append(KEY_CODIGO).append(", ")
                .append("p.").append("PRO_DESCRICAO").append(", ")
                .append("e.").append(KEY_EMBALAGEM).append(", ")
                .append("e.").append(KEY_ESTOQUE).append(", ")
                .append("e.").append(KEY_DATAENTRADA).append(", ")
                .append("h.DATAULTIMOPEDIDO, ")
                .append("e.").append(KEY_OBSERVACAO).append(", ")
                .append("p.").append("PRO_STATUS").append(", ")
                .append("p.").append("PRO_CODIGOMARCA").append(", ")
                .append("p.").append("PRO_SITESTOQUE").append(", ")
                .append("p.").append("PRO_UNIDPRODUTO")
                .append(" FROM ").append(TABLE).append(" e ")
                .append("LEFT JOIN ").append("GUA_PRODUTOS").append(" p ON (p.")
                .append("PRO_CODIGO").append(" = e.").append(KEY_CODIGO).append(") ")
                .append("LEFT JOIN (")
                .append("    SELECT HPI_CODIGOPRODUTO, date(MAX(HPI_DTPEDIDO)) AS DATAULTIMOPEDIDO ")
                .append("    FROM GUA_HISTPEDITENS ")
                .append("    GROUP BY HPI_CODIGOPRODUTO")
                .append(") h ON h.HPI_CODIGOPRODUTO = p.PRO_CODIGO ")
                .append("WHERE (e.").append(KEY_TIPO).append(" = ? OR e.").append(KEY_TIPO).append(" = '").append(TIPO_TODOS).append("') ");

        // Binds the requested type to the first placeholder; rows of type TIPO_TODOS match
        // whatever type is requested.
        args.add(tipo);

        // A zero or negative dias skips the date filter, and entries of every date are listed.
        if (dias > 0) {
            // The day count is concatenated into the modifier inside SQL: with dias 30 the bound
            // "30" forms '-30 days', which keeps entries dated from 30 days ago through today.
            query.append("AND DATE(e.").append(KEY_DATAENTRADA).append(")")
                    .append(" BETWEEN DATE('now', '-'||?||' days') AND DATE('now') ");
            args.add(String.valueOf(dias));
        }

        // Returns one row per product code and entry date, newest first.
        query.append("GROUP BY e.").append(KEY_CODIGO).append(", e.").append(KEY_DATAENTRADA).append(" ")
                .append("ORDER BY e.").append(KEY_DATAENTRADA).append(" DESC");

        try {
            cursor = getReadDb().rawQuery(query.toString(), args.toArray(new String[args.size()]));
            while (cursor.moveToNext()) {
                entradas.add(bind(cursor));
            }
        } finally {
            close(cursor);
        }
        return entradas;
    }
    /**
     * metodo para obter a quantidade de entradas
     * @param tipo
     * @return
     */
    public int getQuantidadeEntradasPorTipo(String tipo){
        Cursor cursor = null;

        // Counts the (code, date) groups that getAllUltimasEntradas would return for the same type
        // with dias 0, by wrapping the grouped query in an outer COUNT(*). For example, three
        // entries of one product spread over two dates count as 2.
        String query =    "SELECT COUNT(*) " +
                " FROM (" +
                "    SELECT e." + KEY_CODIGO + ", " +
                "           e." + KEY_DATAENTRADA + " " +
                "     FROM " + TABLE + " e " +
                "     LEFT JOIN " + "GUA_PRODUTOS" + " p ON (p." + "PRO_CODIGO" + " = e." + KEY_CODIGO + ") " +
                "    WHERE (" + "e." + KEY_TIPO + " = ? OR " + "e." + KEY_TIPO + " = '" + TIPO_TODOS + "') " +
                "    GROUP BY e." + KEY_CODIGO + ", " +
                "             e." + KEY_DATAENTRADA + " " +
                " ) grouped_results";

        String[] args = new String[]{tipo};
        int result = 0;

        try{
            cursor = getReadDb().rawQuery(query, args);
            if(!cursor.moveToNext()){
                return result;
            }else{
                // The count is read by position, since the outer column has no alias.
                result = cursor.getInt(0);
            }
        }finally {
            close(cursor);
        }

        return result;
    }



    
    /**
     * método para obter as entradas pelo tipo passado
     * @param tipo do pedido
     * @return
     */
    public List<EntradaProduto> getAllPorTipo(String tipo, String codigoEmpresa, int periodo) {
        List<EntradaProduto> entradas = new ArrayList<EntradaProduto>();
        Cursor cursor = null;

        // Starts from GUA_PRODUTOS, but the WHERE test on PRE_TIPO drops products that have no
        // entries, because a NULL type matches neither comparison. :periodo is a text marker, not
        // a bound parameter, and is replaced below before the query runs.
        String query =    "SELECT " + KEY_CODIGO + ", " +
                "       " + "PRO_DESCRICAO" + ", " +
                "       " + KEY_EMBALAGEM + ", " +
                "       " + KEY_ESTOQUE + ", " +
                "       " + KEY_DATAENTRADA + ", " +
                "       date( (" +
                "                 SELECT max(HPI_DTPEDIDO) " +
                "                    FROM GUA_HISTPEDITENS I " +
                "                  WHERE HPI_CODIGOPRODUTO = PRO_CODIGO AND " +
                "                         HPI_CODIGOEMPRESA = PRO_CODIGOEMPRESA " +
                "             ) " +
                "       ) AS DATAULTIMOPEDIDO, " +
                "       " + KEY_OBSERVACAO + ", " +
                "       " + "PRO_STATUS" + ", " +
                "       " + "PRO_CODIGOMARCA" + ", " +
                "       " + "PRO_SITESTOQUE" + ", " +
                "       " + "PRO_UNIDPRODUTO" + " " +
                "  FROM " + "GUA_PRODUTOS" + " " +
                "       LEFT JOIN " +
                "       " + TABLE + " ON (" + "PRO_CODIGO" + " = " + KEY_CODIGO + ") " +
                " WHERE (" + KEY_TIPO + " = ? OR " +
                "        " + KEY_TIPO + " = '" + TIPO_TODOS + "') " +
                "       " + " AND " + "PRO_CODIGOEMPRESA = ? " + ":periodo" +
                " GROUP BY " + KEY_CODIGO + ", " +
                "          " + KEY_DATAENTRADA + " " +
                " ORDER BY " +
                "          " + KEY_DATAENTRADA + ", " +
                "          " + "PRO_DESCRICAO";

        List<String> args = new ArrayList<String>();
        args.add(tipo);
        args.add(codigoEmpresa);

        // The date clause is spliced in only for a positive periodo, and its argument is appended
        // after the type and the company, matching the order of the placeholders.
        if (periodo > 0) {
            query = query.replace(":periodo", "  AND DATE(PRE_DATAENTRADA) BETWEEN DATE('now', ?) AND DATE('now')");
            // The whole modifier is bound as one value: periodo 7 gives "-7 days", so DATE('now',
            // '-7 days') starts the range a week ago.
            String daysAgo = "-" + periodo + " days";
            args.add(daysAgo);
        } else {
            // The marker must be removed even when there is no date filter, otherwise the raw text
            // would remain in the SQL.
            query = query.replace(":periodo", "");
        }

        try {
            cursor = getReadDb().rawQuery(query, args.toArray(new String[args.size()]));
            while (cursor.moveToNext()) {
                entradas.add(bind(cursor));
            }
        } finally {
            close(cursor);
        }
        return entradas;
    }
    
    /**
     * método para retornar a entrada pela data passada
     * @param codigoProduto do produto
     * @param data da entrada
     * @return
     */
    public EntradaProduto getEntrada(String codigoProduto, String data) {
    	Cursor cursor = null;
        // The third placeholder receives TIPO_PEDIDO_COMPRA, so only entries of type 'P' or 'T'
        // match; data must equal the stored PRE_DATAENTRADA text exactly.
        String[] args = new String[] { codigoProduto, data, TIPO_PEDIDO_COMPRA};
        EntradaProduto entrada = null; 
        
        try {
            cursor = getReadDb().rawQuery(
            		" SELECT " + KEY_CODIGO + ", " +
							      "PRO_DESCRICAO" + ", " +
							      KEY_EMBALAGEM + ", " +
							      KEY_ESTOQUE + ", " +
							      KEY_DATAENTRADA + ", " +
							      "date( ( " +
							      "            SELECT max(HPI_DTPEDIDO) " +
							      "               FROM GUA_HISTPEDITENS I " +
							      "             WHERE HPI_CODIGOPRODUTO = PRO_CODIGO AND " +
							      "                    HPI_CODIGOEMPRESA = PRO_CODIGOEMPRESA " +
							      "        ) " +
							      ") AS DATAULTIMOPEDIDO, " +
							      KEY_OBSERVACAO + "," +
							      "PRO_STATUS" +"," +
							      "PRO_CODIGOMARCA" +"," +
                                  "PRO_SITESTOQUE" +
							" FROM " + TABLE + " LEFT JOIN " + "GUA_PRODUTOS" + " ON " + "PRO_CODIGO" + " = " + KEY_CODIGO +
            		"      WHERE " + KEY_CODIGO + " = ? AND " + KEY_DATAENTRADA + " = ? AND (" +  KEY_TIPO + " = ? OR " + KEY_TIPO + " = '" + TIPO_TODOS +"'); ",
            					   args);
            // Only the first matching row is bound; with no match the method returns null.
            if(cursor.moveToNext()){
            	entrada = bind(cursor);
            }            
        } finally {
        	close(cursor);
        }
        return entrada;
    }
    
    /**
     * método para obter a quantidade de proximas entradas do produto
     * @param strSql ignorado; a consulta é montada aqui
     * @param codigoEmpresa do produto
     * @param codigoProduto do produto
     * @return
     */
    public double getSomaProximaEntradas(String strSql, String codigoEmpresa, String codigoProduto){
        Cursor cursor = null;
    	// Arguments follow the placeholder order: company first, then product code.
    	String[] args = new String[] { codigoEmpresa, codigoProduto};
    
    	// Adds up PRE_ESTOQUE over the product's entries of type 'P' or 'T' within the given
    	// company. SUM always yields one row, and its value is NULL when no entry matches.
    	strSql = "SELECT SUM(PRE_ESTOQUE) " +
    						"  FROM GUA_PRODUTOS " +
    						"       LEFT JOIN " +
    						"       GUA_ENTRADASPROD ON (PRO_CODIGO = PRE_CODIGO) " +
    						" WHERE (PRE_TIPO = 'P' OR " +
    						"        PRE_TIPO = 'T') " +
    						" AND" +
    						" PRO_CODIGOEMPRESA = ? AND " +
    						" PRE_CODIGO = ? ;";
    	
        double result = 0;
        try {
            cursor = getReadDb().rawQuery(strSql, args);
            if(cursor.moveToNext()){
            	result = cursor.getDouble(0);
            }            
        } finally {
        	close(cursor);
        }
        
        return result;
    }

    /**
     * This repository only reads entries: delete, insert and update write nothing and return
     * false, and getById returns null.
     */
    @Override
    public boolean delete(EntradaProduto object) {
        return false;
    }

    @Override
    public boolean insert(EntradaProduto object) {
        return false;
    }

    @Override
    public EntradaProduto getById(String id) {
        return null;
    }

    @Override
    public boolean update(EntradaProduto object) {
        return false;
    }
}
