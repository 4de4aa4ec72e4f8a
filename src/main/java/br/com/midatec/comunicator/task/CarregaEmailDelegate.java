package br.com.midatec.comunicator.task;

import android.content.Context;

import br.com.midatec.comunicator.dados.Mensagem;

/*
 * 
 * Inferface de baixo acoplamento entre a task e a tela onde a mesma esta sendo chamada.
 * 
 */

public interface CarregaEmailDelegate {

	public Context getContext();
	public void lidaComResult( Mensagem[] mensagems );
	/**
	 * e is null when the reading finished without exception but produced no result.
	 */
	public void lidaComErro( final Exception e );
}
