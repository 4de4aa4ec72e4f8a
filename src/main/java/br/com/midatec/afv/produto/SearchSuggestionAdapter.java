/*
 * Cursor adapter for the product search suggestion dropdown: newView inflates the suggestion row,
 * and bindView fills its two text views from the cursor's SearchManager text-1 and text-2 columns.
 * refill swaps in a new cursor for each query.
 */
package br.com.midatec.afv.produto;

import android.app.SearchManager;
import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cursoradapter.widget.CursorAdapter;

import br.com.midatec.afv.R;

public class SearchSuggestionAdapter extends CursorAdapter {

    public SearchSuggestionAdapter(Context context, Cursor cursor) {
        // Flags 0: no automatic requery or content observer, so updates come only through refill.
        super(context, cursor, 0);
    }


    @Override
    public void bindView(View view, Context context, Cursor cursor) {

        RelativeLayout vg = (RelativeLayout) view;

        TextView tv1 = (TextView) vg.findViewById(R.id.textViewTipo);
        TextView tv2 = (TextView) vg.findViewById(R.id.textCodigo);

        // The cursor must provide both suggestion columns.
        int id_text1 = cursor.getColumnIndex(SearchManager.SUGGEST_COLUMN_TEXT_1);
        int id_text2= cursor.getColumnIndex(SearchManager.SUGGEST_COLUMN_TEXT_2);

        tv1.setText(cursor.getString(id_text1));
        tv2.setText(cursor.getString(id_text2));
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup viewGroup) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View v = inflater.inflate(R.layout.layout_produto_search_suggestion, viewGroup, false);
        return v;
    }

    public void refill(Context ctx, Cursor c) {
        // changeCursor closes the previous cursor.
        this.changeCursor(c);
    }
}
