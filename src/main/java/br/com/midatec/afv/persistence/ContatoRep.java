/*
 * Reads and writes client contacts in GUA_CONTATOS through one shared instance created by
 * getInstance, which holds the application context the base repository uses. Most reads join
 * GUA_CLIENTES on CTA_CODIGO, so each row carries the client's code and company name. Every read
 * skips rows whose CTA_EXCLUIDO is 'S' and turns each row into a Contato through bind. Writes go
 * through bindValues, which stamps the current salesperson code; delete only flags rows, while
 * deletePorCliente removes them. Birthday lookups either match the stored day and month against
 * today, or rank dates and keep those within 15 days using retornaDiasFaltaParaAniversario.
 */
package br.com.midatec.afv.persistence;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import br.com.midatec.afv.dados.Cliente;
import br.com.midatec.afv.dados.Contato;
import br.com.midatec.afv.log.LogDataBase;
import br.com.midatec.afv.parametro.Param;
import br.com.midatec.db.RelationRepository;
import br.com.midatec.util.Utils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

public class ContatoRep extends RelationRepository<Cliente, Contato> {
    public static final String TABLE = "GUA_CONTATOS";
    public static final String KEY_CODIGO = "CTA_CODIGO";
    public static final String KEY_NOME = "CTA_NOME";
    public static final String KEY_HOBBY = "CTA_HOBBY";
    public static final String KEY_TIME = "CTA_TIME";
    public static final String KEY_TELEFONE = "CTA_TELEFONE";
    public static final String KEY_ANIVERSARIO = "CTA_ANIVERSARIO";
    public static final String KEY_CARGO = "CTA_CARGO";
    public static final String KEY_EMAIL = "CTA_EMAIL";
    public static final String KEY_REPRESENTANTE = "CTA_REPRESENTANTE";
    public static final String KEY_EXCLUIDO = "CTA_EXCLUIDO";

    /**
     * Columns read by the single-table query in getPorCliente(Cliente) and spliced into the joined
     * selects through getSelection. CTA_EXCLUIDO is left out, so the deletion flag never reaches a
     * Contato, and bind does not read CTA_REPRESENTANTE.
     */
    public static final String[] COLUMNS = new String[]{
            KEY_CODIGO,
            KEY_NOME,
            KEY_HOBBY,
            KEY_TIME,
            KEY_TELEFONE,
            KEY_ANIVERSARIO,
            KEY_CARGO,
            KEY_EMAIL,
            KEY_REPRESENTANTE
    };

    /**
     * Values for tipoPesquisa in getContatoPorPesquisa; each picks the column filtered with LIKE
     * and used for sorting, SEARCH_RAZAO_SOCIAL using the client's CLI_RAZAOSOCIAL. Any other
     * number lists every non-deleted contact by name.
     */
    public static final int SEARCH_RAZAO_SOCIAL = 0;
    public static final int SEARCH_NOME = 1;
    public static final int SEARCH_HOBBY = 2;
    public static final int SEARCH_TIME = 3;
    public static final int SEARCH_TELEFONE = 4;
    public static final int SEARCH_ANIVERSARIO = 5;
    public static final int SEARCH_CARGO = 6;
    public static final int SEARCH_EMAIL = 7;

    /**
     * Created lazily by getInstance and then kept in this static field for as long as the class
     * stays loaded.
     */
    private static ContatoRep sInstance;

    private Context mContext;

    private ContatoRep(Context context){
        mContext = context;
    }

    /**
     * Synchronized so concurrent first calls build only one instance. It keeps the application
     * context rather than the caller's, so the singleton does not hold a shorter-lived context
     * such as an Activity; the context passed on later calls is ignored.
     */
    public static synchronized ContatoRep getInstance(Context context){
        if (sInstance == null){
            sInstance = new ContatoRep(context.getApplicationContext());
        }

        return sInstance;
    }

