/*
 * Static helpers for the app's file handling: extracting zip archives into folders with progress
 * reported through UnzipListener, building zip archives, and copying, hashing, sizing, listing and
 * deleting files and directory trees, plus resizing photos. The unzip methods share one flow. Each
 * opens a ZipInputStream and, for each entry, computes progress as cumulative compressed size over
 * the zip file's length. It then filters the entry by extension or by arquivoPattern and streams
 * the bytes out in BIG_BUFFER chunks, and most of these methods delete the source zip afterwards.
 * formataCaminho normalizes folders so paths can be built by plain concatenation, and
 * getExtensaoArquivo feeds the extension filters. The image extractors evict files from the
 * Picasso cache before and after writing, so views reload the new bytes.
 */
package br.com.midatec.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import br.com.midatec.afv.log.GeradorLog;
import br.com.midatec.afv.log.GeradorLogFtp;
import br.com.midatec.afv.log.GuaLog;

import com.squareup.picasso.Picasso;

import ftp.facade.FtpClient;
import ftp.facade.FtpException;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedWriter;
import java.io.Closeable;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * All members are static and the class keeps no instance state; arquivoPattern is the only
 * non-final field, and it is never reassigned here.
 */
public class FileUtil {

    public static final String DATABASE_NAME = "bancomovel";

    public static final String DEBUG_ZIP = "debug.zip";

    public static final String FOLDER_ROOT = "Ferraz";

    public static final String FOLDER_IMG = "Imagens";

    public static final String FOLDER_IMG_2 = "Imagens2";

    public static final String PEDIDO_FILE = "Envio.zip";

    public static final String LOG_DATABASE = ".logdatabase.db";

    //extensões de arquivos
    public static final String EXT_JPEG = ".jpeg";
    public static final String EXT_LOG = ".log";
    public static final String EXT_ZIP = ".zip";
    public static final String EXT_TXT = ".txt";
    public static final String EXT_CSV = ".csv";
    public static final String EXT_SQL = ".sql";
    public static final String EXT_XLS = ".xls";
    public static final String EXT_XLSX = ".xlsx";
    public static final String EXT_PDF = ".pdf";

    public static final String EXT_PTZ = ".ptz";

    /**
     * Buffer sizes in bytes: SMALL_BUFFER is used when zipping, BIG_BUFFER when extracting or
     * verifying archives.
     */
    private final static int SMALL_BUFFER = 4096;
    private final static int BIG_BUFFER = 8192;

    //Para arquivos comprientes imagens utilizar este pattern
    private static Pattern arquivoPattern = Pattern.compile("([^\\s]+(\\.(?i)(jpg|html|css|pdf|doc|xml|xls|xlsx|txt|odf))$)");
    /**
     * Holds the same expression as arquivoPattern in string form: a whole name with no whitespace
     * ending in one of the listed extensions, case-insensitively; e.g. "foto.JPG" matches, while
     * "foto.jpeg", "foto.png" and "minha foto.jpg" do not.
     */
    private static final String ARQUIVO_VALIDO_REGEX = "([^\\s]+(\\.(?i)(jpg|html|css|pdf|doc|xml|xls|xlsx|txt|odf))$)";

    /**
     * Looks for ".zip" anywhere in the name, not only at the end, so "a.zip.bak" also returns
     * true; a null name throws NullPointerException.
     */
    public static boolean ehZip(String pArquivoNome){
        if(pArquivoNome.contains(EXT_ZIP)){
            return true;
        }

        return false;
    }

    /**
     * The boolean from delete is ignored, so a missing file or a failed delete passes silently.
     */
    public static void deletaArquivo(String pPath){
        File arquivo = new File(pPath);
        arquivo.delete();
    }

    /**
     * Apaga os arquivos do diretorio cujo nome termina com o sufixo informado
     */
    public static void deletaArquivo(String pDiretorio, String pSufixo){
        // File.list returns null when the path is not a readable directory; the resulting
        // NullPointerException is caught and logged like any other failure.
        try {
            File diretorio = new File(pDiretorio);
            for (String nome : diretorio.list()) {
                if (nome.endsWith(pSufixo)) {
                    // Concatenating the File uses its toString, i.e. the directory path exactly as
                    // it was given.
                    new File(diretorio + "/" + nome).delete();
                }
            }
        } catch (Exception e) {
            GeradorLog.InsereLog(null, "deletaArquivo", e);
        }
    }

    public static List<String> descompactaArquivoZipExtensao(
            final String ZIP_FILE, final String DIR_RESULT, final String pExtensao){
        // Delegates with no progress listener.
        return descompactaArquivoZipExtensao(ZIP_FILE, DIR_RESULT, pExtensao, null);
    }

