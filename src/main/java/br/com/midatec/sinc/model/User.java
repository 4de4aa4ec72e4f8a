/*
 * Holds the identity a device presents: Android id, CNPJ, representative, preposto, device and
 * pass, all as nullable fields with plain accessors.
 */
package br.com.midatec.sinc.model;

public class User  {
    private String androidId;

    private String cnpj;

    private String representante;

    private Integer preposto;

    private String device;

    private String pass;

    public String getAndroidId() {
        return androidId;
    }

    public String getCnpj() {
        return cnpj;
    }

    public String getDevice() {
        return device;
    }

    public String getPass() {
        return pass;
    }

    public Integer getPreposto() {
        return preposto;
    }

    public String getRepresentante() {
        return representante;
    }

    public void setAndroidId(String androidId) {
        this.androidId = androidId;
    }

    public void setCnpj(String cnpj) {
        this.cnpj = cnpj;
    }

    public void setDevice(String device) {
        this.device = device;
    }

    public void setPass(String pass) {
        this.pass = pass;
    }

    public void setPreposto(Integer preposto) {
        this.preposto = preposto;
    }

    public void setRepresentante(String representante) {
        this.representante = representante;
    }

    /**
     * Concatenates CNPJ, representative, preposto, device and Android id with no separators, so
     * "123", "R1", 2, "dev" and "id" give "123R12devid", and a null becomes the text "null".
     */
    @Override
    public String toString() {
        return cnpj + representante + preposto +device+androidId;
    }

    /**
     * Labeled form listing every field, pass included, with strings in quotes.
     */
    public String toPrint() {
        return "User{" +
                "androidId='" + androidId + '\'' +
                ", cnpj='" + cnpj + '\'' +
                ", representante='" + representante + '\'' +
                ", preposto=" + preposto +
                ", device='" + device + '\'' +
                ", pass='" + pass + '\'' +
                '}';
    }
}
