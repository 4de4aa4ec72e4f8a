/*
 * Shows a client's photos in a grid and lets the user add more from the camera or the gallery, or
 * delete them. Every added image is copied into two directories, one from getPathImagensClientes
 * and one from the matching "Enviar" path. Its path is then recorded on the Cliente and inserted
 * into ClienteFotosAdapter. Deletions record the removed paths on the Cliente, and updateList
 * reloads the grid from disk while filtering those paths out. The capture target in mNovaFoto is
 * shared between launching the camera and handling its result, so it is kept in the instance
 * state. isValidState and showPlaceHolder apply the same minimum-photo rules from Param.
 */
package br.com.midatec.afv.cliente;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.PickVisualMediaRequest;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.loader.content.CursorLoader;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.privario.ui.activities.FullScreenImageActivity;
import br.com.midatec.afv.R;
import br.com.midatec.afv.app.ApplicationPath;
import br.com.midatec.afv.dados.Cliente;
import br.com.midatec.afv.dados.DadosAdicionais;
import br.com.midatec.afv.parametro.Param;
import br.com.midatec.afv.produto.view.GridInsetDecoration;
import br.com.midatec.util.AndroidUtil;
import br.com.midatec.util.FileUtil;
import br.com.midatec.util.GuaDialog;
import br.com.midatec.util.StringUtils;
import br.com.midatec.util.Utils;

import com.google.android.material.internal.NavigationMenu;
import com.google.common.collect.Collections2;

import io.github.yavski.fabspeeddial.FabSpeedDial;
import io.github.yavski.fabspeeddial.SimpleMenuListenerAdapter;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Registers itself with the adapter as OnFotosListener, so grid taps and delete actions come back
 * through onFotoClick and onDelete.
 */
public class CadastroClienteFotosFragment extends CadastroClienteFragment implements ClienteFotosAdapter.OnFotosListener, View.OnClickListener {
    private View mPlaceHolderView;
    private RecyclerView mListaFotos;
    /**
     * Shared by the CAMERA and READ_EXTERNAL_STORAGE requests; onRequestPermissionsResult tells
     * them apart by the permission name in the result.
     */
    private static final int REQUEST_CODE_ASK_CAMERA_PERMISSION = 1001;
    private static final int CAMERA_REQUEST = 1000;
    private FabSpeedDial fabSpeedDial;
    private ClienteFotosAdapter mAdapter;
    /**
     * Temporary file the camera writes into. It is set before the camera is launched and read back
     * in onActivityResult, so it must survive fragment recreation through onSaveInstanceState.
     */
    private File mNovaFoto;
    private File mNovaFotoEnviar;

    /**
     * Bundle keys under which the pending photo paths are saved and restored.
     */
    private static final String SAVE_FOTO = "save_foto";
    private static final String SAVE_FOTO_ENVIAR = "save_foto_enviar";

    /**
     * Both request codes are 1002, so the gallery branch of onActivityResult matches a result
     * started with either name.
     */
    private static final int PICK_IMAGE_REQUEST = 1002;
    private static final int GALLERY_REQUEST = 1002;
    /**
     * Caps both the Jetpack picker selection and the number of ClipData items processed from the
     * legacy gallery intent.
     */
    private static final int MAX_IMAGES = 10;
    private ActivityResultLauncher<String> galleryLauncher;
    private ActivityResultLauncher<Intent> cameraLauncher;
    private ActivityResultLauncher<PickVisualMediaRequest> pickMultipleMedia;

