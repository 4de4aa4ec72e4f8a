/*
 * Stores the authenticated user in a local SQLite database through one shared helper that
 * getInstance creates from the application context. onCreate builds the users table, keyed on the
 * combination of cnpj, representante, preposto and device. It also builds a log table and two
 * triggers that append a comma-joined copy of each inserted or updated user row to that log.
 * addUser writes a row with replace-on-conflict inside a transaction, and getUser reads back the
 * first row; each opens the database and closes it in its finally block before returning.
 */
package br.com.midatec.sinc.persistence;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import br.com.midatec.sinc.model.User;

public class AutenticadorDB extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "chinaInBox";
    private static final String TABLE_USERS = "users";

    // User Table Columns
    private static final String KEY_USER_ANDROID_ID = "androidId";
    private static final String KEY_USER_CNPJ = "cnpj";
    private static final String KEY_USER_REPRESENTANTE = "representante";
    private static final String KEY_USER_PREPOSTO = "preposto";
    private static final String KEY_USER_DEVICE = "device";

    private static final int DATABASE_VERSION = 1;
    /**
     * Set once by getInstance under the class lock, so all callers share one helper and one
     * underlying database.
     */
    private static AutenticadorDB sInstance;

    public static synchronized AutenticadorDB getInstance(Context context) {

        // Use the application context, which will ensure that you
        // don't accidentally leak an Activity's context.
        if (sInstance == null) {
            sInstance = new AutenticadorDB(context.getApplicationContext());
        }
        return sInstance;
    }

    /**
     * Constructor should be private to prevent direct instantiation.
     * make call to static method "getInstance()" instead.
     */
    private AutenticadorDB(Context context) {
        // The version given here is compared with the one stored in the file when the database is
        // first opened, which decides whether onCreate or onUpgrade runs.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onConfigure(SQLiteDatabase db) {
        super.onConfigure(db);
    }

    /**
     * Called only when the stored version is lower than DATABASE_VERSION; with an empty body,
     * raising the version by itself leaves existing tables and triggers as they are.
     */
    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int i, int i1) {

    }

    /**
     * Built at construction, so it is ready when onCreate runs. Rows clash only when cnpj,
     * representante, preposto and device all match, whatever androidId holds, so the same first
     * three values on a new device give a second row. SQLite lets a non-integer primary key column
     * hold null and treats nulls as distinct, so a row with a null key field never replaces
     * another.
     */
    String CREATE_TABLE_USERS = "CREATE TABLE " + TABLE_USERS +
            " (" +
            KEY_USER_CNPJ + " TEXT " +
            "," + KEY_USER_REPRESENTANTE + " TEXT " +
            "," + KEY_USER_PREPOSTO + " TEXT " +
            "," + KEY_USER_DEVICE + " TEXT " +
            "," + KEY_USER_ANDROID_ID + " TEXT " +
            ", PRIMARY KEY ( " +
                KEY_USER_CNPJ + "," + KEY_USER_REPRESENTANTE + ", " + KEY_USER_PREPOSTO + ", " + KEY_USER_DEVICE +
            " ) " +
            " ); ";

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Long runs of spaces and tabs in these statements are only whitespace; datetime("now")
        // stamps each log row in UTC.
        String CREATE_TABLE_LOG = "\tCREATE TABLE log (                             id   INTEGER  PRIMARY KEY AUTOINCREMENT,    tipo TEXT,                                  time DATETIME,                              old  TEXT,                                  new  TEXT                               );                                          ";

        // Logs type "i" with the new row as cnpj,representante,preposto,device,androidId; since ||
        // yields null when any operand is null, a row with any null field is logged with a null
        // new value.
        String CREATE_TRIGGER_INSERT = "\tCREATE TRIGGER log_insert_user                                                                \tAFTER INSERT                                                                                  \t   ON users                                                                         \tFOR EACH ROW                                                                                  \tBEGIN                                                                                         \tINSERT INTO log (                                                                             \t               tipo,                                                                          \t               time,                                                                          \t               new                                                                            \t           )                                                                                  \t           VALUES (                                                                           \t               \"i\",                                                                             \t               datetime(\"now\"),                                                                 \t              NEW.cnpj || \",\" || NEW.representante || \",\" || NEW.preposto ||  \",\" || NEW.device || \",\" || NEW.androidId  \t           );                                                                                 \tEND;                                                                                          ";

        // Logs type "u" with old and new snapshots in the same order, but fires only for UPDATE
        // statements that set a listed column; addUser's REPLACE deletes and reinserts the
        // clashing row, so those writes reach the insert trigger instead.
        String CREATE_TRIGGER_UPDATE = "\t\t\tCREATE TRIGGER log_update_user                                                                \t         AFTER UPDATE OF id,                                                                          \tcnpj,                                                                                                 \trepresentante,                                                                                        \tpreposto                                                                                              \t            ON users                                                                        \t      FOR EACH ROW                                                                                    \tBEGIN                                                                                                 \t    INSERT INTO log (                                                                                 \t                        tipo,                                                                         \t                        time,                                                                         \t                        old,                                                                          \t                        new                                                                           \t                    )                                                                                 \t                    VALUES (                                                                          \t                        \"u\",                                                                            \t                        datetime(\"now\"),                                                                \t                        OLD.cnpj || \",\" || OLD.representante || \",\" || OLD.preposto || \",\" || OLD.device || \",\" || OLD.androidId, \t                        NEW.cnpj || \",\" || NEW.representante || \",\" || NEW.preposto || \",\" || NEW.device || \",\" || NEW.androidId   \t                    );                                                                                \tEND;                                                                                                                                                                                                           ";


        // SQLiteOpenHelper runs onCreate in a transaction, so if any statement throws, none of
        // these objects are kept; users must exist before the triggers declared on it.
        db.execSQL(CREATE_TABLE_USERS);
        db.execSQL(CREATE_TABLE_LOG);
        db.execSQL(CREATE_TRIGGER_INSERT);
        db.execSQL(CREATE_TRIGGER_UPDATE);
    }

    /**
     * Reads columns by name, so their order in the result does not matter; the cursor must already
     * be on a row.
     */
    private User userFromCursor(Cursor cursor) {
        User user = new User();
        user.setAndroidId(cursor.getString(cursor.getColumnIndex(KEY_USER_ANDROID_ID)));
        user.setCnpj(cursor.getString(cursor.getColumnIndex(KEY_USER_CNPJ)));
        user.setRepresentante(cursor.getString(cursor.getColumnIndex(KEY_USER_REPRESENTANTE)));
        // The column is TEXT but read with getInt, so SQLite converts the text, e.g. "12" becomes
        // 12.
        user.setPreposto(cursor.getInt(cursor.getColumnIndex(KEY_USER_PREPOSTO)));
        user.setDevice(cursor.getString(cursor.getColumnIndex(KEY_USER_DEVICE)));
        return user;
    }

    /**
     * Insert or replace a user in the database.
     *
     * @param user the user to be inserted or replaced
     * @return the row id of the inserted row, or -1 if it could not be inserted
     */
    public long addUser(User user) {
        ContentValues values = new ContentValues();
        values.put(KEY_USER_ANDROID_ID, user.getAndroidId());
        values.put(KEY_USER_CNPJ, user.getCnpj());
        values.put(KEY_USER_REPRESENTANTE, user.getRepresentante());
        values.put(KEY_USER_PREPOSTO, user.getPreposto());
        values.put(KEY_USER_DEVICE, user.getDevice());

        long userId = -1;
        SQLiteDatabase db = null;
        try {
            db = this.getWritableDatabase();
            // endTransaction in finally commits only if setTransactionSuccessful was reached, and
            // otherwise rolls back.
            db.beginTransaction();
            // replaces an existing row with the same primary key
            userId = db.insertWithOnConflict(TABLE_USERS, null, values, SQLiteDatabase.CONFLICT_REPLACE);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            // Any failure, including opening the database, is logged and swallowed, so the method
            // returns -1 instead of throwing.
            Log.d("TAG", "Error while trying to add post to database");
        } finally {
            if (db != null) {
                db.endTransaction();
                db.close();
            }
        }
        return userId;
    }

    public User getUser() {
        User user = null;
        Cursor cursor = null;
        SQLiteDatabase db = null;
        try {
            //User Login Query
            db = this.getReadableDatabase();
            // No selection, order or limit: every row is fetched in an order SQLite chooses, and
            // only the first is used.
            cursor = db.query(TABLE_USERS, new String[]{"*"}, null, null, null, null, null, null);

            // An empty table leaves user null; when several rows exist, the one returned is not
            // fixed by the query.
            if (cursor.moveToNext()) {
                user = userFromCursor(cursor);

            }
        } catch (Exception e) {
            Log.d("TAG", "Error while trying retrieve all users");
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }

            if (db != null && db.isOpen()) {
                db.close();
            }
        }

        return user;
    }


}
