/*
 * Parcelable behaviour an IaraMenuItem runs against the activity hosting it.
 */
package br.com.midatec.afv.iara.action;

import android.app.Activity;
import android.os.Parcelable;

import br.com.midatec.afv.iara.IaraMenuItem;

public interface IaraAction extends Parcelable {
    void execute(Activity activity, IaraMenuItem item);
}
