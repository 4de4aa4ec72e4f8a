/*
 * Runs one migration type end to end and also serves as the callback its steps write to. execute
 * archives any previous log, opens a fresh log writer, builds the Migracao through MigracaoFactory
 * and deletes stray ZIP files from the legacy root. It then runs each step in order, with a start
 * line and an end line in the log around each one. The print methods write through the shared
 * mWriter, which is opened inside execute, while progress calls go on to the
 * MigracaoExecutorCallback host. The writer is flushed and closed on every exit path of execute.
 */
package br.com.midatec.afv.app.compatibilidade.scopedstorage;

import br.com.midatec.afv.app.ApplicationPath;
import br.com.midatec.afv.app.compatibilidade.comandos.LastStep;
import br.com.midatec.afv.app.compatibilidade.comandos.Step;
import br.com.midatec.afv.log.LogType;
import br.com.midatec.util.FileUtil;
import br.com.midatec.util.Utils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.Locale;

final class MigracaoExecutor implements Executor, MigracaoCallback {

    private MigracaoExecutorCallback mCallback;

    private BufferedWriter mWriter = null;

    public MigracaoExecutor(MigracaoExecutorCallback callback) {
        this.mCallback = callback;
    }

    private void insertLog(String msg) {
        insertLog(msg, true);
    }

    /**
     * An IOException is rethrown as the checked MigrationFileNotOpenException via sneakyThrow,
     * because the MigracaoCallback methods that call this declare no checked exceptions; it leaves
     * execute as a MigracaoException.
     */
    private void insertLog(String msg, boolean breakline) {
        try {
            if (mWriter != null) {
                mWriter.write(msg);
                if (breakline)
                    mWriter.newLine();
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw sneakyThrow(new MigracaoException.MigrationFileNotOpenException());
        }
    }

    @Override
    public void execute(MigracaoFactory.Tipo tipo) throws MigracaoException {
        try {
            final String rootLegacyFiles = ApplicationPath.ROOT_PATH_LEGACY;

            File migrationFile = new File(tipo.getFilePath());
            if (migrationFile.exists()) {
                // An existing log is renamed in the legacy root with an _antigo_ suffix, the value
                // of Utils.getIdData and a .txt extension, so the new run starts with an empty log
                // at the original path.
                migrationFile.renameTo(new File(rootLegacyFiles
                        .concat(FileUtil.filename(migrationFile.getName()))
                        .concat("_antigo_")
                        .concat(Utils.getIdData())
                        .concat(".txt")));

                migrationFile = new File(tipo.getFilePath());
            }

            // Creates every LogType directory before any step runs.
            for (LogType e : LogType.values()) {
                new File(e.getPath()).mkdirs();
            }

            // FileOutputStream creates or truncates the file; if it cannot be opened, the
            // IOException becomes MigrationFileNotOpenException in the catch below.
            mWriter = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(migrationFile)));

            Migracao migracao = MigracaoFactory.createMigracao(tipo);

            try {
                File root = new File(rootLegacyFiles);
                // Only .zip files in the legacy root are removed, and names starting with backup
                // are kept, which spares MigracaoFactory.BACKUP_FILE. Any failure here is
                // swallowed and the steps still run.
                File[] files = root.listFiles(file -> file != null && file.isFile() && !file.isDirectory() && file.exists()
                        && FileUtil.getExtensaoArquivoComPonto(file.getPath()).equals(".zip") && !file.getName().startsWith("backup"));

                if (files != null && files.length > 0) {
                    for (File f : files) {
                        f.delete();
                    }
                }
            } catch (Exception e) {
            }

            for (Step step : migracao.getStepsParaMigracao()) {
                println(step.generateLogInicio());

                step.execute(migracao, this);

                println(step.generateLogFim());

                // A blank line separates consecutive steps, but none is written after the
                // LastStep.
                if (!(step instanceof LastStep)) {
                    printNewLine();
                }
            }

        } catch (IOException e) {
            throw new MigracaoException.MigrationFileNotOpenException();

        } finally {
            if (mWriter != null) {
                try {
                    mWriter.flush();
                    mWriter.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void notifyProgress(@ProgressValue float progress) {
        mCallback.notifyProgress(progress);
    }

    @Override
    public void notifyProgress(@ProgressValue float progress, String message) {
        mCallback.notifyProgress(progress, message);
    }

    @Override
    public void print(int res, Object... formatArgs) {
        // -1 counts as no resource, and then nothing is written.
        if (res != -1)
            insertLog(mCallback.getString(res, formatArgs), false);
    }

    @Override
    public void print(String msg, Object... args) {
        // Formats with the pt-BR locale, so for example %.1f with 2.5 writes 2,5.
        if (msg != null)
            insertLog(String.format(
                    new Locale("pt", "BR"), msg, args), false);
    }

    @Override
    public void printNewLine() {
        insertLog("");
    }

    @Override
    public void println(int res, Object... formatArgs) {
        if (res != -1)
            insertLog(mCallback.getString(res, formatArgs));
    }

    @Override
    public void println(String msg, Object... args) {
        if (msg != null)
            insertLog(String.format(new Locale(
                            "pt", "BR"),
                    msg, args));
    }

    // Throws a checked exception from methods that do not declare it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
