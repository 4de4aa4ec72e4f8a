/*
 * Standalone static helpers for the sync code, sharing no state. They cover rounding, scanning
 * image folders for product names, sending files by email through a chooser, and clearing folders
 * under the app root. The rest map parallel arrays to ContentValues, strip accents and split
 * pipe-terminated lines.
 */
package br.com.midatec.sinc.util;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import br.com.midatec.util.AndroidUtil;

import java.io.File;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class Utils {

    /**
     * Scales, rounds to a whole number and scales back, with Math.round rounding halves up; for
     * example, Arre(1.2367, 2) rounds 123.67 to 124 and returns 1.24.
     */
    public static double Arre(double value, int places) {
        double scale = Math.pow(10, places);
        return (double) Math.round(value * scale) / scale;
    }

    /**
     * Lists each given folder and collects the name part of every file ending in _01.jpg or
     * _02.jpg, ignoring case. Paths that list as null are skipped, and any exception returns null
     * instead of a partial set.
     */
    public static HashSet<String> carregaHashProdutosImagens(String[] arrayImages) {

        HashSet<String> hashProdImag = new HashSet<>();

        File f[] = new File[arrayImages.length];
        for (int i = 0; i < arrayImages.length; i++) {
            f[i] = new File(arrayImages[i]);
        }

        try {
            for (int x = 0; x < f.length; x++) {
                String lstFiles[] = f[x].list();
                if (lstFiles == null) continue;
                for (String lstFile : lstFiles) {
                    // The 8-character minimum leaves at least one character before the 7-character
                    // suffix; "ABC_01.jpg" yields "ABC", which is then passed through
                    // desformataNomeImagem.
                    if (lstFile.length() >= 8) {
                        if ("_01.jpg".equalsIgnoreCase(lstFile.substring(lstFile.length() - 7)) || "_02.jpg".equalsIgnoreCase(lstFile.substring(lstFile.length() - 7))) {
                            lstFile = lstFile.substring(0, lstFile.length() - 7);
                            hashProdImag.add(br.com.midatec.util.Utils.desformataNomeImagem(lstFile));
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return hashProdImag;
    }

    /**
     * Attaches only files that exist, each turned into a URI by AndroidUtil, and opens a chooser
     * for ACTION_SEND_MULTIPLE; a null subject or body becomes empty text. NEW_TASK lets the call
     * start from a non-activity Context.
     */
    public static void enviaEmail(String anexos[], String destinatarios[], String assunto, String corpo, Context currentActivity) {

        if (assunto == null) assunto = "";
        if (corpo == null) corpo = "";

        ArrayList<Uri> uris = new ArrayList<Uri>();

        for (String anexo : anexos) {
            File fileIn = new File(anexo);
            if (fileIn.exists()) {
                Uri u = AndroidUtil.getEnvidoUriContentProvider(currentActivity, fileIn);
                uris.add(u);
            }
        }

        Intent it = new Intent(Intent.ACTION_SEND_MULTIPLE);
        it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        it.setType("file/*");
        it.putExtra(Intent.EXTRA_SUBJECT, assunto);
        it.putExtra(Intent.EXTRA_EMAIL, destinatarios);
        it.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        it.putExtra(Intent.EXTRA_TEXT, corpo);


        currentActivity.startActivity(Intent.createChooser(it, "Enviar email..."));

    }

    public static boolean isNullOrEmpty(String str){
        return str == null || "".equals(str);
    }

    /**
     * Deletes the contents of dir only when its path starts with ROOT_PATH; for null, a
     * non-directory or an outside path it deletes nothing and returns false. Subfolders are
     * emptied first because File.delete fails on non-empty folders, and dir itself is kept. true
     * means the checks passed, not that every delete succeeded.
     */
    public static boolean limpaDiretorio(File dir) {
        if (dir != null && dir.isDirectory() && dir.getPath().startsWith(br.com.midatec.afv.app.ApplicationPath.ROOT_PATH)) {
            File[] files = dir.listFiles();
            for (File file : files) {
                if (file.isDirectory())
                    limpaDiretorio(file);
                file.delete();
            }

            return true;
        }

        return false;
    }

    /**
     * Pairs campos[i] with valores[i]; missing values become empty strings and extra values are
     * ignored. For example, campos {a,b,c} with valores {1} gives a=1, b="", c="".
     */
    public static ContentValues mapeiaCampos(String[] campos, String[] valores) {
        ContentValues cv = new ContentValues();
        for (int i = 0; i < campos.length; i++) {
            String valor = i < valores.length ? valores[i] : "";
            cv.put(campos[i], valor);
        }
        return cv;
    }

    /**
     * NFD splits accented letters into a base letter and a combining mark, and dropping non-ASCII
     * removes the marks, so "ação" becomes "acao"; any other non-ASCII character is dropped too.
     */
    public static String removeAcentos(String str) {
        return Normalizer.normalize(str, Normalizer.Form.NFD).replaceAll("[^\\p{ASCII}]", "");
    }

    /**
     * Keeps only fields closed by '|', so text after the last pipe is dropped and empty fields are
     * kept. For example, "a||b|c" gives ["a", "", "b"]; a single space, or any line with no pipe,
     * gives an empty array.
     */
    public static String[] splitGuarani(final String linha) {
        List<String> elements = new ArrayList<String>();
        final int length = linha.length();
        int offset = 0;
        if (linha.equals(" ")) {
            return elements.toArray(new String[0]);
        }
        for (int i = 0; i < length; i++) {
            if (linha.charAt(i) == '|') {
                elements.add(linha.substring(offset, i));
                offset = i + 1;
            }
        }

        return elements.toArray(new String[0]);
    }

}
