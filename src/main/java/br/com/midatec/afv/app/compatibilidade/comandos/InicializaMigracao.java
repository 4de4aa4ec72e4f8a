/*
 * Opening step of a migration: it moves progress from its minimum to its maximum around one start
 * marker line holding today's date and the full time. As a StepSemLogPadrao, it produces no
 * standard start or end log lines.
 */
package br.com.midatec.afv.app.compatibilidade.comandos;

import br.com.midatec.afv.app.compatibilidade.scopedstorage.Migracao;
import br.com.midatec.afv.app.compatibilidade.scopedstorage.MigracaoCallback;
import br.com.midatec.util.DataUtil;

public class InicializaMigracao extends StepSemLogPadrao {
    public InicializaMigracao(String title, float progressMin, float progressMax) {
        super(title, progressMin, progressMax);
    }

    @Override
    public void execute(Migracao migracao, MigracaoCallback callback) {
        callback.notifyProgress(progressMin, title);
        callback.println("|migration-start|%s|%s|START|", DataUtil.getHoje(), DataUtil.getHoraCompleta());
        callback.notifyProgress(progressMax, title);
    }

}
