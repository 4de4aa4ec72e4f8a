/*
 * Checks before migrating that the destination has room. For each origin directory it adds the
 * size of the folders to copy plus the size of the backup folders scaled by a compression factor.
 * It throws SemEspacoException when the total exceeds 90% of the free space at the destination.
 * Progress jumps to the midpoint of its range at the start.
 */
package br.com.midatec.afv.app.compatibilidade.comandos;

import br.com.midatec.afv.R;
import br.com.midatec.afv.app.compatibilidade.scopedstorage.Migracao;
import br.com.midatec.afv.app.compatibilidade.scopedstorage.MigracaoCallback;
import br.com.midatec.afv.app.compatibilidade.scopedstorage.MigracaoException;
import br.com.midatec.util.AndroidUtil;
import br.com.midatec.util.FileUtil;

import java.io.File;

public class VerificaArmazenamento extends Step {

    /**
     * The backup folder size is multiplied by 0.38 to give the space counted for its zip, and only
     * 0.9 of the free space is treated as usable.
     */
    private static final double FATOR_COMPRESSION = 0.38;
    private static final double FATOR_ARMAZENAMENTO = 0.9;

    public VerificaArmazenamento(String title, float progressMin, float progressMax) {
        super(title, progressMin, progressMax);
    }

    @Override
    public void execute(Migracao migracao, MigracaoCallback callback) throws MigracaoException.SemEspacoException {

        callback.notifyProgress(progressMin + ((progressMax - progressMin) / 2), title);

        double tamDisponivel = AndroidUtil.getAvailableStorageSizeMB(migracao.getPathDestino());
        callback.println(R.string.compatibilidade_step_2_tam_disponivel, numberToString(tamDisponivel));

        double spaceNeeded = 0;
        for(int i = 0, tam = migracao.getPathsOrigem().length; i < tam; i++) {
            File pathRoot = migracao.getPathsOrigem()[i];

            for(String pathToCopy : migracao.getPathsToCopy()) {
                spaceNeeded += FileUtil.calculateDirectorySizeMB(pathRoot.getPath().concat(pathToCopy));
            }

            double zipSpaceNeeded = 0;
            for(String pathToBackup : migracao.getPathsBackup()) {
                zipSpaceNeeded += FileUtil.calculateDirectorySizeMB(pathRoot.getPath().concat(pathToBackup));
            }

            spaceNeeded += zipSpaceNeeded * FATOR_COMPRESSION;
        }

        callback.println(R.string.compatibilidade_step_2_tam_necessario, numberToString(spaceNeeded));

        // Example: 1000 MB free allows 900; copy folders of 500 MB plus 1000 MB of backup folders,
        // counted as 380, need 880 and pass. The negated comparison also throws when either value
        // is NaN.
        if(!(tamDisponivel * FATOR_ARMAZENAMENTO >= spaceNeeded)) {
            callback.println(R.string.compatibilidade_step_2_sem_espaco);
            throw new MigracaoException.SemEspacoException();
        }

        callback.notifyProgress(progressMax);
    }
}
