/*
 * A screen that lets the user choose a new name for the file whose path arrives in the launching
 * intent, and returns that name as its activity result. onCreate binds the views and registers
 * this activity as the text and click listener. onPostCreate then fills the field, and
 * onSaveInstanceState keeps the path and the typed text across recreation. The name is checked on
 * every edit and again on confirm. Confirm returns the original path plus the converted name;
 * cancel returns only the path with RESULT_CANCELED.
 */
package br.com.midatec.afv.cliente.parecer;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import br.com.midatec.afv.R;
import br.com.midatec.util.BaseAppCompactActivity;
import br.com.midatec.util.FileUtil;
import br.com.midatec.util.StringUtils;

import com.google.android.material.textfield.TextInputLayout;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RenomeiaArquivoActivity extends BaseAppCompactActivity implements View.OnClickListener, TextWatcher {

	private static final String TAG = RenomeiaArquivoActivity.class.getSimpleName();

	public static final String EXTRA_PATH_FILE = "extra_file";
	public static final String RESULT_ORIGINAL_PATH = "result_original_path";
	public static final String RESULT_NOVO_NOME = "result_novo_nome";
	/**
	 * Matches any character other than ASCII letters, digits, hyphen, underscore and space, so one
	 * find() hit rejects the name; "nota.v2" fails on the dot.
	 */
	private static final String PATTERN_FILE_NAME = "[^a-zA-Z0-9\\-_ ]";

	private static final String SAVE_TEXT_DESCRICAO = "save_text_descricao";

	private TextInputLayout mInputLayoutDescricao;
	private String mOriginalFilePath;

	@Override
	public void onClick(View view) {

		// The launching intent is reused as the result intent, so the result also still carries
		// EXTRA_PATH_FILE next to the result keys.
		Intent intent = getIntent();


		switch (view.getId()) {

			case R.id.btn_alterar:
				if (validaCampos()) {
					intent.putExtra(RESULT_ORIGINAL_PATH, mOriginalFilePath);
					// Validation ran on the raw text, so the converted value keeps only allowed
					// characters; "Nota Fiscal" is returned as "nota_fiscal".
					intent.putExtra(RESULT_NOVO_NOME, getNovoNome().replace(" ", "_").toLowerCase());
					setResult(RESULT_OK, intent);
					finish();
				}
				break;
			case R.id.btn_cancelar:
				// The path goes back even on cancel, so the caller can tell which file the user
				// abandoned.
				intent.putExtra(RESULT_ORIGINAL_PATH, mOriginalFilePath);
				setResult(RESULT_CANCELED, intent);
				finish();
				break;

		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_renomeia_arquivo);

		mInputLayoutDescricao = findViewById(R.id.input_layout_descricao);
		if (mInputLayoutDescricao != null && mInputLayoutDescricao.getEditText() != null) {
			mInputLayoutDescricao.getEditText().addTextChangedListener(this);
		}

		Button btnCancelar = findViewById(R.id.btn_cancelar);
		btnCancelar.setOnClickListener(this);

		Button btnAlterar = findViewById(R.id.btn_alterar);
		btnAlterar.setText(getString(R.string.alterar_dialog));
		btnAlterar.setOnClickListener(this);
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);

		// Intent values are used only on first creation; after recreation the saved path and text
		// take over. An empty saved text leaves the field as the framework restored it. Setting
		// the text fires afterTextChanged, so the prefilled name is validated at once.
		if (savedInstanceState == null) {
			mOriginalFilePath = getIntent().getStringExtra(EXTRA_PATH_FILE);
			mInputLayoutDescricao.getEditText().setText(FileUtil.filename(mOriginalFilePath));
			mInputLayoutDescricao.getEditText().setSelection(mInputLayoutDescricao.getEditText().getText().length());
		} else {
			mOriginalFilePath = savedInstanceState.getString(EXTRA_PATH_FILE);

			String texto = savedInstanceState.getString(SAVE_TEXT_DESCRICAO);
			if (!StringUtils.isNullOrEmpty(texto)) {
				mInputLayoutDescricao.getEditText().setText(texto);
			}
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		outState.putString(EXTRA_PATH_FILE, mOriginalFilePath);
		if (mInputLayoutDescricao.getEditText() != null) {
			outState.putString(SAVE_TEXT_DESCRICAO, mInputLayoutDescricao.getEditText().getText().toString());
		}
	}

	/**
	 * Checks run in order: blank after trim, then disallowed characters, then a trimmed length
	 * over 30. The first failure sets the field error and returns false, and success clears it.
	 * For example, a 31-letter name fails only the length check.
	 */
	private boolean validaCampos() {

		final String novoNome = getNovoNome();

		if (novoNome == null || novoNome.trim().isEmpty()) {
			mInputLayoutDescricao.setError(getString(R.string.mensagem_campo_obrigatorio));
			return false;
		}
		Pattern p3 = Pattern.compile(PATTERN_FILE_NAME);
		Matcher m3 = p3.matcher(novoNome);

		if (m3.find()) {
			mInputLayoutDescricao.setError(getString(R.string.novo_nome_invalido));
			return false;
		} else if (novoNome.trim().length() > 30) {
			mInputLayoutDescricao.setError(getString(R.string.novo_nome_tamanho_excedido));
			return false;
		}

		mInputLayoutDescricao.setError(null);
		return true;
	}

	private String getNovoNome() {
		// Returns null only when the layout or its edit text is missing; validaCampos treats that
		// like an empty name.
		if (mInputLayoutDescricao != null && mInputLayoutDescricao.getEditText() != null) {
			return mInputLayoutDescricao.getEditText().getText().toString();
		}
		return null;
	}

	/**
	 * Both start overloads put the path under EXTRA_PATH_FILE and expect the caller to read the
	 * result for the same requestCode.
	 */
	public static void start(AppCompatActivity activity, String pathArquivo, int requestCode) {

		Intent it = new Intent(activity, RenomeiaArquivoActivity.class);
		it.putExtra(EXTRA_PATH_FILE, pathArquivo);
		activity.startActivityForResult(it, requestCode);
	}

	public static void start(Fragment fragment, String pathArquivo, int requestCode) {

		Intent it = new Intent(fragment.getContext(), RenomeiaArquivoActivity.class);
		it.putExtra(EXTRA_PATH_FILE, pathArquivo);
		fragment.startActivityForResult(it, requestCode);
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	@Override
	public void afterTextChanged(Editable s) {

		// Every edit revalidates, so the error shown always matches the current text.
		validaCampos();
	}
}
