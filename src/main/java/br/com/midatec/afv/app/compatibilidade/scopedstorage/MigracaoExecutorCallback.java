/*
 * Host side of a migration run: it receives forwarded progress updates and resolves string
 * resource ids with format arguments.
 */
package br.com.midatec.afv.app.compatibilidade.scopedstorage;

public interface MigracaoExecutorCallback {

    void notifyProgress(@ProgressValue float progress);

    void notifyProgress(@ProgressValue float progress, String message);

    String getString(int res, Object... formatArgs);
}
