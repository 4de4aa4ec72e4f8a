/*
 * Empties the migration destination. It logs the directory size in MB, deletes the directory
 * recursively, recreates it empty, and logs the size again so the two figures can be compared.
 */
package br.com.midatec.afv.app.compatibilidade.comandos;

import br.com.midatec.afv.R;
import br.com.midatec.afv.app.compatibilidade.scopedstorage.Migracao;
import br.com.midatec.afv.app.compatibilidade.scopedstorage.MigracaoCallback;
import br.com.midatec.util.FileUtil;

import java.io.File;

public class LimpaArmazenamentoDestino extends Step {

    public LimpaArmazenamentoDestino(String title, float progressMin, float progressMax) {
        super(title, progressMin, progressMax);
    }

    @Override
    public void execute(Migracao migracao, MigracaoCallback callback) {
        callback.notifyProgress(progressMin, title);

        callback.println(R.string.size_formatado_inicial,
                numberToString(FileUtil.calculateDirectorySizeMB(migracao.getPathDestino()))
        );

        // Removes everything under the destination directory, not only files that match the
        // migration folder lists.
        FileUtil.deleteDirRecursive(migracao.getPathDestino());

        callback.println(R.string.pasta_limpa);

        //Recriando o diretorio.
        new File(migracao.getPathDestino()).mkdirs();

        // Measured after the directory is recreated, so this figure describes the new directory
        // rather than a missing path.
        callback.println(R.string.size_formatado_final,
                numberToString(FileUtil.calculateDirectorySizeMB(migracao.getPathDestino()))
        );

        callback.notifyProgress(progressMax, title);
    }
}
