/*
 * Keeps a local database schema up to date and records sync dates. The stored version is read from
 * GUA_BANCO, the built-in scripts with a higher version are picked, and each script runs in its
 * own transaction before its version is written back. Callers get the pending list from
 * retornaScriptsAtualizacao and pass it to atualizaBanco. SQL can also be run from a plain or
 * zipped file, and the single GUA_CONEXAO row can be replaced with a new sync date. One shared
 * instance holds the application context.
 */
package br.com.midatec.sinc.persistence;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import br.com.midatec.afv.log.GeradorLog;
import br.com.midatec.db.RepositoryHelper;
import br.com.midatec.sinc.Sincronizador;
import br.com.midatec.sinc.db.ScriptVersaoBanco;
import br.com.midatec.sinc.db.Scripts;
import br.com.midatec.util.FileUtil;

import java.io.BufferedReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

public class GerenciadorBancoRep extends RepositoryHelper implements Scripts {

    private static GerenciadorBancoRep sInstance;

    private Context mContext;
    /**
     * Copied from SCRIPTS in declaration order, and that order is kept when scripts are filtered
     * and run, not sorted by version.
     */
    private List<ScriptVersaoBanco> mScripList = new ArrayList<>();

    private GerenciadorBancoRep(Context context) {
        mContext = context;
        mScripList.addAll(Arrays.asList(SCRIPTS));
    }

    public static synchronized GerenciadorBancoRep getInstance(Context context) {
        if (sInstance == null) {
            // The application context is stored so the shared instance does not hold on to the
            // caller's context.
            sInstance = new GerenciadorBancoRep(context.getApplicationContext());
        }
        return sInstance;
    }

    @Override
    protected Context getContext() {
        return mContext;
    }

    /**
     * Stops at the first script or version update that fails. Scripts that ran before it stay
     * committed, so a later call resumes from the last recorded version. An empty list returns
     * true.
     */
    public boolean atualizaBanco(List<ScriptVersaoBanco> listaAtualizacao) {
        boolean atualizado = true;
        ScriptVersaoBanco versaoBanco = null;
        for (int i = 0; i < listaAtualizacao.size() && atualizado; i++) {
            versaoBanco = listaAtualizacao.get(i);
            atualizado = executaScriptVersao(versaoBanco);
            if (!atualizado) {
                break;
            }
            // The version is recorded after each script. For example, with version 3 and scripts 4
            // and 5, a failure in script 5 leaves the stored version at 4.
            atualizado = updateVersao(versaoBanco.getVersao());
        }
        return atualizado;
    }

    public boolean atualizaDataUltimaSincronizacao(String data) {
        boolean atualizado = true;
        getWriteDb().beginTransaction();
        try {
            // The delete and the insert share one transaction, so the table ends with exactly one
            // row, or keeps its old rows if either step fails.
            getWriteDb().execSQL("DELETE FROM GUA_CONEXAO");
            getWriteDb().execSQL("INSERT INTO GUA_CONEXAO (CNX_DATAULTIMASINCRONIZACAO, " +
                    "CNX_DATAVERIFICADOR) VALUES (?, ?)", new String[]{data, data});

            getWriteDb().setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            GeradorLog.InsereLog(GerenciadorBancoRep.class, "atualizaDataUltimaSincronizacao()", e);
            atualizado = false;
        } finally {
            getWriteDb().endTransaction();
        }

        return atualizado;
    }

    public boolean executaScript(String scriptSql) {
        boolean atualizado = true;
        try {
            // Statements are separated only by ';', so each piece between semicolons must be a
            // complete statement. Blank pieces, such as the one after a trailing ';', are skipped.
            String[] sql = scriptSql.split(Pattern.quote(";"));
            getWriteDb().beginTransaction();
            for (String value : sql) {
                value = value.trim();
                if (value.length() > 0) {
                    try {
                        getWriteDb().execSQL(value);
                    } catch (Exception e) {
                        // Columns that already exist are not treated as failures
                        if (e.getMessage().toUpperCase().contains("DUPLICATE COLUMN NAME")) {
                            e.printStackTrace();
                        } else {
                            GeradorLog.InsereLog(GerenciadorBancoRep.class, "executaScript()", e);
                            e.printStackTrace();
                            atualizado = false;
                            // Leaving without marking success makes endTransaction roll back every
                            // statement of this script that has already run.
                            break;
                        }
                    }
                }
            }

            if (atualizado) {
                getWriteDb().setTransactionSuccessful();
            }
        } catch (Exception e) {
            GeradorLog.InsereLog(GerenciadorBancoRep.class, "executaScript ", e);
            e.printStackTrace();
            atualizado = false;
        } finally {
            getWriteDb().endTransaction();
        }

        return atualizado;
    }

