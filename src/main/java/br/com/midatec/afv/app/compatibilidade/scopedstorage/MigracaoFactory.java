/*
 * Builds the Migracao for a given type. Each Tipo supplies its log path and its own ordered list
 * of steps, and createMigracao adds the shared source roots, folder lists and backup ZIP path.
 * MigracaoExecutor runs the result, and MigracaoHelper reads the same Tipo log path and extension
 * to judge whether a run finished.
 */
package br.com.midatec.afv.app.compatibilidade.scopedstorage;

import br.com.midatec.afv.app.ApplicationPath;
import br.com.midatec.afv.app.compatibilidade.comandos.FinalizaMigracao;
import br.com.midatec.afv.app.compatibilidade.comandos.InicializaMigracao;
import br.com.midatec.afv.app.compatibilidade.comandos.LimpaArmazenamentoDestino;
import br.com.midatec.afv.app.compatibilidade.comandos.MigraDados;
import br.com.midatec.afv.app.compatibilidade.comandos.MoveArquivos;
import br.com.midatec.afv.app.compatibilidade.comandos.RealizaBackup;
import br.com.midatec.afv.app.compatibilidade.comandos.Step;
import br.com.midatec.afv.app.compatibilidade.comandos.VerificaArmazenamento;

import java.io.File;
import java.util.Arrays;
import java.util.LinkedList;

final class MigracaoFactory {

    /**
     * ZIP under the legacy root whose name starts with backup, so the ZIP cleanup in
     * MigracaoExecutor.execute leaves it in place.
     */
    public static final String BACKUP_FILE = ApplicationPath.ROOT_PATH_LEGACY + "backup_migracao" + ".zip";

    public enum Tipo {
        CRUCIAL_FILES() {
            @Override
            String getFilePath() {
                // Yields ROOT_PATH_LEGACY followed by migration_crucialfiles.log.
                return ApplicationPath.ROOT_PATH_LEGACY + "migration_crucialfiles" + getExtension();
            }

            @Override
            LinkedList<Step> getSteps() {
                // The float pairs chain from 0 to 100, each step starting where the previous one
                // ends, for example backup 15 to 25 and then data migration 25 to 98.
                return new LinkedList<>(Arrays.asList(
                        new InicializaMigracao("Iniciando", 0f, 2f),
                        new LimpaArmazenamentoDestino("Limpando pasta destino", 2f, 5f),
                        new VerificaArmazenamento("Verificando espaço de armazenamento", 5f, 15f),
                        new RealizaBackup("Fazendo backup de segurança", 15f, 25f),
                        new MigraDados("Migrando dados", 25f, 98f),
                        new FinalizaMigracao("Finalizando", 98f, 100f)
                ));
            }
        },
        EXTRA_FILES() {
            @Override
            String getFilePath() {
                return ApplicationPath.ROOT_PATH_LEGACY + "migration_extrafiles" + getExtension();
            }

            @Override
            LinkedList<Step> getSteps() {
                // Only three steps here, chained 0 to 2, 2 to 98 and 98 to 100, with file moving
                // taking most of the range.
                return new LinkedList<>(Arrays.asList(
                        new InicializaMigracao("Iniciando", 0f, 2f),
                        new MoveArquivos("Movendo arquivos", 2f, 98f),
                        new FinalizaMigracao("Finalizando", 98f, 100f)
                ));
            }
        };

        abstract String getFilePath();

        abstract LinkedList<Step> getSteps();

        /**
         * Final and shared by both types; MigracaoHelper compares it with the extension of the log
         * file.
         */
        final String getExtension() {
            return ".log";
        }
    }

    /**
     * getSteps builds new step objects on each call, so two Migracao objects never share step
     * instances.
     */
    public static Migracao createMigracao(Tipo tipo) {
        File[] pathsOrigem = ApplicationPath.getInstance().getLegacyRootPaths();
        String pathFileMigracao = tipo.getFilePath();
        String pathFileBackup = BACKUP_FILE;

        // Both types get the same folder lists; which lists are used depends on the steps.
        String[] pathsToMove = new String[]{
                ApplicationPath.FOLDERS.IMAGENS.toString(),
                ApplicationPath.FOLDERS.IMAGENS2.toString(),
                ApplicationPath.FOLDERS.EXTRAS.toString(),
                ApplicationPath.FOLDERS.CATALOGO.toString(),
                ApplicationPath.FOLDERS.COLETA.toString(),
                ApplicationPath.FOLDERS.ENVIO.toString(),
                ApplicationPath.FOLDERS.RECEBIMENTO.toString(),
                ApplicationPath.FOLDERS.IMAGENS_DESPESAS.toString(),
                ApplicationPath.FOLDERS.ARQUIVOS_DESPESAS.toString()
        };

        String[] pathsToCopy = new String[]{
                ApplicationPath.FOLDERS.BANCO.toString(),
                ApplicationPath.FOLDERS.RASCUNHOS.toString()
        };

        // BANCO appears both in the copy list and in the backup list.
        String[] pathsBackup = new String[]{
                ApplicationPath.FOLDERS.BANCO.toString()
        };

        // The source is the legacy root and the destination is the scoped root; the remaining
        // fields come through setters.
        Migracao migracao = new Migracao(
                ApplicationPath.ROOT_PATH_LEGACY,
                ApplicationPath.ROOT_PATH_SCOPED,
                tipo.getSteps());
        migracao.setPathsOrigem(pathsOrigem);
        migracao.setPathsBackup(pathsBackup);
        migracao.setPathsToMove(pathsToMove);
        migracao.setPathsToCopy(pathsToCopy);
        migracao.setPathFileBackup(pathFileBackup);
        migracao.setPathFileMigracao(pathFileMigracao);

        return migracao;
    }
}
