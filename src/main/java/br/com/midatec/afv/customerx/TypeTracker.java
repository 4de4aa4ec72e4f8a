package br.com.midatec.afv.customerx;

/**
 * Enum para informar o tipo de tracker que esta
 * sendo inserido pelo app
 */
public enum TypeTracker {
    /**
     * Every IdentifierTracker defaults to SCREEN; some constants set ACTION.
     */
    SCREEN,
    ACTION,
    USER
}
