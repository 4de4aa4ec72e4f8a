/*
 * Lets the user pick a CSV document to import, or share a sample CSV, and hands the chosen file to
 * ImportaArquivosPresenter. Tapping btn_selecionar opens the system picker. Its result opens a
 * stream, resolves the extension from the document's MIME type and calls importaArquivos. The
 * presenter then calls back through ImportaArquivosView to show progress, the error-row screen or
 * the catalog. The error screen's answer either opens the catalog or discards the import, and an
 * OK from the catalog is passed on to this activity's own caller. The presenter's imported list is
 * saved and restored across recreation.
 */
package br.com.midatec.afv.iara.importacao;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;

import androidx.documentfile.provider.DocumentFile;

import br.com.midatec.afv.R;
import br.com.midatec.afv.dados.Lista;
import br.com.midatec.afv.log.GeradorLog;
import br.com.midatec.afv.parametro.Param;
import br.com.midatec.afv.pedido.sugestao.CatalogoIaraSugestaoActivity;
import br.com.midatec.async.Progress;
import br.com.midatec.sinc.LoadDialog;
import br.com.midatec.util.AndroidUtil;
import br.com.midatec.util.BaseAppCompactActivity;
import br.com.midatec.util.FileUtil;
import br.com.midatec.util.GuaDialog;
import br.com.midatec.util.InputValidatorHelper;
import br.com.midatec.util.StringUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Activity que mostra no tela uma tela para ser selecionado um arquivo.
 * Após a seleção do arquivo o usuário é direcionado para a tela
 * de catalogo de Sugestão.
 *
 */
public class ImportaArquivosActivity extends BaseAppCompactActivity implements ImportaArquivosView, View.OnClickListener {

    private static final int PICKFILE_RESULT_CODE = 1000;
    /**
     * Request code that start uses. The caller sees RESULT_OK under it once the catalog finished
     * with OK.
     */
    private static final int IMPORTACAO_REQUEST_CODE = 1001;

    /**
     * Bundle key holding the presenter's imported list across recreation.
     */
    private static final String SAVE_LISTA_IMPORTADA = "save_lista_importada";

    /**
     * Maps each accepted MIME type to an extension. The keys filter the picker, and the map also
     * resolves the extension of the chosen document. All three CSV variants map to ".csv".
     */
    private static final HashMap<String, String> EXTENSION_MAP = new HashMap<String, String>() {
        {
            put("text/csv", ".csv");
            put("text/comma-separated-values", ".csv");
            put("application/csv", ".csv");
        }
    };

    /**
     * Created in onCreate and replaced in onRestoreInstanceState. The view is attached in
     * onResume.
     */
    private ImportaArquivosPresenter mPresenter;
    /**
     * Kept so hideLoadImportaArquivo can dismiss the dialog that showLoadImportaArquivo opened.
     */
    private LoadDialog progressDialog;

    public ImportaArquivosActivity() {
    }

    @SuppressLint("SourceLockedOrientationActivity")
    private void lockScreen() {
        // Keeps the current orientation family, while the sensor variants still allow a 180-degree
        // flip. This keeps a rotation from recreating the activity during an import.
        int currentOrientation = getResources().getConfiguration().orientation;
        if (currentOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        }
    }

    private void pickFile() {
        // Order follows HashMap iteration, which is unspecified.
        String[] mimeTypes = EXTENSION_MAP.keySet().toArray(new String[0]);
        Intent intent;
        intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        setMimeTypes(mimeTypes, intent);
        startActivityForResult(Intent.createChooser(intent, "Escolha um arquivo"), PICKFILE_RESULT_CODE);
    }

