/*
 * Writes each throwable to a per-date text file in the exceptions log directory, with a heap dump
 * for OutOfMemoryError. Later, send() runs a background task that collects the non-empty log and
 * dump files, zips them when it can, and mails the result. Afterwards it deletes everything it
 * collected, along with the dump and the zip. print appends to files that send later consumes, and
 * the two share no lock.
 */
package br.com.midatec.util;

import android.os.Build;
import android.os.Debug;

import br.com.midatec.afv.app.GuaApp;
import br.com.midatec.afv.dados.Empresa;
import br.com.midatec.afv.log.LogType;
import br.com.midatec.afv.parametro.Param;
import br.com.midatec.afv.persistence.EmpresaRep;
import br.com.midatec.util.log.MyLog;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Properties;

import javax.activation.DataHandler;
import javax.activation.FileDataSource;
import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

public class LogThrowable{

    /**
     * Files ending in this suffix are the ones getFileSending picks up, together with the dump
     * file.
     */
    private static String SUFFIX_LOG_FILE      = "-EXCEPTION.txt";

    private static String TO        = "reports@mailbox.example";
    private static String FROM      = "sender@mailbox.example";
    private static String NAME_DUMP_FILE = "dump.hprof";
    private static String NAME_ZIP_LOG = "logger.zip";

    /**
     * Each call appends one timestamped stack trace to the file named after the current date, so
     * every exception from that date lands in the same file.
     */
    public static void print(Throwable e) {

        Date date = new Date();
        File file = new File(LogType.EXCEPTIONS.getPath(),
                DataUtil.toString(date)+ SUFFIX_LOG_FILE);

        // Creates the log directory on first use so opening the file does not fail.
        if(!file.getParentFile().exists())
            file.getParentFile().mkdirs();

        long len = 0;

        try(PrintWriter pw = FileUtil.openFile(file.toString())) {

            // A zero length means a new file, so the company, seller and device header is written
            // only once per file.
            if (file.length() == 0) {
                pw.println("EMPRESA: " + EmpresaRep.getInstance(GuaApp.getInstance()).
                        getById(Param.getParam().getCodigoEmpresa()).getNome() + ".");
                pw.println("REPRESENTANTE: " + Param.getParam().getNomeVendedor() + ".\n");
                pw.println("DEVICE: " + Build.MANUFACTURER.toUpperCase()+" ("+Build.MODEL+")" +
                        "[" + Build.DEVICE + "]");
                pw.println("ANDROID: " + Build.VERSION.RELEASE + " ("+Build.VERSION.SDK_INT+")");
                pw.println("VERSION: 4.129.0");
                pw.println("\n");

                // Records the length after the header. For a file that already existed, len stays
                // 0.
                len = file.length();
            }

            SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss");
            pw.println(format.format(date));
            e.printStackTrace(pw);
            pw.println();
            pw.println();

            // Only an exact OutOfMemoryError triggers a heap dump; subclasses do not. Each dump
            // overwrites the previous one, because the dump file name is fixed.
            if(e.getClass().equals(OutOfMemoryError.class)) {
                Debug.dumpHprofData(FormatUtil.removeEndDirSeparator(LogType.EXCEPTIONS.getPath())+ File.separator+NAME_DUMP_FILE);
            }
        } catch (IOException err){
            err.printStackTrace();
        } finally {
            // Removes the file when it is empty or its length still equals len, so no file with no
            // content is left behind.
            if(file.length() == 0 || file.length() == len)
                file.delete();
        }
    }

    private static Empresa getEmpresa() {
        return EmpresaRep.getInstance(GuaApp.getInstance()).
                getById(Param.getParam().getCodigoEmpresa());
    }

    private static Runnable execute(){
        return new Runnable(){
            // Starts as an empty list, so the finally block can run its loop even when
            // getFileSending throws.
            List<File> files = new ArrayList<>();
            @Override
            public void run() {
                try {
                    files = getFileSending();
                    if(!files.isEmpty()) {
                        builderEmail(getEmpresa(), files);
                    }
                } catch (Exception | OutOfMemoryError e) {
                    MyLog.e("Erro ao enviar arquivos de throwable.", e);
                } finally {
                    File error = new File(LogType.EXCEPTIONS.getPath());
                    for(File item : files) {
                        item.delete();
                    }
                    new File(error, NAME_DUMP_FILE).delete();
                    new File(error, NAME_ZIP_LOG).delete();
                }
            }
        };
    }

