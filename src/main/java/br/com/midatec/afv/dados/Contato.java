/*
 * Holds a contact's personal and professional details as strings and treats two contacts as the
 * same when their names match ignoring case. equals and hashCode both use the lower-cased nome, so
 * hash-based collections treat contacts with the same name as one regardless of codigo. It is
 * copied field by field through clone and moved between Android components as a Parcelable.
 */
package br.com.midatec.afv.dados;

import android.os.Parcel;
import android.os.Parcelable;

public class Contato implements Parcelable {

    private String codigo;
    private String nome;
    private String hobby;
    private String time;
    private String telefone;
    private String aniversario;
    private String cargo;
    private String email;
    private String razaoSocial;

    /**
     * Uses getClass, so a subclass instance never equals a plain Contato. toLowerCase follows the
     * default locale. Example: "Ana" and "ANA" with different codigo are equal; two null names are
     * equal; a null and a non-null name are not.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;
        Contato contato = (Contato) obj;
        if (nome != null) {
            return contato.nome != null && nome.toLowerCase().equals(contato.nome.toLowerCase());
        } else {
            return contato.nome == null;
        }
    }

    @Override
    public int hashCode() {
        // Lower-cases the same way as equals, so names equal ignoring case hash alike; a null name
        // hashes to 0.
        return nome != null ? nome.toLowerCase().hashCode() : 0;
    }

    public String getAniversario() {
        return aniversario;
    }

    public String getCargo() {
        return cargo;
    }

    public String getCodigo() {
        return codigo;
    }

    public String getEmail() {
        return email;
    }

    public String getHobby() {
        return hobby;
    }

    public String getNome() {
        return nome;
    }

    public String getRazaoSocial() {
        return razaoSocial;
    }

    public String getTelefone() {
        return telefone;
    }

    public String getTime() {
        return time;
    }

    public void setAniversario(String aniversario) {
        this.aniversario = aniversario;
    }

    public void setCargo(String cargo) {
        this.cargo = cargo;
    }

    public void setCodigo(String codigo) {
        this.codigo = codigo;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setHobby(String hobby) {
        this.hobby = hobby;
    }

    public void setNome(String nome) {
        this.nome = nome;
    }

    public void setRazaoSocial(String razaoSocial) {
        this.razaoSocial = razaoSocial;
    }

    public void setTelefone(String telefone) {
        this.telefone = telefone;
    }

    public void setTime(String time) {
        this.time = time;
    }

    @Override
    public String toString() {
        // Returns the name alone, which may be null.
        return nome;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order must match the Parcel constructor; all nine fields are strings.
        dest.writeString(this.codigo);
        dest.writeString(this.nome);
        dest.writeString(this.hobby);
        dest.writeString(this.time);
        dest.writeString(this.telefone);
        dest.writeString(this.aniversario);
        dest.writeString(this.cargo);
        dest.writeString(this.email);
        dest.writeString(this.razaoSocial);
    }

    /**
     * Construtor com parametros
     */
    public Contato(String codigo, String nome, String hobby, String time, String telefone, String aniversario, String cargo, String email) {
        // razaoSocial is not a parameter here and stays null until setRazaoSocial is called.
        this.codigo = codigo;
        this.nome = nome;
        this.hobby = hobby;
        this.time = time;
        this.telefone = telefone;
        this.aniversario = aniversario;
        this.cargo = cargo;
        this.email = email;
    }

    public Contato() {
    }

    @Override
    public Contato clone(){
        // Copies all nine fields including razaoSocial; the copy equals the original because nome
        // is copied.
        Contato contato = new Contato();
        contato.setCodigo(this.codigo);
        contato.setNome(this.nome);
        contato.setHobby(this.hobby);
        contato.setTime(this.time);
        contato.setTelefone(this.telefone);
        contato.setAniversario(this.aniversario);
        contato.setCargo(this.cargo);
        contato.setEmail(this.email);
        contato.setRazaoSocial(this.razaoSocial);
        return  contato;
    }

    protected Contato(Parcel in) {
        this.codigo = in.readString();
        this.nome = in.readString();
        this.hobby = in.readString();
        this.time = in.readString();
        this.telefone = in.readString();
        this.aniversario = in.readString();
        this.cargo = in.readString();
        this.email = in.readString();
        this.razaoSocial = in.readString();
    }

    /**
     * Static CREATOR that Android looks up by name to rebuild a Contato through the Parcel
     * constructor.
     */
    public static final Parcelable.Creator<Contato> CREATOR = new Parcelable.Creator<Contato>() {
        @Override
        public Contato createFromParcel(Parcel source) {
            return new Contato(source);
        }

        @Override
        public Contato[] newArray(int size) {
            return new Contato[size];
        }
    };
}
