/*
 * Groups the settings for one mail account: the incoming server and port, the SMTP server and
 * port, the login, a display alias, the password and connection flags. It only stores values. It
 * is neither Serializable nor Parcelable, so it cannot be put in a Bundle or Intent as it stands.
 */
package br.com.midatec.afv.dados;

public class EmailParametro {

    private String tipoConta;
    private String servidorEntrada;
    /**
     * Ports are plain ints, and the setters accept any value, including zero or negatives.
     */
    private int portaServidorEntrada;
    private String servidorSMTP;
    private int portaServidorSMTP;
    private String usuario;
    private String alias;
    private String senha;
    /**
     * ssl and tls are independent flags; nothing here stops both from being true or both false, so
     * any choice between them is left to the code that reads these values.
     */
    private boolean ssl;
    private boolean tls;
    /**
     * copyToSent is only stored here; this object never acts on it.
     */
    private boolean copyToSent;

    /**
     * Copies each parameter into the field of the same name with no checks, so null hosts or
     * out-of-range ports are kept as given.
     */
    public EmailParametro(String tipoConta, String servidorEntrada, int portaServidorEntrada, String servidorSMTP,
                          int portaServidorSMTP, String usuario, String alias, String senha, boolean ssl, boolean tls, boolean copyToSent) {
        this.tipoConta = tipoConta;
        this.servidorEntrada = servidorEntrada;
        this.portaServidorEntrada = portaServidorEntrada;
        this.servidorSMTP = servidorSMTP;
        this.portaServidorSMTP = portaServidorSMTP;
        this.usuario = usuario;
        this.alias = alias;
        this.senha = senha;
        this.ssl = ssl;
        this.tls = tls;
        this.copyToSent = copyToSent;
    }

    public String getAlias() {
        return alias;
    }

    public int getPortaServidorEntrada() {
        return portaServidorEntrada;
    }

    public int getPortaServidorSMTP() {
        return portaServidorSMTP;
    }

    public String getSenha() {
        return senha;
    }

    public String getServidorEntrada() {
        return servidorEntrada;
    }

    public String getServidorSMTP() {
        return servidorSMTP;
    }

    public String getTipoConta() {
        return tipoConta;
    }

    public String getUsuario() {
        return usuario;
    }

    public boolean isCopyToSent() {
        return copyToSent;
    }

    public boolean isSsl() {
        return ssl;
    }

    public boolean isTls() {
        return tls;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public void setCopyToSent(boolean copyToSent) {
        this.copyToSent = copyToSent;
    }

    public void setPortaServidorEntrada(int portaServidorEntrada) {
        this.portaServidorEntrada = portaServidorEntrada;
    }

    public void setPortaServidorSMTP(int portaServidorSMTP) {
        this.portaServidorSMTP = portaServidorSMTP;
    }

    public void setSenha(String senha) {
        this.senha = senha;
    }

    public void setServidorEntrada(String servidorEntrada) {
        this.servidorEntrada = servidorEntrada;
    }

    public void setServidorSMTP(String servidorSMTP) {
        this.servidorSMTP = servidorSMTP;
    }

    public void setSsl(boolean ssl) {
        this.ssl = ssl;
    }

    public void setTipoConta(String tipoConta) {
        this.tipoConta = tipoConta;
    }

    public void setTls(boolean tls) {
        this.tls = tls;
    }

    public void setUsuario(String usuario) {
        this.usuario = usuario;
    }
}
