/*
 * A checked-change listener that also answers isTecladoNumerico for its caller.
 */
package br.com.midatec.afv.pedidomultiloja;

import android.widget.CompoundButton;

public interface ISwitchCursorListener extends CompoundButton.OnCheckedChangeListener {

    boolean isTecladoNumerico();

}
