/*
 * Dialog for editing a copy of a Filtro: period on or off, with 'De' and 'Ate' dates, plus a sort
 * order. onCreateView builds the working copy, either as a new Filtro made from the argument or as
 * the already-copied one from saved state. init then reads that copy to fill the views, so it
 * depends on onCreateView having run. The chosen dates are kept as Date objects in the EditText
 * tags, and the field text is only for display. Applying validates the dates, writes the views
 * back into the copy with save, hands it to the listener and dismisses the dialog.
 */
package br.com.midatec.afv.faturamento;

import android.app.DatePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioButton;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;

import br.com.midatec.afv.R;
import br.com.midatec.afv.pedido.view.dialog.BaseDialog;
import br.com.midatec.guaranilib.view.MaterialSpinner;
import br.com.midatec.util.DataUtil;

import com.google.android.material.textfield.TextInputLayout;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class DialogFiltro extends BaseDialog implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    private static final String TAG = DialogFiltro.class.getCanonicalName();
    /**
     * The same key is used for the newInstance argument and for the saved instance state.
     */
    private static final String EXTRA_FILTRO = "extra_filtro";
    private RadioButton mRadioFiltroPorPeriodo;
    private RadioButton mRadioFiltroSemPeriodo;
    private EditText mEditDe;
    private EditText mEditAte;
    private MaterialSpinner<SorterFaturamento> spinnerOrdenar;
    private TextInputLayout mTextInputAte;
    private TextInputLayout mTextInputDe;
    /**
     * The working copy that save writes into; the Filtro passed to newInstance is only read,
     * through the copy made in onCreateView.
     */
    private Filtro mFiltro;
    /**
     * Set in onAttach when the host context implements the interface, or through onAttachListener;
     * when it is null, apply still saves and dismisses without a callback.
     */
    private OnFilterListener mOnFilterListener;

    public interface OnFilterListener {
        void onFilter(Filtro filtro);
    }

    /**
     * Create new instance.
     *
     * @param filtro But the filtro copy. Never modify!! only except saved in SavedInstance.
     */
    public static DialogFiltro newInstance(Filtro filtro) {
        Bundle bundle = new Bundle();
        bundle.putParcelable(EXTRA_FILTRO, filtro);
        DialogFiltro dialog = new DialogFiltro();
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    protected void init(View view) {
        mRadioFiltroPorPeriodo = view.findViewById(R.id.radio_filtro_periodo);
        mRadioFiltroSemPeriodo = view.findViewById(R.id.radio_filtro_nao);
        mEditAte = view.findViewById(R.id.edit_data_ate);
        mEditDe = view.findViewById(R.id.edit_data_de);
        mTextInputAte = view.findViewById(R.id.text_input_ate);
        mTextInputDe = view.findViewById(R.id.text_input_de);
        spinnerOrdenar = view.findViewById(R.id.spinner_ordenar);
        // The sort options are the SorterFaturamento defaults built for the current context.
        spinnerOrdenar.updateAdapter(createSortList());
        // The initial state is set before the checked listener is registered, so it fires no
        // onCheckedChanged; enableFieldsPeriodo is called by hand to match it.
        mRadioFiltroPorPeriodo.setChecked(mFiltro.hasFitroPorPeriodo());
        enableFieldsPeriodo(mFiltro.hasFitroPorPeriodo());
        // Without an order in the filtro, the spinner keeps its default selection.
        if (mFiltro.hasOrder()) {
            spinnerOrdenar.setSelection(mFiltro.getSort());
        }

        mRadioFiltroPorPeriodo.setOnCheckedChangeListener(this);
        mEditDe.setOnClickListener(this);
        mEditAte.setOnClickListener(this);

        view.findViewById(R.id.button_cancelar_filtro_faturamento).setOnClickListener(this);
        view.findViewById(R.id.button_aplicar_filtro_faturamento).setOnClickListener(this);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // On first creation the argument is copied, so edits never touch the caller's object; with
        // no arguments, null is passed to the copy constructor.
        if (savedInstanceState == null) {
            mFiltro = getArguments() != null ? getArguments().getParcelable(EXTRA_FILTRO) : null;
            mFiltro = new Filtro(mFiltro);
        } else {
            // The saved copy was already refreshed from the views by save in onSaveInstanceState,
            // so it is used without another copy.
            mFiltro = savedInstanceState.getParcelable(EXTRA_FILTRO);
        }
        return inflater.inflate(R.layout.dialog_filtro_faturamento, container, false);
    }

    @Override
    public void onClick(View v) {
        // The buttons apply or cancel, and a click on either date field opens a date picker for
        // that field.
        switch (v.getId()) {
            case R.id.button_aplicar_filtro_faturamento:
                apply();
                break;
            case R.id.button_cancelar_filtro_faturamento:
                dismiss();
                break;
            case R.id.edit_data_de:
                showDialogDate(mEditDe);
                break;
            case R.id.edit_data_ate:
                showDialogDate(mEditAte);
                break;
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        // save runs before the filtro is stored so that unapplied edits (radio, dates, sort)
        // survive recreation.
        super.onSaveInstanceState(outState);
        save();
        outState.putParcelable(EXTRA_FILTRO, mFiltro);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Only the period radio matters here; checking it enables and fills the date fields, and
        // unchecking it disables and clears them.
        if (buttonView.equals(mRadioFiltroPorPeriodo)) {
            enableFieldsPeriodo(isChecked);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host activity that implements OnFilterListener is picked up automatically.
        if (context instanceof OnFilterListener) {
            mOnFilterListener = (OnFilterListener) context;
        }
    }

    /**
     * Replaces any listener set in onAttach. This class does not persist the field, so after
     * recreation only onAttach can set it again.
     */
    public void onAttachListener(OnFilterListener listener) {
        mOnFilterListener = listener;
    }

    /**
     * If validation fails the dialog stays open with the error shown and mFiltro is left
     * unchanged.
     */
    private void apply() {
        if (!validaPeriodo()){
            return;
        }
        save();
        if (mOnFilterListener != null) {
            mOnFilterListener.onFilter(mFiltro);
        }
        dismiss();
    }

    /**
     * Dates are read from the EditText tags, not from the text. Only the calendar days are
     * compared, time of day ignored. Equal values pass.
     */
    private boolean validaPeriodo() {
        Date de = (Date) mEditDe.getTag();
        Date ate = (Date) mEditAte.getTag();

        // With no period chosen, the dates are not checked, even if the tags are null.
        if (mRadioFiltroSemPeriodo.isChecked()){
            return true;
        }

        if (de == null) {
            setErrorTextInputLayout(mEditDe, "Data inválida");
            return false;
        }

        if (ate == null) {
            setErrorTextInputLayout(mEditAte, "Data inválida");
            return false;
        }

        // Compared at the start of each day: 'De' on the 10th at 15:00 against 'Ate' on the 10th
        // at 08:00 gives 0 and passes, while 'De' on the 11th against 'Ate' on the 10th gives a
        // positive result and flags 'De'.
        if (inicioDoDia(de).compareTo(inicioDoDia(ate)) > 0) {
            setErrorTextInputLayout(mEditDe, "'De' > 'Ate'");
            return false;
        }
        return true;
    }

    /**
     * Uses the default time zone and locale of Calendar.getInstance.
     */
    private static Date inicioDoDia(Date date) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTime();
    }

    /**
     * Without a period, any period is removed; otherwise the tag Dates are stored as they are. The
     * sort is always taken from the spinner's current item.
     */
    private void save() {
        if (mRadioFiltroSemPeriodo.isChecked()) {
            mFiltro.removePeriodo();
        }else{
            mFiltro.addPeriodo((Date)mEditDe.getTag(), (Date)mEditAte.getTag());
        }
        mFiltro.setSort(spinnerOrdenar.getSelectedItem());
    }

    private void enableFieldsPeriodo(boolean enabled) {
        mEditAte.setEnabled(enabled);
        mEditDe.setEnabled(enabled);
        // Disabling only clears the text and leaves the tags holding their Dates, which is why
        // validaPeriodo and save check the radio rather than the tags.
        if (!enabled) {
            mEditDe.setText("");
            mEditAte.setText("");
        } else {
            // Re-enabling rebinds from mFiltro, so dates picked before the period was switched off
            // are replaced by the filtro's dates or today's date.
            bindDatasPeriodo();
        }
    }

    private void bindDatasPeriodo() {
        // A date missing from the filtro defaults to the current date and time.
        Calendar de = Calendar.getInstance();
        Calendar ate = Calendar.getInstance();
        if (mFiltro.getDe() != null) {
            de.setTime(mFiltro.getDe());
        }
        if (mFiltro.getAte() != null) {
            ate.setTime(mFiltro.getAte());
        }
        setTime(mEditDe, de);
        setTime(mEditAte, ate);
    }

    /**
     * The tag is the value that validation and save read, and the text is its DataUtil format.
     */
    private void setTime(EditText editDate, Calendar date) {
        editDate.setTag(date.getTime());
        editDate.setText(DataUtil.format(date));
    }

    private void showDialogDate(final EditText edit) {
        // Clears the previous error on this field before it is edited again.
        setErrorTextInputLayout(edit, null);

        // The picker opens on the field's stored date, or on today's date if no Date is in its
        // tag.
        Calendar c = Calendar.getInstance();
        if (edit.getTag() instanceof Date) {
            c.setTime((Date) edit.getTag());
        }

        // Without a context (dialog detached), no picker is shown.
        if (getContext() != null) {
            DatePickerDialog datepicker = new DatePickerDialog(getContext(), new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                    // Only year, month and day are set, so the current time of day is kept;
                    // validaPeriodo strips it before comparing. The month is zero-based in both
                    // DatePicker and Calendar.
                    Calendar date = Calendar.getInstance();
                    date.set(Calendar.YEAR, year);
                    date.set(Calendar.MONTH, month);
                    date.set(Calendar.DAY_OF_MONTH, day);
                    setTime(edit, date);
                }
            }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));

            datepicker.show();
        }
    }

    private void setErrorTextInputLayout(EditText edit, String message) {
        TextInputLayout textInput;
        // Any field other than mEditAte maps to the 'De' layout.
        if (edit.equals(mEditAte)) {
            textInput = mTextInputAte;
        } else {
            textInput = mTextInputDe;
        }
        textInput.setError(message);
    }

    private List<SorterFaturamento> createSortList() {
        List<SorterFaturamento> list = SorterFaturamento.buildDefaultSorterByFaturamento(getContext());
        return list;
    }

    @Override
    public void showDialog(FragmentManager fragmentManager) {
        // The canonical class name is used as the fragment tag.
        this.show(fragmentManager, TAG);
    }
}
