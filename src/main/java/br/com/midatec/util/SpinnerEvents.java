/*
 * App-wide event channel: broadcast posts a spinner key such as TABLE_PRICE to one shared
 * LiveData, and observers of observeSpinnerReset receive it.
 */
package br.com.midatec.util;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

public class SpinnerEvents {

    public static final String TABLE_PRICE = "TABELA_PRECO";
    public static final String TABLE_PRICE_FIELDS = "TABELA_CAMPOS_PRECO";

    private static final MutableLiveData<String> resetSpinnerEvent = new MutableLiveData();

    public static void broadcast(final String spinnersNotifier) {
        // postValue works from any thread; rapid posts may collapse to the last value.
        resetSpinnerEvent.postValue(spinnersNotifier);
    }

    public static LiveData<String> observeSpinnerReset() {
        return resetSpinnerEvent;
    }
}
