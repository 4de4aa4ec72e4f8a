/*
 * Turns a search-suggestion cursor into list rows of two kinds. A row whose _ID is "-1" uses the
 * item_search_emitir layout, with a switch that mirrors the listener's numeric-keyboard setting.
 * Other rows show the code, description, stock, pack and picture from the SUGGEST_ columns. Switch
 * changes, from a tap on the switch or a click on its row, go through onCheckedChanged to the
 * ISwitchCursorListener. refill swaps in a new cursor through changeCursor.
 */
package br.com.midatec.afv.produto;

import android.content.Context;
import android.database.Cursor;
import android.provider.BaseColumns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.cursoradapter.widget.CursorAdapter;

import br.com.midatec.afv.R;
import br.com.midatec.afv.parametro.Param;
import br.com.midatec.afv.pedidomultiloja.ISwitchCursorListener;

import com.squareup.picasso.Picasso;

import java.io.File;

public class ItemSearchSuggestionAdapter extends CursorAdapter implements CompoundButton.OnCheckedChangeListener {
    final private ISwitchCursorListener mListener;

    public static final String SUGGEST_PRODUCT_ID = "product_ID";
    public static final String
            SUGGEST_PRODUCT_DESCRIPTION = "product_description",
            SUGGEST_PRODUCT_STOCK = "product_stock",
            SUGGEST_PRODUCT_PACK = "product_pack",
            SUGGEST_PRODUCT_IMAGE = "product_image";

    public ItemSearchSuggestionAdapter(Context context, Cursor c, ISwitchCursorListener listener) {
        super(context, c, 0);
        mListener = listener;
    }

    private void carregaFoto(ImageView imageView, final String img) {
        File file = new File(img);

        // An existing file is scaled to the view and center-cropped; a missing one is replaced by
        // a generic image drawable.
        if (file.exists()) {
            Picasso.get().load(file).fit().centerCrop().into(imageView);
        } else {
            Picasso.get().load(R.drawable.ic_image_white_64dp).into(imageView);
        }
    }

    /**
     * Example: an _ID of "-1" gives type 0 (switch row) and any other id gives type 1 (product
     * row); with getViewTypeCount at 2, recycled views are reused only for rows of the same type.
     */
    private int getItemViewType(Cursor c) {
        return getString(c, BaseColumns._ID).equals("-1") ? 0 : 1;
    }

    /**
     * Every column read this way must be present in the cursor.
     */
    private String getString(Cursor mCursor, String column) {
        int index = mCursor.getColumnIndex(column);
        return mCursor.getString(index);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // Here the switch row is recognized by position 0, while newView picks its layout by _ID
        // "-1", so the cursor is expected to put that row first.
        if (cursor.getPosition() == 0) {
            final SwitchCompat switch1 = view.findViewById(R.id.switch_teclado);

            switch1.setChecked(mListener.isTecladoNumerico());
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A click anywhere on the row toggles the switch, which fires the same change
                    // listener as a direct tap.
                    switch1.setChecked(!switch1.isChecked());
                }
            });

            switch1.setOnCheckedChangeListener(this);
            return;
        }

        TextView descricao = view.findViewById(R.id.text_produto);
        // The row text reads as the code, " - ", then the description.
        descricao.setText(getString(cursor, SUGGEST_PRODUCT_ID) + " - " + getString(cursor, SUGGEST_PRODUCT_DESCRIPTION));

        TextView estoque = view.findViewById(R.id.text_estoque);
        estoque.setText(getString(cursor, SUGGEST_PRODUCT_STOCK));
        // stock container, hidden when the parameters hide the stock
        view.findViewById(R.id.layout_estoque_sugestao).setVisibility(Param.getParam().isEscondeEstoque() ? View.GONE : View.VISIBLE);

        TextView embalagem = view.findViewById(R.id.text_embalagem);
        embalagem.setText(getString(cursor, SUGGEST_PRODUCT_PACK));

        ImageView imageView = view.findViewById(R.id.image_view_produto);
        carregaFoto(imageView, getString(cursor, SUGGEST_PRODUCT_IMAGE));
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return LayoutInflater.from(context).inflate(
                getString(cursor, BaseColumns._ID).equals("-1") ? R.layout.item_search_emitir : R.layout.fragment_produto_item,
                parent, false);
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        if (mListener != null)
            mListener.onCheckedChanged(compoundButton, b);
    }

    public void refill(Cursor cursor) {
        // CursorAdapter.changeCursor also closes the previous cursor.
        changeCursor(cursor);
    }

    @Override
    public int getItemViewType(int position) {
        return getItemViewType((Cursor) getItem(position));
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }
}
