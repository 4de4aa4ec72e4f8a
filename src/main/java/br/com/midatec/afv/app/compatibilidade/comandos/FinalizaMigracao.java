/*
 * Closing step of a migration: it reports its start progress, prints an end marker with today's
 * date and the full time, and creates an empty file at the destination path with .nomedia
 * appended. It then reports its end progress.
 */
package br.com.midatec.afv.app.compatibilidade.comandos;

import br.com.midatec.afv.app.compatibilidade.scopedstorage.Migracao;
import br.com.midatec.afv.app.compatibilidade.scopedstorage.MigracaoCallback;
import br.com.midatec.util.DataUtil;

import java.io.File;
import java.io.IOException;

public class FinalizaMigracao extends LastStep {
    public FinalizaMigracao(String title, float progressMin, float progressMax) {
        super(title, progressMin, progressMax);
    }

    @Override
    public void execute(Migracao migracao, MigracaoCallback callback) {

        callback.notifyProgress(progressMin, title);
        callback.print("|migration-successfully|%s|%s|END|", DataUtil.getHoje(), DataUtil.getHoraCompleta());

        // A failure to create the file only prints the stack trace, so the step still reaches its
        // maximum progress.
        try {
            new File(migracao.getPathDestino().concat(".nomedia")).createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }

        callback.notifyProgress(progressMax, title);
    }
}
