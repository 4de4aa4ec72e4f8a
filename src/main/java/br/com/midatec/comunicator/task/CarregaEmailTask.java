package br.com.midatec.comunicator.task;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import br.com.midatec.comunicator.dados.Mensagem;
import br.com.midatec.comunicator.util.GMailReader;
import br.com.midatec.guaranilib.R;

/*
 * 
 * Essa classe consiste em uma AsyncTask, que chama o método de leitura da classe GMailReader.
 * 
 * O método doInBackground recebe como parâmetro do execute() do AsyncTask, 2 parâmetros:
 * 1) email: o email do usuário a ser recebido. É necessário para a instanciação da classe GMailReader.
 * 2) senha: a senha cadastrada para esse email.
 * A pasta (PASTA_ENTRADA ou PASTA_SAIDA) e os filtros são informados no construtor.
 * 
 * Se ocorrer alguma exceção no método doInBackground(), ela é guardada e, quando o método onPostExecute()
 * não recebe resultado, é repassada para a Activity que chamou a task através do método "lidaComErro".
 * 
 */

public class CarregaEmailTask extends AsyncTask<String, Object, Mensagem[]> {

	private GMailReader mReader;
	private ProgressDialog mStatusDialog;
	private Exception mError;

	private CarregaEmailDelegate mDelegate;
	private int mOpcaoPasta;
	private int mFiltroDias;
	private String mFiltroEmail;
	private boolean mNaoLidos;

	/**
	 * Folder choice passed unchanged to readMail.
	 */
	public static final int PASTA_ENTRADA = 1;
	public static final int PASTA_SAIDA = 2;

	public CarregaEmailTask(CarregaEmailDelegate telaEmail, int opcaoPasta, int filtrodias, String filtroEmail, boolean naoLidos) {
		super();
		mDelegate = telaEmail;
		mOpcaoPasta = opcaoPasta;
		mFiltroDias = filtrodias;
		mFiltroEmail = filtroEmail;
		mNaoLidos = naoLidos;
	}

	@Override
	protected void onPreExecute() {
		mStatusDialog = new ProgressDialog(mDelegate.getContext());
		mStatusDialog.setMessage(mDelegate.getContext().getString(R.string.aguarde));
		mStatusDialog.setIndeterminate(false);
		mStatusDialog.setCancelable(false);
		mStatusDialog.show();
	}

	@Override
	protected Mensagem[] doInBackground(String... params) {
		
		// execute must receive the email first and the password second. With fewer arguments this
		// throws before the try block.
		String email = params[0];
		String senha = params[1];

		try {
			mReader = new GMailReader(mDelegate.getContext(), email);
			// The delegate's context is used on the background thread here, and on the UI thread
			// in onPreExecute.
			return mReader.readMail(email, senha, mOpcaoPasta, mFiltroDias, mFiltroEmail, mDelegate.getContext(), mNaoLidos);
		} catch (Exception e) {
			mError = e;
		}
		return null;
	}

	@Override
	protected void onPostExecute(Mensagem[] mensagems) {
		// A null result counts as failure. If readMail returned null without throwing, lidaComErro
		// gets null.
		if (mensagems != null) {
			mDelegate.lidaComResult(mensagems);
		} else {
			mDelegate.lidaComErro(mError);
		}
		// The dialog closes only after the delegate callback has returned.
		mStatusDialog.dismiss();
	}

}
