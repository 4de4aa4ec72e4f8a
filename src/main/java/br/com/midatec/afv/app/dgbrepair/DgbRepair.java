/*
 * Non-instantiable holder of two static entry points, initialize and open, each passing its method
 * name, parameter type and argument to the private invoke helper.
 */
package br.com.midatec.afv.app.dgbrepair;

import android.app.Activity;
import android.app.Application;

public final class DgbRepair {

    private DgbRepair() {
    }

    public static void initialize(Application application) {
        invoke("initialize", Application.class, application);
    }

    public static void open(Activity from) {
        invoke("open", Activity.class, from);
    }

    private static void invoke(String methodName, Class<?> type, Object arg) {
    }
}
