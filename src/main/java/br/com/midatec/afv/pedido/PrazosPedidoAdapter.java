/*
 * Binds a list of date strings to rows that each hold one text field, so each row edits one
 * payment term of an order. The user can type digits, which a TextWatcher masks into dd/MM/yyyy
 * and clamps, or double-tap the field to open a DatePickerDialog. Both paths write the formatted
 * text back into the same shared list at the row's position, so getDatas reflects every edit. Each
 * ViewHolder keeps its current watcher so the next bind can detach it before reloading the text.
 */
package br.com.midatec.afv.pedido;

import android.app.DatePickerDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputLayout;

import br.com.midatec.afv.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class PrazosPedidoAdapter extends RecyclerView.Adapter<PrazosPedidoAdapter.ViewHolder> {

    /**
     * Backing list, edited in place with set(position, …) by both input paths. It must therefore
     * be mutable and have one entry per row.
     */
    private List<String> datas = new ArrayList<>();

    public List<String> getDatas() {
        return datas;
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }

    /**
     * Keeps the caller's list reference rather than a copy, so later edits appear in the caller's
     * list too.
     */
    public void setDatas(List<String> datas) {
        this.datas = datas;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {

        // The position is captured once here and used by the gesture, watcher and picker closures.
        // They keep writing to this index until the row is bound again.
        final int adapterPosition = holder.getBindingAdapterPosition();

        GestureDetector gestureDetector = new GestureDetector(holder.itemView.getContext(), new GestureDetector.SimpleOnGestureListener(){
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                showDataPicker(holder.prazo.getEditText(), adapterPosition);
                return true;
            }
        });

        // The hint is 1-based: position 0 shows "PRZ 1".
        holder.prazo.setHint("PRZ " + String.valueOf(adapterPosition + 1));

        if (holder.prazo.getEditText() != null) {

            // The old watcher must be removed before setText below. Otherwise it would react to
            // the new text and write it into the index of the row this holder showed before.
            if (holder.watcher != null) {
                holder.prazo.getEditText().removeTextChangedListener(holder.watcher);
            }

            // A null or empty entry, or an empty list, shows a blank field.
            if (datas != null && !datas.isEmpty() && datas.get(adapterPosition) != null && !datas.get(adapterPosition).isEmpty()) {
                holder.prazo.getEditText().setText(datas.get(adapterPosition));
            } else {
                holder.prazo.getEditText().setText("");
            }

            holder.prazo.getEditText().setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Returning the detector's result consumes the touch only when a gesture such
                    // as the double tap is handled.
                    return gestureDetector.onTouchEvent(event);
                }
            });

            // Listener para o TextWatcher
            TextWatcher datePattern = new TextWatcher() {
                // Last text this watcher produced. Comparing against it stops the setText call
                // inside onTextChanged from formatting the text again.
                private String current = "";
                // Mask characters that fill the positions not yet typed.
                private String ddmmyyyy = "DDMMAAAA";
                private Calendar cal = Calendar.getInstance();

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    if (!s.toString().equals(current)) {
                        // Keeps only digits, because the regex strips every non-digit, dots
                        // included.
                        String userInput = s.toString().replaceAll("[^\\d.]|\\.", "");
                        String cleanC = current.replaceAll("[^\\d.]|\\.", "");

                        int cl = userInput.length();
                        // The cursor goes after the typed digits plus one slot per slash already
                        // passed, at most two. With 3 digits, i=2 runs once and sel is 4; with 5
                        // digits, i=2 and i=4 run and sel is 7.
                        int sel = cl;
                        for (int i = 2; i <= cl && i < 6; i += 2) {
                            sel++;
                        }
                        // If the digits did not change, for example when only a slash was deleted,
                        // the cursor steps back one place.
                        if (userInput.equals(cleanC)) sel--;

                        // Partial input is padded with the mask: "120" becomes "120MAAAA", then
                        // "12/0M/AAAA" after the slash formatting below.
                        if (userInput.length() < 8) {
                            userInput = userInput + ddmmyyyy.substring(userInput.length());
                        } else {
                            // With 8 or more digits only the first 8 are read. The month is
                            // clamped to 1..12 and the year to 1900..2100, then the day is capped
                            // at that month's length. For example "31022023" becomes "28022023".
                            int day = Integer.parseInt(userInput.substring(0, 2));
                            int mon = Integer.parseInt(userInput.substring(2, 4));
                            int year = Integer.parseInt(userInput.substring(4, 8));

                            mon = mon < 1 ? 1 : Math.min(mon, 12);
                            // Day 1 is set before month and year so the calendar's current day
                            // cannot roll an unlike month over, such as the 31st pushed into
                            // February.
                            cal.set(Calendar.DATE, 1);
                            cal.set(Calendar.MONTH, mon - 1);
                            year = (year < 1900) ? 1900 : Math.min(year, 2100);
                            cal.set(Calendar.YEAR, year);

                            day = Math.min(day, cal.getActualMaximum(Calendar.DATE));
                            userInput = String.format("%02d%02d%02d", day, mon, year);
                        }

                        userInput = String.format("%s/%s/%s", userInput.substring(0, 2), userInput.substring(2, 4), userInput.substring(4, 8));
                        sel = sel < 0 ? 0 : sel;
                        current = userInput;

                        // This setText fires onTextChanged again, but the text now equals current,
                        // so that call does nothing.
                        holder.prazo.getEditText().setText(current);
                        holder.prazo.getEditText().setSelection(Math.min(sel, current.length()));

                        // Partial input is stored with its mask letters, for example "12/0M/AAAA".
                        datas.set(adapterPosition, current);
                    }
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            };

            holder.prazo.getEditText().addTextChangedListener(datePattern);
            // The watcher is kept on the holder so the next bind of this holder can remove it.
            holder.watcher = datePattern;
        }
    }

    /**
     * The picker opens on the Date stored in the view's tag by an earlier pick, or on today
     * otherwise. The chosen date is stored back in the tag, shown as dd/MM/yyyy, and written into
     * datas at the given position. Setting the text also runs the row's watcher, which leaves an
     * 8-digit date unchanged. The minimum date is one second before now, so today can be picked
     * but past days cannot.
     */
    private void showDataPicker(View v, int position) {
        final Calendar calendar = Calendar.getInstance();
        if (v.getTag() instanceof Date) {
            calendar.setTime((Date) v.getTag());
        }
        DatePickerDialog mDatePicker = new DatePickerDialog(v.getContext(), new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                Calendar receivedDate = Calendar.getInstance();
                // The month from DatePicker is 0-based, the same as Calendar.MONTH, so it passes
                // through unchanged.
                receivedDate.set(Calendar.YEAR, year);
                receivedDate.set(Calendar.MONTH, month);
                receivedDate.set(Calendar.DATE, dayOfMonth);
                v.setTag(receivedDate.getTime());
                if (v != null) {
                    ((TextView) v).setText(new SimpleDateFormat("dd/MM/yyyy").format(receivedDate.getTime()));
                    datas.set(position, new SimpleDateFormat("dd/MM/yyyy").format(receivedDate.getTime()));
                }
            }

        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE));
        mDatePicker.getDatePicker().setMinDate(System.currentTimeMillis() - 1000);
        mDatePicker.show();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // The view is inflated against the parent for layout params but not attached, because
        // RecyclerView attaches it.
        return new ViewHolder(inflater.inflate(R.layout.item_prazo_pedido, parent, false));
    }

    public static class ViewHolder extends RecyclerView.ViewHolder{

        private final TextInputLayout prazo;

        /**
         * Watcher currently attached to this holder's field, or null before the first bind.
         */
        private TextWatcher watcher;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            this.prazo = itemView.findViewById(R.id.textPrazoPedido);
        }
    }
}
