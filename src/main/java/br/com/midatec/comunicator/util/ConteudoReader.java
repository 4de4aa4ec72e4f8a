/*
 * Reads the body of a javax.mail message into a map holding its text under TEXTO and a list of
 * saved attachment paths under ARQUIVO. getConteudo takes a plain String body directly and hands a
 * Multipart body to handleMultipart. handleMultipart walks every body part through writePart.
 * writePart recurses into nested multiparts and attached messages, returns strings for text and
 * File objects for binary content, and writes that binary content to disk under a per-account
 * folder built by arquivoAnexo. All methods are static; the singleton instance holds no state.
 */
package br.com.midatec.comunicator.util;


import br.com.midatec.util.log.MyLog;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import javax.mail.Address;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.Part;

import javax.mail.internet.MimeUtility;

public class ConteudoReader {

    private static ConteudoReader conteudoReader = new ConteudoReader();
    public static final String TEXTO = "texto";
    public static final String ARQUIVO = "arquivo";

    public static ConteudoReader getInstance() {
        return conteudoReader;
    }

    private ConteudoReader() {
    }

    /**
     * Returns null when the content is neither a Multipart nor a String, or when reading it
     * throws, so callers must check for null before reading TEXTO or ARQUIVO.
     */
    public static HashMap<String, Object> getConteudo(Message mimeMessage, String conta){
        try {
            // getContent is called again in each branch rather than stored, so the content is read
            // up to three times.
            if(mimeMessage.getContent() instanceof Multipart){
                return handleMultipart((Multipart) mimeMessage.getContent(), conta);

            } else if (mimeMessage.getContent() instanceof String) {
                HashMap<String, Object> conteudo = new HashMap<>();
                conteudo.put(TEXTO, mimeMessage.getContent());
                // A plain-text message still gets an empty attachment list, so the ARQUIVO key is
                // present in both result shapes.
                conteudo.put(ARQUIVO, new ArrayList<String>());
                return conteudo;
            }
        } catch (IOException | MessagingException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Flattens each top-level part through writePart into one ordered list, then splits it.
     * Strings are appended to the text with no separator, and each File contributes its absolute
     * path. For example, a text part "Oi" followed by an HTML part "<p>x</p>" gives the text
     * "Oi<p>x</p>".
     */
    protected static HashMap<String, Object> handleMultipart(final Multipart mp, String conta) throws IOException, MessagingException {
        HashMap<String, Object> conteudo = new HashMap<>();
        List<String> listaAnexos = new ArrayList<>();
        StringBuilder texto = new StringBuilder();
        // Store all parts here first and concatenate at the end.
        List<Object> allPartsConcatenated = new ArrayList<Object>();
        int numberOfParts = mp.getCount();
        for (int j = 0; j < numberOfParts; j++) {
            MyLog.d(" n of multparts ? ", numberOfParts);
            Part part = mp.getBodyPart(j);
            allPartsConcatenated.addAll(writePart(part, conta));
        }
        for (Object obj : allPartsConcatenated) {
            if(obj instanceof String ){
                texto.append((String) obj);
            }
            else if (obj instanceof File){
                File anexo = (File) obj;
                listaAnexos.add(anexo.getAbsolutePath());
            }
        }
        conteudo.put(TEXTO, texto.toString());
        conteudo.put(ARQUIVO, listaAnexos);
        return conteudo;
    }

    /**
     * Joins every From address, every TO recipient and the subject into one string with no
     * separators. For example, from a@x to b@y with subject Oi gives "a@xb@yOi". Absent headers
     * contribute nothing.
     */
    protected static String writeEnvelope(Message mm) throws MessagingException {
        Address[] addresses = null;
        String envelopeToReturn = "";
        addresses = mm.getFrom();
        if (addresses != null) {
            for (int j = 0; j < addresses.length; j++)
                envelopeToReturn += addresses[j].toString();
        }
        addresses = mm.getRecipients(Message.RecipientType.TO);
        if (addresses != null) {
            for (int j = 0; j < addresses.length; j++)
                envelopeToReturn += addresses[j].toString();
        }
        if (mm.getSubject() != null) {
            envelopeToReturn += mm.getSubject();
        }
        return envelopeToReturn;
    }

    /**
     * Tests are tried in order, and only the first match handles the part. A text/html or
     * text/plain part becomes its String content. Multipart and message/rfc822 parts are walked
     * recursively. Any image part is copied to a file. For anything else, the branch is chosen by
     * the Java type of the content.
     */
    protected static List<Object> writePart(final Part p, String conta) throws IOException, MessagingException {
        List<Object> allParts = new ArrayList<>();
        // An embedded Message has its envelope string placed ahead of its body content in the
        // result.
        if (p instanceof Message) {
            Message mm = (Message) p;
            allParts.add(writeEnvelope(mm));
        }
        MyLog.d("----------------------------");
        MyLog.d("Part:", p.getContentType());
        if (p.isMimeType("text/html")) {
            String html = (String) p.getContent();
            MyLog.d("this is html : ?", html);
            allParts.add(html);
        } else if (p.isMimeType("text/plain")) {
            String text = (String) p.getContent();
            MyLog.d("this is plain text : ?", text);
            allParts.add(text);
        }
        else if (p.isMimeType("multipart/*")) {
            MyLog.d("this is a Multipart**");
            Multipart mp = (Multipart) p.getContent();
            int count = mp.getCount();
            for (int i = 0; i < count; i++) {
                allParts.addAll(writePart(mp.getBodyPart(i), conta));
            }
        } else if (p.isMimeType("message/rfc822")) {
            MyLog.d("this is a Nested Message**");
            allParts.addAll(writePart((Part) p.getContent(), conta));
        }
        else if(p.isMimeType("image/jpeg")){
            // Unlike the InputStream branch below, the JPEG file name is used as given, without
            // MIME decoding.
            File saveFile = arquivoAnexo(conta, p.getFileName());
            try (InputStream tempInputStream = (InputStream) p.getContent();
                 FileOutputStream fous = new FileOutputStream(saveFile)) {
                MyLog.d("this is a inline image  with length ? ", tempInputStream.available());
                byte[] bytes = new byte[1024];
                int checker;
                while ((checker = tempInputStream.read(bytes)) != -1) {
                    fous.write(bytes, 0, checker);
                }
            }
            allParts.add(saveFile);
        }

        else if (p.getContentType().contains("image/")) {
            MyLog.d("this is a image: ?", p.getContentType());
            File f = arquivoAnexo(conta, p.getFileName());
            try (DataOutputStream output = new DataOutputStream(new BufferedOutputStream(
                    new FileOutputStream(f)));
                 InputStream is = (InputStream) p.getContent()) {
                byte[] buffer = new byte[1024];
                int i;
                while ((i = is.read(buffer)) != -1) {
                    output.write(buffer, 0, i);
                }
            }
            allParts.add(f);
        } else {
            Object o = p.getContent();
            if (o instanceof String) {
                MyLog.d("this is a string: ?", ((String) o));
                String str = (String) o;
                allParts.add(str);
            } else if (o instanceof InputStream) {
                // Encoded-word file names are decoded before being used for the file. A null name
                // is kept as null, so arquivoAnexo falls back to a random UUID.
                String nome = p.getFileName() == null ? null : MimeUtility.decodeText(p.getFileName());
                MyLog.d("this is a input stream: ? ", nome);
                File f = arquivoAnexo(conta, nome);
                try (InputStream is = (InputStream) o;
                     BufferedOutputStream output = new BufferedOutputStream(new FileOutputStream(f))) {
                    byte[] buffer = new byte[1024];
                    int i;
                    while ((i = is.read(buffer)) != -1) {
                        output.write(buffer, 0, i);
                    }
                }
                allParts.add(f);
            } else {
                MyLog.d("this is a unknown type: ? ", o.toString());
                // Content of any other type is kept only as its toString text and is appended to
                // the message text.
                allParts.add(o.toString());
            }
        }
        return allParts;
    }

    /**
     * Builds the target file inside CAMINHO_ANEXOS_POP3, with the ":conta" placeholder replaced by
     * the account. Only the last path component of the supplied name is kept, so "../x.pdf"
     * becomes "x.pdf". The canonical-path check then throws IOException if the file would still
     * resolve outside that folder.
     */
    private static File arquivoAnexo(String conta, String nomeArquivo) throws IOException {
        File pasta = new File(EmailUtil.CAMINHO_ANEXOS_POP3.replace(":conta", conta));
        File arquivo = new File(pasta, new File(nomeArquivo != null ? nomeArquivo : UUID.randomUUID().toString()).getName());
        String base = pasta.getCanonicalPath() + File.separator;
        if (!arquivo.getCanonicalPath().startsWith(base)) {
            throw new IOException("Nome de anexo inválido: " + nomeArquivo);
        }
        return arquivo;
    }
}
