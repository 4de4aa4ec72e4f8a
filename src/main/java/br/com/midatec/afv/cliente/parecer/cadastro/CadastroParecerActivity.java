/*
 * Creates or edits a Parecer for a Cliente and manages the PDF documents attached to it. Each
 * picked file is copied into a temporary cache folder and then sent to RenomeiaArquivoActivity for
 * a name. After that it is copied to its final path and tracked in mDocumentosAdicionar, while
 * removed documents are tracked in mDocumentosRemover. Saving validates the record, stores it
 * through ParecerRep, registers both lists with ItensEnviarRep and deletes the removed files.
 * Leaving with back deletes the files added in this session. The add button's listener is detached
 * while a pick or rename is in progress and reattached when that flow ends.
 */
package br.com.midatec.afv.cliente.parecer.cadastro;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.OpenableColumns;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.midatec.afv.R;
import br.com.midatec.afv.app.ApplicationPath;
import br.com.midatec.afv.cliente.PlaceHolderFragment;
import br.com.midatec.afv.cliente.parecer.RenomeiaArquivoActivity;
import br.com.midatec.afv.dados.Cliente;
import br.com.midatec.afv.dados.Parecer;
import br.com.midatec.afv.log.GeradorLog;
import br.com.midatec.afv.persistence.ItensEnviarRep;
import br.com.midatec.afv.persistence.ParecerRep;
import br.com.midatec.afv.produto.view.GridInsetDecoration;
import br.com.midatec.util.BaseAppCompactActivity;
import br.com.midatec.util.FileUtil;
import br.com.midatec.util.GuaDialog;
import br.com.midatec.util.StringUtils;
import br.com.midatec.util.Utils;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.textfield.TextInputLayout;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;

