/*
 * Describes one stored invoice document by order, client, company, invoice number and file name,
 * and can give a File pointing at it. The base directory comes from ApplicationPath. It is a
 * Parcelable, writing and reading its five strings in the same order. Unlike Faturamento, equals
 * and hashCode take in all five fields, file name included.
 */
package br.com.midatec.afv.dados;

import android.os.Parcel;
import android.os.Parcelable;

import br.com.midatec.afv.app.ApplicationPath;
import br.com.midatec.util.FormatUtil;
import br.com.midatec.util.Objects;

import java.io.File;

public class FaturamentoDocumento implements Parcelable {

    private String arquivo;
    private String codigoCliente;
    private String empresa;
    private String notaFiscal;
    private String numeroPedido;

    public FaturamentoDocumento(String numeroPedido, String codigoCliente, String empresa,
                                String notaFiscal, String arquivo) {
        this.numeroPedido = numeroPedido;
        this.codigoCliente = codigoCliente;
        this.empresa = empresa;
        this.notaFiscal = notaFiscal;
        this.arquivo = arquivo;
    }

    /**
     * All five fields must match, so two entries for the same invoice with different file names
     * are different documents.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        FaturamentoDocumento that = (FaturamentoDocumento) o;

        if (!Objects.equals(numeroPedido, that.numeroPedido))
            return false;
        if (!Objects.equals(codigoCliente, that.codigoCliente))
            return false;
        if (!Objects.equals(empresa, that.empresa)) return false;
        if (!Objects.equals(notaFiscal, that.notaFiscal)) return false;
        return Objects.equals(arquivo, that.arquivo);
    }

    public String getArquivo() {
        return arquivo;
    }

    public String getCodigoCliente() {
        return codigoCliente;
    }

    /**
     * Takes the invoice directory from the ApplicationPath singleton and passes it through
     * FormatUtil.removeEndDirSeparator. It then adds one "/" and the file name. arquivo must not
     * be null, as String.concat throws NullPointerException on a null argument. The file itself
     * need not exist; only the File object is built.
     */
    public File getDocumentoFile() {
        return new File(FormatUtil.removeEndDirSeparator(ApplicationPath.getInstance().getPathFaturamentos())
                .concat("/").concat(getArquivo()));
    }

    public String getEmpresa() {
        return empresa;
    }

    public String getNotaFiscal() {
        return notaFiscal;
    }

    public String getNumeroPedido() {
        return numeroPedido;
    }

    @Override
    public int hashCode() {
        // Uses the same five fields as equals, keeping the hash contract.
        return Objects.hash(numeroPedido, codigoCliente, empresa, notaFiscal, arquivo);
    }

    public void setArquivo(String arquivo) {
        this.arquivo = arquivo;
    }

    public void setCodigoCliente(String codigoCliente) {
        this.codigoCliente = codigoCliente;
    }

    public void setEmpresa(String empresa) {
        this.empresa = empresa;
    }

    public void setNotaFiscal(String notaFiscal) {
        this.notaFiscal = notaFiscal;
    }

    public void setNumeroPedido(String numeroPedido) {
        this.numeroPedido = numeroPedido;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order matches both the public constructor and the Parcel constructor below; a
        // change in either method must be made in the other.
        dest.writeString(this.numeroPedido);
        dest.writeString(this.codigoCliente);
        dest.writeString(this.empresa);
        dest.writeString(this.notaFiscal);
        dest.writeString(this.arquivo);
    }

    protected FaturamentoDocumento(Parcel in) {
        this.numeroPedido = in.readString();
        this.codigoCliente = in.readString();
        this.empresa = in.readString();
        this.notaFiscal = in.readString();
        this.arquivo = in.readString();
    }

    public static final Creator<FaturamentoDocumento> CREATOR = new Creator<FaturamentoDocumento>() {
        @Override
        public FaturamentoDocumento createFromParcel(Parcel source) {
            return new FaturamentoDocumento(source);
        }

        @Override
        public FaturamentoDocumento[] newArray(int size) {
            return new FaturamentoDocumento[size];
        }
    };
}
