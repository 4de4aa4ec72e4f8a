/*
 * Shows an e-mail's attachments, or a list of local file paths, in a list and opens a tapped
 * attachment in an external viewer app. onCreate reads the intent extras, and the type extra picks
 * the source: the names come either from the Message held in MapaEmails or from a copy of the
 * local path array. Names from a bundled POP3 list are then appended. Tapping a row runs
 * AsyncDownloadAnexo, which in message mode empties EmailUtil.CAMINHO_ANEXOS, downloads the file
 * there and fires an ACTION_VIEW intent. In local mode a long press marks a row for removal, and
 * OK returns the remaining paths on the starting intent.
 */
package br.com.midatec.comunicator.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import br.com.midatec.comunicator.adapter.AnexoAdapter;
import br.com.midatec.comunicator.dados.MapaEmails;
import br.com.midatec.comunicator.util.EmailUtil;
import br.com.midatec.comunicator.util.GMailReader;
import br.com.midatec.guaranilib.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.mail.Message;

public class DialogAnexos extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener,
		AdapterView.OnItemLongClickListener {

	public static final String	TAG							= "DialogAnexos";
	public static final int		TIPO_ANEXOS_EMBUTIDO_MENSAGEM	= 0;
	public static final int		TIPO_ANEXOS_LISTA_LOCAL_ARQUIVOS	= 1;
	public static String		EXTRA_BUNDLE				= "bundle";
	public static String		EXTRA_EMAIL					= "extra_email";
	/**
	 * Extra com o ID do e-mail para recuperar a {@link Message}
	 */
	public static final String	EXTRA_EMAIL_ID				= "extra_email_id";
	public static String		EXTRA_TIPO_ANEXOS			= "tipo_anexos";
	public static String		EXTRA_ANEXOS_POP3			= "anexos_pop3";
	public static String		EXTRA_CAMINHO_ANEXO			= "caminho_anexo";
	public static String		EXTRA_ANEXOS_LOCAIS			= "extra_anexos_locais";
	public static String		RESULT_ANEXOS_LOCAIS		= "result_anexos_locais";
	private ListView			lvAnexos;
	private Button				btnOk;
	private ArrayList<String>	listaAnexos;
	private ArrayList<String>	listaAnexosPOP3;
	private String				caminhoAnexo;
	/**
	 * Row index recorded by onItemLongClick for the delete menu item; stays -1 until a long press
	 * occurs.
	 */
	private int					posAnexoSelecionado			= -1;
	private Message				email;
	private String[]			anexosLocais;

	/**
	 * @return the {@link Message}
	 */
	private Message getMessage() {
		// The lookup in MapaEmails uses the EXTRA_EMAIL_ID extra, or -1 if it is absent. Any
		// exception is swallowed, so the method returns null and the next call tries again.
		if (email == null) {
			try {
				this.email = (Message) MapaEmails.getEmailMessage(getIntent().getIntExtra(EXTRA_EMAIL_ID, -1));
			} catch (Exception e) {
			}
		}
		return this.email;
	}

	/**
	 * Recupera a lista de anexos
	 * 
	 * @return {@link ArrayList} de anexos
	 */
	private ArrayList<String> getAnexos() {

		// In message mode a failure yields an empty list rather than null. In any other mode the
		// path array is copied into a new ArrayList so rows can later be removed. Without that
		// array the method returns null.
		if (getExtraTipoAnexos() == TIPO_ANEXOS_EMBUTIDO_MENSAGEM) {
			try {
				return GMailReader.getListaAnexos(getMessage());
			} catch (Exception e) {

				return new ArrayList<String>();
			}
		} else {
			if (getExtraAnexosLocais() != null) {
				return new ArrayList<String>(Arrays.asList(getExtraAnexosLocais()));
			}
		}
		return null;
	}

	/**
	 * @return the anexos {@link ListView}
	 */
	private ListView getLVAnexos() {
		if (this.lvAnexos == null) {
			this.lvAnexos = (ListView) findViewById(R.id.lvAnexos);
		}
		return this.lvAnexos;
	}

	/**
	 * @return the {@link Button}
	 */
	private Button getBtnOk() {
		if (this.btnOk == null) {
			this.btnOk = (Button) findViewById(R.id.btnOk);
		}
		return this.btnOk;
	}

	/**
	 * @return the {@link #EXTRA_TIPO_ANEXOS}
	 */
	private int getExtraTipoAnexos() {
		// Returns -1 when the extra is absent, which matches neither mode constant.
		return getIntent().getIntExtra(EXTRA_TIPO_ANEXOS, -1);
	}

	/**
	 * @return the {@link #EXTRA_ANEXOS_LOCAIS}
	 */
	private String[] getExtraAnexosLocais() {

		if (this.anexosLocais == null) {
			// Read once and cached; the extra must be a String array or the cast throws.
			this.anexosLocais = (String[]) getIntent().getSerializableExtra(EXTRA_ANEXOS_LOCAIS);
		}

		Log.d(TAG, "getExtraAnexosLocais:" + this.anexosLocais);
		return this.anexosLocais;
	}

	/**
	 * @return the {@link #EXTRA_ANEXOS_POP3}
	 */
	private ArrayList<String> getExtraAnexosPOP3() {
		if (this.listaAnexosPOP3 == null) {
			try {
				// The list sits inside the EXTRA_BUNDLE bundle. If that bundle is missing, the
				// exception is swallowed and the field stays null, so later calls try again.
				this.listaAnexosPOP3 = getIntent().getBundleExtra(EXTRA_BUNDLE).getStringArrayList(EXTRA_ANEXOS_POP3);
			} catch (Exception e) {

			}
		}
		return this.listaAnexosPOP3;
	}

	/**
	 * @return the {@link #EXTRA_CAMINHO_ANEXO}
	 */
	private String getExtraCaminhoAnexo() {
		if (this.caminhoAnexo == null) {
			this.caminhoAnexo = getIntent().getStringExtra(EXTRA_CAMINHO_ANEXO);
		}

		Log.d(TAG, "getExtraCaminhoAnexo:" + this.caminhoAnexo);
		return this.caminhoAnexo;
	}

	/**
	 * Carrega a lista de anexos no {@link ListView} correspondente
	 * 
	 * @param list
	 *            {@link ArrayList} referente ao anexo
	 */
	public void carregaListaAnexos(List<String> list) {	
		// A new adapter is built on every call, including after a deletion, and it is given the
		// mode extra.
		getLVAnexos().setAdapter(new AnexoAdapter(list, getExtraTipoAnexos() ));
	}

	/**
	 * Verifica se existe anexo local
	 * 
	 * @return true se existir anexo local e false caso não tenha
	 */
	public boolean existeAnexoLocal() {
		// Reads the field directly, so this is false until getExtraAnexosPOP3 has filled it, which
		// onCreate does.
		return this.listaAnexosPOP3 != null && this.listaAnexosPOP3.size() > 0;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btnOk) {
			// The current list, after any deletions, goes back as a String array extra on the same
			// intent that started the activity.
			getIntent().putExtra(RESULT_ANEXOS_LOCAIS, listaAnexos.toArray(new String[]{}) );
			setResult( RESULT_OK , getIntent() );
			finish();
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case 0:
				// Id 0 is the only item added by onCreateContextMenu. The index comes from the
				// preceding long press, and the list is reloaded to show the removal.
				this.listaAnexos.remove(posAnexoSelecionado);
				carregaListaAnexos(this.listaAnexos);
				break;
		}

		return super.onContextItemSelected(item);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_anexos);

		setTitle(getString(R.string.anexos));
		getLVAnexos().setOnItemClickListener(this);
		getBtnOk().setOnClickListener(this);
		// Long press and the context menu are wired only in local-file mode, so only that list can
		// be edited.
		if (getExtraTipoAnexos() == TIPO_ANEXOS_LISTA_LOCAL_ARQUIVOS) {			
			getLVAnexos().setOnItemLongClickListener(this);
			registerForContextMenu(getLVAnexos());
		}
		this.listaAnexos = getAnexos();		
		
		try {
			// POP3 names are appended after the first list. A missing POP3 list, or a null first
			// list, makes this throw, and the exception is only logged.
			this.listaAnexos.addAll(getExtraAnexosPOP3());			
		} catch (Exception ex) {
			Log.d(TAG, ex.getLocalizedMessage() + ex.getMessage());
		}
		
		// Message mode with neither a Message nor any POP3 names has nothing to list.
		if ((getExtraTipoAnexos() == TIPO_ANEXOS_EMBUTIDO_MENSAGEM && getMessage() == null && (getExtraAnexosPOP3()  == null || getExtraAnexosPOP3().size() <= 0))) {
			EmailUtil.mostraMensagemAlerta(this,
					getString(R.string.sem_anexo),
					getString(R.string.aviso),
					R.drawable.icone_afv,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							DialogAnexos.this.finish();
						}
					});
		} else {
			// Both alerts close the activity when dismissed. This one covers a message, POP3
			// list or local list that produced no entries.
			if (this.listaAnexos != null && this.listaAnexos.size() > 0) {
				carregaListaAnexos(this.listaAnexos);
			}else{
				EmailUtil.mostraMensagemAlerta(this,
						getString(R.string.sem_anexo),
						getString(R.string.aviso),
						R.drawable.icone_afv,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								DialogAnexos.this.finish();
							}
						});
			}
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		// Group 0, id 0, order 0; id 0 is the case onContextItemSelected handles.
		menu.add(0, 0, 0, getString(R.string.excluir_anexo));
		super.onCreateContextMenu(menu, v, menuInfo);
	}

	@Override
	public void onItemClick(AdapterView<?> av, View v, int pos, long id) {
		if (av.getId() == R.id.lvAnexos) {
			// The name comes from the row's visible text, while the directory is the list entry up
			// to and including its last '/'. For example, "/sdcard/a/b.pdf" gives "/sdcard/a/",
			// and an entry with no '/' gives "".
			String nomeArquivo = ((TextView) v.findViewById(R.id.tvArquivo)).getText().toString();
			String diretorio = this.listaAnexos.get(pos).substring(0, listaAnexos.get(pos).lastIndexOf("/") + 1);

			new AsyncDownloadAnexo(DialogAnexos.this, nomeArquivo, diretorio).execute();
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> arg0, View v, int pos, long arg3) {
		this.posAnexoSelecionado = pos;
		// Returning false leaves the event unconsumed, so the registered context menu still opens
		// after the position is saved.
		return false;
	}

	/**
	 * Recupera o conteúdo do anexo na caixa do e-mail e abre o arquivo
	 */
	private class AsyncDownloadAnexo extends AsyncTask<Void, Void, Boolean> {

		private Activity	context;
		private String		nomeArquivo;
		private String		diretorio;
		private ProgressDialog statusDialog;

		/**
		 * Construtor
		 * 
		 * @param context
		 * @param nomeArquivo
		 *            Nome do arquivo
		 * @param diretorio
		 *            Caminho do arquivo
		 */
		public AsyncDownloadAnexo(Activity context, String nomeArquivo, String diretorio) {
			this.context = context;
			this.nomeArquivo = nomeArquivo;
			this.diretorio = diretorio;
		}

		@Override
		protected void onPreExecute() {
			// The dialog cannot be cancelled, so it stays up for the whole background step and is
			// dismissed in onPostExecute.
			statusDialog = new ProgressDialog(this.context);

			statusDialog.setMessage(getString(R.string.aguarde));
			statusDialog.setIndeterminate(false);
			statusDialog.setCancelable(false);
			statusDialog.show();
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			boolean erro = false;

			// When POP3 names exist in message mode, nothing is downloaded, and the directory
			// taken from the tapped entry is used as is.
			if (existeAnexoLocal() && getExtraTipoAnexos() == TIPO_ANEXOS_EMBUTIDO_MENSAGEM) {
				erro = false;
			} else {
				if (getExtraTipoAnexos() == TIPO_ANEXOS_EMBUTIDO_MENSAGEM) {
					
				
					// Every file already in the attachment folder is deleted before the download,
					// so the folder holds only the newest attachment. The folder is made readable
					// by all users so another app can open the file.
					File file = new File(EmailUtil.CAMINHO_ANEXOS);
					file.mkdir();
					file.setReadable(true, false);

					// Limpa o conteudo do diretorio
					for (String nome : file.list()) {
						new File(file, nome).delete();
					}

					// The directory passed to the constructor is replaced by this folder, and
					// onPostExecute builds the file path from it.
					this.diretorio = file.getPath();

					try {
						GMailReader.getConteudoAnexo(getMessage(), nomeArquivo, this.diretorio, true);
					} catch (Exception e) {
						// On failure the download error texts are stored in EmailUtil's static
						// fields, and onPostExecute then calls mostraMensagemErro.
						EmailUtil.tituloErro = getString(R.string.falha_download_titulo);
						EmailUtil.mensagemErro = getString(R.string.falha_download_msg);
						erro = true;
					}
				}
			}

			// True means failure; local mode always returns false.
			return erro;
		}

		@Override
		public void onPostExecute(Boolean erro) {
			boolean naoExisteApp = false;

			if (!erro) {				
				File file = new File(this.diretorio, this.nomeArquivo);
				Intent intent = new Intent(Intent.ACTION_VIEW);
				Uri mURI = Uri.fromFile(file);

				// The MIME type comes from an accent-stripped copy of the path with doubled
				// slashes collapsed. For example, directory "/x/" and name "a.pdf" give
				// "/x//a.pdf", then "/x/a.pdf", then extension "pdf". The URI keeps the original
				// name.
				String url = (this.diretorio + "/" + EmailUtil.removerAcentos(nomeArquivo)).replace("//", "/");

				String extensao = MimeTypeMap.getFileExtensionFromUrl(url);
				String mimetype = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extensao);
				intent.setDataAndType(mURI, mimetype);

				// If no installed activity handles the intent, the open-file error texts are set
				// instead.
				if (getPackageManager().queryIntentActivities(intent, 0).size() > 0) {
					startActivity(intent);					
				} else {
					EmailUtil.tituloErro = getString(R.string.falha_abrir_arquivo_titulo);
					EmailUtil.mensagemErro = getString(R.string.falha_abrir_arquivo_msg);
					naoExisteApp = true;
				}
			}

			if (erro || naoExisteApp) {				
				EmailUtil.mostraMensagemErro(this.context);
			}

			// Dismissed last, on success and on failure alike.
			this.statusDialog.dismiss();
		}
	}

	private class ViewHolder {
		public TextView	arquivo;
	}
}
