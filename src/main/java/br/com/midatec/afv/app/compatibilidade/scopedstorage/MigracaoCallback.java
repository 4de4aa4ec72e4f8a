/*
 * Lets migration steps report progress and write log text, by resource id or format string; print
 * continues a line and println ends it.
 */
package br.com.midatec.afv.app.compatibilidade.scopedstorage;

public interface MigracaoCallback {

    void notifyProgress(@ProgressValue float progress);

    void notifyProgress(@ProgressValue float progress, String message);

    void print(int res, Object... formatArgs);

    void print(String msg, Object... args);

    void printNewLine();

    void println(int res, Object... formatArgs);

    void println(String msg, Object... args);
}
