/*
 * Hands out one process-wide EventBus, created when the class loads.
 */
package br.com.midatec.afv.app;

import org.greenrobot.eventbus.EventBus;

public class MyBus {
    private static final EventBus BUS = new EventBus();

    public static EventBus getInstance() {
        return BUS;
    }
}
