/*
 * Keeps Parecer records in GUA_CLIENTEPARECER, each with a code, a client code, a text and a sent
 * flag, and manages PDF files on disk that belong to them. Binding a row also loads its Cliente
 * through ClienteRep and its document paths through Utils, so each bound Parecer costs an extra
 * client query plus a file lookup. delete removes the row first. Only when a row was actually
 * removed does it delete the matching PDFs from the client documents directory and clear their
 * pending-send entries in ItensEnviarRep. The single instance takes its context from GuaApp rather
 * than from callers.
 */
package br.com.midatec.afv.persistence;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import br.com.midatec.afv.app.ApplicationPath;
import br.com.midatec.afv.app.GuaApp;
import br.com.midatec.afv.dados.Cliente;
import br.com.midatec.afv.dados.Parecer;
import br.com.midatec.db.Repository;
import br.com.midatec.util.StringUtils;
import br.com.midatec.util.Utils;
import br.com.midatec.util.log.MyLog;

import com.google.common.base.Function;
import com.google.common.collect.Collections2;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ParecerRep extends Repository<Parecer>{

    public static final String TABLE = "GUA_CLIENTEPARECER";
    public static final String  KEY_CODIGO = "CPA_CODIGO",
                                KEY_CODIGOCLIENTE = "CPA_CODIGOCLIENTE",
                                KEY_TEXTO = "CPA_TEXTO",
                                KEY_ENVIADO ="CPA_ENVIADO";

    public static final String[] COLUMNS = { KEY_CODIGO, KEY_CODIGOCLIENTE, KEY_TEXTO, KEY_ENVIADO };

    private static ParecerRep sInstance;

    public static ParecerRep getInstance() {
        // Locking on the class means concurrent first calls still create only one instance, which
        // every caller then shares.
        synchronized (ParecerRep.class) {
            if (sInstance == null) {
                sInstance = new ParecerRep();
            }

            return sInstance;
        }
    }

    @Override
    protected Context getContext() {
        return GuaApp.getInstance();
    }

    @Override
    public boolean insert(Parecer instance) {
        if (instance == null) {
            return false;
        }

        try {
            getWriteDb().beginTransaction();
            // CONFLICT_REPLACE replaces a row that clashes on a unique key instead of failing; the
            // method reports true whenever no exception is thrown.
            getWriteDb().insertWithOnConflict(TABLE, null, bindValues(instance), SQLiteDatabase.CONFLICT_REPLACE);

            getWriteDb().setTransactionSuccessful();
        } catch (Exception e) {
            // After logging, false is returned; endTransaction in finally then runs without the
            // successful mark, so the write is rolled back.
            MyLog.d("ParecerRep#insert", e.getMessage());
            return false;
        } finally {
            getWriteDb().endTransaction();
        }
        return true;
    }

    @Override
    public boolean delete(Parecer instance) {

        int deletados;
        boolean sucesso;
        // Both the code and the client code must match, so a Parecer with the right code but
        // another client's code removes nothing.
        final String where = KEY_CODIGO + " = ? AND " + KEY_CODIGOCLIENTE + "= ?";
        final String[] argumentos = {instance.getCodigo(), instance.getCodigoCliente()};

        try {
            deletados = getWriteDb().delete(TABLE, where, argumentos);
            sucesso = deletados > 0;

            // Files are touched only after a row was actually deleted; they are found through
            // instance.getCliente(), so an instance without its Cliente set keeps its PDFs on
            // disk.
            if (sucesso) {
                deletaDocumentos(instance);
            }
        }
        catch (Exception e) {
            MyLog.e("ParecerRep#delete", e);
            sucesso = false;
        }

        return sucesso;
    }

    @Override
    public boolean update(Parecer parecer) {
        return false;
    }

    @Override
    public List<Parecer> getAll() {
        return null;
    }

    public List<Parecer> getAllByCliente(String codigoCliente) {
        final List<Parecer> retorno = new ArrayList<>();

        // A null or empty client code short-circuits to an empty list without touching the
        // database.
        if(StringUtils.isNullOrEmpty(codigoCliente)) {
            return retorno;
        }

        final String where = String.format("%s=?", KEY_CODIGOCLIENTE);
        final String[] argumentos = {codigoCliente};

        Cursor cursor = null;

        try {
            // Selects every column, so bind finds the four names it reads.
            cursor = getReadDb().query(TABLE, new String[] { "*" }, where, argumentos, null, null, null);

            while (cursor.moveToNext()) {
                retorno.add(bind(cursor));
            }
        }
        finally {
            close(cursor);
        }
        return retorno;
    }

    /**
     * Pega pareceres do cliente que ainda não foram enviados ao servidor
     * @return pareceres
     */
    public List<Parecer> getAllPareceresNaoEnviados() {
        final List<Parecer> retorno = new ArrayList<>();
        final String where = getWhereClause(KEY_ENVIADO);
        // Unsent rows are those whose sent flag matches "N", the same value bind uses as the
        // default for that column.
        final String[] argumentos = {"N"};

        Cursor cursor = null;

        try {
            cursor = getReadDb().query(TABLE, COLUMNS, where, argumentos, null, null, null);

            while (cursor.moveToNext()) {
                retorno.add(bind(cursor));
            }
        }
        finally {
            close(cursor);
        }

        return retorno;
    }

    @Override
    public Parecer getById(String codigo) {
        final Parecer parecer;
        Cursor cursor = null;

        if(codigo == null) {
            return null;
        }
        final String where = getWhereClause(KEY_CODIGO);
        final String[] argumentos = { codigo };

        try {
            cursor = getReadDb().query(TABLE, COLUMNS, where, argumentos, null, null, null);

            if (cursor.moveToNext()) {
                parecer = bind(cursor);
            } else {
                return null;
            }
        } finally {
            close(cursor);
        }
        return parecer;
    }

    @Override
    protected Parecer bind(Cursor cursor) {

        // The sent flag falls back to "N" through the default argument of getString.
        final Parecer parecer = new Parecer(getString(cursor, KEY_CODIGO),
                                            getString(cursor, KEY_TEXTO),
                                            getString(cursor, KEY_ENVIADO, "N"));
        parecer.setCodigoCliente(getString(cursor, KEY_CODIGOCLIENTE));
        // One ClienteRep lookup per row: listing n pareceres runs n extra client queries.
        parecer.setCliente(ClienteRep.getInstance(getContext()).getById(parecer.getCodigoCliente()));
        List<File> files = Utils.retornaDocumentosParecerCliente(parecer);

        // Documents are set only when at least one file was found; a null File in the list maps to
        // a null path.
        if (files != null && !files.isEmpty()) {
            parecer.setDocumentos(new ArrayList<>(
                    Collections2.transform(files,
                                    (Function<File, String>) input -> {
                                        if (input != null) {
                                            return input.getPath();
                                        }
                                        return null;
                                    }))
            );
        }

        return parecer;
    }

    private ContentValues bindValues(Parecer parecer) {
        // getValidString is applied to the caller's Parecer itself before storing, so inserting
        // changes that object's text as a side effect.
        parecer.setTexto(getValidString(parecer.getTexto()));

        final ContentValues cVA = new ContentValues();
        cVA.put(KEY_ENVIADO, parecer.getEnviado());
        cVA.put(KEY_TEXTO, parecer.getTexto());
        cVA.put(KEY_CODIGO, parecer.getCodigo());
        cVA.put(KEY_CODIGOCLIENTE, parecer.getCodigoCliente());

        return cVA;
    }


    private void deletaDocumentos(final Parecer parecer) {

        // Without a client, or with a client lacking a CGC/CPF, no prefix can be built and nothing
        // is deleted.
        if (parecer == null || parecer.getCliente() == null) {
            return;
        }

        final Cliente cliente = parecer.getCliente();

        if (cliente == null || StringUtils.isNullOrEmpty(cliente.getCgccpf())) {
           return;
        }

        final String path = ApplicationPath.getInstance().getPathDocumentosClientes();
        File clienteDocumentosDir = new File(path);

        // A missing path, or one that is not a directory, makes the whole cleanup a no-op.
        if (clienteDocumentosDir.exists() && clienteDocumentosDir.isDirectory()) {

            // The prefix is justAlphanumeric(CGC/CPF) + "_" + codigo; if that yields
            // "12345678000190" and codigo is "7", any PDF whose name starts with
            // "12345678000190_7" and not followed by another digit (parecer "70"'s) is matched.
            final String prefixoDocumento = String.format("%s_%s",
                                            StringUtils.justAlphanumeric(parecer.getCliente().getCgccpf()),
                                            parecer.getCodigo());

            // For prefix "12345678000190_7", "12345678000190_7.pdf" and "12345678000190_7_b.pdf"
            // pass, "12345678000190_71.pdf" fails the digit check, and "12345678000190_7.PDF"
            // fails because endsWith is case-sensitive.
            File[] files =
                    clienteDocumentosDir.listFiles((dir, name) -> name.endsWith(".pdf") &&
                                                                    name.startsWith(prefixoDocumento) &&
                                                                    (name.length() == prefixoDocumento.length() || !Character.isDigit(name.charAt(prefixoDocumento.length()))));

            if (files != null && files.length > 0) {

                // Paths of the matched files are gathered and handed to ItensEnviarRep after the
                // loop, so the pending-send list drops the same documents removed here.
                ArrayList<String> docPendentes =
                        new ArrayList<String>(Collections2.transform(Arrays.asList(files),

                                (Function<File, String>) input -> {
                                    if (input == null) {
                                        return "";
                                    }
                                    return input.getPath();
                                }));

                for (File file : files) {
                    if (file.exists() && file.isFile()) {
                       file.delete();
                    }
                }

                ItensEnviarRep.getInstance().clearDocumentosClienteEnviar(docPendentes);
            }
        }
    }
}
