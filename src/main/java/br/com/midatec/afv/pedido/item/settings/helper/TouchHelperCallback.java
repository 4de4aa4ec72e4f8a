/*
 * Receives each drag step as a from and to adapter position and returns whether the move took
 * effect.
 */
package br.com.midatec.afv.pedido.item.settings.helper;

public interface TouchHelperCallback {
    boolean onItemMoved(int fromPosition, int toPosition);
}