    /**
     * Descompacta os arquivos do zip com a extensao informada ("*" para todos) no diretorio de destino
     * @return caminhos dos arquivos descompactados, ou null em caso de erro
     */
    @SuppressWarnings("rawtypes")
    public static List<String> descompactaArquivoZipExtensao(
            final String ZIP_FILE, final String DIR_RESULT, final String pExtensao, final UnzipListener pListener){
        // Kept outside the loop so the failure path below can still flush and close the stream of
        // the entry that was being written when an exception interrupted it.
        BufferedOutputStream dest = null;
        FileInputStream fis;
        ZipInputStream zis = null;
        ZipEntry zipentry;
        List<String> paths = new ArrayList<String>();
        // A null extension becomes an empty string, which then matches only entries whose
        // getExtensaoArquivo result is empty, such as names without a dot.
        String pExt = pExtensao==null ? "" : pExtensao;

        double percentage = 0;
        int res = 0;
        // Progress is measured in compressed bytes against the whole zip file's length; headers
        // and the central directory are not counted, so it approaches 100 without reaching it.
        double totalSize , sizeOnProgress = 0;

        // Normalized to start and end with "/" so entry names can be appended directly, as in
        // dirResult + strEntry.
        String dirResult = formataCaminho(DIR_RESULT);

        try
        {
            File zipfile = new File(ZIP_FILE);
            fis = new FileInputStream(zipfile);
            zis = new ZipInputStream(new BufferedInputStream(fis));
            totalSize = zipfile.length();
            // The loop also stops once percentage turns negative, which happens when
            // getCompressedSize reports -1 (unknown) while the running total is still zero; e.g.
            // in a 1000-byte zip that gives -0.1.
            while( ( zipentry = zis.getNextEntry() ) != null && percentage >= 0)
            {
                String strEntry = zipentry.getName();

                // Impede que a entrada seja gravada fora do diretorio de destino
                if(!new File(dirResult.toString(), zipentry.getName()).getCanonicalPath().startsWith(dirResult.toString())){
                    // Any escaping entry aborts the whole extraction with null; files already
                    // written stay on disk and the zip is not deleted.
                    return null;
                }


                sizeOnProgress += zipentry.getCompressedSize();
                // E.g. entries of 400 and 500 compressed bytes in a 1000-byte zip report 40 and
                // then 90.
                percentage = (sizeOnProgress/totalSize)*100;

                if(pListener != null) {
                    // The cast truncates, so 89.9 is reported as 89; the int then widens back to
                    // the listener's double parameter.
                    pListener.onUnzip((int) percentage, strEntry);
                }

                // Directory entries pass this filter only with "*" or when their extension
                // matches; e.g. "fotos/" has an empty extension and is skipped when filtering on
                // "jpg".
                if("*".equals(pExt) || (getExtensaoArquivo(strEntry).equals(pExt))) {
                    File destFile = new File(dirResult + strEntry);
                    if (zipentry.isDirectory()) {
                        destFile.mkdirs();
                        continue;
                    }
                    // Only regular files are recorded, in archive order.
                    paths.add(dirResult + strEntry);
                    // Creates the intermediate folders of nested entries such as "a/b/c.txt".
                    destFile.getParentFile().mkdirs();
                    // write the current file to disk
                    byte data[] = new byte[BIG_BUFFER];
                    FileOutputStream fos = new FileOutputStream(destFile);
                    dest = new BufferedOutputStream(fos, BIG_BUFFER);

                    int count;
                    // read returns -1 at the end of the current entry, not at the end of the
                    // archive, so this copies exactly one entry.
                    while ((count = zis.read(data, 0, BIG_BUFFER))
                            != -1) {
                        dest.write(data, 0, count);
                    }
                    // close the output streams
                    dest.flush();
                    dest.close();
                }
            }
            // Reached only when the loop ends without an exception or a traversal abort; the
            // source zip is then removed.
            zis.close();
            deletaArquivo(ZIP_FILE);
        }
        catch (Exception e) {
            GuaLog.getInstance().e("descompactaArquivoZipExtensao", e);
            // res marks the failure so that the cleanup below runs after the finally block has
            // closed the input.
            res = -1;
        }
        finally {
            fechaSilencioso(zis);
        }

        // On failure, only the first extracted path is deleted, the zip is removed and null is
        // returned; any other extracted files stay on disk.
        if(res != 0){
            if (!paths.isEmpty()) {
                deletaArquivo(paths.get(0));
            }
            deletaArquivo(ZIP_FILE);

            try{
                if (dest != null) {
                    dest.flush();
                    dest.close();
                }
            }catch (IOException ex) { ex.printStackTrace(); }
            return null;
        }

        return paths;
    }

    /**
     * Verifica se o arquivo zip pode ser lido por completo
     */
    public static boolean descompactaArquivoZipVerificacao(
            final String pCaminhoCompletoArquivoZip){
        // Reads every entry to its end without writing anything, so a truncated or corrupt archive
        // surfaces as an IOException (ZipException is a subclass) and yields false.
        ZipInputStream zis = null;
        try
        {
            FileInputStream fis = new FileInputStream(pCaminhoCompletoArquivoZip);
            zis = new ZipInputStream(new BufferedInputStream(fis));
            ZipEntry entry = null;
            while( ( entry = zis.getNextEntry() ) != null)
            {
                String strEntry = entry.getName();

                getExtensaoArquivo(strEntry);

                byte data[] = new byte[BIG_BUFFER];

                // Drains the entry; reaching its end lets ZipInputStream compare the entry's CRC,
                // so a damaged entry fails here.
                while ((zis.read(data, 0, BIG_BUFFER) != -1)) {}

            }
            zis.close();
        }
        catch (FileNotFoundException e)
        {
            GeradorLog.InsereLog(null,"ERRO- CLASSE: Utils - METODO: descompactaArquivoZipVerificacao()",e);
            e.printStackTrace();
            return false;
        }
        catch (IOException e)
        {
            GeradorLog.InsereLog(null,"ERRO- CLASSE: Utils - METODO: descompactaArquivoZipVerificacao()",e);
            e.printStackTrace();
            return false;
        }
        finally
        {
            fechaSilencioso(zis);
        }
        return true;
    }

    /**
     * Callbacks run on the thread that performs the unzip, once for each entry that passes the
     * method's initial checks, before that entry's bytes are written.
     */
    public interface UnzipListener {
        /**
         * Progresso de 0 a 100
         * @param pProgresso
         * @param pNomeArquivo
         */
        void onUnzip(double pProgresso, String pNomeArquivo);
    }

