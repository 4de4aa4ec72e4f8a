/*
 * Reads, aggregates and updates receivable titles stored in the GUA_TITULOS table, usually joined
 * to GUA_CLIENTES so each row also carries client name and tax-id columns. The query methods build
 * SQL text, run it on the read database from the Repository base class, and turn each row into a
 * Titulo through bind, which also builds a Cliente from the joined columns. Due-date filters
 * compare TIT_DTVENCIMENTO against SQLite date('now', ...) expressions, some in UTC and some with
 * 'localtime', so the same title can fall on different sides of "today" depending on the method.
 * Writes go through update and updateJustificativa, each inside its own transaction on the write
 * database. A single shared instance is obtained through getInstance.
 */
package br.com.midatec.afv.persistence;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import br.com.midatec.afv.dados.Cliente;
import br.com.midatec.afv.dados.Titulo;
import br.com.midatec.afv.log.GeradorLog;
import br.com.midatec.db.Repository;
import br.com.midatec.sinc.util.SincUtil;
import br.com.midatec.util.log.MyLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Repository for Titulo rows; insert, delete, getById and getAll are inert and return false or
 * null without touching the database.
 */
public class TituloRep extends Repository<Titulo> {

    public static final String TABLE = "GUA_TITULOS";
    public static final String KEY_CODIGOCLIENTE = "TIT_CODIGOCLIENTE";
    public static final String KEY_NRODOCUMENTO = "TIT_NRODOCUMENTO";
    public static final String KEY_NROPARCELA = "TIT_NROPARCELA";
    public static final String KEY_TIPODOCUMENTO = "TIT_TIPODOCUMENTO";
    public static final String KEY_DTEMISSAO = "TIT_DTEMISSAO";
    public static final String KEY_DTVENCIMENTO = "TIT_DTVENCIMENTO";
    public static final String KEY_VALORORIGINAL = "TIT_VALORORIGINAL";
    public static final String KEY_NOTASFISCAIS = "TIT_NOTASFISCAIS";
    public static final String KEY_TAXAJUROS = "TIT_TAXAJUROS";
    public static final String KEY_LOCALCOBRANCA = "TIT_LOCALCOBRANCA";
    public static final String KEY_OBSERVACAO = "TIT_OBSERVACAO";
    public static final String KEY_NOMECLIENTE = "TIT_NOMECLIENTE";
    public static final String KEY_DTPROTESTO = "TIT_DTPROTESTO";
    public static final String KEY_DTENCAMCARTORIO = "TIT_DTENCAMCARTORIO";
    public static final String KEY_VRDESPESACARTORIO = "TIT_VRDESPESACARTORIO";
    public static final String KEY_JUSTIFICATIVA = "TIT_JUSTIFICATIVA";
    public static final String KEY_ENVIADO = "TIT_ENVIADO";
    public static final String KEY_LINHADIGITAVEL = "TIT_LINHADIGITAVEL";
    public static final String KEY_ATUALIZADO = "TIT_ATUALIZADO";
    public static final String KEY_BENEFICIARIOCNPJ = "TIT_BENEFICIARIOCNPJ";
    public static final String KEY_BENEFICIARIORAZAO = "TIT_BENEFICIARIORAZAO";


    /**
     * Column order used by getSelection in every title query; bind looks columns up by name, so
     * the order matters only for the generated SELECT text.
     */
    public String[] COLUMNS = {
            KEY_CODIGOCLIENTE,
            KEY_BENEFICIARIOCNPJ,
            KEY_BENEFICIARIORAZAO,
            KEY_NRODOCUMENTO,
            KEY_NROPARCELA,
            KEY_TIPODOCUMENTO,
            KEY_DTEMISSAO,
            KEY_DTVENCIMENTO,
            KEY_VALORORIGINAL,
            KEY_NOTASFISCAIS,
            KEY_TAXAJUROS,
            KEY_LOCALCOBRANCA,
            KEY_OBSERVACAO,
            KEY_NOMECLIENTE,
            KEY_DTPROTESTO,
            KEY_DTENCAMCARTORIO,
            KEY_VRDESPESACARTORIO,
            KEY_JUSTIFICATIVA,
            KEY_ENVIADO,
            KEY_LINHADIGITAVEL,
            KEY_ATUALIZADO
    };

