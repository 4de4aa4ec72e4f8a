/*
 * Shows a mail message that the caller prepared and lets the user edit and send it over SMTP.
 * onCreate finds the message in MapaEmails by the EXTRA_EMAIL_ID number and fills the To, subject
 * and text fields, and it lists the attachment paths by file name. envia reads the edited fields,
 * the ParametrosEmail settings and the optional credential extras into a MailJava, then passes it
 * to MailSender on a worker thread. Two static fields carry state between screens: the recipient
 * list, and the screen being shown, which gets the outcome only if it was opened for the same
 * message number.
 */
package br.com.midatec.comunicator.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import br.com.midatec.afv.R;
import br.com.midatec.comunicator.dados.MapaEmails;
import br.com.midatec.comunicator.dados.ParametrosEmail;
import br.com.midatec.comunicator.util.MailJava;
import br.com.midatec.comunicator.util.MailSender;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.mail.Address;
import javax.mail.Message;
import javax.mail.Multipart;
import javax.mail.internet.MimeMessage;

/**
 * In-app mail (action br.com.midatec.afv.action.SEND_MAIL): shows the message the caller prepared
 * (kept in MapaEmails under EXTRA_EMAIL_ID) with its recipients, subject, text and the attached
 * files of EXTRA_ANEXOS, and sends it over SMTP with the account of ParametrosEmail (MailSender).
 * Ends with RESULT_OK once the message has been sent.
 */
public class EmailActivity extends AppCompatActivity {

    /**
     * This number is used twice: onCreate uses it to load the message from MapaEmails, and envia
     * uses it to check which screen gets the send result. Both reads default to -1 when the extra
     * is absent.
     */
    public static final String EXTRA_EMAIL_ID = "extra_email_id";
    public static final String EXTRA_TRAVA_EMAIL = "extra_trava_email";
    public static final String EXTRA_TIPO_ACAO = "extra_tipo_acao";
    public static final String EXTRA_HABILITA_CAMPO_PARA = "extra_habilita_campo_para";
    public static final String EXTRA_ANEXOS = "extra_anexos";
    public static final int TRAVA_EMAIL_FALSE = 0;
    public static final int TRAVA_EMAIL_TRUE = 1;
    public static final int TIPO_ACAO_ENVIO_EMAIL_SISTEMA = 1;

    /** The recipients of the message being written; the address-book dialog checks them. */
    private static List<String> emailsDestinatario = new ArrayList<>();

    /** The screen currently shown, which receives the outcome of a send still running for its message. */
    private static EmailActivity atual;

    private EditText mPara;
    private EditText mAssunto;
    private EditText mMensagem;
    /**
     * The list starts empty, so the name loop and the join in onCreate still work when the caller
     * passes no attachments.
     */
    private ArrayList<String> mAnexos = new ArrayList<>();

    /**
     * This returns the shared list itself, not a copy. The activity assigns a new list each time
     * instead of changing the old one, so a reference taken earlier keeps the recipients from that
     * moment.
     */
    public static List<String> getEmailsDestinarario() {
        return emailsDestinatario;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_email);
        // This is set on every creation, so a screen recreated while a send is running receives
        // that send's outcome.
        atual = this;
        mPara = findViewById(R.id.email_para);
        mAssunto = findViewById(R.id.email_assunto);
        mMensagem = findViewById(R.id.email_mensagem);

        // The To field stays editable unless the caller passes false.
        mPara.setEnabled(getIntent().getBooleanExtra(EXTRA_HABILITA_CAMPO_PARA, true));
        if (getIntent().getStringArrayListExtra(EXTRA_ANEXOS) != null) {
            mAnexos = getIntent().getStringArrayListExtra(EXTRA_ANEXOS);
        }
        // The list is reset before loading, so when the message is missing or unreadable, the
        // recipients of an earlier screen are not left behind.
        emailsDestinatario = new ArrayList<>();
        carregaMensagem(getIntent().getIntExtra(EXTRA_EMAIL_ID, -1));

        // Only file names are shown, one per line. For example, "/sdcard/x/pedido.pdf" is shown as
        // "pedido.pdf".
        List<String> nomes = new ArrayList<>();
        for (String anexo : mAnexos) {
            nomes.add(new File(anexo).getName());
        }
        ((TextView) findViewById(R.id.email_anexos)).setText(TextUtils.join("\n", nomes));

