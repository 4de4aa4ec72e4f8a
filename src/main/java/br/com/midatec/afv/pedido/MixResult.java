/*
 * Holds a set of checked list positions alongside a mix value, returned together as one result.
 */
package br.com.midatec.afv.pedido;

import android.util.SparseBooleanArray;

public class MixResult {

    SparseBooleanArray checkedPositions;
    Double valorMix;

    public MixResult(SparseBooleanArray checkedPositions, Double valorMix) {
        this.checkedPositions = checkedPositions;
        this.valorMix = valorMix;
    }
}
