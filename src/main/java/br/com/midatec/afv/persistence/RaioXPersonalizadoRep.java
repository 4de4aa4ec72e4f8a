/*
 * Reads one summary row of sales figures from GUA_RAIOXPERSONALIZADO and computes client
 * statistics directly from the client and order-history tables. A single process-wide instance,
 * obtained through getInstance, holds the application context that the inherited Repository
 * helpers use to reach the database. getRaioXPersonalizado maps the first ordered row through
 * bind, and hasRaioXPersonalizado is built on it. Each consultaRaioXMetasEstatisticaClientes
 * overload runs one aggregate query and copies its six columns into a map keyed by the RAIOX_
 * constants, which double as the SQL column aliases.
 */
package br.com.midatec.afv.persistence;

import android.content.Context;
import android.database.Cursor;

import br.com.midatec.afv.dados.RaioXPersonalizado;
import br.com.midatec.db.Repository;
import br.com.midatec.sinc.model.Representante;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class RaioXPersonalizadoRep extends Repository<RaioXPersonalizado> {

    /**
     * Each RAIOX_ value is used both as an alias inside the statistics SQL and as the name the
     * count is read back by and stored under in the returned map, so renaming one changes both
     * sides at once.
     */
    public static final String RAIOX_CLIENTES_SEMI_ATIVOS = "CLIENTES_SEMI_ATIVOS";
    public static final String RAIOX_CLIENTES_NOVOS = "CLIENTES_NOVOS";
    public static final String RAIOX_CLIENTES_POSITIVADOS = "CLIENTES_POSITIVADOS";
    public static final String RAIOX_CLIENTES_ATIVOS = "CLIENTES_ATIVOS";
    public static final String RAIOX_CLIENTES_INATIVOS = "CLIENTES_INATIVOS";
    public static final String RAIOX_TOTAL_CLIENTES = "TOTAL_CLIENTES";
    public static final String TABLE = "GUA_RAIOXPERSONALIZADO";
    public static final String KEY_DATABASE = "EST_DATABASE";
    public static final String KEY_METAFATURAMENTO = "EST_METAFATURAMENTO";
    public static final String KEY_FATURADO = "EST_FATURADO";
    public static final String KEY_VENDADIA = "EST_VENDADIA";
    public static final String KEY_DEVOLUCOES = "EST_DEVOLUCOES";
    public static final String KEY_SALDOVERBA = "EST_SALDOVERBA";
    public static final String KEY_TITULOSVENCER = "EST_TITULOSVENCER";
    public static final String KEY_TITULOSVENCIDOS = "EST_TITULOSVENCIDOS";
    public static final String KEY_POSCLIENTE = "EST_POSCLIENTE";
    public static final String KEY_POSITENS = "EST_POSITENS";
    public static final String KEY_MARCAPROPRIA = "EST_MARCAPROPRIA";

    /**
     * Projection used by getRaioXPersonalizado; bind reads every one of these columns by name, so
     * a column dropped from this array could not be read from the cursor.
     */
    public static final String[] COLUMNS = new String[]{
            KEY_DATABASE          ,
            KEY_METAFATURAMENTO   ,
            KEY_FATURADO          ,
            KEY_VENDADIA          ,
            KEY_DEVOLUCOES        ,
            KEY_SALDOVERBA        ,
            KEY_TITULOSVENCER     ,
            KEY_TITULOSVENCIDOS   ,
            KEY_POSCLIENTE        ,
            KEY_POSITENS          ,
            KEY_MARCAPROPRIA
    };

    private static RaioXPersonalizadoRep sInstance;
    private Context mContext;

    private RaioXPersonalizadoRep(Context context) {
        mContext = context;
    }

    @Override
    protected RaioXPersonalizado bind(Cursor cursor) {
        // Values are read by column name but passed in the constructor's positional order;
        // EST_DATABASE is read as a string, EST_POSCLIENTE and EST_POSITENS as ints, and every
        // other figure as a double.
        RaioXPersonalizado raioXPersonalizado = new RaioXPersonalizado(
                                                        getString(cursor, KEY_DATABASE),
                                                        getDouble(cursor, KEY_METAFATURAMENTO),
                                                        getDouble(cursor, KEY_FATURADO),
                                                        getDouble(cursor, KEY_VENDADIA),
                                                        getDouble(cursor, KEY_DEVOLUCOES),
                                                        getDouble(cursor, KEY_SALDOVERBA),
                                                        getDouble(cursor, KEY_TITULOSVENCER),
                                                        getDouble(cursor, KEY_TITULOSVENCIDOS),
                                                        getInt(cursor, KEY_POSCLIENTE),
                                                        getInt(cursor, KEY_POSITENS),
                                                        getDouble(cursor, KEY_MARCAPROPRIA)
                                                    );
        return raioXPersonalizado;
    }

    @Override
    public boolean insert(RaioXPersonalizado objeto) {
        return false;
    }

    @Override
    public boolean update(RaioXPersonalizado objeto) {
        return false;
    }

    @Override
    public boolean delete(RaioXPersonalizado objeto) {
        return false;
    }

    @Override
    public RaioXPersonalizado getById(String id) {
        return null;
    }

    @Override
    public List<RaioXPersonalizado> getAll() {
        return null;
    }

    @Override
    protected Context getContext() {
        return mContext;
    }

    /**
     * Synchronized so concurrent first calls create only one instance; it keeps the application
     * context rather than the caller's, so the long-lived singleton does not hold on to a
     * short-lived context. Later calls ignore their argument.
     */
    public static synchronized RaioXPersonalizadoRep getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new RaioXPersonalizadoRep(context.getApplicationContext());
        }
        return sInstance;
    }

    /**
     * Runs the full query and bind just to test for a row, so it costs as much as
     * getRaioXPersonalizado; false only when the table has no rows.
     */
    public boolean hasRaioXPersonalizado() {
        RaioXPersonalizado raioXPersonalizado = getRaioXPersonalizado();
        return (raioXPersonalizado != null);
    }

    public RaioXPersonalizado getRaioXPersonalizado() {
        Cursor cursor = null;
        RaioXPersonalizado raioXPersonalizado = null;

        try {
            // No filter is applied; ordering by EST_DATABASE ascending with limit "1" returns the
            // row with the lowest EST_DATABASE value when several exist, and an empty table leaves
            // the result null.
            cursor = getReadDb().query(RaioXPersonalizadoRep.TABLE,
                    COLUMNS,
                    null,
                    null,
                    null,
                    null,
                    RaioXPersonalizadoRep.KEY_DATABASE,
                    "1"
            );

            if(cursor.moveToNext()) {
                raioXPersonalizado = bind(cursor);
            }

        } finally {
            // Done in finally so the cursor is released even when the query or bind throws.
            close(cursor);
        }

        return raioXPersonalizado;
    }

    /**
     * Counts cover every client in GUA_CLIENTES, with no representative or period filter. The
     * positivated figure is the number of distinct clients having at least one order-history
     * header whose order type has TPP_VENDA = 'S' and that is not flagged as a quote; headers with
     * a null HPC_ORCAMENTO fail the != test and are not counted.
     */
    public HashMap<String, Integer> consultaRaioXMetasEstatisticaClientes(){

        HashMap<String, Integer> mapEstatis = new HashMap<>();

        // A SELECT made only of scalar subqueries with no FROM yields exactly one row, so on
        // success the map holds all six keys, and a count with no matches is 0.
        String sql = " " +
                "   select  " +
                "     " +
                "     (select count( * ) from GUA_CLIENTES  ) AS "+RAIOX_TOTAL_CLIENTES+",                                    " +
                "     (select count( * ) from GUA_CLIENTES where  CLI_STATUS = 'A') AS "+ RAIOX_CLIENTES_ATIVOS+"             , " +
                "     (select count( * ) from GUA_CLIENTES where  CLI_STATUS = 'S')  AS "+RAIOX_CLIENTES_SEMI_ATIVOS +",       " +
                "     (select count( * ) from GUA_CLIENTES where  CLI_STATUS = 'N')  AS "+RAIOX_CLIENTES_NOVOS +"             , " +
                "     (select count( * ) from GUA_CLIENTES where  CLI_STATUS = 'I')  AS "+RAIOX_CLIENTES_INATIVOS+"             , " +
                "     (select count(DISTINCT H.HPC_CODIGOCLIENTE) FROM GUA_HISTPEDCAB H                                                                                                                             "+
                "         INNER JOIN GUA_CLIENTES C on (CLI_CODIGOCLIENTE = H.HPC_CODIGOCLIENTE)                                                                                                                                           "+
                "         INNER JOIN GUA_TIPOPEDIDO T ON (H.HPC_CODIGOTIPOPEDIDO = T.TPP_CODIGO) "+
                "         WHERE T.TPP_VENDA = 'S' AND H.HPC_ORCAMENTO != 'S')  AS "+RAIOX_CLIENTES_POSITIVADOS+";                                                                                                                                                                            ";


        Cursor cursor = null;
        try {

            cursor = getReadDb().rawQuery(sql, null);

            if ( cursor.moveToNext()  ) {
                mapEstatis.put(RAIOX_TOTAL_CLIENTES, getInt(cursor, RAIOX_TOTAL_CLIENTES));
                mapEstatis.put(RAIOX_CLIENTES_ATIVOS, getInt(cursor, RAIOX_CLIENTES_ATIVOS));
                mapEstatis.put(RAIOX_CLIENTES_SEMI_ATIVOS, getInt(cursor, RAIOX_CLIENTES_SEMI_ATIVOS));
                mapEstatis.put(RAIOX_CLIENTES_NOVOS, getInt(cursor, RAIOX_CLIENTES_NOVOS));
                mapEstatis.put(RAIOX_CLIENTES_POSITIVADOS, getInt(cursor, RAIOX_CLIENTES_POSITIVADOS));
                mapEstatis.put(RAIOX_CLIENTES_INATIVOS, getInt(cursor, RAIOX_CLIENTES_INATIVOS));
            }

        } finally {
            close(cursor);
        }

        return mapEstatis;
    }

    /**
     * Same six counts, optionally limited to one representative's clients and, for the positivated
     * count only, to a window of whole months. A null representante drops the representative
     * filter; a negative intervaloMesesAtraz drops the date filter.
     */
    public HashMap<String, Integer> consultaRaioXMetasEstatisticaClientes(Representante representante, int intervaloMesesAtraz  ){

        HashMap<String, Integer> mapEstatis = new HashMap<>();

        // :rep and :where are textual markers replaced with String.replace before the query runs;
        // they are not SQLite named parameters.
        String sql = " " +
                "   select                                                                                                  " +
                "     (select count( * ) from GUA_CLIENTES where :rep ) AS "+RAIOX_TOTAL_CLIENTES+",                                  " +
                "     (select count( * ) from GUA_CLIENTES where :rep and CLI_STATUS = 'A') AS "+ RAIOX_CLIENTES_ATIVOS+"             , " +
                "     (select count( * ) from GUA_CLIENTES where :rep and CLI_STATUS = 'S')  AS "+RAIOX_CLIENTES_SEMI_ATIVOS +",       " +
                "     (select count( * ) from GUA_CLIENTES where :rep and CLI_STATUS = 'N')  AS "+RAIOX_CLIENTES_NOVOS +"             , " +
                "     (select count( * ) from GUA_CLIENTES where :rep and CLI_STATUS = 'I')  AS "+RAIOX_CLIENTES_INATIVOS+"             , " +
                "     (select count(DISTINCT H.HPC_CODIGOCLIENTE) FROM GUA_HISTPEDCAB H                                          "+
                "         INNER JOIN GUA_CLIENTES C on (CLI_CODIGOCLIENTE = H.HPC_CODIGOCLIENTE)                          "+
                "         INNER JOIN GUA_TIPOPEDIDO T ON (H.HPC_CODIGOTIPOPEDIDO = T.TPP_CODIGO) "+
                "         where :rep and :where AND T.TPP_VENDA = 'S' AND H.HPC_ORCAMENTO != 'S')  AS "+RAIOX_CLIENTES_POSITIVADOS+";           " ;

        List<String> listParms = new ArrayList<>();
        // :rep occurs six times (five status counts plus the positivated subquery), so exactly six
        // copies of the code are bound; with null the condition becomes always true and no
        // parameters are added for it.
        if( representante == null ) {
            sql = sql.replace( ":rep", " (1=1) ");
        }else {
            String sRepresentante = representante.getCodigo();
            sql = sql.replace( ":rep", "  CLI_REPRESENTANTE = ? ");
            listParms.add( sRepresentante);
            listParms.add( sRepresentante);
            listParms.add( sRepresentante);
            listParms.add( sRepresentante);
            listParms.add( sRepresentante);
            listParms.add( sRepresentante);
        }

        // Date parameters are appended after the six representative ones, matching their textual
        // order because :rep precedes :where in the last subquery. With 3 the range runs from the
        // start of the month shifted by "-3 month" to the start of the month "+0 month" minus a
        // day, i.e. the three whole months before the current one. With 0 it runs from "-0 month"
        // to "+1 month" minus a day, i.e. the whole current month.
        if(intervaloMesesAtraz < 0 ) {
            sql = sql.replace(":where", " (1 = 1) ");
        }else {
            sql = sql.replace(":where", " DATE( HPC_DTPEDIDO ) BETWEEN date('now','start of month',?) and date('now','start of month',?,'-1 day')  ");
            listParms.add( "-"+intervaloMesesAtraz+" month");
            if(intervaloMesesAtraz > 0) {
                listParms.add( "+0 month");
            }else{
                listParms.add( "+1 month");
            }
        }

        Cursor cursor = null;
        try {

            // Positional ? markers are bound in list order; when both filters are off the list is
            // empty and nothing is bound.
            cursor = getReadDb().rawQuery(sql, listParms.toArray(new String[0]));

            if ( cursor.moveToNext()  ) {
                mapEstatis.put(RAIOX_TOTAL_CLIENTES, getInt(cursor, RAIOX_TOTAL_CLIENTES));
                mapEstatis.put(RAIOX_CLIENTES_ATIVOS, getInt(cursor, RAIOX_CLIENTES_ATIVOS));
                mapEstatis.put(RAIOX_CLIENTES_SEMI_ATIVOS, getInt(cursor, RAIOX_CLIENTES_SEMI_ATIVOS));
                mapEstatis.put(RAIOX_CLIENTES_NOVOS, getInt(cursor, RAIOX_CLIENTES_NOVOS));
                mapEstatis.put(RAIOX_CLIENTES_POSITIVADOS, getInt(cursor, RAIOX_CLIENTES_POSITIVADOS));
                mapEstatis.put(RAIOX_CLIENTES_INATIVOS, getInt(cursor, RAIOX_CLIENTES_INATIVOS));
            }

        } finally {
            close(cursor);
        }

        return mapEstatis;
    }

}
