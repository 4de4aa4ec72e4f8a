/*
 * Size group used as a product filter: apply keeps products whose size text equals this group's
 * description. It is Parcelable through CREATOR and the private Parcel constructor handled by
 * AbstractGrupo.
 */
package br.com.midatec.afv.produto;

import android.os.Parcel;
import android.os.Parcelable;

import br.com.midatec.afv.dados.AbstractGrupo;
import br.com.midatec.util.StringUtils;

public class Tamanho extends AbstractGrupo<AbsProduto> {

	public static final Parcelable.Creator<Tamanho> CREATOR = new Parcelable.Creator<Tamanho>() {
		@Override
		public Tamanho createFromParcel(Parcel source) {
			return new Tamanho(source);
		}

		@Override
		public Tamanho[] newArray(int size) {
			return new Tamanho[size];
		}
	};

	public Tamanho(String cod, String desc) {
		super(cod, desc);
	}

	@Override
	public boolean apply(AbsProduto itemTabela) {
		// Null items and blank sizes never match; the comparison is exact and case-sensitive.
		if(itemTabela != null && !StringUtils.isNullOrEmpty(itemTabela.getProduto().getTamanho())){
			return itemTabela.getProduto().getTamanho().equals(getDescricao());
		}
		return false;
	}
	private Tamanho(Parcel in) {
		super(in);
	}
}
