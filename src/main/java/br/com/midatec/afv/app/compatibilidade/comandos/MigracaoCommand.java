/*
 * One migration operation: it reads the Migracao settings, reports progress and log lines through
 * the callback, and may fail with MigracaoException.
 */
package br.com.midatec.afv.app.compatibilidade.comandos;

import br.com.midatec.afv.app.compatibilidade.scopedstorage.Migracao;
import br.com.midatec.afv.app.compatibilidade.scopedstorage.MigracaoCallback;
import br.com.midatec.afv.app.compatibilidade.scopedstorage.MigracaoException;

public interface MigracaoCommand {
    void execute(Migracao migracao, MigracaoCallback callback) throws MigracaoException;
}