    private boolean executaScriptVersao(ScriptVersaoBanco versaoBanco) {
        return executaScript(versaoBanco.getScript());
    }

    /**
     * Returns true only when the script runs fully and the read file has been deleted. A failed
     * file stays on disk.
     */
    public boolean executaScriptArquivo(Context context, String caminhoArquivo, String diretorio) {
        List<String> nomeArquivo = new ArrayList<>();
        StringBuilder sql = new StringBuilder();

        try {
            if (FileUtil.ehZip(caminhoArquivo)) {
                nomeArquivo = FileUtil.descompactaArquivoZipExtensao(caminhoArquivo, diretorio,
                        "*");
            } else {
                nomeArquivo.add(caminhoArquivo);
            }

            // For a zip, only the first extracted file is read.
            BufferedReader bufferedInputStream = Sincronizador.getInstance(context).leArquivo(nomeArquivo.get(0));
            String strLine;

            // Lines are joined with a line break, so words and line comments stay separate.
            try {
                while ((strLine = bufferedInputStream.readLine()) != null) {
                    sql.append(strLine).append('\n');
                }
            } finally {
                bufferedInputStream.close();
            }

            if (executaScript(sql.toString())) {
                FileUtil.deletaArquivo(nomeArquivo.get(0));
                return true;
            }
        } catch (Exception e) {
            GeradorLog.InsereLog(GerenciadorBancoRep.class, "executaScriptArquivo() -" +
                    caminhoArquivo, e);
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Example: stored version 3 with scripts 1 to 5 yields scripts 4 and 5. An unreadable version
     * (-1) yields an empty list, so no script is picked.
     */
    public List<ScriptVersaoBanco> retornaScriptsAtualizacao() {
        int versaoAtual = retornaVersaoBanco();
        List<ScriptVersaoBanco> scriptList = new ArrayList<>();

        if (versaoAtual >= 0) {
            for (ScriptVersaoBanco script : this.mScripList) {
                if (script.getVersao() > versaoAtual) {
                    scriptList.add(script);
                }
            }
        }

        return scriptList;
    }

    /**
     * Returns -1 when the query throws or GUA_BANCO has no row, and otherwise the first row's
     * value.
     */
    public int retornaVersaoBanco() {
        Cursor cursor = null;
        int versao = -1;
        try {
            cursor = getReadDb().rawQuery("SELECT BNC_VERSAO FROM GUA_BANCO ", null);

            if (cursor.moveToNext()) {
                versao = cursor.getInt(0);
            }

        } catch (Exception e) {
            GeradorLog.InsereLog(GerenciadorBancoRep.class, "retornaVersaoBanco", e);
        } finally {
            close(cursor);
        }
        return versao;
    }

    public boolean updateVersao(int versao) {
        ContentValues contentValues = new ContentValues();
        boolean atualizado = false;

        contentValues.put("BNC_VERSAO", versao);

        getWriteDb().beginTransaction();
        try {
            // The null where clause updates every row of GUA_BANCO, and the return value is the
            // number of rows changed. An empty table therefore gives false, and atualizaBanco then
            // stops even though the script already committed.
            long id = getWriteDb().update("GUA_BANCO", contentValues, null, null);
            getWriteDb().setTransactionSuccessful();
            if (id > 0)
                atualizado = true;
        } catch (Exception e) {
            GeradorLog.InsereLog(GerenciadorBancoRep.class, "updateVersao", e);
            return false;
        } finally {
            getWriteDb().endTransaction();
        }
        return atualizado;
    }
}
