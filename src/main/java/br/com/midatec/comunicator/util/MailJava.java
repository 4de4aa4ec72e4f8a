/*
 * Holds a single outgoing message as plain properties. EmailActivity fills it through the setters,
 * and MailSender reads them back through the getters. The SMTP flags and the port are kept as
 * text, not as booleans or numbers.
 */
package br.com.midatec.comunicator.util;

import java.util.ArrayList;
import java.util.List;

/**
 * One message for MailSender: the SMTP settings of the account, the recipients (the first is TO,
 * the others CC), subject, text and the paths of the attached files.
 */
public class MailJava {
    private String smtpHostMail;
    private String smtpPortMail;
    /**
     * EmailActivity always sets this to "true".
     */
    private String smtpAuth;
    /**
     * The value is "true" or "false", depending on ParametrosEmail.tls.
     */
    private String smtpStarttls;
    private String userMail;
    private String passMail;
    private String fromNameMail;
    /**
     * This holds a charset name; EmailActivity sets "UTF-8".
     */
    private String charsetMail;
    /**
     * The list starts empty, so the getter never returns null unless the setter was given null.
     */
    private List<String> toMailsUsers = new ArrayList<>();
    private String subjectMail;
    private String bodyMail;
    /**
     * These are file paths, and they start as an empty list.
     */
    private List<String> fileMails = new ArrayList<>();

    public String getSmtpHostMail() {
        return smtpHostMail;
    }

    public void setSmtpHostMail(String smtpHostMail) {
        this.smtpHostMail = smtpHostMail;
    }

    public String getSmtpPortMail() {
        return smtpPortMail;
    }

    public void setSmtpPortMail(String smtpPortMail) {
        this.smtpPortMail = smtpPortMail;
    }

    public String getSmtpAuth() {
        return smtpAuth;
    }

    public void setSmtpAuth(String smtpAuth) {
        this.smtpAuth = smtpAuth;
    }

    public String getSmtpStarttls() {
        return smtpStarttls;
    }

    public void setSmtpStarttls(String smtpStarttls) {
        this.smtpStarttls = smtpStarttls;
    }

    public String getUserMail() {
        return userMail;
    }

    public void setUserMail(String userMail) {
        this.userMail = userMail;
    }

    public String getPassMail() {
        return passMail;
    }

    public void setPassMail(String passMail) {
        this.passMail = passMail;
    }

    public String getFromNameMail() {
        return fromNameMail;
    }

    public void setFromNameMail(String fromNameMail) {
        this.fromNameMail = fromNameMail;
    }

    public String getCharsetMail() {
        return charsetMail;
    }

    public void setCharsetMail(String charsetMail) {
        this.charsetMail = charsetMail;
    }

    public List<String> getToMailsUsers() {
        return toMailsUsers;
    }

    /**
     * The setter keeps the list it is given, without a copy. EmailActivity passes its shared
     * static recipient list here, so changes to either list show in both.
     */
    public void setToMailsUsers(List<String> toMailsUsers) {
        this.toMailsUsers = toMailsUsers;
    }

    public String getSubjectMail() {
        return subjectMail;
    }

    public void setSubjectMail(String subjectMail) {
        this.subjectMail = subjectMail;
    }

    public String getBodyMail() {
        return bodyMail;
    }

    public void setBodyMail(String bodyMail) {
        this.bodyMail = bodyMail;
    }

    public List<String> getFileMails() {
        return fileMails;
    }

    /**
     * The setter keeps the caller's list as given, so changes the caller makes after this call are
     * seen here.
     */
    public void setFileMails(List<String> fileMails) {
        this.fileMails = fileMails;
    }
}