    /**
     * Vincula o FAB (Floating Action Button) com opções para escolher foto ou tirar foto
     */
    private void bindFabSpeedDial() {
        // Listener para os itens do FAB
        SimpleMenuListenerAdapter onMenuItemClickListener = new SimpleMenuListenerAdapter() {
            @Override
            public boolean onMenuItemSelected(MenuItem item) {
                int itemId = item.getItemId();

                // Choosing a photo needs no camera permission, so it goes straight to the picker;
                // the permission check below only guards capture.
                if (itemId == R.id.escolherFoto) {
                    startPickImagem();
                    return false;
                } else if (itemId == R.id.tirarFoto) {
                    // Verificar permissão da câmera
                    if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                        // Solicita a permissão para acessar a câmera
                        requestPermissions(new String[]{Manifest.permission.CAMERA}, REQUEST_CODE_ASK_CAMERA_PERMISSION);
                    } else {
                        // Permission is already held, so capture starts now; otherwise it starts
                        // from onRequestPermissionsResult once the user grants it.
                        startCapturaImagem();
                    }
                }
                return false;
            }

            @Override
            public boolean onPrepareMenu(NavigationMenu navigationMenu) {
                return super.onPrepareMenu(navigationMenu);
            }
        };

        // Define o listener no FAB
        fabSpeedDial.setMenuListener(onMenuItemClickListener);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Infla o layout
        View rootView = inflater.inflate(R.layout.fragment_cliente_fotos, container, false);

        // Referências de views
        mPlaceHolderView = rootView.findViewById(R.id.place_holder_fotos);
        mListaFotos = rootView.findViewById(R.id.rv_fotos);
        fabSpeedDial = rootView.findViewById(R.id.fab);

        // Configura o FAB
        bindFabSpeedDial();
        // Hiding the FAB also hides the "choose photo" option, so without a camera no photos can
        // be added here.
        if (!Utils.hasCameraAvailable(getContext())) {
            fabSpeedDial.hide();
        }

