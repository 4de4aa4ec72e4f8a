package br.com.midatec.afv.cliente;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import br.com.midatec.db.DbHelper;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * Test database: the app's template schema (src/main/sql/bancomovel.sql) in a fresh file that the
 * app's DbHelper opens through the same preference the app uses.
 */
public final class BancoDeTeste {

    private BancoDeTeste() {
    }

    public static SQLiteDatabase cria(Context context) throws IOException {
        File arquivo = new File(System.getProperty("java.io.tmpdir"), "afv-cliente-teste/bancomovel");
        arquivo.getParentFile().mkdirs();
        arquivo.delete();
        context.getSharedPreferences("aeeee", 0).edit().putString(DbHelper.EXTRA_DB_PATH, arquivo.getPath()).commit();
        DbHelper.reset();
        SQLiteDatabase db = DbHelper.getsInstance(context).getWritableDatabase();
        String sql = new String(Files.readAllBytes(Paths.get("src/main/sql/bancomovel.sql")), StandardCharsets.UTF_8)
                .replaceAll("(?m)^--.*$", "");
        for (String comando : sql.split(";")) {
            if (!comando.trim().isEmpty()) {
                db.execSQL(comando);
            }
        }
        return db;
    }

    public static void insere(SQLiteDatabase db, String tabela, Object... colunasEValores) {
        ContentValues values = new ContentValues();
        for (int i = 0; i < colunasEValores.length; i += 2) {
            values.put((String) colunasEValores[i], String.valueOf(colunasEValores[i + 1]));
        }
        db.insertOrThrow(tabela, null, values);
    }
}
