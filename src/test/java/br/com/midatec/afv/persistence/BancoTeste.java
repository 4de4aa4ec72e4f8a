package br.com.midatec.afv.persistence;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import br.com.midatec.afv.R;
import br.com.midatec.db.DbHelper;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * Test fixture: a fresh copy of the template database (res/raw/bancomovel) as the app's
 * database, and the repository singletons forgotten, so each test starts on an empty schema.
 */
public final class BancoTeste {

    private BancoTeste() {
    }

    public static SQLiteDatabase novo(Context context, Class<?>... repositorios) throws Exception {
        File arquivo = new File(context.getFilesDir(), "Teste/Banco/bancomovel");
        arquivo.getParentFile().mkdirs();
        try (InputStream in = context.getResources().openRawResource(R.raw.bancomovel)) {
            Files.copy(in, arquivo.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        context.getSharedPreferences("aeeee", 0).edit().putString(DbHelper.EXTRA_DB_PATH, arquivo.getPath()).commit();
        DbHelper.reset();
        esquece(repositorios);
        return DbHelper.getsInstance(context).getWritableDatabase();
    }

    /**
     * The repositories are singletons holding the context of the test that created them.
     */
    public static void esquece(Class<?>... repositorios) throws Exception {
        for (Class<?> repositorio : repositorios) {
            Field instancia = repositorio.getDeclaredField("sInstance");
            instancia.setAccessible(true);
            instancia.set(null, null);
        }
    }
}
