/*
 * Decides, from persisted flags and the migration logs, whether each migration type still needs to
 * run. A log counts as proof of success only when it sits in the legacy root, has the .log
 * extension and ends with a line matching REGEX_SUCCESSLINE. Once proven, the result is stored in
 * GuaSharedRep, so later calls skip the file check. It also reports whether a migration was
 * attempted today and shows the incomplete-migration alert.
 */
package br.com.midatec.afv.app.compatibilidade.scopedstorage;

import android.content.Context;
import android.content.DialogInterface;

import br.com.midatec.afv.R;
import br.com.midatec.afv.app.ApplicationPath;
import br.com.midatec.afv.log.GeradorLog;
import br.com.midatec.sinc.persistence.GuaSharedRep;
import br.com.midatec.util.DataUtil;
import br.com.midatec.util.FileUtil;
import br.com.midatec.util.GuaDialog;
import br.com.midatec.util.StringUtils;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Calendar;

public class MigracaoHelper {

    /**
     * The whole line is pipe-separated fields: the literal migration-successfully, a date as four,
     * two and two digits, a time as three pairs of digits, then END.
     */
    private static final String REGEX_SUCCESSLINE = "^\\|migration-successfully\\|([0-9]{4})-([0-9]{2})-([0-9]{2})\\|([0-9]{2}):([0-9]{2}):([0-9]{2})\\|END\\|$";

    public static boolean canCriarNovoBanco() {
        return isUsingScopedStorage();
    }

    /**
     * Returns true when extra files still need migrating. A missing or empty legacy root means
     * there is nothing to do, and any exception answers true so the work is tried again.
     */
    public static boolean hasExtraFilesToProcess() {
        try {
            if (GuaSharedRep.getInstance().isMigratedExtraFiles()) {
                return false;
            }

            File root = new File(ApplicationPath.ROOT_PATH_LEGACY);
            if (!root.exists())
                return false;

            File[] files = root.listFiles();
            if (files == null || files.length == 0)
                return false;

            MigracaoFactory.Tipo tipo = MigracaoFactory.Tipo.EXTRA_FILES;
            File migrateFile = new File(tipo.getFilePath());

            // The log must both exist and be among the listed entries of the root, as compared by
            // File.equals, and it must pass the last-line check.
            if (!migrateFile.exists() || !Arrays.asList(files).contains(migrateFile) || !verificaMigrateFile(migrateFile, tipo.getExtension())) {
                return true;
            }

            // Stores the success so the next call returns false at the first check.
            GuaSharedRep.getInstance().putMigratedExtraFiles(true);
        } catch (Exception e) {
            GeradorLog.InsereLog1(null, "MigracaoHelper#hasExtraFilesToProcess", e);
            return true;
        }

        return false;
    }

    /**
     * Unlike hasExtraFilesToProcess, an exception here answers false, so compatibility is not
     * assumed.
     */
    public static boolean hasCompatibilidadeImplementada() {
        try {
            if (isUsingScopedStorage()) {
                return true;
            }

            File root = new File(ApplicationPath.ROOT_PATH_LEGACY);
            if (!root.exists()) {
                return true;
            }

            File[] files = root.listFiles();
            if (files == null || files.length == 0) {
                return true;
            }

            MigracaoFactory.Tipo tipo = MigracaoFactory.Tipo.CRUCIAL_FILES;
            File migrateFile = new File(tipo.getFilePath());

            if (!migrateFile.exists() || !Arrays.asList(files).contains(migrateFile) || !verificaMigrateFile(migrateFile, tipo.getExtension())) {
                return false;
            }

            GuaSharedRep.getInstance().putCompativelScopedStorage(true);
            return true;
        } catch (Exception e) {
            GeradorLog.InsereLog1(null, "MigracaoHelper#hasCompatibilidadeImplementada", e);
        }

        return false;
    }

    public static boolean isUsingScopedStorage() {
        return GuaSharedRep.getInstance().isCompativelScopedStorage();
    }

    public static void showErrorMigracao(Context context, DialogInterface.OnClickListener listener) {
        GuaDialog.showAlertaOk(context, R.string.migracao_dados_incompleta, R.string.fale_suporte, listener);
    }

    /**
     * True only when the stored last attempt falls on the current date; a missing value or a parse
     * failure answers false.
     */
    public static boolean tentouHoje() {
        String lastTentativa = GuaSharedRep.getInstance().getLastTentativaMigracao();
        if (lastTentativa == null) {
            return false;
        }

        int comparaSomenteData = 0;
        try {
            comparaSomenteData = DataUtil.comparaSomenteData(DataUtil.toCalendar(lastTentativa), Calendar.getInstance());
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return comparaSomenteData == 0;
    }

    private static boolean verificaMigrateFile(File migrateFile, String extension) {
        if (migrateFile == null || !migrateFile.exists()) return false;

        if (!extension.equals(FileUtil.getExtensaoArquivoComPonto(migrateFile.getPath()))) {
            return false;
        }

        try {
            String lastLine = FileUtil.getLastLine(migrateFile);
            // A null or empty last line fails before the regex is applied.
            return !StringUtils.isNullOrEmpty(lastLine) && lastLine.matches(REGEX_SUCCESSLINE);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }
}
