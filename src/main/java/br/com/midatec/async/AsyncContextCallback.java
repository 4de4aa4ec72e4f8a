/*
 * Supplies an identifying tag and an Android Context to its users.
 */
package br.com.midatec.async;

import android.content.Context;

interface AsyncContextCallback {

    String tag();

    Context getContext();

}
