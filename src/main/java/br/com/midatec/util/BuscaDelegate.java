/*
 * Callbacks for a background search: start, progress, error, typed results, and a Context.
 */
package br.com.midatec.util;

import android.content.Context;

import java.util.List;

public interface BuscaDelegate<T> {
    void onStartTask();
    void onError(Exception error);
    void onUpdateProgress(int progress);
    void onSuccess(List<T> list);
    Context getContext();
}
