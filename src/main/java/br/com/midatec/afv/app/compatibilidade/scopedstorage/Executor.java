/*
 * Contract for running one kind of migration, which fails with MigracaoException.
 */
package br.com.midatec.afv.app.compatibilidade.scopedstorage;

interface Executor {

    void execute(MigracaoFactory.Tipo tipo) throws MigracaoException;
}
