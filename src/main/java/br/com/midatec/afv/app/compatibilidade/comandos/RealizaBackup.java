/*
 * Builds a nested zip backup of the pathsBackup folders, first renaming any existing backup file
 * aside with an _antigo_ suffix. For each origin directory, every backup folder is zipped into its
 * own archive in the origin root. Those archives are then zipped into one archive named after the
 * origin directory, and all the per-origin archives are zipped into the backup file. logMap
 * records one outcome per folder and is printed only when the final backup exists and is
 * non-empty.
 */
package br.com.midatec.afv.app.compatibilidade.comandos;

import br.com.midatec.afv.app.compatibilidade.scopedstorage.Migracao;
import br.com.midatec.afv.app.compatibilidade.scopedstorage.MigracaoCallback;
import br.com.midatec.afv.app.compatibilidade.scopedstorage.MigracaoException;
import br.com.midatec.util.FileUtil;
import br.com.midatec.util.Utils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class RealizaBackup extends Step {

    public RealizaBackup(String title, float progressMin, float progressMax) {
        super(title, progressMin, progressMax);
    }

    /**
     * Returns caminhoZip only if a file exists there afterwards and FileUtil.isValid accepts it;
     * an invalid file is deleted and null is returned. With an empty collection no zip is made, so
     * only a file already at that path could be returned.
     */
    private String zipArquivos(String caminhoZip, Collection<? extends String> filePaths) {

        if(!filePaths.isEmpty()) {
            FileUtil.zipaArquivos(caminhoZip, new ArrayList<>(filePaths));
        }

        File file = new File(caminhoZip);
        if(file.exists()) {
            if(FileUtil.isValid(file)) {
                return caminhoZip;
            } else {
                file.delete();
            }
        }

        return null;
    }

    @Override
    public void execute(Migracao migracao, MigracaoCallback callback) throws MigracaoException.ZipFileException {
        try {
            callback.notifyProgress(progressMin, title);

            String[] foldersBackup = migracao.getPathsBackup();
            File[] pathsOrigem = migracao.getPathsOrigem();

            String pathOrigem = migracao.getPathOrigem();
            String pathBackup = migracao.getPathFileBackup();

            File backupFile = new File(pathBackup);
            if(backupFile.exists()) {
                File backupAntigo = new File(pathOrigem.concat(FileUtil.filename(migracao.getPathFileBackup()))
                        .concat("_antigo_")
                        .concat(Utils.getIdData()).concat(".zip")
                );
                backupFile.renameTo(backupAntigo);
            }

            Map<String, String> logMap = new HashMap<>();

            List<String> backupFiles = new ArrayList<>();

            // One share per origin and folder pair: a range of 10 to 30 with 2 origins and 5
            // folders advances 2 per folder.
            float effort = calculateFilePercent(pathsOrigem.length * foldersBackup.length, progressMax - progressMin);
            float progress = progressMin;

            for (File dirOrigem : pathsOrigem) {
                String zipOrigem = pathOrigem.concat(dirOrigem.getName()).concat(".zip");

                Set<String> filePaths = new HashSet<>();
                for (String dir : foldersBackup) {
                    String dirAlvo = dirOrigem.getPath().concat(dir);
                    // The first slash of the folder name is dropped for the zip name, so folder
                    // /fotos gives fotos.zip in the origin root. The same name is reused for every
                    // origin.
                    String zipAlvo = pathOrigem.concat(dir.replaceFirst("/", "")).concat(".zip");

                    Collection<? extends String> paths = FileUtil.getFilesByDirectory(dirAlvo);

                    //Remove o zip anterior da pasta, se existir.
                    if(new File(zipAlvo).exists()) {
                        // Without this deletion, zipArquivos could accept an archive left by an
                        // earlier origin or run as if it were fresh output.
                        new File(zipAlvo).delete();
                    }

                    if(paths.isEmpty()) {
                        logMap.put(dirAlvo, "Pasta vazia");
                    } else if(zipArquivos(zipAlvo, paths) != null) {
                        filePaths.add(zipAlvo);
                        logMap.put(dirAlvo, "OK");
                    } else {
                        logMap.put(dirAlvo, "Falha ao gerar o zip");
                    }

                    progress += effort;
                    callback.notifyProgress(progress);
                }

                // The per-folder archives are deleted only when the origin archive was built;
                // otherwise they stay, and the folders logged OK are downgraded below.
                if(!filePaths.isEmpty()) {
                    if(zipArquivos(zipOrigem, filePaths) != null) {
                        for(String z : filePaths) {
                            new File(z).delete();
                        }
                    } else {
                        // Without the root zip its folders are not in the backup.
                        for (String dir : foldersBackup) {
                            String dirAlvo = dirOrigem.getPath().concat(dir);
                            if ("OK".equals(logMap.get(dirAlvo))) {
                                logMap.put(dirAlvo, "Falha ao gerar o zip");
                            }
                        }
                    }
                }

                if(new File(zipOrigem).exists()) {
                    backupFiles.add(zipOrigem);
                }
            }

            if(!backupFiles.isEmpty()) {
                FileUtil.zipaArquivos(backupFile.getPath(), backupFiles);
            }

            // Success is judged by a non-empty backup file, and the HashMap gives the log lines no
            // fixed order.
            if(backupFile.exists() && backupFile.length() > 0) {
                //Log das pastas copiadas
                for (Map.Entry<String, String> log : logMap.entrySet()) {
                    callback.println(String.format("%s --> %s", log.getKey(), log.getValue()));
                }

                // The size in MB is bytes divided by 1048576, so 5242880 bytes gives 5.
                callback.println("Backup gerado em: %s | Tamanho: %s MB", pathBackup, numberToString(backupFile.length() / (1024D * 1024D)));
            } else if(!backupFiles.isEmpty() || logMap.containsValue("Falha ao gerar o zip")) {
                // Reached when archives existed or a folder failed, yet no usable backup file
                // resulted; with nothing to back up, the step ends without a file.
                throw new MigracaoException.ZipFileException();
            }

            for(String zip:backupFiles) {
                new File(zip).delete();
            }

            callback.notifyProgress(progressMax, title);

        } catch (Exception e){
            // A failure while zipping is reported as ZipFileException.
            throw new MigracaoException.ZipFileException();
        }
    }
}