    /**
     * Shared instance, created lazily by getInstance.
     */
    public static TituloRep sInstance;

    private Context mContext;

    /**
     * Private so instances come only from getInstance.
     */
    private TituloRep(Context context) {
        mContext = context;
    }

    /**
     * Maps every persisted field except KEY_ENVIADO, so a full update leaves the sent flag as
     * stored. The four key columns are also written, but update matches on them, so they are
     * rewritten with the same values.
     */
    private ContentValues bindValues(Titulo titulo) {
        ContentValues contentValues = new ContentValues();

        contentValues.put(KEY_CODIGOCLIENTE, titulo.getCliente().getCodigoCliente());
        contentValues.put(KEY_NRODOCUMENTO, titulo.getNumeroDocumento());
        contentValues.put(KEY_NROPARCELA, titulo.getNumeroParcela());
        contentValues.put(KEY_TIPODOCUMENTO, titulo.getTipoDocumento());
        contentValues.put(KEY_DTEMISSAO, titulo.getDataEmissao());
        contentValues.put(KEY_DTVENCIMENTO, titulo.getDataVencimento());
        contentValues.put(KEY_VALORORIGINAL, titulo.getValorOriginal());
        contentValues.put(KEY_NOTASFISCAIS, titulo.getNotasFiscais());
        contentValues.put(KEY_TAXAJUROS, titulo.getTaxaJuros());
        contentValues.put(KEY_LOCALCOBRANCA, titulo.getLocalCobranca());
        contentValues.put(KEY_OBSERVACAO, titulo.getObservacao());
        contentValues.put(KEY_NOMECLIENTE, titulo.getNomeCliente());
        contentValues.put(KEY_DTPROTESTO, titulo.getDataProtesto());
        contentValues.put(KEY_DTENCAMCARTORIO, titulo.getDataEncaminhamentoCartorio());
        contentValues.put(KEY_VRDESPESACARTORIO, titulo.getVrDespesaCartorio());
        contentValues.put(KEY_JUSTIFICATIVA, titulo.getJustificativa());
        contentValues.put(KEY_ATUALIZADO, titulo.getAtualizado());
        contentValues.put(KEY_BENEFICIARIOCNPJ, titulo.getBeneficiarioCnpj());
        contentValues.put(KEY_BENEFICIARIORAZAO, titulo.getBeneficiarioRazao());
        contentValues.put(KEY_LINHADIGITAVEL, titulo.getLinhaDigitavel());

        return contentValues;
    }

