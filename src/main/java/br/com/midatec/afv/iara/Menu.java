package br.com.midatec.afv.iara;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * What IARA menus and their entries share: an id, a title and a description. Subclasses write
 * these fields first in their parcels.
 */
public abstract class Menu implements Parcelable {

	private String id;
	private String title;
	private String description;

	public Menu(String id, String title) {
		this(id, title, null);
	}

	public Menu(String id, String title, String description) {
		this.id = id;
		this.title = title;
		this.description = description;
	}

	protected Menu(Parcel in) {
		id = in.readString();
		title = in.readString();
		description = in.readString();
	}

	/**
	 * Makes this entry's description the titles of the menu's items, separated by commas.
	 */
	protected void createDescriptionByList(IaraMenu menu) {
		StringBuilder sb = new StringBuilder();
		List<IaraMenuItem> itens = menu == null ? null : menu.getItens();
		if (itens != null) {
			for (IaraMenuItem item : itens) {
				if (sb.length() > 0) {
					sb.append(", ");
				}
				sb.append(item.getTitle());
			}
		}
		description = sb.toString();
	}

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getDescription() {
		return description;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeString(title);
		dest.writeString(description);
	}
}