    /**
     * Devolve a quandidade de dias que faltam para uma data
     *
     * @param dataDoAniversario formato dd/MM
     * @return quandidade de dias que faltam
     */
    public static long retornaDiasFaltaParaAniversario(String dataDoAniversario) {
        GregorianCalendar calendar = new GregorianCalendar();
        // The current year is always appended, and a day and month already past this year is
        // moved to next year below. If the input already has a year, e.g. "05/03/1990", the split gives
        // four parts and dados[2] is 1990.
        dataDoAniversario += "/" + calendar.get(Calendar.YEAR); // Adiciona o ano

        String[] dados = dataDoAniversario.split("/");

        Calendar aniversario = Calendar.getInstance();
        // Calendar months are zero-based, hence the -1: "25/12" gives dia 25, mes 11 and ano the
        // current year. Text without a slash, e.g. "2512", splits into only two parts and dados[2]
        // throws ArrayIndexOutOfBoundsException; non-digits throw NumberFormatException.
        int dia = Integer.parseInt(dados[0]);
        int mes = Integer.parseInt(dados[1]) - 1;
        int ano = Integer.parseInt(dados[2]);

        aniversario.set(ano, mes, dia);
        Calendar hoje = Calendar.getInstance();

        // A negative count is taken to mean the day has already gone by this year, so the date
        // moves one year ahead and is counted again. Example: on 20/12, "10/01" first falls behind
        // today, then is measured to 10 January of the next year.
        long dias = Utils.diasEntreDatas(hoje, aniversario);
        if (dias < 0) {
            aniversario.add(Calendar.YEAR, 1);
            dias = Utils.diasEntreDatas(hoje, aniversario);
        }
        return dias;
    }

    @Override
    public void deleteAll(Cliente cliente) {

    }

    @Override
    protected Context getContext() {
        return mContext;
    }

    /**
     * Contacts whose stored birthday text equals today's day and month as SQLite formats it, e.g.
     * "07/03". The match is exact text, so a stored value must be a two-digit day, a slash and a
     * two-digit month. SQLite evaluates 'now' in UTC, and the query has no ORDER BY.
     */
    public List<Contato> getContatosAniversarioHoje() {
        List<Contato> contatos = new ArrayList<Contato>();

        // coalesce turns a NULL flag into '' so never-flagged rows pass; NULL != 'S' on its own is
        // NULL in SQL and would drop them.
        String sql = "  select       CLI_CODIGOCLIENTE,CLI_RAZAOSOCIAL, " + getSelection(COLUMNS) +
                "      from GUA_CLIENTES "
                + " inner join GUA_CONTATOS on (CLI_CODIGOCLIENTE = CTA_CODIGO) "

                + "      where CTA_ANIVERSARIO is not null " +
                "and CTA_ANIVERSARIO  =  strftime('%d/%m','now') " +
                "and coalesce(" + KEY_EXCLUIDO + ",'') != 'S' ";
        Cursor cursor = null;
        try {
            cursor = getReadDb().rawQuery(sql,null);

            while (cursor.moveToNext()) {
                contatos.add(bind(cursor, null));
            }

        } finally {
            // Runs in finally so the cursor is released even when the query or bind throws.
            close(cursor);
        }
        return contatos;
    }


    /**
     * Joined lookup by client code: a contact whose CTA_CODIGO matches no row in GUA_CLIENTES is
     * dropped by the inner join. Unlike getPorCliente(Cliente), the result is unsorted and the
     * company name comes from the joined client row.
     */
    public List<Contato> getPorCliente(String cliente) {
        List<Contato> contatos = new ArrayList<Contato>();
        String[] args = new String[]{cliente};

        String sql = "  select       CLI_CODIGOCLIENTE, CLI_RAZAOSOCIAL, " + getSelection(COLUMNS) +
                "      from GUA_CLIENTES "
                + " inner join GUA_CONTATOS on (CLI_CODIGOCLIENTE = CTA_CODIGO) "
                + "      where CTA_CODIGO = ? and "
                + " coalesce(" + KEY_EXCLUIDO + ",'') != 'S' ";

        Cursor cursor = null;
        try {
            cursor = getReadDb().rawQuery(sql, args);

            while (cursor.moveToNext()) {
                contatos.add(bind(cursor, null));
            }

        } finally {
            close(cursor);
        }
        return contatos;
    }

