package br.com.midatec.afv;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import br.com.midatec.db.DbHelper;

/**
 * Test helper: a fresh copy of the template database (raw/bancomovel) that the repositories open
 * through DbHelper, as the app does after ApplicationPath.initPath.
 */
public final class BancoDeTeste {

    private BancoDeTeste() {
    }

    public static SQLiteDatabase abre(Context context) throws Exception {
        File file = new File(context.getFilesDir(), "bancomovel");
        try (InputStream in = context.getResources().openRawResource(R.raw.bancomovel);
             FileOutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        }
        context.getSharedPreferences("aeeee", 0).edit().putString(DbHelper.EXTRA_DB_PATH, file.getPath()).commit();
        DbHelper.reset();
        return DbHelper.getsInstance(context).getWritableDatabase();
    }
}