    private void setMimeTypes(String[] mimeTypes, Intent intent) {
        intent.setType((mimeTypes.length == 1 ? mimeTypes[0] : "*/*"));
        if (mimeTypes.length > 0) {
            intent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes);
        }
    }

    /**
     * Copies the named asset into the tmp folder as "modelo" plus its extension and offers it
     * through an ACTION_SEND chooser. If the asset cannot be opened, the stack trace is printed
     * and nothing is shared.
     */
    private void showModelo(String assetFileName) {
        InputStream inputStream = null;
        try {
            inputStream = getAssets().open(assetFileName);
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (inputStream != null) {
            String destinarioEmail = Param.getParam().getEmailRepresentante();
            String extensao = FileUtil.getExtensaoArquivoComPonto(assetFileName);
            // The asset stream is written to envioFolder/tmp/ under the name "modelo" followed by
            // the extension taken from the asset name.
            File arquivo = mPresenter.copyFile(inputStream, extensao, "modelo");

            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("application/csv");
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            // Both grant flags let the receiving app open the content URI built below.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            intent.putExtra(Intent.EXTRA_STREAM, AndroidUtil.getEnvidoUriContentProvider(getContext(), arquivo));
            // Adds the representative's address as recipient only when it is non-empty and passes
            // the email check. Otherwise the user types it in the chosen app.
            if (!StringUtils.isNullOrEmpty(destinarioEmail) && InputValidatorHelper.isValidEmail(destinarioEmail)) {
                intent.putExtra(Intent.EXTRA_EMAIL, new String[]{destinarioEmail});
            }
            intent.putExtra(Intent.EXTRA_SUBJECT, "[IARA] Modelo de importação Acme AFV");
            startActivity(Intent.createChooser(intent, "Selecione uma opção:"));
        }
    }

    /**
     * Launched for a result so the caller can react when an import ends in the catalog with OK.
     */
    public static void start(Activity activity) {
        activity.startActivityForResult(new Intent(activity, ImportaArquivosActivity.class), IMPORTACAO_REQUEST_CODE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.importa_arquivos_fragment);
        bindToolbar();
        setTitle("Importar arquivos");

        // Always null on a fresh instance. On recreation, onRestoreInstanceState runs after
        // onCreate and replaces this presenter with one holding the saved list.
        if (mPresenter == null)
            mPresenter = new ImportaArquivosPresenter(null);

        // Both buttons route to onClick below.
        findViewById(R.id.btn_selecionar).setOnClickListener(this);
        findViewById(R.id.btn_modelo).setOnClickListener(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case PICKFILE_RESULT_CODE:
                if (resultCode == RESULT_OK) {
                    try {
                        // A missing URI or empty path skips the import and shows the generic
                        // import error.
                        if (data != null && data.getData() != null && !StringUtils.isNullOrEmpty(data.getData().getPath())) {
                            Uri resultUri = data.getData();
                            // Initial guess from the path, with its dot.
                            String extensao = FileUtil.getExtensaoArquivoComPonto(resultUri.getPath());
                            DocumentFile documentFile = DocumentFile.fromSingleUri(getApplicationContext(), resultUri);

                            // para arquivos do tipo csv do tipo personalizado
                            if(documentFile != null){
                                // Overrides the path guess whenever a DocumentFile is available. A
                                // MIME type outside EXTENSION_MAP yields null, which
                                // importaArquivos then hands to FileUtil.isCSV.
                                extensao = EXTENSION_MAP.get(documentFile.getType());
                            }
                            // The presenter copies this stream into a tmp file before importing.
                            mPresenter.importaArquivos(getContentResolver().openInputStream(resultUri), extensao);
                        } else {
                            showError(R.string.error_titulo, getString(R.string.error_importar_arquivo));
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        GeradorLog.InsereLog(ImportaArquivosActivity.class, "onActivityResult", ex);
                        showError(R.string.error_titulo, getString(R.string.error_importar_arquivo));
                    }
                }
                break;
            // Result of the error-row screen. OK goes on to the catalog with the list that was
            // partly imported, and cancel clears the list and the tmp folder.
            case ErroImportacaoActivity.REQUEST_CODE_ERRO_IMPORTACAO:

                if (resultCode == RESULT_OK) {
                    openCatalogo(mPresenter.getListaImportada());
                } else {
                    mPresenter.descartaImportacao();
                }

                break;

            // Only an OK from the catalog is passed on to this activity's caller, and the screen
            // closes. Other results leave the user here.
            case CatalogoIaraSugestaoActivity.REQUEST_CODE_IARA_SUGESTAO: {
                if (resultCode == RESULT_OK) {
                    setResult(RESULT_OK);
                    finish();
                }
                break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Stays null for btn_selecionar, so only btn_modelo leads to showModelo.
        String nomeArquivo = null;
        switch (v.getId()) {
            case R.id.btn_modelo:
                nomeArquivo = "modeloCSV.csv";
                break;
            case R.id.btn_selecionar:
                pickFile();
                break;
        }

        if (nomeArquivo != null) {
            showModelo(nomeArquivo);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle saveInstanceState) {
        super.onRestoreInstanceState(saveInstanceState);
        // May be null when nothing had been imported before the activity was recreated.
        Lista listaImportada = saveInstanceState.getParcelable(SAVE_LISTA_IMPORTADA);
        mPresenter = new ImportaArquivosPresenter(listaImportada);
    }

    /**
     * Returns the DISPLAY_NAME column of the first row the resolver gives for uri, not a file
     * path. Returns null when the query yields no cursor. The cursor is closed in the finally
     * block on every path.
     */
    public String getRealPathFromURI(Uri uri) {
        Cursor cursor = null;
        try {
            String[] proj = {MediaStore.Files.FileColumns.DISPLAY_NAME};
            cursor = getContentResolver().query(uri, proj, null, null, null);
            if (cursor != null) {
                int column_index = cursor
                        .getColumnIndexOrThrow(MediaStore.Files.FileColumns.DISPLAY_NAME);
                cursor.moveToFirst();
                return cursor.getString(column_index);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }


    @Override
    protected void onResume() {
        super.onResume();
        if (mPresenter != null) {
            // Re-attached on each resume so presenter callbacks reach the current activity
            // instance.
            mPresenter.attachView(this);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the presenter's list, which may be null, so onRestoreInstanceState can rebuild the
        // presenter with it.
        outState.putParcelable(SAVE_LISTA_IMPORTADA, mPresenter.getListaImportada());
    }

    @Override
    public void openCatalogo(final Lista listaImportada) {
        // Opens the catalog only when the list exists and has at least one item. Otherwise it
        // shows msg_lista_vazia.
        if (listaImportada != null && listaImportada.getItemListaList() != null && !listaImportada.getItemListaList().isEmpty()) {
            CatalogoIaraSugestaoActivity.start(this, listaImportada);
        } else {
            showError(R.string.erro, R.string.msg_lista_vazia);
        }
    }

    @Override
    public void showErrosImportacao(List<ItemErroImportacao> erros, int quantidadeImportados) {
        // The cast requires the presenter to pass an ArrayList, the type start needs for the
        // intent extra.
        ErroImportacaoActivity.start(this, (ArrayList<ItemErroImportacao>) erros, quantidadeImportados);
    }

    @Override
    public void showError(String titulo, String mensagem) {
        GuaDialog.mostraMensagemErro(getContext(), titulo, mensagem);
    }

    @Override
    public void showError(int titleRes, String msg) {
        GuaDialog.mostraMensagemErro(getContext(), titleRes, msg);
    }

    @Override
    public void showError(int titleRes, int msgRes) {
        GuaDialog.mostraMensagemErro(getContext(), titleRes, msgRes);
    }

    @Override
    public void showToast(String msg) {
        GuaDialog.showToast(getContext(), msg);
    }

    @Override
    public void showToast(int msgRes) {
        GuaDialog.showToast(getContext(), msgRes);
    }

    @Override
    public Context getContext() {
        // The activity itself serves as the context for dialogs and toasts.
        return this;
    }

    @Override
    public void showLoad(int i) {
        super.showLoad(i);
    }

    @Override
    public void hideLoad() {
        super.hideLoad();
    }

    @Override
    public void showLoadImportaArquivo(int msgRes) {
        // Locks orientation before the dialog appears, so no rotation happens while the import
        // runs.
        lockScreen();

        // The dialog always uses importacao_arquivo_em_progresso as its message, whatever msgRes
        // holds.
        progressDialog = LoadDialog.newInstance(R.string.erro, R.string.importacao_arquivo_em_progresso);
        progressDialog.show(getSupportFragmentManager());
    }

    @Override
    public void hideLoadImportaArquivo() {
        if (progressDialog != null) {
            progressDialog.dismissAllowingStateLoss();
        }
        // Unlocks orientation even if no dialog had been shown.
        unlockScreen();
    }

    @Override
    public void updateProgress(Progress progress) {

    }

    private void unlockScreen() {
        // UNSPECIFIED hands the orientation choice back to the system.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
    }
}
