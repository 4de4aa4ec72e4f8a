/*
 * ArrayAdapter that also carries an int idPai, set by two constructors or by the setter and 0
 * otherwise. All other constructors pass straight to ArrayAdapter. The type parameter is named
 * Object, so inside this class Object means the element type, not java.lang.Object.
 */
package br.com.midatec.util;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

public class MyArrayAdapter<Object> extends ArrayAdapter<Object> {

	public int getIdPai() {
		return idPai;
	}

	public void setIdPai(int idPai) {
		this.idPai = idPai;
	}

	private int idPai;
	public MyArrayAdapter(Context context, int resource, int textViewResourceId,
			Object[] objects) {
		super(context, resource, textViewResourceId, objects);
	}
	public MyArrayAdapter(Context context, int resource) {
		super(context, resource);
	}
	public MyArrayAdapter(Context context, int resource, int textViewResourceId,
			List<Object> objects) {
		super(context, resource, textViewResourceId, objects);
	}
	public MyArrayAdapter(Context context, int resource, Object[] objects) {
		super(context, resource, objects);
	}
	public MyArrayAdapter(Context context, int resource, int textViewResourceId) {
		super(context, resource, textViewResourceId);
	}
	public MyArrayAdapter(Context context, int resource, List<Object> objects) {
		super(context, resource, objects);
	}

	public MyArrayAdapter(Context context, int resource, Object[] objects, int idPai) {
		super(context, resource, objects);
		this.idPai = idPai;
	}
	
	public MyArrayAdapter(Context context, int resource, List<Object> objects, int idPai) {
		super(context, resource, objects);
		this.idPai = idPai;
	}



}
