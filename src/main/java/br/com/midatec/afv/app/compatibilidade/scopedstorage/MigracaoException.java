/*
 * Checked failures of a migration. Each nested subclass has no state and only overrides getMessage
 * with a fixed Portuguese text, so callers tell the failures apart by type.
 */
package br.com.midatec.afv.app.compatibilidade.scopedstorage;

public class MigracaoException extends Exception {

    public static class FalhaMigracaoException extends MigracaoException {

        @Override
        public String getMessage() {
            return "Falha ao executar a migração";
        }
    }

    /**
     * MigracaoExecutor throws this both when the log file cannot be opened and when a later write
     * to it fails.
     */
    public static class MigrationFileNotOpenException extends MigracaoException {

        @Override
        public String getMessage() {
            return "Falha ao escrever no arquivo de log de migração";
        }
    }

    public static class SemEspacoException extends MigracaoException {

        @Override
        public String getMessage() {
            return "Não há espaço suficiente para realizar a migração";
        }
    }

    public static class ZipFileException extends MigracaoException {

        @Override
        public String getMessage() {
            return "Falha ao gerar um arquivo ZIP";
        }
    }
}
