/*
 * Carries the sync settings: representative, server and login data, FTP folders, company, e-mail
 * credentials and several day limits. It can be passed between Android components as a Parcelable.
 * writeToParcel and the Parcel constructor must write and read the same fields in the same order
 * with the same types. A new field therefore has to go into both at the same position.
 */
package br.com.midatec.sinc.model;

import android.os.Parcel;
import android.os.Parcelable;

public class Parametros implements Parcelable {
    /**
     * All fields are public and mutable, and every setting is read and written directly without
     * accessors.
     */
    public String nomeRepresentante, codigoRepresentante, servidor, usuario, senha, pastaRecepcao,
            pastaEnvio, login, senhaLogin, senhaAutorizacao;

    //Dados Ftp
    public String recebimentoFTP, envioFTP;

    public String emailRepres, telefoneRepres;

    //Dados Empresas
    public String codigoEmpresa, nomeEmpresa, cnpjEmpresa, empresaPadrao;

    //Dados Email
    public String loginEmail, senhaEmail;
    public String data, hora, apagaParametro,
            pastaRepresentantePadrao, utilizaAFVPreposto;
    public int porta, preposto, diasMaxConexao, diasCarencia,justificaTitAtrasado;
    public boolean moduloFTPAtivo;

    /**
     * Shows the company name, which is null until nomeEmpresa is set.
     */
    @Override
    public String toString() {
        return nomeEmpresa;
    }

    /**
     * Android uses this to rebuild instances, and it hands the parcel to the protected
     * constructor.
     */
    public static final Parcelable.Creator<Parametros> CREATOR = new Parcelable.Creator<Parametros>() {
        @Override
        public Parametros createFromParcel(Parcel source) {
            return new Parametros(source);
        }

        @Override
        public Parametros[] newArray(int size) {
            return new Parametros[size];
        }
    };

    /**
     * Leaves every string null, every int at zero and moduloFTPAtivo false.
     */
    public Parametros() {
    }



    @Override
    public int describeContents() {
        // Zero because the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order differs from the declaration order (porta comes right after servidor),
        // and the reading constructor must follow this order, not the declarations.
        dest.writeString(this.nomeRepresentante);
        dest.writeString(this.codigoRepresentante);
        dest.writeString(this.servidor);
        dest.writeInt(this.porta);
        dest.writeString(this.usuario);
        dest.writeString(this.senha);
        dest.writeString(this.pastaRecepcao);
        dest.writeString(this.pastaEnvio);
        dest.writeString(this.login);
        dest.writeString(this.senhaLogin);
        dest.writeString(this.senhaAutorizacao);
        dest.writeInt(this.preposto);
        dest.writeString(this.recebimentoFTP);
        dest.writeString(this.envioFTP);
        dest.writeString(this.emailRepres);
        dest.writeString(this.telefoneRepres);
        dest.writeString(this.nomeEmpresa);
        dest.writeString(this.codigoEmpresa);
        dest.writeString(this.empresaPadrao);
        dest.writeInt(this.diasMaxConexao);
        dest.writeString(this.cnpjEmpresa);
        dest.writeString(this.loginEmail);
        dest.writeString(this.senhaEmail);
        dest.writeString(this.apagaParametro);
        // Parcel has no boolean writer here, so the flag goes out as byte 1 or 0 and is read back
        // as nonzero means true.
        dest.writeByte(this.moduloFTPAtivo ? (byte) 1 : (byte) 0);
        dest.writeString(this.pastaRepresentantePadrao);
        dest.writeString(this.utilizaAFVPreposto);
        dest.writeString(this.data);
        dest.writeString(this.hora);
        dest.writeInt(this.diasCarencia);
        dest.writeInt(this.justificaTitAtrasado);
    }

    /**
     * Fills only the server, FTP, folder, preposto flag and date/time fields; the rest keep their
     * defaults, as with the empty constructor.
     */
    public Parametros(String servidor, int porta, String usuario, String senha, String envioFTP, String recebimentoFTP, String pastaRepresentantePadrao, String utilizaAFVPreposto, String data, String hora) {
        this.servidor = servidor;
        this.porta = porta;
        this.usuario = usuario;
        this.senha = senha;
        this.envioFTP = envioFTP;
        this.recebimentoFTP = recebimentoFTP;
        this.pastaRepresentantePadrao = pastaRepresentantePadrao;
        this.utilizaAFVPreposto = utilizaAFVPreposto;
        this.data = data;
        this.hora = hora;

    }

    /**
     * Reads in exactly the write order. A missing or swapped read would shift every later field
     * and mix strings with ints.
     */
    protected Parametros(Parcel in) {
        this.nomeRepresentante = in.readString();
        this.codigoRepresentante = in.readString();
        this.servidor = in.readString();
        this.porta = in.readInt();
        this.usuario = in.readString();
        this.senha = in.readString();
        this.pastaRecepcao = in.readString();
        this.pastaEnvio = in.readString();
        this.login = in.readString();
        this.senhaLogin = in.readString();
        this.senhaAutorizacao = in.readString();
        this.preposto = in.readInt();
        this.recebimentoFTP = in.readString();
        this.envioFTP = in.readString();
        this.emailRepres = in.readString();
        this.telefoneRepres = in.readString();
        this.nomeEmpresa = in.readString();
        this.codigoEmpresa = in.readString();
        this.empresaPadrao = in.readString();
        this.diasMaxConexao = in.readInt();
        this.cnpjEmpresa = in.readString();
        this.loginEmail = in.readString();
        this.senhaEmail = in.readString();
        this.apagaParametro = in.readString();
        this.moduloFTPAtivo = in.readByte() != 0;
        this.pastaRepresentantePadrao = in.readString();
        this.utilizaAFVPreposto = in.readString();
        this.data = in.readString();
        this.hora = in.readString();
        this.diasCarencia = in.readInt();
        this.justificaTitAtrasado = in.readInt();
    }
}
