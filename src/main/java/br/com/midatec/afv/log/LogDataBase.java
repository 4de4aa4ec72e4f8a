/*
 * SQLite helper for a single log table of (date, event, value) rows, where value is an object
 * serialized to pretty-printed JSON with Gson. add and del build an event label and pass it to
 * log, which inserts on a new background thread. clearLogsAntigos deletes rows older than 30 days
 * on the caller's thread. Errors in both paths go to GuaLog rather than to the caller.
 */
package br.com.midatec.afv.log;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.google.common.base.Strings;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.text.SimpleDateFormat;
import java.util.Date;

public class LogDataBase extends SQLiteOpenHelper {

    private static LogDataBase sInstance;
    private static final String ADD = "add";
    private static final String DEL = "del";

    /**
     * The database file name comes from the path stored under "extra_db_path" in the "aeeee"
     * preferences. For "/x/Banco/bancomovel" the prefix is "/x/" and the file is
     * "/x/.logdatabase.db". Later calls ignore context and return the first instance.
     */
    public static synchronized LogDataBase getsInstance(Context context) {
        if (sInstance == null) {
            SharedPreferences aeeee = context.getSharedPreferences("aeeee", Context.MODE_PRIVATE);
            String extra_db_path = aeeee.getString("extra_db_path", "");
            String prefix = extra_db_path.replace("Banco/bancomovel", "");
            sInstance = new LogDataBase(context.getApplicationContext(), prefix);
        }
        return sInstance;
    }

    public LogDataBase(Context context, String prefix) {
        super(context, prefix + ".logdatabase" + ".db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        // date is stored as text "yyyy-MM-dd HH:mm:ss", a form that julianday in clearLogsAntigos
        // can parse.
        sqLiteDatabase.execSQL("" +
                " CREATE TABLE log " +
                "(" +
                "    date  DATE," +
                "    event TEXT(20)," +
                "    value TEXT (5120)" +
                " );");
    }

    /**
     * The constructor passes schema version 1, so this runs only once that number is raised.
     */
    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int i, int i1) {

    }

    /**
     * Starts a new thread for every call and returns at once, so inserts from separate calls may
     * land in any order. Inside the thread, OutOfMemoryError and runtime exceptions are logged.
     */
    private void log(final Object value, final String event) {
        new Thread(new Runnable() {
            public void run() {
                SQLiteDatabase writableDatabase = null;
                try {
                    writableDatabase = getWritableDatabase();
                    writableDatabase.beginTransaction();
                    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    String now = format.format(new Date());
                    Gson create = new GsonBuilder().setPrettyPrinting().create();
                    String jsonValue = create.toJson(value);
                    // Bind arguments keep the event label and the JSON text out of the SQL string
                    // itself.
                    writableDatabase.execSQL("insert into log (date,event,value) values (?,?,?)", new String[]{now, event, jsonValue});
                    writableDatabase.setTransactionSuccessful();
                } catch (OutOfMemoryError e) {
                    GuaLog.getInstance().e("Inserindo log ", new Exception(e));
                } catch (RuntimeException e) {
                    GuaLog.getInstance().e("Inserindo log ", new Exception(e));
                } finally {
                    // If setTransactionSuccessful did not run, endTransaction rolls the insert
                    // back, so a failed serialization leaves no partial row.
                    if (writableDatabase != null && writableDatabase.inTransaction()) {
                        writableDatabase.endTransaction();
                    }
                }
            }
        }).start();


    }

    public void add(Object value) {
        add(null, value);
    }

    public void clearLogsAntigos() {
        SQLiteDatabase writableDatabase = null;
        try {
            writableDatabase = getWritableDatabase();
            writableDatabase.beginTransaction();
            // The julianday difference is measured in days. A row stamped 31 days earlier gives 31
            // > 30 and is deleted, while one stamped 10 days earlier stays.
            writableDatabase.execSQL("DELETE FROM log where (julianday('now') - julianday(date) > 30)");
            writableDatabase.setTransactionSuccessful();
        } catch (Exception e) {
            GuaLog.getInstance().e("Limpando log: ", new Exception(e));
        } finally {
            if (writableDatabase != null && writableDatabase.inTransaction()) {
                writableDatabase.endTransaction();
            }
        }
    }

    public void del(Object value) {
        del(null, value);
    }

    public void add(String objectName, Object value) {
        // A non-empty objectName gives a label such as "add:Item", while null or empty gives plain
        // "add". del builds its labels the same way.
        log(value, !Strings.isNullOrEmpty(objectName) ? ADD + ":" + objectName : ADD);
    }

    public void del(String objectName, Object value) {
        log(value, !Strings.isNullOrEmpty(objectName) ? DEL + ":" + objectName : DEL);
    }
}