public class CadastroParecerActivity extends BaseAppCompactActivity
		implements ClienteDocumentosAdapter.OnDocumentoListener, View.OnClickListener {

	/**
	 * Used by the legacy chooser and the rename screen; the modern picker reports through
	 * documentPickerLauncher instead.
	 */
	private static final int REQUEST_CODE_PICKFILE = 1000;
	private static final int REQUEST_CODE_RENOMEIA = 1001;

	private static final String EXTRA_PARECER = "extra_parecer";
	private static final String EXTRA_CLIENTE = "extra_cliente";

	public static final String RESULT_PARECER = "result_parecer";

	private static final String SAVE_DOCUMENTOS_ADICIONAR = "save_documentos_adicionar";
	private static final String SAVE_DOCUMENTOS_REMOVER = "save_documentos_remover";

	private static final int MAX_DOCUMENTS = 10;

	private static final String[] MIME_TYPE_PDF = {"application/pdf"};

	private ActivityResultLauncher<String[]> documentPickerLauncher;

	private RecyclerView mListaDocumentos;
	private ClienteDocumentosAdapter mAdapter;
	private TextInputLayout inputLayoutTexto;
	private FloatingActionButton mFabAdd;
	private View mPlaceHolderView;

	private Parecer mParecer;

	/**
	 * Final paths of files copied in this session, deleted on back or registered for sending on
	 * save.
	 */
	private ArrayList<String> mDocumentosAdicionar;
	/**
	 * Paths the user removed from the list; the files are deleted only when saving.
	 */
	private ArrayList<String> mDocumentosRemover;

	public static void start(final AppCompatActivity activity, final Cliente cliente, final int requestCode) {
		Intent intent = new Intent(activity, CadastroParecerActivity.class);
		intent.putExtra(EXTRA_CLIENTE, cliente);
		activity.startActivityForResult(intent, requestCode);
	}

	public static void start(AppCompatActivity activity, Parecer parecer, int requestCode) {
		Intent intent = new Intent(activity, CadastroParecerActivity.class);
		intent.putExtra(EXTRA_PARECER, parecer);
		activity.startActivityForResult(intent, requestCode);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_parecer_cadastro);
		bindToolbar();
		bindViews();
		mDocumentosAdicionar = new ArrayList<>();
		mDocumentosRemover = new ArrayList<>();

		getOnBackPressedDispatcher().addCallback(this,
				new OnBackPressedCallback(true) {
					@Override
					public void handleOnBackPressed() {
						// Nothing was saved, so every file added in this session is deleted before
						// leaving.
						for(String documentoAdicionar : mDocumentosAdicionar){
							File file = new File(documentoAdicionar);
							file.delete();
						}
						// Disabling the callback before re-dispatching lets the default back
						// handling finish the activity instead of re-entering this method.
						setEnabled(false);
						getOnBackPressedDispatcher().onBackPressed();
					}
				});

		if (savedInstanceState != null) {
			// Restored lists replace the new empty ones; the null guards further down cover a
			// bundle that lacks them.
			mDocumentosAdicionar = savedInstanceState.getStringArrayList(SAVE_DOCUMENTOS_ADICIONAR);
			mDocumentosRemover = savedInstanceState.getStringArrayList(SAVE_DOCUMENTOS_REMOVER);
		}

		// Inicializar o launcher com o contrato ActivityResultContracts.
		documentPickerLauncher = registerForActivityResult(
				new ActivityResultContracts.OpenMultipleDocuments(),
				uris -> {
					// Each picked URI is copied to the cache under its display name and handed to
					// the rename screen. An exception on one URI shows a toast and moves on to the
					// next.
					if (uris != null && !uris.isEmpty()) {
						for (Uri uri : uris) {
							try {
								// Verifica se o URI pode ser resolvido
								if (UriResolver.resolve(CadastroParecerActivity.this, uri) != null) {
									// Obtenha o nome correto do arquivo
									String fileName = getFileName(uri);
									if (fileName != null) {
										// Cria o arquivo no cache com o nome original
										final File file = cacheFile(getContentResolver().openInputStream(uri), fileName);
										if (file != null) {
											showDialogRenomeiaArquivo(file);
										}
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
								GeradorLog.InsereLog(CadastroParecerActivity.class, "Error processing document", e);
								showToast(R.string.arquivo_invalido);
							}
						}
					}
					// Reattached whether or not anything was picked, so the add button works again
					// after the picker closes.
					mFabAdd.setOnClickListener(this);
				});


		final Parecer parecer = getParecer();
		// A new session works on a clone of the intent's Parecer, so the passed object stays
		// unchanged until save. After recreation, the parcelled working copy from
		// onSaveInstanceState is used.
		if (savedInstanceState == null) {

			if(parecer != null){
				mParecer = parecer.clone();
			}else {
				mParecer = new Parecer(getCliente());
			}

		} else {
			mParecer = savedInstanceState.getParcelable(EXTRA_PARECER);
			mDocumentosRemover = savedInstanceState.getStringArrayList(SAVE_DOCUMENTOS_REMOVER);
		}

		// The title is chosen from the intent extra, so an edited record shows its codigo even
		// after recreation.
		if (parecer == null) {
			setTitle(getString(R.string.parecer_cadastro_title));
		} else {
			setTitle(mParecer.getCodigo());
		}

		if (mDocumentosAdicionar == null) {
			mDocumentosAdicionar = new ArrayList<>();
		}

		if (mDocumentosRemover == null) {
			mDocumentosRemover = new ArrayList<>();
		}


		mFabAdd.setOnClickListener(this);

		mPlaceHolderView.setOnClickListener(this);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_salvar_parecer, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		if (item.getItemId() == R.id.menu_salvar) {
			salvarParecer();
			return true;
		}

		if (item.getItemId() == android.R.id.home) {
			getOnBackPressedDispatcher().onBackPressed();
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);

		// A client marked isPessoaFisica shows its razao social, others their nome fantasia; with
		// no client the text gets an empty name.
		String nomeFantasia = "";
		if(mParecer.getCliente() != null){
			nomeFantasia = mParecer.getCliente().isPessoaFisica()? mParecer.getCliente().getRazaoSocial()
					: mParecer.getCliente().getNomeFantasia();
		}

		TextView textView = findViewById(R.id.text_view_informacao);
		textView.setText(getString(R.string.titulo_parecer, nomeFantasia));

		// The adapter is created here, after onCreate, and restore() then fills it from mParecer.
		mAdapter = new ClienteDocumentosAdapter(this, new ArrayList<>());
		int qtdColuns;
		// Five columns on a landscape tablet, three on a portrait tablet, one otherwise; the same
		// count feeds the inset decoration.
		if (Utils.isTablet(this)) {

			if (Utils.isLandScapeTablet(this)) {
				qtdColuns = 5;
			} else {
				qtdColuns = 3;
			}
		} else {
			qtdColuns = 1;
		}

		mListaDocumentos.setLayoutManager(new GridLayoutManager(this, qtdColuns, GridLayoutManager.VERTICAL, false));
		mListaDocumentos.addItemDecoration(new GridInsetDecoration(this, qtdColuns, 5, 5));
		mListaDocumentos.setHasFixedSize(true);
		mListaDocumentos.setAdapter(mAdapter);

		restore();
	}

	@Override
	public void onDocumentoClick(int position, File documento) {

		try {
			// Obtendo o Intent para abrir o PDF
			Intent it = Utils.geraIntentParaAbrirPDF(this, documento);
			// Se possuir um App para pdf instalado iniciamos o app.
			startActivity(it);
		} catch (ActivityNotFoundException e) {
			// Se não mostramos um toast.
			showToast(R.string.nenhum_app_pdf);
		}

	}

	@Override
	public void onDocumentoDelete(int position, File documento) {
		// The path is only queued here; the file stays on disk until salvarParecer deletes it, so
		// leaving without saving keeps it.
		mAdapter.removeDocumento(documento.getPath());
		mDocumentosRemover.add(documento.getPath());

		if (mAdapter.getItemCount() == 0) {
			showPlaceHolderDocumentos();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Copies the adapter's documents and the text into mParecer before parcelling, so
		// restore() can rebuild the list after recreation.
		bindParecer();
		outState.putParcelable(EXTRA_PARECER, mParecer);

		outState.putStringArrayList(SAVE_DOCUMENTOS_REMOVER, mDocumentosRemover);
		outState.putStringArrayList(SAVE_DOCUMENTOS_ADICIONAR, mDocumentosAdicionar);

	}


	/**
	 * Tente retornar o nome de exibição original do documento apontado pelo URI fornecido.
	 *
	 * @param uri URI para o documento.
	 * @return O nome de exibição ou null se uma resposta não pudesse ser encontrado.
	 */
	private String getFileName(Uri uri) {
		// For content URIs the DISPLAY_NAME column is read. If that fails or is absent, the last
		// segment of the URI path is used, so "/docs/a.pdf" gives "a.pdf". Query errors are only
		// printed.
		String result = null;
		if (uri.getScheme().equals("content")) {
			try (Cursor cursor = getContentResolver().query(uri, null, null, null, null)) {
				if (cursor != null && cursor.moveToFirst()) {
					int columnIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
					if (columnIndex != -1) {
						result = cursor.getString(columnIndex);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (result == null) {
			result = uri.getPath();
			int cut = result.lastIndexOf('/');
			if (cut != -1) {
				result = result.substring(cut + 1);
			}
		}
		return result;
	}


	@Override
	public void onActivityResult(int requestCode, int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {

			case REQUEST_CODE_PICKFILE: {
				if (resultCode == RESULT_OK && data != null) {

					// The legacy chooser returns a single pick in getData and several picks in
					// ClipData, and each one goes through processSelectedFile.
					if (data.getClipData() == null) {
						if (data.getData() != null) {
							 processSelectedFile(data.getData());
						} else {
							showToast(R.string.arquivo_invalido);
							mFabAdd.setOnClickListener(this);
						}
						return;
					}
					final int count = data.getClipData().getItemCount();

					for (int i = 0; i < count; i++) {
						final Uri currentUri = data.getClipData().getItemAt(i).getUri();
						processSelectedFile(currentUri);
					}
				} else {
					mFabAdd.setOnClickListener(this);
				}
			}
			break;
			case REQUEST_CODE_RENOMEIA:
				// RESULT_OK moves the cached copy to the chosen name, and RESULT_CANCELED deletes
				// it. Any other result code leaves the cached file in place.
				if(data != null){
					final String originalPath = data.getStringExtra(RenomeiaArquivoActivity.RESULT_ORIGINAL_PATH);
					File file = new File(originalPath);
					if(resultCode == RESULT_OK){
						final String novoNome = data.getStringExtra(RenomeiaArquivoActivity.RESULT_NOVO_NOME);
						changeNomeDocumento(file, novoNome);
					} else {
						if(resultCode == RESULT_CANCELED){
							cancelaNovoDocumento(file);
						}
					}
				}
				mFabAdd.setOnClickListener(this);
				break;
		}
	}

	private void changeNomeDocumento(File originalFile, String novoNome){
		// Keeps adding a counter to the name until the path is free: "nota" becomes "nota1", then
		// "nota2". Once a free name is found, the cached copy is copied there, listed and tracked,
		// and then deleted.
		String newPath = Utils.retornaPathNovoDocumetoParecerCliente(mParecer, novoNome);
		int counter = 1;
		while(new File(newPath).exists()){
			newPath = Utils.retornaPathNovoDocumetoParecerCliente(mParecer, novoNome.concat(String.valueOf(counter)));
			counter ++;
		}
		final File newFile = new File(newPath);
		FileUtil.copyFile(originalFile, newFile);
		mAdapter.insertDocumento(newFile.getPath());
		mDocumentosAdicionar.add(newFile.getPath());
		originalFile.delete();
		showToast(R.string.documento_adicionado);
		// Hides the placeholder that showPlaceHolderDocumentos may have shown while the list was
		// empty.
		if (mAdapter.getItemCount() > 0) {
			mPlaceHolderView.setVisibility(View.GONE);
			mListaDocumentos.setVisibility(View.VISIBLE);
		}
	}

	private void cancelaNovoDocumento(File file){
		file.delete();
	}

	@Override
	public void onClick(View v) {
		// The listener is removed before picking so extra taps cannot open several pickers; every
		// end of the pick or rename flow sets it back.
		mFabAdd.setOnClickListener(null);
		pickFile();
	}

	private synchronized void pickFile() {
		// On API 21 and above the registered launcher is used. If no app handles it, the legacy
		// chooser is tried with the same MIME filter and multiple selection.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			try {
				// OpenMultipleDocuments aceita um array de MIME types
				documentPickerLauncher.launch(MIME_TYPE_PDF);
			} catch (ActivityNotFoundException e) {
				pickFileLegacy();
			}
		}else {
			pickFileLegacy();
		}
	}

	private synchronized void  pickFileLegacy() {
		Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		Utils.setMimeTypes(MIME_TYPE_PDF, intent);
		intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
		startActivityForResult(Intent.createChooser(intent, "Escolha um arquivo PDF"), REQUEST_CODE_PICKFILE);
	}

	private void processSelectedFile(Uri uri) {

		try {
			String filename = getFileName(uri);
			if (filename != null) {
				// An extension counts only when the dot is after the first character, so ".pdf"
				// alone has none and is rejected. "A.PDF" passes because the comparison is
				// lowercased.
				int extensionSplit = filename.lastIndexOf('.');
				String extension = "";
				if (extensionSplit > 0) {
					extension = filename.substring(extensionSplit);
				}
				if (!extension.toLowerCase().equals(".pdf")) {
					showToast(R.string.arquivo_deve_ser_pdf);
					return;
				}
				// Obtém o caminho real do arquivo a partir do URI
				String realPath = UriResolver.resolve(this, uri);

				// The file is only copied when UriResolver.resolve returns non-null; the resolved
				// path itself is not used for the copy.
				if (realPath != null) {

					// Cria o arquivo temporário no cache
					final File destinationFile = cacheFile(getContentResolver().openInputStream(uri), filename);

					if (destinationFile != null) {
						// Abre o diálogo para renomear o arquivo
						showDialogRenomeiaArquivo(destinationFile);
						return;
					}
				}
			}

			showToast(R.string.arquivo_invalido);

		} catch (Exception e) {
			e.printStackTrace();
			GeradorLog.InsereLog(CadastroParecerActivity.class, "Error processing selected file", e);
			showToast(R.string.arquivo_invalido);
		} finally {
			// The finally block also runs after the early returns, so the add button is reattached
			// on every outcome.
			mFabAdd.setOnClickListener(this);
		}
	}

	private void showDialogRenomeiaArquivo(final File file) {
		if(file != null)
			RenomeiaArquivoActivity.start(this, file.getPath(), REQUEST_CODE_RENOMEIA);
	}

	private File cacheFile(InputStream inputStream, String filename) {
		return copyFile(inputStream, ".pdf", filename);
	}

	public File copyFile(InputStream inputStream, String extension, String filename) {

		// Temporary copies go under tmp/documentosClientes in the application cache directory,
		// which is created when missing.
		final String directoryPath = ApplicationPath.getInstance().getCacheDir() + "/" + "tmp" + "/" + "documentosClientes";

		final File directory = new File(directoryPath);

		if (!directory.exists()) {
			directory.mkdirs();
		}

		// Keeps only the last path component and appends the extension when it is missing:
		// "relatorio" becomes "relatorio.pdf", while "A.PDF" is kept as is.
		filename = new File(filename).getName();

		if (!filename.toLowerCase().endsWith(extension.toLowerCase())) {
			filename = filename + extension;
		}
		final File file = new File(directory.getPath() + "/" + filename);

		FileUtil.inputStreamToFile(inputStream, file);

		return file;
	}

	private String getTextoParecer() {
		if (inputLayoutTexto.getEditText() != null) {
			return inputLayoutTexto.getEditText().getText().toString();
		}
		return null;
	}


	public Cliente getCliente() {
		return getIntent().getParcelableExtra(EXTRA_CLIENTE);
	}

	public Parecer getParecer() {
		return getIntent().getParcelableExtra(EXTRA_PARECER);
	}

	private synchronized void salvarParecer() {


		// mParecer is refreshed from the screen before validation, so the checks see the current
		// list and text.
		bindParecer();

		if (!isValid(mParecer))
			return;

		final ParecerRep representante = ParecerRep.getInstance();

		representante.insert(mParecer);

		// Added files are registered with ItensEnviarRep and removed ones cleared before the
		// removed files are deleted from disk.
		ItensEnviarRep.getInstance().insertDocumentosClienteEnviar(mDocumentosAdicionar);

		ItensEnviarRep.getInstance().clearDocumentosClienteEnviar(mDocumentosRemover);

		for (String path : mDocumentosRemover) {
			File file = new File(path);
			file.delete();
		}

		final Intent intent = new Intent();

		intent.putExtra(RESULT_PARECER, mParecer);

		setResult(RESULT_OK, intent);

		finish();
	}

	private boolean isValid(Parecer parecer) {

		// The record needs a codigo, a client with a cgccpf, text of at most 250 characters and at
		// least one document. The first failed check shows its alert and stops the save.
		if (StringUtils.isNullOrEmpty(parecer.getCodigo())
				|| parecer.getCliente() == null
				|| StringUtils.isNullOrEmpty(parecer.getCliente().getCgccpf())) {
			GuaDialog.showAlertaOk(this, R.string.dados_invalidos_titulo, R.string.mensagem_dados_invalidos);
			return false;
		}

		if(parecer.getTexto().length() > 250){
			GuaDialog.showAlertaOk(this, R.string.parecer_cliente, R.string.novo_nome_tamanho_excedido);
			return false;
		}

		if (parecer.getDocumentos() == null || parecer.getDocumentos().isEmpty()) {
			GuaDialog.showAlertaOk(this, R.string.parecer_cliente, R.string.parecer_sem_documentos);
			return false;
		}

		return true;
	}

	private void bindParecer() {
		// Also runs on every onSaveInstanceState, so the enviado flag is "N" whenever mParecer is
		// bound from the screen.
		mParecer.setEnviado("N");
		mParecer.setDocumentos(mAdapter.getDocumentos());
		mParecer.setTexto(getTextoParecer());
		// Takes the client from the intent only when the record has none.
		if (mParecer.getCliente() == null)
			mParecer.setCliente(getCliente());
	}

	private void restore() {

		if (mParecer != null) {
			// An empty document list shows the placeholder; otherwise the adapter gets the
			// documents and the list is shown. Saved text is written back only when it is
			// non-empty.
			if (mParecer.getDocumentos() == null || mParecer.getDocumentos().isEmpty()) {

				showPlaceHolderDocumentos();
			} else {

				mAdapter.setDocumentos(mParecer.getDocumentos());

				mListaDocumentos.setVisibility(View.VISIBLE);

				mPlaceHolderView.setVisibility(View.GONE);
			}

			if (inputLayoutTexto.getEditText() != null) {
				if (!StringUtils.isNullOrEmpty(mParecer.getTexto())) {
					inputLayoutTexto.getEditText().setText(mParecer.getTexto());
				}
			}
		}
	}

	private void showPlaceHolderDocumentos() {
		mPlaceHolderView.setVisibility(View.VISIBLE);

		// Criando objeto Fragment
		final PlaceHolderFragment placeHolderFragment = PlaceHolderFragment.newInstance(R.string.mensagem_nenhum_documento_cadastrado_parecer
				, R.drawable.pdf_multiple);

		// Definindo fragment
		final FragmentManager fragmentManager = getSupportFragmentManager();
		final FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		// Replacing rather than adding keeps a single placeholder fragment when this runs several
		// times.
		fragmentTransaction.replace(mPlaceHolderView.getId(), placeHolderFragment).commit();

		mListaDocumentos.setVisibility(View.GONE);
	}

	private void bindViews() {
		mListaDocumentos = findViewById(R.id.lista_documentos);
		mPlaceHolderView = findViewById(R.id.place_holder_view);
		inputLayoutTexto = findViewById(R.id.input_layout_texto);
		mFabAdd = findViewById(R.id.fab_add);
	}

	private void showToast(int resId) {
		GuaDialog.showToast(this, resId);
	}
}
