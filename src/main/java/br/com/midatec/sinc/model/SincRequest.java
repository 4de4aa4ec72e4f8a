/*
 * Carries the device registration request: company CNPJ, representative, preposto, token, device
 * data, contact data, app version and time zone. It can be passed between Android components as a
 * Parcelable. The product id is chosen once in the no-argument constructor, and no setter exists
 * for it. An instance rebuilt from a parcel takes the stored product id instead of choosing again.
 */
package br.com.midatec.sinc.model;

import android.os.Parcel;
import android.os.Parcelable;

import br.com.midatec.afv.parametro.Param;
import br.com.midatec.sinc.SincActivity;

public class SincRequest implements Parcelable {
    /**
     * The two product ids this request can carry, 4 for the plain app and 20 for the preposto
     * variant.
     */
    private static final Long GUA_AFV_PRODUTO = 4L;
    private static final Long GUA_AFV_PREPOSTO_PRODUTO = 20L;

    private String cnpj;

    private Long produto;

    private String representante;

    private Integer preposto;

    private String token;

    private String device;

    private String androidId;

    private String nome;

    private String email;

    private Integer versionCode;

    private String telefone;

    private String timeZoneId;

    public SincRequest() {
        // Gives 20 only when the preposto number is above zero and either Param's flag equals "S"
        // or the settings' utilizaAFVPreposto is "S"; otherwise it gives 4. For example, preposto
        // 2 with Param "N" and settings "S" gives 20, while preposto 0 gives 4 whatever the flags
        // are. SincActivity.PARAMS_GUARANI_PROSYNC must be set before this runs, and Param is
        // queried only when preposto is above zero.
        produto = (SincActivity.PARAMS_GUARANI_PROSYNC.preposto > 0
                && (Param.getParam().getUtilizaGuaraniAFVPreposto() != null && Param.getParam().getUtilizaGuaraniAFVPreposto().equals("S") || "S".equals(SincActivity.PARAMS_GUARANI_PROSYNC.utilizaAFVPreposto))) ? GUA_AFV_PREPOSTO_PRODUTO : GUA_AFV_PRODUTO;
    }

    public String getAndroidId() {
        return androidId;
    }

    public String getCnpj() {
        return cnpj;
    }

    public String getDevice() {
        return device;
    }

    public String getEmail() {
        return email;
    }

    public String getNome() {
        return nome;
    }

    public Integer getPreposto() {
        return preposto;
    }

    public Long getProduto() {
        return produto;
    }

    public String getRepresentante() {
        return representante;
    }

    public String getTelefone() {
        return telefone;
    }

    public String getTimeZoneId() {
        return timeZoneId;
    }

    public String getToken() {
        return token;
    }

    public Integer getVersionCode() {
        return versionCode;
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

    public void setEmail(String email) {
        this.email = email;
    }

    public void setNome(String nome) {
        this.nome = nome;
    }

    public void setPreposto(Integer preposto) {
        this.preposto = preposto;
    }

    public void setRepresentante(String representante) {
        this.representante = representante;
    }

    public void setTelefone(String telefone) {
        this.telefone = telefone;
    }

    public void setTimeZoneId(String timeZoneId) {
        this.timeZoneId = timeZoneId;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setVersionCode(Integer version) {
        this.versionCode = version;
    }

    public static final Parcelable.Creator<SincRequest> CREATOR = new Parcelable.Creator<SincRequest>() {
        @Override
        public SincRequest createFromParcel(Parcel source) {
            return new SincRequest(source);
        }

        @Override
        public SincRequest[] newArray(int size) {
            return new SincRequest[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.cnpj);
        // The boxed fields go through writeValue so null survives, and the strings through
        // writeString.
        dest.writeValue(this.produto);
        dest.writeString(this.representante);
        dest.writeValue(this.preposto);
        dest.writeString(this.token);
        dest.writeString(this.device);
        dest.writeString(this.androidId);
        dest.writeString(this.nome);
        dest.writeString(this.email);
        dest.writeValue(this.versionCode);
        dest.writeString(this.telefone);
        dest.writeString(this.timeZoneId);
    }

    /**
     * Mirrors writeToParcel field by field. It bypasses the product choice above, so the id stays
     * what was parceled.
     */
    protected SincRequest(Parcel in) {
        this.cnpj = in.readString();
        this.produto = (Long) in.readValue(Long.class.getClassLoader());
        this.representante = in.readString();
        this.preposto = (Integer) in.readValue(Integer.class.getClassLoader());
        this.token = in.readString();
        this.device = in.readString();
        this.androidId = in.readString();
        this.nome = in.readString();
        this.email = in.readString();
        this.versionCode = (Integer) in.readValue(Integer.class.getClassLoader());
        this.telefone = in.readString();
        this.timeZoneId = in.readString();
    }
}