        Button enviar = findViewById(R.id.email_enviar);
        enviar.setOnClickListener(v -> envia());
    }

    /** Fills the fields from the prepared message; a "-" recipient means none was known. */
    private void carregaMensagem(int id) {
        Object guardada = MapaEmails.getEmailMessage(id);
        // Any other result, null included, leaves all three fields empty.
        if (!(guardada instanceof MimeMessage)) {
            return;
        }
        MimeMessage message = (MimeMessage) guardada;
        try {
            List<String> para = new ArrayList<>();
            Address[] enderecos = message.getRecipients(Message.RecipientType.TO);
            if (enderecos != null) {
                for (Address a : enderecos) {
                    if (!"-".equals(a.toString())) para.add(a.toString());
                }
            }
            // The addresses are joined with ";", a separator that the split in envia accepts.
            mPara.setText(TextUtils.join(";", para));
            emailsDestinatario = new ArrayList<>(para);
            mAssunto.setText(message.getSubject());
            Object conteudo = message.getContent();
            // For a multipart message, only the content of the first part is shown, for example
            // the text and not the attachment that follows it. String.valueOf turns other objects
            // into their toString.
            if (conteudo instanceof Multipart && ((Multipart) conteudo).getCount() > 0) {
                conteudo = ((Multipart) conteudo).getBodyPart(0).getContent();
            }
            mMensagem.setText(String.valueOf(conteudo));
        } catch (Exception e) {
            // Any failure while reading shows the error dialog, and fields already filled keep
            // their values.
            mostraErro(e);
        }
    }

    private void envia() {
        final MailJava mail = new MailJava();
        mail.setSmtpHostMail(ParametrosEmail.servidorSMTP);
        mail.setSmtpPortMail(ParametrosEmail.portaServidorSMTP);
        mail.setSmtpAuth("true");
        // Only the exact value "S" turns STARTTLS on, and any other value or null turns it off.
        mail.setSmtpStarttls("S".equals(ParametrosEmail.tls) ? "true" : "false");
        // Credentials passed as extras take precedence over the stored account, one field at a
        // time.
        mail.setUserMail(getIntent().getStringExtra("extra_usuario") != null
                ? getIntent().getStringExtra("extra_usuario") : ParametrosEmail.usuario);
        mail.setPassMail(getIntent().getStringExtra("extra_senha") != null
                ? getIntent().getStringExtra("extra_senha") : ParametrosEmail.senha);
        // The sender name falls back to the user name when no alias is set.
        mail.setFromNameMail(ParametrosEmail.alias != null ? ParametrosEmail.alias : mail.getUserMail());
        mail.setCharsetMail("UTF-8");
        emailsDestinatario = new ArrayList<>(Arrays.asList(mPara.getText().toString().trim().split("\\s*[;,]\\s*")));
        mail.setToMailsUsers(emailsDestinatario);
        mail.setSubjectMail(mAssunto.getText().toString());
        mail.setBodyMail(mMensagem.getText().toString());
        mail.setFileMails(mAnexos);

        // The number is captured now and compared with the screen that is shown when the send
        // ends.
        final int id = getIntent().getIntExtra(EXTRA_EMAIL_ID, -1);
        // Both outcomes are posted to the main looper, because dialogs and finish must run on the
        // UI thread.
        final Handler main = new Handler(Looper.getMainLooper());
        // The send runs off the main thread, since Android rejects network access on it.
        new Thread(() -> {
            try {
                new MailSender().senderMail(mail);
                main.post(() -> {
                    // atual is read only when the result is delivered. If no screen is shown, or
                    // the screen shown belongs to another message, the outcome is dropped.
                    EmailActivity tela = atual;
                    if (tela != null && tela.getIntent().getIntExtra(EXTRA_EMAIL_ID, -1) == id) {
                        tela.setResult(RESULT_OK);
                        tela.finish();
                    }
                });
            } catch (Exception e) {
                main.post(() -> {
                    EmailActivity tela = atual;
                    if (tela != null && tela.getIntent().getIntExtra(EXTRA_EMAIL_ID, -1) == id) {
                        tela.mostraErro(e);
                    }
                });
            }
        }).start();
    }

    @Override
    protected void onDestroy() {
        // The field is cleared only if it still points at this screen, so a newer screen that
        // registered itself first stays registered.
        if (atual == this) {
            atual = null;
        }
        super.onDestroy();
    }

    private void mostraErro(Exception e) {
        new AlertDialog.Builder(this)
                .setTitle(R.string.title_dialog_email)
                .setMessage(e.getMessage())
                .setPositiveButton(R.string.ok, null)
                .show();
    }
}
