/*
 * Gives every RecyclerView item the same offset on all four sides, so neighbouring cards end up
 * separated by twice the configured space and the list edges by once.
 */
package br.com.midatec.afv.dashboard;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class SpacesItemDecoration extends RecyclerView.ItemDecoration {

	private final int mSpace;

	public SpacesItemDecoration(int space) {
		this.mSpace = space;
	}

	@Override
	public void getItemOffsets(Rect outRect, View view,
			RecyclerView parent, RecyclerView.State state) {

		outRect.top = mSpace;
		outRect.left = mSpace;
		outRect.right = mSpace;
		outRect.bottom = mSpace;

		if (parent.getChildAdapterPosition(view) == 0)
			outRect.top = mSpace;
	}
}
