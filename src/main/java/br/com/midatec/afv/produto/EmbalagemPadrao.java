/*
 * Two default packaging choices: first or second packaging.
 */
package br.com.midatec.afv.produto;

public enum EmbalagemPadrao {
    PRIMEIRA_EMBALAGEM,
    SEGUNDA_EMBALAGEM,
}
