/*
 * A menu node that carries its own list of IaraMenuItem children and can be passed between
 * activities as a Parcel, subtree included.
 */
package br.com.midatec.afv.iara;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class IaraMenu extends Menu implements Parcelable {

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Parcel layout is the Menu fields, then a flag byte (0 for a null list, 1 otherwise),
		// then the list; the Parcel constructor reads in this order, which keeps a null list null
		// instead of making it empty.
		super.writeToParcel(dest, flags);

		if(itens == null){
			dest.writeByte((byte) 0);
		}else{
			dest.writeByte((byte) 1);
			dest.writeList(itens);
		}
	}

	public static final Creator<IaraMenu> CREATOR = new Creator<IaraMenu>() {
		@Override
		public IaraMenu createFromParcel(Parcel source) {
			return new IaraMenu(source);
		}

		@Override
		public IaraMenu[] newArray(int size) {
			return new IaraMenu[size];
		}
	};

	private List<IaraMenuItem> itens = null;

	public IaraMenu(String id, String title) {
		super(id, title);
	}

	/**
	 * Unlike the four-argument constructor, this one derives the description from the item list.
	 */
	public IaraMenu(String id, String title, List<IaraMenuItem> itens) {
		this(id, title);

		setItens(itens);
		createDescriptionByList(this);
	}

	public IaraMenu(String id, String title, String description, List<IaraMenuItem> itens) {
		super(id, title, description);
		setItens(itens);
	}

	public List<IaraMenuItem> getItens() {
		return itens;
	}

	public void setItens(List<IaraMenuItem> itens) {
		this.itens = itens;
	}

	private IaraMenu(Parcel in){
		super(in);
		if(in.readByte() == 1){
			itens = new ArrayList();
			in.readList(itens, IaraMenuItem.class.getClassLoader());

		}else{
			itens = null;
		}

	}
}
