/*
 * Registers one expense item in an expense report through a dialog: value, description, note and
 * expense type, plus PDF documents and photos taken with the camera, picked from the gallery or
 * chosen in the system photo picker. Attachments are copied into paths built from the report and
 * mDespesaId, and each path is tracked both in an add or remove list and in the adapter that shows
 * it. Saving builds an ItemDespesa, adds it to the report, persists the report, queues new
 * documents and images for sending and deletes the files marked for removal. The lists,
 * mDespesaId, the spinner position and mNovaFoto go into the instance state, so pending picks and
 * edits survive recreation of the fragment.
 */
package br.com.midatec.afv.despesas;

import androidx.documentfile.provider.DocumentFile;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.PickVisualMediaRequest;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.loader.content.CursorLoader;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.privario.ui.activities.FullScreenImageActivity;
import br.com.midatec.afv.R;
import br.com.midatec.afv.app.ApplicationPath;
import br.com.midatec.afv.app.GuaApp;
import br.com.midatec.afv.cliente.PlaceHolderFragment;
import br.com.midatec.afv.cliente.parecer.RenomeiaArquivoActivity;
import br.com.midatec.afv.dados.ItemDespesa;
import br.com.midatec.afv.dados.RelatorioDespesas;
import br.com.midatec.afv.dados.TipoDespesa;
import br.com.midatec.afv.log.GeradorLog;
import br.com.midatec.afv.pedido.view.dialog.BaseDialog;
import br.com.midatec.afv.persistence.ItemDespesaRep;
import br.com.midatec.afv.persistence.ItensEnviarRep;
import br.com.midatec.afv.persistence.RelatorioDespesaRep;
import br.com.midatec.afv.persistence.TipoDespesaRep;
import br.com.midatec.afv.produto.view.GridInsetDecoration;
import br.com.midatec.guaranilib.view.MaterialSpinner;
import br.com.midatec.util.AndroidUtil;
import br.com.midatec.util.FileUtil;
import br.com.midatec.util.GuaDialog;
import br.com.midatec.util.MonetarioTextWatcher;
import br.com.midatec.util.StringUtils;
import br.com.midatec.util.Utils;

import com.google.android.material.internal.NavigationMenu;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.common.base.Predicate;
import com.google.common.collect.Collections2;

import androidx.activity.result.contract.ActivityResultContracts.PickMultipleVisualMedia;
import androidx.activity.result.contract.ActivityResultContracts.PickVisualMedia;
import androidx.activity.result.contract.ActivityResultContracts.RequestPermission;

import io.github.yavski.fabspeeddial.FabSpeedDial;
import io.github.yavski.fabspeeddial.SimpleMenuListenerAdapter;

import java.io.File;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * Acts as its own listener for the document and photo adapters, so taps and deletions in either
 * list come back to onDocumentoClick, onDocumentoDelete, onFotoClick and onDelete.
 */
