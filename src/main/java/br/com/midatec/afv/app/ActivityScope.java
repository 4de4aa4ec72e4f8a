/*
 * Declares an empty annotation type named ActivityScope with no elements.
 */
package br.com.midatec.afv.app;

public @interface ActivityScope {
}
