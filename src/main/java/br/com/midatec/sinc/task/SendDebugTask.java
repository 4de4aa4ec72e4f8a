/*
 * Builds a debug bundle in the background and returns the path of debug.zip, or null when nothing
 * valid was packed or an error occurred. It resets the debug folder and passes it to
 * AndroidUtil.printLogCat. For each data root it then zips a sibling .logdatabase.db file and the
 * plain files of three subfolders, and it zips the existing log files into logs.zip. Finally it
 * packs those zips into debug.zip.
 */
package br.com.midatec.sinc.task;

import br.com.midatec.afv.app.ApplicationPath;
import br.com.midatec.afv.log.GeradorLog;
import br.com.midatec.afv.log.LogFile;
import br.com.midatec.async.SingleAsynchronous;
import br.com.midatec.util.AndroidUtil;
import br.com.midatec.util.FileUtil;
import br.com.midatec.util.FormatUtil;

import com.google.common.base.Function;
import com.google.common.collect.Collections2;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

public class SendDebugTask extends SingleAsynchronous<Void, String> {

    /**
     * Zips only when there is something to add. It returns zipName only if a file exists there and
     * passes FileUtil.isValid; an invalid file is deleted and null is returned.
     */
    private String zipArquivos(String zipName, Collection<? extends String> arquivos) {

        if (!arquivos.isEmpty()) {
            List<String> lista = new ArrayList<>(arquivos);
            FileUtil.zipaArquivos(zipName, lista);
        }

        File arquivoZip = new File(zipName);
        if (arquivoZip.exists()) {
            if (FileUtil.isValid(arquivoZip))
                return zipName;
            else
                arquivoZip.delete();
        }
        return null;
    }

    @Override
    public String doInBackground(Void parameter) {
        try {

            String debugFolder = ApplicationPath.getInstance().getDebugFolder();
            debugFolder = FormatUtil.removeEndDirSeparator(debugFolder);

            // Wiping the folder first keeps zips from an earlier run out of this bundle.
            File debugF = new File(debugFolder);
            if (debugF.exists()) {
                FileUtil.deleteDirRecursive(debugFolder);
            }
            debugF.mkdirs();

            AndroidUtil.printLogCat(debugFolder);

            // With no data roots the task ends with null, before any log zipping.
            File[] dataPaths = ApplicationPath.getInstance().getRootPahts();
            if (dataPaths == null || dataPaths.length == 0)
                return null;

            String[] dirs = {
                    ApplicationPath.FOLDERS.BANCO.toString(),
                    ApplicationPath.FOLDERS.RASCUNHOS.toString(),
                    ApplicationPath.FOLDERS.ENVIO.toString()
            };
            List<String> zipsMsg = new ArrayList<>();

            for (File data : dataPaths) {
                String rootDirectory = FormatUtil.removeEndDirSeparator(data.getPath());
                // The separator was stripped above, so this names a sibling of the root: "/s/r/"
                // gives "/s/r.logdatabase.db".
                String dataLogFile = rootDirectory.concat(".logdatabase.db");

                List<String> arquivos = new ArrayList<>();
                File arquivo = new File(dataLogFile);
                if (arquivo.exists())
                    arquivos.add(dataLogFile);

                for (int i = 0; i < dirs.length; i++) {
                    String dataDir = rootDirectory.concat(dirs[i]);

                    File dir = new File(dataDir);
                    if (dir.exists()) {
                        // Only direct files are taken; subfolders are neither added nor searched.
                        File[] arquivosTemp = dir.listFiles(new FileFilter() {
                            @Override
                            public boolean accept(File pathname) {
                                return !pathname.isDirectory();
                            }
                        });
                        // listFiles returns null on an I/O error, so both null and empty results
                        // are skipped.
                        if (arquivosTemp != null && arquivosTemp.length != 0)
                            arquivos.addAll(Collections2.transform(Arrays.asList(arquivosTemp),
                                    new Function<File, String>() {
                                        @Override
                                        public String apply(File input) {
                                            return input.getAbsolutePath();
                                        }
                                    }));
                    }
                }

                if (!arquivos.isEmpty()) {
                    // One zip per root, named after its last path element; root "/s/r" gives
                    // "r.zip" in the debug folder.
                    String zipName = debugFolder.concat("/").concat(data.getName()).concat(".zip");
                    if (zipArquivos(zipName, arquivos) != null)
                        zipsMsg.add(zipName);

                }
            }

            List<String> logs = new ArrayList<>();
            // Each LogFile value's text is used as a file path and is included only if that file
            // exists.
            for (LogFile lf : LogFile.values()) {
                if (new File(lf.toString()).exists())
                    logs.add(lf.toString());
            }

            String arquivoLog = debugFolder.concat("/").concat("log.txt");
            if (new File(arquivoLog).exists())
                logs.add(arquivoLog);

            String arquivoLogs = debugFolder.concat("/").concat("logs.zip");
            if (zipArquivos(arquivoLogs, logs) != null)
                zipsMsg.add(arquivoLogs);

            if (zipsMsg.isEmpty())
                return null;

            String zipDebug = debugFolder.concat("/").concat("debug.zip");
            return zipArquivos(zipDebug, zipsMsg) != null ? zipDebug : null;


        } catch (Exception e) {
            // The exception is kept in the inherited error field as well as logged, and the method
            // then returns null.
            error = e;
            GeradorLog.InsereLog1(LogFile.DEBUG, "SendDebugTask ", e);
        }
        return null;
    }
}