public class DialogCadastroDespesa extends BaseDialog implements View.OnClickListener,
        DespesaDocumentosAdapter.OnDocumentoListener, DespesaFotosAdapter.OnFotosListener {

    public static final String RESULT_DESPESA = "result_despesa";
    private static final String TAG = DialogCadastroDespesa.class.getName();
    private static final String EXTRA_DESPESA = "extra_despesa";
    private static final String EXTRA_CLIENTE = "extra_cliente";
    /**
     * Arguments key for the RelatorioDespesas that newInstance stores and getRelatorioDespesa
     * reads back on every call.
     */
    private static final String KEY_RELARORIO = "extra_relatorio";
    /**
     * Holds the spinner selection as written by onSaveInstanceState: the selected position plus
     * one, or 0 when nothing is selected.
     */
    private static final String SAVE_TIPO_DESPESA_POSITION =
            "save_tipo_despesa_position";
    private static final String SAVE_DOCUMENTOS_ADICIONAR =
            "save_documentos_adicionar";
    private static final String SAVE_DOCUMENTOS_REMOVER =
            "save_documentos_remover";
    private static final String SAVE_FOTO =
            "save_foto";
    private static final String SAVE_IMAGENS_ADICIONAR
            = "save_imagens_adicionar";
    private static final String SAVE_IMAGENS_REMOVER
            = "save_imagens_remover";
    /**
     * Request codes that onActivityResult tells apart. PICK_IMAGE_REQUEST is the one
     * startCapturaImagem uses, so its branch handles the camera result.
     */
    private static final int REQUEST_CODE_PICKFILE = 1000;
    private static final int REQUEST_CODE_RENOMEIA = 1001;
    private static final int PICK_IMAGE_REQUEST = 1002;
    private static final int CAMERA_REQUEST = 1002;
    private static final int REQUEST_CODE_PICKIMAGE = 1004;
    private static final String SAVE_DESPESAID = "despesaid";
    /**
     * Passed to Utils.setMimeTypes in pickFile, so the document chooser offers only PDFs.
     */
    private static final String[] MIME_TYPE_PDF = {"application/pdf"};
    private static final String[] MIME_TYPE_IMAGE = {"image/*"};
    private DespesaFotosAdapter mImagensAdapter;
    private DespesaDocumentosAdapter mDocumentosAdapter;
    private MaterialSpinner<TipoDespesa> mSpinner;
    private Toolbar mToolbar;
    private TextInputLayout mTextInputLayoutValor;
    private TextInputEditText mEditTextValor;
    private TextInputLayout mTextInputLayoutDescricao;
    private TextInputEditText mEditTextDescricao;
    private TextInputEditText mEditTextNota;
    private RecyclerView mRecyclerDocumentos;
    private RecyclerView mRecyclerImagens;
    private View mPlaceHolderView;
    /**
     * Also used in montaDespesa to turn the formatted value text back into a double, so the
     * watcher attached to the field and the one doing the parsing are the same instance.
     */
    private MonetarioTextWatcher mTextWatcherMonetario;
    /**
     * Read by bindSpinner when the views are bound, so onCreateView must set it first: 0 on a
     * fresh dialog, the saved value after recreation.
     */
    private int mTipoDespesaPostion;
    /**
     * Document paths added in this session. salvar and onSaveInstanceState reload this list from
     * the documents adapter, because removals happen in the adapter.
     */
    private ArrayList<String> mDocumentosAdicionar;
    private ArrayList<String> mImagensAdicionar;
    /**
     * Document paths the user removed. salvar takes them off the send queue and deletes the files.
     */
    private ArrayList<String> mDocumentosRemover;
    /**
     * Image paths the user removed. updateList hides them, and they are deleted on save or when
     * the dialog is closed with the toolbar close icon.
     */
    private ArrayList<String> mImagensRemover;
    private OnClickDialogDespesaListener mListener;
    /**
     * Expense code taken from ItemDespesaRep on a fresh dialog. It names the folder of every
     * attachment path and becomes the item code in salvar.
     */
    private int mDespesaId;
    /**
     * Temporary image file for a camera capture or a gallery pick in progress. The legacy gallery
     * branch of onActivityResult also requires it to be non-null, so it marks that a pick was
     * started.
     */
    private File mNovaFoto;
    private Menu mMenu;
    /**
     * The two permission launchers are registered in onCreate, and pickMultipleMedia is registered
     * in onCreateView. The photo picker accepts up to 10 images.
     */
    private ActivityResultLauncher<String> cameraPermissionLauncher;
    private ActivityResultLauncher<PickVisualMediaRequest> pickMultipleMedia;
    private ActivityResultLauncher<String> readStoragePermissionLauncher;
    private FabSpeedDial fab;

    public DialogCadastroDespesa() {
    }

    /**
     * Formats the current date as two-digit year, month and day; for example, 5 March 2024 gives
     * 240305.
     */
    public static String getDate() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyMMdd");
        Date now = new Date();
        return sdf.format(now);
    }

    /**
     * Finds the form views and wires the value watcher, the spinner, the toolbar and the
     * speed-dial button. bindSpinner reads mTipoDespesaPostion, and the toolbar close handler uses
     * the image lists, so both must be ready before the view is bound.
     */
    private void bindElements(View pView) {
        mTextWatcherMonetario = new MonetarioTextWatcher(true);
        mTextInputLayoutValor = pView.findViewById(R.id.textInputLayout_valor);
        mTextInputLayoutDescricao = pView.findViewById(R.id.textInputLayout_descricao);
        mEditTextValor = pView.findViewById(R.id.editText_valor);
        mEditTextValor.addTextChangedListener(mTextWatcherMonetario);
        mEditTextDescricao = pView.findViewById(R.id.editText_descricao);
        mSpinner = pView.findViewById(R.id.spinner_tipo_despesa);
        mEditTextNota = pView.findViewById(R.id.editText_nota);
        mPlaceHolderView = pView.findViewById(R.id.viewPlaceHolderDocumentos);

        bindSpinner();

        mToolbar = pView.findViewById(R.id.toolbar);
        bindToolbar();
        fab = pView.findViewById(R.id.fabPlus);
        bindFabSpeedDial();
    }

    private void bindFabSpeedDial() {
        // Sends each speed-dial item to the PDF chooser, the image picker or the camera flow.
        // Items with other ids do nothing.
        SimpleMenuListenerAdapter menuListener = new SimpleMenuListenerAdapter() {
            @Override
            public boolean onMenuItemSelected(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.action_add_attachment:
                        pickFile();
                        break;
                    case R.id.action_gallery:
                        startPickImagem();
                        break;
                    case R.id.action_camera:
                        startCaptureImageWithPermissionCheck();
                        break;
                }
                // Returns false for every item, including the three handled ones.
                return false;
            }

            @Override
            public boolean onPrepareMenu(NavigationMenu navigationMenu) {
                return super.onPrepareMenu(navigationMenu);
            }
        };

        fab.setMenuListener(menuListener);
    }

    /**
     * Loads all expense types and sorts them by description, case-sensitively through
     * String.compareTo, before filling the spinner. The selection is then restored from
     * mTipoDespesaPostion.
     */
    private void bindSpinner() {
        List<TipoDespesa> listTipo = TipoDespesaRep.getInstance(getContext()).getAll();
        Collections.sort(listTipo, new Comparator<TipoDespesa>() {
            @Override
            public int compare(TipoDespesa tipoDespesa, TipoDespesa t1) {
                return tipoDespesa.getDescricao().compareTo(t1.getDescricao());
            }
        });
        mSpinner.updateAdapter(listTipo);
        mSpinner.setSelection(mTipoDespesaPostion);
    }

    private void bindToolbar() {
        mToolbar.inflateMenu(R.menu.menu_dialog_despesa);
        mToolbar.setNavigationIcon(R.drawable.ic_close);
        // The close icon deletes every file in both image lists before dismissing, so images
        // copied in this session do not stay on disk when the user leaves without saving.
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                for (String imagem : mImagensRemover) {
                    File file = new File(imagem);
                    file.delete();
                }
                for (String imagem : mImagensAdicionar) {
                    File file = new File(imagem);
                    file.delete();
                }
                DialogCadastroDespesa.this.dismiss();
            }
        });

        mToolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    // Clears any earlier error on the value field before validating, so a fixed
                    // value no longer shows the old message. If validation fails, the dialog stays
                    // open.
                    case R.id.action_save:
                        mTextInputLayoutValor.setError(null);
                        if (validarCampos()) {
                            salvar();
                        }
                        return true;
                    default:
                        return false;
                }
            }
        });
    }

    /**
     * Copies the picked document stream into the cache folder and forces a .pdf extension through
     * copyFile.
     */
    private File cacheFile(InputStream is, String pFileName) {

        return copyFile(is, ".pdf", pFileName);

    }

    private void cancelaNovoDocumento(File pFile) {
        pFile.delete();
    }

    /**
     * Copies the cached PDF to its final path under the report and mDespesaId, using the name
     * chosen in the rename screen. If that path is taken, it appends a growing counter to the
     * name: if "recibo" exists it tries "recibo1", then "recibo2", until a free path is found.
     * After the copy it records the path, gives the adapter the whole list and deletes the cache
     * copy.
     */
    private void changeNomeDocumento(File pFile, String pNovoNome) {
        String pathDocumento = Utils.retornaPathNovoDocumetoDespesa(getRelatorioDespesa(), String.valueOf(mDespesaId), pNovoNome);

        int copiaNro = 1;

        while (new File(pathDocumento).exists()) {
            String nomeComSuffixo = pNovoNome.concat(String.valueOf(copiaNro));
            pathDocumento = Utils.retornaPathNovoDocumetoDespesa(getRelatorioDespesa(), String.valueOf(mDespesaId), nomeComSuffixo);
            copiaNro++;
        }

        File fileFinal = new File(pathDocumento);
        FileUtil.copyFile(pFile, fileFinal);

        mDocumentosAdicionar.add(fileFinal.getPath());
        mDocumentosAdapter.setDocumentos(mDocumentosAdicionar);
        pFile.delete();

        showToast(R.string.operacao_sucesso);
    }

    /**
     * On API 29 and below, asks for READ_EXTERNAL_STORAGE first and returns. The permission
     * callback calls this method again, so the gallery opens once access is granted. Newer
     * versions go straight to the gallery intent.
     */
    private void ensureLegacyImagePicker() {
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q) {
            if (ContextCompat.checkSelfPermission(requireContext(), android.Manifest.permission.READ_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                readStoragePermissionLauncher.launch(android.Manifest.permission.READ_EXTERNAL_STORAGE);
                return;
            }
        }

        launchLegacyPickImage();
    }

    /**
     * Reads the report from the arguments bundle without a null check, so the dialog has to be
     * created through newInstance.
     */
    private RelatorioDespesas getRelatorioDespesa() {
        Bundle bundle = getArguments();
        return bundle.getParcelable(KEY_RELARORIO);
    }

    // Abre a galeria por intent quando o seletor de fotos do sistema não está disponível
    private void launchLegacyPickImage() {
        try {
            // This path is used as a marker rather than as the copy target. The
            // REQUEST_CODE_PICKIMAGE branch needs mNovaFoto to be non-null, and it copies the
            // picks to separate final paths.
            mNovaFoto = new File(Utils.retornaPathNovaImagemDespesa(getRelatorioDespesa(), String.valueOf(mDespesaId), true));
            File parentDir = mNovaFoto.getParentFile();

            if (parentDir != null && !parentDir.exists()) {
                if (!parentDir.mkdirs()) {
                    showToast("Falha ao criar diretório para salvar a imagem");
                    return;
                }
            }

            Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            // Asks the gallery for multiple selection. The result then arrives either as one data
            // Uri or as ClipData, and onActivityResult handles both.
            intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            // Checks that some activity can handle the intent, so a device with no gallery gets a
            // message and no exception.
            if (intent.resolveActivity(requireActivity().getPackageManager()) != null) {
                startActivityForResult(intent, REQUEST_CODE_PICKIMAGE); // 1004 para galeria
            } else {
                showToast("Nenhum aplicativo de galeria encontrado");
            }
        } catch (Exception e) {
            showToast("Erro ao abrir a galeria: " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Fills an ItemDespesa from the form values and marks it as not sent ("N"). It draws a new
     * code from the repository, and salvar replaces that code with mDespesaId right afterwards.
     */
    private ItemDespesa montaDespesa(String pValor, String pDescricao, String pNota, String pData, TipoDespesa pTipoDespesa) {
        int codigo = ItemDespesaRep.getInstance(getContext()).getCodigoDespesa();
        ItemDespesa despesa = new ItemDespesa();
        despesa.setCodigo(codigo);
        despesa.setData(Utils.enviaData(pData));
        despesa.setDescricao(pDescricao);
        despesa.setTipoDespesa(pTipoDespesa.getCodigo());
        despesa.setValor(mTextWatcherMonetario.getValueDouble(pValor));
        despesa.setNota(pNota);
        despesa.setEnviado("N");

        return despesa;

    }

    /**
     * The only shown way to supply the report that getRelatorioDespesa requires.
     */
    public static DialogCadastroDespesa newInstance(RelatorioDespesas relatorioDespesa) {
        Bundle args = new Bundle();
        args.putParcelable(KEY_RELARORIO, relatorioDespesa);
        DialogCadastroDespesa dialogCadastroDespesa = new DialogCadastroDespesa();
        dialogCadastroDespesa.setArguments(args);

        return dialogCadastroDespesa;
    }

    /**
     * Opens the system document picker limited to openable PDFs. The result goes to the
     * REQUEST_CODE_PICKFILE branch, which caches the file and opens the rename screen.
     */
    private synchronized void pickFile() {
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        Utils.setMimeTypes(MIME_TYPE_PDF, intent);
        startActivityForResult(Intent.createChooser(intent, "Escolha um arquivo PDF"), REQUEST_CODE_PICKFILE);
    }

    /**
     * Resolves a MediaStore Uri to a file path through the DATA column, copies that file to a new
     * final image path and registers it in mImagensAdicionar and the adapter. It clears mNovaFoto
     * only after a successful copy, and the pickMultipleMedia callback reads that as success. A
     * null cursor ends the method silently. Exceptions end in an error toast.
     */
    private void processSelectedImage(Uri imageUri) {
        try {
            // Obtém o caminho do arquivo a partir da URI
            String[] projection = {MediaStore.Images.Media.DATA};
            CursorLoader loader = new CursorLoader(requireContext(), imageUri, projection, null, null, null);
            Cursor cursor = loader.loadInBackground();

            if (cursor != null) {
                try {
                    int columnIndex = cursor.getColumnIndexOrThrow(projection[0]);
                    cursor.moveToFirst();
                    String selectedImagePath = cursor.getString(columnIndex);
                    cursor.close();

                    File novaFoto = new File(Utils.retornaPathNovaImagemDespesa(getRelatorioDespesa(), String.valueOf(mDespesaId), false));

                    // Copia o arquivo selecionado para o local da nova imagem
                    File file = new File(selectedImagePath);
                    FileUtil.copyFile(file, novaFoto);

                    mImagensAdicionar.add(novaFoto.getPath());
                    mImagensAdapter.insertFoto(novaFoto);

                    showToast(getString(R.string.foto_inserida_sucesso));
                    mNovaFoto = null;
                    showToast(getString(R.string.foto_inserida_sucesso));
                } finally {
                    cursor.close();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            showToast("Erro ao processar imagem: " + e.getMessage());
        }
    }

    /**
     * Gives the saved document list back to the adapter when it is not empty.
     */
    private void restore() {
        if (!mDocumentosAdicionar.isEmpty()) {
            mDocumentosAdapter.setDocumentos(mDocumentosAdicionar);
        }
    }

    /**
     * Reads the form, builds the item with mDespesaId as its code, so it matches the folder the
     * attachments were written to, and reloads the document list from the adapter before attaching
     * it.
     */
    private void salvar() {

        ItemDespesa itemDespesa;
        String pValor = mEditTextValor.getText().toString();
        String pDescricao = mEditTextDescricao.getText().toString();
        String pNota = mEditTextNota.getText().toString();
        TipoDespesa pTipoDespesa = mSpinner.getSelectedItem();
        String pData = getRelatorioDespesa().getData();
        itemDespesa = montaDespesa(pValor, pDescricao, pNota, pData, pTipoDespesa);
        itemDespesa.setCodigo(mDespesaId);
        mDocumentosAdicionar.clear();
        mDocumentosAdicionar.addAll(mDocumentosAdapter.getDocumentos());
        if (!mDocumentosAdicionar.isEmpty()) {
            itemDespesa.setDocumentos(mDocumentosAdicionar);
        }

        // The item is added to the report and the whole report is persisted. The send queue
        // updates and file deletions below run whatever the update returns, and only a successful
        // update notifies the listener and closes the dialog.
        getRelatorioDespesa().addItemDespesa(itemDespesa);
        boolean inserido = RelatorioDespesaRep.getInstance(getContext()).update(getRelatorioDespesa());
        ItensEnviarRep.getInstance().insertDocumentosDespesaEnviar(mDocumentosAdicionar);
        ItensEnviarRep.getInstance().clearDocumentosDespesaEnviar(mDocumentosRemover);
        // Drops removed images from the added list before queuing, so an image added and then
        // removed in the same session is not queued for sending.
        mImagensAdicionar.removeAll(mImagensRemover);
        ItensEnviarRep.getInstance().insetImgensDespesaEnviar(mImagensAdicionar);
        for (String imagens : mDocumentosRemover) {
            File file = new File(imagens);
            file.delete();
        }
        for (String imagens : mImagensRemover) {
            File file = new File(imagens);
            file.delete();
        }
        if (inserido) {
            if (this.mListener != null) {
                mListener.onSuccess();
            }
            dismiss();
        }

    }

    /**
     * Opens the rename screen for the cached PDF. Its result carries "result_original_path" and,
     * on OK, "result_novo_nome", which the REQUEST_CODE_RENOMEIA branch reads.
     */
    private void showDialogRenomeiaArquivo(File pFile) {
        if (pFile != null) {
            RenomeiaArquivoActivity.start(this, pFile.getPath(), REQUEST_CODE_RENOMEIA);
        }
    }

    /**
     * Puts a placeholder fragment into the placeholder container and hides the documents list. It
     * uses mRecyclerDocumentos, so it can only run after init has bound that view.
     */
    private void showPlaceHolderDocumentos() {

        mPlaceHolderView.setVisibility(View.VISIBLE);

        PlaceHolderFragment placeHolderFragment = PlaceHolderFragment.newInstance(R.string.msg_lista_vazia_documentos, R.drawable.ic_documentos_despesa);
        getParentFragmentManager().beginTransaction().replace(mPlaceHolderView.getId(), placeHolderFragment).commit();
        mRecyclerDocumentos.setVisibility(View.GONE);

    }

    /**
     * Uses the application context, so this version works even when the fragment is not attached.
     */
    private void showToast(int pMensagem) {
        GuaDialog.showToast(GuaApp.getInstance(), pMensagem);
    }

    // Inicia a captura de imagem pela câmera
    private void startCapturaImagem() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        // The camera writes into this temporary file, and the PICK_IMAGE_REQUEST branch later
        // resizes it, copies it and deletes it.
        mNovaFoto = new File(Utils.retornaPathNovaImagemDespesa(getRelatorioDespesa(), String.valueOf(mDespesaId), true));
        Uri fileUri = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ?
                AndroidUtil.getEnvidoUriContentProvider(getContext(), mNovaFoto) :
                Uri.fromFile(mNovaFoto);

        intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);

        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        if (getActivity() != null) {
            startActivityForResult(intent, PICK_IMAGE_REQUEST);
        } else {
            showToast(getString(R.string.nenhum_app_camera));
        }
    }

    /**
     * Returns early when the fragment is detached, because requireContext would throw. Without the
     * permission, it asks for it, and the launcher callback starts the capture once it is granted.
     */
    private void startCaptureImageWithPermissionCheck() {
        if (!isAdded()) {
            return;
        }
        if (ContextCompat.checkSelfPermission(requireContext(), android.Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            startCapturaImagem();
        } else {
            cameraPermissionLauncher.launch(android.Manifest.permission.CAMERA);
        }
    }

    // Inicia a seleção de imagem pelo seletor de fotos ou pela galeria
    private void startPickImagem() {
        // On API 33 and above, uses the system photo picker, limited to images. Older versions go
        // through the storage-permission check and the gallery intent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (pickMultipleMedia != null) {
                pickMultipleMedia.launch(new PickVisualMediaRequest.Builder()
                        .setMediaType(PickVisualMedia.ImageOnly.INSTANCE)
                        .build());
            } else {
                showToast("Erro ao inicializar o seletor de fotos");
            }
        } else {
            ensureLegacyImagePicker();
        }
    }

    /**
     * Rescans the image files on disk for this expense and shows them minus the removed ones. For
     * example, with files a.jpg and b.jpg on disk and b.jpg's path in mImagensRemover, the adapter
     * receives only a.jpg. A pending mNovaFoto found among the files is also recorded as added.
     * When nothing is marked for removal, the scanned list goes to the adapter unfiltered.
     */
    private void updateList() {
        List<File> imagens = Utils.retornaImagensDespesa(getRelatorioDespesa(), String.valueOf(mDespesaId));
        if (mNovaFoto != null && imagens != null && !imagens.isEmpty() && imagens.contains(mNovaFoto)) {
            mImagensAdicionar.add(mNovaFoto.getPath());
        }
        final List<File> imagensDelete;
        if (mImagensRemover != null && !mImagensRemover.isEmpty() && imagens != null) {

            imagensDelete = new ArrayList<File>(Collections2.filter(imagens, new Predicate<File>() {
                @Override
                public boolean apply(File input) {
                    // Keeps a file only if it is not null and its path is not in the remove list.
                    boolean check = input != null;
                    if (input != null && mImagensRemover.contains(input.getPath())) {
                        check = false;
                    }
                    return check;
                }
            }));
        } else {
            imagensDelete = imagens;
        }

        mImagensAdapter.setFotos(imagensDelete);
    }

    /**
     * Delegates the required-field check for value, expense type and description to Utils, which
     * receives the layouts and the spinner.
     */
    private boolean validarCampos() {

        return Utils.validaCamposObrigatorios(getContext(), mTextInputLayoutValor, mSpinner, mTextInputLayoutDescricao);
    }

    /**
     * Writes the stream into the app cache under tmp/ArquivosDespesas, creating the folder when it
     * is missing.
     */
    public File copyFile(InputStream pInputStream, String pExtencao, String pNomeArquivo) {
        String strTmpOutput = ApplicationPath.getInstance().getCacheDir() + "/tmp/ArquivosDespesas"; // Diretório de cache do aplicativo

        File fmTmpOutput = new File(strTmpOutput);
        // Cria o diretório de cache se ele não existir
        if (!fmTmpOutput.exists()) {
            fmTmpOutput.mkdirs();
        }

        // Mantém apenas o nome do arquivo, sem componentes de diretório
        pNomeArquivo = new File(pNomeArquivo).getName();

        // The extension check ignores case: "Recibo.PDF" is kept as is, while "recibo" becomes
        // "recibo.pdf".
        if (!pNomeArquivo.toLowerCase().endsWith(pExtencao.toLowerCase())) {
            pNomeArquivo += pExtencao;
        }

        File targetFile = new File(fmTmpOutput.getPath() + "/" + pNomeArquivo);

        FileUtil.inputStreamToFile(pInputStream, targetFile);

        return targetFile;
    }

    /**
     * Creates both adapters and sets up both lists as single-row horizontal grids. The document
     * adapter starts from mDocumentosAdicionar, so documents restored in onCreateView show up
     * again after recreation.
     */
    @Override
    protected void init(View pView) {

        bindElements(pView);

        if (mDocumentosAdicionar == null) { // Verifica se a lista foi inicializada corretamente
            mDocumentosAdicionar = new ArrayList<String>(); // Inicializa se necessário
        }

        mDocumentosAdapter = new DespesaDocumentosAdapter(this, new ArrayList<>());
        mImagensAdapter = new DespesaFotosAdapter(this, true);

        if (mDocumentosAdicionar != null) {
            mDocumentosAdapter.setDocumentos(mDocumentosAdicionar);
        }

        mRecyclerDocumentos = pView.findViewById(R.id.recyclerViewDocumentos);
        GridLayoutManager mLayoutManagerHori = new GridLayoutManager(getContext(), 1, GridLayoutManager.HORIZONTAL, false);
        mRecyclerDocumentos.setLayoutManager(mLayoutManagerHori);
        mRecyclerDocumentos.addItemDecoration(new GridInsetDecoration(getContext(), 1, 2, 2));
        mRecyclerDocumentos.setHasFixedSize(true);
        mRecyclerDocumentos.setAdapter(mDocumentosAdapter);

        mRecyclerImagens = pView.findViewById(R.id.recyclerViewImagens);
        GridLayoutManager mLayoutManagerHoriImagens = new GridLayoutManager(getContext(), 1, GridLayoutManager.HORIZONTAL, false);
        mRecyclerImagens.setLayoutManager(mLayoutManagerHoriImagens);
        mRecyclerImagens.addItemDecoration(new GridInsetDecoration(getContext(), 1, 2, 2));
        mRecyclerImagens.setHasFixedSize(true);
        mRecyclerImagens.setAdapter(mImagensAdapter);
    }

    @Override
    public void onActivityResult(int pRequestCode, int pResultCode, Intent data) {
        super.onActivityResult(pRequestCode, pResultCode, data);
        if (pRequestCode == REQUEST_CODE_PICKFILE) {
            if (pResultCode == Activity.RESULT_OK) {
                try {
                    // Accepts the result only when it carries a Uri with a non-empty path.
                    // Failures while opening or copying are logged and shown to no one.
                    if (data != null && data.getData() != null && !StringUtils.isNullOrEmpty(data.getData().getPath())) {
                        Uri uri = data.getData();
                        DocumentFile info = DocumentFile.fromSingleUri(GuaApp.getInstance(), uri);
                        if (info != null) {
                            File novoFile = cacheFile(GuaApp.getInstance().getContentResolver().openInputStream(uri), info.getName());
                            showDialogRenomeiaArquivo(novoFile);
                        }
                    } else {
                        showToast(R.string.arquivo_invalido);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    GeradorLog.InsereLog(DialogCadastroDespesa.class, "onActivityResult", e);
                }
            }
        } else if (pRequestCode == REQUEST_CODE_RENOMEIA) {
            // RESULT_OK moves the cached file to its final name, and RESULT_CANCELED deletes it.
            // Any other result code leaves the cache file in place.
            if (data != null) {
                String pathDocumento = data.getStringExtra("result_original_path");
                File file = new File(pathDocumento);
                if (pResultCode == Activity.RESULT_OK) {
                    String nomeDocumento = data.getStringExtra("result_novo_nome");
                    changeNomeDocumento(file, nomeDocumento);
                } else if (pResultCode == Activity.RESULT_CANCELED) {
                    cancelaNovoDocumento(file);

                }
            }

        } else if (pRequestCode == PICK_IMAGE_REQUEST) {
            // Camera result. The capture is resized into a fresh temp path, and that copy is used
            // only when the resize reports success and the file exists; otherwise the raw capture
            // is kept. The chosen file is copied to the final image path, and it and the capture are
            // deleted.
            if (pResultCode == Activity.RESULT_OK && mNovaFoto != null) {
                String pathFinal = mNovaFoto.getPath();
                try {
                    String sTmpOutput = Utils.retornaPathNovaImagemDespesa(getRelatorioDespesa(), String.valueOf(mDespesaId), true);
                    boolean salvaFinal = FileUtil.resizeImageToFullHD(mNovaFoto, sTmpOutput);
                    boolean existeFinal = new File(sTmpOutput).exists();
                    if (salvaFinal && existeFinal) {
                        pathFinal = sTmpOutput;
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Paths built with true are temporary and deleted later, while the false path is
                // the one kept in mImagensAdicionar and queued on save.
                File novaFoto = new File(Utils.retornaPathNovaImagemDespesa(getRelatorioDespesa(), String.valueOf(mDespesaId), false));

                // Copia o arquivo selecionado para o local da nova imagem
                File file = new File(pathFinal);
                FileUtil.copyFile(file, novaFoto);
                file.delete();
                mNovaFoto.delete();
                mImagensAdicionar.add(novaFoto.getPath());
                mImagensAdapter.insertFoto(novaFoto);

                showToast(getString(R.string.foto_inserida_sucesso));
                mNovaFoto = null;


            } else {
                // Reached when the capture was cancelled or when no temporary file was pending.
                showToast(getString(R.string.permissao_foto));
            }
        } else if (pRequestCode == REQUEST_CODE_PICKIMAGE) {
            // Needs mNovaFoto, set when the gallery was launched, and restored from SAVE_FOTO
            // after recreation. Every path that does not return early falls through to the
            // permission_foto toast at the end.
            if (pResultCode == Activity.RESULT_OK && mNovaFoto != null && data != null) {
                Uri uri = data.getData();
                // A multiple selection arrives as ClipData with no single Uri. Each entry goes
                // through processSelectedImage, and the marker is cleared afterwards.
                if (uri == null && data.getClipData() != null) {
                    for (int i = 0; i < data.getClipData().getItemCount(); i++) {
                        processSelectedImage(data.getClipData().getItemAt(i).getUri());
                    }
                    mNovaFoto = null;
                    return;
                }
                try {
                    String[] proj = {MediaStore.Images.Media.DATA};
                    CursorLoader loader = new CursorLoader(GuaApp.getInstance(), uri, proj, null, null, null);
                    Cursor cursor = loader.loadInBackground();
                    String filePath;
                    try {
                        // Resolves the single Uri to a file path through MediaStore's DATA column,
                        // then copies that file to a new final image path.
                        int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                        cursor.moveToFirst();
                        filePath = cursor.getString(columnIndex);
                    } finally {
                        cursor.close();
                    }

                    File novaFoto = new File(Utils.retornaPathNovaImagemDespesa(getRelatorioDespesa(), String.valueOf(mDespesaId), false));
                    // Copia o arquivo selecionado para o local da nova imagem
                    File file = new File(filePath);
                    FileUtil.copyFile(file, novaFoto);
                    mImagensAdicionar.add(novaFoto.getPath());
                    mImagensAdapter.insertFoto(novaFoto);

                    showToast(getString(R.string.foto_inserida_sucesso));
                    mNovaFoto = null;

                    return;
                } catch (Exception e) {
                    // This toast is followed by the permission_foto toast below, because the catch
                    // does not return.
                    Toast.makeText(getContext(), "Erro ao selecionar imagem.", Toast.LENGTH_SHORT).show();
                }
            }
            showToast(getString(R.string.permissao_foto));
        }

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Picks up the host activity as the listener when it implements the interface. A later
        // call to setListener replaces it.
        if (context instanceof OnClickDialogDespesaListener) {
            mListener = (OnClickDialogDespesaListener) context;
        }
    }

    @Override
    public void onClick(View view) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the pending temporary image before any activity result is delivered, so the
        // camera and gallery branches still find it after the fragment is recreated.
        if (savedInstanceState != null && savedInstanceState.getString(SAVE_FOTO) != null) {
            mNovaFoto = new File(savedInstanceState.getString(SAVE_FOTO));
        }
        // Launchers are registered in onCreate because registerForActivityResult must run before
        // the fragment is started. Each callback checks isAdded, since the result can arrive after
        // the fragment has been detached.
        cameraPermissionLauncher = registerForActivityResult(
                new RequestPermission(), isGranted -> {
                    if (isGranted) {
                        if (isAdded()) {
                            startCapturaImagem();
                        }
                    } else if (isAdded()) {
                        showToast(getString(R.string.permission_camera_required));
                    }
                });
        // On grant, calls ensureLegacyImagePicker again, which now passes its permission check and
        // opens the gallery.
        readStoragePermissionLauncher = registerForActivityResult(
                new RequestPermission(), isGranted -> {
                    if (isGranted) {
                        if (isAdded()) {
                            ensureLegacyImagePicker();
                        }
                    } else if (isAdded()) {
                        showToast(getString(R.string.permission_camera_required));
                    }
                });
    }

    @SuppressLint("ResourceType")
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Inflates the same menu into both the options menu and the toolbar, keeps a reference to
        // the menu and makes its add item visible and enabled.
        inflater.inflate(R.menu.menu_detalhes_administrativo, menu);
        mToolbar.inflateMenu(R.menu.menu_detalhes_administrativo);
        mMenu = menu;
        MenuItem item = menu.findItem(R.id.add);
        item.setActionView(R.id.add);
        item.setEnabled(true);
        item.setVisible(true);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // Resets the spinner position on every view creation, so only a saved state brings back an
        // earlier selection.
        mTipoDespesaPostion = 0;

        if (savedInstanceState != null) {
            mTipoDespesaPostion = savedInstanceState.getInt(SAVE_TIPO_DESPESA_POSITION, 0);
            mDocumentosAdicionar = savedInstanceState.getStringArrayList(SAVE_DOCUMENTOS_ADICIONAR);
            mDocumentosRemover = savedInstanceState.getStringArrayList(SAVE_DOCUMENTOS_REMOVER);
            mDespesaId = savedInstanceState.getInt(SAVE_DESPESAID);
            mImagensAdicionar = savedInstanceState.getStringArrayList(SAVE_IMAGENS_ADICIONAR);
            mImagensRemover = savedInstanceState.getStringArrayList(SAVE_IMAGENS_REMOVER);
        } else {
            // A fresh dialog reserves a new expense code, and every attachment path and the saved
            // item use that code.
            mDespesaId = ItemDespesaRep.getInstance(getContext()).getCodigoDespesa();
        }


        // A saved state may lack any of these lists, so each one is created empty when null. Code
        // elsewhere then adds to them without null checks.
        if (mDocumentosAdicionar == null) {
            mDocumentosAdicionar = new ArrayList<>();
        }

        if (mDocumentosRemover == null) {
            mDocumentosRemover = new ArrayList<>();
        }
        if (mImagensAdicionar == null) {
            mImagensAdicionar = new ArrayList<>();
        }

        if (mImagensRemover == null) {
            mImagensRemover = new ArrayList<>();
        }

        // Inicializa o launcher para seleção de múltiplas imagens
        pickMultipleMedia = registerForActivityResult(
                new PickMultipleVisualMedia(10),
                uris -> {
                    // For each picked Uri, the content is first copied into a temporary mNovaFoto,
                    // then processSelectedImage copies the image to its final path. When that
                    // succeeds it has already cleared mNovaFoto, so the loop rescans the list and
                    // shows a toast. Otherwise the temporary copy is deleted and the loop moves on
                    // to the next Uri.
                    if (!uris.isEmpty()) {
                        for (Uri uri : uris) {
                            try {
                                mNovaFoto = new File(Utils.retornaPathNovaImagemDespesa(getRelatorioDespesa(), String.valueOf(mDespesaId), true));
                                try (InputStream inputStream = getContext().getContentResolver().openInputStream(uri)) {
                                    FileUtil.copyFile(inputStream, mNovaFoto);
                                    processSelectedImage(uri);
                                    if (mNovaFoto != null) {
                                        mNovaFoto.delete();
                                        mNovaFoto = null;
                                        continue;
                                    }
                                    updateList();
                                    showToast(getString(R.string.foto_inserida_sucesso));
                                    mNovaFoto = null;
                                } catch (Exception e) {
                                    showToast("Erro ao processar imagem selecionada");
                                    e.printStackTrace();
                                    continue;
                                }
                            } catch (Exception e) {
                                showToast("Erro ao processar imagem selecionada");
                                e.printStackTrace();
                            }
                        }
                    }
                }
        );

        View view = inflater.inflate(R.layout.fragment_dialog_cadastro_despesa, container, false);

        return view;
    }

    @Override
    public void onDelete(int pPosition, File pFile) {
        mImagensAdapter.removeFoto(pFile);
        mImagensRemover.add(pFile.getPath());
        showToast(getString(R.string.foto_remove));
    }

    @Override
    public void onDocumentoClick(int pPosition, File pFile) {
        startActivity(Utils.geraIntentParaAbrirPDF(getContext(), pFile));
    }

    /**
     * Only removes the document from the adapter and records it. salvar takes it off the send
     * queue and deletes the file.
     */
    @Override
    public void onDocumentoDelete(int pPosition, File pFile) {
        mDocumentosAdapter.removeDocumento(pFile.getPath());
        mDocumentosRemover.add(pFile.getPath());

    }

    @Override
    public void onFotoClick(int pPosition, File pFile) {
        // Opens the image full screen, passing its path in the "imagem" extra.
        Intent it = new Intent(getContext(), FullScreenImageActivity.class);
        it.putExtra("imagem", pFile.getPath());
        if (getContext() != null) {
            getContext().startActivity(it);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int menuId = item.getItemId();
        switch (menuId) {
            // The add item is consumed without any action, and the home item closes the dialog.
            case R.id.add:
                return true;
            case android.R.id.home:
                dismiss();
                return true;
            default:
                break;
        }
        return false;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        mMenu = menu;
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onResume() {
        // On tablets, resizes the dialog through changeWidth. It then rescans the images, so files
        // written while the camera or gallery was in front show up.
        super.onResume();
        if (Utils.isTablet(getContext())) {
            changeWidth(50);
        }
        updateList();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the position plus one; for example, a selection at position 2 is stored as 3, and
        // bindSpinner passes that stored value to setSelection on restore.
        outState.putInt(SAVE_TIPO_DESPESA_POSITION, mSpinner.getSelectedItem() != null ? mSpinner.getSelectedItemPosition() + 1 : 0);
        outState.putStringArrayList(SAVE_DOCUMENTOS_REMOVER, mDocumentosRemover);
        // Reloads both add lists from their adapters before saving, so the saved state matches
        // what is on screen. This needs the views and adapters to be bound.
        mDocumentosAdicionar.clear();
        mDocumentosAdicionar.addAll(mDocumentosAdapter.getDocumentos());
        outState.putStringArrayList(SAVE_DOCUMENTOS_ADICIONAR, mDocumentosAdicionar);
        outState.putInt(SAVE_DESPESAID, mDespesaId);
        mImagensAdicionar.clear();
        mImagensAdicionar.addAll(mImagensAdapter.getPathImagens());
        outState.putStringArrayList(SAVE_IMAGENS_ADICIONAR, mImagensAdicionar);
        outState.putStringArrayList(SAVE_IMAGENS_REMOVER, mImagensRemover);
        // Keeps the pending temporary image so a camera or gallery result that arrives after
        // recreation can still be matched.
        if (mNovaFoto != null) {
            outState.putString(SAVE_FOTO, mNovaFoto.getPath());
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    public void setListener(OnClickDialogDespesaListener pListener) {
        this.mListener = pListener;
    }

    /**
     * Shows the dialog under the class-name tag.
     */
    @Override
    public void showDialog(FragmentManager pFragmentManager) {
        show(pFragmentManager, TAG);
    }

    /**
     * Unlike the resource-id version, this uses the fragment's own context.
     */
    private void showToast(String message) {
        Toast.makeText(getContext(), message, Toast.LENGTH_LONG).show();
    }

    /**
     * Called by salvar only after the report update succeeds, just before the dialog closes.
     */
    public interface OnClickDialogDespesaListener {
        public void onSuccess();
    }

}