    /**
     * Synchronized so two threads calling it at once cannot both see null and build two instances.
     * The application context is kept, so the singleton does not hold on to a shorter-lived caller
     * context.
     */
    public static synchronized TituloRep getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new TituloRep(context.getApplicationContext());
        }

        return sInstance;
    }

    @Override
    public boolean delete(Titulo elemento) {
        return false;
    }

    /**
     * Titles due before today minus carencia days in UTC, oldest first. The left join keeps titles
     * with no matching client, and bind then fills in the fallback client texts. For example,
     * carencia 5 binds the modifier "-5 days", so only titles due more than five days ago match.
     */
    public List<Titulo> getAllTitulosAtrasados(int carencia){

        List<Titulo> result = new ArrayList<>();

        String sql = " select " + getSelection(COLUMNS) + ", CLI_RAZAOSOCIAL" +
                "," +
                "   CLI_NOMEFANTASIA" +
                "," +
                "    CLI_CGCCPF" +
                "   from GUA_TITULOS " +
                "    left join GUA_CLIENTES on (CLI_CODIGOCLIENTE = TIT_CODIGOCLIENTE) " +
                "  where TIT_DTVENCIMENTO < coalesce(DATE('now', ? ),0)" +
                " order by TIT_DTVENCIMENTO";

        Cursor cursor = null;
        // Built as text and bound through the ? inside DATE, so the day count is not pasted into
        // the SQL.
        String where = "-" + carencia + " days";
        String [] arr = {where};
        try {
            cursor = getReadDb().rawQuery(sql, arr);

            while (cursor.moveToNext()) {
                result.add(bind(cursor));
            }
        } finally {
            close(cursor);
        }

        return result;

    }

    /**
     * Returns null for any id; titles are looked up by client, due date or paging instead.
     */
    @Override
    public Titulo getById(String id) {
        return null;
    }

    @Override
    protected Context getContext() {
        return mContext;
    }

    /**
     * Titles due today or later in UTC, soonest first. The due-date test sits in the ON clause of
     * an inner join, which filters the same way a WHERE would; titles without a matching client
     * are left out.
     */
    public List<Titulo> getTitulosAReceber(){
        List<Titulo> result = new ArrayList<>();

        String sql = " select " + getSelection(COLUMNS) + ", CLI_RAZAOSOCIAL" +
                "," +
                "   CLI_NOMEFANTASIA" +
                "," +
                "    CLI_CGCCPF" +
                "   from GUA_TITULOS " +
                "    inner join GUA_CLIENTES on (CLI_CODIGOCLIENTE = TIT_CODIGOCLIENTE) "
                +" and TIT_DTVENCIMENTO >= date('now') "+
                " order by TIT_DTVENCIMENTO";

        Cursor cursor = null;

        try {
            cursor = getReadDb().rawQuery(sql, null);

            while (cursor.moveToNext()) {
                result.add(bind(cursor));
            }
        } finally {
            close(cursor);
        }

        return result;

    }

    /**
     * Titles due before today in UTC, soonest first. Because of the inner join, titles without a
     * client row are not returned, unlike getAllTitulosAtrasados.
     */
    public List<Titulo> getTitulosAtrasados(){
        List<Titulo> result = new ArrayList<>();

        String sql = " select " + getSelection(COLUMNS) + ", CLI_RAZAOSOCIAL" +
                "," +
                "   CLI_NOMEFANTASIA" +
                "," +
                "    CLI_CGCCPF" +
                "   from GUA_TITULOS " +
                "    inner join GUA_CLIENTES on (CLI_CODIGOCLIENTE = TIT_CODIGOCLIENTE) "
                +" and TIT_DTVENCIMENTO < date('now') "+
                " order by TIT_DTVENCIMENTO";

        Cursor cursor = null;

        try {
            cursor = getReadDb().rawQuery(sql, null);

            while (cursor.moveToNext()) {
                result.add(bind(cursor));
            }
        } finally {
            close(cursor);
        }

        return result;

    }

    /**
     * All titles, optionally restricted to one client, with no due-date filter.
     */
    public List<Titulo> getTitulosPorCliente(String codigoCliente){
        return getTitulosPorCliente(codigoCliente, false, false, false, 0);
    }

    /**
     * Only one due-date filter applies, checked in the order aReceber, atrasados, aVencer; with
     * none set, the placeholder is removed. This is the only query that selects CLI_EMAIL, so it
     * is the only one where bind reads a real email.
     */
    public List<Titulo> getTitulosPorCliente(String codigoCliente, boolean atrasados, boolean aReceber, boolean aVencer, int carencia){
        List<Titulo> result = new ArrayList<>();
        // ":where" is a placeholder replaced by the date condition below. The client condition
        // needs a joining AND, so "and" is set only when a client code is given.
        String where = " :where ";
        String and = "";
        if (codigoCliente != null && !codigoCliente.isEmpty()){
            where = "TIT_CODIGOCLIENTE = ? :where ";
            and = " AND ";
        }
        // Example: client "123", aReceber true and carencia 2 give "TIT_CODIGOCLIENTE = ?  AND
        // TIT_DTVENCIMENTO >= date('now', '-2 days', 'localtime')". With no client code, the same
        // call leaves only the date condition. carencia is pasted into the SQL text, not bound.
        if (aReceber) where = where.replace(":where", and+ " TIT_DTVENCIMENTO >= date('now', '-"+carencia+" days', 'localtime') ");
        else if (atrasados) where = where.replace(":where", and +" TIT_DTVENCIMENTO < date('now', '-"+carencia+" days', 'localtime') ");
        else if (aVencer) where = where.replace(":where", and+ " TIT_DTVENCIMENTO = date('now', '-"+carencia+" days', 'localtime') ");
        else where = where.replace(":where", "");

        StringBuilder sb = new StringBuilder();
        sb.append("select ");
        sb.append(getSelection(COLUMNS));
        sb.append(", CLI_RAZAOSOCIAL, ");
        sb.append("  CLI_NOMEFANTASIA, ");
        sb.append("   CLI_CGCCPF, CLI_EMAIL  ");
        sb.append(" from GUA_TITULOS ");
        sb.append("   ");
        sb.append(" left join GUA_CLIENTES on (CLI_CODIGOCLIENTE = TIT_CODIGOCLIENTE) ");

        // With no client and no flag, the string trims to empty and the query has no WHERE clause,
        // so every title is returned.
        if (!where.trim().isEmpty()){
            sb.append(" where ");
            sb.append(where.trim());
        }

        sb.append(" order by TIT_DTVENCIMENTO");

        // The only bound argument is the client code, matching the single ? that appears only when
        // a code is given.
        List<String> argsList = new ArrayList<>();
        if (codigoCliente != null && !codigoCliente.isEmpty()){
            argsList.add(codigoCliente);
        }
        String [] whereArgs = argsList.toArray(new String[0]);
        Cursor cursor = null;

        try {
            cursor = getReadDb().rawQuery(sb.toString(), whereArgs);
            while (cursor.moveToNext()){
                result.add(bind(cursor));
            }
        } finally {
            close(cursor);
        }

        return result;
    }

    /**
     * One page of titles that have a client, soonest due first. SQLite reads "limit ?,?" as offset
     * then count, so offset 20 and quantity 10 return rows 21 through 30 of the ordered result.
     */
    public List<Titulo> getTitulosReceber(int offset, int quantity){
        List<Titulo> result = new ArrayList<>();

        String sql = " select " + getSelection(COLUMNS) + ", CLI_RAZAOSOCIAL" +
                "," +
                "   CLI_NOMEFANTASIA" +
                "," +
                "    CLI_CGCCPF" +
                "   from GUA_TITULOS " +
                "    inner join GUA_CLIENTES on (CLI_CODIGOCLIENTE = TIT_CODIGOCLIENTE) " +
                " order by TIT_DTVENCIMENTO limit ?,?";

        Cursor cursor = null;

        try {
            cursor = getReadDb().rawQuery(sql, new String[]{String.valueOf(offset), String.valueOf(quantity)});

            while (cursor.moveToNext()) {
                result.add(bind(cursor));
            }
        } finally {
            close(cursor);
        }

        return result;

    }

    /**
     * Titles due exactly on the current UTC date; the ORDER BY keeps the usual shape, though all
     * matching rows share the same due date.
     */
    public List<Titulo> getTitulosReceberHoje(){
        List<Titulo> result = new ArrayList<>();

        String sql = " select " + getSelection(COLUMNS) + ", CLI_RAZAOSOCIAL" +
                "," +
                "   CLI_NOMEFANTASIA" +
                "," +
                "    CLI_CGCCPF" +
                "   from GUA_TITULOS " +
                "    inner join GUA_CLIENTES on (CLI_CODIGOCLIENTE = TIT_CODIGOCLIENTE) "
                +" and TIT_DTVENCIMENTO = date('now') "+
                " order by TIT_DTVENCIMENTO";

        Cursor cursor = null;

        try {
            cursor = getReadDb().rawQuery(sql, null);

            while (cursor.moveToNext()) {

                result.add(bind(cursor));
            }
        } finally {
            close(cursor);
        }

        return result;

    }

    /**
     * Totals over every title: "VALOR" sums original value, interest rate column and notary
     * expense column, and "QUANTIDADE" is the row count stored as a Double. A row with NULL in any
     * of the three summed columns adds NULL to the sum, so SUM skips it. The left join does not
     * filter rows.
     */
    public HashMap<String, Double> getTotalTitulos(){

        HashMap<String, Double> itens =  new HashMap<>();
        Cursor cursor = null;

        try {
            cursor = getReadDb()
                    .rawQuery(
                            "select sum(TIT_VALORORIGINAL + TIT_TAXAJUROS + TIT_VRDESPESACARTORIO) as valores, count( * ) AS quantidades" +
                                    " from GUA_TITULOS                                                                        " +
                                    "LEFT JOIN                                                                         " +
                                    "GUA_CLIENTES ON (CLI_CODIGOCLIENTE = TIT_CODIGOCLIENTE) "
                                    ,null);

            // An aggregate query without GROUP BY yields one row even for an empty table, so both
            // keys are normally present.
            if (cursor.moveToNext()){
                itens.put("VALOR", getDouble(cursor, "valores"));
                itens.put("QUANTIDADE", getDouble(cursor, "quantidades"));
            }
        } finally {
            close(cursor);
        }
        return itens;
    }

    /**
     * Sum of original values for titles due today or later, compared against the UTC date.
     */
    public double getTotalTitulosAberto(){
        Cursor cursor = null;

        try {
            cursor = getReadDb()
                    .rawQuery(
                            " select sum(TIT_VALORORIGINAL)  from GUA_TITULOS  where"
                                    +" TIT_DTVENCIMENTO >= date('now') "

                            ,null);


            // Again a single aggregate row; the 0 branch is reached only if no row comes back at
            // all.
            if (cursor.moveToNext()) {
                return cursor.getDouble(0);
            } else {
                return 0;
            }
        } finally {
            close(cursor);
        }
    }

    /**
     * Same sum as getTotalTitulosAberto, limited to one client and compared against the local date
     * instead of UTC.
     */
    public double getTotalTitulosAbertoPorCliente(Cliente cliente){
        Cursor cursor = null;

        try {
            cursor = getReadDb()
                    .rawQuery(
                            " select sum(TIT_VALORORIGINAL)  from GUA_TITULOS  where"
                                    +" TIT_CODIGOCLIENTE = ? "
                                    + " and TIT_DTVENCIMENTO >= date('now', 'localtime') "

                            ,new String[]{cliente.getCodigoCliente()});


            if (cursor.moveToNext()) {
                return cursor.getDouble(0);
            } else {
                return 0;
            }
        } finally {
            close(cursor);
        }
    }

    /**
     * Like getTotalTitulos, limited to titles due before the local date. Keys are again "VALOR"
     * and "QUANTIDADE", the count stored as a Double.
     */
    public HashMap<String, Double> getTotalTitulosAtrasados(){
        HashMap<String, Double> itens =  new HashMap<>();
        Cursor cursor = null;

        try {
            cursor = getReadDb()
                    .rawQuery(
                            " SELECT sum(TIT_VALORORIGINAL + TIT_TAXAJUROS + TIT_VRDESPESACARTORIO) AS valores,"
                                    +"        count( * ) AS quantidades                                                     FROM GUA_TITULOS                                                                        " + "LEFT JOIN                                                                         GUA_CLIENTES ON (CLI_CODIGOCLIENTE = TIT_CODIGOCLIENTE)" + "                      WHERE TIT_DTVENCIMENTO < date('now', 'localtime')                                 "

                            ,null);

            if (cursor.moveToNext()){
                itens.put("VALOR", getDouble(cursor, "valores"));
                itens.put("QUANTIDADE", getDouble(cursor, "quantidades"));
            }
        } finally {
            close(cursor);
        }
        return itens;
    }

    /**
     * Sum of one client's titles due before the local date; coalesce makes a NULL original value
     * count as 0 instead of being skipped.
     */
    public double getTotalTitulosAtrasadosCliente(Cliente cliente, int carencia){
        Cursor cursor = null;

        try {
            cursor = getReadDb()
                    .rawQuery(
                            " select sum( coalesce(TIT_VALORORIGINAL, 0) )  from GUA_TITULOS  where"
                                    +" TIT_CODIGOCLIENTE = ? "
                                    + " and TIT_DTVENCIMENTO < date('now','-0 days', 'localtime') "

                            ,new String[]{cliente.getCodigoCliente()});


            if (cursor.moveToFirst()) {
                return cursor.getDouble(0);
            } else {
                return 0;
            }
        } finally {
            close(cursor);
        }
    }

    /**
     * Map from client code to a two-item list: index 0 holds the overdue total and index 1 the
     * total due from today through the ninth day ahead. Both dates use UTC. A title due today
     * counts as due soon, and one due in ten days counts in neither total.
     */
    public HashMap<String, List<Double>> getValoresTitulos(){
        //(calcular por cliente)
        //_vencidos (pendentes com vencimento anterior a hoje)
        //_aVencer  (pendentes entre 0 e 10 dias a partir de hoje)
        HashMap<String, List<Double>> valoresTitulos = new HashMap<>();
        Cursor cursor = null;
        try {
            cursor = getReadDb()
                    .rawQuery(
                            "\t" +
                                    "select TIT_CODIGOCLIENTE,\t\t" +
                                    "sum(case when TIT_DTVENCIMENTO < date('now') then TIT_VALORORIGINAL else 0 end) VENCIDOS,\t\t" +
                                    "sum(case when TIT_DTVENCIMENTO < date('now', '+10 days') and TIT_DTVENCIMENTO >= date('now') then TIT_VALORORIGINAL else 0 end) VENCER\t\t" +
                                    "from GUA_TITULOS\t\t" +
                                    "group by TIT_CODIGOCLIENTE;\t"
                            ,null);


            while (cursor.moveToNext()){

                List<Double> valores = new ArrayList<>();
                valores.add(cursor.getDouble(cursor.getColumnIndex("VENCIDOS")));
                valores.add(cursor.getDouble(cursor.getColumnIndex("VENCER")));

                // Client code is read through KEY_CODIGOCLIENTE, which matches the selected
                // TIT_CODIGOCLIENTE column name.
                valoresTitulos.put(cursor.getString(cursor.getColumnIndex(KEY_CODIGOCLIENTE)), valores);
            }

        } catch (Exception e){
            // On any failure the error is logged and the map is returned with whatever rows were
            // read before the failure.
            GeradorLog.InsereLog(null, "TituloDAO - getValoresTituos", e);
        } finally {
            close(cursor);
        }

        return valoresTitulos;

    }

    /**
     * True when at least one title of an existing client has a NULL or empty justification and is
     * due before today minus carencia days in local time. Example: carencia 3 binds "-3 days".
     */
    public boolean hasTitulosVencidosSemPosicao(int carencia){
        StringBuilder sb = new StringBuilder();
        sb.append(" SELECT COUNT(*) ");
        sb.append("FROM GUA_TITULOS T ");
        sb.append("INNER JOIN GUA_CLIENTES C ON T.TIT_CODIGOCLIENTE = C.CLI_CODIGOCLIENTE ");
        sb.append("            WHERE (T.TIT_JUSTIFICATIVA ISNULL OR T.TIT_JUSTIFICATIVA = '')");
        sb.append(" AND T.TIT_DTVENCIMENTO < COALESCE(DATE('now',?, 'localtime'),0); ");

        String [] args = {"-"+carencia + " days"};

        Cursor cursor = null;
        try {
            cursor = getReadDb().rawQuery(sb.toString(), args);
            if (cursor.moveToNext()) {
                return cursor.getInt(0) > 0;
            } else {
                return false;
            }
        } finally {
            close(cursor);
        }
    }

    /**
     * Compares the client's oldest due date with today minus carencia days in local time. The
     * comparison is between text values, so it depends on TIT_DTVENCIMENTO being stored in the
     * YYYY-MM-DD form date() returns. A client with no titles gives MIN = NULL, the comparison is
     * NULL, and COALESCE turns it into 0, so the method returns false.
     */
    public boolean isClienteInadimplente(String codigoCliente, int carencia){
        String where = "TIT_CODIGOCLIENTE = ? ";
        String[] whereArgs = new String[]{codigoCliente};
        // carencia is concatenated into the expression, so a value of 4 yields the modifier "-4
        // days".
        String [] select = new String[]{"COALESCE(DATE('now','-"+carencia+" days', 'localtime') > MIN(TIT_DTVENCIMENTO), 0)"};
        Cursor cursor = null;
        boolean inadimplente = false;
        try {
            cursor = getReadDb().query(TABLE, select, where, whereArgs, null, null, null);
            if (cursor.moveToNext()) {
                inadimplente = cursor.getInt(0) > 0;
            }

        } finally {
            close(cursor);
        }
        return inadimplente;
    }

    /**
     * Same test as isClienteInadimplente with the modifier fixed at "-0 days", so any title due
     * before today's local date marks the client.
     */
    public boolean isClienteInadimplenteCarencia(String codigoCliente, int carencia){
        String where = "TIT_CODIGOCLIENTE = ? ";
        String[] whereArgs = new String[]{codigoCliente};
        String [] select = new String[]{"COALESCE(DATE('now','-0 days', 'localtime') > MIN(TIT_DTVENCIMENTO), 0)"};
        Cursor cursor = null;
        boolean inadimplente = false;
        try {
            cursor = getReadDb().query(TABLE, select, where, whereArgs, null, null, null);
            if (cursor.moveToNext()) {
                inadimplente = cursor.getInt(0) > 0;
            }

        } finally {
            close(cursor);
        }
        return inadimplente;
    }

    /**
     * Counts the same titles hasTitulosVencidosSemPosicao checks for. Returns null when no row
     * comes back or the query fails.
     */
    public Integer nroTitulosVencidosSemPosicao(int carencia){
        Integer titulosAtrasados = null;

        String [] arr = {"-"+carencia + " days"};
        Cursor cursor = null;

        try {
            StringBuilder sb = new StringBuilder();
            sb.append(" SELECT COUNT(*) AS CONTADOR ");
            sb.append("FROM GUA_TITULOS T ");
            sb.append("INNER JOIN GUA_CLIENTES C ON T.TIT_CODIGOCLIENTE = C.CLI_CODIGOCLIENTE ");
            sb.append("            WHERE (T.TIT_JUSTIFICATIVA ISNULL OR T.TIT_JUSTIFICATIVA = '')");
            sb.append(" AND T.TIT_DTVENCIMENTO < COALESCE(DATE('now',?, 'localtime'),0); ");

            cursor = getReadDb().rawQuery(sb.toString(), arr);
            if (cursor.moveToNext()) {
                titulosAtrasados = cursor.getInt(cursor.getColumnIndex("CONTADOR"));
            }
        } catch (Exception e) {
            e.printStackTrace();
            // On failure, a user-facing title and message are stored in the SincUtil static
            // fields, and the error is logged.
            SincUtil.tituloErro = "Aviso";
            SincUtil.mensagemErro = "Falha ao tentar recuperar número de títulos.";

            GeradorLog.InsereLog(null, "ERRO- CLASSE: ParametrosDAO - METODO: nroTitulosVencidosSemPosicao() - " + SincUtil.mensagemErro, e);
        } finally {
            // Besides the cursor, this closes the shared read database handle, which the other
            // queries here leave open.
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            if (getReadDb().isOpen()) {
                getReadDb().close();
            }
        }
        return titulosAtrasados;
    }

