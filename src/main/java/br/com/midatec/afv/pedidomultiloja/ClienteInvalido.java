/*
 * Holds one customer that failed multi-store validation, together with the reason. It is
 * Parcelable so a list of them can travel between Android components. It can be built from raw
 * fields or from a Cliente. Equality compares only the codigo.
 */
package br.com.midatec.afv.pedidomultiloja;

import android.os.Parcel;
import android.os.Parcelable;

import br.com.midatec.afv.dados.Cliente;

public class ClienteInvalido implements Parcelable {

	private String codigo;
	private String nome;
	private String cgccpf;
	private String motivo;

	public ClienteInvalido(String codigo, String nome, String cgccpf, String motivo) {
		this.codigo = codigo;
		this.nome = nome;
		this.cgccpf = cgccpf;
		this.motivo = motivo;
	}

	public ClienteInvalido(Cliente cliente, String motivo) {
		// For a pessoa física the razão social becomes the name; otherwise the nome fantasia is
		// used.
		this(cliente.getCodigoCliente(),
				 (cliente.isPessoaFisica() ? cliente.getRazaoSocial() : cliente.getNomeFantasia()),
				 cliente.getCgccpf(),
				 motivo);
	}

	@Override
	public boolean equals(Object o) {
		// Only another ClienteInvalido passes this test, so a plain Cliente argument returns
		// false; among ClienteInvalido objects only codigo is compared.
		if ((o instanceof Cliente || o instanceof ClienteInvalido) && o instanceof ClienteInvalido) {
			ClienteInvalido ci = (ClienteInvalido) o;
			return ci.getCodigo().equals(this.codigo);
		}

		return false;
	}

	public String getCgccpf() {
		return cgccpf;
	}

	public String getCodigo() {
		return codigo;
	}

	public String getMotivo() {
		return motivo;
	}

	public String getNome() {
		return nome;
	}

	public void setCgccpf(String cgccpf) {
		this.cgccpf = cgccpf;
	}

	public void setCodigo(String codigo) {
		this.codigo = codigo;
	}

	public void setMotivo(String motivo) {
		this.motivo = motivo;
	}

	public void setNome(String nome) {
		this.nome = nome;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The write order here must match the read order in the Parcel constructor, or the fields
		// come back swapped.
		dest.writeString(codigo);
		dest.writeString(nome);
		dest.writeString(cgccpf);
		dest.writeString(motivo);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Reads the four strings in exactly the order writeToParcel wrote them.
	 */
	protected ClienteInvalido(Parcel in) {
		codigo = in.readString();
		nome = in.readString();
		cgccpf = in.readString();
		motivo = in.readString();
	}

	/**
	 * Parcelable requires this CREATOR to rebuild single instances and arrays from a Parcel.
	 */
	public static final Creator<ClienteInvalido> CREATOR = new Creator<ClienteInvalido>() {
		@Override
		public ClienteInvalido createFromParcel(Parcel source) {
			return new ClienteInvalido(source);
		}

		@Override
		public ClienteInvalido[] newArray(int size) {
			return new ClienteInvalido[size];
		}
	};
}
