/*
 * Marker annotation with no members, placed on progress float parameters.
 */
package br.com.midatec.afv.app.compatibilidade.scopedstorage;

public @interface ProgressValue {}