/**
 * Returns false without writing anything.
 */
@Override
public boolean insert(Titulo elemento) {
        return false;
        }

    /**
     * Updates only the justification and marks the title as not sent ("N"), matching on the four
     * key columns. Success means at least one row changed.
     */
    public boolean updateJustificativa(Titulo titulo) {
        final String whereClause = getWhereClause(KEY_CODIGOCLIENTE, KEY_NRODOCUMENTO,
                KEY_NROPARCELA, KEY_TIPODOCUMENTO);
        final String[] whereArgs = new String[]{titulo.getCliente().getCodigoCliente(),
                titulo.getNumeroDocumento(),
                titulo.getNumeroParcela(),
                titulo.getTipoDocumento()};

        boolean success = false;

        ContentValues values = new ContentValues();
        values.put(TituloRep.KEY_JUSTIFICATIVA, titulo.getJustificativa());
        values.put(TituloRep.KEY_ENVIADO, "N");

        // The transaction is marked successful only after the update returns. When it throws,
        // endTransaction in finally rolls back, and the early return still runs finally.
        this.getWriteDb().beginTransaction();
        try {
            success = getWriteDb().update(TABLE, values, whereClause, whereArgs) > 0;
            getWriteDb().setTransactionSuccessful();

        } catch (Exception ex) {
            MyLog.e("update error " + ex.getMessage());
            ex.printStackTrace();
            return false;
        } finally {
            this.getWriteDb().endTransaction();
        }
        return success;
    }

    @Override
    protected Titulo bind(Cursor cursor) {
        Cliente cliente = new Cliente();

        cliente.setCodigoCliente(cursor.getString(cursor.getColumnIndex(KEY_CODIGOCLIENTE)));
        cliente.setRazaoSocial(cursor.getString(cursor.getColumnIndex("CLI_RAZAOSOCIAL")) != null ? (cursor.getString(cursor.getColumnIndex("CLI_RAZAOSOCIAL"))) : "Cliente não encontrado");
        cliente.setNomeFantasia(cursor.getString(cursor.getColumnIndex("CLI_NOMEFANTASIA")) != null ? (cursor.getString(cursor.getColumnIndex("CLI_NOMEFANTASIA"))) : "Cliente não econtrado");
        cliente.setCgccpf(cursor.getString(cursor.getColumnIndex("CLI_CGCCPF")) != null ? (cursor.getString(cursor.getColumnIndex("CLI_CGCCPF"))) : "Cliente não econtrado");
        // getColumnIndex returns -1 when CLI_EMAIL is not selected, which is the case in every
        // query except getTitulosPorCliente. The email then becomes a run of dashes.
        int emailIndex = cursor.getColumnIndex("CLI_EMAIL");
        cliente.setEmail(emailIndex >= 0 && cursor.getString(emailIndex) != null ? (cursor.getString(emailIndex)) : " \u2013\u2013\u2013 ");

        return new Titulo(
                cliente,
                getString(cursor, KEY_NRODOCUMENTO),
                getString(cursor, KEY_NROPARCELA),
                getString(cursor, KEY_TIPODOCUMENTO),
                getString(cursor, KEY_DTEMISSAO),
                getString(cursor, KEY_DTVENCIMENTO),
                getDouble(cursor, KEY_VALORORIGINAL),
                getString(cursor, KEY_NOTASFISCAIS),
                getDouble(cursor, KEY_TAXAJUROS),
                getString(cursor, KEY_LOCALCOBRANCA),
                getString(cursor, KEY_OBSERVACAO),
                getString(cursor, KEY_NOMECLIENTE),
                getString(cursor, KEY_DTPROTESTO),
                getString(cursor, KEY_DTENCAMCARTORIO),
                getDouble(cursor, KEY_VRDESPESACARTORIO),
                getString(cursor, KEY_JUSTIFICATIVA),
                getString(cursor, KEY_LINHADIGITAVEL),
                getString(cursor, KEY_ATUALIZADO),
                getString(cursor, KEY_BENEFICIARIOCNPJ),
                getString(cursor, KEY_BENEFICIARIORAZAO)
        );
    }

/**
 * Returns null rather than an empty list, so callers must not iterate the result directly.
 */
@Override
public List<Titulo> getAll() {
        return null;
        }

/**
 * Rewrites every column from bindValues, except the sent flag, for the row matching the four key
 * columns, in its own transaction. Returns false on an exception or when no row matched.
 */
@Override
public boolean update(Titulo titulo) {
        final String whereClause = getWhereClause(KEY_CODIGOCLIENTE, KEY_NRODOCUMENTO,
        KEY_NROPARCELA, KEY_TIPODOCUMENTO);
final String[] whereArgs = new String[]{titulo.getCliente().getCodigoCliente(),
        titulo.getNumeroDocumento(),
        titulo.getNumeroParcela(),
        titulo.getTipoDocumento()};

        boolean success = false;

        this.getWriteDb().beginTransaction();
        try {
        success = getWriteDb().update(TABLE, bindValues(titulo), whereClause, whereArgs) > 0;
        getWriteDb().setTransactionSuccessful();

        } catch (Exception ex) {
        MyLog.e("update error " + ex.getMessage());
        ex.printStackTrace();
        return false;
        } finally {
        this.getWriteDb().endTransaction();
        }
        return success;

        }



}
