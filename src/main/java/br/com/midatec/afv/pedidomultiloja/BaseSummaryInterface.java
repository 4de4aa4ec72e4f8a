/*
 * Declares no methods; it only types what getSummaryInterface returns.
 */
package br.com.midatec.afv.pedidomultiloja;

public interface BaseSummaryInterface {

}
