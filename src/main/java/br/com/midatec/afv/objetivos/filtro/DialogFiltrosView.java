/*
 * View contract for the filter dialog; it adds delivery of a loaded Filtro.
 */
package br.com.midatec.afv.objetivos.filtro;

public interface DialogFiltrosView extends MVPView {
    void initializeView(Filtro filtro);
}
