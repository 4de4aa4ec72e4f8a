package app.listener;

import android.content.Context;

import br.com.privario.model.ProductGroup;

/**
 * Receives the progress of a CatalogPageLoader on the UI thread.
 */
public interface CatalogTaskListener {

    Context getContext();

    void onStartTask();

    void onFinishTask(ProductGroup result);

    void onError(Exception error);
}
