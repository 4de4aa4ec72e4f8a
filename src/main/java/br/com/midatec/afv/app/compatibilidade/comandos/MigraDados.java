/*
 * Copies the pathsToCopy folders of each origin directory into the destination. For each origin,
 * execute collects the files and maps each one to a destination path by swapping the origin root
 * for the destination root. It creates any missing parent folders, then calls migraFile, which
 * copies the file and compares the MD5 checksums of both sides; the result is only logged.
 * Progress is split evenly across origins and then across each origin's files.
 */
package br.com.midatec.afv.app.compatibilidade.comandos;

import br.com.midatec.afv.app.compatibilidade.scopedstorage.Migracao;
import br.com.midatec.afv.app.compatibilidade.scopedstorage.MigracaoCallback;
import br.com.midatec.util.FileUtil;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

public class MigraDados extends Step {

    public MigraDados(String title, float progressMin, float progressMax) {
        super(title, progressMin, progressMax);
    }

    private void migraFile(MigracaoCallback callback, String origem, String destino) {
        //Migra o arquivo
        FileUtil.copyFile(new File(origem), new File(destino));

        String checksumOrigem = FileUtil.generateMD5Checksum(origem);
        String checksumDestino = FileUtil.generateMD5Checksum(destino);
        // A null destination checksum counts as invalid, and a mismatch is only logged, so the
        // step does not stop.
        boolean checksumValid = checksumDestino != null && checksumDestino.equals(checksumOrigem);

        callback.println("  |- %s -> %s (CHESCKSUM %s)", origem, destino, checksumValid ? "VALIDO" : "INVALIDO");
    }

    @Override
    public void execute(Migracao migracao, MigracaoCallback callback) {

        callback.notifyProgress(progressMin, title);

        File[] pathsOrigem = migracao.getPathsOrigem();

        String pathOrigem = migracao.getPathOrigem();
        String pathDestino = migracao.getPathDestino();

        // Example: a range of 20 to 60 with 2 origins gives 20 per origin; an origin with 4 files
        // then advances 5 per file. An origin with no files advances nothing, and the final call
        // still reaches the maximum.
        float effort = calculateFilePercent(pathsOrigem.length, progressMax - progressMin);
        float progress = progressMin;

        for (int i = 0, tam = pathsOrigem.length; i < tam; i++) {
            File pathToCopy = pathsOrigem[i];

            Set<String> destFilePaths = new HashSet<>();
            for (String dir : migracao.getPathsToCopy()) {
                destFilePaths.addAll(FileUtil.getFilesByDirectory(
                        pathToCopy.getPath().concat("/").concat(dir))
                );
            }

            float fileEffort = calculateFilePercent(destFilePaths, effort);
            callback.println("%s | %s arquivos", pathToCopy.getName(), numberToString(destFilePaths.size(), 0));

            for(String pathFile : destFilePaths) {

                // String.replace swaps every occurrence of the origin root in the path, not only
                // the leading one.
                File destFile = new File(pathFile.replace(pathOrigem, pathDestino));
                if(destFile.getParent() != null && (destFile.getParentFile() == null || !destFile.getParentFile().exists())) {
                    new File(destFile.getParent()).mkdirs();
                }

                //Migra o arquivo
                migraFile(callback, pathFile, destFile.getPath());

                progress += fileEffort;

                callback.notifyProgress(progress);
            }

            // A blank line separates origins in the log, and none follows the last one.
            if(i != tam - 1) {
                callback.printNewLine();
            }
        }

        callback.notifyProgress(progressMax, title);
    }
}
