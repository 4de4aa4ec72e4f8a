/*
 * Keeps a queue of files waiting to be sent in the GUA_ITENSENVIAR table, as pairs of name and
 * numeric type. Each public per-kind method only passes a TIPO_ constant to a shared helper.
 * insertEnviar stores names, getAllPorTipo and getItensEnviarPorTipoECGCCPF list them, and
 * clearItensEnviar removes them once they have been handled. Both insert and clear reduce each
 * path with FileUtil.filename, so the two compare names in the same form. Inserts, removals and
 * failures are written to the app log.
 */
package br.com.midatec.afv.persistence;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import br.com.midatec.afv.app.GuaApp;
import br.com.midatec.afv.log.GeradorLog;
import br.com.midatec.db.Repository;
import br.com.midatec.util.FileUtil;
import br.com.midatec.util.StringUtils;

import com.google.common.collect.Collections2;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ItensEnviarRep extends Repository<String> {
    private static final String KEY_NOME = "IEN_NOME";
    private static final String KEY_TIPO = "IEN_TIPO";

    private static final String TABLE = "GUA_ITENSENVIAR";
    private static final String[] COLUMNS =  { KEY_NOME, KEY_TIPO };
    /**
     * volatile together with creation under the class lock, so every thread sees the single
     * instance once getInstance has set it.
     */
    private static volatile ItensEnviarRep sInstance;

    /**
     * Codes stored in IEN_TIPO; each kind of pending item is listed and cleared separately under
     * its own code.
     */
    public static final int TIPO_FOTO_CLIENTE = 1;
    public static final int TIPO_FOTO_CHECKIN = 2;
    public static final int TIPO_DOCUMENTOS_PARECER_CLIENTE = 3;
    public static final int TIPO_DOCUMENTOS_DESPESA = 4;
    public static final int TIPO_IMAGENS_DESPESA = 5;
    public static final int TIPO_IMAGENS_CLIENTE_ENVIAR = 6;

    public static ItensEnviarRep getInstance() {
        synchronized (ItensEnviarRep.class) {
            if (sInstance == null) {
                sInstance = new ItensEnviarRep();
            }
        }
        return sInstance;
    }

    /**
     * The database context comes from the application object, so callers never pass one.
     */
    @Override
    protected Context getContext() {
        return GuaApp.getInstance();
    }

    private ContentValues bindValues(String path, int tipo){
        ContentValues values = new ContentValues();
        values.put(KEY_NOME, path);
        values.put(KEY_TIPO, tipo);
        return values;
    }
    @Override
    protected String bind(Cursor cursor) {
        return getString(cursor, KEY_NOME);
    }
    @Override
    public List<String> getAll() {
        return null;
    }
    @Override
    public String getById(String key) {
        return null;
    }
    @Override
    public boolean insert(String item) {
        return false;
    }
    @Override
    public boolean update(String item) {
        return false;
    }
    @Override
    public boolean delete(String item) {
        return false;
    }

    public List<String> getImagensCheckinEnviar() {
        return getAllPorTipo(TIPO_FOTO_CHECKIN);
    }

    public boolean insertImagensCheckinEnviar(List<String> filenames) {
        return insertEnviar(filenames, TIPO_FOTO_CHECKIN);
    }

    public boolean clearImagensCheckinEnviar(List<String> filenames) {
        return clearItensEnviar(filenames, TIPO_FOTO_CHECKIN);
    }

    /**
     * Lists TIPO_FOTO_CLIENTE names that start with one of the given cgcCpf values; a null or
     * empty list gives an empty result.
     */
    public List<String> getImagensClientesEnviar(List<String> cgcCpfList) {
        return getItensEnviarPorTipoECGCCPF(cgcCpfList, TIPO_FOTO_CLIENTE);
    }

    public boolean insertImagensClientesEnviar(List<String> filenames) {
        return insertEnviar(filenames, TIPO_FOTO_CLIENTE);
    }

    public boolean clearImagensClientesEnviar(List<String> filenames) {
        return clearItensEnviar(filenames, TIPO_FOTO_CLIENTE);
    }

    public boolean clearEnvioImagensClientes(List<String> filenames) {
        return clearItensEnviar(filenames, TIPO_IMAGENS_CLIENTE_ENVIAR);
    }

    public List<String> getDocumentosEnviar() {
        return getAllPorTipo(TIPO_DOCUMENTOS_PARECER_CLIENTE);
    }

    public boolean insertDocumentosClienteEnviar(List<String> filenames) {
        return insertEnviar(filenames, TIPO_DOCUMENTOS_PARECER_CLIENTE);
    }

    public boolean clearDocumentosClienteEnviar(List<String> filenames) {
        return clearItensEnviar(filenames, TIPO_DOCUMENTOS_PARECER_CLIENTE);
    }

    public List<String> getDocumentosDespesaEnviar() {
        return getAllPorTipo(TIPO_DOCUMENTOS_DESPESA);
    }

    public boolean insertDocumentosDespesaEnviar(List<String> filenames) {
        return insertEnviar(filenames, TIPO_DOCUMENTOS_DESPESA);
    }

    public boolean clearDocumentosDespesaEnviar(List<String> filenames) {
        return clearItensEnviar(filenames, TIPO_DOCUMENTOS_DESPESA);
    }

    public List<String> getImagensDespesaEnviar() {
        return getAllPorTipo(TIPO_IMAGENS_DESPESA);
    }

    public boolean insetImgensDespesaEnviar(List<String> filenames) {
        return insertEnviar(filenames, TIPO_IMAGENS_DESPESA);
    }
    public boolean clearImagensDespesaEnviar(List<String> filenames) {
        return clearItensEnviar(filenames, TIPO_IMAGENS_DESPESA);
    }

    /**
     * Builds one LIKE test per value, joined by OR. Example: ["123","45"] gives IEN_NOME LIKE
     * '123_%' OR IEN_NOME LIKE '45_%'. Here '_' needs exactly one more character and '%' matches
     * the rest, so '123' alone does not match but '123-a.jpg' does.
     */
    private String getClauseCGCCPF(List<String> CGCCPFList) {
        StringBuilder whereClause = new StringBuilder();

        for (int i = 0 ; i < CGCCPFList.size() ; i++) {
            // Aspas simples são duplicadas para não quebrar o literal SQL
            whereClause.append(" ").append(KEY_NOME).append(" LIKE ")
                    .append("'").append(String.valueOf(CGCCPFList.get(i)).replace("'", "''")).append("_%").append("' ");
            whereClause.append(" OR ");
        }

        // Cuts the last " OR " and everything after it; lastIndexOf would be -1 for an empty list,
        // which is why the caller rejects empty input first.
        whereClause.delete(whereClause.lastIndexOf(" OR "), whereClause.length());

        return whereClause.toString();
    }

    /**
     * A null or empty list, or one holding only nulls, returns true with nothing written. Each
     * insert is its own statement, so names stored before an exception stay stored while the
     * method returns false.
     */
    public boolean insertEnviar(List<String> names, int tipo) {
        if (names == null || names.isEmpty()) {
            return true;
        }

        // Null paths become "" here and the next filter drops them, so only non-empty names reach
        // the table.
        List<String> filenames = new ArrayList<>(Collections2.transform(names, path -> {
            if (path != null) {
                return FileUtil.filename(path);
            }
            return "";
        }));

        List<String> toInsert = new ArrayList<>(Collections2.filter(filenames, path -> path != null && !path.isEmpty()));

        if (toInsert.isEmpty()) {
            return true;
        }

        try {
            for (String filename : toInsert) {
                GeradorLog.InsereLog(null, String.format(Locale.getDefault(), "Inserindo item enviar (tipo %d) da tabela %s: %s", tipo, TABLE, filename));
                // CONFLICT_REPLACE lets a name be queued again without failing when it clashes
                // with an existing row on the table's constraints.
                getWriteDb().insertWithOnConflict(TABLE, null, bindValues(filename, tipo), SQLiteDatabase.CONFLICT_REPLACE);
            }
            return true;
        } catch (Exception e) {
            GeradorLog.InsereLog1(null, "ItensEnviarRep#insertEnviar", e);
            return false;
        }
    }

    /**
     * Errors are logged, not thrown, so a failed query returns whatever rows were read before it
     * failed, often an empty list.
     */
    private List<String> getAllPorTipo(int tipo) {
        List<String> retorno = new ArrayList<>();
        Cursor cursor = null;

        try {
            cursor = getReadDb().query(TABLE, COLUMNS,
                    getWhereClause(KEY_TIPO),
                    new String[]{String.valueOf(tipo)},
                    null, null, null);

            while (cursor.moveToNext()) {
                retorno.add(bind(cursor));
            }
        } catch (Exception e) {
            GeradorLog.InsereLog1(null, "ItensEnviarRep#getAllPorTipo", e);
        } finally {
            close(cursor);

        }

        return retorno;
    }

    private List<String> getItensEnviarPorTipoECGCCPF(List<String> cgcCpfs, int tipo) {
        List<String> retorno = new ArrayList<>();

        if (cgcCpfs == null || cgcCpfs.isEmpty()) {
            return retorno;
        }

        // Only the type is bound as a parameter; the name prefixes are inlined as quoted literals
        // by getClauseCGCCPF.
        String whereClause = " ".concat(KEY_TIPO).concat(" = ? ")
                .concat(" AND (")
                .concat(getClauseCGCCPF(cgcCpfs))
                .concat(") ");

        Cursor cursor = null;

        try {
            cursor = getReadDb().query(TABLE, COLUMNS,
                    whereClause,
                    new String[]{String.valueOf(tipo)},
                    null, null, null);

            while (cursor.moveToNext()) {
                retorno.add(bind(cursor));
            }
        } catch (Exception e) {
            GeradorLog.InsereLog1(null, "ItensEnviarRep#getImagensEnviarPorTipo", e);
        } finally {
            close(cursor);

        }

        return retorno;
    }

    /**
     * Deletes the rows of one type whose name matches one of the given files; a null or empty
     * list, or one holding only nulls, counts as success.
     */
    private boolean clearItensEnviar(final List<String> filenames, int tipo) {

        if (filenames == null || filenames.isEmpty()) {
            return true;
        }

        // Aspas simples no nome são duplicadas para não quebrar o literal SQL
        List<String> filesNames = new ArrayList<>(Collections2.transform(filenames,  path -> {
            // Each name is wrapped in single quotes so it can stand directly inside the SQL IN
            // list.
            if (path != null) {
                return "'".concat(String.valueOf(FileUtil.filename(path)).replace("'", "''")).concat("'");
            }
            return "";
        }));

        List<String> toDelete = new ArrayList<>(Collections2.filter(filesNames, path -> path != null && !path.isEmpty()));

        if (toDelete.isEmpty()) {
            return true;
        }

        try {
            // Example: quoted names 'x.jpg' and 'y.pdf' join into 'x.jpg','y.pdf', so the
            // statement reads IEN_NOME IN ('x.jpg','y.pdf'), with only the type passed as a bound
            // argument.
            String filenamesJoined = StringUtils.join(",", toDelete.toArray(new String[]{}));

            GeradorLog.InsereLog(null, String.format(Locale.getDefault(), "Removendo imagens (tipo %d) da tabela %s: %s", tipo, TABLE, filenamesJoined));

            String sql = "DELETE FROM " + TABLE +
                    " WHERE " + KEY_TIPO + " = ? " +
                    " AND " + KEY_NOME + " IN (" + filenamesJoined + ") ";

            getWriteDb().execSQL(sql, new String[] { String.valueOf(tipo) });

            // True means only that the statement ran, even when no row matched; any exception is
            // logged and gives false.
            return true;
        } catch (Exception e) {
            GeradorLog.InsereLog1(null, "ItensEnviarRep#clearImagensEnviar", e);
        }

        return false;
    }
}
