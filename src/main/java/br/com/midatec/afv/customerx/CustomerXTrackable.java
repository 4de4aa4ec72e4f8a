/*
 * Implemented by items that report which IdentifierTracker they are tracked under.
 */
package br.com.midatec.afv.customerx;

public interface CustomerXTrackable {
    IdentifierTracker getIdentifier();
}
