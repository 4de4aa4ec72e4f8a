/*
 * Builds a MIME message from one sender to a list of recipients, holding a text part followed by
 * one part per attachment path. The constructor stores the values and takes the JVM system
 * properties as session properties. createEmailMessage then creates the Session, fills the message
 * and keeps both in fields. The message is only built and returned here, not sent.
 */
package br.com.midatec.comunicator.util;

import android.util.Log;

import br.com.midatec.comunicator.dados.ParametrosEmail;

import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.Properties;
import java.util.regex.Pattern;

import javax.activation.DataHandler;
import javax.activation.FileDataSource;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.Session;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

public class GMailSender {

    private String fromEmail;
    private String fromPassword;
    private List<String> toEmailList;
    private String emailSubject;
    private String emailBody;
    private List<String> attachmentList;

    /**
     * System.getProperties() returns the JVM-wide Properties object itself, so any property set on
     * it is seen process-wide.
     */
    Properties emailProperties;
    Session mailSession;
    MimeMessage emailMessage;
    final String smtpAuth = "true", starttls = "true";

    public GMailSender() {
    }

    public GMailSender(String fromEmail, String fromPassword,
                          List<String> toEmailList, String emailSubject, String emailBody, List<String> fileNameAttachment) {
        this.fromEmail = fromEmail;
        this.fromPassword = fromPassword;
        this.toEmailList = toEmailList;
        this.emailSubject = emailSubject;
        this.emailBody = emailBody;
        this.attachmentList = fileNameAttachment;

        emailProperties = System.getProperties();
        Log.i("GMail", "Mail server properties set.");
    }

    private void setPropertyPort(Properties mailServerProperties) {
        if (!ParametrosEmail.tls.equals("")){
            try {
                Integer.parseInt(ParametrosEmail.portaServidorSMTP);
            } catch (Exception e){
                e.toString();
            }
        }
    }

    /**
     * Create a MimeMessage using the values given to the constructor.
     *
     * @return MimeMessage to be used to send email.
     * @throws javax.mail.MessagingException
     * @throws java.io.UnsupportedEncodingException
     */
    public MimeMessage createEmailMessage() throws MessagingException,
            UnsupportedEncodingException {

        mailSession = Session.getInstance(emailProperties, null);
        emailMessage = new MimeMessage(mailSession);

        // The sender address is also used as its own display name.
        emailMessage.setFrom(new InternetAddress(fromEmail,
                fromEmail));
        // toEmailList must not be null; each entry becomes a separate TO recipient parsed by
        // InternetAddress, which throws on a malformed address.
        for (String toEmail : toEmailList) {
            Log.i("GMail", "toEmail: " + toEmail);
            emailMessage.addRecipient(Message.RecipientType.TO,
                    new InternetAddress(toEmail));
        }

        emailMessage.setSubject(emailSubject);

        // The body is added first as a text part, so attachments always follow it in the
        // multipart.
        MimeBodyPart pText = new MimeBodyPart();
        pText.setText(emailBody);


        Multipart multiPart = new MimeMultipart();
        multiPart.addBodyPart(pText);

        if (attachmentList != null) {
            for (String pathFile : attachmentList) {
                // The attachment name is the text after the last "/", so /sdcard/docs/a.pdf gives
                // a.pdf; a path with no "/" is used whole.
                String[] split = pathFile.split(Pattern.quote("/"));
                String fileName = split[split.length-1];

                MimeBodyPart pAttachment = new MimeBodyPart();
                FileDataSource source =
                        new FileDataSource(pathFile);
                pAttachment.setDataHandler(new DataHandler(source));
                pAttachment.setFileName(fileName);
                multiPart.addBodyPart(pAttachment);
            }
        }

        emailMessage.setContent(multiPart);

        Log.i("GMail", "Email Message created.");
        return emailMessage;
    }
}
