/*
 * Moves the pathsToMove folders of every origin directory to the destination by renaming each
 * file. It collects the files into a set and jumps to a quarter of its progress range. For each
 * file it creates any missing parent folders, takes MD5 checksums before and after File.renameTo,
 * and logs OK, an invalid checksum or a move failure. Each file adds an equal share of the
 * remaining three quarters.
 */
package br.com.midatec.afv.app.compatibilidade.comandos;

import br.com.midatec.afv.app.compatibilidade.scopedstorage.Migracao;
import br.com.midatec.afv.app.compatibilidade.scopedstorage.MigracaoCallback;
import br.com.midatec.util.FileUtil;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

public class MoveArquivos extends Step {
    public MoveArquivos(String title, float progressMin, float progressMax) {
        super(title, progressMin, progressMax);
    }

    @Override
    public void execute(Migracao migracao, MigracaoCallback callback) {
        callback.notifyProgress(progressMin, title);

        String pathOrigem = migracao.getPathOrigem();
        String pathDestino = migracao.getPathDestino();

        Set<String> filePaths = new HashSet<>();
        for(File file: migracao.getPathsOrigem()) {
            for (String forder : migracao.getPathsToMove()) {
                filePaths.addAll(FileUtil.getFilesByDirectory(
                        file.getPath().concat("/").concat(forder))
                );
            }
        }

        // Despite its name, totalProgress ends up as the per-file increment. Example: a range of
        // 40 to 80 starts the files at 50, and 30 over 3 files gives 10 each, ending at 80.
        float totalProgress = progressMin + ((progressMax - progressMin) / 4);
        totalProgress = calculateFilePercent(filePaths, progressMax - totalProgress);

        float progress = progressMin + ((progressMax - progressMin) / 4);

        callback.notifyProgress(progress, title);

        for(String pathOrigemFile : filePaths) {
            File file = new File(pathOrigemFile);
            // String.replace changes every occurrence of the origin root in the path, not just the
            // leading one.
            String pathDestinoFile = pathOrigemFile.replace(pathOrigem, pathDestino);

            File destFile = new File(pathDestinoFile);
            if(destFile.getParent() != null && (destFile.getParentFile() == null || !destFile.getParentFile().exists())) {
                new File(destFile.getParent()).mkdirs();
            }

            //Checksum antes de mover
            String checksumOrigem = FileUtil.generateMD5Checksum(pathOrigemFile);

            //Move o arquivo origem para o destino
            boolean success = file.renameTo(destFile);

            //Checksum depois de mover
            String checksumDestino = FileUtil.generateMD5Checksum(pathDestinoFile);
            // A null checksum after the move fails validation even when the rename succeeded.
            boolean validChecksum = checksumDestino != null && checksumDestino.equals(checksumOrigem);
            boolean isValid = success && validChecksum;

            String message;
            if(isValid) {
                message = "OK - CHECKSUM VALIDO";
            } else if(success) {
                // When the checksums differ, the moved file is renamed back to the origin, and
                // the message shows whether that rename worked.
                message = (destFile.renameTo(file) ? "DEVOLVIDO A ORIGEM - " : "") + "CHECKSUM INVALIDO";
            } else {
                // When renameTo reports failure, nothing more is tried for this file and the loop
                // moves on.
                message = "FALHA AO MOVER";
            }

            callback.println("MOVENDO %s -> %s (%s)", pathOrigemFile, pathDestinoFile, message);

            progress += totalProgress;

            callback.notifyProgress(progress);
        }


        callback.notifyProgress(progressMax, title);
    }
}
