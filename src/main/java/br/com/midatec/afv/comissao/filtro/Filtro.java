/*
 * Holds one filter option as a name plus a selected flag, with chained setters. It can be written
 * to and rebuilt from a Parcel, so lists of it fit in a Bundle.
 */
package br.com.midatec.afv.comissao.filtro;

import android.os.Parcel;
import android.os.Parcelable;

public class Filtro implements Parcelable
{
	private        String  eventName;
	private        boolean isSeleted;

	public Filtro() {
	}

	public String getEventName() {
		return eventName;
	}

	public Filtro setEventName(String eventName) {
		this.eventName = eventName;
		return this;
	}

	public boolean isSeleted() {
		return isSeleted;
	}

	public Filtro setSeleted(boolean seleted) {
		isSeleted = seleted;
		return this;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		dest.writeString(this.eventName);
		// The flag is stored as one byte: 1 when selected, 0 otherwise.
		dest.writeByte(this.isSeleted ? (byte) 1 : (byte) 0);
	}

	/**
	 * Reads the fields in the order writeToParcel writes them, string then byte. Changing one side
	 * without the other corrupts the rebuilt object.
	 */
	protected Filtro(Parcel in)
	{
		this.eventName = in.readString();
		this.isSeleted = in.readByte() != 0;
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	public static final Creator<Filtro> CREATOR = new Creator<Filtro>()
	{
		@Override
		public Filtro createFromParcel(Parcel source)
		{
			return new Filtro(source);
		}

		@Override
		public Filtro[] newArray(int size)
		{
			return new Filtro[size];
		}
	};

	/**
	 * Equality and hashCode use only eventName. Two options with the same name are equal whatever
	 * their selection, and two null names are also equal.
	 */
	@Override
	public boolean equals(Object o)
	{
		if (this == o)
		{
			return true;
		}
		if (o == null || getClass() != o.getClass())
		{
			return false;
		}

		Filtro filtro = (Filtro) o;

		if (eventName != null ? !eventName.equals(filtro.eventName) : filtro.eventName != null)
		{
			return false;
		}

		return true;
	}

	@Override
	public int hashCode()
	{
		return eventName != null ? eventName.hashCode() : 0;
	}
}
