package br.com.midatec.util;

import android.Manifest.permission;
import android.app.Activity;
import android.content.ClipData;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

/**
 * Helper que encapsula a construção do intent com o intent para compartilhar.<br>
 * Esta classe permite escolher um aplicativo e se não houver permissão de acesso, solicita e
 * compartilha depois.<br>
 * O fluxo é o seguinte:<br>
 * - Ao chamar o método {@link #compartilhar(Activity, String, String, String, List, String, boolean)}, enviar
 * o verificarPermissao como true, quando a permissão for necessária e não tiver, nenhum Intent será retornado
 * <br>
 * - No método {@link Activity#onRequestPermissionsResult(int, String[], int[])} da activity que fez o pedido
 * de compartilhar, chamar o método {@link #onRequestPermissionsResult(Activity, int, String[], int[],
 * PendingShare)}, assim o compartilhamento será aberto após a permissão ser aceita <br>
 */
public final class ShareSheetHelper {
    /**
     * Static helper that is never instantiated.
     */
    private ShareSheetHelper() {
    }

    /**
     * Request code that ties the permission result back to this helper.
     */
    private static final int RC_STORAGE_PERMISSION = 102;

    /**
     * Encapsula o processo de criar o intent de escolha de aplicativos para
     * compartilhar
     *
     * @param activity          atividade que invocou
     * @param assunto           utilizado quando o aplicativo selecionado é do tipo e-mail
     * @param texto             corpo da mensagem
     * @param email             email destinatário
     * @param caminhosArquivos  caminhos para os arquivos
     * @param mimeType          tipo dos arquivos
     * @param verificarPermissao verificar se a permissão de leitura está ativa, para acessar o
     *                          arquivo e solicitar, caso não esteja. Esta permissão deve ser
     *                          adicionada no Manifest e os métodos necessários para solicitar este recurso.
     */
    public static Intent compartilhar(final Activity activity,
                                      final String assunto,
                                      final String texto,
                                      final String email,
                                      final List<String> caminhosArquivos,
                                      final String mimeType,
                                      final boolean verificarPermissao) {
        // When the check is requested and storage read is not granted, the permission request
        // starts and null is returned. The caller must keep a PendingShare and finish the share in
        // onRequestPermissionsResult.
        if (verificarPermissao && requiresRuntimeStoragePermission(activity)) {
            requestStoragePermission(activity);
            return null;
        }

        // Paths whose file does not exist are dropped silently. Null paths, or paths that are all
        // missing, give a share with no stream.
        final List<File> arquivos = caminhosArquivos == null ?
                Collections.emptyList() :
                caminhosArquivos.stream()
                        .map(File::new)
                        .filter(File::exists)
                        .collect(Collectors.toList());

        // Descobre se o intent é ou não múltiplo
        final List<Uri> uris = arquivos.stream()
                .map(f -> FileUriCompat.getUri(activity, f))
                .collect(Collectors.toList());
        // One file uses ACTION_SEND with a single Uri extra. Two or more use ACTION_SEND_MULTIPLE
        // with an ArrayList, which is the form each action expects.
        final boolean temMaisDeUmAquivo = uris.size() > 1;
        final Intent sendIntent = new Intent(temMaisDeUmAquivo ? Intent.ACTION_SEND_MULTIPLE : Intent.ACTION_SEND)
                .setType(mimeType);

        // Campo para utilizar somente em caso de e-mail
        if (assunto != null) sendIntent.putExtra(Intent.EXTRA_SUBJECT, assunto);
        if (texto != null) sendIntent.putExtra(Intent.EXTRA_TEXT, texto);
        // EXTRA_EMAIL takes an array of addresses, so the single recipient is wrapped in one.
        if (email != null) sendIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{email});