    @Override
    public List<Contato> getAllItens(Cliente itens) {
        return null;
    }

    /**
     * Reads GUA_CONTATOS alone, sorted by contact name. No client columns are selected, so bind
     * copies code and company name from the given cliente. A null cliente yields an empty list
     * without touching the database.
     */
    public List<Contato> getPorCliente(Cliente cliente) {
        List<Contato> contatos = new ArrayList<Contato>();

        if (cliente == null ) return contatos;

        String[] args = new String[]{cliente.getCodigoCliente()};
        Cursor cursor = null;
        try {
            cursor = getReadDb().query(TABLE, COLUMNS, "CTA_CODIGO =  ? and coalesce(CTA_EXCLUIDO,'') != 'S'" , args, null, null, KEY_NOME);

            while (cursor.moveToNext()) {
                contatos.add(bind(cursor, cliente));
            }

        } finally {
            close(cursor);
        }
        return contatos;
    }

    /**
     * Substring search on the column chosen by tipoPesquisa. The filter is wrapped in %, so "ger"
     * becomes "%ger%" and, with SEARCH_CARGO, matches any CTA_CARGO containing it, ordered by
     * CTA_CARGO. SQLite's LIKE ignores case only for ASCII letters. A null filter becomes the text
     * "%null%".
     */
    public List<Contato> getContatoPorPesquisa(int tipoPesquisa, String stringdeFiltro) {
        List<Contato> contatos = new ArrayList<Contato>();

        stringdeFiltro = "%" + stringdeFiltro + "%";

        StringBuilder sbSQL = new StringBuilder();

        String[] args = new String[]{stringdeFiltro};

        sbSQL.append("  select       CLI_CODIGOCLIENTE, CLI_RAZAOSOCIAL, CTA_REPRESENTANTE," +
                "                CTA_NOME, " +
                "          CTA_HOBBY, " +
                "       CTA_TIME, " +
                "                CTA_TELEFONE, " +
                "      CTA_ANIVERSARIO, "
                + " CTA_CARGO, "
                + "                CTA_EMAIL "
                + "      from GUA_CONTATOS "
                + " inner join GUA_CLIENTES on (CLI_CODIGOCLIENTE = CTA_CODIGO) ");


        String ordenacao = KEY_NOME;

        switch (tipoPesquisa) {
            case SEARCH_RAZAO_SOCIAL:
                sbSQL.append("      where ").append("CLI_RAZAOSOCIAL").append(" like ( ? ) ");
                ordenacao = "CLI_RAZAOSOCIAL";
                break;
            case SEARCH_NOME:
                sbSQL.append("      where ").append(KEY_NOME).append(" like ( ? ) ");
                break;
            case SEARCH_HOBBY:
                sbSQL.append("      where ").append(KEY_HOBBY).append(" like ( ? ) ");
                ordenacao = KEY_HOBBY;
                break;
            case SEARCH_TIME:
                sbSQL.append("      where ").append(KEY_TIME).append(" like ( ? ) ");
                ordenacao = KEY_TIME;
                break;
            case SEARCH_TELEFONE:
                sbSQL.append("      where ").append(KEY_TELEFONE).append(" like ( ? ) ");
                ordenacao = KEY_TELEFONE;
                break;
            case SEARCH_ANIVERSARIO:
                sbSQL.append("      where ").append(KEY_ANIVERSARIO).append(" like ( ? ) ");
                ordenacao = KEY_ANIVERSARIO;
                break;
            // Filtros para cargo e email
            case SEARCH_CARGO:
                sbSQL.append("      where ").append(KEY_CARGO).append(" like ( ? ) ");
                ordenacao = KEY_CARGO;
                break;
            case SEARCH_EMAIL:
                sbSQL.append("      where ").append(KEY_EMAIL).append(" like ( ? ) ");
                ordenacao = KEY_EMAIL;
                break;
            default:
                // The deletion test below is always appended with " and ", so this branch needs a
                // WHERE clause of its own. The argument is dropped because no ? is left to bind it
                // to.
                sbSQL.append("      where  (1=1) ");
                args = null;
                break;
        }

        sbSQL.append(" and coalesce(").append(KEY_EXCLUIDO).append(",'') != 'S' ");

        sbSQL.append(" order by ").append(ordenacao);


        Cursor cursor = null;
        try {
            cursor = getReadDb().rawQuery(sbSQL.toString(), args);

            while (cursor.moveToNext()) {
                contatos.add(bind(cursor, null));
            }

        } finally {
            close(cursor);
        }
        return contatos;
    }