    /**
     * Compara o conteudo de um arquivo local com o de um arquivo remoto
     * @return true se o arquivo remoto existe e tem o mesmo conteudo do local
     */
    public static boolean compareFileContent(final FtpClient client, final String localPath, final String remotePath) {
        // Loads the whole local file into memory, downloads the whole remote file and compares
        // them with Arrays.equals; any I/O or FTP error is logged and the result stays false.
        boolean iguais = false;
        RandomAccessFile file = null;

        try {
            GeradorLogFtp.insereMessageLog("trying to compare file content (" + localPath + ") - (" + remotePath + ")");
            file = new RandomAccessFile(localPath, "r");
            // The array is sized from the file length and filled by a single read call.
            byte[] localBytes = new byte[(int) file.length()];
            file.read(localBytes);

            if (client.exists(remotePath)) {
                if (Arrays.equals(localBytes, client.download(remotePath))) {
                    iguais = true;
                } else {
                    GeradorLogFtp.insereMessageLog("fail - remote file is not equal to local");
                }
            } else {
                GeradorLogFtp.insereMessageLog("fail - remote file not exist");
            }
        } catch (FileNotFoundException e) {
            GeradorLogFtp.insereMessageLog("error trying to compare file content ", e);
            e.printStackTrace();
        } catch (IOException e) {
            GeradorLogFtp.insereMessageLog("error trying to compare file content ", e);
            e.printStackTrace();
        } catch (FtpException e) {
            GeradorLogFtp.insereMessageLog("error trying to compare file content ", e);
            e.printStackTrace();
        } finally {
            if (file != null) {
                try {
                    file.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return iguais;
    }

    /**
     * Le a ultima linha de um arquivo "pFile"
     *
     * @param pFile arquivo a ser lido
     * @return a ultima linha do arquivo "pFile"
     * @throws IOException
     */
    public static String getLastLine(final File pFile) throws IOException {
        // Returns null rather than an empty string for a null, missing, non-regular or empty file.
        if (pFile == null || !pFile.exists() || !pFile.isFile() || pFile.length() == 0 ) {
            return null;
        }

        final StringBuilder lastLineSb = new StringBuilder();
        RandomAccessFile randomAccessFile = null;

        try {
            randomAccessFile = new RandomAccessFile(pFile, "r");
            // Index of the final byte; the scan walks backwards one byte at a time from here.
            long fileLength = pFile.length() - 1;
            // Set the pointer at the last char of the file
            randomAccessFile.seek(fileLength);
            // A newline at the very last byte is skipped as a trailing terminator, and the next
            // newline ends the scan; e.g. "ab\ncd\n" skips index 5, appends 'd' and 'c', then
            // stops at index 2, giving "cd" after reversal.
            for (long seek = fileLength; seek >= 0; --seek) {
                // Move

                randomAccessFile.seek(seek);
                // Read a char
                final char c = (char) randomAccessFile.read();
                // Is it the end of the last line?
                if (c != '\n') {
                    // Each byte is cast to a char, so multi-byte UTF-8 characters come out as
                    // separate chars, and a Windows line ending leaves a trailing '\r' in the
                    // result.
                    lastLineSb.append(c);
                } else if (seek != fileLength) {
                    break;
                }
            }

            // As the seek pointer is at the beginning of the line
            // we need to reverse the string
            lastLineSb.reverse();
        } finally {
            if (randomAccessFile != null) {
                try {
                    randomAccessFile.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return lastLineSb.toString();
    }

    /**
     * Copies until read returns 0 or less, then flushes and closes the file; the input stream is
     * left open for the caller, and errors are only printed.
     */
    public static void inputStreamToFile(final InputStream is, final File file){
        FileOutputStream outputStream = null;

        try{
            outputStream = new FileOutputStream(file);
            int read = 0;
            byte[] bytes = new byte[1024];

            while((read = is.read(bytes)) > 0) {
                outputStream.write(bytes, 0, read);
            }
        }catch (Exception e){
            e.printStackTrace();
        } finally {
            if (outputStream != null) {
                try {
                    outputStream.flush();

                    outputStream.close();

                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Returns false when src is missing or the copy fails; an existing dst is deleted first so the
     * copy starts from an empty file.
     */
    public static boolean copyFile(final File src, final File dst) {
        if (!src.exists()) {
            return false;
        }

        if (dst.exists()) {
            dst.delete();
        }

        FileChannel inChannel = null;
        FileChannel outChannel = null;
        try {
            inChannel = new FileInputStream(src).getChannel();
            outChannel = new FileOutputStream(dst).getChannel();
            // Copies through the channels, up to inChannel.size() bytes starting at position 0.
            outChannel.transferFrom(inChannel, 0, inChannel.size());
            // Closed here so close errors surface as IOException; the finally block closes the
            // channels again, and that second close has no further effect.
            inChannel.close();
            outChannel.close();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            fechaSilencioso(inChannel);
            fechaSilencioso(outChannel);
        }
    }

    @SuppressWarnings("resource")
    public static void copyFile(final InputStream is, final File file){
        FileOutputStream fos = null;
        try{
            fos = new FileOutputStream(file);
            copyStream(is, fos);
        }catch (FileNotFoundException fnfe) {
            fnfe.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (fos != null) {
                    fos.close();
                }
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Copies to end of stream in 1024-byte chunks; neither stream is closed here.
     */
    private static void copyStream(final InputStream in, final OutputStream out) throws IOException {
        int len = -1;
        byte[] buf = new byte[1024];

        while ((len = in.read(buf)) != -1) {
            out.write(buf, 0, len);
        }
    }

    /**
     * Null-tolerant close used in finally blocks; an IOException from close is printed and
     * swallowed, so it cannot replace the method's own result.
     */
    private static void fechaSilencioso(final Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public static double calculateDirectorySizeMB(String path) {
        long dirSizeInBytes = calculateDirectorySizeBytes(path);

        // The divisor equals 1,048,576, the number of bytes in a mebibyte; e.g. 5,242,880 bytes
        // gives 5.0.
        return dirSizeInBytes / (1048.576 * 1000);
    }

    /**
     * Sums file lengths recursively; a missing path gives 0, and so does a plain file, because
     * listFiles returns null for anything that is not a readable directory.
     */
    public static long calculateDirectorySizeBytes(String path) {

        File dir = new File(path);
        if (!dir.exists()) {
            return 0;
        }

        long dirBytes = 0;
        File[] files = dir.listFiles();

        if (files == null || files.length == 0) {
            return 0;
        }

        for (File file : files) {
            // Anything that is not a regular file is recursed into, and that recursion contributes
            // 0 when the entry cannot be listed.
            dirBytes += file.isFile() ? file.length() : calculateDirectorySizeBytes(file.getPath());
        }


        return dirBytes;
    }

    /**
     * Deletes children depth-first before the directory itself, since File.delete fails on a
     * non-empty directory; individual failures are ignored.
     */
    public static void deleteDirRecursive(final String pDirPath){
        File dir = new File(pDirPath);

        if (!dir.exists()){
            return;
        }

        if(!dir.isDirectory()){
            dir.delete();
        } else {
            File[] children = dir.listFiles();

            if(children != null) {
                for (File child : children) {
                    deleteDirRecursive(child.getPath());
                }
            }

            dir.delete();
        }
    }

    /**
     * Retorna todos os arquivos de um diretorio buscando em todos os subdiretorios do diretorio inserido
     * @param pDir diretorio para buscar os arquivos
     * @return lista com todos os caminhos dos arquivos
     */
    public static Collection<? extends String> getFilesByDirectory(final String pDir) {
        // Collects absolute paths of non-directory entries, depth-first in listFiles order, which
        // is unspecified; a non-directory or an empty folder yields an empty list.
        List<String> files = new ArrayList<>();
        File dir = new File(pDir);

        if(!dir.isDirectory()){
            return files;
        }

        File[] childrenFiles = dir.listFiles();
        if(childrenFiles == null || childrenFiles.length == 0){
            return files;
        }

        for (File file : childrenFiles) {
            if(file.isDirectory()){
                files.addAll(getFilesByDirectory(file.getPath()));
            } else {
                files.add(file.getAbsolutePath());
            }
        }

        return files;
    }

    /**
     * Verifica/insere separadores do caminho de diretorio
     * @param path Caminho original
     * @return Caminho formatado
     */
    public static String formataCaminho(final String path){
        // Examples: "" gives "/", "dados\\img" gives "/dados/img/", and "/sd/x/" is unchanged; a
        // null path throws NullPointerException.
        StringBuffer caminho = new StringBuffer("/");

        if (path.length() > 0) {
            caminho = new StringBuffer(path.replace("\\", "/"));

            if (!"/".equals(caminho.substring(0,1)))
                caminho.insert(0, "/");

            if(!"/".equals(caminho.substring(caminho.length() - 1)))
                caminho.append("/");
        }

        return caminho.toString();
    }

    /**
     * Returns the lowercase 32-character hex MD5 of the file's bytes, or null if the file cannot
     * be read or the digest is unavailable.
     */
    public static String generateMD5Checksum(String path) {
        File file = new File(path);
        try {
            MessageDigest md5Digest = MessageDigest.getInstance("MD5");
            return getFileChecksum(md5Digest, file);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Opens in append mode.
     */
    public static PrintWriter openFile(final String key) throws IOException {
        return openFile(key, true);
    }
    /**
     * autoFlush is true, so each println is flushed immediately; append chooses between extending
     * an existing file and truncating it.
     */
    public static PrintWriter openFile(final String path, final boolean append) throws IOException {
        File file = new File(path);
        return new PrintWriter(new FileWriter(file, append), true);
    }

    /**
     * Feeds the file into the given digest in 1024-byte chunks; any data already in the digest is
     * included in the hash, and digest() resets it afterwards.
     */
    private static String getFileChecksum(MessageDigest digest, File file) throws IOException {
        //Get file inputstream for reading the file content
        FileInputStream fis = new FileInputStream(file);
        //Create byte array to read data in chunks
        byte[] byteArray = new byte[1024];
        int bytesCount = 0;
        try {
            //Read file data and update in message digest
            while ((bytesCount = fis.read(byteArray)) != -1) {
                digest.update(byteArray, 0, bytesCount);
            }
        } finally {
            //close the stream; We don't need it now.
            fis.close();
        }
        //Get the hash's bytes
        byte[] bytes = digest.digest();
        //Convert the hash bytes to hexadecimal format
        StringBuilder sb = new StringBuilder();
        for(int i=0; i< bytes.length ;i++)
        {
            // Adding 0x100 forces three hex digits, and substring(1) drops the leading 1 to give a
            // zero-padded pair; e.g. byte 0x0a becomes 0x10a, then "10a", then "0a".
            sb.append(Integer.toString((bytes[i] & 0xff) + 0x100, 16).substring(1));
        }

        //return complete hash
        return sb.toString();
    }

    /**
     * Returns the text after the last dot without the dot, or "" when there is no dot or the dot
     * is the first character; e.g. "foto.JPG" gives "JPG", ".hidden" gives "", and "a.tar.gz"
     * gives "gz". A null name is caught, logged, and also yields "".
     */
    public static String getExtensaoArquivo(final String pNomeArquivo){
        int posPonto = 0;
        String sRet ="";
        try{
            posPonto = pNomeArquivo.lastIndexOf(".");
            if (posPonto>0){
                sRet = pNomeArquivo.substring(posPonto+1,pNomeArquivo.length());
            }
        } catch (Exception e){
            GeradorLog.InsereLog(null,"ERRO- CLASSE: Utils - METODO: getExtensaoArquivo()",e);
        }

        return sRet;
    }

    /**
     * A name without an extension yields "." rather than "".
     */
    public static String getExtensaoArquivoComPonto(final String pNomeArquivo){
        String sRet = getExtensaoArquivo(pNomeArquivo);

        if(!sRet.startsWith(".")){
            sRet = ".".concat(sRet);
        }

        return sRet;
    }

    /**
     * Empties the folder but keeps the folder itself; subfolders are emptied recursively and then
     * removed, and each file is evicted from the Picasso cache before it is deleted.
     */
    public static void limpaConteudoDiretorio(final File pFolderPath){
        if (pFolderPath != null && pFolderPath.exists() && pFolderPath.isDirectory()) {
            File[] files = pFolderPath.listFiles();
            if (files != null) {
                for (File file : files) {
                    if (file.isDirectory()){
                        limpaConteudoDiretorio(file);
                        file.delete();
                    }else {
                        invalidatePicassoFile(file);
                        file.delete();
                    }
                }
            }
        }
    }

    /**
     * Writes one name per line with CRLF endings to recebimento.txt inside the normalized pPath,
     * replacing any existing file; errors are only printed.
     */
    public static void geraArquivoLista(final String pPath, final String[] pFilenames){
        File arqLista = null;
        BufferedWriter writer = null;
        final String lineBreak = "\r\n";

        String path = formataCaminho(pPath);

        arqLista = new File(path +"recebimento.txt");

        try {
            writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(arqLista)));

            for (String filename : pFilenames){
                writer.write(filename + lineBreak);
            }

            writer.close();

        }catch (Exception e){
            e.printStackTrace();
        } finally {
            fechaSilencioso(writer);
        }
    }


    /**
     * Limpa os caches de imagens do Glide.
     */
    public static void limpaCacheImagens(final Context context){
        // Returns before either clearing finishes, and every exception is swallowed, so callers
        // get no signal of failure.
        if (context == null) return;
        try {
            // Executado na main thread
            new Handler(Looper.getMainLooper()).post(() -> {
                try {
                    // Glide allows clearMemory only on the main thread, hence the post to the main
                    // looper.
                    com.bumptech.glide.Glide.get(context.getApplicationContext()).clearMemory();
                } catch (Exception ignored) {}
            });
            // Executado em background thread
            new Thread(() -> {
                try {
                    // clearDiskCache must not run on the main thread, so it gets a thread of its
                    // own.
                    com.bumptech.glide.Glide.get(context.getApplicationContext()).clearDiskCache();
                } catch (Exception ignored) {}
            }).start();
        } catch (Exception ignored) {}
    }

    /**
     * Limpa a basse de cache Picasso para um arquivo e o invalida para recarregar.
     */
    public static void invalidatePicassoFile(final File file) {
        // Both the File key and the file Uri key are invalidated because a cached bitmap may have
        // been loaded through either; any exception, including one from Picasso.get(), is ignored.
        if (file == null) return;
        try {
            Picasso.get().invalidate(file);
            Picasso.get().invalidate(Uri.fromFile(file));
        } catch (Exception ignored) {}
    }

    /**
     * Descompacta as imagens (jpg, jpeg, png, webp) de um arquivo zip no primeiro diretorio informado,
     * removendo versoes antigas de todos os diretorios. Retorna sempre null.
     */
    public static List<String> descompactaArquivoImagens(
            final String ZIP_FILE, final String[] DIR_RESULT, final UnzipListener pListener) throws Exception{

        FileInputStream fis = null;
        ZipInputStream zis = null;

        File zipFile = new File(ZIP_FILE);
        // Opening the file as a ZipFile checks the archive structure up front, so an invalid zip
        // is deleted and reported by exception instead of being partly extracted.
        if (!isValid(zipFile)) {
            GuaLog.getInstance().e("UNZIP: Zip corrompido ou invalido: " + ZIP_FILE, null);
            zipFile.delete();
            throw new Exception("zip corrompido");
        }
        // Every destination is normalized and created, although only the first one receives files;
        // the others are only cleared of older copies below.
        final String[] dirs = new String[DIR_RESULT.length];
        for (int i=0;i<DIR_RESULT.length;i++){
            dirs[i] = formataCaminho(DIR_RESULT[i]);

            //CRIANDO O DIRETÓRIO
            File dirFile = new File(dirs[i]);
            if( !dirFile.exists() ) dirFile.mkdirs();
        }

        GuaLog.getInstance().i("UNZIP: Iniciando descompactaArquivoImagens: arquivo=" + ZIP_FILE + " size=" + zipFile.length() + " bytes. Destinos=" + java.util.Arrays.toString(dirs), null);
        Log.d("UNZIP_LOG", "Iniciando descompactaArquivoImagens: arquivo=" + ZIP_FILE + " size=" + zipFile.length() + " bytes. Destinos=" + java.util.Arrays.toString(dirs));

        try{
            fis = new FileInputStream(zipFile);
            zis = new ZipInputStream(new BufferedInputStream(fis));
            ZipEntry entry = null;

            // Progress uses the same compressed-size ratio as the other unzip methods, e.g. 300 of
            // 1200 bytes reports 25.
            double totalSize = zipFile.length(), compressedSize = 0, percentage = 0;

            int entryCount = 0;
            int extractedCount = 0;
            int skippedCount = 0;

            while( ( entry = zis.getNextEntry() ) != null)
            {
                entryCount++;
                String zipEntryName = entry.getName();
                // Skips folders, macOS metadata under "__MACOSX" and entries whose path starts
                // with a dot.
                if (entry.isDirectory() || zipEntryName.startsWith("__MACOSX") || zipEntryName.startsWith(".")) {
                    GuaLog.getInstance().i("UNZIP: Entry #" + entryCount + " eh diretorio ou macOS/hidden: " + zipEntryName, null);
                    Log.d("UNZIP_LOG", "Entry #" + entryCount + " eh diretorio ou macOS/hidden: " + zipEntryName);
                    continue;
                }
                // Only the last path segment is kept, so "a/b/foto.jpg" lands directly in the
                // destination as foto.jpg, and same-named entries from different folders overwrite
                // each other in archive order.
                String simpleFileName = new File(zipEntryName).getName();
                // Hidden names are checked again on the last segment, catching entries such as
                // "fotos/.thumb.jpg".
                if (simpleFileName == null || simpleFileName.trim().isEmpty() || simpleFileName.startsWith(".")) {
                    GuaLog.getInstance().i("UNZIP: Entry #" + entryCount + " nome invalido/hidden: " + zipEntryName, null);
                    Log.d("UNZIP_LOG", "Entry #" + entryCount + " nome invalido/hidden: " + zipEntryName);
                    continue;
                }

                compressedSize += entry.getCompressedSize();
                percentage = (compressedSize/totalSize)*100;

                if(pListener != null) {
                    pListener.onUnzip(percentage, simpleFileName);
                }

                // Lower-cased so that "FOTO.PNG" is also accepted.
                String ext = getExtensaoArquivo(simpleFileName).toLowerCase();
                Log.d("UNZIP_LOG", "Processing Entry #" + entryCount + ": zipEntryName=" + zipEntryName + " simpleFileName=" + simpleFileName + " ext=" + ext);
                if ("jpg".equals(ext) || "jpeg".equals(ext) || "png".equals(ext) || "webp".equals(ext)) {
                    try {
                        // Antes de escrever a nova versao, remove o arquivo antigo de todos os destinos
                        for (int i=0;i<DIR_RESULT.length;i++){
                            File f = new File(dirs[i], simpleFileName);
                            if (f.exists()) {
                                invalidatePicassoFile(f);
                                f.delete();
                            }
                        }

                        // Escreve somente no primeiro destino (dirs[0])
                        File saveTo = new File(dirs[0], simpleFileName);
                        if(saveTo.getParentFile() != null){
                            if(!saveTo.getParentFile().exists()){
                                saveTo.getParentFile().mkdirs();
                            }
                        }

                        byte data[] = new byte[BIG_BUFFER];
                        // fos is closed again in the finally block in case the copy throws before
                        // dest.close runs.
                        FileOutputStream fos = new FileOutputStream(saveTo);
                        try {
                            BufferedOutputStream dest = new BufferedOutputStream(fos, BIG_BUFFER);
                            int count;
                            while ((count = zis.read(data, 0, BIG_BUFFER)) != -1) {
                                dest.write(data, 0, count);
                            }
                            dest.flush();
                            dest.close();
                        } finally {
                            fechaSilencioso(fos);
                        }

                        // Invalidate Picasso cache for this file so new bytes are read
                        invalidatePicassoFile(saveTo);
                        extractedCount++;
                        GuaLog.getInstance().i("UNZIP: Extraido com sucesso #" + extractedCount + ": " + saveTo.getAbsolutePath(), null);
                        Log.d("UNZIP_LOG", "SUCCESS #" + extractedCount + ": Saved " + simpleFileName + " to " + saveTo.getAbsolutePath());
                    }catch (Exception e) {
                        // A failing image is logged and skipped, and extraction continues with the
                        // next entry.
                        GuaLog.getInstance().e("UNZIP: Erro ao descompactar imagem entry #" + entryCount + " (" + simpleFileName + ")", e);
                        Log.e("UNZIP_LOG", "ERROR entry #" + entryCount + " (" + simpleFileName + "): " + e.getMessage(), e);
                    }
                } else {
                    skippedCount++;
                    GuaLog.getInstance().i("UNZIP: Entry #" + entryCount + " ignorada extensao (" + ext + "): " + zipEntryName, null);
                    Log.d("UNZIP_LOG", "SKIPPED #" + entryCount + " unsupported ext (" + ext + "): " + zipEntryName);
                }
            }

            GuaLog.getInstance().i("UNZIP: Concluido descompactaArquivoImagens. Total entries=" + entryCount + ", extraidos=" + extractedCount + ", ignorados=" + skippedCount, null);
            Log.d("UNZIP_LOG", "FINISHED descompactaArquivoImagens. Total entries=" + entryCount + ", extracted=" + extractedCount + ", skipped=" + skippedCount);
        }
        catch (IOException e) {
            // Only IOException is caught and it is not rethrown; the invalid-zip case above is the
            // only failure that reaches the caller as an exception.
            GuaLog.getInstance().e("UNZIP: IOException em descompactaArquivoImagens", e);
            Log.e("UNZIP_LOG", "IOException in descompactaArquivoImagens: " + e.getMessage(), e);
            e.printStackTrace();
        } finally{
            // The zip is deleted in every case, including after a read error.
            zipFile.delete();

            if(zis != null){
                try{
                    zis.close();
                }catch (IOException ex) { ex.printStackTrace(); }
            }

            if(fis != null){
                try{
                    fis.close();
                }catch (IOException ex) { ex.printStackTrace(); }
            }
        }

        return null;
    }

    /**
     * Descompacta um arquivo zip com imagens de clientes, e descompacta o conteudo no diretorio fornecido
     * @param pZipFile caminho do arquivo zip a ser descompactado
     * @param pDestino caminho do diretorio onde sera descompactado o conteudo
     * @param pListener ouvinte para retornar o andamento para a interface de usuario
     * @return boolean se concluiu a operao com sucesso
     */
    public static boolean descompactaArquivoImagensClientes(String pZipFile, String pDestino, UnzipListener pListener) throws IOException {
        File zipFile = new File(pZipFile);

        // The streams are opened before the try, so a missing zip throws FileNotFoundException to
        // the caller.
        FileInputStream fis = new FileInputStream(zipFile);
        ZipInputStream zis = new ZipInputStream(new BufferedInputStream(fis));
        ZipEntry entry;

        double totalSize = zipFile.length(), compressedSize = 0, percentage = 0;
        // Becomes true once any non-directory entry with a non-blank name passes the path check,
        // even if nothing matched the pattern or writing failed.
        boolean sucesso = false;

        try {
        while ((entry = zis.getNextEntry()) != null) {
            String zipEntryName = entry.getName();

            if (entry.isDirectory()) {
                continue;
            }

            String simpleFileName = new File(zipEntryName).getName();
            if (simpleFileName == null || simpleFileName.trim().isEmpty()) {
                continue;
            }

            // Use same relative-path traversal check as other unzip methods
            String canonicalPath = new File(pDestino, simpleFileName).getCanonicalPath();
            if(!canonicalPath.startsWith(new File(pDestino).getCanonicalPath())){
                // Returning false stops the whole extraction and skips the deletion of the zip
                // below.
                return false;
            }

            // arquivoPattern decides which entries are written; it lists jpg but not jpeg or png,
            // so "a.jpeg" and "a.png" are skipped, while "A.JPG" matches.
            Matcher m = arquivoPattern.matcher(simpleFileName);

            compressedSize += entry.getCompressedSize();
            percentage = (compressedSize/totalSize)*100;

            if(pListener != null) {
                pListener.onUnzip(percentage, simpleFileName);
            }

            File fileDestino = new File(pDestino, simpleFileName);

            // Remove existing file from disk and Picasso cache
            if (m.matches() && fileDestino.exists()) {
                invalidatePicassoFile(fileDestino);
                fileDestino.delete();
            }

            if(m.matches()) {
                try {
                    if(fileDestino.getParentFile() != null){
                        if(!fileDestino.getParentFile().exists()){
                            fileDestino.getParentFile().mkdirs();
                        }
                    }

                    byte data[] = new byte[BIG_BUFFER];
                    FileOutputStream fos = new FileOutputStream(fileDestino);
                    BufferedOutputStream dest = new BufferedOutputStream(fos, BIG_BUFFER);

                    int count;
                    while ((count = zis.read(data, 0, BIG_BUFFER))
                            != -1) {
                        dest.write(data, 0, count);
                    }
                    dest.flush();
                    dest.close();

                    // Invalidate Picasso cache for this file so new bytes are read
                    invalidatePicassoFile(fileDestino);
                } catch (Exception e) {
                    GuaLog.getInstance().e("Erro ao descompactar imagem cliente " + simpleFileName, e);
                }
            }
            sucesso = true;
        }
        } finally {
            zis.close();
        }
        zipFile.delete();
        return sucesso;
    }

    /**
     * Flattens entries to their file names in DIR_RESULT and writes only names accepted by
     * arquivoPattern. Returns true if at least one file entry was processed, and false for an
     * archive without one or when an entry resolves outside DIR_RESULT.
     */
    public static boolean descompactaArquivoImagens(final String ZIP_FILE, final String DIR_RESULT,	final UnzipListener pListener) throws IOException{
        File zipFile = new File(ZIP_FILE);
        GuaLog.getInstance().i("UNZIP: Iniciando descompactaArquivoImagens overload(String): arquivo=" + ZIP_FILE + " size=" + zipFile.length() + " bytes. Destino=" + DIR_RESULT, null);
        Log.d("UNZIP_LOG", "Iniciando descompactaArquivoImagens overload(String): arquivo=" + ZIP_FILE + " size=" + zipFile.length() + " bytes. Destino=" + DIR_RESULT);

        // Opened outside any try, so errors while opening reach the caller as IOException.
        FileInputStream fis = new FileInputStream(zipFile);
        ZipInputStream zis = new ZipInputStream(new BufferedInputStream(fis));
        ZipEntry entry = null;

        double totalSize = zipFile.length(), compressedSize = 0, percentage = 0;
        boolean sucesso = false;

        int entryCount = 0;
        int extractedCount = 0;
        // The percentage guard stops the loop once progress turns negative, e.g. when
        // getCompressedSize reports -1 for the first entry.
        while ((entry = zis.getNextEntry()) != null && percentage >= 0) {
            entryCount++;
            final String zipEntryName = entry.getName();

            if (entry.isDirectory()) {
                GuaLog.getInstance().i("UNZIP: Entry #" + entryCount + " eh diretorio: " + zipEntryName, null);
                Log.d("UNZIP_LOG", "Entry #" + entryCount + " eh diretorio: " + zipEntryName);
                continue;
            }

            final String simpleFileName = new File(zipEntryName).getName();
            if (simpleFileName == null || simpleFileName.trim().isEmpty()) {
                continue;
            }

            final String canonicalPath = new File(DIR_RESULT, simpleFileName).getCanonicalPath();
            if(!canonicalPath.startsWith(new File(DIR_RESULT).getCanonicalPath())){
                GuaLog.getInstance().e("UNZIP: Canonical path outside target: " + canonicalPath, null);
                Log.e("UNZIP_LOG", "Canonical path outside target: " + canonicalPath);
                return false;
            }

            final Matcher m = arquivoPattern.matcher(simpleFileName);

            compressedSize += entry.getCompressedSize();
            percentage = (compressedSize/totalSize)*100;

            if(pListener != null){
                pListener.onUnzip(percentage, simpleFileName);
            }

            File fileDestino = new File(DIR_RESULT, simpleFileName);

            // Unlike the clients variant, any existing file with this name is removed even when
            // the new entry does not match the pattern and will not be written.
            if (fileDestino.exists()) {
                invalidatePicassoFile(fileDestino);
                fileDestino.delete();
            }

            if(m.matches()) {
                try {
                    if(fileDestino.getParentFile() != null){
                        if(!fileDestino.getParentFile().exists()){
                            fileDestino.getParentFile().mkdirs();
                        }
                    }

                    byte data[] = new byte[BIG_BUFFER];

                    FileOutputStream fos = new FileOutputStream(fileDestino);

                    BufferedOutputStream dest = new BufferedOutputStream(fos, BIG_BUFFER);

                    int count;
                    while ((count = zis.read(data, 0, BIG_BUFFER))
                            != -1) {
                        dest.write(data, 0, count);
                    }
                    // close the output streams
                    dest.flush();
                    dest.close();

                    // Invalidate Picasso cache for this file so new bytes are read
                    invalidatePicassoFile(fileDestino);
                    extractedCount++;
                    GuaLog.getInstance().i("UNZIP: Extraido com sucesso #" + extractedCount + ": " + fileDestino.getAbsolutePath(), null);
                    Log.d("UNZIP_LOG", "SUCCESS #" + extractedCount + ": Saved " + simpleFileName + " to " + fileDestino.getAbsolutePath());
                } catch (Exception e) {
                    GuaLog.getInstance().e("UNZIP: Erro ao descompactar imagem " + simpleFileName, e);
                    Log.e("UNZIP_LOG", "ERROR entry #" + entryCount + " (" + simpleFileName + "): " + e.getMessage(), e);
                }
            } else {
                GuaLog.getInstance().i("UNZIP: Entry #" + entryCount + " nao bateu regex pattern: " + simpleFileName, null);
                Log.d("UNZIP_LOG", "Entry #" + entryCount + " regex mismatch: " + simpleFileName);
            }
            sucesso = true;
        }

        GuaLog.getInstance().i("UNZIP: Concluido descompactaArquivoImagens (String). Total entries=" + entryCount + ", extraidos=" + extractedCount, null);
        Log.d("UNZIP_LOG", "FINISHED descompactaArquivoImagens (String). Total entries=" + entryCount + ", extracted=" + extractedCount);

        // Reached only when the loop completes; an early false return or an exception leaves the
        // zip in place.
        zis.close();
        zipFile.delete();
        return sucesso;
    }

    /**
     * Compacta os arquivos da lista (relativos a pCaminho, quando informado) no zip pFileZip
     */
    public static void zipaArquivos(final String pFileZip, final List<String> pFiles, final String pCaminho) {
        // Collects files to check and possibly remove once the streams are closed.
        List<File> aExcluir = new ArrayList<File>();
        boolean falhou = false;

        byte[] buffer = new byte[SMALL_BUFFER];

        BufferedInputStream origin = null;
        ZipOutputStream zos = null;

        try {
            FileOutputStream fos = new FileOutputStream(new File(pFileZip));

            zos = new ZipOutputStream(new BufferedOutputStream(fos));

            String caminhoArquivo = "";

            for (String file : pFiles) {
                // With pCaminho, each name is resolved against the normalized folder, e.g. "dados"
                // and "a.txt" give "/dados/a.txt"; without it, names are used as given.
                caminhoArquivo = (pCaminho!=null) ? formataCaminho(pCaminho) + file: file;

                File pathArquivo = new File(caminhoArquivo);

                if (pathArquivo.exists()) {
                    //Caso N Exista O arquivo não adiciona ao ZIP
                    FileInputStream fis = new FileInputStream(pathArquivo);
                    origin = new BufferedInputStream(fis, SMALL_BUFFER);
                    // Entries are stored flat under their file name, so two inputs with the same
                    // name in different folders produce a duplicate entry name; putNextEntry then
                    // throws ZipException, which the catch below treats as a failure.
                    ZipEntry entry = new ZipEntry(pathArquivo.getName());
                    zos.putNextEntry(entry);

                    int count = 0;
                    while ((count = origin.read(buffer, 0, SMALL_BUFFER)) != -1) {
                        zos.write(buffer, 0, count);
                    }
                    // Each input is closed after copying; origin still refers to the last one for
                    // the finally block.
                    origin.close();
                }
            }

            // Measured while zos is still open, so bytes still held in its buffers are not
            // counted.
            if(new File(pFileZip).length() == 0){
                aExcluir.add(new File(pFileZip));
            }

        } catch (IOException e) {
            GuaLog.getInstance().e("ziparArquivos", e);
            falhou = true;
        } finally {
            if (origin != null) {
                try {
                    origin.close();
                } catch (Exception e2) {
                }
            }

            try {
                if (zos != null) {
                    zos.flush();
                    zos.close();
                    zos = null;
                }
            } catch (Exception e2) {
            }
        }

        // After closing, a queued zip is deleted if it is still empty or cannot be opened as a
        // ZipFile.
        for (File f:aExcluir){
            if (f.length()==0 || !FileUtil.isValid(f))
                f.delete();
        }
        // Any IOException during zipping removes the partial archive.
        if (falhou) {
            new File(pFileZip).delete();
        }
    }

    /**
     * Opening with ZipFile reads the central directory, so a truncated or non-zip file fails;
     * entry data itself is not checked.
     */
    public static boolean isValid(File f) {
        ZipFile zipfile = null;
        try {
            zipfile = new ZipFile(f);
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            try {
                if (zipfile != null) {
                    zipfile.close();
                    zipfile = null;
                }
            } catch (IOException e) {
            }
        }
    }

    public static void zipaArquivos(final String pFileZip, final List<String> pFiles) {
        zipaArquivos(pFileZip, pFiles, null);
    }

    /**
     * Expects an extension that includes its dot, matched case-sensitively: ".xlsx" is true, but
     * "xlsx" and ".XLSX" are false.
     */
    public static boolean isExcel(final String pString) {
        boolean retorno = false;
        if(pString != null && !pString.isEmpty()){
            if(pString.equals(EXT_XLSX) || pString.equals(EXT_XLS)){
                retorno = true;
            }
        }

        return retorno;
    }

    /**
     * Case-insensitive, so ".CSV" is true, but the leading dot is still required.
     */
    public static boolean isCSV(final String pString) {
        boolean retorno = false;

        if(pString != null && !pString.isEmpty()){
            if(pString.toUpperCase().equals(EXT_CSV.toUpperCase())){
                retorno = true;
            }
        }

        return retorno;
    }


    /**
     * Returns the name between the last '/' and the last '.', e.g. "/a/b/foto.jpg" gives "foto"
     * and "x.tar.gz" gives "x.tar"; only '/' counts as a separator.
     */
    public static String filename(String fullName) {
        if (fullName == null || fullName.isEmpty())
            return "";
        if (!fullName.contains(".") && !fullName.contains("/"))
            return fullName;

        int iPos = fullName.lastIndexOf("/");
        int iPoint = fullName.lastIndexOf(".");
        iPos = iPos == -1 ? 0 : iPos + 1;
        iPoint = iPoint == -1 ? fullName.length() : iPoint;

        return fullName.substring(iPos, iPoint);
    }

    /**
     * Keeps everything after the last '/', e.g. "/a/b/foto.jpg" gives "foto.jpg"; only '/' counts
     * as a separator.
     */
    public static String filenameComExtensao(String fullName){
        if (fullName == null || fullName.isEmpty())
            return "";
        if (!fullName.contains("/"))
            return fullName;

        int iPos = fullName.lastIndexOf("/");
        iPos = iPos == -1 ? 0 : iPos + 1;

        return fullName.substring(iPos);
    }

    /**
     * Overwrites the file with the string encoded in the platform default charset, which is UTF-8
     * on Android.
     */
    public static void writeToFile(final String nomeArquivo, final String conteudo) throws IOException {
        File file = new File(nomeArquivo);
        FileOutputStream outputStream;

        outputStream = new FileOutputStream(file);
        outputStream.write(conteudo.getBytes());
        outputStream.close();
    }

    /**
     * Redimensiona a imagem para caber em Full HD (1920x1080) e sobrescreve o proprio arquivo como JPEG
     */
    public static boolean resizeImageToFullHD(File photoFile) {
        // Writes the result back over the source photo.
        return resizeImageToFullHD(photoFile, photoFile.getAbsolutePath());
    }
    /**
     * Redimensiona a imagem para caber em Full HD (1920x1080), corrige a rotacao EXIF e grava como JPEG em pathOutput
     */
    public static boolean resizeImageToFullHD(File photoFile, String pathOutput) {
        if (photoFile == null) return false;

        FileOutputStream fos = null;

        ExifInterface exif = null;
        // A missing or unreadable EXIF block leaves the orientation at normal, so the image is
        // written without rotation.
        int exifRotation = ExifInterface.ORIENTATION_NORMAL;

        try {
            exif = new ExifInterface(photoFile.getAbsolutePath());
            exifRotation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Decoding happens before rotation, so the 1920x1080 bounds apply to the image as stored,
        // not as displayed.
        Bitmap btp = AndroidUtil.decodeScaledBitmap(photoFile.toString(), 1920, 1080);

        if (exifRotation != ExifInterface.ORIENTATION_NORMAL) {
            Matrix matrix = new Matrix();

            // Only the three pure rotations are handled; mirrored orientations get an identity
            // matrix and stay unrotated.
            if (exifRotation == ExifInterface.ORIENTATION_ROTATE_90) {
                matrix.postRotate(90);
            } else if (exifRotation == ExifInterface.ORIENTATION_ROTATE_180) {
                matrix.postRotate(180);
            } else if (exifRotation == ExifInterface.ORIENTATION_ROTATE_270) {
                matrix.postRotate(270);
            }

            btp = Bitmap.createBitmap(btp, 0, 0, btp.getWidth(), btp.getHeight(), matrix, true);
        }

        ByteArrayOutputStream bytes = new ByteArrayOutputStream();

        // JPEG at quality 80, encoded fully in memory before the output file is opened, which lets
        // pathOutput overwrite the input photo itself.
        btp.compress(Bitmap.CompressFormat.JPEG, 80, bytes);

        try {
            fos = new FileOutputStream(pathOutput);
            fos.write(bytes.toByteArray());

            return true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
        }

        return false;
    }
}
