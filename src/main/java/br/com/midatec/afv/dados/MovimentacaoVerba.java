/*
 * Records a transfer of an amount from one representative to another: origin and destination
 * codes, date, history text, amount and a sent flag, identified by its own code. The Representante
 * objects are optional companions to the codes. Display names fall back from name to code to empty
 * text, depending on which is set. Equality and hashing rest on the identifying code alone, and
 * the whole record, including both Representante objects, travels as a Parcelable.
 */
package br.com.midatec.afv.dados;

import android.os.Parcel;
import android.os.Parcelable;

import br.com.midatec.sinc.model.Representante;
import br.com.midatec.util.Objects;
import br.com.midatec.util.StringUtils;
import br.com.midatec.util.Utils;

public class MovimentacaoVerba implements Parcelable {

	private String codigo;

	/**
	 * The object and the code are kept separately and nothing here keeps them in sync; setting one
	 * leaves the other as it was.
	 */
	private Representante representanteOrigem;
	private String codigoRepresentanteOrigem;

	private Representante representanteDestino;
	private String codigoRepresentanteDestino;

	private String data;
	private String historico;
	private double valor;
	/**
	 * Sent flag stored as text; only "S" counts as sent in isEnviado.
	 */
	private String enviado;

	/**
	 * A fresh record gets its identifying code from Utils.getIdData and starts as not sent, with
	 * "N".
	 */
	public MovimentacaoVerba() {
		codigo = Utils.getIdData();
		enviado = "N";
	}

	/**
	 * Sets only the codes and plain fields; both Representante objects stay null, so the name
	 * getters return empty text until those objects are set.
	 */
	public MovimentacaoVerba(String codigoRepresentanteOrigem,
							 String codigoRepresentanteDestino,
							 String data,
							 String historico,
							 String codigo,
							 double valor,
							 String enviado) {
		this.codigoRepresentanteOrigem = codigoRepresentanteOrigem;
		this.codigoRepresentanteDestino = codigoRepresentanteDestino;
		this.data = data;
		this.historico = historico;
		this.codigo = codigo;
		this.valor = valor;
		this.enviado = enviado;
	}

	/**
	 * A null representative gives an empty string, and one whose name is null or empty gives its
	 * code instead; e.g. name "" with code "12" returns "12".
	 */
	private String getNomeRepresentante(Representante origem) {
		if(origem != null) {
			if(StringUtils.isNullOrEmpty(origem.getNome())){
				return origem.getCodigo();
			}else{
				return origem.getNome();
			}
		}

		return "";
	}

	@Override
	public boolean equals(Object o) {
		// Requires the exact same class, so a subclass instance never equals a base instance even
		// with the same code.
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		MovimentacaoVerba that = (MovimentacaoVerba) o;

		return codigo.equals(that.codigo);
	}

	public String getCodigo() {
		return codigo;
	}

	public String getCodigoRepresentanteDestino() {
		return codigoRepresentanteDestino;
	}

	public String getCodigoRepresentanteOrigem() {
		return codigoRepresentanteOrigem;
	}

	public String getData() {
		return data;
	}

	public String getEnviado() {
		return enviado;
	}

	public String getHistorico() {
		return historico;
	}

	public String getNomeRepresentanteDestino() {
		return getNomeRepresentante(representanteDestino);
	}

	public String getNomeRepresentanteOrigem() {
		return getNomeRepresentante(representanteOrigem);
	}

	public Representante getRepresentanteDestino() {
		return representanteDestino;
	}

	public Representante getRepresentanteOrigem() {
		return representanteOrigem;
	}

	public double getValor() {
		return valor;
	}

	@Override
	public int hashCode() {
		// Built from the same code that equals compares, so equal records land in the same hash
		// bucket.
		return Objects.hash(codigo);
	}

	public boolean isEnviado() {
		return "S".equals(enviado);
	}

	public void setCodigo(String codigo) {
		this.codigo = codigo;
	}

	public void setCodigoRepresentanteDestino(
			String codigoRepresentanteDestino) {
		this.codigoRepresentanteDestino = codigoRepresentanteDestino;
	}

	public void setCodigoRepresentanteOrigem(
			String codigoRepresentanteOrigem) {
		this.codigoRepresentanteOrigem = codigoRepresentanteOrigem;
	}

	public void setData(String data) {
		this.data = data;
	}

	public void setEnviado(String enviado) {
		this.enviado = enviado;
	}

	public void setHistorico(String historico) {
		this.historico = historico;
	}

	public void setRepresentanteDestino(Representante representanteDestino) {
		this.representanteDestino = representanteDestino;
	}

	public void setRepresentanteOrigem(Representante representanteOrigem) {
		this.representanteOrigem = representanteOrigem;
	}

	public void setValor(double valor) {
		this.valor = valor;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Both Representante objects go first with their class recorded, so either may be null;
		// the Parcel constructor must read these nine values in this order.
		dest.writeParcelable(this.representanteOrigem, flags);
		dest.writeParcelable(this.representanteDestino, flags);
		dest.writeString(this.codigoRepresentanteOrigem);
		dest.writeString(this.codigoRepresentanteDestino);
		dest.writeString(this.data);
		dest.writeString(this.historico);
		dest.writeString(this.codigo);
		dest.writeDouble(this.valor);
		dest.writeString(this.enviado);
	}

	protected MovimentacaoVerba(Parcel in) {
		this.representanteOrigem = in.readParcelable(Representante.class.getClassLoader());
		this.representanteDestino = in.readParcelable(Representante.class.getClassLoader());
		this.codigoRepresentanteOrigem = in.readString();
		this.codigoRepresentanteDestino = in.readString();
		this.data = in.readString();
		this.historico = in.readString();
		this.codigo = in.readString();
		this.valor = in.readDouble();
		this.enviado = in.readString();
	}

	public static final Creator<MovimentacaoVerba> CREATOR = new Creator<MovimentacaoVerba>() {
		@Override
		public MovimentacaoVerba createFromParcel(Parcel source) {
			return new MovimentacaoVerba(source);
		}

		@Override
		public MovimentacaoVerba[] newArray(int size) {
			return new MovimentacaoVerba[size];
		}
	};
}