    /**
     * Removes every contact row of the client outright, unlike delete, which only sets the flag.
     * On an exception the method returns false, and endTransaction in finally rolls back because
     * setTransactionSuccessful was never reached. A client with no contacts still returns true.
     */
    public boolean deletePorCliente(String cliente) {

        String[] args = new String[]{cliente};

        try {
            getWriteDb().beginTransaction();

            getWriteDb().delete(TABLE, KEY_CODIGO + " = ?", args);

            getWriteDb().setTransactionSuccessful();
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        } finally {

            getWriteDb().endTransaction();

        }

        return true;
    }

    /**
     * Runs the full birthday query and builds the whole list just to test for at least one row.
     */
    public boolean hasAniversarioHoje() {
        return getContatosAniversarioHoje().size() > 0;
    }

    /**
     * All non-deleted contacts with their client. The ORDER BY compares CTA_ANIVERSARIO as text,
     * so the day digits lead: "05/12" sorts before "10/01".
     */
    public List<Contato> getContatos(){
        List<Contato> contatos = new ArrayList<Contato>();

        StringBuilder sbSQL = new StringBuilder();

        String[] args = null;

        sbSQL.append("  select CLI_CODIGOCLIENTE, CLI_RAZAOSOCIAL, CTA_REPRESENTANTE," +
                "                CTA_NOME, " +
                "          CTA_HOBBY, " +
                "       CTA_TIME, " +
                "                CTA_TELEFONE, " +
                "      CTA_ANIVERSARIO, "
                + " CTA_CARGO, "
                + "                CTA_EMAIL "
                + "      from GUA_CONTATOS "
                + " inner join GUA_CLIENTES on (CLI_CODIGOCLIENTE = CTA_CODIGO) ");

        sbSQL.append(" where coalesce(").append(KEY_EXCLUIDO).append(",'') != 'S' ");

        sbSQL.append(" order by ").append(KEY_ANIVERSARIO);

        Cursor cursor = null;
        try {
            cursor = getReadDb().rawQuery(sbSQL.toString(), args);

            while (cursor.moveToNext()) {
                contatos.add(bind(cursor, null));
            }

        } finally {
            close(cursor);
        }
        return contatos;
    }

    /**
     * Builds a Contato from the current cursor row. Joined queries select CLI_CODIGOCLIENTE and
     * pass null. getPorCliente(Cliente) selects only COLUMNS and passes its client, whose code and
     * company name fill the gap. A row without a client code, with no cliente given, throws
     * RuntimeException. Fields are fetched by column name, not position.
     */
    protected Contato bind(Cursor cursor, Cliente cliente) {
        Contato contato = new Contato();
        if (getString(cursor, "CLI_CODIGOCLIENTE") == null) {
            if (cliente == null) {
                throw new RuntimeException("Invalid call for bind on " + getClass());
            }

            contato.setCodigo(cliente.getCodigoCliente());
            contato.setRazaoSocial(cliente.getRazaoSocial());

        } else {
            contato.setCodigo(getString(cursor, "CLI_CODIGOCLIENTE"));

            contato.setRazaoSocial(getString(cursor, "CLI_RAZAOSOCIAL"));
        }


        contato.setNome(getString(cursor, KEY_NOME));
        contato.setHobby(getString(cursor, KEY_HOBBY));
        contato.setTime(getString(cursor, KEY_TIME));
        contato.setTelefone(getString(cursor, KEY_TELEFONE));
        contato.setAniversario(getString(cursor, KEY_ANIVERSARIO));
        contato.setCargo(getString(cursor, KEY_CARGO));
        contato.setEmail(getString(cursor, KEY_EMAIL));

        return contato;
    }

