/*
 * Contract for list items whose checked state an adapter reads and writes.
 */
package br.com.midatec.util;

public interface SimplesItemCheckable {
    void setSelected(final boolean selected);
    boolean isSelected();
}