    /**
     * Lists the non-empty exception logs and dump in the log directory. If the zip ends up
     * non-empty, the result is only the zip and the originals are deleted; otherwise the original
     * files are returned. The result is sorted by path.
     */
    private static List<File> getFileSending() throws IOException{
        File error = new File(LogType.EXCEPTIONS.getPath());
        List<File> result = new ArrayList<>();

        List<String> files = Arrays.asList(error.list(new FilenameFilter() {
            @Override
            public boolean accept(File file, String name) {
                return (name.endsWith(SUFFIX_LOG_FILE) || name.endsWith(NAME_DUMP_FILE)) && new File(file, name).length() > 0;
            }
        }));

        if (!files.isEmpty()) {

            File zip = new File(error.toString(), NAME_ZIP_LOG);
            // createNewFile returns false when the zip already exists, and then no zipping
            // happens; a zip left from before is still sent if it has content.
            if (zip.createNewFile())
                FileUtil.zipaArquivos(zip.toString(), files, error.toString());

            if (zip.exists() && zip.length() > 0) {

                result.add(zip);

                for (String item : files) {
                    new File(error, item).delete();
                }
            }

            // Fallback when zipping produced nothing: the individual files are attached instead.
            if (result.isEmpty()) {
                for (String item : files) {
                    result.add(new File(error, item));
                }
            }

            Collections.sort(result);
        }

        return result;
    }


    /**
     * Authenticated SMTP over SSL on port 465 (settings afv.mail.host, afv.mail.port). The message has one text part with company and
     * seller, plus one attachment per file.
     */
    private static void builderEmail(Empresa empresa, List<File> files) throws MessagingException{

        // SETANDO AS PROPRIEDADES DO SERVIDOR
        Properties properties = new Properties();
        // The port property feeds both the SSL socket factory port and the SMTP port, so both
        // always match.
        properties.put("mail.smtp.host", System.getProperty("afv.mail.host", "smtp.gmail.com"));
        properties.put("mail.smtp.socketFactory.port", System.getProperty("afv.mail.port", "465"));
        properties.put("mail.smtp.socketFactory.class", "javax.net.ssl.SSLSocketFactory");
        properties.put("mail.smtp.auth", "true");
        properties.put("mail.smtp.port", System.getProperty("afv.mail.port", "465"));

        // SETANDO A AUTENTICAÇÃO
        Session session = Session.getInstance(properties,
                new Authenticator() {
                    @Override
                    protected PasswordAuthentication getPasswordAuthentication() {
                        return new PasswordAuthentication(FROM, "YOUR_SMTP_PASSWORD");
                    }
                });

        // SETANDO O CORPO DA MENSAGEM
        MimeMessage message = new MimeMessage(session);
        message.setFrom(new InternetAddress(FROM));
        message.setRecipients(Message.RecipientType.TO, InternetAddress.parse(TO));
        // The subject carries the seller name from Param, so a report can be traced to its seller.
        message.setSubject("DEBUG (957) - " + Param.getParam().getNomeVendedor());
        message.setSentDate(new Date());
        message.setText("");

        // CRIA O CORPO DA MENSAGEM COMPOSTO DE TEXTO E ANEXO
        Multipart multiPart = new MimeMultipart();

        // CRIA MENSAGEM DE TEXTO
        MimeBodyPart part1 = new MimeBodyPart();
        part1.setText("EMPRESA: " + empresa.getNome() + ".\n" +
                "REPRESENTANTE: " + Param.getParam().getNomeVendedor() + ".\n");

        // ANEXA MENSAGEM DE TEXTO
        multiPart.addBodyPart(part1);

        // Each file becomes its own attachment, named after the file.
        for(File item : files) {
            // CRIA ANEXO COM O ARQUIVO DE LOG
            MimeBodyPart part2 = new MimeBodyPart();
            FileDataSource source = new FileDataSource(item);
            part2.setDataHandler(new DataHandler(source));
            part2.setFileName(item.getName());

            // ANEXA O ARQUIVO À MENSAGEM
            multiPart.addBodyPart(part2);
        }

        message.setContent(multiPart);

        // envia a mensagem
        Transport.send(message);
    }

    /**
     * Each call starts a new thread, so the SMTP work never runs on the caller's thread.
     */
    public static void send(){
        new Thread(execute()).start();
    }
}
