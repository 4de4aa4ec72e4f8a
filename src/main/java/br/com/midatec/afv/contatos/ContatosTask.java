/*
 * Loads contacts off the main thread for a BuscaDelegate. onStartTask runs before the query, the
 * repository search then runs in the background with an Integer and a String parameter, and the
 * result or the stored error goes back to the delegate on the main thread.
 */
package br.com.midatec.afv.contatos;

import android.os.AsyncTask;

import br.com.midatec.afv.dados.Contato;
import br.com.midatec.afv.persistence.ContatoRep;
import br.com.midatec.util.BuscaDelegate;

import java.util.List;

public class ContatosTask extends AsyncTask<Object, Void, List<Contato>> {

	private BuscaDelegate<Contato>	mDelegate;
	private Exception 				mError;
	
	public ContatosTask (BuscaDelegate<Contato> delegate) {
		mDelegate = delegate;
	}

	@Override
	protected void onPreExecute() {
		mDelegate.onStartTask();
	}

	@Override
	protected List<Contato> doInBackground(Object... params) {
		// é necessário que os params sejam passados na ORDEM
		// 1 - Integer
		// 2 - String pesquisa
		
		try {

			// Fewer than two parameters, or parameters of the wrong type, end up in mError with a
			// null result.
			if (params.length < 2) {
				throw new IllegalArgumentException("deve ter 2 parametros..");
			}
			
			Integer cliente = (Integer) params[0];
			String convenio = (String) params[1];

			return ContatoRep.getInstance(mDelegate.getContext()).getContatoPorPesquisa(cliente, convenio);
		}
		catch (Exception ex) {
			mError = ex;
		}
		
		return null;
	}

	@Override
	protected void onPostExecute(List<Contato> result) {
		// A null result, whether from an exception or returned by the repository itself, is
		// reported through onError.
		if (result != null) {
			mDelegate.onSuccess(result);
		}
		else {
			mDelegate.onError(mError);
		}
	}
	
}