        // Anexa os arquivos ao e-mail
        if (!uris.isEmpty()) {
            if (temMaisDeUmAquivo) {
                sendIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, new ArrayList<>(uris));
            } else {
                sendIntent.putExtra(Intent.EXTRA_STREAM, uris.get(0));
            }
        }

        // Permissão para o conteúdo compartilhado
        sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        // The read grant flag covers the intent's data and ClipData but not extras. Every stream
        // Uri is therefore also put into ClipData, so the receiving app can read it.
        if (!uris.isEmpty()) {
            // Adiciona o primeiro item ao FirstItem e os demais ao adicionar outro clipdata item
            final ContentResolver contentResolver = activity.getContentResolver();
            // The first Uri goes into newUri and the rest are added as further items, so ClipData
            // holds every attachment in order.
            final ClipData clipData = ClipData.newUri(contentResolver, "anexo", uris.get(0));
            for (int i = 1; i < uris.size(); i++) {
                clipData.addItem(new ClipData.Item(uris.get(i)));
            }
            sendIntent.setClipData(clipData);
        }

        // The chooser makes the user pick an app each time.
        return Intent.createChooser(sendIntent, "Compartilhar via:");
    }

    /**
     * Este método deve ser adicionado no {@link Activity#onRequestPermissionsResult(int,
     * String[], int[])} da activity que chamou o compartilhamento, para finalizar o processo da
     * permissão, quando o pedido de acesso ao arquivo foi realizado.
     *
     * @param activity    atividade que requisitou o pedido de compartilhamento e acesso aos arquivos
     * @param requestCode código de requisição de permissão
     * @param permissions permissões solicitadas
     * @param results     informa se foi aceito ou não
     * @param pendingShare parâmetros que foram salvos para serem utilizados quando a permissão for
     *                     liberada
     */
    public static void onRequestPermissionsResult(final Activity activity,
                                                  final int requestCode,
                                                  final String[] permissions,
                                                  final int[] results,
                                                  final PendingShare pendingShare) {

        // Other request codes are ignored, and so is this one when there is no PendingShare.
        if (requestCode == RC_STORAGE_PERMISSION && pendingShare != null) {
            // Only one permission is requested, so the first result decides. An empty result array
            // counts as denied.
            if (results.length > 0 && results[0] == PackageManager.PERMISSION_GRANTED) {
                // Passing false skips the permission check, so compartilhar returns a chooser here
                // and never null.
                activity.startActivity(compartilhar(activity, pendingShare.assunto, pendingShare.texto,
                        pendingShare.email, pendingShare.caminhosArquivos, pendingShare.mimeType, false));
            } else {
                Toast.makeText(activity, "Permissão negada – não é possível compartilhar os " +
                        "arquivos.", Toast.LENGTH_SHORT).show();
            }
        }
    }


    private static void requestStoragePermission(Activity context) {
        ActivityCompat.requestPermissions(context, new String[]{permission.READ_EXTERNAL_STORAGE},
                RC_STORAGE_PERMISSION);
    }

    /**
     * Before Android M, permissions were granted at install, so no runtime request is needed
     * there.
     */
    private static boolean requiresRuntimeStoragePermission(Context context) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                ContextCompat.checkSelfPermission(context, permission.READ_EXTERNAL_STORAGE) !=
                        PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Este deve ser usado quando o aplicativo solicita permissão ao usuário, com {@link ActivityCompat#requestPermissions(Activity, String[], int)},
     * pois ao retornar deste pedido, através do método {@link
     * Activity#onRequestPermissionsResult(int, String[], int[])}, os atributos
     * não serão recuperados, e portanto, salvos na classe. Sendo usado o método {@link
     * #onRequestPermissionsResult(Activity, int, String[], int[], PendingShare)}, e os parâmetros
     * dos métodos {@link #compartilhar(Activity, String, String, String, List,
     * String, boolean)}, foram salvos e deve ser passado para o método onRequestPermissionResult.
     */
    public static class PendingShare {
        /**
         * Holds the compartilhar arguments across the permission request. The fields are assigned
         * once, and the list is kept by reference.
         */
        final String assunto;
        final String texto;
        final String email;
        final List<String> caminhosArquivos;
        final String mimeType;

        public PendingShare(final String assunto, final String texto, final String email,
                            final List<String> caminhosArquivos, final String mimeType) {
            this.assunto = assunto;
            this.texto = texto;
            this.email = email;
            this.caminhosArquivos = caminhosArquivos;
            this.mimeType = mimeType;
        }

        public String getAssunto() {
            return assunto;
        }

        public List<String> getCaminhosArquivos() {
            return caminhosArquivos;
        }

        public String getEmail() {
            return email;
        }

        public String getMimeType() {
            return mimeType;
        }

        public String getTexto() {
            return texto;
        }
    }
}
