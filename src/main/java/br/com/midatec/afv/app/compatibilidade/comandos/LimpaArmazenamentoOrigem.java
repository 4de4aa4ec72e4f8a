/*
 * Deletes the origin copies of the moved folders. execute gathers the files of every pathsToMove
 * folder under every origin directory and reports a quarter of its progress range as spent.
 * removeFiles then deletes each file, logs OK or a failure, and advances progress by an equal
 * share of the remaining range.
 */
package br.com.midatec.afv.app.compatibilidade.comandos;

import br.com.midatec.afv.app.compatibilidade.scopedstorage.Migracao;
import br.com.midatec.afv.app.compatibilidade.scopedstorage.MigracaoCallback;
import br.com.midatec.util.FileUtil;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

public class LimpaArmazenamentoOrigem extends Step {

    public LimpaArmazenamentoOrigem(String title, float progressMin, float progressMax) {
        super(title, progressMin, progressMax);
    }

    private void removeFiles(Set<String> filePaths, MigracaoCallback callback, float progress, float totalProgress) {
        // Example: a remaining range of 15 over 5 files gives 3 per file; with no files the
        // divisor is 1 and the loop never runs.
        float incremental = calculateFilePercent(filePaths, totalProgress);

        for(String filePath : filePaths) {
            File file = new File(filePath);
            boolean todosRemovidos = file.delete();

            callback.println("REMOVENDO %s -> %s ", filePath, todosRemovidos ? "OK" : "FALHA AO REMOVER");

            progress += incremental;
            callback.notifyProgress(progress);
        }
    }

    @Override
    public void execute(Migracao migracao, MigracaoCallback callback) {
        callback.notifyProgress(progressMin, title);

        // A set keeps a path found twice from being deleted and logged twice.
        Set<String> filePaths = new HashSet<>();
        for(File pathOrigem : migracao.getPathsOrigem()) {
            for (String forder : migracao.getPathsToMove()) {
                filePaths.addAll(FileUtil.getFilesByDirectory(
                        pathOrigem.getPath().concat("/").concat(forder))
                );
            }
        }

        float progress = progressMin + ((progressMax - progressMin) / 4);

        callback.notifyProgress(progress, title);

        removeFiles(filePaths, callback, progress, progressMax - progress);

        callback.notifyProgress(progressMax, title);

    }
}