        // Inicializa o seletor de galeria multi-seleção
        pickMultipleMedia = registerForActivityResult(
                new ActivityResultContracts.PickMultipleVisualMedia(MAX_IMAGES),
                uris -> {
                    // The picker delivers an empty list when the user cancels, in which case
                    // nothing is copied or shown.
                    if (!uris.isEmpty()) {
                        int imagesCount = 0;
                        long timeStamp = System.currentTimeMillis();

                        for (int i = 0; i < uris.size(); i++) {
                            Uri uri = uris.get(i);
                            try {
                                // The stream is copied first to a scratch file, then from there to
                                // both destinations, and the scratch file is deleted afterwards.
                                File sharedGalleryFile = new File(Utils.retornaPathNovaImagemCliente(getCliente().getCgccpf(), true));
                                try (java.io.InputStream inputStream = getContext().getContentResolver().openInputStream(uri)) {
                                    FileUtil.copyFile(inputStream, sharedGalleryFile);

                                    // Only the digits of the document are used in the name, so
                                    // "123.456.789-00" becomes "12345678900".
                                    String codCliente = getCliente().getCgccpf().replaceAll("[^0-9]", "");
                                    // The date is formatted to whole seconds, so timeStamp + i can
                                    // give the same text for several images. The "_i" suffix keeps
                                    // the names distinct, e.g. three images give "..._0.jpg",
                                    // "..._1.jpg" and "..._2.jpg".
                                    String dataHora = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault()).format(new Date(timeStamp + i));
                                    String fileName = codCliente + "_" + dataHora + "_" + i + ".jpg";

                                    // Plain string concatenation is used, so these directory paths
                                    // must already end with a separator.
                                    String destPat = ApplicationPath.getInstance().getPathImagensClientes();
                                    String destPatEnviar = ApplicationPath.getInstance().getPathImagensClienteEnviar();

                                    File destFile = new File(destPat + fileName);
                                    File destFileEnviar = new File(destPatEnviar + fileName);

                                    FileUtil.copyFile(sharedGalleryFile, destFile);
                                    FileUtil.copyFile(sharedGalleryFile, destFileEnviar);

                                    if (sharedGalleryFile.exists()) {
                                        sharedGalleryFile.delete();
                                    }

                                    // Both lists get the path in the images directory. The adapter
                                    // shows the photo at once, and updateList later rebuilds the
                                    // grid from disk.
                                    getCliente().addImagemAdicionada(destFile.getPath());
                                    getCliente().addImagemAdicionadaEnviar(destFile.getPath());
                                    mAdapter.insertFoto(destFile);
                                    imagesCount++;
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        if (imagesCount > 0) {
                            updateList();
                            showToast(getResources().getQuantityString(R.plurals.imagens_adicionadas_sucesso, imagesCount, imagesCount));
                        } else {
                            showToast("Erro ao processar imagens selecionadas");
                        }
                    }
                });

        return rootView;
    }

    /**
     * Abre o seletor de imagens da galeria
     */
    private void startPickImagem() {
        // No Android 13+ (API 33+), use o novo seletor de fotos
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // Verifica se o launcher já está inicializado
            if (pickMultipleMedia != null) {
                // Usa o novo PhotoPicker do Android Jetpack
                pickMultipleMedia.launch(new PickVisualMediaRequest.Builder()
                        .setMediaType(ActivityResultContracts.PickVisualMedia.ImageOnly.INSTANCE)
                        .build());
            } else {
                showToast("Erro ao inicializar o seletor de fotos");
            }
        } else {
            // Para versões anteriores ao Android 13
            try {
                // Verifica as permissões em versões antigas do Android
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q &&
                        ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                            REQUEST_CODE_ASK_CAMERA_PERMISSION);
                    return;
                }

                // Garantir que o diretório de destino existe
                mNovaFoto = new File(Utils.retornaPathNovaImagemCliente(getCliente().getCgccpf(), true));
                File parentDir = mNovaFoto.getParentFile();
                if (parentDir != null && !parentDir.exists() && !parentDir.mkdirs()) {
                    showToast("Falha ao criar diretório para salvar a imagem");
                    return;
                }

                // Use o método fallback com Intent explícito
                Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                // Allowing multiple selection makes the result carry a ClipData, which
                // onActivityResult handles separately from a single getData URI.
                intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                // Verificar se existe um aplicativo que pode lidar com este Intent
                if (intent.resolveActivity(requireActivity().getPackageManager()) != null) {
                    startActivityForResult(intent, GALLERY_REQUEST);
                } else {
                    showToast("Nenhum aplicativo de galeria encontrado");
                }
            } catch (Exception e) {
                showToast("Erro ao abrir a galeria: " + e.getMessage());
                e.printStackTrace();
            }
        }
    }

    @Override
    protected boolean isValidState() {
        // Não necessita validar quando utilizado por consulta
        if (!Param.getParam().isAlteraCliente() && !getCliente().isNovo()) {
            return true;
        }

        // Example: with a minimum of 3, two photos fail and three pass. A negative minimum matches
        // neither of the last two tests, so it only passes through the camera or existing-client
        // exemptions.
        int qtdFotos = Param.getParam().getQtdMinImagensCliente();

        // Não necessita validar se o celular está sem câmera
        return !Utils.hasCameraAvailable(getContext())
                // ou não obrigar tirar foto para cliente existente
                || (Param.getParam().isObrigaFotoApenasClienteNovo() && !getCliente().isNovo())
                // ou nenhuma foto é necessária
                || qtdFotos == 0
                // ou quantidade obrigatória de fotos já foi tirada
                || (qtdFotos > 0 && qtdFotos <= mAdapter.getItemCount());
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // The adapter is built here, after onCreateView, so mAdapter stays null until this runs;
        // updateList in onResume relies on it being set.
        super.onActivityCreated(savedInstanceState);

        // Inicializa o adapter
        mAdapter = new ClienteFotosAdapter(this, canEdit());

        // Three columns on phones and four on tablets; the same spanCount is passed to
        // GridInsetDecoration so its spacing matches the columns.
        int spanCount = 3;

        // Tablet possuem mais espaço na tela
        if (getContext() != null && Utils.isTablet(getContext())) {
            spanCount = 4;
        }
        // Atribui o adapter na lista
        mListaFotos.setAdapter(mAdapter);

        // Configura o grid layout manager
        final RecyclerView.LayoutManager gridLayoutManager = new GridLayoutManager(getContext(), spanCount, GridLayoutManager.VERTICAL, false);
        mListaFotos.setLayoutManager(gridLayoutManager);

        // Adiciona um item de espaçamento entre elementos do grid
        mListaFotos.addItemDecoration(new GridInsetDecoration(getContext(), spanCount, 5, 5));

        // Tells the RecyclerView that adapter changes don't resize it, so it can skip re-measuring
        // itself.
        mListaFotos.setHasFixedSize(true);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == CAMERA_REQUEST) {
            // A cancelled capture, or a missing target path, only shows the error toast; no file
            // is copied.
            if (resultCode == Activity.RESULT_OK && mNovaFoto != null) {
                // Verifica se precisa redimensionar a imagem
                String filePath = mNovaFoto.getPath();

                // Resizing is optional: if it throws or leaves no file, filePath keeps pointing at
                // the original capture.
                try {
                    // Redimensionar para Full HD se necessário
                    String resizedFilePath = Utils.retornaPathNovaImagemCliente(getCliente().getCgccpf(), true);
                    // The resized copy goes to a new scratch path and replaces the source only
                    // when resizeImageToFullHD reports success and the file is on disk.
                    if (FileUtil.resizeImageToFullHD(mNovaFoto, resizedFilePath) && new File(resizedFilePath).exists()) {
                        filePath = resizedFilePath;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Two final paths are built with the flag false, one in the normal images
                // directory and one in the "Enviar" directory, and the chosen source is copied
                // into both.
                File fotoPrivada = new File(Utils.retornaPathNovaImagemCliente(getCliente().getCgccpf(), false));
                File fotoPrivadaEnviar = new File(Utils.retornaPathNovaImagemClienteEnviar(getCliente().getCgccpf(), false));
                File emptyFile = new File(filePath);

                FileUtil.copyFile(emptyFile, fotoPrivada);
                FileUtil.copyFile(emptyFile, fotoPrivadaEnviar);
                // The file that was copied is deleted, and the original capture as well when a
                // resized copy was used.
                emptyFile.delete();
                mNovaFoto.delete();

                // Both lists receive the normal-directory path, matching the other add paths in
                // this class.
                getCliente().addImagemAdicionada(fotoPrivada.getPath());
                getCliente().addImagemAdicionadaEnviar(fotoPrivada.getPath());
                mAdapter.insertFoto(fotoPrivada);

                showToast(getString(R.string.imagem_adicionada_sucesso));
            } else {
                showToast(getString(R.string.erro_processar_imagem));
            }
        } else if (requestCode == GALLERY_REQUEST || requestCode == PICK_IMAGE_REQUEST) {
            // Lógica para escolher imagens da galeria simplificada
            if (resultCode == Activity.RESULT_OK && data != null) {
                try {
                    long timeStamp = System.currentTimeMillis();
                    int imagesCount = 0;

                    // Verificar se o Intent contém múltiplas seleções de imagens
                    if (data.getClipData() != null) {
                        // Múltiplas imagens foram selecionadas
                        int count = data.getClipData().getItemCount();

                        // Extra items are dropped without notice: selecting 14 images processes
                        // only the first 10.
                        count = Math.min(count, MAX_IMAGES);

                        for (int i = 0; i < count; i++) {
                            Uri imageUri = data.getClipData().getItemAt(i).getUri();
                            // timeStamp + i and the index i give each image in the batch its own
                            // file name.
                            boolean success = processGalleryImage(imageUri, timeStamp + i, i);
                            if (success) imagesCount++;
                        }

                        if (imagesCount > 0) {
                            // The grid is rebuilt from disk once, after the whole batch, instead
                            // of after each image.
                            updateList(); // Atualiza o adapter após processar todas as imagens
                            showToast(getResources().getQuantityString(R.plurals.imagens_adicionadas_sucesso, imagesCount, imagesCount));
                        } else {
                            showToast(getString(R.string.erro_processar_imagem));
                        }
                    } else if (data.getData() != null) {
                        // Uma única imagem foi selecionada
                        Uri imageUri = data.getData();
                        // A single selection uses index 0, giving a name ending in "_0.jpg".
                        boolean success = processGalleryImage(imageUri, timeStamp, 0);
                        if (success) {
                            updateList(); // Atualiza o adapter
                            showToast(getString(R.string.imagem_adicionada_sucesso));
                        } else {
                            showToast(getString(R.string.erro_processar_imagem));
                        }
                    } else {
                        showToast(getString(R.string.erro_processar_imagem));
                    }

                    // Limpar a referência da foto nova
                    mNovaFoto = null;
                } catch (Exception e) {
                    e.printStackTrace();
                    // Both toasts are queued, so the user first sees the exception message and
                    // then the generic error.
                    showToast("Erro ao selecionar imagem: " + e.getMessage());
                    showToast(getString(R.string.erro_processar_imagem));
                }
            } else {
                showToast(getString(R.string.erro_processar_imagem));
            }
        }
    }

    @Override
    public void onClick(View view) {
        getActivity();
    }

    /**
     * Inicia o fluxo de captura de imagem
     */
    private void startCapturaImagem() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The target file is chosen before launch and kept in mNovaFoto, because the camera writes
        // to it and onActivityResult reads it afterwards.
        mNovaFoto = new File(Utils.retornaPathNovaImagemCliente(getCliente().getCgccpf(), true));

        Uri output;

        if (Build.VERSION_CODES.N <= Build.VERSION.SDK_INT) {
            output = AndroidUtil.getEnvidoUriContentProvider(getContext(), mNovaFoto);
        } else {
            output = Uri.fromFile(mNovaFoto);
        }
        intent.putExtra(MediaStore.EXTRA_OUTPUT, output);

        // The grant flags let the camera app write the picture to the URI and read it.
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        if (getActivity() != null) {
            // getActivity() is checked because startActivityForResult on a detached fragment
            // throws; if it is null, the failure toast is shown instead.
            startActivityForResult(intent, CAMERA_REQUEST);
        } else {
            showToast(getString(R.string.camera_falha));
        }
    }

    /**
     * Copia a foto capturada para os diretórios do cliente
     */
    private void handleCameraResult() {
        // The photo is copied as captured, without resizing. A null mNovaFoto throws inside the
        // try and ends in the error toast.
        try {
            File fotoPrivada = new File(Utils.retornaPathNovaImagemCliente(getCliente().getCgccpf(), false));
            File fotoPrivadaEnviar = new File(Utils.retornaPathNovaImagemClienteEnviar(getCliente().getCgccpf(), false));
            File fotoTemporaria = new File(mNovaFoto.getPath());

            FileUtil.copyFile(fotoTemporaria, fotoPrivada);
            FileUtil.copyFile(fotoTemporaria, fotoPrivadaEnviar);

            // The temporary capture is deleted only after both copies, so a failed copy leaves it
            // in place.
            if (fotoTemporaria.exists()) {
                fotoTemporaria.delete();
            }

            getCliente().addImagemAdicionada(fotoPrivada.getPath());
            getCliente().addImagemAdicionadaEnviar(fotoPrivada.getPath());
            // The normal-directory path is added to both lists and shown in the grid at once.
            mAdapter.insertFoto(fotoPrivada);

            showToast(getString(R.string.imagem_adicionada_sucesso));
        } catch (Exception e) {
            e.printStackTrace();
            showToast("Erro ao salvar a foto: " + e.getMessage());
        }
    }

    /**
     * Copia a imagem apontada pela URI, localizada pelo caminho do MediaStore, para os diretórios do cliente
     */
    private void processSelectedImage(Uri uri) {
        try {
            // Asks the MediaStore for the "_data" column, the image's path on the file system, so
            // the file can be copied with File-based copyFile.
            String[] projection = {"_data"};
            // loadInBackground is called directly, so the query runs on the calling thread.
            Cursor cursor = new CursorLoader(requireContext(), uri, projection, null, null, null)
                    .loadInBackground();
            if (cursor != null) {
                try {
                    int columnIndex = cursor.getColumnIndexOrThrow(projection[0]);
                    // When the query returns no row nothing is copied and no toast is shown.
                    if (cursor.moveToFirst()) {
                        String caminhoImagem = cursor.getString(columnIndex);

                        File fotoPrivada = new File(Utils.retornaPathNovaImagemCliente(getCliente().getCgccpf(), false));
                        File fotoPrivadaEnviar = new File(Utils.retornaPathNovaImagemClienteEnviar(getCliente().getCgccpf(), false));
                        File imagemOrigem = new File(caminhoImagem);

                        FileUtil.copyFile(imagemOrigem, fotoPrivada);
                        FileUtil.copyFile(imagemOrigem, fotoPrivadaEnviar);

                        getCliente().addImagemAdicionada(fotoPrivada.getPath());
                        getCliente().addImagemAdicionadaEnviar(fotoPrivada.getPath());
                        mAdapter.insertFoto(fotoPrivada);

                        showToast(getString(R.string.imagem_adicionada_sucesso));
                    }
                } finally {
                    // Closing in finally releases the cursor even when the column lookup or a copy
                    // throws.
                    cursor.close();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            showToast("Erro ao processar imagem: " + e.getMessage());
        }
    }

    @Override
    protected Cliente onSave(Cliente cliente) {
        return cliente;
    }

    @Override
    protected DadosAdicionais onSaveDados(DadosAdicionais dados) {
        return null;
    }

    @Override
    protected boolean showErrors() {
        // The alert states the minimum as a plural: with 1 the singular form of
        // foto_minimas_cliente is used, with 3 the plural.
        final int qtdFotos = Param.getParam().getQtdMinImagensCliente();

        GuaDialog.showAlertaOk(getContext(), R.string.escolher_cliente, getResources().getQuantityString(R.plurals.foto_minimas_cliente, qtdFotos, qtdFotos));
        // Returning false here comes straight after showing the alert; what the caller does with
        // it is decided outside this class.
        return false;
    }

    /**
     * Atualiza o adapter
     */
    private void updateList() {
        // Both lists are read fresh from disk for the client, so the grid reflects what is stored,
        // not only what the adapter held.
        List<File> fotosList = Utils.retornaImagensCliente(getCliente().getCgccpf());
        List<File> fotosEnviarList = Utils.retornaImagensClienteEnviar(getCliente().getCgccpf());

        List<File> fotosVisiveis = fotosList;

        // If the pending capture is already among the stored files, its path is recorded on the
        // Cliente; contains compares Files by path.
        if (mNovaFoto != null) {
            if (fotosList != null && !fotosList.isEmpty() && fotosList.contains(mNovaFoto)) {
                getCliente().addImagemAdicionada(mNovaFoto.getPath());
            }
        }

        if (mNovaFotoEnviar != null) {
            if (fotosEnviarList != null && !fotosEnviarList.isEmpty() && fotosEnviarList.contains(mNovaFotoEnviar)) {
                getCliente().addImagemAdicionadaEnviar(mNovaFoto.getPath());
            }
        }

        // Photos deleted in this session stay on disk until saved, so their paths are filtered out
        // to keep them hidden.
        if (getCliente().getImagensRemovidas() != null && !getCliente().getImagensRemovidas().isEmpty() && fotosVisiveis != null) {
            // Collections2.filter returns a live filtered view, so it is copied into an ArrayList
            // to give the adapter a fixed list.
            fotosVisiveis = new ArrayList<>(Collections2.filter(fotosVisiveis, new com.google.common.base.Predicate<File>() {
                @Override
                public boolean apply(@Nullable File input) {
                    return input != null && !getCliente().getImagensRemovidas().contains(input.getPath());
                }
            }));
        }

        mAdapter.setFotos(fotosVisiveis);

        // The placeholder and the grid are shown alternately, never both at once.
        if (mAdapter.getItemCount() == 0) {
            showPlaceHolder();
        } else {
            mPlaceHolderView.setVisibility(View.GONE);
            mListaFotos.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Delega para o adapter a exclusao de uma imagem
     *
     * @param position posicao no item no adapter
     * @param imagem   arquivo da imagem
     */
    @Override
    public void onDelete(int position, File imagem) {
        // The file isn't deleted here; removal is only recorded on the Cliente, and updateList
        // keeps it hidden afterwards.
        mAdapter.removeFoto(imagem);

        getCliente().addImagemRemovida(imagem.getPath());
        if (ApplicationPath.getInstance().getPathImagensClienteEnviar() != null) {
            // The copy in the send directory has the same file name, so its path is built from
            // that directory plus imagem.getName().
            String nome = ApplicationPath.getInstance().getPathImagensClienteEnviar().concat(imagem.getName());
            getCliente().addImagemRemovidaEnviar(nome);
        }

        showToast(getString(R.string.foto_removae_sucesso));

        // Deleting the last photo switches the screen to the placeholder with the minimum-photo
        // message.
        if (mAdapter.getItemCount() == 0) {
            showPlaceHolder();
        }
    }

    @Override
    public void onFotoClick(int position, File imagem) {
        Intent intent = new Intent(getContext(), FullScreenImageActivity.class);
        // The full-screen activity receives the image path under the "imagem" extra.
        intent.putExtra("imagem", imagem.getPath());
        if (getContext() != null) {
            getContext().startActivity(intent);
        }
    }

    private void showPlaceHolder() {
        mPlaceHolderView.setVisibility(View.VISIBLE);

        // The message is chosen in the same order as the exemptions in isValidState: no camera,
        // existing client exempt, no minimum, then the required count.
        int qtdFotos = Param.getParam().getQtdMinImagensCliente();

        String texto;
        if (!Utils.hasCameraAvailable(getContext())) {
            texto = getString(R.string.sem_camera);
        } else if (Param.getParam().isObrigaFotoApenasClienteNovo() && !getCliente().isNovo()) {
            texto = getString(R.string.nao_necessita_fotos_cliente_existente);
        } else if (qtdFotos == 0) {
            texto = getString(R.string.nao_necessita_fotos);
        } else {
            texto = getResources().getQuantityString(R.plurals.foto_minimas_cliente, qtdFotos, qtdFotos);
        }

        // The placeholder view's own id is the container for PlaceHolderFragment, so each call
        // replaces the previous placeholder instead of stacking a new one.
        getChildFragmentManager().beginTransaction()
                .replace(mPlaceHolderView.getId(), PlaceHolderFragment.newInstance(texto))
                .commit();

        mListaFotos.setVisibility(View.GONE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the CAMERA or READ_EXTERNAL_STORAGE entry is checked, and the loop stops at the first one. Anything else,
        // including an empty result, shows the permission failure toast.
        if (requestCode == REQUEST_CODE_ASK_CAMERA_PERMISSION) {
            // permiso becomes true only when the permission found is granted and its action
            // (capture or pick) has been started again.
            boolean permiso = false;
            if (permissions.length > 0) {
                for (int ii = 0; ii < permissions.length; ii++) {
                    if (permissions[ii].equals(Manifest.permission.CAMERA)) {
                        if (grantResults[ii] == PackageManager.PERMISSION_GRANTED) {
                            startCapturaImagem();
                            permiso = true;
                        }
                        break;
                    } else if (permissions[ii].equals(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                        if (grantResults[ii] == PackageManager.PERMISSION_GRANTED) {
                            startPickImagem();
                            permiso = true;
                        }
                        break;
                    }
                }
            }
            if (!permiso) {
                showToast(getString(R.string.camera_falha_permissao));
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs whenever the fragment comes back to the front, including after the camera, the
        // gallery or the full-screen viewer, so the grid matches the files on disk.
        updateList();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only paths are saved; the files stay on disk, and onViewStateRestored rebuilds the File
        // objects from them.
        if (mNovaFoto != null) {
            outState.putString(SAVE_FOTO, mNovaFoto.getAbsolutePath());
        }

        if (mNovaFotoEnviar != null) {
            outState.putString(SAVE_FOTO_ENVIAR, mNovaFotoEnviar.getAbsolutePath());
        }
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        if (savedInstanceState != null) {
            String pathFotoPrivada = savedInstanceState.getString(SAVE_FOTO, null);
            String pathFotoPrivadaEnviar = savedInstanceState.getString(SAVE_FOTO_ENVIAR, null);

            // An empty or missing string leaves the field unchanged, so a missing key doesn't
            // overwrite a value already set.
            if (!StringUtils.isNullOrEmpty(pathFotoPrivada)) {
                mNovaFoto = new File(pathFotoPrivada);
            }

            if (!StringUtils.isNullOrEmpty(pathFotoPrivadaEnviar)) {
                mNovaFotoEnviar = new File(pathFotoPrivadaEnviar);
            }
        }
    }

    /**
     * Exibe uma mensagem de longa duração
     */
    private void showToast(String msg) {
        // Uses getContext(), so it should only be called while the fragment is attached.
        Toast.makeText(getContext(), msg, Toast.LENGTH_LONG).show();
    }

    public static CadastroClienteFotosFragment newInstance(Cliente cliente) {
        CadastroClienteFotosFragment fragment = new CadastroClienteFotosFragment();
        Bundle bundle = new Bundle();
        // The Cliente is stored as a Parcelable under "arg_cliente" in the fragment arguments, so
        // it is restored together with the fragment.
        bundle.putParcelable("arg_cliente", cliente);
        fragment.setArguments(bundle);
        return fragment;
    }
    /**
     * Processa uma imagem selecionada da galeria e a salva corretamente
     * @param sourceUri URI da imagem original na galeria
     * @param timeStamp Timestamp para nomear o arquivo
     * @param position Posição na lista de imagens (para diferenciar múltiplas imagens)
     * @return true se o processamento foi bem-sucedido
     */
    private boolean processGalleryImage(Uri sourceUri, long timeStamp, int position) {
        try {
            // Obter nome de arquivo temporário baseado no código do cliente
            String privateFileName = Utils.retornaPathNovaImagemCliente(getCliente().getCgccpf(), true);
            File tempFile = new File(privateFileName);

            // Obter o input stream da URI
            try (java.io.InputStream inputStream = requireContext().getContentResolver().openInputStream(sourceUri)) {
                // openInputStream can return null for a provider that has no data, which is
                // reported as a failure instead of an exception.
                if (inputStream == null) {
                    return false;
                }

                // Copiar para o arquivo temporário
                FileUtil.copyFile(inputStream, tempFile);

                // Criar nomes de arquivo padronizados
                String codCliente = getCliente().getCgccpf().replaceAll("[^0-9]", "");
                // The date is formatted to whole seconds, so position is added to the name to keep
                // images of the same batch apart.
                String dataHora = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault()).format(new Date(timeStamp));
                String fileName = codCliente + "_" + dataHora + "_" + position + ".jpg";

                // Configurar os caminhos para salvar a imagem
                String destPat = ApplicationPath.getInstance().getPathImagensClientes();
                String destPatEnviar = ApplicationPath.getInstance().getPathImagensClienteEnviar();

                // Criar os arquivos de destino
                File destFile = new File(destPat + fileName);
                File destFileEnviar = new File(destPatEnviar + fileName);

                // Copiar para os diretórios de destino
                FileUtil.copyFile(tempFile, destFile);
                FileUtil.copyFile(tempFile, destFileEnviar);

                // Limpar arquivo temporário
                if (tempFile.exists()) {
                    tempFile.delete();
                }

                // Atualizar o objeto cliente
                getCliente().addImagemAdicionada(destFile.getPath());
                getCliente().addImagemAdicionadaEnviar(destFile.getPath());

                // The image appears in the grid at once; callers then call updateList once to
                // reload everything from disk.
                mAdapter.insertFoto(destFile);
                return true;
            }
        } catch (Exception e) {
            // Any failure while opening, copying or naming makes the method return false, and the
            // caller counts it as an image that was not added.
            e.printStackTrace();
            return false;
        }
    }
}
