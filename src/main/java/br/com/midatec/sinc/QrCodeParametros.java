/*
 * Decrypts a QR code payload with AES/CBC using the class's fixed key constants and splits the
 * text on ";" into connection parameters. Positions 0 to 8 hold cnpj, representante, preposto,
 * servidor, porta, usuario, senha, pastaEnvio and pastaRecebimento. Missing positions become "",
 * and a non-numeric preposto becomes 0. When decryption yields null, an empty instance is returned
 * with null strings and preposto 0; nothing is thrown.
 */
package br.com.midatec.sinc;

import br.com.midatec.util.AndroidUtil;

public class QrCodeParametros {

    /**
     * These three values are passed unchanged to AndroidUtil.decryptAES.
     */
    private static final String encryptionKey = "QRCODE_AES_KEY16";
    private static final String cipherTransformation = "AES/CBC/PKCS5PADDING";
    private static final String characterEncoding = "UTF-8";

    private String cnpj;
    private String representante;
    private String servidor;
    private String senha;
    private String pastaRecebimento;
    private int preposto;
    private String usuario;
    private String pastaEnvio;
    private String porta;

    /**
     * Example: plaintext "123;R1;x" gives cnpj "123", representante "R1" and preposto 0, with
     * every later field "". String.split drops trailing empty pieces, so "a;b;;" has length 2.
     */
    public static QrCodeParametros from(String key){
        String result = AndroidUtil.decryptAES(encryptionKey, cipherTransformation, characterEncoding, key);
        if(result == null){
            return new QrCodeParametros();
        }

        String[] values =  result.split(";");
        QrCodeParametros params = new QrCodeParametros();

        params.setCnpj(values.length > 0 ? values[0] : "");
        params.setRepresentante(values.length > 1 ? values[1] : "");
        try {
            // Covers both a missing third value and a value that Integer.parseInt rejects.
            params.setPreposto(values.length > 2 ? Integer.parseInt(values[2]) : 0);
        }catch (Exception ex){
            params.setPreposto(0);
        }
        params.setServidor(values.length > 3 ? values[3] : "");
        params.setPorta(values.length > 4 ? values[4] : "");
        params.setUsuario(values.length > 5 ? values[5] : "");
        params.setSenha(values.length > 6 ? values[6] : "");

        params.setPastaEnvio(values.length > 7 ? values[7] : "");
        params.setPastaRecebimento(values.length > 8 ? values[8] : "");

        return params;
    }

    public String getCnpj() {
        return cnpj;
    }

    public String getPastaEnvio() {
        return pastaEnvio;
    }

    public String getPastaRecebimento() {
        return pastaRecebimento;
    }

    public String getPorta() {
        return porta;
    }

    public int getPreposto() {
        return preposto;
    }

    public String getRepresentante() {
        return representante;
    }

    public String getSenha() {
        return senha;
    }

    public String getServidor() {
        return servidor;
    }

    public String getUsuario() {
        return usuario;
    }

    public void setCnpj(String cnpj) {
        this.cnpj = cnpj;
    }

    public void setPastaEnvio(String pastaEnvio) {
        this.pastaEnvio = pastaEnvio;
    }

    public void setPastaRecebimento(String pastaRecebimento) {
        this.pastaRecebimento = pastaRecebimento;
    }

    public void setPorta(String porta) {
        this.porta = porta;
    }

    public void setPreposto(int preposto) {
        this.preposto = preposto;
    }

    public void setRepresentante(String representante) {
        this.representante = representante;
    }

    public void setSenha(String senha) {
        this.senha = senha;
    }

    public void setServidor(String servidor) {
        this.servidor = servidor;
    }

    public void setUsuario(String usuario) {
        this.usuario = usuario;
    }
}