    /**
     * In SQLite, || with any NULL yields NULL, so each field is read through ifnull and a null
     * field counts as empty text. CTA_EMAIL is not part of the searched text.
     */
    public List<Contato> getByParam(String filtro){
        List<Contato> contatos = new ArrayList<Contato>();

        StringBuilder sbSQL = new StringBuilder();

        sbSQL.append("SELECT CLI_CODIGOCLIENTE, CLI_RAZAOSOCIAL, CTA_REPRESENTANTE,");
        sbSQL.append("CTA_NOME, ");
        sbSQL.append("CTA_HOBBY, ");
        sbSQL.append("CTA_TIME, ");
        sbSQL.append("CTA_TELEFONE, ");
        sbSQL.append("CTA_ANIVERSARIO, ");
        sbSQL.append("CTA_CARGO, ");
        sbSQL.append("CTA_EMAIL ");
        sbSQL.append("FROM GUA_CONTATOS ");
        sbSQL.append("INNER JOIN GUA_CLIENTES ON (CLI_CODIGOCLIENTE = CTA_CODIGO) ");
        // The fields are joined with ' | ' so a short filter does not match across the end of one
        // field and the start of the next. Example: company "Alfa" and name "Beto" give "alfa |
        // beto", where "abe" does not occur.
        sbSQL.append(" WHERE lower(ifnull(CLI_RAZAOSOCIAL,'') || ' | ' || ifnull(CTA_NOME,'') || ' | ' || ifnull(CTA_HOBBY,'') || ' | ' || ifnull(CTA_TIME,'') || ' | ' || ifnull(CTA_TELEFONE,'') || ' | ' || ifnull(CTA_ANIVERSARIO,'') || ' | ' || ifnull(CTA_CARGO,'')) LIKE ?");
        sbSQL.append(" AND coalesce(CTA_EXCLUIDO,'') != 'S'");
        sbSQL.append(" order by ").append(KEY_ANIVERSARIO);

        String[] args = new String[]{
                '%' + filtro + '%'
        };

        Cursor cursor = null;
        try {
            cursor = getReadDb().rawQuery(sbSQL.toString(), args);

            while (cursor.moveToNext()) {
                contatos.add(bind(cursor, null));
            }

        } finally {
            close(cursor);
        }

        return contatos;
    }

    /**
     * Maps a Contato to column values for insert. CTA_REPRESENTANTE comes from the current
     * salesperson in Param, not from the contact, and CTA_EXCLUIDO is not set.
     */
    private ContentValues bindValues(Contato contato){
        ContentValues values = new ContentValues();
        values.put(KEY_CODIGO, contato.getCodigo());
        values.put(KEY_NOME, contato.getNome());
        values.put(KEY_HOBBY, contato.getHobby());
        values.put(KEY_TIME, contato.getTime());
        values.put(KEY_TELEFONE, contato.getTelefone());
        values.put(KEY_ANIVERSARIO, contato.getAniversario());
        values.put(KEY_CARGO, contato.getCargo());
        values.put(KEY_EMAIL, contato.getEmail());
        values.put(KEY_REPRESENTANTE, Param.getParam().getCodigoVendedor());

        return values;
    }

