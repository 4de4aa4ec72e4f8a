/*
 * A value band from valorInicial to valorFinal, paired with the longest average payment term
 * allowed in that band. It is Parcelable so it can travel between Android components.
 * isPrazoMedioMaxValido checks a term against the cap only. Nothing here checks that valorInicial
 * is below valorFinal or picks which band applies to a value.
 */
package br.com.midatec.afv.dados;

import android.os.Parcel;
import android.os.Parcelable;

public class PrazoFaixaValor implements Parcelable {
	
	private double valorInicial;
	private double valorFinal;
	private int prazoMedioMax;

	public PrazoFaixaValor(double valorInicial, double valorFinal,
			int prazoMedioMax) {
		super();
		this.valorInicial = valorInicial;
		this.valorFinal = valorFinal;
		this.prazoMedioMax = prazoMedioMax;
	}

	public int getPrazoMedioMax() {
		return prazoMedioMax;
	}

	public double getValorFinal() {
		return valorFinal;
	}

	public double getValorInicial() {
		return valorInicial;
	}

	/**
	 * The check is inclusive: with prazoMedioMax 30, a term of 30 passes and 31 fails.
	 */
	public boolean isPrazoMedioMaxValido(int prazo) {
		return prazoMedioMax >= prazo;
	}

	public void setPrazoMedioMax(int prazoMedioMax) {
		this.prazoMedioMax = prazoMedioMax;
	}

	public void setValorFinal(double valorFinal) {
		this.valorFinal = valorFinal;
	}

	public void setValorInicial(double valorInicial) {
		this.valorInicial = valorInicial;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int i) {
		// The write order (two doubles, then the int) must match the reads in the Parcel
		// constructor below.
		parcel.writeDouble(valorInicial);
		parcel.writeDouble(valorFinal);
		parcel.writeInt(prazoMedioMax);
	}

	protected PrazoFaixaValor(Parcel parcel) {
		valorInicial = parcel.readDouble();
		valorFinal = parcel.readDouble();
		prazoMedioMax = parcel.readInt();
	}

	/**
	 * Android looks up this static CREATOR field by name to rebuild instances from a Parcel.
	 */
	public static final Creator<PrazoFaixaValor> CREATOR = new Creator<PrazoFaixaValor>() {
		@Override
		public PrazoFaixaValor createFromParcel(Parcel in) {
			return new PrazoFaixaValor(in);
		}

		@Override
		public PrazoFaixaValor[] newArray(int size) {
			return new PrazoFaixaValor[size];
		}
	};
}
