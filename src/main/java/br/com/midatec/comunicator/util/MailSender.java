/*
 * Sends one e-mail over SMTP using the settings carried by a MailJava object, and can then store a
 * copy of it in the mail account. senderMail creates a new props field on each call. The helpers
 * setPropertyPort and setPropertySSL write into that same field, so they must run after it is
 * recreated. The message gets a multipart body, with the attachments first and the text part last,
 * and is sent with Transport.send. When ParametrosEmail.copyToSent is set, copyIntoSent then
 * appends the sent message to a folder of the store returned by EmailUtil.conectaEmail.
 */
package br.com.midatec.comunicator.util;

import br.com.midatec.comunicator.dados.ParametrosEmail;

import java.io.UnsupportedEncodingException;
import java.util.Properties;

import javax.mail.Authenticator;
import javax.mail.Folder;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Store;
import javax.mail.Transport;

import javax.activation.DataHandler;

import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import javax.activation.FileDataSource;

public class MailSender
{
    

    /**
     * Holds the SMTP settings for the session; it is replaced with a fresh object at the start of
     * every senderMail call, so no setting carries over from a previous message.
     */
    private Properties props;


    /**
     * Appends the given message to a folder of the account's store, returning true once the append
     * completes and false if any MessagingException is thrown.
     */
    private boolean copyIntoSent( Message message  )
    {
        try
        {
            // The account's store, connected as the inbox connects to it.
            Store store  = EmailUtil.conectaEmail();

            Folder[] ff = store.getDefaultFolder().list();
            
            // The target is whichever folder comes first in the top-level listing, not one looked
            // up by name.
            Folder folder = ff[0];
            
            folder.open(Folder.READ_ONLY);
            
            if (EmailUtil.DEBUG)
            {
                for (Folder f : ff) 
                {
                    System.out.println(">> " + f.getName());
                    
                }
            }
            
            
            
            // Copy empr to Inbox also.
            Message[] msgs = new Message[ 1 ];
            msgs[ 0 ] = message;
            
            System.out.println( "Sending message to Inbox folder..." );
            
            folder.appendMessages( msgs );
            
        }
        catch (MessagingException e) 
        {
            return false;
        }
        return true;
        
    }


    private void setPropertyPort( String port )
    {

        try
        {
            // Parsing only checks the value: "587" is stored as that string, while a non-numeric
            // value such as "abc" throws, is ignored, and leaves mail.smtp.port unset.
            Integer.parseInt(port);
            
            props.setProperty("mail.smtp.port", port);
        }
        catch (NumberFormatException e)
        { }


    }

    private void setPropertySSL( String ssl ) 
    {

        props.setProperty("mail.smtp.ssl.enable", "" + ssl);
        
    }

     public void senderMail(final MailJava mail) throws  UnsupportedEncodingException, MessagingException
     {

            props = new Properties();

            props.setProperty("mail.transport.protocol", "smtp");
            props.setProperty("mail.host", mail.getSmtpHostMail());
            props.setProperty("mail.smtp.auth", mail.getSmtpAuth());
            props.setProperty("mail.smtp.starttls.enable", mail.getSmtpStarttls());
            props.setProperty("mail.smtp.starttls.enable", mail.getSmtpStarttls());
            props.setProperty("mail.smtp.from", mail.getUserMail());

            setPropertyPort(mail.getSmtpPortMail());
            // SSL is enabled only when ParametrosEmail.ssl is exactly "S"; "s", "N" or null all
            // give "false" here.
            setPropertySSL(String.valueOf("S".equals(ParametrosEmail.ssl)));

            props.setProperty("mail.mime.charset", mail.getCharsetMail());

         
            Authenticator auth = null;
         
            // The session calls this when the server asks for authentication, and it answers with
            // the account user and password taken from the MailJava object.
            auth = new javax.mail.Authenticator() 
            {

                @Override
                public PasswordAuthentication getPasswordAuthentication() {
                        return new PasswordAuthentication(mail.getUserMail(), mail.getPassMail());
                }
            };	





            Session session = Session.getInstance( props , auth );

           
            
            session.setDebug(EmailUtil.DEBUG);
            
       

            //cria a mensagem:
            Message message = new MimeMessage(session);
            //seta o remetente:
            message.setFrom(new InternetAddress(mail.getUserMail(), mail.getFromNameMail(),"utf-8"));
            //seta o(s) destinatário(s):
            boolean isPriemiro = true;

            // The first address becomes the TO recipient and every later one a CC, so three
            // addresses give one TO and two CC; an empty list adds no recipient.
            for (String para : mail.getToMailsUsers()) 
            {
                    if ( isPriemiro )
                    {    
                        message.addRecipient(Message.RecipientType.TO, new InternetAddress( para ));
                        isPriemiro = false;
                    }
                    else
                    {    
                        message.addRecipient(Message.RecipientType.CC, new InternetAddress( para ));			
                    }
            }		

            //seta o assunto:
            message.setSubject(mail.getSubjectMail());

            //cria a primeira parte da mensagem:
            MimeBodyPart mbp1 = new MimeBodyPart();

            //seta o conteudo da primeira parte:
            mbp1.setText(mail.getBodyMail(), "UTF-8" );

            //cria a multipart:
            Multipart mp = new MimeMultipart();

            //percorre os anexos para setar a(s) parte(s) subsequente(s):
            for (int i = 0; i < mail.getFileMails().size(); i++) 
            {
                // Each attachment is inserted at index i, so attachments fill positions 0 to n-1
                // and the text part added after the loop ends up last.
                String file = mail.getFileMails().get(i);

                //cria outra parte da mensagem:
                MimeBodyPart mbp2 = new MimeBodyPart();
                FileDataSource fds = new FileDataSource(file);
                mbp2.setDataHandler(new DataHandler(fds));
                mbp2.setFileName(fds.getName());

                //add a(s) outra(s) parte(s):
                mp.addBodyPart(mbp2, i);
            }
            //add a primeira parte:
            mp.addBodyPart(mbp1);

            //seta a multipart como conteudo da mensagem:
            message.setContent(mp);

            //envia:
            Transport.send(message);

            // Reached only when Transport.send returned without throwing, so a message is copied
            // only after it was handed to the server.
            if ( ParametrosEmail.copyToSent ) 
            {
                copyIntoSent( message );
            }

    }





        
        
}