    /**
     * Contacts with a birthday from today up to 15 days ahead. The first sort key is 0 for a date
     * on or after today's month and day and 1 for one already past, so dates still to come this
     * year lead, in month and day order. Example, on 10 March: "15/03" gives "0315", not below
     * "0310", and comes first; "01/02" gives "0201" and goes last. Java then measures each row and
     * keeps those at 0 to 15 days.
     */
    public List<Contato> getProximosAniversariantesContatos(){
        List<Contato> contatos = new ArrayList<>();

        StringBuilder consulta = new StringBuilder();
        String[] args = null;

        consulta.append(" SELECT CL.CLI_CODIGOCLIENTE, CL.CLI_RAZAOSOCIAL, C.CTA_REPRESENTANTE,");
        consulta.append("         C.CTA_NOME, ");
        consulta.append("          C.CTA_HOBBY, ");
        consulta.append("        C.CTA_TIME, ");
        consulta.append("                 C.CTA_TELEFONE, ");
        consulta.append("      C.CTA_ANIVERSARIO, ");
        consulta.append("  C.CTA_CARGO, ");
        consulta.append("                 C.CTA_EMAIL ");
        // The join condition sits in the WHERE clause; SQLite accepts an INNER JOIN without ON and
        // returns the same rows.
        consulta.append("                                                     FROM GUA_CLIENTES CL INNER JOIN GUA_CONTATOS C ");
        consulta.append("                         WHERE CL.CLI_CODIGOCLIENTE = C.CTA_CODIGO ");
        consulta.append("                                AND C.CTA_ANIVERSARIO IS NOT NULL ");
        consulta.append("                                AND coalesce(C.CTA_EXCLUIDO,'') != 'S' ");
        // Month before day; dates already past this year go last, as they fall next year.
        consulta.append("                                   order by substr(C.CTA_ANIVERSARIO,4,2) || substr(C.CTA_ANIVERSARIO,1,2) < strftime('%m%d','now'), substr(C.CTA_ANIVERSARIO,4,2), substr(C.CTA_ANIVERSARIO,1,2)");

        Cursor cursor = null;

        try {
            cursor = getReadDb().rawQuery(consulta.toString(), args);

            while (cursor.moveToNext()) {
                String dataAniversario = getString(cursor, KEY_ANIVERSARIO);
                if (dataAniversario != null && dataAniversario.length() > 0) {
                    long dias;
                    try {
                        // Dates stored as "dd-MM" are turned into "dd/MM" first. A value that
                        // still cannot be parsed only skips its own row.
                        dias = ContatoRep.retornaDiasFaltaParaAniversario(dataAniversario.replace("-", "/"));
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        continue;
                    }

                    // Adiciona contatos cujo aniversario esta entre hoje e os proximos 15 dias
                    if (dias <= 15 && dias >= 0) {
                        contatos.add(bind(cursor, null));
                    }
                }
            }
        } catch(Exception ex) {
            ex.printStackTrace();
        } finally {
            close(cursor);
        }

        return contatos;
    }

    /**
     * cliente is not used, so the Contato must already carry its client code. The values go to
     * LogDataBase before the write. With CONFLICT_REPLACE, a row that clashes with a unique key of
     * the table is deleted and this one is inserted in its place, so a CTA_EXCLUIDO of 'S' on the
     * old row does not carry over. Returns false on -1 or on any exception.
     */
    @Override
    public boolean insert(Cliente cliente, Contato itens) {

        try{
            ContentValues values = bindValues(itens);

            LogDataBase.getsInstance(getContext()).add(values);

            return getWriteDb().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE) != -1;

        }
        catch(Exception ex){
            ex.printStackTrace();
        }

        return false;
    }

    /**
     * Soft delete: sets CTA_EXCLUIDO to 'S' on rows matching both the client code and the exact
     * contact name, so two contacts of one client with the same name are flagged together. Every
     * read in this class skips flagged rows. cliente must not be null. Failures are only printed,
     * and the unmarked transaction is rolled back by endTransaction.
     */
    public void delete(Cliente cliente, String nomeContato) {
        String[] args = new String[]{cliente.getCodigoCliente(), nomeContato};

        ContentValues values = new ContentValues();
        values.put(KEY_EXCLUIDO, "S");

        try {
            getWriteDb().beginTransaction();

            getWriteDb().update(TABLE, values, KEY_CODIGO + " = ? and " + KEY_NOME + " = ?", args);

            getWriteDb().setTransactionSuccessful();
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            getWriteDb().endTransaction();
        }
    }
}
