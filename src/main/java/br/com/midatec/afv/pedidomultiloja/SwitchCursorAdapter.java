/*
 * Adapter that shows a single row with a numeric-keyboard switch. The initial state comes from the
 * listener, and every change is forwarded back to it. A tap anywhere on the row toggles the
 * switch.
 */
package br.com.midatec.afv.pedidomultiloja;

import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import androidx.appcompat.widget.SwitchCompat;
import androidx.cursoradapter.widget.CursorAdapter;

import br.com.midatec.afv.R;

public class SwitchCursorAdapter extends CursorAdapter implements CompoundButton.OnCheckedChangeListener{

    private final ISwitchCursorListener mListener;

    public SwitchCursorAdapter(Context context, Cursor c, ISwitchCursorListener listener) {
        // Flags 0: the adapter registers no auto-requery or content observer on the cursor.
        super(context, c, 0);
        this.mListener = listener;
    }

    /**
     * Retorna um adapter com um cursor de uma única linha
     * @param context Context
     * @return SwitchCursorAdapter
     */
    public static SwitchCursorAdapter fromDefaultCursor(Context context, ISwitchCursorListener listener) {
        // CursorAdapter requires an _id column; the single row gets getCount() taken before the
        // add, so its _id is "0".
        final MatrixCursor cursor = new MatrixCursor(new String[] {"_id"});
        cursor.addRow(new String[]{String.valueOf(cursor.getCount())});
        return new SwitchCursorAdapter(context, cursor, listener);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        final SwitchCompat switchCompat = view.findViewById(R.id.switch_multiloja_teclado_numerico);

        // On the first bind the state is set before this adapter is registered as the change
        // listener, so this initial setChecked is not reported.
        switchCompat.setChecked(mListener.isTecladoNumerico());

        view.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                // Toggling through setChecked fires onCheckedChanged, so a row tap reaches the
                // listener just as a direct tap on the switch does.
                switchCompat.setChecked(!switchCompat.isChecked());
            }
        });

        switchCompat.setOnCheckedChangeListener(this);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {

        return LayoutInflater.from(parent.getContext())
                .inflate(R.layout.multiloja_switch_teclado_numerico, parent, false);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (mListener != null) mListener.onCheckedChanged(buttonView, isChecked);
    }
}
