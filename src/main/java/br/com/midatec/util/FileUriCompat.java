package br.com.midatec.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import androidx.core.content.FileProvider;

import java.io.File;

public final class FileUriCompat {

    private FileUriCompat() {
        //Não instanciável
    }

    /**
     * Método responsável por exportar o path para um compartilhável através de API nível 24 ou inferior.
     * @param context {Context}
     * @param file {path do arquivo}
     * @return Uri do arquivo
     */
    public static Uri getUri(Context context, File file) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return FileProvider.getUriForFile(context,
                    context.getPackageName() + ".provider",
                    file);
        } else {
            return Uri.fromFile(file);
        }
    }

    /**
     * Se a {@link Build.VERSION#SDK_INT} for igual ou superior a 24 {@link Build.VERSION_CODES}
     * é dada ao App de destino a permissão de leitura através da FLAG
     * {@link android.content.Intent#FLAG_GRANT_READ_URI_PERMISSION} e de {@link Context#grantUriPermission(String, Uri, int)} para acessar o arquivo, conforme proposto com {@link FileProvider}
     * @param context
     * @param intent Intent com com as uris de arquivos de anexo
     * @param fileUris URI's para serem compartilhadas
     */
    public static void grantReadPermission(Context context, Intent intent, Uri... fileUris) {
        // Below API 24, file Uris need no grant, so nothing is done.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            String packageName = intent.getPackage();
            // Granting needs a target package. For an implicit intent with neither package nor
            // component, only the flag is set.
            if (packageName == null && intent.getComponent() != null) {
                packageName = intent.getComponent().getPackageName();
            }

            if (packageName != null) {
                for (Uri uri : fileUris) {
                    try {
                        context.grantUriPermission(packageName, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }
}
