package br.com.midatec.afv.cliente.parecer.cadastro;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.InputStream;

/**
 * Resolves a picked document's Uri: a file Uri gives its path; a content Uri gives the file path
 * the provider reports (MediaStore's _data column) or, when it reports none but the content can be
 * read, the Uri text. Null means the document cannot be read.
 */
public final class UriResolver {

    private UriResolver() {
    }

    public static String resolve(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        if (!ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            return null;
        }
        ContentResolver resolver = context.getContentResolver();
        try (Cursor cursor = resolver.query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst() && !cursor.isNull(0)) {
                return cursor.getString(0);
            }
        } catch (Exception e) {
            // the provider has no _data column; fall back to reading the content
        }
        try (InputStream in = resolver.openInputStream(uri)) {
            return in != null ? uri.toString() : null;
        } catch (Exception e) {
            return null;
        }
    }
}
