/*
 * Keeps audit snapshots of orders in a local SQLite table named log and purges old ones. log
 * serializes a Pedido to pretty-printed JSON and inserts it with the current timestamp.
 * clearLogsAntigos deletes rows older than thirty days. Both open a write transaction, mark it
 * successful only after the statement runs, and end it in finally, so a failed statement is rolled
 * back.
 */
package br.com.midatec.util;

import android.content.Context;

import br.com.midatec.afv.app.GuaApp;
import br.com.midatec.afv.dados.Pedido;
import br.com.midatec.afv.log.GuaLog;
import br.com.midatec.db.RepositoryHelper;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.text.SimpleDateFormat;
import java.util.Date;

public class AuditableLog extends RepositoryHelper {
    @Override
    protected Context getContext() {
        return GuaApp.getInstance();
    }

    public void log(final Pedido pedido) {
        try {
            getWriteDb().beginTransaction();
            // This text layout is one SQLite's julianday can parse, which the cleanup query
            // depends on.
            String date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
            Gson gson = new GsonBuilder().setPrettyPrinting().create();
            getWriteDb().execSQL("insert into log (date,value) values (?,?)", new String[]{date, gson.toJson(pedido)});
            getWriteDb().setTransactionSuccessful();
        } catch (final OutOfMemoryError e) {
            GuaLog.getInstance().e("Inserindo log " + pedido.getNumeroPedidoERP(), new Exception(e));
        } finally {
            getWriteDb().endTransaction();
        }
    }

    public void clearLogsAntigos() {
        try {
            getWriteDb().beginTransaction();
            // The julianday difference is in days, so rows more than 30 days old are removed.
            getWriteDb().execSQL("DELETE FROM log where (julianday('now') - julianday(date) > 30)");
            getWriteDb().setTransactionSuccessful();
        } catch (Exception e) {
            GuaLog.getInstance().e("Limpando log: ", new Exception(e));
        } finally {
            getWriteDb().endTransaction();
        }
    }
}
